/*
 * Describes the two network calls the QR details view model needs. Each call reports through a
 * RequestCompleteListener instead of returning a value, so its result arrives asynchronously.
 */
package com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model.data.MerchantInfoResponse
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnQrCodeDetailsDoing {
    fun getMerchantDetails(mid: String, callBack: RequestCompleteListener<MerchantInfoResponse>)
    fun confirmQrCodePayment(qrPaymentDetailsData: JsonObject, callBack: RequestCompleteListener<TapnPayCommonResponse>)
}
