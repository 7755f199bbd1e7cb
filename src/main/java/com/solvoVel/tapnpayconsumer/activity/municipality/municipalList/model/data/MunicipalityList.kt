/*
 * Gson model of a municipality list reply, holding a status flag, the municipals list and an error
 * code; any absent key stays null.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.model.data

import com.google.gson.annotations.SerializedName

data class MunicipalityList(

	@field:SerializedName("Status")
	val status: Boolean? = null,

	@field:SerializedName("Municipals_List")
	val municipalsList: List<MunicipalsListItem>? = null,

	@field:SerializedName("ErrorCode")
	val errorCode: Int? = null
)
