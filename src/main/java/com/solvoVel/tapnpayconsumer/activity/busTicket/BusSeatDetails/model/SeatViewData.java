/*
 * Wraps the object found under the key "myseat", giving Gson the outer level from which the Myseat
 * tree is reached.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeatViewData implements Serializable {

	@SerializedName("myseat")
	private Myseat myseat;

	public void setMyseat(Myseat myseat){
		this.myseat = myseat;
	}

	public Myseat getMyseat(){
		return myseat;
	}
}
