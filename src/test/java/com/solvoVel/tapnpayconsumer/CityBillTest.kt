/*
 * Robolectric tests for city corporation bill payment against the local test server. Each test
 * picks a bill type and sub menu, fills the input fields that the menu screen builds, pays, and
 * then checks amounts, toasts, the server's balance and the statement rows. The helpers read and
 * write the EditTexts in the form container and treat the last one as the amount. Other tests
 * cover the menu's rules, gateway error pages, and the confirm screen's guards, which must leave
 * the balance untouched.
 */
package com.solvoVel.tapnpayconsumer

import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.CityBillPayStatusActivity
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.CityBillDetailsViewModel
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.CityCorporationBillDetailsInfoActivity
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.OnCityBillDetailsDoingImpl
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.CityCorporationMenuActivity
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.CityCorporationListActivity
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

/** Issue 8: paying a city corporation bill, and the rules its screens keep. */
@RunWith(RobolectricTestRunner::class)
class CityBillTest {
    private val mobile = "01711000001"

    /**
     * Each test starts on a fresh server with this account signed in, and the balance asserts
     * expect 5000 at the start.
     */
    @Before fun signIn() {
        TestSupport.startServer()
        TestSupport.signIn(mobile, "1234")
    }

    /**
     * Returns the text of each EditText in the form container in layout order, so an index picks
     * out a field.
     */
    private fun fields(a: Activity) =
        TestSupport.kids(a.findViewById<LinearLayout>(R.id.inputFieldContainerLL)).filterIsInstance<EditText>().map { it.text.toString() }

    /**
     * Writes the last EditText in the container, which is the amount field in the forms these
     * tests fill.
     */
    private fun amount(a: Activity, value: String) =
        TestSupport.kids(a.findViewById<LinearLayout>(R.id.inputFieldContainerLL)).filterIsInstance<EditText>().last().setText(value)

    /**
     * Opens the menu for corporation id 1 directly, with the holding tax form filled and the
     * amount chosen by the caller.
     */
    private fun holdingTaxForm(amount: String): CityCorporationMenuActivity {
        val menu = TestSupport.start(CityCorporationMenuActivity::class.java, Intent().putExtra("CityCorpID", "1").putExtra("CityCorpName", "Cumilla City Corporation"))
        TestSupport.choose(menu, R.id.cityMainMenuMS, "Holding Tax")
        TestSupport.choose(menu, R.id.citySubMenuMS, "Residential")
        TestSupport.fill(menu, 0, "H-1201", null, TestSupport.PICK, null, amount)
        return menu
    }

    @Test fun payHoldingTaxThenFindItInTheStatement() {
        // asSubclass checks that the main menu maps city_corporation to the corporation list
        // screen.
        val list = TestSupport.start(MainMenu.getRespectiveMenuClass("city_corporation")!!.asSubclass(CityCorporationListActivity::class.java))
        TestSupport.row(list.findViewById(R.id.cityCorporationList), "city corporations") { TestSupport.text(it, R.id.settingsNameTV) == "Cumilla City Corporation" }.performClick()
        val menu = TestSupport.opens(list, CityCorporationMenuActivity::class.java)
        TestSupport.choose(menu, R.id.cityMainMenuMS, "Holding Tax")
        TestSupport.choose(menu, R.id.citySubMenuMS, "Residential")
        TestSupport.fill(menu, 2, "H-1201", null, TestSupport.PICK, null, "500") // Holding No, Ward No, Fiscal Year, Contact No, Amount
        // The picked fiscal year is read back so the statement check can match it without fixing a
        // year in the test.
        val year = fields(menu)[2]
        menu.findViewById<View>(R.id.submitButton).performClick()

        val pay = TestSupport.opens(menu, CityCorporationBillDetailsInfoActivity::class.java)
        TestSupport.idleUntil("bill details") { TestSupport.text(pay, R.id.cityBillChargeAmountTV).isNotEmpty() }
        // The details screen shows amount 500, a charge of 10.00 and a total of 510.00 against a
        // 5000.00 balance.
        assertEquals(listOf("Cumilla City Corporation", "500 ৳", "10.00 ৳", "510.00 ৳", "Available Balance: 5000.00 ৳"),
            listOf(R.id.cityNameTV, R.id.cityBillAmountTV, R.id.cityBillChargeAmountTV, R.id.cityBillTotalAmountTV, R.id.cityBillBalanceTV).map { TestSupport.text(pay, it) })
        TestSupport.enterPin(pay.findViewById(R.id.cityBillUserPinET), "1234")
        pay.findViewById<View>(R.id.cityBillConfirmButton).performClick()

        val done = TestSupport.opens(pay, CityBillPayStatusActivity::class.java)
        assertEquals("Bill Pay Successful", done.supportActionBar!!.title)
        TestSupport.idleUntil("new balance") { TestSupport.text(done, R.id.municipalBillBalanceTV).isNotEmpty() }
        // The status screen reports a total of 511.50, and 5000 minus 511.50 leaves the 4488.50
        // that both the screen and the server show.
        assertEquals(listOf("500.00", "10.00", "511.50", "4488.50 ৳"),
            listOf(R.id.municipalBillAmountTV, R.id.cityBillFeeChargeTV, R.id.municipalBillTotalAmountTV, R.id.municipalBillBalanceTV).map { TestSupport.text(done, it) })
        assertEquals(4488.5, TestSupport.server.balance(mobile), 0.001)
        val txn = TestSupport.text(done, R.id.cityBillTransactionIdTV)
        // Done starts the corporation list with FLAG_ACTIVITY_CLEAR_TOP, which is tested as a bit
        // so other flags may also be set.
        done.findViewById<View>(R.id.cityBillDoneButton).performClick()
        val back = shadowOf(done).nextStartedActivity
        assertEquals(CityCorporationListActivity::class.java.name, back.component!!.className)
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        // The statement keeps one name=value row per field; Ward No reads 03 although the test
        // typed nothing there, and the empty Contact No keeps an empty value.
        assertEquals(listOf("City Corporation=Cumilla City Corporation", "Bill Type=Holding Tax", "Sub Menu 1=Residential",
            "Holding No=H-1201", "Ward No=03", "Fiscal Year=$year", "Contact No=", "Amount=500"), TestSupport.billRows(txn))
    }

    @Test fun menuAndFormRules() {
        val menu = TestSupport.start(CityCorporationMenuActivity::class.java, Intent().putExtra("CityCorpID", "1").putExtra("CityCorpName", "Cumilla City Corporation"))
        // A bill type with no sub menus shows a toast and hides the sub menu spinner.
        TestSupport.choose(menu, R.id.cityMainMenuMS, "Conservancy")
        TestSupport.expectToast("No sub menu found")
        assertEquals(View.GONE, menu.findViewById<View>(R.id.citySubMenuMS).visibility)
        TestSupport.choose(menu, R.id.cityMainMenuMS, "Trade License")
        TestSupport.fill(menu, 0, "TL-77", null, null, null, "900") // Renewal Month left empty
        // Submitting with a required field empty shows a toast and starts no activity.
        menu.findViewById<View>(R.id.submitButton).performClick()
        assertEquals("Please fill in all required fields", TestSupport.toast())
        assertNull(shadowOf(menu).nextStartedActivity)
    }

    @Test fun anotherSubMenuPickRetiresTheFormAndAnEmptyOptionalAmountIsZero() {
        val menu = TestSupport.start(CityCorporationMenuActivity::class.java, Intent().putExtra("CityCorpID", "1").putExtra("CityCorpName", "Cumilla City Corporation"))
        TestSupport.choose(menu, R.id.cityMainMenuMS, "Water Bill")
        TestSupport.choose(menu, R.id.citySubMenuMS, "Zone B")
        TestSupport.fill(menu, 0, "5521", TestSupport.PICK, null, null) // Account No, Bill Month, Meter Reading, Amount (optional)
        // Picking another sub menu hides submit and clears billerCode, so the form filled for the
        // previous zone cannot be sent.
        TestSupport.choose(menu, R.id.citySubMenuMS, "Zone A")
        assertEquals(listOf(View.GONE, ""), listOf(menu.findViewById<View>(R.id.submitButton).visibility, menu.billerCode))
        // This further level rebuilds the form, which is filled again with the optional amount
        // left null.
        TestSupport.choose(menu, R.id.citySubMenu1MS, "Non-domestic")
        TestSupport.fill(menu, 0, "5521", TestSupport.PICK, null, null)
        val meter = TestSupport.kids(menu.findViewById<LinearLayout>(R.id.inputFieldContainerLL)).filterIsInstance<EditText>()[2]
        // InputFilter.filter returns null when it accepts the source unchanged, so the meter field
        // takes "12.5" whole.
        assertNull((meter.keyListener as DigitsKeyListener).filter("12.5", 0, 4, SpannableStringBuilder(), 0, 0)) // Decimal: takes a point
        menu.findViewById<View>(R.id.submitButton).performClick()
        val pay = TestSupport.opens(menu, CityCorporationBillDetailsInfoActivity::class.java)
        TestSupport.idleUntil("bill details") { TestSupport.text(pay, R.id.cityBillChargeAmountTV).isNotEmpty() }
        // The empty optional amount reaches the details screen as 0.
        assertEquals("0 ৳", TestSupport.text(pay, R.id.cityBillAmountTV))
    }

    @Test fun gatewayErrorPagesShowTheirStatus() {
        // From here on, the server answers with error pages.
        TestSupport.serveErrorPages()
        TestSupport.start(CityCorporationListActivity::class.java)
        TestSupport.expectToast("Not Found")
        // The screen toasts the status text, and its progress dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        ShadowToast.reset()
        TestSupport.start(CityCorporationMenuActivity::class.java, Intent().putExtra("CityCorpID", "1").putExtra("CityCorpName", "Cumilla City Corporation"))
        TestSupport.expectToast("Not Found")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The view model is called directly with an empty body; its failure LiveData gets the
        // status text and its progress LiveData ends false.
        val details = CityBillDetailsViewModel()
        details.submitCityBillDetails(JsonObject(), OnCityBillDetailsDoingImpl())
        TestSupport.idleUntil("the details failure") { details.submitCityBillDetailsFailedData.value != null }
        assertEquals(listOf("Not Found", false), listOf(details.submitCityBillDetailsFailedData.value, details.cityBillDetailsProgressBarLiveData.value))
    }

    @Test fun confirmRulesAndAWrongPinMoveNoMoney() {
        val menu = holdingTaxForm("6000")
        // Reuses the same menu form each time: it rewrites the amount, submits, and waits for a
        // new details screen to load.
        fun pay(amount: String): CityCorporationBillDetailsInfoActivity {
            amount(menu, amount)
            menu.findViewById<View>(R.id.submitButton).performClick()
            val pay = TestSupport.opens(menu, CityCorporationBillDetailsInfoActivity::class.java)
            TestSupport.idleUntil("bill details") { TestSupport.text(pay, R.id.cityBillChargeAmountTV).isNotEmpty() }
            return pay
        }
        // 6000 is more than the 5000 balance.
        pay("6000").findViewById<View>(R.id.cityBillConfirmButton).performClick()
        assertEquals("Insufficient Balance.", TestSupport.toast())
        // 50 is below the 100 minimum named in the range message.
        pay("50").findViewById<View>(R.id.cityBillConfirmButton).performClick()
        assertEquals("Transaction Amount range is 100.0  to 100000.0 taka.", TestSupport.toast())
        val pay = pay("500")
        pay.findViewById<View>(R.id.cityBillConfirmButton).performClick()
        // 500 passes both checks, so the missing PIN is reported next.
        assertEquals("Please Enter Pin first", TestSupport.toast())
        TestSupport.enterPin(pay.findViewById(R.id.cityBillUserPinET), "9999")
        pay.findViewById<View>(R.id.cityBillConfirmButton).performClick()
        TestSupport.expectToast("Wrong PIN.")
        // The wrong PIN starts no activity and moves no money: the balance stays exactly 5000.
        assertNull(shadowOf(pay).nextStartedActivity)
        assertEquals(5000.0, TestSupport.server.balance(mobile), 0.0)
    }
}
