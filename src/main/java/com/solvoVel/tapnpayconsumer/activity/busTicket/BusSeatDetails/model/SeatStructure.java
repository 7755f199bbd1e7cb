/*
 * Holds the seat layout of the response: row and column values as strings and the list of SeatItem
 * entries, each mapped by Gson from the key in its @SerializedName.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SeatStructure implements Serializable {

	@SerializedName("BusRowNo")
	private String busRowNo;

	@SerializedName("BusColumnNo")
	private String busColumnNo;

	/**
	 * Null when the key is absent.
	 */
	@SerializedName("Seat")
	private List<SeatItem> seat;

	public void setBusRowNo(String busRowNo){
		this.busRowNo = busRowNo;
	}

	public String getBusRowNo(){
		return busRowNo;
	}

	public void setBusColumnNo(String busColumnNo){
		this.busColumnNo = busColumnNo;
	}

	public String getBusColumnNo(){
		return busColumnNo;
	}

	public void setSeat(List<SeatItem> seat){
		this.seat = seat;
	}

	public List<SeatItem> getSeat(){
		return seat;
	}
}
