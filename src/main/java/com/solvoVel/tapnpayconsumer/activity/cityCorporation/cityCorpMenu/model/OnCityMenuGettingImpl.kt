/*
 * Implements each request by building the API service from the shared Retrofit client and
 * enqueueing the matching endpoint call, so the method returns before any result exists. All three
 * methods follow the same path. Any HTTP response, including error status codes, goes to
 * onRequestSuccess. Only transport or conversion failures go to onRequestFailed. The class keeps
 * no state between calls.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model

import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnCityMenuGettingImpl :OnCityMenuGetting
{

    override fun getCityMainMenu(
        cityCorpID: String,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        // The service is built from RetrofitClient.client on every call, and enqueue does not wait
        // for the response.
        RetrofitClient.client.create(ApiInterface::class.java)
            .getCityCorporationMainMenu(cityCorpID)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                override fun onResponse(call: Call<TapnPayCommonResponse>, response: Response<TapnPayCommonResponse>) {
                    // The response is forwarded unchecked, so the listener must test isSuccessful
                    // and handle a possibly null body itself.
                    callBack.onRequestSuccess(response)
                }
                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    // Reached on network errors or when the response can't be converted;
                    // localizedMessage is null if the throwable has no message, and then its own
                    // text is passed instead.
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }
            })
    }

    override fun getCitySubMainMenu(
        cityCorpID: String,
        menuId: String,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        // The corporation id and the menu id are passed to the submenu endpoint in that order.
        RetrofitClient.client.create(ApiInterface::class.java)
            .getCityCorporationSubMenu(cityCorpID, menuId)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                override fun onResponse(call: Call<TapnPayCommonResponse>, response: Response<TapnPayCommonResponse>) {
                    callBack.onRequestSuccess(response)
                }
                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    // Uses the same fallback as getCityMainMenu when the throwable carries no
                    // message.
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }
            })
    }

    override fun getCityAllInputField(
        cityCorpID: String,
        billerCode: String,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    ) {
        // The input fields are looked up by corporation id together with the biller code, not by
        // menu id.
        RetrofitClient.client.create(ApiInterface::class.java)
            .getCityCorporationAllInputField(cityCorpID, billerCode)
            .enqueue(object : Callback<TapnPayCommonResponse> {
                override fun onResponse(call: Call<TapnPayCommonResponse>, response: Response<TapnPayCommonResponse>) {
                    // Non-2xx responses also arrive here, not in onFailure.
                    callBack.onRequestSuccess(response)
                }
                override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                    t.printStackTrace()
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }
            })
    }

}
