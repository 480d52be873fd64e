/*
 * Shows the list of report types the server returns and lets the user narrow it by typing in a
 * search box. onCreate binds views, reads the consultant name, amount and consultant id from the
 * launching intent, builds a ReportListAdapter over the reports list and then calls fetchReports.
 * fetchReports sends a Volley GET, parses each data entry into a ReportItem with per-field
 * defaults, appends it to reports and passes two server flags to the adapter. Text changes in the
 * search box reach afterTextChanged, which filters reports by type and hands the matches to the
 * adapter without changing reports itself.
 */
package com.raldevo.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.customViews.WrapContentLinearLayoutManager;
import com.raldevo.presentation.base.BaseActivity;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.report.ReportItem;
import com.raldevo.report.ReportListAdapter;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

public class ReportListActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    RecyclerView recyclerView;
    ReportListAdapter adapter;
    WrapContentLinearLayoutManager layoutManager;
    /**
     * Full list filled by fetchReports; filterReports reads it as the source for every search, so
     * it must keep all items.
     */
    ArrayList<ReportItem> reports = new ArrayList<>();
    ProgressBar progressBar;
    ImageView notificationIcon;
    SharedPreferences sharedPreferences;
    private String consultantName = "";
    /**
     * This initial value is replaced in onCreate by the amount extra, which falls back to 280 when
     * absent.
     */
    private int amount = 900;
    /**
     * Stays -1 unless the launching intent supplies consultant_id.
     */
    private long consultantId= -1;
    private Tracker analyticsTracker;
    private EditText searchEditText;
    private ImageView clearSearchIcon;
    private RelativeLayout searchLayout;
    private TextView noDataView;
    /**
     * Server flags from the list response; each falls back to false when missing or null and is
     * forwarded to the adapter.
     */
    private Boolean googlePlaces=false,atLocationApi=false;
    /**
     * Read from the userdetail preferences; -1 is kept and sent in the request URL when no id is
     * stored.
     */
    private long userId = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_report_list);
        sharedPreferences = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        userId = sharedPreferences.getLong("id", -1);
        notificationIcon = findViewById(R.id.notification_iv);
        noDataView = findViewById(R.id.no_data);
        clearSearchIcon = findViewById(R.id.cross_icon);
        searchLayout = findViewById(R.id.search_rl);
        // The search bar starts hidden; the search icon shows it and the cross icon hides it
        // again.
        searchLayout.setVisibility(View.GONE);
        notificationIcon.setImageResource(R.drawable.ic_search_dark);
        notificationIcon.setVisibility(View.VISIBLE);
        // These listeners read searchEditText only when clicked, after onCreate has assigned it
        // further down, so this order works.
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open and then moves focus to the search field so the
                // user can type at once.
                imm.toggleSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                searchEditText.requestFocus();
            }
        });

        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Clearing the text fires afterTextChanged with an empty string, which matches
                // every item and restores the full list.
                searchEditText.getText().clear();
            }
        });
        searchEditText = findViewById(R.id.etCcSearch);
        searchEditText.addTextChangedListener(this);
        // getStringExtra gives null when consultant_name is absent; the amount and consultant_id
        // extras fall back to 280 and -1.
        consultantName = getIntent().getStringExtra("consultant_name");
        amount = getIntent().getIntExtra("amount", 280);
        consultantId = getIntent().getLongExtra("consultant_id", -1);
        analyticsTracker = (((AppController)getApplication()).getAnalyticsTracker());
        analyticsTracker.enableAdvertisingIdCollection(true);
        // Records an Action/Share event each time this screen is created.
        analyticsTracker.send(new EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        progressBar = findViewById(R.id.progressBar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTV = (TextView) findViewById(R.id.toolbarTV);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Passes the reports list itself while it is still empty; fetchReports fills that list and
        // then calls notifyDataSetChanged.
        adapter = new ReportListAdapter(this, reports,consultantId,amount,consultantName);
        recyclerView.setAdapter(adapter);
        toolbarTV.setText(getResources().getString(R.string.select_report_type_heading));
        fetchReports();
    }

    /**
     * Matches case-insensitively on substrings of each item's type, so a search for love matches a
     * type of Love Report and an empty search matches every item. A new list is built from reports
     * on each call, so widening a search after narrowing it brings items back. The no-data view
     * shows only when nothing matches.
     */
    private void filterReports(String text) {
        ArrayList<ReportItem> filterList = new ArrayList<>();
        for (ReportItem reportItem : reports) {

            if (reportItem.getType().toLowerCase().contains(text.toLowerCase()) ||
                    reportItem.getType().toLowerCase().contains(text.toLowerCase())) {
                filterList.add(reportItem);
            }
        }
        adapter.updateList(filterList);
        if (filterList.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void fetchReports() {
        progressBar.setVisibility(View.VISIBLE);
        // With a stored id of 42 this yields REPORT_LIST_URL followed by ?userId=42&appId= and
        // APP_ID.
        String url = AppConstants.REPORT_LIST_URL + "?userId=" + userId + "&appId=" + AppConstants.APP_ID;
        if (!AppConstants.IS_PRODUCTION)
            Log.e("url", url);
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject json = new JSONObject(response);
                            Log.e("report lis", response.toString());
                            String status = json.getString("status");
                            // Any status other than success, in any letter case, shows an error
                            // toast and leaves the list unchanged.
                            if (status.equalsIgnoreCase("success")) {
                                if (json.has("googlePlaces") && !json.isNull("googlePlaces")) {
                                    googlePlaces = json.getBoolean("googlePlaces");
                                } else
                                    googlePlaces = false;

                                if (json.has("atLocationApi") && !json.isNull("atLocationApi")) {
                                    atLocationApi = json.getBoolean("atLocationApi");
                                } else
                                    atLocationApi = false;
                                adapter.setAtLocationApi(atLocationApi);
                                adapter.setGooglePlaces(googlePlaces);
                                JSONArray array = json.getJSONArray("data");
                                // Items are appended and reports is not cleared here; onCreate is
                                // the only caller in this class, so the list is filled once.
                                for (int i = 0; i < array.length(); ++i) {
                                    ReportItem reportItem = new ReportItem();
                                    JSONObject object = array.getJSONObject(i);
                                    if (object.has("id") && !object.isNull("id"))
                                        reportItem.setId(object.getLong("id"));
                                    if (object.has("creationTime") && !object.isNull("creationTime"))
                                        reportItem.setCreationTime(object.getLong("creationTime"));
                                    // Missing or null prices fall back to 1000 for outOfIndiaPrice
                                    // and 500 for reportPrice.
                                    if (object.has("outOfIndiaPrice") && !object.isNull("outOfIndiaPrice"))
                                        reportItem.setOutOfIndiaPrice(object.getDouble("outOfIndiaPrice"));
                                    else
                                        reportItem.setOutOfIndiaPrice(1000);
                                    if (object.has("isToShowPartnerDetails") && !object.isNull("isToShowPartnerDetails"))
                                        reportItem.setShowPartnerDetails(object.getBoolean("isToShowPartnerDetails"));
                                    else
                                        reportItem.setShowPartnerDetails(false);
                                    if (object.has("reportPrice") && !object.isNull("reportPrice"))
                                        reportItem.setReportPrice(object.getDouble("reportPrice"));
                                    else
                                        reportItem.setReportPrice(500);
                                    // A missing type is stored as an empty string rather than left
                                    // unset, since filterReports calls toLowerCase on every item's
                                    // type.
                                    if (object.has("type") && !object.isNull("type"))
                                        reportItem.setType(object.getString("type"));
                                    else
                                        reportItem.setType("");
                                    // A missing icon id is set to the literal text iconId, not to
                                    // an empty string.
                                    if (object.has("iconId") && !object.isNull("iconId"))
                                        reportItem.setIconId(object.getString("iconId"));
                                    else
                                        reportItem.setIconId("iconId");
                                    if (object.has("description") && !object.isNull("description"))
                                        reportItem.setDescription(object.getString("description"));
                                    else
                                        reportItem.setDescription("");
                                    reports.add(reportItem);
                                }
                                // Runs only after the whole array parsed. If an item throws
                                // JSONException, earlier items stay in reports and the catch
                                // block sends the change notification.
                                adapter.notifyDataSetChanged();

                            } else {
                                AppUtils.showToast(ReportListActivity.this, getResources().getString(R.string.something_went_wrong));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            AppUtils.showToast(ReportListActivity.this, getResources().getString(R.string.something_went_wrong));
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error shows the no-data view and a toast; reports
                        // keeps whatever it held, which is empty on the first load.
                        progressBar.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                        AppUtils.showToast(ReportListActivity.this, getResources().getString(R.string.something_went_wrong));
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", "" + AppConstants.APP_ID);
                params.put("business_id", "" + AppConstants.BUSINESS_ID);
                params.put("version", sharedPreferences.getString("app_version", ""));
                return params;
            }

        };
        // A 60-second timeout, no retries and a backoff multiplier of 1, so a single timeout goes
        // straight to the error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home first runs the back action and then clicks the cross icon, which hides the search
        // bar and keyboard and clears the search text.
        if (id == android.R.id.home) {
            onBackPressed();
            clearSearchIcon.performClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Send a screen view.
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_Report list");
        // Sent on every resume, so each return to this screen counts as a new screen view, named
        // with the ga_iden prefix plus _Report list.
        analyticsTracker.send(new ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit, including the clear done by the cross icon, so the list always
        // reflects the current search text.
        filterReports(s.toString());
    }
}
