/*
 * Shows the questions for one order's feedback, lets the user score them, and posts a cashback
 * claim once enough are scored. onCreate reads the order, service and astrologer values from the
 * launching Intent and the stored user details. setupViews then builds the list and its adapter
 * and starts the question request. The response fills the questions list, and the adapter reports
 * score edits through onScoreChanged; both paths set canSubmit and the button background by the
 * same first-five rule. A successful submit shows a dialog with the amount, and back navigation
 * returns RESULT_OK only after such a claim.
 */
package com.raldevo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.models.FeedbackQuestion;
import com.raldevo.presentation.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.FeedbackQuestionAdapter;

import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;

/**
 * Passed to the adapter as its score listener in setupViews, so score edits made in the list
 * arrive in onScoreChanged.
 */
public class ClaimCashbackAstrolgoerFeeback extends BaseActivity implements FeedbackQuestionAdapter.OnScoreChangedListener, View.OnClickListener {
    private ImageView astrologerPic;
    private LinearLayout holderLayout;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    FeedbackQuestionAdapter adapter;
    /**
     * Taken from the Intent extras in onCreate, each -1 when absent; orderId and serviceId go into
     * both request URLs, and all three are handed to the adapter.
     */
    private long astrologerId;
    private int serviceId;
    private long orderId;
    private TextView loaderText, toolbarTitle;
    /**
     * The "userdetail" preferences, which supply the Authorization, id and version headers for
     * both requests and the user id placed in the claim URL.
     */
    private SharedPreferences sharedPrefs;
    SharedPreferences userDetailPrefs;
    private RelativeLayout progressLayout;
    private String timeZone = "";
    private long userId = -1;
    private Toolbar toolbar;
    private com.google.android.play.core.review.ReviewManager reviewManager;
    /**
     * Recomputed by the first-five rule whenever questions load or a score changes; the submit
     * click sends a claim only while this is true.
     */
    private Boolean canSubmit = false;
    private TextView submitButton;
    /**
     * True from the moment a claim request is queued until its response or error callback runs;
     * taps in between are ignored, so only one claim is in flight at a time.
     */
    private boolean submitting = false;
    /**
     * Passed to the adapter in setupViews; the load appends into this same list object and then
     * calls notifyDataSetChanged.
     */
    ArrayList<FeedbackQuestion> questions = new ArrayList<>();
    private String astrologerPicUrl = "";
    private String astrologerName = "";
    private String userTimeZone;
    private int userRating = 0;
    /**
     * Set once a claim succeeds, and again when the dialog's OK is tapped; onBackPressed uses it
     * to choose between RESULT_OK and RESULT_CANCELED.
     */
    private boolean amountClaimed = false;

    /**
     * Builds a centered, full-width dialog that shows the claimed amount. Because it cannot be
     * cancelled by back or by an outside tap, its OK button is the only way to close it.
     */
    private void showClaimDialog(double amount) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cashback_claim_pop_up);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView okButton = dialog.findViewById(R.id.ok_btn);
        TextView heading = dialog.findViewById(R.id.heading);
        TextView amountTv = dialog.findViewById(R.id.amount_tv);
        TextView textDisplay = dialog.findViewById(R.id.text_display);
        // The amount comes straight from the claim response and is formatted using the user's
        // stored preferences.
        amountTv.setText(AppUtils.getFormattedAmount(amount, sharedPrefs));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Hiding the submit button after OK leaves no way to start a second claim from
                // this screen.
                submitButton.setVisibility(View.GONE);
                amountClaimed = true;
            }
        });
        dialog.show();
    }

    /**
     * Fetches the questions for this order and service with a GET and parses each entry into a
     * FeedbackQuestion. Missing or null fields fall back to an empty string or 0, so a question
     * sent without a score counts as unanswered. Entries are appended to whatever questions
     * already holds.
     */
    private void loadFeedbackQuestions() {
        String url = AppConstants.FEEDBACK_QUESTIONS_URL + "?businessId=" + AppConstants.BUSINESS_ID + "&appId=" + AppConstants.APP_ID + "&orderId=" + orderId + "&serviceId=" + serviceId;
        Log.e("url", url);
        Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("dkjsd", response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Parsing into a temporary list first means a JSONException partway through
                    // the array adds nothing to questions.
                    ArrayList<FeedbackQuestion> tempQuestions = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        FeedbackQuestion questionEntity = new FeedbackQuestion();
                        if (j.has("questionString") && !j.isNull("questionString")) {
                            questionEntity.setQuestionString(j.getString("questionString"));
                        } else {
                            questionEntity.setQuestionString("");
                        }

                        if (j.has("questionId") && !j.isNull("questionId")) {
                            questionEntity.setQuestionId(j.getInt("questionId"));
                        } else {
                            questionEntity.setQuestionId(0L);
                        }

                        if (j.has("score") && !j.isNull("score")) {
                            questionEntity.setScore(j.getInt("score"));
                        } else {
                            questionEntity.setScore(0);
                        }
                        tempQuestions.add(questionEntity);
                    }

                    questions.addAll(tempQuestions);
                    // Submitting stays disabled until each of the first five questions (all of
                    // them when fewer are sent) has a non-zero score, since 0 means unanswered.
                    if (!firstFiveScored(questions)) {
                        submitButton.setBackground(getResources().getDrawable(R.drawable.home_btn_button_gray));
                        canSubmit = false;
                    } else {
                        submitButton.setBackground(getResources().getDrawable(R.drawable.home_btn_button));
                        canSubmit = true;
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ClaimCashbackAstrolgoerFeeback.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Both requests send this same header set; the id falls back to -1, and the token
                // and version fall back to empty strings when not stored.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", sharedPrefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", "" + sharedPrefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", sharedPrefs.getString("app_version", ""));

                return headers;
            }
        };
        // The timeout is 60 s with zero retries, so a slow or failed load is sent only once. The
        // error listener shows a short message, and the list stays blank on failure.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Must run after onCreate has read the Intent extras and found toolbarTitle and astrologerPic,
     * since it uses them. It creates the adapter before starting the load, so the response always
     * has an adapter to notify.
     */
    private void setupViews() {
        reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(this);
        submitButton = findViewById(R.id.submit_btn);
        progressLayout = findViewById(R.id.progressLayout);
        toolbarTitle.setText(astrologerName);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedbackQuestionAdapter(this, questions, serviceId, orderId, astrologerId, this);
        recyclerView.setAdapter(adapter);
        // An empty URL shows the default icon directly; otherwise Picasso loads the picture, using
        // that icon as both placeholder and error image.
        if (astrologerPicUrl.equalsIgnoreCase("")) {
            astrologerPic.setImageResource(R.drawable.user_icon);
        } else {
            Picasso.get()
                    .load(astrologerPicUrl)
                    .placeholder(R.drawable.user_icon)
                    .error(R.drawable.user_icon)
                    .into(astrologerPic);
        }

        loadFeedbackQuestions();
    }

    /**
     * Called by the adapter with its list after any score edit; pos is not used, and the whole
     * first-five prefix is checked again each time.
     */
    @Override
    public void onScoreChanged(ArrayList<FeedbackQuestion> questions, int pos) {
        // Submitting is allowed only once the first five questions have a score
        if (!firstFiveScored(questions)) {
            submitButton.setBackground(getResources().getDrawable(R.drawable.home_btn_button_gray));
            canSubmit = false;
        } else {
            submitButton.setBackground(getResources().getDrawable(R.drawable.home_btn_button));
            canSubmit = true;
        }
    }

    /**
     * Returns false as soon as one of the first min(5, size) questions has score 0. With scores
     * 3,4,0,5,2,1 it stops at index 2 and returns false. With only two questions scored 2 and 3 it
     * checks both and returns true. An empty list also gives true, because the loop never runs.
     */
    private boolean firstFiveScored(ArrayList<FeedbackQuestion> questions) {
        for (int i = 0; i < Math.min(5, questions.size()); i++) {
            if (questions.get(i).getScore() == 0) return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Tells the caller RESULT_OK only if a claim succeeded on this screen, and RESULT_CANCELED
     * otherwise, each with an empty Intent.
     */
    @Override
    public void onBackPressed() {
        if (amountClaimed) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }

        super.onBackPressed();
    }

    /**
     * Order matters here: the extras and views must be set before setupViews. submitButton is
     * first found inside setupViews, so its click listener can only be attached afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.astrologer_feedback_actvity_secound);
        userDetailPrefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        userTimeZone = userDetailPrefs.getString("user_time_zone", "");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        astrologerId = getIntent().getLongExtra("astrologerId", -1);
        serviceId = getIntent().getIntExtra("service", -1);
        orderId = getIntent().getLongExtra("orderId", -1);
        astrologerPicUrl = getIntent().getStringExtra("astrologerpic");
        astrologerName = getIntent().getStringExtra("astrologerName");
        if (getIntent().hasExtra("userRating")) {
            userRating = getIntent().getIntExtra("userRating", 0);
        } else {
            userRating = 0;
        }
        loaderText = findViewById(R.id.loaderTV);
        toolbarTitle = findViewById(R.id.toolbarTV);
        astrologerPic = findViewById(R.id.astrologer_pic);
        holderLayout = findViewById(R.id.ll_holder);
        sharedPrefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        userId = sharedPrefs.getLong("id", -1);
        timeZone = sharedPrefs.getString("user_time_zone", "");
        setupViews();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Drops taps while a claim is in flight; both the response and error callbacks
                // clear the flag.
                if (submitting) {
                    return;
                }
                if (canSubmit) {
                    // The user id is read from preferences at tap time, -1 if none is stored, and
                    // every value goes into the query string of the POST.
                    String url = AppConstants.CLAIM_CASHBACK_URL + "?orderId=" + orderId + "&userId=" + sharedPrefs.getLong("id", -1) + "&appId=" + AppConstants.APP_ID + "&serviceId=" + serviceId + "&businessId=" + AppConstants.BUSINESS_ID;
                    AppUtils.log("url", url);
                    Request<String> request = new StringRequest(Request.Method.POST, url.trim(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            submitting = false;
                            Log.e("hjg", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only a status of "success", in any letter case, shows the
                                // dialog. Any other status is ignored silently, and a missing
                                // status or amount throws a JSONException that is only logged.
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    showClaimDialog(jsonObject.getDouble("amount"));
                                    amountClaimed = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            submitting = false;
                            Toast.makeText(ClaimCashbackAstrolgoerFeeback.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        /**
                         * Passing some request headers
                         */
                        @Override
                        public Map<String, String> getHeaders() {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Authorization", sharedPrefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                            headers.put("id", "" + sharedPrefs.getLong("id", -1));
                            headers.put("app_id", "" + AppConstants.APP_ID);
                            headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                            headers.put("version", sharedPrefs.getString("app_version", ""));
                            return headers;
                        }
                    };
                    // Same 60 s, no-retry policy as the question load, so Volley does not resend a
                    // slow claim.
                    request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
                    submitting = true;
                    AppController.getInstance().addToRequestQueue(request);
                } else {
                    // Reached while canSubmit is false, meaning one of the first five questions
                    // still has score 0 or the questions never loaded.
                    Toast.makeText(ClaimCashbackAstrolgoerFeeback.this, "Please submit your feedback", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it sends the same result as the back
     * key.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
