/*
 * Shows the receipt for a finished mobile top-up and the user's current balance. It reads the
 * confirmed payment response and the user's top-up details from intent extras, fills the summary
 * views and picks an operator logo. At the same time it asks CommonViewModel for the balance and
 * watches three LiveData streams. A balance result updates the balance text, a balance failure
 * sends the user to login in a fresh task, and a progress flag shows or hides a blocking dialog.
 * Done and Back both return to the operator selection screen.
 */
package com.solvoVel.tapnpayconsumer.activity.topup

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data.TopupPaymentResponse
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.TopupMobileOperatorNewActivity
import com.solvoVel.tapnpayconsumer.activity.topup.model.data.UserTopupDataModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.Utils

import kotlinx.android.synthetic.main.activity_topup_status.*

class TopupStatusActivity : BaseActivityForTapNPayService() {
    // These lateinit fields are all assigned in onCreate, and reading one before that throws.
    private lateinit var trxId: String
    private lateinit var status: String
    private lateinit var serviceFee: String
    private lateinit var tax: String
    private lateinit var trxConfirmData : TopupPaymentResponse
    private lateinit var userTopupDataModel : UserTopupDataModel
    private lateinit var progressDialog: ProgressDialog
    private lateinit var viewModelCommon: CommonViewModel
    private lateinit var modelCommon: CommonDataGettingImpl
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_status)
        supportActionBar!!.title= "Mobile Top-Up Successful"
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        modelCommon = CommonDataGettingImpl()
        var loginId : String
        viewModelCommon = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        // The stored mobile number serves as the login id for the balance request, and the !!
        // throws if none is saved.
        loginId = AppData(this).userMobile!!
        // The request starts before the observers below are registered, but LiveData hands its
        // latest value to an observer once it is active, so the result still reaches the screen.
        viewModelCommon.getBalance(loginId,modelCommon)

        // Both extras must be present and of these exact types, or the cast fails and the screen
        // crashes.
        trxConfirmData = intent.getSerializableExtra("trxConfirmData") as TopupPaymentResponse
        userTopupDataModel = intent.getSerializableExtra("userTopupData") as UserTopupDataModel

        // Each !! throws if the confirmed response lacks that field.
        trxId = trxConfirmData.data!!.hostTxnId!!
        serviceFee = trxConfirmData.data!!.serviceFee!!
        tax = trxConfirmData.data!!.tax!!
        status = trxConfirmData.message!!

        transactionIdTV.text = trxId
        conTypeTV.text = "Type: ${userTopupDataModel.connectionType}"

        mobileNumberTV.text = userTopupDataModel.phoneNumber
        amountTV.text= Utils.formatBalanceAmount(userTopupDataModel.amount!!.toDouble())
        feeChargeTV.text= Utils.formatBalanceAmount(serviceFee.toDouble())
        // The total is the top-up amount plus the service fee before formatting, so amount "100"
        // and fee "2.5" give 102.5.
        totalAmountTV.text= Utils.formatBalanceAmount(userTopupDataModel.amount!!.toDouble()+serviceFee.toDouble())

        topupQuantityTV.text= trxConfirmData.data!!.totalCount
        topupTotalTV.text= "${Utils.formatBalanceAmount(trxConfirmData.data!!.totalAmount!!.toDouble())} ৳"

        // The match is case-sensitive, and any other operator name, null included, shows the
        // skitto logo.
        when (userTopupDataModel.mobileOperator) {
            "Teletalk" -> operatorImageIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.teletalk))
            "Banglalink" -> operatorImageIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bangla_link))
            "GP" -> operatorImageIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.grameen))
            "Robi" -> operatorImageIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.robi))
            "Airtel" -> operatorImageIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.airtel))
            else -> operatorImageIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.skitto))
        }

        doneButton.setOnClickListener {
            val intent = Intent(applicationContext, TopupMobileOperatorNewActivity::class.java)
            // If the operator screen is already in the back stack, CLEAR_TOP removes the screens
            // above it rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
        viewModelCommon.getBalanceSuccessfulData.observe(this, androidx.lifecycle.Observer {
            balanceTV.text = "${Utils.formatBalanceAmount(it.toDouble())} ৳"
        })
        // On a failed balance fetch, the combined flags start login as a new task and discard
        // every existing screen.
        viewModelCommon.getBalanceFailedData.observe(this, androidx.lifecycle.Observer {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })
        // The dialog can't be cancelled, so it blocks input until the flag turns false.
        viewModelCommon.progressBarLiveData.observe(this, androidx.lifecycle.Observer {
            if (it) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        })
    }
    override fun onBackPressed() {
        // super finishes this screen first, and the simulated Done click then opens the operator
        // screen.
        super.onBackPressed()
        doneButton.callOnClick()
    }
}
