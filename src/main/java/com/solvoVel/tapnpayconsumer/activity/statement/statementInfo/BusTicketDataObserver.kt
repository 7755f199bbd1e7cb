/*
 * Fills an existing bus-ticket details view from a bus statement model each time the LiveData it
 * observes changes. Journey-wide fields such as bus, route, dates, boarding and dropping points,
 * customer and coach come only from the first ticket. The seat list and the fare total cover every
 * ticket in the list. The model, its ticket list, the first ticket, its journey date and each fare
 * must be non-null, or a `!!` throws.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.statementInfo

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.data.BusStatementDataModel
import com.solvoVel.tapnpayconsumer.utils.Utils

/**
 * Fills the bus details view detailsLL, which is already in the layout, when the change arrives.
 */
internal class BusTicketDataObserver(private val detailsLL: View) : Observer<BusStatementDataModel?>
{
    override fun onChanged(model: BusStatementDataModel?) {
        val ticketlist = model!!.ticketlist
        // Ticket details are taken from the first ticket of the purchase
        val ticket = ticketlist!![0]!!


        detailsLL.findViewById<TextView>(R.id.busNameTV).text = ticket.busName
        detailsLL.findViewById<TextView>(R.id.routeTV).text = ticket.route

        detailsLL.findViewById<TextView>(R.id.journeyDateTV).text =
            Utils.getUserFriendlyDateString("yyyy-MM-dd", ticket.journeyDate!!)
        detailsLL.findViewById<TextView>(R.id.ticketNoTV).text = ticket.ticketNo
        detailsLL.findViewById<TextView>(R.id.coachNumberTV).text = ticket.coachNumber

        // With no reporting date, the journey date is shown in its place; both are parsed with the
        // "yyyy-MM-dd" pattern.
        if (ticket.reportingDate == null) detailsLL.findViewById<TextView>(R.id.reportingDateTV).text = Utils.getUserFriendlyDateString(
            "yyyy-MM-dd",
            ticket.journeyDate!!
        ) else detailsLL.findViewById<TextView>(R.id.reportingDateTV).text = Utils.getUserFriendlyDateString(
            "yyyy-MM-dd",
            ticket.reportingDate!!
        )



        detailsLL.findViewById<TextView>(R.id.reportingTimeTV).text = ticket.reportingTime
        detailsLL.findViewById<TextView>(R.id.boardingPointTV).text = ticket.boardingPoint
        detailsLL.findViewById<TextView>(R.id.droppingPointTV).text = ticket.droppingPoint
        detailsLL.findViewById<TextView>(R.id.boardingTimeTV).text = ticket.boardingTime

        detailsLL.findViewById<TextView>(R.id.customerNameTV).text = ticket.customerName
        detailsLL.findViewById<TextView>(R.id.customerMobileNoTV).text = ticket.buyerMobileNo
        detailsLL.findViewById<TextView>(R.id.coachTypeTV).text = ticket.coachType



        // Sums every ticket's fare and joins the seat numbers in one pass: seats A1 and A2 with
        // fares 500 and 450 give "A1,A2" and 950.0.
        var totalFare = 0.0
        val stringBuilder = StringBuilder()
        for (i in ticketlist.indices) {
            totalFare += ticketlist[i]!!.fare!!.toDouble()

            stringBuilder.apply {
                // A comma follows every seat except the last, so the text never ends in a comma; a
                // single ticket gives just its seat number.
                if (i == ticketlist.size - 1)
                {
                    stringBuilder.append(ticketlist[i]!!.seatNumber)
                }
                else
                {
                    stringBuilder.append(ticketlist[i]!!.seatNumber + ",")
                }
            }
        }

        detailsLL.findViewById<TextView>(R.id.seatNumberTV).text = stringBuilder.toString()
        detailsLL.findViewById<TextView>(R.id.fareTV).text = Utils.formatBalanceAmount(totalFare)

    }
}
