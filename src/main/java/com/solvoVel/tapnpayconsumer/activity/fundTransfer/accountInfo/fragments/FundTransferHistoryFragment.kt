/*
 * Shows the locally saved recent fund transfers and reports a tapped row to the host activity. It
 * gets a FundTransferAccountInfoViewModel scoped to this fragment and observes the history
 * LiveData for as long as the view lives. Each emission builds a new adapter bound to the row
 * layout. The host context must implement OnFundTransferAccountInfoProcessing, which receives the
 * click.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.FundTransferAccountInfoViewModel
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.model.OnFundTransferAccountInfoDoingImpl
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.entity.FundTransferHistory
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter

class FundTransferHistoryFragment : Fragment()
{
    private lateinit var viewModel: FundTransferAccountInfoViewModel
    lateinit var onFundTransferAccountInfoProcessing : OnFundTransferAccountInfoProcessing
    private lateinit var model: OnFundTransferAccountInfoDoingImpl

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val mainView: View = inflater.inflate(R.layout.fragment_fund_transfer_history, container, false)
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment, so the activity and
        // sibling fragments do not share it.
        viewModel = ViewModelProviders.of(this).get(FundTransferAccountInfoViewModel::class.java)
        model = OnFundTransferAccountInfoDoingImpl()

        mainView.findViewById<RecyclerView>(R.id.recentFundTransferHistoryRV).layoutManager = LinearLayoutManager(context)
        mainView.findViewById<RecyclerView>(R.id.recentFundTransferHistoryRV).setHasFixedSize(true)
        // Throws ClassCastException if the host does not implement
        // OnFundTransferAccountInfoProcessing.
        onFundTransferAccountInfoProcessing = context as OnFundTransferAccountInfoProcessing

        setLiveDataListeners(mainView)
        return mainView
    }

    private fun setLiveDataListeners(view: View)
    {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // recreating the view does not stack observers. Every new list replaces the whole adapter
        // rather than updating it.
        viewModel.getAllRecentFundTransferHistory.observe(viewLifecycleOwner, Observer { fundTransferHistoryList ->
            view.findViewById<RecyclerView>(R.id.recentFundTransferHistoryRV).adapter = UniversalRecyclerViewAdapter(context, fundTransferHistoryList, R.layout.recent_fund_transfer_row_item, object : UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet{
                override fun onItemViewSet(universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?, itemData: Any?, position: Int)
                {
                    // The cast to FundTransferHistory smart-casts itemData, so the lines below
                    // read its fields directly.
                    universalViewHolder!!.itemView.findViewById<TextView>(R.id.mobileNumberTV).text = (itemData as FundTransferHistory).accountNumber
                    universalViewHolder.itemView.findViewById<TextView>(R.id.historyDateTV).text = itemData.fundTransferDate
                    universalViewHolder.itemView.findViewById<TextView>(R.id.historyTimeTV).text = itemData.fundTransferTime
                    // The amount is shown as its string form followed by the taka sign.
                    universalViewHolder.itemView.findViewById<TextView>(R.id.historyAmountTV).text = "Amt: ${itemData.amount}৳"
                    universalViewHolder.itemView.setOnClickListener {
                        // Hands the clicked row view and its history entry to the host.
                        onFundTransferAccountInfoProcessing.onListItemClick(it,itemData)
                    }
                }
            })
            // An empty list, of size 0, hides the list and shows the error view in its place.
            if(fundTransferHistoryList.size < 1)
            {
                view.findViewById<RecyclerView>(R.id.recentFundTransferHistoryRV).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.errorViewLL).visibility = View.VISIBLE
            }
        })
    }

    /**
     * The host activity implements this interface, and it is called once per row tap.
     */
    interface OnFundTransferAccountInfoProcessing
    {
        fun onListItemClick(view: View, fundTransferHistory: FundTransferHistory)
    }
}
