/*
 * Holds one dropping entry of the seat-details response, filled by Gson from the JSON key in each
 * @SerializedName, with plain getters and setters; Myseat carries a list of these.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DropingItem implements Serializable {

	@SerializedName("counter_name")
	private String counterName;

	@SerializedName("droping_time")
	private String dropingTime;

	@SerializedName("schedule_time")
	private String scheduleTime;

	/**
	 * A missing key leaves this int at 0, so a 0 here cannot be told apart from an absent id.
	 */
	@SerializedName("droping_point_id")
	private int dropingPointId;


	public void setScheduleTime(String scheduleTime){
		this.scheduleTime = scheduleTime;
	}

	public String getScheduleTime(){
		return scheduleTime;
	}

	public void setCounterName(String counterName){
		this.counterName = counterName;
	}

	public String getCounterName(){
		return counterName;
	}

	public void setDropingTime(String dropingTime){
		this.dropingTime = dropingTime;
	}

	public String getDropingTime(){
		return dropingTime;
	}

	public void setDropingPointId(int dropingPointId){
		this.dropingPointId = dropingPointId;
	}

	public int getDropingPointId(){
		return dropingPointId;
	}
}
