/*
 * Drives the app's core screens end to end under Robolectric, against the in-process server that
 * TestSupport starts before every test: launcher and login rules, OTP and new-device verification,
 * fingerprint login, the dashboard menu, the balance tap, settings, PIN change, session timeout,
 * gateway error pages, SMS consent, and a few helper classes. Most tests build a real activity,
 * type into its views, click, and then either read a toast or wait until the screen moves on. The
 * private helpers at the end of the class do the repeated steps. login fills and submits a fresh
 * login screen. dialog waits for the full-screen dialog that holds a given view. sentOtp reads the
 * code from the server's last SMS.
 */
package com.solvoVel.tapnpayconsumer

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.FundTransferAccountInfoNewActivity
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.main.MainActivity
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.QrCodeScanActivity
import com.solvoVel.tapnpayconsumer.activity.settings.SettingsActivity
import com.solvoVel.tapnpayconsumer.activity.settings.changePin.ChangePinActivity
import com.solvoVel.tapnpayconsumer.database.DBDateTimeTypeConverter
import com.solvoVel.tapnpayconsumer.network.EasyX509TrustManager
import com.solvoVel.tapnpayconsumer.network.HeaderInterceptor
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import com.solvoVel.tapnpayconsumer.network.TokenAuthenticator
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.FullScreenDialog
import com.solvoVel.tapnpayconsumer.utils.SingleSelectionView
import com.solvoVel.tapnpayconsumer.utils.Utils
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.cert.CertificateFactory
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.concurrent.thread

/** Issue 3 (launcher) and issue 4 jobs 1-9 of the core part, through the real screens and the in-process server. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * Starts the in-process server before each test; tests that switch it to error pages call
     * startServer again to get normal answers back.
     */
    @Before fun server() = TestSupport.startServer()

    @Test fun launcherOpensLoginAndItsFormRules() {
        val context = getApplicationContext<Context>()
        // The `!!` fails the test outright if the package declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(LoginActivityTapNPay::class.java.name, launch.component!!.className)
        val a = Robolectric.buildActivity(LoginActivityTapNPay::class.java, launch).setup().get()
        val phone = a.findViewById<EditText>(R.id.phoneNumberET)
        val login = a.findViewById<View>(R.id.loginButton)
        // Covers the four input cases in order: both fields empty, phone only, PIN only, and both
        // filled with a wrong PIN. Only the last case is answered by the server, which is why it
        // is read through expectToast.
        login.performClick()
        assertEquals("Please enter your phone number and PIN", TestSupport.toast())
        phone.setText("01711000001"); login.performClick()
        assertEquals("Please enter you PIN", TestSupport.toast())
        phone.setText(""); TestSupport.enterPin(a.findViewById(R.id.passwordET), "9999"); login.performClick()
        assertEquals("Please enter you phone number", TestSupport.toast())
        phone.setText("01711000001"); login.performClick()
        TestSupport.expectToast("Wrong PIN.")
    }

    @Test fun pinLoginOnVerifiedDeviceOpensDashboardWithNameAndMobile() {
        // On a device the server already knows, a correct PIN goes straight to the dashboard with
        // no OTP step.
        val main = dashboard(login("01711000001", "1234"))
        assertEquals("Rahim Uddin", main.findViewById<TextView>(R.id.userNameTV).text.toString())
        assertEquals("01711000001", main.findViewById<TextView>(R.id.userMobileTV).text.toString())
    }

    @Test fun firstLoginVerifiesTheDeviceByOtpAndRefusesAWrongOne() {
        val otp = dialog(login("01811000002", "2345"), R.id.otp_view)
        // The dialog masks the mobile number and leaves only its last three digits visible.
        assertEquals("verification code sent to 01xxxxxx002", otp.findViewById<TextView>(R.id.otpSentPhoneNoTV).text.toString())
        // Picks a code that is sure to differ from the one sent. If the server sent "000000" it
        // submits "111111", and otherwise it submits "000000".
        submitOtp(otp, if (sentOtp("01811000002") == "000000") "111111" else "000000")
        TestSupport.expectToast("Invalid OTP.")
        // A wrong code does not verify the device, so a second login shows the OTP dialog again;
        // the right code then opens the dashboard.
        val again = login("01811000002", "2345")
        submitOtp(dialog(again, R.id.otp_view), sentOtp("01811000002"))
        dashboard(again)
        dashboard(login("01811000002", "2345")) // the device is now known: straight in
    }

    @Test fun newDeviceIsConfirmedThenVerifiedByOtp() {
        // This mobile is unknown on this device, so login first asks for a yes/no confirmation and
        // only then sends the OTP.
        val a = login("01911000003", "3456")
        val confirm = dialog(a, R.id.yesBtn)
        assertEquals("User Confirmation!!!", confirm.findViewById<Toolbar>(R.id.my_newdevice_toolbar).title)
        confirm.findViewById<View>(R.id.yesBtn).performClick()
        submitOtp(dialog(a, R.id.otp_view), sentOtp("01911000003"))
        dashboard(a)
    }

    @Test fun fingerprintLogsInWithTheStoredMobileAndPin() {
        // With no stored credentials, the fingerprint button only shows a toast and no prompt is
        // raised.
        Robolectric.buildActivity(LoginActivityTapNPay::class.java).setup().get().findViewById<View>(R.id.fingerPrintButton).performClick()
        assertEquals("New user, Biometric will enable automatically after first login.", TestSupport.toast())
        // signIn stores the mobile and PIN that the next login screen's fingerprint path reuses.
        TestSupport.signIn("01711000001", "1234")
        val a = Robolectric.buildActivity(LoginActivityTapNPay::class.java).setup().get()
        a.findViewById<View>(R.id.fingerPrintButton).performClick()
        // The host recognises the finger and reports it to the prompt's callback.
        val prompt = ViewModelProvider(a).get(BiometricViewModel::class.java)
        // The prompt's callback is private to BiometricViewModel, so reflection makes it
        // accessible.
        val callback = BiometricViewModel::class.java.getDeclaredMethod("getClientCallback")
            .apply { isAccessible = true }.invoke(prompt) as BiometricPrompt.AuthenticationCallback
        // AuthenticationResult has no public constructor, so reflection builds one with a null
        // CryptoObject and the biometric result type; succeeding on it should send the app to the
        // dashboard.
        callback.onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult::class.java
            .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.java)
            .apply { isAccessible = true }.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC))
        dashboard(a)
    }

    @Test fun dashboardShowsTheMenuOpensScreensAndAsksBeforeQuitting() {
        TestSupport.signIn("01711000001", "1234")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val sections = main.findViewById<RecyclerView>(R.id.menuParentRV)
        // Five sections are expected. The first section is Transfer, and its first item is Send
        // Money, which has an icon.
        assertEquals(5, sections.adapter!!.itemCount)
        assertEquals("Transfer", sections.getChildAt(0).findViewById<TextView>(R.id.appSectionNameTV).text.toString())
        val items = sections.getChildAt(0).findViewById<RecyclerView>(R.id.childRV)
        assertEquals("Send Money", items.getChildAt(0).findViewById<TextView>(R.id.appNameTV).text.toString())
        assertNotNull(items.getChildAt(0).findViewById<ImageView>(R.id.appIconIV).drawable)
        items.getChildAt(0).performClick()
        assertEquals(FundTransferAccountInfoNewActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The second Transfer item has no screen behind it yet, so it only shows the coming-soon
        // toast.
        items.getChildAt(1).performClick()
        assertEquals("Coming Soon.", TestSupport.toast())
        // A back press does not finish the dashboard; it opens a quit confirmation dialog instead.
        main.onBackPressed()
        assertEquals("You want to quit Application ?",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        main.findViewById<View>(R.id.payFabButton).performClick()
        // The pay button first asks for the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        // Robolectric does not deliver a permission result by itself, so the test grants the
        // permission and then calls onRequestPermissionsResult by hand with the request code 1100.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        main.onRequestPermissionsResult(1100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(QrCodeScanActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test fun balanceTapShowsTheServersBalanceAndAFailureLogsOut() {
        TestSupport.signIn("01711000001", "1234")
        AppData(getApplicationContext()).token = "expired" // the server answers 401; setToken renews the session
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val switcher = main.findViewById<TextSwitcher>(R.id.textSwitcher)
        val shown = { (switcher.currentView as TextView).text.toString() }
        assertEquals("Tap for balance", shown())
        switcher.performClick()
        // The balance arrives only after the 401 is answered and the session renewed, so the test
        // waits for the text rather than reading it at once.
        TestSupport.idleUntil("balance") { shown() == "5000.00 ৳" }
        // Five seconds later the switcher flips back to its prompt, which shows the balance is
        // displayed only for a short time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("Tap for balance", shown())
        TestSupport.server.reset() // the server forgets every session
        switcher.performClick()
        // With the session forgotten, a balance request cannot succeed, and the dashboard must
        // send the user to login.
        TestSupport.idleUntil("logout") { shadowOf(main).nextStartedActivity?.component?.className == LoginActivityTapNPay::class.java.name }
    }

    @Test fun settingsListOpensChangePin() {
        TestSupport.signIn("01711000001", "1234")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The title carries the app version in parentheses.
        assertEquals("Settings ( v1.2 )", settings.supportActionBar!!.title)
        val rows = settings.findViewById<RecyclerView>(R.id.settingsMenuRV)
        assertEquals("Profile", rows.getChildAt(0).findViewById<TextView>(R.id.settingsNameTV).text.toString())
        // The first settings row, Profile, only shows the coming-soon toast; the second row starts
        // ChangePinActivity.
        rows.getChildAt(0).performClick()
        assertEquals("Coming Soon.", TestSupport.toast())
        assertEquals("Change PIN", rows.getChildAt(1).findViewById<TextView>(R.id.settingsNameTV).text.toString())
        rows.getChildAt(1).performClick()
        assertEquals(ChangePinActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test fun changePinChecksOldPinAndOtpThenLoginNeedsTheNewPin() {
        TestSupport.signIn("01711000001", "1234")
        val c = Robolectric.buildActivity(ChangePinActivity::class.java).setup().get()
        val old = c.findViewById<EditText>(R.id.oldPinET)
        // The old PIN is checked with the server as soon as it is entered; a wrong one is refused
        // with a toast.
        TestSupport.enterPin(old, "9999")
        TestSupport.expectToast("Wrong PIN.")
        TestSupport.enterPin(old, "1234")
        // Waits until the correct old PIN is still in its field before the new PIN is typed into
        // the next fields.
        TestSupport.idleUntil("old PIN checked") { old.text.toString() == "1234" }
        TestSupport.enterPin(c.findViewById(R.id.newPinET), "4321")
        TestSupport.enterPin(c.findViewById(R.id.reNewPinET), "4322")
        // A mismatch between the two new-PIN fields is caught on the screen before any OTP is
        // sent.
        c.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals("PIN not matched!!!", TestSupport.toast())
        TestSupport.enterPin(c.findViewById(R.id.reNewPinET), "4321")
        c.findViewById<View>(R.id.confirmBtn).performClick()
        // Only after the OTP is accepted does the server change the PIN; the screen then toasts
        // and finishes.
        submitOtp(dialog(c, R.id.otp_view), sentOtp("01711000001"))
        TestSupport.expectToast("Change PIN Successful")
        assertTrue(c.isFinishing)
        // After the change the old PIN 1234 is refused and the new PIN 4321 opens the dashboard.
        login("01711000001", "1234")
        TestSupport.expectToast("Wrong PIN.")
        dashboard(login("01711000001", "4321"))
    }

    @Test fun aMinuteWithoutATouchReturnsToLogin() {
        TestSupport.signIn("01711000001", "1234")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits, with 75 given to idleUntil, for the dashboard to start the login screen on its
        // own after the idle time runs out.
        TestSupport.idleUntil("session timeout", 75) {
            shadowOf(main).nextStartedActivity?.component?.className == LoginActivityTapNPay::class.java.name
        }
    }

    @Test fun gatewayErrorPagesInTheLoginStepsAreShownAsTheirStatus() {
        // Each login step is hit with an error page in turn: the PIN login, the new-device
        // confirmation, and the OTP submit. Between steps the real server is restored so that the
        // dialog for the next step can open first.
        TestSupport.serveErrorPages()
        login("01711000001", "1234")
        TestSupport.expectToast("Not Found")
        TestSupport.startServer()
        // Clears earlier toasts so the next expectToast cannot match the "Not Found" already
        // shown.
        ShadowToast.reset()
        val confirm = dialog(login("01911000003", "3456"), R.id.yesBtn)
        TestSupport.serveErrorPages()
        confirm.findViewById<View>(R.id.yesBtn).performClick()
        TestSupport.expectToast("Not Found")
        TestSupport.startServer()
        ShadowToast.reset()
        val otp = dialog(login("01811000002", "2345"), R.id.otp_view)
        TestSupport.serveErrorPages()
        submitOtp(otp, "123456")
        TestSupport.expectToast("Not Found")
    }

    @Test fun aGatewayErrorPageForTheBalanceLogsOut() {
        TestSupport.signIn("01711000001", "1234")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Error pages are switched on only after the dashboard is built, so just the balance
        // request meets one.
        TestSupport.serveErrorPages()
        main.findViewById<View>(R.id.textSwitcher).performClick()
        TestSupport.idleUntil("logout") { shadowOf(main).nextStartedActivity?.component?.className == LoginActivityTapNPay::class.java.name }
    }

    @Test fun gatewayErrorPagesInChangePinAreShownAsTheirStatus() {
        // changePinFilled leaves the form ready but not confirmed, so the OTP dialog opens against
        // the working server.
        val c = changePinFilled()
        c.findViewById<View>(R.id.confirmBtn).performClick()
        val otp = dialog(c, R.id.otp_view)
        // Error pages are switched on after the dialog is open, so only the OTP submit and the
        // old-PIN re-check meet them.
        TestSupport.serveErrorPages()
        submitOtp(otp, "123456")
        TestSupport.expectToast("Not Found")
        ShadowToast.reset()
        TestSupport.enterPin(c.findViewById(R.id.oldPinET), "1234")
        TestSupport.expectToast("Not Found")
        TestSupport.startServer()
        ShadowToast.reset()
        // A fresh form is filled against the working server, and then the confirm click itself is
        // the request that meets an error page.
        val again = changePinFilled()
        TestSupport.serveErrorPages()
        again.findViewById<View>(R.id.confirmBtn).performClick()
        TestSupport.expectToast("Not Found")
    }

    @Test fun anSmsWithoutTheLoginMarkerLeavesTheOtpToTheUser() {
        val a = login("01811000002", "2345")
        val otp = dialog(a, R.id.otp_view).findViewById<EditText>(R.id.otp_view)
        // An SMS that lacks the login wording must leave the OTP field empty.
        consentSms(a, "Your parcel code is 482913")
        assertEquals("", otp.text.toString())
        // Replaying the server's own last SMS fills the field with the code that sentOtp extracts
        // from it.
        consentSms(a, TestSupport.server.lastSms("01811000002"))
        assertEquals(sentOtp("01811000002"), otp.text.toString())
        TestSupport.signIn("01711000001", "1234")
        // No assertion follows; handing a non-matching SMS to ChangePinActivity must simply not
        // throw.
        consentSms(Robolectric.buildActivity(ChangePinActivity::class.java).setup().get(), "Your parcel code is 482913")
    }

    @Test fun theSecretKeyKeepsTheDigestsLeadingZeros() {
        val ctx = getApplicationContext<Context>()
        val digest = "0032890AD999A2B6847749C84867B6780EA0114F197D286C3E1929B20424F04D2A5C1472BF546C1A0CF1778FF57A051F39972A9ADC736D3CC01780D6D09F2336"
        // Both classes must produce the same 128-hex-digit SHA-512 text, including the zero digits
        // at its start. uppercase removes any difference in hex letter case between them.
        assertEquals(digest, HeaderInterceptor(ctx).generateSHA512String("robolectric-device-0101711000001token14").uppercase())
        assertEquals(digest, TokenAuthenticator(ctx, null, EasyX509TrustManager(null)).generateSHA512String("robolectric-device-0101711000001token14").uppercase())
    }

    @Test fun thePinsApplyToTheWalletHost() {
        val ctx = getApplicationContext<Context>()
        // The certificate pinner is taken from the OkHttpClient behind the shared Retrofit client.
        val pinner = (RetrofitClient.client.callFactory() as OkHttpClient).certificatePinner()
        val cert = CertificateFactory.getInstance("X.509").generateCertificate(ctx.resources.openRawResource(R.raw.tapnpay_ssl_certificate))
        // OkHttp's check returns quietly for a host that has no pins. The expected exception
        // therefore shows that pins are set for this host name and that the bundled certificate
        // does not satisfy them.
        assertThrows(SSLPeerUnverifiedException::class.java) { pinner.check("api.wallet.example", listOf(cert)) }
    }

    @Test fun aToastOfNoTypeStillShows() {
        // A null message type must still produce a visible toast.
        Utils.toastMessage(Robolectric.buildActivity(LoginActivityTapNPay::class.java).setup().get(), "Saved", null)
        assertEquals("Saved", TestSupport.toast())
    }

    @Test fun aTappedRowOfAScrolledSelectionGivesItsOwnItem() {
        val a = Robolectric.buildActivity(LoginActivityTapNPay::class.java).setup().get()
        // SingleSelectionView needs its item layout and both background drawables as attributes.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.itemLayout, "@layout/topup_operator_item")
            .addAttribute(R.attr.childItemSelectedBackground, "@drawable/topup_tile_selected")
            .addAttribute(R.attr.childItemUnselectedBackground, "@drawable/topup_tile_unselected").build()
        val rows = SingleSelectionView(a, attrs).also { a.setContentView(it) }
        rows.setItemView(ArrayList((1..60).map { "Plan $it" })) { h, d, _ -> h.itemView.findViewById<TextView>(R.id.rbTitleTV).text = d as String }
        var picked: Any? = null
        rows.setOnSelectedItem { _, _, d -> picked = d }
        // A fixed 1080 by 600 layout makes the RecyclerView create only the rows that fit on
        // screen.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 600)
        // Scrolling far past 60 rows puts recycled views on screen. Child 0 then shows a later
        // item, and the click must report that item rather than the one the view first held.
        rows.scrollBy(0, 20000)
        rows.getChildAt(0).performClick()
        assertEquals(TestSupport.text(rows.getChildAt(0), R.id.rbTitleTV), picked)
    }

    @Test fun datesConvertRightOnSeveralThreadsAtOnce() {
        val converter = DBDateTimeTypeConverter()
        val wrong = AtomicInteger()
        (1..4).map { t -> thread { repeat(2000) { val d = "20${10 + t}-0$t-1$t 1$t:3$t:5$t"
            // A thrown exception becomes null through runCatching, so it counts as a wrong result,
            // just as a changed string does.
            if (runCatching { converter.dateToTime(converter.timeToDate(d)) }.getOrNull() != d) wrong.incrementAndGet() } } }.forEach { it.join() }
        assertEquals(0, wrong.get())
    }

    /** The host's part of SMS user consent: the retriever's broadcast, then the user lets the app read [sms]. */
    private fun consentSms(a: Activity, sms: String) {
        // The consent intent is the one the activity should start; the same instance is matched
        // later when the result comes back.
        val consent = Intent("com.google.android.gms.auth.api.phone.USER_CONSENT")
        // The broadcast carries a success status and is sent under the retriever's send
        // permission, as the Play services retriever sends it.
        a.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent), SmsRetriever.SEND_PERMISSION)
        // Runs the receiver on the main looper so the activity starts the consent intent before
        // its result is delivered.
        shadowOf(Looper.getMainLooper()).idle()
        // Returns RESULT_OK with the SMS text as the result for the consent intent the activity
        // started.
        shadowOf(a).receiveResult(consent, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms))
    }

    private fun login(mobile: String, pin: String): LoginActivityTapNPay {
        // A new login screen is built on every call. No waiting happens here, so callers wait
        // through dialog, dashboard or expectToast.
        val a = Robolectric.buildActivity(LoginActivityTapNPay::class.java).setup().get()
        a.findViewById<EditText>(R.id.phoneNumberET).setText(mobile)
        TestSupport.enterPin(a.findViewById(R.id.passwordET), pin)
        a.findViewById<View>(R.id.loginButton).performClick()
        return a
    }

    /** Change PIN with the old PIN checked and the new one entered twice. */
    private fun changePinFilled(): ChangePinActivity {
        // Signs in first because ChangePinActivity works on the signed-in user's PIN.
        TestSupport.signIn("01711000001", "1234")
        val c = Robolectric.buildActivity(ChangePinActivity::class.java).setup().get()
        val old = c.findViewById<EditText>(R.id.oldPinET)
        TestSupport.enterPin(old, "1234")
        TestSupport.idleUntil("old PIN checked") { old.text.toString() == "1234" }
        TestSupport.enterPin(c.findViewById(R.id.newPinET), "4321")
        TestSupport.enterPin(c.findViewById(R.id.reNewPinET), "4321")
        return c
    }

    /**
     * Waits until the activity starts MainActivity.
     */
    private fun dashboard(a: Activity) = TestSupport.opens(a, MainActivity::class.java)

    /** The open FullScreenDialog once it shows the view id. */
    private fun dialog(a: AppCompatActivity, id: Int): View {
        var v: View? = null
        TestSupport.idleUntil("dialog") {
            // The confirmation dialog and the OTP dialog share FullScreenDialog.TAG. The takeIf
            // therefore keeps polling until the dialog on screen is the one that holds the wanted
            // view.
            v = (a.supportFragmentManager.findFragmentByTag(FullScreenDialog.TAG) as DialogFragment?)?.view
                ?.takeIf { it.findViewById<View>(id) != null }
            v != null
        }
        // Safe to unwrap only because idleUntil returned after the predicate saw a non-null view.
        return v!!
    }

    /**
     * Takes the digits between "Login: " and ". Call" in the mobile's last SMS. The `!!` fails the
     * test if no SMS has that form.
     */
    private fun sentOtp(mobile: String) = Regex("Login: (\\d+)\\. Call").find(TestSupport.server.lastSms(mobile))!!.groupValues[1]

    private fun submitOtp(dialog: View, code: String) {
        // Submits whatever code is given; callers choose a right or a wrong one.
        dialog.findViewById<EditText>(R.id.otp_view).setText(code)
        dialog.findViewById<View>(R.id.submitOtp).performClick()
    }
}
