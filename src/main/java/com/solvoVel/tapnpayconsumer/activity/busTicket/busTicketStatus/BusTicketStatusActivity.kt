/*
 * Shows the result screen after a bus ticket payment. It reads the booking details, payment
 * amounts, ticket number and transaction id from the launching Intent under the keys in the
 * companion object, fills the text views and always sets the status text to Success. The journey
 * date comes from AppData instead of the Intent. Done and Back both lead to the route search
 * screen.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.busTicketStatus

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.busTicket.paymentConfirm.model.BusPaymentConfirmModel
import com.solvoVel.tapnpayconsumer.activity.busTicket.routeSearch.RouteSearchAsAgentAppActivity
import com.solvoVel.tapnpayconsumer.activity.utility.commonModel.PaymentInfoCommonModel
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.Utils

import mehdi.sakout.fancybuttons.FancyButton

class BusTicketStatusActivity : BaseActivityForTapNPayService() {

    private lateinit var busPaymentConfirmModel: BusPaymentConfirmModel
    private lateinit var paymentInfoCommonModel: PaymentInfoCommonModel
    private lateinit var ticketNo:String
    private lateinit var trxnId:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bus_ticket_status)
        supportActionBar!!.title = "Payment Status"

        // All four extras must be present: a missing serializable extra makes the cast throw, and
        // a missing string extra fails the non-null assertion.
        busPaymentConfirmModel = intent.getSerializableExtra(BUS_PAYMENT_DETAILS) as BusPaymentConfirmModel
        paymentInfoCommonModel = intent.getSerializableExtra(BUS_PAYMENT_DATA) as PaymentInfoCommonModel
        ticketNo = intent.getStringExtra(BUS_TICKET_NUMBER)!!
        trxnId = intent.getStringExtra(BUS_TRXN_ID)!!

        paymentInfoCommonModel = intent.getSerializableExtra(BUS_PAYMENT_DATA) as PaymentInfoCommonModel

        val busTicketTrxnIDTV = findViewById<TextView>(R.id.busTicketTrxnIDTV)
        busTicketTrxnIDTV.text = trxnId

        val busTicketTrxnStatusTV = findViewById<TextView>(R.id.busTicketTrxnStatusTV)
        busTicketTrxnStatusTV.text = "Success"

        val busTicketServiceFeeTV = findViewById<TextView>(R.id.busTicketServiceFeeTV)
        busTicketServiceFeeTV.text = Utils.formatBalanceAmount(paymentInfoCommonModel.custSvcFee)

        val busTicketTaxTV = findViewById<TextView>(R.id.busTicketTaxTV)
        busTicketTaxTV.text = Utils.formatBalanceAmount(paymentInfoCommonModel.custSvcFeeTax)

        val busTicketTotalAmountTV = findViewById<TextView>(R.id.busTicketTotalAmountTV)
        // Total is the base amount plus the customer service fee plus its tax; for example 500 +
        // 10 + 1.5 gives 511.5 before formatting.
        busTicketTotalAmountTV.text = Utils.formatBalanceAmount(paymentInfoCommonModel.amount.plus(paymentInfoCommonModel.custSvcFee).plus(paymentInfoCommonModel.custSvcFeeTax))

        val busDateTV = findViewById<TextView>(R.id.busDateTV)
        // The journey date is read from stored app data as a yyyy-MM-dd string and must be set, or
        // the assertion throws.
        busDateTV.text = Utils.getUserFriendlyDateString("yyyy-MM-dd", AppData(this).journeyDate!!)

        val busRTimeTV = findViewById<TextView>(R.id.busRTimeTV)
        // Shown as the reporting time followed by the friendly reporting date inside parentheses.
        busRTimeTV.text = busPaymentConfirmModel.reportingTime + "( " + Utils.getUserFriendlyDateString("yyyy-MM-dd", busPaymentConfirmModel.reportingDate) + " )"

        val busBPointTV = findViewById<TextView>(R.id.busBPointTV)
        busBPointTV.text = busPaymentConfirmModel.boardingPointName

        val busDPointTV = findViewById<TextView>(R.id.busDPointTV)
        busDPointTV.text = busPaymentConfirmModel.droppingPointName

        val busCompanyTV = findViewById<TextView>(R.id.busCompanyTV)
        busCompanyTV.text = busPaymentConfirmModel.busName

        val busTicketNoTV = findViewById<TextView>(R.id.busTicketNoTV)
        busTicketNoTV.text = ticketNo

        val busSeatNoTV = findViewById<TextView>(R.id.busSeatNoTV)
        busSeatNoTV.text = busPaymentConfirmModel.seatNo

        val busTypeTV = findViewById<TextView>(R.id.busTypeTV)
        busTypeTV.text = busPaymentConfirmModel.busType

        val coachNoTV = findViewById<TextView>(R.id.coachNoTV)
        coachNoTV.text = busPaymentConfirmModel.coachNo

        val doneButton = findViewById<FancyButton>(R.id.doneButton)
        doneButton.setOnClickListener{
            val i = Intent(applicationContext, RouteSearchAsAgentAppActivity::class.java)
            // If route search is already in the back stack, CLEAR_TOP finishes every activity
            // above it, so the payment screens are not left behind it.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(i)
            finish()
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Back first finishes this screen through super, then runs the Done handler so the user
        // still lands on route search.
        findViewById<FancyButton>(R.id.doneButton).callOnClick()
    }

    companion object {
        /**
         * Intent extra keys the launching screen must use for the values read in onCreate.
         */
        const val BUS_PAYMENT_DETAILS = "busPaymentDetails"
        const val BUS_TRXN_ID = "busTrxnId"
        const val BUS_TICKET_NUMBER = "busTicketNo"
        const val BUS_PAYMENT_DATA = "busPaymentData"
    }
}
