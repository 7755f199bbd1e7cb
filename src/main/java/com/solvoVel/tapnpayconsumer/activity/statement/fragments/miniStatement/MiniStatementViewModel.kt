/*
 * Runs the mini statement request through the given OnMiniStatementGetting and turns the outcome
 * into three LiveData streams for the fragment. Progress is posted true before the call and false
 * after a success callback or a failure callback. An error code of 0 goes to the success stream;
 * any other error code, HTTP error or transport failure goes to the failed stream as a message.
 * postValue is used throughout, so the callbacks may run on any thread.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.model.OnMiniStatementGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import retrofit2.Response

class MiniStatementViewModel : ViewModel() {

    /**
     * Holds the whole common response; the fragment parses its data field.
     */
    var getMiniStatementSuccessData = MutableLiveData<TapnPayCommonResponse>()
    var getMiniStatementFailedData = MutableLiveData<String>()
    var miniStatementProgressbarLiveData = MutableLiveData<Boolean>()

    fun getMiniStatementData(
        miniStatementGettingData: JsonObject,
        model: OnMiniStatementGetting
    ){
        miniStatementProgressbarLiveData.postValue(true)
        model.getMiniStatement(
            miniStatementGettingData,
            object : RequestCompleteListener<TapnPayCommonResponse> {
                override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                    if (data.isSuccessful) {
                        // A 2xx reply still counts as failed unless errorCode converts to 0; e.g.
                        // an error code of 1 sends the body's message to the failed stream.
                        if(data.body()!!.errorCode?.toInt() == 0){
                            getMiniStatementSuccessData.postValue(data.body())
                        }else{
                            getMiniStatementFailedData.postValue(data.body()?.message)
                        }
                    } else {
                        // A non-2xx error body is parsed as the same common response so its
                        // message can be shown, or the HTTP status text when it is not one.
                        val response: TapnPayCommonResponse? = runCatching { Gson().fromJson(
                            data.errorBody()!!.string(),
                            TapnPayCommonResponse::class.java
                        ) }.getOrNull()
                        // If the error body does not parse, the message falls back to the HTTP
                        // status text, e.g. "Not Found".
                        getMiniStatementFailedData.postValue(response?.message ?: data.message())
                    }
                    // Cleared after either branch so the dialog closes on both outcomes.
                    miniStatementProgressbarLiveData.postValue(false)
                }

                override fun onRequestFailed(errorMessage: String) {
                    // Transport-level failure: the dialog is closed and the listener's message is
                    // passed on unchanged.
                    miniStatementProgressbarLiveData.postValue(false)
                    getMiniStatementFailedData.postValue(errorMessage)
                }

            }
        )
    }
}
