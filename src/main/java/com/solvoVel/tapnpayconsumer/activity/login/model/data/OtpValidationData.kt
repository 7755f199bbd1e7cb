/*
 * Gson-mapped result of OTP validation: a token, wallet mobile number and user name, all non-null
 * strings defaulting to empty.
 */
package com.solvoVel.tapnpayconsumer.activity.login.model.data

import com.google.gson.annotations.SerializedName

data class OtpValidationData(
    @SerializedName("Token")
    val token: String = "",
    @SerializedName("WalletMobileNo")
    val walletMobileNo: String = "",
    @SerializedName("UserName")
    val userName: String = ""
)
