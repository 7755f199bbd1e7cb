/*
 * Carries one bus-ticket purchase: the passenger, trip, seat, boarding and dropping points, card
 * details and the amounts to charge. The constructor fills 25 fields that go out under the JSON
 * keys in their annotations. Seven more fields, reportingDate and the six unannotated display
 * values such as busName, stay null until their setters are called. Gson writes unannotated fields
 * under their own field names, so those six still appear in the JSON unless Gson is set to skip
 * nulls. Amounts and fees are doubles; most identifiers, times and the fare are Strings.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.paymentConfirm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so the whole purchase can be handed on by Java serialization between the screens
 * that build and confirm it.
 */
public class BusPaymentConfirmModel implements Serializable {

    @SerializedName("gender")
    private String gender;

    /**
     * The key is spelled "droping_reporting_time"; JSON keys must match exactly, so the spelling
     * stays as written.
     */
    @SerializedName("droping_reporting_time")
    private String dropingReportingTime;

    @SerializedName("mobile")
    private String mobile;

    /**
     * The service fee, its tax, the product tax and the amount are doubles, unlike the String
     * fares, so they are written as JSON numbers.
     */
    @SerializedName("CustSvcFee")
    private double custSvcFee;

    @SerializedName("ProdTax")
    private double prodTax;

    /**
     * This key is lower-case "authToken", while BusData reads "AuthToken"; JSON keys are
     * case-sensitive, so the two names never match each other.
     */
    @SerializedName("authToken")
    private String authToken;

    @SerializedName("buyer_address")
    private String buyerAddress;

    @SerializedName("CustSvcFeeTax")
    private double custSvcFeeTax;

    @SerializedName("name")
    private String name;

    @SerializedName("Amount")
    private double amount;

    @SerializedName("seatid")
    private String seatid;

    /**
     * Same key and String type as BusItem's coachconfig_sku, so the value from the chosen bus can
     * be passed straight in.
     */
    @SerializedName("coachconfig_sku")
    private String coachconfigSku;

    /**
     * "droping_point_id" and "bording_point_id" keep their spelling because the JSON keys must
     * match exactly.
     */
    @SerializedName("droping_point_id")
    private String dropingPointId;

    /**
     * The card PIN and card number are plain Strings and are written into the JSON like any other
     * field.
     */
    @SerializedName("CardPIN")
    private String cardPIN;

    @SerializedName("DeviceId")
    private String deviceId;

    /**
     * Kept as a String under "fares", the same as in BusItem, while the amount is a double.
     */
    @SerializedName("fares")
    private String fares;

    @SerializedName("toid")
    private String toid;

    @SerializedName("jrdate")
    private String jrdate;

    @SerializedName("bording_point_id")
    private String bordingPointId;

    /**
     * A primitive int, so it defaults to 0 instead of null when no value is given.
     */
    @SerializedName("ProdItemID")
    private int prodItemID;

    @SerializedName("BoardingTime")
    private String boardingTime;

    @SerializedName("age")
    private String age;

    @SerializedName("CardPan")
    private String cardPan;

    @SerializedName("seat_no")
    private String seatNo;

    @SerializedName("fromid")
    private String fromid;

    /**
     * Annotated but not set by the constructor, so it stays null unless setReportingDate is
     * called.
     */
    @SerializedName("reportingDate")
    private String reportingDate;

    /**
     * This field and the five after it have no annotation, so Gson uses the field names as keys;
     * none of them is set by the constructor.
     */
    private String reportingTime;

    private String boardingPointName;

    private String droppingPointName;

    private String busName;

    private String busType;

    private String coachNo;

    /**
     * The 25 arguments follow a different order from the fields, and many share the type String,
     * so two swapped arguments still compile; callers must match this order exactly. For example,
     * fares comes fifth, between fromid and custSvcFee.
     */
    public BusPaymentConfirmModel(String gender,
                                  String deviceId,
                                  String authToken,
                                  String fromid,
                                  String fares,
                                  double custSvcFee,
                                  String seatid,
                                  String dropingPointId,
                                  String coachconfigSku,
                                  String toid,
                                  String jrdate,
                                  String dropingReportingTime,
                                  String buyerAddress,
                                  double custSvcFeeTax,
                                  String boardingTime,
                                  int prodItemID,
                                  double amount,
                                  String seatNo,
                                  String mobile,
                                  String bordingPointId,
                                  String cardPan,
                                  double prodTax,
                                  String name,
                                  String cardPIN,
                                  String age){
        // Each argument goes to the field of the same name with no check, so null Strings stay
        // null and doubles keep whatever value they are given.
        this.gender = gender;
        this.deviceId = deviceId;
        this.authToken = authToken;
        this.fromid = fromid;
        this.fares = fares;
        this.custSvcFee = custSvcFee;
        this.seatid = seatid;
        this.dropingPointId = dropingPointId;
        this.coachconfigSku = coachconfigSku;
        this.toid = toid;
        this.jrdate = jrdate;
        this.dropingReportingTime = dropingReportingTime;
        this.buyerAddress = buyerAddress;
        this.custSvcFeeTax = custSvcFeeTax;
        this.boardingTime = boardingTime;
        this.prodItemID = prodItemID;
        this.amount = amount;
        this.seatNo = seatNo;
        this.mobile = mobile;
        this.bordingPointId = bordingPointId;
        this.cardPan = cardPan;
        this.prodTax = prodTax;
        this.name = name;
        this.cardPIN = cardPIN;
        this.age = age;

    }

    public void setGender(String gender){
        this.gender = gender;
    }

    public String getGender(){
        return gender;
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

    public String getDeviceId(){
        return deviceId;
    }

    public void setAuthToken(String authToken){
        this.authToken = authToken;
    }

    public String getAuthToken(){
        return authToken;
    }

    public void setFromid(String fromid){
        this.fromid = fromid;
    }

    public String getFromid(){
        return fromid;
    }

    public void setFares(String fares){
        this.fares = fares;
    }

    public String getFares(){
        return fares;
    }

    public void setCustSvcFee(double custSvcFee){
        this.custSvcFee = custSvcFee;
    }

    public double getCustSvcFee(){
        return custSvcFee;
    }

    public void setSeatid(String seatid){
        this.seatid = seatid;
    }

    public String getSeatid(){
        return seatid;
    }

    public void setDropingPointId(String dropingPointId){
        this.dropingPointId = dropingPointId;
    }

    public String getDropingPointId(){
        return dropingPointId;
    }

    public void setCoachconfigSku(String coachconfigSku){
        this.coachconfigSku = coachconfigSku;
    }

    public String getCoachconfigSku(){
        return coachconfigSku;
    }

    public void setToid(String toid){
        this.toid = toid;
    }

    public String getToid(){
        return toid;
    }

    public void setJrdate(String jrdate){
        this.jrdate = jrdate;
    }

    public String getJrdate(){
        return jrdate;
    }

    public void setDropingReportingTime(String dropingReportingTime){
        this.dropingReportingTime = dropingReportingTime;
    }

    public String getDropingReportingTime(){
        return dropingReportingTime;
    }

    public void setBuyerAddress(String buyerAddress){
        this.buyerAddress = buyerAddress;
    }

    public String getBuyerAddress(){
        return buyerAddress;
    }

    public void setCustSvcFeeTax(double custSvcFeeTax){
        this.custSvcFeeTax = custSvcFeeTax;
    }

    public double getCustSvcFeeTax(){
        return custSvcFeeTax;
    }

    public void setBoardingTime(String boardingTime){
        this.boardingTime = boardingTime;
    }

    public String getBoardingTime(){
        return boardingTime;
    }

    public void setProdItemID(int prodItemID){
        this.prodItemID = prodItemID;
    }

    public int getProdItemID(){
        return prodItemID;
    }

    public void setAmount(double amount){
        this.amount = amount;
    }

    public double getAmount(){
        return amount;
    }

    public void setSeatNo(String seatNo){
        this.seatNo = seatNo;
    }

    public String getSeatNo(){
        return seatNo;
    }

    public void setMobile(String mobile){
        this.mobile = mobile;
    }

    public String getMobile(){
        return mobile;
    }

    public void setBordingPointId(String bordingPointId){
        this.bordingPointId = bordingPointId;
    }

    public String getBordingPointId(){
        return bordingPointId;
    }

    public void setCardPan(String cardPan){
        this.cardPan = cardPan;
    }

    public String getCardPan(){
        return cardPan;
    }

    public void setProdTax(double prodTax){
        this.prodTax = prodTax;
    }

    public double getProdTax(){
        return prodTax;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setCardPIN(String cardPIN){
        this.cardPIN = cardPIN;
    }

    public String getCardPIN(){
        return cardPIN;
    }

    public void setAge(String age){
        this.age = age;
    }

    public String getAge(){
        return age;
    }

    /**
     * The getter and setter pairs from here on serve the seven fields the constructor leaves null,
     * so callers fill them after construction.
     */
    public String getReportingTime() {
        return reportingTime;
    }

    public void setReportingTime(String reportingTime) {
        this.reportingTime = reportingTime;
    }

    public String getBoardingPointName() {
        return boardingPointName;
    }

    public void setBoardingPointName(String boardingPointName) {
        this.boardingPointName = boardingPointName;
    }

    public String getDroppingPointName() {
        return droppingPointName;
    }

    public void setDroppingPointName(String droppingPointName) {
        this.droppingPointName = droppingPointName;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getCoachNo() {
        return coachNo;
    }

    public void setCoachNo(String coachNo) {
        this.coachNo = coachNo;
    }

    /**
     * reportingDate is the only annotated field that can be set only through its setter.
     */
    public String getReportingDate() {
        return reportingDate;
    }

    public void setReportingDate(String reportingDate) {
        this.reportingDate = reportingDate;
    }
}
