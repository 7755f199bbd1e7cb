/*
 * Holds the login response fields that Gson reads from JSON.
 */
package com.solvoVel.tapnpayconsumer.activity.login.model.data

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with an empty-string default, so callers may see either null or an empty
 * value.
 */
data class SuccessfulLoginData(
    @SerializedName("Token") val token: String? = "",
    @SerializedName("WalletMobileNo") val walletMobileNo: String? = "",
    @SerializedName("CardPAN") val cardPAN: String? = "",
    @SerializedName("UserName") val userName: String? = ""
)
