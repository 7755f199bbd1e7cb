package com.solvoVel.tapnpayconsumer

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.CityBillPayStatusActivity
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.CityCorporationBillDetailsInfoActivity
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.CityCorporationMenuActivity
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.CityCorporationListActivity
import com.solvoVel.tapnpayconsumer.activity.statement.StatementActivity
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.StatementInfoActivity
import com.solvoVel.tapnpayconsumer.utils.MainMenu
import com.tiper.MaterialSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Steps both bill tests take as a user: rows, spinners, forms, the PIN dialog, the next screen and the statement. */
object Bills {
    const val MOBILE = "01711000001"
    const val PICK = "<picker OK>"

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    fun <T : Activity> opens(from: Activity, cls: Class<T>): T {
        TestSupport.idleUntil("${cls.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    fun tap(rv: RecyclerView, what: String, match: (View) -> Boolean) {
        TestSupport.idleUntil(what) { (rv.adapter?.itemCount ?: 0) > 0 }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        kids(rv).first(match).performClick()
    }

    fun kids(g: ViewGroup) = (0 until g.childCount).map { g.getChildAt(it) }

    fun name(row: View) = row.findViewById<TextView>(R.id.settingsNameTV).text.toString()

    fun choose(a: Activity, spinner: Int, item: String) {
        val s = a.findViewById<MaterialSpinner>(spinner)
        TestSupport.idleUntil("$item offered") { s.visibility == View.VISIBLE && s.adapter?.let { ad -> (0 until ad.count).any { ad.getItem(it) == item } } == true }
        s.setSelection((0 until s.adapter.count).first { s.adapter.getItem(it) == item })
    }

    /** Fills the server's form: a text per field (null: leave it; PICK: OK in its picker), the drop-down's option. */
    fun fill(a: Activity, option: Int, vararg values: String?) {
        val submit = a.findViewById<View>(R.id.submitButton)
        TestSupport.idleUntil("the bill form") { submit.visibility == View.VISIBLE }
        val form = a.findViewById<LinearLayout>(R.id.inputFieldContainerLL)
        kids(form).filterIsInstance<Spinner>().forEach { it.setSelection(option) }
        kids(form).filterIsInstance<EditText>().forEachIndexed { i, field ->
            if (values[i] == PICK) {
                field.performClick()
                (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            } else if (values[i] != null) field.setText(values[i])
        }
        TestSupport.idleUntil("the form filled") { kids(form).filterIsInstance<EditText>().none { it.text.isEmpty() && it.visibility == View.GONE } }
    }

    fun fields(a: Activity) = kids(a.findViewById<LinearLayout>(R.id.inputFieldContainerLL)).filterIsInstance<EditText>().map { it.text.toString() }

    fun amount(a: Activity, value: String) =
        kids(a.findViewById<LinearLayout>(R.id.inputFieldContainerLL)).filterIsInstance<EditText>().last().setText(value)

    fun enterPin(field: View, pin: String) {
        field.performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.cardPinET).setText(pin)
        d.findViewById<View>(R.id.cardPinOkBtn).performClick()
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    fun warning(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_text_message)?.text?.toString()

    /** The Details tab's row of that transaction opens "Bill Payment Info"; its rows as "Label=Value". */
    fun statementRows(txn: String): List<String> {
        val statement = start(StatementActivity::class.java)
        statement.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        var rv: RecyclerView? = null
        TestSupport.idleUntil("the Details tab") { rv = statement.findViewById(R.id.detailsStatementRV); rv != null }
        tap(rv!!, "statement rows") { it.findViewById<TextView>(R.id.detailsStatementTransactionIdTV).text == "ID : $txn" }
        val info = opens(statement, StatementInfoActivity::class.java)
        assertEquals("Bill Payment Info", text(info, R.id.transactionDetailsHeaderTitleTV))
        val rows = info.findViewById<LinearLayout>(R.id.transactionDetailsContainer)
        TestSupport.idleUntil("bill rows") { rows.childCount > 0 }
        return kids(rows).map { text(it, R.id.billPayTitleTV) + "=" + text(it, R.id.billPayValueTV) }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
}

/** Issue 8: paying a city corporation bill, and the rules its screens keep. */
@RunWith(RobolectricTestRunner::class)
class CityBillTest {
    @Before fun signIn() {
        TestSupport.startServer()
        TestSupport.signIn(Bills.MOBILE, "1234")
    }

    private fun holdingTaxForm(amount: String): CityCorporationMenuActivity {
        val menu = Bills.start(CityCorporationMenuActivity::class.java, Intent().putExtra("CityCorpID", "1").putExtra("CityCorpName", "Cumilla City Corporation"))
        Bills.choose(menu, R.id.cityMainMenuMS, "Holding Tax")
        Bills.choose(menu, R.id.citySubMenuMS, "Residential")
        Bills.fill(menu, 0, "H-1201", null, Bills.PICK, null, amount)
        return menu
    }

    @Test fun payHoldingTaxThenFindItInTheStatement() {
        val list = Bills.start(MainMenu.getRespectiveMenuClass("city_corporation")!!.asSubclass(CityCorporationListActivity::class.java))
        Bills.tap(list.findViewById(R.id.cityCorporationList), "city corporations") { Bills.name(it) == "Cumilla City Corporation" }
        val menu = Bills.opens(list, CityCorporationMenuActivity::class.java)
        Bills.choose(menu, R.id.cityMainMenuMS, "Holding Tax")
        Bills.choose(menu, R.id.citySubMenuMS, "Residential")
        Bills.fill(menu, 2, "H-1201", null, Bills.PICK, null, "500") // Holding No, Ward No, Fiscal Year, Contact No, Amount
        val year = Bills.fields(menu)[2]
        menu.findViewById<View>(R.id.submitButton).performClick()

        val pay = Bills.opens(menu, CityCorporationBillDetailsInfoActivity::class.java)
        TestSupport.idleUntil("bill details") { Bills.text(pay, R.id.cityBillChargeAmountTV).isNotEmpty() }
        assertEquals(listOf("Cumilla City Corporation", "500 ৳", "10.00 ৳", "510.00 ৳", "Available Balance: 5000.00 ৳"),
            listOf(R.id.cityNameTV, R.id.cityBillAmountTV, R.id.cityBillChargeAmountTV, R.id.cityBillTotalAmountTV, R.id.cityBillBalanceTV).map { Bills.text(pay, it) })
        Bills.enterPin(pay.findViewById(R.id.cityBillUserPinET), "1234")
        pay.findViewById<View>(R.id.cityBillConfirmButton).performClick()

        val done = Bills.opens(pay, CityBillPayStatusActivity::class.java)
        assertEquals("Bill Pay Successful", done.supportActionBar!!.title)
        TestSupport.idleUntil("new balance") { Bills.text(done, R.id.municipalBillBalanceTV).isNotEmpty() }
        assertEquals(listOf("500.00", "10.00", "511.50", "4488.50 ৳"),
            listOf(R.id.municipalBillAmountTV, R.id.cityBillFeeChargeTV, R.id.municipalBillTotalAmountTV, R.id.municipalBillBalanceTV).map { Bills.text(done, it) })
        assertEquals(4488.5, TestSupport.server.balance(Bills.MOBILE), 0.001)
        val txn = Bills.text(done, R.id.cityBillTransactionIdTV)
        done.findViewById<View>(R.id.cityBillDoneButton).performClick()
        val back = shadowOf(done).nextStartedActivity
        assertEquals(CityCorporationListActivity::class.java.name, back.component!!.className)
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        assertEquals(listOf("City Corporation=Cumilla City Corporation", "Bill Type=Holding Tax", "Sub Menu 1=Residential",
            "Holding No=H-1201", "Ward No=03", "Fiscal Year=$year", "Contact No=", "Amount=500"), Bills.statementRows(txn))
    }

    @Test fun menuAndFormRules() {
        val menu = Bills.start(CityCorporationMenuActivity::class.java, Intent().putExtra("CityCorpID", "1").putExtra("CityCorpName", "Cumilla City Corporation"))
        Bills.choose(menu, R.id.cityMainMenuMS, "Conservancy")
        TestSupport.idleUntil("the server's no-children message") { Bills.warning() == "No sub menu found" }
        assertEquals(View.GONE, menu.findViewById<View>(R.id.citySubMenuMS).visibility)
        Bills.choose(menu, R.id.cityMainMenuMS, "Trade License")
        Bills.fill(menu, 0, "TL-77", null, null, null, "900") // Renewal Month left empty
        menu.findViewById<View>(R.id.submitButton).performClick()
        assertEquals("Please fill in all required fields", Bills.warning())
        assertNull(shadowOf(menu).nextStartedActivity)
    }

    @Test fun confirmRulesAndAWrongPinMoveNoMoney() {
        val menu = holdingTaxForm("6000")
        fun pay(amount: String): CityCorporationBillDetailsInfoActivity {
            Bills.amount(menu, amount)
            menu.findViewById<View>(R.id.submitButton).performClick()
            val pay = Bills.opens(menu, CityCorporationBillDetailsInfoActivity::class.java)
            TestSupport.idleUntil("bill details") { Bills.text(pay, R.id.cityBillChargeAmountTV).isNotEmpty() }
            return pay
        }
        pay("6000").findViewById<View>(R.id.cityBillConfirmButton).performClick()
        assertEquals("Insufficient Balance.", Bills.warning())
        pay("50").findViewById<View>(R.id.cityBillConfirmButton).performClick()
        assertEquals("Transaction Amount range is 100.0  to 100000.0 taka.", Bills.warning())
        val pay = pay("500")
        pay.findViewById<View>(R.id.cityBillConfirmButton).performClick()
        assertEquals("Please Enter Pin first", Bills.warning())
        Bills.enterPin(pay.findViewById(R.id.cityBillUserPinET), "9999")
        pay.findViewById<View>(R.id.cityBillConfirmButton).performClick()
        TestSupport.idleUntil("the wrong PIN refused") { Bills.warning() == "Wrong PIN." }
        assertNull(shadowOf(pay).nextStartedActivity)
        assertEquals(5000.0, TestSupport.server.balance(Bills.MOBILE), 0.0)
    }
}
