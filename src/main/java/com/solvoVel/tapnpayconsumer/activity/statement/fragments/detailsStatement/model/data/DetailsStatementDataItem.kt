/*
 * Holds one transaction row of a detailed statement as Gson reads it from JSON, with each property
 * bound to its JSON key by @SerializedName. It implements Serializable, so a whole row can be put
 * into an Intent or Bundle and passed between screens.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * property null. Callers must handle null for amounts, balances and text alike.
 */
data class DetailsStatementDataItem (
        @SerializedName("TxnPresentBalance") val txnPresentBalance: Double? = null,
        @SerializedName("AcctAvailBal") val AcctAvailBal: Double? = null,
        @SerializedName("Amt_CustFee") val amt_CustFee: Double? = null,
        @SerializedName("CODE") val CODE: String? = null,
        @SerializedName("Amt") val amt: Double? = null,
        @SerializedName("Amt_ProdTax") val amt_ProdTax: Double? = null,
        @SerializedName("BeneAcctNo") val beneAcctNo: String? = null,
        @SerializedName("BeneficiaryTransfer") val beneficiaryTransfer: String? = null,
        @SerializedName("BeneficiaryOwner") val beneficiaryOwner: String? = null,
        @SerializedName("MercAcctName") val mercAcctName: String? = null,
        @SerializedName("CardPAN") val CardPAN: String? = null,
        @SerializedName("Product") val product: String? = null,
        @SerializedName("TransferType") val TransferType: String? = null,
        @SerializedName("TxnID") val txnID: String? = null,
        @SerializedName("TxnStatus") val TxnStatus: String? = null,
        @SerializedName("Date") val date: String? = null,
        @SerializedName("Day") val Day: String? = null,
        @SerializedName("Time") val time: String? = null,
        @SerializedName("xDateCreated") val xDateCreated: String? = null
): Serializable
