/*
 * Shows the details of one past call order and lets the user rate and review it. onCreate reads
 * the order id from the launching intent, bindViews looks up the views and opens the "userdetail"
 * preferences, then loadCallDetails fetches the order with a GET request and fills the views from
 * the JSON reply. The rating bar listener and the review box feed the rating and reviewContent
 * fields, which onClick checks before submitReview posts them with the order id. Both requests
 * send the same Authorization and id headers read from those preferences, so bindViews has to run
 * before either request is queued.
 */
package com.raldevo.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, which bindViews registers only on the submit review button.
 */
public class CallHistroyDetailsActivty extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView orderDateTime, phoneNumber;
    TextView durationText, totalDeductionText, problemArea,
            nameText, emailText, consultantNameText, dobText, phoneText, commentText, pricePerMinuteText,
            callType, placeOfBirthText, partnerNameText, partnerDobText, partnerPlaceText, partnerHeading;
    ImageView editButton;

    private Tracker tracker;
    private ScrollView mainLayout;
    /**
     * Holds -1 when the intent carries no "order_id" extra, and that value is still sent as the id
     * query parameter.
     */
    long orderId;
    SharedPreferences preferences;
    /**
     * timeZone is read once in bindViews and is empty when nothing is stored.
     * partnerDateOfBirthValue keeps the partner date so the time-of-birth branch can append to it.
     */
    String timeZone, partnerDateOfBirthValue = "";
    RatingBar ratingBar;
    EditText reviewEditText;
    /**
     * Holds the last value reported by the rating bar listener. onClick treats 0 as no rating.
     */
    float rating = 0;
    String reviewContent = "", userName;
    CardView ratingReviewCard;
    TextView submitReviewButton;
    /**
     * Both start at 0 and keep that value when the reply lacks the matching field.
     */
    double pricePerMinute = 0, totalPrice = 0;
    TextView occupationText, maritalStatusText, reviewText;
    RelativeLayout reviewEditLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history_details);
        // The id must be read before loadCallDetails runs, because the request URL is built from
        // it.
        orderId = getIntent().getLongExtra("order_id", -1);
        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);

        // Sends one event hit, with category Action and action Share, each time the activity is
        // created.
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("Action")
            .setAction("Share")
            .build());

        // bindViews must come first, because loadCallDetails and its reply handler use
        // preferences, timeZone and the bound views.
        bindViews();
        loadCallDetails();

    }

    /**
     * Looks up every view, wires the edit, submit and rating listeners, and reads the stored time
     * zone that later picks the currency shown for prices.
     */
    private void bindViews() {
        reviewText = (TextView) findViewById(R.id.review_tv);
        ratingReviewCard = (CardView) findViewById(R.id.rating_review_card);
        maritalStatusText = (TextView) findViewById(R.id.marital_status);
        occupationText = (TextView) findViewById(R.id.occupationTv);
        editButton = (ImageView) findViewById(R.id.edit_btn);
        reviewEditLayout = (RelativeLayout) findViewById(R.id.review_edit_rl);

        // The edit icon swaps the read-only review row for the editable box and submit button, so
        // an existing review can be rewritten and sent again.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewEditLayout.setVisibility(View.GONE);
                reviewEditText.setVisibility(View.VISIBLE);
                submitReviewButton.setVisibility(View.VISIBLE);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the default title because the toolbarTV text view shows it instead. The up arrow
        // is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        durationText = (TextView) findViewById(R.id.duration);
        toolbarTitle.setText(getString(R.string.call_details));
        orderDateTime = (TextView) findViewById(R.id.order_date_time);
        nameText = (TextView) findViewById(R.id.nameET);
        problemArea = (TextView) findViewById(R.id.problem_area);
        dobText = (TextView) findViewById(R.id.dobET);
        partnerDobText = (TextView) findViewById(R.id.pdobET);
        partnerNameText = (TextView) findViewById(R.id.pnameET);
        callType = (TextView) findViewById(R.id.call_type);
        placeOfBirthText = (TextView) findViewById(R.id.placeOfBirthET);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        partnerPlaceText = (TextView) findViewById(R.id.ppobET);
        partnerHeading = (TextView) findViewById(R.id.partnet_heading);
        commentText = (TextView) findViewById(R.id.comment_area);
        totalDeductionText = (TextView) findViewById(R.id.totaldeduction);
        pricePerMinuteText = (TextView) findViewById(R.id.price_per_minute);
        consultantNameText = (TextView) findViewById(R.id.consultantName);
        emailText = (TextView) findViewById(R.id.emailET);
        phoneText = (TextView) findViewById(R.id.phoneET);
        mainLayout = (ScrollView) findViewById(R.id.mainLayout);
        preferences = getSharedPreferences("userdetail", MODE_PRIVATE);
        // An empty value here sends the price display into the dollar branch.
        timeZone = preferences.getString("user_time_zone", "");

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        reviewEditText = (EditText) findViewById(R.id.reviewet);
        submitReviewButton = (TextView) findViewById(R.id.submit_review);
        submitReviewButton.setOnClickListener(this);

        // The listener only copies the value into rating. Nothing is sent until the submit button
        // is pressed.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                Log.e("value", "" + v);
                rating = v;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // A submit is refused only when both the rating and the trimmed text are empty. With text
        // and no stars the rating sent is 5, and with stars and no text an empty review is sent.
        if (v.getId() == R.id.submit_review) {
            reviewContent = reviewEditText.getText().toString().trim();
            if (rating == 0 && TextUtils.isEmpty(reviewContent)) {
                AppUtils.showToast(this, "Please rate and provide feedback");
            } else {
                reviewContent = reviewEditText.getText().toString().trim();
                // Example: text "Good call" with rating 0 submits rating 5.
                if (rating == 0) rating = 5;
                submitReview();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a loader, GETs the order by id and, on a success status, makes the scroll view visible
     * and fills each section. Missing or null optional fields are blanked or hidden. A
     * JSONException stops the filling at the point where it is thrown and is only printed.
     */
    private void loadCallDetails() {
        LoaderUtil.show(this, "Loading");
        // Example: orderId 42 gives CALL_DETAILS_URL followed by "?id=42".
        String url = AppConstants.CALL_DETAILS_URL + "?id=" + orderId;
        AppUtils.log("url", url);
        StringRequest jsonArrayRequest = new StringRequest(
            Request.Method.GET, url.trim(),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The loader is dismissed before parsing, so it also closes when parsing
                    // throws.
                    LoaderUtil.dismiss();
                    try {
                        JSONObject resp = new JSONObject(response);
                        Log.e("call details", response.toString());
                        if (resp.getString("status").equalsIgnoreCase("success")) {
                            mainLayout.setVisibility(View.VISIBLE);
                            // The data object is parsed again from its string form.
                            JSONObject dataJsonObj = new JSONObject(resp.getString("data"));
                            // A rating of 0, or no rating, enables the submit button. Any other
                            // value only sets the bar, and the button's enabled state is left as
                            // it was.
                            if (dataJsonObj.has("rating") && !dataJsonObj.isNull("rating")) {
                                if (dataJsonObj.getInt("rating") == 0) {
                                    submitReviewButton.setEnabled(true);
                                    submitReviewButton.setClickable(true);
                                } else {
                                    ratingBar.setRating(Float.valueOf(dataJsonObj.getInt("rating")));
                                }
                            } else {
                                submitReviewButton.setEnabled(true);
                                submitReviewButton.setClickable(true);
                            }
                            // reviewPublic fills both the editable box and the read-only text
                            // below.
                            if (dataJsonObj.has("reviewPublic") && !dataJsonObj.isNull("reviewPublic"))
                                reviewEditText.setText(dataJsonObj.getString("reviewPublic"));
                            else {
                                reviewEditText.setText("");
                            }
                            if (dataJsonObj.has("reviewPublic") && !dataJsonObj.isNull("reviewPublic")) {
                                reviewText.setText(dataJsonObj.getString("reviewPublic"));
                            } else {
                                reviewText.setText("");
                            }
                            // A non-empty review shows the read-only row with its edit icon and
                            // hides the box and button. An empty or missing review shows the box
                            // and button instead. In the empty-string branch reviewEditLayout
                            // keeps the visibility it already had.
                            if (dataJsonObj.has("reviewPublic") && !dataJsonObj.isNull("reviewPublic")) {
                                if (dataJsonObj.getString("reviewPublic").isEmpty()) {
                                    reviewEditText.setVisibility(View.VISIBLE);
                                    submitReviewButton.setVisibility(View.VISIBLE);
                                } else {
                                    reviewEditText.setVisibility(View.GONE);
                                    submitReviewButton.setVisibility(View.GONE);
                                    reviewEditLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                reviewEditText.setVisibility(View.VISIBLE);
                                submitReviewButton.setVisibility(View.VISIBLE);
                                reviewEditLayout.setVisibility(View.GONE);
                            }

                            if (dataJsonObj.has("dateTime") && !dataJsonObj.isNull("dateTime")) {
                                orderDateTime.setText(dataJsonObj.getString("dateTime"));
                            } else {
                                orderDateTime.setText("");
                            }

                            // Example: durationInMin 12 shows "Duration: 12 minutes". Without the
                            // field the row is hidden.
                            if (dataJsonObj.has("durationInMin") && !dataJsonObj.isNull("durationInMin")) {
                                durationText.setText("Duration: " + dataJsonObj.getLong("durationInMin") + " minutes");
                                durationText.setVisibility(View.VISIBLE);
                            } else {
                                durationText.setText("0 minutes");
                                durationText.setVisibility(View.GONE);
                            }

                            // The price is read with getDouble and is printed as a double, for
                            // example 50 shows as "50.0".
                            if (dataJsonObj.has("pricePerMinute") && !dataJsonObj.isNull("pricePerMinute")) {
                                pricePerMinute = dataJsonObj.getDouble("pricePerMinute");
                            }
                            if (dataJsonObj.has("totalPriceSpent") && !dataJsonObj.isNull("totalPriceSpent")) {
                                totalPrice = dataJsonObj.getDouble("totalPriceSpent");
                            }


                            // Users whose stored zone is one of these two names see the server
                            // amounts unchanged, in rupees. Every other zone, including an empty
                            // one, sees converted dollar amounts.
                            if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                pricePerMinuteText.setText("Price: Rs " + pricePerMinute + "/minute");
                                totalDeductionText.setText("Total deduction: Rs " + totalPrice);

                            } else {
                                // convert rupee amounts to dollars with the stored rate, rounded to two decimals
                                double PriceInDollar = preferences.getFloat("use_rate", (float) 0.015512) * pricePerMinute;
                                // Multiplying by 100, rounding and dividing by 100 keeps two
                                // decimals. Example: a rate of 0.02 and a price of 35 give 0.7,
                                // shown as "0.7" because String.valueOf does not pad zeros.
                                PriceInDollar = PriceInDollar * 100;
                                PriceInDollar = Math.round(PriceInDollar);
                                PriceInDollar = PriceInDollar / 100;


                                pricePerMinuteText.setText("Price: $ " + String.valueOf(PriceInDollar) + "/minute");

                                // The total gets the same rounding. Example: a rate of 0.02 and a
                                // total of 250 give 5.0.
                                double perMinuteDollarPrice = preferences.getFloat("use_rate", (float) 0.015512) * totalPrice;
                                perMinuteDollarPrice = perMinuteDollarPrice * 100;
                                perMinuteDollarPrice = Math.round(perMinuteDollarPrice);
                                perMinuteDollarPrice = perMinuteDollarPrice / 100;
                                totalDeductionText.setText("Total deduction: $ " + String.valueOf(perMinuteDollarPrice));


                            }

                            // getString throws JSONException when userEmail is absent, which ends
                            // this handler before the consultant and intake sections are filled.
                            emailText.setText("Email: " + dataJsonObj.getString("userEmail"));

                            if (dataJsonObj.has("consultantName") && !dataJsonObj.isNull("consultantName")) {
                                consultantNameText.setText("Expert Name: " + dataJsonObj.getString("consultantName"));
                            } else {
                                consultantNameText.setText("");
                            }


                            // userCallIntake holds the caller's intake details as a nested object.
                            // Without it, none of the intake views are changed.
                            if (dataJsonObj.has("userCallIntake") && !dataJsonObj.isNull("userCallIntake")) {

                                JSONObject callDetails = new JSONObject(dataJsonObj.getString("userCallIntake"));

                                String countrycode = "";
                                String mobileno = "";
                                if (callDetails.has("countrycode") && !callDetails.isNull("countrycode")) {
                                    countrycode = callDetails.getString("countrycode");
                                }else{
                                    countrycode = "";
                                }


                                // Example: countrycode "+1" and mobile "5550100" show "Mobile No:
                                // +1 5550100". With no mobile, only the code is shown.
                                if (callDetails.has("mobile") && !callDetails.isNull("mobile")) {
                                    mobileno = callDetails.getString("mobile");
                                    mobileno = countrycode + " " + mobileno;
                                } else {
                                    mobileno = countrycode;
                                }

                                phoneText.setText("Mobile No: " + mobileno);

                                if (callDetails.has("placeOfBirth") && !callDetails.isNull("placeOfBirth")) {
                                    if (callDetails.getString("placeOfBirth").equalsIgnoreCase("")) {
                                        placeOfBirthText.setVisibility(View.GONE);
                                    } else {
                                        placeOfBirthText.setVisibility(View.VISIBLE);
                                        placeOfBirthText.setText("Place of Birth: " + callDetails.getString("placeOfBirth"));
                                    }
                                } else {
                                    placeOfBirthText.setVisibility(View.GONE);
                                }

                                if (callDetails.has("comment") && !callDetails.isNull("comment")) {
                                    if (callDetails.getString("comment").equalsIgnoreCase("")) {
                                        commentText.setVisibility(View.GONE);
                                    } else {
                                        commentText.setVisibility(View.VISIBLE);
                                        commentText.setText("Comment: " + callDetails.getString("comment"));
                                    }
                                } else {
                                    commentText.setVisibility(View.GONE);
                                }

                                // The partner rows are hidden only when their value is an empty
                                // string. An absent key leaves the row as it was. The partner
                                // heading appears once any partner field is non-empty.
                                if (callDetails.has("partnername") && !callDetails.isNull("partnername")) {
                                    if (callDetails.getString("partnername").equalsIgnoreCase("")) {
                                        partnerNameText.setVisibility(View.GONE);
                                    } else {
                                        partnerNameText.setVisibility(View.VISIBLE);
                                        partnerHeading.setVisibility(View.VISIBLE);
                                        partnerNameText.setText("Name: " + callDetails.getString("partnername"));
                                    }
                                }

                                if (callDetails.has("partnerdob") && !callDetails.isNull("partnerdob")) {
                                    if (callDetails.getString("partnerdob").equalsIgnoreCase("")) {
                                        partnerDobText.setVisibility(View.GONE);
                                    } else {
                                        partnerHeading.setVisibility(View.VISIBLE);
                                        partnerDobText.setVisibility(View.VISIBLE);
                                        // Kept in the field so the time-of-birth branch below can
                                        // extend it.
                                        partnerDateOfBirthValue = callDetails.getString("partnerdob");
                                        partnerDobText.setText("Date of Birth: " + partnerDateOfBirthValue);
                                    }
                                }
                                if (callDetails.has("partnerplaceofbirth") && !callDetails.isNull("partnerplaceofbirth")) {
                                    if (callDetails.getString("partnerplaceofbirth").equalsIgnoreCase("")) {
                                        partnerPlaceText.setVisibility(View.GONE);
                                    } else {
                                        partnerHeading.setVisibility(View.VISIBLE);
                                        partnerPlaceText.setVisibility(View.VISIBLE);
                                        partnerPlaceText.setText("Place of Birth: " + callDetails.getString("partnerplaceofbirth"));
                                    }
                                }

                                // An empty time hides the date-of-birth row only when no partner
                                // date was shown just above.
                                if (callDetails.has("partnertimeofbirth") && !callDetails.isNull("partnertimeofbirth")) {
                                    if (callDetails.getString("partnertimeofbirth").equalsIgnoreCase("")) {
                                        if (partnerDateOfBirthValue.isEmpty()) {
                                            partnerDobText.setVisibility(View.GONE);
                                        }
                                    } else {

                                        partnerDobText.setVisibility(View.VISIBLE);
                                        // Example: partnerdob "01-02-1990" and partnertimeofbirth
                                        // "10:30" show "Date of Birth: 01-02-1990, 10:30". With no
                                        // date, only the time is shown.
                                        partnerDateOfBirthValue = partnerDateOfBirthValue.isEmpty()
                                            ? callDetails.getString("partnertimeofbirth")
                                            : partnerDateOfBirthValue + ", " + callDetails.getString("partnertimeofbirth");
                                        partnerDobText.setText("Date of Birth: " + partnerDateOfBirthValue);
                                    }
                                }

                                // name and dob are read with no presence check. getString throws
                                // if either is missing, which skips the marital status and
                                // occupation rows.
                                nameText.setText("Name: " + callDetails.getString("name"));
                                userName = callDetails.getString("name");
                                dobText.setText("Date of Birth: " + callDetails.getString("dob"));
                                // A value that is blank after trimming hides the row, just as a
                                // missing or null key does.
                                if (callDetails.has("maritialStatus") && !callDetails.isNull("maritialStatus")) {
                                    if (!callDetails.getString("maritialStatus").trim().isEmpty()) {
                                        maritalStatusText.setText("Marital status: " + callDetails.getString("maritialStatus"));
                                        maritalStatusText.setVisibility(View.VISIBLE);
                                    } else {
                                        maritalStatusText.setVisibility(View.GONE);
                                    }
                                } else {
                                    maritalStatusText.setVisibility(View.GONE);
                                }

                                if (callDetails.has("occupation") && !callDetails.isNull("occupation")) {
                                    if (!callDetails.getString("occupation").trim().isEmpty()) {
                                        occupationText.setText("Occupation: " + callDetails.getString("occupation"));
                                        occupationText.setVisibility(View.VISIBLE);
                                    } else {
                                        occupationText.setVisibility(View.GONE);
                                    }
                                } else {
                                    occupationText.setVisibility(View.GONE);
                                }

                            }

                        } else {
                            // Any status other than success leaves the main layout as it was and
                            // shows a generic toast.
                            AppUtils.showToast(CallHistroyDetailsActivty.this, "Something went wrong");

                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed. The loader is already closed and no
                        // message is shown.
                        e.printStackTrace();

                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the dialog is dismissed and a toast is shown.
                    LoaderUtil.dismiss();
                    AppUtils.showToast(CallHistroyDetailsActivty.this, "Something went wrong");

                }
            }) {
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", preferences.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", "" + preferences.getLong("id", -1));

                return params;
            }


        };
        // Sets a 6000 ms timeout with zero retries, so a slow reply goes straight to the error
        // listener. The backoff multiplier has no effect when there are no retries.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
            6000,
            0,
            1.0F));

        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }


    @Override
    public void onBackPressed() {
        // Finishes the activity before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Reports a screen view each time the activity comes to the foreground. The screen name is
        // the ga_iden string plus a fixed suffix.
        tracker.setScreenName(getString(R.string.ga_iden) + "_call history details");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();

    }


    /**
     * Posts the current reviewContent and rating as query parameters, together with the order id
     * and a fixed service type of CALLING. The rating is cast to int, so 3.5 stars send 3. On
     * success the read-only row replaces the edit box and shows the submitted text.
     */
    public void submitReview() {

        LoaderUtil.show(this, "Loading...");
        String url = null;
        try {
            // URLEncoder escapes reserved characters and turns spaces into plus signs, so "very
            // good" becomes "very+good". UTF-8 is a charset Java always supports, so encoding by
            // that name does not throw.
            url = AppConstants.ADD_REVIEW_URL
                + "?orderId=" + orderId
                + "&review=" + URLEncoder.encode(reviewContent, "UTF-8")
                + "&serviceType=" + URLEncoder.encode("CALLING", "UTF-8")
                + "&rating=" + URLEncoder.encode("" + ((int) rating), "UTF-8");

        } catch (UnsupportedEncodingException e) {
        }

        Log.e("url", url);
        StringRequest jor = new StringRequest(
            Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LoaderUtil.dismiss();
                    try {
                        JSONObject resp = new JSONObject(response);
                        if (resp.getString("status").equalsIgnoreCase("success")) {
                            AppUtils.showToast(CallHistroyDetailsActivty.this, getString(R.string.thank_review));
                            reviewEditLayout.setVisibility(View.VISIBLE);
                            reviewEditText.setVisibility(View.GONE);
                            submitReviewButton.setVisibility(View.GONE);
                            // An empty review shows the no_review string instead of a blank row.
                            if (reviewContent.isEmpty()) {
                                reviewText.setText(getString(R.string.no_review));
                            } else {
                                reviewText.setText(reviewContent);
                            }

                        } else {
                            // On failure the server's reason text is shown as a toast. A reply
                            // without a reason throws, and the exception is only printed.
                            AppUtils.showToast(CallHistroyDetailsActivty.this, resp.getString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error is logged and the loader is closed. No toast is shown, and
                    // the form stays as it was, so the user can submit again.
                    AppUtils.log("voller error", error.toString());
                    LoaderUtil.dismiss();

                }
            }) {
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", preferences.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", "" + preferences.getLong("id", -1));

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jor);
    }

}
