/*
 * One statement row, which Gson reads from the case-sensitive "Label" and "Value" keys.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.data

import com.google.gson.annotations.SerializedName

data class DetailsItem(

	@field:SerializedName("Value")
	val value: String? = null,

	@field:SerializedName("Label")
	val label: String? = null
)
