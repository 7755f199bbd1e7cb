/*
 * Gson-mapped login reply with a status flag, message and error code; the payload under "data"
 * stays a raw JsonObject for callers to parse themselves.
 */
package com.solvoVel.tapnpayconsumer.activity.login.model.data

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("Status")
    val status: Boolean? = false,
    @SerializedName("Message")
    val message: String? = "",
    @SerializedName("ErrorCode")
    val errorCode: Int? = -1,
    @SerializedName("data")
    val loginData: JsonObject? = JsonObject()
)
