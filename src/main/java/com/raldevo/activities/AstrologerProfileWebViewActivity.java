/*
 * Shows an astrologer's profile page inside a WebView and lets the user share it as plain text.
 * The Astrologer object comes in the launching intent. On creation the user's time zone and id are
 * read from the "userdetail" preferences. When an id is stored, an asynchronous request fetches
 * the user's referral code and cashback amount, which shareAstrologer later puts into the text. A
 * WebChromeClient relays page-load progress to the toolbar's progress bar, and screen views and
 * share taps are reported to the analytics tracker.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.models.Astrologer;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AstrologerProfileWebViewActivity extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    ProgressBar progressBar;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView shareIcon;
    /**
     * Read from the "astrologer_details" intent extra. onCreate uses its name and profile URL at
     * once, so the extra must be present.
     */
    private Astrologer astrologerDetails;
    SharedPreferences prefs;

    private Tracker analyticsTracker;
    /**
     * Empty when no zone is stored, which sends shareAstrologer to its dollar branch.
     */
    String userTimeZone;
    /**
     * -1 means no stored user: the referral request is skipped and the share text has no referral
     * code.
     */
    long userId = -1;
    int cashbackAmount;
    /**
     * Filled only by a successful fetchReferralDetails response, together with cashbackAmount.
     */
    String referralCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.astrologerprofile_webview_activity);
        // The same preferences file supplies the auth token and id headers for the referral
        // request and the conversion rate for the share text.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userTimeZone = prefs.getString("user_time_zone", "");
        userId = prefs.getLong("id", -1);
        // The fetch is asynchronous. If the user shares before it answers, or if it fails,
        // referralCode stays "" and cashbackAmount stays 0, and the text then leaves them out.
        if (userId != -1)
            fetchReferralDetails();

        AppController application = (AppController) getApplication();
        analyticsTracker = AppController.getDefaultTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);

        astrologerDetails = (Astrologer) getIntent().getSerializableExtra("astrologer_details");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText(astrologerDetails.getName());

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        shareIcon = (ImageView) findViewById(R.id.notification_iv);
        shareIcon.setVisibility(View.VISIBLE);
        shareIcon.setImageResource(R.drawable.share);
        shareIcon.setOnClickListener(this);
        progressBar.setMax(100);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Uses a hardware layer on API 19 and above and a software layer below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // A default WebViewClient makes links open in this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Adds the webview flag as a new query string, so a profile URL ending in "/p/7" loads as
        // "/p/7?type=webview".
        String astrologerProfileUrl = astrologerDetails.getProfileUrl() + "?type=webview";
        Log.e("url", astrologerProfileUrl);
        webView.loadUrl(astrologerProfileUrl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.notification_iv) {
            shareAstrologer();
        }
    }

    /**
     * Passes the WebView's load progress, from 0 to 100, to updateProgress.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Once the bar is hidden at 100 it stays hidden for the rest of the activity.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen, but the return value still comes from the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_Astrologer profile webview");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * The text depends on two things: the time zone, which picks rupees or dollars, and whether a
     * referral code has arrived. Without a code both branches send the same text, with no amount.
     */
    public void shareAstrologer() {
        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String text = "";
        // Both the old and the current name of the Indian zone match, case-insensitively.
        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
            if (userId == -1 || referralCode.isEmpty())
                text = "Hey! I am using RaldeVo to get predictions related to marriage/career. I would recommend you to connect with best Astrologer " + astrologerDetails.getName() + " at RaldeVo. " + astrologerDetails.getProfileUrl();
            else
                text = "Hey! I am using RaldeVo to get predictions related to marriage/career. I would recommend you to connect with best Astrologer " + astrologerDetails.getName() + " at RaldeVo.  Use referral code \"" + referralCode + "\" and get " + "\u20B9 " + cashbackAmount + " off on your first order " + astrologerDetails.getProfileUrl();
        } else {
            // Worked example: with use_rate 0.02 and cashbackAmount 150, 0.02 × 150 = 3.0, times
            // 100 rounds to 300, and 300 / 100.0 prints as "$ 3.0". When use_rate is not stored, a
            // fallback rate is used.
            if (userId == -1 || referralCode.isEmpty())
                text = "Hey! I am using RaldeVo to get predictions related to marriage/career. I would recommend you to connect with best Astrologer " + astrologerDetails.getName() + " at RaldeVo. " + astrologerDetails.getProfileUrl();
            else
                // cashback converted with the stored rate, rounded to two decimals
                text = "Hey! I am using RaldeVo to get predictions related to marriage/career. I would recommend you to connect with best Astrologer " + astrologerDetails.getName() + " at RaldeVo.  Use referral code \"" + referralCode + "\" and get $ " + ((double) Math.round((double) (prefs.getFloat("use_rate", 0.015512F) * cashbackAmount) * 100.0) / 100.0) + " off on your first order " + astrologerDetails.getProfileUrl();
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Sends a GET request with the stored user id in the query and in an "id" header, plus the
     * stored auth token as Authorization.
     */
    private void fetchReferralDetails() {
        String url = AppConstants.REFERRAL_DETAILS_URL + "?userId=" + prefs.getLong("id", -1);
        AppUtils.logDebug("url", url);
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("referal details", jsonObject.toString());

                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                // "data" is read as a string and parsed again, so it works whether
                                // the server nests it as an object or as a JSON-encoded string.
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                // cashbackAmount arrives as a string. A non-numeric value throws
                                // NumberFormatException, which is caught below before the
                                // referral code is stored.
                                cashbackAmount = Integer.parseInt(data.getString("cashbackAmount"));
                                referralCode = data.getString("referralId");
                            } else {
                                // A non-success status shows the server's "reason" to the user and
                                // leaves the referral fields unchanged.
                                AppUtils.showToast(AstrologerProfileWebViewActivity.this, jsonObject.getString("reason"));
                            }

                        } catch (JSONException | NumberFormatException e) {
                            // A parse failure is only logged, so the share text falls back to the
                            // version without a referral.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", prefs.getLong("id", -1) + "");
                return params;
            }

        };
        // Sets a 6-second timeout with zero retries, so a slow answer is dropped after one
        // attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(6000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

}
