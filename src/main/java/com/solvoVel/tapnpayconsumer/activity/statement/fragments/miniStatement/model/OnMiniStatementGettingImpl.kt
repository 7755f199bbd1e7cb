/*
 * Sends the mini-statement request through Retrofit and passes the outcome to the caller's
 * listener. The call is enqueued, so getMiniStatement returns at once, and one of the listener's
 * two methods fires later.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnMiniStatementGettingImpl : OnMiniStatementGetting {
    override fun getMiniStatement(
        miniStatementGettingData: JsonObject,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        // A new ApiInterface proxy is built from the shared client on every call, and the JSON
        // object is sent as given, without checks.
        RetrofitClient.client.create(ApiInterface::class.java)
            .getMiniStatement(miniStatementGettingData)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                override fun onResponse(
                    call: Call<TapnPayCommonResponse>,
                    response: Response<TapnPayCommonResponse>
                ) {
                    // Retrofit calls onResponse for any HTTP reply, error status codes included,
                    // so the listener gets the raw Response and must check its code and body
                    // itself.
                    callBack.onRequestSuccess(response)
                }

                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    // Only transport or body-conversion failures reach here; localizedMessage may
                    // be null, and then the throwable's own text is passed.
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }
            })
    }

}
