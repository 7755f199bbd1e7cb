package com.solvoVel.tapnpayconsumer

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.base.TapNPayBaseActivity
import com.solvoVel.tapnpayconsumer.activity.login.LoginViewModel
import com.solvoVel.tapnpayconsumer.activity.login.model.OnLoginDoingImpl
import com.solvoVel.tapnpayconsumer.activity.statement.StatementActivity
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.StatementInfoActivity
import com.solvoVel.tapnpayconsumer.database.AppDatabase
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.tiper.MaterialSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tapnpay.server.WalletServer

/** Shared by every part's tests: the in-process wallet server, a signed-in app and the steps a user takes on its screens. */
object TestSupport {
    /** The device id that stubs/data/accounts.json knows as verified for 01711000001. */
    const val DEVICE_ID = "robolectric-device-01"

    private var started: WalletServer? = null
    val server: WalletServer get() = started!!

    /** Starts the server once per JVM (resetting its data every call) and points the app at it. */
    fun startServer() {
        val s = started ?: WalletServer.start(0).also { started = it }
        s.reset()
        System.setProperty("tapnpay.baseUrl", "https://localhost:${s.port()}/MOB/")
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        // The app keeps these in statics bound to an earlier test's application: drop them.
        RetrofitClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(RetrofitClient, null)
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        TapNPayBaseActivity.waiter?.stopThread()
        TapNPayBaseActivity.waiter = null
    }

    /** Points the app at a path the server has no context for: each call then gets the server's HTML "404 Not Found" page, as from a gateway. */
    fun serveErrorPages() {
        System.setProperty("tapnpay.baseUrl", "https://localhost:${server.port()}/gateway/")
        RetrofitClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(RetrofitClient, null)
    }

    /** Signs in through the app's own login call (as a login on a verified device does) and stores the PIN. */
    fun signIn(mobile: String, pin: String) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val vm = LoginViewModel()
        val body = JsonObject().apply {
            addProperty("WalletMobileNo", mobile); addProperty("UserName", "")
            addProperty("CardPin", pin); addProperty("DeviceId", DEVICE_ID)
        }
        vm.authenticateUser(body, OnLoginDoingImpl())
        idleUntil("login of $mobile") {
            vm.userAuthSuccessfulRedirectUserToDashboardWithData.value != null || vm.userAuthFailedData.value != null ||
                vm.userAuthSuccessfulRedirectUserToOTPPageWithData.value != null || vm.userAuthSuccessfulShowUserADialogWithData.value != null
        }
        val answer = vm.userAuthSuccessfulRedirectUserToDashboardWithData.value
            ?: return fail("$mobile not signed in: ${vm.userAuthFailedData.value ?: "device not verified"}")
        assertEquals(0, answer.errorCode)
        AppData(app).userPin = pin
    }

    /** Idles the main looper until cond holds; fails with what after 20 s (or seconds) of real time. */
    fun idleUntil(what: String, cond: () -> Boolean) = idleUntil(what, 20, cond)

    fun idleUntil(what: String, seconds: Long, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The text of the latest toast in the app's own toast layout (tv_text_message). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_text_message)?.text?.toString()

    fun expectToast(msg: String) = idleUntil("toast \"$msg\" (last: ${toast()})") { toast() == msg }

    /** Whether any toast in that layout showed [text] since ShadowToast.reset(). */
    fun showedToast(text: String) = ShadowToast.showedCustomToast(text, R.id.tv_text_message)

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    fun text(a: Activity, id: Int) = text(a.window.decorView, id)

    /** The view under [root] that shows exactly [text], if any. */
    fun viewWithText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
        else -> null
    }

    fun kids(g: ViewGroup) = (0 until g.childCount).map { g.getChildAt(it) }

    /** Taps the PIN field and types [pin] into the PIN dialog. */
    fun enterPin(field: View, pin: String) {
        field.performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.cardPinET).setText(pin)
        d.findViewById<View>(R.id.cardPinOkBtn).performClick()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** Waits for [from] to start an activity, checks that it is a [cls] and starts it. */
    fun <T : Activity> opens(from: Activity, cls: Class<T>): T {
        idleUntil("${cls.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    /** The first row of the list that [match] accepts, once the list has rows (laid out tall enough for all). */
    fun row(rv: RecyclerView, what: String, match: (View) -> Boolean): View {
        idleUntil(what) { (rv.adapter?.itemCount ?: 0) > 0 }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return kids(rv).first(match)
    }

    /** The host's part of the contact picker: its contacts provider answers with the picked [number]. */
    fun contactsAnswer(number: String) = ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, object : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(Phone.NUMBER)).apply { addRow(arrayOf(number)) }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    })

    /** The statement's Details tab: taps the row of transaction [txn] (null: the newest row) and returns its details screen. */
    fun statementDetails(txn: String? = null): StatementInfoActivity {
        val statement = start(StatementActivity::class.java)
        statement.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        var rv: RecyclerView? = null
        idleUntil("the Details tab") { rv = statement.findViewById(R.id.detailsStatementRV); rv != null }
        row(rv!!, "statement rows") { txn == null || text(it, R.id.detailsStatementTransactionIdTV) == "ID : $txn" }.performClick()
        return opens(statement, StatementInfoActivity::class.java)
    }

    // Bill forms (CityBillTest, MunicipalBillTest).
    const val PICK = "<picker OK>"

    fun choose(a: Activity, spinner: Int, item: String) {
        val s = a.findViewById<MaterialSpinner>(spinner)
        idleUntil("$item offered") { s.visibility == View.VISIBLE && s.adapter?.let { ad -> (0 until ad.count).any { ad.getItem(it) == item } } == true }
        s.setSelection((0 until s.adapter.count).first { s.adapter.getItem(it) == item })
    }

    /** Fills the server's form: a text per field (null: leave it; PICK: OK in its picker), the drop-down's option. */
    fun fill(a: Activity, option: Int, vararg values: String?) {
        val submit = a.findViewById<View>(R.id.submitButton)
        idleUntil("the bill form") { submit.visibility == View.VISIBLE }
        val form = a.findViewById<LinearLayout>(R.id.inputFieldContainerLL)
        kids(form).filterIsInstance<Spinner>().forEach { it.setSelection(option) }
        kids(form).filterIsInstance<EditText>().forEachIndexed { i, field ->
            if (values[i] == PICK) {
                field.performClick()
                (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            } else if (values[i] != null) field.setText(values[i])
        }
        idleUntil("the form filled") { kids(form).filterIsInstance<EditText>().none { it.text.isEmpty() && it.visibility == View.GONE } }
    }

    /** The statement's row of that bill payment opens "Bill Payment Info"; its rows as "Label=Value". */
    fun billRows(txn: String): List<String> {
        val info = statementDetails(txn)
        assertEquals("Bill Payment Info", text(info, R.id.transactionDetailsHeaderTitleTV))
        val rows = info.findViewById<LinearLayout>(R.id.transactionDetailsContainer)
        idleUntil("bill rows") { rows.childCount > 0 }
        return kids(rows).map { text(it, R.id.billPayTitleTV) + "=" + text(it, R.id.billPayValueTV) }
    }
}
