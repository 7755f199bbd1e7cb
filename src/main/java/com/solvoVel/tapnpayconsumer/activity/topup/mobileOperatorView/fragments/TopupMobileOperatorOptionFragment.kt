/*
 * Shows a two-step picker for a mobile top-up: the user picks an operator, then one of that
 * operator's connection plans, and a Next button passes the choice to the host activity.
 * onCreateView sets up the view model, registers the LiveData observers and asks the view model to
 * load operator data. When the data arrives, the operator list is filled, and picking an operator
 * rebuilds the plan list from that operator's detail items. Four public string fields hold the
 * current selection between these callbacks and the Next click, and the host context must
 * implement SetOnNextClick.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.TopupMobileOperatorViewModel
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.OnMobileOperatorDoing
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.OnMobileOperatorDoingImpl
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data.DataItem
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data.DetailObjItem
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data.MobileOperatorModel
import com.solvoVel.tapnpayconsumer.activity.topup.model.data.UserTopupDataModel
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.SingleSelectionView
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter
import com.solvoVel.tapnpayconsumer.utils.Utils

import mehdi.sakout.fancybuttons.FancyButton

class TopupMobileOperatorOptionFragment : Fragment() {
    private lateinit var viewModel: TopupMobileOperatorViewModel
    private lateinit var  model : OnMobileOperatorDoing
    private lateinit var progressDialog: ProgressDialog
    private lateinit var setOnNextClick : SetOnNextClick
    /**
     * An empty string means "not chosen yet". The Next handler tests operatorName and
     * connectionType for emptiness, so these defaults block moving on until both lists have a
     * selection.
     */
    var operatorName : String = ""
    var connectionType : String = ""
    var shortCode : String = ""
    var productCode : String = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_topup_mobile_operator_option, container, false)
        viewModel = ViewModelProviders.of(this).get(TopupMobileOperatorViewModel::class.java)
        model = OnMobileOperatorDoingImpl()
        // These are cleared again each time the view is created, so a rebuilt view starts with no
        // selection, matching its freshly filled, unselected lists.
        operatorName = ""
        connectionType = ""
        shortCode = ""
        productCode = ""

        // Observers are registered before the load request below, so the progress flag and the
        // operator result from that request reach this fragment's handlers.
        setLiveDataListeners(view)
        // The hosting context is cast directly, so a host that does not implement SetOnNextClick
        // makes view creation fail with a ClassCastException.
        setOnNextClick = context as SetOnNextClick
        // Cancellation is disabled so the dialog stays up until the progress LiveData reports
        // false.
        progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        viewModel.getMobileOperatorData(model)
        view.findViewById<FancyButton>(R.id.topupNextButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // The operator is checked before the connection type, so with nothing selected
                // only the operator warning appears.
                if(operatorName.isNotEmpty())
                {
                  if(connectionType.isNotEmpty())
                  {
                      // Only the operator, plan and its two codes are known at this step. The
                      // other strings are passed empty and the amounts as 0.0.
                      var userTopupDataModel = UserTopupDataModel("", operatorName, connectionType, "","",shortCode, productCode,0.0, 0.0)
                      setOnNextClick.onNextClick(view!!, userTopupDataModel)
                  }
                    else {
                      Utils.toastMessage(context as Activity, "Please Select your connection type", MessageType.Warning)
                  }
                }
                else {
                    Utils.toastMessage(context as Activity, "Please Select your operator", MessageType.Warning)
                }
            }

        })

        return view
    }

    private fun setLiveDataListeners(view: View) {
        viewModel.getMobileOperatorSuccessfulData.observe(viewLifecycleOwner, object :
            Observer<MobileOperatorModel> {
            override fun onChanged(t: MobileOperatorModel?) {
                var mobileOperatorSSV = view.findViewById<SingleSelectionView>(R.id.mobileOperatorSSV)

                    // The payload is force-unwrapped and its data cast to an ArrayList of
                    // DataItem, so a null emission or a differently typed list fails here.
                    mobileOperatorSSV.setItemView(t!!.data as ArrayList<DataItem>, object : SingleSelectionView.OnRecyclerViewItemSingleViewSet{
                        override fun onSelectionItemViewSet(
                            universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?,
                            itemData: Any?,
                            position: Int
                        ) {

                            var rbTitleTV = universalViewHolder!!.itemView.findViewById<TextView>(R.id.rbTitleTV)
                            rbTitleTV.text = (itemData as DataItem).telcoName

                            var rbImageIV = universalViewHolder.itemView.findViewById<ImageView>(R.id.rbImageIV)
                            // The skitto drawable is the fallback for any name the when block does
                            // not match. Matching is exact and case-sensitive, so "GP" gets the
                            // Grameen logo but "gp" gets skitto.
                            var id : Int = R.drawable.skitto
                            when(itemData.telcoName)
                            {
                                "Teletalk" -> {
                                    id = R.drawable.teletalk
                                }

                                "Banglalink" -> {
                                    id = R.drawable.bangla_link
                                }

                                "GP" -> {
                                    id = R.drawable.grameen
                                }

                                "Robi" -> {
                                    id = R.drawable.robi
                                }

                                "Airtel" -> {
                                    id = R.drawable.airtel
                                }




                            }
                           // When the fragment has no context, the let yields null and the image
                           // is cleared instead of set.
                           rbImageIV.setImageDrawable(getContext()?.let { ContextCompat.getDrawable(it, id) })
                        }
                    })

                    requireView().findViewById<SingleSelectionView>(R.id.mobileOperatorSSV).setOnSelectedItem(object: SingleSelectionView.OnSelectedItem{
                        override fun onItemSelect(view: View?, position: Int, itemData: Any?) {
                            // Picking an operator clears the plan fields, so a plan chosen under a
                            // previous operator cannot be submitted with the new one.
                            operatorName = ((itemData as DataItem).telcoName).toString()
                            connectionType = ""
                            shortCode = ""
                            productCode = ""
                            var list = itemData.detailObj as ArrayList<DetailObjItem>
                            // The plan section title is hidden when the operator has no detail
                            // items. In that case connectionType stays empty and Next shows the
                            // connection-type warning.
                            requireView().findViewById<TextView>(R.id.connectionTypeSSVTitle).visibility = if(list.size > 0) View.VISIBLE else View.GONE
                            // The plan list is rebuilt on every operator selection, replacing the
                            // rows of the previously chosen operator.
                            requireView().findViewById<SingleSelectionView>(R.id.connectionTypeSSV).setItemView(list, object :
                                SingleSelectionView.OnRecyclerViewItemSingleViewSet{
                                override fun onSelectionItemViewSet(
                                    universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?,
                                    itemData: Any?,
                                    position: Int
                                ) {

                                    universalViewHolder!!.itemView.findViewById<TextView>(R.id.titleTV).text = (itemData as DetailObjItem).plan

                                }

                            })

                            // The plan selection listener is also re-attached on each operator
                            // selection, so it always writes into the current operator's choice.
                            requireView().findViewById<SingleSelectionView>(R.id.connectionTypeSSV).setOnSelectedItem(object : SingleSelectionView.OnSelectedItem{
                                override fun onItemSelect(view: View?, position: Int, itemData: Any?) {

                                    // These three values are what the Next handler places into
                                    // UserTopupDataModel as connection type, short code and
                                    // product code.
                                    connectionType = (itemData as DetailObjItem).plan.toString()
                                    shortCode = itemData.prodShortCode.toString()
                                    productCode = itemData.productCode.toString()
                                    // Reset every row to black, then highlight the selected one in white
                                    val recyclerView = view as RecyclerView
                                    for(index in 0 until recyclerView.childCount)
                                    {
                                        (recyclerView.getChildAt(index) as TextView).setTextColor(Color.BLACK)
                                    }
                                    (recyclerView.findViewHolderForAdapterPosition(position)!!.itemView as TextView).setTextColor(Color.WHITE)
                                }

                            })
                        }

                    })

           }

        })

        viewModel.getMobileOperatorFailedData.observe(viewLifecycleOwner, object : Observer<String>{
            override fun onChanged(t: String?) {

            }

        })

        // The dialog shows on true and is dismissed on false. The value is force-unwrapped, so a
        // null emission would throw.
        viewModel.mobileOperatorProgressBarLiveData.observe(viewLifecycleOwner, object : Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
               if(t!!)
                   progressDialog.show() else progressDialog.dismiss()
            }

        })


    }

    /**
     * Implemented by the host activity. It receives the Next button view and the assembled
     * selection once both an operator and a connection type are chosen.
     */
    interface SetOnNextClick{
        fun onNextClick(view: View, userTopupDataModel: UserTopupDataModel)
    }

}
