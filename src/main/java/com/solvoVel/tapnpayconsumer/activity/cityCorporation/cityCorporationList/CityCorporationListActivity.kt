/*
 * Fetches the list of city corporations through CityListViewModel, shows it in a RecyclerView, and
 * starts CityCorporationMenuActivity for the row the user taps. onCreate builds a progress dialog
 * the user cannot cancel, creates the model and view model, attaches the LiveData observers and
 * then starts the request. A successful result is bound as a list with its nulls removed, a
 * failure message is shown as a warning toast, and the progress flag shows or hides the dialog.
 * Each tapped row passes its ID and name to the next screen as string extras.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.CityCorporationMenuActivity
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.model.OnCityListGetting
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.model.OnCityListGettingImpl
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.model.data.CityCorpItem
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.model.data.CityCorpList
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter
import com.solvoVel.tapnpayconsumer.utils.Utils

import kotlinx.android.synthetic.main.activity_city_corporation_list.*

class CityCorporationListActivity : BaseActivityForTapNPayService() {

    private lateinit var progressDialog: ProgressDialog
    private lateinit var viewModel: CityListViewModel
    private lateinit var model: OnCityListGetting
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_corporation_list)
        // supportActionBar!! throws if the activity's theme provides no action bar.
        supportActionBar!!.title="Available City Corporation"

        // The dialog must be built before any observer fires, because progressDialog is lateinit
        // and reading it earlier would throw.
        progressDialog= ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        model = OnCityListGettingImpl()
        viewModel = ViewModelProvider(this)[CityListViewModel::class.java]

        setLiveDataListeners()
        // This runs on every onCreate, so a configuration change repeats the request even though
        // the retained view model already holds a result.
        viewModel.getCityCorporationList(model)
    }

    private fun setLiveDataListeners(){
        // Observers are bound to this activity's lifecycle, so values are delivered only while it
        // is started and are dropped once it is destroyed.
        viewModel.getCityCorporationListSuccessData.observe(this, object : Observer<CityCorpList>{
            override fun onChanged(t: CityCorpList) {
                // cityCorp!! throws if the parsed response has no list, and filterNotNull drops
                // null entries so the adapter gets only CityCorpItem values.
                setCityList(t.cityCorp!!.filterNotNull())
            }
        })

        viewModel.getCityCorporationListFailedData.observe(this, object : Observer<String>{
            override fun onChanged(t: String?) {
                // The message can be null, for example when the response envelope has no message
                // field.
                Utils.toastMessage(this@CityCorporationListActivity, t, MessageType.Warning)
            }

        })


        viewModel.cityListProgressbarLiveData.observe(this, object : Observer<Boolean>{
            override fun onChanged(t: Boolean) {
                // The view model posts true when the request starts and false after either
                // outcome.
                if (t)
                    progressDialog.show()
                else
                    progressDialog.dismiss()
            }

        })
    }

    // Runs on each success and builds a new layout manager, animator and adapter, so the previous
    // list is replaced rather than appended to.
    private fun setCityList(city: List<CityCorpItem>){
        cityCorporationList.layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        cityCorporationList.itemAnimator=DefaultItemAnimator()
        val adapter=UniversalRecyclerViewAdapter(this,
        city,
            R.layout.settingmenu_recyclerview_item,
            object :UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet{
                override fun onItemViewSet(viewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?, data: Any?, position: Int) {
                    // The cast assumes the adapter passes back the elements of city, and it throws
                    // for any other type.
                    val cityCorpListItem=data as CityCorpItem

                    viewHolder!!.itemView.findViewById<TextView>(R.id.settingsNameTV).text=cityCorpListItem.cityCorpName
                    // When the name has no mapped icon, getMenuIcon returns R.drawable.error and a
                    // generic city icon is used instead; if the name is null, toString() looks up
                    // the text "null".
                    if (Utils.getMenuIcon(cityCorpListItem.cityCorpName.toString())== R.drawable.error){
                        viewHolder.itemView.findViewById<ImageView>(
                            R.id.settingsIconIV).setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@CityCorporationListActivity,
                                    R.drawable.city_corporation
                                ))
                    }else{
                        // The icon lookup runs a second time here to fetch the matching drawable.
                        viewHolder.itemView.findViewById<ImageView>(
                            R.id.settingsIconIV).setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@CityCorporationListActivity,
                                    Utils.getMenuIcon(cityCorpListItem.cityCorpName.toString())
                                ))
                    }
                    // The click listener is set again on every bind so that a recycled row opens
                    // the item it currently shows.
                    viewHolder.itemView.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            val intent=Intent(applicationContext,CityCorporationMenuActivity::class.java)
                            // Both values are sent as strings, so a null ID or name arrives as the
                            // text "null".
                            intent.putExtra("CityCorpID", cityCorpListItem.cityCorpID.toString())
                            intent.putExtra("CityCorpName", cityCorpListItem.cityCorpName.toString())
                            startActivity(intent)
                        }
                    })
                }
            })
        cityCorporationList.adapter=adapter
    }
}
