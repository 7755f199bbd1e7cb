/*
 * Holds one payment's figures as plain values that Gson reads from and writes to JSON under the
 * capitalized keys given on each field, with one getter and setter per field; implementing
 * Serializable lets Java serialization write the object with all five fields.
 */
package com.solvoVel.tapnpayconsumer.activity.utility.commonModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentInfoCommonModel implements Serializable {
    /**
     * The money values are doubles, so sums of them can carry binary rounding error; when a key is
     * missing from the JSON, Gson leaves that field at 0.0.
     */
    @SerializedName("CustSvcFee")
    private double custSvcFee;
    @SerializedName("ProdTax")
    private double prodTax;
    @SerializedName("CustSvcFeeTax")
    private double custSvcFeeTax;
    @SerializedName("Amount")
    private double amount;
    /**
     * When "ProdItemID" is missing from the JSON, this stays 0.
     */
    @SerializedName("ProdItemID")
    private int prodItemID;

    public void setCustSvcFee(double custSvcFee) {
        this.custSvcFee = custSvcFee;
    }

    public double getCustSvcFee() {
        return custSvcFee;
    }

    public void setProdTax(double prodTax) {
        this.prodTax = prodTax;
    }

    public double getProdTax() {
        return prodTax;
    }

    public void setCustSvcFeeTax(double custSvcFeeTax) {
        this.custSvcFeeTax = custSvcFeeTax;
    }

    public double getCustSvcFeeTax() {
        return custSvcFeeTax;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public void setProdItemID(int prodItemID) {
        this.prodItemID = prodItemID;
    }

    public int getProdItemID() {
        return prodItemID;
    }
}
