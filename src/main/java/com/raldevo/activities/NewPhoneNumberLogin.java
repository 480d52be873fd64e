/*
 * Takes a country code and a number, sends them to the OTP screen for a result, and on RESULT_OK
 * posts the verified number and OTP to sign in. signIn and enc are shared within the package:
 * UserManualLoginActivity calls the same signIn with its own URL and form. signIn appends the
 * app's parameters, posts with a one-minute timeout, writes the user and token to the given prefs
 * when the status is "success", and replaces the task with MainActivity.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

/**
 * Login with a mobile number: the number is checked with an OTP (VerifyPhoneNumberEnterOTPActivity), then
 * REGISTER_URL signs in the user of that number (a new one on first use) and the session is saved as the
 * other logins save it. Extra withoutLogin (boolean): started from the pre-login intake.
 */
public class NewPhoneNumberLogin extends AppCompatActivity {
    /**
     * Request code that picks out the OTP screen's answer in onActivityResult.
     */
    static final int OTP_REQUEST = 9005;
    private EditText countryCodeField, phoneField;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_phone_number_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbarTV)).setText(R.string.phone_login_i4);
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        countryCodeField = findViewById(R.id.country_code);
        phoneField = findViewById(R.id.phone_number);
        findViewById(R.id.continue_btn).setOnClickListener(v -> {
            // Only the length is checked: at least 10 characters after trimming, whatever they
            // are.
            if (phoneField.getText().toString().trim().length() < 10) {
                AppUtils.showToast(this, "please enter your valid number");
                return;
            }
            Intent intent = new Intent(this, VerifyPhoneNumberEnterOTPActivity.class);
            intent.putExtra("mobile", phoneField.getText().toString().trim());
            // The code is passed without its "+"; login adds it back before encoding, so "+91"
            // becomes "91" here and "%2B91" in the URL.
            intent.putExtra("countryCode", countryCodeField.getText().toString().trim().replace("+", ""));
            intent.putExtra("userId", -1L);
            intent.putExtra("from", 1);
            startActivityForResult(intent, OTP_REQUEST);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed OTP result signs in; a cancelled OTP screen leaves this one as it is.
        // The number, code and OTP come back as extras of the result.
        if (requestCode == OTP_REQUEST && resultCode == RESULT_OK)
            login(data.getStringExtra("mobile"), data.getStringExtra("countryCode"), data.getStringExtra("otp"));
    }

    /**
     * Every value is URL-encoded; "MOBILE" is stored as the login type and the number as the
     * verified one.
     */
    private void login(String mobile, String countryCode, String otp) {
        signIn(this, prefs, AppConstants.REGISTER_URL + "?mobile=" + enc(mobile) + "&countryCode=" + enc("+" + countryCode)
                + "&otp=" + enc(otp), "MOBILE", mobile, null);
    }

    /**
     * Posts a sign-in request (url with its own parameters; the app's are added) and, on success, saves the
     * session as the other logins save it and opens MainActivity. mobile: the verified number, or null; form: the
     * parameters sent in the body (kept out of the URL), or null.
     */
    static void signIn(AppCompatActivity activity, SharedPreferences prefs, String url, String loginType, String mobile,
                       Map<String, String> form) {
        // The loader is dismissed on both the success and the error path below.
        LoaderUtil.show(activity, "Please wait...");
        // Appends with "&", so url must already carry a "?" and at least one parameter, as both
        // callers' URLs do. The gcm id is sent as "" when none is stored.
        url += "&registerBy=ANDROID&timeZone=" + enc(Calendar.getInstance().getTimeZone().getID())
                + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID
                + "&version=" + enc(AppUtils.getAppVersionName(activity)) + "&gcmId=" + enc(prefs.getString("gcm_id", ""));
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            LoaderUtil.dismiss();
            try {
                JSONObject obj = new JSONObject(response);
                // A status other than success shows the server's reason and leaves the prefs
                // untouched.
                if (!obj.getString("status").equalsIgnoreCase("success")) {
                    AppUtils.showToast(activity, obj.getString("reason"));
                    return;
                }
                JSONObject user = obj.getJSONObject("data");
                // The token is stored with a "Bearer " prefix, and email and picture default to
                // "". id, creationTime, name and authToken are required: a missing one throws into
                // the catch below before apply, so nothing is saved.
                SharedPreferences.Editor editor = prefs.edit().putLong("id", user.getLong("id"))
                        .putLong("USER_CREATION_TIME", user.getLong("creationTime"))
                        .putString("email", user.optString("email", ""))
                        .putString("user_name", user.getString("name"))
                        .putString("user_pic", user.optString("profile_pic", ""))
                        .putString("login_type", loginType)
                        .putString(AppConstants.AUTH_TOKEN_KEY, "Bearer " + user.getString("authToken"))
                        .putBoolean(AppConstants.IS_LOGGED_IN_KEY, true);
                // Email logins pass null, so only mobile logins record a verified number.
                if (mobile != null) editor.putString("verified_number", mobile);
                editor.apply();
                Intent intent = new Intent(activity, MainActivity.class);
                // Clearing the task keeps Back from returning to the login screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToast(activity, activity.getString(R.string.something_went_wrong));
            }
        }, error -> {
            LoaderUtil.dismiss();
            AppUtils.showVolleyError(activity.getApplicationContext(), error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // With a null form, Volley sends the POST without a body.
                return form;
            }
        };
        // 60-second timeout, one retry, and a backoff multiplier of 1, so the retry gets the same
        // timeout as the first try.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Null becomes an empty parameter instead of an exception; e.g. enc("+91") gives "%2B91".
     */
    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as Back.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
