/*
 * Declares the two asynchronous top-up requests, the detail lookup and the payment. Each one sends
 * a Gson JsonObject and reports a parsed response or an error text through a
 * RequestCompleteListener.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data.TopupDetailsResponse
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data.TopupPaymentResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnAmountAndServiceDoing {
    fun submitTopupDetails(topupDetails: JsonObject, callBack: RequestCompleteListener<TopupDetailsResponse>)
    fun submitTopupPayment(topupDetailsData: JsonObject, callBack: RequestCompleteListener<TopupPaymentResponse>)
}
