/*
 * Lets a signed-in user change their card PIN in three steps: enter the old, new and repeated PIN
 * through a PIN-entry dialog, request an OTP, then submit everything together with the OTP. The
 * old PIN is checked against the server as soon as it is entered, and it is written into its field
 * only when the server accepts it. Pressing confirm checks the fields locally and asks
 * CommonViewModel to send an OTP; the view model's success LiveData opens a full-screen OTP dialog
 * whose submit button posts the PIN change. While that dialog is open, a broadcast receiver
 * registered in onCreate and removed in onDestroy catches the SMS consent intent, and
 * onActivityResult copies the parsed code into the shared otpView.
 */
package com.solvoVel.tapnpayconsumer.activity.settings.changePin

import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.SendOtpResponse
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.CustomDialogBox
import com.solvoVel.tapnpayconsumer.utils.FullScreenDialog
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils
import com.mukesh.OnOtpCompletionListener
import com.mukesh.OtpView

import kotlinx.android.synthetic.main.activity_change_pin.*
import kotlinx.android.synthetic.main.full_screen_dialog_view.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePinActivity : BaseActivityForTapNPayService()   {

    /**
     * Assigned each time the OTP dialog builds its view. onActivityResult writes the SMS code into
     * it, so SMS autofill does nothing while it is still null, before the dialog has been shown.
     */
    var otpView : OtpView? =null
    /**
     * Not cancelable, so the user can't close it while a request runs. It is shown by the view
     * model's progress LiveData, or directly by validatePin and confirmChangePin.
     */
    private lateinit var progressDialog : ProgressDialog
    private lateinit var viewModelCommon: CommonViewModel
    private lateinit var modelCommon: CommonDataGetting
    private var intentFilter: IntentFilter? = null
    private var isPinValid =false
    /**
     * Request code for the SMS consent screen; onActivityResult ignores results that carry any
     * other code.
     */
    private val SMS_CONSENT_REQUEST = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pin)

        // init must run before setLiveDataListener, because the observers use viewModelCommon and
        // progressDialog, which init assigns.
        init()
        setLiveDataListener()

        //get sms
        intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Registered with the retriever's send permission, so only a sender holding that
        // permission can deliver the broadcast. The Handler is created here on the main thread, so
        // onReceive runs there. onDestroy unregisters it.
        registerReceiver(
            smsVerificationReceiver,
            intentFilter,
            SmsRetriever.SEND_PERMISSION,
            Handler()
        )
    }

    private fun init() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        viewModelCommon = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        modelCommon = CommonDataGettingImpl()

        // Each of the three PIN fields is filled on click through CustomDialogBox's PIN dialog.
        // Before the dialog opens, the background tint is set according to whether the field
        // already holds text.
        oldPinET.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if (oldPinET.text.toString().isNotEmpty()){
                    oldPinET.setBackgroundColor(Color.parseColor("#00000000"))
                }else{
                    oldPinET.setBackgroundColor(Color.parseColor("#30000000"))
                }
                CustomDialogBox.dialogCardPinNo(this@ChangePinActivity,object : CustomDialogBox.DialogListener {
                    override fun dialogCallBack(flag: String?, cardPin: String?) {
                        // The old PIN is not written here. validatePin writes it only after the
                        // server returns error code 0, so a rejected PIN leaves the field as it
                        // was.
                        validatePin(cardPin!!,oldPinET)
                        oldPinET.setBackgroundColor(Color.parseColor("#00000000"))
                    }
                })
            }
        })

        newPinET.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if (newPinET.text.toString().isNotEmpty()){
                    newPinET.setBackgroundColor(Color.parseColor("#00000000"))
                }else{
                    newPinET.setBackgroundColor(Color.parseColor("#30000000"))
                }
                CustomDialogBox.dialogCardPinNo(this@ChangePinActivity,object : CustomDialogBox.DialogListener {
                    override fun dialogCallBack(flag: String?, cardPin: String?) {
                        // The new and repeated PINs go into their fields unchecked; whether they
                        // match is checked only when confirm is pressed.
                        newPinET.setText(cardPin)
                        newPinET.setBackgroundColor(Color.parseColor("#00000000"))
                    }
                })
            }
        })

        reNewPinET.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if (reNewPinET.text.toString().isNotEmpty()){
                    reNewPinET.setBackgroundColor(Color.parseColor("#00000000"))
                }else{
                    reNewPinET.setBackgroundColor(Color.parseColor("#30000000"))
                }
                CustomDialogBox.dialogCardPinNo(this@ChangePinActivity,object : CustomDialogBox.DialogListener {
                    override fun dialogCallBack(flag: String?, cardPin: String?) {
                        reNewPinET.setText(cardPin)
                        reNewPinET.setBackgroundColor(Color.parseColor("#00000000"))
                    }
                })
            }
        })

        confirmBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val oldPin = oldPinET.text.toString()
                val newPin = newPinET.text.toString()
                val reNewPin = reNewPinET.text.toString()

                // The checks run in order and stop at the first failure. For example, a new PIN
                // "1234" with the re-entry "1243" passes all three empty checks and stops at the
                // mismatch toast. No request is sent until every check passes.
                if (oldPin.isEmpty()){
                    Utils.toastMessage(this@ChangePinActivity,"Enter Old PIN",MessageType.Warning)
                    return
                }else if (newPin.isEmpty()){
                    Utils.toastMessage(this@ChangePinActivity,"Enter New PIN",MessageType.Warning)
                    return
                }else if (reNewPin.isEmpty()){
                    Utils.toastMessage(this@ChangePinActivity,"Enter Re-New PIN",MessageType.Warning)
                    return
                }else if (reNewPin!=newPin){
                    Utils.toastMessage(this@ChangePinActivity,"PIN not matched!!!",MessageType.Warning)
                    return
                }
                // The OTP is requested for the stored mobile number with type "Login". The PINs
                // themselves are sent only later, from the OTP dialog.
                val input = JsonObject()
                input.addProperty("MobileNo",AppData(this@ChangePinActivity).userMobile)
                input.addProperty("OTPType","Login")
                input.addProperty("DeviceId", Utils.getDeviceID(this@ChangePinActivity))
                viewModelCommon.sendOtp(input,modelCommon)
            }
        })
    }

    private fun setLiveDataListener() {
        // The returned transaction id is passed into the dialog and is sent back together with the
        // OTP. A success response that lacks data or an id throws here.
        viewModelCommon.otpSendSuccessfulData.observe(this, Observer<SendOtpResponse>{
            showOtpDialog((it.data!!.oTPTxnID!!))
        })
        viewModelCommon.otpSendFailedData.observe(this, androidx.lifecycle.Observer {
            Utils.toastMessage(this@ChangePinActivity,it, MessageType.Warning)
        })

        // true shows the shared progress dialog and false dismisses it.
        viewModelCommon.progressBarLiveData.observe(this, androidx.lifecycle.Observer {
            if (it) progressDialog.show() else progressDialog.dismiss()
        })
    }

    private fun showOtpDialog(otpTrxnId: String) {
        //User Consent Otp
        SmsRetriever.getClient(applicationContext).startSmsUserConsent("")
        var checkOtpCompletion = false

        // The dialog is built from a layout, a style, a title and a listener whose setView wires
        // the toolbar, the OTP view and the submit button onto the inflated view.
        val dialog = FullScreenDialog.newInstance(
            R.layout.full_screen_dialog_view, R.style.FullScreenDialogStyle,"Enter your OTP",
            object : FullScreenDialog.OnSetFullScreenDialogView {
                override fun setView(view: View?, dialog: Dialog?): View? {
                    setToolbarProperty(view, dialog)
                    otpView = view!!.findViewById(R.id.otp_view)
                    otpView?.setOtpCompletionListener(object : OnOtpCompletionListener{
                        override fun onOtpCompleted(p0: String?) {
                            if (p0!!.isNotEmpty()) checkOtpCompletion =true
                        }
                    })
                    // Shows the stored mobile number in masked form.
                    view.otpSentPhoneNoTV.text = "verification code sent to ${Utils.maskPhoneNumberWithExMark(appData!!.userMobile!!)}"
                    // Dismisses the dialog first, then builds the change request from the fields'
                    // current text, the transaction id captured by showOtpDialog, and whatever the
                    // OTP view holds, whether it was typed or filled from the SMS.
                    view.submitOtp.setOnClickListener {
                        dialog!!.dismiss()
                        val input = JsonObject()
                        input.addProperty("CurrentCardPIN", oldPinET.text.toString())
                        input.addProperty("CardPAN",AppData(this@ChangePinActivity).cardPAN)
                        input.addProperty("NewCardPIN", newPinET.text.toString())
                        input.addProperty("ConfirmNewCardPIN", reNewPinET.text.toString())
                        input.addProperty("DeviceId", Utils.getDeviceID(this@ChangePinActivity))
                        input.addProperty("OTPTxnID", otpTrxnId)
                        input.addProperty("OTPCode", otpView?.text.toString())
                        confirmChangePin(input)
                    }
                    return view
                }

                override fun onDismiss(dialog: DialogInterface) {

                }

                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(dest: Parcel?, flags: Int) {

                }
            })
        dialog!!.show(supportFragmentManager, FullScreenDialog.TAG)
    }

    /**
     * Gives the dialog a visible, titled toolbar. Its close icon dismisses the dialog without
     * sending anything, so the user must press confirm again to get a new OTP.
     */
    fun setToolbarProperty(view: View?, dialog: Dialog?) {
        val toolbar = view!!.findViewById<Toolbar>(R.id.my_toolbar)
        toolbar.title = "Enter your OTP"
        toolbar.setTitleTextColor(resources.getColor(R.color.colorWhite))
        toolbar.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
        toolbar.visibility = View.VISIBLE
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel)
        toolbar.setNavigationOnClickListener { dialog!!.dismiss() }
    }

    /**
     * Posts the card PAN and the entered PIN to the validate endpoint. The parameter shadows the
     * oldPinET property, and only the parameter's field receives the accepted PIN.
     */
    fun validatePin(pinString: String,oldPinET: EditText) {
        progressDialog.show()
        val jsonObject = JsonObject()
        jsonObject.addProperty("CardPAN",AppData(this@ChangePinActivity).cardPAN)
        jsonObject.addProperty("CardPIN", pinString)

        val apiInterface = RetrofitClient.client.create(ApiInterface::class.java)
        apiInterface.validatePin(jsonObject).enqueue(object :
            Callback<TapnPayCommonResponse> {
            override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                t.printStackTrace()
                Utils.toastMessage(this@ChangePinActivity, t.localizedMessage, MessageType.Warning)
                progressDialog.dismiss()
            }

            override fun onResponse(
                call: Call<TapnPayCommonResponse>,
                response: Response<TapnPayCommonResponse>
            ) {
                progressDialog.dismiss()
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val receivedData = response.body()!!
                        // Code 0 accepts the PIN. Codes 50001 and 50002 open the login screen in a
                        // new task, clear the current one and finish this screen. Any other code
                        // shows the server's message.
                        if (receivedData.errorCode == 0) {
                            oldPinET.setText(pinString)
                        }else if (receivedData.errorCode == 50001 || receivedData.errorCode == 50002){
                            startActivity(Intent(applicationContext,LoginActivityTapNPay::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                            finish()
                        }else {
                            Utils.toastMessage(this@ChangePinActivity, receivedData.message, MessageType.Warning)
                        }
                    } else {
                        Utils.toastMessage(this@ChangePinActivity, "Server error!!!", MessageType.Warning)
                    }
                } else {
                    // A non-2xx reply may carry a JSON body of the same shape. runCatching yields
                    // null if that body can't be read or parsed, and the toast then falls back to
                    // the HTTP status message.
                    if (response.errorBody() != null) {
                        val errorModel =
                            runCatching { Gson().fromJson(response.errorBody()!!.string(), TapnPayCommonResponse::class.java) }.getOrNull()
                        Utils.toastMessage(this@ChangePinActivity, errorModel?.message ?: response.message(), MessageType.Warning)
                    } else {
                        Utils.toastMessage(this@ChangePinActivity, "Server error!!!", MessageType.Warning)
                    }
                }
            }
        })
    }

    /**
     * Sends the full change request built by the OTP dialog. The progress dialog is dismissed on
     * every path, whether the call fails or a response arrives.
     */
    fun confirmChangePin(pinChangeData: JsonObject) {
        progressDialog.show()
        val apiInterface = RetrofitClient.client.create(ApiInterface::class.java)
        apiInterface.confirmChangePin(pinChangeData).enqueue(object :
            Callback<TapnPayCommonResponse> {
            override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                t.printStackTrace()
                Utils.toastMessage(this@ChangePinActivity, t.localizedMessage, MessageType.Warning)
                progressDialog.dismiss()
            }

            override fun onResponse(
                call: Call<TapnPayCommonResponse>,
                response: Response<TapnPayCommonResponse>
            ) {
                progressDialog.dismiss()
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val receivedData = response.body()!!
                        if (receivedData.errorCode == 0) {
                            Utils.toastMessage(this@ChangePinActivity, "Change PIN Successful", MessageType.Warning)
                            // Stores the re-entered PIN locally. It equals the new PIN, because
                            // confirm refuses to go on when the two differ.
                            appData!!.userPin =reNewPinET.text.toString()
                            finish()
                        }else {
                            Utils.toastMessage(this@ChangePinActivity, receivedData.message, MessageType.Warning)
                        }
                    } else {
                        Utils.toastMessage(this@ChangePinActivity, "Server error!!!", MessageType.Warning)
                    }
                } else {
                    if (response.errorBody() != null) {
                        val errorModel =
                            runCatching { Gson().fromJson(response.errorBody()!!.string(), TapnPayCommonResponse::class.java) }.getOrNull()
                        Utils.toastMessage(this@ChangePinActivity, errorModel?.message ?: response.message(), MessageType.Warning)
                    } else {
                        Utils.toastMessage(this@ChangePinActivity, "Server error!!!", MessageType.Warning)
                    }
                }
            }
        })
    }

    private val smsVerificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Acts only on the retrieved-SMS action with a SUCCESS status; any other status does
            // nothing. The consent screen's result returns to onActivityResult under
            // SMS_CONSENT_REQUEST. If no activity can handle the consent intent, the exception is
            // swallowed and the user can still type the code.
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                val smsRetrieverStatus = extras!![SmsRetriever.EXTRA_STATUS] as Status?

                if (smsRetrieverStatus!!.statusCode == CommonStatusCodes.SUCCESS) {
                    val consentIntent =
                        extras[SmsRetriever.EXTRA_CONSENT_INTENT] as Intent?
                    try {
                        startActivityForResult(consentIntent, SMS_CONSENT_REQUEST)
                    } catch (e: ActivityNotFoundException) {

                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SMS_CONSENT_REQUEST) {
            // A cancelled consent screen or a missing data intent leaves the OTP view untouched.
            if (resultCode == RESULT_OK && data != null) {
                //That gives all message to us. We need to get the code from inside with regex
                val message: String =
                    data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)!!
                // The OTP is the text between "Login:" and ". Call" in the SMS body. For example,
                // "... Login: 482913. Call ..." yields " 482913", which is trimmed to "482913".
                // Changing the server's message wording breaks this extraction; an SMS without
                // "Login:" yields no code.
                val codeSplit: List<String> = message.split("Login:".toRegex())
                //get the real code from the message
                val code : String = codeSplit.getOrElse(1) { "" }.split(". Call".toRegex())[0]
                // The trimmed code is used only if it is non-empty and all digits. For example, "
                // 482913" becomes "482913" and fills the view, while "48A913" is dropped and the
                // view keeps its current text.
                if (code.trim().isNotEmpty()) {
                    if (TextUtils.isDigitsOnly(code.trim())) {
                        otpView?.setText(code.trim())
                    }
                }
            }
        }
    }

    /**
     * Pairs with the registerReceiver call in onCreate, so the receiver does not outlive this
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        //unregister the broadcast receiver
        unregisterReceiver(smsVerificationReceiver)
    }
}
