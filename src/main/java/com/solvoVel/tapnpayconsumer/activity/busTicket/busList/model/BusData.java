/*
 * Holds one bus-search result: Gson fills the bus list from the JSON key "Bus" and the token from
 * "AuthToken", and callers read both through the getters.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.busList.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BusData {

    @SerializedName("Bus")
    private List<BusItem> mData;

    @SerializedName("AuthToken")
    private String AuthToken;

    /**
     * Starts with an empty list, so getData returns a list rather than null for a fresh object or
     * when the JSON has no "Bus" key.
     */
    public BusData() {
        mData = new ArrayList<>();
    }

    public List<BusItem> getData() {
        return mData;
    }

    public void setData(List<BusItem> data) {
        this.mData = data;
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String authToken) {
        AuthToken = authToken;
    }
}
