/*
 * Shows a bus's seat map, lets the user pick available seats, and starts payment confirmation for
 * them. onCreate reads the chosen BusItem from the intent and calls getSeatDataFromServer, whose
 * success path parses a SeatViewData and hands it to generateSeatView. generateSeatView builds a
 * grid of TextViews and numbers each placed seat so that onClick can map a tapped view back to its
 * seat entry. onClick keeps the selected seat numbers, ids, fares, count and total in fields.
 * submitPaymentInfo later reads those fields to request payment info and open the confirmation
 * screen with the combined data.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvoVel.tapnpayconsumer.R;
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService;
import com.solvoVel.tapnpayconsumer.activity.busTicket.BusSeatDetails.model.SeatViewData;
import com.solvoVel.tapnpayconsumer.activity.busTicket.busList.model.BusItem;
import com.solvoVel.tapnpayconsumer.activity.busTicket.paymentConfirm.BusTicketPaymentConfirmActivity;
import com.solvoVel.tapnpayconsumer.activity.busTicket.paymentConfirm.model.BusPaymentConfirmModel;
import com.solvoVel.tapnpayconsumer.activity.utility.commonModel.PaymentInfoCommonModel;
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse;
import com.solvoVel.tapnpayconsumer.network.ApiInterface;
import com.solvoVel.tapnpayconsumer.network.RetrofitClient;
import com.solvoVel.tapnpayconsumer.utils.AppData;
import com.solvoVel.tapnpayconsumer.utils.MessageType;
import com.solvoVel.tapnpayconsumer.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusSeatDetailsActivity extends BaseActivityForTapNPayService implements View.OnClickListener {
    /**
     * Intent extra key under which the caller passes the Serializable BusItem that onCreate reads.
     */
    public static String KEY = "seatKey";
    private int seatGaping = 20;
    private int seatSize = 60;
    private LinearLayout seatContainerView;
    int height;
    private LinearLayout errorViewLL;
    private TextView errorTV;
    private ScrollView seatViewParentLL;
    private FancyButton submitButton;
    /**
     * Status strings compared against each seat's status from the server; seatNotAvailable is also
     * written back into seats whose status matches none of the four others.
     */
    private final String seatAvailable = "Available";
    private final String seatBlocked = "Blocked";
    private final String seatSold = "Sold";
    private final String seatBooked = "Booked";
    private final String seatNotAvailable = "NotAvailable";
    private ShimmerFrameLayout mShimmerViewContainer;
    private BusItem busItem;
    private AppData appData;
    private SeatViewData seatData;

    /**
     * These three lists hold the current selection in tap order and are rebuilt into the
     * comma-joined strings below after every change.
     */
    final ArrayList<String> seatno = new ArrayList<String>();
    final ArrayList<String> seatid = new ArrayList<String>();
    final ArrayList<String> farelist=new ArrayList<String>();
    /**
     * These three strings are the comma-joined forms of the lists, set in onClick and read by
     * submitPaymentInfo when building the confirmation model.
     */
    private String fareListString;
    private String seatnoListString;
    private String seatidListString;
    /**
     * Count of selected seats; the submit button refuses to proceed while it is zero.
     */
    private int selectedSeatCount;
    private ProgressDialog progressDialog;
    /**
     * Total fare for the selection, recomputed on every change and sent as the payment Amount.
     */
    private double sumBusTicketFare=0;
    /**
     * Screen width in pixels, set in onCreate and used to size every seat cell relative to the
     * display.
     */
    int width=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_seat_details);
        getSupportActionBar().setTitle("Seats");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Display metrics are read before any view is built because generateSeatView sizes cells
        // from width.
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        seatContainerView = findViewById(R.id.seatContainerView);
        errorViewLL = findViewById(R.id.errorViewLL);
        seatViewParentLL = findViewById(R.id.seatViewParentLL);
        submitButton = findViewById(R.id.submitButton);
        errorTV = findViewById(R.id.errorTV);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        // The BusItem must be present, since its coach SKU and departure time are dereferenced
        // immediately below.
        busItem = (BusItem) getIntent().getSerializableExtra(KEY);
        appData=new AppData(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(false);
        // The seat area stays hidden while the shimmer placeholder runs and is shown only once a
        // response arrives.
        seatViewParentLL.setVisibility(View.GONE);
        // The seat map is fetched once per activity creation; there is no retry path on this
        // screen.
        getSeatDataFromServer(busItem.getCoachconfigSku());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs at least one seat selected.
                if(selectedSeatCount>0){
                    submitPaymentInfo();
                }
                else{
                    Toast.makeText(BusSeatDetailsActivity.this,"Please Choose your Seat",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Requests the seat layout for one coach, using the route and date stored in AppData plus the
     * AM/PM suffix of the departure time. Every outcome stops the shimmer, and every failure hides
     * the seat area and submit button and shows the error panel with a message.
     */
    void getSeatDataFromServer(String coachConfigSKU) {
        try {
            mShimmerViewContainer.startShimmer();
            RetrofitClient retrofitClient = RetrofitClient.INSTANCE;
            ApiInterface apiInterface = retrofitClient.getClient().create(ApiInterface.class);
            // The last argument is the final two characters of the departure time, so a time such
            // as "10:30 PM" sends "PM".
            Call<TapnPayCommonResponse> call = apiInterface.getSeatDetails(appData.getFromID(), appData.getToID(), appData.getJourneyDate(),
                    coachConfigSKU, getAmOrPmDataFromTIme(busItem.getDepartureTime()));
            call.enqueue(new Callback<TapnPayCommonResponse>() {
                @Override
                public void onResponse(Call<TapnPayCommonResponse> call, Response<TapnPayCommonResponse> response) {
                    try {
                        mShimmerViewContainer.stopShimmer();
                        mShimmerViewContainer.setVisibility(View.GONE);
                        seatViewParentLL.setVisibility(View.VISIBLE);
                        // A null body means the call did not succeed at the HTTP level, so the
                        // else branch reads the message from the error body instead.
                        TapnPayCommonResponse tapnPayCommonResponse = response.body();
                        if (tapnPayCommonResponse != null) {
                            // There are two error levels: the outer response's error code, then
                            // the seat payload's own error code, and both must be zero to draw
                            // seats.
                            if (tapnPayCommonResponse.getErrorCode() == 0) {
                                //Success case
                                Gson gson = new Gson();
                                // The data element is serialised back to a JSON string and parsed
                                // again into SeatViewData, which is kept in a field because
                                // onClick and submitPaymentInfo both read it.
                                seatData = gson.fromJson(tapnPayCommonResponse.getData().toString(), SeatViewData.class);
                                if (seatData.getMyseat().getErrorCode() == 0) {
                                    // Any exception thrown here, including a missing grid cell in
                                    // generateSeatView, lands in the catch below and shows the
                                    // "Parsing Error!!!" state.
                                    generateSeatView(seatData);
                                    submitButton.setVisibility(View.VISIBLE);

                                } else {

                                    Toast.makeText(BusSeatDetailsActivity.this,seatData.getMyseat().getMessage(),Toast.LENGTH_SHORT).show();
                                        seatViewParentLL.setVisibility(View.GONE);
                                        submitButton.setVisibility(View.GONE);
                                        errorViewLL.setVisibility(View.VISIBLE);
                                        errorTV.setText(seatData.getMyseat().getMessage());
                                }

                            } else {
                                Utils.Companion.toastMessage(BusSeatDetailsActivity.this, tapnPayCommonResponse.getMessage(), MessageType.Warning);
                                if (seatData != null) {
                                    Toast.makeText(BusSeatDetailsActivity.this,seatData.getMyseat().getMessage(),Toast.LENGTH_SHORT).show();
                                }
                                    seatViewParentLL.setVisibility(View.GONE);
                                    submitButton.setVisibility(View.GONE);
                                    errorViewLL.setVisibility(View.VISIBLE);
                                    errorTV.setText(tapnPayCommonResponse.getMessage());
                            }
                        } else {
                            Gson gson = new Gson();
                            // The error body is expected to have the same shape as a normal
                            // response so that its message can be shown.
                            TapnPayCommonResponse tapnPayCommonResponse1 = gson.fromJson(response.errorBody().string(), TapnPayCommonResponse.class);
                            Utils.Companion.toastMessage(BusSeatDetailsActivity.this, tapnPayCommonResponse1.getMessage(), MessageType.Warning);
                            seatViewParentLL.setVisibility(View.GONE);
                            submitButton.setVisibility(View.GONE);
                            errorViewLL.setVisibility(View.VISIBLE);
                            errorTV.setText(tapnPayCommonResponse1.getMessage());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.Companion.toastMessage(BusSeatDetailsActivity.this, "Parsing Error!!!", MessageType.Warning);
                        seatViewParentLL.setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                        errorViewLL.setVisibility(View.VISIBLE);
                        errorTV.setText("Parsing Error!!!");
                    }
                }

                @Override
                public void onFailure(Call<TapnPayCommonResponse> call, Throwable t) {
                    // Unlike the response path, this does not set seatViewParentLL visible first,
                    // but it still hides it before showing the error panel.
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    t.printStackTrace();
                    Utils.Companion.toastMessage(BusSeatDetailsActivity.this, "Network Error!!!", MessageType.Warning);
                    seatViewParentLL.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    errorViewLL.setVisibility(View.VISIBLE);
                    errorTV.setText("Network Error!!!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Utils.Companion.toastMessage(BusSeatDetailsActivity.this, "Server Error!!!", MessageType.Warning);
            seatViewParentLL.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            errorViewLL.setVisibility(View.VISIBLE);
            errorTV.setText("Server Error!!!");
        }
    }

    /**
     * Asks the server for fee and product details for the current total, then merges them with the
     * seat selection into a BusPaymentConfirmModel and opens the confirmation activity. It needs
     * seatData loaded and the joined selection strings set by onClick, so it runs only after at
     * least one seat has been chosen.
     */
    void submitPaymentInfo(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DeviceId", Utils.Companion.getDeviceID(BusSeatDetailsActivity.this));
        jsonObject.addProperty("Amount", sumBusTicketFare);
        jsonObject.addProperty("CardPAN", new AppData(this).getCardPAN());
        // The dialog is not cancelable, so the screen stays blocked until one of the callbacks
        // dismisses it.
        progressDialog.show();
        RetrofitClient retrofitClient = RetrofitClient.INSTANCE;
        ApiInterface apiInterface = retrofitClient.getClient().create(ApiInterface.class);
        Call<TapnPayCommonResponse> call = apiInterface.submitPaymentInfo(jsonObject);
        call.enqueue(new Callback<TapnPayCommonResponse>() {
            @Override
            public void onResponse(Call<TapnPayCommonResponse> call, Response<TapnPayCommonResponse> response) {
                try {
                    progressDialog.dismiss();
                    TapnPayCommonResponse tapnPayCommonResponse = response.body();
                    if (tapnPayCommonResponse != null) {
                        if (tapnPayCommonResponse.getErrorCode() == 0) {
                            //Success case
                            Gson gson = new Gson();
                            PaymentInfoCommonModel paymentInfoCommonModel = gson.fromJson(tapnPayCommonResponse.getData().toString(), PaymentInfoCommonModel.class);
                            // Positional constructor arguments: the seat auth token, route, date
                            // and coach SKU come from the seat response and AppData, fees and
                            // taxes from the payment response, and the joined seat, id and fare
                            // strings from the selection. Empty strings fill the remaining slots.
                            BusPaymentConfirmModel busPaymentConfirmModel = new BusPaymentConfirmModel("",
                                    Utils.Companion.getDeviceID(BusSeatDetailsActivity.this),
                                    seatData.getMyseat().getAuthToken(),appData.getFromID(),fareListString,paymentInfoCommonModel.getCustSvcFee(),seatidListString,"",busItem.getCoachconfigSku(),appData.getToID(),appData.getJourneyDate(),"","",paymentInfoCommonModel.getCustSvcFeeTax(),"",paymentInfoCommonModel.getProdItemID(),sumBusTicketFare,seatnoListString,"","",appData.getCardPAN(),paymentInfoCommonModel.getProdTax(),"","","");
                            busPaymentConfirmModel.setBusName(busItem.getCompanyName());
                            busPaymentConfirmModel.setBusType(busItem.getCoachType());
                            busPaymentConfirmModel.setCoachNo(busItem.getCoachNo());

                            Intent intent = new Intent(BusSeatDetailsActivity.this, BusTicketPaymentConfirmActivity.class);
                            // Seat data and payment data are also passed whole, so the next screen
                            // receives the full seat structure including each seat's selected
                            // flag.
                            intent.putExtra("busPaymentDetails", busPaymentConfirmModel);
                            intent.putExtra("busSeatData", seatData);
                            intent.putExtra("busPaymentData", paymentInfoCommonModel);
                            startActivity(intent);
                        } else {
                            Utils.Companion.toastMessage(BusSeatDetailsActivity.this, tapnPayCommonResponse.getMessage(), MessageType.Warning);
                        }
                    } else {
                        Gson gson = new Gson();
                        TapnPayCommonResponse tapnPayCommonResponse1 = gson.fromJson(response.errorBody().string(), TapnPayCommonResponse.class);
                        Utils.Companion.toastMessage(BusSeatDetailsActivity.this, tapnPayCommonResponse1.getMessage(), MessageType.Warning);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.Companion.toastMessage(BusSeatDetailsActivity.this, "Parsing Error!!!", MessageType.Warning);
                }
            }

            @Override
            public void onFailure(Call<TapnPayCommonResponse> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Utils.Companion.toastMessage(BusSeatDetailsActivity.this, "Network Error!!!", MessageType.Warning);
            }
        });
    }
    /**
     * Builds the seat map in two passes. The first pass lays out an empty grid of busRowNo + 1
     * rows by busColumnNo + 2 cells, each tagged with its row and column indices. The second pass
     * places every seat from the server into the cell whose tag matches its axes, styles it by
     * status and gives it its list index as view id.
     */
    void generateSeatView(SeatViewData seatViewData) {
        // Single vertical container added to seatContainerView, holding one horizontal
        // LinearLayout per grid row.
        LinearLayout ll2 = new LinearLayout(this);
        LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ll2.setOrientation(LinearLayout.VERTICAL);
        ll2.setLayoutParams(parentLayoutParams);
        ll2.setGravity(Gravity.CENTER);
        seatContainerView.addView(ll2);

        LinearLayout rowLayout;
        LinearLayout.LayoutParams rowParams;
        // Row and column counts arrive as strings and are parsed on each loop check, so a
        // non-numeric value throws and ends in the parsing error state.
        for (int i = 0; i < Integer.parseInt(seatViewData.getMyseat().getSeatStructure().getBusRowNo()) + 1; i++) {
            rowLayout = new LinearLayout(this);
            rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLayout.setLayoutParams(rowParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);
            ll2.addView(rowLayout);

            for (int j = 0; j < Integer.parseInt(seatViewData.getMyseat().getSeatStructure().getBusColumnNo()) + 2; j++) {
                TextView seat = new TextView(this);
                LinearLayout.LayoutParams params = null;
                // Cells other than column zero get a wider box plus margins. With a width of 1080,
                // they are 123 by 118 pixels with 10-pixel margins, and column zero is 108 by 118
                // pixels.
                if (j != 0 && j != Integer.parseInt(seatViewData.getMyseat().getSeatStructure().getBusColumnNo()) + 2){
                    params = new LinearLayout.LayoutParams(width/10 + 15, width/10+10);
                    params.setMargins((width/100), (width/100), (width/100), (width/100));
                }
                else
                    params = new LinearLayout.LayoutParams(width/10, width/10+10);

                seat.setLayoutParams(params);
                // Bottom padding is twice one percent of the width, so with a width of 1080 it is
                // 20 pixels and pushes the seat number up inside its background.
                seat.setPadding(0,0,0,((width/100)*2));

                seat.setGravity(Gravity.CENTER);
                seat.setTextColor(Color.BLACK);
                // The tag is the plain concatenation of row and column, so row 2 column 3 becomes
                // "23". That matches the x + y lookup below for a seat with XAxis "2" and YAxis
                // "3".
                seat.setTag("" + i + j);
                seat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                rowLayout.addView(seat);

            }

        }
        int id = 0;
        for (int i = 0; i < seatViewData.getMyseat().getSeatStructure().getSeat().size(); i++) {
            String x = seatViewData.getMyseat().getSeatStructure().getSeat().get(i).getXAxis();
            String y = seatViewData.getMyseat().getSeatStructure().getSeat().get(i).getYAxis();
            // Search runs across the whole container, so it returns the first view in the
            // hierarchy carrying this tag.
            TextView temp = seatContainerView.findViewWithTag(x + y);

            String status = seatViewData.getMyseat().getSeatStructure().getSeat().get(i).getStatus();
            // Status mapping: Available and Blocked use their own drawables, Sold uses the booked
            // drawable, and Booked shares the blocked drawable. Anything else is drawn as empty
            // space.
            if (null != temp) {
                if (status.equals(seatAvailable)) {
                    temp.setBackgroundResource(R.drawable.seat_available);
                } else if (status.equals(seatBlocked)) {
                    temp.setBackgroundResource(R.drawable.seat_blocked);
                } else if (status.equals(seatSold)) {
                    temp.setBackgroundResource(R.drawable.seat_booked);
                } else if (status.equals(seatBooked)) {
                    temp.setBackgroundResource(R.drawable.seat_blocked);
                } else {
                    temp.setBackgroundResource(R.drawable.seat_empty_space);
                    // Rewriting the status means onClick later sees NotAvailable for such cells
                    // and shows the "Seat Not Available!!" toast.
                    seatViewData.getMyseat().getSeatStructure().getSeat().get(i).setStatus(seatNotAvailable);
                }

                temp.setText(seatViewData.getMyseat().getSeatStructure().getSeat().get(i).getSeatNo());
                // Each seat's view id is its index in the getSeat() list, because id rises once
                // per seat and any miss throws below. onClick relies on this to find the seat
                // from view.getId().
                temp.setId(id);
                temp.setOnClickListener(this);

                id++;
            } else {
                // A seat whose coordinates fall outside the built grid aborts the whole layout
                // with an exception instead of being skipped.
                throw new Resources.NotFoundException();
            }
        }
    }

    @Override
    public void onClick(View view) {
        String seatStatus = seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).getStatus();
        if (seatStatus.equals(seatAvailable)) {
            // The userSelected flag on the seat model and the background drawable are flipped
            // together, so the map reflects the model after each tap.
            if (!seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).isUserSelected()) {
                seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).setUserSelected(true);
                view.setBackgroundResource(R.drawable.seat_selected);
            } else {
                seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).setUserSelected(false);
                view.setBackgroundResource(R.drawable.seat_available);
            }

            if (!seatStatus.equals(null)){


                // seatno, seatid and farelist are kept parallel. Each selected seat contributes
                // one entry to each list, one fare to sumBusTicketFare and one count to selectedSeatCount.
                if(seatno.size()!=0) {

                    // The scan removes the seat if it is already in seatno. If the loop reaches
                    // the last index without a match, the seat is added instead, so each pass ends
                    // in exactly one add or one remove.
                    for (int i = 0; i < seatno.size(); i++){
                        if (seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).getSeatNo() == seatno.get(i)){
                            seatno.remove(seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).getSeatNo());
                            seatid.remove(String.valueOf(seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).getSeatid()));
                            // Every farelist entry is the same bus fare, so removing any one
                            // matching occurrence leaves the count in step with seatno.
                            farelist.remove((busItem.getFares()));
                            // The sum is the fare times the seats in farelist, worked in decimal so
                            // that no rounding residue builds up. Two seats at "550" give 1100.0.
                            sumBusTicketFare = new BigDecimal(busItem.getFares()).multiply(new BigDecimal(farelist.size())).doubleValue();
                            selectedSeatCount-=1;
                            break;

                        }
                        else if(i==seatno.size()-1){
                            seatno.add(seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).getSeatNo());
                            seatid.add(String.valueOf(seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).getSeatid()));
                            farelist.add(busItem.getFares());
                            // With a fare of "550" and a third seat added, farelist has three
                            // entries and the total becomes 1650.0.
                            sumBusTicketFare = new BigDecimal(busItem.getFares()).multiply(new BigDecimal(farelist.size())).doubleValue();
                            selectedSeatCount+=1;
                            break;
                        }
                    }
                }
                else {
                    // With nothing selected yet, the seat is added directly without a scan.
                    seatno.add(seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).getSeatNo());
                    seatid.add(String.valueOf(seatData.getMyseat().getSeatStructure().getSeat().get(view.getId()).getSeatid()));
                    farelist.add(busItem.getFares());
                    sumBusTicketFare = new BigDecimal(busItem.getFares()).multiply(new BigDecimal(farelist.size())).doubleValue();
                    selectedSeatCount+=1;
                }
            // The joined strings are rebuilt after every change, so they always match the lists
            // when submitPaymentInfo reads them, for example "A1,A2" for two seats.
            seatnoListString = TextUtils.join(",", seatno);
            seatidListString = TextUtils.join(",", seatid);
            fareListString = TextUtils.join(",", farelist);
            Log.d("Stringform", "\n"+seatnoListString);
            Log.d("Stringform", seatidListString);
            Log.d("Stringform", fareListString);
            Log.d("Stringform", String.valueOf(selectedSeatCount));
            Log.d("Stringform", String.valueOf(sumBusTicketFare));
            }
        } else if (seatStatus.equals(seatNotAvailable)) {
            Toast.makeText(this, "Seat Not Available!!", Toast.LENGTH_SHORT).show();
        } else if (seatStatus.equals(seatSold)) {
            Toast.makeText(this, "Seat Sold!!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Seat Booked!!", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Returns the last two characters of the time string, for example "AM" from "09:15 AM". Input
     * must have at least two characters, or substring throws.
     */
    private String getAmOrPmDataFromTIme(String time){
        return time.substring(time.length()-2);
    }
}
