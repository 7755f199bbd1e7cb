/*
 * Fetches the mobile operator list and exposes the result, a progress flag and the recent top-up
 * numbers as LiveData. getMobileOperatorData raises the progress flag and hands a callback to the
 * given OnMobileOperatorDoing. The callback sends each response to either the success data or the
 * failure data, then lowers the flag. The recent numbers come straight from the top-up history DAO
 * opened in init.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.solvoVel.tapnpayconsumer.activity.base.TapNPayApplication
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.OnMobileOperatorDoing
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data.MobileOperatorModel
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.entity.TopupHistory
import com.solvoVel.tapnpayconsumer.database.AppDatabase
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class TopupMobileOperatorViewModel : ViewModel() {

    /**
     * Receives only response bodies whose errorCode is 0.
     */
    public val getMobileOperatorSuccessfulData: MutableLiveData<MobileOperatorModel> = MutableLiveData()
    /**
     * Holds the message from each failure path: the body's message, the parsed error body, the
     * HTTP status text or the request-failure message.
     */
    public val getMobileOperatorFailedData: MutableLiveData<String> = MutableLiveData()
    val mobileOperatorProgressBarLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Assigned once in init and never replaced, so observers always watch the same source.
     */
    val getAllRecentPhoneNumber: LiveData<List<TopupHistory>>

    init {
        // TapNPayApplication.context must be set before this ViewModel is built, or the !! throws.
        val topupDao = AppDatabase.getDatabase(TapNPayApplication.context!!,viewModelScope).topupHistoryDao()
        getAllRecentPhoneNumber = topupDao.allPhoneNumberData
    }

    public fun getMobileOperatorData(model :OnMobileOperatorDoing){

        // postValue is used throughout, so the callbacks may run off the main thread.
        mobileOperatorProgressBarLiveData.postValue(true)

        model.getMobileOperatorList(object : RequestCompleteListener<MobileOperatorModel> {
            override fun onRequestSuccess(data: Response<MobileOperatorModel>) {
                if (data.isSuccessful){
                    // A successful HTTP response can still fail at the API level, and a non-zero
                    // errorCode sends the body's message to the failure data instead.
                    if (data.body()!!.errorCode == 0){
                        getMobileOperatorSuccessfulData.postValue(data.body())
                    }
                    else{
                        getMobileOperatorFailedData.postValue(data.body()?.message)
                    }
                }
                else{
                    // Error bodies from non-2xx responses are parsed as LoginResponse only to read
                    // their message; a body that is missing or not such JSON gives the HTTP status
                    // text.
                    val resultResponse: LoginResponse? = runCatching { Gson().fromJson<LoginResponse>(
                        data.errorBody()!!.string(),
                        LoginResponse::class.java
                    ) }.getOrNull()
                    getMobileOperatorFailedData.postValue(resultResponse?.message ?: data.message())
                }

                // Both callbacks lower the progress flag after posting their result, so observers
                // see false once each request ends.
                mobileOperatorProgressBarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String) {
                getMobileOperatorFailedData.postValue(errorMessage)
                mobileOperatorProgressBarLiveData.postValue(false)
            }

        })
    }
}
