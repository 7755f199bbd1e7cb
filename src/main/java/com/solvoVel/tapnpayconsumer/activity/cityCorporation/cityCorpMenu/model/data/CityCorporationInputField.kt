/*
 * Gson target for the input-field response: an optional list of screen items, where each item may
 * also be null.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data

import com.google.gson.annotations.SerializedName

data class CityCorporationInputField(

	@field:SerializedName("screen")
	val screen: List<ScreenItem?>? = null
)
