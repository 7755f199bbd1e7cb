/*
 * Fetches bus-ticket and bill-pay statement details with Retrofit and hands each result to a
 * RequestCompleteListener. Each call builds an ApiInterface from RetrofitClient.client and
 * enqueues the request asynchronously. Retrofit's two outcomes map onto the listener: any HTTP
 * response, including non-2xx ones, goes to onRequestSuccess, while a thrown failure goes to
 * onRequestFailed.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model

import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnStatementInfoGettingImpl : OnStatementInfoGetting {
    override fun getBusTicketStatementInfo(transactionId : String, callBack: RequestCompleteListener<TapnPayCommonResponse>) {
        // A new ApiInterface proxy is created on every call rather than kept.
        RetrofitClient.client.create(ApiInterface::class.java)
            .getBusTicketStatementInfo(transactionId)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                override fun onResponse(
                    call: Call<TapnPayCommonResponse>,
                    response: Response<TapnPayCommonResponse>
                ) {
                    // Non-2xx status codes arrive here too, so the listener must check
                    // isSuccessful itself.
                    callBack.onRequestSuccess(response)
                }

                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    // localizedMessage can be null, so the throwable's toString() is passed
                    // instead, which keeps the listener's argument non-null.
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }
            })
    }

    override fun getBillPayStatementInfo(
        transactionId: String,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        RetrofitClient.client.create(ApiInterface::class.java)
            .getBillPayStatementInfo(transactionId)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                override fun onResponse(
                    call: Call<TapnPayCommonResponse>,
                    response: Response<TapnPayCommonResponse>
                ) {
                    callBack.onRequestSuccess(response)
                }

                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }
            })
    }


}
