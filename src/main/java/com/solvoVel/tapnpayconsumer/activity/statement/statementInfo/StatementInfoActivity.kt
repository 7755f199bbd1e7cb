/*
 * Shows one statement entry, read from the intent extra "StatementData", in a details screen.
 * onCreate writes the shared amounts into fixed views, then matches the entry's CODE to pick a
 * header title and a helper that adds rows to transactionDetailsContainer. Most helpers add one
 * label/value row from fields the entry already holds. Bus ticket and bill payment instead ask
 * StatementInfoViewModel for details by txnID. They then observe its success, failure and progress
 * LiveData against this activity's lifecycle. A CODE with no match hides the details header.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.statementInfo

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.data.DetailsStatementDataItem
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.OnStatementInfoGetting
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.OnStatementInfoGettingImpl
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.data.BillPayStatementDataModel
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils
import kotlinx.android.synthetic.main.activity_statement_info.*

class StatementInfoActivity : BaseActivityForTapNPayService() {

    private lateinit var viewModel: StatementInfoViewModel
    private lateinit var progressDialog: ProgressDialog
    // This is handed to the view-model requests in showBusTicketData and showBillPayData, so it
    // has to be set before either of them runs.
    private lateinit var model: OnStatementInfoGetting
    private lateinit var statementData:DetailsStatementDataItem
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statement_info)
        supportActionBar!!.title = "Statement Details Info"
//        Txn ID, type, status, amount, product tax, service fee and total are shown for every transaction
        progressDialog =ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        model = OnStatementInfoGettingImpl(  )
        viewModel = ViewModelProvider(this).get(StatementInfoViewModel::class.java)
        // This cast throws if the extra is missing or holds another type, and every later step
        // relies on statementData.
        statementData = intent.getSerializableExtra("StatementData") as DetailsStatementDataItem

        statementTrxnIdTV.text = statementData.txnID
        statementTrxnTypeTV.text = statementData.product
        // The status is fixed text and is not read from the entry.
        statementTrxnStatusTV.text = "Success"

        // The fee and tax use `!!`, so a null in either field throws here.
        statementServiceFeeTV.text = Utils.formatBalanceAmount(statementData.amt_CustFee!!)

        statementProductTax.text = Utils.formatBalanceAmount(statementData.amt_ProdTax!!)



        // Debits may carry a negative amount, so the sign is dropped for display. For example, amt
        // -100 with fee 2 and tax 1 shows 100 as the amount and 103 as the total.
        var txnAmount = statementData.amt!!

        if (txnAmount < 0) txnAmount *= -1

        statementTrxnAmountTV.text = Utils.formatBalanceAmount(txnAmount)
        statementTotalAmountTV.text = Utils.formatBalanceAmount(txnAmount+statementData.amt_CustFee!!+statementData.amt_ProdTax!!)

        // CODE is matched exactly and with case, against one branch at a time. At most one helper
        // runs, so at most one set of rows and observers is added.
        if ("TICKET" == statementData.CODE) {

            // Only the branches that have details make the header visible. The else branch hides
            // it.
            if (transactionDetailsHeaderLL.visibility != View.VISIBLE)
                transactionDetailsHeaderLL.visibility = View.VISIBLE
            transactionDetailsHeaderTitleTV.text = "Bus Ticket Info"
            showBusTicketData()

        }else if ("BILL PAYMENT" == statementData.CODE){

            if (transactionDetailsHeaderLL.visibility != View.VISIBLE)
                transactionDetailsHeaderLL.visibility = View.VISIBLE
            transactionDetailsHeaderTitleTV.text = "Bill Payment Info"
            showBillPayData()

        } else if ("MOBILE RECHARGE" == statementData.CODE){

            if (transactionDetailsHeaderLL.visibility != View.VISIBLE)
                transactionDetailsHeaderLL.visibility = View.VISIBLE
            transactionDetailsHeaderTitleTV.text = "Mobile Recharge Info"
            showMobileRechargeData()
        }
        else if ("RECEIVED MONEY" == statementData.CODE){

            if (transactionDetailsHeaderLL.visibility != View.VISIBLE)
                transactionDetailsHeaderLL.visibility = View.VISIBLE
            transactionDetailsHeaderTitleTV.text = "Received Money Info"
            showReceivedMoneyData()
        }
        else if ("SEND MONEY" == statementData.CODE){

            if (transactionDetailsHeaderLL.visibility != View.VISIBLE)
                transactionDetailsHeaderLL.visibility = View.VISIBLE
            transactionDetailsHeaderTitleTV.text = "Send Money Info"
            showSendMoneyData()
        }else if ("CASH OUT" == statementData.CODE){

            if (transactionDetailsHeaderLL.visibility != View.VISIBLE)
                transactionDetailsHeaderLL.visibility = View.VISIBLE
            transactionDetailsHeaderTitleTV.text = "Cash Out Info"
            showCashOutData()
        }else if ("MERCHANT PAYMENT" == statementData.CODE){

            if (transactionDetailsHeaderLL.visibility != View.VISIBLE)
                transactionDetailsHeaderLL.visibility = View.VISIBLE
            transactionDetailsHeaderTitleTV.text = "Merchant Payment Info"
            showMerchantPaymentData()
        }else if ("CASH IN" == statementData.CODE){

            if (transactionDetailsHeaderLL.visibility != View.VISIBLE)
                transactionDetailsHeaderLL.visibility = View.VISIBLE
            transactionDetailsHeaderTitleTV.text = "Cash-In Info"
            showCashInData()
        }
        else if ("PAYMENT REFUND" == statementData.CODE){

            if (transactionDetailsHeaderLL.visibility != View.VISIBLE)
                transactionDetailsHeaderLL.visibility = View.VISIBLE
            transactionDetailsHeaderTitleTV.text = "Refund Info"
            showRefundData()
        }
        else {
            transactionDetailsHeaderLL.visibility = View.GONE

        }
    }

    // Like the other single-row helpers, this inflates the row without a parent and then appends
    // it to the container. Calling it again would add a second row.
    private fun showCashInData() {
        val dialogView = layoutInflater.inflate(R.layout.bill_pay_statement_single_view, null, false)
        dialogView.findViewById<TextView>(R.id.billPayTitleTV).text = "Cash-In From"
        dialogView.findViewById<TextView>(R.id.billPayValueTV).text = statementData.mercAcctName
        transactionDetailsContainer.addView(dialogView)
    }

    private fun showMerchantPaymentData() {
        val dialogView = layoutInflater.inflate(R.layout.bill_pay_statement_single_view, null, false)
        dialogView.findViewById<TextView>(R.id.billPayTitleTV).text = "Pay To"
        dialogView.findViewById<TextView>(R.id.billPayValueTV).text = statementData.mercAcctName
        transactionDetailsContainer.addView(dialogView)
    }

    private fun showRefundData() {
        val dialogView = layoutInflater.inflate(R.layout.bill_pay_statement_single_view, null, false)
        dialogView.findViewById<TextView>(R.id.billPayTitleTV).text = "Refund from"
        dialogView.findViewById<TextView>(R.id.billPayValueTV).text = statementData.mercAcctName
        transactionDetailsContainer.addView(dialogView)
    }

    private fun showCashOutData() {
        val dialogView =layoutInflater.inflate(R.layout.bill_pay_statement_single_view, null, false)
        dialogView.findViewById<TextView>(R.id.billPayTitleTV).text = "Cash-Out To"
        dialogView.findViewById<TextView>(R.id.billPayValueTV).text = statementData.mercAcctName
        transactionDetailsContainer.addView(dialogView)
    }

    // Received money, send money and mobile recharge all use the "Mobile No." label. They read
    // beneficiaryOwner, beneficiaryTransfer and beneAcctNo in that order.
    private fun showReceivedMoneyData() {

        val dialogView =layoutInflater.inflate(R.layout.bill_pay_statement_single_view, null, false)
        dialogView.findViewById<TextView>(R.id.billPayTitleTV).text = "Mobile No."
        dialogView.findViewById<TextView>(R.id.billPayValueTV).text = statementData.beneficiaryOwner
        transactionDetailsContainer.addView(dialogView)
    }

    private fun showSendMoneyData() {

        val dialogView =layoutInflater.inflate(R.layout.bill_pay_statement_single_view, null, false)
        dialogView.findViewById<TextView>(R.id.billPayTitleTV).text = "Mobile No."
        dialogView.findViewById<TextView>(R.id.billPayValueTV).text = statementData.beneficiaryTransfer
        transactionDetailsContainer.addView(dialogView)
    }

    private fun showMobileRechargeData() {
        val dialogView =layoutInflater.inflate(R.layout.bill_pay_statement_single_view, null, false)
        dialogView.findViewById<TextView>(R.id.billPayTitleTV).text = "Mobile No."
        dialogView.findViewById<TextView>(R.id.billPayValueTV).text = statementData.beneAcctNo
        transactionDetailsContainer.addView(dialogView)
    }

    private fun showBusTicketData() {
        // The request starts before any observer is attached. LiveData hands its latest value to
        // an observer once the observer is active, so a result set earlier still arrives.
        viewModel.getBusTicketStatementInfo(statementData.txnID!!,model)

        // The details view is inflated and added now, while still empty. BusTicketDataObserver
        // fills it later.
        val detailsLL = layoutInflater.inflate(R.layout.bus_statement_details_view, null, false)
        transactionDetailsContainer.addView(detailsLL)

        // Each success value refills the same detailsLL in place, so repeated values overwrite it
        // rather than add rows.
        viewModel.getBusStatementSuccessData.observe(this,BusTicketDataObserver(detailsLL))

        // A failure shows only a warning toast, and the empty details view stays in the container.
        viewModel.getBusStatementFailedData.observe(this, Observer<String> { failedMessage ->
                Utils.toastMessage(
                    this@StatementInfoActivity,
                    failedMessage,
                    MessageType.Warning
                )
        })


        // The bus flow and the bill-pay flow each observe the same progress LiveData. Only one of
        // them runs per entry, so only one observer is attached.
        viewModel.statementInfoProgressbarLiveData.observe(this, object :
            Observer<Boolean> {
            override fun onChanged(show: Boolean) {
                if (show) progressDialog.show() else progressDialog.dismiss()
            }
        })
    }

    private fun showBillPayData() {
        // Bill payment rows are made only after the response arrives, one row for each returned
        // label/value pair.
        viewModel.getBillPayStatementInfo(statementData.txnID!!,model)


        viewModel.getBillPayStatementSuccessData.observe(this, object :
            Observer<BillPayStatementDataModel?> {
            // Each success value appends rows again and never clears the earlier ones. An empty
            // details list adds nothing, while a null model, null list or null item throws.
            override fun onChanged(model: BillPayStatementDataModel?) {
                val details = model!!.details
                for (i in details!!.indices) {
                    val dialogView = layoutInflater.inflate(R.layout.bill_pay_statement_single_view, null, false)
                    dialogView.findViewById<TextView>(R.id.billPayTitleTV).text = details[i]!!.label
                    dialogView.findViewById<TextView>(R.id.billPayValueTV).text = details[i]!!.value
                    transactionDetailsContainer.addView(dialogView)
                }

            }

        })


        // A failure leaves the container with only the rows added so far.
        viewModel.getBillPayStatementFailedData.observe(this, Observer<String> { failedMessage ->
                Utils.toastMessage(
                    this@StatementInfoActivity,
                    failedMessage,
                    MessageType.Warning
                )
        })


        // This is the same show/dismiss handling as the bus flow, driven by the view model's
        // shared progress LiveData.
        viewModel.statementInfoProgressbarLiveData.observe(this, object :
            Observer<Boolean> {
            override fun onChanged(show: Boolean) {
                if (show) progressDialog.show() else progressDialog.dismiss()
            }
        })
    }
}
