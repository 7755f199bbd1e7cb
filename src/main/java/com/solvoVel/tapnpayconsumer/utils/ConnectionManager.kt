/*
 * Reports whether the device has any connected network, through a single lazily created instance
 * obtained from instance.
 */
package com.solvoVel.tapnpayconsumer.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

class ConnectionManager private constructor() {

    fun isConnectingToInternet(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Walks every network the system lists and returns true on the first one in the CONNECTED
        // state; an empty or null list gives false.
        val info = connectivityManager.allNetworkInfo
        if (info != null)
            for (i in info.indices)
                if (info[i].state == NetworkInfo.State.CONNECTED) {
                    return true
                }
        return false
    }

    companion object {

        private var connectionManager: ConnectionManager? = null

        val instance: ConnectionManager
            get() {
                // Created on first access and reused afterwards.
                if (connectionManager == null)
                    connectionManager = ConnectionManager()
                return connectionManager as ConnectionManager
            }
    }
}
