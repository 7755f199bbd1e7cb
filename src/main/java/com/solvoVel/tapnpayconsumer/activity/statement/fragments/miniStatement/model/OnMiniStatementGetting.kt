/*
 * Declares the contract for requesting a mini statement: a JSON request body goes in, and the
 * outcome is reported through a listener.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnMiniStatementGetting {

    /**
     * Returns nothing itself; the result arrives later through callBack.
     */
    fun getMiniStatement(
        miniStatementGettingData: JsonObject,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    )

}
