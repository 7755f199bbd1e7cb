/*
 * Declares the contract for checking whether a fund transfer account is valid, with the outcome
 * delivered later to a RequestCompleteListener.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnFundTransferAccountInfoDoing {
    fun checkAccountIsValidOrNot(fundTransferAccountInfo: JsonObject, callBack: RequestCompleteListener<TapnPayCommonResponse>)
}
