/*
 * Declares the two asynchronous city bill calls; results reach the caller through the listener,
 * not a return value.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillConfirmRequestModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnCityBillDetailsDoing {

    fun submitCityBillDetails(
        cityBillDetailsData: JsonObject,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    )

    /**
     * Takes a typed request model, unlike submitCityBillDetails, whose JsonObject leaves the
     * fields to the caller.
     */
    fun confirmCityBill(
        cityBillConfirmData: CityBillConfirmRequestModel,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    )

}
