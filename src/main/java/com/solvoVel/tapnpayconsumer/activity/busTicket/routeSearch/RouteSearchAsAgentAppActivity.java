/*
 * Lets an agent pick an origin stop, a destination stop and a journey date, then opens the bus
 * list screen. getFromStation runs once at setup and fills the origin suggestions. Choosing an
 * origin that is in those suggestions calls getToStation, which refills the destination
 * suggestions for that origin. The date strip offers either a picked date or the coming Thursday,
 * and each choice writes a yyyy-MM-dd journey date to AppData. The Next button checks that both
 * typed names are in the suggestion lists, writes the matching names and ids to AppData, and
 * starts BusListActivity.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.routeSearch;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvoVel.tapnpayconsumer.R;
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService;
import com.solvoVel.tapnpayconsumer.activity.busTicket.busList.BusListActivity;
import com.solvoVel.tapnpayconsumer.activity.busTicket.routeSearch.model.FromCityModel;
import com.solvoVel.tapnpayconsumer.activity.busTicket.routeSearch.model.FromOrToData;
import com.solvoVel.tapnpayconsumer.activity.busTicket.routeSearch.model.ToCityModel;
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse;
import com.solvoVel.tapnpayconsumer.network.ApiInterface;
import com.solvoVel.tapnpayconsumer.network.RetrofitClient;
import com.solvoVel.tapnpayconsumer.utils.AppData;
import com.solvoVel.tapnpayconsumer.utils.MessageType;
import com.solvoVel.tapnpayconsumer.utils.SingleSelectionView;
import com.solvoVel.tapnpayconsumer.utils.SingleSelectionViewForBusTicketDate;
import com.solvoVel.tapnpayconsumer.utils.Utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RouteSearchAsAgentAppActivity extends BaseActivityForTapNPayService {

    /**
     * Id and name pairs from the origin stations response; the click handler and the origin text
     * watcher look up ids here by name.
     */
    private List<FromOrToData> fromRouteList = new ArrayList<>();
    /**
     * Destination pairs for the currently chosen origin; getToStation clears and refills it on
     * each successful reply.
     */
    private List<FromOrToData> toRouteList = new ArrayList<>();
    private int height;
    /**
     * Display form of each origin name, built by capitalize on the lowercased name; it backs the
     * origin adapter and the click handler's membership check.
     */
    private List<String> dropDownOriginRouteList = new ArrayList<>();
    /**
     * Display form of each destination name; the same list object is handed to the destination
     * adapter and later cleared and refilled by getToStation.
     */
    private List<String> dropDownDestRouteList = new ArrayList<>();

    private FancyButton btnNext;
    private SingleSelectionViewForBusTicketDate datesSSV;
    private AutoCompleteTextView actvOrigin, actvDestination;
    Calendar cal, cal2;
    SimpleDateFormat sdf;
    Date date;
    /**
     * Labels of the two date options; setDate and its selection handler tell the options apart by
     * comparing with index 0 and index 1.
     */
    ArrayList<String> list = new ArrayList<>(Arrays.asList("Select Date", "Weekend"));
    /**
     * Becomes true once either date option is tapped; the Next button refuses to continue while it
     * is false.
     */
    private boolean isDateSelected = false;
    /**
     * getDateTxn holds the last journey date formatted with sdf.
     */
    String getDateTxn = "", deliveryDate = "";
    String myFormat = "yyyy-MM-dd";
    /**
     * Names of the chosen stops as written to AppData; the origin keeps the name as received while
     * the destination keeps its capitalized form.
     */
    String fromBusCounter, toBusCounter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_search_as_agent_app);
        getSupportActionBar().setTitle("Route Search");
        initViews();
    }

    /**
     * Views must be bound before setDate and setEventListener, since both attach listeners and
     * adapters to them.
     */
    private void initViews() {
        actvOrigin = findViewById(R.id.actv_origin);
        actvDestination = findViewById(R.id.actv_destination);
        btnNext = findViewById(R.id.btn_next);
        datesSSV = findViewById(R.id.datesSSV);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        // Locale.US fixes the digits the pattern produces regardless of the device locale, giving
        // a four-digit year, two-digit month and two-digit day joined by hyphens.
        sdf = new SimpleDateFormat(myFormat, Locale.US);
        cal = Calendar.getInstance();
        cal2 = Calendar.getInstance();
        date = cal.getTime();
        isDateSelected = false;
        // setDate binds the date strip; setEventListener then wires Next and starts the origin
        // request.
        setDate();
        setEventListener();
    }

    private void setEventListener() {
        try {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // All three inputs are required; an empty field or an untouched date strip
                    // gives the warning toast.
                    if (isDateSelected && !actvOrigin.getText().toString().isEmpty() && !actvDestination.getText().toString().isEmpty()) {
                        // The trimmed text must match an entry exactly, case included, so a name
                        // typed in all capitals is rejected as an invalid route.
                        if (dropDownOriginRouteList.contains(actvOrigin.getText().toString().trim())
                                && dropDownDestRouteList.contains(actvDestination.getText().toString().trim())) {

                            try {
                                String fromId = "", toId = "";
                                // capitalize lowercases everything after the first character, so a
                                // raw name such as NORTH GATE becomes North gate, the same form
                                // stored in the dropdown list. The first match wins; if none
                                // matches, nothing is written for the origin.
                                for (FromOrToData i : fromRouteList) {
                                    String newFrom = actvOrigin.getText().toString().trim();
                                    String IName = capitalize(i.getName());
                                    if (newFrom.equals(IName)) {
                                        fromId = i.getId();
                                        fromBusCounter = i.getName();
                                        new AppData(RouteSearchAsAgentAppActivity.this).setFromData(fromBusCounter);
                                        new AppData(RouteSearchAsAgentAppActivity.this).setFromID(fromId);
                                        break;
                                    }
                                }
                                // Same lookup for the destination, against the list fetched for
                                // the current origin.
                                for (FromOrToData i : toRouteList) {
                                    String newTo = actvDestination.getText().toString().trim();
                                    String IName = capitalize(i.getName());
                                    if (newTo.equals(IName)) {
                                        toId = i.getId();
                                        toBusCounter = IName;
                                        new AppData(RouteSearchAsAgentAppActivity.this).setToData(toBusCounter);
                                        new AppData(RouteSearchAsAgentAppActivity.this).setToID(toId);
                                        break;
                                    }
                                }

                                // The intent carries no extras; the stops and the date are written
                                // to AppData before it starts. It starts even when a lookup above
                                // found no match.
                                Intent i = new Intent(RouteSearchAsAgentAppActivity.this, BusListActivity.class);
                                startActivity(i);

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(RouteSearchAsAgentAppActivity.this, "Invalid Route", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Utils.Companion.toastMessage(RouteSearchAsAgentAppActivity.this, "Please fill in all fields", MessageType.Warning);
                    }

                }
            });

            // The origin request is queued only after the Next listener is set; an exception from
            // it is printed and does not stop setup.
            try {
                getFromStation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the two date options. The two option views are inflated once here and reused, so the
     * binder and the selection handler update the same view objects.
     */
    public void setDate() {
        View view = getLayoutInflater().inflate(R.layout.bus_date_weekend_view, null);
        View bus_date_select_date_view = getLayoutInflater().inflate(R.layout.bus_date_select_date_view, null);

        // The binder puts each label in its header and adds the matching inflated view to the
        // item's container.
        datesSSV.setItemView(list, (holder, item, position) -> {
            TextView headerNameTV = holder.itemView.findViewById(R.id.headerNameTV);
            LinearLayout dateDesignContainerLL = holder.itemView.findViewById(R.id.dateDesignContainerLL);
            headerNameTV.setText((String) item);

            String str = (String) item;
            // The Select Date option hosts the picker view, which stays in its placeholder state
            // until tapped.
            if (str.equals(list.get(0))) {
                dateDesignContainerLL.addView(bus_date_select_date_view);
            } else if (str.equals(list.get(1))) {
                Date date = new Date(System.currentTimeMillis());
                // cal2 keeps this Thursday so the selection handler can store it without
                // recomputing.
                cal2.setTimeInMillis(getThursday(date).getTime());

                TextView dateTV = view.findViewById(R.id.dateTV);
                TextView monthTV = view.findViewById(R.id.monthTV);
                TextView dayTV = view.findViewById(R.id.dayTV);
                dateTV.setText(String.valueOf(cal2.get(Calendar.DATE)));
                monthTV.setText(new DateFormatSymbols().getMonths()[cal2.get(Calendar.MONTH)]);
                dayTV.setText(new DateFormatSymbols().getWeekdays()[cal2.get(Calendar.DAY_OF_WEEK)]);

                dateDesignContainerLL.addView(view);
            }
        });

        datesSSV.setOnSelectedItem(new SingleSelectionView.OnSelectedItem() {
            @Override
            public void onItemSelect(View view, int position, Object item) {
                String str = (String) item;
                // Picking Select Date first stores today as the journey date, so a date is already
                // set even if the dialog is dismissed.
                if (str.equals(list.get(0))) {
                    isDateSelected = true;
                    bus_date_select_date_view.findViewById(R.id.dateViewLL).setVisibility(View.VISIBLE);
                    bus_date_select_date_view.findViewById(R.id.imageViewIV).setVisibility(View.GONE);
                    cal.setTimeInMillis(System.currentTimeMillis());

                    TextView dateTV = bus_date_select_date_view.findViewById(R.id.dateTV);
                    TextView monthTV = bus_date_select_date_view.findViewById(R.id.monthTV);
                    TextView dayTV = bus_date_select_date_view.findViewById(R.id.dayTV);
                    dateTV.setText(String.valueOf(cal.get(Calendar.DATE)));
                    monthTV.setText(new DateFormatSymbols().getMonths()[cal.get(Calendar.MONTH)]);
                    dayTV.setText(new DateFormatSymbols().getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)]);
                    date = cal.getTime();
                    getDateTxn = sdf.format(date);
                    getAppData().setJourneyDate(getDateTxn);
                    // Each pick in the dialog overwrites cal, the three labels and the stored
                    // journey date.
                    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            cal.set(year, monthOfYear, dayOfMonth);
                            dateTV.setText(String.valueOf(cal.get(Calendar.DATE)));
                            monthTV.setText(new DateFormatSymbols().getMonths()[cal.get(Calendar.MONTH)]);
                            dayTV.setText(new DateFormatSymbols().getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)]);
                            date = cal.getTime();
                            getDateTxn = sdf.format(date);
                            getAppData().setJourneyDate(getDateTxn);
                        }
                    };

                    // The dialog opens on cal, which was just reset to today, so an earlier pick
                    // is not offered as the starting date.
                    DatePickerDialog dpd = new DatePickerDialog(RouteSearchAsAgentAppActivity.this, dateSetListener,
                            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DATE));
                    dpd.show();
                } else if (str.equals(list.get(1))) {
                    isDateSelected = true;
                    date = cal2.getTime();
                    getDateTxn = sdf.format(date);
                    getAppData().setJourneyDate(getDateTxn);
                }
            }
        });
    }

    /**
     * Fetches origin stations and, on success, sets up the origin field: its adapter, a touch
     * listener that opens the full list, and the watcher that drives the destination request. None
     * of this is attached until a successful reply arrives.
     */
    void getFromStation() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // The user cannot dismiss the dialog; both callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiInterface apiInterface = RetrofitClient.INSTANCE.getClient().create(ApiInterface.class);

        Call<TapnPayCommonResponse> call = apiInterface.getFromStations();
        call.enqueue(new Callback<TapnPayCommonResponse>() {
            @Override
            public void onResponse(Call<TapnPayCommonResponse> call, Response<TapnPayCommonResponse> response) {
                try {
                    progressDialog.dismiss();
                    TapnPayCommonResponse resposneData = response.body();
                    // A null body means a non-success HTTP status, so the message is read from the
                    // error body instead.
                    if (resposneData != null) {
                        // An error code of 0 marks success; any other code shows the server's
                        // message.
                        if (resposneData.getErrorCode() == 0) {
                            // The data field's toString output is parsed with Gson into the typed
                            // model.
                            FromCityModel fromCityModel = new Gson().fromJson(resposneData.getData().toString(),
                                    FromCityModel.class);
                            for (int i = 0; i < fromCityModel.getData().size(); i++) {
                                fromRouteList.add(new FromOrToData(
                                        fromCityModel.getData().get(i).getId(),
                                        fromCityModel.getData().get(i).getName()));
                            }
                            // Rebuilt from all entries in fromRouteList, in the same order.
                            dropDownOriginRouteList.clear();
                            for (FromOrToData j : fromRouteList) {
                                dropDownOriginRouteList.add(capitalize(j.getName().toLowerCase()));
                            }
                            ArrayAdapter<String> originAdapter = new ArrayAdapter<>(
                                    RouteSearchAsAgentAppActivity.this,
                                    android.R.layout.simple_list_item_1, dropDownOriginRouteList);
                            // A threshold of one lets suggestions appear after one typed
                            // character.
                            actvOrigin.setThreshold(1);
                            actvOrigin.setAdapter(originAdapter);
                            // Returning false leaves normal touch handling, such as focus and
                            // cursor placement, to the field.
                            actvOrigin.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    actvOrigin.showDropDown();
                                    return false;
                                }
                            });

                            actvOrigin.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    // Any edit to the origin empties the destination, so a
                                    // destination never stays paired with a different origin.
                                    actvDestination.getText().clear();

                                    // The exact text must be a suggestion, as happens when one is
                                    // chosen from the list; the id lookup that follows compares
                                    // lowercased names.
                                    if (dropDownOriginRouteList.contains(s.toString())) {
                                        String fromId = "";
                                        for (FromOrToData i : fromRouteList) {
                                            if (i.getName().toLowerCase().equals(s.toString().toLowerCase())) {
                                                fromId = i.getId();
                                                break;
                                            }
                                        }
                                        if (!fromId.isEmpty()) {
                                            actvDestination.setEnabled(true);
                                            actvDestination.requestFocus();
                                            try {
                                                // getToStation only queues the request; the adapter
                                                // below is built right away over
                                                // dropDownDestRouteList, which the reply clears and
                                                // refills later.
                                                getToStation(fromId);
                                                ArrayAdapter<String> destAdapter = new ArrayAdapter<>(RouteSearchAsAgentAppActivity.this,
                                                        android.R.layout.simple_list_item_1, dropDownDestRouteList);
                                                actvDestination.setThreshold(1);
                                                actvDestination.setAdapter(destAdapter);
                                                actvDestination.setOnTouchListener(new View.OnTouchListener() {
                                                    @Override
                                                    public boolean onTouch(View v, MotionEvent event) {
                                                        actvDestination.showDropDown();
                                                        return false;
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // A partial or unknown origin disables the destination
                                        // field.
                                        actvDestination.setEnabled(false);
                                    }
                                }
                            });

                        } else {
                            Utils.Companion.toastMessage(RouteSearchAsAgentAppActivity.this, resposneData.getMessage(), MessageType.Warning);
                        }

                    } else {
                        // errorBody is read as a string and parsed as the common response; if that
                        // fails, the outer catch shows the parsing toast.
                        TapnPayCommonResponse errorResponse = new Gson().fromJson(response.errorBody().string(),
                                TapnPayCommonResponse.class);
                        Utils.Companion.toastMessage(RouteSearchAsAgentAppActivity.this, errorResponse.getMessage(),
                                MessageType.Warning);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in handling, including from Gson or a null model, ends here
                    // with a generic toast.
                    Utils.Companion.toastMessage(RouteSearchAsAgentAppActivity.this, "Parsing Error!!!",
                            MessageType.Warning);
                }
            }

            // Called when no HTTP response was received, for example on a connection failure.
            @Override
            public void onFailure(Call<TapnPayCommonResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(RouteSearchAsAgentAppActivity.this, "Network error!!!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fetches destinations for the given origin id and replaces the contents of toRouteList and
     * dropDownDestRouteList; it does not touch the destination adapter.
     */
    void getToStation(String fromId) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiInterface apiInterface = RetrofitClient.INSTANCE.getClient().create(ApiInterface.class);

        Call<TapnPayCommonResponse> call = apiInterface.getToStation(fromId);
        call.enqueue(new Callback<TapnPayCommonResponse>() {
            @Override
            public void onResponse(Call<TapnPayCommonResponse> call, Response<TapnPayCommonResponse> response) {
                try {
                    progressDialog.dismiss();
                    TapnPayCommonResponse resposneData = response.body();

                    if (resposneData != null) {
                        if (resposneData.getErrorCode() == 0) {
                            ToCityModel toCityModel = new Gson().fromJson(resposneData.getData().toString(),
                                    ToCityModel.class);
                            try {
                                // Both lists are cleared before the refill, so destinations of an
                                // earlier origin do not remain.
                                toRouteList.clear();
                                for (int i = 0; i < toCityModel.getData().size(); i++) {
                                    toRouteList.add(new FromOrToData(
                                            toCityModel.getData().get(i).getId(),
                                            toCityModel.getData().get(i).getName()));
                                }
                                // Stored in the same capitalized form as the origin list, so the
                                // Next check compares like with like.
                                dropDownDestRouteList.clear();
                                for (FromOrToData j : toRouteList) {
                                    dropDownDestRouteList.add(capitalize(j.getName().toLowerCase()));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Utils.Companion.toastMessage(RouteSearchAsAgentAppActivity.this, resposneData.getMessage(), MessageType.Warning);
                        }

                    } else {
                        // Same error-body handling as in getFromStation.
                        TapnPayCommonResponse errorResponse = new Gson().fromJson(response.errorBody().string(),
                                TapnPayCommonResponse.class);
                        Utils.Companion.toastMessage(RouteSearchAsAgentAppActivity.this, errorResponse.getMessage(),
                                MessageType.Warning);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.Companion.toastMessage(RouteSearchAsAgentAppActivity.this, "Parsing Error!!!",
                            MessageType.Warning);
                }
            }

            @Override
            public void onFailure(Call<TapnPayCommonResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(RouteSearchAsAgentAppActivity.this, "Network error!!!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Uppercases the first character and lowercases the rest, so MAIN STREET becomes Main street.
     * An empty string makes charAt throw StringIndexOutOfBoundsException; both callers sit inside
     * catch blocks.
     */
    private String capitalize(String capString) {
        return Character.toUpperCase(capString.charAt(0)) + capString.substring(1).toLowerCase();
    }

    // Steps forward one day at a time until the date falls on a Thursday.
    public static Date getThursday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // A Thursday input skips the loop and is returned as is, time of day included.
        int w = cal.get(Calendar.DAY_OF_WEEK);
        while (w != Calendar.THURSDAY) {
            int d = cal.get(Calendar.DATE);
            int m = cal.get(Calendar.MONTH);
            int y = cal.get(Calendar.YEAR);
            // At the last day of the month the day resets to 1 and the month advances; December,
            // month 11, wraps to January of the next year.
            if (d == getMonthLastDate(m, y)) {
                d = 1;
                if (m == 11) {
                    m = 0;
                    cal.set(Calendar.YEAR, ++y);
                } else
                    m++;
                cal.set(Calendar.MONTH, m);
            } else {
                d++;
            }
            // cal is set from the three fields on each step, so the month-end rollover is handled
            // by hand above.
            cal.set(Calendar.DATE, d);
            w = cal.get(Calendar.DAY_OF_WEEK);
        }
        return cal.getTime();
    }

    /**
     * Returns the last day number of a zero-based month: 31 for the long months, 30 for April,
     * June, September and November.
     */
    private static int getMonthLastDate(int m, int y) {
        int date;
        switch (m) {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:
                date = 31;
                break;
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                date = 30;
                break;
            default:
                // February gives 29 when the year is divisible by four and 28 otherwise.
                date = (y % 4) == 0 ? 29 : 28;
        }
        return date;
    }
}
