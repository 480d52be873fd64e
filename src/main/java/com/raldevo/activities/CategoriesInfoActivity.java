/*
 * Shows the question list for one consultation category chosen by the "from" intent extra, and
 * offers two actions: book a call or ask a question. onCreate reads the stored time zone and
 * category, logs an analytics event, builds the views, then fetches offer fees. The fee callback
 * later rewrites the two action labels, so initViews must run first to bind meetingText and
 * askText. onResume logs a screen view for the same category, and the category code is forwarded
 * to whichever intake screen the user opens.
 */
package com.raldevo.activities;

import android.content.Context;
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
import com.raldevo.adapter.CategoryAdapter;
import com.raldevo.controller.AppController;
import com.raldevo.controller.DividerItemDecoration;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesInfoActivity extends AppCompatActivity implements View.OnClickListener  {

    /**
     * Holds the category's question strings; it stays empty when the "from" code is not 1 to 6, so
     * the list then shows no rows.
     */
    ArrayList<String> categories = new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CategoryAdapter adapter;

    String categoryType;

    TextView meetingText;
    TextView askText;
    TextView headingText;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    SharedPreferences prefs;
    /**
     * Default fees, used only until a successful offer response overwrites them in loadOfferFees.
     */
    double questionFee = 280;
    private double videoCallFee = 699;
    /**
     * Read from preferences with an empty-string default, so an unset zone takes the non-India
     * branch when the ask label is priced.
     */
    String timeZone;
    private Tracker tracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_info_activity);
        prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        timeZone = prefs.getString("user_time_zone", "");
        // May be null if the extra is absent; initViews and onResume call equalsIgnoreCase on it,
        // so a null value throws there.
        categoryType = getIntent().getStringExtra("from");

        AppController application = (AppController) getApplication();
        tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        // Sends one Action/Share event on every creation of this screen, including recreation
        // after a configuration change.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());

        initViews();
        if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {
            loadOfferFees();
        } else {
            loadOfferFees();
        }
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        headingText = (TextView) findViewById(R.id.heading);
        // Each code from 1 to 6 picks a matching toolbar title, heading and string array; any
        // other code leaves the layout's title and heading text as they are.
        if (categoryType.equalsIgnoreCase("1")) {
            toolbarTitle.setText(getString(R.string.categories1));
            headingText.setText("Frequently Asked Questions related to Career and Business Consultation:");
            // The array is copied into a new ArrayList, so the adapter gets a resizable list
            // rather than the fixed-size Arrays.asList view.
            categories = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.categoires1)));
        } else if (categoryType.equalsIgnoreCase("2")) {
            headingText.setText("Frequently Asked Questions related to Marriage Consultation:");
            toolbarTitle.setText(getString(R.string.categories2));
            categories = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.categoires2)));
        } else if (categoryType.equalsIgnoreCase("3")) {
            headingText.setText("Frequently Asked Questions related to Love and Relationship Consultation:");
            toolbarTitle.setText(getString(R.string.categories3));
            categories = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.categoires3)));
        } else if (categoryType.equalsIgnoreCase("4")) {
            headingText.setText("Frequently Asked Questions related to Wealth and Property Consultation:");
            toolbarTitle.setText(getString(R.string.categories4));
            categories = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.categoires4)));
        } else if (categoryType.equalsIgnoreCase("5")) {
            headingText.setText("Frequently Asked Questions related to Education Consultation:");
            toolbarTitle.setText(getString(R.string.categories5));
            categories = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.categoires5)));
        } else if (categoryType.equalsIgnoreCase("6")) {
            headingText.setText("Frequently Asked Questions related to Legal Matters Consultation:");
            toolbarTitle.setText(getString(R.string.categories6));
            categories = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.categoires6)));
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        Drawable divider = getResources().getDrawable(R.drawable.recyler_devider);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(this, divider, 0);
        recyclerView.addItemDecoration(itemDecoration);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must be created after the category branch above, because that branch
        // reassigns categories and the adapter keeps the list it is given here.
        adapter = new CategoryAdapter(this, categories);
        recyclerView.setAdapter(adapter);
        meetingText = (TextView) findViewById(R.id.meetingTV);
        askText = (TextView) findViewById(R.id.ask_astrologer);
        meetingText.setOnClickListener(this);
        askText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.meetingTV:
                Intent callIntent = new Intent(CategoriesInfoActivity.this, CallIntakeFormActivity.class);
                // Forwards the same category code under the "from" key.
                callIntent.putExtra("from", categoryType);
                startActivity(callIntent);
                break;
            case R.id.ask_astrologer:
                // A stored id of -1, the default when no "id" is saved, means no logged-in user,
                // so the login screen opens instead and the category code is not forwarded.
                if (prefs.getLong("id", -1) == -1) {
                    Intent loginIntent = new Intent(CategoriesInfoActivity.this, IntakeLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    Intent questionIntent = new Intent(CategoriesInfoActivity.this, QuestionIntakeFormActvity.class);
                    questionIntent.putExtra("from", categoryType);
                    startActivity(questionIntent);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar up arrow closes the screen; the method still returns the superclass
                // result.
                this.finish();
                break;


        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Reports a screen view named with the same title string initViews used; codes outside 1
        // to 6 send no screen view.
        if (categoryType.equalsIgnoreCase("1")) {
            tracker.setScreenName(getString(R.string.categories1));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if (categoryType.equalsIgnoreCase("2")) {
            tracker.setScreenName(getString(R.string.categories2));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if (categoryType.equalsIgnoreCase("3")) {
            tracker.setScreenName(getString(R.string.categories3));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if (categoryType.equalsIgnoreCase("4")) {
            tracker.setScreenName(getString(R.string.categories4));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if (categoryType.equalsIgnoreCase("5")) {
            tracker.setScreenName(getString(R.string.categories5));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if (categoryType.equalsIgnoreCase("6")) {
            tracker.setScreenName(getString(R.string.categories6));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        super.onResume();
    }


    /**
     * Requests QUESTION offer fees for the user's time zone and email with a GET through the
     * shared app request queue. On a "success" status it stores both fees and relabels the two
     * buttons; any other status returns early, leaving the default fees and the layout text.
     */
    public void loadOfferFees() {

        // Time zone, email and offer type are URL-encoded.
        String url = AppConstants.OFFER_URL + "?timezone=" + URLEncoder.encode(timeZone) + "&email=" + URLEncoder.encode(prefs.getString("email", "")) + "&offerType=" + URLEncoder.encode("QUESTION");
        Log.e("url offer", url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.getString("status").equalsIgnoreCase("success")) {
                        return;
                    } else {
                        // videoCallFee is assigned before questionFee is read, so a response
                        // missing questionFee throws JSONException after the video fee has changed
                        // but before any label is updated.
                        videoCallFee = json.getDouble("videoCallFee");
                        questionFee = json.getDouble("questionFee");
                        // The cast truncates, so for example 699.9 shows as 699.
                        meetingText.setText("TALK TO ASTROLOGER\n" + "for 30 min @ \u20B9 " + (int) videoCallFee);
                        // Indian time zones show the rupee fee directly; every other zone shows a
                        // dollar amount converted below.
                        if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                            askText.setText("ASK THE ASTROLOGER\n" + "@ \u20B9 " + (int) questionFee);
                        } else {
                            // Multiplies the truncated rupee fee by the stored use_rate, or
                            // 0.015512 when none is saved, then rounds to two decimals: 280 gives
                            // about 4.34336, times 100 is 434.336, which rounds to 434 and shows
                            // as 4.34.
                            double answerCharges = prefs.getFloat("use_rate", 0.015512f) * (int) questionFee;
                            answerCharges = Math.round(answerCharges * 100) / 100.0d;
                            String fee = String.valueOf(answerCharges);
                            askText.setText("ASK THE ASTROLOGER\n" + "@ $ " + fee);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go to the shared handler; the labels and default fees stay unchanged.
                AppUtils.handleVolleyError(CategoriesInfoActivity.this.getApplicationContext(), error);
            }
        });
        // Sets a 60-second timeout, one retry and a backoff multiplier of 1.0, so the retry also
        // waits up to 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }
}
