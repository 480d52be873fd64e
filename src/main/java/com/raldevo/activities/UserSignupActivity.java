/*
 * Collects a name, email and password, checks them on the device, and posts a signup request. The
 * profile fields and device details go in the query string and the password goes in the form body.
 * A successful response leaves the user object and id in fields, and proceedAfterRegistration then
 * either saves the session at once or first runs an Account Kit phone login and a second request
 * that records the number. saveUserDetails writes the user into the "userdetail" preferences,
 * queues two follow-up requests that read the stored id and bearer token, and restarts the task at
 * MainActivity. The verification request reads userId, so it only works after the signup response
 * has set it.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.controller.AppController;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignupActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private EditText emailField, passwordField, nameField;
    private CheckBox passwordToggle;
    TextView signInButton;
    private SharedPreferences preferences;
    /**
     * Tags the phone-verification launch so that onActivityResult can tell its result apart from
     * other results.
     */
    public static int accountKitRequestCode = 99;
    /**
     * Filled from package info in registerUser and sent as the version parameter. It stays empty
     * if the lookup fails.
     */
    String appVersion = "";
    /**
     * The "data" object from the last successful signup. saveUserDetails reads id, creationTime,
     * email, name and authToken from it, so it must be set before that runs.
     */
    JSONObject userData;
    /**
     * Set from isToTakeVerifiedNo on each successful signup, and false when that key is absent or
     * JSON null. It decides which branch proceedAfterRegistration takes.
     */
    boolean isVerificationRequired = false;
    /**
     * Stays -1 until a signup succeeds. requestMobileVerification sends it as the userId
     * parameter.
     */
    long userId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_signup_activity);
        // The store where saveUserDetails writes the session and from which gcm_id, the token and
        // the id are read back.
        preferences = getSharedPreferences("userdetail", MODE_PRIVATE);
        initViews();
    }


    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("User Signup");

        emailField = (EditText) findViewById(R.id.emailEt);
        passwordField = (EditText) findViewById(R.id.passwordET);
        nameField = (EditText) findViewById(R.id.nameEt);

        // rejects any input that contains whitespace
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the incoming range from start to end is scanned. One whitespace character
                // rejects the whole chunk by returning "", so pasting "ab c" inserts nothing at
                // all. Returning null accepts the text unchanged.
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // setFilters replaces any filters the layout declared, so this whitespace filter is the
        // only one on the field.
        passwordField.setFilters(new InputFilter[]{filter});

        signInButton = (TextView) findViewById(R.id.signInBtn);

        passwordToggle = (CheckBox) findViewById(R.id.checkbox);


        signInButton.setOnClickListener(this);

        // Checked shows the password as plain text and unchecked masks it. Changing the
        // transformation method moves the cursor, so each branch puts it back at the end of the
        // text.
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // hide password
                if (!isChecked) {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordField.setSelection(passwordField.getText().length());
                } else {
                    // show password
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordField.setSelection(passwordField.getText().length());
                }
            }
        });
    }

    /**
     * Defers to the default back behaviour. The toolbar's up arrow is routed here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        // The checks run in order and stop at the first failure, which gets the error and the
        // focus. With an empty name and a bad email, only the name error shows. Lengths are taken
        // after trim, so "  abc  " counts as 3 and fails the 8-character rule.
        if (view.getId() == R.id.signInBtn) {
            if (nameField.getText().toString().trim().isEmpty()) {
                nameField.setError("Name cannot be empty");
                nameField.requestFocus();
            } else if (emailField.getText().toString().trim().isEmpty()) {
                emailField.setError("Email cannot be empty");
                emailField.requestFocus();
            } else if (!AppUtils.isValidEmail(emailField.getText().toString().trim())) {
                emailField.setError("Enter valid email");
                emailField.requestFocus();
            } else if (passwordField.getText().toString().trim().isEmpty()) {
                passwordField.setError("Password cannot be empty");
                passwordField.requestFocus();
            } else if (passwordField.getText().toString().trim().length() < 8) {
                passwordField.setError("Minimum 8 chars");
                passwordField.requestFocus();
            } else {

                // Sends the trimmed values, so the server gets the same strings the checks above
                // accepted.
                registerUser(nameField.getText().toString().trim(), emailField.getText().toString().trim(), passwordField.getText().toString().trim());
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves like the system back button, and the result of the base
        // implementation is still returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the loader, builds the signup URL with every value URL-encoded as UTF-8, and queues a
     * POST. Both the success and the error callback dismiss the loader, so it never outlives the
     * request.
     */
    public void registerUser(String name, String email, String password) {

        LoaderUtil.show(UserSignupActivity.this, "Please wait...");
        try {
            // If the lookup throws, appVersion keeps its earlier value, which is "" on the first
            // call.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The device's time zone ID, sent so the server knows the user's local zone.
        String TimeZoneId = Calendar.getInstance().getTimeZone().getID();
        String loginUrl = null;
        try {
            // The appId and businessId constants are turned into strings by concatenating them
            // with "" before encoding. gcm_id falls back to an empty string when none has been
            // stored.
            loginUrl = AppConstants.SIGNUP_URL + "?name=" + URLEncoder.encode(name, "UTF-8") + "&" +
                    "email=" + URLEncoder.encode(email, "UTF-8") + "&" +
                    "registerBy=" + URLEncoder.encode("ANDROID", "UTF-8") + "&" +
                    "timeZone=" + URLEncoder.encode(TimeZoneId, "UTF-8") + "&" +
                    "appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") + "&" +
                    "businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") + "&" +
                    "version=" + URLEncoder.encode(appVersion, "UTF-8") + "&" +
                    "gcmId=" + URLEncoder.encode(preferences.getString("gcm_id", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        // Logs only the base signup URL, not the query string with the user's details.
        AppUtils.log("register", AppConstants.SIGNUP_URL);
        StringRequest loginReq = new StringRequest(Request.Method.POST, loginUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        LoaderUtil.dismiss();
                        try {

                            JSONObject json = new JSONObject(response);
                            Log.e("respons", response.toString());
                            // The status is compared without regard to case. Any other status
                            // shows the server's "reason" as a toast. A parse error leaves the
                            // screen as it is, with the loader already dismissed.
                            if (json.getString("status").equalsIgnoreCase("success")) {

                                if (json.has("isToTakeVerifiedNo") && !json.isNull("isToTakeVerifiedNo"))
                                    isVerificationRequired = json.getBoolean("isToTakeVerifiedNo");
                                else isVerificationRequired = false;

                                // "data" is read as a string and parsed again. org.json's
                                // getString turns a nested object into its JSON text, so this
                                // works whether the server nests the object or sends it as an
                                // encoded string.
                                userData = new JSONObject(json.getString("data"));
                                // Kept for requestMobileVerification, which runs after the phone
                                // login returns.
                                userId = userData.getLong("id");

                                proceedAfterRegistration();

                            } else {
                                AppUtils.showToast(UserSignupActivity.this, json.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showError(getApplicationContext(), error);
            }
        }) {
            // The password goes in the form body, where no URL log records it.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("password", password);
                return params;
            }
        };
        // 60 s timeout with one retry and a backoff multiplier of 1. Volley adds timeout ×
        // multiplier on each retry, so the first attempt waits 60 s and the retry waits 120 s.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                1, 1f));

        AppController.getInstance().addToRequestQueue(loginReq);
    }


    /**
     * Sends the stored push id for the given user and ignores the outcome, since both callbacks
     * are empty.
     */
    public void updateGcmId(final long userId) {
        String registerUrl = AppConstants.UPDATE_GCM_URL + "?user_id=" + userId + "&gcm_id=" + preferences.getString("gcm_id", "");
        StringRequest registerReq = new StringRequest(Request.Method.POST, registerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map getHeaders() {
                Map map = new HashMap();
                map.put("Authorization", preferences.getString(AppConstants.AUTHORIZATION, ""));
                map.put("id", "" + preferences.getLong("id", -1));
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(registerReq);
    }


    /**
     * Each value is written with its own apply, and apply updates the in-memory preferences at
     * once. The id and the token are therefore readable by updateGcmId and enableHoroscope, which
     * are queued later. If a required key such as authToken is missing, the JSONException skips
     * everything after it, including navigation, but the keys already written stay written.
     */
    public void saveUserDetails() {
        try {
            preferences.edit().putLong("id", userData.getLong("id")).apply();
            preferences.edit().putLong("USER_CREATION_TIME", userData.getLong("creationTime")).apply();
            preferences.edit().putString("email", userData.getString("email")).apply();
            preferences.edit().putString("user_name", userData.getString("name")).apply();
            preferences.edit().putBoolean("is_other_notification_on", true).apply();
            preferences.edit().putString(AppConstants.AUTHORIZATION, "Bearer " + userData.getString("authToken")).apply();
            // Reads the id back from preferences, which already holds the value just applied.
            updateGcmId(preferences.getLong("id", -1));

            // A missing or JSON-null profile_pic is stored as "", so readers always find a string.
            if (userData.has("profile_pic") && !userData.isNull("profile_pic")) {
                preferences.edit().putString("user_pic", userData.getString("profile_pic")).apply();
            } else
                preferences.edit().putString("user_pic", "").apply();

            preferences.edit().putBoolean(AppConstants.IS_LOGGED_IN, true).apply();
            // A new account: the home screen greets it once with the welcome message.
            preferences.edit().putBoolean(AppConstants.SHOW_WELCOME_MESSAGE, true).apply();
            Intent i = new Intent(UserSignupActivity.this, MainActivity.class);
            // Clearing the task makes MainActivity the only activity left, so back from it cannot
            // return to signup.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            // finish() does not stop this method, so the horoscope request is still queued after
            // the navigation.
            enableHoroscope();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Without required verification the session is saved straight away. Otherwise an Account Kit
     * phone login is launched, and its result continues in onActivityResult.
     */
    public void proceedAfterRegistration() {

        if (!isVerificationRequired) {
            saveUserDetails();
        } else {
            Intent intent = new Intent(UserSignupActivity.this, AccountKitActivity.class);

            // Asks for a phone-number login that returns an access token instead of an
            // authorization code.
            AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE,
                    AccountKitActivity.ResponseType.TOKEN);

            intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                    configurationBuilder.build());
            startActivityForResult(intent, accountKitRequestCode);

        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes are only handled by the base class.
        if (requestCode == accountKitRequestCode) { // confirm that this response matches your request
            AccountKitLoginResult loginResult = (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result");
            // An error shows its message as a toast. A cancelled login does nothing and leaves the
            // user on this screen. Otherwise the verified account is fetched.
            if (loginResult.getError() != null) {
                //handle error here
                AppUtils.showToast(UserSignupActivity.this, loginResult.getError().getErrorType().getMessage());
            } else if (!loginResult.wasCancelled()) {
                loginResult.getAccessToken();

                /* get Phone number */
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {
                        String Phone = account.getPhoneNumber().getPhoneNumber().toString();
                        // The country code is prefixed with "+", so a country code of 91 is sent
                        // as "+91", separately from the national number.
                        String countryCode = "+" + account.getPhoneNumber().getCountryCode();

                        requestMobileVerification(Phone, countryCode);
                    }

                    @Override
                    public void onError(AccountKitError accountKitError) {
                        // A failure to fetch the account is only logged. Nothing is shown and no
                        // session is saved.
                        Log.e("errorrrrrrr", accountKitError.toString());
                    }

                });

            }
        }
    }


    /**
     * Posts the verified number with its country code and the signup userId. On success it stores
     * the number and only then saves the session, so a verified signup reaches MainActivity
     * through this path alone.
     */
    public void requestMobileVerification(final String mobile, final String countryCode) {

        LoaderUtil.show(UserSignupActivity.this, "Please wait...");
        String login_url = null;
        try {
            login_url = AppConstants.ADD_MOBILE_URL + "?" +
                    "countryCode=" + URLEncoder.encode(countryCode, "UTF-8") + "&" +
                    "userId=" + URLEncoder.encode("" + userId, "UTF-8") + "&" +
                    "mobile=" + URLEncoder.encode(mobile, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        StringRequest loginReq = new StringRequest(Request.Method.POST, login_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        LoaderUtil.dismiss();
                        try {

                            JSONObject json = new JSONObject(response);
                            Log.e("login response", response.toString());
                            if (json.getString("status").equalsIgnoreCase("success")) {
                                // Stores only the national number, without the country code.
                                preferences.edit().putString("verified_number", mobile).apply();
                                saveUserDetails();
                            } else {
                                // Any other status shows a generic message and keeps the user on
                                // this screen without a session.
                                AppUtils.showToast(UserSignupActivity.this, "some thing went wrong");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showError(getApplicationContext(), error);
                LoaderUtil.dismiss();
            }
        });
        // Same retry policy as signup: a 60 s first attempt and a 120 s retry.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                1, 1f));

        AppController.getInstance().addToRequestQueue(loginReq);

    }


    /**
     * Subscribes the new user to horoscopes. It uses the stored id and the "sign" value, which is
     * empty if nothing saved one, and sends isActive as the literal "true". Only a success
     * response sets the availability flag. Errors are ignored.
     */
    private void enableHoroscope() {
        String profileUrl = AppConstants.HOROSCOPE_SUBSCRIPTION_URL + "?userId=" + preferences.getLong("id", -1) + "&sunSign=" + preferences.getString("sign", "") + "&isActive=" + true;
        AppUtils.log("url", profileUrl);
        // Trims the assembled URL, so a stored sign with surrounding spaces leaves no trailing
        // whitespace in the address.
        StringRequest profileReq = new StringRequest(Request.Method.POST, profileUrl.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            if (json.getString("status").equalsIgnoreCase("success")) {
                                preferences.edit().putBoolean("is_horoscope_avalble", true).apply();
                            }
                        } catch (JSONException e) {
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
                HashMap headers = new HashMap();

                headers.put("Authorization", preferences.getString(AppConstants.AUTHORIZATION, ""));
                headers.put("id", "" + preferences.getLong("id", -1));
                return headers;
            }

        };
        // A 6 s timeout with no retries, so the request gets a single attempt.
        profileReq.setRetryPolicy(new DefaultRetryPolicy(6000,
                0, 1f));
        AppController.getInstance().addToRequestQueue(profileReq);

    }

}
