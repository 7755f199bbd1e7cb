package com.solvoVel.tapnpayconsumer

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.solvoVel.tapnpayconsumer.activity.main.MainActivity
import com.solvoVel.tapnpayconsumer.activity.statement.StatementActivity
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.StatementInfoActivity
import com.solvoVel.tapnpayconsumer.activity.topup.TopupStatusActivity
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.TopupAmountAndServiceActivity
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.TopupMobileOperatorNewActivity
import com.solvoVel.tapnpayconsumer.activity.topup.model.data.UserTopupDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Small steps shared by TopupTest and QrPayTest: what a user taps and reads.
internal fun tqText(root: View, text: String): View? = when {
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { tqText(root.getChildAt(it), text) }
    else -> null
}

/** Taps the tile or row that shows [text] (its nearest clickable ancestor). */
internal fun tqTap(root: View, text: String) {
    TestSupport.idleUntil("'$text' shown") { tqText(root, text) != null }
    var v = tqText(root, text)!!
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

internal fun tqToast(text: String) = ShadowToast.showedCustomToast(text, R.id.tv_text_message)

/** Taps the PIN field and types [pin] into the PIN dialog. */
internal fun tqEnterPin(pinField: View, pin: String) {
    pinField.performClick()
    val dialog = ShadowDialog.getLatestDialog()
    dialog.findViewById<EditText>(R.id.cardPinET).setText(pin)
    dialog.findViewById<View>(R.id.cardPinOkBtn).performClick()
}

internal inline fun <reified T : Activity> tqNext(from: Activity): T {
    TestSupport.idleUntil("${T::class.simpleName} started") { shadowOf(from).peekNextStartedActivity()?.component?.className == T::class.java.name }
    return Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()
}

/** Opens the newest row of the statement's Details tab and returns its details screen. */
internal fun tqNewestStatementDetails(): Activity {
    val statement = Robolectric.buildActivity(StatementActivity::class.java).setup().get()
    statement.findViewById<ViewPager2>(R.id.pager).currentItem = 1
    TestSupport.idleUntil("statement rows") { (statement.findViewById<RecyclerView>(R.id.detailsStatementRV)?.childCount ?: 0) > 0 }
    statement.findViewById<RecyclerView>(R.id.detailsStatementRV).getChildAt(0).performClick()
    return tqNext<StatementInfoActivity>(statement)
}

@RunWith(RobolectricTestRunner::class)
class TopupTest {
    private val mobile = "01711000001"

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.signIn(mobile, "1234")
        ShadowToast.reset()
    }

    @Test
    fun topUpPickedContactThenSeeItInRecentsAndStatement() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tqTap(main.window.decorView, "Top-up")
        val operators = tqNext<TopupMobileOperatorNewActivity>(main)

        // The host's part of the contact picker: the contacts provider answers with the picked number.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf(Phone.NUMBER)).apply { addRow(arrayOf("+88 018-1100-0009")) }
            override fun getType(u: Uri): String? = null
            override fun insert(u: Uri, v: ContentValues?): Uri? = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        val numberET = operators.findViewById<EditText>(R.id.topupPhoneNumberET)
        numberET.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, numberET.width - 2f, 5f, 0))
        numberET.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, numberET.width - 2f, 5f, 0))
        val pick = shadowOf(operators).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(operators).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/9")))
        assertEquals("01811000009", numberET.text.toString())

        tqTap(operators.window.decorView, "Robi")
        tqTap(operators.window.decorView, "Prepaid")
        tqTap(operators.window.decorView, "Next")
        val amount = tqNext<TopupAmountAndServiceActivity>(operators)
        assertEquals("01811000009", amount.findViewById<TextView>(R.id.phoneNumberTV).text.toString())
        assertEquals("Type: Prepaid", amount.findViewById<TextView>(R.id.connectionTypeTV).text.toString())
        assertEquals(R.drawable.robi, shadowOf(amount.findViewById<ImageView>(R.id.operatorImageIV).drawable).createdFromResId)
        val balanceTV = amount.findViewById<TextView>(R.id.balanceTV)
        TestSupport.idleUntil("balance shown") { balanceTV.text.contains("5000.00") }
        amount.findViewById<EditText>(R.id.amountET).setText("50")
        tqEnterPin(amount.findViewById(R.id.userPinET), "1234")
        amount.findViewById<View>(R.id.nextButton).performClick()

        val receipt = tqNext<TopupStatusActivity>(amount)
        fun shown(id: Int) = receipt.findViewById<TextView>(id).text.toString()
        assertTrue(shown(R.id.transactionIdTV).isNotEmpty())
        assertEquals(listOf("50.00", "0.00", "50.00", "1", "50.00 ৳"),
            listOf(R.id.amountTV, R.id.feeChargeTV, R.id.totalAmountTV, R.id.topupQuantityTV, R.id.topupTotalTV).map(::shown))
        TestSupport.idleUntil("new balance") { shown(R.id.balanceTV) == "4950.00 ৳" }
        assertEquals(4950.0, TestSupport.server.balance(mobile), 0.001)

        receipt.findViewById<View>(R.id.doneButton).performClick()
        val again = tqNext<TopupMobileOperatorNewActivity>(receipt)
        tqTap(again.window.decorView, "01811000009")
        assertEquals("01811000009", again.findViewById<EditText>(R.id.topupPhoneNumberET).text.toString())
        TestSupport.idleUntil("operators for the recent number") { tqText(again.window.decorView, "Robi") != null }

        val details = tqNewestStatementDetails()
        assertEquals("Mobile Recharge Info", details.findViewById<TextView>(R.id.transactionDetailsHeaderTitleTV).text.toString())
        assertTrue(tqText(details.window.decorView, "01811000009") != null)
    }

    @Test
    fun operatorScreenRules() {
        val operators = Robolectric.buildActivity(TopupMobileOperatorNewActivity::class.java).setup().get()
        operators.findViewById<EditText>(R.id.topupPhoneNumberET).setText("02711000001")
        tqTap(operators.window.decorView, "Next")
        assertTrue(tqToast("Please Select your operator"))
        tqTap(operators.window.decorView, "GP")
        tqTap(operators.window.decorView, "Next")
        assertTrue(tqToast("Please Select your connection type"))
        tqTap(operators.window.decorView, "Prepaid")
        tqTap(operators.window.decorView, "Next")
        assertTrue(tqToast("Phone number is not valid."))
        assertNull(shadowOf(operators).nextStartedActivity)
    }

    @Test
    fun amountScreenRulesAndWrongPin() {
        val model = UserTopupDataModel("01711000009", "GP", "Prepaid", "", "", "GPPRE", "MR-GP-PRE", 0.0, 0.0)
        val amount = Robolectric.buildActivity(TopupAmountAndServiceActivity::class.java,
            Intent().putExtra("userTopupData", model)).setup().get()
        TestSupport.idleUntil("balance shown") { amount.findViewById<TextView>(R.id.balanceTV).text.contains("5000.00") }
        val amountET = amount.findViewById<EditText>(R.id.amountET)
        val next = amount.findViewById<View>(R.id.nextButton)
        for ((typed, message) in listOf("6000" to "Insufficient funds", "5" to "Topup Amount range is 10  to 1000 taka.",
                "1001" to "Topup Amount range is 10  to 1000 taka.", "50" to "Please Enter Pin first")) {
            amountET.setText(typed)
            next.performClick()
            assertTrue(message, tqToast(message))
        }
        tqEnterPin(amount.findViewById(R.id.userPinET), "9999")
        next.performClick()
        TestSupport.idleUntil("wrong PIN refused") { tqToast("Wrong PIN.") }
        assertNull(shadowOf(amount).nextStartedActivity)
        assertEquals(5000.0, TestSupport.server.balance(mobile), 0.001)
    }
}
