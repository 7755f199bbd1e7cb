/*
 * Binds each entry of a BusData list to a bus_list_item_view row, filling company, seats, times,
 * coach and seat details and a formatted fare. Tapping a row starts BusSeatDetailsActivity with
 * that entry as an extra under BusSeatDetailsActivity.KEY. The adapter reads the BusData it was
 * given at construction, so a new list needs a new adapter, as BusListActivity does.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.busList;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvoVel.tapnpayconsumer.R;
import com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.BusSeatDetailsActivity;
import com.solvoVel.tapnpayconsumer.activity.busTicket.busList.model.BusData;
import com.solvoVel.tapnpayconsumer.utils.Utils;

import java.util.Objects;

public class BusListAdapter extends RecyclerView.Adapter<BusListAdapter.ViewHolder> {

    private Context context;
    private BusData busData;
    public BusListAdapter(Context context, BusData busData) {
        this.context = context;
        this.busData = busData;
    }

    @NonNull
    @Override
    public BusListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_list_item_view, parent, false);
        return new BusListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The holder caches no views, so each bind looks them all up again with findViewById.
        TextView busNameAndType = holder.itemView.findViewById(R.id.tvBusNameAndType);
        TextView totalSeatTV = holder.itemView.findViewById(R.id.seatCountTV);
        TextView departureTimeTV = holder.itemView.findViewById(R.id.tvDepartureTime);
        TextView arrivalTimeTV = holder.itemView.findViewById(R.id.totime);
        TextView amountTV = holder.itemView.findViewById(R.id.amountTV);
        TextView busTypeTV = holder.itemView.findViewById(R.id.busTypeTV);
        TextView seatClassTV = holder.itemView.findViewById(R.id.seatClass);
        TextView coachNoTV = holder.itemView.findViewById(R.id.tvCoachNo);
        LinearLayout busListItemCL=holder.itemView.findViewById(R.id.busListItemCL);

        busNameAndType.setText(busData.getData().get(position).getCompanyName());
        totalSeatTV.setText(busData.getData().get(position).getAvailable_seats());
        departureTimeTV.setText(busData.getData().get(position).getDepartureTime());
        arrivalTimeTV.setText(busData.getData().get(position).getArrivalTime());
        busTypeTV.setText(busData.getData().get(position).getCoachType());
        seatClassTV.setText(busData.getData().get(position).getSeatTypesId());
        coachNoTV.setText(busData.getData().get(position).getCoachNo());

        // The fare arrives as text. A whole fare shows without decimals, e.g. "1400", one with a
        // fractional part shows two, e.g. "1250.75", and a missing or non-numeric fare as it came.
        String totalFare=Objects.toString(busData.getData().get(position).getFares(), "");
        try {
            double Fare=Double.parseDouble(totalFare);
            // A fare text of "850.0" gives 850.0 % 1 == 0 and prints "850" through the int cast;
            // "850.5" leaves 0.5 and goes through formatBalanceAmount.
            totalFare=Fare%1==0 ? String.valueOf((int)Fare) : Utils.Companion.formatBalanceAmount(Fare);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        amountTV.setText("\u09F3 "+totalFare);

        // The listener captures the position from this bind, so it opens the entry that sat there
        // when the row was bound.
        busListItemCL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, BusSeatDetailsActivity.class)
                        .putExtra(BusSeatDetailsActivity.KEY, busData.getData().get(position)));

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size live from the held BusData on every call.
        return busData.getData().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The holder only wraps the row view; all lookups happen in onBindViewHolder.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
