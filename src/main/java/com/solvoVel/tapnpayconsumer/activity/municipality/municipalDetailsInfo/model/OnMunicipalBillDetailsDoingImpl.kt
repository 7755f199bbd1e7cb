/*
 * Sends the two municipal bill requests with Retrofit. Each method builds an ApiInterface from the
 * shared RetrofitClient.client, calls one endpoint with its body, and enqueues the call so it runs
 * asynchronously. Both methods route results the same way: any HTTP reply goes to
 * onRequestSuccess, and a failure with no reply goes to onRequestFailed with a message string.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model.data.MunicipalityBillConfirmRequestModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnMunicipalBillDetailsDoingImpl : OnMunicipalBillDetailsDoing {

    override fun submitMunicipalBillDetails(
        cityBillDetailsData: JsonObject,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        val retrofit = RetrofitClient.client
        // A new endpoint proxy is created on every call; this class caches nothing between
        // requests.
        val apiEndpoint = retrofit.create(ApiInterface::class.java)
        apiEndpoint.submitMunicipalityPaymentDetailsData(
            cityBillDetailsData
        ).enqueue(object : Callback<TapnPayCommonResponse> {
            override fun onResponse(
                call: Call<TapnPayCommonResponse>,
                response: Response<TapnPayCommonResponse>
            ) {
                // Retrofit calls onResponse for every HTTP status, so replies such as 404 or 500
                // also arrive here, and the listener must check response.isSuccessful and a body
                // that may be null.
                callBack.onRequestSuccess(response)
            }

            override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                t.printStackTrace()
                // Reached only when no HTTP reply was obtained, such as a network or conversion
                // error. localizedMessage may be null, and then the throwable's own text is passed.
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }
        })
    }

    override fun confirmMunicipalBill(
        municipalBillConfirmData: MunicipalityBillConfirmRequestModel,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        val retrofit = RetrofitClient.client
        val apiEndpoint = retrofit.create(ApiInterface::class.java)
        apiEndpoint.confirmMunicipalityBillPayment(
            municipalBillConfirmData
        ).enqueue(object : Callback<TapnPayCommonResponse> {
            override fun onResponse(
                call: Call<TapnPayCommonResponse>,
                response: Response<TapnPayCommonResponse>
            ) {
                // As in the submit path, non-2xx replies come here too, not to onRequestFailed.
                callBack.onRequestSuccess(response)
            }

            override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                t.printStackTrace()
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }
        })
    }

}
