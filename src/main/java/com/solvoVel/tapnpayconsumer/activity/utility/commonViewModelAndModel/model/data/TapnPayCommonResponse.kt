/*
 * Generic reply envelope using the same Status, Message and ErrorCode keys as SendOtpResponse, but
 * keeping data as a raw JsonObject for callers to read.
 */
package com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class TapnPayCommonResponse(
    @SerializedName("Status")
    val status: Boolean? = null,
    @SerializedName("Message")
    val message: String? = null,
    @SerializedName("data")
    val data: JsonObject? = null,
    @SerializedName("ErrorCode")
    val errorCode: Int? = null
)
