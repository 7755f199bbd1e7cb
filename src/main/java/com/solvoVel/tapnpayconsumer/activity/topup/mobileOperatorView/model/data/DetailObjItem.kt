/*
 * Holds one entry of an operator's DetailObj list, with two code strings and a plan, each
 * nullable.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data

import com.google.gson.annotations.SerializedName

data class DetailObjItem(

	@field:SerializedName("ProdShortCode")
	val prodShortCode: String? = null,

	@field:SerializedName("ProductCode")
	val productCode: String? = null,

	@field:SerializedName("Plan")
	val plan: String? = null
)
