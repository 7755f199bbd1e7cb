/*
 * Declares two asynchronous server requests, a balance lookup by mobile number and an OTP send,
 * each reporting its outcome through a RequestCompleteListener instead of returning a value.
 */
package com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.SendOtpResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface CommonDataGetting {
    /**
     * get balance for the mobile number
     */
    fun getBalance(mobileNumber: String, callBack : RequestCompleteListener<JsonObject>)

    /**
     * generate And Send OTP
     */
    fun generateAndSendOTP(otpRequestData : JsonObject,
                           callBack : RequestCompleteListener<SendOtpResponse>)
}
