/*
 * Gson maps one operator entry of the list response onto this; every field is nullable and stays
 * null when its JSON key is absent.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data

import com.google.gson.annotations.SerializedName

data class DataItem(

	@field:SerializedName("DetailObj")
	val detailObj: List<DetailObjItem?>? = null,

	@field:SerializedName("Prefix")
	val prefix: List<String?>? = null,

	@field:SerializedName("TelcoName")
	val telcoName: String? = null,

	@field:SerializedName("Logo")
	val logo: String? = null
)
