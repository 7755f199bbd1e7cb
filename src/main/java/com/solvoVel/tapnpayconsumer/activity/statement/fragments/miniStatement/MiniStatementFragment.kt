/*
 * Fetches today's mini statement for the stored card and wallet and shows its opening and closing
 * balances and a per-code transaction list. The request goes out in onCreateView, before the view
 * exists; the results come back through three LiveData streams on the view model that
 * onViewCreated observes. Success fills the balances and the list, failure shows a warning toast,
 * and the progress stream shows or hides a blocking dialog. LiveData keeps its last value, so a
 * result posted before the observers attach is still delivered once they attach.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.model.OnMiniStatementGetting
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.model.OnMiniStatementGettingImpl
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.model.data.MiniStatementResponseModel
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.model.data.ResultItem
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter
import com.solvoVel.tapnpayconsumer.utils.Utils

class MiniStatementFragment : Fragment() {

    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with other fragments of the
     * same activity and outlives this fragment's view.
     */
    lateinit var viewModel: MiniStatementViewModel
    lateinit var model: OnMiniStatementGetting
    /**
     * Non-cancelable, so the user cannot dismiss it while a request is running; only the progress
     * stream shows or dismisses it.
     */
    lateinit var progressDialog: ProgressDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        model = OnMiniStatementGettingImpl()
        // Scoping to requireActivity() rather than the fragment means a recreated fragment gets
        // the same instance and the same last posted values.
        viewModel = ViewModelProvider( requireActivity() ).get(MiniStatementViewModel::class.java)
        progressDialog= ProgressDialog(activity)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        // DateFrom and DateTo both come from the current time through the same server date format,
        // so the requested range starts and ends at now as that format renders it.
        val obj = JsonObject()
        obj.addProperty("DateFrom", Utils.getDateFormatForServer().format(System.currentTimeMillis()))
        obj.addProperty("DateTo", Utils.getDateFormatForServer().format(System.currentTimeMillis()))
        // The card PAN and mobile number are read from AppData each time the view is created.
        obj.addProperty("CardPAN", AppData(activity!!).cardPAN)
        obj.addProperty("WalletMobileNo",AppData(activity!!).userMobile)

        // Starts the fetch before the layout is inflated; the outcome is picked up by the
        // observers registered in onViewCreated.
        viewModel.getMiniStatementData(obj,model)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mini_statement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These observers are bound to the fragment view's lifecycle, so they go with the view.
        viewModel.getMiniStatementSuccessData.observe( viewLifecycleOwner,
            Observer<TapnPayCommonResponse> {
                // The generic data field is turned back into JSON text and parsed into the mini
                // statement model.
                val data = Gson().fromJson(it.data.toString(), MiniStatementResponseModel::class.java)

                // Both balances go through Utils.formatBalanceAmount and get the same currency
                // prefix as the row amounts.
                view.findViewById<TextView>(R.id.openingBalanceTV).text = "৳ ${ Utils.formatBalanceAmount(data.acctOpenBalance!!) }"
                view.findViewById<TextView>(R.id.closingBalanceTV).text = "৳ ${ Utils.formatBalanceAmount(data.closeBalance!!) }"

                // The layout manager and adapter are rebuilt on every success emission, replacing
                // any earlier list.
                val rv = view.findViewById<RecyclerView>(R.id.statementTransactionRV)
                rv.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
                rv.itemAnimator = DefaultItemAnimator()
                rv.adapter =
                    UniversalRecyclerViewAdapter(
                        context,
                        data.result,
                        R.layout.statement_list_row_view,
                        object : UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet{
                            // Called for each row to fill its name, amount and count views from
                            // one ResultItem.
                            override fun onItemViewSet(
                                universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?,
                                itemData: Any?,
                                position: Int
                            ) {
                                val view = universalViewHolder!!.itemView
                                val tr = itemData as ResultItem

                                view.findViewById<TextView>(R.id.miniStatementTransactionNameTV).text = tr.cODE
                                // The amount field depends on transferType: "IN" shows todayInAmt,
                                // "OUT" shows todayOutAmt, and any other value, e.g. "REV", shows
                                // a not-found text; the match is case-sensitive.
                                when {
                                    tr.transferType!! == "IN" -> {
                                        view.findViewById<TextView>(R.id.miniStatementTransactionInfoTV).text = "৳ ${ Utils.formatBalanceAmount(tr.todayInAmt!!) }"
                                    }
                                    tr.transferType!! == "OUT" -> {
                                        view.findViewById<TextView>(R.id.miniStatementTransactionInfoTV).text = "৳ ${ Utils.formatBalanceAmount(tr.todayOutAmt!!) }"
                                    }
                                    else -> {
                                        view.findViewById<TextView>(R.id.miniStatementTransactionInfoTV).text = "৳ not found"
                                    }
                                }
                                // The newline puts the count and the word "times" on two lines,
                                // e.g. 3 renders as "3" above "times".
                                view.findViewById<TextView>(R.id.minStatementTransactionCountTV).text = "${ tr.totalCount }\ntimes"
                            }
                        }
                    )

                // With no rows, the list is hidden and the error layout is shown in its place.
                if( data.result!!.isEmpty()){
                    view.findViewById<RecyclerView>(R.id.statementTransactionRV).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.errorViewLL).visibility = View.VISIBLE
                }

            })

        // Failure messages come from both non-zero error codes and transport errors, and are shown
        // as warning toasts.
        viewModel.getMiniStatementFailedData.observe(
            viewLifecycleOwner,
            Observer<String> {
                Utils.toastMessage(
                    activity!!,
                    it,
                    MessageType.Warning
                )
            })

        viewModel.miniStatementProgressbarLiveData.observe( viewLifecycleOwner,
            Observer<Boolean> {
                // true shows the blocking dialog and false dismisses it.
                if(it) progressDialog.show() else progressDialog.dismiss()
            })
    }

}
