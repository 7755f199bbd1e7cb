/*
 * Tests paying a merchant by QR against the in-process server, with the camera permission granted
 * and the user signed in before each test. scan opens the scan screen from the dashboard and feeds
 * the scanner a decoded text. dialogView then waits for the payment dialog that the text should
 * open. The tests cover a full payment that shows up in the statement, QRDecomposer's tag reading
 * and its refusals, texts that are not merchant QRs, and the dialog's amount, PIN and error-page
 * rules.
 */
package com.solvoVel.tapnpayconsumer

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.budiyev.android.codescanner.CodeScanner
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.solvoVel.tapnpayconsumer.activity.main.MainActivity
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.QrCodePaymentStatusActivity
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.QrCodeScanActivity
import com.solvoVel.tapnpayconsumer.utils.FullScreenDialog
import com.solvoVel.tapnpayconsumer.utils.qrCodeDeComposer.InvalidTagException
import com.solvoVel.tapnpayconsumer.utils.qrCodeDeComposer.QRDecomposer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QrPayTest {
    private val mobile = "01711000001"
    // Merchant QR of "Karwan Bazar Tea House": MID 123456789012345 (tag 62/03), TID 12345678 (62/07), CRC in tag 63.
    private val merchantQr = "0002010102115204599953030505802BD5913TEST MERCHANT6005DHAKA6231031512345678901234507081234567863044209"

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.signIn(mobile, "1234")
        ShadowToast.reset()
        // Granting the camera permission before each test means the pay button opens the scanner
        // without a permission request.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Opens the scan screen from the dashboard's pay button and delivers a scan of [text] (the host's part). */
    private fun scan(text: String): QrCodeScanActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.payFabButton).performClick()
        val scanner = TestSupport.opens(main, QrCodeScanActivity::class.java)
        // codeScanner is private, so reflection reaches it. Calling its decode callback stands in
        // for a scan by the camera.
        val field = QrCodeScanActivity::class.java.getDeclaredField("codeScanner").apply { isAccessible = true }
        (field.get(scanner) as CodeScanner).decodeCallback!!.onDecoded(Result(text, null, null, BarcodeFormat.QR_CODE))
        // A device shows the dialog within a frame, before the wallet's reply; the in-process server can be faster.
        scanner.supportFragmentManager.executePendingTransactions()
        return scanner
    }

    private fun dialogView(scanner: QrCodeScanActivity): View {
        // Waits until the dialog's fragment has a view, and only then returns it.
        TestSupport.idleUntil("payment dialog") { scanner.supportFragmentManager.findFragmentByTag(FullScreenDialog.TAG)?.view != null }
        return scanner.supportFragmentManager.findFragmentByTag(FullScreenDialog.TAG)!!.requireView()
    }

    @Test
    fun payMerchantByQrThenSeeItInStatement() {
        val scanner = scan(merchantQr)
        val dialog = dialogView(scanner)
        // The merchant name and the balance come from the wallet's reply, so the test waits for
        // them.
        TestSupport.idleUntil("merchant name") { dialog.findViewById<TextView>(R.id.merchantNameTV).text.toString() == "Karwan Bazar Tea House" }
        assertTrue(dialog.findViewById<TextView>(R.id.balanceTV).text.contains("5000.00"))
        dialog.findViewById<EditText>(R.id.amountET).setText("120")
        TestSupport.enterPin(dialog.findViewById(R.id.userPinET), "1234")
        dialog.findViewById<View>(R.id.merchantPayConfirmBTN).performClick()

        // After a 120 payment, the status screen and the server both show 5000.00 − 120 = 4880.00.
        val status = TestSupport.opens(scanner, QrCodePaymentStatusActivity::class.java)
        assertTrue(status.findViewById<TextView>(R.id.transactionIdTV).text.isNotEmpty())
        assertEquals("120.00", status.findViewById<TextView>(R.id.amountTV).text.toString())
        TestSupport.idleUntil("new balance") { status.findViewById<TextView>(R.id.balanceTV).text.toString() == "4880.00 ৳" }
        assertEquals(4880.0, TestSupport.server.balance(mobile), 0.001)

        // The statement must list the payment as a merchant payment that carries the merchant's
        // name.
        val details = TestSupport.statementDetails()
        assertEquals("Merchant Payment Info", details.findViewById<TextView>(R.id.transactionDetailsHeaderTitleTV).text.toString())
        assertTrue(TestSupport.viewWithText(details.window.decorView, "Karwan Bazar Tea House") != null)
    }

    @Test
    fun decomposerReadsTagsAndRefusesBrokenText() {
        val qr = QRDecomposer(merchantQr)
        // Tag 62 holds nested tags, and getTagValue reads them. 03 gives the MID and 07 the TID,
        // as the merchantQr comment states.
        val tag62 = qr.doDecompose()["62"]
        assertEquals("123456789012345", qr.getTagValue(tag62, "03"))
        assertEquals("12345678", qr.getTagValue(tag62, "07"))
        // Each broken text must make doDecompose throw InvalidTagException rather than return a
        // partial map. Asking for a nested tag that is not there throws as well.
        for (broken in listOf("", "00020", "00AB01", "0005123")) assertThrows(InvalidTagException::class.java) { QRDecomposer(broken).doDecompose() }
        assertThrows(InvalidTagException::class.java) { qr.getTagValue(tag62, "05") }
    }

    @Test
    fun notAMerchantQrIsRefused() {
        // Both a plain link and a very short text must be refused with the same toast.
        for (text in listOf("https://example.com/pay", "000201")) {
            ShadowToast.reset()
            scan(text)
            assertTrue(text, TestSupport.showedToast("QRCode is not valid"))
        }
    }

    @Test
    fun paymentDialogRulesAndWrongPin() {
        val scanner = scan(merchantQr)
        val dialog = dialogView(scanner)
        TestSupport.idleUntil("balance shown") { dialog.findViewById<TextView>(R.id.balanceTV).text.contains("5000.00") }
        val amountET = dialog.findViewById<EditText>(R.id.amountET)
        val confirm = dialog.findViewById<View>(R.id.merchantPayConfirmBTN)
        // Cases run in order. An empty amount and a lone point count as no amount, 5000.01 is just
        // over the 5000.00 balance, and a valid amount with no PIN asks for the PIN.
        for ((typed, message) in listOf("" to "Please Enter Amount first", "." to "Please Enter Amount first", "5000.01" to "Insufficient funds", "100" to "Please Enter Pin first")) {
            amountET.setText(typed)
            confirm.performClick()
            assertTrue(message, TestSupport.showedToast(message))
        }
        TestSupport.enterPin(dialog.findViewById(R.id.userPinET), "9999")
        confirm.performClick()
        TestSupport.idleUntil("wrong PIN refused") { TestSupport.showedToast("Wrong PIN.") }
        // The PIN is still the wrong one, so the error page is the first answer this confirm gets
        // that is not a PIN refusal.
        TestSupport.serveErrorPages()
        confirm.performClick()
        TestSupport.idleUntil("a gateway's error page refused") { TestSupport.showedToast("Not Found") }
        // Neither refusal opens the status screen, and the balance stays at 5000.
        assertNull(shadowOf(scanner).nextStartedActivity)
        assertEquals(5000.0, TestSupport.server.balance(mobile), 0.001)
    }
}
