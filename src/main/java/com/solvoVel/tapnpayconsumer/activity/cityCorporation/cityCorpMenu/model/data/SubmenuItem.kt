/*
 * Gson maps one submenu entry from the same four JSON keys that MainMenuItem uses, and absent keys
 * leave their properties null.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data

import com.google.gson.annotations.SerializedName

data class SubmenuItem(

	@SerializedName("Type")
	val type: String? = null,

	@SerializedName("Biller_Code")
	val billerCode: String? = null,

	@SerializedName("Menu_ID")
	val menuID: String? = null,

	@SerializedName("Menu_Name")
	val menuName: String? = null
)
