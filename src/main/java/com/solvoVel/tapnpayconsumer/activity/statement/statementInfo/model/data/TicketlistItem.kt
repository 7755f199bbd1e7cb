/*
 * Describes one bus ticket as Gson reads it from a statement's ticketlist array, with each field
 * bound to a capitalized JSON key. Every value is nullable with a null default, so keys the server
 * leaves out stay null.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.data

import com.google.gson.annotations.SerializedName

/**
 * Fare, dates, times and the PIN stay raw strings, so callers need to parse them before doing
 * arithmetic or sorting. Version is read as a Double, and buyerAddress, typed Any?, takes whatever
 * JSON shape arrives, such as a String or a map.
 */
data class TicketlistItem(

	@field:SerializedName("DroppingPoint")
	val droppingPoint: String? = null,

	@field:SerializedName("BoardingTime")
	val boardingTime: String? = null,

	@field:SerializedName("BuyerAge")
	val buyerAge: String? = null,

	@field:SerializedName("CoachType")
	val coachType: String? = null,

	@field:SerializedName("Fare")
	val fare: String? = null,

	@field:SerializedName("BusName")
	val busName: String? = null,

	@field:SerializedName("BuyerMobileNo")
	val buyerMobileNo: String? = null,

	@field:SerializedName("Version")
	val version: Double? = null,

	@field:SerializedName("ReportingDate")
	val reportingDate: String? = null,

	@field:SerializedName("ReportingTime")
	val reportingTime: String? = null,

	@field:SerializedName("CoachNumber")
	val coachNumber: String? = null,

	@field:SerializedName("SeatType")
	val seatType: String? = null,

	@field:SerializedName("TicketNo")
	val ticketNo: String? = null,

	@field:SerializedName("BoardingPoint")
	val boardingPoint: String? = null,

	@field:SerializedName("CustomerName")
	val customerName: String? = null,

	@field:SerializedName("SeatNumber")
	val seatNumber: String? = null,

	@field:SerializedName("Route")
	val route: String? = null,

	@field:SerializedName("JourneyDate")
	val journeyDate: String? = null,

	@field:SerializedName("PINNo")
	val pINNo: String? = null,

	@field:SerializedName("BuyerAddress")
	val buyerAddress: Any? = null
)
