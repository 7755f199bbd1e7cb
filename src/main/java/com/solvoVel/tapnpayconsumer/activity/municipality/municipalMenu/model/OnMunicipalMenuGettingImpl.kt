/*
 * Implements those lookups as asynchronous Retrofit calls. Each method builds an ApiInterface from
 * RetrofitClient.client, enqueues the matching endpoint and forwards the outcome to the caller's
 * listener. Any HTTP reply goes unchanged to onRequestSuccess, and a transport or parsing failure
 * goes to onRequestFailed as text. The three methods therefore behave alike and differ only in
 * endpoint and arguments.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalMenu.model

import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnMunicipalMenuGettingImpl : OnMunicipalMenuGetting {
    override fun getMunicipalMainMenu(
        cityCorpID: String,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        // enqueue returns at once and the listener is called later, on a reply or a failure, so
        // callers must not expect a result when this method returns.
        RetrofitClient.client.create(ApiInterface::class.java).getMunicipalityMainMenu(cityCorpID)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                // Only transport or parsing errors land here. localizedMessage can be null, and then
                // the throwable's own text is passed instead.
                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }

                override fun onResponse(
                    call: Call<TapnPayCommonResponse>,
                    response: Response<TapnPayCommonResponse>
                ) {
                    // Retrofit calls onResponse for every HTTP reply, including error status
                    // codes, so the listener gets the raw Response and must check isSuccessful and
                    // a possibly null body itself.
                    callBack.onRequestSuccess(response)
                }
            })
    }

    override fun getMunicipalSubMainMenu(
        cityCorpID: String,
        menuId: String,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        // Same pattern as the main menu call, with menuId passed as the second endpoint argument.
        RetrofitClient.client.create(ApiInterface::class.java)
            .getMunicipalitySubMenu(cityCorpID, menuId)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }

                override fun onResponse(
                    call: Call<TapnPayCommonResponse>,
                    response: Response<TapnPayCommonResponse>
                ) {
                    callBack.onRequestSuccess(response)
                }
            })
    }

    override fun getMunicipalAllInputField(
        cityCorpID: String, billerCode: String,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        // Same pattern again, with billerCode passed after cityCorpID as the endpoint's second
        // argument.
        RetrofitClient.client.create(ApiInterface::class.java)
            .getMunicipalityAllInputField(cityCorpID, billerCode)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }

                override fun onResponse(
                    call: Call<TapnPayCommonResponse>,
                    response: Response<TapnPayCommonResponse>
                ) {
                    callBack.onRequestSuccess(response)
                }
            })
    }
}
