/*
 * Wraps the CityCorp JSON array; both the list and each of its entries may be null.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.model.data

import com.google.gson.annotations.SerializedName

data class CityCorpList(

	@field:SerializedName("CityCorp")
	val cityCorp: List<CityCorpItem?>? = null
)
