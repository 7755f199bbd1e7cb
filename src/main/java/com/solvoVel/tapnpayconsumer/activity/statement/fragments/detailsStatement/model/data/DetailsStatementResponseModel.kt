/*
 * Gson reads the statement rows from the detailsStatementData key into result, which stays null
 * when that key is missing.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.data

import com.google.gson.annotations.SerializedName

class DetailsStatementResponseModel (

		@SerializedName("detailsStatementData") val result : List<DetailsStatementDataItem>? = null
)
