/*
 * Carries the amount limits and tax values found under "data" in a TopupDetailsResponse, and Gson
 * leaves any key missing from the JSON as null.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data

import com.google.gson.annotations.SerializedName

data class TopDetailData(

    @field:SerializedName("MinAmount")
    val minAmount: Double? = null,

    @field:SerializedName("ProdTaxMult")
    val prodTaxMult: Double? = null,

    @field:SerializedName("MaxAmount")
    val maxAmount: Double? = null,

    @field:SerializedName("ProdTaxFixed")
    val prodTaxFixed: Double? = null
)
