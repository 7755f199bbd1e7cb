package com.solvoVel.tapnpayconsumer.activity.base

import android.os.Bundle

import com.solvoVel.tapnpayconsumer.R

/**
 * Login base that uses the no-action-bar theme but ignores the session timeout.
 */
open class BaseActivityForTapNPayLogin : TapNPayBaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.BaseActivityServiceThemeWithNoActionBar)
    }
    // The login screen does not react to the session timeout
    override fun setOnTimeOut() {
    }
}
