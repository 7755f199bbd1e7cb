/*
 * Gson envelope for a merchant lookup reply, wrapping the merchant record under the lowercase
 * "data" key with status, message and error code.
 */
package com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model.data

import com.google.gson.annotations.SerializedName

data class MerchantInfoResponse(
    @SerializedName("Status")
    val status: Boolean? = null,
    @SerializedName("Message")
    val message: String ? = null,
    @SerializedName("data")
    val data: MerchantData? = null,
    @SerializedName("ErrorCode")
    val errorCode: Int ? = null
)
