package com.solvoVel.tapnpayconsumer.activity.busTicket.routeSearch.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "data" object of the GetFROM reply: the origin stations.
 */
public class FromCityModel {

    @SerializedName("data")
    private List<FromOrToData> data;

    public List<FromOrToData> getData() {
        return data;
    }
}
