/*
 * Shows the full record of one past appointment, loaded by id from a server, and lets the user
 * rate and review it. onCreate reads the intent extras, initViews binds the views and installs the
 * rating listener, and loadAppointmentDetails fetches the JSON record and fills the screen. The
 * load also seeds the rating bar, reviewText and the ratingPrompted flag that the rating listener
 * depends on. A rating change opens either a store-rating dialog or a comment dialog, and their
 * buttons post the rating through one of three request methods that differ in the review text and
 * store flag they send. When opened with origin "con", a loaded record also shows a confirmation
 * dialog chain and may send a phone whitelist request.
 */
package com.raldevo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for cancelButton and videoCallButton; onClick only acts on the cancel
 * button's id.
 */
public class AppointmentHistoryDetailsActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private TextView toolbarTitleView, cancelButton,videoCallButton,orderIdView,orderStatusView,orderDateTimeView,cancelReasonView,phoneNumberView,consultantNameView;
    private ScrollView mainScrollView;
    TextView totalAmountView,totalPayableView,discountView,nameView,dobView,couponView,problemAreaView,callTypeView,placeOfBirthView;
    TextView partnerNameView;
    TextView partnerDobView;
    TextView partnerPlaceView;
    TextView partnerHeadingView;
    TextView commentView;
    TextView creditPointView;
    private RatingBar ratingBar;
    /**
     * Id from the "order_id" extra, -1 when absent; appended to the details URL and sent as
     * appointmentId with every rating request.
     */
    long appointmentId;
    String roomToken;
    SharedPreferences userPrefs;
    /**
     * Built while the response is parsed: the partner date of birth first, then ", " plus the time
     * of birth when one is present.
     */
    String partnerBirthDetails="";
    TextView rateHeadingView;
    LinearLayout ratingLayout;
    TextView reviewView;
    /**
     * Body text of the thank-you dialog shown after a load with origin "con".
     */
    String sessionThanksMessage="Thanks for booking a 30 minutes session. The astrologer will call you within 20 minutes on your phone. For any queries, you can reach out to customer support";
    String userTimeZone;
    /**
     * Value of the "iden" extra; it may be null, which the checks below tolerate because
     * equalsIgnoreCase is called on the string literal.
     */
    String origin="";
    private Tracker tracker;
    /**
     * Fallback for the credit line when the response has no usedCredit; starts at 0.
     */
    int creditPoints=0;
    /**
     * Set from isTelephonicCall; stays "telephonic" when that key is absent or null.
     */
    String callType="telephonic";
    /**
     * Latest value from the rating bar; cast to int when sent, so 3.5 stars goes out as "3".
     */
    float selectedRating = 0f;
    /**
     * Gate for the rating dialogs: a listener call while this is false shows nothing and only sets
     * it true, so dialogs appear from the next change on. Loading a stored rating of 0, or none,
     * sets it true up front.
     */
    boolean ratingPrompted = false;
    /**
     * reviewText is the last known review: taken from the server on load, replaced after a
     * successful submitReview, sent unchanged by submitStoredReview and refreshReviewText, and
     * used to prefill the comment dialog.
     */
    private String reviewText = "" , extraText = "";
    /**
     * Epoch-millisecond start and end of the session, formatted into the date line when the
     * call-completed flag is true.
     */
    long appointmentStartTime,appointmentEndTime;
    /**
     * Read from preferences key "id", -1 when unset, and sent to the whitelist endpoint.
     */
    private long userId = -1l;
    /**
     * Mobile number from the loaded record; it must be assigned before sendDndWhitelistRequest
     * runs, which the load handler keeps by setting it before the origin check.
     */
    private String userMobile = "";
    /**
     * Defaults to true, so the time range is shown unless the response explicitly says false.
     */
    boolean exotelCallCompleted=true;
    String userName;
    /**
     * appointmentId and origin are read before initViews and the load, because the request URL and
     * the response handler use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        //Get Tracker
        AppController application = (AppController) getApplication();
        // Tracker from AppController's static accessor; onResume also uses it, so it must be set
        // here before the first onResume.
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);

        // Sends one analytics event each time the activity is created, including recreation after
        // a configuration change.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());

        appointmentId = getIntent().getLongExtra("order_id",-1l);
        origin=getIntent().getStringExtra("iden");

        initViews();

        loadAppointmentDetails();

    }

    /**
     * Binds every view, reads user preferences and attaches the rating listener; it must run
     * before loadAppointmentDetails because the response handler writes into these fields.
     */
    private void initViews() {
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar-backed bar here only because setSupportActionBar
        // was called on the line above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitleView =  findViewById(R.id.toolbarTV);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        toolbarTitleView.setText("Appointment Details");
        videoCallButton = findViewById(R.id.video_call_btn);
        videoCallButton.setOnClickListener(this);
        // The video call button starts hidden, disabled and unclickable, and the load handler sets
        // it to GONE again in every branch.
        videoCallButton.setVisibility(View.GONE);
        videoCallButton.setEnabled(false);
        videoCallButton.setClickable(false);
        orderIdView = findViewById(R.id.order_id);
        orderStatusView = findViewById(R.id.order_status);
        orderDateTimeView = findViewById(R.id.order_date_time);
        cancelReasonView = findViewById(R.id.cancel_reason);
        creditPointView = findViewById(R.id.credit_point);
        consultantNameView = findViewById(R.id.consultant_name);
        rateHeadingView = findViewById(R.id.rate_heading);
        ratingBar = findViewById(R.id.ratingBar);
        ratingLayout = findViewById(R.id.rating_ll);
        reviewView = findViewById(R.id.review);
        totalAmountView = findViewById(R.id.total_amount);
        totalPayableView = findViewById(R.id.total_payable_amount);
        discountView = findViewById(R.id.consult_discount);
        couponView = findViewById(R.id.coupon_code);
        nameView = findViewById(R.id.nameET);
        problemAreaView = findViewById(R.id.problem_area);
        dobView= findViewById(R.id.dobET);
        partnerDobView= findViewById(R.id.pdobET);
        partnerNameView= findViewById(R.id.pnameET);
        callTypeView= findViewById(R.id.call_type);
        placeOfBirthView= findViewById(R.id.placeOfBirthET);
        phoneNumberView = findViewById(R.id.phone_number);
        partnerPlaceView= findViewById(R.id.ppobET);
        partnerHeadingView= findViewById(R.id.partnet_heading);
        commentView= findViewById(R.id.comment_area);
        mainScrollView =  findViewById(R.id.mainLayout);

        // Private preferences file "userdetail" supplies the user id here and the DND flag read by
        // the load handler; getString and getLong fall back to "" and -1 when keys are missing.
        userPrefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        userTimeZone = userPrefs.getString("user_time_zone", "");
        userId =  userPrefs.getLong("id",-1);

        Log.e("timezone PAYMENT",userTimeZone);

        // Can fire for programmatic setRating calls (fromUser false) as well as user taps; the
        // listener does not distinguish them, so both pass through the ratingPrompted gate.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                Log.e("value", rating + "");
                selectedRating = rating;
                // Exactly 5 stars opens the store-rating dialog; any other value, including 0,
                // opens the comment dialog.
                if(selectedRating == 5.0){
                    // Captures the gate before it is set true below, so the call that opens the
                    // gate shows no dialog itself.
                    final boolean promptRating = ratingPrompted;
                    final Dialog ratingDialog = new Dialog(AppointmentHistoryDetailsActivity.this);
                    ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    ratingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    ratingDialog.setCancelable(true);
                    ratingDialog.setCanceledOnTouchOutside(true);
                    ratingDialog.setContentView(R.layout.playstore_rating_popup);
                    TextView submit = (TextView) ratingDialog.findViewById(R.id.comment_submit_btn);
                    TextView cancel = (TextView) ratingDialog.findViewById(R.id.comment_cancel_btn);
                    submit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Posts the stored review with ratedOnPlayStore true, then opens the
                            // app's store page; the dialog is dismissed only when the server
                            // answers success.
                            submitStoredReview("", ratingDialog);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(("https://play.google.com/store/apps/details?id=com.raldevo&hl=en")));
                            startActivity(intent);
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ratingDialog.dismiss();
                            // Cancelling still posts the new rating with the stored review, so
                            // closing the dialog does not discard the star change.
                            refreshReviewText();

                        }
                    });
                    if(promptRating){
                        ratingDialog.show();
                    }
                    ratingPrompted = true;

                }else{
                    final boolean promptRating = ratingPrompted;
                    final Dialog reviewDialog = new Dialog(AppointmentHistoryDetailsActivity.this);
                    reviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    reviewDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    reviewDialog.setCancelable(true);
                    reviewDialog.setCanceledOnTouchOutside(true);
                    reviewDialog.setContentView(R.layout.rateus_withcomment);
                    final EditText commentInput = (EditText) reviewDialog.findViewById(R.id.comment);
                    // Prefills the last known review so the user edits it instead of retyping it.
                    commentInput.setText(reviewText);
                    TextView submit = (TextView) reviewDialog.findViewById(R.id.comment_submit_btn);
                    TextView cancel = (TextView) reviewDialog.findViewById(R.id.comment_cancel_btn);
                    submit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A blank or whitespace-only comment is refused with a toast and the
                            // dialog stays open; otherwise the trimmed text is posted.
                            if (commentInput.getText().toString().trim().equalsIgnoreCase("")) {
                                AppUtils.showToast(AppointmentHistoryDetailsActivity.this, "please enter comment");
                            } else {
                                submitReview(commentInput.getText().toString().trim(), reviewDialog);
                            }
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            reviewDialog.dismiss();
                            // As in the store dialog, cancel re-sends the stored review together
                            // with the new rating.
                            refreshReviewText();

                        }
                    });

                    if(promptRating){
                        reviewDialog.show();
                    }
                    ratingPrompted = true;

                }

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Its dialog reuses the comment-dialog layout; pressing the view with id submit_btn closes
        // the dialog and finishes the activity without sending any request.
        if(v.getId() == R.id.cancel_btn){
            final Dialog dialog = new Dialog(AppointmentHistoryDetailsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rateus_withcomment);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Clears FLAG_BLUR_BEHIND and keeps every other window flag by AND-ing with the flag's
            // complement.
            lp.flags = lp.flags & (~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            dialogWindow.setAttributes(lp);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // Full-width, content-height dialog.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView submit = (TextView) dialog.findViewById(R.id.submit_btn);
            submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }

            });
            dialog.show();
        }
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it also opens the order history
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a loader, GETs the record for appointmentId and fills the screen when the status is
     * "success"; called once from onCreate. The loader is dismissed on both the response and the
     * error path.
     */
    private void loadAppointmentDetails() {
        LoaderUtil.show(AppointmentHistoryDetailsActivity.this, "Loading");
        // The id is appended directly to the base URL, so without the extra the request ends in
        // -1.
        String url = AppConstants.APPOINTMENT_DETAILS_URL +appointmentId;
        AppUtils.log("url", url);
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.GET, url.trim(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        try {
                            // Any JSONException from here on, including a missing required key
                            // such as appointment_start_time, amount, name or roomToken, is caught
                            // below and leaves every later view as the layout set it.
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getString("status").equalsIgnoreCase("success")){
                                mainScrollView.setVisibility(View.VISIBLE);
                                videoCallButton.setVisibility(View.GONE);
                                // getString returns the value's text even when "data" is a nested
                                // object, so re-parsing handles both a nested object and a
                                // JSON-encoded string.
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

                                // Only an explicit boolean changes the flag; an absent or null key
                                // keeps the true default.
                                if(jsonObject1.has("isExotelCallCompleted") && !jsonObject1.isNull("isExotelCallCompleted")){
                                    exotelCallCompleted = jsonObject1.getBoolean("isExotelCallCompleted");
                                }
                                // A stored rating of 0, or none, opens the dialog gate at once so
                                // the user's first change prompts. With a nonzero rating the gate
                                // stays closed: for a stored 4, setRating(4f) may reach the
                                // listener, which shows nothing and then sets the gate.
                                if(jsonObject1.has("rating") &&!jsonObject1.isNull("rating")){

                                    if(jsonObject1.getDouble("rating") == 0.0){
                                        ratingPrompted = true;
                                    }
                                    ratingBar.setRating(Float.valueOf(jsonObject1.getDouble("rating")+""));

                                }else{
                                    ratingPrompted = true;
                                }

                                // The review line is shown only for a non-empty review, and only
                                // then is reviewText replaced, so an empty or missing review
                                // leaves it "".
                                if(jsonObject1.has("review") &&!jsonObject1.isNull("review")){
                                    if(!jsonObject1.getString("review").equalsIgnoreCase("")){
                                        reviewView.setVisibility(View.VISIBLE);
                                        reviewText = jsonObject1.getString("review");
                                        reviewView.setText("Review: "+jsonObject1.getString("review"));
                                    }else{
                                        reviewView.setVisibility(View.GONE);
                                    }
                                }else{
                                    reviewView.setVisibility(View.GONE);
                                }

                                orderIdView.setText("Order Id: #"+jsonObject1.getString("appointment_id"));
                                orderStatusView.setText("Order Status: "+jsonObject1.getString("status"));

                                // Both formatters use the device's default time zone and locale;
                                // the first gives the day, the second a 12-hour time with an AM/PM
                                // marker.
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");


                                // usedCredit is read as an int, so a credit of 120 reads "Rs: 120"
                                // with no decimals.
                                if(jsonObject1.has("usedCredit") && !jsonObject1.isNull("usedCredit")){
                                    creditPointView.setText("Rs: "+jsonObject1.getInt("usedCredit"));
                                }else{
                                    creditPointView.setText("Rs: "+creditPoints);
                                }

                                if(jsonObject1.has("consultantName") && !jsonObject1.isNull("consultantName")) {
                                    consultantNameView.setText("Consultant: "+jsonObject1.getString("consultantName"));
                                }else{
                                    consultantNameView.setText("");
                                }

                                // These timestamps and datetime below are required epoch
                                // milliseconds; a missing one ends parsing here.
                                appointmentStartTime = jsonObject1.getLong("appointment_start_time");
                                appointmentEndTime = jsonObject1.getLong("appointment_end_time");
                                long appointmentDate = jsonObject1.getLong("appointmentdate");
                                // Rating controls appear only once the device clock is past
                                // appointmentdate.
                                if(System.currentTimeMillis() > appointmentDate){
                                    ratingLayout.setVisibility(View.VISIBLE);
                                }else{
                                    ratingLayout.setVisibility(View.GONE);
                                }
                                long dateTime = jsonObject1.getLong("datetime");
                                // With the flag true the line is the formatted date followed by
                                // start and end times in parentheses; with false it is the date
                                // alone.
                                if(exotelCallCompleted){
                                    orderDateTimeView.setText(simpleDateFormat2.format(new Date(dateTime))+"("+simpleDateFormat.format(new Date(appointmentStartTime))+" - "+simpleDateFormat.format(new Date(appointmentEndTime))+")");
                                }else{
                                    orderDateTimeView.setText(simpleDateFormat2.format(new Date(dateTime)));
                                }


                                // Doubles print with a decimal, so an amount of 499 shows as "Rs:
                                // 499.0"; final_amount below prints the same way.
                                totalAmountView.setText("Rs: "+jsonObject1.getDouble("amount"));

                                // isNull is also true for an absent key, so a missing, null or
                                // zero discount all print "Rs: 0", while a discount of 50 prints
                                // "Rs: 50.0".
                                if(!jsonObject1.isNull("appointment_discount")){
                                    if(jsonObject1.getDouble("appointment_discount") != 0.0){
                                        discountView.setText("Rs: "+jsonObject1.getDouble("appointment_discount"));
                                    }else{
                                        discountView.setText("Rs: 0");
                                    }
                                }else{
                                    discountView.setText("Rs: 0");
                                }

                                // An absent or null coupon leaves the view's visibility as the
                                // layout set it.
                                if(!jsonObject1.isNull("coupon")){
                                    couponView.setVisibility(View.VISIBLE);
                                    couponView.setText(jsonObject1.getString("coupon"));
                                }

                                // Unlike placeOfBirth below, an absent or null problemarea leaves
                                // the view as the layout set it.
                                if(jsonObject1.has("problemarea") && !jsonObject1.isNull("problemarea")){
                                    if(jsonObject1.getString("problemarea").equalsIgnoreCase("")){
                                        problemAreaView.setVisibility(View.GONE);
                                    }else{
                                        problemAreaView.setVisibility(View.VISIBLE);
                                        problemAreaView.setText("Problem Area: "+jsonObject1.getString("problemarea"));
                                    }
                                }

                                if(jsonObject1.has("placeOfBirth") && !jsonObject1.isNull("placeOfBirth")){
                                    if(jsonObject1.getString("placeOfBirth").equalsIgnoreCase("")){
                                        placeOfBirthView.setVisibility(View.GONE);
                                    }else{
                                        placeOfBirthView.setVisibility(View.VISIBLE);
                                        placeOfBirthView.setText("Place of Birth: "+jsonObject1.getString("placeOfBirth"));
                                    }
                                }else{
                                    placeOfBirthView.setVisibility(View.GONE);
                                }

                                // Saved before the origin check below, which may send it to the
                                // whitelist endpoint.
                                if(jsonObject1.has("mobile") && !jsonObject1.isNull("mobile")){
                                    userMobile =  jsonObject1.getString("mobile");
                                }
                                if(jsonObject1.has("mobile") && !jsonObject1.isNull("mobile")){
                                    if(jsonObject1.getString("mobile").equalsIgnoreCase("")){
                                        phoneNumberView.setVisibility(View.GONE);
                                    }else{
                                        // Country code and number are joined with no separator:
                                        // code "C" and number "M" give "Phone No. : CM".
                                        if(jsonObject1.has("countrycode") && !jsonObject1.isNull("countrycode")){
                                            phoneNumberView.setVisibility(View.VISIBLE);
                                            phoneNumberView.setText("Phone No. : " + jsonObject1.getString("countrycode")+jsonObject1.getString("mobile"));
                                        }else{
                                            phoneNumberView.setVisibility(View.VISIBLE);
                                            phoneNumberView.setText("Phone No. : " + jsonObject1.getString("mobile"));
                                        }

                                    }
                                }else{
                                    phoneNumberView.setVisibility(View.GONE);
                                }

                                if(jsonObject1.has("comment") && !jsonObject1.isNull("comment")) {
                                    if(jsonObject1.getString("comment").equalsIgnoreCase("")){
                                        commentView.setVisibility(View.GONE);
                                    }else{
                                        commentView.setVisibility(View.VISIBLE);
                                        commentView.setText("Comment: " + jsonObject1.getString("comment"));
                                    }
                                }else{
                                    commentView.setVisibility(View.GONE);
                                }

                                // The partner heading becomes visible when any of name, date of
                                // birth or place of birth is non-empty; nothing in this handler
                                // hides it again.
                                if(jsonObject1.has("partnername") && !jsonObject1.isNull("partnername")){
                                    if(jsonObject1.getString("partnername").equalsIgnoreCase("")){
                                        partnerNameView.setVisibility(View.GONE);
                                    }else{
                                        partnerNameView.setVisibility(View.VISIBLE);
                                        partnerHeadingView.setVisibility(View.VISIBLE);
                                        partnerNameView.setText("Name: "+jsonObject1.getString("partnername"));
                                    }
                                }
                                if(jsonObject1.has("partnerdob") && !jsonObject1.isNull("partnerdob")){
                                    if(jsonObject1.getString("partnerdob").equalsIgnoreCase("")){
                                        partnerDobView.setVisibility(View.GONE);
                                    }else {
                                        partnerHeadingView.setVisibility(View.VISIBLE);
                                        partnerDobView.setVisibility(View.VISIBLE);
                                        partnerBirthDetails = jsonObject1.getString("partnerdob");
                                        partnerDobView.setText("Date of Birth: " + partnerBirthDetails);
                                    }
                                }

                                if(jsonObject1.has("partnerplaceofbirth") && !jsonObject1.isNull("partnerplaceofbirth")){
                                    if(jsonObject1.getString("partnerplaceofbirth").equalsIgnoreCase("")){
                                        partnerPlaceView.setVisibility(View.GONE);
                                    }else{
                                        partnerHeadingView.setVisibility(View.VISIBLE);
                                        partnerPlaceView.setVisibility(View.VISIBLE);
                                        partnerPlaceView.setText("Place of Birth: "+jsonObject1.getString("partnerplaceofbirth"));
                                    }
                                }

                                // The video button stays GONE in both branches; only the label and
                                // callType differ.
                                if(jsonObject1.has("isTelephonicCall") && !jsonObject1.isNull("isTelephonicCall")) {
                                    callTypeView.setVisibility(View.VISIBLE);
                                    if (jsonObject1.getBoolean("isTelephonicCall") == true) {
                                        videoCallButton.setVisibility(View.GONE);
                                        callType= "telephonic";
                                        callTypeView.setText("Call Type: Telephonic");
                                    } else {
                                        callTypeView.setText("Call Type: Video");
                                        videoCallButton.setVisibility(View.GONE);
                                        callType= "video";
                                    }
                                }


                                // Runs after the date-of-birth block, so the time is appended to
                                // whatever partnerBirthDetails already holds: date "D" and time
                                // "T" give "Date of Birth: D, T". An empty time hides the
                                // date-of-birth line even when a date was shown above.
                                if(jsonObject1.has("partnertimeofbirth") && !jsonObject1.isNull("partnertimeofbirth")){
                                    if(jsonObject1.getString("partnertimeofbirth").equalsIgnoreCase("")){
                                        partnerDobView.setVisibility(View.GONE);
                                    }else{
                                        partnerDobView.setVisibility(View.VISIBLE);
                                        partnerBirthDetails = partnerBirthDetails +", "+ jsonObject1.getString("partnertimeofbirth");
                                        partnerDobView.setText("Date of Birth: "+partnerBirthDetails);
                                    }

                                }

                                totalPayableView.setText("Rs: "+jsonObject1.getDouble("final_amount"));

                                nameView.setText("Name: "+jsonObject1.getString("name"));
                                userName = jsonObject1.getString("name");
                                dobView.setText("Date of Birth: "+jsonObject1.getString("dob"));

                                // Last required key; the origin handling below runs only if every
                                // required read above succeeded.
                                roomToken = jsonObject1.getString("roomToken");

                                // Origin "con" shows a confirmation dialog after the record loads;
                                // the DND preference, true when unset, chooses between the
                                // whitelist path and a direct thank-you dialog.
                                if("con".equalsIgnoreCase(origin)){
                                    if(userPrefs.getBoolean(AppConstants.DND_STATUS_KEY, true)){
                                        // The request is sent without waiting; the dialog opens at
                                        // once whatever the server answers.
                                        sendDndWhitelistRequest();
                                        final Dialog orderDialog = new Dialog(AppointmentHistoryDetailsActivity.this);
                                        orderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        orderDialog.setContentView(R.layout.dnd_popup);

                                        Window dialogWindow = orderDialog.getWindow();
                                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                        lp.gravity = Gravity.CENTER;
                                        lp.flags = lp.flags & (~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                                        dialogWindow.setAttributes(lp);
                                        // Neither back press nor an outside touch closes it, so
                                        // the user must press the button, which opens the
                                        // thank-you dialog.
                                        orderDialog.setCancelable(false);
                                        orderDialog.setCanceledOnTouchOutside(false);
                                        orderDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                        final TextView submit = (TextView) orderDialog.findViewById(R.id.submit_btn);

                                        TextView text =  (TextView) orderDialog.findViewById(R.id.text);
                                        text.setText("Your number seems to be on DND, we are whitelisting it in exotel to call you. Please ignore the message from Exotel");

                                        submit.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                orderDialog.dismiss();

                                                // A new thank-you dialog is built on each press,
                                                // with the same window setup as the DND dialog.
                                                final Dialog thankYouDialog = new Dialog(AppointmentHistoryDetailsActivity.this);
                                                thankYouDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                thankYouDialog.setContentView(R.layout.order_detail_detail_dialouge);

                                                Window dialogWindow = thankYouDialog.getWindow();
                                                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                                lp.gravity = Gravity.CENTER;
                                                lp.flags = lp.flags & (~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                                                dialogWindow.setAttributes(lp);
                                                thankYouDialog.setCancelable(false);
                                                thankYouDialog.setCanceledOnTouchOutside(false);
                                                thankYouDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                                TextView submit = (TextView) thankYouDialog.findViewById(R.id.submit_btn);

                                                TextView text =  (TextView) thankYouDialog.findViewById(R.id.text);
                                                text.setText(sessionThanksMessage);

                                                submit.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        thankYouDialog.dismiss();
                                                    }
                                                });
                                                thankYouDialog.show();

                                            }
                                        });
                                        orderDialog.show();

                                    }else{
                                        // Without the DND flag only the thank-you dialog is shown,
                                        // also closable only by its button.
                                        final Dialog orderDialog = new Dialog(AppointmentHistoryDetailsActivity.this);
                                        orderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        orderDialog.setContentView(R.layout.order_detail_detail_dialouge);

                                        Window dialogWindow = orderDialog.getWindow();
                                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                        lp.gravity = Gravity.CENTER;
                                        lp.flags = lp.flags & (~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                                        dialogWindow.setAttributes(lp);
                                        orderDialog.setCancelable(false);
                                        orderDialog.setCanceledOnTouchOutside(false);
                                        orderDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                        TextView submit = (TextView) orderDialog.findViewById(R.id.submit_btn);

                                        TextView text =  (TextView) orderDialog.findViewById(R.id.text);
                                        text.setText(sessionThanksMessage);

                                        submit.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                orderDialog.dismiss();
                                            }
                                        });
                                        orderDialog.show();
                                    }


                                }

                                if("Call".equalsIgnoreCase(origin)){
                                }

                            }else{
                                // Any status other than "success" shows a generic toast, and the
                                // scroll view keeps its layout visibility.
                                AppUtils.showToast(AppointmentHistoryDetailsActivity.this,"Something went wrong");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error or timeout only the loader is hidden; no message is shown and
                // views keep their layout state.
                LoaderUtil.dismiss();

            }
        });

        // 6-second timeout, zero retries and backoff multiplier 1.0, so a slow server fails after
        // one attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(6000,
                0, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Back always opens the order history screen with iden "appointment" and finishes this one
     * before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        Intent orderHistoryIntent = new Intent(this, OrderHistoreyActivity.class);
        orderHistoryIntent.putExtra("iden","appointment");
        startActivity(orderHistoryIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * Sets the screen name and sends a screen view on every resume, including a return from the
     * store page.
     */
    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.ga_iden)+"_appointment history details");
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * Posts a user-typed review with the current rating and ratedOnPlayStore false; on success it
     * closes the dialog and makes the review the new stored text. Uses Volley's default retry
     * policy.
     */
    public void submitReview(final String review, final Dialog dialog){
        LoaderUtil.show(AppointmentHistoryDetailsActivity.this, "Loading...");
        String url = null;
        try {
            // Parameters travel in the query string of a POST; Java guarantees UTF-8, so the catch
            // does not run in practice.
            url =  AppConstants.RATE_APPOINTMENT_URL +
                    "?appointmentId=" + appointmentId +
                    "&review=" + URLEncoder.encode(review, "UTF-8") +
                    "&rating=" + URLEncoder.encode((int) selectedRating + "", "UTF-8") + "&ratedOnPlayStore=" + URLEncoder.encode(false+"", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getString("status").equalsIgnoreCase("success")){
                                AppUtils.showToast(AppointmentHistoryDetailsActivity.this,"Success");
                                dialog.dismiss();
                                // Storing the review lets the next comment dialog prefill it and
                                // lets later store or cancel posts resend it.
                                reviewText = review;
                                reviewView.setVisibility(View.VISIBLE);
                                reviewView.setText("Review: "+review);
                            }else{
                                // A non-success reply shows the server's reason and leaves the
                                // dialog open for another try.
                                AppUtils.showToast(AppointmentHistoryDetailsActivity.this,jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("voller error",error.toString());
                LoaderUtil.dismiss();

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Sends the stored reviewText with the current rating and ratedOnPlayStore true, from the
     * 5-star dialog; on success it only closes the dialog, leaving reviewText and the review line
     * as they were.
     */
    public void submitStoredReview(final String review, final Dialog dialog){
        LoaderUtil.show(AppointmentHistoryDetailsActivity.this, "Loading...");
        String url = null;
        try {
            url =  AppConstants.RATE_APPOINTMENT_URL +
                    "?appointmentId=" + appointmentId +
                    "&review=" + URLEncoder.encode(reviewText, "UTF-8") +
                    "&rating=" + URLEncoder.encode((int) selectedRating + "", "UTF-8") + "&ratedOnPlayStore=" + URLEncoder.encode(true+"", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getString("status").equalsIgnoreCase("success")){
                                AppUtils.showToast(AppointmentHistoryDetailsActivity.this,"Success");
                                dialog.dismiss();
                            }else{
                                AppUtils.showToast(AppointmentHistoryDetailsActivity.this,jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("voller error",error.toString());
                LoaderUtil.dismiss();

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Re-posts the stored reviewText and current rating with ratedOnPlayStore false after a rating
     * dialog is cancelled. On success it shows the review line, which reads just "Review: " when
     * no review is stored.
     */
    public void refreshReviewText(){
        LoaderUtil.show(AppointmentHistoryDetailsActivity.this, "Loading...");
        String url = null;
        try {
            url =  AppConstants.RATE_APPOINTMENT_URL +
                    "?appointmentId=" + appointmentId +
                    "&review=" + URLEncoder.encode(reviewText, "UTF-8") +
                    "&rating=" + URLEncoder.encode((int) selectedRating + "", "UTF-8") + "&ratedOnPlayStore=" + URLEncoder.encode(false+"", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getString("status").equalsIgnoreCase("success")){
                                reviewView.setVisibility(View.VISIBLE);
                                reviewView.setText("Review: "+reviewText);
                            }else{
                                // A non-success reply shows the server's reason; the review line
                                // is left as it was.
                                AppUtils.showToast(AppointmentHistoryDetailsActivity.this,jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("voller error",error.toString());
                LoaderUtil.dismiss();

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Posts userId and userMobile to the whitelist endpoint with fixed user-type and app-type
     * values; no loader is shown, the response body is not read and errors are only logged.
     */
    public void sendDndWhitelistRequest(){
        String url = null;
        try {
            url =  AppConstants.DND_WHITELIST_URL +
                    "?userId=" + userId +
                    "&mobile=" + URLEncoder.encode(userMobile, "UTF-8") + "&userType=" + URLEncoder.encode("ANDROID", "UTF-8") +
                    "&appType=" + URLEncoder.encode("RALDEVO", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("voller error",error.toString());

            }
        });
        // 60-second timeout and no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }
}
