/*
 * Gson fills details from the JSON "details" array; if the key is missing, details stays null.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.data

import com.google.gson.annotations.SerializedName

data class BillPayStatementDataModel(

	@field:SerializedName("details")
	val details: List<DetailsItem>? = null
)
