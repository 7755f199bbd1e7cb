/*
 * Gathers a mobile number, an operator and a connection plan for a top-up, then starts
 * TopupAmountAndServiceActivity with them packed into one UserTopupDataModel extra. Observers on
 * the view model's live data fill the operator selection view and the recent top-up list. The
 * selection callbacks write into this activity's mutable string fields, and the Next button reads
 * and checks those fields. A number can also come from the contacts picker, which is cleaned up
 * before it reaches the phone field. initViews must run before setLiveDataListeners, because the
 * observers use progressDialog and viewModel, which are only assigned there.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.TopupAmountAndServiceActivity
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.OnMobileOperatorDoing
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.OnMobileOperatorDoingImpl
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data.DataItem
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data.DetailObjItem
import com.solvoVel.tapnpayconsumer.activity.topup.model.data.UserTopupDataModel
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.entity.TopupHistory
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.SingleSelectionView
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter
import com.solvoVel.tapnpayconsumer.utils.Utils

import kotlinx.android.synthetic.main.activity_topup.*
import kotlinx.android.synthetic.main.recent_topup_row_item.view.*

class TopupMobileOperatorActivity : BaseActivityForTapNPayService() {
    private lateinit var progressDialog: ProgressDialog
    private lateinit var viewModel: TopupMobileOperatorViewModel
    private lateinit var model: OnMobileOperatorDoing
    companion object{
        /**
         * Extra key under which the UserTopupDataModel is put on the intent that starts the amount
         * screen.
         */
        const val USER_TOPUP_DATA="userTopupData"
    }
    // Current selection state shared by the callbacks below. operatorName is set by the operator
    // callback. connectionType, shortCode and productCode are set by the plan callback and are
    // reset whenever the operator changes. mobileNum is only read from the field when Next is
    // pressed.
    var mobileNum="";var operatorName="";var connectionType="";var shortCode="";var productCode="";private var recentNumberPicked=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup)
        // The `!!` throws if the activity's theme provides no action bar.
        this.supportActionBar!!.title="Mobile Top-Up"
        initViews()
        setLiveDataListeners()

    }

    private fun initViews() {
        // The dialog is not cancelable, so the user cannot dismiss it while loading. Only the
        // progress live data shows or hides it.
        progressDialog= ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes.
        viewModel= ViewModelProviders.of(this).get(TopupMobileOperatorViewModel::class.java)
        model= OnMobileOperatorDoingImpl()
        recentPhoneNumberRV.layoutManager= LinearLayoutManager(this)
        recentPhoneNumberRV.setHasFixedSize(true)
        phoneBookIV.setOnClickListener {
            // The phone content type makes the picker return a URI to a phone row that has a
            // NUMBER column. Request code 100 is matched again in onActivityResult.
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(intent, 100)
        }
        nextButton.setOnClickListener {
            // Checks run in order: number, then operator, then connection type. The first empty
            // one shows a warning and stops the click. Only when all three pass is the next screen
            // started.
            mobileNum=phoneNumberET.text.toString()
            if(mobileNum.isNullOrEmpty()){
               Utils.toastMessage(this,"Please Enter phone number.",MessageType.Warning)
                return@setOnClickListener
            }
            if(operatorName.isNullOrEmpty()){
                Utils.toastMessage(this,"Please Select your operator",MessageType.Warning)
                return@setOnClickListener
            }
            if(connectionType.isNullOrEmpty()){
                Utils.toastMessage(this,"Please Select your connection type",MessageType.Warning)
                return@setOnClickListener
            }else{
                // Only the fields chosen on this screen are filled. The other constructor
                // arguments are passed as empty strings and 0.0.
                val userDataModel= UserTopupDataModel(mobileNum, operatorName, connectionType, "", "", shortCode, productCode, 0.0, 0.0)
                startActivity(Intent(this,TopupAmountAndServiceActivity::class.java).putExtra(USER_TOPUP_DATA,userDataModel))
            }
        }
        // Results come back through the observers registered in setLiveDataListeners. LiveData
        // hands an observer its latest value when it starts observing, so those observers still
        // receive data that arrived earlier.
        viewModel.getMobileOperatorData(model)
        phoneNumberET.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An 11-character entry shows the operator choices and hides the recent list, and
                // an empty field does the reverse. Lengths from 1 to 10 leave the current
                // visibility unchanged. The `!!` throws if the watcher gets a null sequence.
                if (s!!.length == 11) {
                    operatorInfoLL.visibility = VISIBLE
                    recentTopupDataLL.visibility = GONE

                }
                if (s.length == 0) {
                    operatorInfoLL.visibility = GONE
                    recentTopupDataLL.visibility = VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    private fun setLiveDataListeners() {

        viewModel.getMobileOperatorSuccessfulData.observe(this, Observer {
            // Each operator row gets a logo picked by telcoName. Any name not listed, including
            // null, falls back to the skitto drawable.
            mobileOperatorSSV.setItemView(it.data as ArrayList<*>,object :SingleSelectionView.OnRecyclerViewItemSingleViewSet{
                override fun onSelectionItemViewSet(universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder, itemData: Any?, position: Int) {
                    val telcoName=(itemData as DataItem).telcoName
                    val drawable = when (telcoName) {
                        "Banglalink" -> R.drawable.bangla_link
                        "Teletalk" -> R.drawable.teletalk
                        "GP" -> R.drawable.grameen
                        "Robi" -> R.drawable.robi
                        "Airtel" -> R.drawable.airtel
                        else -> R.drawable.skitto
                    }
                    universalViewHolder.itemView.findViewById<ImageView>(R.id.rbImageIV).setImageDrawable(ContextCompat.getDrawable(this@TopupMobileOperatorActivity,drawable))
                    // When the last operator row is bound, the operator section is hidden again.
                    // It stays hidden until the text watcher sees 11 characters.
                    if (position == it.data.size - 1) {
                        val operatorInfoLL = findViewById<LinearLayout>(R.id.operatorInfoLL)
                        operatorInfoLL.visibility = GONE
                    }

                }
            })
            mobileOperatorSSV.setOnSelectedItem(object :SingleSelectionView.OnSelectedItem{
                override fun onItemSelect(recyclerView: View?, position: Int, dataItem: Any?) {
                    // Clearing the plan fields here stops a plan chosen under the previous
                    // operator from being sent with the new one. The `!!` on detailObj throws if
                    // the operator has no plan list.
                    operatorName = (dataItem as DataItem).telcoName.toString()
                    connectionType=""
                    shortCode=""
                    productCode=""
                    val plans= dataItem.detailObj!!
                    // The plan title is shown only when this operator has at least one plan.
                    if (plans.size > 0) {
                        connectionTypeSSVTitle.visibility = VISIBLE
                    } else {
                        connectionTypeSSVTitle.visibility = GONE
                    }
                    // The plan list is rebound on every operator selection, so it always holds
                    // only the current operator's plans.
                    connectionTypeSSV.setItemView(plans as ArrayList<*>,object:SingleSelectionView.OnRecyclerViewItemSingleViewSet{
                        override fun onSelectionItemViewSet(universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?, it: Any?, position: Int) {
                            universalViewHolder!!.itemView.findViewById<TextView>(R.id.titleTV).text = (it as DetailObjItem).plan
                        }

                    })
                    connectionTypeSSV.setOnSelectedItem(object :SingleSelectionView.OnSelectedItem{
                        override fun onItemSelect(recyclerView: View?, position: Int, it: Any?) {
                            // The plan, its short code and its product code are stored together.
                            // Next only checks connectionType, but all three are copied into the
                            // model.
                            connectionType=(it as DetailObjItem).plan.toString()
                            shortCode=it.prodShortCode.toString()
                            productCode=it.productCode.toString()
                            // Every child currently laid out is painted black, then the child at
                            // the selected position is painted white. Each child is cast to
                            // TextView, so every plan row must be a TextView.
                            val view = recyclerView as RecyclerView
                            val count = view.childCount
                            for (i in 0 until count) {
                                val row = view.getChildAt(i) as TextView
                                row.setTextColor(Color.BLACK)
                            }
                            val selectedRow = view.getChildAt(position) as TextView
                            selectedRow.setTextColor(Color.WHITE)
                        }

                    })
                }
            })
        })

        viewModel.getMobileOperatorFailedData.observe(this, Observer {

        })

        viewModel.mobileOperatorProgressBarLiveData.observe(this,Observer{
            // true shows the blocking dialog and false dismisses it.
            if (it){
                progressDialog.show()
            }else{
                progressDialog.dismiss()
            }
        })

        // A new adapter replaces the old one on each emission, so the list always mirrors the
        // latest history. Each row shows the number, date, time and amount, plus an operator logo
        // chosen by the same name mapping used for the operator rows.
        viewModel.getAllRecentPhoneNumber.observe(this, Observer {list ->
            recentPhoneNumberRV.adapter = UniversalRecyclerViewAdapter(this, list, R.layout.recent_topup_row_item, object : UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet {
                override fun onItemViewSet(universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?, it: Any?, position: Int) {
                    val rowModel=(it as TopupHistory)
                    universalViewHolder!!.itemView.mobileNumberTV.text = rowModel.phoneNumber
                    universalViewHolder.itemView.historyDateTV.text=rowModel.topupDate
                    universalViewHolder.itemView.historyTimeTV.text=rowModel.topUpTime
                    universalViewHolder.itemView.historyAmountTV.text="Amt: "+rowModel.amount+"\u09f3"
                    val operator=rowModel.operatorName.toString()
                    val  img=when(operator){
                        "Banglalink"->R.drawable.bangla_link
                        "Teletalk"->R.drawable.teletalk
                        "GP"->R.drawable.grameen
                        "Robi"->R.drawable.robi
                        "Airtel"->R.drawable.airtel
                        else->R.drawable.skitto
                    }
                    universalViewHolder.itemView.recentPhoneNumOperatorIV.setImageDrawable(ContextCompat.getDrawable(this@TopupMobileOperatorActivity,img))
                    // Tapping a row fills the phone field, which also fires the text watcher, so
                    // an 11-character number switches to the operator view. It then selects the
                    // operator whose name matches the row.
                    universalViewHolder.itemView.setOnClickListener {
                        phoneNumberET.setText(rowModel.phoneNumber)
                        mobileOperatorSSV.selectByName(rowModel.operatorName)
                        recentNumberPicked=true
                    }
                }

            })
        })
    }
    @SuppressLint("Recycle")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the contacts picker started with code 100 is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            var number:String?=null
            if (phoneNumberET != null) {
                // The `!!` on data and on its URI throw if the picker returned no URI.
                val uri = data!!.data
                val cursor = contentResolver.query(uri!!, null, null, null, null)
                // Every row is read and the last NUMBER value wins. The `number!!` below needs at
                // least one row.
                while (cursor!!.moveToNext()) {
                     number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                }
                // The cursor is closed here by hand, after every row has been read.
                cursor.close()
                // A number with no "+", "-" or space that does not start with "88" is used as is.
                // Any other number goes through the stripping branch, and an empty number also
                // takes that branch.
                if (number!!.isNotEmpty() && !number.contains("+") && !number.contains("-") && !number.contains(" ") && !number.startsWith("88")) {
                    phoneNumberET.setText(number)
                } else {
                    // Strip "+", "-", spaces and a leading "88" country code
                    var stripped = if (number.contains("+")) number.replace("+", "") else number
                    stripped = if (stripped.contains("-")) stripped.replace("-", "") else stripped
                    stripped = if (stripped.contains(" ")) stripped.replace(" ", "") else stripped
                    stripped = if (stripped.startsWith("88")) stripped.removePrefix("88") else stripped
                    phoneNumberET.setText(stripped)
                }
            }
        }
    }
}
