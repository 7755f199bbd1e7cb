/*
 * Scans a QR code with the back camera, pulls the merchant and terminal identifiers out of it and
 * lets the user pay that merchant. A decoded code starts a balance request and opens a full-screen
 * payment dialog. A successful balance reply fills the dialog and then starts a merchant lookup
 * keyed on the scanned MID. The pay button checks the amount, the balance and the PIN before
 * passing a JSON request to the view model, whose success opens the payment status screen.
 * Callbacks share state through fields: the scanned MID and TID, the parsed balance and its flag,
 * and the dialog's root view, which the balance and merchant observers write into.
 */
package com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.google.zxing.Result
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.QrCodePaymentStatusActivity
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model.OnQrCodeDetailsDoing
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model.OnQrCodeDetailsDoingImpl
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.CustomDialogBox
import com.solvoVel.tapnpayconsumer.utils.FullScreenDialog
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils
import com.solvoVel.tapnpayconsumer.utils.qrCodeDeComposer.QRDecomposer

import mehdi.sakout.fancybuttons.FancyButton

class QrCodeScanActivity : BaseActivityForTapNPayService() {

    private lateinit var codeScanner: CodeScanner
    private lateinit var model : OnQrCodeDetailsDoing
    private lateinit var viewModel: QrCodeDetailsViewModel
    private lateinit var progressDialog: ProgressDialog
    /**
     * Set from the permission check or the permission result; onResume starts the camera preview
     * only when this is true.
     */
    private var mPermissionGranted: Boolean = false
    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    private val RC_PERMISSION = 10
    /**
     * Filled on a successful decode, then used both as the MID in the payment request and as the
     * key for the merchant lookup; empty until a code is read.
     */
    var midString: String = ""
    var tidString: String = ""
    /**
     * Assigned on each pay click before the request is sent, and read later by the confirm-success
     * observer to pass the amount to the status screen.
     */
    private lateinit var amountString:String
    /**
     * Assigned in the dialog's setView; the balance and merchant observers look up their text
     * views inside it.
     */
    private lateinit var fullScreenDialogMainView:View
    private var balance: Double = 0.0
    /**
     * Stays false until setBalanceString parses a numeric balance; while false the pay button
     * refuses to send a request.
     */
    private var isBalanceOk: Boolean = false
    private lateinit var modelCommon:CommonDataGetting
    private lateinit var viewModelCommon: CommonViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_scan)
        supportActionBar!!.title = "Scan to pay"
        init()

    }



    private fun init(){

        // Runtime permissions exist only from API 23. Below that the camera permission is granted
        // at install. The request does not block, and its outcome arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = true
            } else {
                mPermissionGranted = false
                requestPermissions(arrayOf(Manifest.permission.CAMERA), RC_PERMISSION)
            }
        } else {
            mPermissionGranted = true
        }


        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        model = OnQrCodeDetailsDoingImpl()
        // Both view models are scoped to this activity, and their LiveData is observed in
        // setLiveDataListeners; the plain model objects are passed into each call.
        viewModel = ViewModelProviders.of(this).get(QrCodeDetailsViewModel::class.java)
        modelCommon = CommonDataGettingImpl()
        viewModelCommon = ViewModelProviders.of(this).get(CommonViewModel::class.java)

        val scannerView = findViewById<CodeScannerView>(R.id.scanner_view)
        codeScanner = CodeScanner(this, scannerView)
        codeScanner.camera = CodeScanner.CAMERA_BACK
        codeScanner.formats = CodeScanner.ALL_FORMATS
        codeScanner.autoFocusMode = AutoFocusMode.SAFE
        // In single mode the scanner stops after one decode, which is why the failure path
        // restarts the preview explicitly.
        codeScanner.scanMode = ScanMode.SINGLE
        codeScanner.isAutoFocusEnabled = true
        codeScanner.isFlashEnabled = false
        codeScanner.decodeCallback = object : DecodeCallback {
            override fun onDecoded(result: Result) {
                // The decode callback does not run on the main thread, so all parsing and UI work
                // is posted to it.
                runOnUiThread {
                    try {
                        val qrCodeString = result.text
                        val qrDecomposer = QRDecomposer(qrCodeString)
                        // MID and TID are read from sub-tags 03 and 07 of tag 62
                        val qrData62 = qrDecomposer.doDecompose()["62"]
                        midString = qrDecomposer.getTagValue(qrData62, "03")
                        tidString = qrDecomposer.getTagValue(qrData62, "07")
                        val userNumber = AppData(this@QrCodeScanActivity).userMobile
                        // The balance request goes out before the dialog is shown; its reply is
                        // later written into the dialog view created by
                        // showQrCodePaymentConfirmView.
                        viewModelCommon.getBalance(userNumber!!,modelCommon)
                        // The acquirer id is passed empty from the scan path, so AcqiD is sent as
                        // an empty string.
                        showQrCodePaymentConfirmView(midString,tidString,"")

                    } catch (e: Exception) {
                        // Any exception while decomposing the code, reading the tags or reading
                        // the stored mobile number ends here: the scan is rejected with a toast
                        // and scanning resumes.
                        e.printStackTrace()
                        Log.d("QR-CODE_FAILED", result.text)
                        Utils.toastMessage(
                            this@QrCodeScanActivity,
                            "QRCode is not valid",
                            MessageType.Warning
                        )
                        codeScanner.startPreview()
                    }
                }
            }
        }

        // Camera errors are only logged; no message is shown and no retry is made.
        codeScanner.errorCallback = object : ErrorCallback {
            override fun onError(e: Exception) {
                runOnUiThread {
                    e.printStackTrace()
                    Log.d("QR_SCANNER", "Camera initialization error: ${e.message}")
                }
            }
        }



        setLiveDataListeners()
    }

    private fun setLiveDataListeners() {
        // The merchant lookup is chained after the balance reply, so merchant details are
        // requested only once a balance has arrived.
        viewModelCommon.getBalanceSuccessfulData.observe(this, Observer<String> {
                setBalanceString(it)

                viewModel.getMerchantDetail(midString,model)
        })

        // A failed balance request is treated like a lost session: the login screen opens as a new
        // task and this activity finishes, so Back cannot return here.
        viewModelCommon.getBalanceFailedData.observe(this, Observer<String> {
                val intent = Intent(
                    applicationContext,
                    LoginActivityTapNPay::class.java
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
        })

        // This progress stream and the one at the payment step drive the same dialog, so whichever
        // emits last decides whether it is shown.
        viewModelCommon.progressBarLiveData.observe(this, Observer<Boolean> {
                if (it) progressDialog.show()
                else progressDialog.dismiss()
        })


        viewModel.getMerchantDetailsSuccessfulData.observe(this, Observer {
                val merchantName = fullScreenDialogMainView.findViewById<TextView>(R.id.merchantNameTV)
                merchantName.text = it.data!!.merchantName
        })
        viewModel.getMerchantDetailsFailedData.observe(this, Observer {
                Utils.toastMessage(
                    this@QrCodeScanActivity,
                    it,
                    MessageType.Warning
                )
        })


        viewModel.qrCodePaymentProgressBarLiveData.observe(this, Observer{
                if(it)progressDialog.show()
                else progressDialog.dismiss()
        })

        // The host transaction id is read from the response's data object and sent with the amount
        // from the last pay click.
        viewModel.getQrCodeConfirmPaymentSuccessfulData.observe(this, Observer {

                val intent = Intent(applicationContext, QrCodePaymentStatusActivity::class.java)

                val transactionIDTRNX = it.data!!["HostTxnId"].asString
                intent.putExtra(TRANSACTION_ID, transactionIDTRNX)
                intent.putExtra(USER_FUND_TRANSFER_AMOUNT, amountString)
                startActivity(intent)
        })

        viewModel.getQrCodeConfirmPaymentFailedData.observe(this, Observer{
                Utils.toastMessage(this@QrCodeScanActivity, it, MessageType.Warning)
        })


        // A suspended or terminated user goes to login by the same task-clearing route as a failed
        // balance request.
        viewModel.getUserSuspendedOrTerminated.observe(this, Observer {
                val intent = Intent(
                    applicationContext,
                    LoginActivityTapNPay::class.java
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
        })
    }

    /**
     * The preview starts only after permission is known; without it the scanner is left idle.
     */
    override fun onResume() {
        super.onResume()
        if (mPermissionGranted)
            codeScanner.startPreview()
    }

    override fun onPause() {
        // Camera resources are released on every pause and reacquired by startPreview in onResume.
        codeScanner.releaseResources()
        super.onPause()
    }


    internal fun showQrCodePaymentConfirmView(midString:String,tidString: String,acqId:String) {
        val fullScreenDialog = FullScreenDialog.newInstance(R.layout.activity_qr_code_details,R.style.FullScreenDialogQrCodeInfo,"QR-Code Pay",object :
            FullScreenDialog.OnSetFullScreenDialogView {
            override fun setView(viewMain: View?, dialog: Dialog?): View? {
                // Scanning stops once the payment dialog is built, so no second code can be read
                // while a payment is being confirmed.
                codeScanner.stopPreview()
                codeScanner.releaseResources()
                fullScreenDialogMainView = viewMain!!
                // Tapping the PIN field opens a separate PIN dialog, and the value it returns is
                // written back into the field.
                viewMain.findViewById<EditText>(R.id.userPinET).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        CustomDialogBox.dialogCardPinNo(this@QrCodeScanActivity, object : CustomDialogBox.DialogListener{
                            override fun dialogCallBack(flag: String, cardPinNo: String) {
                                viewMain.findViewById<EditText>(R.id.userPinET).setText(cardPinNo)
                            }
                        })

                    }
                })

                viewMain.findViewById<FancyButton>(R.id.merchantPayConfirmBTN).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val cardPinNo = viewMain.findViewById<EditText>(R.id.userPinET).text.toString()
                        // Checks run in this order: amount is a number, balance loaded, enough funds,
                        // PIN present. Only the last step sends the request.
                        amountString = viewMain.findViewById<TextInputEditText>(R.id.amountET).text.toString().trim()
                        // For example, "150.50" parses and moves on to the balance check, while ""
                        // or "abc" gives null and shows the amount warning.
                        if(amountString.toDoubleOrNull() != null){
                            if(isBalanceOk){
                                // Utils.isAmountValid decides from the entered amount and the
                                // balance cached by setBalanceString.
                                val hasMainBalance: Boolean = Utils.isAmountValid(amountString.toDouble() ,balance)
                                if(hasMainBalance){
                                    if(cardPinNo.isNotEmpty()){

                                        // Request body sent to confirmQrCodePayment; InvoisId and
                                        // AppTxnId are always sent empty, and the card PAN comes
                                        // from stored app data.
                                        val jsonObjectRequest = JsonObject()
                                        jsonObjectRequest.addProperty("MID", midString)
                                        jsonObjectRequest.addProperty("CardPAN", AppData(this@QrCodeScanActivity).cardPAN)
                                        jsonObjectRequest.addProperty("Amount", amountString)
                                        jsonObjectRequest.addProperty("InvoisId", "")
                                        jsonObjectRequest.addProperty("TID", tidString)
                                        jsonObjectRequest.addProperty("AppTxnId", "")
                                        jsonObjectRequest.addProperty("AcqiD", acqId)
                                        jsonObjectRequest.addProperty("CardPin", cardPinNo)
                                        jsonObjectRequest.addProperty("DeviceId", Utils.getDeviceID(this@QrCodeScanActivity))

                                         viewModel.confirmQrCodePayment(jsonObjectRequest,model)

                                    }else{
                                        Utils.toastMessage(this@QrCodeScanActivity, "Please Enter Pin first", MessageType.Warning)
                                    }
                                }
                                else{
                                    Utils.toastMessage(this@QrCodeScanActivity, "Insufficient funds", MessageType.Warning)
                                }

                            }else {
                                Utils.toastMessage(
                                    this@QrCodeScanActivity,
                                    "Problem with your balance, please go back and try again",
                                    MessageType.Warning
                                )
                            }

                        }else{
                            Utils.toastMessage(this@QrCodeScanActivity, "Please Enter Amount first", MessageType.Warning)
                        }

                    }
                })

                return viewMain
            }

            // Dismissing the payment dialog finishes the whole activity, so the user leaves
            // instead of returning to the scanner.
            override fun onDismiss(dialog: DialogInterface) {
                this@QrCodeScanActivity.finish()
            }

            // The Parcel hooks are empty: nothing is written, and describeContents reports no
            // special contents.
            override fun writeToParcel(dest: Parcel?, flags: Int) {
            }
            override fun describeContents(): Int {
                return 0
            }

        })

        // The dialog is shown through the fragment manager under FullScreenDialog.TAG; the
        // interface passed to onCancel only shows toasts from its two methods.
        fullScreenDialog!!.show(supportFragmentManager, FullScreenDialog.TAG)
        fullScreenDialog.onCancel(object :DialogInterface{
            override fun cancel() {
                Utils.toastMessage(this@QrCodeScanActivity, "cancel", MessageType.Warning)
            }
            override fun dismiss() {
                Utils.toastMessage(this@QrCodeScanActivity, "dismiss", MessageType.Warning)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * For example, "1250.5" is formatted in bold with the taka sign, cached as 1250.5, and sets
     * isBalanceOk. "N/A" throws NumberFormatException, so the raw text is shown, the balance is
     * reset to 0.0 and payment is blocked. Any other exception resets the values without changing
     * the text.
     */
    public fun setBalanceString(balance: String) {
        try {
            val mainBalance = balance.toDouble()
            fullScreenDialogMainView.findViewById<TextView>(R.id.balanceTV).text =
                Html.fromHtml(
                    "Available Balance: <font color=#000000><b>" + Utils.formatBalanceAmount(
                        mainBalance
                    ) + " ৳</b></font>"
                )
            this.balance = mainBalance
            isBalanceOk = true
        } catch (e: NumberFormatException) {

            e.printStackTrace()
            fullScreenDialogMainView.findViewById<TextView>(R.id.balanceTV).text = Html.fromHtml(
                "Available Balance: <font color=#000000><b>$balance</b></font>"
            )
            this.balance = 0.0
            isBalanceOk = false

        }catch (e:Exception) {
            e.printStackTrace()
            this.balance = 0.0
            isBalanceOk = false
        }

    }

    /**
     * Only this activity's request code is handled. An empty result array, as from an interrupted
     * request, counts as denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == RC_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = true
                // The preview is started here because onResume has already run while the flag was
                // still false.
                codeScanner.startPreview()
            } else {
                mPermissionGranted = false
            }
        }
    }


    /**
     * Extra keys under which the transaction id and the payment amount are put into the intent
     * that opens the status screen.
     */
    companion object {
        const val TRANSACTION_ID = "trxnId"
        const val USER_FUND_TRANSFER_AMOUNT = "paymentAmount"
    }

}
