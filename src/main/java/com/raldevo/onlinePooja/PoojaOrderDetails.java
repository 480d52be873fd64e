/*
 * Shows one pooja order's details and lets the user rate it. onCreate reads the order id from the
 * launching intent, binds the views in initViews and calls loadPoojaDetails, which GETs the order
 * and fills each section from the JSON reply; when launched with source "con" it also shows an
 * instruction dialog that blocks the screen. A rating-bar change opens a store-rating popup for
 * exactly 5 stars and a comment dialog for any other value. Their buttons call
 * submitRatingAndDismiss, submitReview or submitStoredReview, which POST to one rating endpoint
 * and share the rating, review and reportId fields. The ratedOnce flag decides whether a rating
 * change shows its dialog, so loadPoojaDetails must set it before pushing a saved rating into the
 * bar.
 */
package com.raldevo.onlinePooja;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.activities.OrderHistoreyActivity;
import com.raldevo.R;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.DateUtils;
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
 * Holds the view references, the values parsed from the order reply and the rating state that the
 * network callbacks and dialog buttons read and write.
 */
public class PoojaOrderDetails extends AppCompatActivity implements View.OnClickListener {

    /**
     * Installed as the support action bar in initViews; its built-in title is hidden so mTitle
     * shows the screen heading instead.
     */
    private Toolbar topToolbar;
    /**
     * Header TextView in Toolbar
     */
    private TextView mTitle, cancelBtn;
    /**
     * Google Analytics object
     */
    private Tracker analyticsTracker;

    /**
     * phoneET is shown only when the reply carries a non-empty mobile number.
     */
    private TextView orderStatus, order_date_time, phoneET;
    /**
     * Root scroll container; it is made visible only after the order request returns status
     * "success".
     */
    private ScrollView mainLayout;

    /**
     * Payment summary views, filled from the optional poojaPayment object; gst and mrp fall back
     * to a bare "0" without the "Rs: " prefix.
     */
    TextView totalAmount, totalPayableAmount, consultDiscount;
    /**
     * Customer, partner, answer and consultant views; most are hidden or shown depending on
     * whether the matching key is present, non-null and non-empty.
     */
    TextView nameView, dobView, couponCode, placeOfBirthView, reportView, answerView, partnerNameView, partnerDobView, partnerPobView, partnerHeading, questionDate, answerDate, astrologerName, creditPoints;
    /**
     * partnerDob collects the partner's birth date and then gets the time of birth appended;
     * launchSource is the "iden" intent extra and may be null when the extra is absent.
     */
    String partnerDob = "", instructionText = "", launchSource = "";
    /**
     * Fallback credit value shown when the reply has no poojaPayment object or no credits entry.
     */
    int defaultCredits = 0;
    /**
     * Shared preference
     */
    SharedPreferences userPrefs;

    /**
     * Set to true when the order reply contains a non-null reportAnswer object.
     */
    boolean hasReportAnswer = false;
    LinearLayout ratingLayout;
    TextView reviewView;
    /**
     * rating bar
     */
    private RatingBar ratingBar;
    /**
     * Last value reported by the rating bar; it is cast to int when sent, so 4.5 stars are posted
     * as rating=4.
     */
    float rating = 0.0f;
    // Rating dialogs are shown only once this is set; skips the change caused by loading a saved rating
    boolean ratedOnce = false;
    /**
     * review starts with the saved review from the server, pre-fills the comment dialog, and is
     * replaced after a successful submitReview; mobileNumber is set only when the reply has both
     * mobile and countrycode.
     */
    private String review = "", mobileNumber = "";
    /**
     * Order id from the "report_id" extra, -1 if absent; it is sent as poojaOrderId when loading
     * and as reportId when rating.
     */
    long reportId;
    /**
     * Comment heading and text start hidden in initViews and are shown only for a non-empty
     * "comment" value.
     */
    TextView commentHeading, commentView;
    TextView rateHeading;
    String userTimeZone;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because every findViewById there depends
        // on it.
        setContentView(R.layout.pooja_order_details);
        instructionText = getString(R.string.instruction_pooja_book);
        // Private "userdetail" preferences supply the auth token and user id that every request
        // header reads later.
        userPrefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userTimeZone = userPrefs.getString("user_time_zone", "");
        AppController application = (AppController) getApplication();
        analyticsTracker = AppController.getDefaultTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);
        // An analytics event is sent each time the activity is created, including recreation after
        // a configuration change.
        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        reportId = getIntent().getLongExtra("report_id", -1);
        // "con" here later makes loadPoojaDetails show the instruction dialog built from
        // instructionText.
        launchSource = getIntent().getStringExtra("iden");
        // Views must be bound before loadPoojaDetails, whose response callback writes into them.
        initViews();

        loadPoojaDetails();
    }

    /**
     * Binds every view, sets up the toolbar and registers the rating listener; it registers no
     * network calls, so it can run before any data arrives.
     */
    private void initViews() {
        /**
         * Initializing Toolbar
         */
        topToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(topToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The home-as-up arrow is handled in onOptionsItemSelected, which routes it to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle = (TextView) findViewById(R.id.toolbarTV);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        mTitle.setText(getString(R.string.Puja_details));


        orderStatus = (TextView) findViewById(R.id.order_status);
        reportView = (TextView) findViewById(R.id.reportET);
        answerView = (TextView) findViewById(R.id.answerET);
        order_date_time = (TextView) findViewById(R.id.order_date_time);
        creditPoints = (TextView) findViewById(R.id.credit_point);


        totalAmount = (TextView) findViewById(R.id.total_amount);
        totalPayableAmount = (TextView) findViewById(R.id.total_payable_amount);
        consultDiscount = (TextView) findViewById(R.id.consult_discount);
        couponCode = (TextView) findViewById(R.id.coupon_code);


        questionDate = (TextView) findViewById(R.id.question_date);
        answerDate = (TextView) findViewById(R.id.answer_date);
        nameView = (TextView) findViewById(R.id.nameET);
        dobView = (TextView) findViewById(R.id.dobET);
        partnerDobView = (TextView) findViewById(R.id.pdobET);
        partnerNameView = (TextView) findViewById(R.id.pnameET);
        placeOfBirthView = (TextView) findViewById(R.id.placeOfBirthET);
        phoneET = (TextView) findViewById(R.id.phone_number);


        partnerPobView = (TextView) findViewById(R.id.ppobET);
        partnerHeading = (TextView) findViewById(R.id.partnet_heading);

        mainLayout = (ScrollView) findViewById(R.id.mainLayout);

        commentHeading = (TextView) findViewById(R.id.coment_heading);
        commentView = (TextView) findViewById(R.id.comentET);
        astrologerName = (TextView) findViewById(R.id.astrologer_name);

        // Comment views stay hidden unless the order reply carries a non-empty comment.
        commentHeading.setVisibility(View.GONE);
        commentView.setVisibility(View.GONE);


        rateHeading = (TextView) findViewById(R.id.rate_heading);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingLayout = (LinearLayout) findViewById(R.id.rating_ll);
        reviewView = (TextView) findViewById(R.id.review);


        // The listener fires for programmatic setRating calls too, including the one in
        // loadPoojaDetails, so each value change builds a dialog but shows it only when ratedOnce
        // is already true.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, final float value, boolean fromUser) {

                Log.e("value", value + "");
                rating = value;
                // The float value is compared with the int 5, so only a full 5.0 takes this
                // branch; 4.5 goes to the comment dialog.
                if (rating == 5) {
                    if (ratedOnce) {
                    }
                    final Dialog dialog = new Dialog(PoojaOrderDetails.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.gravity = Gravity.CENTER;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);

                    dialog.setContentView(R.layout.playstore_rating_popup);
                    final TextView submitBtn = (TextView) dialog.findViewById(R.id.comment_submit_btn);
                    final TextView cancelBtn = (TextView) dialog.findViewById(R.id.comment_cancel_btn);

                    submitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the current rating with ratedOnPlayStore=true; the request is
                            // asynchronous, so the store page opens before the reply and the
                            // dialog is dismissed only when the server reports success.
                            submitRatingAndDismiss("", dialog);
                            // ACTION_VIEW on the store URL lets the system pick a store app or
                            // browser to show the app listing.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.raldevo&hl=en"));
                            startActivity(intent);
                        }
                    });

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling still saves the selected star value together with the
                            // previously stored review.
                            dialog.dismiss();
                            submitStoredReview();
                        }
                    });

                    // On the first call after loading, ratedOnce is false, so the dialog is built
                    // but not shown; setting the flag afterwards makes every later change show
                    // one.
                    if (ratedOnce) dialog.show();
                    ratedOnce = true;
                } else {
                    if (ratedOnce) {
                    }
                    final Dialog dialog = new Dialog(PoojaOrderDetails.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.gravity = Gravity.CENTER;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);

                    dialog.setContentView(R.layout.rateus_withcomment);
                    final EditText comment = (EditText) dialog.findViewById(R.id.comment);
                    // Pre-fills the box with the stored review so the user edits it rather than
                    // retyping it.
                    comment.setText(review);
                    final TextView submitBtn = (TextView) dialog.findViewById(R.id.comment_submit_btn);
                    final TextView cancelBtn = (TextView) dialog.findViewById(R.id.comment_cancel_btn);

                    submitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A comment that is empty after trimming is rejected with a toast and
                            // nothing is sent; for example "   " counts as empty.
                            if (comment.getText().toString().trim().equalsIgnoreCase("")) {
                                AppUtils.showToast(PoojaOrderDetails.this, "please enter comment");
                            } else {
                                // The trimmed text is posted; submitReview closes the dialog and
                                // updates the review field only if the server answers "success".
                                submitReview(comment.getText().toString().trim(), dialog);
                            }
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing without a comment posts the new star value with the old
                            // review through submitStoredReview.
                            dialog.dismiss();
                            submitStoredReview();
                        }
                    });

                    if (ratedOnce) dialog.show();
                    ratedOnce = true;


                }

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same route as the back key, so both open the order
        // history list.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches one order by reportId and fills the screen; the loader is shown first and dismissed
     * in both the success and the error callbacks.
     */
    private void loadPoojaDetails() {
        LoaderUtil.show(this, "Loading");
        String url = AppConstants.getpooja_orderDetails + "?poojaOrderId=" + reportId;
        AppUtils.log("url", url);

        // Any status other than "success" shows a generic toast and leaves the main layout hidden.
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();

                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getString("status").equalsIgnoreCase("success")) {
                        mainLayout.setVisibility(View.VISIBLE);
                        // Re-parsing the getString value accepts "data" whether the server sends a
                        // nested object or a JSON-encoded string.
                        JSONObject data = new JSONObject(jobj.getString("data"));

                        // ratedOnce must be decided before setRating below, because that call can
                        // trigger the rating listener; a saved 0 or a missing rating lets the
                        // user's first change show a dialog at once.
                        if (data.has("rating") && !data.isNull("rating")) {
                            if (data.getDouble("rating") == 0.0) {
                                ratedOnce = true;
                            }
                            // Converts the double to float through its string form, for example
                            // 4.0 becomes "4.0" and then 4.0f.
                            ratingBar.setRating(Float.valueOf(data.getDouble("rating") + ""));
                        } else {
                            ratedOnce = true;
                        }

                        if (data.has("review") && !data.isNull("review")) {
                            // An empty review string is treated like a missing one and hides the
                            // review line.
                            if (!data.getString("review").equalsIgnoreCase("")) {
                                reviewView.setVisibility(View.VISIBLE);
                                review = data.getString("review");
                                reviewView.setText("Review: " + data.getString("review"));
                            } else {
                                reviewView.setVisibility(View.GONE);
                            }
                        } else {
                            reviewView.setVisibility(View.GONE);
                        }


                        if (data.has("comment") && !data.isNull("comment")) {
                            if (data.getString("comment").equalsIgnoreCase("")) {
                                commentView.setVisibility(View.GONE);
                                commentHeading.setVisibility(View.GONE);
                            } else {
                                commentHeading.setVisibility(View.VISIBLE);
                                commentView.setVisibility(View.VISIBLE);
                                commentView.setText(data.getString("comment"));
                            }
                        } else {
                            commentView.setVisibility(View.GONE);
                            commentHeading.setVisibility(View.GONE);
                        }


                        if (data.has("consultantName") && !data.isNull("consultantName")) {
                            astrologerName.setVisibility(View.VISIBLE);
                            astrologerName.setText("Consultant: " + data.getString("consultantName"));
                        } else {
                            astrologerName.setVisibility(View.GONE);
                        }

                        // poojaType, name, dob, creationtime and payment amount are read with
                        // getString or getLong without a has check; if one is missing the
                        // JSONException skips every later step, leaving the fields set so far.
                        reportView.setText(data.getString("poojaType"));
                        if (data.has("reportAnswer") && !data.isNull("reportAnswer")) {
                            hasReportAnswer = true;
                            // reportAnswer is parsed the same way as data, accepting either an
                            // object or a JSON string.
                            JSONObject answer = new JSONObject(data.getString("reportAnswer"));
                            if (answer.has("verifiedAnswer") && !answer.isNull("verifiedAnswer")) {

                                ratingLayout.setVisibility(View.GONE);
                                answerView.setText(answer.getString("verifiedAnswer").trim());
                                answerView.setVisibility(View.GONE);
                            } else {
                                ratingLayout.setVisibility(View.GONE);
                                answerView.setVisibility(View.GONE);
                                answerView.setText(Html.fromHtml("<font color='#FF0000'>Astrologer is working on your report, and it will be answered shortly.</font>"));
                            }
                            // A verifiedAnswerTime of 0 is treated like no answer time and hides
                            // the answered-on line.
                            if (answer.has("verifiedAnswerTime") && !answer.isNull("verifiedAnswerTime")) {
                                if (answer.getLong("verifiedAnswerTime") == 0) {
                                    answerDate.setVisibility(View.GONE);
                                } else {
                                    answerDate.setVisibility(View.VISIBLE);
                                    answerDate.setText("Answered on: " + DateUtils.formatDateTime(answer.getLong("verifiedAnswerTime")));
                                }
                            } else {
                                answerDate.setVisibility(View.GONE);
                            }

                        } else {
                            answerDate.setVisibility(View.GONE);
                            answerView.setVisibility(View.GONE);
                            answerView.setText(Html.fromHtml("<font color='#FF0000'>Expert is working on your order.</font>"));
                        }
                        nameView.setText("Name: " + data.getString("name"));
                        dobView.setText("Date of Birth: " + data.getString("dob"));
                        if (data.has("placeOfBirth") && !data.isNull("placeOfBirth")) {

                            if (data.getString("placeOfBirth").equalsIgnoreCase("")) {
                                placeOfBirthView.setVisibility(View.GONE);
                            } else {
                                placeOfBirthView.setVisibility(View.VISIBLE);
                                placeOfBirthView.setText("Place of Birth: " + data.getString("placeOfBirth"));
                            }
                        } else {
                            placeOfBirthView.setVisibility(View.GONE);
                        }


                        if (data.has("mobile") && !data.isNull("mobile")) {
                            if (data.getString("mobile").equalsIgnoreCase("")) {
                                phoneET.setVisibility(View.GONE);
                            } else {
                                // With a country code the two parts are joined with no separator,
                                // for example countrycode 44 and mobile 12345 show "Phone No. :
                                // 4412345".
                                if (data.has("countrycode") && !data.isNull("countrycode")) {
                                    phoneET.setVisibility(View.VISIBLE);
                                    mobileNumber = data.getString("mobile");
                                    phoneET.setText("Phone No. : " + data.getString("countrycode") + data.getString("mobile"));

                                } else {
                                    phoneET.setVisibility(View.VISIBLE);
                                    phoneET.setText("Phone No. : " + data.getString("mobile"));
                                }

                            }
                        } else {
                            phoneET.setVisibility(View.GONE);
                        }
                        // partnerHeading is shown by any non-empty partner name, birth date or
                        // place, and is never hidden here, so its starting visibility comes from
                        // the layout.
                        if (data.has("partnername") && !data.isNull("partnername")) {
                            if (data.getString("partnername").equalsIgnoreCase("")) {
                                partnerNameView.setVisibility(View.GONE);
                            } else {
                                partnerNameView.setVisibility(View.VISIBLE);
                                partnerHeading.setVisibility(View.VISIBLE);

                                partnerNameView.setText("Name: " + data.getString("partnername"));
                            }
                        }
                        if (data.has("partnerdob") && !data.isNull("partnerdob")) {
                            if (data.getString("partnerdob").equalsIgnoreCase("")) {
                                partnerDobView.setVisibility(View.GONE);
                            } else {
                                partnerHeading.setVisibility(View.VISIBLE);
                                partnerDobView.setVisibility(View.VISIBLE);
                                partnerDob = data.getString("partnerdob");
                                partnerDobView.setText("Date of Birth: " + partnerDob);
                            }
                        }

                        // This check runs after the date check, so an empty time of birth hides
                        // the partner birth line even when a date was shown; a non-empty time is
                        // appended, for example "01-01-1990" plus "10:30" gives "Date of Birth:
                        // 01-01-1990, 10:30".
                        if (data.has("partnertimeofbirth") && !data.isNull("partnertimeofbirth")) {
                            if (data.getString("partnertimeofbirth").equalsIgnoreCase("")) {
                                partnerDobView.setVisibility(View.GONE);
                            } else {
                                partnerDobView.setVisibility(View.VISIBLE);
                                partnerDob += ", " + data.getString("partnertimeofbirth");
                                partnerDobView.setText("Date of Birth: " + partnerDob);
                            }
                        }

                        if (data.has("partnerplaceofbirth") && !data.isNull("partnerplaceofbirth")) {
                            if (data.getString("partnerplaceofbirth").equalsIgnoreCase("")) {
                                partnerPobView.setVisibility(View.GONE);
                            } else {
                                partnerHeading.setVisibility(View.VISIBLE);
                                partnerPobView.setVisibility(View.VISIBLE);
                                partnerPobView.setText("Place of Birth: " + data.getString("partnerplaceofbirth"));
                            }
                        }
                        // poojaPayment is parsed as its own JSON object; credits is read as an
                        // int, while gst, mrp and amount are read as doubles, so 500 prints as
                        // "Rs: 500.0".
                        if (data.has("poojaPayment") && !data.isNull("poojaPayment")) {
                            JSONObject pooja_payment = new JSONObject(data.getString("poojaPayment"));

                            if (pooja_payment.has("credits") && !pooja_payment.isNull("credits")) {
                                creditPoints.setText("Rs: " + pooja_payment.getInt("credits"));
                            } else {
                                creditPoints.setText("Rs: " + defaultCredits);
                            }
                            if (pooja_payment.has("gst") && !pooja_payment.isNull("gst")) {
                                consultDiscount.setText("Rs: " + pooja_payment.getDouble("gst"));
                            } else {
                                consultDiscount.setText("0");
                            }

                            if (pooja_payment.has("mrp") && !pooja_payment.isNull("mrp")) {
                                totalAmount.setText("Rs: " + pooja_payment.getDouble("mrp"));
                            } else {
                                totalAmount.setText("0");
                            }

                            // amount has no presence check, so a payment object without it throws
                            // and ends the parsing here.
                            totalPayableAmount.setText("Rs: " + pooja_payment.getDouble("amount"));

                        } else {
                            creditPoints.setText("Rs: " + defaultCredits);
                        }
                        questionDate.setText("Date: " + DateUtils.formatDateTime(data.getLong("creationtime")));

                        // equalsIgnoreCase is called on the literal, so a null launchSource simply
                        // skips the dialog.
                        if ("con".equalsIgnoreCase(launchSource)) {
                            final Dialog dialog = new Dialog(PoojaOrderDetails.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            dialog.setContentView(R.layout.order_detail_detail_dialouge);

                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams wlp = window.getAttributes();
                            wlp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                            // Clears the blur-behind flag so the screen behind the dialog is not
                            // blurred.
                            wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                            window.setAttributes(wlp);

                            // The dialog can be closed only through its submit button, because the
                            // back key and outside touches are disabled.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);

                            // setLayout is called after setContentView so the dialog spans the
                            // full width and sizes its height to its content.
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                            final TextView submitBtn = (TextView) dialog.findViewById(R.id.submit_btn);
                            TextView text = (TextView) dialog.findViewById(R.id.text);
                            text.setText(instructionText);

                            submitBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }

                    } else {
                        AppUtils.showToast(PoojaOrderDetails.this, "Something went wrong");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();

            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers_params = new HashMap();
                // Each request sends the stored auth token (empty if none is saved) and the user
                // id (-1 if none is saved) as headers.
                headers_params.put("Authorization", userPrefs.getString(AppConstants.jwtAuthToken, ""));
                headers_params.put("id", "" + userPrefs.getLong("id", -1));
                return headers_params;
            }
        };
        // A 6000 ms timeout with zero retries and a backoff multiplier of 1 means the GET is tried
        // once only.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1f));
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    @Override
    public void onBackPressed() {
        // Back always opens the order history screen with "poojalist" as its iden extra instead of
        // returning to whatever screen opened this one.
        Intent intent = new Intent(PoojaOrderDetails.this, OrderHistoreyActivity.class);
        intent.putExtra("iden", "poojalist");
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Screen name tracker
     */
    @Override
    protected void onResume() {

        // Each time the screen comes to the foreground, a screen-view hit is sent under the
        // ga_iden prefix.
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_pooja order Details Activity Screen");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * Posts the typed review and the truncated rating with ratedOnPlayStore=false, all as URL
     * query parameters; on success it dismisses the dialog and makes reviewText the stored and
     * displayed review.
     */
    public void submitReview(final String reviewText, final Dialog dialog) {
        LoaderUtil.show(PoojaOrderDetails.this, "Loading...");
        String url = null;
        try {
            // Each value is URL-encoded as UTF-8, so spaces and symbols in the review travel
            // safely in the query string.
            url = AppConstants.rating_pooja + "?reportId=" + reportId + "&review=" + URLEncoder.encode(reviewText, "UTF-8") + "&rating=" + URLEncoder.encode("" + (int) rating, "UTF-8") + "&ratedOnPlayStore=" + URLEncoder.encode("false", "UTF-8");
        } catch (UnsupportedEncodingException o) {

        }

        StringRequest objectRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        AppUtils.showToast(PoojaOrderDetails.this, "Success");
                        dialog.dismiss();

                        review = reviewText;
                        reviewView.setVisibility(View.VISIBLE);
                        reviewView.setText("Review: " + reviewText);
                    } else {
                        // On a non-success status the server's "reason" text is shown and the
                        // dialog stays open for another try.
                        AppUtils.showToast(PoojaOrderDetails.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("voller error", error.toString());
                LoaderUtil.dismiss();
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers_params = new HashMap();
                headers_params.put("Authorization", userPrefs.getString(AppConstants.jwtAuthToken, ""));
                headers_params.put("id", "" + userPrefs.getLong("id", -1));
                return headers_params;
            }

        };

        // Unlike loadPoojaDetails, this request sets no retry policy, so Volley's default policy
        // applies.
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Posts the stored review and the truncated rating with ratedOnPlayStore=true; it is called
     * from the 5-star popup, and on success it shows a toast and dismisses that popup.
     */
    public void submitRatingAndDismiss(String comment, final Dialog dialog) {
        LoaderUtil.show(PoojaOrderDetails.this, "Loading...");
        String url = null;
        try {
            url = AppConstants.rating_pooja + "?reportId=" + reportId + "&review=" + URLEncoder.encode(review, "UTF-8") + "&rating=" + URLEncoder.encode("" + (int) rating, "UTF-8") + "&ratedOnPlayStore=" + URLEncoder.encode("true", "UTF-8");
        } catch (UnsupportedEncodingException o) {

        }

        StringRequest objectRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // The displayed review is not changed here, because the popup collects no
                        // new text.
                        AppUtils.showToast(PoojaOrderDetails.this, "Success");
                        dialog.dismiss();

                    } else {
                        AppUtils.showToast(PoojaOrderDetails.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("voller error", error.toString());
                LoaderUtil.dismiss();
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers_params = new HashMap();
                headers_params.put("Authorization", userPrefs.getString(AppConstants.jwtAuthToken, ""));
                headers_params.put("id", "" + userPrefs.getLong("id", -1));
                return headers_params;
            }

        };

        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Posts the current star value with the stored review and ratedOnPlayStore=false; both
     * dialogs' cancel buttons call it, so a star change is saved even when no comment is entered.
     */
    public void submitStoredReview() {
        LoaderUtil.show(PoojaOrderDetails.this, "Loading...");
        String url = null;
        try {
            url = AppConstants.rating_pooja + "?reportId=" + reportId + "&review=" + URLEncoder.encode(review, "UTF-8") + "&rating=" + URLEncoder.encode("" + (int) rating, "UTF-8") + "&ratedOnPlayStore=" + URLEncoder.encode("false", "UTF-8");
        } catch (UnsupportedEncodingException o) {

        }

        StringRequest objectRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // The review line is shown only when a review is stored; with an empty
                        // review only the rating is saved and the view is left as it was.
                        if (!review.equalsIgnoreCase("")) {
                            reviewView.setVisibility(View.VISIBLE);
                            reviewView.setText("Review: " + review);
                        }
                    } else {
                        AppUtils.showToast(PoojaOrderDetails.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("voller error", error.toString());
                LoaderUtil.dismiss();
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers_params = new HashMap();
                headers_params.put("Authorization", userPrefs.getString(AppConstants.jwtAuthToken, ""));
                headers_params.put("id", "" + userPrefs.getLong("id", -1));
                return headers_params;
            }

        };

        AppController.getInstance().addToRequestQueue(objectRequest);
    }

}
