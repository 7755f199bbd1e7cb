/*
 * OTP details nested in a send-OTP reply; mobileNo is mutable and, lacking an annotation, maps by
 * field name.
 */
package com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data

import com.google.gson.annotations.SerializedName

class OtpResponseData(
    @SerializedName("OTPCode")
    val oTPCode: String? = null,
    @SerializedName("OTPTxnID")
    val oTPTxnID: String? = null,
    var mobileNo: String = ""
)
