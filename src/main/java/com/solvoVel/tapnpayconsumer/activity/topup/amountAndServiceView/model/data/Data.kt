/*
 * Holds the payment result that Gson reads from the "data" object of a TopupPaymentResponse. Every
 * field is a nullable String, and the class is Serializable like the response that holds it.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Data(

	@field:SerializedName("ServiceFee")
	val serviceFee: String? = null,

	@field:SerializedName("HostTxnId")
	val hostTxnId: String? = null,

	@field:SerializedName("Tax")
	val tax: String? = null,

	@field:SerializedName("TotalCount")
	val totalCount: String? = null,

	@field:SerializedName("TotalAmount")
	val totalAmount: String? = null
) : Serializable
