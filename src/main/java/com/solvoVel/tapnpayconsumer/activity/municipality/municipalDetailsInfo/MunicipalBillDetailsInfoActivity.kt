/*
 * Runs the pay-bill screen for a municipal bill, using confirm data passed in through the intent.
 * On start it asks for the wallet balance. When the balance arrives it requests the bill details,
 * and when those arrive it fills in the amount, charge and total. The confirm button checks the
 * amount and PIN, then sends a confirm request; on success it opens the status screen with the
 * host transaction id, fee, tax and amount. The observers set balance and
 * municipalBillDetailsData, and the confirm handler reads both, so confirming depends on both
 * calls having succeeded first.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillConfirmInfoModel
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillDetailsResponse
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.municipality.MunicipalBillPayStatusActivity
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model.OnMunicipalBillDetailsDoing
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model.OnMunicipalBillDetailsDoingImpl
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model.data.MunicipalityBillConfirmRequestModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.CustomDialogBox
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils

import androidx.lifecycle.ViewModelProvider

import mehdi.sakout.fancybuttons.FancyButton

/**
 * Two view-model/model pairs share one progress dialog: the common pair loads the balance, and the
 * municipal pair loads the details and confirms the payment.
 */
class MunicipalBillDetailsInfoActivity : BaseActivityForTapNPayService() {
    private lateinit var viewModelCommon: CommonViewModel
    private lateinit var modelCommon: CommonDataGetting
    private lateinit var viewModel: MunicipalBillDetailsViewModel
    private lateinit var model: OnMunicipalBillDetailsDoing
    private lateinit var progressDialog: ProgressDialog
    /**
     * Comes from the intent and holds the payment fields: biller, institute, amount, card and menu
     * selections. Its cardPIN is filled in from the PIN field when the user confirms.
     */
    private lateinit var municipalBillConfirmPaymentData: CityBillConfirmInfoModel
    /**
     * Set only when the details observer fires; it supplies the min/max limits, the service fee
     * and the product tax.
     */
    private lateinit var municipalBillDetailsData: CityBillDetailsResponse
    /**
     * The raw balance text from the server, stored even when it is not numeric.
     */
    private lateinit var balance: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_municipal_bill_details_info)
        supportActionBar!!.title = "Pay Bill"
        init()
        // Observers are attached after init has started the balance request; LiveData delivers its
        // latest value on observe, so a result that arrives early is still handled.
        setLiveDataListeners()
    }

    private fun init() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        // Reads the extra under the key "cityBillConfirmPaymentData", the same key and model type
        // the city-corporation flow uses.
        municipalBillConfirmPaymentData =
            intent.getSerializableExtra("cityBillConfirmPaymentData") as CityBillConfirmInfoModel
        model = OnMunicipalBillDetailsDoingImpl()
        viewModel = ViewModelProvider(this).get(MunicipalBillDetailsViewModel::class.java)
        modelCommon = CommonDataGettingImpl()
        viewModelCommon = ViewModelProvider(this).get(CommonViewModel::class.java)
        val userMobile = AppData(this).userMobile!!
        // Starts the chain: balance, then bill details (see the balance observer).
        viewModelCommon.getBalance(userMobile, modelCommon)
        // The PIN field opens a dialog that fills the entered PIN back into it
        findViewById<EditText>(R.id.municipalBillUserPinET).setOnClickListener {
            // The dialog callback's first argument is ignored; only the PIN string is used.
            CustomDialogBox.dialogCardPinNo(
                this@MunicipalBillDetailsInfoActivity
            ) { _, pin -> findViewById<EditText>(R.id.municipalBillUserPinET).setText(pin) }
        }
        findViewById<FancyButton>(R.id.municipalBillConfirmButton).setOnClickListener {
            val maxAmount = municipalBillDetailsData.maxAmount
            val minAmount = municipalBillDetailsData.minAmount
            val serviceFee = municipalBillDetailsData.serviceFee
            val prodTax = municipalBillDetailsData.prodTax
            // Checks run in order (missing data, balance, allowed range, PIN) and only the first
            // failure is shown. A balance that is not a number counts as 0.
            if (municipalBillConfirmPaymentData.instituteID!!.toString().isEmpty()
                || municipalBillConfirmPaymentData.amount!!.toString().isEmpty()
            ) {
                // Shown when the institute ID or amount converts to an empty string.
                Utils.toastMessage(this@MunicipalBillDetailsInfoActivity, "Internal Data error!!!", MessageType.Warning)
            } else if (!Utils.isAmountValid(
                    municipalBillConfirmPaymentData.amount!!.toDouble(),
                    balance.toDoubleOrNull() ?: 0.0
                )
            ) {
                Utils.toastMessage(this@MunicipalBillDetailsInfoActivity, "Insufficient Balance.", MessageType.Warning)
            } else if (municipalBillConfirmPaymentData.amount!!.toDouble() < minAmount!!
                || municipalBillConfirmPaymentData.amount!!.toDouble() > maxAmount!!
            ) {
                Utils.toastMessage(
                    this@MunicipalBillDetailsInfoActivity,
                    "Transaction Amount range is $minAmount  to $maxAmount taka.",
                    MessageType.Warning
                )
            } else {
                val userPin =
                    findViewById<EditText>(R.id.municipalBillUserPinET).text.toString()
                // An empty PIN blocks the request; the PIN content itself is not checked here.
                if (userPin.isNotEmpty()) {
                    municipalBillConfirmPaymentData.cardPIN = userPin
                    // The user input screen is stored as a JSON string and parsed into an object
                    // so it is sent as nested JSON rather than as a string.
                    val userInputScreen: JsonObject? =
                        Gson().fromJson(municipalBillConfirmPaymentData.userInputScreen, JsonObject::class.java)
                    // Arguments are positional, so their order must match the request model's
                    // constructor.
                    val requestPayMunicipalBillModel =
                        MunicipalityBillConfirmRequestModel(
                            municipalBillConfirmPaymentData.billerCode,
                            municipalBillConfirmPaymentData.instituteID,
                            municipalBillConfirmPaymentData.deviceId,
                            municipalBillConfirmPaymentData.amount,
                            userInputScreen,
                            municipalBillConfirmPaymentData.instituteName,
                            municipalBillConfirmPaymentData.cardPAN,
                            municipalBillConfirmPaymentData.phoneNo,
                            municipalBillConfirmPaymentData.subMenu1,
                            municipalBillConfirmPaymentData.billTypes,
                            municipalBillConfirmPaymentData.subMenu2,
                            municipalBillConfirmPaymentData.subMenu3,
                            municipalBillConfirmPaymentData.cardPIN
                        )
                    viewModel.confirmMunicipalBill(requestPayMunicipalBillModel, model)
                } else {
                    Utils.toastMessage(this@MunicipalBillDetailsInfoActivity, "Please Enter Pin first", MessageType.Warning)
                }
            }
        }
    }

    private fun setLiveDataListeners() {
        // Each balance result updates the balance label and triggers a fresh bill-details request
        // for the same biller, amount and card.
        viewModelCommon.getBalanceSuccessfulData.observe(this, Observer { balance ->
            setBalanceString(balance!!)
            // The keys DeviceId, BillerCode, Amount and CardPAN form the body of the details
            // request. The device ID comes from Utils, not from the intent data.
            val jsonObject = JsonObject()
            jsonObject.addProperty("DeviceId", Utils.getDeviceID(this))
            jsonObject.addProperty(
                "BillerCode",
                municipalBillConfirmPaymentData.billerCode
            )
            jsonObject.addProperty(
                "Amount",
                municipalBillConfirmPaymentData.amount
            )
            jsonObject.addProperty("CardPAN", AppData(this).cardPAN)
            viewModel.submitMunicipalBillDetails(jsonObject, model)
        })
        // A failed balance load sends the user back to login, clearing the task so this screen
        // cannot be returned to.
        viewModelCommon.getBalanceFailedData.observe(this, Observer {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })
        // Both progress observers drive the same dialog, so whichever emits false last hides it.
        viewModelCommon.progressBarLiveData.observe(this, Observer { showDialog ->
            if (showDialog!!) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        })
        viewModel.submitMunicipalBillDetailsSuccessfulData.observe(this@MunicipalBillDetailsInfoActivity,
            Observer { responseModel ->
                municipalBillDetailsData = responseModel!!
                // The amount and charge labels stay empty until this point.
                setDataToUI()
            })
        viewModel.submitMunicipalBillDetailsFailedData.observe(this@MunicipalBillDetailsInfoActivity,
            Observer { msg ->
                Utils.toastMessage(this@MunicipalBillDetailsInfoActivity, msg, MessageType.Warning)
                // Without bill details there are no limits or fee, so the screen closes after
                // showing the message.
                finish()
            })
        viewModel.municipalBillDetailsProgressBarLiveData.observe(this,
            Observer { showDialog ->
                if (showDialog!!) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            })
        viewModel.confirmMunicipalBillSuccessfulData.observe(this,
            Observer { model ->
                val intent = Intent(applicationContext, MunicipalBillPayStatusActivity::class.java)
                // The transaction id is read from the "HostTxnId" entry of the response data.
                val hostTxnId = model!!.data!!["HostTxnId"]
                intent.putExtra("trxID", hostTxnId.asString)
                // Fee and tax come from the details response and the amount from the intent data,
                // so the status screen shows what was validated here.
                intent.putExtra("serviceFee", municipalBillDetailsData.serviceFee.toString())
                intent.putExtra("prodTax", municipalBillDetailsData.prodTax.toString())
                intent.putExtra("amount", municipalBillConfirmPaymentData.amount.toString())
                // This screen is not finished, so pressing Back returns to it.
                startActivity(intent)
            })
        // A failed confirm only shows the message; the screen stays open so the user can re-enter
        // the PIN and try again.
        viewModel.confirmMunicipalBillFailedData.observe(
            this
        )
        { msg ->
            Utils.toastMessage(
                this,
                msg,
                MessageType.Warning
            )
        }
        // A suspended or terminated user is sent to login in the same way as a balance failure.
        viewModel.userSuspendedOrTerminated.observe(this, {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })
    }

    /**
     * The amount is shown rounded to a whole number, while the charge and total use the normal
     * balance format. Product tax is not included in the total. For example, amount 1200 and fee
     * 10 show 1200 ৳, 10 ৳ and a total of 1210 ৳.
     */
    private fun setDataToUI() {
        val serviceFee = municipalBillDetailsData.serviceFee;
        findViewById<TextView>(R.id.municipalNameTV).text =
            municipalBillConfirmPaymentData.instituteName;
        findViewById<TextView>(R.id.municipalBillAmountTV).text =
            (Utils.formatBalanceAmountRoundToInt(
                municipalBillConfirmPaymentData.amount!!.toDouble(),
            ) + " ৳");
        findViewById<TextView>(R.id.municipalBillChargeAmountTV).text =
            (Utils.formatBalanceAmount(serviceFee!!) + " ৳");
        findViewById<TextView>(R.id.municipalBillTotalAmountTV).text =
            (Utils.formatBalanceAmount(municipalBillConfirmPaymentData.amount!!.toDouble() + serviceFee) + " ৳");
    }

    /**
     * Public and called from the balance observer. The balance string is saved before parsing, so
     * the confirm check still sees it, and treats it as 0 when it is not a number.
     */
    fun setBalanceString(balance: String) {
        this.balance = balance
        try {
            val balanceDouble = balance.toDouble()
            findViewById<TextView>(R.id.municipalBillBalanceTV).text = Html.fromHtml(
                "Available Balance: <font color=#000000><b>" + Utils.formatBalanceAmount(
                    balanceDouble
                ) + " ৳" + "</b></font>"
            )
        } catch (e: NumberFormatException) {
            // If the balance is not numeric, it is shown as received, without the ৳ sign.
            e.printStackTrace()
            findViewById<TextView>(R.id.municipalBillBalanceTV).text = Html.fromHtml(
                "Available Balance: <font color=#000000><b>" + balance + "</b></font>"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
