/*
 * Lets the user pick a fund-transfer recipient by phone number and an amount, then hands both on
 * to FundTransferDetailsInfoActivity. Typing, picking a contact or tapping a history row fills the
 * number field, and its text watcher starts the account lookup once the field holds 11 characters.
 * A successful lookup stores the recipient's card PAN and owner name, swaps the container to the
 * amount fragment and requests the user's balance, which is fed into that fragment. The amount
 * fragment's Next callback checks the stored lookup result and the number before opening the
 * details screen with four extras. Both view models drive the same ProgressDialog, and a failed
 * balance request sends the user to the login screen in a fresh task.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.fragments.FundTransferAmountFragment
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.fragments.FundTransferHistoryFragment
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.model.OnFundTransferAccountInfoDoingImpl
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.FundTransferDetailsInfoActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.entity.FundTransferHistory
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.DrawableClickableEditText
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils
import kotlinx.android.synthetic.main.activity_fund_transfer_account_info_new.*

class FundTransferAccountInfoNewActivity : BaseActivityForTapNPayService(), FundTransferHistoryFragment.OnFundTransferAccountInfoProcessing, FundTransferAmountFragment.SetNextClickListener  {

    private lateinit var viewModel: FundTransferAccountInfoViewModel
    // Passed together with viewModel to checkAccountIsValidOrNot for each lookup.
    private lateinit var model: OnFundTransferAccountInfoDoingImpl
    private lateinit var progressDialog: ProgressDialog
    // Holds the trimmed field text; it is read again from the field in onNextClick, so later edits
    // are what gets sent.
    private var accountNumber = ""

    private lateinit var viewModelCommon: CommonViewModel
    private lateinit var modelCommon: CommonDataGettingImpl

    // Both fragments are created once per activity instance and reused by every replace, so
    // setBalanceString reaches the same amount fragment that is on screen.
    private lateinit var fundTransferHistoryFragment: FundTransferHistoryFragment
    private lateinit var fundTransferAmountFragment: FundTransferAmountFragment

    // These stay empty until getIsAccountInfoValidSuccessfulData delivers a result. desCardPAN is
    // emptied again when a new lookup starts, so Next waits for that lookup's own result.
    private var desCardPAN = ""
    // Sent as DEST_ACCOUNT_NAME; unlike desCardPAN it is not emptied when a new lookup starts,
    // only overwritten by a successful one.
    private var desAccountName= ""

    // Extra keys for the intent built in onNextClick.
    companion object{
        const val USER_FUND_TRANSFER_ACCOUNT = "fundTransferAcount"
        const val USER_FUND_TRANSFER_AMOUNT = "fundTransferAmount"
        const val DEST_CARD_PAN = "DestCardPAN"
        const val DEST_ACCOUNT_NAME = "DestAccountName"
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_transfer_account_info_new)
        supportActionBar!!.setTitle("Send Money")


        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        // Not cancelable, so the dialog stays up until one of the two progress observers dismisses
        // it.
        progressDialog.setCancelable(false)

        // The view model is scoped to this activity, so it outlives a configuration change while
        // the observers are registered again in setLiveDataListeners.
        viewModel = ViewModelProviders.of(this).get(FundTransferAccountInfoViewModel::class.java)
        model = OnFundTransferAccountInfoDoingImpl()

        modelCommon = CommonDataGettingImpl()
        viewModelCommon = ViewModelProviders.of(this).get(CommonViewModel::class.java)

        fundTransferAmountFragment = FundTransferAmountFragment()
        fundTransferHistoryFragment = FundTransferHistoryFragment()


        accountNumberFundTransferET.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Runs for every change, including setText from onListItemClick and onActivityResult,
            // so a picked or history number also starts the lookup.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // A full 11-digit number triggers the account lookup
                if (p0!!.length == 11) {
                    accountNumber = accountNumberFundTransferET.text!!.trim().toString()
                    // Eleven spaces pass the length check but trim to an empty string, which lands
                    // in the else branch.
                    if (accountNumber.length != 0) {
                            if (Utils.isPhoneNumberValid(accountNumber)) {
                                val jsonObject = JsonObject()
                                jsonObject.addProperty("MobileNo", accountNumber)
                                desCardPAN = ""
                                viewModel.checkAccountIsValidOrNot(jsonObject, model)
                            }else{
                                Utils.toastMessage(this@FundTransferAccountInfoNewActivity, "Phone number is not valid", MessageType.Warning)
                            }
                    }else{
                        Utils.toastMessage(this@FundTransferAccountInfoNewActivity, "Please Enter phone number.", MessageType.Warning)
                    }
                }

                // An emptied field brings back the history pane, adding a back stack entry each
                // time.
                if(p0.length == 0){
                    supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.slide_in_left, R.anim.slide_out_left, //Animation before fragment view show
                            R.anim.slide_in_right, R.anim.slide_out_right //Animation after fragment view disappear
                        )
                        .replace(R.id.fundTransferHistoryAndAmountInfoContainerFL, fundTransferHistoryFragment)
                        .addToBackStack(null)
                        .commit()
                }
            }

        })

        accountNumberFundTransferET.setDrawableClickListener(object : DrawableClickableEditText.DrawableClickListener {
            override fun onClick(target: DrawableClickableEditText.DrawableClickListener.DrawablePosition?) {
                val i = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                i.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                // Request code 100 is the one onActivityResult matches.
                startActivityForResult(i, 100)
            }
        })

        // A recreated activity gets its panes back from the saved state.
        if (savedInstanceState == null) this.initFragment()
        // Runs on every onCreate, including after recreation, since observers are tied to this
        // instance's lifecycle.
        this.setLiveDataListeners()
    }

    // Uses add without the back stack, so the history pane is the base that later replaces sit on.
    private fun initFragment(){
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fundTransferHistoryAndAmountInfoContainerFL, fundTransferHistoryFragment)
            .commit()
    }

    private fun setLiveDataListeners(){

        // The success payload must be a JsonObject holding CardPAN and OwnerName; a missing key
        // makes get return null and asString throw.
        viewModel.getIsAccountInfoValidSuccessfulData.observe(this, Observer {
            desCardPAN = (it.data as JsonObject).get("CardPAN").asString
            desAccountName = (it.data as JsonObject).get("OwnerName").asString

            // The amount pane appears before the balance arrives; setBalanceString fills it in
            // later.
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_left, R.anim.slide_out_left, //Animation before fragment view show
                    R.anim.slide_in_right, R.anim.slide_out_right //Animation after fragment view disappear
                )
                .replace(R.id.fundTransferHistoryAndAmountInfoContainerFL, fundTransferAmountFragment)
                .addToBackStack(null)
                .commit()

            // The balance is for the logged-in user's own number from AppData, which must be
            // non-null here.
            viewModelCommon.getBalance(AppData(this@FundTransferAccountInfoNewActivity).userMobile!!, modelCommon)
        })

        viewModel.getIsAccountInfoValidFailedData.observe(this, Observer {
            Utils.toastMessage(this@FundTransferAccountInfoNewActivity, it, MessageType.Warning)
        })

        viewModel.fundTransferProgressBarLiveData.observe(this, Observer {
            if(it) progressDialog.show()
            else progressDialog.dismiss()
        })

        viewModelCommon.getBalanceSuccessfulData.observe(this, Observer {
            fundTransferAmountFragment.setBalanceString(it)
        })

        // Any balance failure clears the task and restarts at login, finishing this screen.
        viewModelCommon.getBalanceFailedData.observe(this, Observer {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent)
            finish()
        })

        viewModelCommon.progressBarLiveData.observe(this, Observer {
            if (it) progressDialog.show()
            else progressDialog.dismiss()
        })
    }
    // The setText below runs the text watcher, so an 11-digit number starts the lookup that sets
    // desCardPAN, while this method shows the amount pane without waiting for it.
    override fun onListItemClick(view: View, fundTransferHistory: FundTransferHistory) {
        accountNumberFundTransferET.setText(fundTransferHistory.accountNumber)

        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_left, R.anim.slide_out_left, //Animation before fragment view show
                R.anim.slide_in_right, R.anim.slide_out_right //Animation after fragment view disappear
            )
            .replace(R.id.fundTransferHistoryAndAmountInfoContainerFL, fundTransferAmountFragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ends up holding the NUMBER column of the last row the cursor returns.
        var n: String? = null
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                val editText = findViewById<EditText>(R.id.accountNumberFundTransferET)
                editText?.let {
                    val contactPicked = data!!.data
                    val cr = contentResolver
                    // The picker was started with the phone content type, so the returned URI is
                    // queried for its NUMBER column.
                    val cursor = cr.query(contactPicked!!, null, null, null, null)
                    while (cursor!!.moveToNext()) {
                        n = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    }
                    cursor.close()
                    // A number with no plus, dash or space that does not start with 88 is used as
                    // is, with no length check here.
                    if(n!!.isNotEmpty() && !n!!.contains("+") && !n!!.contains("-") && !n!!.contains(" ") && !n!!.startsWith("88")){
                        editText.setText(n)
                    }else{
                        // Strip formatting and the country prefix from the picked number
                        if(n!!.contains("+")) n = n!!.replace("+", "")
                        if(n!!.contains("-")) n = n!!.replace("-", "")
                        if(n!!.contains(" ")) n = n!!.replace(" ", "")
                        // Worked example: "+88 012-3456-7890" loses the plus, the dashes and the
                        // spaces to give "8801234567890", then the leading 88 to give
                        // "01234567890", which has 11 digits and is accepted.
                        if(n!!.startsWith("88")) n = n!!.replaceFirst("88", "")
                        if (n!!.length == 11){
                            editText.setText(n)
                        }else{
                            // Clearing the field makes the text watcher show the history pane
                            // again.
                            editText.setText("")
                            Utils.toastMessage(this, "Phone number is not valid!!!", MessageType.Warning)
                        }

                    }
                }
            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish follows super, so Back closes the activity even when pane swaps are on the back
        // stack.
        finish()
    }

    // Called by the amount fragment; only inputAmount is forwarded.
    override fun onNextClick(inputAmount: String, serverAmount: String) {
        accountNumber = accountNumberFundTransferET.text!!.trim().toString()
        // An empty desCardPAN means no lookup has succeeded since the last one started, which is
        // reported as an internal data error before the number is checked.
        if(inputAmount.isNotEmpty() && desCardPAN.isNotEmpty()){
            if(accountNumber.isNotEmpty()){
                // The number is checked again because the field may have changed since the lookup
                // ran.
                if (Utils.isPhoneNumberValid(accountNumber)) {
                    startActivity(
                        Intent(this, FundTransferDetailsInfoActivity::class.java)
                            .putExtra(USER_FUND_TRANSFER_ACCOUNT, accountNumber).putExtra(
                                USER_FUND_TRANSFER_AMOUNT, inputAmount).putExtra(
                                DEST_CARD_PAN,desCardPAN).putExtra(DEST_ACCOUNT_NAME, desAccountName))
                } else{
                    Utils.toastMessage(this, "Phone number is not valid", MessageType.Warning)
                }
            }else{
                Utils.toastMessage(this, "Please Enter phone number.", MessageType.Warning)
            }
        }else{
            Utils.toastMessage(this, "Internal data error!!!", MessageType.Warning)
        }

    }

}
