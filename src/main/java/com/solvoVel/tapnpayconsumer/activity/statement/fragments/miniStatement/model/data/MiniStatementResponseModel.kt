/*
 * Holds a parsed mini-statement reply: Gson fills each field from the named JSON key and leaves it
 * null where the key is absent.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.model.data

import com.google.gson.annotations.SerializedName

data class MiniStatementResponseModel(

	@field:SerializedName("result")
	val result: List<ResultItem?>? = null,

	@field:SerializedName("AcctOpenBalance")
	val acctOpenBalance: Double? = null,

	@field:SerializedName("CloseBalance")
	val closeBalance: Double? = null
)
