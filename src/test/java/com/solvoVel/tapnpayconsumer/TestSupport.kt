package com.solvoVel.tapnpayconsumer

import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.base.TapNPayBaseActivity
import com.solvoVel.tapnpayconsumer.activity.login.LoginViewModel
import com.solvoVel.tapnpayconsumer.activity.login.model.OnLoginDoingImpl
import com.solvoVel.tapnpayconsumer.database.AppDatabase
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import com.solvoVel.tapnpayconsumer.utils.AppData
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import tapnpay.server.WalletServer

/** Shared by every part's tests: the in-process wallet server and a signed-in app. */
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
}
