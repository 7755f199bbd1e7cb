/*
 * Reply to the send-OTP request: outcome flag, message, error code and optional OTP details, each
 * nullable so absent keys stay null.
 */
package com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data

import com.google.gson.annotations.SerializedName

data class SendOtpResponse(
    @SerializedName("Status")
    val status: Boolean? = null,
    @SerializedName("Message")
    val message: String? = null,
    @SerializedName("ErrorCode")
    val errorCode: Int? = null,
    @SerializedName("data")
    val data: OtpResponseData? = null
)
