/*
 * Shows the signed-in user's cashback records in a list that loads ten at a time from a server,
 * and lets the user delete all of them after a confirmation dialog. onCreate reads saved
 * preferences and wires the views. onResume resets paging and asks for page 0. The scroll listener
 * asks for later pages, and each successful response appends to the shared cashbackItems list that
 * the adapter draws. isLoading gates the scroll listener: it is cleared before each
 * scroll-triggered request and set again only when a response reports more pages or a request
 * fails.
 */
package com.raldevo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.models.CashBackItem;
import com.raldevo.presentation.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.CashBackAdapter;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;

/**
 * Stays the click listener for its own delete icon, so onClick below only needs to check the view
 * id.
 */
public class CashBackActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Kept as a field because the scroll listener reads child count, item count and first visible
     * position from it.
     */
    LinearLayoutManager layoutManager;
    /**
     * The private "userdetail" preferences, read for the user id, auth token, app version and time
     * zone; an absent id reads as -1.
     */
    SharedPreferences prefs;
    private String userTimeZone;
    private RelativeLayout cashbackListLayout;
    private TextView noDataText, totalCashbackText;

    private ImageView deleteIcon;

    private CashBackAdapter adapter;
    /**
     * Scratch values for the scroll check; firstVisibleItem holds the child count and
     * lastVisibleItem holds the first visible position, as assigned in onScrolled.
     */
    int lastVisibleItem;
    int firstVisibleItem, totalItemCount;
    /**
     * True only while another page may be fetched by scrolling; the listener clears it before
     * requesting, so one opening of the gate sends at most one request.
     */
    private boolean isLoading = true;
    private TextView toolbarTitle;
    /**
     * The same list object is passed to the adapter, so every change here is followed by
     * notifyDataSetChanged.
     */
    ArrayList<CashBackItem> cashbackItems = new ArrayList<>();
    /**
     * Zero-based page sent with the next request; it advances only in a success response that
     * reports more pages.
     */
    int pageNumber = 0;
    int totalPages = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_actvity_claim);
        // Prefs must be opened before initViews and onResume, since both requests read headers and
        // ids from it.
        prefs = this.getSharedPreferences("userdetail",Context.MODE_PRIVATE);
        userTimeZone=prefs.getString("user_time_zone","");
        // Runs after setContentView so the finds succeed, and creates the adapter that onResume
        // uses right after.
        initViews();

    }

    private void deleteAllCashback() {
        // Values are joined into the query directly, not URL-encoded as in fetchCashBack; with no
        // stored id the query carries -1.
        String url = AppConstants.DELETE_CASHBACK_URL + "?userId=" + prefs.getLong("id", -1L)+"&appId="+ AppConstants.APP_ID +"&businessId="+ AppConstants.BUSINESS_ID;
        AppUtils.printLog("assign",url);
        // The loader is hidden first thing in both the success and error listeners, so it never
        // stays up after a reply.
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        StringRequest stringReq = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hideLoader();
                        try{
                     JSONObject jsonObject=new JSONObject(response);
                     // Status is compared ignoring case; a reply missing "status" or "reason"
                     // throws JSONException, which is only printed, and the list is left
                     // unchanged.
                     if(jsonObject.getString("status").equalsIgnoreCase("success")){
                         // Reset paging the same way onResume does. The
                         // list is cleared and the adapter notified at once.
                         cashbackItems.clear();
                         adapter.notifyDataSetChanged();
                         pageNumber=0;
                         totalPages=0;
                         isLoading=false;
                         // isLoading was set false just above, so scrolling cannot fire a second
                         // request before this page-0 reply arrives.
                         fetchCashBack();

                     }else{
                         AppUtils.showToast(CashBackActivity.this,jsonObject.getString("reason"));

                     }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the loader is hidden; the list stays as it was
                // and no message is shown.
                LoaderUtil.hideLoader();
            }
        }){

            @Override
            public Map<String, String> getHeaders() {
                // The same five headers are sent by fetchCashBack; the token is sent as stored, or
                // as an empty string when none is saved.
                HashMap<String, String> headersgethead = new HashMap<String, String>();
                headersgethead.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headersgethead.put("id", "" + prefs.getLong("id", -1L));
                headersgethead.put("app_id", "" + AppConstants.APP_ID);
                headersgethead.put("business_id", "" + AppConstants.BUSINESS_ID);
                headersgethead.put("version", prefs.getString("app_version", ""));
                return headersgethead;
            }

        };
        // 60000 ms timeout, 0 retries and backoff multiplier 1.0, so the delete POST is sent once
        // and never repeated by Volley.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(stringReq);

    }

    private void fetchCashBack() {
        String url = null;
        try {
            // pageNumber is read when the URL is built, so the request asks for whichever page the
            // field holds at that moment; page size is fixed at 10.
            url = AppConstants.CASHBACK_LIST_URL + "?userId="
                    + URLEncoder.encode("" + prefs.getLong("id", -1L), "UTF-8") + "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8")+ "&pageSize=" + URLEncoder.encode("10", "UTF-8") +"&pageNumber=" + URLEncoder.encode("" + pageNumber, "UTF-8")+ "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        Log.e("Golden Memebershi URl", url);
        // Sent as GET; the reply is appended to what is already listed, so callers that want a
        // fresh list clear cashbackItems first.
        StringRequest stringReq = new StringRequest(Request.Method.GET, url.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Golden Memebership", response);
                        try {

                                JSONObject jsonObject = new JSONObject(response);
                                Log.e("responce", response);
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    // Required; a missing totalPages throws before paging or the
                                    // list change, leaving both untouched.
                                    totalPages = jsonObject.getInt("totalPages");
                                    // pageNumber is the page just requested, and it advances only
                                    // when the server reports more pages. With totalPages 2, page
                                    // 0 moves it to 1; the response to page 1, the last, then
                                    // turns loading off.
                                    if (totalPages > pageNumber + 1) {
                                        isLoading = true;
                                        Log.e("loading true","" + isLoading);
                                        pageNumber++;
                                    } else {
                                        isLoading = false;
                                    }
                                    // The total is formatted by AppUtils.formatAmount using prefs,
                                    // suffixed with "/-", and passed through Html.fromHtml, so
                                    // markup in the formatted text is rendered.
                                    if (jsonObject.has("totalCashback") && !jsonObject.isNull("totalCashback")) {
                                        cashbackListLayout.setVisibility(View.VISIBLE);
                                        totalCashbackText.setText(Html.fromHtml(AppUtils.formatAmount(jsonObject.getDouble("totalCashback"),prefs) + "/-"));
                                    } else {
                                        cashbackListLayout.setVisibility(View.GONE);
                                    }
                                    // "content" is required; if it is missing, the JSONException
                                    // is caught below after pageNumber and isLoading have already
                                    // been updated.
                                    JSONArray jsonArray = jsonObject.getJSONArray("content");
                                    ArrayList<CashBackItem> tempCashbackItems = new ArrayList<>();
                                    // Each absent or null field gets a default: -1 for amount,
                                    // totalAmount and the ids, an empty string for picture and
                                    // name, 0 for duration and false for claimed.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject cashbackJson = jsonArray.getJSONObject(i);
                                        CashBackItem cashBackItem = new CashBackItem();
                                        if (cashbackJson.has("amount") && !cashbackJson.isNull("amount")) {
                                            cashBackItem.setAmount(cashbackJson.getDouble("amount"));
                                        } else {
                                            cashBackItem.setAmount(-1.0);
                                        }
                                        if (cashbackJson.has("totalAmount") && !cashbackJson.isNull("totalAmount")) {
                                            // getInt drops any fraction, so a totalAmount of 12.7
                                            // is stored as 12.
                                            cashBackItem.setTotalAmount(cashbackJson.getInt("totalAmount"));
                                        } else {
                                            cashBackItem.setTotalAmount(-1);
                                        }
                                        if (cashbackJson.has("id") && !cashbackJson.isNull("id")) {
                                            // id is read with getInt and stored through the same
                                            // setter as the long default -1L.
                                            cashBackItem.setId(cashbackJson.getInt("id"));
                                        } else {
                                            cashBackItem.setId(-1L);
                                        }
                                        if (cashbackJson.has("orderId") && !cashbackJson.isNull("orderId")) {
                                            cashBackItem.setOrderId(cashbackJson.getLong("orderId"));
                                        } else {
                                            cashBackItem.setOrderId(-1L);
                                        }
                                        if (cashbackJson.has("consultantId") && !cashbackJson.isNull("consultantId")) {
                                            cashBackItem.setConsultantId(cashbackJson.getLong("consultantId"));
                                        } else {
                                            cashBackItem.setConsultantId(-1L);
                                        }
                                        if (cashbackJson.has("serviceId") && !cashbackJson.isNull("serviceId")) {
                                            cashBackItem.setServiceId(cashbackJson.getLong("serviceId"));
                                        } else {
                                            cashBackItem.setServiceId(-1L);
                                        }
                                        if (cashbackJson.has("consultantPic") && !cashbackJson.isNull("consultantPic")) {
                                            cashBackItem.setConsultantPic(cashbackJson.getString("consultantPic"));
                                        } else {
                                            cashBackItem.setConsultantPic("");
                                        }
                                        if (cashbackJson.has("consultantName") && !cashbackJson.isNull("consultantName")) {
                                            cashBackItem.setConsultantName(cashbackJson.getString("consultantName"));
                                        } else {
                                            cashBackItem.setConsultantName("");
                                        }
                                        if (cashbackJson.has("callChatDuration") && !cashbackJson.isNull("callChatDuration")) {
                                            cashBackItem.setCallChatDuration(cashbackJson.getInt("callChatDuration"));
                                        } else {
                                            cashBackItem.setCallChatDuration(0);
                                        }
                                        if (cashbackJson.has("isClaimed") && !cashbackJson.isNull("isClaimed")) {
                                            cashBackItem.setClaimed(cashbackJson.getBoolean("isClaimed"));
                                        } else {
                                            cashBackItem.setClaimed(false);
                                        }
                                        tempCashbackItems.add(cashBackItem);
                                    }
                                    // Items are added only after the whole array parses, so a bad
                                    // entry in the middle leaves the list without any of this
                                    // page.
                                    cashbackItems.addAll(tempCashbackItems);
                                    adapter.notifyDataSetChanged();
                                    // Checks the full accumulated list, not this page; an empty
                                    // last page after earlier pages keeps the list and delete icon
                                    // shown.
                                    if (cashbackItems.size() == 0) {
                                        noDataText.setVisibility(View.VISIBLE);
                                        deleteIcon.setVisibility(View.GONE);
                                        cashbackListLayout.setVisibility(View.GONE);
                                    } else{
                                        noDataText.setVisibility(View.GONE);
                                        cashbackListLayout.setVisibility(View.VISIBLE);
                                        deleteIcon.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A non-success status shows the no-data text and hides the
                                    // summary, but leaves already loaded items and the delete icon
                                    // as they were.
                                    noDataText.setVisibility(View.VISIBLE);
                                    cashbackListLayout.setVisibility(View.GONE);
                                }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // pageNumber was not advanced, so reopening the gate lets the next downward scroll
                // ask for the same page again.
                isLoading = true;
                AppUtils.showToast(CashBackActivity.this, getResources().getString(R.string.something_went_wrong));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headersgethead = new HashMap<String, String>();
                headersgethead.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headersgethead.put("id", "" + prefs.getLong("id", -1L));
                headersgethead.put("app_id", "" + AppConstants.APP_ID);
                headersgethead.put("business_id", "" + AppConstants.BUSINESS_ID);
                headersgethead.put("version", prefs.getString("app_version", ""));
                return headersgethead;
            }
        };
        // Same single-attempt, 60-second policy as the delete request.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(stringReq);

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the title is shown in the toolbar's own TextView,
        // set just below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        deleteIcon = (ImageView) findViewById(R.id.delete_iv);
        deleteIcon.setOnClickListener(this);
        toolbarTitle.setText(getResources().getString(R.string.astrogold_claim_cashback));
        noDataText = findViewById(R.id.no_data);
        recyclerView = findViewById(R.id.recycler_view);
        totalCashbackText = findViewById(R.id.totalCasbback);
        cashbackListLayout = findViewById(R.id.casbackList);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CashBackAdapter(this, cashbackItems);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward and sideways scrolls never trigger a page load.
                if (dy > 0) //check for scroll down
                {
                    firstVisibleItem = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (isLoading) {
                        // With 6 rows on screen and first visible position 9 out of 20 items, 6 +
                        // 9 = 15 reaches 20 - 5, so the next page is requested; with a 10-item
                        // first page and 6 rows at position 0, 6 >= 5 fires on the first downward
                        // scroll.
                        if (firstVisibleItem + lastVisibleItem >= totalItemCount - 5) {
                            //Do pagination.. i.e. fetch new data
                            isLoading = false;
                            fetchCashBack();
                        }
                    }
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Opened with the "iden" extra or with a data Uri, back starts MainActivity before
        // finishing; otherwise the activity just finishes. super.onBackPressed still runs
        // afterwards in every case.
        if (getIntent().hasExtra("iden")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if(getIntent().getData()!=null){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else{
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it follows the same MainActivity
        // routing; the result still comes from super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // delete_iv is the only view given this listener in initViews.
        if (v.getId() == R.id.delete_iv) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CashBackActivity.this);
            builder.setMessage("Are you sure you want to permanently delete all your cashback details?");
            // Not cancelable, so back or an outside tap cannot close it; one of the two buttons
            // must be chosen.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The dialog is closed before deleteAllCashback shows its own loader.
                            dialog.cancel();
                            deleteAllCashback();

                        }
                    });
            builder.setNegativeButton(
                    getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }

    }

    @Override
    protected void onResume() {

        // Runs after onCreate and on every return to the screen, so the list is always reloaded
        // from page 0. totalPages of 1 only holds until the reply sets the real value, and
        // isLoading false keeps scrolling from firing a request before that reply.
        pageNumber = 0;
        totalPages = 1;
        isLoading = false;
        // Cleared and the adapter notified, so the list stays empty until the response
        // calls notifyDataSetChanged.
        cashbackItems.clear();
        adapter.notifyDataSetChanged();
        fetchCashBack();
        // super.onResume runs after the page-0 request has been queued.
        super.onResume();
    }
}
