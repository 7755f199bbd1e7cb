/*
 * Maps the top-up details reply, where the Status, Message and ErrorCode fields wrap an optional
 * TopDetailData and every field starts as null until Gson fills it.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data

import com.google.gson.annotations.SerializedName

data class TopupDetailsResponse(

    @field:SerializedName("Status")
    val status: Boolean? = null,

    @field:SerializedName("Message")
    val message: String? = null,

    @field:SerializedName("ErrorCode")
    val errorCode: Int? = null,

    @field:SerializedName("data")
    val data: TopDetailData? = null
)
