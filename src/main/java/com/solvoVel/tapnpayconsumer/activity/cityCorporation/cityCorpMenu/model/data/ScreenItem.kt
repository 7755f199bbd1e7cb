/*
 * Gson maps one field description, including its label, input and data type, default value,
 * pattern and flags, with every value held as a nullable string.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data

import com.google.gson.annotations.SerializedName

data class ScreenItem(

	@SerializedName("BillerCode")
	val billerCode: String? = null,

	@SerializedName("DefValue")
	val defValue: String? = null,

	@SerializedName("InputType")
	val inputType: String? = null,

	@SerializedName("IsMandatory")
	val isMandatory: String? = null,

	@SerializedName("RegExp")
	val regExp: String? = null,

	@SerializedName("JavaScript")
	val javaScript: String? = null,

	@SerializedName("Label")
	val label: String? = null,

	@SerializedName("DataType")
	val dataType: String? = null,

	@SerializedName("IsAgentCopy")
	val isAgentCopy: String? = null,

	@SerializedName("FieldName")
	val fieldName: String? = null,

	var userValue: String? = null

)
