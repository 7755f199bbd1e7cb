/*
 * Gson fills id and name from the "id" and "name" keys of each station entry; the constructor lets
 * code build a station without JSON.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.routeSearch.model;

import com.google.gson.annotations.SerializedName;

/**
 * One bus station of the GetFROM/GetTO replies.
 */
public class FromOrToData {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public FromOrToData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
