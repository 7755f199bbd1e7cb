/*
 * Fee, tax, amount limit and product item values that Gson reads from the named JSON keys. All are
 * nullable numbers, left null when a key is missing.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("CustSvcFee") val custSvcFee: Double? = null,
    @SerializedName("ProdTax") val prodTax: Double? = null,
    @SerializedName("CustSvcFeeTax") val custSvcFeeTax: Double? = null,
    @SerializedName("MinAmount") val minAmount: Double? = null,
    @SerializedName("ProdItemID") val prodItemID: Int? = null,
    @SerializedName("MaxAmount") val maxAmount : Double? = null
)
