/*
 * Screens built on this class take the service theme in onCreate, and on session timeout they open
 * the login screen.
 */
package com.solvoVel.tapnpayconsumer.activity.base

import android.content.Intent
import android.os.Bundle

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay

/**
 * Service screens with an action bar; a session timeout goes back to login.
 */
open class BaseActivityForTapNPayService : TapNPayBaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.BaseActivityServiceTheme)
    }

    override fun setOnTimeOut() {
        val intent = Intent(this, LoginActivityTapNPay::class.java)
        // The two flags start login as the root of a new task and clear the old screens from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
