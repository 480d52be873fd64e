/*
 * Verifies a phone number by one-time code before handing it back to the caller. onCreate reads
 * the extras and, for the server flow without a token, asks the server for a code at once; the
 * resend link calls sendOtp again. sendOtp either starts Firebase phone verification, whose
 * onCodeSent callback replaces verificationId and resendToken, or posts to the send-OTP endpoint
 * and stores the returned token. submit checks the typed code against whichever value the chosen
 * flow uses, and verified returns the result and closes the screen.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * OTP entry, started for a result. Extras: mobile, countryCode (no "+"), userId, from; then either token (the OTP
 * the server sent; asked for here when absent) or isFirebase with verificationId and resendToken (Firebase phone
 * auth). Returns RESULT_OK with the verified mobile, countryCode and the otp typed once the code matches.
 */
public class VerifyPhoneNumberEnterOTPActivity extends AppCompatActivity {
    private EditText otpField;
    private TextView resendButton;
    /**
     * token is what the server flow compares the typed code with; verificationId is paired with
     * the typed code to build a Firebase credential. A later sendOtp may replace either one.
     */
    private String mobile, countryCode, token, verificationId;
    private long userId;
    private boolean isFirebase;
    private PhoneAuthProvider.ForceResendingToken resendToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_phone_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbarTV)).setText(R.string.verify_number);
        Intent in = getIntent();
        mobile = in.getStringExtra("mobile");
        countryCode = in.getStringExtra("countryCode");
        // A missing userId becomes -1, and that value is still sent in the query and in the id
        // header.
        userId = in.getLongExtra("userId", -1);
        token = in.getStringExtra("token");
        isFirebase = in.getBooleanExtra("isFirebase", false);
        verificationId = in.getStringExtra("verificationId");
        resendToken = in.getParcelableExtra("resendToken");
        ((TextView) findViewById(R.id.otp_info)).setText(getString(R.string.enter_otp) + " +" + countryCode + " " + mobile);
        otpField = findViewById(R.id.otpET);
        resendButton = findViewById(R.id.resend_otp);
        findViewById(R.id.submitBtn).setOnClickListener(v -> submit());
        resendButton.setOnClickListener(v -> sendOtp());
        // In the Firebase flow the caller passes the verificationId of a code it already sent, and
        // a given token means the server code is known, so only the remaining case needs a request
        // here.
        if (!isFirebase && token == null) sendOtp();
    }

    private void submit() {
        // The code is trimmed, so spaces pasted around it still match.
        String code = otpField.getText().toString().trim();
        if (code.isEmpty()) {
            AppUtils.showToast(this, "enter otp");
        } else if (isFirebase) {
            // Firebase checks the code asynchronously; the listener is scoped to this activity, so
            // it is not called after the activity stops.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) verified(code);
                else AppUtils.showToast(this, "Invalid otp");
            });
        } else if (code.equals(token)) {
            verified(code);
        } else {
            AppUtils.showToast(this, "Invalid otp");
        }
    }

    private void verified(String otp) {
        // Only this path sets RESULT_OK; leaving the screen any other way gives the caller the
        // default cancelled result.
        setResult(RESULT_OK, new Intent().putExtra("mobile", mobile).putExtra("countryCode", countryCode).putExtra("otp", otp));
        finish();
    }

    private void sendOtp() {
        if (isFirebase) {
            // The full number is "+", the country code and the mobile with no separator, and the
            // resend token asks Firebase to send again to the same number.
            PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                    .setPhoneNumber("+" + countryCode + mobile).setTimeout(0L, TimeUnit.SECONDS).setActivity(this)
                    .setForceResendingToken(resendToken)
                    .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        @Override
                        public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken t) {
                            // submit builds its credential from verificationId, so after a resend
                            // only the code that belongs to the newest id verifies.
                            verificationId = id;
                            resendToken = t;
                            AppUtils.showToast(VerifyPhoneNumberEnterOTPActivity.this, "sent");
                        }

                        @Override
                        public void onVerificationCompleted(PhoneAuthCredential credential) {
                        }

                        @Override
                        public void onVerificationFailed(FirebaseException e) {
                            AppUtils.showToast(VerifyPhoneNumberEnterOTPActivity.this, e.getMessage());
                        }
                    }).build());
            return;
        }
        // The loader is dismissed in both the response listener and the error listener.
        LoaderUtil.show(this, "Please wait...");
        // Every parameter goes into the query string of the POST without URL encoding, so the
        // values must already be URL-safe.
        String url = AppConstants.SEND_OTP_URL + "?mobile=" + mobile + "&countryCode=" + countryCode + "&userId=" + userId
                + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID;
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            LoaderUtil.dismiss();
            try {
                JSONObject j = new JSONObject(response);
                // The token is kept only when status equals "success", ignoring case; otherwise
                // the server's reason is shown. A reply that is not JSON or lacks these keys is
                // only logged.
                if (j.getString("status").equalsIgnoreCase("success")) {
                    token = j.getString("token");
                    AppUtils.showToast(this, "sent");
                } else {
                    AppUtils.showToast(this, j.getString("reason"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            LoaderUtil.dismiss();
            AppUtils.showVolleyError(getApplicationContext(), error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                // When no auth token is stored, Authorization is sent as an empty string.
                map.put("Authorization", AppController.getSharedPrefs().getString(AppConstants.AUTH_TOKEN_KEY, ""));
                map.put("id", userId + "");
                return map;
            }
        };
        // A 6000 ms timeout, no retries and a backoff multiplier of 1, so a slow server shows as
        // an error after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1f));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back, which finishes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
