/*
 * Runs the city corporation menu lookups and reports their results through LiveData. Each of the
 * three request methods turns the shared progress flag on and passes its IDs to the given
 * OnCityMenuGetting model with a callback. That callback either parses the response's data field
 * into a menu, sub-menu or input-field object, or posts a message to the matching failure field.
 * Screens receive results only by observing these fields, so they must subscribe before calling.
 * Values are sent with postValue, so observers get them on the main thread, and only the latest of
 * several quick posts is delivered.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.OnCityMenuGetting
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationInputField
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationMainMenu
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationSubMenu
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class CityCorpMenuViewModel : ViewModel() {

    /**
     * Each call has separate success and failure fields, so an observer learns the outcome from
     * which field fires rather than from a status value.
     */
    var getCityMainMenuSuccessData = MutableLiveData<CityCorporationMainMenu>()
    var getCityMainMenuFailedData: MutableLiveData<String> = MutableLiveData()

    var getCitySubMenuSuccessData = MutableLiveData<CityCorporationSubMenu>()
    /**
     * Only getCitySubMenu posts here, with the server's message, when a successful HTTP response
     * carries errorCode 400.
     */
    var getCitySubMenuNoDataFound = MutableLiveData<String>()
    var getCitySubMenuFailedData: MutableLiveData<String> = MutableLiveData()

    var getCityAllInputFieldSuccessData = MutableLiveData<CityCorporationInputField>()
    var getCityAllInputFieldFailedData: MutableLiveData<String> = MutableLiveData()

    var getCityPaymentDetailsSuccessData = MutableLiveData<CityCorporationMainMenu>()
    var getCityPaymentDetailsFailedData: MutableLiveData<String> = MutableLiveData()

    /**
     * All requests share this flag: true when one starts, false when its callback ends. With two
     * requests in flight, the first to finish sets it false while the other is still running.
     */
    var cityMenuProgressbarLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The flag is posted before the model is called; the model decides when, and on which thread,
     * the listener runs.
     */
    fun getCityMainMenu(cityCorpID: String, model: OnCityMenuGetting) {
        cityMenuProgressbarLiveData.postValue(true)

        model.getCityMainMenu(
            cityCorpID,
            object : RequestCompleteListener<TapnPayCommonResponse> {
                override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                    if (data.isSuccessful) {
                        // Success needs both an HTTP 2xx status and errorCode exactly 0; a null
                        // errorCode or any other code, such as 1, takes the failure branch with
                        // the body's message.
                        if (data.body()!!.errorCode != null && data.body()!!.errorCode == (0)) {
                            // The data field is turned back into text with toString and parsed
                            // again by Gson, so its printed form must be JSON matching
                            // CityCorporationMainMenu.
                            val gson = Gson()
                            getCityMainMenuSuccessData.postValue(
                                gson.fromJson(
                                    data.body()!!.data.toString(),
                                    CityCorporationMainMenu::class.java
                                )
                            )
                        } else {
                            getCityMainMenuFailedData.postValue(data.body()?.message)
                        }
                    } else {
                        // For a non-2xx response the error body is expected to carry the same
                        // common response shape, so its message can be shown; a body that does
                        // not (an HTML error page, or none) gives the HTTP status text instead.
                        val gson = Gson()
                        // errorBody().string() reads the OkHttp body stream, so the body can be
                        // read only once.
                        val response = runCatching {
                            gson.fromJson(
                                data.errorBody()!!.string(),
                                TapnPayCommonResponse::class.java
                            )
                        }.getOrNull()
                        getCityMainMenuFailedData.postValue(response?.message ?: data.message())
                    }
                    // Cleared after the result is posted, on both the 2xx and non-2xx paths.
                    cityMenuProgressbarLiveData.postValue(false)
                }

                // Transport failure path: the model supplies a ready message, which is posted
                // unchanged after the flag is cleared.
                override fun onRequestFailed(errorMessage: String) {
                    cityMenuProgressbarLiveData.postValue(false)
                    getCityMainMenuFailedData.postValue(errorMessage)
                }
            })
    }

    /**
     * Follows the same flow as getCityMainMenu with an extra menuId, but has three outcomes
     * instead of two, adding the no-data field.
     */
    fun getCitySubMenu(cityCorpID: String, menuId: String, model: OnCityMenuGetting) {
        cityMenuProgressbarLiveData.postValue(true)

        model.getCitySubMainMenu(
            cityCorpID,
            menuId,
            object : RequestCompleteListener<TapnPayCommonResponse> {
                override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                    if (data.isSuccessful) {
                        if (data.body()!!.errorCode != null && data.body()!!.errorCode == (0)) {
                            val gson = Gson()
                            getCitySubMenuSuccessData.postValue(
                                gson.fromJson(
                                    data.body()!!.data.toString(),
                                    CityCorporationSubMenu::class.java
                                )
                            )
                        } else {
                            // Error code 400 is reported as "no data found" rather than a failure
                            if (data.body()!!.errorCode != null && data.body()!!.errorCode == (400)) {
                                // For example, errorCode 400 posts here, while errorCode 1 or a
                                // null errorCode posts to getCitySubMenuFailedData.
                                getCitySubMenuNoDataFound.postValue(data.body()?.message)
                            } else
                                getCitySubMenuFailedData.postValue(data.body()?.message)
                        }
                    } else {
                        val gson = Gson()
                        val response = runCatching {
                            gson.fromJson(
                                data.errorBody()!!.string(),
                                TapnPayCommonResponse::class.java
                            )
                        }.getOrNull()
                        // An HTTP 400 status counts as a failure here, not as no data, because
                        // only the body's errorCode selects the no-data case.
                        getCitySubMenuFailedData.postValue(response?.message ?: data.message())
                    }
                    cityMenuProgressbarLiveData.postValue(false)
                }

                override fun onRequestFailed(errorMessage: String) {
                    cityMenuProgressbarLiveData.postValue(false)
                    // A failed sub-menu request uses the same failure field as a server-rejected
                    // one, so the observer cannot tell them apart.
                    getCitySubMenuFailedData.postValue(errorMessage)
                }
            })

    }

    /**
     * Fetches the input fields for one biller code within a city corporation. It handles success
     * and failure the same way as getCityMainMenu, parsing the result into
     * CityCorporationInputField.
     */
    fun getCityAllInputField(cityCorpID: String, billerCode: String, model: OnCityMenuGetting) {
        cityMenuProgressbarLiveData.postValue(true)

        model.getCityAllInputField(cityCorpID, billerCode,
            object : RequestCompleteListener<TapnPayCommonResponse> {
                override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                    if (data.isSuccessful) {
                        if (data.body()!!.errorCode != null && data.body()!!.errorCode == (0)) {
                            val gson = Gson()
                            getCityAllInputFieldSuccessData.postValue(
                                gson.fromJson(
                                    data.body()!!.data.toString(),
                                    CityCorporationInputField::class.java
                                )
                            )
                        } else {
                            getCityAllInputFieldFailedData.postValue(data.body()?.message)
                        }
                    } else {
                        val gson = Gson()
                        val response = runCatching {
                            gson.fromJson(
                                data.errorBody()!!.string(),
                                TapnPayCommonResponse::class.java
                            )
                        }.getOrNull()
                        // Falls back to the HTTP status text when the error body is missing or is
                        // not JSON in the common response shape.
                        getCityAllInputFieldFailedData.postValue(response?.message ?: data.message())
                    }
                    cityMenuProgressbarLiveData.postValue(false)
                }

                override fun onRequestFailed(errorMessage: String) {
                    cityMenuProgressbarLiveData.postValue(false)
                    // Network failures post the listener's message without change, so the text
                    // shown depends on the model.
                    getCityAllInputFieldFailedData.postValue(errorMessage)
                }
            })
    }


}
