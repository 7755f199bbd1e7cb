/*
 * Tests the municipality bill journey against the in-process server with a signed-in user. The
 * journey runs from the municipality list, through a chosen bill type and a filled form, to the
 * details screen and the status screen, and ends in the statement. tradeLicenseForm and payScreen
 * build that path step by step, and each test stops at the point it checks. Other tests check the
 * menu's sub-menu rules, gateway error pages on each screen and in the details view model, a
 * missing required field, and a wrong PIN.
 */
package com.solvoVel.tapnpayconsumer

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.municipality.MunicipalBillPayStatusActivity
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.MunicipalBillDetailsInfoActivity
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.MunicipalBillDetailsViewModel
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model.OnMunicipalBillDetailsDoingImpl
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.MunicipalListActivity
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalMenu.MunicipalMenuActivity
import com.solvoVel.tapnpayconsumer.utils.MainMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 9: paying a municipality bill, and the rules where its screens differ from the city ones. */
@RunWith(RobolectricTestRunner::class)
class MunicipalBillTest {
    /**
     * Every test acts as this user, whose server balance starts at 5000.00, as the assertions
     * show.
     */
    private val mobile = "01711000001"

    @Before fun signIn() {
        // Each test starts with the server running and the user signed in, so every screen can
        // call it.
        TestSupport.startServer()
        TestSupport.signIn(mobile, "1234")
    }

    private fun tradeLicenseForm(month: String?): MunicipalMenuActivity {
        // asSubclass throws if the "municipality" menu entry maps to a class that is not a
        // MunicipalListActivity, so the lookup itself is checked here.
        val list = TestSupport.start(MainMenu.getRespectiveMenuClass("municipality")!!.asSubclass(MunicipalListActivity::class.java))
        TestSupport.row(list.findViewById(R.id.municipalList), "municipalities") { TestSupport.text(it, R.id.settingsNameTV) == "Feni Municipal" }.performClick()
        val menu = TestSupport.opens(list, MunicipalMenuActivity::class.java)
        TestSupport.choose(menu, R.id.municipalMainMenuMS, "Trade License")
        // Passing null as month leaves the Renewal Month empty, which the required-fields test
        // relies on.
        TestSupport.fill(menu, 1, "FT-310", null, month, null, "1000") // License No, Business Name, Renewal Month, Payment Type, Amount
        menu.findViewById<View>(R.id.submitButton).performClick()
        return menu
    }

    private fun payScreen(pin: String): MunicipalBillDetailsInfoActivity {
        val pay = TestSupport.opens(tradeLicenseForm(TestSupport.PICK), MunicipalBillDetailsInfoActivity::class.java)
        // Waits until the charge is shown, which means the details reply has arrived before the
        // PIN is typed.
        TestSupport.idleUntil("bill details") { TestSupport.text(pay, R.id.municipalBillChargeAmountTV).isNotEmpty() }
        TestSupport.enterPin(pay.findViewById(R.id.municipalBillUserPinET), pin)
        pay.findViewById<View>(R.id.municipalBillConfirmButton).performClick()
        return pay
    }

    @Test fun payTradeLicenseThenFindItInTheStatement() {
        val pay = payScreen("1234")
        // Before paying, the total is the amount plus the charge: 1000 + 15.00 = 1015.00.
        assertEquals(listOf("Feni Municipal", "1000 ৳", "15.00 ৳", "1015.00 ৳", "Available Balance: 5000.00 ৳"),
            listOf(R.id.municipalNameTV, R.id.municipalBillAmountTV, R.id.municipalBillChargeAmountTV, R.id.municipalBillTotalAmountTV,
                R.id.municipalBillBalanceTV).map { TestSupport.text(pay, it) })

        val done = TestSupport.opens(pay, MunicipalBillPayStatusActivity::class.java)
        assertEquals("Bill Pay Successful", done.supportActionBar!!.title)
        TestSupport.idleUntil("new balance") { TestSupport.text(done, R.id.municipalBillBalanceTV).isNotEmpty() }
        // The status screen reports the server's result: 5000.00 − 1017.25 leaves 3982.75, the
        // same as the server's balance.
        assertEquals(listOf("1000.00", "15.00", "1017.25", "3982.75 ৳"),
            listOf(R.id.municipalBillAmountTV, R.id.municipalBillFeeChargeTV, R.id.municipalBillTotalAmountTV, R.id.municipalBillBalanceTV).map { TestSupport.text(done, it) })
        assertEquals(3982.75, TestSupport.server.balance(mobile), 0.001)
        val txn = TestSupport.text(done, R.id.municipalBillTransactionIdTV)
        done.findViewById<View>(R.id.municipalBillDoneButton).performClick()
        val back = shadowOf(done).nextStartedActivity
        assertEquals(MunicipalListActivity::class.java.name, back.component!!.className)
        // Done returns to the municipality list with CLEAR_TOP set.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        val rows = TestSupport.billRows(txn)
        // The first four statement rows come in a fixed order, and Business Name is empty because
        // it was not filled. The fifth row is the Renewal Month, whose picked value is not fixed,
        // so only its prefix is checked.
        assertEquals(listOf("Municipality=Feni Municipal", "Bill Type=Trade License", "License No=FT-310", "Business Name="),
            rows.take(4))
        assertTrue(rows.containsAll(listOf("Payment Type=Partial", "Amount=1000")) && rows[4].startsWith("Renewal Month="))
    }

    @Test fun anotherSubMenuPickRetiresTheFormAndAnEmptyOptionalAmountIsZero() {
        // Opens the menu directly, with the municipality passed in the intent extras.
        val menu = TestSupport.start(MunicipalMenuActivity::class.java, Intent().putExtra("MunicipalID", "7").putExtra("MunicipalName", "Chapai Nawabganj Municipal"))
        TestSupport.choose(menu, R.id.municipalMainMenuMS, "Water Bill")
        TestSupport.choose(menu, R.id.municipalSubMenuMS, "Domestic")
        TestSupport.fill(menu, 0, "7310", TestSupport.PICK, null, null) // Account No, Bill Month, Meter Reading, Amount (optional)
        // Picking another sub-menu discards the filled form. The submit button is hidden and the
        // biller code is cleared until a further sub-menu choice is made.
        TestSupport.choose(menu, R.id.municipalSubMenuMS, "Industrial")
        assertEquals(listOf(View.GONE, ""), listOf(menu.findViewById<View>(R.id.submitButton).visibility, menu.billerCode))
        TestSupport.choose(menu, R.id.municipalSubMenu1MS, "BSCIC Area")
        TestSupport.fill(menu, 0, "7310", TestSupport.PICK, null, null)
        val meter = TestSupport.kids(menu.findViewById<LinearLayout>(R.id.inputFieldContainerLL)).filterIsInstance<EditText>()[2]
        // DigitsKeyListener.filter returns null when it accepts the whole input unchanged, so
        // "12.5" passes in the meter field.
        assertNull((meter.keyListener as DigitsKeyListener).filter("12.5", 0, 4, SpannableStringBuilder(), 0, 0)) // Decimal: takes a point
        menu.findViewById<View>(R.id.submitButton).performClick()
        val pay = TestSupport.opens(menu, MunicipalBillDetailsInfoActivity::class.java)
        TestSupport.idleUntil("bill details") { TestSupport.text(pay, R.id.municipalBillChargeAmountTV).isNotEmpty() }
        // The optional Amount was left empty and reaches the details screen as 0.
        assertEquals("0 ৳", TestSupport.text(pay, R.id.municipalBillAmountTV))
    }

    @Test fun gatewayErrorPagesShowTheirStatus() {
        TestSupport.serveErrorPages()
        // The list and the menu each load data when they open. An error page must show its status
        // and must not leave the progress dialog showing.
        TestSupport.start(MunicipalListActivity::class.java)
        TestSupport.expectToast("Not Found")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        ShadowToast.reset()
        TestSupport.start(MunicipalMenuActivity::class.java, Intent().putExtra("MunicipalID", "8").putExtra("MunicipalName", "Feni Municipal"))
        TestSupport.expectToast("Not Found")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val details = MunicipalBillDetailsViewModel()
        // The view model is called directly with an empty request. Its failure LiveData must carry
        // the status, and its progress flag must end false.
        details.submitMunicipalBillDetails(JsonObject(), OnMunicipalBillDetailsDoingImpl())
        TestSupport.idleUntil("the details failure") { details.submitMunicipalBillDetailsFailedData.value != null }
        assertEquals(listOf("Not Found", false), listOf(details.submitMunicipalBillDetailsFailedData.value, details.municipalBillDetailsProgressBarLiveData.value))
    }

    @Test fun requiredFieldsAsPlainToastAndARefusedConfirmation() {
        val menu = tradeLicenseForm(null)
        // The required-fields message is a plain toast, so it is read directly; no next screen
        // opens.
        assertEquals("Please fill in all required fields", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(menu).nextStartedActivity)

        val pay = payScreen("9999")
        TestSupport.expectToast("Wrong PIN.")
        assertNull(shadowOf(pay).nextStartedActivity)
        // The refused PIN leaves the server balance at 5000.
        assertEquals(5000.0, TestSupport.server.balance(mobile), 0.0)
    }
}
