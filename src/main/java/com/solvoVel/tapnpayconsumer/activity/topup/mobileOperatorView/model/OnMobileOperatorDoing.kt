/*
 * Declares how the mobile operator list is requested, with the outcome delivered through a
 * RequestCompleteListener of MobileOperatorModel.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model

import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data.MobileOperatorModel
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

interface OnMobileOperatorDoing {
    fun getMobileOperatorList(callBack: RequestCompleteListener<MobileOperatorModel>)
}
