/*
 * Declares the two network calls behind fund transfer details: one submits the details as a JSON
 * object and one confirms the transfer. Each call reports its outcome later through a
 * RequestCompleteListener.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferConfirmResponse
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferDetailsInfoResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnFundTransferDetailsInfoDoing {
    fun submitFundTransferDetails(fundTransferDetailsInfo: JsonObject, callBack: RequestCompleteListener<FundTransferDetailsInfoResponse>)
    fun confirmFundTransfer(fundTransferConfirmationDetailsInfo: JsonObject, callBack: RequestCompleteListener<FundTransferConfirmResponse>)
}
