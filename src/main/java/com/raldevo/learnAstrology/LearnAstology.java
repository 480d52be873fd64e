/*
 * Fetches the course prices from the server when the screen opens, shows a booking label priced
 * for the user's stored time zone, and opens the intake form with the chosen amount when that
 * label is tapped. onCreate sets up the tracker, reads the time zone and wires the label before
 * calling loadPrice, so the response handler can write to bookingButton. loadPrice's callback
 * overwrites indiaPrice and foreignPrice, which onClick reads later. The same two India time-zone
 * IDs pick the India branch in both places.
 */
package com.raldevo.learnAstrology;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnAstology extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;


    private TextView bookingButton;
    private SharedPreferences prefs;
    private Tracker tracker;

    /**
     * Replaced by the built label text once the prices load.
     */
    String priceText = "";
    /**
     * Empty when no zone is stored, which sends both price checks to the foreign branch.
     */
    private String timeZone = "";
    /**
     * Both hold 10000 until a successful response replaces them, so a tap before loading finishes
     * passes 10000.
     */
    int indiaPrice = 10000, foreignPrice = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_astrolgy);

        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        priceText = getString(R.string.learn_astrology12);
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        timeZone = prefs.getString("user_time_zone", "");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Learn Astrology");
        bookingButton = findViewById(R.id.booking_btn);
        // OR-ing the underline flag into the current flags keeps any flags already set on the
        // label.
        bookingButton.setPaintFlags(bookingButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        bookingButton.setOnClickListener(this);
        loadPrice();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            LearnAstology.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.booking_btn:
                Intent intent = new Intent(this, LeranAstrologyIntakeForm.class);
                // The raw foreign price is passed, not the rate-converted figure that loadPrice
                // shows on the label. The form receives it as a double extra named "amount".
                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                    intent.putExtra("amount", Double.valueOf(indiaPrice));

                } else {
                    intent.putExtra("amount", Double.valueOf(foreignPrice));
                }
                startActivity(intent);
                break;
        }
    }

    public void loadPrice() {
        // The loader is hidden in both the success and the error listener, so every finished
        // request clears it.
        LoaderUtil.showProgress(LearnAstology.this, "Loading");
        String lurl = AppConstants.learningPriceUrl;
        AppUtils.log(lurl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, lurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hideProgress();
                        try {
                            // The expected shape is a status field, then data holding LEARNING
                            // with integer india and foreign fields. A missing key or a non-JSON
                            // body throws JSONException, which leaves the default prices and the
                            // existing label text.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                JSONObject obj = new JSONObject(dataObject.getString("LEARNING"));
                                indiaPrice = obj.getInt("india");
                                foreignPrice = obj.getInt("foreign");
                                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    priceText = "Click here to reserve a seat \n@ just Rs " + indiaPrice;
                                    bookingButton.setText(priceText);
                                } else {
                                    // convert the foreign price with the stored rate, rounded to two decimals
                                    float useRate = prefs.getFloat("use_rate", 0.015512f);
                                    // A float times an int gives a float, which is widened to
                                    // double. Multiplying by 100, rounding and dividing again
                                    // keeps two decimals: a rate of 0.02 and a price of 12345 give
                                    // about 246.9, then 24690, then 246.9.
                                    double priceAmonut = useRate * foreignPrice;
                                    priceAmonut = priceAmonut * 100;
                                    priceAmonut = Math.round(priceAmonut);
                                    priceAmonut = priceAmonut / 100;
                                    // String.valueOf prints no trailing zeros beyond one decimal,
                                    // so 246.9 shows as "246.9" and 155.0 as "155.0".
                                    String amountString = String.valueOf(priceAmonut);
                                    priceText = "Click here to reserve a seat \n@ just $ " + amountString;
                                    bookingButton.setText(priceText);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideProgress();
                AppUtils.handleVolleyError(getApplicationContext(), error);

            }
        });
        // 60-second timeout with one retry and a backoff multiplier of 1, so the timeout does not
        // grow on the retry.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onResume() {
        // Sent on every resume, so coming back from the intake form counts as another screen view.
        tracker.setScreenName(getString(R.string.ga_iden) + "_learn astrology list");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
