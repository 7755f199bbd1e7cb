/*
 * Lets the view model fetch bus-ticket or bill-pay statement info by transaction id without
 * knowing the network code; each result reaches the given listener.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model

import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnStatementInfoGetting {
    fun getBusTicketStatementInfo(transactionId : String, callBack: RequestCompleteListener<TapnPayCommonResponse>)
    fun getBillPayStatementInfo(transactionId : String, callBack: RequestCompleteListener<TapnPayCommonResponse>)
}
