/*
 * Gson-mapped OTP validation reply: status, message and error code have defaults, while the
 * OtpValidationData payload under the "data" key has none and must be supplied.
 */
package com.solvoVel.tapnpayconsumer.activity.login.model.data

import com.google.gson.annotations.SerializedName

data class OtpValidationResponse(
    @SerializedName("Status")
    val status: Boolean = false,
    @SerializedName("Message")
    val message: String = "",
    @SerializedName("ErrorCode")
    val errorCode: Int = -1,
    @SerializedName("data")
    val data: OtpValidationData
)
