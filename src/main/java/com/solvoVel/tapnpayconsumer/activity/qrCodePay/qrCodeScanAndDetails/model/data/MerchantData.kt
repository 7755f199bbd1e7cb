/*
 * Gson model for the merchant record in a merchant lookup reply; every field is nullable and
 * defaults to null, so missing JSON keys stay null.
 */
package com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model.data

import com.google.gson.annotations.SerializedName

data class MerchantData(
    @SerializedName("MerchantName")
    val merchantName: String? = null,
    @SerializedName("AccountNo")
    val accountNo: String? = null,
    @SerializedName("Currency")
    val currency: String ? = null,
    @SerializedName("Balance")
    val balance: Double ? = null,
    @SerializedName("MIDStatus")
    val mIDStatus: String ? = null
)
