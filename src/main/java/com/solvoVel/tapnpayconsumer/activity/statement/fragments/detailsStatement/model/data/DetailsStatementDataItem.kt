package com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DetailsStatementDataItem (
        @SerializedName("TxnPresentBalance") val TxnPresentBalance: Double? = null,
        @SerializedName("AcctAvailBal") val AcctAvailBal: Double? = null,
        @SerializedName("Amt_CustFee") val Amt_CustFee: Double? = null,
        @SerializedName("CODE") val cODE: String? = null,
        @SerializedName("Amt") val Amt: Double? = null,
        @SerializedName("Amt_ProdTax") val Amt_ProdTax: Double? = null,
        @SerializedName("BeneAcctNo") val BeneAcctNo: String? = null,
        @SerializedName("BeneficiaryTransfer") val BeneficiaryTransfer: String? = null,
        @SerializedName("BeneficiaryOwner") val BeneficiaryOwner: String? = null,
        @SerializedName("MercAcctName") val MercAcctName: String? = null,
        @SerializedName("CardPAN") val CardPAN: String? = null,
        @SerializedName("Product") val Product: String? = null,
        @SerializedName("TransferType") val TransferType: String? = null,
        @SerializedName("TxnID") val TxnID: String? = null,
        @SerializedName("TxnStatus") val TxnStatus: String? = null,
        @SerializedName("Date") val Date: String? = null,
        @SerializedName("Day") val Day: String? = null,
        @SerializedName("Time") val Time: String? = null,
        @SerializedName("xDateCreated") val xDateCreated: String? = null
): Serializable
