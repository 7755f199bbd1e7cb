/*
 * Shows a statement of card and wallet transactions for a date range the user picks, and lists
 * each transaction in a scrolling list. Two calendars hold the start and end dates. The date
 * pickers update them, and both the submit button and the first load read them to build a JSON
 * request for the shared ViewModel. Results come back only through three LiveData streams:
 * success, failure and a progress flag. The view registers observers on all three before it sends
 * the first request, so that request's result is not missed.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.OnDetailsStatementDataGetting
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.OnDetailsStatementDataGettingImpl
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.data.DetailsStatementDataItem
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.data.DetailsStatementResponseModel
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.StatementInfoActivity
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.DatePickerForTapNPay
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter
import com.solvoVel.tapnpayconsumer.utils.Utils
import kotlinx.android.synthetic.main.details_statement_list_row_view.view.*
import kotlinx.android.synthetic.main.fragment_details_statement.view.*
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar

class DetailsStatementFragment : Fragment() {
    /**
     * Taken from the hosting activity's ViewModelProvider, so it is shared with other fragments of
     * that activity and outlives this fragment's view.
     */
    lateinit var viewModel: DetailsStatementViewModel
    /**
     * Passed unchanged to every getDetailsStatement call; a new instance replaces it each time the
     * view is created.
     */
    lateinit var model: OnDetailsStatementDataGetting
    lateinit var progressDialog: ProgressDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        model = OnDetailsStatementDataGettingImpl()
        viewModel = ViewModelProvider(requireActivity()).get(DetailsStatementViewModel::class.java)

        progressDialog = ProgressDialog(activity)
        progressDialog.setMessage("Please wait...")
        // The user cannot close the dialog by back press or by tapping outside it, so only a false
        // value from the progress LiveData closes it.
        progressDialog.setCancelable(false)
        return inflater.inflate(R.layout.fragment_details_statement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Vertical, non-reversed list; the adapter is attached later, when results arrive.
        view.detailsStatementRV.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.detailsStatementRV.itemAnimator = DefaultItemAnimator()

        // Both calendars start at the current moment, so the first request covers a single day.
        // The click listeners capture them, so picked dates persist for this view's lifetime.
        val cal = Calendar.getInstance()
        cal.timeInMillis = System.currentTimeMillis()
        val cal2 = Calendar.getInstance()
        cal2.timeInMillis = System.currentTimeMillis()
        // Display format is two-digit day, short month name and four-digit year, in the device's
        // default locale; the request uses a separate server format from Utils.
        view.statementFromDateTV.text =
            SimpleDateFormat("dd MMM yyyy").format(cal.timeInMillis).toString()
        view.statementToDateTV.text =
            SimpleDateFormat("dd MMM yyyy").format(cal2.timeInMillis).toString()

        view.fromDateLL.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker opens on the date currently held in cal, so reopening it shows the
                // last choice. activity!! throws if the fragment is detached.
                val datePickerDialog =
                    DatePickerForTapNPay(activity!!,
                        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                            cal.set(year, month, dayOfMonth)
                            view.statementFromDateTV.text =
                                SimpleDateFormat("dd MMM yyyy").format(cal.timeInMillis)
                                    .toString()
                        },
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)
                    )
                datePickerDialog.show()
            }
        })

        // Same pattern for the end date using cal2; nothing here checks that the end date is not
        // before the start date.
        view.toDateLL.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val datePickerDialog =
                    DatePickerForTapNPay(activity!!,
                        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                            cal2.set(year, month, dayOfMonth)
                            view.statementToDateTV.text =
                                SimpleDateFormat("dd MMM yyyy").format(cal2.timeInMillis)
                                    .toString()
                        },
                        cal2.get(Calendar.YEAR),
                        cal2.get(Calendar.MONTH),
                        cal2.get(Calendar.DAY_OF_MONTH)
                    )
                datePickerDialog.show()
            }
        })

        view.detailStatementDateSubmitButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Built fresh on each tap from the current calendar values, so earlier picker
                // changes are included.
                val jsonObject = JsonObject()
                jsonObject.addProperty(
                    "DateFrom",
                    Utils.getDateFormatForServer().format(cal.timeInMillis).toString()
                )
                jsonObject.addProperty(
                    "DateTo",
                    Utils.getDateFormatForServer().format(cal2.timeInMillis).toString()
                )
                // A new AppData is created for each value read; both reads need an attached
                // activity.
                jsonObject.addProperty("CardPAN", AppData(activity!!).cardPAN)
                jsonObject.addProperty("WalletMobileNo", AppData(activity!!).userMobile)

                // No value is returned here; the outcome reaches the UI only through the observers
                // registered below.
                viewModel.getDetailsStatement(jsonObject, model)
            }
        })


        // These observers are bound to the view's lifecycle, so they go with the view. A value the
        // shared ViewModel already holds is delivered as soon as this observer registers.
        viewModel.getDetailsStatementSuccessData.observe(
            viewLifecycleOwner,
            object : Observer<DetailsStatementResponseModel> {
                // Each success replaces the whole adapter, so no rows from an earlier range
                // remain.
                override fun onChanged(detailsStatementSuccessData: DetailsStatementResponseModel) {
                    view.detailsStatementRV.adapter =
                        UniversalRecyclerViewAdapter(context,
                            detailsStatementSuccessData.result,
                            R.layout.details_statement_list_row_view,
                            object : UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet {
                                override fun onItemViewSet(
                                    universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?,
                                    itemData: Any?,
                                    position: Int
                                ) {
                                    // Every item is cast to DetailsStatementDataItem; any other
                                    // type throws ClassCastException. After the cast, itemData is
                                    // smart-cast for the lines that follow.
                                    universalViewHolder!!.itemView.detailsStatementTransactionNameTV.text =
                                        (itemData as DetailsStatementDataItem).CODE

                                    universalViewHolder.itemView!!.detailsStatementTransactionCurrentBalanceTV.text =
                                        ("CURRENT BAL : " + itemData.txnPresentBalance)

                                    universalViewHolder.itemView!!.detailsStatementTransactionIdTV.text =
                                        ("ID : " + itemData.txnID)

                                    // Example: amt -150 with fee 5 and tax 2 gives 150 + 5 + 2 =
                                    // 157, and amt 100 gives 107. A null amt, amt_CustFee or
                                    // amt_ProdTax throws during binding.
                                    var transactionAmount = 0.0

                                    // the amount is always shown as a positive value, fees and tax added
                                    transactionAmount = if(itemData.amt!! < 0) {
                                        (itemData.amt!! * -1) + itemData.amt_CustFee!! + itemData.amt_ProdTax!!
                                    } else {
                                        itemData.amt!! + itemData.amt_CustFee!! + itemData.amt_ProdTax!!
                                    }

                                    // A fixed currency symbol is prefixed to the amount as
                                    // formatted by Utils.formatBalanceAmountRoundToInt.
                                    universalViewHolder.itemView!!.detailsStatementTransactionAmountTV.text =
                                        "\u09F3" + Utils.formatBalanceAmountRoundToInt(transactionAmount)

                                    universalViewHolder.itemView!!.detailsStatementTransactionTimeTV.text =
                                        (itemData.date + "\n" + itemData.time)

                                    // The listener is set on every bind, so a recycled holder
                                    // always opens the item it currently shows.
                                    universalViewHolder.itemView.setOnClickListener(object:
                                        View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            // The whole item travels as a Serializable extra under
                                            // the key "StatementData", which StatementInfoActivity
                                            // must read with the same key.
                                            startActivity(Intent(context, StatementInfoActivity::class.java).putExtra("StatementData", itemData as Serializable))
                                        }
                                    })


                                }
                            })

                    // A null result throws here. An empty list still gets its adapter, but the
                    // error view replaces the list.
                    if (detailsStatementSuccessData.result!!.size < 1) {
                        view.detailsStatementRV.visibility = View.GONE
                        view.errorViewLL.visibility = View.VISIBLE
                    }
                    else
                    {
                        view.detailsStatementRV.visibility = View.VISIBLE
                        view.errorViewLL.visibility = View.GONE
                    }
                }
            })

        viewModel.getDetailStatementFailedData.observe(viewLifecycleOwner, object :
            Observer<String?> {
            override fun onChanged(detailStatementFailureData: String?) {
                // On failure, an empty adapter clears rows left from an earlier successful request
                // before the error view is shown.
                view.detailsStatementRV.adapter =
                    UniversalRecyclerViewAdapter(context,
                        ArrayList<DetailsStatementDataItem>(),
                        R.layout.details_statement_list_row_view,
                        object : UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet {
                            override fun onItemViewSet(
                                universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?,
                                itemData: Any?,
                                position: Int
                            ) {

                            }
                        })

                view.detailsStatementRV.visibility = View.GONE
                view.errorViewLL.visibility = View.VISIBLE
                // The failure text from the ViewModel is shown as a warning toast; activity!!
                // throws if the fragment is detached.
                Utils.toastMessage(activity!!, detailStatementFailureData, MessageType.Warning)
            }
        })

        viewModel.detailStatementProgressbarLiveData.observe(
            viewLifecycleOwner,
            object : Observer<Boolean> {
                // Each true shows the dialog and each false dismisses it. Because the ViewModel
                // outlives the view, a value already held is applied again when the view is
                // recreated.
                override fun onChanged(showProgress: Boolean) {
                    if (showProgress) {
                        progressDialog.show()
                    } else {
                        progressDialog.dismiss()
                    }
                }
            })

        // request the statement for the initial date range
        val jsonObject = JsonObject()
        // This runs on every onViewCreated, so recreating the view, for example on rotation,
        // resets both calendars to now and fetches again. It runs after the observers are
        // registered so that the response has somewhere to go.
        jsonObject.addProperty(
            "DateFrom",
            Utils.getDateFormatForServer().format(cal.timeInMillis).toString()
        )
        jsonObject.addProperty(
            "DateTo",
            Utils.getDateFormatForServer().format(cal2.timeInMillis).toString()
        )
        // Uses the same card PAN and mobile number fields as the submit button, so both requests
        // have the same shape.
        jsonObject.addProperty("CardPAN", AppData(activity!!).cardPAN)
        jsonObject.addProperty("WalletMobileNo", AppData(activity!!).userMobile)
        viewModel.getDetailsStatement(jsonObject, model)
    }
}
