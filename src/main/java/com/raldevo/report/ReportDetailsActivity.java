/*
 * Shows one report order. On creation it fetches the order by report id and signed-in user id,
 * then fills the question, verified answer, birth and partner details, payment breakdown, rating
 * and feedback views from the JSON reply. The user can rate and publicly review the order, send
 * private feedback through a pop-up, and hear the verified answer read aloud in English or Hindi.
 * Review and feedback go out as POST requests whose query strings are built from fields that the
 * click handlers fill first. initViews must run before loadReportDetails, since the reply handler
 * writes into the views that initViews binds.
 */
package com.raldevo.report;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.activities.OrderHistoreyActivity;
import com.raldevo.activities.OrderHistoryTransactionActvity;
import com.raldevo.controller.AppController;
import com.raldevo.customViews.CircularGreenTextView;
import com.raldevo.models.AppPreferencesHolder;
import com.raldevo.presentation.base.BaseActivity;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.DateUtils;
import com.raldevo.utils.LoaderUtil;

/**
 * Acts as its own click listener for the speech and submit-review buttons, and as the text watcher
 * for both the review box and the feedback dialog's box, telling the two apart inside
 * onTextChanged.
 */
public class ReportDetailsActivity extends BaseActivity implements OnClickListener, TextWatcher {

    private TextView nameText;

    /**
     * Set only when the reply carries both a mobile number and a country code; otherwise it stays
     * empty.
     */
    private String mobileNumber = "";
    private TextView placeOfBirth;
    private TextView orderDateTime;
    private TextView reportText;
    private TextView answerText;
    private TextView creditPoint;
    private TextView couponCode;
    private TextView consultDiscount;
    private TextView totalAmount;
    private TextView totalPayableAmount;
    private TextView cancelButton;
    private ImageView textToSpeechButton;

    /**
     * Speech engine for the verified answer; it is replaced on each language pick and released in
     * onPause and onDestroy.
     */
    private TextToSpeech tts;

    private TextView gstText;
    private RelativeLayout gstLayout;

    private TextView questionDate;
    private TextView answerDate;

    private TextView dobText;
    private TextView partnerDobText;
    private TextView partnerNameText;
    private TextView phoneNumber;
    TextView nameRating;

    private TextView partnerPlaceOfBirth;

    private TextView commentHeading;
    private TextView commentText;
    TextView commentCount;
    private TextView partnerHeading;
    private TextView rateHeading;
    private TextView astrologerName;

    private RatingBar ratingBar;
    private RatingBar averageRatingBar;
    /**
     * Read-only review block with the stars and text, shown once the order has a rating.
     */
    RelativeLayout nonEditLayout;
    /**
     * Editable rating form with the star bar, review box and submit button.
     */
    LinearLayout editableLayout;
    private TextView reviewText;
    private TextView orderStatus;
    private float ratingScore = 0;
    private EditText reviewEditText;
    EditText feedbackEditText;
    TextView feedbackCount;

    private TextView editButton;

    private TextView submitReviewButton;

    /**
     * The "userdetail" preferences, which supply the user id, auth token, app version and time
     * zone used by every request and by the GST rule.
     */
    private SharedPreferences prefs;

    private RelativeLayout totalDeductionLayout;
    private TextView totalDeductionAmount;
    private LinearLayout oldPaymentLayout;


    private ScrollView mainLayout;
    /**
     * Order id from the launching intent, or -1 when the extra is absent; it goes into the
     * details, review and feedback URLs.
     */
    private long reportId;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Tracker tracker;
    /**
     * Last value from the rating bar; it is sent as a whole number with the review and copied to
     * the average bar after a successful submit.
     */
    private float selectedRating = 0;
    /**
     * Review text as submitted: trimmed, with line separators turned into spaces.
     */
    private String reviewContent = "";
    /**
     * Card holding both review layouts; it shows only when a verified answer exists and, after
     * three days, only if the order is rated.
     */
    private CardView ratingReviewCard;
    /**
     * Amount actually paid, read from the payment object's "amount"; it stays 0 when the reply has
     * no payment object.
     */
    private double paidAmount = 0.0f;
    /**
     * Parsed from the reply; Hindi defaults to false and English to true when the field is missing
     * or null.
     */
    private boolean hindiLanguage = false;
    private boolean englishLanguage = false;
    /**
     * Avatar text holding the first character of the user's name.
     */
    CircularGreenTextView shortName;
    String userName = "";
    /**
     * Private feedback text. It is loaded from the reply's "review" field, prefilled in the
     * feedback dialog, and overwritten with the trimmed input just before submitFeedback sends it.
     */
    private String reviewFeedback = "";
    /**
     * Starts true and turns false once the reply holds a report answer; submitFeedback sends it as
     * the isFeedbackActive parameter.
     */
    private boolean feedbackAllowed = true;
    /**
     * Server's isFeedbackActive flag, true when absent; false hides both the feedback link and the
     * edit pencil.
     */
    private boolean feedbackEnabled = true;
    /**
     * Text whose last four characters open the feedback dialog.
     */
    private TextView feedbackLink;
    /**
     * Shown in place of the link once private feedback exists.
     */
    private LinearLayout privateFeedbackLayout;
    private TextView privateFeedbackText;

    /**
     * Stored user time zone, empty by default; GST is shown only when it equals Asia/Calcutta,
     * ignoring case.
     */
    private String timeZone;

    private String pendingText = "";


    private TextView occupation;
    private TextView maritalStatus;

    /**
     * Partner birth date, later extended with the partner time of birth when one is present.
     */
    private String partnerDob = "";
    /**
     * Text for the instruction dialog shown after loading when the screen was opened with origin
     * "con".
     */
    private String instructionText = "";

    /**
     * Value of the "iden" extra. It may be null, so every comparison puts the literal first, which
     * yields false instead of throwing.
     */
    private String origin = "";
    /**
     * Fallback credit count shown when the payment object has neither a nonzero wallet amount nor
     * credits.
     */
    private int defaultCredits = 0;

    /**
     * Coupon discount from the payment object; when it is 0, the plain "discount" field is shown
     * instead.
     */
    private double couponDiscountAmount = 0;

    /**
     * Set to true once the reply includes a report answer object.
     */
    private boolean hasAnswer = false;

    /**
     * Untrimmed verified answer text, which is the string the speech engine reads.
     */
    private String verifiedAnswer = "";

    /**
     * Pencil beside the private feedback; it reopens the feedback dialog with the saved text.
     */
    private ImageView feedbackEditButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_details_activity);
        shortName = findViewById(R.id.short_name);
        nameRating = findViewById(R.id.name_rating);
        averageRatingBar = findViewById(R.id.average_ratingbar);
        nonEditLayout = findViewById(R.id.non_edit_ll);
        editableLayout = findViewById(R.id.editable_ll);
        instructionText = getString(R.string.instruction_report_book);
        prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        timeZone = prefs.getString("user_time_zone", "");

        AppController application = (AppController) getApplication();
        tracker = application.getTracker();
        // Turns on advertising id collection for this tracker before its first hit is sent.
        tracker.enableAdvertisingIdCollection(true);
        // An Action/Share event is sent on every creation of this screen, including recreation
        // after a configuration change.
        tracker.send(new EventBuilder()
                .setCategory("Action")
                .setAction("Share").build());
        // Yields -1 when the launching intent carries no report id; the request is still made with
        // that value.
        reportId = getIntent().getLongExtra("report_id", -1L);
        origin = getIntent().getStringExtra("iden");
        // Views must be bound first because the reply handler of loadReportDetails writes straight
        // into them.
        initViews();
        loadReportDetails();
    }

    private void initViews() {
        textToSpeechButton = findViewById(R.id.texttospeech);
        commentCount = findViewById(R.id.comment_count);
        // Counter for the public review box; onTextChanged updates it as "length/160", so 25
        // characters show as "25/160".
        commentCount.setText("0/160");
        textToSpeechButton.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden because the custom toolbarTitle view carries the screen
        // name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gstText = (TextView) findViewById(R.id.gst);
        gstLayout = (RelativeLayout) findViewById(R.id.gstRl);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        totalDeductionAmount = (TextView) findViewById(R.id.total_deduction_amount);
        oldPaymentLayout = findViewById(R.id.ll_old_paymnet);
        totalDeductionLayout = findViewById(R.id.rl_total_deduction);
        cancelButton.setOnClickListener(this);
        toolbarTitle.setText(getString(R.string.report_details));
        orderStatus = (TextView) findViewById(R.id.order_status);
        reportText = (TextView) findViewById(R.id.reportET);
        answerText = (TextView) findViewById(R.id.answerET);
        orderDateTime = (TextView) findViewById(R.id.order_date_time);
        creditPoint = (TextView) findViewById(R.id.credit_point);
        totalAmount = (TextView) findViewById(R.id.total_amount);
        totalPayableAmount = (TextView) findViewById(R.id.total_payable_amount);
        consultDiscount = (TextView) findViewById(R.id.consult_discount);
        couponCode = (TextView) findViewById(R.id.coupon_code);
        questionDate = (TextView) findViewById(R.id.question_date);
        answerDate = (TextView) findViewById(R.id.answer_date);
        nameText = (TextView) findViewById(R.id.nameET);
        dobText = (TextView) findViewById(R.id.dobET);
        partnerDobText = (TextView) findViewById(R.id.pdobET);
        partnerNameText = (TextView) findViewById(R.id.pnameET);
        placeOfBirth = (TextView) findViewById(R.id.placeOfBirthET);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        partnerPlaceOfBirth = (TextView) findViewById(R.id.ppobET);
        partnerHeading = (TextView) findViewById(R.id.partnet_heading);
        mainLayout = (ScrollView) findViewById(R.id.mainLayout);
        commentHeading = (TextView) findViewById(R.id.coment_heading);
        commentText = (TextView) findViewById(R.id.comentET);
        astrologerName = (TextView) findViewById(R.id.astrologer_name);
        // Comment views start hidden and appear only when the reply holds a nonempty comment.
        commentHeading.setVisibility(View.GONE);
        commentText.setVisibility(View.GONE);
        rateHeading = (TextView) findViewById(R.id.rate_heading);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingReviewCard = findViewById(R.id.rating_review_card);
        reviewText = (TextView) findViewById(R.id.review_tv);
        editButton = (TextView) findViewById(R.id.edit_btn);
        reviewEditText = (EditText) findViewById(R.id.reviewet);
        // The activity itself watches this field; onTextChanged tells it apart from the feedback
        // box by comparing text hash codes.
        reviewEditText.addTextChangedListener(this);
        // Switches from the read-only review view to the editable one; the server's isReviewActive
        // flag decides whether this button is visible.
        editButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editableLayout.setVisibility(View.VISIBLE);
                        nonEditLayout.setVisibility(View.GONE);
                    }
                }
        );
        submitReviewButton = (TextView) findViewById(R.id.submit_review);
        submitReviewButton.setOnClickListener(this);
        // Enables submit only for a nonzero rating. Clearing the bar to 0 greys the button and
        // turns off clicks, while any star value makes it yellow and clickable, so a review can't
        // be sent without stars.
        ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                Log.e("value", "" + v);
                selectedRating = v;
                if (selectedRating == 0) {
                    submitReviewButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_grey));
                    submitReviewButton.setTextColor(getResources().getColor(R.color.new_gray));
                    submitReviewButton.setEnabled(false);
                    submitReviewButton.setClickable(false);
                } else {
                    submitReviewButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_yellow));
                    submitReviewButton.setTextColor(getResources().getColor(R.color.textColorBlackNew));
                    submitReviewButton.setEnabled(true);
                    submitReviewButton.setClickable(true);
                }

            }
        });
        maritalStatus = (TextView) findViewById(R.id.marital_status);
        occupation = (TextView) findViewById(R.id.occupationTv);
        feedbackLink = (TextView) findViewById(R.id.order_feedback);
        feedbackLink.setOnClickListener(this);


        // The last four characters of the text act as a link to the feedback dialog
        String spannableText = getResources().getString(R.string.if_doubt_in_answer);
        SpannableString spanString = new SpannableString(spannableText);
        // The span's onClick opens the feedback dialog, and updateDrawState restyles only the
        // spanned characters.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {

                showFeedbackDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // The link is drawn underlined in a fixed green, whatever the text view's own
                // colour.
                ds.setColor(Color.parseColor("#7ea015"));
            }
        };
        // For a 40-character string, the span covers indexes 36 to 40, so only the final four
        // characters react to taps.
        spanString.setSpan(clickableSpan, spannableText.length() - 4, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        feedbackLink.setText(spanString);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the span would be drawn
        // but would not respond.
        feedbackLink.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight removes the colour flash on the tapped span.
        feedbackLink.setHighlightColor(Color.TRANSPARENT);
        privateFeedbackLayout = findViewById(R.id.private_feeback_ll);
        privateFeedbackText = findViewById(R.id.private_feedback);


        feedbackEditButton = findViewById(R.id.feedback_edit_btn);

        // The link text and this pencil open the same dialog, prefilled with the current
        // reviewFeedback.
        feedbackEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedbackDialog();
            }
        });
    }

    /**
     * Builds a new feedback pop-up on each call. Its text box and counter are stored in fields so
     * that onTextChanged updates the counter of the latest dialog.
     */
    public void showFeedbackDialog() {
        final Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        windowLayoutParams.gravity = Gravity.CENTER;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.feedback_popup);

        feedbackEditText = dialog.findViewById(R.id.feedbacket);
        TextView submitButton = dialog.findViewById(R.id.submit_feedback);

        feedbackCount = dialog.findViewById(R.id.comment_count);
        // The counter is reset to 0/320 before the saved text is set. The watcher is attached only
        // afterwards, so prefilled text does not change the counter until the next edit.
        feedbackCount.setText("0/320");
        feedbackEditText.setText(reviewFeedback);
        feedbackEditText.addTextChangedListener(this);

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input only shows a toast and keeps the dialog open.
                // Otherwise the trimmed text is stored in reviewFeedback first, because
                // submitFeedback builds its URL from that field, and the dialog is handed over so
                // it can be dismissed on success.
                if (feedbackEditText.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(ReportDetailsActivity.this, getResources().getString(R.string.please_enter_feedback));
                } else {
                    reviewFeedback = feedbackEditText.getText().toString().trim();
                    submitFeedback(dialog);
                }

            }
        });
        dialog.show();
    }


    /**
     * When opened with origin "con", back opens an order history screen, choosing the
     * transaction-history one when that preference flag is on, passes iden=report and
     * navigation=navigation, and finishes this screen. Any other origin just finishes.
     */
    @Override
    public void onBackPressed() {
        if ("con".equalsIgnoreCase(origin)) {

            if (!AppPreferencesHolder.INSTANCE.isTransactionHistoryEnabled()) {
                Intent upIntent = new Intent(ReportDetailsActivity.this, OrderHistoreyActivity.class);
                upIntent.putExtra("iden", "report");
                upIntent.putExtra("navigation", "navigation");
                startActivity(upIntent);
                finish();
            } else {

                Intent upIntent = new Intent(ReportDetailsActivity.this, OrderHistoryTransactionActvity.class);
                upIntent.putExtra("iden", "report");
                upIntent.putExtra("navigation", "navigation");
                startActivity(upIntent);
                finish();
            }


        } else {
            finish();
        }

        super.onBackPressed();
    }

    /**
     * Handles the speech button and the submit-review button; other ids fall through with no
     * action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.texttospeech:
                // A fresh language chooser is built on every tap. Choosing English or Hindi
                // dismisses it and starts speech, while Cancel only dismisses it.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
                windowLayoutParams.gravity = Gravity.CENTER;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.language_popup);

                TextView english = (TextView) dialog.findViewById(R.id.english);
                TextView hindi = (TextView) dialog.findViewById(R.id.hindi);
                TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

                english.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Any engine from an earlier tap is stopped and released before the new
                        // one is created, so the earlier reading ends first.
                        if (tts != null) {
                            tts.stop();
                            tts.shutdown();
                        }
                        // The engine initialises asynchronously, so speaking happens inside onInit
                        // once it is ready. Speech is attempted whatever the status; an
                        // unsupported or missing locale, or a failed speak, is only logged.
                        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                if (status == TextToSpeech.SUCCESS) {
                                    int result = tts.setLanguage(Locale.US);
                                    if (result == TextToSpeech.LANG_MISSING_DATA
                                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("TTS", "The Language is not supported!");
                                    } else {
                                        Log.e("TTS", "Language Supported.");
                                    }
                                    Log.e("TTS", "Initialization success.");
                                }
                                Log.e("TTS", "button clicked: " + verifiedAnswer);
                                // QUEUE_FLUSH drops anything still queued on this engine, so the
                                // answer is read from its beginning.
                                int speechStatus = tts.speak(verifiedAnswer, TextToSpeech.QUEUE_FLUSH, null);

                                if (speechStatus == TextToSpeech.ERROR) {
                                    Log.e("TTS", "Error in converting Text to Speech!");
                                }
                            }
                        });

                    }
                });

                hindi.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        if (tts != null) {
                            tts.stop();
                            tts.shutdown();
                        }
                        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                if (status == TextToSpeech.SUCCESS) {
                                    // new Locale("hi") selects Hindi with no country;
                                    // setLanguage's result reports whether the device has a usable
                                    // voice for it.
                                    int result = tts.setLanguage(new Locale("hi"));
                                    if (result == TextToSpeech.LANG_MISSING_DATA
                                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("TTS", "The Language is not supported!");
                                    } else {
                                        Log.e("TTS", "Language Supported.");
                                    }
                                    Log.e("TTS", "Initialization success.");
                                }
                                Log.e("TTS", "button clicked: " + verifiedAnswer);
                                int speechStatus = tts.speak(verifiedAnswer, TextToSpeech.QUEUE_FLUSH, null);

                                if (speechStatus == TextToSpeech.ERROR) {
                                    Log.e("TTS", "Error in converting Text to Speech!");
                                }
                            }
                        });

                    }
                });

                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                break;
            case R.id.submit_review:
                // The trimmed text is saved to reviewContent because submitReview reads that
                // field, not the box.
                reviewContent = reviewEditText.getText().toString().trim();
                try {
                    // Line breaks become spaces, so "Great\nreading" becomes "Great reading" and
                    // the review goes out as one line.
                    reviewContent = reviewContent.replace(System.getProperty("line.separator"), " ");
                } catch (Exception e) {
                }
                submitReview();
                break;
            default:
                break;
        }
    }


    /**
     * Fetches the order details with a GET request and fills every section of the screen from the
     * reply, with a loader covering the screen until the reply or an error arrives. Missing or
     * null optional fields hide their views. A missing required field such as userReport, name,
     * dob or creationtime throws JSONException, which stops the fill at that point and shows a
     * generic error toast.
     */
    private void loadReportDetails() {


        LoaderUtil.show(this, getResources().getString(R.string.loading_dialogue));
        // The user id comes from preferences and is -1 when none is stored; report 42 and user 7
        // give ?reportId=42&userId=7.
        String reportDetailsUrl = AppConstants.reportDetailsUrl + "?reportId=" + reportId + "&userId=" + prefs.getLong("id", -1L);
        StringRequest request = new StringRequest(Request.Method.GET, reportDetailsUrl
                .trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loader is hidden first, so it closes on every reply, including error
                // statuses and unparsable bodies.
                LoaderUtil.hide();
                try {
                    JSONObject responseOb = new JSONObject(response);
                    Log.e("response", response.toString());
                    if (responseOb.getString("status").equalsIgnoreCase("success")) {
                        // The main scroll view becomes visible only on a success status; other
                        // statuses leave it as the layout defines and show a toast.
                        mainLayout.setVisibility(View.VISIBLE);
                        // Reading "data" with getString and parsing it again accepts it either as
                        // a nested object or as a JSON-encoded string.
                        JSONObject responseData = new JSONObject(responseOb.getString("data"));

                        // Marital status appears only when the field is present, non-null and not
                        // blank after trimming; its label is a string resource placed before the
                        // raw value.
                        if (responseData.has("maritialStatus") && !responseData.isNull("maritialStatus")) {
                            if (!responseData.getString("maritialStatus").trim().isEmpty()) {
                                maritalStatus.setText(getResources().getString(R.string.martial_status_order_history) + responseData.getString("maritialStatus"));
                                maritalStatus.setVisibility(View.VISIBLE);
                            } else {
                                maritalStatus.setVisibility(View.GONE);
                            }
                        } else {
                            maritalStatus.setVisibility(View.GONE);
                        }


                        if (responseData.has("occupation") && !responseData.isNull("occupation")) {
                            if (!responseData.getString("occupation").trim().isEmpty()) {
                                occupation.setText(getResources().getString(R.string.occupation_order_history) + responseData.getString("occupation"));

                                occupation.setVisibility(View.VISIBLE);
                            } else {
                                occupation.setVisibility(View.GONE);
                            }
                        } else {
                            occupation.setVisibility(View.GONE);
                        }


                        if (responseData.has("hindiLanguageStatus") && !responseData.isNull("hindiLanguageStatus")) {
                            hindiLanguage = responseData.getBoolean("hindiLanguageStatus");
                        } else {
                            hindiLanguage = false;
                        }

                        if (responseData.has("englishLanguageStatus") && !responseData.isNull("englishLanguageStatus")) {
                            englishLanguage = responseData.getBoolean("englishLanguageStatus");
                        } else {
                            englishLanguage = true;
                        }


                        // A rating of 0 means not yet rated: the editable form shows and submit
                        // stays disabled until stars are picked. A nonzero rating fills both bars
                        // and shows the read-only view. With no rating field, the form shows but
                        // the button keeps its layout state.
                        if (responseData.has("rating") && !responseData.isNull("rating")) {
                            if (responseData.getInt("rating") == 0) {
                                editableLayout.setVisibility(View.VISIBLE);
                                nonEditLayout.setVisibility(View.GONE);
                                submitReviewButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_grey));
                                submitReviewButton.setTextColor(getResources().getColor(R.color.new_gray));
                                submitReviewButton.setEnabled(false);
                                submitReviewButton.setClickable(false);
                            } else {
                                editableLayout.setVisibility(View.GONE);
                                nonEditLayout.setVisibility(View.VISIBLE);
                                ratingBar.setRating(responseData.getInt("rating"));
                                averageRatingBar.setRating(responseData.getInt("rating"));
                                submitReviewButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_yellow));
                                submitReviewButton.setTextColor(getResources().getColor(R.color.textColorBlackNew));
                                submitReviewButton.setEnabled(true);
                                submitReviewButton.setClickable(true);
                            }
                        } else {
                            editableLayout.setVisibility(View.VISIBLE);
                            nonEditLayout.setVisibility(View.GONE);
                        }

                        // isReviewActive toggles the edit button and counts as visible when
                        // absent; further down, a rated order older than three days hides the
                        // button again whatever this flag says.
                        if (responseData.has("isReviewActive") && !responseData.isNull("isReviewActive")) {
                            if (responseData.getBoolean("isReviewActive")) {
                                editButton.setVisibility(View.VISIBLE);
                            } else {
                                editButton.setVisibility(View.GONE);
                            }
                        } else {
                            editButton.setVisibility(View.VISIBLE);
                        }


                        // The public review prefills the edit box and the read-only text alike, so
                        // editing starts from the stored wording.
                        if (responseData.has("reviewPublic") && !responseData.isNull("reviewPublic")) {
                            reviewEditText.setText(responseData.getString("reviewPublic"));
                        } else {
                            reviewEditText.setText("");
                        }


                        if (responseData.has("reviewPublic") && !responseData.isNull("reviewPublic")) {
                            reviewText.setText(responseData.getString("reviewPublic"));
                            reviewText.setVisibility(View.VISIBLE);
                        } else {
                            reviewText.setText("");
                            reviewText.setVisibility(View.GONE);
                        }


                        // A stored private feedback replaces the feedback link with the feedback
                        // block, and its text becomes the dialog's starting content.
                        if (responseData.has("review") && !responseData.isNull("review")) {
                            reviewFeedback = responseData.getString("review");
                            feedbackLink.setVisibility(View.GONE);
                            privateFeedbackLayout.setVisibility(View.VISIBLE);
                            privateFeedbackText.setText(reviewFeedback);
                        }

                        if (responseData.has("isFeedbackActive") && !responseData.isNull("isFeedbackActive")) {
                            feedbackEnabled = responseData.getBoolean("isFeedbackActive");
                        } else {
                            feedbackEnabled = true;
                        }

                        Log.e("isActivate", "" + feedbackEnabled);

                        // Runs after the review block, so a disabled flag hides the link even when
                        // no feedback exists, and hides the pencil in every case.
                        if (!feedbackEnabled) {
                            feedbackLink.setVisibility(View.GONE);
                            feedbackEditButton.setVisibility(View.GONE);
                        }

                        // An empty comment string hides both the heading and the text, just like a
                        // missing comment.
                        if (responseData.has("comment") && !responseData.isNull("comment")) {
                            if (responseData.getString("comment").equalsIgnoreCase("")) {
                                commentText.setVisibility(View.GONE);
                                commentHeading.setVisibility(View.GONE);
                            } else {
                                commentHeading.setVisibility(View.VISIBLE);
                                commentText.setVisibility(View.VISIBLE);
                                commentText.setText(responseData.getString("comment"));
                            }
                        } else {
                            commentText.setVisibility(View.GONE);
                            commentHeading.setVisibility(View.GONE);
                        }
                        // The expert name line shows whenever the field exists and isn't null,
                        // even when it is empty.
                        if (responseData.has("consultantName") && !responseData.isNull("consultantName")) {
                            astrologerName.setVisibility(View.VISIBLE);
                            astrologerName.setText(getResources().getString(R.string.expert_name_order_history) + responseData.getString("consultantName"));
                        } else {
                            astrologerName.setVisibility(View.GONE);
                        }

                        reportText.setText(responseData.getString("userReport"));
                        // A reportAnswer object marks the order as answered and turns
                        // feedbackAllowed false. Inside it, verifiedAnswer decides between showing
                        // the answer with the speech button and showing the red delivery-time
                        // notice.
                        if (responseData.has("reportAnswer") && !responseData.isNull("reportAnswer")) {
                            hasAnswer = true;
                            feedbackAllowed = false;
                            JSONObject verifiedOb = new JSONObject(responseData.getString("reportAnswer"));
                            if (verifiedOb.has("verifiedAnswer") && !verifiedOb.isNull("verifiedAnswer")) {
                                ratingReviewCard.setVisibility(View.VISIBLE);
                                // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, small enough for int
                                // arithmetic before it is added to the long creation time. An
                                // unrated order created at 1,000,000,000,000 ms keeps its review
                                // card until 1,000,259,200,000 ms. Without creationtime the card
                                // simply stays visible.
                                if (responseData.has("creationtime") && !responseData.isNull("creationtime")) {
                                    // After three days the review card stays visible only for rated reports
                                    if (System.currentTimeMillis() > responseData.getLong("creationtime") + 3 * 24 * 60 * 60 * 1000) {
                                        if (responseData.has("rating") && !responseData.isNull("rating")) {
                                            if (responseData.getInt("rating") == 0) {
                                                ratingReviewCard.setVisibility(View.GONE);
                                            } else {
                                                ratingReviewCard.setVisibility(View.VISIBLE);
                                                nonEditLayout.setVisibility(View.VISIBLE);
                                                editButton.setVisibility(View.GONE);
                                            }
                                        } else {
                                            ratingReviewCard.setVisibility(View.GONE);
                                        }
                                    } else {
                                        ratingReviewCard.setVisibility(View.VISIBLE);
                                    }
                                }


                                // The view shows the trimmed answer, while verifiedAnswer keeps
                                // the raw text for speech.
                                answerText.setText(verifiedOb.getString("verifiedAnswer").trim());
                                verifiedAnswer = verifiedOb.getString("verifiedAnswer");
                                textToSpeechButton.setVisibility(View.VISIBLE);
                            } else {
                                ratingReviewCard.setVisibility(View.GONE);
                                // Html.fromHtml renders the delivery-time text in red, and the
                                // card is hidden because there is nothing to rate yet.
                                answerText.setText(Html.fromHtml("<font color='#FF0000'>" + getResources().getString(R.string.delivery_time_report_text) + "</font>"));
                            }

                            if (verifiedOb.has("verifiedAnswerTime") && !verifiedOb.isNull("verifiedAnswerTime")) {
                                // A verified answer time of 0 counts as unset and hides the date
                                // line.
                                if (verifiedOb.getLong("verifiedAnswerTime") == 0) {
                                    answerDate.setVisibility(View.GONE);
                                } else {
                                    answerDate.setVisibility(View.VISIBLE);

                                    answerDate.setText(getResources().getString(R.string.answered_on_history_details) + DateUtils.formatDate(verifiedOb.getLong("verifiedAnswerTime")));
                                }
                            } else {
                                answerDate.setVisibility(View.GONE);
                            }
                        } else {
                            // Without any reportAnswer, the edit form and card are hidden and the
                            // red notice takes the answer's place.
                            answerDate.setVisibility(View.GONE);
                            editableLayout.setVisibility(View.GONE);

                            ratingReviewCard.setVisibility(View.GONE);
                            answerText.setText(Html.fromHtml("<font color='#FF0000'>" + getResources().getString(R.string.delivery_time_report_text) + "</font>"));
                        }

                        nameText.setText(getResources().getString(R.string.name_order_history) + responseData.getString("name"));
                        userName = responseData.getString("name");
                        nameRating.setText(userName);


                        // The avatar shows the first character of the name, so a name starting
                        // with R shows R; an empty name leaves the avatar as laid out.
                        if (!userName.equalsIgnoreCase("")) {
                            shortName.setText(String.valueOf(userName.charAt(0)));
                        }

                        dobText.setText(getResources().getString(R.string.date_of_birth_order_history) + responseData.getString("dob"));
                        if (responseData.has("placeOfBirth") && !responseData.isNull("placeOfBirth")) {
                            if (responseData.getString("placeOfBirth").equalsIgnoreCase("")) {
                                placeOfBirth.setVisibility(View.GONE);
                            } else {
                                placeOfBirth.setVisibility(View.VISIBLE);
                                placeOfBirth.setText(getResources().getString(R.string.place_of_birth_order_history) + responseData.getString("placeOfBirth"));
                            }
                        } else {
                            placeOfBirth.setVisibility(View.GONE);
                        }
                        // An empty mobile hides the line. Otherwise the number is stored as
                        // intake_user_phone in both branches. A country code, when present, is
                        // joined directly in front, so 44 and 7000 read as 447000 after the label,
                        // and only that branch sets mobileNumber.
                        if (responseData.has("mobile") && !responseData.isNull("mobile")) {
                            if (responseData.getString("mobile").equalsIgnoreCase("")) {
                                phoneNumber.setVisibility(View.GONE);
                            } else {
                                if (responseData.has("countrycode") && !responseData.isNull("countrycode")) {
                                    phoneNumber.setVisibility(View.VISIBLE);
                                    mobileNumber = responseData.getString("mobile");
                                    prefs.edit().putString("intake_user_phone", responseData.getString("mobile")).apply();
                                    phoneNumber.setText(getResources().getString(R.string.mobile_order_history) + responseData.getString("countrycode") + responseData.getString("mobile"));
                                } else {
                                    phoneNumber.setVisibility(View.VISIBLE);
                                    phoneNumber.setText(getResources().getString(R.string.mobile_order_history) + responseData.getString("mobile"));
                                    prefs.edit().putString("intake_user_phone", responseData.getString("mobile")).apply();
                                }
                            }
                        } else {
                            phoneNumber.setVisibility(View.GONE);
                        }
                        // Partner fields are checked one by one, and each nonempty one also
                        // reveals the partner heading; an empty partner name hides only its own
                        // line.
                        if (responseData.has("partnername") && !responseData.isNull("partnername")) {
                            if (responseData.getString("partnername").equalsIgnoreCase("")) {
                                partnerNameText.setVisibility(View.GONE);
                            } else {
                                partnerNameText.setVisibility(View.VISIBLE);
                                partnerHeading.setVisibility(View.VISIBLE);
                                partnerNameText.setText(getResources().getString(R.string.name_order_history) + responseData.getString("partnername"));
                            }
                        }
                        if (responseData.has("partnerdob") && !responseData.isNull("partnerdob")) {
                            if (!responseData.getString("partnerdob").equalsIgnoreCase("")) {
                                partnerHeading.setVisibility(View.VISIBLE);
                                partnerDobText.setVisibility(View.VISIBLE);
                                partnerDob = responseData.getString("partnerdob");
                                partnerDobText.setText(getResources().getString(R.string.date_of_birth_order_history) + partnerDob);
                            }
                        }

                        // A time of birth also reveals the date line, even when no partner date
                        // was given.
                        if (responseData.has("partnertimeofbirth") && !responseData.isNull("partnertimeofbirth")) {
                            if (!responseData.getString("partnertimeofbirth").equalsIgnoreCase("")) {
                                partnerDobText.setVisibility(View.VISIBLE);
                                // The time of birth is appended to the partner date already shown,
                                // e.g. "12-01-1990" becomes "12-01-1990, 10:30". The partner date
                                // is taken first so the order holds; with no date the time stands alone.
                                partnerDob = partnerDob.isEmpty() ? responseData.getString("partnertimeofbirth")
                                        : partnerDob + ", " + responseData.getString("partnertimeofbirth");
                                partnerDobText.setText(getResources().getString(R.string.date_of_birth_order_history) + partnerDob);
                            }
                        }
                        if (responseData.has("partnerplaceofbirth") && !responseData.isNull("partnerplaceofbirth")) {
                            if (!responseData.getString("partnerplaceofbirth").equalsIgnoreCase("")) {
                                partnerHeading.setVisibility(View.VISIBLE);
                                partnerPlaceOfBirth.setVisibility(View.VISIBLE);
                                partnerPlaceOfBirth.setText(getResources().getString(R.string.place_of_birth_order_history) + responseData.getString("partnerplaceofbirth"));
                            }
                        }
                        // reportPayment is preferred over universalPayment, and both are read by
                        // the same rules.
                        if (responseData.has("reportPayment") && !responseData.isNull("reportPayment")) {
                            JSONObject reportPayment = new JSONObject(responseData.getString("reportPayment"));
                            // For the credit line, a nonzero walletAmount is shown. A zero one
                            // falls back to credits and then to defaultCredits (0). With no
                            // walletAmount, it uses credits, then defaultCredits. For example,
                            // walletAmount 0 with credits 5 shows 5, formatted.
                            if (reportPayment.has("walletAmount") && !reportPayment.isNull("walletAmount")) {
                                if (reportPayment.getDouble("walletAmount") == 0) {
                                    if (reportPayment.has("credits") && !reportPayment.isNull("credits")) {
                                        creditPoint.setText("" + AppUtils.formatAmount(reportPayment.getInt("credits"), prefs));
                                    } else {
                                        creditPoint.setText(AppUtils.formatAmount(defaultCredits, prefs));
                                    }
                                } else {
                                    creditPoint.setText(AppUtils.formatAmount(reportPayment.getDouble("walletAmount"), prefs));
                                }
                            } else {
                                if (reportPayment.has("credits") && !reportPayment.isNull("credits")) {
                                    creditPoint.setText(AppUtils.formatAmount(reportPayment.getInt("credits"), prefs));
                                } else {
                                    creditPoint.setText(AppUtils.formatAmount(defaultCredits, prefs));
                                }
                            }

                            // couponDiscount is shown and remembered; if it is 0 or missing, the
                            // check below shows the plain discount instead. Coupon 0 with discount
                            // 20 shows 20, while coupon 50 shows 50.
                            if (reportPayment.has("couponDiscount") && !reportPayment.isNull("couponDiscount")) {

                                couponDiscountAmount = reportPayment.getDouble("couponDiscount");
                                consultDiscount.setText(AppUtils.formatAmount(reportPayment.getDouble("couponDiscount"), prefs));
                            } else {
                                consultDiscount.setText("0");
                                couponDiscountAmount = 0.0;
                            }

                            if (couponDiscountAmount == 0) {
                                if (reportPayment.has("discount") && !reportPayment.isNull("discount")) {
                                    consultDiscount.setText(AppUtils.formatAmount(reportPayment.getDouble("discount"), prefs));
                                } else {
                                    consultDiscount.setText("0");
                                }
                            }

                            // GST appears only when the stored zone is Asia/Calcutta and the
                            // payment has a gst value; every other zone hides the row.
                            if (timeZone.equalsIgnoreCase("Asia/Calcutta")) {
                                if (reportPayment.has("gst") && !reportPayment.isNull("gst")) {
                                    gstLayout.setVisibility(View.VISIBLE);
                                    gstText.setText(AppUtils.formatAmount(reportPayment.getDouble("gst"), prefs));
                                } else {
                                    gstLayout.setVisibility(View.GONE);
                                }

                            } else {
                                gstLayout.setVisibility(View.GONE);
                            }

                            // amount is read without a presence check; when it is absent,
                            // getDouble throws and the outer catch shows the error toast.
                            paidAmount = reportPayment.getDouble("amount");

                        } else if (responseData.has("universalPayment") && !responseData.isNull("universalPayment")) {
                            // Applies the same reading rules as reportPayment, this time to the
                            // universal payment object.
                            JSONObject reportPayment = new JSONObject(responseData.getString("universalPayment"));
                            if (reportPayment.has("walletAmount") && !reportPayment.isNull("walletAmount")) {
                                if (reportPayment.getDouble("walletAmount") == 0) {
                                    if (reportPayment.has("credits") && !reportPayment.isNull("credits")) {
                                        creditPoint.setText(AppUtils.formatAmount(reportPayment.getInt("credits"), prefs));
                                    } else {
                                        creditPoint.setText(AppUtils.formatAmount(defaultCredits, prefs));
                                    }
                                } else {
                                    creditPoint.setText(AppUtils.formatAmount(reportPayment.getDouble("walletAmount"), prefs));
                                }
                            } else {
                                if (reportPayment.has("credits") && !reportPayment.isNull("credits")) {
                                    creditPoint.setText("" + AppUtils.formatAmount(reportPayment.getInt("credits"), prefs));
                                } else {
                                    creditPoint.setText("" + AppUtils.formatAmount(defaultCredits, prefs));
                                }
                            }

                            if (reportPayment.has("couponDiscount") && !reportPayment.isNull("couponDiscount")) {
                                couponDiscountAmount = reportPayment.getDouble("couponDiscount");
                                consultDiscount.setText("" + AppUtils.formatAmount(reportPayment.getDouble("couponDiscount"), prefs));
                            } else {
                                consultDiscount.setText("0");
                                couponDiscountAmount = 0.0;
                            }

                            if (couponDiscountAmount == 0) {
                                if (reportPayment.has("discount") && !reportPayment.isNull("discount")) {
                                    consultDiscount.setText("" + AppUtils.formatAmount(reportPayment.getDouble("discount"), prefs));
                                } else {
                                    consultDiscount.setText("0");
                                }
                            }


                            if (timeZone.equalsIgnoreCase("Asia/Calcutta")) {
                                if (reportPayment.has("gst") && !reportPayment.isNull("gst")) {
                                    gstLayout.setVisibility(View.VISIBLE);
                                    gstText.setText(AppUtils.formatAmount(reportPayment.getDouble("gst"), prefs));
                                } else {
                                    gstLayout.setVisibility(View.GONE);
                                }

                            } else {
                                gstLayout.setVisibility(View.GONE);
                            }


                            paidAmount = reportPayment.getDouble("amount");

                        }

                        // With reportPayment, the list price and paid amount fill the totals; with
                        // a universal payment, only the deduction amount text is set. Both paths
                        // hide the old payment and deduction layouts.
                        if (responseData.has("reportPayment") && !responseData.isNull("reportPayment")) {
                            oldPaymentLayout.setVisibility(View.GONE);
                            totalDeductionLayout.setVisibility(View.GONE);
                            totalAmount.setText(AppUtils.formatAmount(responseData.getDouble("reportPrice"), prefs));
                            totalPayableAmount.setText(AppUtils.formatAmount(paidAmount, prefs));
                        } else {
                            oldPaymentLayout.setVisibility(View.GONE);
                            totalDeductionLayout.setVisibility(View.GONE);
                            totalDeductionAmount.setText(AppUtils.formatAmount(paidAmount, prefs));
                        }


                        // creationtime is required here, even though the three-day check above
                        // tolerates its absence.
                        questionDate.setText(getResources().getString(R.string.date_order_history) + DateUtils.formatDate(responseData.getLong("creationtime")));


                        // When opened with origin "con", an instruction dialog appears after the
                        // details are filled. Neither back nor outside taps cancel it; only its
                        // button closes it.
                        if ("con".equalsIgnoreCase(origin)) {
                            final Dialog dialog;
                            dialog = new Dialog(ReportDetailsActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.order_detail_detail_dialouge);
                            LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
                            windowLayoutParams.gravity = Gravity.CENTER;
                            // Clears the blur-behind flag and applies the attributes again, then
                            // stretches the dialog to full width.
                            windowLayoutParams.flags &= ~LayoutParams.FLAG_BLUR_BEHIND;
                            dialog.getWindow().setAttributes(windowLayoutParams);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                            TextView submitBtn = (TextView) dialog.findViewById(R.id.submit_btn);
                            TextView text = (TextView) dialog.findViewById(R.id.text);
                            text.setText(instructionText);
                            submitBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }


                    } else {
                        // A non-success status only shows a generic toast, and the main layout
                        // stays as laid out.
                        AppUtils.showToast(ReportDetailsActivity.this, getResources().getString(R.string.something_went_wrong));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(ReportDetailsActivity.this, getResources().getString(R.string.something_went_wrong));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hide();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.authTokenKey, ""));
                headers.put("id", prefs.getLong("id", -1L) + "");
                headers.put("app_id", AppConstants.appId + "");
                headers.put("business_id", AppConstants.businessId + "");
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };

        // A 60-second timeout with zero retries means a slow reply ends in the error listener
        // after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * The toolbar's up arrow takes the same route as the back key, including the order-history
     * redirect.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine so reading stops when the screen goes away.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Speech stops and the engine is released whenever the screen leaves the foreground; the
        // next language tap builds a new one.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The screen name is the ga_iden string plus a fixed suffix, and a screen view is sent on
        // every resume.
        tracker.setScreenName(getString(R.string.ga_iden) + "_Report Details Activity Screen");
        tracker.send(new ScreenViewBuilder().build());
        super.onResume();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * One watcher serves both boxes. When the feedback box exists and its text hash code matches
     * the changed sequence, its counter shows length/320, so 100 characters read 100/320.
     * Otherwise the same test against the review box updates length/160. The zero-length branches
     * give the same output as the general ones.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (feedbackEditText != null && feedbackEditText.getText().hashCode() == charSequence.hashCode()) {


            if (charSequence.length() == 0) {
                feedbackCount.setText("0/320");
            } else {
                feedbackCount.setText(charSequence.length() + "/320");
            }

        } else {


            if (reviewEditText.getText().hashCode() == charSequence.hashCode()) {

                if (charSequence.length() == 0) {
                    commentCount.setText("0/160");
                } else {
                    commentCount.setText(charSequence.length() + "/160");
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Posts the rating and review entirely in the query string, as orderId, review,
     * serviceType=REPORT and the rating as a whole number, so a 4.0 rating sends rating=4.
     * reviewContent and selectedRating must be set beforehand, which onClick and the rating bar
     * listener do.
     */
    public void submitReview() {
        LoaderUtil.show(this, getResources().getString(R.string.loading_dialogue));
        String url = null;
        try {
            // URLEncoder turns spaces into + and escapes other reserved characters, so "Very good"
            // is sent as Very+good.
            url = AppConstants.reviewUrl + "?orderId=" + reportId +
                    "&review=" + URLEncoder.encode(reviewContent, "UTF-8") +
                    "&serviceType=" + URLEncoder.encode("REPORT", "UTF-8") +
                    "&rating=" + URLEncoder.encode(((int) selectedRating) + "", "UTF-8");

        } catch (UnsupportedEncodingException e) {
        }

        Log.e("url", url);
        StringRequest request = new

                StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hide();
                        try {
                            JSONObject responseObject = new JSONObject(
                                    response);
                            // On success the screen switches to the read-only view with the new
                            // rating and text, hiding the text line when the review is empty. A
                            // failure status shows the server's reason instead.
                            if (responseObject.getString("status")
                                    .equalsIgnoreCase("success")) {
                                AppUtils.showToast(ReportDetailsActivity.this, getString(R.string.thank_review));
                                nonEditLayout.setVisibility(View.VISIBLE);
                                editableLayout.setVisibility(View.GONE);
                                averageRatingBar.setRating(selectedRating);
                                if (reviewContent.isEmpty()) {
                                    reviewText.setVisibility(View.GONE);
                                } else {
                                    reviewText.setText(reviewContent);
                                    reviewText.setVisibility(View.VISIBLE);
                                }


                            } else {
                                AppUtils.showToast(ReportDetailsActivity.this,
                                        responseObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Transport errors are only logged, and the form stays open for another
                        // try.
                        AppUtils.logError("voller error", volleyError.toString());
                        LoaderUtil.hide();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.authTokenKey, ""));
                headers.put("id", prefs.getLong("id", -1L) + "");
                headers.put("app_id", AppConstants.appId + "");
                headers.put("business_id", AppConstants.businessId + "");
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Posts the private feedback in the query string as orderId, feedback, serviceType=REPORT and
     * isFeedbackActive, taken from feedbackAllowed, which is false once an answer exists. The
     * dialog passed in is dismissed only on a success status, which also replaces the link with
     * the saved text. A failure status shows the server's reason and leaves the dialog open.
     */
    public void submitFeedback(Dialog dialog) {
        LoaderUtil.show(this, getResources().getString(R.string.loading_dialogue));
        String url = null;
        try {
            url = AppConstants.feedbackUrl + "?orderId=" + reportId +
                    "&feedback=" + URLEncoder.encode(reviewFeedback, "UTF-8") +
                    "&serviceType=" + URLEncoder.encode("REPORT", "UTF-8") +
                    "&isFeedbackActive=" + URLEncoder.encode(feedbackAllowed + "", "UTF-8");

        } catch (UnsupportedEncodingException e) {
        }

        Log.e("url", url);
        StringRequest request = new

                StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hide();
                        try {
                            JSONObject responseObject = new JSONObject(
                                    response);
                            if (responseObject.getString("status")
                                    .equalsIgnoreCase("success")) {
                                AppUtils.showToast(ReportDetailsActivity.this, getString(R.string.thank_feedback));
                                dialog.dismiss();
                                privateFeedbackLayout.setVisibility(View.VISIBLE);
                                privateFeedbackText.setText(reviewFeedback);
                                feedbackLink.setVisibility(View.GONE);


                            } else {
                                AppUtils.showToast(ReportDetailsActivity.this,
                                        responseObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On network errors the loader closes, but the dialog stays up with the
                        // typed text.
                        AppUtils.logError("voller error", volleyError.toString());
                        LoaderUtil.hide();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.authTokenKey, ""));
                headers.put("id", prefs.getLong("id", -1L) + "");
                headers.put("app_id", AppConstants.appId + "");
                headers.put("business_id", AppConstants.businessId + "");
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);

    }
}
