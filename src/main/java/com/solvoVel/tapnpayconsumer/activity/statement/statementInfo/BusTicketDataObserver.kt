package com.solvoVel.tapnpayconsumer.activity.statement.statementInfo

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.data.BusStatementDataModel
import com.solvoVel.tapnpayconsumer.utils.Utils
import kotlin.jvm.internal.Ref

/**
 * Fills the bus details view held by detailsLL. Its element must be set before the first change
 * arrives.
 */
internal class BusTicketDataObserver(private val detailsLL: Ref.ObjectRef<View>) : Observer<BusStatementDataModel?>
{
    override fun onChanged(model: BusStatementDataModel?) {
        // A null model or ticket list throws, and an empty list fails at index 0 below.
        val ticketlist = model!!.ticketlist
        // Ticket details are taken from the first ticket of the purchase
        val ticket = ticketlist!![0]!!


        detailsLL.element!!.findViewById<TextView>(R.id.busNameTV).text = ticket.busName
        detailsLL.element!!.findViewById<TextView>(R.id.routeTV).text = ticket.route

        // journeyDate is read with the "yyyy-MM-dd" pattern.
        detailsLL.element!!.findViewById<TextView>(R.id.journeyDateTV).text =
            Utils.getUserFriendlyDateString("yyyy-MM-dd", ticket.journeyDate!!)
        detailsLL.element!!.findViewById<TextView>(R.id.ticketNoTV).text = ticket.ticketNo
        detailsLL.element!!.findViewById<TextView>(R.id.coachNumberTV).text = ticket.coachNumber

        // When there is no reporting date, the journey date is shown in its place.
        if (ticket.reportingDate == null) detailsLL.element!!.findViewById<TextView>(R.id.reportingDateTV).text = Utils.getUserFriendlyDateString(
            "yyyy-MM-dd",
            ticket.journeyDate!!
        ) else detailsLL.element!!.findViewById<TextView>(R.id.reportingDateTV).text = Utils.getUserFriendlyDateString(
            "yyyy-MM-dd",
            ticket.reportingDate!!
        )



        detailsLL.element!!.findViewById<TextView>(R.id.reportingTimeTV).text = ticket.reportingTime
        detailsLL.element!!.findViewById<TextView>(R.id.boardingPointTV).text = ticket.boardingPoint
        detailsLL.element!!.findViewById<TextView>(R.id.droppingPointTV).text = ticket.droppingPoint
        detailsLL.element!!.findViewById<TextView>(R.id.boardingTimeTV).text = ticket.boardingTime

        detailsLL.element!!.findViewById<TextView>(R.id.customerNameTV).text = ticket.customerName
        detailsLL.element!!.findViewById<TextView>(R.id.customerMobileNoTV).text = ticket.buyerMobileNo
        detailsLL.element!!.findViewById<TextView>(R.id.coachTypeTV).text = ticket.coachType



        // The fares of all tickets are summed. For example, fares 500 and 450 give 950.0.
        var totalFare = 0.0
        val stringBuilder = StringBuilder()
        for (i in ticketlist.indices) {
            totalFare += ticketlist[i]!!.fare!!.toDouble()

            stringBuilder.apply {
                // Seat numbers are joined with a comma between each pair, with no space and
                // nothing after the last one, e.g. "A1,A2,A3".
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

        detailsLL.element!!.findViewById<TextView>(R.id.seatNumberTV).text = stringBuilder.toString()
        detailsLL.element!!.findViewById<TextView>(R.id.fareTV).text = Utils.formatBalanceAmount(totalFare)

    }
}
