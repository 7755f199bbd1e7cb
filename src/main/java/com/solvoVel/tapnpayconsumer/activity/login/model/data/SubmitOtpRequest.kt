/*
 * Holds the request body for submitting a one-time passcode at login, pairing the entered code and
 * its transaction id with user, card, wallet and device details.
 */
package com.solvoVel.tapnpayconsumer.activity.login.model.data

import com.google.gson.annotations.SerializedName

/**
 * Gson writes each property under its SerializedName key rather than the property name, so the
 * JSON keys keep their own mixed casing.
 */
data class SubmitOtpRequest(
    @SerializedName("DeviceModel")
    val deviceModel: String,

    @SerializedName("UserName")
    val UserName: String,

    @SerializedName("cardPan")
    val cardPan: String,

    @SerializedName("AppVersion")
    val appVersion: String,

    @SerializedName("IMEI1")
    val iMEI1: String,

    @SerializedName("OTPCode")
    val oTPCode: String,

    @SerializedName("DeviceId")
    val deviceId: String,

    @SerializedName("DeviceToken")
    val deviceToken: String,

    @SerializedName("DeviceBrand")
    val deviceBrand: String,

    @SerializedName("OTPTxnID")
    val oTPTxnID: String,

    @SerializedName("WalletMobileNo")
    val walletMobileNo: String,

    @SerializedName("DeviceOs")
    val deviceOs: String
)
