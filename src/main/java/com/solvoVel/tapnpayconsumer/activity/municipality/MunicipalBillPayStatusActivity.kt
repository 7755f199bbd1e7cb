/*
 * Shows the result of a finished municipal bill payment and refreshes the user's balance through
 * CommonViewModel. The payment data comes from four string extras: transaction id, amount, service
 * fee and product tax. onCreate runs in order: progress dialog, view model, balance request,
 * extras, text views, Done button, then observers for balance success, balance failure and
 * progress. LiveData hands its latest value to an observer when it starts observing, so a balance
 * result posted before the observers are attached is still shown. A balance failure sends the user
 * to the login screen in a fresh task, while Done and the back key both return to
 * MunicipalListActivity.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.MunicipalListActivity
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.Utils

import mehdi.sakout.fancybuttons.FancyButton

class MunicipalBillPayStatusActivity : BaseActivityForTapNPayService() {

    private lateinit var trxId: String
    private lateinit var amount: String
    private lateinit var serviceFee: String
    private lateinit var prodTax: String
    private lateinit var progressDialog: ProgressDialog
    private lateinit var viewModelCommon: CommonViewModel
    private lateinit var modelCommon: CommonDataGettingImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_municipal_bill_pay_status)
        supportActionBar!!.title="Bill Pay Successful"

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        modelCommon= CommonDataGettingImpl()
        viewModelCommon= ViewModelProvider(this).get(CommonViewModel::class.java)

        //get balance
        viewModelCommon.getBalance(AppData(this).userMobile!!,modelCommon)

        //get bill pay status from intent
        trxId= intent.getStringExtra("trxID")!!
        amount= intent.getStringExtra("amount")!!
        serviceFee= intent.getStringExtra("serviceFee")!!
        prodTax= intent.getStringExtra("prodTax")!!

        //set text to view
        findViewById<TextView>(R.id.municipalBillTransactionIdTV).text= trxId
        findViewById<TextView>(R.id.municipalBillAmountTV).text= Utils.formatBalanceAmount(amount.toDouble())
        findViewById<TextView>(R.id.municipalBillFeeChargeTV).text= Utils.formatBalanceAmount(serviceFee.toDouble())
        // Total is amount plus fee plus tax, so 100 + 5 + 0.75 gives 105.75 before formatting; the
        // tax appears on screen only inside this total.
        findViewById<TextView>(R.id.municipalBillTotalAmountTV).text= Utils.formatBalanceAmount((amount.toDouble()+serviceFee.toDouble())+prodTax.toDouble())

        findViewById<FancyButton>(R.id.municipalBillDoneButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                var intent = Intent(applicationContext, MunicipalListActivity::class.java)
                // With CLEAR_TOP, if MunicipalListActivity is already in the back stack, the
                // activities above it are removed rather than a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        })

        viewModelCommon.getBalanceSuccessfulData.observe(this, Observer { balance->
            findViewById<TextView>(R.id.municipalBillBalanceTV).text= Utils.formatBalanceAmount(balance.toDouble())+" ৳"
        })

        viewModelCommon.getBalanceFailedData.observe(this, Observer { errorMsg->

            var intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // CLEAR_TASK together with NEW_TASK starts login in an emptied task, so back cannot
            // return to the payment screens after the balance request fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })

        // The dialog is not cancelable, so only a false value from the view model hides it.
        viewModelCommon.progressBarLiveData.observe(this, Observer { isShowing->
            if(isShowing)
            {
                progressDialog.show()
            }
            else{
                progressDialog.dismiss()
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed already finishes this activity; the simulated click then also opens
        // the list screen, so back acts like Done.
        findViewById<FancyButton>(R.id.municipalBillDoneButton).callOnClick()
    }
}
