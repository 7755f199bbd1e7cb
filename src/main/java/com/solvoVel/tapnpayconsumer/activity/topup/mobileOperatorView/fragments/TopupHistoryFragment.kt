/*
 * Shows the user's past top-ups as a list fed by the recent-phone-number LiveData of
 * TopupMobileOperatorViewModel. onCreateView inflates the layout, gets the view model, sets up the
 * RecyclerView and takes the host context as the click callback before it registers the observer.
 * Each emission installs a fresh UniversalRecyclerViewAdapter that binds TopupHistory rows and
 * switches between the list and the error view. Row taps reach the host through
 * SetOnListItemClick.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.TopupMobileOperatorViewModel
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.OnMobileOperatorDoing
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.OnMobileOperatorDoingImpl
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.entity.TopupHistory
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter

import kotlinx.android.synthetic.main.fragment_topup_history.view.*
import kotlinx.android.synthetic.main.recent_topup_row_item.view.*

class TopupHistoryFragment : Fragment() {

    private lateinit var viewModel: TopupMobileOperatorViewModel
    private lateinit var model: OnMobileOperatorDoing

    // Assigned in onCreateView by casting the host context, so a host that does not implement
    // SetOnListItemClick makes inflation throw ClassCastException.
    lateinit var setOnListItemClick: SetOnListItemClick

    // Receives the tapped row view together with the TopupHistory bound to it.
    interface SetOnListItemClick {
        fun onListItemClick(
            view: View?,
            topupHistory: TopupHistory
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_topup_history, container, false)

        // Global variables
        viewModel = ViewModelProviders.of(this).get(TopupMobileOperatorViewModel::class.java)
        model = OnMobileOperatorDoingImpl()

        // View Initialized
        view.recentTopupNumberRV.layoutManager = LinearLayoutManager(context)
        // Tells the RecyclerView that its own size does not change when the adapter contents
        // change.
        view.recentTopupNumberRV.setHasFixedSize(true)

        // Row clicks are delivered to the host context
        setOnListItemClick = context as SetOnListItemClick

        // Set Live Listener
        setLiveDataListeners(view)
        return view
    }


    private fun setLiveDataListeners(view: View) {
        // Tied to viewLifecycleOwner so the observer stops when the view is destroyed. Every
        // emission replaces the whole adapter instead of updating rows.
        viewModel.getAllRecentPhoneNumber.observe(viewLifecycleOwner, Observer {
            view.recentTopupNumberRV.adapter = UniversalRecyclerViewAdapter(
                context,
                it,
                R.layout.recent_topup_row_item,
                UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet {
                    holder,
                    data,
                    position ->
                    val rowView = holder.itemView

                    // The adapter passes items untyped, so this cast fails for anything but
                    // TopupHistory. After it, data is smart-cast for the following lines.
                    rowView.mobileNumberTV.text = (data as TopupHistory).phoneNumber
                    rowView.historyDateTV.text = data.topupDate
                    rowView.historyTimeTV.text = data.topUpTime
                    // U+09F3 is the Bengali taka sign, so an amount of 50 displays as "Amt: 50"
                    // followed by that sign.
                    rowView.historyAmountTV.text = "Amt: " + data.amount + "\u09F3"

                    // Names match exactly and case-sensitively. Any other value, such as "grameen"
                    // or null, falls back to the skitto drawable.
                    val drawableId = when (data.operatorName) {
                        "Teletalk" -> R.drawable.teletalk
                        "Banglalink" -> R.drawable.bangla_link
                        "GP" -> R.drawable.grameen
                        "Robi" -> R.drawable.robi
                        "Airtel" -> R.drawable.airtel
                        else -> R.drawable.skitto
                    }
                    // When the fragment has no context, the result is null, so the row gets no
                    // image.
                    rowView.recentPhoneNumOperatorIV.setImageDrawable(
                        context?.let { ContextCompat.getDrawable(it, drawableId) }
                    )

                    // The lambda captures this row's data, so the tap reports the item that was
                    // bound here.
                    rowView.setOnClickListener { rowSubView ->
                        setOnListItemClick.onListItemClick(rowSubView, data)
                    }

                }
            )

            // An empty list hides the RecyclerView and shows the error view instead; rows bring it back.
            if (it.size < 1) {
                view.recentTopupNumberRV.visibility = View.GONE
                view.errorViewLL.visibility = View.VISIBLE
            } else {
                view.recentTopupNumberRV.visibility = View.VISIBLE
                view.errorViewLL.visibility = View.GONE
            }
        })
    }
}
