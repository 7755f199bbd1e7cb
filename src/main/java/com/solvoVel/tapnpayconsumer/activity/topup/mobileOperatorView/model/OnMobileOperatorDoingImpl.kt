/*
 * Fetches the mobile operator list through Retrofit and reports one outcome per request to the
 * caller's listener, whether the call fails, returns a body, or returns only an error body.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data.MobileOperatorModel
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnMobileOperatorDoingImpl : OnMobileOperatorDoing {

    override fun getMobileOperatorList(callBack: RequestCompleteListener<MobileOperatorModel>) {

        // A new ApiInterface proxy is built on each call; enqueue returns at once and the
        // callbacks run later.
        RetrofitClient.client.create(ApiInterface::class.java).getMobileOperatorList().enqueue(

            object : Callback<MobileOperatorModel> {
                // Network or parse failure; the listener gets the localized message, or the
                // throwable's text when that is null.
                override fun onFailure(call: Call<MobileOperatorModel>, t: Throwable) {
                    t.printStackTrace()
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }

                override fun onResponse(
                    call: Call<MobileOperatorModel>,
                    response: Response<MobileOperatorModel>,
                ) {

                    // A body is passed on whatever its Status field says, and the listener
                    // receives the whole Response.
                    if (response.body() != null) {
                        callBack.onRequestSuccess(response)
                    } else if (response.errorBody() != null) {

                        // the error body carries its text in the "Message" field, else the HTTP status text
                        callBack.onRequestFailed(runCatching { Gson().fromJson(response.errorBody()!!.string(), JsonObject::class.java)["Message"].asString }.getOrElse { response.message() })
                    } else {
                        // With neither a body nor an error body, only the HTTP status text is
                        // left.
                        callBack.onRequestFailed(response.message())
                    }
                }
            }

        )
    }

}
