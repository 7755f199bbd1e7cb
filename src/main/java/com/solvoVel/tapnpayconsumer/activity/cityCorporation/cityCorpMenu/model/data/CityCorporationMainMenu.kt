/*
 * Gson fills mainMenu from the "MainMenu" array; it stays null when that key is absent.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data

import com.google.gson.annotations.SerializedName

data class CityCorporationMainMenu(

	@field:SerializedName("MainMenu")
	val mainMenu: List<MainMenuItem>? = null
)
