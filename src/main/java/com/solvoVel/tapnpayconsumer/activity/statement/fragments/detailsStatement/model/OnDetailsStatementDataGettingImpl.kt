/*
 * Implements the fetch with Retrofit. It builds an ApiInterface from RetrofitClient.client,
 * enqueues getDetailsStatement with the request JSON, and forwards the outcome to the callback.
 * Every HTTP response, including non-2xx ones, is passed to onRequestSuccess for the caller to
 * inspect. Only failures where no response was produced reach onRequestFailed.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnDetailsStatementDataGettingImpl : OnDetailsStatementDataGetting {
    override fun getDetailsStatement(
        detailsStatementGettingData: JsonObject,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        // A service instance is created from RetrofitClient.client on every call.
        val apiService: ApiInterface =
            RetrofitClient.client.create(ApiInterface::class.java)
        // enqueue returns at once, and the result arrives later through one of the two callback
        // methods.
        apiService.getDetailsStatement(detailsStatementGettingData)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                override fun onResponse(
                    call: Call<TapnPayCommonResponse>,
                    response: Response<TapnPayCommonResponse>
                ) {
                    callBack.onRequestSuccess(response)
                }

                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    // localizedMessage can be null, so toString() is used as the fallback, which
                    // always gives at least the exception's class name.
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }
            })
    }
}
