/*
 * Sends both top-up requests through Retrofit and turns each reply into one later call on the
 * given listener. Each method enqueues its call and returns at once. A reply with a body reaches
 * onRequestSuccess, and a transport failure reaches onRequestFailed with the exception text. The
 * two methods differ only in how they treat error bodies.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data.TopupDetailsResponse
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data.TopupPaymentResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnAmountAndServiceDoingImpl : OnAmountAndServiceDoing {

    override fun submitTopupDetails(topupDetails: JsonObject, callBack: RequestCompleteListener<TopupDetailsResponse>) {
        // A new ApiInterface proxy is built from RetrofitClient.client on every call, and this
        // class caches nothing.
        RetrofitClient.client.create(ApiInterface::class.java).submitTopupDetails(topupDetails).enqueue(object : Callback<TopupDetailsResponse> {
            override fun onResponse(call: Call<TopupDetailsResponse>, response: Response<TopupDetailsResponse>) {
                // Retrofit sets body() only for 2xx replies whose body parsed to non-null, so
                // onRequestSuccess here always gets a usable TopupDetailsResponse.
                if (response.body() != null) {
                    callBack.onRequestSuccess(response)
                } else if (response.errorBody() != null) {
                    // An error body that is a JSON object with a string "Message" field gives the
                    // failure text; any other body gives the HTTP status message.
                    callBack.onRequestFailed(runCatching { Gson().fromJson(response.errorBody()!!.string(), JsonObject::class.java).get("Message").asString }.getOrElse { response.message() })
                } else {
                    // This is reached when neither body exists, for example on a 204 reply, and
                    // the listener then gets the HTTP status text.
                    callBack.onRequestFailed(response.message())
                }
            }

            override fun onFailure(call: Call<TopupDetailsResponse>, t: Throwable) {
                t.printStackTrace()
                // localizedMessage can be null, so the exception's toString is sent instead, which
                // holds at least its class name.
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }
        })
    }

    override fun submitTopupPayment(topupDetailsData: JsonObject, callBack: RequestCompleteListener<TopupPaymentResponse>) {
        RetrofitClient.client.create(ApiInterface::class.java).submitTopupPayment(topupDetailsData).enqueue(object : Callback<TopupPaymentResponse> {
            override fun onResponse(call: Call<TopupPaymentResponse>, response: Response<TopupPaymentResponse>) {
                // Unlike submitTopupDetails, both a 2xx reply and an error reply reach
                // onRequestSuccess, so the listener must check body() for null and read
                // errorBody() itself.
                if (response.body() != null) {
                    callBack.onRequestSuccess(response)
                } else if (response.errorBody() != null) {
                    // Responses with an error body are also handed to the success callback
                    callBack.onRequestSuccess(response)
                } else {
                    callBack.onRequestFailed(response.message())
                }
            }

            override fun onFailure(call: Call<TopupPaymentResponse>, t: Throwable) {
                t.printStackTrace()
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }
        })
    }
}
