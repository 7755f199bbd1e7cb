/*
 * Fetches the city corporation list through Retrofit and passes the outcome to the caller's
 * RequestCompleteListener. Each call builds a service from the shared RetrofitClient and enqueues
 * the request so the caller is not blocked. It then forwards either the response or an error
 * message.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.model

import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnCityListGettingImpl : OnCityListGetting{
    override fun getCityCorporationList(callBack: RequestCompleteListener<TapnPayCommonResponse>) {
        val apiService = RetrofitClient.client.create(ApiInterface::class.java)
        val call = apiService.getCityCorporationList()

        call.enqueue(object : Callback<TapnPayCommonResponse> {
            override fun onResponse(call: Call<TapnPayCommonResponse>, response: Response<TapnPayCommonResponse>) {
                // Retrofit calls onResponse for any HTTP reply, so error status codes also arrive
                // here as a success; a listener that must tell them apart has to inspect the
                // response itself.
                callBack.onRequestSuccess(response)
            }

            // Reached on network or conversion errors; localizedMessage may be null, and then the
            // throwable's own text is passed instead.
            override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                t.printStackTrace()
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }
        })
    }
}
