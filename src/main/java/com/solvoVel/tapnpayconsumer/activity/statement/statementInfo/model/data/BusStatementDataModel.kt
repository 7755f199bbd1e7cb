/*
 * Gson fills ticketlist from the JSON "ticketlist" array of bus tickets; if the key is absent, the
 * list is null, not empty.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.data

import com.google.gson.annotations.SerializedName

data class BusStatementDataModel(

	@field:SerializedName("ticketlist")
	val ticketlist: List<TicketlistItem>? = null
)
