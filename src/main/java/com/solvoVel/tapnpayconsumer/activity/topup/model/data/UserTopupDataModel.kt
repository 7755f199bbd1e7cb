/*
 * Holds one top-up request's fields as mutable properties; all are strings except the two product
 * tax doubles, and the class is Serializable.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.model.data

import java.io.Serializable

data class UserTopupDataModel (
    var phoneNumber : String,
    var mobileOperator :String,
    var connectionType:String,
    var amount :String,
    var pin :String,
    var shortCode :String,
    var productCode :String,
    var prodTaxFixed : Double,
    var prodTaxMult : Double
    ): Serializable
