/*
 * Holds one boarding entry of the seat-details response, filled by Gson from the JSON key named in
 * each @SerializedName, with plain getters and setters. Myseat carries a list of these, and being
 * Serializable it can be written out by Java serialization along with that Myseat.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BordingItem implements Serializable{

	/**
	 * Gson leaves this primitive at 0 when the key is missing, while the string fields below stay
	 * null instead.
	 */
	@SerializedName("bording_point_id")
	private int bordingPointId;

	@SerializedName("counter_name")
	private String counterName;

	@SerializedName("reporting_time")
	private String reportingTime;

	@SerializedName("schedule_time")
	private String scheduleTime;

	@SerializedName("reporting_date")
	private String reporting_date;


	public String getReporting_date() {
		return reporting_date;
	}

	public void setReporting_date(String reporting_date) {
		this.reporting_date = reporting_date;
	}

	public void setReportingTime(String reportingTime){
		this.reportingTime = reportingTime;
	}

	public String getReportingTime(){
		return reportingTime;
	}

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

	public void setBordingPointId(int bordingPointId){
		this.bordingPointId = bordingPointId;
	}

	public int getBordingPointId(){
		return bordingPointId;
	}
}
