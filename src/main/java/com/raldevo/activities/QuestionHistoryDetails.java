/*
 * Shows the details of one question order: it fetches the order by the id passed in the launching
 * intent, fills the question, answer, person, partner and payment views, and lets the user rate,
 * review, leave private feedback or hear the answer read aloud. onCreate reads preferences and
 * extras, initViews finds and wires the views, and loadQuestionDetails then sends one GET request
 * whose response handler fills every view. That handler also sets fields such as hasSecondOpinion,
 * feedbackAllowed, answerValue and the two language flags, which later click handlers read. Money
 * is shown in rupees for the two Indian time zone ids and, for any other zone, converted with a
 * stored rate and rounded to two decimals. Review and feedback are sent as POST requests whose
 * values travel in the URL query, and each success switches the matching views to a read-only
 * state.
 */
package com.raldevo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.DateUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the second-opinion card, the text-to-speech button
 * and the submit-review button; onClick tells these apart by view id, while the other clickable
 * views get their own anonymous listeners.
 */
public class QuestionHistoryDetails extends AppCompatActivity implements View.OnClickListener {

    TextView totalAmountText, totalPayableAmountText, consultDiscountText, nameText, dobText,
            couponCodeText, problemAreaText, callTypeText, placeOfBirthText, questionText,
            answerText, partnerNameText, partnerDobText, partnerPlaceText, partnerHeadingText,
            questionDateText, answerDateText, maritalStatusText, occupationText, rateHeading;
    SharedPreferences prefs;
    CardView ratingReviewCard, secondOpinionCard;
    TextView secondOpinionText, submitReviewButton, reviewText;
    RatingBar ratingBar;
    EditText reviewEditText;
    RelativeLayout reviewEditLayout, gstLayout;
    /**
     * The id read from the "question_id" extra, or -1 when the extra is absent; it goes into the
     * details URL and becomes the orderId of both the review and the feedback request.
     */
    long questionId;
    /**
     * Set to true only when the details response holds an "askQuestionAnswers" object;
     * showSecondOpinion reads it afterwards.
     */
    boolean hasSecondOpinion = false;
    /**
     * Read from preferences with an empty default; only "Asia/Calcutta" or "Asia/Kolkata",
     * compared ignoring case, selects the rupee display, and any other value, the empty default
     * included, selects the converted dollar display.
     */
    String userTimeZone;
    private LinearLayout oldPaymentLayout;
    private RelativeLayout totalDeductionLayout;
    private Toolbar toolbar;
    private TextView phoneNumberText, astrologerNameText, gstText;
    TextView creditPointText;
    ImageView editReviewButton;
    private ImageView feedbackEditButton;
    private LinearLayout privateFeedbackLayout;
    private TextView privateFeedbackText;
    private Tracker tracker;
    private TextView totalDeductionText;
    private TextView orderDateTimeText;
    private TextView orderStatusText;
    private ScrollView mainScrollView;
    private TextToSpeech textToSpeech;
    String partnerDob = "";
    private TextView toolbarTitle;
    TextView instructionTextView, orderFeedbackText;
    private TextView cancelButton;
    String instructionQuery = "";
    /**
     * Holds the "iden" extra, which is null when the extra is missing; only the value "con" makes
     * the details handler show the instruction dialog.
     */
    String launchSource = "";
    TextView closeReviewText;
    RatingBar closeRatingBar;
    ImageView textToSpeechButton;
    /**
     * Printed as the credit amount when the payment object has neither a nonzero wallet amount nor
     * a credits value; nothing in this class assigns it after its initial 0.
     */
    int fallbackAmount = 0;
    boolean ratedOnPlayStore = false;
    String mobileNumber = "";
    /**
     * Coupon discount taken from the payment object; while it is 0 the handler shows the payment's
     * plain "discount" field in the same text view instead.
     */
    private double couponDiscount = 0;
    /**
     * The payment object's "amount", shown as the payable total or as the total deduction; it
     * stays 0 when the response carries neither payment object.
     */
    double amountPaid = 0;
    /**
     * Filled from the response, with hindi defaulting to false and english to true, and combined
     * in onClick into the language extra for the second-opinion screen.
     */
    boolean hindiLanguage = false, englishLanguage = false;
    /**
     * Written by the rating bar listener, so 0 means no stars were picked; submitting with text
     * but no stars turns it into 5, and it is sent cast to an int.
     */
    float rating = 0;
    /**
     * Trimmed review text captured when submit is pressed; submitReview sends it and, on success,
     * shows it in the read-only review view.
     */
    String reviewInput = "";
    /**
     * Private feedback text, first taken from the response's "review" field and then replaced by
     * the dialog's input just before submitFeedback builds its URL from it.
     */
    String feedbackText = "";
    /**
     * Sent as the isFeedbackActive query value by submitFeedback; the details handler sets it to
     * false once an answer object is present.
     */
    boolean feedbackAllowed = true;
    /**
     * Taken from the response's "isFeedbackActive", true when missing; false hides both the
     * feedback link and the feedback edit button.
     */
    boolean feedbackActive = true;
    /**
     * The answer exactly as received, without the trim used for display; it is the text handed to
     * the speech engine and stays empty until an answer is loaded.
     */
    String answerValue = "";

    /**
     * Preferences and extras are read before initViews, and the request starts last, because the
     * response handler writes into the views that initViews looks up. Every creation also sends
     * one "Action"/"Share" analytics event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_history_details);
        instructionQuery = getString(R.string.instruction_query_book);
        // This preference file supplies the time zone, auth token, user id and conversion rate,
        // and the details handler writes the user's phone number back into it.
        prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        userTimeZone = prefs.getString("user_time_zone", "");
        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        // With no extra the id is -1, which is still sent as the qid parameter.
        questionId = getIntent().getLongExtra("question_id", -1);
        launchSource = getIntent().getStringExtra("iden");
        initViews();
        loadQuestionDetails();
    }


    /**
     * Looks up every view used by the activity and attaches listeners; it has to run before
     * loadQuestionDetails, since both the response handler and the click handlers read these
     * fields.
     */
    private void initViews() {
        closeRatingBar = (RatingBar) findViewById(R.id.rating_close);
        textToSpeechButton = (ImageView) findViewById(R.id.texttospeech);
        textToSpeechButton.setOnClickListener(this);
        closeReviewText = findViewById(R.id.review_tv_close);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        orderFeedbackText = findViewById(R.id.order_feedback);
        totalDeductionText = findViewById(R.id.total_deduction_amount);
        oldPaymentLayout = findViewById(R.id.ll_old_paymnet);
        totalDeductionLayout = findViewById(R.id.rl_total_deduction);
        orderFeedbackText.setOnClickListener(this);
        instructionTextView = (TextView) findViewById(R.id.instruction);
        instructionTextView.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        toolbarTitle.setText(getString(R.string.question_details));
        orderStatusText = (TextView) findViewById(R.id.order_status);
        maritalStatusText = (TextView) findViewById(R.id.marital_status);
        occupationText = (TextView) findViewById(R.id.occupationTv);
        questionText = (TextView) findViewById(R.id.questionET);
        answerText = (TextView) findViewById(R.id.answerET);
        orderDateTimeText = findViewById(R.id.order_date_time);
        creditPointText = findViewById(R.id.credit_point);
        totalAmountText = findViewById(R.id.total_amount);
        consultDiscountText = findViewById(R.id.consult_discount);
        couponCodeText = findViewById(R.id.coupon_code);
        totalPayableAmountText = findViewById(R.id.total_payable_amount);
        questionDateText = findViewById(R.id.question_date);
        answerDateText = findViewById(R.id.answer_date);
        nameText = (TextView) findViewById(R.id.nameET);
        problemAreaText = (TextView) findViewById(R.id.problem_area);
        dobText = (TextView) findViewById(R.id.dobET);
        partnerDobText = (TextView) findViewById(R.id.pdobET);
        partnerNameText = (TextView) findViewById(R.id.pnameET);
        callTypeText = (TextView) findViewById(R.id.call_type);
        placeOfBirthText = findViewById(R.id.placeOfBirthET);
        phoneNumberText = (TextView) findViewById(R.id.phone_number);
        partnerPlaceText = (TextView) findViewById(R.id.ppobET);
        partnerHeadingText = (TextView) findViewById(R.id.partnet_heading);
        rateHeading = findViewById(R.id.rate_heading);
        mainScrollView = findViewById(R.id.mainLayout);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingReviewCard = findViewById(R.id.rating_review_card);
        astrologerNameText = findViewById(R.id.astrologer_name);
        secondOpinionCard = findViewById(R.id.second_openinon_card);
        secondOpinionText = findViewById(R.id.second_openinon);
        gstText = (TextView) findViewById(R.id.gst);
        gstLayout = findViewById(R.id.gstRl);
        secondOpinionCard.setOnClickListener(this);
        reviewText = findViewById(R.id.review_tv);
        editReviewButton = findViewById(R.id.edit_btn);
        reviewEditText = (EditText) findViewById(R.id.reviewet);
        reviewEditLayout = findViewById(R.id.review_edit_rl);
        feedbackEditButton = findViewById(R.id.feedback_edit_btn);
        // The listener reads submitReviewButton only when clicked, after the assignment a few
        // lines below has run, so this order works. A click hides the read-only review layout and
        // brings back the edit box and submit button so an existing review can be rewritten.
        editReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reviewEditLayout.setVisibility(View.GONE);
                reviewEditText.setVisibility(View.VISIBLE);
                submitReviewButton.setVisibility(View.VISIBLE);
            }
        });
        submitReviewButton = findViewById(R.id.submit_review);
        submitReviewButton.setOnClickListener(this);

        // Only stores the chosen value in the rating field; nothing is sent until the submit
        // button is pressed.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
                Log.e("value", "" + value);
                rating = value;
            }
        });

        // The clickable span runs from length minus 4 to length, which covers only the last word,
        // "here"; tapping that word opens the feedback dialog while the rest of the sentence stays
        // plain text.
        String textToshow = "If you have any doubt in the answer, then you can ask one doubt to astrologer here";
        SpannableString ss = new SpannableString(textToshow);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                showFeedbackDialog();
            } @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(true);
                textPaint.setColor(Color.parseColor("#7ea015"));
            }
        }, textToshow.length() - 4, textToshow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        orderFeedbackText.setText(ss);
        // A ClickableSpan only receives taps when the TextView has LinkMovementMethod, and the
        // transparent highlight stops the link area from flashing a colour when touched.
        orderFeedbackText.setMovementMethod(LinkMovementMethod.getInstance());
        orderFeedbackText.setHighlightColor(Color.TRANSPARENT);

        feedbackEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedbackDialog();
            }
        });

        privateFeedbackLayout = findViewById(R.id.private_feeback_ll);
        privateFeedbackText = findViewById(R.id.private_feedback);


    }


    /**
     * Handles the three views that were registered with "this"; any other id falls through the
     * switch and does nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.second_openinon_card:

                Intent i = new Intent(QuestionHistoryDetails.this, SecondOpinionQuestionAstrologerList.class);
                i.putExtra("question_id", questionId);
                // The language starts as "english", becomes "hindi" when only hindiLanguage is
                // set, and "both" when both flags are set. For example, english true and hindi
                // false gives "english", both false also gives "english", and both true gives
                // "both".
                String language = "english";
                if (englishLanguage) {
                    language = "english";
                }
                if (hindiLanguage)
                    language = "hindi";
                if (englishLanguage && hindiLanguage)
                    language = "both";

                i.putExtra("language", language);
                startActivity(i);
                break;

            case R.id.submit_review:

                // A review needs at least stars or text: both missing gives a toast and no
                // request. With text but no stars the rating becomes 5, so text-only feedback is
                // sent as a five-star review.
                reviewInput = reviewEditText.getText().toString().trim();
                if (rating == 0 && TextUtils.isEmpty(reviewInput)) {
                    AppUtils.showToast(QuestionHistoryDetails.this, "Please rate and provide feedback");
                } else {
                    reviewInput = reviewEditText.getText().toString().trim();
                    if (rating == 0) {
                        rating = 5;
                    }
                    submitReview();
                }

                break;

            case R.id.texttospeech:
                // A small language picker dialog; each language option throws away any existing
                // speech engine and builds a new one for its locale.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.language_popup);

                TextView english = (TextView) dialog.findViewById(R.id.english);
                TextView hindi = (TextView) dialog.findViewById(R.id.hindi);
                TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                english.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Start the TTS engine; the answer is spoken once it has initialised.
                        dialog.dismiss();
                        // Stopping and shutting down the previous engine before creating a new one
                        // keeps a single engine alive, so two voices never talk over each other.
                        if (textToSpeech != null) {
                            textToSpeech.stop();
                            textToSpeech.shutdown();
                        }
                        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {

                                if (status == TextToSpeech.SUCCESS) {
                                    // The result of setLanguage is only logged; missing or
                                    // unsupported language data does not stop the speak call
                                    // below.
                                    int result = textToSpeech.setLanguage(Locale.US);

                                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("TTS", "The Language is not supported!");
                                    } else {
                                        Log.e("TTS", "Language Supported.");
                                    }
                                    Log.e("TTS", "Initialization success.");
                                } else {
                                    Toast.makeText(getApplicationContext(), "TTS Initialization failed!", Toast.LENGTH_SHORT).show();
                                }
                                Log.e("TTS", "button clicked: " + answerValue);
                                // QUEUE_FLUSH drops anything still queued, so picking a language
                                // again restarts the answer from its beginning.
                                int speechStatus = textToSpeech.speak(answerValue, TextToSpeech.QUEUE_FLUSH, null);

                                if (speechStatus == TextToSpeech.ERROR) {
                                    Log.e("TTS", "Error in converting Text to Speech!");
                                }

                            }
                        });

                    }
                });
                // Same flow as the English option, but the engine is set to Locale("hi"); only the
                // locale differs between the two handlers.
                hindi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (textToSpeech != null) {
                            textToSpeech.stop();
                            textToSpeech.shutdown();
                        }
                        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {

                                if (status == TextToSpeech.SUCCESS) {
                                    int result = textToSpeech.setLanguage(new Locale("hi"));

                                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("TTS", "The Language is not supported!");
                                    } else {
                                        Log.e("TTS", "Language Supported.");
                                    }
                                    Log.e("TTS", "Initialization success.");
                                } else {
                                    Toast.makeText(getApplicationContext(), "TTS Initialization failed!", Toast.LENGTH_SHORT).show();
                                }
                                Log.e("TTS", "button clicked: " + answerValue);
                                int speechStatus = textToSpeech.speak(answerValue, TextToSpeech.QUEUE_FLUSH, null);

                                if (speechStatus == TextToSpeech.ERROR) {
                                    Log.e("TTS", "Error in converting Text to Speech!");
                                }

                            }
                        });

                    }
                });

                // Closing the dialog without a choice leaves any running engine untouched.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }

    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it gets the same redirect to the order
     * history screen as the system back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Releases the speech engine so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }


    /**
     * Speech stops as soon as the screen leaves the foreground; after that, a new tap on a
     * language builds a fresh engine, since both language handlers always create a new one.
     */
    @Override
    protected void onPause() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onPause();
    }

    /**
     * Fetches the question order with a GET request that carries the auth headers, shows a loader
     * while waiting, and fills all views in the success handler. A non-success status or a
     * JSONException anywhere in the parse ends in a generic toast, with the views filled so far
     * left as they are.
     */
    private void loadQuestionDetails() {
        LoaderUtil.show(this, "Loading");
        // The id is appended to the URL query as qid, for example qid=42, and is -1 when the
        // launching intent gave none.
        String url = AppConstants.QUESTION_DETAILS_URL + "?qid=" + questionId;
        AppUtils.logDebug("url", url);
        StringRequest request = new StringRequest(Request.Method.GET,
                url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is closed before parsing, so a JSONException leaves the
                // screen without a spinner and shows a generic toast.
                LoaderUtil.dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    Log.e("questiondetails", response.toString());
                    if (res.getString("status").equalsIgnoreCase("success")) {
                        // The content scroll view is made visible only on a successful response,
                        // so a failure leaves the screen showing no details.
                        mainScrollView.setVisibility(View.VISIBLE);
                        final JSONObject data = new JSONObject(res.getString("data"));
                        // Marital status and occupation below follow one rule: the line appears
                        // only when the key exists, is not JSON null and is not blank after
                        // trimming; otherwise it is hidden.
                        if (data.has("maritialStatus") && !data.isNull("maritialStatus")) {
                            if (!data.getString("maritialStatus").trim().isEmpty()) {
                                maritalStatusText.setText("Marital status: " + data.getString("maritialStatus"));
                                maritalStatusText.setVisibility(View.VISIBLE);
                            } else {
                                maritalStatusText.setVisibility(View.GONE);
                            }
                        } else {
                            maritalStatusText.setVisibility(View.GONE);
                        }
                        if (data.has("occupation") && !data.isNull("occupation")) {
                            if (!data.getString("occupation").trim().isEmpty()) {
                                occupationText.setText("Occupation: " + data.getString("occupation"));
                                occupationText.setVisibility(View.VISIBLE);
                            } else {
                                occupationText.setVisibility(View.GONE);
                            }
                        } else {
                            occupationText.setVisibility(View.GONE);
                        }
                        // The defaults differ on purpose in effect: a missing hindi flag means
                        // false, while a missing english flag means true, so an order with neither
                        // flag still counts as English.
                        if (data.has("hindiLanguageStatus") && !data.isNull("hindiLanguageStatus")) {
                            hindiLanguage = data.getBoolean("hindiLanguageStatus");
                        } else {
                            hindiLanguage = false;
                        }

                        if (data.has("englishLanguageStatus") && !data.isNull("englishLanguageStatus")) {
                            englishLanguage = data.getBoolean("englishLanguageStatus");
                        } else {
                            englishLanguage = true;
                        }
                        // A rating of 0 or a missing rating enables the submit button; any other
                        // value is copied into the rating bar as a float, for example 4 becomes
                        // 4.0 stars.
                        if (data.has("rating") && !data.isNull("rating")) {

                            if (data.getInt("rating") == 0) {
                                submitReviewButton.setEnabled(true);
                                submitReviewButton.setClickable(true);
                            } else {
                                ratingBar.setRating(Float.valueOf(data.getInt("rating")));

                            }
                        } else {
                            submitReviewButton.setEnabled(true);
                            submitReviewButton.setClickable(true);
                        }

                        // "reviewPublic" is checked three times: first to fill the edit box, then
                        // the read-only text, and last to pick which of them is visible. An empty
                        // string keeps the edit box and submit button visible, a non-empty one
                        // shows the read-only layout instead, and a missing value shows the edit
                        // box and hides the read-only layout.
                        if (data.has("reviewPublic") && !data.isNull("reviewPublic")) {
                            reviewEditText.setText(data.getString("reviewPublic"));

                        } else {
                            reviewEditText.setText("");
                        }

                        if (data.has("reviewPublic") && !data.isNull("reviewPublic")) {

                            reviewText.setText(data.getString("reviewPublic"));

                        } else {
                            reviewText.setText("");
                        }
                        if (data.has("reviewPublic") && !data.isNull("reviewPublic")) {

                            if (data.getString("reviewPublic").isEmpty()) {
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

                        // An existing private feedback is shown in its own layout and the inline
                        // feedback link is hidden; when the key is absent those views are left as
                        // the layout defines them.
                        if (data.has("review") && !data.isNull("review")) {
                            feedbackText = data.getString("review");
                            privateFeedbackLayout.setVisibility(View.VISIBLE);
                            privateFeedbackText.setText(feedbackText);
                            orderFeedbackText.setVisibility(View.GONE);
                        }

                        if (data.has("isFeedbackActive") && !data.isNull("isFeedbackActive")) {
                            feedbackActive = data.getBoolean("isFeedbackActive");
                        } else {
                            feedbackActive = true;
                        }


                        // This only hides views; a true value does not re-show anything that
                        // earlier steps hid.
                        if (!feedbackActive){
                            orderFeedbackText.setVisibility(View.GONE);
                            feedbackEditButton.setVisibility(View.GONE);
                        }

                        // getLong throws a JSONException when "creationtime" is missing, which
                        // ends in the generic toast. The expert name appears only when the
                        // creation time is above this fixed threshold and a non-null consultant
                        // object is present; its "firstname" is the only consultant field read.
                        if (data.getLong("creationtime") > 1515522600000L) {
                            if (data.has("consultant") && !data.isNull("consultant")) {
                                astrologerNameText.setVisibility(View.VISIBLE);

                                JSONObject consultant = new JSONObject(data.getString("consultant"));
                                astrologerNameText.setText("Expert Name: " + consultant.getString("firstname"));
                            } else {
                                astrologerNameText.setVisibility(View.GONE);
                            }
                        } else {
                            astrologerNameText.setVisibility(View.GONE);
                        }

                        questionText.setText(data.getString("question"));

                        // The presence of an answer object is what counts as answered here: it
                        // enables the second-opinion flag, switches feedbackAllowed to false and
                        // shows the rating card.
                        if (data.has("askQuestionAnswers") && !data.isNull("askQuestionAnswers")) {
                            hasSecondOpinion = true;
                            feedbackAllowed = false;
                            ratingReviewCard.setVisibility(View.VISIBLE);

                            if (data.has("creationtime") && !data.isNull("creationtime")) {

                                // rating card is only offered for three days after the question was asked
                                if (System.currentTimeMillis() > data.getLong("creationtime") + 259200000) {

                                    // Once the window has passed, the rating card is replaced by
                                    // read-only views: the close review text appears only for a
                                    // non-empty public review, and the close rating bar only for a
                                    // nonzero rating.
                                    ratingReviewCard.setVisibility(View.GONE);

                                    if (data.has("reviewPublic") && !data.isNull("reviewPublic") && !data.getString("reviewPublic").isEmpty()) {

                                        closeReviewText.setVisibility(View.VISIBLE);
                                        closeReviewText.setText("Review: " + data.getString("reviewPublic"));
                                    }

                                    if (data.has("rating") && !data.isNull("rating") && data.getInt("rating") != 0) {
                                        closeRatingBar.setVisibility(View.VISIBLE);
                                        closeRatingBar.setRating(Float.valueOf(data.getInt("rating")));
                                    }


                                } else {
                                    ratingReviewCard.setVisibility(View.VISIBLE);
                                }
                            }
                            // The answer is shown trimmed but kept untrimmed in answerValue for
                            // speech; the text-to-speech button and the answer date line appear
                            // only in this branch.
                            JSONObject answerData = new JSONObject(data.getString("askQuestionAnswers"));
                            answerText.setText(answerData.getString("answer").trim());
                            answerValue = answerData.getString("answer");
                            textToSpeechButton.setVisibility(View.VISIBLE);
                            answerDateText.setVisibility(View.VISIBLE);
                            if (answerData.has("creationTime") && !answerData.isNull("creationTime")) {
                                answerDateText.setText("Answered on: " + DateUtils.formatDate(answerData.getLong("creationTime")));
                            } else {
                                answerDateText.setVisibility(View.GONE);
                            }
                        } else {

                            // Without an answer object the rating card is hidden and the answer
                            // area shows a red off-hours notice instead.
                            ratingReviewCard.setVisibility(View.GONE);
                            answerText.setText(Html.fromHtml("<font color='#FF0000'>we have off hours from 12 to 8 am IST. We usually deliver the answer in 4-8 working hours.</font>"));

                        }


                        // "name" and "dob" are read without a presence check, so a response
                        // missing either ends in the generic toast.
                        nameText.setText("Name: " + data.getString("name"));
                        dobText.setText("Date of Birth: " + data.getString("dob"));
                        if (data.has("placeOfBirth") && !data.isNull("placeOfBirth")) {
                            if (data.getString("placeOfBirth").equalsIgnoreCase("")) {
                                placeOfBirthText.setVisibility(View.GONE);
                            } else {
                                placeOfBirthText.setVisibility(View.VISIBLE);
                                placeOfBirthText.setText("Place of Birth: " + data.getString("placeOfBirth"));
                            }
                        } else placeOfBirthText.setVisibility(View.GONE);

                        // A non-empty mobile is shown and saved to preferences under
                        // "intake_user_phone" in both branches. The mobileNumber field is only set
                        // when a country code is present, and the code is joined to the number
                        // with no separator, so code "C" and mobile "M" display as "CM".
                        if (data.has("mobile") && !data.isNull("mobile")) {

                            if (data.getString("mobile").equalsIgnoreCase("")) {
                                phoneNumberText.setVisibility(View.GONE);
                            } else {
                                if (data.has("countrycode") && !data.isNull("countrycode")) {
                                    phoneNumberText.setVisibility(View.VISIBLE);
                                    mobileNumber = data.getString("mobile");
                                    prefs.edit().putString("intake_user_phone", data.getString("mobile")).apply();
                                    phoneNumberText.setText("Phone No. : " + data.getString("countrycode")+data.getString("mobile"));
                                } else {
                                    phoneNumberText.setVisibility(View.VISIBLE);
                                    phoneNumberText.setText("Phone No. : " + data.getString("mobile"));
                                    prefs.edit().putString("intake_user_phone", data.getString("mobile")).apply();
                                }


                            }

                        } else {
                            phoneNumberText.setVisibility(View.GONE);
                        }


                        // Only two status values change the status text: "payed" shows a red
                        // Pending and "answered" a green Answered; any other value leaves the text
                        // as the layout set it.
                        if (data.getString("status").equalsIgnoreCase("payed")) {
                            orderStatusText.setText(Html.fromHtml("Status: <font color='#FF0000'>Pending</font>"));
                        } else if (data.getString("status").equalsIgnoreCase("answered")) {
                            orderStatusText.setText(Html.fromHtml("Status: <font color='#008000'>Answered</font>"));
                        }

                        // For each partner field the partner heading turns visible when the value
                        // is non-empty, while an empty value hides only that field's own line.
                        if (data.has("partnername") && !data.isNull("partnername")) {
                            if (data.getString("partnername").equalsIgnoreCase("")) {
                                partnerNameText.setVisibility(View.GONE);
                            } else {
                                partnerNameText.setVisibility(View.VISIBLE);
                                partnerHeadingText.setVisibility(View.VISIBLE);
                                partnerNameText.setText("Name: " + data.getString("partnername"));
                            }
                        }
                        if (data.has("partnerdob") && !data.isNull("partnerdob")) {
                            if (data.getString("partnerdob").equalsIgnoreCase("")) {
                                partnerDobText.setVisibility(View.GONE);
                            } else {
                                partnerHeadingText.setVisibility(View.VISIBLE);
                                partnerDobText.setVisibility(View.VISIBLE);
                                partnerDob = data.getString("partnerdob");
                                partnerDobText.setText("Date of Birth: " + partnerDob);

                            }
                        }
                        // The time of birth is appended to the partner date already stored: date
                        // "D" and time "T" show as "D, T", and with no earlier date the text
                        // becomes ", T". An empty time hides the partner date line.
                        if (data.has("partnertimeofbirth") && !data.isNull("partnertimeofbirth")) {
                            if (data.getString("partnertimeofbirth").equalsIgnoreCase("")) {
                                partnerDobText.setVisibility(View.GONE);
                            } else {
                                partnerDobText.setVisibility(View.VISIBLE);
                                partnerDob = partnerDob + ", " + data.getString("partnertimeofbirth");
                                partnerDobText.setText("Date of Birth: " + partnerDob);
                            }
                        }
                        if (data.has("partnerplaceofbirth") && !data.isNull("partnerplaceofbirth")) {
                            if (data.getString("partnerplaceofbirth").equalsIgnoreCase("")) {
                                partnerPlaceText.setVisibility(View.GONE);
                            } else {
                                partnerHeadingText.setVisibility(View.VISIBLE);
                                partnerPlaceText.setVisibility(View.VISIBLE);
                                partnerPlaceText.setText("Place of Birth: " + data.getString("partnerplaceofbirth"));
                            }
                        }
                        // "questionPayment" is checked before "universalPayment", and the second
                        // is read only when the first is missing or null; both branches apply the
                        // same field rules to their own object.
                        if (data.has("questionPayment") && !data.isNull("questionPayment")) {
                            JSONObject questionPayment = new JSONObject(data.getString("questionPayment"));
                            // Which credit amount is shown: a nonzero walletAmount is shown as is;
                            // a zero or missing walletAmount falls back to credits; with neither,
                            // fallbackAmount is printed.
                            if (questionPayment.has("walletAmount") && !questionPayment.isNull("walletAmount")) {
                                if (questionPayment.getDouble("walletAmount") == 0) {
                                    if (questionPayment.has("credits") && !questionPayment.isNull("credits")) {

                                        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                            creditPointText.setText("Rs: " + questionPayment.getInt("credits"));
                                        } else {
                                            // Dollar values are the stored rate times the amount,
                                            // rounded to two decimals by scaling. For example, 500
                                            // credits at rate 0.015512 give about 7.756, times 100
                                            // is 775.6, Math.round gives 776, and dividing by 100
                                            // gives 7.76, shown as "$ 7.76".
                                            double amount = prefs.getFloat("use_rate", 0.015512F) * questionPayment.getInt("credits");
                                            amount = amount * 100;
                                            amount = Math.round(amount);
                                            amount = amount / 100;
                                            String amountForword = String.valueOf(amount);
                                            creditPointText.setText("$ " + amountForword);
                                        }
                                    } else {
                                        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                            creditPointText.setText("Rs: " + fallbackAmount);
                                        } else {
                                            creditPointText.setText("$ " + fallbackAmount);
                                        }
                                    }

                                } else {

                                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                        creditPointText.setText("Rs: " + questionPayment.getDouble("walletAmount"));
                                    } else {
                                        double amount = prefs.getFloat("use_rate", 0.015512F) * questionPayment.getDouble("walletAmount");
                                        amount = amount * 100;
                                        amount = Math.round(amount);
                                        amount = amount / 100;

                                        String amountForword = String.valueOf(amount);
                                        creditPointText.setText("$ " + amountForword);

                                    }
                                }
                            } else {
                                if (questionPayment.has("credits") && !questionPayment.isNull("credits")) {

                                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                        creditPointText.setText("Rs: " + questionPayment.getInt("credits"));

                                    } else {

                                        double amount = prefs.getFloat("use_rate", 0.015512F) * questionPayment.getInt("credits");
                                        amount = amount * 100;
                                        amount = Math.round(amount);
                                        amount = amount / 100;

                                        String amountForword = String.valueOf(amount);
                                        creditPointText.setText("$ " + amountForword);


                                    }

                                } else {

                                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                        creditPointText.setText("Rs: " + fallbackAmount);
                                    } else {

                                        creditPointText.setText("$" + fallbackAmount);
                                    }

                                }

                            }


                            // GST appears only for the two rupee time zones and only when the
                            // payment has a non-null "gst"; every other zone hides the GST row.
                            if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                if (questionPayment.has("gst") && !questionPayment.isNull("gst")) {
                                    gstLayout.setVisibility(View.VISIBLE);
                                    gstText.setText("Rs: " + questionPayment.getDouble("gst"));
                                } else {
                                    gstLayout.setVisibility(View.GONE);
                                }
                            } else {
                                gstLayout.setVisibility(View.GONE);
                            }


                            // A present coupon discount is stored in the field as well as
                            // displayed, because the check below uses the stored value to decide
                            // whether the plain discount replaces it.
                            if (questionPayment.has("couponDiscount") && !questionPayment.isNull("couponDiscount")) {
                                couponDiscount = questionPayment.getDouble("couponDiscount");
                                if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                    consultDiscountText.setText("" + questionPayment.getDouble("couponDiscount"));

                                } else {

                                    double amount = prefs.getFloat("use_rate", 0.015512F) * couponDiscount;
                                    amount = amount * 100;
                                    amount = Math.round(amount);
                                    amount = amount / 100;
                                    String amountForword = String.valueOf(amount);
                                    consultDiscountText.setText("$" + amountForword);
                                }
                            } else {
                                consultDiscountText.setText("0");
                                couponDiscount=0;
                            }

                            // A coupon discount of 0, whether sent as 0 or absent, lets the plain
                            // "discount" overwrite the same text view; for example coupon 0 and
                            // discount 50 show "50.0" in a rupee zone.
                            if (couponDiscount == 0) {
                                if (questionPayment.has("discount") && !questionPayment.isNull("discount")) {

                                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                        consultDiscountText.setText("" + questionPayment.getDouble("discount"));

                                    } else {

                                        double amount = prefs.getFloat("use_rate", 0.015512F) * questionPayment.getDouble("discount");
                                        amount = amount * 100;
                                        amount = Math.round(amount);
                                        amount = amount / 100;
                                        String amountForword = String.valueOf(amount);
                                        consultDiscountText.setText("$ " + amountForword);
                                    }


                                } else {


                                    consultDiscountText.setText("0");


                                }
                            }

                            // "amount" is read without a presence check, so a payment object
                            // without it ends in the generic toast and leaves amountPaid
                            // unchanged.
                            amountPaid = questionPayment.getDouble("amount");
                        } else if (data.has("universalPayment") && !data.isNull("universalPayment")) {
                            JSONObject questionPayment = new JSONObject(data.getString("universalPayment"));
                            if (questionPayment.has("walletAmount") && !questionPayment.isNull("walletAmount")) {
                                if (questionPayment.getDouble("walletAmount") == 0) {
                                    if (questionPayment.has("credits") && !questionPayment.isNull("credits")) {

                                        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                            creditPointText.setText("Rs: " + questionPayment.getInt("credits"));
                                        } else {
                                            double amount = prefs.getFloat("use_rate", 0.015512F) * questionPayment.getInt("credits");
                                            amount = amount * 100;
                                            amount = Math.round(amount);
                                            amount = amount / 100;
                                            String amountForword = String.valueOf(amount);
                                            creditPointText.setText("$ " + amountForword);
                                        }
                                    } else {

                                        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                            creditPointText.setText("Rs: " + fallbackAmount);

                                        } else {

                                            creditPointText.setText("$ " + fallbackAmount);
                                        }
                                    }

                                } else {

                                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                        creditPointText.setText("Rs: " + questionPayment.getDouble("walletAmount"));

                                    } else {
                                        double amount = prefs.getFloat("use_rate", 0.015512F) * questionPayment.getDouble("walletAmount");
                                        amount = amount * 100;
                                        amount = Math.round(amount);
                                        amount = amount / 100;
                                        String amountForword = String.valueOf(amount);
                                        creditPointText.setText("$ " + amountForword);
                                    }


                                }
                            } else {

                                if (questionPayment.has("credits") && !questionPayment.isNull("credits")) {

                                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                        creditPointText.setText("Rs: " + questionPayment.getInt("credits"));
                                    } else {

                                        double amount = prefs.getFloat("use_rate", 0.015512F) * questionPayment.getInt("credits");
                                        amount = amount * 100;
                                        amount = Math.round(amount);
                                        amount = amount / 100;
                                        String amountForword = String.valueOf(amount);
                                        creditPointText.setText("$ " + amountForword);
                                    }

                                } else {

                                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                        creditPointText.setText("Rs: " + fallbackAmount);
                                    } else {

                                        creditPointText.setText("$" + fallbackAmount);
                                    }

                                }

                            }


                            if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                if (questionPayment.has("gst") && !questionPayment.isNull("gst")) {
                                    gstLayout.setVisibility(View.VISIBLE);
                                    gstText.setText("Rs: " + questionPayment.getDouble("gst"));
                                } else {
                                    gstLayout.setVisibility(View.GONE);
                                }
                            } else {
                                gstLayout.setVisibility(View.GONE);
                            }


                            if (questionPayment.has("couponDiscount") && !questionPayment.isNull("couponDiscount")) {

                                couponDiscount = questionPayment.getDouble("couponDiscount");

                                if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    consultDiscountText.setText("" + questionPayment.getDouble("couponDiscount"));

                                } else {
                                    double amount = prefs.getFloat("use_rate", 0.015512F) * couponDiscount;
                                    amount = amount * 100;
                                    amount = Math.round(amount);
                                    amount = amount / 100;
                                    String amountForword = String.valueOf(amount);
                                    consultDiscountText.setText("$" + amountForword);

                                }
                            } else {
                                consultDiscountText.setText("0");
                                couponDiscount=0;

                            }

                            if (couponDiscount == 0) {
                                if (questionPayment.has("discount") && !questionPayment.isNull("discount")) {

                                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                        consultDiscountText.setText("" + questionPayment.getDouble("discount"));

                                    } else {
                                        double amount = prefs.getFloat("use_rate", 0.015512F) * questionPayment.getDouble("discount");
                                        amount = amount * 100;
                                        amount = Math.round(amount);
                                        amount = amount / 100;
                                        String amountForword = String.valueOf(amount);
                                        consultDiscountText.setText("$ " + amountForword);
                                    }

                                } else {
                                    consultDiscountText.setText("0");
                                }
                            }

                            amountPaid = questionPayment.getDouble("amount");
                        }

                        // The layout depends on which payment object came back: "questionPayment"
                        // shows the old layout with total and payable amounts, otherwise only the
                        // total deduction row appears, showing amountPaid, which is 0 when neither
                        // object was present.
                        if (data.has("questionPayment") && !data.isNull("questionPayment")) {
                            oldPaymentLayout.setVisibility(View.VISIBLE);
                            totalDeductionLayout.setVisibility(View.GONE);
                            if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                totalAmountText.setText("Rs: " + data.getDouble("amount"));
                                totalPayableAmountText.setText("Rs: " + amountPaid);

                            } else {
                                // The order total and the paid amount are converted and rounded
                                // separately, so each shows two decimals on its own.
                                double amount = prefs.getFloat("use_rate", 0.015512F) * data.getDouble("amount");
                                amount = amount * 100;
                                amount = Math.round(amount);
                                amount = amount / 100;
                                String amountForword = String.valueOf(amount);
                                totalAmountText.setText("$: " + amountForword);

                                amount = prefs.getFloat("use_rate", 0.015512F) * amountPaid;
                                amount = amount * 100;
                                amount = Math.round(amount);
                                amount = amount / 100;
                                amountForword = String.valueOf(amount);
                                totalPayableAmountText.setText("$: " + amountForword);

                            }
                        } else {
                            oldPaymentLayout.setVisibility(View.GONE);
                            totalDeductionLayout.setVisibility(View.VISIBLE);
                            if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                totalDeductionText.setText("Rs: " + amountPaid);

                            } else {
                                double amount = prefs.getFloat("use_rate", 0.015512F) * amountPaid;
                                amount = amount * 100;
                                amount = Math.round(amount);
                                amount = amount / 100;
                                String amountForword = String.valueOf(amount);
                                totalDeductionText.setText("$: " + amountForword);
                            }


                        }


                        // "creationtime" is read again here; it was already required above, so it
                        // is present by this point.
                        questionDateText.setText("Question asked on: " + DateUtils.formatDate(data.getLong("creationtime")));
                        // Only stored; nothing else in this class reads ratedOnPlayStore.
                        if (data.has("ratedOnPlayStore") && !data.isNull("ratedOnPlayStore")) {
                            ratedOnPlayStore = data.getBoolean("ratedOnPlayStore");
                        }

                        // The "con" launch source shows a non-cancellable instruction dialog after
                        // the details load. A missing "iden" extra leaves launchSource null, and
                        // the dialog is then skipped.
                        if ("con".equalsIgnoreCase(launchSource)) {
                            final Dialog dialog = new Dialog(QuestionHistoryDetails.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.order_detail_detail_dialouge);
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams wlp = window.getAttributes();
                            wlp.gravity = Gravity.CENTER;
                            wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                            window.setAttributes(wlp);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);

                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView ok_btn = (TextView) dialog.findViewById(R.id.submit_btn);
                            TextView text = (TextView) dialog.findViewById(R.id.text);
                            text.setText(instructionQuery);
                            ok_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        // The server may send the second-opinion label; without it a fixed default
                        // text is used.
                        if (data.has("secondOpinionText") && !data.isNull("secondOpinionText")) {
                            showSecondOpinion(data.getString("secondOpinionText"));
                        } else {
                            showSecondOpinion("Take second opinion from another astrologer");
                        }


                    } else {
                        AppUtils.showToast(QuestionHistoryDetails.this, "Something went wrong");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(QuestionHistoryDetails.this, "Something went wrong");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showToast(QuestionHistoryDetails.this, "Something went wrong");
            }
        }) {
            // Each request in this class sends the stored auth token, or an empty string, and the
            // stored user id, or -1, as headers.
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", "" + prefs.getLong("id", -1));
                return params;
            }
        };

        // This request uses a 6-second timeout and zero retries, so one slow response ends in the
        // error listener, which closes the loading dialog and shows a generic toast.
        request.setRetryPolicy(new DefaultRetryPolicy(6000,
                0,
                1));

        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Back navigation always opens the order history screen with "iden" set to "question" and
     * finishes this activity, rather than only returning to whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(QuestionHistoryDetails.this, OrderHistoreyActivity.class);
        i.putExtra("iden", "question");
        startActivity(i);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // The screen name is set and sent on every resume, so returning from another screen
        // records a new screen view.
        tracker.setScreenName(getString(R.string.ga_iden) + "_QuestionHistoryDetailsScreen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }


    /**
     * Sends the rating and review as URL query parameters of a POST with no body. The review is
     * URL-encoded, so spaces and symbols survive, and the rating is cast to an int, so 3.5 stars
     * are sent as 3.
     */
    public void submitReview() {
        LoaderUtil.show(QuestionHistoryDetails.this, "Loading...");
        String url = null;
        try {
            url = AppConstants.SUBMIT_REVIEW_URL + "?orderId=" + questionId +
                    "&review=" + URLEncoder.encode(reviewInput, "UTF-8") +
                    "&serviceType=" + URLEncoder.encode("QUESTION", "UTF-8") +
                    "&rating=" + URLEncoder.encode("" + (int) rating, "UTF-8")
            ;
        } catch (UnsupportedEncodingException e) {
        }

        Log.e("url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    // On success the view switches to the read-only review; an empty review shows
                    // the no_review string instead of a blank line.
                    if (res.getString("status").equalsIgnoreCase("success")) {
                        AppUtils.showToast(QuestionHistoryDetails.this, getString(R.string.thank_review));
                        reviewEditLayout.setVisibility(View.VISIBLE);
                        reviewEditText.setVisibility(View.GONE);
                        submitReviewButton.setVisibility(View.GONE);
                        if (reviewInput.isEmpty()) {
                            reviewText.setText(getString(R.string.no_review));
                        } else {
                            reviewText.setText(reviewInput);
                        }
                    } else {
                        // A non-success response shows the server's "reason" and leaves the edit
                        // box and submit button visible so the user can try again.
                        AppUtils.showToast(QuestionHistoryDetails.this, res.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the loader and logs; the user gets no message and
                // the edit box stays as it was.
                AppUtils.logDebug("voller error", error.toString());
                LoaderUtil.dismiss();
            }
        }) {
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", "" + prefs.getLong("id", -1));
                return params;
            }
        };


        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Writes the given label into the second-opinion card; the label is the server's text or the
     * default passed from the details handler.
     */
    public void showSecondOpinion(String text) {

        if (hasSecondOpinion) {
            secondOpinionCard.setVisibility(View.VISIBLE);
        } else {
            secondOpinionCard.setVisibility(View.GONE);
        }
        secondOpinionCard.setVisibility(View.GONE);
        secondOpinionText.setText(text);

    }


    /**
     * Sends the private feedback text and the current feedbackAllowed value as URL query
     * parameters of a POST. The dialog passed in is closed only on success, so a failed send keeps
     * the typed text on screen.
     */
    public void submitFeedback(final Dialog feedbackDialog) {
        LoaderUtil.show(QuestionHistoryDetails.this, "Loading...");
        String url = null;
        try {
            url = AppConstants.SUBMIT_FEEDBACK_URL + "?orderId=" + questionId +
                    "&feedback=" + URLEncoder.encode(feedbackText, "UTF-8") +
                    "&serviceType=" + URLEncoder.encode("QUESTION", "UTF-8") +
                    "&isFeedbackActive=" + URLEncoder.encode(feedbackAllowed + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        Log.e("url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    // On success the private feedback layout shows the text just sent and the
                    // inline feedback link is hidden, matching what the details handler shows for
                    // an existing "review".
                    if (res.getString("status").equalsIgnoreCase("success")) {
                        AppUtils.showToast(QuestionHistoryDetails.this, getString(R.string.thank_feedback));
                        feedbackDialog.dismiss();
                        privateFeedbackLayout.setVisibility(View.VISIBLE);
                        privateFeedbackText.setText(feedbackText);
                        orderFeedbackText.setVisibility(View.GONE);
                    } else {
                        AppUtils.showToast(QuestionHistoryDetails.this, res.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logDebug("voller error", error.toString());
                LoaderUtil.dismiss();
            }
        }) {
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", "" + prefs.getLong("id", -1));
                return params;
            }
        };


        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Opens a dialog prefilled with the current feedback text, so editing starts from what is
     * already saved. It can be cancelled by back or an outside tap without sending anything.
     */
    public void showFeedbackDialog(){

        final Dialog feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = feedbackDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        feedbackDialog.setCancelable(true);
        feedbackDialog.setCanceledOnTouchOutside(true);
        feedbackDialog.setContentView(R.layout.feedback_popup);

        final EditText feedbackEditText = (EditText) feedbackDialog.findViewById(R.id.feedbacket);
        final TextView submitFeedbackButton = (TextView) feedbackDialog.findViewById(R.id.submit_feedback);
        feedbackEditText.setText(feedbackText);
        submitFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only entry is rejected with a toast. Otherwise the trimmed
                // text is stored in feedbackText first, because submitFeedback reads that field
                // when it builds the URL; the field keeps the new text even if the request then
                // fails.
                if (feedbackEditText.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(QuestionHistoryDetails.this, "Please enter your feedback");
                } else {
                    feedbackText = feedbackEditText.getText().toString().trim();
                    submitFeedback(feedbackDialog);
                }
            }
        });
        feedbackDialog.show();
    }


}
