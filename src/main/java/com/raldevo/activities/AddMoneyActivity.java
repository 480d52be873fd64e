/*
 * Lets the user top up a wallet: it shows the current balance and a set of preset amounts fetched
 * from the server, and tapping an amount opens RechargePaymentPage with that amount. onCreate
 * reads the user id and time zone from the "userdetail" preferences, then calls setupViews, which
 * binds the views and starts the balance request. It then calls loadAmounts, which starts the
 * amounts request. Both requests go through the Volley queue from AppController with a 6-second
 * timeout and no retries. The stored time zone decides throughout whether values are shown as
 * received with a local prefix, or converted to dollars with the stored "use_rate".
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.model.AmountItem;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wefika.flowlayout.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyActivity extends AppCompatActivity {
    /**
     * Filled in server order by loadAmounts. Each chip's tag is its index in this list, and the
     * click handler uses that index to look the amount back up.
     */
    ArrayList<AmountItem> amounts = new ArrayList<>();
    FlowLayout flowLayout;
    private TextView toolbarTitle;
    private long userId = -1;
    SharedPreferences preferences;
    private String timeZone;
    private TextView walletBalanceView;
    /**
     * Starts at 200 and is overwritten with the tapped chip's amount before RechargePaymentPage
     * opens.
     */
    int selectedAmount = 200;
    private Toolbar toolbar;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_money_activity);
        AppController application = (AppController) getApplication();
        tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        preferences = getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = preferences.getLong("id", -1);
        timeZone = preferences.getString("user_time_zone", "");
        // Views must be bound before either request starts, because both response handlers write
        // into walletBalanceView or flowLayout.
        setupViews();
        loadAmounts();
    }

    private void setupViews() {
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        walletBalanceView = (TextView) findViewById(R.id.wallet_balance);
        toolbarTitle.setText("Add money to your wallet");

        // The balance request starts here, so it is queued before the amounts request that
        // onCreate starts next.
        loadWalletBalance();

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // API to fetch wallet balance
    private void loadWalletBalance() {
        LoaderUtil.show(AddMoneyActivity.this, "Loading");
        String url = null;
        try {
            // Builds GET_WALLET_BALANCE?userId=<id>&pageNo=0&pageSize=0, with each value
            // URL-encoded as UTF-8; with no stored id, userId is -1.
            url = new StringBuilder().append(AppConstants.GET_WALLET_BALANCE).append("?userId=").append(URLEncoder.encode("" + userId, "UTF-8"))
                    .append("&pageNo=").append(URLEncoder.encode("" + 0, "UTF-8"))
                    .append("&pageSize=").append(URLEncoder.encode("" + 0, "UTF-8"))
                    .toString();
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);
        StringRequest request = new StringRequest(Request.Method.GET, url.trim(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The loader is dismissed first in both listeners, so it closes whether or
                        // not parsing succeeds.
                        LoaderUtil.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // The balance line is shown only when "amount" is present and not JSON
                            // null; otherwise its visibility stays as the layout set it.
                            if (object.has("amount") && !object.isNull("amount")) {
                                walletBalanceView.setVisibility(View.VISIBLE);
                                double amount = object.getDouble("amount");

                                // Either name of the Indian zone, in any letter case, shows the
                                // raw amount; any other zone takes the converted branch.
                                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    walletBalanceView.setText("Available Balance: Rs " + amount);
                                } else {
                                    float useRate = preferences.getFloat("use_rate", 0.015512F);
                                    // Converts and rounds to two decimals: multiply by 100, round
                                    // to a long, then divide by 100.00. Example: amount 1000 at
                                    // the fallback rate 0.015512 gives 1551.2, which rounds to
                                    // 1551 and shows as 15.51.
                                    double convertedAmount = amount * useRate * 100;
                                    long b = Math.round(convertedAmount);
                                    double amountD = b / 100.00;
                                    walletBalanceView.setText("Available Balance: $ " + String.valueOf(amountD));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();

                // Token and id headers are read from preferences when the request is sent; a
                // missing token goes out as an empty string and a missing id as -1.
                headers.put("Authorization", preferences.getString(AppConstants.AUTH_TOKEN, ""));
                headers.put("id", "" + preferences.getLong("id", -1));

                return headers;
            }
        };

        int socketTimeout = 6000;//6 seconds
        // A 6000 ms timeout with 0 retries, so each request is tried once and a timeout goes
        // straight to the error listener.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);

    }

    // API to get amount list
    private void loadAmounts() {

        LoaderUtil.show(AddMoneyActivity.this, "Loading");
        // The amounts request sends no auth headers, unlike the balance request.
        String url = AppConstants.GET_RECHARGE_AMOUNTS;
        AppUtils.log("url", url);
        StringRequest request = new StringRequest(Request.Method.GET, url.trim(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        LoaderUtil.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // The "data" field is read as a string and parsed again as an array;
                            // each element must have "id" plus either "amount" or "amountForeign",
                            // depending on the zone.
                            JSONArray array = new JSONArray(object.getString("data"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject amountObject = array.getJSONObject(i);
                                AmountItem amountItem = new AmountItem();
                                amountItem.setId(amountObject.getLong("id"));
                                // Indian zones store the "amount" value and other zones store
                                // "amountForeign", so the list holds one currency's figures.
                                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    amountItem.setAmount(amountObject.getInt("amount"));
                                } else
                                    amountItem.setAmount(amountObject.getInt("amountForeign"));
                                amounts.add(amountItem);
                            }

                            // Chips are built only after the whole array parses. A JSONException
                            // in the first loop skips this loop, so items already added stay in
                            // the list but none appear on screen.
                            for (int i = 0; i < amounts.size(); i++) {
                                int amount = amounts.get(i).getAmount();
                                // Inflated with flowLayout as the parent for layout params but not
                                // attached, because addView attaches it below.
                                View view = LayoutInflater.from(AddMoneyActivity.this).inflate(R.layout.add_money_flowlayout_child, flowLayout, false);
                                TextView price = (TextView) view.findViewById(R.id.tv_price);

                                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    price.setText("+ \u20B9 " + amount);
                                } else {
                                    float useRate = preferences.getFloat("use_rate", 0.015512F);
                                    // Shows the converted value rounded to a whole unit. Example:
                                    // amountForeign 500 at rate 0.015512 gives 7.756, shown as +$
                                    // 8.
                                    price.setText("+$ " + (Math.round(useRate * amount)));
                                }
                                // The tag holds the list index, boxed as an Integer, which onClick
                                // casts back to find the amount.
                                view.setTag(i);
                                flowLayout.addView(view);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectedAmount = amounts.get((int) (v.getTag())).getAmount();
                                        Log.e("amount", "" + selectedAmount);
                                        if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                            Intent intent = new Intent(AddMoneyActivity.this, RechargePaymentPage.class);
                                            // Both branches send the stored list amount, not the
                                            // converted label value, as a Double "amount" extra.
                                            intent.putExtra("amount", Double.valueOf(selectedAmount));
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(AddMoneyActivity.this, RechargePaymentPage.class);
                                            intent.putExtra("amount", Double.valueOf(selectedAmount));
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
            }
        });

        int socketTimeout = 6000;//6 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);

    }

    @Override
    protected void onResume() {
        // The screen view is labelled with ga_iden plus a fixed suffix and is sent on every
        // resume, including the first.
        tracker.setScreenName(getString(R.string.ga_iden) + "_Add money screen" );
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
