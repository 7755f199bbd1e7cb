/*
 * Gson model of one menu section: its section_name and the menu_item list of entries under it.
 */
package com.solvoVel.tapnpayconsumer.activity.utility

import com.google.gson.annotations.SerializedName

data class SectionWiseAllMenuItem(
    @SerializedName("section_name")
    val sectionName: String,
    @SerializedName("menu_item")
    val menuItem: List<MenuItemItem>
)
