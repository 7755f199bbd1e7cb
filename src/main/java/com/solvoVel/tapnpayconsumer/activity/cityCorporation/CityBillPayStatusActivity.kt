/*
 * Shows the receipt after a city bill payment. It reads the transaction id, amount, fee and tax
 * from the intent, fills the text views and asks CommonViewModel for the user's current balance.
 * The balance arrives through observers that are registered after the request is sent. LiveData
 * hands its latest value to an observer when it becomes active, so the result still reaches them.
 * A failed balance lookup opens the login screen in a fresh task, while Done or Back returns to
 * the city corporation list.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.CityCorporationListActivity
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.Utils

import mehdi.sakout.fancybuttons.FancyButton


class CityBillPayStatusActivity : BaseActivityForTapNPayService() {
    private lateinit var progressDialog: ProgressDialog
    private lateinit var viewModelCommon: CommonViewModel
    private lateinit var modelCommon: CommonDataGettingImpl
    /**
     * This and the two fields below come from required intent extras, since !! throws if an extra
     * is absent.
     */
    private lateinit var trxId: String
    private lateinit var amount: String
    private lateinit var serviceFee: String
    private lateinit var prodTax: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_bill_pay_status)
        supportActionBar!!.title = "Bill Pay Successful"

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        modelCommon = CommonDataGettingImpl()
        viewModelCommon = ViewModelProvider(this)[CommonViewModel::class.java]

        // Uses the stored mobile number, and !! throws if none is stored; the balance and progress
        // state come back through the observers below.
        viewModelCommon.getBalance(AppData(this).userMobile!!, modelCommon)

        trxId = intent.getStringExtra("trxID")!!
        amount = intent.getStringExtra("amount")!!
        serviceFee = intent.getStringExtra("serviceFee")!!
        prodTax = intent.getStringExtra("prodTax")!!


        findViewById<TextView>(R.id.cityBillTransactionIdTV).text = trxId
        findViewById<TextView>(R.id.municipalBillAmountTV).text = Utils.formatBalanceAmount(amount.toDouble())
        findViewById<TextView>(R.id.cityBillFeeChargeTV).text = Utils.formatBalanceAmount(serviceFee.toDouble())
        // The total adds all three values, so amount 100, fee 2.5 and tax 0.5 give a formatted
        // 103.0; the tax has no row of its own and appears only in this sum.
        findViewById<TextView>(R.id.municipalBillTotalAmountTV).text = Utils.formatBalanceAmount(amount.toDouble() + serviceFee.toDouble() + prodTax.toDouble())

        findViewById<FancyButton>(R.id.cityBillDoneButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(applicationContext, CityCorporationListActivity::class.java)
                // CLEAR_TOP removes screens above an existing list activity, and finish drops this
                // receipt from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        })

        viewModelCommon.getBalanceSuccessfulData.observe(this, object : Observer<String> {
            override fun onChanged(value: String?) {
                findViewById<TextView>(R.id.municipalBillBalanceTV).text = Utils.formatBalanceAmount(value!!.toDouble()) + " ৳"
            }
        })

        viewModelCommon.getBalanceFailedData.observe(this, object : Observer<String> {
            override fun onChanged(value: String?) {
                // The login screen becomes the root of a new task, because CLEAR_TASK together
                // with NEW_TASK empties the current back stack.
                val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        })


        viewModelCommon.progressBarLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                if (value!!)
                    progressDialog.show()
                else
                    progressDialog.dismiss()
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The default back handling runs first and then the Done handler, so Back also lands on
        // the city corporation list.
        findViewById<FancyButton>(R.id.cityBillDoneButton).callOnClick()
    }
}
