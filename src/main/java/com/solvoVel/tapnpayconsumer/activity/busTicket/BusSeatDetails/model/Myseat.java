/*
 * Models the body of the seat-details response as Gson reads it: a status flag, message, error
 * code and token beside the seat layout in SeatStructure and the lists of BordingItem and
 * DropingItem entries. Every class in this tree implements Serializable, so the whole tree can be
 * serialized with this object, and each field is reached only through plain getters and setters.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Myseat implements Serializable {

    /**
     * Gson matches keys case-sensitively, so this reads only "Status" while the lists below use
     * lowercase keys; an absent key leaves it false.
     */
    @SerializedName("Status")
    private boolean status;

    /**
     * Stays null, not empty, when the key is absent.
     */
    @SerializedName("bording")
    private List<BordingItem> bording;

    @SerializedName("SeatStructure")
    private SeatStructure seatStructure;

    @SerializedName("Message")
    private String message;

    @SerializedName("AuthToken")
    private String authToken;

    @SerializedName("ErrorCode")
    private int errorCode;

    @SerializedName("droping")
    private List<DropingItem> droping;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isStatus() {
        return status;
    }

    public void setBording(List<BordingItem> bording) {
        this.bording = bording;
    }

    public List<BordingItem> getBording() {
        return bording;
    }

    public void setSeatStructure(SeatStructure seatStructure) {
        this.seatStructure = seatStructure;
    }

    public SeatStructure getSeatStructure() {
        return seatStructure;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setDroping(List<DropingItem> droping) {
        this.droping = droping;
    }

    public List<DropingItem> getDroping() {
        return droping;
    }
}
