/*
 * Checks whether fund-transfer account details are valid and exposes the saved recent-transfer
 * history to the UI through LiveData. checkAccountIsValidOrNot raises the progress flag and hands
 * the JSON to the model object. It then routes the callback into either the success or the failure
 * LiveData and lowers the flag again. The history LiveData is taken from the fund transfer DAO
 * once, at construction, so TapNPayApplication.context must already be set when this ViewModel is
 * created. Every update uses postValue, so the callbacks may run on any thread.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.base.TapNPayApplication
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.model.OnFundTransferAccountInfoDoing
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.entity.FundTransferHistory
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.database.AppDatabase
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class FundTransferAccountInfoViewModel : ViewModel()
{
    /**
     * Holds the whole body only when the HTTP call succeeded and errorCode is exactly 0.
     */
    val getIsAccountInfoValidSuccessfulData = MutableLiveData<TapnPayCommonResponse>()
    /**
     * Receives the message for every failure path; it can be null when a 2xx body carries no
     * message.
     */
    val getIsAccountInfoValidFailedData = MutableLiveData<String>()
    /**
     * Is true while a check is in flight; every callback path sets it back to false.
     */
    val fundTransferProgressBarLiveData = MutableLiveData<Boolean>()
    val getAllRecentFundTransferHistory : LiveData<List<FundTransferHistory>>

    init
    {
        // The !! throws if the application context is still null; viewModelScope is passed along
        // to the database builder.
        getAllRecentFundTransferHistory = AppDatabase.getDatabase(TapNPayApplication.context!!, viewModelScope).fundTransferDao().getAllAccountData()
    }

    fun checkAccountIsValidOrNot(fundTransferAccountInfo: JsonObject, model: OnFundTransferAccountInfoDoing)
    {
        fundTransferProgressBarLiveData.postValue(true)
        model.checkAccountIsValidOrNot(fundTransferAccountInfo, object : RequestCompleteListener<TapnPayCommonResponse>
        {
            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>)
            {
                if(data.isSuccessful)
                {
                    // A null errorCode or any non-zero code, for example 5, counts as a failure
                    // even on HTTP 200. data.body()!! throws if a 2xx response has no body.
                    if(data.body()!!.errorCode != null && data.body()!!.errorCode == 0)
                    {
                        getIsAccountInfoValidSuccessfulData.postValue(data.body())
                    }
                    else
                        getIsAccountInfoValidFailedData.postValue(data.body()?.message)
                }
                else
                {
                    val gson = Gson()
                    // An error body is read with the LoginResponse shape only to pull out its
                    // message field. One that is not JSON gives the HTTP status text instead.
                    val response = runCatching { gson.fromJson(data.errorBody()!!.string(), LoginResponse::class.java) }.getOrNull()
                    getIsAccountInfoValidFailedData.postValue(response?.message ?: data.message())
                }
                // Runs after both the success and the error branch, so the spinner is cleared
                // either way.
                fundTransferProgressBarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String)
            {
                getIsAccountInfoValidFailedData.postValue(errorMessage)
                fundTransferProgressBarLiveData.postValue(false)
            }
        })
    }
}
