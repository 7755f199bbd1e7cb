/*
 * Holds the bill confirmation details as one Serializable value whose fields all default to null,
 * so it can be built from any subset of them.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data

import java.io.Serializable

data class CityBillConfirmInfoModel(
    val billerCode: String? = null,
    val instituteID: Int? = null,
    val deviceId: String? = null,
    val amount: Int? = null,
    val userInputScreen: String? = null,
    val instituteName: String? = null,
    val cardPAN: String? = null,
    val phoneNo: String? = null,
    val subMenu1: String? = null,
    val billTypes: String? = null,
    val subMenu2: String? = null,
    val subMenu3: String? = null,
    var cardPIN: String? = null
): Serializable
