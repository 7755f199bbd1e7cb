/*
 * Gson model of a menu response whose section_wise_all_menu array maps to sections.
 */
package com.solvoVel.tapnpayconsumer.activity.utility

import com.google.gson.annotations.SerializedName

data class AppMenu(
    @SerializedName("section_wise_all_menu")
    val sectionWiseAllMenu: List<SectionWiseAllMenuItem>
)
