/*
 * Shows one pooja's type, price and description, fetched from the server by id, and passes the
 * price and type on to the intake form. onCreate reads the saved time zone and the "id" extra.
 * initViews then wires the toolbar and the order button and starts loadPoojaDetails. Its response
 * callback fills the views and stores priceInr or priceForeign and poojaType, which onClick later
 * reads. Users in an Indian time zone see the rupee price and everyone else sees the foreign price
 * scaled by a stored rate. Placing an order opens the login screen when no user id is saved.
 */
package com.raldevo.onlinePooja;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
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
import com.raldevo.activities.IntakeLoginActivity;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class PoojaDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences preferences;
    String timeZone;
    /**
     * -1 is used when the launching intent has no long "id" extra, and it is then sent in the
     * query as is.
     */
    long poojaId = -1;
    String poojaType = "";

    private TextView poojaTypeView, priceView, descriptionView, placeOrderView;
    /**
     * Both prices are set only by a successful response and stay 0 until then, so a tap on place
     * order before loading finishes passes 0 to the form.
     */
    double priceInr = 0;
    double priceForeign = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pooja_deatails_activity);
        preferences = getSharedPreferences("userdetail", MODE_PRIVATE);
        timeZone = preferences.getString("user_time_zone", "");
        poojaId = getIntent().getLongExtra("id", -1);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // -----------setting toolbar as actionBar---------
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTV = (TextView) findViewById(R.id.toolbarTV);
        toolbarTV.setText("Pooja Details");
        poojaTypeView = (TextView) findViewById(R.id.pooja_type);
        priceView = (TextView) findViewById(R.id.pooja_price);
        descriptionView = (TextView) findViewById(R.id.pooja_desc);
        placeOrderView = (TextView) findViewById(R.id.place_order);
        placeOrderView.setOnClickListener(this);
        loadPoojaDetails();
    }

    private void loadPoojaDetails() {
        LoaderUtil.show(this, "Please wait...");
        // For example, id 42 gives POOJA_DETAILS_URL + "?id=42".
        String url = AppConstants.POOJA_DETAILS_URL + "?id=" + poojaId;
        Log.e("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        // getString returns the value's text and it is parsed again, so this works
                        // whether "data" arrives as a nested object or as a JSON-encoded string.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        // Either zone id for Indian time is accepted, matched without regard to
                        // case. onClick repeats the same test to choose which stored price to send
                        // on.
                        if ((timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata"))) {
                            if (data.has("price") && !data.isNull("price")) {
                                int poojaPrice = data.getInt("price");
                                priceInr = data.getInt("price");
                                priceView.setText("Rs: " + poojaPrice);
                            } else {
                                priceView.setText("Rs: " + 0);
                            }
                        } else {
                            if (data.has("priceForeign") && !data.isNull("priceForeign")) {
                                int poojaPrice = data.getInt("priceForeign");
                                // The conversion rate comes from the "use_rate" preference, with a
                                // built-in fallback when it was never saved.
                                float rate = preferences.getFloat("use_rate", 0.015512f);
                                double poojaValue = rate * poojaPrice;
                                // Multiplying by 100, rounding and dividing by 100 rounds to two
                                // decimals. With rate 0.5 and price 3, 1.5 becomes 150.0, rounds
                                // to 150 and gives back 1.5, shown as "$ 1.5" because
                                // String.valueOf adds no trailing zero.
                                poojaValue = poojaValue * 100;
                                long priceRound = Math.round(poojaValue);
                                double final_pooja_value = (double) priceRound / 100;
                                String pooja_value = String.valueOf(final_pooja_value);
                                priceView.setText("$ " + pooja_value);
                                // The raw server value is stored, not the converted amount shown
                                // on screen.
                                priceForeign = data.getInt("priceForeign");
                            } else {
                                priceView.setText("$ " + 0);
                            }
                        }

                        if (data.has("type") && !data.isNull("type")) {
                            poojaTypeView.setText(data.getString("type"));
                            // If "type" is missing, poojaType keeps its initial empty string.
                            poojaType = data.getString("type");
                        } else {
                            poojaTypeView.setText("");
                        }

                        if (data.has("description") && !data.isNull("description")) {
                            descriptionView.setText(data.getString("description"));
                        } else {
                            descriptionView.setText("");
                        }

                    } else {
                        // A non-success status shows the server's "reason". If that key is
                        // missing, a JSONException is thrown and caught below.
                        AppUtils.showMessage(PoojaDetailsActivity.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException e) {
                    // On a parse failure the views keep their layout defaults and only a stack
                    // trace is printed.
                    LoaderUtil.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                // Only a network or HTTP error disables ordering. A non-success status or a parse
                // failure leaves the button enabled.
                placeOrderView.setEnabled(false);
                AppUtils.showMessage(PoojaDetailsActivity.this, getString(R.string.something_went_wrong));
            }
        });
        // Sets a 60-second timeout with zero retries and a backoff multiplier of 1.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(60000, 0, 1.0f)));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.place_order:
                // A saved id of -1, the default, means no user is logged in.
                if (preferences.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                } else {
                    Intent intent = new Intent(PoojaDetailsActivity.this, PoojaIntakeForm.class);
                    if ((timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata"))) {
                        intent.putExtra("price", priceInr);
                    } else {
                        intent.putExtra("price", priceForeign);
                    }
                    intent.putExtra("type", poojaType);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves the same as the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
