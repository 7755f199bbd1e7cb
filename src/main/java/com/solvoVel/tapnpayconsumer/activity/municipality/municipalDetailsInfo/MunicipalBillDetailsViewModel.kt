/*
 * Runs two municipal bill requests through an OnMunicipalBillDetailsDoing model and reports their
 * outcomes as LiveData for an activity to observe. submitMunicipalBillDetails fetches bill details
 * and parses the response's data field into CityBillDetailsResponse. confirmMunicipalBill submits
 * the payment and passes the whole TapnPayCommonResponse on. Both requests sort outcomes into a
 * body-level errorCode failure, a non-2xx response or a transport failure, and both share one
 * progress flag that is set true before the call and false on every path. postValue is used
 * throughout, so results can be posted from whatever thread the callbacks run on.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillDetailsResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model.OnMunicipalBillDetailsDoing
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model.data.MunicipalityBillConfirmRequestModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class MunicipalBillDetailsViewModel : ViewModel() {

    var submitMunicipalBillDetailsSuccessfulData= MutableLiveData<CityBillDetailsResponse>()
    var submitMunicipalBillDetailsFailedData= MutableLiveData<String>()

    var confirmMunicipalBillSuccessfulData= MutableLiveData<TapnPayCommonResponse>()
    var confirmMunicipalBillFailedData= MutableLiveData<String>()

    /**
     * Receives the server message only when a non-2xx confirmation carries error code 50001 or
     * 50002; bill detail requests never post here.
     */
    var userSuspendedOrTerminated= MutableLiveData<String>()

    /**
     * Shared by both requests: it turns true when either one starts and false when that one ends
     * by any path.
     */
    var municipalBillDetailsProgressBarLiveData= MutableLiveData<Boolean>()


    fun submitMunicipalBillDetails(cityBillDetailsData: JsonObject, model: OnMunicipalBillDetailsDoing) {

        municipalBillDetailsProgressBarLiveData.postValue(true)

        model.submitMunicipalBillDetails(
            cityBillDetailsData,
            object : RequestCompleteListener<TapnPayCommonResponse> {
                override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {

                    if (data.isSuccessful) {
                        // A 2xx response can still fail: only errorCode 0 counts as success, and
                        // body()!! throws if the 2xx response has no body.
                        if (data.body()!!.errorCode == 0) {
                            //success

                            val billDetails = Gson().fromJson(
                                data.body()!!.data.toString(),
                                CityBillDetailsResponse::class.java
                            )
                            // billDetails is built by turning the body's data back into a JSON
                            // string with toString and parsing it with Gson.
                            submitMunicipalBillDetailsSuccessfulData.postValue(billDetails)
                        } else {
                            submitMunicipalBillDetailsFailedData.postValue(data.body()!!.message)
                        }
                    } else {
                        // Non-2xx bodies are read as LoginResponse only for their message; a body
                        // that is not one (an HTML error page, or none) gives the HTTP status text.
                        val errorBodyData = runCatching { Gson().fromJson(
                            data.errorBody()!!.string(),
                            LoginResponse::class.java
                        ) }.getOrNull()
                        submitMunicipalBillDetailsFailedData.postValue(errorBodyData?.message ?: data.message())
                    }

                    // This line runs after every branch of the success callback, so the spinner
                    // hides for a good body, an error code or a non-2xx status alike.
                    municipalBillDetailsProgressBarLiveData.postValue(false)
                }

                // A transport failure carries only the listener's message, so there is no HTTP
                // status or error code to inspect.
                override fun onRequestFailed(errorMessage: String) {
                    submitMunicipalBillDetailsFailedData.postValue(errorMessage)
                    municipalBillDetailsProgressBarLiveData.postValue(false)
                }

            })
    }

    fun confirmMunicipalBill(
        municipalBillConfirmData: MunicipalityBillConfirmRequestModel,
        model: OnMunicipalBillDetailsDoing
    ) {

        municipalBillDetailsProgressBarLiveData.postValue(true)

        model.confirmMunicipalBill(
            municipalBillConfirmData,
            object : RequestCompleteListener<TapnPayCommonResponse> {
                override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {

                    if (data.isSuccessful) {
                        // Same rule as for bill details: a non-zero errorCode in a 2xx body is
                        // reported as a failed confirmation with the body's message.
                        if (data.body()!!.errorCode == 0) {
                            //success
                            confirmMunicipalBillSuccessfulData.postValue(data.body())
                        } else {
                            confirmMunicipalBillFailedData.postValue(data.body()!!.message)
                        }
                    } else {
                        // The !! sits inside runCatching, so a missing error body or an unparsable
                        // one both give null rather than throwing.
                        val errorBodyData = runCatching { Gson().fromJson(
                            data.errorBody()!!.string(),
                            LoginResponse::class.java
                        ) }.getOrNull()
                        // error codes for a suspended or terminated account
                        if (errorBodyData?.errorCode == 50001 ||
                            errorBodyData?.errorCode == 50002
                        ) {
                            // For example, a non-2xx body with errorCode 50002 comes here, while
                            // any other code goes to confirmMunicipalBillFailedData.
                            userSuspendedOrTerminated.postValue(errorBodyData?.message)
                        } else {
                            // With no readable body, the HTTP status text from data.message()
                            // stands in for the server message.
                            confirmMunicipalBillFailedData.postValue(errorBodyData?.message ?: data.message())
                        }
                    }

                    municipalBillDetailsProgressBarLiveData.postValue(false)
                }

                override fun onRequestFailed(errorMessage: String) {
                    // A network failure is never treated as a suspension, since no error code is
                    // available on this path.
                    confirmMunicipalBillFailedData.postValue(errorMessage)
                    municipalBillDetailsProgressBarLiveData.postValue(false)
                }

            })
    }
}
