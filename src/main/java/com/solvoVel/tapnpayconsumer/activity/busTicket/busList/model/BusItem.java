/*
 * Describes one bus on a route, with every value as it arrives under the JSON key named in its
 * annotation. Gson fills the fields by those keys rather than by field or getter names, so
 * renaming a field is harmless but changing an annotation breaks the mapping. Each value is kept
 * as a String, including fares, times and seat counts, so any arithmetic or comparison needs a
 * parse by the caller. The getters and setters only copy values and do no checks.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.busList.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so a single bus can be passed on through Java serialization, while its enclosing
 * BusData cannot.
 */
public class BusItem implements Serializable {

    @SerializedName("route_name")
    private String routeName;

    @SerializedName("coach_no")
    private String coachNo;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("coach_type")
    private String coachType;

    /**
     * The departure and arrival times are kept as raw text, so no format or time zone is applied
     * here.
     */
    @SerializedName("departure_time")
    private String departureTime;

    @SerializedName("seat_types_id")
    private String seatTypesId;

    @SerializedName("start_counter")
    private String startCounter;

    @SerializedName("end_counter")
    private String endCounter;

    /**
     * The "fares" key and String type match the fares field of BusPaymentConfirmModel, so a chosen
     * bus's fare can be passed across unchanged.
     */
    @SerializedName("fares")
    private String fares;

    @SerializedName("arrival_time")
    private String arrivalTime;

    /**
     * The "coachconfig_sku" key also appears in BusPaymentConfirmModel with the same String type,
     * so this value can go straight into a payment request.
     */
    @SerializedName("coachconfig_sku")
    private String coachconfigSku;

    /**
     * A String under "available_seats": for example "12" must be parsed before it can be compared
     * with zero.
     */
    @SerializedName("available_seats")
    private String available_seats;

    public void setCoachconfigSku (String coachconfigSku) {
        this.coachconfigSku = coachconfigSku;
    }

    public String getCoachconfigSku() {
        return coachconfigSku;
    }

    public void setEndCounter (String endCounter) {
        this.endCounter = endCounter;
    }

    public String getEndCounter() {
        return endCounter;
    }

    public void setArrivalTime (String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setRouteName (String routeName) {
        this.routeName = routeName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setCoachNo (String coachNo) {
        this.coachNo = coachNo;
    }

    public String getCoachNo() {
        return coachNo;
    }

    public void setCompanyName (String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCoachType (String coachType) {
        this.coachType = coachType;
    }

    public String getCoachType() {
        return coachType;
    }

    public void setDepartureTime (String departureTime) {
        this.departureTime = departureTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setSeatTypesId (String seatTypesId) {
        this.seatTypesId = seatTypesId;
    }

    public String getSeatTypesId() {
        return seatTypesId;
    }

    public void setStartCounter (String startCounter) {
        this.startCounter = startCounter;
    }

    public String getStartCounter() {
        return startCounter;
    }

    public void setFares (String fares) {
        this.fares = fares;
    }

    public String getFares() {
        return fares;
    }

    /**
     * The underscore in this getter's name comes from the field name; Gson ignores it and still
     * maps the field through its annotation.
     */
    public String getAvailable_seats() {
        return available_seats;
    }

    public void setAvailable_seats(String available_seats) {
        this.available_seats = available_seats;
    }
}
