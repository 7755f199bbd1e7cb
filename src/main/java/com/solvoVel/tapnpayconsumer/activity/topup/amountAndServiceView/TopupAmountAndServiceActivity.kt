/*
 * Runs the mobile top-up amount screen. It reads a serialized top-up record from the launching
 * intent, shows its number, connection type and operator image, and hosts the amount fragment. A
 * balance request starts first, and a successful balance triggers the request for top-up details,
 * which fills the allowed amount range and the tax values. Confirming from the fragment sends the
 * payment, and success opens the status screen. A failed balance check or a suspended user sends
 * the app back to login and clears the task.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.topup.TopupStatusActivity
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.fragments.AmountFragment
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.fragments.TapnPayServiceFragment
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.OnAmountAndServiceDoing
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.OnAmountAndServiceDoingImpl
import com.solvoVel.tapnpayconsumer.activity.topup.model.data.UserTopupDataModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Implements the fragments' listener interfaces, so the hosted fragments call back into this
 * activity for the next and confirm actions.
 */
class TopupAmountAndServiceActivity : BaseActivityForTapNPayService(), AmountFragment.SetNextClickListener, TapnPayServiceFragment.SetSubmitClickListener {

    private lateinit var viewModel: TopupAmountAndServiceViewModel
    private lateinit var viewModelCommon: CommonViewModel

    private lateinit var model: OnAmountAndServiceDoing

    /**
     * Holds the record taken from the intent. It is handed to the amount fragment through the
     * bundle, gets its tax fields from the details response, and is passed on to the status
     * screen.
     */
    private lateinit var userTopupDataModel: UserTopupDataModel

    private lateinit var fragmentTransaction: FragmentTransaction
    private lateinit var amountFragment: AmountFragment
    private lateinit var tapnPayServiceFragment: TapnPayServiceFragment
    /**
     * A single dialog is shown and dismissed by the progress flags of both view models.
     */
    private lateinit var progressDialog: ProgressDialog

    private lateinit var  modelCommon:CommonDataGetting

    /**
     * The order matters. `init` must run first because `setDataToView` and `initFragment` read
     * `userTopupDataModel`, and the fragment must exist before any observer calls into
     * `amountFragment`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_amount_and_service)
        supportActionBar!!.title = "Mobile Top-Up"

        init()
        setDataToView()
        initFragment()
        setLiveDataListeners()


    }

    private fun init(){
        progressDialog = ProgressDialog(this@TopupAmountAndServiceActivity)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        // The screen needs the `userTopupData` extra. If the extra is missing, the non-null cast
        // throws.
        userTopupDataModel = intent.getSerializableExtra("userTopupData") as UserTopupDataModel

        model = OnAmountAndServiceDoingImpl()

        viewModel = ViewModelProviders.of(this).get(TopupAmountAndServiceViewModel::class.java)


        modelCommon =CommonDataGettingImpl()
        viewModelCommon = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        // Starts the balance request before the observers are attached. The view model is scoped
        // to this activity, and `observe` delivers the latest value once the activity is active,
        // so an early result is still received.
        viewModelCommon.getBalance(AppData(this).userMobile!!,modelCommon)

    }

    private fun setLiveDataListeners(){

        // The details request runs only after a successful balance. It sends the record's
        // `productCode` with the stored card PAN and device id.
        viewModelCommon.getBalanceSuccessfulData.observe(this , Observer {
            amountFragment.setBalanceString(it)

            val jsonObject = JsonObject().apply {
                addProperty("ProductCode",userTopupDataModel.productCode)
                addProperty("CardPAN",AppData(this@TopupAmountAndServiceActivity).cardPAN)
                addProperty("DeviceId",Utils.getDeviceID(this@TopupAmountAndServiceActivity))
            }
            viewModel.submitTopupDetails(jsonObject,model)

        })

        // A failed balance returns the user to login. The three flags start login in a fresh task
        // and drop this screen's stack.
        viewModelCommon.getBalanceFailedData.observe(this , Observer {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent)
            finish()
        })

        viewModelCommon.progressBarLiveData.observe(this , Observer {
            if (it) progressDialog.show()
            else progressDialog.dismiss()
        })

        // Sets the fragment's range as (max, min) and copies both tax values into the record,
        // where `onConfirmClick` later reads them. Any null field in the response throws.
        viewModel.getTopupDetailsSuccessfulData.observe(this , Observer {
            amountFragment.setBalanceRange(it.data!!.maxAmount!!,it.data!!.minAmount!!)
            userTopupDataModel.prodTaxFixed = it.data.prodTaxFixed!!
            userTopupDataModel.prodTaxMult = it.data.prodTaxMult!!
        })

        viewModel.getTopupDetailsFailedData.observe(this , Observer {
            // If the details request fails, the range becomes 0.0 to 0.0.
            amountFragment.setBalanceRange(0.0,0.0)
        })

        viewModel.getUserSuspendedOrTerminated.observe(this , Observer {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent)
            finish()
        })

        viewModel.topupAmountAndServiceProgressBarLiveData.observe(this , Observer {
            if (it) progressDialog.show()
            else progressDialog.dismiss()
        })

        // Starts the status screen with the record, the full response, the host transaction id,
        // service fee, tax and message. This activity stays on the back stack.
        viewModel.getTopupPaymentSuccessfulData.observe(this , Observer {
            val intent = Intent(applicationContext,TopupStatusActivity::class.java)
            intent.putExtra("userTopupData",userTopupDataModel)
            intent.putExtra("trxConfirmData",it)
            intent.putExtra("trxID",it.data!!.hostTxnId)
            intent.putExtra("serviceFee",it.data.serviceFee)
            intent.putExtra("tax",it.data.tax)
            intent.putExtra("status",it.message)
            startActivity(intent)
        })

        // A failed payment only shows a warning toast, so the user can try again from the same
        // screen.
        viewModel.getTopupPaymentFailedData.observe(this , Observer {
            Utils.toastMessage(this,it,MessageType.Warning)
        })
    }

    private fun setDataToView(){
        findViewById<TextView>(R.id.phoneNumberTV).text = userTopupDataModel.phoneNumber
        findViewById<TextView>(R.id.connectionTypeTV).text = "Type: ${userTopupDataModel.connectionType}"
        // Picks the operator image by exact string match. Any value not listed, including a
        // misspelled one, falls through to the last drawable.
        when (userTopupDataModel.mobileOperator){
            "GP" -> findViewById<CircleImageView>(R.id.operatorImageIV).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.grameen))
            "Banglalink" -> findViewById<CircleImageView>(R.id.operatorImageIV).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.bangla_link))
            "Teletalk" -> findViewById<CircleImageView>(R.id.operatorImageIV).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.teletalk))
            "Robi" -> findViewById<CircleImageView>(R.id.operatorImageIV).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.robi))
            "Airtel" -> findViewById<CircleImageView>(R.id.operatorImageIV).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.airtel))
            else -> findViewById<CircleImageView>(R.id.operatorImageIV).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.skitto))
        }
    }

    private fun initFragment(){

        // The amount fragment receives the record through its arguments under the same
        // `userTopupData` key used in the intent.
        val bundle = Bundle().apply {
            putSerializable("userTopupData",userTopupDataModel)
        }

        amountFragment = AmountFragment().apply {
            arguments = bundle
        }
        tapnPayServiceFragment = TapnPayServiceFragment()

        fragmentTransaction = supportFragmentManager.beginTransaction()
        // Only the amount fragment is added to the container here.
        fragmentTransaction.add(R.id.amountAndServiceContainerFL,amountFragment).commit()


    }

    /**
     * Builds the payment request from the record the fragment passes in. That record carries the
     * amount and PIN the user entered and the tax values set from the details response.
     */
    override fun onConfirmClick(view: View, userTopupDataModel: UserTopupDataModel) {
        val jsonObject = JsonObject().apply {
            addProperty("TopupAmt",userTopupDataModel.amount)
            addProperty("CardPAN",AppData(this@TopupAmountAndServiceActivity).cardPAN)
            addProperty("ProdTaxFixed",userTopupDataModel.prodTaxFixed)
            addProperty("ProdTaxMult",userTopupDataModel.prodTaxMult)
            // The payment uses `shortCode` as `ProductCode`, while the details request sent
            // `productCode`.
            addProperty("ProductCode",userTopupDataModel.shortCode)
            addProperty("DestMobileNo",userTopupDataModel.phoneNumber)
            addProperty("CardPin",userTopupDataModel.pin)
            addProperty("DeviceId",Utils.getDeviceID(this@TopupAmountAndServiceActivity))
        }
        viewModel.submitTopupPayment(jsonObject,model,userTopupDataModel)
    }

    override fun onSubmitClick(view: View, userTopupDataModel: UserTopupDataModel) {

    }


}
