/*
 * Collects a bus passenger's boarding point, dropping point and personal details, then forwards
 * them to the payment details screen. onCreate reads three serializable extras and takes the
 * boarding and dropping lists from the seat data. loadViews fills three spinners, and their
 * listeners write the chosen point's name, times and id, and the gender, into this activity's
 * lateinit fields. On submit, those fields and the typed text are checked, copied into the payment
 * model and sent on with the unchanged payment info. The submit handler relies on every spinner
 * having reported a selection, because until then its fields hold no value and reading them
 * throws.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.paymentConfirm

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.model.BordingItem
import com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.model.DropingItem
import com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.model.SeatViewData
import com.solvoVel.tapnpayconsumer.activity.busTicket.paymentConfirm.model.BusPaymentConfirmModel
import com.solvoVel.tapnpayconsumer.activity.busTicket.paymentDetails.BusTicketPaymentDetailsActivity
import com.solvoVel.tapnpayconsumer.activity.utility.commonModel.PaymentInfoCommonModel
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils

import mehdi.sakout.fancybuttons.FancyButton

class BusTicketPaymentConfirmActivity : BaseActivityForTapNPayService() {

    /**
     * Arrives filled in by the previous screen. On a valid submit the passenger fields are written
     * into it, and it is passed on under the same key.
     */
    lateinit var busPaymentConfirmModel: BusPaymentConfirmModel

    lateinit var seatViewData : SeatViewData
    lateinit var paymentInfoCommonModel: PaymentInfoCommonModel

    /**
     * Set only by the boarding spinner listener. Choosing the placeholder resets all five to
     * empty, so the submit check on boarding_ID then fails.
     */
    lateinit var boarding_name: String
    lateinit var boarding_time: String
    lateinit var reporting_time: String
    lateinit var reporting_date: String
    lateinit var boarding_ID: String

    /**
     * Set only by the dropping spinner listener. Choosing the placeholder resets all three to
     * empty.
     */
    lateinit var dropping_name: String
    lateinit var dropping_time: String
    lateinit var dropping_ID: String

    /**
     * Empty while the placeholder is chosen, otherwise the chosen text from the genders array.
     */
    lateinit var gender: String

    /**
     * Spinner position n maps to index n - 1 of these lists, because each spinner list starts with
     * SELECT_STRING.
     */
    lateinit var bording_pointsObjects :ArrayList<BordingItem>
    lateinit var dropping_pointsObjects :ArrayList<DropingItem>

    /**
     * The three extra keys are read in onCreate. BUS_PAYMENT_DETAILS and BUS_PAYMENT_DATA are
     * reused when starting the details screen, so it reads them under the same names.
     */
    companion object {
        const val BUS_PAYMENT_DETAILS = "busPaymentDetails"
        const val BUS_SEAT_DATA = "busSeatData"
        const val BUS_PAYMENT_DATA = "busPaymentData"

        const val SELECT_STRING = "Please Select"
    }


    /**
     * The intent must carry all three extras: each cast throws if its extra is missing or of
     * another type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bus_ticket_payment_confirm)
        supportActionBar!!.setTitle("Passenger Info")

        busPaymentConfirmModel = intent.getSerializableExtra(BUS_PAYMENT_DETAILS) as BusPaymentConfirmModel
        seatViewData = intent.getSerializableExtra(BUS_SEAT_DATA) as SeatViewData
        paymentInfoCommonModel = intent.getSerializableExtra(BUS_PAYMENT_DATA) as PaymentInfoCommonModel

        // myseat must be non-null, and both lists must be ArrayList instances at runtime. The cast
        // does not copy, so these fields refer to the same lists held by seatViewData.
        bording_pointsObjects = seatViewData.myseat!!.bording as ArrayList<BordingItem>
        dropping_pointsObjects = seatViewData.myseat!!.droping as ArrayList<DropingItem>

        // The point lists are assigned first because loadViews builds the spinner entries from
        // them.
        loadViews()
        initClickListener()
    }


    private fun initClickListener() {

        findViewById<FancyButton>(R.id.busTicketPaymentSubmitButton).setOnClickListener {

            // Input is trimmed, so a field holding only spaces counts as empty.
            var name = findViewById<EditText>(R.id.busPassengerNameET).text.toString().trim()
            var mobile = findViewById<EditText>(R.id.busPassengerMobileET).text.toString().trim()
            var address = findViewById<EditText>(R.id.busPassengerAddressET).text.toString().trim()
            var age = findViewById<EditText>(R.id.busPassengerAgeET).text.toString().trim()

            // The checks run in this order and only the first failing one is shown. A point counts
            // as selected by its id, as its time may be empty. Address and age are not checked and
            // may be passed on empty.
            if (!isInternetConnected()) {
                Utils.toastMessage(this, "Please connect your device to internet.",MessageType.Warning
                )
            }
            else if(boarding_ID.isEmpty()){
                Utils.toastMessage(this, "Please Select Boarding Schedule",MessageType.Warning
                )
            }
            else if(dropping_ID.isEmpty()){
                Utils.toastMessage(this, "Please Select Dropping Schedule",MessageType.Warning
                )
            }
            else if (name.isEmpty()) {
                Utils.toastMessage(this, "Please Enter Passenger Name",MessageType.Warning
                )
            }
            else if (mobile.isEmpty()) {
                Utils.toastMessage(this, "Please Enter Passenger Mobile No.",MessageType.Warning
                )
            }
            else if (!Utils.isPhoneNumberValid(mobile)) {
                Utils.toastMessage(this, "Please Enter a valid Mobile No.",MessageType.Warning
                )
            }
            else if(gender.isEmpty()){
                Utils.toastMessage(this, "Please Select Passenger Gender",MessageType.Warning
                )
            }
            else{

                // The boarding scheduleTime is stored as boardingTime, and the dropping time is
                // stored as dropingReportingTime.
                busPaymentConfirmModel.bordingPointId = boarding_ID
                busPaymentConfirmModel.boardingTime = boarding_time
                busPaymentConfirmModel.dropingPointId = dropping_ID
                busPaymentConfirmModel.dropingReportingTime = dropping_time
                busPaymentConfirmModel.name = name
                busPaymentConfirmModel.mobile = mobile
                busPaymentConfirmModel.buyerAddress = address

                busPaymentConfirmModel.gender = gender
                busPaymentConfirmModel.age = age
                busPaymentConfirmModel.reportingTime = reporting_time
                busPaymentConfirmModel.reportingDate = reporting_date

                busPaymentConfirmModel.boardingPointName = boarding_name
                busPaymentConfirmModel.droppingPointName = dropping_name

                // Only the updated model and the payment info are forwarded. The seat data is not
                // passed on.
                val intent = Intent(this, BusTicketPaymentDetailsActivity::class.java)
                intent.putExtra(BUS_PAYMENT_DETAILS, busPaymentConfirmModel)
                intent.putExtra(BUS_PAYMENT_DATA, paymentInfoCommonModel)
                startActivity(intent)


            }
        }
    }


    private fun loadViews() {

        val items: MutableList<String> = ArrayList()
        items.add(SELECT_STRING)

        // Each label is the counter name, with the schedule time in brackets when there is one.
        // For example, counter "Gate A" with time "10:30" shows "Gate A (10:30)", and with time ""
        // it shows "Gate A". A null scheduleTime throws here.
        for (i in bording_pointsObjects.indices) {
            if(bording_pointsObjects!![i].scheduleTime!!.equals("")){
                items.add(bording_pointsObjects!![i].counterName)
            }
            else{
                items.add(bording_pointsObjects!![i].counterName.toString() +" "+"("+bording_pointsObjects!![i].scheduleTime+")")
            }

        }

        val boardingSpinerAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, items
        )

        findViewById<Spinner>(R.id.busTicketBoardingPointSp).adapter = boardingSpinerAdapter

        findViewById<Spinner>(R.id.busTicketBoardingPointSp).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {

                // Position 0 is the placeholder entry, so items are shifted by one
                if (position != 0) {
                    // For example, position 2 reads index 1, the second boarding point. Every
                    // property read with !! here throws if it is null.
                    boarding_name = bording_pointsObjects!![position - 1].counterName!!
                    boarding_time = bording_pointsObjects!![position - 1].scheduleTime!!
                    reporting_time = bording_pointsObjects!![position - 1].reportingTime!!
                    reporting_date = bording_pointsObjects!![position - 1].reporting_date!!
                    boarding_ID = bording_pointsObjects!![position - 1].bordingPointId.toString()

                    Log.d("bording_pointsObjects", bording_pointsObjects!![position - 1].bordingPointId.toString()+"  :"+boarding_name)
                    Log.d("boarding_time", boarding_time)

                } else {
                    boarding_name = ""
                    boarding_time = ""
                    boarding_ID = ""
                    reporting_time = ""
                    reporting_date = ""

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val items1: MutableList<String> = ArrayList()
        items1.add(SELECT_STRING)

        // The dropping labels follow the same rule as the boarding labels, using dropingTime in
        // place of scheduleTime.
        for (i in dropping_pointsObjects.indices) {

            if(dropping_pointsObjects!![i].dropingTime!!.equals("")){
                items1.add(dropping_pointsObjects!![i].counterName)
            }
            else{
                items1.add(dropping_pointsObjects!![i].counterName.toString() +" "+"("+dropping_pointsObjects!![i].dropingTime+")")
            }

        }

        val droppingSpinnerAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, items1
        )

        findViewById<Spinner>(R.id.busTicketDroppingPointSp).adapter = droppingSpinnerAdapter

        findViewById<Spinner>(R.id.busTicketDroppingPointSp).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {

                // The same one-place shift as the boarding spinner applies. For example, position
                // 1 reads index 0.
                if (position != 0) {
                    dropping_name = dropping_pointsObjects!![position - 1].counterName!!
                    dropping_time = dropping_pointsObjects!![position - 1].dropingTime!!
                    dropping_ID = dropping_pointsObjects!![position - 1].dropingPointId.toString()

                    Log.d("dropping_pointsObjects", dropping_pointsObjects!![position - 1].dropingPointId.toString()+"  :"+dropping_name)
                    Log.d("Droping_time", dropping_pointsObjects!![position - 1].dropingTime!!)

                } else {
                    dropping_name = ""
                    dropping_time = ""
                    dropping_ID = ""
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }


        // Spinner Drop down elements
        val genders = arrayOf("Please Select", "Male", "Female")

        // The first entry is the placeholder, so the gender stays empty until Male or Female is
        // chosen.
        val busPassengerGenderSP = findViewById<Spinner>(R.id.busPassengerGenderSP)

        // Creating adapter for spinner
        val dataAdapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item, genders
            )

        // attaching data adapter to spinner
        busPassengerGenderSP.adapter = dataAdapter

        busPassengerGenderSP.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {

                // The array itself holds the placeholder at index 0, so the position indexes it
                // directly with no shift, unlike the point spinners.
                gender = if (position!=0) {
                    genders[position]
                } else {
                    ""
                }
                Log .d("gender",gender)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

}
