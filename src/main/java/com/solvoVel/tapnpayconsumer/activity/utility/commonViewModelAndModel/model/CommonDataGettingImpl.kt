/*
 * Implements both requests the same way: it builds a Retrofit service from the shared client,
 * enqueues the call, and turns the outcome into one listener callback. A non-null body means
 * success. An error body yields its parsed message. Anything else, or a transport failure, yields
 * a text message.
 */
package com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.SendOtpResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommonDataGettingImpl : CommonDataGetting {

    override fun getBalance(mobileNumber: String, callBack: RequestCompleteListener<JsonObject>) {
        // A new service proxy is created on every call, and enqueue runs the request
        // asynchronously, so getBalance returns before either callback fires.
        val call = RetrofitClient.client.create(ApiInterface::class.java)
            .getBalance(mobileNumber)

        call.enqueue(object : Callback<JsonObject>{
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                when {
                    // Retrofit only fills body() for a 2xx reply that parsed. The listener
                    // receives the whole Response rather than just the body.
                    response.body() != null -> {
                        callBack.onRequestSuccess(response)
                    }
                    response.errorBody() != null -> {
                        val gson = Gson()
                        // The error payload is read as a JSON object whose "Message" field holds
                        // the text passed to the caller; any other payload passes the HTTP status
                        // message instead.
                        callBack.onRequestFailed(runCatching { gson.fromJson(response.errorBody()!!.string(), JsonObject::class.java).get("Message").asString }.getOrElse { response.message() })
                    }
                    else -> {
                        // Reached when there is neither a body nor an error body, for example a
                        // 2xx reply with an empty body. The HTTP reason phrase is passed on.
                        callBack.onRequestFailed(response.message())
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
                // Network and conversion errors land here. The localized message is preferred,
                // falling back to the throwable's toString when that message is null.
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }
        })
    }

    override fun generateAndSendOTP(otpRequestData: JsonObject, callBack: RequestCompleteListener<SendOtpResponse>) {
        val call = RetrofitClient.client.create(ApiInterface::class.java)
            .sendOtp(otpRequestData)

        call.enqueue(object : Callback<SendOtpResponse>{
            override fun onResponse(call: Call<SendOtpResponse>, response: Response<SendOtpResponse>) {
                when {
                    response.body() != null -> {
                        callBack.onRequestSuccess(response)
                    }
                    response.errorBody() != null -> {
                        val gson = Gson()
                        // Same extraction as in getBalance: a missing Message key, a JSON null or
                        // a non-JSON payload each throw inside runCatching, so the HTTP status
                        // message is used instead.
                        callBack.onRequestFailed(runCatching { gson.fromJson(response.errorBody()!!.string(), JsonObject::class.java).get("Message").asString }.getOrElse { response.message() })
                    }
                    else -> {
                        callBack.onRequestFailed(response.message())
                    }
                }
            }

            override fun onFailure(call: Call<SendOtpResponse>, t: Throwable) {
                t.printStackTrace()
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }
        })
    }
}
