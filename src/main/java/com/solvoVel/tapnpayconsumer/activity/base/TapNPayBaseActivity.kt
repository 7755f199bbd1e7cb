/*
 * Base activity that keeps an inactivity session. Each resume replaces the shared Waiter with a
 * new one-minute timer that is given this activity as its OnTimeOut listener, and each user
 * interaction touches that timer. Subclasses decide what setOnTimeOut does on expiry. It also
 * builds an AppData per activity and offers an internet check.
 */
package com.solvoVel.tapnpayconsumer.activity.base

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.ConnectionManager
import com.solvoVel.tapnpayconsumer.utils.Waiter

import java.util.Date

abstract class TapNPayBaseActivity : AppCompatActivity(), Waiter.OnTimeOut {
    var appData: AppData? = null

    private var mLostFocusDate: Date? = null

    private val WAIT_TIME = 60 * 1000L // one minute

    fun isInternetConnected(): Boolean {
        val connectionManager = ConnectionManager.instance
        return connectionManager!!.isConnectingToInternet(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appData = AppData(this)
    }



    override fun onUserInteraction() {
        super.onUserInteraction()
        updateTouch()
        val TAG = "USER_SESSION"
        Log.d(TAG, "User interaction to $this")
    }

    override fun onResume() {
        super.onResume()

        // The field is shared by all instances, so the timer left by the previously resumed
        // activity is stopped before a new one for this activity is stored.
        if (waiter != null)
            waiter!!.stopThread()
        waiter = Waiter(this, WAIT_TIME)
        waiter!!.start()

    }

    override fun onPause() {
        super.onPause()
        mLostFocusDate = Date()
    }

    open fun updateTouch() {
        if (waiter != null) {
            waiter!!.touch()
            val TAG = "USER_SESSION"
            Log.d(TAG, "User Touch executed $this")
        }
        mLostFocusDate = Date()
    }

    companion object{
        /**
         * Shared across every subclass instance, so the activity that resumed last owns the
         * running timer.
         */
        var waiter: Waiter? = null
    }
}
