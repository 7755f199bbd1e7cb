/*
 * Runs two city bill network calls, submitting details and confirming payment, through an
 * OnCityBillDetailsDoing model, and reports each outcome on LiveData for the screen to observe.
 * Both methods raise a shared progress flag before their call and lower it in every callback path,
 * so one spinner covers either request. Values are set with postValue, which accepts calls from
 * any thread, so network callbacks can update them directly. Each response falls into one of three
 * cases: HTTP success with errorCode 0, HTTP success with another errorCode, or an HTTP or
 * transport failure.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.OnCityBillDetailsDoing
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillConfirmRequestModel
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillDetailsResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class CityBillDetailsViewModel : ViewModel() {

    /**
     * Success carries the parsed details, and failure carries a message string for display.
     */
    var submitCityBillDetailsSuccessfulData: MutableLiveData<CityBillDetailsResponse> = MutableLiveData<CityBillDetailsResponse>()
    var submitCityBillDetailsFailedData: MutableLiveData<String> = MutableLiveData<String>()

    var confirmCityBillSuccessfulData: MutableLiveData<TapnPayCommonResponse> = MutableLiveData<TapnPayCommonResponse>()
    var confirmCityBillFailedData: MutableLiveData<String> = MutableLiveData<String>()
    /**
     * Set only by confirmCityBill, for error bodies whose errorCode is 50001 or 50002, in place of
     * confirmCityBillFailedData.
     */
    var userSuspendedOrTerminated: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Shared by both requests: set to true when one starts and to false when its callback ends.
     */
    var cityBillDetailsProgressBarLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()


    fun submitCityBillDetails(cityBillDetailsData: JsonObject,
                              model: OnCityBillDetailsDoing
    ) {
        cityBillDetailsProgressBarLiveData.postValue(true)
        model.submitCityBillDetails(cityBillDetailsData, object : RequestCompleteListener<TapnPayCommonResponse> {
            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                if (data.isSuccessful) {
                    // An HTTP 200 can still be a refusal, so only errorCode 0 counts as success;
                    // !! throws if the body is null.
                    if (data.body()!!.errorCode == 0) {
                        // The generic data field is turned into text by the string template and
                        // then parsed by Gson, so its string form must be JSON matching
                        // CityBillDetailsResponse.
                        val successfulResponse: CityBillDetailsResponse =
                            Gson().fromJson("${data.body()!!.data}", CityBillDetailsResponse::class.java)
                        submitCityBillDetailsSuccessfulData.postValue(successfulResponse)
                    } else {
                        submitCityBillDetailsFailedData.postValue(data.body()?.message)
                    }
                } else {
                    // Error bodies are read with the LoginResponse shape and only their message is
                    // used; a body that is not one (an HTML error page, or none) gives the HTTP
                    // status text.
                    val failedResponse =
                        runCatching { Gson().fromJson(data.errorBody()!!.string(), LoginResponse::class.java) }.getOrNull()
                    submitCityBillDetailsFailedData.postValue(failedResponse?.message ?: data.message())
                }
                cityBillDetailsProgressBarLiveData.postValue(false)
            }

            // Transport failures pass the listener's message straight through, and the progress
            // flag is still cleared.
            override fun onRequestFailed(errorMessage: String) {
                submitCityBillDetailsFailedData.postValue(errorMessage)
                cityBillDetailsProgressBarLiveData.postValue(false)
            }

        })
    }


    fun confirmCityBill(cityBillConfirmData: CityBillConfirmRequestModel,
                        model: OnCityBillDetailsDoing
    ) {
        cityBillDetailsProgressBarLiveData.postValue(true)
        model.confirmCityBill(cityBillConfirmData, object : RequestCompleteListener<TapnPayCommonResponse> {
            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                if (data.isSuccessful) {
                    // Unlike the details call, the whole common response is posted on success
                    // without further parsing.
                    if (data.body()!!.errorCode == 0) {
                        confirmCityBillSuccessfulData.postValue(data.body())
                    } else {
                        confirmCityBillFailedData.postValue(data.body()?.message)
                    }
                } else {
                    // Parsed as in submitCityBillDetails. If parsing fails the result is null,
                    // neither code matches, and the HTTP status text is posted as an ordinary
                    // failure.
                    val failedResponse =
                        runCatching { Gson().fromJson(data.errorBody()!!.string(), LoginResponse::class.java) }.getOrNull()
                    // Either code goes to userSuspendedOrTerminated instead of the plain confirm
                    // failure, so observers can handle it apart from other errors.
                    if (failedResponse?.errorCode == 50001 || failedResponse?.errorCode == 50002){
                        userSuspendedOrTerminated.postValue(failedResponse?.message)
                    }else{
                        confirmCityBillFailedData.postValue(failedResponse?.message ?: data.message())
                    }

                }
                cityBillDetailsProgressBarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String) {
                confirmCityBillFailedData.postValue(errorMessage)
                cityBillDetailsProgressBarLiveData.postValue(false)
            }

        })
    }
}
