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

/**
 * Login with email: LOGIN_URL checks the email and password of a user that UserSignupActivity made, and the
 * session is saved as the other logins save it, then MainActivity. "Sign up" opens UserSignupActivity.
 */
public class UserManualLoginActivity extends AppCompatActivity {
    private EditText emailField, passwordField;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_manual_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbarTV)).setText(R.string.title_email_login);
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        emailField = findViewById(R.id.emailEt);
        passwordField = findViewById(R.id.passwordET);
        findViewById(R.id.signupTv).setOnClickListener(v -> startActivity(new Intent(this, UserSignupActivity.class)));
        findViewById(R.id.loginBtn).setOnClickListener(v -> {
            if (emailField.getText().toString().trim().isEmpty()) {
                emailField.setError("Email cannot be empty");
                emailField.requestFocus();
            } else if (passwordField.getText().toString().trim().isEmpty()) {
                passwordField.setError("Password cannot be empty");
                passwordField.requestFocus();
            } else {
                login(emailField.getText().toString().trim(), passwordField.getText().toString().trim());
            }
        });
    }

    private void login(String email, String password) {
        LoaderUtil.show(this, "Please wait...");
        String url = AppConstants.LOGIN_URL + "?email=" + enc(email) + "&password=" + enc(password)
                + "&registerBy=ANDROID&timeZone=" + enc(Calendar.getInstance().getTimeZone().getID())
                + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID
                + "&version=" + enc(AppUtils.getAppVersionName(this)) + "&gcmId=" + enc(prefs.getString("gcm_id", ""));
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            LoaderUtil.dismiss();
            try {
                JSONObject obj = new JSONObject(response);
                if (!obj.getString("status").equalsIgnoreCase("success")) {
                    AppUtils.showToast(this, obj.getString("reason"));
                    return;
                }
                JSONObject user = obj.getJSONObject("data");
                prefs.edit().putLong("id", user.getLong("id"))
                        .putLong("USER_CREATION_TIME", user.getLong("creationTime"))
                        .putString("email", user.getString("email"))
                        .putString("user_name", user.getString("name"))
                        .putString("user_pic", user.optString("profile_pic", ""))
                        .putString("login_type", "EMAIL")
                        .putString(AppConstants.AUTH_TOKEN_KEY, "Bearer " + user.getString("authToken"))
                        .putBoolean(AppConstants.IS_LOGGED_IN_KEY, true).apply();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            LoaderUtil.dismiss();
            AppUtils.showVolleyError(getApplicationContext(), error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        AppController.getInstance().addToRequestQueue(request);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
