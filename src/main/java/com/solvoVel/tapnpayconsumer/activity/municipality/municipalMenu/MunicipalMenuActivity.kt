/*
 * Walks the user through a municipality's bill menu tree and turns the chosen leaf into a form
 * whose values go on to MunicipalBillDetailsInfoActivity. Each spinner pick asks
 * MunicipalMenuViewModel for either a deeper sub menu (item type "P") or a biller's input fields
 * (type "C"). The LiveData observers in setLiveDataListeners answer by filling the next spinner or
 * by calling drawInputField. The fields level, billType, subMenu1 to subMenu3 and billerCode carry
 * the chosen path between these callbacks and end up in the CityBillConfirmInfoModel built on
 * submit.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalMenu

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillConfirmInfoModel
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationInputField
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationMainMenu
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationSubMenu
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.MainMenuItem
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.ScreenItem
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.MunicipalBillDetailsInfoActivity
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalMenu.model.OnMunicipalMenuGetting
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalMenu.model.OnMunicipalMenuGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils
import com.tiper.MaterialSpinner
import com.whiteelephant.monthpicker.MonthPickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_municipal_menu.*

import org.json.JSONException
import org.json.JSONObject

class MunicipalMenuActivity : BaseActivityForTapNPayService() {
    private lateinit var viewModel: MunicipalMenuViewModel
    private lateinit var model: OnMunicipalMenuGetting
    private var municipalName = ""
    private var municipalId = ""
    private lateinit var progressDialog: ProgressDialog
    /**
     * Depth of the sub menu last received, taken from the dot count of its first menuID. It is set
     * to 0 while a first sub menu is being fetched and is -1 before any pick.
     */
    var level = -1
    /**
     * Menu names along the chosen path: billType comes from the main spinner and subMenu1 to
     * subMenu3 from the three sub spinners. Each pick clears the names below it, and all of them
     * are copied into the confirmation model on submit.
     */
    var billType = ""
    var subMenu1 = ""
    var subMenu2 = ""
    var subMenu3 = ""
    /**
     * Set only when a picked item has type "C", and cleared on every pick at or above its level.
     * It names the biller whose fields were fetched and is passed into the confirmation model.
     */
    var billerCode = ""
    /**
     * Assigned fresh in each drawInputField call. It is read only by the submit listener, which is
     * attached in that same call, so it is always initialised before it is read.
     */
    private lateinit var inputFields: ArrayList<EditText>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_municipal_menu)
        supportActionBar!!.title = "Municipality Bill"
        // Both extras are required, because the !! makes a missing one throw here. municipalId is
        // later parsed with toInt, so it must be numeric text.
        municipalId = intent.getStringExtra("MunicipalID")!!
        municipalName = intent.getStringExtra("MunicipalName")!!
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        model = OnMunicipalMenuGettingImpl()
        // ViewModelProvider returns the same MunicipalMenuViewModel for this activity's scope
        // across configuration changes. The activity's own path fields are not kept across them.
        viewModel = ViewModelProvider(this).get(MunicipalMenuViewModel::class.java)
        setLiveDataListeners()
        // Observers are attached first, and then the main menu fetch starts the chain. Every later
        // fetch is started from a spinner pick.
        viewModel.getCityMainMenu(municipalId, model)
    }

    private fun setLiveDataListeners() {
        // Each successful main menu response replaces the adapter and the click listener. The
        // listener keeps this response's list, so a clicked position indexes into it.
        viewModel.getCityMainMenuSuccessData.observe(this, object : Observer<CityCorporationMainMenu> {
            override fun onChanged(menu: CityCorporationMainMenu?) {
                municipalMainMenuMS.setAdapter(CityMainMenuSpinnerAdapter(this@MunicipalMenuActivity, menu!!.mainMenu!!))
                municipalMainMenuMS.setOnItemClickListener(object : MaterialSpinner.OnItemClickListener {
                    override fun onItemClick(parent: MaterialSpinner?, view: View?, position: Int, l: Long) {
                        // A new main pick invalidates everything below it. The three sub spinners
                        // are emptied and hidden and the submit button is hidden before the new
                        // branch is fetched.
                        if (municipalSubMenuMS.visibility == VISIBLE) {
                            municipalSubMenuMS.editText!!.setText("")
                            municipalSubMenuMS.visibility = GONE
                        }
                        if (municipalSubMenu1MS.visibility == VISIBLE) {
                            municipalSubMenu1MS.editText!!.setText("")
                            municipalSubMenu1MS.visibility = GONE
                        }
                        if (municipalSubMenu2MS.visibility == VISIBLE) {
                            municipalSubMenu2MS.editText!!.setText("")
                            municipalSubMenu2MS.visibility = GONE
                        }
                        if (submitButton.visibility == VISIBLE) {
                            submitButton.visibility = GONE
                        }
                        billType = menu.mainMenu!![position]!!.menuName!!
                        subMenu1 = ""
                        subMenu2 = ""
                        subMenu3 = ""
                        billerCode = ""

                        // A "P" item opens another level: level is held at 0 until the sub menu
                        // observer recomputes it, and the first sub spinner is shown at once. A
                        // "C" item ends the path and fetches that biller's input fields instead.
                        // Any null menuName, type, menuID or billerCode throws at its !! inside
                        // the click.
                        if (menu.mainMenu!![position]!!.type!! == "P") {
                            level = 0
                            viewModel.getCitySubMenu(municipalId, menu.mainMenu!![position]!!.menuID!!, model)
                            municipalSubMenuMS.visibility = VISIBLE
                        } else if (menu.mainMenu!![position]!!.type!! == "C") {
                            billerCode = menu.mainMenu!![position]!!.billerCode!!
                            viewModel.getCityAllInputField(municipalId, menu.mainMenu!![position]!!.billerCode!!, model)
                        } else {
                            Utils.toastMessage(
                                this@MunicipalMenuActivity,
                                "System error!!! invalid type found.",
                                MessageType.Warning
                            )
                        }
                    }
                })
            }
        })
        // A failed main menu fetch hides the sub spinners and clears the path names. billerCode,
        // level and any form already drawn are not touched here.
        viewModel.getCityMainMenuFailedData.observe(this, object : Observer<String> {
            override fun onChanged(message: String?) {
                Utils.toastMessage(
                    this@MunicipalMenuActivity,
                    message,
                    MessageType.Warning
                )

                if (municipalSubMenuMS.visibility == VISIBLE) {
                    municipalSubMenuMS.visibility = GONE
                }

                if (municipalSubMenu1MS.visibility == VISIBLE) {
                    municipalSubMenu1MS.visibility = GONE
                }

                if (municipalSubMenu2MS.visibility == VISIBLE) {
                    municipalSubMenu2MS.visibility = GONE
                }

                billType = ""
                subMenu1 = ""
                subMenu2 = ""
                subMenu3 = ""
            }
        })

        // Sub menu responses of every depth arrive here, and each one rebinds exactly one spinner
        // together with its click listener.
        viewModel.getCitySubMenuSuccessData.observe(this, object : Observer<CityCorporationSubMenu> {
            override fun onChanged(menu: CityCorporationSubMenu?) {
                level = menu!!.submenu!![0]!!.menuID!!.split(".").size - 1
                if (level == 2) {
                    municipalSubMenuMS.setAdapter(CityMainMenuSpinnerAdapter(this@MunicipalMenuActivity, menu.submenu!!))
                    municipalSubMenuMS.setOnItemClickListener(object : MaterialSpinner.OnItemClickListener {
                        override fun onItemClick(parent: MaterialSpinner?, view: View?, position: Int, l: Long) {
                            // A pick in the first sub spinner clears the two spinners below it,
                            // along with subMenu2, subMenu3 and the biller code.
                            if (municipalSubMenu1MS.visibility == VISIBLE) {
                                municipalSubMenu1MS.editText!!.setText("")
                                municipalSubMenu1MS.visibility = GONE
                            }
                            if (municipalSubMenu2MS.visibility == VISIBLE) {
                                municipalSubMenu2MS.editText!!.setText("")
                                municipalSubMenu2MS.visibility = GONE
                            }
                            subMenu1 = menu.submenu!![position]!!.menuName!!
                            subMenu2 = ""
                            subMenu3 = ""
                            // A drawn form belongs to the previous pick, so it can no longer be
                            // submitted.
                            submitButton.visibility = GONE
                            billerCode = ""

                            // The branching is the same as in the main menu: "P" fetches the next
                            // level and shows the second sub spinner, and "C" fetches the form for
                            // that biller.
                            if (menu.submenu!![position]!!.type!! == "P") {
                                viewModel.getCitySubMenu(municipalId, menu.submenu!![position]!!.menuID!!, model)
                                municipalSubMenu1MS.visibility = VISIBLE
                            } else if (menu.submenu!![position]!!.type!! == "C") {
                                billerCode = menu.submenu!![position]!!.billerCode!!
                                viewModel.getCityAllInputField(municipalId, menu.submenu!![position]!!.billerCode!!, model)
                            } else {
                                Utils.toastMessage(
                                    this@MunicipalMenuActivity,
                                    "System error!!! invalid type found.",
                                    MessageType.Warning
                                )
                            }
                        }
                    })
                } else if (level == 3) {
                    // Level 3 fills the second sub spinner. A pick here records subMenu2 and has
                    // only the third spinner below it to clear.
                    municipalSubMenu1MS.setAdapter(CityMainMenuSpinnerAdapter(this@MunicipalMenuActivity, menu.submenu!!))
                    municipalSubMenu1MS.setOnItemClickListener(object : MaterialSpinner.OnItemClickListener {
                        override fun onItemClick(parent: MaterialSpinner?, view: View?, position: Int, l: Long) {
                            if (municipalSubMenu2MS.visibility == VISIBLE) {
                                municipalSubMenu2MS.editText!!.setText("")
                                municipalSubMenu2MS.visibility = GONE
                            }
                            subMenu2 = menu.submenu!![position]!!.menuName!!
                            subMenu3 = ""
                            submitButton.visibility = GONE
                            billerCode = ""

                            if (menu.submenu!![position]!!.type!! == "P") {
                                viewModel.getCitySubMenu(municipalId, menu.submenu!![position]!!.menuID!!, model)
                                municipalSubMenu2MS.visibility = VISIBLE
                            } else if (menu.submenu!![position]!!.type!! == "C") {
                                billerCode = menu.submenu!![position]!!.billerCode!!
                                viewModel.getCityAllInputField(municipalId, menu.submenu!![position]!!.billerCode!!, model)
                            } else {
                                Utils.toastMessage(
                                    this@MunicipalMenuActivity,
                                    "System error!!! invalid type found.",
                                    MessageType.Warning
                                )
                            }
                        }
                    })
                } else if (level == 4) {
                    // Level 4 fills the third and last sub spinner, so a "P" pick here only
                    // fetches and reveals no spinner. A response whose IDs carry five or more dots
                    // falls through to the toast below.
                    municipalSubMenu2MS.setAdapter(CityMainMenuSpinnerAdapter(this@MunicipalMenuActivity, menu.submenu!!))
                    municipalSubMenu2MS.setOnItemClickListener(object : MaterialSpinner.OnItemClickListener {
                        override fun onItemClick(parent: MaterialSpinner?, view: View?, position: Int, id: Long) {
                            subMenu3 = menu.submenu!![position]!!.menuName!!
                            submitButton.visibility = GONE
                            billerCode = ""
                            if (menu.submenu!![position]!!.type!! == "P") {
                                viewModel.getCitySubMenu(municipalId, menu.submenu!![position]!!.menuID!!, model)
                            } else if (menu.submenu!![position]!!.type!! == "C") {
                                billerCode = menu.submenu!![position]!!.billerCode!!
                                viewModel.getCityAllInputField(municipalId, menu.submenu!![position]!!.billerCode!!, model)
                            } else {
                                Utils.toastMessage(
                                    this@MunicipalMenuActivity,
                                    "System error!!! invalid type found.",
                                    MessageType.Warning
                                )
                            }
                        }
                    })
                } else {
                    Utils.toastMessage(
                        this@MunicipalMenuActivity,
                        "System error!!! Sub menu not found.",
                        MessageType.Warning
                    )
                }
            }
        })

        // An empty sub menu result is handled like a failure: the message is shown, the sub
        // spinners are hidden and all four path names are reset.
        viewModel.getCitySubMenuNoDataFound.observe(this, object : Observer<String> {
            override fun onChanged(s: String?) {
                Utils.toastMessage(
                    this@MunicipalMenuActivity,
                    s,
                    MessageType.Warning
                )

                if (municipalSubMenuMS.visibility == VISIBLE) {
                    municipalSubMenuMS.visibility = GONE
                }

                if (municipalSubMenu1MS.visibility == VISIBLE) {
                    municipalSubMenu1MS.visibility = GONE
                }

                if (municipalSubMenu2MS.visibility == VISIBLE) {
                    municipalSubMenu2MS.visibility = GONE
                }

                billType = ""
                subMenu1 = ""
                subMenu2 = ""
                subMenu3 = ""
            }
        })

        // This applies the same reset as the no-data case, for a sub menu request that failed.
        viewModel.getCitySubMenuFailedData.observe(this, object : Observer<String> {
            override fun onChanged(message: String?) {
                Utils.toastMessage(
                    this@MunicipalMenuActivity,
                    message,
                    MessageType.Warning
                )

                if (municipalSubMenuMS.visibility == VISIBLE) {
                    municipalSubMenuMS.visibility = GONE
                }

                if (municipalSubMenu1MS.visibility == VISIBLE) {
                    municipalSubMenu1MS.visibility = GONE
                }

                if (municipalSubMenu2MS.visibility == VISIBLE) {
                    municipalSubMenu2MS.visibility = GONE
                }

                billType = ""
                subMenu1 = ""
                subMenu2 = ""
                subMenu3 = ""
            }
        })

        // Only the screen list of the response is used, and the form is rebuilt from scratch each
        // time.
        viewModel.getCityAllInputFieldSuccessData.observe(this, object : Observer<CityCorporationInputField> {
            override fun onChanged(inputField: CityCorporationInputField?) {
                drawInputField(inputField!!.screen)
            }
        })
        // A failed field fetch only shows the message and changes no views or fields.
        viewModel.getCityAllInputFieldFailedData.observe(this, object : Observer<String> {
            override fun onChanged(message: String?) {
                Utils.toastMessage(this@MunicipalMenuActivity, message, MessageType.Warning)

            }
        })

        // Shows the non-cancelable dialog while the ViewModel reports a request in flight. A null
        // status would throw at the !!.
        viewModel.cityMenuProgressbarLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(status: Boolean?) {
                if (status!!) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })
    }

    /**
     * Renders one entry per ScreenItem into inputFieldContainerLL and wires submit to validate and
     * forward the values. Each item adds, in order, a horizontal label row, an EditText (also
     * appended to inputFields) and, for drop-downs, a Spinner below it, so inputFields[i] always
     * belongs to screen[i]. A null screen throws at the !!. An empty screen shows a toast and
     * hides submit, but leaves any old views in place.
     */
    private fun drawInputField(screen: List<ScreenItem?>?) {
        inputFields = ArrayList()
        if (screen!!.size > 0) {
            inputFieldContainerLL?.removeAllViews()
            for (s in screen) {
                val linearLayoutH = LinearLayout(this)
                linearLayoutH.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                linearLayoutH.orientation = LinearLayout.HORIZONTAL
                // setPadding takes pixels, so these gaps vary in physical size across screen
                // densities.
                linearLayoutH.setPadding(16, 16, 16, 16)

                //pass title
                val txt = TextView(this)
                txt.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                txt.text = s!!.label

                val mandatory = TextView(this)
                mandatory.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                mandatory.text = " *"
                // The red asterisk is always built and is then shown or hidden below according to
                // isMandatory.
                mandatory.setTextColor(resources.getColor(android.R.color.holo_red_dark))

                linearLayoutH.addView(txt)
                linearLayoutH.addView(mandatory)

                //pass Edit Text
                val editText = EditText(this)
                editText.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                editText.setPadding(32, 32, 32, 32)
                editText.setSingleLine(true)
                // The EditText is added before any type or picker handling, so its index matches
                // the screen item's, including for drop-downs whose EditText ends up hidden.
                inputFields.add(editText)
                // dataType only sets the keyboard and the allowed characters. "Int" accepts the
                // ten digits, "Decimal" also accepts the dot, and any other value, including null,
                // gets a plain text keyboard.
                when (s.dataType) {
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

                // Only the exact string "Y" marks a field as mandatory, both here and in the
                // submit check.
                if (s.isMandatory == "Y") {
                    mandatory.visibility = VISIBLE
                } else {
                    mandatory.visibility = GONE
                }

                //set title and editText to layout
                inputFieldContainerLL?.addView(linearLayoutH)
                // The label row was added just before, so each EditText sits directly under its
                // label as a sibling in the container.
                inputFieldContainerLL?.addView(editText)

                // inputType selects how a value is entered. "Calendar" makes the EditText
                // non-focusable so that only a dialog fills it, "DropDown" hides it behind a
                // Spinner, and any other value leaves it as a typed field.
                when (s.inputType) {
                    "Calendar" -> {
                        // "MonthName" opens a month-and-year picker and writes the choice in the
                        // "MMMM yyyy" pattern.
                        if (s.fieldName == "MonthName") {
                            editText.setFocusable(false)
                            // The Calendar is created once per field, so each later click opens
                            // the picker at the value last chosen rather than at the current date.
                            val myCalendar = Calendar.getInstance()
                            editText.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // The picker's month is put straight into Calendar.MONTH,
                                    // which counts from zero, so both sides must use the same
                                    // numbering.
                                    MonthPickerDialog.Builder(this@MunicipalMenuActivity,
                                        MonthPickerDialog.OnDateSetListener { selectedMonth, selectedYear ->
                                            myCalendar.set(Calendar.YEAR, selectedYear)
                                            myCalendar.set(Calendar.MONTH, selectedMonth)
                                            // SimpleDateFormat built from a pattern alone uses the
                                            // device's default locale, so the written month name
                                            // follows the device language.
                                            val myFormat = "MMMM yyyy"
                                            val sdf =
                                                SimpleDateFormat(myFormat)
                                            editText.setText(sdf.format(myCalendar.time))
                                        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH)
                                    ).build().show()
                                }
                            })
                        } else if (s.fieldName == "YearName") {
                            // "YearName" uses the same picker in year-only mode and writes just
                            // the year. The picked month is still stored in myCalendar but is not
                            // shown.
                            editText.setFocusable(false)
                            val myCalendar = Calendar.getInstance()
                            editText.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    MonthPickerDialog.Builder(this@MunicipalMenuActivity,
                                        MonthPickerDialog.OnDateSetListener { selectedMonth, selectedYear ->
                                            myCalendar.set(Calendar.YEAR, selectedYear)
                                            myCalendar.set(Calendar.MONTH, selectedMonth)
                                            val myFormat = "yyyy"
                                            val sdf =
                                                SimpleDateFormat(myFormat)
                                            editText.setText(sdf.format(myCalendar.time))
                                        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH)
                                    ).showYearOnly().build().show()
                                }
                            })
                        } else {
                            // Any other Calendar field gets a day picker, and its result is
                            // written as day, full month name and year.
                            editText.setFocusable(false)
                            val myCalendar = Calendar.getInstance()
                            // The listener is built once and is reused by every dialog this field
                            // opens, so every result is written into the same myCalendar.
                            val date = object : DatePickerDialog.OnDateSetListener {
                                override fun onDateSet(
                                    view: DatePicker?,
                                    year: Int,
                                    monthOfYear: Int,
                                    dayOfMonth: Int
                                ) {
                                    myCalendar.set(Calendar.YEAR, year)
                                    myCalendar.set(Calendar.MONTH, monthOfYear)
                                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                    val myFormat = "dd MMMM yyyy"
                                    val sdf =
                                        SimpleDateFormat(myFormat)
                                    editText.setText(sdf.format(myCalendar.time))
                                }

                            }
                            editText.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // The dialog starts from myCalendar, so it shows the current
                                    // date on the first click and the last picked date after that.
                                    DatePickerDialog(this@MunicipalMenuActivity,
                                        date,
                                        myCalendar.get(Calendar.YEAR),
                                        myCalendar.get(Calendar.MONTH),
                                        myCalendar.get(Calendar.DAY_OF_MONTH)
                                    ).show()
                                }
                            })
                        }
                    }
                    "DropDown" -> {
                        // The EditText stays in inputFields but is hidden. The Spinner copies its
                        // pick into it so that the submit handler can read every field the same
                        // way.
                        editText.visibility = GONE
                        val spinner = Spinner(this)
                        spinner.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        spinner.setPadding(32, 32, 32, 32)
                        val defaultValue = s.defValue
                        // defValue holds the options separated by "|"; for example, "A|B|C" gives
                        // three entries. A null defValue throws at the !!.
                        val myList =
                            ArrayList(defaultValue!!.split("|"))
                        val adapter: ArrayAdapter<String?> =
                            ArrayAdapter<String?>(this, android.R.layout.simple_spinner_item, myList)
                        spinner.setAdapter(adapter)
                        // The Spinner is added after the hidden EditText, so it appears directly
                        // under the field's label row.
                        inputFieldContainerLL?.addView(spinner)
                        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                // position indexes myList, which is the same list the adapter
                                // displays.
                                editText.setText(myList[position])
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                                editText.setText(spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString())
                            }
                        })
                    }
                }
            }
            // Submit becomes visible only once a non-empty form is drawn. Each call replaces the
            // previous listener, and the new one captures this call's screen list.
            submitButton.visibility = VISIBLE
            submitButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Values are collected trimmed and in inputFields order, which matches screen
                    // order.
                    val valueArr = Array(inputFields.size) { "" }
                    for (i in 0 until inputFields.size) {
                        val txt = inputFields.get(i).text.toString()
                        valueArr[i] = txt.trim()
                    }
                    var valid = true
                    // A mandatory field that is empty or holds only whitespace fails the whole
                    // form, and the message does not name which field failed.
                    for (i in 0 until screen.size) {
                        if (screen[i]!!.isMandatory == "Y") {
                            if (valueArr[i].isEmpty()) {
                                valid = false
                            }
                        }
                    }
                    if (valid) {
                        var jsonObject = JSONObject()
                        // This object is keyed by each item's label, so two items with the same
                        // label keep only the last value. Its text form is what the model
                        // receives.
                        var gsonJsonObject = JsonObject()
                        var amt = 0
                        for (i in 0 until screen.size) {
                            try {
                                jsonObject.put(screen[i]!!.fieldName, valueArr[i])
                                gsonJsonObject.addProperty(screen[i]!!.label, valueArr[i])
                                // The amount stays 0 when the screen has no field named "Amt", or
                                // when its value is empty or not plain integer text.
                                if (screen[i]!!.fieldName == "Amt") {
                                    amt = valueArr[i].toIntOrNull() ?: 0
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        try {
                            val intent = Intent(
                                this@MunicipalMenuActivity,
                                MunicipalBillDetailsInfoActivity::class.java
                            )
                            // municipalId.toInt() throws NumberFormatException for a non-numeric
                            // ID, and the JSONException catch below does not handle that. The
                            // model receives the biller code, the amount, the form values and the
                            // full menu path.
                            val cityBillConfirmInfo = CityBillConfirmInfoModel(
                                billerCode,
                                municipalId.toInt(),
                                Utils.getDeviceID(this@MunicipalMenuActivity),
                                amt,
                                gsonJsonObject.toString(),
                                municipalName,
                                AppData(this@MunicipalMenuActivity).cardPAN,
                                AppData(this@MunicipalMenuActivity).userMobile,
                                subMenu1,
                                billType,
                                subMenu2,
                                subMenu3,
                                ""
                            )
                            // putExtra with an object compiles only for Serializable or Parcelable
                            // types, so CityBillConfirmInfoModel is one of those.
                            intent.putExtra("cityBillConfirmPaymentData", cityBillConfirmInfo)
                            startActivity(intent)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(
                            this@MunicipalMenuActivity,
                            "Please fill in all required fields",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            })
        } else {
            Utils.toastMessage(this, "View Not found!!!", MessageType.Warning)
            submitButton.visibility = GONE
        }
    }

    /**
     * This adapter serves the main menu and all three sub menu levels, since the menu.submenu
     * lists passed in also hold MainMenuItem entries.
     */
    class CityMainMenuSpinnerAdapter(var context: Activity, mainMenu: List<MainMenuItem?>) : BaseAdapter() {
        var mainMenuList: List<MainMenuItem?>

        override fun getCount(): Int {
            return mainMenuList.size
        }

        /**
         * Returns the display name rather than the item itself, and a null entry or name throws.
         */
        override fun getItem(position: Int): Any? {
            return mainMenuList[position]!!.menuName!!
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Uses view-holder reuse: a row is inflated from the platform's one-line list layout only
         * when no recycled view is offered. The holder is stored as the row's tag so that recycled
         * rows skip findViewById.
         */
        override fun getView(position: Int, incomeView: View?, parent: ViewGroup?): View {
            lateinit var view: View
            lateinit var holder: ListRowHolder
            if (incomeView == null) {
                // Build a View from the layout XML resource if its null
                view = context.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null, false)
                holder =
                    ListRowHolder(view)
                view.setTag(holder)
            } else {
                view = incomeView
                holder = (view.getTag() as ListRowHolder)
            }

            // Set the TextView in the ListView item
            val label = holder.label
            label.text = mainMenuList[position]!!.menuName
            return view
        }

        init {
            mainMenuList = mainMenu
        }
    }

    /**
     * Caches the text1 TextView of android.R.layout.simple_list_item_1, and the cast requires row
     * to contain that view.
     */
    private class ListRowHolder(row: View?) {
        val label: TextView

        init {
            label = row?.findViewById<View>(android.R.id.text1) as TextView
        }
    }
}
