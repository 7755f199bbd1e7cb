/*
 * Declares the three municipal lookups: the main menu, the submenu for a menu id, and the input
 * fields for a biller code. Each lookup is keyed by city corporation id and answered
 * asynchronously through a RequestCompleteListener.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalMenu.model

import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnMunicipalMenuGetting {
    fun getMunicipalMainMenu(
        cityCorpID: String,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    )

    fun getMunicipalSubMainMenu(
        cityCorpID: String,
        menuId: String,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    )

    fun getMunicipalAllInputField(
        cityCorpID: String, billerCode: String,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    )
}
