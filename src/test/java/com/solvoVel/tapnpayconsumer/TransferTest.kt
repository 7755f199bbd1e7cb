package com.solvoVel.tapnpayconsumer

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.login.LoginViewModel
import com.solvoVel.tapnpayconsumer.activity.login.model.OnLoginDoingImpl
import com.solvoVel.tapnpayconsumer.activity.login.model.data.SubmitOtpRequest
import com.solvoVel.tapnpayconsumer.activity.statement.StatementActivity
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.DetailsStatementFragment
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.StatementInfoActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.FundTransferStatusActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.FundTransferAccountInfoNewActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.FundTransferDetailsInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Send money, today's summary, the statement and transaction details (issue 5, jobs 1-4) and their rules, through the screens and the in-process server. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    private val sender = "01711000001"
    private val receiver = "01811000002"

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.signIn(sender, "1234")
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_text_message)?.text?.toString()
    private fun expectToast(msg: String) = TestSupport.idleUntil("toast \"$msg\" (last: ${toast()})") { toast() == msg }
    private inline fun <reified T : Activity> start(i: Intent = Intent()): T = Robolectric.buildActivity(T::class.java, i).setup().get()
    private inline fun <reified T : Activity> next(from: Activity): T {
        TestSupport.idleUntil("start of ${T::class.java.simpleName}") { shadowOf(from).peekNextStartedActivity() != null }
        return start(shadowOf(from).nextStartedActivity.also { assertEquals(T::class.java.name, it.component!!.className) })
    }

    /** The account screen with the number typed; waits for the amount step or a message. */
    private fun accountScreen(number: String) = start<FundTransferAccountInfoNewActivity>().also { a ->
        a.findViewById<EditText>(R.id.accountNumberFundTransferET).setText(number)
        TestSupport.idleUntil("amount step or message") {
            a.findViewById<TextView>(R.id.balanceTV)?.text?.startsWith("Available Balance") == true || toast() != null
        }
    }

    /** The confirm screen as the account screen's Next opens it; waits for the charges. */
    private fun confirmScreen(amount: String) = start<FundTransferDetailsInfoActivity>(Intent().putExtra("fundTransferAcount", receiver)
        .putExtra("fundTransferAmount", amount).putExtra("DestCardPAN", "6210940000000022").putExtra("DestAccountName", "Karima Begum"))
        .also { d -> TestSupport.idleUntil("charges") { text(d, R.id.chargeAmountTV).isNotEmpty() } }

    private fun confirmWithPin(d: Activity, pin: String) {
        d.findViewById<View>(R.id.userPinET).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.cardPinET).setText(pin)
        dialog.findViewById<View>(R.id.cardPinOkBtn).performClick()
        d.findViewById<View>(R.id.fundTransferConfirmButton).performClick()
    }

    /** Job 1 up to the receipt: number, amount, Next, confirm with the PIN. */
    private fun sendMoney(): FundTransferStatusActivity {
        val a = accountScreen(receiver)
        assertEquals("Available Balance: 5000.00 ৳", text(a, R.id.balanceTV))
        a.findViewById<EditText>(R.id.fundTransferAmountET).setText("500")
        a.findViewById<View>(R.id.fundTransferNextButton).performClick()
        val d = next<FundTransferDetailsInfoActivity>(a)
        TestSupport.idleUntil("charges") { text(d, R.id.chargeAmountTV).isNotEmpty() }
        assertEquals(listOf(receiver, "Karima Begum", "500 ৳", "5.00 ৳", "505.00 ৳"), listOf(R.id.accountNumberFundTransferTV,
            R.id.receiverNameTV, R.id.fundTransferAmountTV, R.id.chargeAmountTV, R.id.totalAmountFundTransferTV).map { text(d, it) })
        confirmWithPin(d, "1234")
        return next(d)
    }

    @Test
    fun sendMoneyThenRecentListAndContactPick() {
        val r = sendMoney()
        TestSupport.idleUntil("new balance") { text(r, R.id.balanceTV) == "4495.00 ৳" }
        assertEquals(listOf(receiver, "500.00", "5.00", "505.00"),
            listOf(R.id.mobileNumberTV, R.id.amountTV, R.id.feeChargeTV, R.id.totalAmountTV).map { text(r, it) })
        assert(text(r, R.id.transactionIdTV).isNotEmpty())
        assertEquals(listOf(4495.0, 2000.0), listOf(sender, receiver).map { TestSupport.server.balance(it) })

        // the recent list (Room): a tap fills the number
        val b = start<FundTransferAccountInfoNewActivity>()
        val rv = b.findViewById<RecyclerView>(R.id.recentFundTransferHistoryRV)
        TestSupport.idleUntil("recent transfer") { rv.findViewHolderForAdapterPosition(0) != null }
        assertEquals(receiver, rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.mobileNumberTV).text)
        val field = b.findViewById<EditText>(R.id.accountNumberFundTransferET)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(receiver, field.text.toString())

        // the contacts app is the host: its picker answers with a phone row of its provider
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf(Phone.NUMBER)).apply { addRow(arrayOf("+880 1811-000002")) }
            override fun getType(u: Uri): String? = null
            override fun insert(u: Uri, v: ContentValues?): Uri? = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        field.setText("")
        val t = SystemClock.uptimeMillis()
        field.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, field.width - 2f, field.height / 2f, 0))
        val pick = shadowOf(b).nextStartedActivityForResult
        assertEquals(listOf(Intent.ACTION_PICK, 100), listOf(pick.intent.action, pick.requestCode))
        shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/1")))
        assertEquals(receiver, field.text.toString())
    }

    @Test
    fun accountScreenRules() {
        val a = start<FundTransferAccountInfoNewActivity>()
        val field = a.findViewById<EditText>(R.id.accountNumberFundTransferET)
        field.setText("01211111111")
        expectToast("Phone number is not valid")
        field.setText("01799999999")
        expectToast("No wallet account is registered with 01799999999.")
        field.setText(receiver)
        TestSupport.idleUntil("balance") { a.findViewById<TextView>(R.id.balanceTV)?.text?.startsWith("Available Balance") == true }
        a.findViewById<EditText>(R.id.fundTransferAmountET).setText("6000")
        a.findViewById<View>(R.id.fundTransferNextButton).performClick()
        expectToast("Insufficient funds")
    }

    @Test
    fun confirmScreenRules() {
        confirmWithPin(confirmScreen("20"), "1234")
        expectToast("Fund Transfer Amount range is 50.0  to 25000.0 taka.")
        val d = confirmScreen("500")
        d.findViewById<View>(R.id.fundTransferConfirmButton).performClick()
        expectToast("Please Enter Pin first")
        confirmWithPin(d, "9999")
        expectToast("Wrong PIN.")
        assertEquals(listOf(5000.0, 1500.0), listOf(sender, receiver).map { TestSupport.server.balance(it) })
    }

    private fun rows(rv: RecyclerView, what: String): List<View> {
        TestSupport.idleUntil(what) { rv.adapter != null && rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1) != null }
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }
    private fun texts(v: View, vararg ids: Int) = ids.map { v.findViewById<TextView>(it).text.toString() }

    @Test
    fun todaySummaryAfterTransfer() {
        sendMoney()
        val s = start<StatementActivity>()
        val row = rows(s.findViewById(R.id.statementTransactionRV), "today's rows").single()
        assertEquals(listOf("SEND MONEY", "৳ 505.00", "1\ntimes"), texts(row, R.id.miniStatementTransactionNameTV,
            R.id.miniStatementTransactionInfoTV, R.id.minStatementTransactionCountTV))
        assertEquals(listOf("৳ 5000.00", "৳ 4495.00"), listOf(R.id.openingBalanceTV, R.id.closingBalanceTV).map { text(s, it) })
    }

    /** The statement's "Details" tab; returns the fragment's view once it is there. */
    private fun detailsTab(s: StatementActivity): View {
        s.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        TestSupport.idleUntil("Details tab") { s.supportFragmentManager.fragments.any { it is DetailsStatementFragment && it.view != null } }
        return s.supportFragmentManager.fragments.first { it is DetailsStatementFragment }.requireView()
    }
    private fun pick(s: StatementActivity, ll: View, year: Int, month: Int, day: Int) {
        ll.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(year, month, day) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun statementForDateRange() {
        val s = start<StatementActivity>()
        val v = detailsTab(s)
        val rv = v.findViewById<RecyclerView>(R.id.detailsStatementRV)
        pick(s, v.findViewById(R.id.fromDateLL), 2026, 11, 1)
        pick(s, v.findViewById(R.id.toDateLL), 2026, 11, 2)
        assertEquals(listOf("01 Dec 2026", "02 Dec 2026"), texts(v, R.id.statementFromDateTV, R.id.statementToDateTV))
        v.findViewById<View>(R.id.detailStatementDateSubmitButton).performClick()
        TestSupport.idleUntil("the range's rows") { rv.adapter?.itemCount == 1 }
        assertEquals(listOf("CASH IN", "ID : 261201000001", "CURRENT BAL : 5000.0", "৳5000"), texts(rows(rv, "row").single(),
            R.id.detailsStatementTransactionNameTV, R.id.detailsStatementTransactionIdTV,
            R.id.detailsStatementTransactionCurrentBalanceTV, R.id.detailsStatementTransactionAmountTV))
        pick(s, v.findViewById(R.id.fromDateLL), 2020, 0, 1)
        pick(s, v.findViewById(R.id.toDateLL), 2020, 0, 31)
        v.findViewById<View>(R.id.detailStatementDateSubmitButton).performClick()
        TestSupport.idleUntil("empty view") { v.findViewById<View>(R.id.errorViewLL).visibility == View.VISIBLE && rv.visibility == View.GONE }
    }

    /** Taps today's first row in the Details tab; returns the details screen. */
    private fun todaysFirstRowDetails(): StatementInfoActivity {
        val s = start<StatementActivity>()
        rows(detailsTab(s).findViewById(R.id.detailsStatementRV), "today's rows").first().performClick()
        return next(s)
    }

    /** A first sign-in on this device: the login call, then the OTP from the server's kept SMS. */
    private fun signInWithOtp(mobile: String, pin: String) {
        val vm = LoginViewModel()
        vm.authenticateUser(JsonObject().apply { addProperty("WalletMobileNo", mobile); addProperty("UserName", "")
            addProperty("CardPin", pin); addProperty("DeviceId", TestSupport.DEVICE_ID) }, OnLoginDoingImpl())
        TestSupport.idleUntil("OTP step") { vm.userAuthSuccessfulRedirectUserToOTPPageWithData.value != null }
        val txn = vm.userAuthSuccessfulRedirectUserToOTPPageWithData.value!!.loginData!!.get("OTPTxnID").asString
        val code = Regex("Login:\\s*(\\d+)").find(TestSupport.server.lastSms(mobile))!!.groupValues[1]
        vm.submitOtp(SubmitOtpRequest("", "", "", "", "", code, TestSupport.DEVICE_ID, "", "", txn, mobile, ""), OnLoginDoingImpl())
        TestSupport.idleUntil("device verified") { vm.otpSubmitSuccessfulData.value != null }
        TestSupport.signIn(mobile, pin)
    }

    @Test
    fun transactionDetailsForSenderAndReceiver() {
        val id = text(sendMoney(), R.id.transactionIdTV)
        val ids = intArrayOf(R.id.transactionDetailsHeaderTitleTV, R.id.billPayTitleTV, R.id.billPayValueTV, R.id.statementTrxnIdTV,
            R.id.statementTrxnTypeTV, R.id.statementTrxnStatusTV, R.id.statementTrxnAmountTV, R.id.statementServiceFeeTV,
            R.id.statementProductTax, R.id.statementTotalAmountTV)
        val sent = todaysFirstRowDetails()
        assertEquals(listOf("Send Money Info", "Mobile No.", receiver, id, "Send Money", "Success", "500.00", "5.00", "0.00", "505.00"),
            texts(sent.window.decorView, *ids))
        signInWithOtp(receiver, "2345")
        val got = todaysFirstRowDetails()
        assertEquals(listOf("Received Money Info", "Mobile No.", sender, id, "Send Money", "Success", "500.00", "0.00", "0.00", "500.00"),
            texts(got.window.decorView, *ids))
    }
}
