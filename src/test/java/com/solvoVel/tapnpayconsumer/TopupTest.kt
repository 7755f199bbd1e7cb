/*
 * Drives mobile top-up through the app's real screens against the in-process wallet server. Each
 * test starts from a freshly reset server with 01711000001 signed in, and its balance reads
 * 5000.00. The main test runs the whole path from the home tile, through the operator screen and
 * the amount screen, to the receipt, then checks the recent-numbers list and the statement. The
 * other tests check each screen's refusals in the order the screen applies them. Every step that
 * leaves a screen must take the started intent through TestSupport.opens before the next screen is
 * read, because started activities queue up on the shadow of the screen that started them.
 */
package com.solvoVel.tapnpayconsumer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.solvoVel.tapnpayconsumer.activity.main.MainActivity
import com.solvoVel.tapnpayconsumer.activity.topup.TopupStatusActivity
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.TopupAmountAndServiceActivity
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.TopupMobileOperatorNewActivity
import com.solvoVel.tapnpayconsumer.activity.topup.model.data.UserTopupDataModel
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.entity.TopupHistory
import com.solvoVel.tapnpayconsumer.database.AppDatabase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TopupTest {
    private val mobile = "01711000001"

    /**
     * The server must be reset and the app's statics dropped before the login call, so startServer
     * runs first. Resetting the toasts afterwards means showedToast only sees this test's toasts.
     */
    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.signIn(mobile, "1234")
        ShadowToast.reset()
    }

    /** Taps the tile or row that shows [text] (its nearest clickable ancestor). */
    private fun tap(root: View, text: String) {
        TestSupport.idleUntil("'$text' shown") { TestSupport.viewWithText(root, text) != null }
        var v = TestSupport.viewWithText(root, text)!!
        // Climbs to the nearest ancestor with a click listener, so a label inside a tile or row
        // clicks the tile itself; if none exists, the cast of the root's missing parent throws.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        // Runs whatever the click posted, so the caller sees the screen after the tap.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun topUpPickedContactThenSeeItInRecentsAndStatement() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.window.decorView, "Top-up")
        val operators = TestSupport.opens(main, TopupMobileOperatorNewActivity::class.java)

        TestSupport.contactsAnswer("+88 018-1100-0009")
        val numberET = operators.findViewById<EditText>(R.id.topupPhoneNumberET)
        // A down and up pair near the field's right edge, 5 px from the top; the test expects this
        // tap to start an ACTION_PICK request rather than just focus the field.
        numberET.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, numberET.width - 2f, 5f, 0))
        numberET.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, numberET.width - 2f, 5f, 0))
        val pick = shadowOf(operators).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Otherwise the later opens(operators, ...) would take this pick intent first and fail its
        // class check.
        shadowOf(operators).nextStartedActivity // the pick stays among the started activities too: drop it
        // Hands the pick back as RESULT_OK, as if a contact was chosen; the data URI only has to
        // reach the provider registered above.
        shadowOf(operators).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/9")))
        assertEquals("01811000009", numberET.text.toString())

        tap(operators.window.decorView, "Robi")
        tap(operators.window.decorView, "Prepaid")
        tap(operators.window.decorView, "Next")
        val amount = TestSupport.opens(operators, TopupAmountAndServiceActivity::class.java)
        assertEquals("01811000009", amount.findViewById<TextView>(R.id.phoneNumberTV).text.toString())
        assertEquals("Type: Prepaid", amount.findViewById<TextView>(R.id.connectionTypeTV).text.toString())
        // Proves that the operator tapped earlier travelled in the intent: the logo was loaded
        // from R.drawable.robi.
        assertEquals(R.drawable.robi, shadowOf(amount.findViewById<ImageView>(R.id.operatorImageIV).drawable).createdFromResId)
        val balanceTV = amount.findViewById<TextView>(R.id.balanceTV)
        // The balance comes back from the server after the screen opens, so it is waited for.
        TestSupport.idleUntil("balance shown") { balanceTV.text.contains("5000.00") }
        amount.findViewById<EditText>(R.id.amountET).setText("50")
        TestSupport.enterPin(amount.findViewById(R.id.userPinET), "1234")
        amount.findViewById<View>(R.id.nextButton).performClick()

        val receipt = TestSupport.opens(amount, TopupStatusActivity::class.java)
        assertTrue(TestSupport.text(receipt, R.id.transactionIdTV).isNotEmpty())
        // Amount 50 with a 0.00 fee gives a 50.00 total, one top-up, and 50.00 ৳ in all.
        assertEquals(listOf("50.00", "0.00", "50.00", "1", "50.00 ৳"),
            listOf(R.id.amountTV, R.id.feeChargeTV, R.id.totalAmountTV, R.id.topupQuantityTV, R.id.topupTotalTV).map { TestSupport.text(receipt, it) })
        // 5000.00 - 50.00 = 4950.00, shown on the receipt and then confirmed on the server itself.
        TestSupport.idleUntil("new balance") { TestSupport.text(receipt, R.id.balanceTV) == "4950.00 ৳" }
        assertEquals(4950.0, TestSupport.server.balance(mobile), 0.001)

        receipt.findViewById<View>(R.id.doneButton).performClick()
        val again = TestSupport.opens(receipt, TopupMobileOperatorNewActivity::class.java)
        // The number just topped up is now listed as a recent; tapping it fills the number field.
        tap(again.window.decorView, "01811000009")
        assertEquals("01811000009", again.findViewById<EditText>(R.id.topupPhoneNumberET).text.toString())
        TestSupport.idleUntil("operators for the recent number") { TestSupport.viewWithText(again.window.decorView, "Robi") != null }

        // With no id, statementDetails taps the newest row, which must be this top-up.
        val details = TestSupport.statementDetails()
        assertEquals("Mobile Recharge Info", details.findViewById<TextView>(R.id.transactionDetailsHeaderTitleTV).text.toString())
        assertTrue(TestSupport.viewWithText(details.window.decorView, "01811000009") != null)
    }

    @Test
    fun operatorScreenRules() {
        val screen = Robolectric.buildActivity(TopupMobileOperatorNewActivity::class.java).setup()
        screen.get().findViewById<EditText>(R.id.topupPhoneNumberET).setText("0171")
        // Recreating with "0171" half typed stands in for a rotation; the container must then hold
        // one pane, not a stacked second one.
        val operators = screen.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("one pane after a rotation", 1, operators.findViewById<ViewGroup>(R.id.historyAndOperatorOptionContainerFL).childCount)
        // The number is invalid from the start, yet its message comes last. Next therefore checks
        // the operator first, then the connection type, then the number.
        operators.findViewById<EditText>(R.id.topupPhoneNumberET).setText("02711000001")
        tap(operators.window.decorView, "Next")
        assertTrue(TestSupport.showedToast("Please Select your operator"))
        tap(operators.window.decorView, "GP")
        tap(operators.window.decorView, "Next")
        assertTrue(TestSupport.showedToast("Please Select your connection type"))
        tap(operators.window.decorView, "Prepaid")
        tap(operators.window.decorView, "Next")
        assertTrue(TestSupport.showedToast("Phone number is not valid."))
        // None of the three refused taps started a screen.
        assertNull(shadowOf(operators).nextStartedActivity)
    }

    @Test
    fun recentsShowWhenATopUpIsSavedAfterAnEmptyList() {
        val operators = Robolectric.buildActivity(TopupMobileOperatorNewActivity::class.java).setup().get()
        // The freshly reset database has no top-ups, so the empty view shows.
        TestSupport.idleUntil("no recents") { operators.findViewById<View>(R.id.errorViewLL).visibility == View.VISIBLE }
        runBlocking { AppDatabase.getDatabase(operators, GlobalScope).topupHistoryDao()
            .insert(TopupHistory(0, "01811000009", "Robi", "Prepaid", "50", "18-Dec-2026", "05:00 AM", "RBPRE", "MR-RB-PRE", Date())) }
        // The row is inserted straight into the table while the screen stays open; the list must
        // appear without recreating the screen.
        TestSupport.idleUntil("the saved top-up listed") { operators.findViewById<View>(R.id.recentTopupNumberRV).visibility == View.VISIBLE }
        assertEquals(View.GONE, operators.findViewById<View>(R.id.errorViewLL).visibility)
    }

    @Test
    fun amountScreenRulesAndWrongPin() {
        // Hands the amount screen its extra directly, skipping the operator screen.
        val model = UserTopupDataModel("01711000009", "GP", "Prepaid", "", "", "GPPRE", "MR-GP-PRE", 0.0, 0.0)
        val amount = Robolectric.buildActivity(TopupAmountAndServiceActivity::class.java,
            Intent().putExtra("userTopupData", model)).setup().get()
        TestSupport.idleUntil("balance shown") { amount.findViewById<TextView>(R.id.balanceTV).text.contains("5000.00") }
        val amountET = amount.findViewById<EditText>(R.id.amountET)
        val next = amount.findViewById<View>(R.id.nextButton)
        // Each typed amount and the toast Next must show for it. 6000 is also above 1000, yet it
        // gets "Insufficient funds", so the balance check comes before the range check; 50 passes
        // both and stops only for the missing PIN.
        for ((typed, message) in listOf("." to "Please Enter Amount First.", "6000" to "Insufficient funds", "5" to "Topup Amount range is 10  to 1000 taka.",
                "1001" to "Topup Amount range is 10  to 1000 taka.", "50" to "Please Enter Pin first")) {
            amountET.setText(typed)
            next.performClick()
            // showedToast counts any toast since reset, so a repeated message, like the two range
            // cases, is satisfied by its first showing.
            assertTrue(message, TestSupport.showedToast(message))
        }
        TestSupport.enterPin(amount.findViewById(R.id.userPinET), "9999")
        next.performClick()
        TestSupport.idleUntil("wrong PIN refused") { TestSupport.showedToast("Wrong PIN.") }
        // From here every call gets the server's HTML 404 page, which the screen must report as
        // "Not Found".
        TestSupport.serveErrorPages()
        next.performClick()
        TestSupport.idleUntil("a gateway's error page refused") { TestSupport.showedToast("Not Found") }
        assertNull(shadowOf(amount).nextStartedActivity)
        // Neither refusal opened the receipt or moved any money.
        assertEquals(5000.0, TestSupport.server.balance(mobile), 0.001)
    }
}
