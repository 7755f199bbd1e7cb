/*
 * Covers send money, the statement's today summary and Details tab, and a transaction's details,
 * against the in-process wallet server. Each test starts from a reset server with the sender
 * signed in. By the balance checks, the sender starts with 5000.00 and the receiver with 1500.00.
 * The private helpers build the flow in steps: amountStep looks up the receiver, next submits an
 * amount, waitForCharges waits for the fee, and confirm enters the PIN and confirms; sendMoney
 * chains all four up to the receipt. Other tests switch the app to error pages, or hold the
 * server's lock, to check how screens and view models handle failures and answers that arrive
 * late.
 */
package com.solvoVel.tapnpayconsumer

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.FundTransferStatusActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.FundTransferAccountInfoNewActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.FundTransferAccountInfoViewModel
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.FundTransferDetailsInfoActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.FundTransferDetailsInfoViewModel
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.OnFundTransferDetailsInfoDoingImpl
import com.solvoVel.tapnpayconsumer.activity.login.LoginViewModel
import com.solvoVel.tapnpayconsumer.activity.login.model.OnLoginDoingImpl
import com.solvoVel.tapnpayconsumer.activity.login.model.data.SubmitOtpRequest
import com.solvoVel.tapnpayconsumer.activity.statement.StatementActivity
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.DetailsStatementFragment
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.DetailsStatementViewModel
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.OnDetailsStatementDataGettingImpl
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.data.DetailsStatementDataItem
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.MiniStatementViewModel
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.StatementInfoActivity
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.StatementInfoViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Send money, today's summary, the statement and a transaction's details, through the screens and the in-process server. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    private val sender = "01711000001"
    private val receiver = "01811000002"

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.signIn(sender, "1234")
    }

    /**
     * Reads the texts of several views under v, in the order of ids.
     */
    private fun texts(v: View, vararg ids: Int) = ids.map { TestSupport.text(v, it) }
    /**
     * Server-side balances, sender first, then receiver.
     */
    private fun balances() = listOf(sender, receiver).map { TestSupport.server.balance(it) }
    private fun rows(rv: RecyclerView, what: String): List<View> {
        // Waits until the holder at the last adapter position exists, meaning every row is bound.
        // This only holds while all rows fit on screen; any unbound row would make the !! below
        // throw.
        TestSupport.idleUntil(what) { rv.adapter != null && rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1) != null }
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The account screen with the receiver's number typed, at the amount step. */
    private fun amountStep(): FundTransferAccountInfoNewActivity = TestSupport.start(FundTransferAccountInfoNewActivity::class.java).also { a ->
        a.findViewById<EditText>(R.id.accountNumberFundTransferET).setText(receiver)
        // The balance view may not exist until the lookup adds the amount pane, hence the
        // null-safe chain; the "Available" prefix marks the lookup as done.
        TestSupport.idleUntil("amount step") { a.findViewById<TextView>(R.id.balanceTV)?.text?.startsWith("Available") == true }
    }
    private fun next(a: Activity, amount: String) {
        a.findViewById<EditText>(R.id.fundTransferAmountET).setText(amount)
        a.findViewById<View>(R.id.fundTransferNextButton).performClick()
    }
    /**
     * The charge field stays empty until the server's charges answer is shown.
     */
    private fun waitForCharges(d: Activity) = TestSupport.idleUntil("charges") { TestSupport.text(d, R.id.chargeAmountTV).isNotEmpty() }
    private fun confirm(d: Activity, pin: String) {
        // The PIN must be in before confirming, or the screen answers "Please Enter Pin first".
        TestSupport.enterPin(d.findViewById(R.id.userPinET), pin)
        d.findViewById<View>(R.id.fundTransferConfirmButton).performClick()
    }

    /** Job 1 up to the receipt. */
    private fun sendMoney(): FundTransferStatusActivity {
        val a = amountStep()
        assertEquals("Available Balance: 5000.00 ৳", TestSupport.text(a, R.id.balanceTV))
        next(a, "500")
        val d = TestSupport.opens(a, FundTransferDetailsInfoActivity::class.java).also { waitForCharges(it) }
        // An amount of 500 with a 5.00 charge gives a total of 505.00.
        assertEquals(listOf(receiver, "Karima Begum", "500 ৳", "5.00 ৳", "505.00 ৳"), texts(d.window.decorView, R.id.accountNumberFundTransferTV,
            R.id.receiverNameTV, R.id.fundTransferAmountTV, R.id.chargeAmountTV, R.id.totalAmountFundTransferTV))
        confirm(d, "1234")
        return TestSupport.opens(d, FundTransferStatusActivity::class.java)
    }

    @Test
    fun sendMoneyThenRecentListAndContactPick() {
        val r = sendMoney()
        // 5000.00 - 505.00 = 4495.00; the sender pays the fee.
        TestSupport.idleUntil("new balance") { TestSupport.text(r, R.id.balanceTV) == "4495.00 ৳" }
        assertEquals(listOf(receiver, "500.00", "5.00", "505.00"), texts(r.window.decorView, R.id.mobileNumberTV, R.id.amountTV, R.id.feeChargeTV, R.id.totalAmountTV))
        assert(TestSupport.text(r, R.id.transactionIdTV).isNotEmpty())
        // The receiver gets 1500 + 500 = 2000, without the fee.
        assertEquals(listOf(4495.0, 2000.0), balances())

        val screen = Robolectric.buildActivity(FundTransferAccountInfoNewActivity::class.java).setup()
        screen.get().findViewById<EditText>(R.id.accountNumberFundTransferET).setText("0181")
        // Recreated with "0181" half typed, as after a rotation; the container must then hold a
        // single pane.
        val b = screen.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("one pane after a rotation", 1, b.findViewById<ViewGroup>(R.id.fundTransferHistoryAndAmountInfoContainerFL).childCount)
        val field = b.findViewById<EditText>(R.id.accountNumberFundTransferET)
        // single() fails unless the recent list holds exactly the one transfer made above.
        rows(b.findViewById(R.id.recentFundTransferHistoryRV), "recent transfer").single().performClick()
        assertEquals(receiver, field.text.toString())

        // The picked contact's formatted number must come back in the field as 01811000002, the
        // receiver.
        TestSupport.contactsAnswer("+880 1811-000002")
        field.setText("")
        val t = SystemClock.uptimeMillis()
        // Only an ACTION_UP at the right edge and mid height is sent straight to onTouchEvent; the
        // screen must start a pick with request code 100.
        field.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, field.width - 2f, field.height / 2f, 0))
        val pick = shadowOf(b).nextStartedActivityForResult
        assertEquals(listOf(Intent.ACTION_PICK, 100), listOf(pick.intent.action, pick.requestCode))
        shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/1")))
        assertEquals(receiver, field.text.toString())
    }

    @Test
    fun sendMoneyRules() {
        val a = amountStep()
        // 6000 exceeds the 5000.00 balance, so the amount step refuses it before opening the
        // details screen.
        next(a, "6000")
        TestSupport.expectToast("Insufficient funds")
        next(a, "20")
        // An amount of 20 still reaches the details screen; the 50.0 to 25000.0 range is only
        // enforced when confirming.
        confirm(TestSupport.opens(a, FundTransferDetailsInfoActivity::class.java).also { waitForCharges(it) }, "1234")
        TestSupport.expectToast("Fund Transfer Amount range is 50.0  to 25000.0 taka.")
        next(a, "500")
        val d = TestSupport.opens(a, FundTransferDetailsInfoActivity::class.java).also { waitForCharges(it) }
        d.findViewById<View>(R.id.fundTransferConfirmButton).performClick()
        TestSupport.expectToast("Please Enter Pin first")
        confirm(d, "9999")
        TestSupport.expectToast("Wrong PIN.")
        // Neither the range refusal, the missing PIN nor the wrong PIN moved money.
        assertEquals(listOf(5000.0, 1500.0), balances())
        val field = a.findViewById<EditText>(R.id.accountNumberFundTransferET)
        // Typing alone starts the lookup, so each message arrives without tapping Next;
        // expectToast needs each one to be the latest toast.
        field.setText("01211111111")
        TestSupport.expectToast("Phone number is not valid")
        field.setText("01799999999")
        TestSupport.expectToast("No wallet account is registered with 01799999999.")
    }

    @Test
    fun todaySummaryAfterTransfer() {
        sendMoney()
        val s = TestSupport.start(StatementActivity::class.java)
        val row = rows(s.findViewById(R.id.statementTransactionRV), "today's rows").single()
        // Today's summary groups by type: one send of 505.00 including the fee.
        assertEquals(listOf("SEND MONEY", "৳ 505.00", "1\ntimes"), texts(row, R.id.miniStatementTransactionNameTV,
            R.id.miniStatementTransactionInfoTV, R.id.minStatementTransactionCountTV))
        // Opening 5000.00 before the transfer and closing 4495.00 after it.
        assertEquals(listOf("৳ 5000.00", "৳ 4495.00"), texts(s.window.decorView, R.id.openingBalanceTV, R.id.closingBalanceTV))
    }

    /** The statement's "Details" tab: the fragment's view once it is there. */
    private fun detailsTab(s: StatementActivity): View {
        s.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The tab is switched, but the fragment's view is created later, so its presence is
        // polled.
        TestSupport.idleUntil("Details tab") { s.supportFragmentManager.fragments.any { it is DetailsStatementFragment && it.view != null } }
        return s.supportFragmentManager.fragments.first { it is DetailsStatementFragment }.requireView()
    }
    private fun range(v: View, from: IntArray, to: IntArray) {
        for ((ll, d) in listOf(R.id.fromDateLL to from, R.id.toDateLL to to)) {
            v.findViewById<View>(ll).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(d[0], d[1], d[2]) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Lets the picker's callback update the date label before the next dialog opens.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Submitting the range is what asks the server for the rows.
        v.findViewById<View>(R.id.detailStatementDateSubmitButton).performClick()
    }

    @Test
    fun statementForDateRange() {
        val v = detailsTab(TestSupport.start(StatementActivity::class.java))
        val rv = v.findViewById<RecyclerView>(R.id.detailsStatementRV)
        range(v, intArrayOf(2026, 11, 1), intArrayOf(2026, 11, 2))
        assertEquals(listOf("01 Dec 2026", "02 Dec 2026"), texts(v, R.id.statementFromDateTV, R.id.statementToDateTV))
        // The range holds one transaction, the account's cash in of 5000.
        TestSupport.idleUntil("the range's rows") { rv.adapter?.itemCount == 1 }
        assertEquals(listOf("CASH IN", "ID : 261201000001", "CURRENT BAL : 5000.0", "৳5000"), texts(rows(rv, "row").single(),
            R.id.detailsStatementTransactionNameTV, R.id.detailsStatementTransactionIdTV,
            R.id.detailsStatementTransactionCurrentBalanceTV, R.id.detailsStatementTransactionAmountTV))
        range(v, intArrayOf(2020, 0, 1), intArrayOf(2020, 0, 31))
        // A range without transactions hides the list and shows the empty view instead.
        TestSupport.idleUntil("empty view") { v.findViewById<View>(R.id.errorViewLL).visibility == View.VISIBLE && rv.visibility == View.GONE }
    }

    /** The receiver's first sign-in on this device: the login call, then the OTP from the server's kept SMS. */
    private fun signInWithOtp(mobile: String, pin: String) {
        val vm = LoginViewModel()
        vm.authenticateUser(JsonObject().apply { addProperty("WalletMobileNo", mobile); addProperty("UserName", "")
            addProperty("CardPin", pin); addProperty("DeviceId", TestSupport.DEVICE_ID) }, OnLoginDoingImpl())
        // On a device the server has not verified for this number, login leads to the OTP step
        // instead of the dashboard.
        TestSupport.idleUntil("OTP step") { vm.userAuthSuccessfulRedirectUserToOTPPageWithData.value != null }
        val txn = vm.userAuthSuccessfulRedirectUserToOTPPageWithData.value!!.loginData!!.get("OTPTxnID").asString
        // The code is read from the latest SMS the server kept for this number, taking the digits
        // after "Login:".
        val code = Regex("Login:\\s*(\\d+)").find(TestSupport.server.lastSms(mobile))!!.groupValues[1]
        vm.submitOtp(SubmitOtpRequest("", "", "", "", "", code, TestSupport.DEVICE_ID, "", "", txn, mobile, ""), OnLoginDoingImpl())
        TestSupport.idleUntil("device verified") { vm.otpSubmitSuccessfulData.value != null }
        // With the device now verified, the ordinary login goes straight to the dashboard.
        TestSupport.signIn(mobile, pin)
    }

    @Test
    fun transactionDetailsForSenderAndReceiver() {
        val id = TestSupport.text(sendMoney(), R.id.transactionIdTV)
        val ids = intArrayOf(R.id.transactionDetailsHeaderTitleTV, R.id.billPayTitleTV, R.id.billPayValueTV, R.id.statementTrxnIdTV,
            R.id.statementTrxnTypeTV, R.id.statementTrxnStatusTV, R.id.statementTrxnAmountTV, R.id.statementServiceFeeTV,
            R.id.statementProductTax, R.id.statementTotalAmountTV)
        // The sender's view of the transfer: the receiver's number, fee 5.00, total 505.00.
        assertEquals(listOf("Send Money Info", "Mobile No.", receiver, id, "Send Money", "Success", "500.00", "5.00", "0.00", "505.00"),
            texts(TestSupport.statementDetails().window.decorView, *ids))
        signInWithOtp(receiver, "2345")
        // The same id seen by the receiver: the sender's number, no fee, total 500.00.
        assertEquals(listOf("Received Money Info", "Mobile No.", sender, id, "Received Money", "Success", "500.00", "0.00", "0.00", "500.00"),
            texts(TestSupport.statementDetails().window.decorView, *ids))
    }

    @Test
    fun amountThatIsNotANumber() {
        next(amountStep(), ".")
        TestSupport.expectToast("Please Enter Amount First.")
    }

    @Test
    fun failedLookupDropsTheEarlierRecipient() {
        val a = amountStep()
        // The receiver found by amountStep is replaced by a number the server does not know.
        a.findViewById<EditText>(R.id.accountNumberFundTransferET).setText("01799999999")
        TestSupport.expectToast("No wallet account is registered with 01799999999.")
        next(a, "500")
        // The test expects the failed lookup to leave no recipient behind, so Next is refused
        // instead of using the earlier receiver.
        TestSupport.expectToast("Internal data error!!!")
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun confirmTappedBeforeChargesArrive() {
        val a = amountStep()
        next(a, "500")
        // The server answers nothing while the test holds it: the balance is let through, the charges are held.
        val server = TestSupport.server
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20000
        // Opens the details screen while holding the lock, so its requests cannot be answered yet.
        val d = synchronized(server) { TestSupport.opens(a, FundTransferDetailsInfoActivity::class.java) }
        // Between the two locked sections the server can answer the balance request; this waits
        // until that answer posts work to the main looper, up to the shared 20 s deadline.
        while (looper.isIdle && System.currentTimeMillis() < end) Thread.sleep(5)
        synchronized(server) {
            while (!TestSupport.text(d, R.id.balanceTV).startsWith("Available") && System.currentTimeMillis() < end)
                // Runs the looper's tasks one at a time, under the lock again, until the balance
                // is shown, while the charges stay unanswered.
                if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
            assertEquals(listOf("Available Balance: 5000.00 ৳", ""), texts(d.window.decorView, R.id.balanceTV, R.id.chargeAmountTV))
            // Confirm is tapped while the charge field is still empty.
            d.findViewById<View>(R.id.fundTransferConfirmButton).performClick()
        }
        // Once the lock is released the charges arrive, and the screen must still let the transfer
        // go through.
        waitForCharges(d)
        confirm(d, "1234")
        TestSupport.opens(d, FundTransferStatusActivity::class.java)
    }

    @Test
    fun sendMoneyStepsShowGatewayErrorPages() {
        val a = amountStep()
        next(a, "500")
        val d = TestSupport.opens(a, FundTransferDetailsInfoActivity::class.java).also { waitForCharges(it) }
        // The charges were already fetched; only the confirm call meets the error page.
        TestSupport.serveErrorPages()
        confirm(d, "1234")
        TestSupport.expectToast("Not Found")
        assertEquals(listOf(5000.0, 1500.0), balances())
        // Calls the details view model directly, with an empty body, to check its failure path and
        // that its progress flag is cleared.
        val vm = FundTransferDetailsInfoViewModel().apply { submitFundTransferDetails(JsonObject(), OnFundTransferDetailsInfoDoingImpl()) }
        TestSupport.idleUntil("charges failure") { vm.getSubmitFundTransferDetailsInfoFailedData().value == "Not Found" }
        assertEquals(false, vm.getFundTransferProgressBarLiveData().value)
        // Clears the toasts so the next expectToast needs a fresh "Not Found" from the lookup.
        ShadowToast.reset()
        val lookup = TestSupport.start(FundTransferAccountInfoNewActivity::class.java)
        lookup.findViewById<EditText>(R.id.accountNumberFundTransferET).setText(receiver)
        TestSupport.expectToast("Not Found")
        assertEquals(false, ViewModelProvider(lookup).get(FundTransferAccountInfoViewModel::class.java).fundTransferProgressBarLiveData.value)
    }

    @Test
    fun statementScreensShowGatewayErrorPages() {
        // Error pages are set up before the statement opens, so its first loads fail.
        TestSupport.serveErrorPages()
        val s = TestSupport.start(StatementActivity::class.java)
        val mini = ViewModelProvider(s).get(MiniStatementViewModel::class.java)
        TestSupport.idleUntil("today's failure") { mini.getMiniStatementFailedData.value == "Not Found" }
        assertEquals(false, mini.miniStatementProgressbarLiveData.value)
        val v = detailsTab(s)
        val details = ViewModelProvider(s).get(DetailsStatementViewModel::class.java)
        TestSupport.idleUntil("details failure") { details.getDetailStatementFailedData.value == "Not Found" }
        // The failed Details load must stop the progress flag and show the empty view.
        assertEquals(listOf(false, View.VISIBLE), listOf(details.detailStatementProgressbarLiveData.value, v.findViewById<View>(R.id.errorViewLL).visibility))
        // Each code sends the info screen to a different info call; the check accepts whichever
        // failure value that call sets.
        for (code in listOf("TICKET", "BILL PAYMENT")) {
            val info = TestSupport.start(StatementInfoActivity::class.java, Intent().putExtra("StatementData",
                DetailsStatementDataItem(CODE = code, txnID = "1", amt = 1.0, amt_CustFee = 0.0, amt_ProdTax = 0.0)))
            val vm = ViewModelProvider(info).get(StatementInfoViewModel::class.java)
            TestSupport.idleUntil("$code failure") { (vm.getBusStatementFailedData.value ?: vm.getBillPayStatementFailedData.value) == "Not Found" }
            assertEquals(false, vm.statementInfoProgressbarLiveData.value)
        }
    }

    @Test
    fun statementPagesLetGoOfObserversWithTheirViews() {
        val s = TestSupport.start(StatementActivity::class.java)
        detailsTab(s)
        val mini = ViewModelProvider(s).get(MiniStatementViewModel::class.java)
        val details = ViewModelProvider(s).get(DetailsStatementViewModel::class.java)
        TestSupport.idleUntil("both pages loaded") { mini.miniStatementProgressbarLiveData.value == false && details.detailStatementProgressbarLiveData.value == false }
        // commitNow removes every fragment synchronously, so their views are gone before the
        // observer check.
        s.supportFragmentManager.run { beginTransaction().apply { fragments.forEach { remove(it) } }.commitNow() }
        // All six live values must have lost their observers once the fragments' views were
        // removed.
        assertEquals(List(6) { false }, listOf(mini.getMiniStatementSuccessData, mini.getMiniStatementFailedData, mini.miniStatementProgressbarLiveData,
            details.getDetailsStatementSuccessData, details.getDetailStatementFailedData, details.detailStatementProgressbarLiveData).map { it.hasObservers() })
        // A failure that arrives after the page has gone.
        details.getDetailsStatement(JsonObject(), OnDetailsStatementDataGettingImpl())
        // The failure still arrives with no page left to show it, and the test completes without a
        // crash.
        TestSupport.idleUntil("late failure") { details.getDetailStatementFailedData.value != null }
    }
}
