/*
 * Defines how the details statement is fetched: the request JSON goes in, and the raw response or
 * a failure message comes back through the callback.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnDetailsStatementDataGetting {
    fun getDetailsStatement(
        detailsStatementGettingData: JsonObject,
        callBack: RequestCompleteListener<TapnPayCommonResponse>
    )
}
