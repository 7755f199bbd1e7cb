/*
 * Collects a recipient phone number and a transfer amount, checks the number through
 * FundTransferAccountInfoViewModel, and on success opens FundTransferDetailsInfoActivity with both
 * values and the card PAN from the response. onCreate calls initViews, which sets up the dialog,
 * view models, list and click handlers and asks CommonViewModel for the balance, and then
 * setLiveDataListeners, which routes each view model's results to the UI. Both view models show
 * and hide the same progress dialog. A contact picker started with request code 100 returns a
 * number that onActivityResult cleans up and writes into the number field. Tapping a
 * recent-transfer row also refills that field.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Html
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.model.OnFundTransferAccountInfoDoing
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.model.OnFundTransferAccountInfoDoingImpl
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.FundTransferDetailsInfoActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.entity.FundTransferHistory
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter
import com.solvoVel.tapnpayconsumer.utils.Utils
import kotlinx.android.synthetic.main.activity_fund_transfer_account_info.*
import kotlinx.android.synthetic.main.recent_fund_transfer_row_item.view.*

class FundTransferAccountInfoActivity : AppCompatActivity() {
    private lateinit var viewModel: FundTransferAccountInfoViewModel
    private lateinit var model: OnFundTransferAccountInfoDoing

    private lateinit var viewModelCommon: CommonViewModel
    private lateinit var modelCommon: CommonDataGettingImpl

    //Progress Bar
    private lateinit var progressDialog: ProgressDialog

    // These are captured when Next is clicked and read later by the success observer, so the
    // details screen gets the values from click time, not whatever the fields hold when the
    // response arrives.
    private var accountNumber: String = ""
    private var fundTransferAmount: String = ""

    // Written only by setBalanceString; isBalanceOk is true only when the last balance string
    // parsed as a Double.
    private var balance: Double = 0.0
    private var isBalanceOk: Boolean = false

    companion object {
        /**
         * Extra keys under which the success observer passes the number, amount and returned card
         * PAN to FundTransferDetailsInfoActivity.
         */
        const val USER_FUND_TRANSFER_ACCOUNT = "fundTransferAcount"
        const val USER_FUND_TRANSFER_AMOUNT = "fundTransferAmount"
        const val DEST_CARD_PAN: String = "DestCardPAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_transfer_account_info)

        // The !! throws if the theme supplies no action bar.
        this.supportActionBar!!.title = "Send Money"

        initViews()
        setLiveDataListeners()
    }

    private fun initViews() {
        // Not cancelable, so the user cannot dismiss it while a request runs; it closes only when
        // a progress LiveData emits false.
        progressDialog = ProgressDialog(this@FundTransferAccountInfoActivity)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        viewModel = ViewModelProviders.of(this@FundTransferAccountInfoActivity)[FundTransferAccountInfoViewModel::class.java]
        model = OnFundTransferAccountInfoDoingImpl()
        modelCommon = CommonDataGettingImpl()
        viewModelCommon = ViewModelProviders.of(this@FundTransferAccountInfoActivity)[CommonViewModel::class.java]

        recentFundTransferHistoryRV.layoutManager = LinearLayoutManager(this)
        recentFundTransferHistoryRV.setHasFixedSize(true)

        // The picker is limited to phone entries, so the returned URI has a NUMBER column; request
        // code 100 must match the check in onActivityResult.
        phoneBookIV.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(intent, 100)
        }

        nextButton.setOnClickListener {
            // Checks run in order: number non-empty, then Utils.isPhoneNumberValid, then amount
            // non-empty; only when all pass is a request sent, carrying just the number under
            // "MobileNo". The amount is not parsed or compared with the balance here.
            accountNumber = accountNumberFundTransferET.text.trim().toString()
            fundTransferAmount = fundTransferAmountET.text!!.trim().toString()

            if (accountNumber != null && accountNumber.isNotEmpty()) {

                if (Utils.isPhoneNumberValid(accountNumber)) {

                    if (fundTransferAmount.isNotEmpty()) {
                        //Api Call
                        val obj = JsonObject()
                        obj.addProperty("MobileNo", accountNumber)
                        viewModel.checkAccountIsValidOrNot(obj, model)
                    } else {
                        Utils.toastMessage(this@FundTransferAccountInfoActivity, "Please Enter Transfer Amount.", MessageType.Warning)
                    }
                } else {
                    Utils.toastMessage(this@FundTransferAccountInfoActivity, "Phone number is not valid", MessageType.Warning)
                }

            } else {
                Utils.toastMessage(this@FundTransferAccountInfoActivity, "Please Enter phone number.", MessageType.Warning)
            }
        }

        // Requests the balance as soon as the screen is built, using the stored user mobile; the
        // !! throws if AppData holds none.
        viewModelCommon.getBalance(AppData(this).userMobile!!, modelCommon)
    }

    private fun setLiveDataListeners() {
        // Expects the response data to be a JsonObject with a "CardPAN" field; a missing field
        // makes asString throw.
        viewModel.getIsAccountInfoValidSuccessfulData.observe(this@FundTransferAccountInfoActivity, Observer { data ->
            val tapnPayCommonData: JsonObject = data.data as JsonObject
            val destCardPan: String = tapnPayCommonData["CardPAN"].asString

            val intent = Intent(this@FundTransferAccountInfoActivity, FundTransferDetailsInfoActivity::class.java)
            intent.putExtra(USER_FUND_TRANSFER_ACCOUNT, accountNumber)
            intent.putExtra(USER_FUND_TRANSFER_AMOUNT, fundTransferAmount)
            intent.putExtra(DEST_CARD_PAN, destCardPan)
            startActivity(intent)
        })

        viewModel.getIsAccountInfoValidFailedData.observe(this@FundTransferAccountInfoActivity, Observer { message ->
            Utils.toastMessage(this@FundTransferAccountInfoActivity, message, MessageType.Warning)
        })

        // Shares the dialog with the balance progress observer below, so whichever view model
        // emits last decides whether it is showing.
        viewModel.fundTransferProgressBarLiveData.observe(this@FundTransferAccountInfoActivity, Observer { status ->
            if (status) progressDialog.show() else progressDialog.dismiss()
        })

        // Each emission builds a new adapter over the whole list and replaces the old one.
        viewModel.getAllRecentFundTransferHistory.observe(this@FundTransferAccountInfoActivity, Observer { recentHistory ->
            recentFundTransferHistoryRV.adapter = UniversalRecyclerViewAdapter(this@FundTransferAccountInfoActivity, recentHistory, R.layout.recent_fund_transfer_row_item,
                    object : UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet {
                        override fun onItemViewSet(universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?, itemData: Any?, position: Int) {
                            // Each item is cast to FundTransferHistory; the row shows number,
                            // date, time and the amount followed by the taka sign.
                            universalViewHolder!!.itemView.mobileNumberTV.text = (itemData as FundTransferHistory).accountNumber
                            universalViewHolder!!.itemView.historyDateTV.text = itemData!!.fundTransferDate
                            universalViewHolder!!.itemView.historyTimeTV.text = itemData!!.fundTransferTime
                            universalViewHolder!!.itemView.historyAmountTV.text = "Amt: ${itemData!!.amount}৳"


                            // Tapping a row copies only its number into the field; the amount
                            // field is left as it is.
                            universalViewHolder.itemView.setOnClickListener {
                                accountNumberFundTransferET.setText(itemData.accountNumber)
                            }
                        }

                    })
        })

        viewModelCommon.getBalanceSuccessfulData.observe(this@FundTransferAccountInfoActivity, Observer { balance ->
            setBalanceString(balance)
        })
        // Any balance failure, whatever its message, goes to the login screen; CLEAR_TASK with
        // NEW_TASK empties the back stack so Back cannot return here, and finish closes this
        // screen too.
        viewModelCommon.getBalanceFailedData.observe(this@FundTransferAccountInfoActivity, Observer { msg ->
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })
        viewModelCommon.progressBarLiveData.observe(this@FundTransferAccountInfoActivity, Observer { status ->
            if (status) progressDialog.show() else progressDialog.dismiss()
        })
    }

    // Parses the string; for example "1500.5" becomes 1500.5 and is shown through
    // Utils.formatBalanceAmount with the taka sign. For a non-numeric string such as "N/A", the
    // raw text is shown unformatted, balance is reset to 0.0 and isBalanceOk to false. Other
    // exceptions reset the same fields but leave the text unchanged.
    fun setBalanceString(balance: String) {
        try {
            val t = balance.toDouble()
            balanceTV.text = Html.fromHtml("Available Balance: <font color=#000000><b>${Utils.formatBalanceAmount(t)} ৳</b></font>")

            this.balance = t
            isBalanceOk = true

        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
            balanceTV.text = Html.fromHtml("Available Balance: <font color=#000000><b>$balance</b></font>")

            this.balance = 0.0
            isBalanceOk = false

        } catch (e: Exception) {
            e.printStackTrace()
            this.balance = 0.0
            isBalanceOk = false

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful return from the contact picker; a cancelled pick or other
        // request code is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            var phoneNumber: String? = null
            if (accountNumberFundTransferET != null) {
                val contactData = data!!.data
                val idcursor = contentResolver.query(contactData!!, null, null, null, null)
                // If the cursor has several rows, the loop keeps the last number; with no rows
                // phoneNumber stays null and the !! below throws.
                while (idcursor!!.moveToNext()) {
                    val phone = idcursor.getString(idcursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    phoneNumber = phone
                }
                idcursor.close()
                // A number with no '+', '-', space or leading "88" is set as it is; anything else,
                // including an empty string, goes through the cleanup branch.
                if (phoneNumber!!.isNotEmpty() && !phoneNumber.contains("+") && !phoneNumber.contains("-")
                        && !phoneNumber.contains(" ") && !phoneNumber.startsWith("88"))
                    accountNumberFundTransferET.setText(phoneNumber)
                else {
                    // Strip '+', '-', spaces and a leading "88" from the picked number
                    var cleaned = if (phoneNumber.contains("+")) phoneNumber.replace("+", "") else phoneNumber
                    cleaned = if (cleaned.contains("-")) cleaned.replace("-", "") else cleaned
                    cleaned = if (cleaned.contains(" ")) cleaned.replace(" ", "") else cleaned
                    // Traced example: "+8801712-345678" loses '+' to give "8801712-345678", loses
                    // '-' to give "8801712345678", then the startsWith check lets replaceFirst
                    // drop the leading "88", giving "01712345678".
                    accountNumberFundTransferET.setText(if (cleaned.startsWith("88")) cleaned.replaceFirst("88", "") else cleaned)
                }
            }
        }
    }
}
