/*
 * Sets up the application: it keeps the application context in a static field readable anywhere
 * but settable only here, and configures the crash-screen library to hide error details.
 */
package com.solvoVel.tapnpayconsumer.activity.base

import android.content.Context

import androidx.multidex.MultiDexApplication

import cat.ereza.customactivityoncrash.config.CaocConfig

class TapNPayApplication : MultiDexApplication() {

    companion object{
        var context: Context? = null
            private set
    }
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        CaocConfig.Builder.create()
            .showErrorDetails(false)
            .apply()
    }
}
