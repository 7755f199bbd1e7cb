/*
 * Declares the two municipal bill requests; each takes a request body and a listener and returns
 * nothing, so any outcome reaches the caller only through that listener.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model.data.MunicipalityBillConfirmRequestModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnMunicipalBillDetailsDoing {

    /**
     * Takes the bill details as a raw JsonObject, so the fields it carries are not typed or
     * checked here.
     */
    fun submitMunicipalBillDetails(cityBillDetailsData: JsonObject, callBack: RequestCompleteListener<TapnPayCommonResponse>)

    fun confirmMunicipalBill(municipalBillConfirmData: MunicipalityBillConfirmRequestModel, callBack: RequestCompleteListener<TapnPayCommonResponse>)

}
