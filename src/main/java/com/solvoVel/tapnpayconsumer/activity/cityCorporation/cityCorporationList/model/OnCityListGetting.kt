/*
 * Declares the one operation that fetches the city corporation list; its outcome goes to a
 * RequestCompleteListener callback.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.model

import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnCityListGetting {
    fun getCityCorporationList(callBack: RequestCompleteListener<TapnPayCommonResponse>)
}
