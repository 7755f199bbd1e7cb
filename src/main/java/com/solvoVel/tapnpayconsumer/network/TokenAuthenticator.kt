/*
 * Refreshes the session token when OkHttp reports an HTTP 401. It posts the stored mobile number
 * and the device ID to the setToken endpoint on a separate, minimal OkHttp client. On ErrorCode 0
 * it saves the returned token in AppData and replays the original request with three identity
 * headers. The X-SecretKey header is the upper-case SHA-512 hex digest of deviceID + mobile +
 * token. Any other outcome returns null, so OkHttp stops retrying.
 */
package com.solvoVel.tapnpayconsumer.network

import android.content.Context
import android.util.Log
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.Utils
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executors
import javax.net.ssl.SSLSocketFactory
import okhttp3.Authenticator
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.platform.Platform
import org.json.JSONObject

class TokenAuthenticator(
    var context: Context,
    val sslSocketFactory: SSLSocketFactory?,
    val easyX509TrustManager: EasyX509TrustManager
): Authenticator {
    @Throws(IOException::class)
    override fun authenticate(route: Route?, response: Response): Request? {
        // Only 401 triggers a refresh; any other challenge falls through to return null.
        if (response.code() == 401) {

            // A fresh client without this authenticator, the pinner or the header interceptor, so
            // a 401 from setToken cannot recurse back into this method.
            val httpBuilder = OkHttpClient.Builder()

            httpBuilder.addInterceptor(
                LoggingInterceptor.Builder()
                    .loggable(false)
                    .setLevel(Level.BASIC)
                    .log(Platform.INFO)
                    .request("LOG")
                    .response("LOG")
                    .executor(Executors.newSingleThreadExecutor())
                    .build()
            )

            httpBuilder.sslSocketFactory(sslSocketFactory!!, easyX509TrustManager)

            val client = httpBuilder.build()

            val body =
                "{\"WalletMobileNo\": \"${AppData(context).userMobile}\",\"DeviceId\": \"${Utils.getDeviceID(
                    context
                )}\",\"Token\": \"\"}"
            val requestBody = RequestBody.create(
                MediaType.get("application/json; charset=utf-8"), body)

            val request = Request.Builder()
                .url(System.getProperty("tapnpay.baseUrl", "https://api.wallet.example/MOB/") + "api/user/setToken")
                .post(requestBody)
                .build()

            // Runs synchronously on the thread OkHttp uses to call the authenticator, blocking it
            // until the refresh returns.
            val tokenResponse = client.newCall(request).execute()

            try {
                val responseData = tokenResponse.body()!!.string()
                val json = JSONObject(responseData)

                // ErrorCode 0 marks success, and on success Message carries the new token.
                if (json.getInt("ErrorCode") == 0) {
                    val token = json.getString("Message")
                    AppData(context).token = token

                    val deviceID = Utils.getDeviceID(context)
                    val mobile = AppData(context).userMobile

                    // Example: deviceID "D1", mobile "555", token "T" hashes the string "D1555T",
                    // and the 128-character hex result is upper-cased.
                    val secretKey = generateSHA512String(
                        "$deviceID$mobile$token")
                        .toUpperCase()

                    // header() replaces any existing value of each header on the copied request
                    // rather than adding a second one.
                    return response.request()
                        .newBuilder()
                        .header("X-SecretKey", secretKey)
                        .header("X-DeviceId", deviceID!!)
                        .header("X-WalletMobileNo", mobile!!)
                        .build()
                }
                // Failure path: logs the server's ErrNo, then falls through to return null.
                Log.d("RetrofitAuthenticator", "request unsuccessful ErrNo:" + json.getString("ErrNo"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Returning null makes OkHttp give up and deliver the original 401 response to the caller.
        return null
    }

    @Throws(NoSuchAlgorithmException::class)
    fun generateSHA512String(inputString: String): String {
        // Kotlin's toByteArray() encodes with UTF-8, so the digest depends on the exact characters
        // of the input.
        val md = MessageDigest.getInstance("SHA-512")
        val messageDigest = md.digest(inputString.toByteArray())
        return GetStringFromHash(messageDigest)
    }

    /**
     * Converts byte array into hexadecimal value
     */
    private fun GetStringFromHash(hash: ByteArray): String {
        // BigInteger(1, hash) treats the bytes as a positive number; %0128x pads to 128 digits (64
        // bytes × 2), restoring leading zeros, e.g. a digest starting 0x0A still begins "0a".
        return "%0128x".format(BigInteger(1, hash))
    }


}
