/*
 * Holds the server's fund-transfer details reply as Gson maps it. Every field is nullable and
 * defaults to null, so an absent key simply stays null.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data

import com.google.gson.annotations.SerializedName

data class FundTransferDetailsInfoResponse(
        @SerializedName("Status") val status: Boolean? = null,
        @SerializedName("Message") val message: String? = null,
        @SerializedName("data") val data: Data? = null,
        @SerializedName("ErrorCode") val errorCode: Int? = null
)
