/*
 * Runs a single bill-payment screen as a chain of requests. Setup reads the bill passed in the
 * intent and asks for the user's balance. The balance observer then requests bill details (limits,
 * fee, tax), which fill the amount, charge and total views. The confirm button checks balance,
 * amount range and PIN, then sends a confirm request; success opens the status screen with the
 * host transaction id, fee, tax and amount. The button reads balance and cityBillDetailsData,
 * which only these observers set, so both responses must arrive before a confirm press.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.CityBillPayStatusActivity
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.OnCityBillDetailsDoing
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.OnCityBillDetailsDoingImpl
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillConfirmInfoModel
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillConfirmRequestModel
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillDetailsResponse
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.CustomDialogBox
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils

import mehdi.sakout.fancybuttons.FancyButton

class CityCorporationBillDetailsInfoActivity : BaseActivityForTapNPayService(){

    private lateinit var progressDialog: ProgressDialog
    /**
     * Raw balance text from the balance response, stored before any parsing so the confirm check
     * sees the same string.
     */
    private lateinit var balance: String
    /**
     * Bill chosen on the previous screen; the confirm handler writes cardPIN into it just before
     * sending.
     */
    private lateinit var cityBillConfirmPaymentData: CityBillConfirmInfoModel
    /**
     * Set only by the details success observer; read by the confirm button, the fee display and
     * the status screen extras.
     */
    private lateinit var cityBillDetailsData: CityBillDetailsResponse

    private lateinit var modelCommon: CommonDataGetting
    private lateinit var viewModelCommon: CommonViewModel
    private lateinit var model: OnCityBillDetailsDoing
    private lateinit var viewModel: CityBillDetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_corporation_bill_details_info)
        supportActionBar!!.title = "Pay Bill"
        init()
        setLiveDataListeners()
    }


    private fun init(){
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        // The launching screen must put a CityBillConfirmInfoModel under this key, or this cast
        // throws and the screen fails to open.
        cityBillConfirmPaymentData = intent.getSerializableExtra("cityBillConfirmPaymentData") as CityBillConfirmInfoModel
        model = OnCityBillDetailsDoingImpl()
        viewModel = ViewModelProvider(this).get(CityBillDetailsViewModel::class.java)
        modelCommon = CommonDataGettingImpl()
        viewModelCommon = ViewModelProvider(this).get(CommonViewModel::class.java)
        // Starts the chain: the balance observer issues the details request, so details are
        // fetched again on every balance result.
        viewModelCommon.getBalance(AppData(this).userMobile!!, modelCommon)

        // The PIN field is filled from the card PIN dialog's callback; statusCode is ignored and
        // any returned text is written as the PIN.
        findViewById<EditText>(R.id.cityBillUserPinET).setOnClickListener {
            CustomDialogBox.dialogCardPinNo(
                this,
                object : CustomDialogBox.DialogListener {
                    override fun dialogCallBack(statusCode: String, editTextValue: String) {
                        findViewById<EditText>(R.id.cityBillUserPinET).setText(editTextValue)
                    }
                })
        }


        findViewById<FancyButton>(R.id.cityBillConfirmButton).setOnClickListener {

            // Limits, fee and tax all come from the details response, not from the intent.
            val maxAmount = cityBillDetailsData.maxAmount
            val minAmount = cityBillDetailsData.minAmount
            val serviceFee = cityBillDetailsData.serviceFee
            val prodTax = cityBillDetailsData.prodTax

            // instituteID must be non-null here, since the !! throws otherwise; the emptiness test
            // applies to its text form.
            val instituteId : String = cityBillConfirmPaymentData.instituteID!!.toString()

            if(instituteId.isNotEmpty() && cityBillConfirmPaymentData.amount!!.toString().isNotEmpty()){
                // The balance check runs before the range check, so an amount that is both over
                // balance and out of range reports "Insufficient Balance." first. A balance that is
                // not a number counts as 0.
                if(Utils.isAmountValid(cityBillConfirmPaymentData.amount!!.toDouble(), balance.toDoubleOrNull() ?: 0.0)){
                    // Both ends are allowed: with min 10 and max 5000, amounts 10 and 5000 pass,
                    // while 9.5 or 5000.01 show the range warning.
                    if(cityBillConfirmPaymentData.amount!!.toDouble() < minAmount!! || cityBillConfirmPaymentData.amount!!.toDouble() > maxAmount!!){
                        Utils.toastMessage(this, "Transaction Amount range is $minAmount  to $maxAmount taka.", MessageType.Warning)
                    }
                    else{
                        val pin = findViewById<EditText>(R.id.cityBillUserPinET).text.toString()
                        if(pin.isNotEmpty()){
                            cityBillConfirmPaymentData.cardPIN = pin
                            // userInputScreen is held as JSON text and parsed here, so the request
                            // carries it as a nested object rather than a string.
                            val userInputScreen = Gson().fromJson(cityBillConfirmPaymentData.userInputScreen, JsonObject::class.java)

                            // Arguments are positional, so their order must match the
                            // CityBillConfirmRequestModel constructor; cardPIN is last and was set
                            // just above.
                            val cityBillConfirmRequestData = CityBillConfirmRequestModel(cityBillConfirmPaymentData.billerCode, cityBillConfirmPaymentData.instituteID,
                                cityBillConfirmPaymentData.deviceId, cityBillConfirmPaymentData.amount, userInputScreen, cityBillConfirmPaymentData.instituteName,
                                cityBillConfirmPaymentData.cardPAN, cityBillConfirmPaymentData.phoneNo, cityBillConfirmPaymentData.subMenu1,
                                cityBillConfirmPaymentData.billTypes, cityBillConfirmPaymentData.subMenu2, cityBillConfirmPaymentData.subMenu3 ,cityBillConfirmPaymentData.cardPIN)
                            viewModel.confirmCityBill(cityBillConfirmRequestData, model)
                        }
                        else{
                            Utils.toastMessage(this, "Please Enter Pin first", MessageType.Warning)
                        }
                    }
                }
                else{
                    Utils.toastMessage(this, "Insufficient Balance.", MessageType.Warning)
                }
            }
            else{
                Utils.toastMessage(this, "Internal Data error!!!", MessageType.Warning)
            }

        }
    }

    private fun setLiveDataListeners(){

        viewModelCommon.getBalanceSuccessfulData.observe(this, {
            setBalanceString(it)

            // The details request sends the device id, biller code, amount and the stored card
            // PAN; the response provides the limits and fee used at confirm time.
            val inputData = JsonObject()
            inputData.addProperty("DeviceId", Utils.getDeviceID(this))
            inputData.addProperty("BillerCode", cityBillConfirmPaymentData.billerCode)
            inputData.addProperty("Amount", cityBillConfirmPaymentData.amount)
            inputData.addProperty("CardPAN", AppData(this).cardPAN)

            viewModel.submitCityBillDetails(inputData, model)

        })

        // A failed balance lookup sends the user to login. The three flags start a fresh task and
        // clear the old one, so Back cannot return here.
        viewModelCommon.getBalanceFailedData.observe(this, {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })

        // Both view models show and hide the same dialog, so its visibility follows whichever
        // progress value was posted last.
        viewModelCommon.progressBarLiveData.observe(this, {
            if(it) progressDialog.show() else progressDialog.dismiss()
        })

        viewModel.submitCityBillDetailsSuccessfulData.observe(this, {
            cityBillDetailsData = it
            setDataToUI()
        })

        // Without details there are no limits or fee to check against, so the screen shows the
        // message and closes.
        viewModel.submitCityBillDetailsFailedData.observe(this,{
            Utils.toastMessage(this, it, MessageType.Warning)
            finish()
        })

        viewModel.cityBillDetailsProgressBarLiveData.observe(this, {
            if(it) progressDialog.show() else progressDialog.dismiss()
        })

        viewModel.confirmCityBillSuccessfulData.observe(this,{
            val intent = Intent(applicationContext, CityBillPayStatusActivity::class.java)
            // The response data must contain HostTxnId, or this line throws.
            intent.putExtra("trxID", it.data!!.get("HostTxnId").asString)
            intent.putExtra("serviceFee", cityBillDetailsData.serviceFee.toString())
            intent.putExtra("prodTax", cityBillDetailsData.prodTax.toString())
            intent.putExtra("amount", cityBillConfirmPaymentData.amount.toString())
            startActivity(intent)
        })

        // A failed confirm only shows the message, leaving the screen open so the user can change
        // the PIN and try again.
        viewModel.confirmCityBillFailedData.observe(this,{
            Utils.toastMessage(this, it, MessageType.Warning)
        })

        // Same exit to login as a failed balance lookup, taken when the confirm flow reports the
        // user as suspended or terminated.
        viewModel.userSuspendedOrTerminated.observe(this, {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })

    }

    private fun setDataToUI(){
        // The total adds the fee to the amount. For example, amount 500 with fee 5 shows 505. The
        // amount uses the round-to-int formatter, but the fee and total do not.
        val chargeAmount = cityBillDetailsData.serviceFee

        findViewById<TextView>(R.id.cityNameTV).text = cityBillConfirmPaymentData.instituteName
        findViewById<TextView>(R.id.cityBillAmountTV).text = "${Utils.formatBalanceAmountRoundToInt(cityBillConfirmPaymentData.amount!!.toDouble())} ৳"
        findViewById<TextView>(R.id.cityBillChargeAmountTV).text = "${Utils.formatBalanceAmount(chargeAmount!!)} ৳"
        findViewById<TextView>(R.id.cityBillTotalAmountTV).text = "${Utils.formatBalanceAmount(cityBillConfirmPaymentData.amount!!.toDouble() + chargeAmount)} ৳"
    }


    /**
     * Called from the balance observer. A non-numeric balance is displayed as received, and the
     * confirm check then treats it as 0.
     */
    fun setBalanceString(balance: String) {
        this.balance = balance
        try {
            val amountValue = balance.toDouble()
            findViewById<TextView>(R.id.cityBillBalanceTV).text = Html.fromHtml("Available Balance: <font color=#000000><b>${Utils.formatBalanceAmount(amountValue)} ৳</b></font>")
        } catch (ne: NumberFormatException) {
            ne.printStackTrace()
            findViewById<TextView>(R.id.cityBillBalanceTV).text = Html.fromHtml("Available Balance: <font color=#000000><b>$balance</b></font>")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


}
