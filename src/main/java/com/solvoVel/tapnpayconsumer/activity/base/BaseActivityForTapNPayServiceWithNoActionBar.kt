/*
 * Base for service screens: applies the no-action-bar theme on creation and answers a session
 * timeout by opening the login screen.
 */
package com.solvoVel.tapnpayconsumer.activity.base

import android.content.Intent
import android.os.Bundle

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay

open class BaseActivityForTapNPayServiceWithNoActionBar : TapNPayBaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.BaseActivityServiceThemeWithNoActionBar)
    }
    override fun setOnTimeOut() {
        val intent = Intent(this, LoginActivityTapNPay::class.java)
        // Clearing the task removes every activity behind the login screen, so Back cannot return
        // to the timed-out screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
