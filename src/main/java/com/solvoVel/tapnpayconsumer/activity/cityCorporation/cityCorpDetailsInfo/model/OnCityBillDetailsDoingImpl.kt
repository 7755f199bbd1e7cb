/*
 * Implements both city bill calls over Retrofit. Each method builds an ApiInterface from the
 * shared RetrofitClient.client, queues its endpoint call and hands the outcome to the caller's
 * listener. Neither method blocks or returns a value; the result arrives later through
 * onRequestSuccess or onRequestFailed. The two methods differ only in the endpoint and the request
 * body type.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillConfirmRequestModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnCityBillDetailsDoingImpl : OnCityBillDetailsDoing {

    override fun submitCityBillDetails(
        cityBillDetailsData: JsonObject,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {

        val retrofit = RetrofitClient.client
        // A new ApiInterface proxy is created on every call, and nothing is cached between
        // requests.
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // The JsonObject is sent as given, and no field is checked or added here.
        val call = apiInterface.submitCityCorporationPaymentDetailsData(cityBillDetailsData)

        call.enqueue(object : Callback<TapnPayCommonResponse> {
            override fun onResponse(
                call: Call<TapnPayCommonResponse>, response: Response<TapnPayCommonResponse>
            ) {
                // Retrofit calls onResponse for any HTTP reply, including error statuses, so the
                // listener gets the raw Response and must check isSuccessful and a body that may
                // be null.
                callBack.onRequestSuccess(response)
            }

            override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                t.printStackTrace()
                // Reached only for transport or conversion errors. localizedMessage can be null, and
                // then the throwable's own text is passed instead.
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }
        })
    }

    override fun confirmCityBill(
        cityBillConfirmData: CityBillConfirmRequestModel,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {

        val retrofit = RetrofitClient.client
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val call = apiInterface.confirmCityBillPayment(cityBillConfirmData)

        call.enqueue(object : Callback<TapnPayCommonResponse> {
            override fun onResponse(
                call: Call<TapnPayCommonResponse>, response: Response<TapnPayCommonResponse>
            ) {
                // As in submitCityBillDetails, error statuses also arrive here and not in
                // onFailure.
                callBack.onRequestSuccess(response)
            }

            override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                t.printStackTrace()
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }
        })
    }

}
