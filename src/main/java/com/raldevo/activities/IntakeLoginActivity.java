/*
 * Signs a user in with a Google account, registers that account with the backend and, when the
 * server asks, verifies a phone number through Account Kit before storing the session and opening
 * MainActivity. Tapping the parent layout starts the Google sign-in intent, and onActivityResult
 * sends request 9001 to handleSignInResult, which derives a name and photo URL and calls
 * registerUser. A successful registration response sets userData, userId and
 * needsPhoneVerification. proceedAfterLogin then either saves and navigates at once, or launches
 * Account Kit with request code 99, whose result goes through verifyMobile before
 * saveUserAndNavigate. Failures in the sign-in, registration and verification steps hide the
 * progress bar and show the login form in frameLayout again.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntakeLoginActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.intake_login_activity);
        AppController application = (AppController) getApplication();
        tracker = application.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());

        // prefs must be set here, before any click, because registerUser, saveUserAndNavigate and
        // the request header builders all read it.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        initViews();
    }


    private void initViews() {
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        emailLoginButton = (TextView) findViewById(R.id.email_loginbtn);
        emailLoginButton.setOnClickListener(this);
        crossButton = (ImageView) findViewById(R.id.cross_btn);
        crossButton.setOnClickListener(this);
        parentLayout.setOnClickListener(this);
        termsText = (TextView) findViewById(R.id.term_condition);
        // LinkMovementMethod makes the anchors in the HTML text below tappable. Without it the
        // links are drawn but do not open.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(Html.fromHtml("By signing up, you agree to our <a href='https://horoscope-service.example/terms-and-conditions'>Terms of Use</a>" + " and <a href='https://horoscope-service.example/privacy-policies'>Privacy Policy</a>"));
        savedPass = (CheckBox) findViewById(R.id.save_password);
        savedPass.setButtonDrawable(R.drawable.check_box);
        termsText.setOnClickListener(this);


        // The email scope is requested on top of default sign-in because handleSignInResult reads
        // getEmail, both for the email parameter and for the fallback name.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // It reports unresolved connection failures to onConnectionFailed, which restores the
        // form.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
        progressBar = findViewById(R.id.progressBar);
        frameLayout = findViewById(R.id.frameLayout);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cross_btn: {
                finish();
                break;
            }
            case R.id.email_loginbtn: {

                startActivity(new Intent(this, UserManualLoginActivity.class));
                break;
            }
            // The whole parent layout triggers Google sign-in. The progress bar replaces the form
            // until a result arrives, and request code 9001 is the value onActivityResult checks
            // to send the result to handleSignInResult.
            case R.id.parent: {
                progressBar.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                googleApiClient.connect();
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, 9001);

                break;
            }

        }
    }

    /**
     * Builds a POST URL with every field as a URL-encoded query parameter: email, name, a fixed
     * registerBy of ANDROID, the picture URL, the device time zone id, the app and business ids,
     * the installed version name and the stored gcm_id, which is sent under two parameter names.
     * Success leads to proceedAfterLogin. A non-success status, malformed JSON or a network error
     * shows the form again.
     */
    public void registerUser(String email, String name, String profieUrl) {
        try {
            appVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Taken from the device default, e.g. the id "Asia/Kolkata" is encoded below as
        // "Asia%2FKolkata".
        String timeZone = Calendar.getInstance().getTimeZone().getID();
        String url = null;
        try {
            url = AppConstants.REGISTER_USER_URL + "?email=" + URLEncoder.encode(email, "UTF-8") + "&name="
                    + URLEncoder.encode(name, "UTF-8") + "&registerBy=" + URLEncoder.encode(
                    "ANDROID", "UTF-8") + "&profile_pic=" + URLEncoder.encode(profieUrl, "UTF-8") + "&timeZone=" + URLEncoder.encode(timeZone, "UTF-8") + "&appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8") + "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") + "&version=" + URLEncoder.encode(appVersion, "UTF-8") + "&gcmId=" + URLEncoder.encode(prefs.getString("gcm_id", ""), "UTF-8") + "&astroyellow=" + URLEncoder.encode(prefs.getString("gcm_id", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONObject obj = new JSONObject(response);
                    Log.e("login response", obj.optString("status"));
                    // The comparison ignores case, so "SUCCESS" and "Success" both count. Any
                    // other value takes the else branch. A missing "status" key makes getString
                    // throw, which reaches the catch and restores the form.
                    if (obj.getString("status").equalsIgnoreCase("success")) {

                        // The server may ask for a verified phone number before login completes
                        if (obj.has("isToTakeVerifiedNo") && !obj.isNull("isToTakeVerifiedNo"))
                            needsPhoneVerification = obj.getBoolean("isToTakeVerifiedNo");
                        else
                            needsPhoneVerification = false;

                        // "data" is read with getString and parsed again, so this works whether
                        // the user arrives as a nested object or as a JSON string. Its "id"
                        // becomes userId, which verifyMobile later sends.
                        userData = new JSONObject(obj.getString("data"));

                        userId = userData.getLong("id");
                        proceedAfterLogin();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        frameLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                AppUtils.showVolleyError(getApplicationContext(), error);

            }
        });

        // 60000 ms timeout, one retry and a backoff multiplier of 1.0. Volley adds timeout ×
        // multiplier to the timeout on each retry, so the second attempt waits up to 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        tracker.setScreenName(getString(R.string.ga_iden) + "_2nd Login Screen");

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * Sends the stored gcm_id for the given user. Both the success and error callbacks are empty,
     * so the outcome has no effect on navigation.
     */
    public void updateDeviceToken(final long userId) {
        String url = AppConstants.UPDATE_GCM_URL + "?user_id=" + userId + "&gcm_id=" +
                prefs.getString("gcm_id", "");

        StringRequest CreditRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // The headers are read from prefs when Volley sends the request, so they carry the
            // token and id that saveUserAndNavigate stored. The "id" header comes from prefs, not
            // from the userId argument.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", prefs.getLong("id", -1) + "");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(CreditRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9001 carries the Google result and accountKitRequestCode (99) carries the
        // phone-verification result. Any other code only restores the form.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);

        } else if (requestCode == accountKitRequestCode) {
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.getError() != null) {
                AppUtils.showToast(this, loginResult.getError().getErrorType().getMessage());
                progressBar.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);

            } else if (loginResult.wasCancelled()) {
                progressBar.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
            } else {
                loginResult.getAccessToken();
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {

                        // Passes the national number and the country code with "+" in front, e.g.
                        // country code 91 becomes "+91".
                        verifyMobile(account.getPhoneNumber().getPhoneNumber().toString(), "+" + account.getPhoneNumber().getCountryCode());

                    }

                    @Override
                    public void onError(AccountKitError accountKitError) {
                        Log.e("errorrrrrrr", accountKitError.toString());
                        progressBar.setVisibility(View.GONE);
                        frameLayout.setVisibility(View.VISIBLE);
                    }
                });

            }

        } else {
            progressBar.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        LoaderUtil.dismiss();
        Log.d("jdoe", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, register the user with the backend.
            GoogleSignInAccount acct = result.getSignInAccount();
            String email = acct.getEmail();
            String name = acct.getEmail();
            try {
                if (acct.getDisplayName() != null) {
                    name = acct.getDisplayName();
                } else {
                    String[] check = acct.getEmail().split("@");
                    name = check[0];
                }
            } catch (NullPointerException e) {
            }
            String url = "";
            try {
                // String.valueOf turns a null photo Uri into the text "null", which is swapped for
                // an empty string so registerUser never sends that word as the picture URL.
                url = String.valueOf(acct.getPhotoUrl());
                if (url.equalsIgnoreCase("null"))
                    url = "";
            } catch (NullPointerException e) {
            }
            registerUser(email, name, url);
        } else {
            progressBar.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        progressBar.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Branches on the flag taken from the registration response. When the flag is false the
     * session is saved at once. When it is true, Account Kit's phone login runs with TOKEN
     * responses and its result comes back under accountKitRequestCode.
     */
    public void proceedAfterLogin() {
        if (!needsPhoneVerification) {
            saveUserAndNavigate();
        } else {
            final Intent intent = new Intent(IntakeLoginActivity.this, AccountKitActivity.class);
            AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
            intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
            startActivityForResult(intent, accountKitRequestCode);
        }
    }

    /**
     * Each key is written with its own apply. A JSONException from a missing field stops the
     * sequence, keeps the keys already written and shows the form again. The token is stored with
     * "Bearer " in front so later requests can send it as the Authorization header unchanged.
     */
    public void saveUserAndNavigate() {
        try {
            prefs.edit().putLong("id", userData.getLong("id")).apply();
            prefs.edit().putLong("USER_CREATION_TIME", userData.getLong("creationTime")).apply();
            prefs.edit().putString("email", userData.getString("email")).apply();
            prefs.edit().putString("user_name", userData.getString("name")).apply();
            prefs.edit().putBoolean("is_other_notification_on", true).apply();
            prefs.edit().putString(AppConstants.AUTH_TOKEN_KEY, "Bearer " + userData.getString("authToken")).apply();
            // This runs after the id write because updateDeviceToken and its headers read the id
            // back from prefs. apply updates the in-memory values at once, so the new id is seen
            // here.
            updateDeviceToken(prefs.getLong("id", -1));

            if (userData.has("profile_pic")
                    && !userData.isNull("profile_pic"))
                prefs.edit().putString("user_pic", userData.getString("profile_pic")).apply();
            else prefs.edit().putString("user_pic", "").apply();
            // The logged-in flag is written only after all profile keys and the device-token
            // request, just before leaving for MainActivity.
            prefs.edit().putBoolean(AppConstants.IS_LOGGED_IN_KEY, true).apply();
            Intent intent = new Intent(IntakeLoginActivity.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task and removes
            // this activity and any below it, so back does not return to login.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            // finish only schedules the end of the activity, so this call still runs. It queues
            // its request on the application-wide queue from AppController.getInstance().
            fetchHoroscopeStatus();


        } catch (JSONException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the country code, the user id from registration and the phone number, all URL-encoded,
     * so "+91" becomes "%2B91". On a success status it stores the number as verified_number and
     * saves the session. Otherwise it shows a toast or the network error and restores the form.
     */
    public void verifyMobile(final String phoneNumber, final String countryCode) {
        LoaderUtil.show(this, "Please wait...");
        String url = null;
        try {
            url = AppConstants.VERIFY_MOBILE_URL + "?countryCode=" + URLEncoder.encode(countryCode,
                    "UTF-8") + "&userId=" + URLEncoder.encode(userId + "", "UTF-8") + "&mobile="
                    + URLEncoder.encode(phoneNumber, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("url", url);
        StringRequest UserVerifyRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONObject obj = new JSONObject(response);
                    Log.e("login response", response.toString());
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        prefs.edit().putString("verified_number", phoneNumber).apply();
                        saveUserAndNavigate();
                    } else {
                        AppUtils.showToast(IntakeLoginActivity.this,"some thing went wrong");
                        frameLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    LoaderUtil.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showVolleyError(getApplicationContext(), error);
                progressBar.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                LoaderUtil.dismiss();

            }

        });

        // Same policy as registration: 60000 ms timeout and one retry.
        UserVerifyRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(UserVerifyRequest);
    }


    /**
     * Asks for an active horoscope subscription using the stored id and "sign". A success status
     * sets is_horoscope_avalble to true, and any other outcome leaves that flag as it was.
     */
    private void fetchHoroscopeStatus() {
        String url = AppConstants.HOROSCOPE_SUBSCRIPTION_URL+"?userId=" +prefs.getLong("id", -1)+"&sunSign="+prefs.getString("sign", "")+"&isActive=true";
        AppUtils.log("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url.trim(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        prefs.edit().putBoolean("is_horoscope_avalble", true).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", prefs.getLong("id", -1) + "");

                return params;
            }
        };
        // 6000 ms timeout with zero retries, so there is a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0F));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * onActivityResult compares the Account Kit result against this code, so it must differ from
     * the Google sign-in code 9001.
     */
    public static int accountKitRequestCode = 99;
    RelativeLayout parentLayout;
    ProgressBar progressBar;
    FrameLayout frameLayout;
    ImageView crossButton;
    private Tracker tracker;
    private TextView termsText;
    private TextView emailLoginButton;
    private CheckBox savedPass;
    private GoogleSignInOptions signInOptions;
    private GoogleApiClient googleApiClient;
    private SharedPreferences prefs;
    private String appVersion;
    /**
     * Set only from the registration response and read by proceedAfterLogin. It stays false until
     * that response arrives.
     */
    boolean needsPhoneVerification = false;
    JSONObject userData;
    /**
     * Stays -1 until a successful registration response supplies the id.
     */
    long userId = -1;

}
