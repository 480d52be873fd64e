/*
 * Shows the signed-in user's wallet balance and a paged list of wallet transactions. The user id,
 * time zone and auth token come from the userdetail preferences. fetchTransactions requests the
 * current page with a Volley GET and appends the parsed rows to the list shared with the adapter.
 * The isLoading flag and currentPage link the scroll listener to the response handler: scrolling
 * near the end starts the next fetch only if the last response said more pages remain. Back always
 * opens MainActivity.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.adapters.WalletTransactionAdapter;
import com.raldevo.models.WalletTransaction;
import com.raldevo.controller.AppController;
import com.raldevo.controller.DividerItemDecoration;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWalletDetails extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared with the adapter; each response appends to it, so rows build up across pages.
     */
    ArrayList<WalletTransaction> transactions = new ArrayList<>();

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    WalletTransactionAdapter transactionAdapter;
    TextView addMoneyButton;
    SharedPreferences prefs;
    TextView totalAmountText;
    TextView noDataText;
    int firstVisibleItem;
    int visibleItemCount;
    int totalItems;
    /**
     * Zero-based page to request next, advanced only when a response reports further pages.
     */
    int currentPage = 0;
    int totalPages = 1;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * True while another page may be fetched. It is cleared before each scroll-triggered fetch so
     * further scrolling starts no second request. It is set again only when a response reports
     * more pages or a request fails.
     */
    private boolean isLoading = true;
    private long userId = -1;
    private String userTimeZone = "";
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_wallet_details);
        AppController application = (AppController) getApplication();
        tracker = application.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        // Sends an analytics event with category Action and action Share each time the screen is
        // created.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory( "Action")
                .setAction("Share")
                .build());

        // The id defaults to -1 and the time zone to an empty string when not stored. Both are
        // read once here, before initViews starts the first fetch.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = prefs.getLong("id", -1);
        userTimeZone = prefs.getString("user_time_zone", "");
        initViews();
    }

    private void initViews() {
        noDataText = (TextView) findViewById(R.id.no_data_text);
        addMoneyButton = (TextView) findViewById(R.id.add_moneybtn);
        addMoneyButton.setOnClickListener(this);
        totalAmountText = (TextView) findViewById(R.id.total_amount);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText(getString(R.string.transactions));
        Drawable divider = getResources().getDrawable(R.drawable.recyler_devider);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        DividerItemDecoration decoration = new DividerItemDecoration(this, divider, 0);
        recyclerView.addItemDecoration(decoration);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        transactionAdapter = new WalletTransactionAdapter(this, transactions);
        recyclerView.setAdapter(transactionAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. When the first visible row's index plus the
                // number of visible rows reaches the item count, the last row is on screen. For
                // example, with 15 items, 6 visible rows starting at row 9 give 15, which triggers
                // the next page.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItems = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (isLoading) {
                        if (visibleItemCount + firstVisibleItem >= totalItems) {
                            isLoading = false;
                            fetchTransactions();
                        }
                    }
                }
            }
        });

        // Requests the first page directly, without waiting for a scroll.
        fetchTransactions();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_moneybtn) {
            startActivity(new Intent(this, AddMoneyActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity and finishes this screen instead of returning to whatever opened it.
        // The toolbar up arrow reaches this through onOptionsItemSelected.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.ga_iden) + "_wallet transaction details");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    private void fetchTransactions() {
        LoaderUtil.show(this, "Loading");
        String fetchMessageURL = null;
        try {
            // Query values are URL-encoded. Each page holds 15 transactions, and pageNo is the
            // zero-based currentPage.
            fetchMessageURL = AppConstants.WALLET_TRANSACTIONS_URL + "?userId=" + URLEncoder.encode(userId + "", "UTF-8") + "&pageNo=" + URLEncoder.encode(currentPage + "", "UTF-8") + "&pageSize=" + URLEncoder.encode("15", "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        AppUtils.log("url",fetchMessageURL);
        // The request carries the headers from getHeaders below and is queued on the app's shared
        // request queue.
        StringRequest postRequest = new StringRequest(Request.Method.GET, fetchMessageURL.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loader is dismissed first, so it closes even when parsing fails.
                LoaderUtil.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Log.e("wallet repsonse", response.toString());
                    totalPages = jsonResponse.getInt("totalPages");

                    // Compares the page count with the page just fetched. With totalPages 3: after
                    // page 0, 3 > 1, so page 1 is next; after page 1, 3 > 2, so page 2 is next;
                    // after page 2, 3 > 3 fails and paging stops.
                    if (totalPages > currentPage + 1) {
                        isLoading = true;
                        Log.e("loading true",""+isLoading);
                        currentPage++;
                    } else {
                        isLoading = false;
                    }
                    // The balance line is shown only when the response carries a non-null amount;
                    // otherwise it keeps its earlier state.
                    if (jsonResponse.has("amount") && !jsonResponse.isNull("amount")) {
                        totalAmountText.setVisibility(View.VISIBLE);
                        double amount = jsonResponse.getDouble("amount");
                        // For either of these two time zone ids the amount is shown as returned,
                        // labelled Rs.
                        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                            totalAmountText.setText(getString(R.string.available_balance) + " Rs " + amount);
                        } else {
                            // For other users the amount is multiplied by the stored use_rate, or
                            // the literal default, and rounded to two decimals. For example,
                            // 123.456 at a rate of 0.5 gives 61.728; Math.round(6172.8) is 6173,
                            // shown as 61.73 with a dollar sign.
                            double useRate = prefs.getFloat("use_rate", (float) 0.015512);
                            amount = (amount * useRate);
                            amount = (double) Math.round(amount * 100) / 100;
                            String convertedAmount = String.valueOf(amount);
                            totalAmountText.setText(getString(R.string.available_balance) + " $ " + convertedAmount);
                        }
                    }
                    // The data array is required. If it is missing, getJSONArray throws and the
                    // catch leaves the list unchanged, though the paging state above was already
                    // updated.
                    JSONArray transactionArray = jsonResponse.getJSONArray("data");
                    ArrayList<WalletTransaction> tempArray = new ArrayList<>();
                    for (int i = 0; i < transactionArray.length(); i++) {
                        JSONObject singleTransaction = transactionArray.getJSONObject(i);
                        WalletTransaction transaction = new WalletTransaction();
                        transaction.setTransactionId(singleTransaction.getString("transactionId"));
                        transaction.setId(singleTransaction.getLong("id"));
                        transaction.setComment(singleTransaction.getString("comment"));
                        transaction.setAmount(singleTransaction.getDouble("transaction"));
                        transaction.setCreationTime(singleTransaction.getLong("creationTime"));
                        // Optional fields get defaults when absent or null: gst becomes 0.0, the
                        // URLs empty strings and the ids -1.
                        if (singleTransaction.has("gst") && !singleTransaction.isNull("gst")) {
                            transaction.setGst(singleTransaction.getDouble("gst"));
                        } else {
                            transaction.setGst(0.0);
                        }
                        // At most one of invoiceId and receiptId is kept. If both are present,
                        // invoiceId wins and receiptId is set to -1.
                        if (singleTransaction.has("invoiceId") && !singleTransaction.isNull("invoiceId")) {
                            transaction.setInvoiceId(singleTransaction.getLong("invoiceId"));
                            transaction.setReceiptId(-1L);
                        } else if (singleTransaction.has("receiptId") && !singleTransaction.isNull("receiptId")) {
                            transaction.setReceiptId(singleTransaction.getLong("receiptId"));
                            transaction.setInvoiceId(-1L);
                        } else {
                            transaction.setInvoiceId(-1L);
                            transaction.setReceiptId(-1L);
                        }
                        if (singleTransaction.has("receiptUrl") && !singleTransaction.isNull("receiptUrl")) {
                            transaction.setReceiptUrl(singleTransaction.getString("receiptUrl"));
                        } else {
                            transaction.setReceiptUrl("");
                        }

                        if (singleTransaction.has("invoiceUrl") && !singleTransaction.isNull("invoiceUrl")) {
                            transaction.setInvoiceUrl(singleTransaction.getString("invoiceUrl"));
                        } else {
                            transaction.setInvoiceUrl("");
                        }
                        tempArray.add(transaction);
                    }

                    // A page's rows are added together and the adapter is then refreshed. The
                    // empty text shows only when no rows have arrived across all pages.
                    transactions.addAll(tempArray);
                    transactionAdapter.notifyDataSetChanged();
                    if (transactions.size() == 0)
                        noDataText.setVisibility(View.VISIBLE);
                    else
                        noDataText.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // After a network error, isLoading is set again, so scrolling retries the same page.
                isLoading = true;
                LoaderUtil.dismiss();
            }
        }) {


            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", prefs.getLong("id", -1) + "");
                return params;
            }
        };
        // Sets a 6000 ms timeout with no retries, so a timeout goes straight to the error
        // listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(postRequest);
    }

}
