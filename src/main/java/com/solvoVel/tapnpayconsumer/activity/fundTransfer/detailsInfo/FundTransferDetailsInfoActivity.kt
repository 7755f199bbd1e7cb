/*
 * Shows the details of a pending money transfer and then submits it, getting its inputs from the
 * launching intent. init reads the intent extras and asks CommonViewModel for the balance. When
 * the balance arrives, the screen requests the transfer details. The details response holds the
 * fee and the limits, and the confirm button needs it before it can send the transfer. A
 * successful confirm opens FundTransferStatusActivity. A failed balance lookup or a suspended or
 * terminated user clears the task and returns to LoginActivityTapNPay.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.FundTransferStatusActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.OnFundTransferDetailsInfoDoing
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.OnFundTransferDetailsInfoDoingImpl
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferConfirmResponse
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferDetailsInfoResponse
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.entity.FundTransferHistory
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.CustomDialogBox
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_fund_transfer_details_info.*

class FundTransferDetailsInfoActivity : BaseActivityForTapNPayService() {

    // The same model instance is passed into every call on viewModel, which exposes the LiveData
    // streams observed in setLiveDataListeners.
    private lateinit var model: OnFundTransferDetailsInfoDoing
    private lateinit var viewModel: FundTransferDetailsInfoViewModel

    private  lateinit var modelCommon: CommonDataGetting
    private lateinit var viewModelCommon: CommonViewModel

    // Assigned only in setBalanceString, so reading it before the balance observer has fired
    // throws UninitializedPropertyAccessException.
    private lateinit var balance: String
    // Assigned only by the details success observer; the confirm button and the confirm success
    // observer both depend on it.
    private lateinit var fundTransferDetailsInfoResponse: FundTransferDetailsInfoResponse
    private lateinit var fundTransferAccount: String
    private lateinit var fundTransferAmount: String
    private lateinit var desCardPan: String
    private  lateinit var desAccountName: String
    // Shared by both progress streams, so a false from either one dismisses the dialog even if the
    // other request is still running.
    private lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_transfer_details_info)
        this.supportActionBar!!.title = "Send Money"

        // init must run first: the observers registered next use viewModelCommon, viewModel and
        // progressDialog, which init creates. The balance request is made before the observers
        // exist, and LiveData still delivers its latest value to an observer added later.
        init()
        setLiveDataListeners()
    }

    private fun init()
    {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        // Each extra is required, and !! throws if the caller omitted it. The key spelling
        // "fundTransferAcount" must match the caller and is reused when launching the status
        // screen.
        fundTransferAccount = intent.getStringExtra("fundTransferAcount")!!
        fundTransferAmount = intent.getStringExtra("fundTransferAmount")!!
        desCardPan = intent.getStringExtra("DestCardPAN")!!
        desAccountName = intent.getStringExtra("DestAccountName")!!

        model = OnFundTransferDetailsInfoDoingImpl()
        viewModel = ViewModelProviders.of(this).get(FundTransferDetailsInfoViewModel::class.java)

        modelCommon = CommonDataGettingImpl()
        viewModelCommon = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        // Starts the chain: the details request is only sent from the balance success observer.
        viewModelCommon.getBalance(AppData(this).userMobile!!, modelCommon)


        // The PIN field is filled from the dialog's callback; the isOk argument is ignored, so
        // whatever data comes back is set.
        userPinET.setOnClickListener(View.OnClickListener {
            CustomDialogBox.dialogCardPinNo(this, object : CustomDialogBox.DialogListener{
                override fun dialogCallBack(isOk: String?, data: String) {
                   userPinET.setText(data)
                }
            })
        })

        fundTransferConfirmButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing to confirm against until the details (fees and limits) have arrived.
                if (!::fundTransferDetailsInfoResponse.isInitialized) return
                // Passing the guard also means balance is set, because details are only requested
                // after the balance arrives. minAmount and maxAmount are unwrapped with !! in the
                // range check, so a null limit throws there.
                val maximumAmount = fundTransferDetailsInfoResponse.data!!.maxAmount
                val minimumAmount = fundTransferDetailsInfoResponse.data!!.minAmount

                val custSvcFee =  fundTransferDetailsInfoResponse.data!!.custSvcFee
                val custSvcFeeTax =  fundTransferDetailsInfoResponse.data!!.custSvcFeeTax
                val prodTax =  fundTransferDetailsInfoResponse.data!!.prodTax
                val prodItemID =  fundTransferDetailsInfoResponse.data!!.prodItemID

                // Checks run in order account/amount, balance, range, PIN, and only the first
                // failing check shows its toast.
                if (fundTransferAccount.length>0 && fundTransferAmount.length>0)
                {
                  // A balance that does not parse as a number is treated as 0.0, so
                  // Utils.isAmountValid is then judged against zero.
                  if (Utils.isAmountValid(fundTransferAmount.toDouble(), balance.toDoubleOrNull() ?: 0.0))
                  {
                      // Both limits are inclusive: with min 10 and max 25000, an amount of "10"
                      // passes and "9.99" shows the range message.
                      if (fundTransferAmount.toDouble()>=minimumAmount!! && fundTransferAmount.toDouble() <= maximumAmount!!)
                      {
                          val pin = userPinET.text.toString()
                          if (pin.length>0)
                          {
                              // Request body for the confirm call; the OTP fields are always sent
                              // empty and the PIN goes in as typed.
                              val jsonObject = JsonObject().also {
                                  it.addProperty("TransferAmt", fundTransferAmount)
                                  it.addProperty("SrcCardPAN",AppData(this@FundTransferDetailsInfoActivity).cardPAN)
                                  it.addProperty("DestCardPAN", desCardPan)
                                  it.addProperty("DestMobileNo",fundTransferAccount)
                                  it.addProperty("CustSvcFee", custSvcFee)
                                  it.addProperty("CustSvcFeeTax", custSvcFeeTax)
                                  it.addProperty("ProdTax", prodTax)
                                  it.addProperty("ProdItemID",prodItemID)
                                  it.addProperty("OTPTxnID","")
                                  it.addProperty("OTPCode","")
                                  it.addProperty("SrcCardPIN", pin)
                                  it.addProperty("DeviceId",Utils.getDeviceID(this@FundTransferDetailsInfoActivity))
                                  it.addProperty("SrcMobileNo", AppData(this@FundTransferDetailsInfoActivity).userMobile)
                              }

                              // The local history entry uses id 0 and the literal "Null" as its
                              // third argument. Its date and time strings come from two separate
                              // currentTimeMillis calls, formatted as day-abbreviated month-year
                              // and as 12-hour time with an am/pm marker.
                              var history = FundTransferHistory(0,
                                  fundTransferAccount,
                                  "Null",
                                  SimpleDateFormat("dd-MMM-yyyy").format(System.currentTimeMillis()),
                                  SimpleDateFormat("hh:mm aaa").format(System.currentTimeMillis()),
                                  fundTransferAmount,
                                  desCardPan,
                                  prodItemID.toString(),
                                  Date()
                                  )

                              // The history entry travels with the request; the activity itself
                              // does nothing more with it.
                              viewModel.confirmFundTransfer(jsonObject, model,history)
                          }
                          else Utils.toastMessage(this@FundTransferDetailsInfoActivity, "Please Enter Pin first",MessageType.Warning)
                      }
                      else Utils.toastMessage(this@FundTransferDetailsInfoActivity, "Fund Transfer Amount range is $minimumAmount  to $maximumAmount taka.",MessageType.Warning)
                  }else Utils.toastMessage(this@FundTransferDetailsInfoActivity, "Insufficient Balance.",MessageType.Warning)
                }
                else Utils.toastMessage(this@FundTransferDetailsInfoActivity, "Internal Data error!!!",MessageType.Warning)
            }
        })
    }

    // All observers are bound to this activity's lifecycle, so they stop when it is destroyed.
    private fun setLiveDataListeners() {

        //getBalanceSuccessfulData and failed data observer
        viewModelCommon.getBalanceSuccessfulData.observe(this, object : Observer<String>{
            override fun onChanged(t: String?) {
                // A null emission throws here because of !!.
                setBalanceString(t!!)

                // The details request is built only after the balance is known, so every balance
                // emission sends the details request again.
                val jsonObject = JsonObject().also {
                    it.addProperty("DeviceId",Utils.getDeviceID(this@FundTransferDetailsInfoActivity))
                    it.addProperty("TransferAmount",
                        fundTransferAmount
                    )
                    it.addProperty("CardPAN", AppData(this@FundTransferDetailsInfoActivity).cardPAN)
                }

                viewModel.submitFundTransferDetails(jsonObject, model)

            }})

        // A balance failure is handled like a lost session: the task is cleared and the login
        // screen becomes its new root.
        viewModelCommon.getBalanceFailedData.observe(this, object : Observer<String>{
            override fun onChanged(t: String?) {
                val intent = Intent(applicationContext,
                    LoginActivityTapNPay::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }})

        // This stream and the one from viewModel below drive the same dialog.
        viewModelCommon.progressBarLiveData.observe(this, object : Observer<Boolean>{
            override fun onChanged(t: Boolean) {
                if(t){
                    progressDialog.show()
                }else{
                    progressDialog.dismiss()
                }
            }
        })

        //fundTransferSubmitSuccessfulData and failed data observer
        viewModel.getSubmitFundTransferDetailsInfoSuccessfulData().observe(this, object : Observer<FundTransferDetailsInfoResponse>{
            override fun onChanged(t: FundTransferDetailsInfoResponse?) {
                // Must be stored before setDataToUI, which reads it.
                fundTransferDetailsInfoResponse = t!!
                setDataToUI()
            }
        })

        // Without details there are no fees or limits to confirm against, so the screen closes
        // after the toast.
        viewModel.getSubmitFundTransferDetailsInfoFailedData().observe(this, object : Observer<String>{
            override fun onChanged(t: String?) {
                Utils.toastMessage(this@FundTransferDetailsInfoActivity, t!!,MessageType.Warning)
                finish()
            }
        })

        viewModel.getFundTransferProgressBarLiveData().observe(this, object : Observer<Boolean>{
            override fun onChanged(t: Boolean) {
                if(t){
                    progressDialog.show()
                }else{
                    progressDialog.dismiss()
                }
            }
        })

        //confirm SuccessfulData and failed data observer
        viewModel.getConfirmFundTransferSuccessfulData().observe(this, object : Observer<FundTransferConfirmResponse>{
            override fun onChanged(t: FundTransferConfirmResponse?) {
                // Safe to read here because a confirm request is only sent after the details guard
                // in the click listener passes.
                val custSvcFee =  fundTransferDetailsInfoResponse.data!!.custSvcFee
                val custSvcFeeTax =  fundTransferDetailsInfoResponse.data!!.custSvcFeeTax

                val intent = Intent(applicationContext,
                    FundTransferStatusActivity::class.java)
                intent.putExtra("trxConfirmData", t!!)
                // The response's data is unwrapped with !!, so a success response without data
                // throws.
                intent.putExtra("trxID", t.data!!.hostTxnId)
                intent.putExtra("serviceFee", custSvcFee.toString())
                intent.putExtra("tax", custSvcFeeTax.toString())
                intent.putExtra("status", t.message)
                intent.putExtra("fundTransferAcount", fundTransferAccount)
                intent.putExtra("fundTransferAmount",fundTransferAmount)
                // This activity is not finished here and stays beneath the status screen.
                startActivity(intent)
            }
        })

        viewModel.getConfirmFundTransferFailedData().observe(this, object : Observer<String>{
            // A confirm failure only shows a toast, so the user stays on this screen and can press
            // confirm again.
            override fun onChanged(t: String?) {
                Utils.toastMessage(this@FundTransferDetailsInfoActivity, t!!,MessageType.Warning)

            }
        })

        // A suspended or terminated user gets the same redirect as a balance failure.
        viewModel.getGetUserSuspendedOrTerminated().observe(this, object : Observer<String>{
            override fun onChanged(t: String?) {
                val intent = Intent(applicationContext,
                    LoginActivityTapNPay::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }

        })
    }

    // The total is the amount plus the customer service fee. For example, "500" with a fee of 5.0
    // shows a total of 505.0. The amount line uses the round-to-int formatter and the others do
    // not. A null fee throws because of !!.
    private fun setDataToUI() {
        val custSvcFee =  fundTransferDetailsInfoResponse.data!!.custSvcFee!!
        val charge = custSvcFee

        accountNumberFundTransferTV.setText(fundTransferAccount)
        receiverNameTV.text = desAccountName
        fundTransferAmountTV.text = "${Utils.formatBalanceAmountRoundToInt(fundTransferAmount.toDouble())} ৳"
        chargeAmountTV.text = "${Utils.formatBalanceAmount(charge)} ৳"
        totalAmountFundTransferTV.text = "${Utils.formatBalanceAmount(fundTransferAmount.toDouble() + charge)} ৳"
    }

    // The raw string is stored even when it is not numeric, and the confirm check later treats an
    // unparsable value as 0.0.
    fun setBalanceString(data: String) {
        balance = data
        try {
            val bal = data.toDouble()
            balanceTV.text = Html.fromHtml("Available Balance: <font color=#000000><b>" + Utils.formatBalanceAmount(bal) + " ৳</b></font>")

        }catch (error: NumberFormatException){
            error.printStackTrace()
            balanceTV.text = Html.fromHtml("Available Balance: <font color=#000000><b>" + data + "</b></font>")
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }
}
