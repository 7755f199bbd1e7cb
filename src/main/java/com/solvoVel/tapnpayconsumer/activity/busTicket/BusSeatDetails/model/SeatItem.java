/*
 * Describes one seat of the layout as Gson reads it, with its number, id, status, colour code and
 * x/y position all kept as strings, plus a selection flag that the JSON need not supply.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeatItem  implements Serializable{

    @SerializedName("seat_no")
    private String seatNo;

    /**
     * Coordinates are strings, so callers must parse them before any arithmetic.
     */
    @SerializedName("y_axis")
    private String yAxis;

    @SerializedName("x_axis")
    private String xAxis;

    @SerializedName("colorcode")
    private String colorcode;

    @SerializedName("seatid")
    private String seatid;

    @SerializedName("status")
    private String status;

    private boolean isUserSelected=false;

    public void setYAxis(String yAxis) {
        this.yAxis = yAxis;
    }

    public String getYAxis() {
        return yAxis;
    }

    public void setXAxis(String xAxis) {
        this.xAxis = xAxis;
    }

    public String getXAxis() {
        return xAxis;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setColorcode(String colorcode) {
        this.colorcode = colorcode;
    }

    public String getColorcode() {
        return colorcode;
    }

    public void setSeatid(String seatid) {
        this.seatid = seatid;
    }

    public String getSeatid() {
        return seatid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public boolean isUserSelected() {
        return isUserSelected;
    }

    public void setUserSelected(boolean userSelected) {
        isUserSelected = userSelected;
    }
}
