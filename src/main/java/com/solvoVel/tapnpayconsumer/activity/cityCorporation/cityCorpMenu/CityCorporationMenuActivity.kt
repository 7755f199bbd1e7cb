/*
 * Drives a city corporation bill payment by walking a server-supplied menu tree and then building
 * a form for the chosen biller. onCreate asks the view model for the main menu. Each LiveData
 * observer then fills one of four cascading spinners or draws the input form. Choosing a "P" item
 * requests the next menu level, and choosing a "C" item requests the input fields for its
 * billerCode. While this happens, billType, subMenu1..3 and billerCode record the current path.
 * drawInputField builds one EditText per screen item, and the submit button checks the mandatory
 * values before starting CityCorporationBillDetailsInfoActivity with a CityBillConfirmInfoModel.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.CityCorporationBillDetailsInfoActivity
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillConfirmInfoModel
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.OnCityMenuGetting
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.OnCityMenuGettingImpl
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationInputField
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationMainMenu
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationSubMenu
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.MainMenuItem
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.ScreenItem
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils
import com.tiper.MaterialSpinner
import com.whiteelephant.monthpicker.MonthPickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_city_corporation_menu.*

import org.json.JSONException
import org.json.JSONObject

/**
 * One activity instance holds the whole cascade state, so every spinner listener reads and writes
 * the same selection fields.
 */
class CityCorporationMenuActivity : BaseActivityForTapNPayService() {

    /**
     * Must hold integer text, because submit converts it with toInt() when building the confirm
     * model.
     */
    private var cityCorpId = ""
    private var cityCorpName = ""
    private lateinit var progressDialog: ProgressDialog
    private lateinit var viewModel : CityCorpMenuViewModel
    private lateinit var model: OnCityMenuGetting
    /**
     * Starts at -1. A "P" choice on the main menu sets it to 0, and each sub-menu response then
     * recomputes it from the depth of its menu ids.
     */
    var level = -1
    /**
     * billType and subMenu1..3 are the menu names along the chosen path and are passed on to the
     * confirm model. Changing a higher spinner clears every lower one.
     */
    var billType = ""
    var subMenu1 = ""
    var subMenu2 = ""
    var subMenu3 = ""
    /**
     * Empty until a "C" item is picked. Any new pick first clears it, so a stale code is never
     * sent with a new path.
     */
    var billerCode = ""

    /**
     * Built again by each drawInputField call, in the same order as the screen list, so
     * inputFields[i] always pairs with screen[i] at submit.
     */
    private lateinit var inputFields: ArrayList<EditText>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_corporation_menu)
        supportActionBar!!.title = "City Corporation Bill"

        // The !! throws if the launching Intent lacks either extra, so both "CityCorpID" and
        // "CityCorpName" must be supplied.
        cityCorpId = intent.getStringExtra("CityCorpID")!!
        cityCorpName = intent.getStringExtra("CityCorpName")!!

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

        // The same model instance is handed to every view model request below.
        model = OnCityMenuGettingImpl()
        viewModel = ViewModelProvider(this).get(CityCorpMenuViewModel::class.java)

        // Observers are registered here, before the first request is sent.
        setLiveDataListeners()

        // Load the city corporation main menu
        viewModel.getCityMainMenu(cityCorpId,model)

    }

    private fun setLiveDataListeners(){
        // The main menu list fills the top spinner. Picking an item hides and clears all three
        // sub-menu spinners and the submit button, then starts the path again from that item's
        // menuName.
        viewModel.getCityMainMenuSuccessData.observe(this, Observer<CityCorporationMainMenu> {
            cityMainMenuMS.setAdapter(CityMainMenuSpinnerAdapter(this, it.mainMenu!!))
            cityMainMenuMS.setOnItemClickListener(object : MaterialSpinner.OnItemClickListener {
                override fun onItemClick(parent: MaterialSpinner, view: View?, position: Int, id: Long) {
                    if (citySubMenuMS.visibility == View.VISIBLE){
                        citySubMenuMS.editText!!.setText("")
                        citySubMenuMS.visibility = View.GONE
                    }
                    if (citySubMenu1MS.visibility == View.VISIBLE){
                        citySubMenu1MS.editText!!.setText("")
                        citySubMenu1MS.visibility = View.GONE
                    }
                    if (citySubMenu2MS.visibility == View.VISIBLE){
                        citySubMenu2MS.editText!!.setText("")
                        citySubMenu2MS.visibility = View.GONE
                    }
                    if (submitButton.visibility == View.VISIBLE){
                        submitButton.visibility = View.GONE
                    }
                    billType = it.mainMenu!![position]!!.menuName!!
                    subMenu1 = ""
                    subMenu2 = ""
                    subMenu3 = ""
                    billerCode = ""

                    // "P" marks an item with children, so the next level is fetched and the first
                    // sub spinner is revealed. "C" marks a leaf that carries a billerCode, so its
                    // form fields are fetched. Any other type only shows a warning.
                    when(it.mainMenu!![position]!!.type!!){
                        "P"-> {
                            // This 0 is temporary, because the sub-menu observer overwrites level
                            // from the depth of the returned ids.
                            level = 0
                            viewModel.getCitySubMenu(cityCorpId,it.mainMenu!![position]!!.menuID!!,model)
                            citySubMenuMS.visibility = View.VISIBLE
                        }
                        "C"-> {
                            //get billerCode in listItem at position and get all inputfield
                            billerCode = it.mainMenu!![position]!!.billerCode!!
                            viewModel.getCityAllInputField(cityCorpId, billerCode,model)
                        }
                        else-> Utils.toastMessage(this@CityCorporationMenuActivity,"System error!!! invalid type found.", MessageType.Warning)
                    }
                }
            })
        })

        // A failed main menu load hides the sub spinners and clears the path names, so no partial
        // selection survives.
        viewModel.getCityMainMenuFailedData.observe(this, Observer<String> {
            Utils.toastMessage(this, it, MessageType.Warning)

            if (citySubMenuMS.visibility == View.VISIBLE){
                citySubMenuMS.visibility = View.GONE
            }
            if (citySubMenu1MS.visibility == View.VISIBLE){
                citySubMenu1MS.visibility = View.GONE
            }
            if (citySubMenu2MS.visibility == View.VISIBLE){
                citySubMenu2MS.visibility = View.GONE
            }

            billType = ""
            subMenu1 = ""
            subMenu2 = ""
            subMenu3 = ""
        })

        viewModel.getCitySubMenuSuccessData.observe(this, Observer<CityCorporationSubMenu>{

            // The menu depth is given by the number of dot-separated parts of the menu id
            level =  it.submenu!![0]!!.menuID!!.toString().split(".").size-1

            if (level == 2){
                citySubMenuMS.setAdapter(CityMainMenuSpinnerAdapter(this, it.submenu!!))
                citySubMenuMS.setOnItemClickListener(object : MaterialSpinner.OnItemClickListener {
                    override fun onItemClick(parent: MaterialSpinner, view: View?, position: Int, id: Long) {
                        // Only the levels below this spinner are reset, with the drawn form's
                        // submit button and billerCode; billType from the main menu is kept.
                        if (citySubMenu1MS.visibility == View.VISIBLE){
                            citySubMenu1MS.editText!!.setText("")
                            citySubMenu1MS.visibility = View.GONE
                        }
                        if (citySubMenu2MS.visibility == View.VISIBLE){
                            citySubMenu2MS.editText!!.setText("")
                            citySubMenu2MS.visibility = View.GONE
                        }

                        subMenu1 = it.submenu!![position]!!.menuName!!
                        subMenu2 = ""
                        subMenu3 = ""
                        submitButton.visibility = View.GONE
                        billerCode = ""
                        when(it.submenu!![position]!!.type!!){
                            "P"-> {
                                viewModel.getCitySubMenu(cityCorpId, it.submenu!![position]!!.menuID!!,model)
                                citySubMenu1MS.visibility = View.VISIBLE
                            }
                            "C"-> {
                                //get billerCode in listItem at position and get all inputfield
                                billerCode = it.submenu!![position]!!.billerCode!!
                                viewModel.getCityAllInputField(cityCorpId, billerCode,model)
                            }
                            else-> Utils.toastMessage(this@CityCorporationMenuActivity,"System error!!! invalid type found.", MessageType.Warning)
                        }
                    }
                })
            }else if (level == 3){
                // Same pattern one level deeper: a choice here clears only citySubMenu2MS and
                // subMenu3, keeping billType and subMenu1.
                citySubMenu1MS.setAdapter(CityMainMenuSpinnerAdapter(this, it.submenu!!))
                citySubMenu1MS.setOnItemClickListener(object : MaterialSpinner.OnItemClickListener {
                    override fun onItemClick(parent: MaterialSpinner, view: View?, position: Int, id: Long) {
                        if (citySubMenu2MS.visibility == View.VISIBLE){
                            citySubMenu2MS.editText!!.setText("")
                            citySubMenu2MS.visibility = View.GONE
                        }
                        subMenu2 = it.submenu!![position]!!.menuName!!
                        subMenu3 = ""
                        submitButton.visibility = View.GONE
                        billerCode = ""
                        when(it.submenu!![position]!!.type!!){
                            "P"-> {
                                viewModel.getCitySubMenu(cityCorpId,it.submenu!![position]!!.menuID!!,model)
                                citySubMenu2MS.visibility = View.VISIBLE
                            }
                            "C"-> {
                                //get billerCode in listItem at position and get all inputfield
                                billerCode = it.submenu!![position]!!.billerCode!!
                                viewModel.getCityAllInputField(cityCorpId, billerCode,model)
                            }
                            else-> Utils.toastMessage(this@CityCorporationMenuActivity,"System error!!! invalid type found.", MessageType.Warning)
                        }
                    }
                })
            }else if (level == 4){
                // The deepest spinner has nothing below it to reset. A "P" item here still
                // requests another level, but no further spinner is revealed, and its response is
                // routed by its own id depth.
                citySubMenu2MS.setAdapter(CityMainMenuSpinnerAdapter(this, it.submenu!!))
                citySubMenu2MS.setOnItemClickListener(object : MaterialSpinner.OnItemClickListener {
                    override fun onItemClick(parent: MaterialSpinner, view: View?, position: Int, id: Long) {
                        subMenu3 = it.submenu!![position]!!.menuName!!
                        submitButton.visibility = View.GONE
                        billerCode = ""
                        when(it.submenu!![position]!!.type!!){
                            "P"-> {
                                viewModel.getCitySubMenu(cityCorpId,it.submenu!![position]!!.menuID!!,model)
                            }
                            "C"-> {
                                //get billerCode in listItem at position and get all inputfield
                                billerCode = it.submenu!![position]!!.billerCode!!
                                viewModel.getCityAllInputField(cityCorpId, billerCode,model)
                            }
                            else-> Utils.toastMessage(this@CityCorporationMenuActivity,"System error!!! invalid type found.", MessageType.Warning)
                        }
                    }
                })
            }else{
                Utils.toastMessage(this,"System error!!! Sub menu not found.", MessageType.Warning)
            }

        })

        // Handles both the "no data" and the failed sub-menu outcomes the same way. All sub
        // spinners are hidden and the path names cleared, so the user must choose again from the
        // main menu.
        viewModel.getCitySubMenuNoDataFound.observe(this, Observer<String> {
            Utils.toastMessage(this, it, MessageType.Warning)
            if (citySubMenuMS.visibility == View.VISIBLE){
                citySubMenuMS.visibility = View.GONE
            }
            if (citySubMenu1MS.visibility == View.VISIBLE){
                citySubMenu1MS.visibility = View.GONE
            }
            if (citySubMenu2MS.visibility == View.VISIBLE){
                citySubMenu2MS.visibility = View.GONE
            }

            billType = ""
            subMenu1 = ""
            subMenu2 = ""
            subMenu3 = ""
        })

        viewModel.getCitySubMenuFailedData.observe(this, Observer<String> {
            Utils.toastMessage(this, it, MessageType.Warning)
            if (citySubMenuMS.visibility == View.VISIBLE){
                citySubMenuMS.visibility = View.GONE
            }
            if (citySubMenu1MS.visibility == View.VISIBLE){
                citySubMenu1MS.visibility = View.GONE
            }
            if (citySubMenu2MS.visibility == View.VISIBLE){
                citySubMenu2MS.visibility = View.GONE
            }

            billType = ""
            subMenu1 = ""
            subMenu2 = ""
            subMenu3 = ""
        })

        // A successful field list replaces whatever form is shown with one built from its screen
        // items.
        viewModel.getCityAllInputFieldSuccessData.observe(this, Observer<CityCorporationInputField>{
            drawInputField(it.screen!!)
        })

        viewModel.getCityAllInputFieldFailedData.observe(this, Observer<String>{
            Utils.toastMessage(this,it, MessageType.Warning)
        })

        // The view model toggles this flag around its requests. The dialog is not cancelable, so
        // the user waits for each response.
        viewModel.cityMenuProgressbarLiveData.observe(this, Observer<Boolean>{
            if (it){
                progressDialog.show()
            }else{
                progressDialog.dismiss()
            }
        })
    }

    /**
     * Lays out, for each screen item, a row with its label and an asterisk, followed by an
     * EditText. "Calendar" items get picker dialogs and "DropDown" items get a Spinner that writes
     * into a hidden EditText. The submit handler then reads every EditText by index against the
     * same screen list.
     */
    private fun drawInputField(screen: List<ScreenItem?>){

        // A fresh list keeps fields from an earlier form out of the next submit.
        inputFields = ArrayList()

        if (screen.isNotEmpty()){

            // Old views are removed only when the new screen has items. For an empty screen the
            // previous views stay in place and only the submit button is hidden.
            if (inputFieldContainerLL!=null) inputFieldContainerLL.removeAllViews()
            for (item in screen){

                val layout = LinearLayout(this)
                layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layout.orientation = LinearLayout.HORIZONTAL
                layout.setPadding(16,16,16,16)

                val questionName = TextView(this)
                questionName.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                questionName.text = item!!.label

                val mandatory = TextView(this)
                mandatory.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The asterisk is created for every row and kept visible only when isMandatory is
                // exactly "Y".
                mandatory.text = " *"
                mandatory.setTextColor(this.resources.getColor(android.R.color.holo_red_dark))

                layout.addView(questionName)
                layout.addView(mandatory)

                val editText = EditText(this)
                editText.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                editText.setPadding(32, 32, 32, 32)
                editText.setSingleLine(true)
                inputFields.add(editText)

                // "Int" accepts digits only and "Decimal" accepts digits and dots. Any other
                // dataType, null included, gives free text.
                when (item.dataType) {
                    "Int" -> {
                        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                        editText.keyListener = DigitsKeyListener.getInstance("0123456789")
                    }
                    "Decimal" -> {
                        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        editText.keyListener = DigitsKeyListener.getInstance("0123456789.")
                    }
                    else -> {
                        editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
                    }
                }

                if (item.isMandatory == "Y") {
                    mandatory.visibility= View.VISIBLE
                } else {
                    mandatory.visibility= View.GONE
                }

                // The label row goes in before its EditText, so every field appears directly under
                // its label.
                if (inputFieldContainerLL!=null){
                    inputFieldContainerLL.addView(layout)
                    inputFieldContainerLL.addView(editText)
                }

                // Calendar fields are made non-focusable, so a tap opens a picker instead of the
                // keyboard, and the picker's result is written into the field as text.
                when (item.inputType) {
                    "Calendar" -> {
                        // "MonthName" shows a full month name and a four-digit year.
                        // SimpleDateFormat without a locale uses the device's default locale for
                        // the month name.
                        if (item.fieldName == "MonthName") {
                            editText.isFocusable = false
                            // myCalendar is kept per field and updated on each pick, so reopening
                            // the picker starts from the last chosen month and year.
                            val myCalendar = Calendar.getInstance()
                            val dateSetListener = MonthPickerDialog.OnDateSetListener { selectedMonth, selectedYear ->
                                myCalendar.set(Calendar.YEAR, selectedYear)
                                myCalendar.set(Calendar.MONTH, selectedMonth)
                                val sdf = SimpleDateFormat("MMMM yyyy")
                                editText.setText(sdf.format(myCalendar.time).toString())
                            }
                            editText.setOnClickListener {

                                val builder = MonthPickerDialog.Builder(this,
                                    dateSetListener,
                                    myCalendar[Calendar.YEAR],
                                    myCalendar[Calendar.MONTH]
                                )
                                builder.build().show()

                            }

                        } else if (item.fieldName == "YearName") {
                            editText.isFocusable = false
                            val myCalendar = Calendar.getInstance()
                            val dateSetListener = MonthPickerDialog.OnDateSetListener { selectedMonth, selectedYear ->
                                myCalendar.set(Calendar.YEAR, selectedYear)
                                myCalendar.set(Calendar.MONTH, selectedMonth)
                                val sdf = SimpleDateFormat("yyyy")
                                editText.setText(sdf.format(myCalendar.time).toString())
                            }
                            editText.setOnClickListener {

                                val builder = MonthPickerDialog.Builder(this,
                                    dateSetListener,
                                    myCalendar[Calendar.YEAR],
                                    myCalendar[Calendar.MONTH]
                                )

                                builder.showYearOnly().build().show()

                            }

                        } else {
                            // Any other Calendar field gets a full date picker, formatted as a
                            // two-digit day, the full month name and the year.
                            editText.isFocusable = false
                            val myCalendar = Calendar.getInstance()
                            val date = DatePickerDialog.OnDateSetListener { view, year, month, day ->
                                myCalendar.set(Calendar.YEAR, year)
                                myCalendar.set(Calendar.MONTH, month)
                                myCalendar.set(Calendar.DAY_OF_MONTH, day)
                                val sdf = SimpleDateFormat("dd MMMM yyyy")
                                editText.setText(sdf.format(myCalendar.time).toString())
                            }
                            editText.setOnClickListener {
                                DatePickerDialog(
                                    this, date,
                                    myCalendar.get(Calendar.YEAR),
                                    myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH)
                                ).show()
                            }

                        }
                    }
                    "DropDown" -> {
                        // The EditText is hidden but stays in inputFields, so the spinner's
                        // selection is stored in it and read by index at submit like any typed
                        // value.
                        editText.visibility = View.GONE
                        val spinner = Spinner(this)
                        spinner.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        spinner.setPadding(32, 32, 32, 32)

                        val defaultValue = item.defValue!!
                        // defValue holds options split on a literal "|": "A|B|C" gives
                        // ["A","B","C"]. dropLast(0) removes nothing, and a null defValue throws
                        // at the !! above.
                        val splited : ArrayList<String> = ArrayList(defaultValue.split("\\|".toRegex()).dropLast(0)) // "\\|" to split with "|" delimiter

                        val listAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, splited)
                        spinner.adapter = listAdapter
                        // The spinner is added after the hidden EditText, so it takes that field's
                        // place under the label.
                        if (inputFieldContainerLL!=null){inputFieldContainerLL.addView(spinner)}

                        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                            override fun onItemSelected( parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long ) {
                                // Copies the chosen option's text into the hidden EditText, which
                                // is what submit will read.
                                editText.setText(splited.get(position))
                            }

                            override fun onNothingSelected(parentView: AdapterView<*>?) {
                                editText.setText(spinner.getItemAtPosition(spinner.selectedItemPosition).toString())
                            }
                        }

                    }
                    else -> {}
                }
            }
            // Each draw sets a new click listener that captures this screen list, so submit always
            // validates against the form that is shown.
            submitButton.visibility = View.VISIBLE
            submitButton.setOnClickListener{
                // Values are trimmed first, so a field holding only spaces counts as empty for the
                // mandatory check and is sent without its outer spaces.
                val arrString = Array(inputFields.size){ "" }
                for (i in 0 until inputFields.size){
                    val string = inputFields[i].text.toString()
                    arrString[i] = string.trim()
                }

                var allFilled = true
                // Worked example: with three items where only the second is "Y", a blank second
                // field sets allFilled to false and shows the warning, while blank first or third
                // fields pass.
                for (i in 0 until screen.size) {
                    if (screen[i]!!.isMandatory == "Y") {
                        if (arrString[i].isEmpty()) {
                            allFilled = false
                        }
                    }
                }

                if (allFilled) {
                    // Continue with business logics
                    val jsonObject = JSONObject()
                    // The Gson object, keyed by each field's label, is what reaches the confirm
                    // model. addProperty replaces an existing key, so two items with the same
                    // label keep the later value.
                    val gsonObject = com.google.gson.JsonObject()

                    var amount:Int = 0

                    for (i in 0 until screen.size) {
                        // JSONObject.put throws JSONException for a null fieldName. The catch then
                        // skips the rest of that item, including its label entry and any amount
                        // read.
                        try {
                            jsonObject.put(screen[i]!!.fieldName, arrString[i])
                            gsonObject.addProperty(screen[i]!!.label,arrString[i])
                            // amount stays 0 when no field is named "Amt". If several are, the
                            // last one wins. A value that is empty or not plain integer text gives 0.
                            if(screen[i]!!.fieldName == "Amt"){
                                amount = arrString[i].toIntOrNull() ?: 0
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    try {
                        // The model combines the chosen billerCode, the numeric corporation id,
                        // the device id, the parsed amount, the label-keyed values, the card PAN
                        // and the mobile number stored in AppData, and the menu path names.
                        val intent = Intent(this, CityCorporationBillDetailsInfoActivity::class.java)
                        intent.putExtra("cityBillConfirmPaymentData",
                            CityBillConfirmInfoModel(
                                billerCode,
                                cityCorpId.toInt(),
                                Utils.getDeviceID(this),
                                amount,
                                gsonObject.toString(),
                                cityCorpName,
                                AppData(this).cardPAN,
                                AppData(this).userMobile,
                                subMenu1,
                                billType,
                                subMenu2,
                                subMenu3,
                                ""))
                        startActivity(intent)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    // Show error message
                    Utils.toastMessage( this,"Please fill in all required fields", MessageType.Warning)
                }
            }
        } else {
            // Reached when the server returns an empty screen list. The button is hidden so
            // nothing can be submitted.
            Utils.toastMessage( this,"View Not found!!!", MessageType.Warning)
            submitButton.visibility = View.GONE
        }

    }


    /**
     * Serves all four menu spinners, since main and sub-menu responses both hold MainMenuItem
     * lists. Each row shows the item's menuName, and getItem returns that name rather than the
     * item itself.
     */
    class CityMainMenuSpinnerAdapter(context: Activity, mainMenu:List<MainMenuItem?>) : BaseAdapter() {
        var mainMenuList: List<MainMenuItem?> = mainMenu
        var context : Activity

        init {
            this.context = context
        }

        override fun getCount():Int {
            return mainMenuList.size
        }

        override fun getItem(position: Int):Any  {
            return mainMenuList.get(position)!!.menuName!!
        }

        /**
         * Ids are just positions, so they match the position argument the click listeners use to
         * index the list.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Recycles convertView when one is given, reusing the holder stored in its tag so text1 is
         * not looked up again. Otherwise it inflates a new simple_list_item_1 row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ListRowHolder
            var rowView: View? = convertView
            if (convertView == null) {
                val inflater = context.layoutInflater
                rowView = inflater.inflate(android.R.layout.simple_list_item_1, null, false)
                holder = ListRowHolder(rowView)
                rowView.tag = holder
            } else {
                holder = convertView.tag as ListRowHolder
            }

            holder.label.text = mainMenuList.get(position)!!.menuName
            return rowView!!
        }
    }


    /**
     * Caches the row's android.R.id.text1 TextView. The cast fails if the row has no such view.
     */
    private class ListRowHolder {
        val label : TextView

        constructor(row: View?) {
            label = row?.findViewById(android.R.id.text1) as TextView
        }
    }
}
