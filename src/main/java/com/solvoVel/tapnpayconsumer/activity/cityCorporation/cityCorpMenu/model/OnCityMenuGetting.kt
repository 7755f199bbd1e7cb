/*
 * Declares three asynchronous requests: a city corporation's main menu, the submenu under a chosen
 * menu, and a biller's input fields. Each returns nothing and reports its outcome through the
 * listener passed in.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model

import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnCityMenuGetting {

    //Menu API
    fun getCityMainMenu(cityCorpID: String, callBack: RequestCompleteListener<TapnPayCommonResponse>)
    fun getCitySubMainMenu(cityCorpID: String, menuId: String, callBack: RequestCompleteListener<TapnPayCommonResponse>)
    fun getCityAllInputField(cityCorpID: String, billerCode: String, callBack: RequestCompleteListener<TapnPayCommonResponse>)

}
