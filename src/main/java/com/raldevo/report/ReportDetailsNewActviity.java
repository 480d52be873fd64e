/*
 * Shows one report order (intake details, question, answer, review and consultant reply) and runs
 * the follow-up actions on it: rating, feedback, second opinion, sharing, read-aloud and the
 * user's waitlist. onCreate binds the views, reads "report_id" and "iden" from the intent and
 * starts the language fetch. Each onResume clears the flags and reloads the report and the
 * waitlist, so the screen is rebuilt from server JSON every time it returns to the foreground.
 * Requests go through the AppController queue, and most carry the same headers from the
 * "userdetail" preferences. Fields filled by loadReport (consultant id, name, picture, price,
 * answer text, rating) feed the dialogs opened later.
 */
package com.raldevo.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.activities.LanguageListActivity;
import com.raldevo.activities.OrderHistoreyActivity;
import com.raldevo.activities.OrderHistoryTransactionActvity;
import com.raldevo.controller.AppController;
import com.raldevo.controller.DividerItemDecoration;
import com.raldevo.controller.WaitlistActionListener;
import com.raldevo.controller.WaitlistItemListener;
import com.raldevo.controller.WaitlistListener;
import com.raldevo.customViews.CircularImageView;
import com.raldevo.models.AppPreferencesHolder;
import com.raldevo.models.Astrologer;
import com.raldevo.models.LanguageModel;
import com.raldevo.models.WaitlistToken;
import com.raldevo.presentation.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.LanguageSelectAdapter;
import com.raldevo.adapters.WaitlistAdapter;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.DateUtils;
import com.raldevo.utils.LoaderUtil;

/**
 * The activity is its own click listener for the report views, the text watcher for the inline
 * review field and the listener passed to WaitlistAdapter. Of the waitlist callbacks shown, only
 * onWaitlistCancel does any work.
 */
public class ReportDetailsNewActviity extends BaseActivity implements View.OnClickListener, TextWatcher, WaitlistListener, WaitlistItemListener, WaitlistActionListener {
    /**
     * Public and static, so a value outlives this activity until it is reset. -1 means no language
     * chosen: the language dialog's Apply button checks for it, and both that handler and
     * navigateSecondOpinion set it back to -1 after use.
     */
    public static long selectedLanguageId = -1L;
    private TextView orderStatusText, orderDateTimeText, placeOfBirthTextView, couponCodeText, showTokenNumberText;
    private Toolbar toolbar;
    private TextToSpeech textToSpeech;
    private TextView toolbarTitle, cancelButton;
    private RelativeLayout playBtnLayout;
    LinearLayout happyLayout, unhappyLayout;
    TextView commentCountText;
    private String unusedText = "";
    private EditText reviewEditText;
    EditText dialogReviewEditText;
    private TextView nameText, dobText, phoneText, reportText, answerText, submitReviewText, questionDateText,
            answerDateText, partnerNameText, partnerDobText, partnerPlaceText, commentText, commentHeadingText,
            maritalStatusText, occupationText, partnerHeadingText, problemAreaText, replyText, dateAstrologerText,
            reviewTv, replyAstrologerName, editBtn, waitlistTypeText, astrologerNameTv, tokenNoText, cancelText,
            astrologerNameText, reviewDateText;
    TextView answerLanguageText, nameRatingText, statusText;
    private ImageView deleteReviewIcon;
    ImageView panditPic, shortNameImage, consultantPicImage;

    /**
     * Value of the "iden" intent extra. "con" triggers the one-time instruction dialog in
     * loadReport and the redirect to order history in onBackPressed. Any other value, including
     * null, does neither, because the comparisons are written as
     * "con".equalsIgnoreCase(identifier).
     */
    private String identifier = "";
    /**
     * Set the first time the instruction dialog is built. Without it, every onResume reload would
     * stack another copy of the non-cancellable dialog.
     */
    private boolean instructionShown = false;
    RelativeLayout reportLayout, shareReportLayout;
    TextView priceText, reviewCountText, reportTv;
    ImageView editReportIcon;
    TextView shareButton;
    /**
     * Star rating shared by the inline bar, the rate dialog and the submit request. loadReport
     * sets it from the server, a tap on the rating card forces it to 5, and the dialog's rating
     * bar overwrites it. submitReviewRequest sends it cast to int.
     */
    private float rating = 0;
    private float unusedRating = 0;

    /**
     * Review text that prefills the rate dialog and is sent by submitReviewRequest. loadReport
     * fills it from "reviewPublic", submitReview replaces it with the trimmed dialog text, and the
     * delete confirmation clears it.
     */
    private String reviewText = "";
    private LinearLayout replyLayout;

    private SharedPreferences prefs;
    /**
     * -1 when the intent has no "report_id" extra. The report, reply, delete, feedback, share,
     * second-opinion and review URLs all embed it.
     */
    private long reportId;
    private String mobile = "";
    /**
     * Answer text handed to text-to-speech. It stays empty until loadReport finds a
     * "verifiedAnswer", so an empty string is spoken before that.
     */
    private String verifiedAnswer = "";

    /**
     * onResume resets these before each reload, so they describe only the latest responses.
     */
    private boolean hasAnswer = false, hindiAvailable = false;
    private LanguageSelectAdapter selectedAdapter;
    private String appVersion;

    /**
     * True when the server reports that call/chat feedback was already given. It hides the doubt
     * card that offers the happy/unhappy choice.
     */
    boolean feedbackGiven = false;
    CardView doubtCard;
    String consultantName;
    private boolean unusedFlag = false;
    /**
     * From "isUpdatable". It decides whether the edit-report icon is visible.
     */
    boolean updatable = false;

    private String unusedString = "";
    /**
     * Consultant of this report, or -1 when the response omits it. Used in the status URL of the
     * feedback dialog and passed to the report list.
     */
    long consultantId = -1;

    CircularImageView consultantPicView;

    String consultantPic = "";
    private String partnerDob = "";
    String userName = "";

    int freeTimeLimit = 5;
    /**
     * Per-report price shown under the consultant and passed to ReportListActivity as "amount". It
     * falls back to 1100 when the consultant object has no price.
     */
    int price = 1100;
    /**
     * True only when the consultant object's status is "2". It gates the report button between
     * opening the report list and showing the offline toast.
     */
    boolean astrologerAvailable = false;

    /**
     * Filled by fetchOrderLanguages. When it is empty, the language dialog switches to the "update
     * your languages" mode instead of offering choices.
     */
    private ArrayList<LanguageModel> languages = new ArrayList<>();
    private CardView ratingReviewCard, openinonCard;
    RelativeLayout nonEditLayout;
    private RatingBar ratingBar, averageRatingBar;
    private ScrollView mainScrollView;

    LinearLayout editableLayout;

    /**
     * From "languageIds". -1 makes the second-opinion card open the language dialog. Any other
     * value skips the dialog and uses this id directly.
     */
    private long selectedReportLanguageId = -1;
    private String instructionText = "";

    private RecyclerView waitlistRecycler;
    private WaitlistAdapter waitlistAdapter;
    /**
     * The same list instance is handed to WaitlistAdapter. loadWaitlist therefore clears and
     * refills it in place rather than replacing it, so the adapter sees the new tokens.
     */
    private ArrayList<WaitlistToken> waitlistTokens = new ArrayList<>();
    /**
     * showName mirrors the "show_name" preference and decides whether the review shows the user's
     * name and picture or the anonymous label. canReview allows the rating card tap to open the
     * rate dialog.
     */
    private Boolean showName = true, canReview = false;
    private Tracker analyticsTracker;
    private String userTimeZone;

    /**
     * Time of the last accepted review submit, on the elapsedRealtime clock. submitReview uses it
     * for its half-second debounce.
     */
    private long lastClickTime = 0;
    private String userPic = "";
    private boolean englishAvailable = false;
    /**
     * Set from the waitlist response's "allowed" flag.
     */
    private boolean waitlistNotAllowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_report_details_activity);
        shortNameImage = findViewById(R.id.short_name);
        reportTv = findViewById(R.id.report_tv);
        priceText = findViewById(R.id.price);
        reportLayout = findViewById(R.id.report_rl);
        // A tap on the report button opens the report list when the consultant is available,
        // otherwise it shows an offline toast (see the report_rl case in onClick).
        reportLayout.setOnClickListener(this);
        shareReportLayout = findViewById(R.id.share_report);
        editReportIcon = findViewById(R.id.edit_report);
        shareButton = findViewById(R.id.share_btn);
        answerLanguageText = findViewById(R.id.answer_language);
        editReportIcon.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Hidden until loadReport reads "isUpdatable" as true.
        editReportIcon.setVisibility(View.GONE);
        waitlistTypeText = findViewById(R.id.waitlistTypeTV);
        astrologerNameTv = findViewById(R.id.astrologer_name_tv);
        tokenNoText = findViewById(R.id.tokenNoTV);
        showTokenNumberText = findViewById(R.id.show_token_number);
        cancelText = findViewById(R.id.cancel_tv);
        consultantPicImage = findViewById(R.id.consultantPic);
        consultantPicView = findViewById(R.id.consult_pic);
        doubtCard = findViewById(R.id.doubt_card);
        statusText = findViewById(R.id.status);
        nameRatingText = findViewById(R.id.name_rating);
        averageRatingBar = findViewById(R.id.average_ratingbar);
        nonEditLayout = findViewById(R.id.non_edit_ll);
        editableLayout = findViewById(R.id.editable_ll);
        happyLayout = findViewById(R.id.ll_happy);
        happyLayout.setOnClickListener(this);
        unhappyLayout = findViewById(R.id.ll_unhappy);
        unhappyLayout.setOnClickListener(this);
        reviewDateText = findViewById(R.id.reviewDate);
        replyLayout = findViewById(R.id.replyLayout);
        dateAstrologerText = findViewById(R.id.dateAstrologer);
        replyAstrologerName = findViewById(R.id.astrologername);
        replyText = findViewById(R.id.reply);
        deleteReviewIcon = findViewById(R.id.delete_review);
        deleteReviewIcon.setOnClickListener(this);
        instructionText = getString(R.string.instruction_report_book);
        // The "userdetail" preferences hold the auth token, user id, time zone and display flags
        // used across the screen. They must be loaded before initViews, which reads "show_name"
        // and "user_pic" from them, and before any request builds its headers.
        prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        userTimeZone = prefs.getString("user_time_zone", "");
        // A "Share" action event is sent on every creation of the screen, not only when something
        // is shared.
        analyticsTracker = ((AppController) getApplication()).getDefaultTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        // Read before initViews and before onResume's loadReport, which put this id into their
        // URLs.
        reportId = getIntent().getLongExtra("report_id", -1);
        identifier = getIntent().getStringExtra("iden");

        // initViews must bind every view before onResume runs loadReport and loadWaitlist, whose
        // callbacks write to those views. fetchOrderLanguages only fills the languages list, so it
        // can start right away.
        initViews();
        fetchOrderLanguages();

        try {
            // appVersion is read here because loadWaitlist, called from onResume, puts it
            // URL-encoded into its query.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nnf) {
            nnf.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        // Stops any speech and releases the engine that the play-button handlers created.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so the "con" redirect to order
            // history also applies to it. The super call still runs afterwards.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Speech stops and the engine is released whenever the screen leaves the foreground.
        // Playing again builds a new engine in the play handlers.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_Report Details Activity Screen");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Cleared before the reload so that values from an earlier load cannot survive into this
        // one.
        hasAnswer = false;
        hindiAvailable = false;
        englishAvailable = false;
        waitlistNotAllowed = false;
        feedbackGiven = false;
        unusedFlag = false;
        updatable = false;

        // Both requests are queued together and their responses can arrive in either order. Each
        // one updates only its own views.
        loadReport();
        loadWaitlist();
        super.onResume();
    }

    /**
     * Shows the user's picture and name in the posted-review row, or the generic icon and
     * anonymous label when "show_name" is false. toggleNameVisibility in the rate dialog rewrites
     * that preference.
     */
    private void loadUserImage() {
        showName = prefs.getBoolean("show_name", true);
        if (showName) {
            if (userPic.isEmpty()) {
                shortNameImage.setImageResource(R.drawable.user_icon);
            } else {
                Glide.with(this)
                        .load(userPic)
                        .centerCrop()
                        .placeholder(R.drawable.user_icon)
                        .into(shortNameImage);
            }
            nameRatingText.setText(userName);
        } else {
            shortNameImage.setImageResource(R.drawable.user_icon);
            nameRatingText.setText(getString(R.string.review_anonymous));
        }
    }

    @Override
    public void onWaitlistCancel(WaitlistToken waitlistToken, boolean fromHistory, boolean isRejoin, String type) {
        // Only the token id is used. The history, rejoin and type arguments are ignored here.
        cancelWaitlist(waitlistToken.getId());
    }

    /**
     * Records which follow-up service, call or chat, the user picked from the feedback dialog for
     * this report. On success the waitlist is reloaded, since the request may create a token, and
     * the dialog closes. On a failure status the server's "reason" is toasted and the dialog stays
     * open so the user can try again.
     */
    private void sendServiceRequest(Dialog dialog, long serviceId) {
        // The loader is hidden on every path: success, failure status, parse error and network
        // error.
        LoaderUtil.show(ReportDetailsNewActviity.this, "please wait");
        String url = null;
        try {
            url = AppConstants.REPORT_FEEDBACK_URL + "?" +
                    "appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8") +
                    "&reportId=" + URLEncoder.encode(reportId + "", "UTF-8") +
                    "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8") +
                    "&appVersionUser=" + AppUtils.getAppVersionName(ReportDetailsNewActviity.this) +
                    "&serviceId=" + URLEncoder.encode(serviceId+"", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        AppUtils.log("url", url);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.hide();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared without regard to case. Any other value is treated as
                    // a failure with a readable "reason".
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        loadWaitlist();
                        dialog.dismiss();
                    } else {
                        AppUtils.showToast(ReportDetailsNewActviity.this, jsonObject.getString("reason"));
                        LoaderUtil.hide();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    LoaderUtil.hide();
                    LoaderUtil.hide();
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        // 60-second socket timeout, zero retries, backoff multiplier 1.0. The same policy appears
        // on most requests in this class.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Loads the consultant's reply to the user's review. loadReport calls it only when the stored
     * rating is non-zero. Network errors are ignored, so the reply area keeps whatever state it
     * had.
     */
    private void fetchReviewReply() {
        String url = AppConstants.REVIEW_REPLY_URL + "?serviceId=" + AppConstants.REPORT_SERVICE_ID + "&orderId=" + reportId;
        AppUtils.log("url", url);
        Log.e("asklajs", url);
        Request<String> stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ReviewResponce response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        final JSONObject data = new JSONObject(jsonObject.getString("data"));
                        // The reply area is shown only if all three fields are present. The checks
                        // run in order, so a missing "consultantName" or "updationtime" hides the
                        // layout again even after a reply made it visible. For example, with a
                        // reply and a name but no time, the layout ends up hidden.
                        if (data.has("consultantReply") && !data.isNull("consultantReply")) {
                            replyLayout.setVisibility(View.VISIBLE);
                            replyText.setText(data.getString("consultantReply"));

                        } else {
                            replyLayout.setVisibility(View.GONE);
                        }

                        if (data.has("consultantName") && !data.isNull("consultantName")) {
                            replyAstrologerName.setText(data.getString("consultantName"));

                        } else {
                            replyLayout.setVisibility(View.GONE);
                        }
                        if (data.has("updationtime") && !data.isNull("updationtime")) {
                            // "updationtime" is read as a long and formatted by
                            // DateUtils.formatDate.
                            dateAstrologerText.setText(DateUtils.formatDate(data.getLong("updationtime")));

                        } else {
                            replyLayout.setVisibility(View.GONE);
                        }

                    } else {
                        AppUtils.showToast(ReportDetailsNewActviity.this, jsonObject.getString("reason"));

                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Popup anchored to the review's menu icon. The "cancel" item asks for confirmation before
     * deleting the review. The "info" item reopens the rate dialog, prefilled with the current
     * rating and text, for editing.
     */
    private void showReviewMenu() {
        PopupMenu popup = new PopupMenu(ReportDetailsNewActviity.this, deleteReviewIcon);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.live_event_list_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.cancel:
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReportDetailsNewActviity.this);
                        builder.setMessage(getResources().getString(R.string.delete_review));
                        builder.setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // reviewText is cleared right after the delete request is
                                        // queued, so the next rate dialog opens empty whatever the
                                        // server answers.
                                        dialog.cancel();
                                        deleteReview();
                                        reviewText = "";
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    case R.id.info:
                        showRateDialog();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Cancels one waitlist token by id. On success the whole waitlist is fetched again rather than
     * the token being removed locally.
     */
    private void cancelWaitlist(Long tokenId) {
        LoaderUtil.show(ReportDetailsNewActviity.this, getResources().getString(R.string.loading_dialogue));
        String url = null;
        try {
            url = AppConstants.CANCEL_WAITLIST_URL + "?" +
                    "tokenId=" + URLEncoder.encode(tokenId + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        AppUtils.log("url", url);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.hide();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        loadWaitlist();
                        AppUtils.showToast(ReportDetailsNewActviity.this, "Waitlist Canceled");
                    } else {
                        AppUtils.showToast(ReportDetailsNewActviity.this, jsonObject.getString("reason"));

                    }
                } catch (JSONException je) {
                    je.printStackTrace();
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);

    }


    /**
     * Fetches all of the user's waitlist tokens and shows them in the recycler. On success it also
     * reapplies the review author's name and picture.
     */
    private void loadWaitlist() {
        // The list is cleared only when a response with tokens arrives, so it keeps its items if
        // the request fails or its body cannot be parsed.
        String url = null;
        try {
            url = AppConstants.WAITLIST_URL + "?" +
                    "userId=" + URLEncoder.encode(prefs.getLong("id", -1) + "", "UTF-8") +
                    "&" +
                    "appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8") +
                    "&" +
                    "appVersion=" + URLEncoder.encode(appVersion, "UTF-8") +
                    "&" +
                    "businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8") +
                    "";

        } catch (UnsupportedEncodingException e) {

        }

        AppUtils.log("url", url);
        Request<String> stringRequest = new StringRequest(Request.Method.GET,
                url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("response waitlist - ", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Everything below reads the nested "data" object. A response without it
                    // throws JSONException and is dropped by the catch at the end.
                    jsonObject = jsonObject.getJSONObject("data");

                    // "allowed" is required: if it is missing, getBoolean throws and the token
                    // list is not updated.
                    if (jsonObject.getBoolean("allowed")) {
                        waitlistNotAllowed = false;

                    } else {
                        waitlistNotAllowed = true;
                    }

                    // A missing or null "tokens" hides the recycler but leaves the old items in
                    // the list.
                    if (jsonObject.has("tokens") && !jsonObject.isNull("tokens")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("tokens");
                        ArrayList<WaitlistToken> waitlistCurrentTokens = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {

                            JSONObject waitlist = jsonArray.getJSONObject(j);

                            // The token is built from its JSON and then each optional field is set
                            // explicitly. A missing or null field becomes "" for text, -1 for ids
                            // and durations, false for flags and 0 for "wtInSecs".
                            WaitlistToken waitlistToken = new WaitlistToken(waitlist);

                            if (waitlist.has("consultantName") && !waitlist.isNull("consultantName")) {

                                waitlistToken.setConsultantName(waitlist.getString("consultantName"));

                            } else {
                                waitlistToken.setConsultantName("");
                            }

                            if (waitlist.has("wt") && !waitlist.isNull("wt")) {

                                waitlistToken.setWaitTime(waitlist.getString("wt"));

                            } else {
                                waitlistToken.setWaitTime("");
                            }
                            if (waitlist.has("reportId") && !waitlist.isNull("reportId")) {

                                waitlistToken.setReportId(waitlist.getLong("reportId"));

                            } else {
                                waitlistToken.setReportId(-1L);
                            }

                            if (waitlist.has("fixedSessionDuration") && !waitlist.isNull("fixedSessionDuration")) {
                                waitlistToken.setFixedSessionDuration(waitlist.getInt("fixedSessionDuration"));

                            } else {
                                waitlistToken.setFixedSessionDuration(-1);
                            }
                            if (waitlist.has("holdReason") && !waitlist.isNull("holdReason")) {
                                waitlistToken.setHoldReason(waitlist.getString("holdReason"));

                            } else {
                                waitlistToken.setHoldReason("");
                            }
                            if (waitlist.has("isPo") && !waitlist.isNull("isPo")) {
                                waitlistToken.setPo(waitlist.getBoolean("isPo"));

                            } else {
                                waitlistToken.setPo(false);
                            }
                            if (waitlist.has("wtInSecs") && !waitlist.isNull("wtInSecs")) {
                                waitlistToken.setWaitTimeInSecs(waitlist.getInt("wtInSecs"));

                            } else {
                                waitlistToken.setWaitTimeInSecs(0);
                            }
                            if (waitlist.has("fixedSessionId") && !waitlist.isNull("fixedSessionId")) {
                                waitlistToken.setFixedSessionId(waitlist.getLong("fixedSessionId"));

                            } else {
                                waitlistToken.setFixedSessionId(-1L);
                            }

                            if (waitlist.has("offerV3id") && !waitlist.isNull("offerV3id")) {
                                waitlistToken.setOfferV3Id(waitlist.getLong("offerV3id"));

                            } else {
                                waitlistToken.setOfferV3Id(-1L);
                            }
                            if (waitlist.has("callSubStatus") && !waitlist.isNull("callSubStatus")) {
                                waitlistToken.setCallSubStatus(waitlist.getString("callSubStatus"));
                            } else {
                                waitlistToken.setCallSubStatus("");
                            }
                            if (waitlist.has("isAgoraVoip") && !waitlist.isNull("isAgoraVoip")) {
                                waitlistToken.setAgoraVoip(waitlist.getBoolean("isAgoraVoip"));
                            } else {
                                waitlistToken.setAgoraVoip(false);
                            }
                            if (waitlist.has("callTxnId") && !waitlist.isNull("callTxnId")) {
                                waitlistToken.setCallTxnId(waitlist.getLong("callTxnId"));
                            } else {
                                waitlistToken.setCallTxnId(-1L);
                            }

                            if (waitlist.has("tokenStatus") && !waitlist.isNull("tokenStatus")) {

                                waitlistToken.setTokenStatus(waitlist.getString("tokenStatus"));

                            } else {
                                waitlistToken.setTokenStatus("");
                            }
                            if (waitlist.has("consultantId") && !waitlist.isNull("consultantId")) {

                                waitlistToken.setConsultantId(waitlist.getLong("consultantId"));

                            } else {
                                waitlistToken.setConsultantId(-1);
                            }
                            if (waitlist.has("chatOrderId") && !waitlist.isNull("chatOrderId")) {

                                waitlistToken.setChatOrderId(waitlist.getLong("chatOrderId"));

                            } else {
                                waitlistToken.setChatOrderId(-1);
                            }
                            if (waitlist.has("consultantPic") && !waitlist.isNull("consultantPic")) {

                                waitlistToken.setConsultantPic(waitlist.getString("consultantPic"));

                            } else {
                                waitlistToken.setConsultantPic("");
                            }
                            if (waitlist.has("rt") && !waitlist.isNull("rt")) {

                                waitlistToken.setRt(waitlist.getLong("rt"));

                            } else {
                                waitlistToken.setRt(-1);
                            }
                            if (waitlist.has("displayStatus") && !waitlist.isNull("displayStatus")) {

                                waitlistToken.setDisplayStatus(waitlist.getString("displayStatus"));

                            } else {
                                waitlistToken.setDisplayStatus("");
                            }
                            if (waitlist.has("isConsultantOffline") && !waitlist.isNull("isConsultantOffline")) {

                                waitlistToken.setConsultantOffline(waitlist.getBoolean("isConsultantOffline"));

                            } else {
                                waitlistToken.setConsultantOffline(false);
                            }
                            if (waitlist.has("tokenType") && !waitlist.isNull("tokenType")) {

                                waitlistToken.setTokenType(waitlist.getString("tokenType"));

                            } else {
                                waitlistToken.setTokenType("");
                            }
                            if (waitlist.has("chatStatus") && !waitlist.isNull("chatStatus")) {

                                waitlistToken.setChatStatus(waitlist.getString("chatStatus"));

                            } else {
                                waitlistToken.setChatStatus("");
                            }
                            if (waitlist.has("isRecharge") && !waitlist.isNull("isRecharge")) {

                                waitlistToken.setRecharge(waitlist.getBoolean("isRecharge"));

                            } else {
                                waitlistToken.setRecharge(false);
                            }
                            if (waitlist.has("id") && !waitlist.isNull("id")) {

                                waitlistToken.setId(waitlist.getLong("id"));

                            } else {
                                waitlistToken.setId(-1);
                            }

                            // Tokens without a consultant are dropped. For example, a response
                            // with three tokens, one lacking "consultantId", shows two rows.
                            if (waitlistToken.getConsultantId() != -1)
                                waitlistCurrentTokens.add(waitlistToken);


                        }

                        // Replaced in place because the adapter holds this exact list. The data is
                        // swapped only after the whole array parsed, so a bad entry leaves the
                        // previous list on screen.
                        waitlistTokens.clear();
                        waitlistTokens.addAll(waitlistCurrentTokens);
                        waitlistAdapter.notifyDataSetChanged();
                        // The recycler is hidden when filtering leaves nothing to show, even if
                        // the server sent tokens.
                        if (waitlistTokens.size() == 0) {
                            waitlistRecycler.setVisibility(View.GONE);
                        } else {
                            waitlistRecycler.setVisibility(View.VISIBLE);

                        }
                        // Same name/picture logic as loadUserImage, but it uses the showName field
                        // as last set, without reading the preference again.
                        if (showName) {
                            if (userPic.isEmpty()) {
                                shortNameImage.setImageResource(R.drawable.user_icon);
                            } else {
                                Glide.with(ReportDetailsNewActviity.this)
                                        .load(userPic)
                                        .centerCrop()
                                        .placeholder(R.drawable.user_icon)
                                        .into(shortNameImage);
                            }
                            nameRatingText.setText(userName);
                        } else {
                            shortNameImage.setImageResource(R.drawable.user_icon);
                            nameRatingText.setText(getString(R.string.review_anonymous));
                        }

                    } else {
                        waitlistRecycler.setVisibility(View.GONE);
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Deletes the user's review of this report. On success the rating section returns to its empty
     * editable state: rating 0, empty text and a grey, disabled submit button. canReview becomes
     * true so the card can reopen the rate dialog.
     */
    private void deleteReview() {
        String url = null;
        try {
            url = AppConstants.DELETE_REVIEW_URL +
                    "?orderId=" + reportId +
                    "&serviceId=" + URLEncoder.encode(AppConstants.REPORT_SERVICE_ID + "", "UTF-8") +
                    "&userId=" + URLEncoder.encode(prefs.getLong("id", -1) + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        Log.e("url", url);


        // No retry policy is set on this request, so Volley's default policy applies instead of
        // the 60-second one used elsewhere.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("responce", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        deleteReviewIcon.setVisibility(View.GONE);
                        editableLayout.setVisibility(View.VISIBLE);
                        nonEditLayout.setVisibility(View.GONE);
                        canReview = true;
                        submitReviewText.setBackground(getResources().getDrawable(R.drawable.rounded_button_grey));
                        submitReviewText.setTextColor(getResources().getColor(R.color.new_gray));
                        submitReviewText.setEnabled(false);
                        submitReviewText.setClickable(false);
                        ratingBar.setRating(0);
                        reviewTv.setVisibility(View.VISIBLE);
                        reviewEditText.setText("");
                        // Any consultant reply belonged to the deleted review, so its area is
                        // hidden too.
                        replyLayout.setVisibility(View.GONE);

                    } else {

                        AppUtils.showToast(ReportDetailsNewActviity.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException je) {
                    je.printStackTrace();


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("voller error", error.toString());
                LoaderUtil.hide();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Dialog offered when the user taps "unhappy". It lets them ask the consultant for a follow-up
     * call or chat.
     */
    public void showFeedbackDialog() {
        Dialog feedbackDialogue = new Dialog(ReportDetailsNewActviity.this);
        feedbackDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialogue.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        feedbackDialogue.setContentView(R.layout.report_feedback_call_chatpopup);


        TextView time = feedbackDialogue.findViewById(R.id.text_suggestion);
        // "@time" becomes freeTimeLimit and "@astrologername" becomes consultantName, both taken
        // from the last loadReport response.
        time.setText(getResources().getString(R.string.report_feedback_time).replaceAll("@time", freeTimeLimit + "").replaceAll("@astrologername", consultantName));


        LinearLayout call_layout = feedbackDialogue.findViewById(R.id.ll_call_parent);
        LinearLayout chat_layout = feedbackDialogue.findViewById(R.id.ll_chat_parent);
        ImageView callIcon = feedbackDialogue.findViewById(R.id.call_icon);

        TextView callText = feedbackDialogue.findViewById(R.id.call_tv);
        TextView callOnlineTime = feedbackDialogue.findViewById(R.id.call_online_time);
        ImageView chatIcon = feedbackDialogue.findViewById(R.id.chat_icon);

        TextView chatText = feedbackDialogue.findViewById(R.id.chat_tv);
        TextView chatOnlineTime = feedbackDialogue.findViewById(R.id.chat_online_time);

        // The call and chat rows are styled asynchronously. The dialog is shown straight away and
        // the rows change when the status response arrives.
        updateAstrologerStatus(callIcon, callText, callOnlineTime, chatIcon, chatText, chatOnlineTime,
                call_layout, chat_layout);

        // Both rows send the same request and differ only in the service id. sendServiceRequest
        // closes the dialog once the server accepts the choice.
        call_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendServiceRequest(feedbackDialogue, AppConstants.CALL_SERVICE_ID);


            }
        });
        chat_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendServiceRequest(feedbackDialogue, AppConstants.CHAT_SERVICE_ID);

            }
        });

        feedbackDialogue.show();

    }


    /**
     * Fetches the consultant's live chat and call status and styles the two feedback-dialog rows
     * from it. Each row gets an icon, a colour, a label and an optional time line, and it is
     * disabled when its status is "0". Network errors leave the rows as the layout defines them.
     */
    private void updateAstrologerStatus(final ImageView callIcon, final TextView callText, final TextView callOnlineTime,
                                        final ImageView chatIcon, final TextView chatText, final TextView chatOnlineTime,
                                        final LinearLayout call_layout, final LinearLayout chat_layout) {

        // Only the time zone is encoded. The other values are numbers or preference strings
        // appended as they are.
        String url = AppConstants.ASTROLOGER_STATUS_URL
                + "?" + "consultantId=" + consultantId
                + "&languageId=" + prefs.getLong("language_id", -1)
                + "&userId=" + prefs.getLong("id", -1)
                + "&timezone=" + Uri.encode(userTimeZone)
                + "&hardwareId=" + prefs.getString("hard_wareid", "")
                + "&appVersionUser=" + AppUtils.getAppVersionName(this)
                + "&appId=" + AppConstants.APP_ID;
        AppUtils.log("url", url);


        Request<String> stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (!AppConstants.IS_PRODUCTION)
                        Log.e("astrologer profile", jsonObject.toString());

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject astrologerObject = new JSONObject(jsonObject.getString("data"));

                        Astrologer astrologer = new Astrologer();
                        // Defaults to "2" when absent. Mapping: "1" busy, "2" chat, "3" offline,
                        // "4" busy and waitlist-joinable, "5" ask, "6" in progress. Any other
                        // value, "0" included, falls to chat.
                        String chatStatus = "2";
                        if (astrologerObject.has("chatStatus") && !astrologerObject.isNull("chatStatus")) {
                            chatStatus = astrologerObject.getString("chatStatus");

                        }
                        if (chatStatus.equalsIgnoreCase("1"))
                            astrologer.setStatus("BUSY");
                        else if (chatStatus.equalsIgnoreCase("2"))
                            astrologer.setStatus("CHAT");
                        else if (chatStatus.equalsIgnoreCase("3"))
                            astrologer.setStatus("OFFLINE");
                        else if (chatStatus.equalsIgnoreCase("4")) {
                            astrologer.setWaitlistJoinable(true);
                            astrologer.setStatus("BUSY");
                        } else if (chatStatus.equalsIgnoreCase("5"))
                            astrologer.setStatus("ASK");
                        else if (chatStatus.equalsIgnoreCase("6"))
                            astrologer.setStatus("INPROGRESS");
                        else
                            astrologer.setStatus("CHAT");

                        // "wt" is a wait in seconds, used only by the busy branch. The call
                        // section below reads the same key.
                        if (astrologerObject.has("wt") && !astrologerObject.isNull("wt")) {
                            astrologer.setWaitTime(astrologerObject.getInt("wt"));
                        } else {
                            astrologer.setWaitTime(0);
                        }

                        if (astrologerObject.has("nextOnlineTimeChat") && !astrologerObject.isNull("nextOnlineTimeChat")) {
                            astrologer.setNextOnlineTimeChat(astrologerObject.getString("nextOnlineTimeChat"));
                        } else {
                            astrologer.setNextOnlineTimeChat("");
                        }
                        if (astrologer.getStatus().equalsIgnoreCase("BUSY")) {
                            chatIcon.setImageResource(R.drawable.red_chat_btn);
                            chatText.setTextColor(getResources().getColor(R.color.new_red));
                            chatOnlineTime.setTextColor(getResources().getColor(R.color.new_red));
                            chatText.setText(getResources().getString(R.string.chat));

                            // Seconds become minutes, with a minimum of 1. Hours appear only above
                            // 60 minutes and days only above 24 hours. Examples: 30 s gives "1m",
                            // 3600 s gives "60m", 4000 s gives 66 minutes and so "1h 6m", 100000 s
                            // gives 1666 minutes, then 27h 46m, then "1d 3h ".
                            if (astrologer.getWaitTime() > 0) {
                                chatOnlineTime.setVisibility(View.VISIBLE);
                                chatOnlineTime.setTextColor(getResources().getColor(R.color.new_red));
                                long timeInMin = astrologer.getWaitTime() / 60;
                                if (timeInMin < 1L) {
                                    timeInMin = 1L;
                                }
                                long timeInHours = 0;
                                String time = "";
                                if (timeInMin > 60) {
                                    timeInHours = timeInMin / 60;
                                    timeInMin = timeInMin % 60;
                                    time = timeInHours + "h " + timeInMin + "m";
                                } else {
                                    time = timeInMin + "m";
                                }
                                if (timeInHours > 24) {
                                    long timeInDays = timeInHours / 24;
                                    timeInHours = timeInHours % 24;
                                    time = timeInDays + "d " + timeInHours + "h ";
                                }

                                // The "/@TIME" placeholder in the string resource is replaced with
                                // the formatted wait.
                                chatOnlineTime.setText(getResources().getString(R.string.available_in_txt).replaceAll("/@TIME", time));
                            } else {

                                chatOnlineTime.setVisibility(View.GONE);
                            }

                        } else if (astrologer.getStatus().equalsIgnoreCase("OFFLINE")) {
                            chatIcon.setImageResource(R.drawable.gray_chat_btn);
                            chatText.setTextColor(getResources().getColor(R.color.new_gray));
                            chatOnlineTime.setTextColor(getResources().getColor(R.color.new_gray));
                            chatText.setText(getResources().getString(R.string.chat));


                            // With no next-online time the row reads "Currently Offline" in red.
                            // Otherwise the time is shown in green through the "online_in" string.
                            if (astrologer.getNextOnlineTimeChat().equalsIgnoreCase("")) {


                                chatOnlineTime.setVisibility(View.VISIBLE);
                                chatOnlineTime.setTextColor(getResources().getColor(R.color.new_red));
                                chatOnlineTime.setText("Currently Offline");
                            } else {
                                chatOnlineTime.setVisibility(View.VISIBLE);
                                chatOnlineTime.setTextColor(getResources().getColor(R.color.new_green));
                                chatOnlineTime.setText(getResources().getString(R.string.online_in).replaceAll("/@TIME", astrologer.getNextOnlineTimeChat()));

                            }
                        } else if (astrologer.getStatus().equalsIgnoreCase("INPROGRESS")) {
                            chatIcon.setImageResource(R.drawable.link_chat_btn);
                            chatText.setText(getResources().getString(R.string.chat));
                            chatText.setTextColor(getResources().getColor(R.color.link));
                            chatOnlineTime.setTextColor(getResources().getColor(R.color.link));
                            chatOnlineTime.setVisibility(View.GONE);

                        } else if (astrologer.getStatus().equalsIgnoreCase("ASK")) {
                            chatIcon.setImageResource(R.drawable.link_chat_btn);
                            chatText.setText(getResources().getString(R.string.waiting_list));
                            chatOnlineTime.setVisibility(View.GONE);
                            chatText.setTextColor(getResources().getColor(R.color.link));
                            chatOnlineTime.setTextColor(getResources().getColor(R.color.link));
                        } else {
                            chatText.setText(getResources().getString(R.string.chat));
                            chatOnlineTime.setVisibility(View.GONE);
                            chatIcon.setImageResource(R.drawable.green_chat_btn);
                            chatIcon.setColorFilter(ContextCompat.getColor(ReportDetailsNewActviity.this, R.color.green_dark), PorterDuff.Mode.SRC_IN);
                            chatText.setTextColor(getResources().getColor(R.color.new_green));
                            chatText.setTextColor(getResources().getColor(R.color.new_green));
                            chatOnlineTime.setTextColor(getResources().getColor(R.color.new_green));

                        }


                        // Applied after the status branch, so status "4" ends up with the waitlist
                        // label and link styling even though it was first styled as busy.
                        if (astrologer.isWaitlistJoinable()) {
                            chatText.setText(getResources().getString(R.string.waiting_list));
                            chatOnlineTime.setVisibility(View.GONE);
                            chatIcon.setImageResource(R.drawable.link_chat_btn);
                            chatText.setTextColor(getResources().getColor(R.color.link));
                            chatOnlineTime.setTextColor(getResources().getColor(R.color.link));

                        }
                        if (astrologer.getStatus().equalsIgnoreCase("INPROGRESS")) {
                            chatText.setText(getResources().getString(R.string.chat));
                            chatOnlineTime.setVisibility(View.GONE);
                            chatText.setTextColor(getResources().getColor(R.color.link));
                        }


                        // Checked last so it overrides everything above. A "0" is first styled as
                        // available chat and then greyed out, marked not available and made
                        // unclickable.
                        if (chatStatus.equalsIgnoreCase("0")) {
                            chat_layout.setEnabled(false);
                            chat_layout.setClickable(false);
                            chatIcon.setImageResource(R.drawable.gray_chat_btn);
                            chatText.setTextColor(getResources().getColor(R.color.new_gray));
                            chatOnlineTime.setTextColor(getResources().getColor(R.color.new_gray));
                            chatOnlineTime.setVisibility(View.VISIBLE);
                            chatOnlineTime.setText(getResources().getString(R.string.not_available));
                        } else {
                            chat_layout.setEnabled(true);
                            chat_layout.setClickable(true);
                        }

                        // for call

                        Astrologer astrologer_call = new Astrologer();
                        // Same scheme as chat, except that there are no ask or in-progress states
                        // for calls. Anything other than "1", "3" or "4" shows the call as
                        // available.
                        String callStatus = "2";
                        if (astrologerObject.has("callStatus") && !astrologerObject.isNull("callStatus")) {
                            callStatus = astrologerObject.getString("callStatus");

                        }
                        if (callStatus.equalsIgnoreCase("1"))
                            astrologer_call.setStatus("BUSY");
                        else if (callStatus.equalsIgnoreCase("2"))
                            astrologer_call.setStatus("CALL");
                        else if (callStatus.equalsIgnoreCase("3"))
                            astrologer_call.setStatus("OFFLINE");
                        else if (callStatus.equalsIgnoreCase("4")) {
                            astrologer_call.setWaitlistJoinable(true);
                            astrologer_call.setStatus("BUSY");
                        } else
                            astrologer_call.setStatus("CALL");

                        if (astrologerObject.has("wt") && !astrologerObject.isNull("wt")) {
                            astrologer_call.setWaitTime(astrologerObject.getInt("wt"));
                        } else {
                            astrologer_call.setWaitTime(0);
                        }

                        if (astrologerObject.has("nextOnlineTimeCall") && !astrologerObject.isNull("nextOnlineTimeCall")) {
                            astrologer_call.setNextOnlineTimeCall(astrologerObject.getString("nextOnlineTimeCall"));
                        } else {
                            astrologer_call.setNextOnlineTimeCall("");
                        }


                        if (astrologer_call.getStatus().equalsIgnoreCase("BUSY")) {
                            Log.e("status", "1");
                            callIcon.setImageResource(R.drawable.red_call_btn);

                            if (astrologer_call.isFreeCall())
                                callText.setText(getResources().getString(R.string.free_call));
                            else
                                callText.setText(getResources().getString(R.string.call));
                            callText.setTextColor(getResources().getColor(R.color.new_red));
                            callOnlineTime.setTextColor(getResources().getColor(R.color.new_red));


                            // Same minutes/hours/days formatting as the chat wait above.
                            if (astrologer_call.getWaitTime() > 0) {
                                callOnlineTime.setVisibility(View.VISIBLE);
                                long timeInMin = astrologer_call.getWaitTime() / 60;
                                if (timeInMin < 1L) {
                                    timeInMin = 1L;
                                }
                                long timeInHours = 0;
                                String time = "";
                                if (timeInMin > 60) {
                                    timeInHours = timeInMin / 60;
                                    timeInMin = timeInMin % 60;
                                    time = timeInHours + "h " + timeInMin + "m";
                                } else {
                                    time = timeInMin + "m";
                                }
                                if (timeInHours > 24) {
                                    long timeInDays = timeInHours / 24;
                                    timeInHours = timeInHours % 24;
                                    time = timeInDays + "d " + timeInHours + "h ";
                                }

                                callOnlineTime.setText(getResources().getString(R.string.available_in_txt)
                                        .replaceAll("/@TIME", time));
                            } else {
                                callOnlineTime.setVisibility(View.GONE);
                            }

                        } else if (astrologer_call.getStatus().equalsIgnoreCase("OFFLINE")) {
                            Log.e("status", "2");
                            callIcon.setImageResource(R.drawable.gray_call_btn);
                            callText.setTextColor(getResources().getColor(R.color.new_gray));
                            callOnlineTime.setTextColor(getResources().getColor(R.color.new_gray));
                            callText.setText(getResources().getString(R.string.call));
                            if (astrologer_call.getNextOnlineTimeCall().equalsIgnoreCase("")) {


                                callOnlineTime.setVisibility(View.VISIBLE);
                                callOnlineTime.setTextColor(getResources().getColor(R.color.new_red));
                                callOnlineTime.setText("Currently Offline");
                            } else {
                                callOnlineTime.setVisibility(View.VISIBLE);
                                callOnlineTime.setTextColor(getResources().getColor(R.color.new_green));

                                callOnlineTime.setText(getResources().getString(R.string.online_in).replaceAll("/@TIME", astrologer_call.getNextOnlineTimeCall()));
                            }

                        } else {
                            Log.e("status", "2");
                            if (astrologer_call.isFreeCall())
                                callText.setText(getResources().getString(R.string.free_call));
                            else
                                callText.setText(getResources().getString(R.string.call));
                            callIcon.setImageResource(R.drawable.green_call_btn);
                            callText.setTextColor(getResources().getColor(R.color.new_green));
                            callIcon.setColorFilter(ContextCompat.getColor(ReportDetailsNewActviity.this, R.color.green_dark), PorterDuff.Mode.SRC_IN);

                            callOnlineTime.setTextColor(getResources().getColor(R.color.new_green));
                            callOnlineTime.setVisibility(View.GONE);
                        }


                        // A joinable waitlist replaces the busy styling with the waitlist label,
                        // as for chat.
                        if (astrologer_call.isWaitlistJoinable()) {
                            Log.e("status", "4");
                            callIcon.setImageResource(R.drawable.link_call_btn);
                            callText.setTextColor(getResources().getColor(R.color.link));
                            callOnlineTime.setTextColor(getResources().getColor(R.color.link));
                            callText.setText(getResources().getString(R.string.waiting_list));
                            callOnlineTime.setVisibility(View.GONE);
                        }


                        // "0" greys out and disables the call row, overriding the available
                        // styling it got from the default branch.
                        if (callStatus.equalsIgnoreCase("0")) {
                            Log.e("status", "5");
                            call_layout.setClickable(false);
                            call_layout.setEnabled(false);
                            callIcon.setImageResource(R.drawable.gray_call_btn);
                            callText.setTextColor(getResources().getColor(R.color.new_gray));
                            callOnlineTime.setTextColor(getResources().getColor(R.color.new_gray));
                            callOnlineTime.setVisibility(View.VISIBLE);
                            callOnlineTime.setText(getResources().getString(R.string.not_available));
                        } else {
                            Log.e("status", "6");
                            call_layout.setEnabled(true);
                            call_layout.setClickable(true);
                        }


                    } else {
                        AppUtils.showToast(ReportDetailsNewActviity.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException ex) {

                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {
            // Unlike the other requests here, this one sends no Authorization or id header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Opens the consultant's report list with the id, name and price from the last loadReport.
     */
    public void openReportList() {
        Intent reportList = new Intent(this, ReportListActivity.class);
        reportList.putExtra("consultant_id", consultantId);
        reportList.putExtra("consultant_name", consultantName);
        reportList.putExtra("amount", price);
        startActivity(reportList);
    }

    @Override
    public void onWaitlistTokenClick(WaitlistToken waitlistToken, boolean isRejoin) {

    }

    /**
     * Fetches the report and fills every section of the screen from it. The required keys
     * "userReport", "name", "dob" and "creationtime" throw if missing: the catch then drops the
     * rest of the update and the later views keep their earlier state.
     */
    private void loadReport() {
        // The loader is hidden on every response and on network errors.
        LoaderUtil.show(this, getResources().getString(R.string.loading_dialogue));

        String url = null;
        try {
            url = AppConstants.REPORT_DETAILS_URL + "?" +

                    "reportId=" + reportId +

                    "&userId=" + prefs.getLong("id", -1) +
                    "&timezone=" + URLEncoder.encode(prefs.getString("user_time_zone", ""), "UTF-8");

        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);
        Log.e("dds", url);
        Request<String> stringRequest = new StringRequest(Request.Method.GET,
                url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.hide();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("response", response.toString());
                    // The scroll view is made visible only here. A failure status shows a generic
                    // message instead of the server's reason.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        mainScrollView.setVisibility(View.VISIBLE);

                        // "data" is read as a string and parsed again, which works whether the
                        // server sends a nested object or its JSON text.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));

                        if (data.has("languages") && !data.isNull("languages")) {
                            answerLanguageText.setVisibility(View.VISIBLE);
                            answerLanguageText.setText("Answer Language:" + data.getString("languages"));
                        } else {
                            answerLanguageText.setVisibility(View.GONE);
                        }
                        if (data.has("languageIds") && !data.isNull("languageIds")) {
                            // The id is read as a long. When it is missing, -1 sends the
                            // second-opinion tap through the language dialog.
                            selectedReportLanguageId = data.getLong("languageIds");
                        } else {
                            selectedReportLanguageId = -1L;
                        }
                        if (data.has("isUpdatable") && !data.isNull("isUpdatable")) {
                            updatable = data.getBoolean("isUpdatable");
                        } else {
                            updatable = false;
                        }

                        if (updatable) {
                            editReportIcon.setVisibility(View.VISIBLE);
                        } else {
                            editReportIcon.setVisibility(View.GONE);
                        }
                        if (data.has("consultant") && !data.isNull("consultant")) {
                            priceText.setVisibility(View.VISIBLE);
                            // The report button appears only when the "is_hide_report" preference
                            // is true and the response includes a consultant. The price line
                            // appears whenever a consultant is present, but it is filled only
                            // inside this branch.
                            if (prefs.getBoolean("is_hide_report", false)) {
                                reportLayout.setVisibility(View.VISIBLE);
                                JSONObject consultantObject = new JSONObject(data.getString("consultant"));
                                String consultantStatus = "2";
                                if (consultantObject.has("status") && !consultantObject.isNull("status")) {
                                    consultantStatus = consultantObject.getString("status");

                                }
                                // A missing consultant status defaults to "2", which counts as
                                // available. Any other value shows the offline style and makes the
                                // button toast instead of navigating.
                                if (consultantStatus.equalsIgnoreCase("2")) {
                                    astrologerAvailable = true;
                                    reportLayout.setBackgroundResource(R.drawable.background_call_btn_green);
                                    reportTv.setTextColor(getResources().getColor(R.color.green_color_selectore));
                                    reportTv.setText(getResources().getString(R.string.get_report));
                                } else {
                                    astrologerAvailable = false;
                                    reportLayout.setBackgroundResource(R.drawable.background_call_gray);
                                    reportTv.setTextColor(getResources().getColor(R.color.button_gray));
                                    reportTv.setText(getResources().getString(R.string.offline));
                                }

                                if (consultantObject.has("price") && !consultantObject.isNull("price")) {
                                    price = consultantObject.getInt("price");
                                } else {
                                    price = 1100;
                                }
                                // formatPrice formats the amount using the preferences, then the
                                // per-report suffix is appended.
                                priceText.setText(AppUtils.formatPrice(price, prefs) + getResources().getString(R.string.per_report));
                            } else {
                                reportLayout.setVisibility(View.GONE);
                            }

                        } else {
                            priceText.setVisibility(View.GONE);
                            reportLayout.setVisibility(View.GONE);
                        }

                        if (data.has("freeTimeLimit") && !data.isNull("freeTimeLimit")) {
                            freeTimeLimit = data.getInt("freeTimeLimit");
                        } else {
                            freeTimeLimit = 5;
                        }
                        if (data.has("consultantId") && !data.isNull("consultantId")) {
                            consultantId = data.getLong("consultantId");
                        } else {
                            consultantId = -1;
                        }

                        if (data.has("consultantPic") && !data.isNull("consultantPic")) {
                            consultantPic = data.getString("consultantPic");
                        } else {
                            consultantPic = "";
                        }

                        // An empty picture URL shows the default icon. Otherwise Picasso loads it,
                        // with the same icon as placeholder and error image.
                        if (consultantPic.equalsIgnoreCase(""))
                            consultantPicView.setImageResource(R.drawable.user_icon);

                        else
                            Picasso.get().load(consultantPic).placeholder(R.drawable.user_icon)
                                    .error(R.drawable.user_icon).into(consultantPicView);
                        if (data.has("isFeedbackCallChatGiven") && !data.isNull("isFeedbackCallChatGiven")) {
                            feedbackGiven = data.getBoolean("isFeedbackCallChatGiven");
                        } else {
                            feedbackGiven = false;
                        }
                        // Marital status, occupation and problem area are shown with their label
                        // prefix only when the value is non-blank after trimming.
                        if (data.has("maritialStatus") && !data.isNull("maritialStatus")) {
                            if (data.getString("maritialStatus").trim().isEmpty()) {
                                maritalStatusText.setVisibility(View.GONE);
                            } else {
                                maritalStatusText.setText(getResources().getString(R.string.martial_status_order_history) + data.getString("maritialStatus"));
                                maritalStatusText.setVisibility(View.VISIBLE);
                            }

                        } else {
                            maritalStatusText.setVisibility(View.GONE);
                        }

                        if (data.has("occupation") && !data.isNull("occupation")) {
                            if (data.getString("occupation").trim().isEmpty()) {
                                occupationText.setVisibility(View.GONE);
                            } else {
                                occupationText.setText(getResources().getString(R.string.occupation_order_history) + data.getString("occupation"));
                                occupationText.setVisibility(View.VISIBLE);
                            }

                        } else {
                            occupationText.setVisibility(View.GONE);
                        }
                        if (data.has("problemarea") && !data.isNull("problemarea")) {
                            if (data.getString("problemarea").trim().isEmpty()) {
                                problemAreaText.setVisibility(View.GONE);
                            } else {
                                problemAreaText.setText(getResources().getString(R.string.problem_order_history) + data.getString("problemarea"));
                                problemAreaText.setVisibility(View.VISIBLE);
                            }

                        } else {
                            problemAreaText.setVisibility(View.GONE);
                        }
                        if (data.has("hindiLanguageStatus") && !data.isNull("hindiLanguageStatus")) {
                            hindiAvailable = data.getBoolean("hindiLanguageStatus");
                        } else {
                            hindiAvailable = false;
                        }
                        // When absent, English defaults to available and Hindi to unavailable.
                        if (data.has("englishLanguageStatus") && !data.isNull("englishLanguageStatus")) {
                            englishAvailable = data.getBoolean("englishLanguageStatus");
                        } else {
                            englishAvailable = true;
                        }

                        // A rating of 0 means no review yet: the editable layout is shown and
                        // submit stays grey and disabled until a star is chosen. A non-zero rating
                        // shows the posted review read-only, loads the consultant's reply and
                        // mirrors the stars on both bars. With no "rating" key the editable layout
                        // is shown and the submit button keeps its previous state.
                        if (data.has("rating") && !data.isNull("rating")) {
                            if (data.getInt("rating") == 0) {
                                deleteReviewIcon.setVisibility(View.GONE);
                                editableLayout.setVisibility(View.VISIBLE);
                                nonEditLayout.setVisibility(View.GONE);
                                canReview = true;
                                submitReviewText.setBackground(getResources().getDrawable(R.drawable.rounded_button_grey));
                                submitReviewText.setTextColor(getResources().getColor(R.color.new_gray));
                                submitReviewText.setEnabled(false);
                                submitReviewText.setClickable(false);
                            } else {
                                fetchReviewReply();
                                deleteReviewIcon.setVisibility(View.VISIBLE);
                                editableLayout.setVisibility(View.GONE);
                                loadUserImage();
                                nonEditLayout.setVisibility(View.VISIBLE);
                                rating = data.getInt("rating");
                                ratingBar.setRating(Float.valueOf(data.getInt("rating")));
                                averageRatingBar.setRating(Float.valueOf(data.getInt("rating")));
                                submitReviewText.setBackground(getResources().getDrawable(R.drawable.rounded_button_yellow));
                                submitReviewText.setTextColor(getResources().getColor(R.color.textColorBlackNew));
                                submitReviewText.setEnabled(true);
                                submitReviewText.setClickable(true);
                            }
                        } else {
                            editableLayout.setVisibility(View.VISIBLE);
                            nonEditLayout.setVisibility(View.GONE);
                            canReview = true;
                        }

                        // When "isReviewActive" is true, the delete icon shows only while the
                        // posted review is read-only. When it is false, the icon is hidden. When
                        // the key is missing, the icon is shown. The edit button is hidden in all
                        // three cases.
                        if (data.has("isReviewActive") && !data.isNull("isReviewActive")) {
                            if (data.getBoolean("isReviewActive")) {
                                editBtn.setVisibility(View.GONE);
                                if (editableLayout.getVisibility() == View.VISIBLE) {
                                    deleteReviewIcon.setVisibility(View.GONE);
                                } else {
                                    deleteReviewIcon.setVisibility(View.VISIBLE);
                                }

                            } else {
                                deleteReviewIcon.setVisibility(View.GONE);
                                editBtn.setVisibility(View.GONE);
                            }
                        } else {
                            editBtn.setVisibility(View.GONE);
                            deleteReviewIcon.setVisibility(View.VISIBLE);
                        }


                        // "reviewPublic" fills both the editable field and the read-only text. A
                        // missing value empties both and hides the read-only text.
                        if (data.has("reviewPublic") && !data.isNull("reviewPublic")) {
                            reviewText = data.getString("reviewPublic");
                            reviewEditText.setText(data.getString("reviewPublic"));
                        } else {
                            reviewEditText.setText("");
                        }

                        if (data.has("reviewPublic") && !data.isNull("reviewPublic")) {
                            reviewText = data.getString("reviewPublic");
                            reviewTv.setText(data.getString("reviewPublic"));
                            reviewTv.setVisibility(View.VISIBLE);
                        } else {
                            reviewTv.setText("");
                            reviewTv.setVisibility(View.GONE);
                        }

                        // The comment and its heading appear only for a non-empty comment.
                        if (data.has("comment") && !data.isNull("comment")) {
                            if (data.getString("comment").equalsIgnoreCase("")) {
                                commentText.setVisibility(View.GONE);
                                commentHeadingText.setVisibility(View.GONE);
                            } else {
                                commentHeadingText.setVisibility(View.VISIBLE);
                                commentText.setVisibility(View.VISIBLE);
                                commentText.setText(data.getString("comment"));
                            }

                        } else {
                            commentText.setVisibility(View.GONE);
                            commentHeadingText.setVisibility(View.GONE);
                        }


                        if (data.has("consultantName") && !data.isNull("consultantName")) {
                            astrologerNameText.setVisibility(View.VISIBLE);
                            astrologerNameText.setText(data.getString("consultantName"));
                            // consultantName is kept for the feedback and rate dialogs. When the
                            // key is missing, the previous value stays.
                            consultantName = data.getString("consultantName");

                        } else {
                            astrologerNameText.setVisibility(View.GONE);
                        }


                        reportText.setText(data.getString("userReport"));

                        // Three cases follow: a verified answer exists; an answer object exists
                        // without a verified answer; or there is no answer object at all. The last
                        // two show the delivery-time message and the placeholder picture instead
                        // of an answer.
                        if (data.has("reportAnswer") && !data.isNull("reportAnswer")) {
                            hasAnswer = true;
                            JSONObject reportAnswer = new JSONObject(data.getString("reportAnswer"));
                            if (reportAnswer.has("verifiedAnswer") && !reportAnswer.isNull("verifiedAnswer")) {
                                openinonCard.setVisibility(View.GONE);
                                // "ANSWERED" is shown in green, "CREATED" as in queue in red, and
                                // any other status as cancelled and refunded. With no status, a
                                // verified answer is shown as received.
                                if (data.has("reportStatus") && !data.isNull("reportStatus")) {


                                    if (data.getString("reportStatus").equalsIgnoreCase("ANSWERED")) {
                                        statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#008000'>" + getResources().getString(R.string.answer_received) + "</font>"));
                                    } else if (data.getString("reportStatus").equalsIgnoreCase("CREATED")) {
                                        statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#FF0000'>" + getResources().getString(R.string.report_in_queue) + "</font>"));
                                    } else {
                                        statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#FF0000'>Cancelled and refunded</font>"));
                                    }

                                } else {
                                    statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#008000'>" + getResources().getString(R.string.answer_received) + "</font>"));
                                }
                                // The rating card appears when both "creationtime" and "rating"
                                // are present, whatever the rating's value. Without a rating it is
                                // hidden. Without "creationtime" it is left as it was.
                                if (data.has("creationtime") && !data.isNull("creationtime")) {
                                    if (data.has("rating") && !data.isNull("rating")) {
                                        if (data.getInt("rating") == 0) {
                                            ratingReviewCard.setVisibility(View.VISIBLE);
                                        } else {
                                            ratingReviewCard.setVisibility(View.VISIBLE);

                                            loadUserImage();

                                            nonEditLayout.setVisibility(View.VISIBLE);

                                        }
                                    } else {

                                        ratingReviewCard.setVisibility(View.GONE);
                                    }
                                }


                                // The doubt card offering happy/unhappy feedback is hidden for
                                // cancelled reports and once feedback was given.
                                if (data.has("reportStatus") && !data.isNull("reportStatus")) {


                                    if (data.getString("reportStatus").equalsIgnoreCase("CANCELLED")) {
                                        doubtCard.setVisibility(View.GONE);
                                    } else {

                                        if (feedbackGiven) {
                                            doubtCard.setVisibility(View.GONE);
                                        } else {
                                            doubtCard.setVisibility(View.VISIBLE);
                                        }
                                    }

                                } else {
                                    if (feedbackGiven) {
                                        doubtCard.setVisibility(View.GONE);
                                    } else {
                                        doubtCard.setVisibility(View.VISIBLE);
                                    }

                                }

                                // The screen shows the trimmed answer, while verifiedAnswer keeps
                                // the untrimmed text for speech. The play button appears only in
                                // this case.
                                answerText.setText(reportAnswer.getString("verifiedAnswer").trim());
                                panditPic.setVisibility(View.GONE);
                                verifiedAnswer = reportAnswer.getString("verifiedAnswer");
                                playBtnLayout.setVisibility(View.VISIBLE);
                                shareReportLayout.setVisibility(View.GONE);
                            } else {
                                openinonCard.setVisibility(View.GONE);
                                ratingReviewCard.setVisibility(View.GONE);
                                panditPic.setVisibility(View.VISIBLE);
                                doubtCard.setVisibility(View.GONE);
                                // Without a verified answer, the status falls back to "in queue"
                                // rather than "received" when the status key is missing.
                                answerText.setText(Html.fromHtml("" + "<font color='#1aa260'>" + getResources().getString(R.string.delivery_time_report_text) + "</font>"));

                                if (data.has("reportStatus") && !data.isNull("reportStatus")) {

                                    if (data.getString("reportStatus").equalsIgnoreCase("ANSWERED")) {
                                        statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#008000'>" + getResources().getString(R.string.answer_received) + "</font>"));
                                    } else if (data.getString("reportStatus").equalsIgnoreCase("CREATED")) {
                                        statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#FF0000'>" + getResources().getString(R.string.report_in_queue) + "</font>"));
                                    } else {
                                        doubtCard.setVisibility(View.GONE);
                                        statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#FF0000'>Cancelled and refunded</font>"));
                                    }

                                } else {
                                    statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#FF0000'>" + getResources().getString(R.string.report_in_queue) + "</font>"));
                                }
                            }

                            // An answer time of 0 is treated the same as a missing one, and the
                            // date is hidden.
                            if (reportAnswer.has("verifiedAnswerTime") && !reportAnswer.isNull("verifiedAnswerTime")) {

                                if (reportAnswer.getLong("verifiedAnswerTime") == 0) {
                                    answerDateText.setVisibility(View.GONE);
                                } else {
                                    answerDateText.setVisibility(View.VISIBLE);
                                    answerDateText.setText(DateUtils.formatDateTime(reportAnswer.getLong("verifiedAnswerTime")));
                                }

                            } else {
                                answerDateText.setVisibility(View.GONE);
                            }
                        } else {
                            openinonCard.setVisibility(View.GONE);
                            if (data.has("reportStatus") && !data.isNull("reportStatus")) {

                                if (data.getString("reportStatus").equalsIgnoreCase("ANSWERED")) {
                                    statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#008000'>" + getResources().getString(R.string.answer_received) + "</font>"));
                                } else if (data.getString("reportStatus").equalsIgnoreCase("CREATED")) {
                                    statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#FF0000'>" + getResources().getString(R.string.report_in_queue) + "</font>"));
                                } else {
                                    doubtCard.setVisibility(View.GONE);
                                    statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#FF0000'>Cancelled and refunded</font>"));
                                }

                            } else {
                                statusText.setText(Html.fromHtml(getResources().getString(R.string.status_with_colon) + "<font color='#FF0000'>" + getResources().getString(R.string.report_in_queue) + "</font>"));
                            }

                            answerDateText.setVisibility(View.GONE);
                            editableLayout.setVisibility(View.GONE);
                            ratingReviewCard.setVisibility(View.GONE);
                            panditPic.setVisibility(View.VISIBLE);
                            doubtCard.setVisibility(View.GONE);
                            answerText.setText(Html.fromHtml("" + "<font color='#1aa260'>" + getResources().getString(R.string.delivery_time_report_text) + "</font>"));
                        }


                        // The user's name also feeds the review row, which shows it when
                        // "show_name" allows.
                        nameText.setText(getResources().getString(R.string.name_order_history) + data.getString("name"));
                        userName = data.getString("name");
                        nameRatingText.setText(userName);
                        dobText.setText(getResources().getString(R.string.date_of_birth_order_history) + data.getString("dob"));


                        if (data.has("placeOfBirth") && !data.isNull("placeOfBirth")) {
                            if (data.getString("placeOfBirth").equalsIgnoreCase("")) {
                                placeOfBirthTextView.setVisibility(View.GONE);
                            } else {
                                placeOfBirthTextView.setVisibility(View.VISIBLE);
                                placeOfBirthTextView.setText(getResources().getString(R.string.place_of_birth_order_history) + data.getString("placeOfBirth"));
                            }

                        } else {
                            placeOfBirthTextView.setVisibility(View.GONE);
                        }

                        if (data.has("mobile") && !data.isNull("mobile")) {
                            if (data.getString("mobile").equalsIgnoreCase("")) {
                                phoneText.setVisibility(View.GONE);
                            } else {
                                // With a country code, the code and number are concatenated
                                // without a separator. For example, "91" and "9876543210" show as
                                // "919876543210" after the label. In both cases the bare number is
                                // saved to "intake_user_phone".
                                if (data.has("countrycode") && !data.isNull("countrycode")) {
                                    phoneText.setVisibility(View.VISIBLE);
                                    mobile = data.getString("mobile");
                                    prefs.edit().putString("intake_user_phone", data.getString("mobile")).apply();
                                    phoneText.setText(getResources().getString(R.string.mobile_order_history) + data.getString("countrycode") + data.getString("mobile"));
                                } else {
                                    phoneText.setVisibility(View.VISIBLE);
                                    phoneText.setText(getResources().getString(R.string.mobile_order_history) + data.getString("mobile"));
                                    prefs.edit().putString("intake_user_phone", data.getString("mobile")).apply();
                                }

                            }

                        } else {
                            phoneText.setVisibility(View.GONE);
                        }

                        // Partner fields are only ever shown here, never hidden. An empty name
                        // leaves the partner heading as it was.
                        if (data.has("partnername") && !data.isNull("partnername")) {
                            if (data.getString("partnername").equalsIgnoreCase("")) {
                                partnerNameText.setVisibility(View.GONE);
                            } else {
                                partnerNameText.setVisibility(View.VISIBLE);
                                partnerHeadingText.setVisibility(View.VISIBLE);

                                partnerNameText.setText(getResources().getString(R.string.name_order_history) + data.getString("partnername"));
                            }

                        }

                        // Reset on each load so that the time of birth below is never appended to
                        // a date from an earlier response.
                        partnerDob = "";
                        if (data.has("partnerdob") && !data.isNull("partnerdob")) {
                            if (!data.getString("partnerdob").equalsIgnoreCase("")) {
                                partnerHeadingText.setVisibility(View.VISIBLE);
                                partnerDobText.setVisibility(View.VISIBLE);
                                partnerDob = data.getString("partnerdob");
                                partnerDobText.setText(getResources().getString(R.string.date_of_birth_order_history) + partnerDob);
                            }
                        }


                        if (data.has("partnertimeofbirth") && !data.isNull("partnertimeofbirth")) {
                            if (!data.getString("partnertimeofbirth").equalsIgnoreCase("")) {
                                partnerDobText.setVisibility(View.VISIBLE);
                                // The time of birth is appended to the partner date of birth,
                                // giving "dob, time". If only the time is present, it stands alone.
                                partnerDob = partnerDob.isEmpty() ? data.getString("partnertimeofbirth")
                                        : partnerDob + ", " + data.getString("partnertimeofbirth");
                                partnerDobText.setText(getResources().getString(R.string.date_of_birth_order_history) + partnerDob);

                            }
                        }


                        if (data.has("partnerplaceofbirth") && !data.isNull("partnerplaceofbirth")) {
                            if (!data.getString("partnerplaceofbirth").equalsIgnoreCase("")) {
                                partnerHeadingText.setVisibility(View.VISIBLE);
                                partnerPlaceText.setVisibility(View.VISIBLE);

                                partnerPlaceText.setText(getResources().getString(R.string.place_of_birth_order_history) + data.getString("partnerplaceofbirth"));
                            }
                        }

                        // "creationtime" is required. A missing key aborts the update before the
                        // instruction dialog.
                        questionDateText.setText(DateUtils.formatDateTime(data.getLong("creationtime")));

                        // The "con" identifier marks arrival right after booking. In that case a
                        // non-dismissable instruction dialog is shown once on top of the loaded report.
                        if ("con".equalsIgnoreCase(identifier) && !instructionShown) {
                            instructionShown = true;
                            final Dialog dialog = new Dialog(ReportDetailsNewActviity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            dialog.setContentView(R.layout.order_detail_detail_dialouge);
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams wlp = window.getAttributes();

                            wlp.gravity = Gravity.CENTER;
                            // The blur-behind flag is cleared so the report stays visible,
                            // unblurred, behind the dialog.
                            wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                            window.setAttributes(wlp);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            TextView submitButton = (TextView) dialog.findViewById(R.id.submit_btn);
                            TextView instructionText = (TextView) dialog.findViewById(R.id.text);
                            instructionText.setText(ReportDetailsNewActviity.this.instructionText);
                            submitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    } else {
                        AppUtils.showToast(ReportDetailsNewActviity.this, getResources().getString(R.string.something_went_wrong));

                    }

                } catch (JSONException je) {
                    je.printStackTrace();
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Binds the views that loadReport and the dialogs write to, and wires their listeners. It must
     * run before any response callback touches those fields.
     */
    private void initViews() {
        openinonCard = (CardView) findViewById(R.id.second_openinon_card);
        openinonCard.setOnClickListener(this);
        playBtnLayout = (RelativeLayout) findViewById(R.id.play_btn);
        reviewCountText = (TextView) findViewById(R.id.comment_count);
        // The inline review counter starts empty, out of a 160-character limit.
        reviewCountText.setText("0/160");
        playBtnLayout.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title goes in the custom toolbar text view, and the up arrow is handled by
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        toolbarTitle.setText(getString(R.string.report_details));

        orderStatusText = (TextView) findViewById(R.id.order_status);

        reportText = (TextView) findViewById(R.id.reportET);

        answerText = (TextView) findViewById(R.id.answerET);

        panditPic = (ImageView) findViewById(R.id.pandit_pic);

        orderDateTimeText = (TextView) findViewById(R.id.order_date_time);
        couponCodeText = (TextView) findViewById(R.id.coupon_code);
        questionDateText = (TextView) findViewById(R.id.question_date);

        answerDateText = (TextView) findViewById(R.id.answer_date);
        nameText = (TextView) findViewById(R.id.nameET);
        dobText = (TextView) findViewById(R.id.dobET);
        partnerDobText = (TextView) findViewById(R.id.pdobET);
        partnerNameText = (TextView) findViewById(R.id.pnameET);
        placeOfBirthTextView = (TextView) findViewById(R.id.placeOfBirthET);

        phoneText = (TextView) findViewById(R.id.phone_number);
        partnerPlaceText = (TextView) findViewById(R.id.ppobET);
        partnerHeadingText = (TextView) findViewById(R.id.partnet_heading);
        mainScrollView = (ScrollView) findViewById(R.id.mainLayout);
        commentHeadingText = (TextView) findViewById(R.id.coment_heading);
        commentText = (TextView) findViewById(R.id.comentET);
        astrologerNameText = (TextView) findViewById(R.id.astrologer_name);
        commentHeadingText.setVisibility(View.GONE);
        commentText.setVisibility(View.GONE);
        ratingBar = findViewById(R.id.ratingBar);
        ratingReviewCard = findViewById(R.id.rating_review_card);
        reviewTv = findViewById(R.id.review_tv);
        editBtn = findViewById(R.id.edit_btn);
        reviewEditText = findViewById(R.id.reviewet);
        reviewEditText.addTextChangedListener(this);
        // Edit swaps back to the editable layout and opens the rate dialog prefilled with the
        // current rating and text.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editableLayout.setVisibility(View.VISIBLE);
                nonEditLayout.setVisibility(View.GONE);
                showRateDialog();

            }
        });
        submitReviewText = findViewById(R.id.submit_review);
        submitReviewText.setOnClickListener(this);
        showName = prefs.getBoolean("show_name", true);
        userPic = prefs.getString("user_pic", "");
        // The card opens the rate dialog only while a review is allowed, and it always starts the
        // dialog at 5 stars.
        ratingReviewCard.setOnClickListener(view -> {
            if (canReview) {
                rating = 5;
                showRateDialog();
            }
        });
        // The inline bar starts at 5 until loadReport sets the stored rating.
        ratingBar.setRating(5);


        maritalStatusText = (TextView) findViewById(R.id.marital_status);
        occupationText = (TextView) findViewById(R.id.occupationTv);
        problemAreaText = (TextView) findViewById(R.id.problem_area);
        waitlistRecycler = findViewById(R.id.waitlistRecycler);
        Drawable dividerDrawable = getResources().getDrawable(R.drawable.recycler_div_black);
        // Divider drawn between waitlist rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, dividerDrawable, 0);
        waitlistRecycler.addItemDecoration(dividerItemDecoration);
        // The activity is passed as both waitlist listeners. "fromReport" tells the adapter which
        // screen it is in.
        waitlistAdapter = new WaitlistAdapter(ReportDetailsNewActviity.this, waitlistTokens, this, false, this, "fromReport");
        waitlistRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        waitlistRecycler.setAdapter(waitlistAdapter);
    }

    /**
     * Loads the user's languages for the second-opinion dialog. The list is cleared at once and
     * refilled only after a full parse, so an error or a dialog opened before the reply sees an
     * empty list and the update prompt.
     */
    private void fetchOrderLanguages() {

        languages.clear();
        String url = AppConstants.USER_LANGUAGES_URL +
                "?appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID +
                "&userId=" + prefs.getLong("id", -1);
        if (!AppConstants.IS_PRODUCTION)
            Log.e("url", url);
        Request<String> stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("selected response", response.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<LanguageModel> localLang = new ArrayList<>();

                    // Each entry needs "languageId" and "language". One bad entry throws and
                    // discards the whole batch, leaving the list empty.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LanguageModel language = new LanguageModel();
                        JSONObject langObject = jsonArray.getJSONObject(i);

                        language.setLanguageId(langObject.getLong("languageId"));
                        language.setLanguage(langObject.getString("language"));
                        localLang.add(language);
                    }

                    languages.addAll(localLang);


                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            /**
             * Passing some request headers
             */

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Response handler for the name-visibility update. The result is only logged.
     */
    private static void logResponse(String response) {
        Log.e("Response", response);
    }

    private static void logError(VolleyError error) {
        // String.valueOf turns a null error message into "null" before it is logged.
        Log.e("Response", String.valueOf(error.getMessage()));
    }


    /**
     * Flips whether reviews show the user's identity. It updates the dialog preview, sends 0
     * (hidden) or 1 (shown) to the server and saves the new value under "show_name". Example:
     * while shown, a tap switches to the anonymous label and the checked tick and sends 0. The
     * checked tick therefore means the name is hidden.
     */
    private void toggleNameVisibility(ImageView userImage, TextView nameTextView, ImageView showNameImageView, View view) {
        if (showName) {
            userImage.setImageResource(R.drawable.user_icon);
            nameTextView.setText(getString(R.string.review_anonymous));
            showNameImageView.setBackgroundResource(R.drawable.review_checked);
            showName = false;
            updateNameVisible(0);
        } else {
            if (userPic.isEmpty()) {
                userImage.setImageResource(R.drawable.user_icon);
            } else {
                Glide.with(this)
                        .load(userPic)
                        .centerCrop()
                        .placeholder(R.drawable.user_icon)
                        .into(userImage);
            }
            nameTextView.setText(prefs.getString("user_name", ""));
            showNameImageView.setBackgroundResource(R.drawable.review_unchecked);
            showName = true;
            updateNameVisible(1);
        }
        prefs.edit().putBoolean("show_name", showName).apply();
    }


    /**
     * A 0 is pushed back to 1 so a review always has at least one star. setRating fires the
     * listener again with 1, and that second call stores the value and enables submit. Any
     * non-zero value turns the button yellow and makes it clickable.
     */
    private void onRatingChanged(RatingBar dialogRatingBar, RelativeLayout submitReviewLayout, TextView submitReviewTextView, RatingBar ratingBar, float rating, boolean fromUser) {
        this.rating = rating;
        if (rating == 0) {
            dialogRatingBar.setRating(1);
        } else {
            submitReviewLayout.setBackground(getResources().getDrawable(R.drawable.btn_yellow));
            submitReviewTextView.setTextColor(getResources().getColor(R.color.textColorBlack));
            submitReviewLayout.setEnabled(true);
            submitReviewLayout.setClickable(true);
        }
    }


    private void submitReview(EditText dialogReviewEditText, Dialog dialog, View view) {
        // ignore repeated taps within half a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // canReview is cleared before the request so the rating card cannot reopen the dialog
        // while the submission is in flight.
        canReview = false;
        reviewText = dialogReviewEditText.getText().toString().trim();
        try {
            // Line breaks are replaced by spaces so the review goes out as a single line in the
            // query string.
            reviewText = reviewText.replace(System.getProperty("line.separator"), " ");
        } catch (Exception e){

        }
        submitReviewRequest(dialog);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();

    }

    /**
     * Posts the user's name-visibility choice: 1 shows the name, 0 hides it. The preference is
     * saved by the caller whatever the outcome.
     */
    private void updateNameVisible(int nameVisible) {
        String url = null;
        try {
            url = AppConstants.NAME_VISIBILITY_URL + "?userId=" + URLEncoder.encode(prefs.getLong("id", -1) + "", "UTF-8")
                    + "&nameVisible=" + nameVisible;
        } catch (Exception e) {
            Log.e("Response", e.getMessage());
        }
        AppUtils.log("url", url);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url.trim(),
                response -> logResponse(response),
                error -> logError(error)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", AppConstants.APP_ID + "");
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the rate dialog from the current rating, reviewText, consultant and name-visibility
     * state. Its submit and close buttons lead to submitReview and dismissDialog. The dialog
     * cannot be cancelled by back or an outside tap, so only those two buttons close it.
     */
    private void showRateDialog() {
        Dialog rateDialog = new Dialog(ReportDetailsNewActviity.this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        rateDialog.setContentView(R.layout.dialog_rate_astrologer_new);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = rateDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        rateDialog.setCancelable(false);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView crossPopUp = (ImageView) rateDialog.findViewById(R.id.cross_popup);
        TextView astrologerName = (TextView) rateDialog.findViewById(R.id.astrologerName);
        ImageView userImage = (ImageView) rateDialog.findViewById(R.id.user_pic);
        ImageView astrologerImage = rateDialog.findViewById(R.id.astrologer_pic);
        TextView userNameTextView = (TextView) rateDialog.findViewById(R.id.userName);
        ImageView showNamaImageView = (ImageView) rateDialog.findViewById(R.id.tick);
        RatingBar dialogRatingBar = (RatingBar) rateDialog.findViewById(R.id.ratingBar);
        EditText dialogReviewEditText = (EditText) rateDialog.findViewById(R.id.reviewet);
        RelativeLayout submitReviewLayout = (RelativeLayout) rateDialog.findViewById(R.id.submit_review);
        TextView submitReviewTextView = (TextView) rateDialog.findViewById(R.id.submit_txt);
        TextView commentCountText = (TextView) rateDialog.findViewById(R.id.comment_count);
        // Prefilled from the rating field. A tap on the rating card has already set it to 5.
        dialogRatingBar.setRating(rating);
        astrologerName.setText(getResources().getString(R.string.rate) + " " + consultantName);

        dialogReviewEditText.setText(reviewText);
        if (!consultantPic.equalsIgnoreCase(""))
            Picasso.get().load(consultantPic).placeholder(R.drawable.user_icon)
                    .error(R.drawable.user_icon).into(astrologerImage);
        else
            astrologerImage.setImageResource(R.drawable.user_icon);

        // The preference is read again so the toggle starts from the stored value rather than a
        // stale field.
        showName = prefs.getBoolean("show_name", true);
        if (showName) {
            if (userPic.isEmpty()) {
                userImage.setImageResource(R.drawable.user_icon);
            } else {
                Glide.with(this)
                        .load(userPic)
                        .centerCrop()
                        .placeholder(R.drawable.user_icon)
                        .into(userImage);
            }
            userNameTextView.setText(prefs.getString("user_name", ""));
            showNamaImageView.setBackgroundResource(R.drawable.review_unchecked);
        } else {
            userImage.setImageResource(R.drawable.user_icon);
            userNameTextView.setText(getString(R.string.review_anonymous));
            showNamaImageView.setBackgroundResource(R.drawable.review_checked);
        }
        showNamaImageView.setOnClickListener(view -> toggleNameVisibility(userImage, userNameTextView, showNamaImageView, view));
        // The dialog's own counter counts up to 160 characters.
        dialogReviewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    commentCountText.setText("0/160");
                } else {
                    commentCountText.setText(s.length() + "/160");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The lambda's parameter name shadows the field, so the value passed on is the bar's new
        // rating.
        dialogRatingBar.setOnRatingBarChangeListener((dialogRatingBar1, rating, fromUser) -> onRatingChanged(dialogRatingBar, submitReviewLayout, submitReviewTextView, dialogRatingBar1, rating, fromUser));
        submitReviewLayout.setOnClickListener(view -> submitReview(dialogReviewEditText, rateDialog, view));
        crossPopUp.setOnClickListener(view -> dismissDialog(rateDialog, view));


        // A dialog is not shown for an activity that is finishing. Exceptions from show are caught
        // and printed.
        if (!isFinishing()) {
            try {
                rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogThemeReviewExit;
                rateDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // the changed field is identified by comparing content hashes
        if (dialogReviewEditText != null && dialogReviewEditText.getText().hashCode() == charSequence.hashCode()) {
            // The counter target depends on which field matched. A match with the dialog field
            // counts to 320, and the inline review field counts to 160.
            if (charSequence.length() == 0) {
                commentCountText.setText("0/320");
            } else {
                commentCountText.setText(charSequence.length() + "/320");
            }
        } else if (reviewEditText.getText().hashCode() == charSequence.hashCode()) {
            if (charSequence.length() == 0) {
                reviewCountText.setText("0/160");
            } else {
                reviewCountText.setText(charSequence.length() + "/160");
            }
        }
    }

    /**
     * Asks the server to create a second-opinion order from this report in the chosen language. On
     * success it opens the consultant list with the new order id, this report's id and the
     * language. A failure status toasts the server's reason.
     */
    private void navigateSecondOpinion(long languageId) {
        LoaderUtil.show(getApplicationContext(), getString(R.string.report_please_wait_txt));
        String url = null;
        try {
            url = AppConstants.SECOND_OPINION_URL + "?reportId=" + URLEncoder.encode(reportId + "", "UTF-8") +
                    "&timezone=" + URLEncoder.encode(userTimeZone, "UTF-8");

        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.hide();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        final JSONObject data = jsonObject.getJSONObject("data");
                        Intent freeActivity = new Intent(ReportDetailsNewActviity.this, SecondOpinionReportAstrologerList.class);
                        freeActivity.putExtra("new_order_id", data.getLong("id"));
                        freeActivity.putExtra("order_id", reportId);
                        freeActivity.putExtra("languageId", languageId);
                        // The static selection is cleared before leaving, so a later visit starts
                        // with no language chosen.
                        selectedLanguageId = -1;
                        startActivity(freeActivity);

                    } else {
                        AppUtils.showToast(ReportDetailsNewActviity.this, jsonObject.getString("reason"));

                    }
                } catch (JSONException je) {
                    je.printStackTrace();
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Has two modes. With no known languages, it asks the user to update them and opens the
     * language list. Otherwise it lists the languages, and Apply starts a second opinion with the
     * selected one, or toasts when none is selected.
     */
    private void showLanguageDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_astrologer_pop_up);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView okBtn = (TextView) dialog.findViewById(R.id.ok_btn);
        TextView headingText = (TextView) dialog.findViewById(R.id.heading);
        RecyclerView languagesRecyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerview);

        languagesRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        selectedAdapter = new LanguageSelectAdapter(getApplicationContext(), languages);
        languagesRecyclerView.setAdapter(selectedAdapter);
        if (languages.size() == 0) {
            headingText.setText(getString(R.string.report_please_update_language));
            okBtn.setText(getString(R.string.report_update_txt));
            languagesRecyclerView.setVisibility(View.GONE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), LanguageListActivity.class);
                    // "from" = 1 is passed to the language list screen.
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }
            });
        } else {
            headingText.setText(getString(R.string.report_select_report_language));
            okBtn.setText("Apply");
            languagesRecyclerView.setVisibility(View.VISIBLE);


            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedLanguageId != -1) {
                        navigateSecondOpinion(selectedLanguageId);
                        selectedLanguageId = -1;
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.report_please_select_one_language), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }


        dialog.show();
    }

    /**
     * Posts the review for this report. The rating is cast to int, so 3.5 stars is sent as 3. On
     * any response the dialog closes. On success the read-only review row shows the new stars and
     * text, and the text is hidden when empty. On a network error the dialog stays open and
     * canReview stays false.
     */
    public void submitReviewRequest(Dialog dialog) {
        LoaderUtil.show(this, getResources().getString(R.string.loading_dialogue));
        String url = null;
        try {
            url = AppConstants.SUBMIT_REVIEW_URL +
                    "?orderId=" + reportId +
                    "&review=" + URLEncoder.encode(reviewText, "UTF-8") +
                    "&serviceType=" + URLEncoder.encode("REPORT", "UTF-8") +
                    "&rating=" + URLEncoder.encode((int) rating + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        Log.e("url", url);


        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();

                LoaderUtil.hide();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        AppUtils.showToast(ReportDetailsNewActviity.this, getString(R.string.thank_review));
                        loadUserImage();
                        nonEditLayout.setVisibility(View.VISIBLE);
                        editableLayout.setVisibility(View.GONE);

                        averageRatingBar.setRating(rating);
                        deleteReviewIcon.setVisibility(View.VISIBLE);
                        if (reviewText.isEmpty()) {
                            reviewTv.setVisibility(View.GONE);
                        } else {
                            reviewTv.setText(reviewText);
                            reviewTv.setVisibility(View.VISIBLE);
                        }

                    } else {
                        AppUtils.showToast(ReportDetailsNewActviity.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException je) {
                    je.printStackTrace();


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("voller error", error.toString());
                LoaderUtil.hide();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Tells the server that the user shared this report. The response is parsed only to log
     * success, and the share sheet opens regardless.
     */
    public void shareAssign() {
        String url = AppConstants.SHARE_ASSIGN_URL +
                "?userId=" + prefs.getLong("id", -1) +
                "&appId=" + AppConstants.APP_ID +
                "&businessId=" + AppConstants.BUSINESS_ID +
                "&serviceId=" + AppConstants.REPORT_SERVICE_ID +
                "&orderId=" + reportId;
        AppUtils.log("assign", url);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        Log.e("shareee", "hahahahahahaha");
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onBackPressed() {
        // After a "con" arrival, back opens the order history instead of the previous screen. The
        // transaction-history preference picks which of the two screens, and "iden" = "report" and
        // "navigation" are passed to it.
        if ("con".equalsIgnoreCase(identifier)) {
            if (!AppPreferencesHolder.instance.isTransactionHistoryEnabled()) {
                Intent intent = new Intent(ReportDetailsNewActviity.this, OrderHistoreyActivity.class);
                intent.putExtra("iden", "report");
                intent.putExtra("navigation", "navigation");
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(ReportDetailsNewActviity.this, OrderHistoryTransactionActvity.class);
                intent.putExtra("iden", "report");
                intent.putExtra("navigation", "navigation");
                startActivity(intent);
                finish();
            }

        } else {
            finish();
        }

        // finish has already been called on every path, and the super call still runs after it.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_review:
                showReviewMenu();
                break;
            case R.id.edit_report:
                Intent intent = new Intent(this, EditReportActivity.class);
                intent.putExtra("report_id", reportId);
                startActivity(intent);
                break;
            // "Happy" only reveals the rating card. "Unhappy" opens the call/chat feedback dialog.
            case R.id.ll_happy:
                ratingReviewCard.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_unhappy:
                showFeedbackDialog();
                break;
            case R.id.share_btn:


                PackageManager pm = getPackageManager();
                AppUtils.isPackageInstalled("com.whatsapp", pm);
                AppUtils.isPackageInstalled("com.whatsapp.w4b", pm);

                // The server is notified before the share sheet opens, without waiting for its
                // reply.
                shareAssign();
                // the report id is Base64-encoded twice for the share link
                byte[] data = String.valueOf(reportId).getBytes();
                // Worked example: report 42 gives "42", then "NDI=" after one Base64 pass, then
                // "TkRJPQ==" after the second, and that result is appended to the share URL.
                byte[] base64 = Base64.encodeBase64(Base64.encodeBase64(data));
                String text = new String(base64);
                String report_msg = "Check my report with Astrologer on StarPath app " +
                        "\uD83D\uDE0A You should also try and see your future \uD83D\uDE2C First session is absolutely FREE!! " +
                        AppConstants.SHARE_REPORT_URL + text;
                // A plain-text send intent goes through the system chooser, so the user picks the
                // target app.
                Intent txtIntent = new Intent(Intent.ACTION_SEND);
                txtIntent.setType("text/plain");
                txtIntent.putExtra(Intent.EXTRA_SUBJECT, "StarPath");
                txtIntent.putExtra(Intent.EXTRA_TEXT, report_msg);
                startActivity(Intent.createChooser(txtIntent, "Share via"));

                break;

            case R.id.play_btn:
                // The play button offers English or Hindi read-aloud of verifiedAnswer. Each
                // choice shuts down any earlier engine and builds a new one. Speech starts inside
                // onInit, because the engine cannot speak before it is initialised.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.gravity = Gravity.CENTER;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.language_popup);


                TextView english = (TextView) dialog.findViewById(R.id.english);
                TextView hindi = (TextView) dialog.findViewById(R.id.hindi);

                TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                english.setOnClickListener(new View.OnClickListener() {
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
                                    // Locale.US for English. An unsupported or missing voice is
                                    // only logged, and speaking is still attempted.
                                    int result = textToSpeech.setLanguage(Locale.US);

                                    if (result == TextToSpeech.LANG_MISSING_DATA
                                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("TTS", "The Language is not supported!");
                                    } else {
                                        Log.e("TTS", "Language Supported.");
                                    }
                                    Log.e("TTS", "Initialization success.");
                                }
                                Log.e("TTS", "button clicked: " + verifiedAnswer);
                                // QUEUE_FLUSH drops anything already queued. speak is called even
                                // when initialisation failed, and a return of -1
                                // (TextToSpeech.ERROR) is only logged.
                                if (textToSpeech.speak(verifiedAnswer, TextToSpeech.QUEUE_FLUSH, null) == -1) {
                                    Log.e("TTS", "Error in converting Text to Speech!");
                                }
                            }
                        });
                    }
                });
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
                                    // The "hi" locale for Hindi, with the same unsupported-voice
                                    // handling as English.
                                    int result = textToSpeech.setLanguage(new Locale("hi"));

                                    if (result == TextToSpeech.LANG_MISSING_DATA
                                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("TTS", "The Language is not supported!");
                                    } else {
                                        Log.e("TTS", "Language Supported.");
                                    }
                                    Log.e("TTS", "Initialization success.");
                                }
                                Log.e("TTS", "button clicked: " + verifiedAnswer);
                                if (textToSpeech.speak(verifiedAnswer, TextToSpeech.QUEUE_FLUSH, null) == -1) {
                                    Log.e("TTS", "Error in converting Text to Speech!");
                                }
                            }
                        });
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                break;

            case R.id.second_openinon_card:

                // A report with a known answer language goes straight to the second-opinion
                // request. Otherwise the user picks a language first.
                if (selectedReportLanguageId == -1) {
                    showLanguageDialog();
                } else {
                    navigateSecondOpinion(selectedReportLanguageId);
                }
                break;
            case R.id.report_rl:
                // astrologerAvailable comes from the consultant status in the last loadReport
                // response.
                if (astrologerAvailable)
                    openReportList();
                else {
                    AppUtils.showToast(ReportDetailsNewActviity.this, getResources().getString(R.string.astrologer_is_offline));
                }
                break;
        }
    }


}
