/*
 * Gson model of one menu entry, reading menu_id and menu_name as strings.
 */
package com.solvoVel.tapnpayconsumer.activity.utility

import com.google.gson.annotations.SerializedName

data class MenuItemItem(
    @SerializedName("menu_id")
    val menuId: String,
    @SerializedName("menu_name")
    val menuName: String
)
