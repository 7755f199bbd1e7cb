/*
 * Gson maps this pair of wallet mobile number and card PAN; both fields are nullable and default
 * to empty strings.
 */
package com.solvoVel.tapnpayconsumer.activity.login.model.data

import com.google.gson.annotations.SerializedName

data class DifferentDeviceLoginData(
    @SerializedName("WalletMobileNo")
    val walletMobileNo: String? = "",
    @SerializedName("CardPAN")
    val cardPAN: String? = ""
)
