/*
 * Fetches the municipality list over Retrofit: each call builds an ApiInterface from
 * RetrofitClient, enqueues getMunicipalityList and passes the result to the caller's listener,
 * either as a failure message or as the raw Response.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.model

import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnMunicipalListGettingImpl : OnMunicipalListGetting {

    override fun getMunicipalList(callBack: RequestCompleteListener<TapnPayCommonResponse>) {
        // A new service proxy is created on every call; this class caches nothing between calls.
        val request = RetrofitClient.client.create(ApiInterface::class.java)
        val call = request.getMunicipalityList()
        call.enqueue(object : Callback<TapnPayCommonResponse> {
            // Reached only for network or conversion errors; localizedMessage may be null, and then
            // the throwable's own text is passed instead.
            override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                t.printStackTrace()
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }

            override fun onResponse(
                call: Call<TapnPayCommonResponse>, response: Response<TapnPayCommonResponse>
            ) {
                // Any HTTP reply arrives here, error status codes included, so the listener must
                // check the status and body itself.
                callBack.onRequestSuccess(response)
            }
        })
    }
}
