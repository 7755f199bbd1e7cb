/*
 * Asks the given model for the details statement and turns the outcome into three LiveData
 * streams: progress on or off, the parsed DetailsStatementResponseModel, and a failure message. A
 * response counts as success only when its HTTP status is 2xx and the body's errorCode is 0. In
 * that case the body's data field is parsed by Gson into DetailsStatementResponseModel. Every
 * update uses postValue, which may be called from any thread.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.OnDetailsStatementDataGetting
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.data.DetailsStatementResponseModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class DetailsStatementViewModel : ViewModel() {
    /**
     * Receives a value only on HTTP 2xx with errorCode 0.
     */
    var getDetailsStatementSuccessData = MutableLiveData<DetailsStatementResponseModel>()
    /**
     * Receives the envelope message, the HTTP status text, or the transport error text, depending
     * on how the request ended.
     */
    var getDetailStatementFailedData = MutableLiveData<String>()
    var detailStatementProgressbarLiveData = MutableLiveData<Boolean>()
    fun getDetailsStatement(
        detailsStatementGettingData: JsonObject,
        model: OnDetailsStatementDataGetting
    ) {
        // Progress is switched on before the request, and both callback methods switch it back
        // off.
        detailStatementProgressbarLiveData.postValue(true)
        model.getDetailsStatement(detailsStatementGettingData,
            object : RequestCompleteListener<TapnPayCommonResponse> {
                override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                    if (data.isSuccessful) {
                        when (data.body()!!.errorCode) {
                            // Only errorCode 0 is success. Any other code, for example 1, posts
                            // the body's message as a failure, which may be null.
                            0 -> {
                                val gson = Gson()
                                val value =
                                    gson.fromJson(
                                        data.body()!!.data,
                                        DetailsStatementResponseModel::class.java
                                    )
                                getDetailsStatementSuccessData.postValue(value)
                            }
                            else -> getDetailStatementFailedData.postValue(data.body()?.message)
                        }
                    } else {
                        // A non-2xx error body is read as the same common envelope to get its
                        // message, or the HTTP status text when it is not one. string() consumes
                        // the body, so it is read only once.
                        val gson = Gson()
                        // runCatching turns an error body that is not JSON, or that cannot be
                        // parsed, into null, so that data.message() is used as the fallback.
                        val response: TapnPayCommonResponse? = runCatching {
                            gson.fromJson(
                                data.errorBody()!!.string(),
                                TapnPayCommonResponse::class.java
                            ) }.getOrNull()
                        getDetailStatementFailedData.postValue(response?.message ?: data.message())
                    }
                    // Progress goes off after the success value or the error message has been
                    // posted in either branch.
                    detailStatementProgressbarLiveData.postValue(false)
                }

                // Reached for transport failures, where no HTTP response exists. Progress stops
                // first, then the message is posted.
                override fun onRequestFailed(errorMessage: String) {
                    detailStatementProgressbarLiveData.postValue(false)
                    getDetailStatementFailedData.postValue(errorMessage)
                }
            })
    }
}
