/*
 * Implements the OnRegistrationDoing registration model. CustomerRegistrationActivity builds it
 * with the application context, and each operation takes its payload and callback in the
 * JSONObject form that the interface sets out.
 */
package com.solvoVel.tapnpayconsumer.activity.customerRegistration.model

import android.content.Context
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import org.json.JSONObject

/**
 * The context is a plain constructor parameter, not a property, so the class body can use it only
 * while the object is being constructed.
 */
class OnRegistrationDoingImpl(context: Context) : OnRegistrationDoing {
    override fun validateUserName(userNameObject: JSONObject, callBack: RequestCompleteListener<JSONObject>) {
        TODO("Not yet implemented")
    }

    override fun sendOtpForCustomerRegistration(
        otp: JSONObject,
        callBack: RequestCompleteListener<JSONObject>
    ) {
        TODO("Not yet implemented")
    }

    override fun submitRegDataToServer(
        regData: JSONObject,
        callBack: RequestCompleteListener<JSONObject>
    ) {
        TODO("Not yet implemented")
    }
}
