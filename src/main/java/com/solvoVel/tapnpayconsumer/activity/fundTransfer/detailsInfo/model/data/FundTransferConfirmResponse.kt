/*
 * Body of a confirm reply as Gson reads it: a status flag, a message, an error code and an
 * optional ConfirmData block, each null when absent.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FundTransferConfirmResponse(
    @SerializedName("Status") val status: Boolean? = null,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("data") val data: ConfirmData? = null,
    @SerializedName("ErrorCode") val errorCode: Int? = null
) : Serializable
