/*
 * Carries out the login contract with Retrofit. Each method builds an API proxy, enqueues one
 * asynchronous call, and routes the reply to the given listener as success or failure. A reply
 * with a parsed body goes to onRequestSuccess whole, so the listener can still read its headers
 * and status code. An error body yields its Message text, or else the HTTP status message.
 * Transport failures produce text of their own, which differs from method to method.
 */
package com.solvoVel.tapnpayconsumer.activity.login.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.OtpValidationResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.SubmitOtpRequest
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.SendOtpResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnLoginDoingImpl : OnLoginDoing {
    override fun authenticateUser(userCredentialObject: JsonObject, callBack: RequestCompleteListener<LoginResponse>) {
        // A new proxy is created for every call from the shared client.
        val apiInterface = RetrofitClient.client.create(ApiInterface::class.java)
        val call: Call<LoginResponse> = apiInterface.authUser(userCredentialObject)

        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                // A non-null body means a 2xx reply that Gson parsed. Retrofit fills errorBody
                // only for non-2xx codes, so the final else branch is reached when neither is
                // present, for example a 204 with an empty body.
                if (response.body() != null) {
                    callBack.onRequestSuccess(response)
                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    // The error body is read as a JSON object whose string Message field becomes
                    // the failure text, or the HTTP status message when it is not one (such as a
                    // gateway's HTML page). string() consumes the stream, so it can be read only once.
                    callBack.onRequestFailed(runCatching { gson.fromJson(response.errorBody()!!.string(), JsonObject::class.java).get("Message").asString }.getOrElse { response.message() })

                } else {
                    callBack.onRequestFailed(response.message())
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                t.printStackTrace()
                // The text is fixed whatever the cause, so a timeout or a response that fails to
                // convert also shows up as a connectivity message.
                callBack.onRequestFailed("Network error!!! please check your internet connection")
            }
        })
    }

    override fun generateAndSendOTP(otpRequestData: JsonObject, callBack: RequestCompleteListener<SendOtpResponse>) {
        val apiInterface = RetrofitClient.client.create(ApiInterface::class.java)
        val call: Call<SendOtpResponse> = apiInterface.sendOtp(otpRequestData)

        call.enqueue(object : Callback<SendOtpResponse> {
            override fun onResponse(call: Call<SendOtpResponse>, response: Response<SendOtpResponse>) {
                if (response.body() != null) {
                    callBack.onRequestSuccess(response)
                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    // Uses the same error-body parsing as authenticateUser. A 400 carrying
                    // {"Message":"Invalid number"} reports "Invalid number", while a body with no
                    // Message field, or a null one, throws inside runCatching and falls back to
                    // the status text.
                    callBack.onRequestFailed(runCatching { gson.fromJson(response.errorBody()!!.string(), JsonObject::class.java).get("Message").asString }.getOrElse { response.message() })

                } else {
                    callBack.onRequestFailed(response.message())
                }
            }

            override fun onFailure(call: Call<SendOtpResponse>, t: Throwable) {
                t.printStackTrace()
                // Reports the exception's own text instead of the fixed connectivity message. When
                // that text is null, it falls back to toString, which still names the exception
                // class.
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }

        })
    }

    override fun submitOtpToServer(submitOtpRequest: SubmitOtpRequest, callBack: RequestCompleteListener<OtpValidationResponse>) {
        val apiInterface = RetrofitClient.client.create(ApiInterface::class.java)
        val call: Call<OtpValidationResponse> = apiInterface.submitOtp(submitOtpRequest)

        call.enqueue(object : Callback<OtpValidationResponse> {
            override fun onResponse(call: Call<OtpValidationResponse>, response: Response<OtpValidationResponse>) {
                // The listener receives the whole Response. Any rejection the server states inside
                // a 2xx body still arrives here as a success, so the listener must check for it.
                if (response.body() != null) {
                    callBack.onRequestSuccess(response)
                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    callBack.onRequestFailed(runCatching { gson.fromJson(response.errorBody()!!.string(), JsonObject::class.java).get("Message").asString }.getOrElse { response.message() })

                } else {
                    callBack.onRequestFailed(response.message())
                }
            }

            override fun onFailure(call: Call<OtpValidationResponse>, t: Throwable) {
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }
        })
    }

}
