/*
 * One city corporation entry that Gson parses from the keys Status, CityCorpName and CityCorpID; a
 * key absent from the JSON leaves its field null.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.model.data

import com.google.gson.annotations.SerializedName

data class CityCorpItem(

	@field:SerializedName("Status")
	val status: Int? = null,

	@field:SerializedName("CityCorpName")
	val cityCorpName: String? = null,

	@field:SerializedName("CityCorpID")
	val cityCorpID: Int? = null
)
