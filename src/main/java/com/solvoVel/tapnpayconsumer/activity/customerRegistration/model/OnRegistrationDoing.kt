/*
 * Declares the customer registration operations: sending an OTP, submitting registration data and
 * validating a user name. Each takes a JSONObject payload and reports back through a JSONObject
 * listener.
 */
package com.solvoVel.tapnpayconsumer.activity.customerRegistration.model

import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import org.json.JSONObject

interface OnRegistrationDoing {
    fun sendOtpForCustomerRegistration(
        otp: JSONObject,
        callBack: RequestCompleteListener<JSONObject>
    )

    fun submitRegDataToServer(
        regData: JSONObject,
        callBack: RequestCompleteListener<JSONObject>
    )

    fun validateUserName(
        userNameObject: JSONObject,
        callBack: RequestCompleteListener<JSONObject>
    )
}
