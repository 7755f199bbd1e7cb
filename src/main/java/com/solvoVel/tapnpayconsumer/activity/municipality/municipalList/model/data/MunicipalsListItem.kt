/*
 * Gson model of one municipality entry, holding a numeric status, an ID and a name under the JSON
 * keys shown; any absent key stays null.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.model.data

import com.google.gson.annotations.SerializedName

data class MunicipalsListItem(

    @field:SerializedName("Status")
    val status: Int? = null,

    @field:SerializedName("MunicipalID")
    val municipalID: Int? = null,

    @field:SerializedName("MunicipalName")
    val municipalName: String? = null
)
