/*
 * Carries an OTP transaction ID and OTP code together with the wallet mobile number and card PAN,
 * mapped by Gson; every field is nullable and defaults to empty.
 */
package com.solvoVel.tapnpayconsumer.activity.login.model.data

import com.google.gson.annotations.SerializedName

data class FirstTimeLoginData(
    @SerializedName("OTPTxnID")
    val otpTxnID: String? = "",
    @SerializedName("OTPCode")
    val otpCode: String? = "",
    @SerializedName("WalletMobileNo")
    val walletMobileNo: String? = "",
    @SerializedName("CardPAN")
    val cardPAN: String? = ""
)
