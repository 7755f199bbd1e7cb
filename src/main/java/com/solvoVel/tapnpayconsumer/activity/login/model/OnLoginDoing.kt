/*
 * Declares the login network contract. Each call takes its request and a listener, returns
 * nothing, and reports its outcome only through that listener.
 */
package com.solvoVel.tapnpayconsumer.activity.login.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.OtpValidationResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.SubmitOtpRequest
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.SendOtpResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnLoginDoing {
    fun authenticateUser(userCredentialObject: JsonObject, callBack: RequestCompleteListener<LoginResponse>)
    fun generateAndSendOTP(otpRequestData: JsonObject, callBack: RequestCompleteListener<SendOtpResponse>)
    /**
     * Takes a typed request object, unlike the JsonObject bodies the other two calls accept.
     */
    fun submitOtpToServer(submitOtpRequest: SubmitOtpRequest, callBack: RequestCompleteListener<OtpValidationResponse>)
}
