package com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnFundTransferAccountInfoDoingImpl : OnFundTransferAccountInfoDoing {
    override fun checkAccountIsValidOrNot(
        fundTransferAccountInfo: JsonObject,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        RetrofitClient.client.create(ApiInterface::class.java)
            .checkAccountIsValidOrNot(fundTransferAccountInfo)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                // Network or conversion failure: only the throwable's message (or, without one, its
                // text) reaches the caller.
                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }

                override fun onResponse(
                    call: Call<TapnPayCommonResponse>,
                    response: Response<TapnPayCommonResponse>
                ) {
                    // Retrofit fills body only for 2xx replies, so this branch hands on a
                    // successful response with content.
                    if (response.body() != null) {
                        callBack.onRequestSuccess(response)
                    } else if (response.errorBody() != null) {
                        // Error replies are parsed as JSON, and only their Message field is passed
                        // to the caller. One that is not JSON or lacks it passes the HTTP status text.
                        val message = runCatching { Gson().fromJson(
                            response.errorBody()!!.string(),
                            JsonObject::class.java
                        ).get("Message").asString }.getOrElse { response.message() }
                        callBack.onRequestFailed(
                            message
                        )
                    } else {
                        // With neither a body nor an error body, fall back to the HTTP status
                        // message.
                        callBack.onRequestFailed(response.message())
                    }
                }

            })
    }
}
