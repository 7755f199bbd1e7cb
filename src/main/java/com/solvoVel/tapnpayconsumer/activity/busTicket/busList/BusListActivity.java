/*
 * Shows the buses for the route and date kept in AppData. onCreate sets the action-bar text,
 * attaches an adapter over an empty BusData and calls getBusList, which shows a blocking dialog
 * and fetches the list through Retrofit. A good response is reparsed into BusData and a fresh
 * adapter replaces the old one; server errors, unreadable bodies and network failures end in a
 * warning toast, and every path dismisses the dialog.
 */
package com.solvoVel.tapnpayconsumer.activity.busTicket.busList;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solvoVel.tapnpayconsumer.R;
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService;
import com.solvoVel.tapnpayconsumer.activity.busTicket.busList.model.BusData;
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse;
import com.solvoVel.tapnpayconsumer.network.ApiInterface;
import com.solvoVel.tapnpayconsumer.network.RetrofitClient;
import com.solvoVel.tapnpayconsumer.utils.AppData;
import com.solvoVel.tapnpayconsumer.utils.MessageType;
import com.solvoVel.tapnpayconsumer.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusListActivity extends BaseActivityForTapNPayService {
    private RecyclerView busListRV;
    private BusListAdapter busListAdapter;
    /**
     * Empty until the response parses, so an adapter can be attached at once.
     */
    private BusData busData = new BusData();
    private ProgressDialog progressDialog;
    private AppData appData;
    private LinearLayout errorViewLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_list);
        String journeyDate=getAppData().getJourneyDate();

        // The from and to names are joined by a separator character; the subtitle expects the
        // stored journey date in yyyy-MM-dd form.
        getSupportActionBar().setTitle(getAppData().getFromData()+" \u2192 "+getAppData().getToData());
        getSupportActionBar().setSubtitle(Utils.Companion.getUserFriendlyDateString("yyyy-MM-dd",journeyDate));


        busListRV = findViewById(R.id.busListRV);
        errorViewLL= findViewById(R.id.errorViewLL);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays until a callback dismisses it.
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(false);
        // Created before getBusList, which reads the route ids and date from it.
        appData = new AppData(this);
        busListRV.setLayoutManager(new LinearLayoutManager(this));
        busListAdapter = new BusListAdapter(this, busData);
        busListRV.setAdapter(busListAdapter);

        getBusList();
    }

    /**
     * Retrofit delivers these callbacks on the Android main thread, so they may update views and
     * the dialog directly.
     */
    void getBusList() {
        String fromID = appData.getFromID();
        String toID = appData.getToID();
        String journeyDate=appData.getJourneyDate();
        progressDialog.show();
        RetrofitClient.INSTANCE
                .getClient()
                .create(ApiInterface.class)
                .getBusListFromServer(fromID,toID,journeyDate)
                .enqueue(new Callback<TapnPayCommonResponse>() {
                    @Override
                    public void onResponse(Call<TapnPayCommonResponse> call, Response<TapnPayCommonResponse> response) {
                        try {
                            TapnPayCommonResponse commonResponse = response.body();
                            if (commonResponse != null) {
                                if (commonResponse.getErrorCode() == 0){
                                    // The payload's string form is reparsed by Gson as BusData, so
                                    // it must be valid JSON for that class; otherwise the catch
                                    // below shows the parsing toast.
                                    String jasonData=commonResponse.getData().toString();
                                    Gson gson = new Gson();
                                    busData=gson.fromJson(jasonData, BusData.class);
                                    // A new adapter is needed because the old one keeps its own
                                    // reference to the earlier BusData object, which reassigning
                                    // the field does not change.
                                    busListAdapter = new BusListAdapter(BusListActivity.this, busData);
                                    busListRV.setAdapter(busListAdapter);
                                    if(busData.getData().size()<1){
                                        errorViewLL.setVisibility(View.VISIBLE);
                                    }

                                }else{
                                    Utils.Companion.toastMessage(BusListActivity.this, commonResponse.getMessage(), MessageType.Warning);
                                }
                            } else {
                                // body() is null for non-success responses, so the error body is
                                // parsed as the same shape for its message.
                                Gson gson = new Gson();
                                TapnPayCommonResponse errorResponse = gson.fromJson(response.errorBody().string(), TapnPayCommonResponse.class);
                                Utils.Companion.toastMessage(BusListActivity.this, errorResponse.getMessage(), MessageType.Warning);
                            }
                            progressDialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.Companion.toastMessage(BusListActivity.this, "Parsing Error!!!", MessageType.Warning);
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<TapnPayCommonResponse> call, Throwable t) {
                        t.printStackTrace();
                        Utils.Companion.toastMessage(BusListActivity.this, "Network Error!!!", MessageType.Warning);
                        progressDialog.dismiss();
                    }
                });
    }
}
