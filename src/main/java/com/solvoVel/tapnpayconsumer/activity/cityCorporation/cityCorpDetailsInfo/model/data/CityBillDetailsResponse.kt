/*
 * Gson fills these tax, fee and amount limits from a city bill details response, and any key
 * missing from the JSON leaves its property null.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data

import com.google.gson.annotations.SerializedName

data class CityBillDetailsResponse(
    @SerializedName("ProdTax")
    val prodTax: Double ?= null,
    @SerializedName("ServiceFee")
    val serviceFee: Double ?= null,
    @SerializedName("MinAmount")
    val minAmount: Double ?= null,
    @SerializedName("MaxAmount")
    val maxAmount: Double ?= null,
)
