/*
 * Declares the contract for fetching the municipality list, with the outcome reported to a
 * RequestCompleteListener of TapnPayCommonResponse rather than returned.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.model

import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnMunicipalListGetting {

    fun getMunicipalList(callBack: RequestCompleteListener<TapnPayCommonResponse>)
}
