/*
 * Groups the payment details (amount, institute, three submenu levels, bill type, card, device,
 * phone and biller code) as nullable strings, each defaulting to null. Being Serializable lets the
 * whole object go through Java serialization.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data

import java.io.Serializable

data class CityCorporationPartialPaymentInfo(
    val amount: String? = null,
    val instituteId: String? = null,
    val subMenu3: String? = null,
    val subMenu2: String? = null,
    val subMenu1: String? = null,
    val billType: String? = null,
    val cardPan: String? = null,
    val deviceId: String? = null,
    val instituteName: String? = null,
    val phoneNo: String? = null,
    val billerCode: String? = null
)  : Serializable
