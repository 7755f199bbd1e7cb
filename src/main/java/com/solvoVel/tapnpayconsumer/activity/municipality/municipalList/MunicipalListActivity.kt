/*
 * Shows the municipalities returned by a view model as a tappable list, and opens the menu screen
 * for the one picked. onCreate builds a blocking progress dialog, makes the model and view model,
 * attaches the observers and only then starts the load. The view model reports back through three
 * LiveData streams: the parsed list fills the RecyclerView, a failure text becomes a warning
 * toast, and a progress flag shows or dismisses the dialog.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalList

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.model.OnMunicipalListGetting
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.model.OnMunicipalListGettingImpl
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.model.data.MunicipalityList
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.model.data.MunicipalsListItem
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalMenu.MunicipalMenuActivity
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter
import com.solvoVel.tapnpayconsumer.utils.Utils

import kotlinx.android.synthetic.main.activity_municipal_list.*
import kotlinx.android.synthetic.main.settingmenu_recyclerview_item.view.*

class  MunicipalListActivity : BaseActivityForTapNPayService() {

    // Made non-cancelable in onCreate, so it stays up until the view model posts false on its
    // progress stream.
    private lateinit var progressDialog: ProgressDialog

    private lateinit var viewModel: MunicipalListViewModel

    private lateinit var model: OnMunicipalListGetting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_municipal_list)
        // Needs a theme that supplies an action bar; the !! throws if there is none.
        supportActionBar!!.setTitle("Available Municipality")


        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        model = OnMunicipalListGettingImpl()

        // The view model is scoped to this activity, but onCreate calls getMunicipalList on every
        // run, so a recreated activity loads the list again.
        viewModel = ViewModelProvider(this).get(MunicipalListViewModel::class.java)
        setLiveDataListeners()
        viewModel.getMunicipalList(model)
    }

    private fun setLiveDataListeners() {
        viewModel.getMunicipalListSuccessData.observe(this, object : Observer<MunicipalityList> {
            override fun onChanged(cityCorp: MunicipalityList) {
                // A parsed response whose municipalsList is null throws here instead of showing an
                // empty list.
                setCityList(cityCorp.municipalsList!!)
            }
        })
        viewModel.getMunicipalListFailedData.observe(this, object : Observer<String> {
            override fun onChanged(errorMessage: String?) {
                Utils.toastMessage(this@MunicipalListActivity, errorMessage, MessageType.Warning)
            }
        })
        viewModel.municipalListProgressbarLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(isProgressBarShow: Boolean) {
                if (isProgressBarShow) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })
    }

    // Each success result replaces the layout manager and the adapter, so the list is rebuilt and
    // not updated in place.
    private fun setCityList(cityCorp: List<MunicipalsListItem>) {
        municipalList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        municipalList.itemAnimator = DefaultItemAnimator()
        municipalList.adapter = UniversalRecyclerViewAdapter(this, cityCorp,
                R.layout.settingmenu_recyclerview_item,
                object : UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet {
                    override fun onItemViewSet(universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?, itemData: Any?, position: Int) {
                        // The cast to MunicipalsListItem also smart-casts itemData for the rest of
                        // this block, so the later lines read its fields directly.
                        universalViewHolder!!.itemView.settingsNameTV.text =
                                (itemData as MunicipalsListItem).municipalName

                        // When the name lookup returns R.drawable.error, the generic municipality
                        // icon is shown. Any other result is used as the icon, which makes the
                        // lookup run a second time.
                        if (Utils.getMenuIcon(itemData.municipalName.toString()) == R.drawable.error){
                            universalViewHolder.itemView.settingsIconIV.setImageDrawable(
                                    ContextCompat.getDrawable(this@MunicipalListActivity,
                                            R.drawable.municipality)
                            )
                        }
                        else{
                            universalViewHolder.itemView.settingsIconIV.setImageDrawable(
                                    ContextCompat.getDrawable(this@MunicipalListActivity,
                                        Utils.getMenuIcon(itemData.municipalName.toString()))
                            )
                        }


                        // The listener is set again on every bind, so a recycled row opens the
                        // municipality it now shows.
                        universalViewHolder.itemView.setOnClickListener {

                            val intent = Intent(applicationContext, MunicipalMenuActivity::class.java)
                            // toString turns a null ID or name into the text "null" before it is
                            // passed to MunicipalMenuActivity.
                            intent.putExtra("MunicipalID", itemData.municipalID.toString())
                            intent.putExtra("MunicipalName", itemData.municipalName.toString())
                            startActivity(intent)
                        }
                    }
                })
    }
}
