/*
 * Gson maps one menu entry from the JSON keys Type, Biller_Code, Menu_ID and Menu_Name, and any
 * key that is absent leaves its property null.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data

import com.google.gson.annotations.SerializedName

data class MainMenuItem(

	@SerializedName("Type")
	val type: String? = null,

	@SerializedName("Biller_Code")
	val billerCode: String? = null,

	@SerializedName("Menu_ID")
	val menuID: String? = null,

	@SerializedName("Menu_Name")
	val menuName: String? = null
)
