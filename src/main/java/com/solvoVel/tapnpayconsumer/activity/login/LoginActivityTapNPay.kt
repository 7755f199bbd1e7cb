/*
 * Runs the login screen. It checks the typed phone number and PIN, or uses the stored ones after a
 * fingerprint match, and sends them as JSON to LoginViewModel, then reacts to the LiveData
 * outcomes it posts. A plain success opens MainActivity. A first-time login opens an OTP dialog,
 * and a login from another device first asks for confirmation and requests an OTP. A receiver
 * registered in onCreate and removed in onDestroy catches SMS consent broadcasts, and
 * onActivityResult copies the code from the message into the shared otpView field. cardPin, read
 * on each login tap, is saved as the stored PIN only when a success observer fires.
 */
package com.solvoVel.tapnpayconsumer.activity.login

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayLogin
import com.solvoVel.tapnpayconsumer.activity.base.TapNPayApplication
import com.solvoVel.tapnpayconsumer.activity.login.model.OnLoginDoing
import com.solvoVel.tapnpayconsumer.activity.login.model.OnLoginDoingImpl
import com.solvoVel.tapnpayconsumer.activity.login.model.data.DifferentDeviceLoginData
import com.solvoVel.tapnpayconsumer.activity.login.model.data.FirstTimeLoginData
import com.solvoVel.tapnpayconsumer.activity.login.model.data.SubmitOtpRequest
import com.solvoVel.tapnpayconsumer.activity.main.MainActivity
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.CustomDialogBox
import com.solvoVel.tapnpayconsumer.utils.FullScreenDialog
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils
import com.mukesh.OnOtpCompletionListener
import com.mukesh.OtpView

import java.util.concurrent.Executor

import mehdi.sakout.fancybuttons.FancyButton

/**
 * Implements DialogListener so the PIN dialog opened from the password field can write its choice
 * back through dialogCallBack.
 */
class LoginActivityTapNPay : BaseActivityForTapNPayLogin(), CustomDialogBox.DialogListener {
    private val requestCode = 1111
    /**
     * Holds the PIN read on the last login-button tap. Success observers save it only when it is
     * not blank, so a fingerprint login with no earlier tap leaves the stored PIN unchanged.
     */
    private var cardPin = ""
    private var walletMobileNumber: String? = ""
    private lateinit var intentFilter: IntentFilter
    /**
     * The consent intent is launched with this code in smsVerificationReceiver, and
     * onActivityResult matches the same code. Both must agree for the SMS text to be read.
     */
    private val SMS_CONSENT_REQUEST = 2  // Set to an unused request code
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    /**
     * Assigned each time the OTP dialog builds its view, and stays null before then.
     * onActivityResult writes into it through a safe call, so an SMS result that arrives earlier
     * is dropped.
     */
    var otpView: OtpView? = null
    internal lateinit var viewModel: LoginViewModel
    internal lateinit var model: OnLoginDoing
    private lateinit var progressDialog: ProgressDialog

    /**
     * init must run before setLiveDataListeners and setFingerPrint, because both use the viewModel
     * and model that init creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setUIElementProgrammatically()
        init()
        setLiveDataListeners()
        setFingerPrint()
        intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Passing SmsRetriever.SEND_PERMISSION limits delivery to broadcasters that hold that
        // permission. The Handler is created on the main thread, so onReceive runs on its looper.
        registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, Handler())
    }

    /**
     * Creates the non-cancelable progress dialog, the model and the viewModel, wires the button
     * and field listeners, and pre-fills the phone field.
     */
    private fun init() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        model = OnLoginDoingImpl()
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        findViewById<FancyButton>(R.id.loginButton).setOnClickListener {
            if (isInternetConnected()) {
                walletMobileNumber = findViewById<EditText>(R.id.phoneNumberET)?.text.toString()
                cardPin = findViewById<EditText>(R.id.passwordET)?.text.toString()
                // The nested checks pick exactly one message. Both fields empty gives the combined
                // warning, an empty phone gives the phone warning whatever the PIN holds, and a
                // phone with an empty PIN gives the PIN warning. Only when both are filled is a
                // request built.
                if (walletMobileNumber!!.isNotEmpty() || cardPin.isNotEmpty()) {
                    if (walletMobileNumber!!.isNotEmpty()) {
                        if (cardPin.isNotEmpty()) {
                            // Same four keys as the fingerprint path: UserName is always sent
                            // empty and DeviceId comes from Utils.getDeviceID.
                            val json = JsonObject()
                            json.addProperty("WalletMobileNo", walletMobileNumber.toString())
                            json.addProperty("UserName", "")
                            json.addProperty("CardPin", cardPin)
                            json.addProperty("DeviceId", Utils.getDeviceID(this))
                            viewModel.authenticateUser(json, model)
                        } else {
                            Utils.toastMessage(this, "Please enter you PIN", MessageType.Warning)
                        }
                    } else {
                        Utils.toastMessage(this, "Please enter you phone number", MessageType.Warning)
                    }
                } else {
                    Utils.toastMessage(this, "Please enter your phone number and PIN", MessageType.Warning)
                }
            } else {
                Utils.toastMessage(this, "Internet connection error!!!", MessageType.Warning)
            }
        }

        // Tapping the PIN field opens CustomDialogBox's PIN dialog. Its result comes back through
        // dialogCallBack, which replaces the field text.
        findViewById<EditText>(R.id.passwordET).setOnClickListener {
            CustomDialogBox.dialogCardPinNo(this)
        }

        findViewById<FancyButton>(R.id.registerButton).setOnClickListener {
        }

        // Pre-fills the phone field only when a stored mobile number exists and is not blank. Each
        // read builds a new AppData.
        if (!AppData(this).userMobile.isNullOrBlank()) {
            if (AppData(this).userMobile!!.isNotEmpty()) {
                findViewById<EditText>(R.id.phoneNumberET).setText(AppData(this).userMobile)
            }
        }
    }

    /**
     * The stored PIN and mobile are read once, when the screen is created. The click check and the
     * success callback both use these captured values, not anything saved later while this
     * activity is alive.
     */
    private fun setFingerPrint() {
        val storedCardPin = appData!!.userPin
        val storedWalletNo = appData!!.userMobile

        // The main-thread executor runs the callbacks on the UI thread, so they can show toasts
        // and call viewModel directly.
        executor = ContextCompat.getMainExecutor(this)

        // Callback for biometric authentication
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)

                // User cancel and the negative button are only logged. Every other code, including
                // ones not listed here, shows a toast.
                when (errorCode) {
                    BiometricPrompt.ERROR_HW_UNAVAILABLE ->
                        Utils.toastMessage(this@LoginActivityTapNPay, "The hardware is unavailable. Try again later.", MessageType.Warning)
                    BiometricPrompt.ERROR_USER_CANCELED ->
                        Log.d(LoginActivityTapNPay().javaClass.name, "Cancelled by user.")
                    BiometricPrompt.ERROR_NO_BIOMETRICS ->
                        Utils.toastMessage(this@LoginActivityTapNPay, "You does not have any biometrics enrolled.", MessageType.Warning)
                    BiometricPrompt.ERROR_HW_NOT_PRESENT ->
                        Utils.toastMessage(this@LoginActivityTapNPay, "Your device does not have a biometric sensor.", MessageType.Warning)
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON ->
                        Log.d(LoginActivityTapNPay().javaClass.name, "Negative button clicked.")
                    else ->
                        Utils.toastMessage(this@LoginActivityTapNPay, "Biometric error: $errString, try again later.", MessageType.Warning)
                }
            }

            // Sends the same request shape as the login button, built from the stored credentials.
            // A fingerprint match therefore triggers a normal server authentication rather than a
            // local login.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)

                val jsonAuthenticate = JsonObject()
                jsonAuthenticate.addProperty("WalletMobileNo", storedWalletNo)
                jsonAuthenticate.addProperty("UserName", "")
                jsonAuthenticate.addProperty("CardPin", storedCardPin)
                jsonAuthenticate.addProperty("DeviceId", Utils.getDeviceID(this@LoginActivityTapNPay))

                viewModel.authenticateUser(jsonAuthenticate, model)
            }

            // Called for a fingerprint that is read but not recognised while the prompt stays
            // open, so this toast can appear several times during one prompt.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                Utils.toastMessage(this@LoginActivityTapNPay, "Fingerprint authentication failed", MessageType.Warning)
            }
        }

        // Initialize biometric prompt
        biometricPrompt = BiometricPrompt(this, executor, callback)

        // Fingerprint prompt info setup
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Biometric Authentication")
            .setSubtitle("Use fingerprint to login into Tap'nPay")
            .setNegativeButtonText("Cancel")
            .build()

        // Set up the fingerprint login button click listener
        findViewById<FancyButton>(R.id.fingerPrintButton).setOnClickListener {
            // The prompt opens only when both stored values are present and not blank. Otherwise
            // the user is told that biometrics turn on after a first login.
            if (!storedWalletNo.isNullOrBlank() && !storedCardPin.isNullOrBlank()) {
                if (storedWalletNo.isNotEmpty() && storedCardPin.isNotEmpty()) {
                    // Start authentication prompt
                    biometricPrompt.authenticate(promptInfo)
                }
            } else {
                Utils.toastMessage(this, "New user, Biometric will enable automatically after first login.",
                    MessageType.Warning)
            }
        }
    }
    /**
     * Maps each ViewModel LiveData to a screen reaction. The observers are tied to this activity's
     * lifecycle, so they stop once finish() destroys it.
     */
    private fun setLiveDataListeners() {
        // Direct success: saves the typed PIN if there is one, then opens MainActivity and
        // finishes, so Back does not return to this screen.
        viewModel.userAuthSuccessfulRedirectUserToDashboardWithData.observe(this, Observer {
            run {
                if (cardPin.isNotBlank()) {
                    appData!!.userPin = cardPin
                }
                startActivity(Intent(this@LoginActivityTapNPay, MainActivity::class.java))
                finish()
            }
        })

        // First-time login: loginData is a JSON string parsed into FirstTimeLoginData. Its cardPAN
        // is stored in AppData, which the OTP submit later reads through appData. A missing
        // transaction ID or mobile throws on the !!.
        viewModel.userAuthSuccessfulRedirectUserToOTPPageWithData.observe(this, Observer {
            run {
                val firstTimeLoginData: FirstTimeLoginData = Gson().fromJson(
                    it.loginData,
                    FirstTimeLoginData::class.java
                )
                    AppData(TapNPayApplication.context!!).cardPAN = firstTimeLoginData.cardPAN
                showOtpDialog(firstTimeLoginData.otpTxnID!!, firstTimeLoginData.walletMobileNo!!)
            }
        })

        // Login from another device: stores cardPAN the same way and asks for confirmation. A yes
        // requests an OTP through sendOtp.
        viewModel.userAuthSuccessfulShowUserADialogWithData.observe(this, Observer {
            run {
                val differentDeviceLoginData: DifferentDeviceLoginData = Gson().fromJson(
                    it.loginData,
                    DifferentDeviceLoginData::class.java
                )
                AppData(TapNPayApplication.context!!).cardPAN = differentDeviceLoginData.cardPAN
                showNewDeviceDialog(differentDeviceLoginData.walletMobileNo!!)
            }
        })


        viewModel.userAuthFailedData.observe(this, Observer {
            run {
                Utils.toastMessage(this, it, MessageType.Warning)
            }
        })

        // The progress dialog cannot be cancelled, so the screen stays blocked until the ViewModel
        // posts false.
        viewModel.loginProgressBarLiveData.observe(this, Observer {
            run {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        //Send otp listener
        viewModel.otpSendSuccessfulData.observe(this, androidx.lifecycle.Observer {
            // After sendOtp succeeds, opens the OTP dialog with the server's transaction ID and
            // mobile. A null data or transaction ID throws here.
            run {
                showOtpDialog(it.data!!.oTPTxnID!!, it.data.mobileNo)
            }
        })

        viewModel.otpSendFailedData.observe(this, androidx.lifecycle.Observer {
            run {
                Utils.toastMessage(this, it, MessageType.Warning)
            }
        })

        // OTP accepted: takes the same exit path as a direct success, including saving the typed
        // PIN.
        viewModel.otpSubmitSuccessfulData.observe(this, androidx.lifecycle.Observer {
            run {
                if (cardPin.isNotBlank()) {
                    appData!!.userPin = cardPin
                }
                startActivity(Intent(this@LoginActivityTapNPay, MainActivity::class.java))
                finish()
            }
        })

        viewModel.otpSubmitFailedData.observe(this, androidx.lifecycle.Observer {
            run {
                Utils.toastMessage(this, it, MessageType.Warning)
            }
        })
    }

    /**
     * Receives the PIN chosen in the CustomDialogBox dialog. flag is ignored, so every callback
     * overwrites the PIN field.
     */
    override fun dialogCallBack(flag: String?, response: String) {
        findViewById<EditText>(R.id.passwordET).setText(response)
    }

    /**
     * Starts SMS user consent, then shows a full-screen OTP entry dialog whose submit button works
     * only after the OtpView reports a completed entry.
     */
    private fun showOtpDialog(otpTrxnId : String, mobileNum : String) {
        // Starts SmsRetriever, which waits for ONE matching SMS message until timeout
        // (5 minutes). The matching SMS message will be sent via a Broadcast Intent with
        // action SmsRetriever.SMS_RETRIEVED_ACTION.

        SmsRetriever.getClient(applicationContext).startSmsUserConsent("")
        // Create a variable to track if the OTP was set successfully
        var isOtpSetSuccessfully = false

        // isOtpSetSuccessfully is captured by both listeners: the completion callback sets it and
        // the submit button reads it. Nothing resets it while this dialog is open.
        val fullScreenDialog = FullScreenDialog.newInstance(
            R.layout.full_screen_dialog_view,
            R.style.FullScreenDialogStyle,
            "Enter your OTP",
            object : FullScreenDialog.OnSetFullScreenDialogView {
                // describeContents and writeToParcel are required by the listener type;
                // writeToParcel writes nothing.
                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(dest: Parcel?, flags: Int) {
                }

                override fun onDismiss(dialog: DialogInterface) {
                }

                // FullScreenDialog calls this with the inflated layout. The OtpView is kept in the
                // activity field so onActivityResult can fill it from the SMS.
                override fun setView(view: View?, dialog: Dialog?): View {
                    setToolbarProperty(view, dialog)
                    otpView = view!!.findViewById(R.id.otp_view)
                    // Set onOtpCompletionListener in the function call
                    otpView?.setOtpCompletionListener(object : OnOtpCompletionListener {
                        override fun onOtpCompleted(otp: String?) {
                            // Check if OTP is fetched successfully
                            if (otp!!.isNotEmpty()) {
                               isOtpSetSuccessfully = true
                            }
                        }
                    })
                    // Shows the target number masked by Utils.maskPhoneNumberWithExMark rather
                    // than in full.
                    view.findViewById<TextView>(R.id.otpSentPhoneNoTV).setText("verification code sent to ${Utils.maskPhoneNumberWithExMark(mobileNum)}")
                    view.findViewById<FancyButton>(R.id.submitOtp).setOnClickListener {
                        if (isOtpSetSuccessfully) {
                            val otpEntered = otpView?.text.toString()
                            if (otpEntered.isNotEmpty()) {
                                // The request combines the device model and brand, the stored
                                // userName and cardPAN, the entered code, the device ID, and the
                                // transaction ID and mobile passed to this method. Any of the !!
                                // values being null throws before the call is made.
                                viewModel.submitOtp(
                                    SubmitOtpRequest(
                                        Build.MODEL,
                                        appData!!.userName!!,
                                        appData!!.cardPAN!!,
                                        "1.2",
                                        "",
                                        otpEntered,
                                        Utils.getDeviceID(this@LoginActivityTapNPay)!!,
                                        "",
                                        Build.BRAND,
                                        otpTrxnId, mobileNum, "Android"), model)
                                // The dialog closes right after submitting, before the result
                                // arrives. A rejected code then shows only as a toast from
                                // otpSubmitFailedData.
                                dialog!!.dismiss()
                            }
                        }
                    }
                    return view
                }
            })
        // Shown through the support fragment manager under FullScreenDialog.TAG, the same tag the
        // new-device dialog uses.
        fullScreenDialog!!.show(this.getSupportFragmentManager(), FullScreenDialog.TAG)
    }

    /**
     * Asks the user to confirm a login on this device. Yes sends an OTP request of type Login for
     * the given number and closes the dialog; No only closes it.
     */
    private fun showNewDeviceDialog(walletMobileNumberString : String) {
        val fullScreenDialog = FullScreenDialog.newInstance(
            R.layout.full_screen_dialog_new_device_view,
            R.style.FullScreenDialogStyle,
            "User Confirmation!!!",
            object : FullScreenDialog.OnSetFullScreenDialogView {
                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(dest: Parcel?, flags: Int) {
                }

                override fun onDismiss(dialog: DialogInterface) {
                }

                override fun setView(view: View?, dialog: Dialog?): View {
                    setToolbarNewDeviceProperty(view, dialog)
                    view!!.findViewById<Button>(R.id.yesBtn).setOnClickListener {
                                val otpRequestData = JsonObject()
                                otpRequestData.addProperty("MobileNo", walletMobileNumberString)
                                otpRequestData.addProperty("OTPType", "Login")
                                otpRequestData.addProperty("DeviceId", Utils.getDeviceID(this@LoginActivityTapNPay))
                                viewModel.sendOtp(otpRequestData, model)
                                dialog!!.dismiss()
                    }
                    view.findViewById<Button>(R.id.noBtn).setOnClickListener {
                        dialog!!.dismiss()
                    }
                    return view
                }
            })
        fullScreenDialog!!.show(this.getSupportFragmentManager(), FullScreenDialog.TAG)
    }

    /**
     * Toolbar for the OTP dialog. The close icon dismisses the dialog without submitting anything.
     */
    internal fun setToolbarProperty(view: View?, dialog: Dialog?) {
        //set the toolbar
        val toolbar = view!!.findViewById<Toolbar>(R.id.my_toolbar)
        toolbar.title = "Enter your OTP"
        toolbar.setTitleTextColor(resources.getColor(com.solvoVel.tapnpayconsumer.R.color.colorWhite))
        toolbar.setBackgroundColor(resources.getColor(com.solvoVel.tapnpayconsumer.R.color.colorPrimaryDark))
        toolbar.visibility = View.VISIBLE
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel)
        toolbar.setNavigationOnClickListener { dialog!!.dismiss() }
    }

    /**
     * Same toolbar setup for the new-device dialog, looked up by that layout's own toolbar id.
     */
    internal fun setToolbarNewDeviceProperty(view: View?, dialog: Dialog?) {
        //set the toolbar
        val toolbar = view!!.findViewById<Toolbar>(R.id.my_newdevice_toolbar)
        toolbar.title = "User Confirmation!!!"
        toolbar.setTitleTextColor(resources.getColor(R.color.colorWhite))
        toolbar.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
        toolbar.visibility = View.VISIBLE
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel)
        toolbar.setNavigationOnClickListener {
            dialog!!.dismiss()
        }
    }

    /**
     * Handles SMS_RETRIEVED_ACTION broadcasts that follow startSmsUserConsent. Only SUCCESS
     * launches the consent screen; any other status, such as a timeout, is ignored.
     */
    private val smsVerificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras: Bundle? = intent.extras
                val status: Status? = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
                when (status!!.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Get Consent intent
                        val consentIntent = extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        // If no activity can handle the consent intent, the exception is swallowed
                        // and the user must type the code by hand.
                        try {
                            // Start activity to show consent dialog to user, activity must be started in
                            // 5 minutes, otherwise you'll receive another TIMEOUT intent
                            startActivityForResult(consentIntent, SMS_CONSENT_REQUEST)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only the consent request code is handled here. A refused consent or null data leaves
            // the OTP field as the user typed it.
            SMS_CONSENT_REQUEST ->
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Get SMS message content
                    val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)!!
                    // Keeps the text after "Login:" and before the first match of ". Call", where
                    // the dot matches any character. For example, "Your Login: 482913. Call us"
                    // gives " 482913", which trims to "482913". A message without "Login:" yields
                    // "", so nothing is set.
                    val subString = message.split(Regex("Login:")).getOrElse(1) { "" }.split(Regex(". Call"))[0]
                    val enteredOTP = subString.trim()
                    // The code is written to otpView only when it is non-empty and all digits, so
                    // stray text around the split points never reaches the field.
                    if (enteredOTP.isNotEmpty() && TextUtils.isDigitsOnly(enteredOTP)) {
                        otpView?.setText(enteredOTP)
                    }
                }
        }
    }

    /**
     * Removes the receiver registered in onCreate, so each activity instance pairs one register
     * with one unregister.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(smsVerificationReceiver)
    }

    /**
     * Puts an icon at the left of the phone and PIN fields.
     */
    private fun setUIElementProgrammatically() {
        leftDrawable(findViewById(R.id.phoneNumberET), R.drawable.phone_green)
        leftDrawable(findViewById(R.id.passwordET), R.drawable.password_green)
    }

    /**
     * Scales the drawable to 70% of its intrinsic size, so 48x48 becomes 33x33 after truncation,
     * then sets it as the left compound drawable with 10 px padding. setCompoundDrawables uses the
     * bounds already set, so setBounds must come first.
     */
    private fun leftDrawable(textView: TextView, id: Int = 0) {
        val d = ContextCompat.getDrawable(textView.context, id)
        d?.setBounds(0, 0, (d.intrinsicWidth * 0.7).toInt(), (d.intrinsicHeight * 0.7).toInt())
        textView.setCompoundDrawables(d, null, null, null)
        textView.compoundDrawablePadding = 10
    }
}
