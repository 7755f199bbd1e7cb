/*
 * Runs two requests through a CommonDataGetting model, a balance lookup and an OTP send, and
 * reports their outcomes to observers only through LiveData fields. Each call first posts true to
 * progressBarLiveData and later false, and results go to that request's success or failure field.
 * All updates use postValue, so the listener callbacks may run on any thread.
 */
package com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.SendOtpResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import retrofit2.Response

class CommonViewModel: ViewModel() {

    /**
     * Holds the Balance string from the response's data object, set only when ErrorCode is 0.
     */
    val getBalanceSuccessfulData = MutableLiveData<String>()
    val getBalanceFailedData = MutableLiveData<String>()
    /**
     * Receives the default label four seconds after each successful balance.
     */
    val changeBalanceDataToDefault = MutableLiveData<String>()
    /**
     * Shared by both requests, so overlapping calls can post false while the other is still
     * running.
     */
    val progressBarLiveData = MutableLiveData<Boolean>()
    val otpSendSuccessfulData = MutableLiveData<SendOtpResponse>()
    val otpSendFailedData = MutableLiveData<String>()


    /**
     * Checks two layers: the HTTP status must be successful and then the JSON body's ErrorCode
     * must be 0. Every other case posts the same failure text.
     */
    fun getBalance(mobileNumber: String, model: CommonDataGetting){
        progressBarLiveData.postValue(true)
        model.getBalance(mobileNumber, object : RequestCompleteListener<JsonObject> {
            override fun onRequestSuccess(data: Response<JsonObject>) {
                // Cleared before the body is read, so the spinner stops even if reading the body
                // throws.
                progressBarLiveData.postValue(false)
                if (!data.isSuccessful) {
                    getBalanceFailedData.postValue("Get balance failed")
                } else {
                    // For example, a body with ErrorCode 0 and data.Balance "120" posts "120",
                    // while ErrorCode 5 posts the failure text.
                    if (data.body()!!.get("ErrorCode").asInt == 0) {
                        getBalanceSuccessfulData.postValue(data.body()!!.getAsJsonObject("data").get("Balance").asString)
                        // Show the balance for a few seconds, then reset the label
                        object : CountDownTimer(4 * 1000, 1 * 1000) {
                            override fun onTick(p0: Long) {
                            }

                            override fun onFinish() {
                                changeBalanceDataToDefault.postValue("Tap for balance")
                            }
                        }.start()
                    } else {
                        getBalanceFailedData.postValue("Get balance failed")
                    }
                }
            }

            override fun onRequestFailed(errorMessage: String) {
                getBalanceFailedData.postValue("Get balance failed")
                progressBarLiveData.postValue(false)
            }
        })
    }

    /**
     * Success needs both an HTTP success status and errorCode 0 in the body. Any other response
     * posts a message to otpSendFailedData.
     */
    fun sendOtp(otpRequestData: JsonObject, model: CommonDataGetting){
        progressBarLiveData.postValue(true)
        model.generateAndSendOTP(otpRequestData, object : RequestCompleteListener<SendOtpResponse>{
            override fun onRequestSuccess(data: Response<SendOtpResponse>) {
                if(data.isSuccessful && data.body()!!.errorCode == 0){
                    otpSendSuccessfulData.postValue(data.body())
                }else{
                    // On an HTTP error, the error body is read as LoginResponse for its message, or
                    // the HTTP status text when it is not one. On an app-level error, the body's
                    // own message is posted, which may be null.
                    otpSendFailedData.postValue(if (!data.isSuccessful) runCatching { Gson().fromJson(data.errorBody()!!.string(), LoginResponse::class.java).message }.getOrNull() ?: data.message() else data.body()?.message)
                }
                // Posted after either branch, so the spinner stops on both success and error
                // responses.
                progressBarLiveData.postValue(false)
            }

            // Transport failures pass the listener's message through unchanged.
            override fun onRequestFailed(errorMessage: String) {
                otpSendFailedData.postValue(errorMessage)
                progressBarLiveData.postValue(false)
            }
        })
    }
}
