/*
 * Top-level shape of the operator list response; its Message key is the same one the error-body
 * branch reads, and all fields are nullable.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data

import com.google.gson.annotations.SerializedName

data class MobileOperatorModel(

	@field:SerializedName("Status")
	val status: Boolean? = null,

	@field:SerializedName("Message")
	val message: String? = null,

	@field:SerializedName("data")
	val data: List<DataItem?>? = null,

	@field:SerializedName("ErrorCode")
	val errorCode: Int? = null
)
