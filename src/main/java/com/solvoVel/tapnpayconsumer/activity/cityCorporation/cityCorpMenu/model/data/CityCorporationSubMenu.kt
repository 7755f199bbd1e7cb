/*
 * Gson fills this from the "submenu" array and reuses MainMenuItem for each entry; both the list
 * and its entries may be null.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data

import com.google.gson.annotations.SerializedName

data class CityCorporationSubMenu(

	@field:SerializedName("submenu")
	val submenu: List<MainMenuItem?>? = null
)
