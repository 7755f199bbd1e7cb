package com.solvoVel.tapnpayconsumer.network

import android.content.Context
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.Utils
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(var context: Context) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Token and mobile are read on every request, so a new value takes effect without
        // rebuilding the client.
        val token = AppData(context).token
        val deviceID = Utils.getDeviceID(context)
       val userMobile = AppData(context).userMobile

        // The secret key header is the upper-case SHA-512 hex of device id + mobile + token
        val args = "$deviceID$userMobile$token"
        val request = chain.request().newBuilder()
            .addHeader("X-SecretKey", generateSHA512String(args).toUpperCase())
            .addHeader("X-DeviceId", deviceID!!)
            .addHeader("X-WalletMobileNo", userMobile!!)
            .build()
        return chain.proceed(request)
    }

    fun generateSHA512String(inputString: String): String {
        val digest = MessageDigest.getInstance("SHA-512")
        // Kotlin's toByteArray encodes as UTF-8.
        val bytes = digest.digest(inputString.toByteArray())
        return GetStringFromHash(bytes)
    }

    private fun GetStringFromHash(hash: ByteArray): String {
        // Signum 1 reads the digest as a positive number, so the hex has no minus sign; it is
        // padded to 128 digits so that leading zeros are kept.
        return "%0128x".format(BigInteger(1, hash))
    }
}
