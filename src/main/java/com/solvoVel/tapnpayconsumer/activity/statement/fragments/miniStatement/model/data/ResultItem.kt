/*
 * Describes one entry of a mini-statement result list, which Gson fills from the capitalized JSON
 * keys named in each annotation. Every field is nullable and defaults to null, so a missing key
 * leaves its field null.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.model.data

import com.google.gson.annotations.SerializedName

data class ResultItem(

    @SerializedName("AcctAvailBal")
    val acctAvailBal: Double? = null,

    @SerializedName("TotalCount")
    val totalCount: Int? = null,

    @SerializedName("CODE")
    val cODE: String? = null,

    @SerializedName("TodayInAmt")
    val todayInAmt: Double? = null,

    @SerializedName("TotalAmount")
    val totalAmount: Double? = null,

    @SerializedName("TransferType")
    val transferType: String? = null,

    @SerializedName("TodayOutAmt")
    val todayOutAmt: Double? = null
)
