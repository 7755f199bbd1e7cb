/*
 * Shows the receipt of a finished QR payment: the transaction id and amount arrive as intent
 * extras, the fee is fixed at zero, and the total is their sum. The user's current balance is
 * fetched through CommonViewModel and shown when it arrives. A balance failure sends the user to
 * login with the task cleared. Done, and also back, return to the QR scan screen.
 */
package com.solvoVel.tapnpayconsumer.activity.qrCodePay

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.QrCodeScanActivity
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.Utils
import mehdi.sakout.fancybuttons.FancyButton

class QrCodePaymentStatusActivity : BaseActivityForTapNPayService() {
    private lateinit var trxId:String
    private lateinit var amount:String
    private lateinit var serviceFee:String
    private lateinit var progressDialog: ProgressDialog
    private lateinit var viewModelCommon: CommonViewModel
    private lateinit var modelCommon: CommonDataGettingImpl
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code_payment_status)
        supportActionBar!!.title = "Transaction Successful"


        //progressDialog
        progressDialog = ProgressDialog(this@QrCodePaymentStatusActivity)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        //viewModel
        modelCommon= CommonDataGettingImpl()
        // ViewModelProviders scopes the view model to this activity, and modelCommon is the data
        // source handed to the getBalance call.
        viewModelCommon = ViewModelProviders.of(this@QrCodePaymentStatusActivity).get(
            CommonViewModel::class.java)

        val phone = AppData(this@QrCodePaymentStatusActivity).userMobile!!
        // The request starts before the observers below are attached, but LiveData hands its
        // latest value to an observer once it becomes active, so a result that arrives first is
        // not lost.
        viewModelCommon.getBalance(phone,modelCommon)


        trxId=intent.getStringExtra("trxnId")!!
        amount=intent.getStringExtra("paymentAmount")!!
        serviceFee="0.0"

        findViewById<TextView>(R.id.transactionIdTV).text=trxId
        findViewById<TextView>(R.id.amountTV).text=Utils.formatBalanceAmount(amount.toDouble())
        findViewById<TextView>(R.id.feeChargeTV).text=Utils.formatBalanceAmount(serviceFee.toDouble())
        findViewById<TextView>(R.id.totalAmountTV).text=Utils.formatBalanceAmount(amount.toDouble()+serviceFee.toDouble())

        findViewById<FancyButton>(R.id.doneButton).setOnClickListener {
            val subIntent=Intent(applicationContext,QrCodeScanActivity::class.java)
            // If a QrCodeScanActivity is already in the task, CLEAR_TOP removes every activity
            // above it before it is shown.
            subIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(subIntent)
            finish()
        }

        viewModelCommon.getBalanceSuccessfulData.observe(this@QrCodePaymentStatusActivity,
            androidx.lifecycle.Observer {
                findViewById<TextView>(R.id.balanceTV).text= Utils.formatBalanceAmount(it.toDouble())+" \u09F3"
            })
        viewModelCommon.getBalanceFailedData.observe(this@QrCodePaymentStatusActivity,
            androidx.lifecycle.Observer {
                // Together the three flags start login in a fresh task and drop the existing back
                // stack, so back cannot return to this receipt.
                val intent = Intent(applicationContext,LoginActivityTapNPay::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            })
        viewModelCommon.progressBarLiveData.observe(this@QrCodePaymentStatusActivity,
            androidx.lifecycle.Observer {
                if (it) {
                    progressDialog.show()
                }
                else{
                    progressDialog.dismiss()
                }
            })


    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back first runs the default handling and then the Done action, which opens the scan
        // screen.
        findViewById<FancyButton>(R.id.doneButton).callOnClick()
    }
}
