/*
 * Shows the fare, charges and total for a bus ticket payment, checks them against the user's
 * balance, and submits the booking with the card PIN. The booking and fee models come from the
 * launching intent, and the balance comes from CommonViewModel. The screen's amounts are filled
 * only once that balance arrives. The confirm button checks the amount, balance and PIN, then
 * calls busTicketPaymentConfirm, which posts the booking with Retrofit and opens
 * BusTicketStatusActivity on success. A failed balance call, or error code 50001 or 50002, sends
 * the user to login with the task cleared.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.paymentDetails

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.busTicket.busTicketStatus.BusTicketStatusActivity
import com.solvoVel.tapnpayconsumer.activity.busTicket.paymentConfirm.model.BusPaymentConfirmModel
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.utility.commonModel.PaymentInfoCommonModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.CustomDialogBox
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils
import com.solvoVel.tapnpayconsumer.utils.Utils.Companion.formatBalanceAmount
import com.solvoVel.tapnpayconsumer.utils.Utils.Companion.isAmountValid
import com.solvoVel.tapnpayconsumer.utils.Utils.Companion.toastMessage

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_bus_ticket_payment_details.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both intent extras must be present before onCreate finishes, because every later step reads the
 * two lateinit models.
 */
class BusTicketPaymentDetailsActivity : BaseActivityForTapNPayService() {
    /**
     * Data source handed to viewModelCommon.getBalance; it is not used anywhere else here.
     */
    private lateinit var modelCommon: CommonDataGetting
    private lateinit var viewModelCommon: CommonViewModel
    /**
     * Booking sent to the server; the confirm click writes the PIN into it, and the same object is
     * passed on to the status screen.
     */
    private lateinit var busPaymentConfirmModel: BusPaymentConfirmModel
    /**
     * Supplies custSvcFee, custSvcFeeTax and prodTax, which make up the charge line.
     */
    private lateinit var paymentInfoCommonModel: PaymentInfoCommonModel
    /**
     * Driven only by progressBarLiveData; busTicketPaymentConfirm uses its own local dialog.
     */
    private lateinit var progressDialog: ProgressDialog
    /**
     * Raw balance text set by setBalanceString; it stays empty until the first balance arrives.
     */
    private var balance = ""


    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bus_ticket_payment_details)
        this.supportActionBar!!.title = "Payment Status"

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        // Not cancelable, so only the view model's false value can hide it.
        progressDialog.setCancelable(false)

        // The cast throws if an extra is missing or of another type; the same keys are reused when
        // starting BusTicketStatusActivity.
        busPaymentConfirmModel = this.intent.getSerializableExtra("busPaymentDetails") as BusPaymentConfirmModel
        paymentInfoCommonModel = this.intent.getSerializableExtra("busPaymentData") as PaymentInfoCommonModel

        modelCommon = CommonDataGettingImpl()
        viewModelCommon = ViewModelProviders.of(this).get(CommonViewModel::class.java)

        // Requires a stored mobile number; the !! throws otherwise.
        val userMobile = AppData(this).userMobile!!
        // The request starts before the observers attach, but LiveData hands its latest value to
        // an observer once it becomes active, so no result is lost.
        viewModelCommon.getBalance(userMobile, modelCommon)
        viewModelCommon.getBalanceSuccessfulData.observe(this, Observer<String> { balance ->
            setBalanceString(balance)
            // Charge is custSvcFee + custSvcFeeTax + prodTax, and the total adds the fare: fare
            // 500, fee 10, fee tax 1.5 and prodTax 0 give 11.5 and 511.5. Only the fare goes
            // through the round-to-int formatter.
            busTicketAmountTV.text = Utils.formatBalanceAmountRoundToInt(busPaymentConfirmModel.amount)+" ৳"
            chargeAmountTV.text = Utils.formatBalanceAmount(paymentInfoCommonModel.custSvcFee+paymentInfoCommonModel.custSvcFeeTax+paymentInfoCommonModel.prodTax)+" ৳"
            totalAmountBusTicketTV.text = Utils.formatBalanceAmount(paymentInfoCommonModel.custSvcFee+paymentInfoCommonModel.custSvcFeeTax+paymentInfoCommonModel.prodTax+busPaymentConfirmModel.amount)+" ৳"
        })

        // Any balance failure ends the session here and sends the user to login.
        viewModelCommon.getBalanceFailedData.observe(this, Observer<String> {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            // CLEAR_TASK together with NEW_TASK empties the current task, so Back cannot return to
            // this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })


        viewModelCommon.progressBarLiveData.observe(this, Observer<Boolean> { showProgressBar ->
            if (showProgressBar) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        })

        // Tapping the PIN field opens the PIN dialog.
        userPinET.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                CustomDialogBox.dialogCardPinNo(
                    this@BusTicketPaymentDetailsActivity,
                    object : CustomDialogBox.DialogListener {
                        override fun dialogCallBack(flag: String?, cardInput: String) {
                            // The PIN field is filled only through this dialog. The flag it
                            // returns is not used.
                            userPinET.setText(cardInput)
                        }
                    })
            }
        })



        // The checks run in order (amount present, balance enough, PIN entered), and each failure
        // shows its own warning.
        busTicketPaymentConfirmButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tServiceFee = paymentInfoCommonModel.custSvcFee
                val tServiceFeeTax = paymentInfoCommonModel.custSvcFeeTax
                val tProdTax = paymentInfoCommonModel.prodTax

                val pin = userPinET.text.toString()
                val finalPin = pin.trim()

                if (busPaymentConfirmModel.amount.toString().length > 0 && busPaymentConfirmModel.amount.toString().length > 0) {
                    // balance holds the last string passed to setBalanceString by the balance
                    // observer, and it is parsed again here; none yet, or text that is not a
                    // number, counts as 0.
                    if (isAmountValid(busPaymentConfirmModel.amount, balance.toDoubleOrNull() ?: 0.0)) {
                        // This checks the untrimmed text, but the trimmed PIN is what gets stored
                        // in the model.
                        if (userPinET.text.toString().length > 0) {
                            // The PIN is set on the shared model just before sending.
                            busPaymentConfirmModel.cardPIN = finalPin
                            busTicketPaymentConfirm(busPaymentConfirmModel, paymentInfoCommonModel)
                        } else {
                            toastMessage(
                                this@BusTicketPaymentDetailsActivity,
                                "Please Enter Pin first",
                                MessageType.Warning
                            )
                        }
                    } else {
                        toastMessage(
                            this@BusTicketPaymentDetailsActivity,
                            "Insufficient Balance.",
                            MessageType.Warning
                        )
                    }
                } else {
                    toastMessage(
                        this@BusTicketPaymentDetailsActivity,
                        "Internal Data error!!!",
                        MessageType.Warning
                    )
                }
            }
        })

        // Shows a read-only dialog with route, dates, bus, boarding point and seats.
        busIButton.setOnClickListener(object : View.OnClickListener {

            @SuppressLint("SimpleDateFormat")
            override fun onClick(p0: View?) {
                // appData comes from the base class, and journeyDate must be in yyyy-MM-dd form;
                // parse throws on any other text, and nothing here catches it.
                val journeyDate = this@BusTicketPaymentDetailsActivity.appData!!.journeyDate

                // Both station names must be stored; the !! throws on null.
                val fromStationName = this@BusTicketPaymentDetailsActivity.appData!!.fromData!!.trim()
                val toStationName = this@BusTicketPaymentDetailsActivity.appData!!.toData!!.trim()

                val date = SimpleDateFormat("yyyy-MM-dd").parse(journeyDate)

                val calendar = Calendar.getInstance()
                // The calendar serves only to find the weekday below.
                calendar.timeInMillis = date.time

                val mBuilder = AlertDialog.Builder(this@BusTicketPaymentDetailsActivity)
                mBuilder.setTitle("Journey Info")

                val mView = layoutInflater.inflate(R.layout.journey_info_dialog_view, null)
                mView.findViewById<TextView>(R.id.fromStationNameTV).text = fromStationName
                mView.findViewById<TextView>(R.id.toStationNameTV).text = toStationName
                mView.findViewById<TextView>(R.id.journeyDateTV).text =
                    SimpleDateFormat("dd MMM yyyy").format(date)
                mView.findViewById<TextView>(R.id.reportingDateTV).text =
                    SimpleDateFormat("dd MMM yyyy")
                        .format(SimpleDateFormat("yyyy-MM-dd").parse(busPaymentConfirmModel.reportingDate))
                mView.findViewById<TextView>(R.id.journeyDayNameTV).text =
                    DateFormatSymbols().weekdays[calendar.get(Calendar.DAY_OF_WEEK)]
                mView.findViewById<TextView>(R.id.busNameTV).text = busPaymentConfirmModel.busName
                mView.findViewById<TextView>(R.id.boardingPointTV).text =
                    busPaymentConfirmModel.boardingPointName
                mView.findViewById<TextView>(R.id.reportingTimeTV).text =
                    busPaymentConfirmModel.reportingTime
                mView.findViewById<TextView>(R.id.seatsTV).text = busPaymentConfirmModel.seatNo


                mBuilder.setView(mView)
                val dialog = mBuilder.create()
                dialog.show()
            }
        })

    }

    fun busTicketPaymentConfirm(
        busPaymentConfirmModel: BusPaymentConfirmModel,
        paymentInfoCommonModel: PaymentInfoCommonModel
    ) {
        // Each call makes a fresh dialog, which either callback dismisses.
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        progressDialog.show()

        val apiService = RetrofitClient.client.create(ApiInterface::class.java)
        // enqueue returns at once; the result arrives later in one of the two callbacks.
        apiService.busPaymentConfirm(busPaymentConfirmModel)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                override fun onResponse(
                    call: Call<TapnPayCommonResponse>,
                    response: Response<TapnPayCommonResponse>
                ) {
                    try {
                        // Dismissed first, so the dialog closes on every response path, including
                        // one that ends in the catch below.
                        progressDialog.dismiss()
                        val apiResponse = response.body()
                        if (response.isSuccessful) {
                            // Only errorCode exactly 0 counts as success; null or any other code
                            // shows the server's message.
                            if (apiResponse!!.errorCode == null || apiResponse.errorCode != 0) {
                                toastMessage(
                                    this@BusTicketPaymentDetailsActivity,
                                    apiResponse.message,
                                    MessageType.Warning
                                )
                            } else {
                                val intent = Intent(this@BusTicketPaymentDetailsActivity, BusTicketStatusActivity::class.java)
                                intent.putExtra("busPaymentDetails",busPaymentConfirmModel)
                                intent.putExtra("busPaymentData",paymentInfoCommonModel)
                                // A missing TicketNo or HostTxnId key makes get return null, which
                                // throws and ends in the catch below.
                                intent.putExtra("busTicketNo", apiResponse.data!!.get("TicketNo").asString)
                                intent.putExtra("busTrxnId", apiResponse.data!!.get("HostTxnId").asString)
                                // This activity is not finished, so Back from the status screen
                                // comes back here.
                                startActivity(intent)
                            }

                        } else {
                            // Non-2xx responses are read from the error body as the same response
                            // type.
                            val gson = Gson()
                            val errorObj = gson.fromJson(
                                response.errorBody()!!.string(),
                                TapnPayCommonResponse::class.java
                            )
                            // && binds tighter than ||, so only a non-null 50001 or 50002 reaches
                            // the login branch, and every other code shows the message.
                            if (errorObj.errorCode == null || errorObj.errorCode != 50001 && errorObj.errorCode != 50002) {
                                toastMessage(
                                    this@BusTicketPaymentDetailsActivity,
                                    errorObj.message,
                                    MessageType.Warning
                                )
                            }else{
                                val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                                finish()
                            }
                        }
                    } catch (e: Exception) {
                        // The catch covers a null body, an unreadable error body and missing data
                        // keys; each shows the same warning.
                        e.printStackTrace()
                        toastMessage(
                            this@BusTicketPaymentDetailsActivity,
                            "Parsing Error!!!",
                            MessageType.Warning
                        )
                    }
                }

                // Runs when the request cannot complete, for example when there is no connection
                // or the response cannot be converted.
                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    Toast.makeText(this@BusTicketPaymentDetailsActivity, "Network Error!!!", Toast.LENGTH_SHORT).show()
                    progressDialog.dismiss()
                }
            })
    }
    /**
     * Stores the raw text before parsing, so the confirm check sees the latest value even when it
     * is not a number.
     */
    fun setBalanceString(balance:String){
        this.balance = balance
        try {
            val number1 = balance.toDouble()
            // Numeric text is formatted and shown with the currency sign.
            balanceTV.text = Html.fromHtml("Available Balance: <font color=#000000><b>" + formatBalanceAmount(number1) + " ৳" + "</b></font>")
        }catch (ne:NumberFormatException){
            ne.printStackTrace()
            // Non-numeric text is shown as it came, without formatting or the currency sign.
            balanceTV.text = Html.fromHtml("Available Balance: <font color=#000000><b>" + balance + "</b></font>")
        }catch (e:Exception){
            // Any other failure is only logged, leaving the previous label in place.
            e.printStackTrace()
        }
    }
}
