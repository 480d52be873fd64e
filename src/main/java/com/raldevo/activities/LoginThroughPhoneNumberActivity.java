/*
 * Runs the login screen: a two-page tutorial pager above buttons for Google sign-in, email login,
 * skipping, and opening the terms page. Google sign-in and email login go ahead only while the
 * checkbox is ticked. Google sign-in launches the account picker with request code 9001, and
 * onActivityResult passes its result to handleSignInResult, which extracts email, name and photo
 * for registerUser. registerUser posts these to the register endpoint, saves the returned account
 * data in the userdetail preferences, calls fetchUserDetails to send the GCM id, then opens
 * MainActivity. The progress bar and frame layout are swapped while sign-in runs and swapped back
 * on each failure branch.
 */
package com.raldevo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.adapter.IntroPagerAdapter;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all four buttons and as the connection-failure listener for the
 * auto-managed Google client.
 */
public class LoginThroughPhoneNumberActivity extends AppCompatActivity implements View.OnClickListener , GoogleApiClient.OnConnectionFailedListener{

    TextView googleLoginButton, skipButton, termsButton,emailLoginButton;
    private ViewPager introPager;
    private IntroPagerAdapter introAdapter;
    CheckBox savePasswordCheckBox;
    AppController applicationController;
    private Tracker analyticsTracker;
    private CirclePageIndicator pageIndicator;
    /**
     * Built in initViews and tied to this activity's lifecycle through enableAutoManage, so its
     * connection failures arrive in onConnectionFailed.
     */
    private GoogleApiClient googleApiClient; //LOGIN GOOGLE CODE
    private GoogleSignInOptions gso;
    String versionName;
    /**
     * Shown, with frameLayout hidden, while sign-in or registration is in flight; each failure
     * path reverses the two so the buttons come back.
     */
    ProgressBar progressBar;
    FrameLayout frameLayout;


    //Images for the pager
    Integer[] tutorialImages = {
            R.drawable.raldevo_tutorial_screens2,
            R.drawable.raldevo_tutorial_screens3
    };

    /**
     * Wraps the two tutorial drawables in a list that initViews hands to the pager adapter, so
     * page count follows the array length.
     */
    ArrayList<Integer> TutorialArrays = new ArrayList<>(Arrays.asList(tutorialImages));


    private SharedPreferences userPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        applicationController = (AppController) getApplication();
        analyticsTracker = AppController.getDefaultTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);

        analyticsTracker.send(new HitBuilders
                .EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());

        // Private preferences that registerUser writes the account data into and both network
        // methods read the auth token, id and gcm_id from.
        userPrefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);

        initViews();

    }

    private void initViews() {

        pageIndicator = (CirclePageIndicator) findViewById(R.id.viewPagerIndicator);
        introPager = (ViewPager) findViewById(R.id.pager_introduction);
        introAdapter = new IntroPagerAdapter(this, TutorialArrays);
        introPager.setAdapter(introAdapter);
        pageIndicator.setViewPager(introPager);

        googleLoginButton = (TextView) findViewById(R.id.google_loginbtn);
        emailLoginButton = (TextView) findViewById(R.id.email_loginbtn);


        googleLoginButton.setOnClickListener(this);
        emailLoginButton.setOnClickListener(this);



        termsButton = (TextView) findViewById(R.id.term_condition);
        savePasswordCheckBox = (CheckBox) findViewById(R.id.save_password);
        savePasswordCheckBox.setButtonDrawable(R.drawable.checkbox_drawable);
        termsButton.setOnClickListener(this);
        skipButton = (TextView) findViewById(R.id.skip_btn);
        skipButton.setOnClickListener(this);


        //GOOGLE LOGIN CODE
        gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Requests the signed-in account's email via gso, which handleSignInResult later reads
        // from the returned account.
        googleApiClient = new GoogleApiClient
                .Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        frameLayout = (FrameLayout)findViewById(R.id.frameLayout);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.google_loginbtn:

                // Serves as the terms agreement gate: unticked, the user only gets a toast and no
                // sign-in starts.
                if (savePasswordCheckBox.isChecked()) {
                    progressBar.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);
                    // The spinner goes up before the picker opens, and it stays up until
                    // onActivityResult or a later network callback restores the layout.
                    googleApiClient.connect();
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, 9001);
                } else {
                    AppUtils.showToast(this,"Please agree to terms and conditions");

                }

                break;

            case R.id.email_loginbtn:

                if (savePasswordCheckBox.isChecked()) {
                    // This activity is not finished here, so backing out of the email login
                    // returns to this screen.
                    startActivity(new Intent(this, UserManualLoginActivity.class));
                } else {
                    AppUtils.showToast(this,getString(R.string.term_condition_popup));
                }

                break;

            case R.id.skip_btn:

                startActivity(new Intent(this, MainActivity.class));
                // Finishing removes the login screen from the back stack, so Back from
                // MainActivity does not come back here.
                finish();

                break;


            case R.id.term_condition:

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.horoscope-app.example/terms-and-conditions")));
                break;
        }
    }



    /**
     * Builds a POST URL with every field as a UTF-8 encoded query parameter, queues it through
     * AppController, and handles the reply in the listeners below; success stores the session and
     * leaves for MainActivity, anything else only restores the layout.
     */
    public void registerUser(String email, String name, String profilePicture){

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The device time zone ID is sent encoded, so for example America/New_York becomes
        // America%2FNew_York in the query.
        TimeZone tz = Calendar.getInstance().getTimeZone();

        String URL =null;
        try
        {
            //Introducing query params to be sent to url
            URL =AppConstants.REGISTER_URL+"?email=" + URLEncoder.encode(email, "UTF-8") +
                    "&name=" + URLEncoder.encode(name, "UTF-8") +
                    "&registerBy=" + URLEncoder.encode("ANDROID", "UTF-8") +
                    "&profile_pic=" + URLEncoder.encode(profilePicture, "UTF-8")
                    + "&timeZone=" + URLEncoder.encode(tz.getID(), "UTF-8")
                    + "&appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8")
                    + "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8")
                    + "&version=" +URLEncoder.encode(versionName, "UTF-8")
                    + "&gcmId=" +URLEncoder.encode(userPrefs.getString("gcm_id", ""), "UTF-8")
                    + "&astroyellow="+ URLEncoder.encode(userPrefs.getString("gcm_id",""), "UTF-8");

        }
        catch (UnsupportedEncodingException e){

            e.printStackTrace();
        }

        AppUtils.log("register",URL);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared ignoring case; any other value, or a missing key
                    // throwing JSONException, restores the layout without a message.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        // Reading data with getString and re-parsing it works whether the server
                        // sends data as a nested object or as a JSON string.
                        JSONObject userLoginDataJSONObject = new JSONObject(jsonObject.getString("data"));
                        userPrefs.edit().putLong("id",userLoginDataJSONObject.getLong("id")).apply();

                        Log.e("id",userLoginDataJSONObject.getLong("id") + "");

                        userPrefs.edit().putString("email", userLoginDataJSONObject.getString("email")).apply();
                        Log.e("CREATION TIME ::", userLoginDataJSONObject.getLong("creationTime") + "");
                        userPrefs.edit().putLong("USER_CREATION_TIME", userLoginDataJSONObject.getLong("creationTime")).apply();


                        // The token is stored with its Bearer prefix so fetchUserDetails can send
                        // it unchanged as the Authorization header. The id and token must be
                        // written before the next call, because its getHeaders reads them back
                        // from these preferences; apply updates the in-memory values at once, so
                        // the read sees them.
                        userPrefs.edit().putString(AppConstants.AUTH_TOKEN, "Bearer " + userLoginDataJSONObject.getString("authToken")).apply();
                        fetchUserDetails(userPrefs.getLong("id", -1));


                        // A missing key and an explicit JSON null both store an empty picture
                        // string rather than leaving an older value in place.
                        if(userLoginDataJSONObject.has("profile_pic") && !userLoginDataJSONObject.isNull("profile_pic"))
                        {
                            userPrefs.edit().putString("user_pic",userLoginDataJSONObject.getString("profile_pic")).apply();
                        }
                        else
                        {
                            userPrefs.edit().putString("user_pic","").apply();
                        }


                        // SET IF LOGGED IN IS TRUE
                        userPrefs.edit().putBoolean(AppConstants.IS_LOGGED_IN, true).apply();


                        // Finishing after starting MainActivity leaves the logged-in user unable
                        // to go back to this screen.
                        Intent intentNavigateToMain = new Intent(LoginThroughPhoneNumberActivity.this,MainActivity.class);
                        startActivity(intentNavigateToMain);
                        finish();

                    }else{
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
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                AppUtils.handleVolleyError(getApplicationContext(),volleyError);
            }
        });

        // Volley's retry policy here gives a 60000 ms first timeout and one retry; with a
        // multiplier of 1.0 the retry's timeout grows to 60000 + 60000 × 1.0 = 120000 ms.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // The screen name is set before the screen-view hit so that hit and later ones carry it.
        analyticsTracker.setScreenName(getString(R.string.ga_iden)+"_ first Login Screen");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    // Sends the user's GCM id to the server; the response is ignored
    public void fetchUserDetails(final long user_id) {

        // If no id has been stored, user_id is sent as -1, the getLong default.
        String url = AppConstants.UPDATE_GCM_URL+"?user_id="+user_id+"&gcm_id="+userPrefs.getString("gcm_id", "");
        StringRequest getAdvisorDetailRequest = null;
        getAdvisorDetailRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            // Volley calls this when the request is dispatched, so headers reflect the preferences
            // at send time, not at construction.
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN, ""));
                headers.put("id", userPrefs.getLong("id", -1L)+"");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(getAdvisorDetailRequest);
    }


    // LOGIN GOOGLE CODE
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for the sign-in request code are parsed; any other code just restores the
        // layout.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);

        } else{

            progressBar.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    // LOGIN GOOGLE CODE
    private void handleSignInResult(GoogleSignInResult result) {

        Log.d("jdoe", "handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();

            // The name starts as the email and is replaced by the display name when one exists, so
            // an account without one registers with its email as name.
            String email = account.getEmail();
            String name = account.getEmail();
            try {
                if (account.getDisplayName() != null) {
                    name = account.getDisplayName();
                } else {
                    name = account.getEmail();
                }
            }catch (NullPointerException e){

            }
            String profilePicture = "";
            try {
                // String.valueOf turns a null photo URI into the text null, which is then mapped
                // to an empty string, so registerUser always gets a non-null picture value.
                profilePicture = String.valueOf(account.getPhotoUrl());
                if (profilePicture.equalsIgnoreCase("null")) {
                    profilePicture = "";
                }
            }catch (NullPointerException e){

            }

            registerUser(email,name,profilePicture);

        } else {

            progressBar.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        // Reached when the auto-managed client cannot connect; only the layout is restored, with
        // no message shown.
        progressBar.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
    }
}
