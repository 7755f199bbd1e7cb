/*
 * Maps the top-up payment reply with the same Status, Message and ErrorCode fields as the details
 * reply around a Data object, and both classes are Serializable.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TopupPaymentResponse(

	@field:SerializedName("Status")
	val status: Boolean? = null,

	@field:SerializedName("Message")
	val message: String? = null,

	@field:SerializedName("ErrorCode")
	val errorCode: Int? = null,

	@field:SerializedName("data")
	val data: Data? = null
) : Serializable
