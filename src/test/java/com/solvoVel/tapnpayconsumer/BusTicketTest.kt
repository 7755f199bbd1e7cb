/*
 * Robolectric tests that drive the bus ticket screens against the local test server. Each test
 * searches a route, opens a coach's seat map, picks seats, fills the passenger form and pays, then
 * checks screen text, toasts and the server's balance. The helpers follow the order the screens
 * need: origin stations load first, then destinations, then a date tile and Next. A coach row
 * opens the seat map, whose submit button appears once the map is ready. The payment tests also
 * start the payment screen directly with a model built by Gson, to check its guards on their own.
 */
package com.solvoVel.tapnpayconsumer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.BusSeatDetailsActivity
import com.solvoVel.tapnpayconsumer.activity.busTicket.busList.BusListActivity
import com.solvoVel.tapnpayconsumer.activity.busTicket.busTicketStatus.BusTicketStatusActivity
import com.solvoVel.tapnpayconsumer.activity.busTicket.paymentConfirm.BusTicketPaymentConfirmActivity
import com.solvoVel.tapnpayconsumer.activity.busTicket.paymentConfirm.model.BusPaymentConfirmModel
import com.solvoVel.tapnpayconsumer.activity.busTicket.paymentDetails.BusTicketPaymentDetailsActivity
import com.solvoVel.tapnpayconsumer.activity.busTicket.routeSearch.RouteSearchAsAgentAppActivity
import com.solvoVel.tapnpayconsumer.activity.utility.commonModel.PaymentInfoCommonModel
import com.solvoVel.tapnpayconsumer.utils.MainMenu
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Issue 10: buying bus seats, and the rules its screens keep. */
@RunWith(RobolectricTestRunner::class)
class BusTicketTest {
    /**
     * The signed-in account; its 11-digit number is also what the passenger form accepts and what
     * the statement shows as the customer mobile.
     */
    private val mobile = "01711000001"

    /**
     * Runs before every test, so each test starts with the server up and this account signed in
     * with PIN 1234; the balance asserts expect 5000 at the start.
     */
    @Before fun signIn() {
        TestSupport.startServer()
        TestSupport.signIn(mobile, "1234")
    }

    /** Route Search: origin and destination from the server's stations; Next (after a date tile) opens the bus list. */
    private fun route(tile: String?, from: String, to: String): RouteSearchAsAgentAppActivity {
        // asSubclass checks that the main menu maps "bus" to the route search screen, and throws
        // ClassCastException if it does not.
        val search = TestSupport.start(MainMenu.getRespectiveMenuClass("bus")!!.asSubclass(RouteSearchAsAgentAppActivity::class.java))
        val origin = search.findViewById<AutoCompleteTextView>(R.id.actv_origin)
        val dest = search.findViewById<AutoCompleteTextView>(R.id.actv_destination)
        TestSupport.idleUntil("origin stations") { (origin.adapter?.count ?: 0) > 0 }
        origin.setText(from)
        // The destination field is enabled and filled only after an origin is entered, so this
        // wait must follow the origin's setText.
        TestSupport.idleUntil("destinations of $from") { dest.isEnabled && dest.adapter.count > 0 }
        dest.setText(to)
        // A null tile skips the date; otherwise the helper clicks the date strip row whose header
        // text equals the tile.
        if (tile != null) TestSupport.row(search.findViewById(R.id.datesSSV), "date tiles") { it.findViewById<TextView>(R.id.headerNameTV).text == tile }.performClick()
        // Next is clicked even with fields missing, so callers assert either the toast or the
        // opened bus list.
        search.findViewById<View>(R.id.btn_next).performClick()
        return search
    }

    /** The bus list's row of that coach. */
    private fun coach(list: BusListActivity, no: String) =
        TestSupport.row(list.findViewById(R.id.busListRV), "coaches") { it.findViewById<TextView>(R.id.tvCoachNo).text == no }

    /**
     * The seat map is ready to tap once its submit button is visible, so callers can pick seats
     * right away.
     */
    private fun seatMap(list: BusListActivity, no: String): BusSeatDetailsActivity {
        coach(list, no).performClick()
        val seats = TestSupport.opens(list, BusSeatDetailsActivity::class.java)
        TestSupport.idleUntil("seat map") { seats.findViewById<View>(R.id.submitButton).visibility == View.VISIBLE }
        return seats
    }

    /**
     * A seat is found by its tag, which joins the seat's two axis values.
     */
    private fun seat(seats: Activity, tag: String) = seats.findViewById<View>(R.id.seatContainerView).findViewWithTag<TextView>(tag)

    /**
     * Submits the passenger form and expects exactly this toast, so a test can walk the form's
     * checks one at a time.
     */
    private fun passengerSays(info: Activity, message: String) {
        info.findViewById<View>(R.id.busTicketPaymentSubmitButton).performClick()
        assertEquals(message, TestSupport.toast())
    }

    /**
     * Row 0 counts as nothing chosen, since the form's guards speak until row 1 is set.
     */
    private fun select(info: Activity, spinner: Int) {
        info.findViewById<Spinner>(spinner).setSelection(1)
        TestSupport.idleUntil("row 1 selected") { true }
    }

    @Test fun buySeatsThenFindTheTicketInTheStatement() {
        // With no date tile, the search stops at the missing-fields toast.
        route(null, "Dhaka", "Chattogram")
        assertEquals("Please fill in all fields", TestSupport.toast())
        // A destination outside the loaded list gives the invalid route toast.
        route("Weekend", "Dhaka", "Nowhere")
        assertEquals("Invalid Route", ShadowToast.getTextOfLatestToast())

        val list = TestSupport.opens(route("Weekend", "Dhaka", "Chattogram"), BusListActivity::class.java)
        val row = coach(list, "101")
        // In order: bus name, type, class, departure, arrival, free seats and fare; a whole fare
        // is shown with no decimals.
        assertEquals(listOf("Green Line", "AC", "Business", "10:30 PM", "05:30 AM", "24", "৳ 1400"), listOf(R.id.tvBusNameAndType,
            R.id.busTypeTV, R.id.seatClass, R.id.tvDepartureTime, R.id.totime, R.id.seatCountTV, R.id.amountTV).map { row.findViewById<TextView>(it).text.toString() })
        val seats = seatMap(list, "101")
        // Submitting with no seat picked is refused.
        seats.findViewById<View>(R.id.submitButton).performClick()
        assertEquals("Please Choose your Seat", ShadowToast.getTextOfLatestToast())
        seat(seats, "11").performClick() // seat A1: x_axis 1, y_axis 1
        seat(seats, "13").performClick() // seat A2: x_axis 1, y_axis 3
        // After a tap, each seat cell shows its label.
        assertEquals(listOf("A1", "A2"), listOf(seat(seats, "11").text, seat(seats, "13").text).map { it.toString() })
        seats.findViewById<View>(R.id.submitButton).performClick()

        val info = TestSupport.opens(seats, BusTicketPaymentConfirmActivity::class.java)
        // Each submit reports the first unmet item, in this order: boarding point, dropping point,
        // name, mobile, gender.
        passengerSays(info, "Please Select Boarding Schedule")
        select(info, R.id.busTicketBoardingPointSp)
        passengerSays(info, "Please Select Dropping Schedule")
        select(info, R.id.busTicketDroppingPointSp)
        passengerSays(info, "Please Enter Passenger Name")
        info.findViewById<EditText>(R.id.busPassengerNameET).setText("Rahim Uddin")
        passengerSays(info, "Please Enter Passenger Mobile No.")
        // Ten digits without the leading zero pass the empty check but fail validation; the full
        // 11-digit number passes.
        info.findViewById<EditText>(R.id.busPassengerMobileET).setText("1711000001")
        passengerSays(info, "Please Enter a valid Mobile No.")
        info.findViewById<EditText>(R.id.busPassengerMobileET).setText(mobile)
        passengerSays(info, "Please Select Passenger Gender")
        select(info, R.id.busPassengerGenderSP)
        info.findViewById<View>(R.id.busTicketPaymentSubmitButton).performClick()

        val pay = TestSupport.opens(info, BusTicketPaymentDetailsActivity::class.java)
        TestSupport.idleUntil("balance") { TestSupport.text(pay, R.id.balanceTV).isNotEmpty() }
        // Two seats at 1400 give 2800, and with the 46.00 charge the total is 2846.00 against a
        // 5000.00 balance.
        assertEquals(listOf("Available Balance: 5000.00 ৳", "2800 ৳", "46.00 ৳", "2846.00 ৳"),
            listOf(R.id.balanceTV, R.id.busTicketAmountTV, R.id.chargeAmountTV, R.id.totalAmountBusTicketTV).map { TestSupport.text(pay, it) })
        TestSupport.enterPin(pay.findViewById(R.id.userPinET), "9999")
        pay.findViewById<View>(R.id.busTicketPaymentConfirmButton).performClick()
        TestSupport.expectToast("Wrong PIN.")
        // A delta of zero proves the wrong PIN moved no money at all.
        assertEquals(5000.0, TestSupport.server.balance(mobile), 0.0)
        TestSupport.enterPin(pay.findViewById(R.id.userPinET), "1234")
        pay.findViewById<View>(R.id.busTicketPaymentConfirmButton).performClick()

        // The transaction id is kept so the statement entry for this ticket can be found later.
        val status = TestSupport.opens(pay, BusTicketStatusActivity::class.java)
        val txn = TestSupport.text(status, R.id.busTicketTrxnIDTV)
        // Ticket number, seats joined by a comma, boarding point, dropping point and total paid.
        assertEquals(listOf("GL101-000001", "A1,A2", "Gabtoli", "Dampara", "2846.00"), listOf(R.id.busTicketNoTV, R.id.busSeatNoTV,
            R.id.busBPointTV, R.id.busDPointTV, R.id.busTicketTotalAmountTV).map { TestSupport.text(status, it) })
        status.findViewById<View>(R.id.doneButton).performClick()
        TestSupport.opens(status, RouteSearchAsAgentAppActivity::class.java)
        // 5000 minus the 2846 total leaves 2154, so the charge is debited along with the fares.
        assertEquals(2154.0, TestSupport.server.balance(mobile), 0.001)

        // Starting the bus list directly, with no new search, still finds coach 101, now with 22
        // free seats: 24 less the two just bought.
        val again = TestSupport.start(BusListActivity::class.java)
        assertEquals("22", coach(again, "101").findViewById<TextView>(R.id.seatCountTV).text)
        seat(seatMap(again, "101"), "11").performClick()
        // Tapping a seat bought above shows the sold toast.
        assertEquals("Seat Sold!!", ShadowToast.getTextOfLatestToast())

        val details = TestSupport.statementDetails(txn)
        assertEquals("Bus Ticket Info", TestSupport.text(details, R.id.transactionDetailsHeaderTitleTV))
        TestSupport.idleUntil("ticket fields") { TestSupport.text(details, R.id.ticketNoTV).isNotEmpty() }
        assertEquals(listOf("GL101-000001", "Green Line", "101", "Gabtoli", "Dampara", "Rahim Uddin", mobile), listOf(R.id.ticketNoTV,
            R.id.busNameTV, R.id.coachNumberTV, R.id.boardingPointTV, R.id.droppingPointTV, R.id.customerNameTV, R.id.customerMobileNoTV).map { TestSupport.text(details, it) })
        // The check needs only both seats to appear, leaving their order and separator free.
        assertEquals(true, TestSupport.text(details, R.id.seatNumberTV).let { it.contains("A1") && it.contains("A2") })
    }

    @Test fun paymentNeedsTheBalanceAndAPin() {
        // 6000 exceeds the 5000 balance, while 1400 fits, so the missing-PIN guard speaks next;
        // the balance check therefore runs before the PIN check.
        for ((amount, message) in listOf(6000.0 to "Insufficient Balance.", 1400.0 to "Please Enter Pin first")) {
            // Gson sets only Amount; every other field keeps its default value.
            val model = Gson().fromJson("""{"Amount":$amount}""", BusPaymentConfirmModel::class.java)
            // The model and an empty payment info go in under the two extra keys the screen is
            // started with.
            val pay = TestSupport.start(BusTicketPaymentDetailsActivity::class.java, Intent().putExtra("busPaymentDetails", model)
                .putExtra("busPaymentData", Gson().fromJson("{}", PaymentInfoCommonModel::class.java)))
            TestSupport.idleUntil("balance") { TestSupport.text(pay, R.id.balanceTV).isNotEmpty() }
            pay.findViewById<View>(R.id.busTicketPaymentConfirmButton).performClick()
            assertEquals(message, TestSupport.toast())
        }
    }

    @Test fun confirmBeforeTheBalanceArrivesIsRefused() {
        val model = Gson().fromJson("""{"Amount":1400.0}""", BusPaymentConfirmModel::class.java)
        synchronized(TestSupport.server) { // the server answers nothing meanwhile, so the balance is still on its way
            val pay = TestSupport.start(BusTicketPaymentDetailsActivity::class.java, Intent().putExtra("busPaymentDetails", model)
                .putExtra("busPaymentData", Gson().fromJson("{}", PaymentInfoCommonModel::class.java)))
            pay.findViewById<View>(R.id.busTicketPaymentConfirmButton).performClick()
        }
        // Once the lock is released, the toast is the balance refusal, although the same 1400
        // passed that check in the test above once the balance had loaded.
        assertEquals("Insufficient Balance.", TestSupport.toast())
    }

    @Test fun aFractionalFareAndPointsWithoutATime() {
        // A fractional fare keeps two decimals, where the whole fare of 1400 showed none.
        val list = TestSupport.opens(route("Weekend", "Dhaka", "Rajshahi"), BusListActivity::class.java)
        assertEquals("৳ 725.50", coach(list, "505").findViewById<TextView>(R.id.amountTV).text.toString())
        val seats = seatMap(list, "505")
        seat(seats, "11").performClick()
        seats.findViewById<View>(R.id.submitButton).performClick()
        val info = TestSupport.opens(seats, BusTicketPaymentConfirmActivity::class.java)
        select(info, R.id.busTicketBoardingPointSp) // Technical and Natore Road: no time given
        select(info, R.id.busTicketDroppingPointSp)
        info.findViewById<EditText>(R.id.busPassengerNameET).setText("Rahim Uddin")
        info.findViewById<EditText>(R.id.busPassengerMobileET).setText(mobile)
        select(info, R.id.busPassengerGenderSP)
        info.findViewById<View>(R.id.busTicketPaymentSubmitButton).performClick()
        // Reaching the payment screen shows that boarding and dropping points without a time still
        // pass the form's checks.
        TestSupport.opens(info, BusTicketPaymentDetailsActivity::class.java)
    }

    @Test fun aSeatOutsideTheGridIsAParsingError() {
        // The server's layout gets a row wider than the coach's BusColumnNo allows: its last seat has no cell.
        val bus = TestSupport.server.javaClass.getDeclaredField("bus").apply { isAccessible = true }.get(TestSupport.server)
        val data = bus.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(bus) as JsonObject
        // The layout is changed before the route search, so the seat map fetched later receives
        // the new row.
        data.getAsJsonObject("layouts").getAsJsonArray("1+2").set(1, JsonPrimitive(".S.SSS"))
        val list = TestSupport.opens(route("Select Date", "Dhaka", "Chattogram"), BusListActivity::class.java)
        coach(list, "101").performClick()
        val seats = TestSupport.opens(list, BusSeatDetailsActivity::class.java)
        // The seat map reports the bad layout through its error view and error text.
        TestSupport.idleUntil("the error view") { seats.findViewById<View>(R.id.errorViewLL).visibility == View.VISIBLE }
        assertEquals("Parsing Error!!!", TestSupport.text(seats, R.id.errorTV))
    }
}
