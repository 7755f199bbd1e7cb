/*
 * Data block of a fund transfer confirm reply, filled by Gson from the named keys. Each field is a
 * nullable String, left null when its key is missing.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ConfirmData(
    @SerializedName("Description") val description: String? = null,
    @SerializedName("HostTxnId") val hostTxnId: String? = null,
    @SerializedName("Stage") val stage: String? = null,
    @SerializedName("TotalCount") val totalCount: String? = null,
    @SerializedName("TotalAmount") val totalAmount: String? = null
) : Serializable
