package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.raldevo.R;
import com.raldevo.chatModule.ChatAstrologerlistActivity;
import com.raldevo.controller.AppController;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.models.Astrologer;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.i_2;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hbb20.CountryCodePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;

import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;

/**
 * Intake form shown before a call starts. It collects the user's birth details, and optionally a
 * partner's, then posts a call request and hands off to ChatAstrologerlistActivity once the server
 * reports success.
 */
public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener,TextWatcher, AdapterView.OnItemSelectedListener , ChatListAdapter.CountrySelectListener {
    public EditText birthCityField, partnerBirthCityField;
    public EditText birthStateField, partnerBirthStateField;
    public EditText birthCountryField, partnerBirthCountryField;
    private TextInputLayout birthCityLayout, birthStateLayout, birthCountryLayout;
    boolean autoUpdate = false;
    int fromSource = 1;
    private EditText firstNameField, lastNameField, mobileInput, dobEditText, timeOfBirthField, ageInput, partnerNameEditText, partnerDobEditText, birthTimeInput, occupationField;
    private RadioButton maleRadio, femaleRadio, selectedGenderButton;
    private RadioGroup genderGroup;
    private CheckBox partnerCheckBox;
    private LinearLayout containerLayout, kundliLayout, bottomLayout;
    private TextView commentHeadingTextView, statusTextView, charCountView, submitButton, errorText, concernTextView, birthDateText, birthTimeText, dateErrorView, occupationTextView, placeLabel, stepText;
    private Spinner maritalStatusSpinner, problemAreaSpinner;
    private String categories;
    private Astrologer astrologer;
    private Calendar calendar;
    private String consultantListType;
    private int consultantListPosition;
    private String getListParam;
    private long fixedSessionId;
    private CountryCodePicker countryCodePicker;
    private String countryCode;
    private String callType;
    private boolean cancelLast;
    private boolean isBookingFlow;
    private ImageView infoIcon, calendarIcon;
    private String timeZoneId;
    private String consultantListData;
    private String connectionType;
    private String networkStrength;
    private String appVersion;
    /**
     * Final list that backs the marital status spinner adapter created in setupViews.
     */
    private final List<String> maritalStatusOptions;

    private FirebaseAnalytics analytics;
    private i_2 cleverTapApi;
    private boolean isFormLocked;
    private int attemptCount;
    private boolean atLocationApi;
    private boolean hintHidden;

    private Boolean hasSavedLocation;

    private boolean isSpecialOffer;
    private long userId;

    private long callIntakeFormId;
    private SharedPreferences prefs;
    private Toolbar toolbar;
    private AppCompatAutoCompleteTextView addressField;
    public GoogleAddressModel birthLocation;
    private AppCompatAutoCompleteTextView addressAutoCompleteField;
    public GoogleAddressModel partnerAddress;

    /**
     * Binds views and applies flow-dependent visibility. Before this runs, timeZoneId, callType
     * (unless isBookingFlow), astrologer, hasSavedLocation, prefs, problemAreaSpinner,
     * addressField, addressAutoCompleteField and the three birth place layouts must already be
     * assigned. They are dereferenced here without null checks.
     */
    private void setupViews() {

        // Asynchronous: autoUpdate keeps its current value until the response arrives, so code
        // later in this method cannot rely on it.
        fetchFirebaseStatus();
        /**
         * Form fields
         */
        dobEditText = (EditText) findViewById(R.id.dobET);

        ageInput = (EditText) findViewById(R.id.commentET);
        charCountView = (TextView) findViewById(R.id.comment_count);
        commentHeadingTextView = (TextView) findViewById(R.id.comment_heading);
        if (isSpecialOffer) {
            commentHeadingTextView.setVisibility(View.GONE);
            ageInput.setVisibility(View.GONE);
            charCountView.setVisibility(View.GONE);

        } else {
            commentHeadingTextView.setVisibility(View.GONE);
            ageInput.setVisibility(View.GONE);
            charCountView.setVisibility(View.GONE);
        }

        timeOfBirthField = (EditText) findViewById(R.id.TimeBirthET);
        birthCityField = (EditText) findViewById(R.id.city_name);
        birthStateField = (EditText) findViewById(R.id.state_name);
        birthCountryField = (EditText) findViewById(R.id.country_name);
        firstNameField = (EditText) findViewById(R.id.nameET);
        lastNameField = (EditText) findViewById(R.id.lastnameET);
        mobileInput = (EditText) findViewById(R.id.phoneET);
        errorText = (TextView) findViewById(R.id.lastname_TV);
        concernTextView = (TextView) findViewById(R.id.tvConsern);
        dateErrorView = (TextView) findViewById(R.id.nameTV);
        birthDateText = (TextView) findViewById(R.id.maritalTV);
        birthTimeText = (TextView) findViewById(R.id.matitalLine);
        occupationTextView = (TextView) findViewById(R.id.occupationTV);
        placeLabel = (TextView) findViewById(R.id.tocTV);
        bottomLayout = (LinearLayout) findViewById(R.id.phoneNumberLL);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.country_code_picker);
        // For the "Asia/Calcutta" zone the country code picker is locked; any other zone lets the
        // user change it. A null timeZoneId throws here.
        if (timeZoneId.equalsIgnoreCase("Asia/Calcutta")) {
            countryCodePicker.H(false);
            countryCodePicker.setCcpClickable(false);
        }else {
            countryCodePicker.setCcpClickable(true);
            countryCodePicker.H(true);
        }
        // Captures the initial code. The listener below keeps countryCode current, and
        // submitCallRequest reads it.
        countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();

        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            }

        });
        dobEditText.setOnClickListener(this);
        timeOfBirthField.setOnClickListener(this);

        /**
         * Partner details form
         */
        partnerNameEditText = (EditText) findViewById(R.id.partneNnameET);
        partnerDobEditText = (EditText) findViewById(R.id.pdobET);
        birthTimeInput = (EditText) findViewById(R.id.pTimeBirthET);
        partnerBirthCityField = (EditText) findViewById(R.id.pcity_name);
        partnerBirthStateField = (EditText) findViewById(R.id.pstate_name);
        partnerBirthCountryField = (EditText) findViewById(R.id.pcountry_name);
        partnerDobEditText.setOnClickListener(this);
        birthTimeInput.setOnClickListener(this);

        containerLayout = (LinearLayout) findViewById(R.id.partner_details_option);

        partnerCheckBox = (CheckBox) findViewById(R.id.partner_details_checkbox);
        partnerCheckBox.setOnClickListener(this);
        ageInput.addTextChangedListener(this);
        infoIcon = (ImageView) findViewById(R.id.message_iv);
        infoIcon.setVisibility(View.GONE);
        infoIcon.setOnClickListener(this);
        calendarIcon = (ImageView) findViewById(R.id.notification_iv);
        calendarIcon.setVisibility(View.GONE);
        calendarIcon.setOnClickListener(this);
        charCountView.setText("0/140");

        calendar = Calendar.getInstance();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().y(false);
        getSupportActionBar().v(true);

        stepText = (TextView) findViewById(R.id.toolbarTV);

        submitButton = (TextView) findViewById(R.id.registrationBtn);
        submitButton.setOnClickListener(this);

        // In the booking flow the button text ignores callType. Otherwise callType must be
        // non-null and the astrologer name is appended.
        if (isBookingFlow) {
            stepText.setText(getResources().getString(R.string.enter_your_detail_intake));
            submitButton.setText(getResources().getString(R.string.start_call));
        } else {
            if (callType.equalsIgnoreCase("VIDEO_CALL")) {
                stepText.setText(getResources().getString(R.string.enter_your_detail_intake));
                String videoCall = getResources().getString(R.string.start_call_vide_with) + astrologer.getName();
                submitButton.setText(videoCall);
            } else {
                String start_call_with = getResources().getString(R.string.start_call_with) + astrologer.getName();
                submitButton.setText(start_call_with);
                stepText.setText(getResources().getString(R.string.enter_your_detail_intake));
            }
        }

        genderGroup = (RadioGroup) findViewById(R.id.radioSex);
        kundliLayout = (LinearLayout) findViewById(R.id.partner_details_ll);
        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        maleRadio.setOnClickListener(this);
        femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        femaleRadio.setOnClickListener(this);
        occupationField = (EditText) findViewById(R.id.occupationET);

        maritalStatusSpinner = (Spinner) findViewById(R.id.marital_spinner);
        maritalStatusSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> maritalAdapter = new ArrayAdapter<>(
                this,
                R.layout.simple_spinner_item,
                maritalStatusOptions
        );
        maritalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maritalStatusSpinner.setAdapter(maritalAdapter);

        // Decide which input method to show
        if (hasSavedLocation) {
            // Show autocomplete
            addressField.setVisibility(View.VISIBLE);
            // Three layouts are possible. A saved location shows the first autocomplete only,
            // atLocationApi shows the second autocomplete only, and otherwise the separate city,
            // state and country fields are shown. hasSavedLocation is a Boolean, so it must not be
            // null here.
            addressAutoCompleteField.setVisibility(View.GONE);
            birthCityLayout.setVisibility(View.GONE);
            birthStateLayout.setVisibility(View.GONE);
            birthCountryLayout.setVisibility(View.GONE);
        } else {
            if (atLocationApi) {
                // Show the second autocomplete instead of the first one and the individual fields
                addressField.setVisibility(View.GONE);
                birthCityLayout.setVisibility(View.GONE);
                birthStateLayout.setVisibility(View.GONE);
                birthCountryLayout.setVisibility(View.GONE);
                addressAutoCompleteField.setVisibility(View.VISIBLE);
            } else {

                // Show individual fields
                addressAutoCompleteField.setVisibility(View.GONE);
                addressField.setVisibility(View.GONE);
                birthCityLayout.setVisibility(View.VISIBLE);
                birthStateLayout.setVisibility(View.VISIBLE);
                birthCountryLayout.setVisibility(View.VISIBLE);
            }
        }

        // birthLocation is created lazily. It stays null unless at least one saved part (city,
        // state, country, lat or lon) is present. Blank fields are skipped, so an existing value
        // is never cleared.
        if(hasSavedLocation && !birthCityField.getText().toString().trim().isEmpty()){
            birthLocation = new GoogleAddressModel();
            birthLocation.setCity(birthCityField.getText().toString().trim());
        }
        if(hasSavedLocation && !birthStateField.getText().toString().trim().isEmpty()){
            if(birthLocation == null)
                birthLocation = new GoogleAddressModel();
            birthLocation.setState(birthStateField.getText().toString().trim());
        }
        if(hasSavedLocation && !birthCountryField.getText().toString().trim().isEmpty()){
            if(birthLocation == null)
                birthLocation = new GoogleAddressModel();
            birthLocation.setCountry(birthCountryField.getText().toString().trim());
        }
        if(hasSavedLocation){
            // A missing, blank or literal "null" preference falls back to "0.0", so parseDouble
            // always gets a numeric string from these three cases.
            String latS = prefs.getString("USER_POB_LAT","0.0");
            if (latS == null || latS.trim().isEmpty() || latS.trim().equalsIgnoreCase("null"))
                latS = "0.0";

            // 0.0 means "not saved". A stored latitude of exactly 0 is therefore never copied into
            // birthLocation; the same holds for longitude.
            if(Double.parseDouble(latS) != 0.0){
                if(birthLocation == null)
                    birthLocation = new GoogleAddressModel();
                birthLocation.setLat(Double.parseDouble(latS));
            }

            String lonS = prefs.getString("USER_POB_LON","0.0");
            if (lonS == null || lonS.trim().isEmpty() || lonS.trim().equalsIgnoreCase("null"))
                lonS = "0.0";

            if(Double.parseDouble(lonS) != 0.0){
                if(birthLocation == null)
                    birthLocation = new GoogleAddressModel();
                birthLocation.setLon(Double.parseDouble(lonS));
            }
        }




        // Same lazy build as for birthLocation, using the partner fields and the
        // USER_PARTNER_POB_* preferences.
        if(hasSavedLocation && !partnerBirthCityField.getText().toString().trim().isEmpty()){
            partnerAddress = new GoogleAddressModel();
            partnerAddress.setCity(partnerBirthCityField.getText().toString().trim());
        }
        if(hasSavedLocation && !partnerBirthStateField.getText().toString().trim().isEmpty()){
            if(partnerAddress == null)
                partnerAddress = new GoogleAddressModel();
            partnerAddress.setState(partnerBirthStateField.getText().toString().trim());
        }
        if(hasSavedLocation && !partnerBirthCountryField.getText().toString().trim().isEmpty()){
            if(partnerAddress == null)
                partnerAddress = new GoogleAddressModel();
            partnerAddress.setCountry(partnerBirthCountryField.getText().toString().trim());
        }
        if(hasSavedLocation){
            String latS = prefs.getString("USER_PARTNER_POB_LAT","0.0");
            if (latS == null || latS.trim().isEmpty() || latS.trim().equalsIgnoreCase("null"))
                latS = "0.0";

            if(Double.parseDouble(latS) != 0.0){
                if(partnerAddress == null)
                    partnerAddress = new GoogleAddressModel();
                partnerAddress.setLat(Double.parseDouble(latS));
            }

            String lonS = prefs.getString("USER_PARTNER_POB_LON","0.0");
            if (lonS == null || lonS.trim().isEmpty() || lonS.trim().equalsIgnoreCase("null"))
                lonS = "0.0";

            if(Double.parseDouble(lonS) != 0.0){
                if(partnerAddress == null)
                    partnerAddress = new GoogleAddressModel();
                partnerAddress.setLon(Double.parseDouble(lonS));
            }
        }


        // The booking flow and hintHidden both reduce the form to name and address. The name label
        // is switched to the name_address text to match.
        if (hintHidden || isBookingFlow) {
            maritalStatusSpinner.setVisibility(View.GONE);
            occupationField.setVisibility(View.GONE);
            problemAreaSpinner.setVisibility(View.GONE);
            birthDateText.setVisibility(View.GONE);
            birthTimeText.setVisibility(View.GONE);
            occupationTextView.setVisibility(View.GONE);
            placeLabel.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            lastNameField.setVisibility(View.GONE);
            concernTextView.setVisibility(View.GONE);
            dateErrorView.setText(getResources().getString(R.string.name_address));
        }
    }
    /**
     * Reads the remote flag into autoUpdate. A non-success status or a missing or null flag sets
     * it to false. A JSON error or a network error leaves autoUpdate unchanged.
     */
    private void fetchFirebaseStatus() {
        String query = AppConstants.FIREBASE_STATUS_URL;
        AppUtils.logValue("url", query);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                query.trim(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.logMessage("FIREBASE response " + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("status").equalsIgnoreCase("success")) {
                        if(jsonObj.has("isFirebaseActive") && !jsonObj.isNull("isFirebaseActive")){
                            autoUpdate = jsonObj.getBoolean("isFirebaseActive");
                        }else {
                            autoUpdate = false;
                        }
                    }else {
                        autoUpdate = false;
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
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", "" + AppConstants.APP_ID);
                params.put("business_id", "" + AppConstants.BUSINESS_ID);
                params.put("version", prefs.getString("app_version", ""));
                return params;
            }

        };
        // 60 s timeout with zero retries: a failed check is not repeated.
        int socketTimeout = 60000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(retryPolicy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Builds the call request entirely as URL query parameters and posts it with no body. Also
     * overwrites the callType field, which later reads of callType will see.
     */
    private void submitCallRequest(String callRequestType) {
        Log.e("checknetwork", connectionType + ":" + networkStrength);
        String query = null;
        String getlistParamQuery = "";
        String callTypeQuery = "";
        // sent without a value when there is no fixed session
        String fixedSessionIdPassQuery = "&fixedSessionId=";

        // -1 means no source position, so the parameter is omitted. For example, 3 adds
        // "&sourceConsultantListPosition=3".
        String consultantListPositionQuery = (consultantListPosition != -1) ? "&sourceConsultantListPosition=" + consultantListPosition : "";

        // getListParam and consultantListType must be non-null; an empty value omits the
        // parameter.
        if (!getListParam.isEmpty()) {
            try {
                getlistParamQuery = "&getListParam=" + URLEncoder.encode("" + getListParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        // -1 means no fixed session, and callType then follows callRequestType: "VIDEO_CALL" (any
        // case) or "NORMAL". A real id forces "FIXED" whatever callRequestType was. For example,
        // 42 sends "&fixedSessionId=42&" and callType=FIXED.
        if (fixedSessionId == -1) {
            if (!callRequestType.equalsIgnoreCase("VIDEO_CALL")) {
                callType = "NORMAL";
            } else {
                callType = "VIDEO_CALL";
            }
        } else {
            fixedSessionIdPassQuery = "&fixedSessionId=" + fixedSessionId;
            callType = "FIXED";
        }

        if (!consultantListType.isEmpty()) {
            try {
                callTypeQuery = "&sourceConsultantListType=" + URLEncoder.encode(consultantListType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        // UTF-8 is always supported, so the catch is not reached in practice; if it were, query
        // would stay null. cancelLast, appVersion, isSpecialOffer and connectionType are appended
        // without encoding. countryCode, timeZoneId and consultantListData go through URLEncoder
        // and must be non-null.
        try {
            query = AppConstants.CALL_REQUEST_URL + "?consultantId=" + URLEncoder.encode("" + astrologer.getId(), "UTF-8") +
                    "&userId=" + URLEncoder.encode("" + userId, "UTF-8") +
                    "&callIntakeFormId=" + URLEncoder.encode("" + callIntakeFormId, "UTF-8") +
                    "&appType=" + URLEncoder.encode("RALDEVO", "UTF-8") +
                    "&userType=" + URLEncoder.encode("ANDROID", "UTF-8")
                    + "&countryCode=" + URLEncoder.encode(countryCode, "UTF-8")
                    + "&callTo=" + URLEncoder.encode(mobileInput.getText().toString().trim(), "UTF-8")
                    + "&timezone=" + URLEncoder.encode(timeZoneId, "UTF-8")
                    + "&tokenType=" + URLEncoder.encode("CALL", "UTF-8")
                    + "&cancelLast=" + cancelLast
                    + "&appVersionUser=" + appVersion

                    + "&isOfferV3=" + isSpecialOffer
                    + "&isAgoraVoip=true"
                    + "&isPo=false"

                    + "&networkType=" + connectionType
                    + "&networkStrength=" + "5"

                    + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8")


                    + "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8")
                    + "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8")

                    + "&isVOIP=false&"
                    + "callType=" + callType + "" + callTypeQuery + consultantListPositionQuery + getlistParamQuery + fixedSessionIdPassQuery;

        } catch (UnsupportedEncodingException e) {
        }

        AppUtils.logValue("url", query);
        Log.e("URLS", query);
        // POST whose parameters all travel in the URL built above.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                query.trim(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Log.d("Emergency", jsonObj.toString());
                    if (jsonObj.getString("status").equalsIgnoreCase("success")) {
                        AppUtils.logFirebaseEvent(analytics, CallIntakeFormActivity.this, "Call", "Call_Start");
                        cleverTapApi.q0("Call_Start");

                        // A successful start resets the five_min_tips preference to false.
                        prefs.edit().putBoolean("five_min_tips", false).apply();

                        // Reading "data" as a string and re-parsing it works whether the server
                        // sends an object or an encoded JSON string. The "id" field must be
                        // present, or the JSONException path dismisses the loader.
                        JSONObject data = new JSONObject(jsonObj.getString("data"));


                        // From the profile source the handoff replaces the whole task. Other
                        // sources open the list with from=2 and close every activity in this
                        // affinity. Neither finish call stops this method, so the analytics below
                        // still run.
                        if (fromSource == 2) {
                            Intent i = new Intent(CallIntakeFormActivity.this, ChatAstrologerlistActivity.class);
                            // start in a new task, clearing the existing one
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("from", fromSource);
                            i.putExtra("id", data.getLong("id"));
                            i.putExtra("fromhome", AppConstants.FROM_HOME);
                            startActivity(i);
                            finish();
                        } else {
                            AppUtils.trackEvent(CallIntakeFormActivity.this, "ao81ga");
                            cleverTapApi.q0("Call_start_list");
                            AppUtils.logFirebaseEvent(analytics, CallIntakeFormActivity.this, "Call", "Call_start_list");

                            Intent i = new Intent(CallIntakeFormActivity.this, ChatAstrologerlistActivity.class);
                            i.putExtra("id", data.getLong("id"));
                            i.putExtra("from", 2);
                            i.putExtra("fromhome", AppConstants.FROM_HOME);
                            startActivity(i);
                            finishAffinity();
                        }


                        HashMap<String, Object> eventData = new HashMap<>();
                        eventData.put("Type", "Call");
                        if (fromSource == 2) {
                            eventData.put("Source", "Astrologer_Profile");
                        } else {
                            eventData.put("Source", "Call_list");
                        }
                        eventData.put("Categories", categories);
                        // Real astrologer fields are reported only when the launching intent
                        // carried astrologer_details. Otherwise placeholder names are sent.
                        if(getIntent().hasExtra("astrologer_details")){
                            eventData.put("Astrologer_name", astrologer.getName());
                            eventData.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic());
                            eventData.put("Astrolgoer_Id", astrologer.getId());
                        }else {
                            eventData.put("Astrologer_name", "random_astrologer");
                            eventData.put("Astrolgoer_pic", "random_astrologer_pic");
                        }
                        cleverTapApi.r0("intake_form_submit", eventData);

                        if (fromSource == 2) {
                            AppUtils.logEvent("6ptgau", "Call", "Astrologer_Profile");
                        } else {
                            AppUtils.logEvent("6ptgau", "Call", "Call_list");
                        }

                    } else {
                        // Server-side refusal shows the server's "reason" text and clears the
                        // loader. On success the loader is not dismissed here, because the
                        // activity is finishing.
                        AppUtils.showMessage(CallIntakeFormActivity.this, jsonObj.getString("reason"));
                        LoaderUtil.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LoaderUtil.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport or HTTP error shows one generic support message; the server's body
                // is not parsed.
                AppUtils.showMessage(CallIntakeFormActivity.this, getResources().getString(R.string.call_failed_contact_customer_support));
                error.printStackTrace();
                LoaderUtil.dismiss();
            }
        }) {

            // A missing token sends an empty Authorization value, and a missing user id sends
            // "-1".
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", "" + prefs.getLong("id", -1));
                params.put("app_id", "" + AppConstants.APP_ID);
                params.put("business_id", "" + AppConstants.BUSINESS_ID);
                params.put("version", prefs.getString("app_version", ""));
                return params;
            }

        };
        // Zero retries: a timed-out call start is reported as failed and never resent
        // automatically, so the server does not receive a duplicate request.
        int socketTimeout = 60000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(strReq);
    }

}
