/*
 * Shows the result of a completed fund transfer and the user's refreshed balance. onCreate reads
 * the confirmation response and transfer details from the launching intent, writes formatted
 * values into the text views and asks the shared CommonViewModel for the balance. Three LiveData
 * observers react to that request: success fills the balance view, failure sends the user to login
 * in a new task, and the loading flag shows or hides a blocking dialog. Both the done button and
 * back navigation return to the account info screen.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.FundTransferAccountInfoNewActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferConfirmResponse
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.Utils

import mehdi.sakout.fancybuttons.FancyButton

class FundTransferStatusActivity : BaseActivityForTapNPayService() {

    /**
     * Non-cancelable, so the user cannot dismiss it while progressBarLiveData reports loading.
     */
    private lateinit var progressDialog: ProgressDialog
    private lateinit var viewModelCommon: CommonViewModel
    private lateinit var modelCommon: CommonDataGettingImpl

    private lateinit var trxConfirmData: FundTransferConfirmResponse
    private lateinit var trxId: String
    private lateinit var phoneNumber: String
    private lateinit var amount: String
    private lateinit var serviceFee: String
    private lateinit var status: String
    private lateinit var tax: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_transfer_status)
        supportActionBar!!.title = "Send Money Successful"
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        // A missing extra makes this cast throw, so the launcher must always supply a
        // FundTransferConfirmResponse.
        trxConfirmData = intent.getSerializableExtra("trxConfirmData") as FundTransferConfirmResponse

        modelCommon = CommonDataGettingImpl()
        viewModelCommon = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        // The balance request starts before the observers below are registered, and the !! throws
        // if no mobile number is stored.
        viewModelCommon.getBalance(AppData(this@FundTransferStatusActivity).userMobile!!, modelCommon)

        // Each !! throws if the response field or intent extra is absent, failing onCreate.
        trxId = trxConfirmData.data!!.hostTxnId!!
        serviceFee = intent.getStringExtra("serviceFee")!!
        tax = intent.getStringExtra("tax")!!
        status = trxConfirmData.message!!
        amount = intent.getStringExtra("fundTransferAmount")!!
        phoneNumber = intent.getStringExtra("fundTransferAcount")!!


        findViewById<TextView>(R.id.transactionIdTV).text = trxId
        findViewById<TextView>(R.id.mobileNumberTV).text = phoneNumber
        findViewById<TextView>(R.id.amountTV).text =
            Utils.formatBalanceAmount(amount.toDouble())
        findViewById<TextView>(R.id.feeChargeTV).text =
            Utils.formatBalanceAmount(serviceFee.toDouble())
        // The total is the amount plus the fee; for example, "100" and "5" give
        // formatBalanceAmount(105.0).
        findViewById<TextView>(R.id.totalAmountTV).text =
            Utils.formatBalanceAmount(amount.toDouble() + serviceFee.toDouble())
        findViewById<TextView>(R.id.fundTransferQuantityTV).text = trxConfirmData.data!!.totalCount
        // The server total is formatted and followed by the taka sign.
        findViewById<TextView>(R.id.fundTransferTotalTV).text = "${Utils.formatBalanceAmount(trxConfirmData.data!!.totalAmount!!.toDouble())} ৳"


        findViewById<FancyButton>(R.id.doneButton).setOnClickListener {
            val intent = Intent(applicationContext, FundTransferAccountInfoNewActivity::class.java)
            // CLEAR_TOP removes any activities stacked above an existing account info instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }

        // The balance arrives as a string and is parsed before formatting.
        viewModelCommon.getBalanceSuccessfulData.observe(this, {
            findViewById<TextView>(R.id.balanceTV).text =
                "${Utils.formatBalanceAmount(it.toDouble())} ৳"
        })
        // A failed balance fetch drops the whole back stack, and CLEAR_TASK only takes effect when
        // combined with NEW_TASK.
        viewModelCommon.getBalanceFailedData.observe(this, {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()

        })
        viewModelCommon.progressBarLiveData.observe(this, { isLoading ->
            if (isLoading) progressDialog.show()
            else progressDialog.dismiss()
        })
    }

    // Back navigation behaves like the done button.
    override fun onBackPressed() {
        // super finishes this activity first, then the click launches the account info screen with
        // CLEAR_TOP instead of leaving the previous screen showing.
        super.onBackPressed()
        findViewById<FancyButton>(R.id.doneButton).callOnClick()
    }
}
