/*
 * Shows the user's credit balance and credit transactions. Each time the screen comes to the
 * front, onResume sends an analytics screen view and reloads the wallet by the email stored in the
 * "userdetail" preferences. The response fills the transactions list that CreditsAdapter shares,
 * sets the total line, and stores the referrer email back into preferences. A loader covers the
 * fetch, and after each parsed response a "no data" text shows whenever the list is empty.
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
import com.raldevo.adapter.CreditsAdapter;
import com.raldevo.model.CreditItem;
import com.raldevo.controller.AppController;
import com.raldevo.controller.DividerItemDecoration;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActvity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    SharedPreferences preferences;
    /**
     * The same list instance is handed to CreditsAdapter. loadWallet changes it in place and then
     * notifies the adapter, so the field must not be reassigned.
     */
    ArrayList<CreditItem> transactions = new ArrayList<>();
    CreditsAdapter creditsAdapter;
    TextView totalCredit, creditDetails, noDataText;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_layout);
        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        // Sent once per creation of this screen, separately from the screen view sent on each
        // resume.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        preferences = getSharedPreferences("userdetail", MODE_PRIVATE);
        initViews();
    }


    private void initViews() {
        noDataText = (TextView) findViewById(R.id.no_data_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Your Credits");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        totalCredit = (TextView) findViewById(R.id.total_credit);
        creditDetails = (TextView) findViewById(R.id.credit_details);
        creditDetails.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps a reference to transactions, which loadWallet fills later.
        creditsAdapter = new CreditsAdapter(this, transactions);

        Drawable horizontalDivider = getResources().getDrawable(R.drawable.recyler_devider);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, horizontalDivider, 8);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(creditsAdapter);

    }

    @Override
    public void onClick(View view) {
        // Only the credit-details link is handled. It opens the screen that explains how credits
        // are earned.
        switch (view.getId()) {
            case R.id.credit_details:

                startActivity(new Intent(WalletActvity.this, HowToEarnCreditsActivity.class));

                break;
            default:
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void loadWallet() {
        // Clearing first keeps a reload from appending onto the previous fetch. Notifying at once
        // drops the stale rows while the loader shows.
        transactions.clear();
        creditsAdapter.notifyDataSetChanged();
        LoaderUtil.show(WalletActvity.this, "Loading...");

        String panditIndexUrl = null;
        try {
            // The stored email is used as the username. It is empty if no user has been saved.
            panditIndexUrl = AppConstants.WALLET_URL + "?username=" + URLEncoder.encode(preferences.getString("email", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppUtils.log("wallet url", panditIndexUrl);
        StringRequest walletReq = new StringRequest(Request.Method.GET, panditIndexUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("status").equalsIgnoreCase("success")) {
                        JSONObject dataObj = new JSONObject(jsonObj.getString("data"));

                        // A missing or JSON-null referrer is stored as "", so readers always find
                        // a string.
                        if (dataObj.has("reffrerEmail") && !dataObj.isNull("reffrerEmail")) {
                            preferences.edit().putString("refere_email", dataObj.getString("reffrerEmail")).apply();
                        } else {
                            preferences.edit().putString("refere_email", "").apply();
                        }
                        // The total is shown only when credit is present, and it is read as an
                        // int. A credit of 250 displays "Total Credits: Rs 250".
                        if (dataObj.has("credit") && !dataObj.isNull("credit")) {
                            totalCredit.setVisibility(View.VISIBLE);
                            totalCredit.setText("Total Credits: Rs " + dataObj.getInt("credit"));
                        }

                        // creditTxs is read as a string and parsed again. Each entry needs
                        // comment, credit and creationTime. A missing key throws, keeps the
                        // entries added so far, and leads to the catch, which refreshes the list
                        // and shows a toast.
                        JSONArray array = new JSONArray(dataObj.getString("creditTxs"));
                        for (int i = 0; i < array.length(); i++) {
                            CreditItem creditItem = new CreditItem();

                            creditItem.setComment(array.getJSONObject(i).getString("comment"));
                            creditItem.setCredit(array.getJSONObject(i).getInt("credit"));
                            creditItem.setCreationTime(array.getJSONObject(i).getLong("creationTime"));

                            transactions.add(creditItem);
                        }

                        creditsAdapter.notifyDataSetChanged();
                    } else {
                        AppUtils.showToast(WalletActvity.this, jsonObj.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    creditsAdapter.notifyDataSetChanged();
                    AppUtils.showToast(WalletActvity.this, getString(R.string.something_went_wrong));
                }
                // This runs after both the success path and the parse-error path. A network error
                // skips it, so the text keeps its previous state.
                if (transactions.size() == 0)
                    noDataText.setVisibility(View.VISIBLE);
                else noDataText.setVisibility(View.GONE);
                LoaderUtil.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the loader. The list stays as cleared at the start of
                // the reload.
                LoaderUtil.dismiss();
            }
        });
        // A 60 s first attempt and one retry that waits 120 s.
        walletReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                1, 1f));
        AppController.getInstance().addToRequestQueue(walletReq);
    }


    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the wallet is fetched again each time.
        tracker.setScreenName("Earn credit");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        loadWallet();
        super.onResume();
    }
}
