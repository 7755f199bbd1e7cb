/*
 * Gson maps this confirm request for a city bill to JSON, binding each property to the key in its
 * @SerializedName rather than to its Kotlin name.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, so callers name only those they set; cardPIN alone is var and
 * can be filled in after construction.
 */
data class CityBillConfirmRequestModel(
    @SerializedName("BillerCode")
    val billerCode: String ?= null,
    @SerializedName("InstituteID")
    val instituteID: Int ?= null,
    @SerializedName("DeviceId")
    val deviceId: String ?= null,
    @SerializedName("Amount")
    val amount: Int ?= null,
    @SerializedName("UserInputScreen")
    val userInputScreen: JsonObject ?= null,
    @SerializedName("InstituteName")
    val instituteName:String ?= null,
    @SerializedName("CardPAN")
    val cardPAN:String ?= null,
    @SerializedName("PhoneNo")
    val phoneNo:String ?= null,
    @SerializedName("SubMenu_1")
    val subMenu1:String ?= null,
    @SerializedName("BillTypes")
    val billTypes:String ?= null,
    @SerializedName("SubMenu_2")
    val subMenu2:String ?= null,
    @SerializedName("SubMenu_3")
    val subMenu3:String ?= null,
    @SerializedName("CardPIN")
    var cardPIN:String ?= null,
)
