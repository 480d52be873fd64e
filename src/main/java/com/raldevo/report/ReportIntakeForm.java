/*
 * Collects the birth and contact details a user enters to order a report from a consultant, fills
 * them in from the server, and turns them into a report request that opens a payment screen.
 * onCreate reads the intent flags, builds the dropdowns and runs initViews. It then starts the
 * logout, wallet, saved-details and language requests, whose callbacks fill the form on the main
 * thread. Birth place is entered in one of three modes chosen by showPlaces and atLocationApi: a
 * Google Places autocomplete resolved by fetchPlaceDetails, a separate search screen that returns
 * a location through onActivityResult, or plain city, state and country fields. The register
 * button checks the fields of the active mode and shows a preview dialog whose confirm button
 * calls submitReport, while leaving by back or home sends the same form through
 * submitReportFeedback.
 */
package com.raldevo.report;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.activities.NewRaldevoSearchActvity;
import com.raldevo.activities.OrderPaymentPage;
import com.raldevo.activities.NewPhoneNumberLogin;
import com.raldevo.activities.NotificationScreenActivity;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.controller.AppController;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.models.Astrologer;
import com.raldevo.models.LanguageModel;
import com.raldevo.presentation.base.BaseActivity;
import com.raldevo.activities.UserChatWindowActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hbb20.CountryCodePicker;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;

import com.raldevo.places.PlacesAdapter;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;

/**
 * The activity is its own click listener, comment-field text watcher and spinner listener, so
 * onClick, onTextChanged and onItemSelected tell their sources apart by view id; the language
 * spinner and the place fields use separate anonymous listeners set up in onCreate.
 */
public class ReportIntakeForm extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener {
    /**
     * Created in onCreate only when showPlaces is true; in the other modes it stays null and is
     * still passed to both PlacesAdapter instances.
     */
    PlacesClient placesClient;
    /**
     * birthLocation and partnerBirthLocation hold places-mode results, while astroApiLocation and
     * partnerAstroApiLocation hold results returned by the search screen. In those modes the
     * register button reads a null value as no valid place having been chosen.
     */
    public GoogleAddressModel birthLocation, partnerBirthLocation, astroApiLocation, partnerAstroApiLocation;
    private FirebaseAnalytics firebaseAnalytics;
    private Tracker analyticsTracker;
    private LinearLayout partnerDetailsOptionLayout;
    private EditText nameEditText, lastNameEditText, dobEditText, commentEditText, timeEditText, phoneEditText, birthCityEditText, birthStateEditText, birthCountryEditText;
    private TextInputLayout cityInputLayout, birthStateInputLayout, birthCountryInputLayout, partnerCityInputLayout, partnerStateInputLayout, partnerCountryInputLayout;
    private LinearLayout partnerDetailsLayout;
    private AppCompatAutoCompleteTextView placeAutoComplete, partnerPlaceAutoComplete;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private CheckBox partnerCheckBox;
    /**
     * Comes from the "type" intent extra; it is shown in the report type label, sent as userReport
     * and passed on as reportName to the payment page.
     */
    private String reportType;
    private AppCompatAutoCompleteTextView astroApiPlaceAutoComplete, partnerAstroApiPlaceAutoComplete;
    private TextView enterPartnerDetailsView, commentCountView, reportTypeView;
    private RadioGroup genderRadioGroup;
    private RadioButton maleRadioButton, femaleRadioButton, selectedGenderButton;
    private CountryCodePicker countryCodePicker;
    private EditText partnerNameEditText, partnerDobEditText, partnerTimeEditText, partnerBirthCityEditText,
            partnerBirthStateEditText, partnerBirthCountryEditText;
    private TextView registerButton;
    /**
     * Formatted date strings last produced by the date picker; the fields themselves are the
     * values read back at submit time.
     */
    private String dobText = "";
    private String partnerDobText = "";
    private Spinner maritalSpinner, languageSpinner;
    private ImageView messageIcon, notificationIcon;
    private EditText occupationEditText;
    private String gender = "";
    private String timeText;
    /**
     * Holds the last value formatted by setTimeText, for example "7:05 PM"; the partner's copy is
     * kept apart in partnerTimeValue.
     */
    private String timeValue = "";
    private String partnerTimeValue = "";
    /**
     * Either "own" or "partner", set by onClick just before a picker opens; the shared date and
     * time callbacks read it to choose which field gets the result and ignore the pick for any
     * other value.
     */
    private String birthPickerTarget = "";
    /**
     * Starts at 500 but onCreate overwrites it with the amount extra, so the submitted reportPrice
     * always equals the amount that was passed in.
     */
    private double reportPrice = 500;
    /**
     * -1 marks that no consultant id came with the intent; both submit methods then leave the
     * consultantId parameter out.
     */
    private long consultantId = -1;
    /**
     * Scratch calendar that receives each picked date before its year, month and day are copied
     * into birthDateCalendar and formatted.
     */
    private Calendar birthCalendar;
    /**
     * Kept in step with the picker by the change listener set in initViews; an empty value stops
     * the register checks in every mode.
     */
    private String countryCodeWithPlus = "";
    /**
     * hour and minute are shared by the own and partner time pickers and start at 0, so the first
     * dialog opens at midnight and later ones at the last time picked for either person.
     */
    private int hour;
    private int minute;
    /**
     * The 800 here never reaches the request, because onCreate replaces it with the "amount" extra
     * or 280 when that extra is missing.
     */
    private int amount = 800;
    private String consultantName = "";
    /**
     * Sets the date each date dialog opens on; onCreate starts it at 1 January 1990 and every pick
     * moves it, for both the own and the partner fields.
     */
    private Calendar birthDateCalendar;
    /**
     * The order of this list matters: loadReportDetails maps saved values to spinner positions 0
     * to 5 that assume the order filled in by initViews.
     */
    private List<String> maritalStatusOptions = new ArrayList<String>();
    /**
     * An empty string means the placeholder at position 0 is selected; only the plain-fields mode
     * refuses to submit in that state.
     */
    private String maritalStatus = "";
    /**
     * Stays 0 unless the wallet response carries an "amount"; it is handed to the payment page as
     * the "wallet" extra.
     */
    private double walletAmount = 0;
    private String appVersion;
    /**
     * Starts as the stored login id and is replaced by the server's userId once loadReportDetails
     * succeeds; both submit methods send this value.
     */
    private long userId;
    /**
     * Positions 0 to 17 are fixed by the order onCreate adds them: 0 is the placeholder and 17 is
     * the "others" entry that shows the free-text field.
     */
    private List<String> problemOptions = new ArrayList<String>();
    private Spinner problemSpinner;
    private EditText otherProblemEditText;
    /**
     * Set from the spinner label or the saved value, but at submit time position 0 forces it to
     * empty and position 17 replaces it with the free text.
     */
    private String problemArea = "";
    private String googleApiKey = "";
    /**
     * Read from preferences in onCreate; the value "Asia/Calcutta" locks the country code picker
     * in initViews and forces code 91 in loadReportDetails.
     */
    private String userTimeZone;
    /**
     * Wherever both flags are tested, showPlaces is checked first, so it wins when both extras are
     * true.
     */
    private Boolean showPlaces = false;
    private boolean atLocationApi = false;
    private boolean showPartnerDetails = false;
    /**
     * Mirrors the problem spinner's selected index; submitReport and submitReportFeedback use it
     * to tell the placeholder (0) and the free-text entry (17) apart.
     */
    private int problemPosition = 0;
    private PlacesAdapter placesAdapter, partnerPlacesAdapter;
    ArrayList<GoogleAddressModel> astroApiLocations = new ArrayList<>();
    /**
     * Shared by every time dialog: it stores the picked time in the fields, then lets setTimeText
     * format it and route it by birthPickerTarget.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            hour = hourOfDay;
            ReportIntakeForm.this.minute = minute;
            // Kept in unpadded 24-hour form, so 19:07 becomes "19:7"; the text shown in the form
            // comes from setTimeText instead.
            timeText = hour + ":" + ReportIntakeForm.this.minute;
            setTimeText(hour, ReportIntakeForm.this.minute);

        }
    };
    /**
     * Built in onCreate from the Retrofit instance on ApiEndPointInterface; the requests in this
     * class go through Volley rather than through it.
     */
    ApiEndPointInterface apiService;
    /**
     * The "userdetail" preferences, opened in onCreate before any request runs; they supply the
     * login id, token, email, version, time zone, Places key and saved birth coordinates.
     */
    private SharedPreferences userPrefs;
    private CleverTapAPI clevertapInstance;

    /**
     * Posts to the force-logout endpoint for the stored user id; when the server answers
     * "success", it shows the logout message and hands the preferences to AppUtils.logout.
     * onCreate calls it unconditionally on every creation, and failures or other statuses are
     * silently ignored.
     */
    private void logoutUser() {
        // A missing login id is sent as -1, because -1 is the preferences default.
        String url = AppConstants.FORCE_LOGOUT_URL + "?userId=" + userPrefs.getLong("id", -1);

        AppUtils.log("has gst", url);
        Request<String> request;
        request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject res = new JSONObject(response);
                        // The raw response goes to the log only in non-production builds.
                        if (!AppConstants.IS_PRODUCTION) {
                            Log.e("json", response);
                        }

                        // The status is compared without regard to case, so "SUCCESS" also counts;
                        // any other status leaves the user logged in with no message.
                        if (res.getString("status").equalsIgnoreCase("success")) {

                            AppUtils.showToast(ReportIntakeForm.this, getString(R.string.logout_message));
                            AppUtils.logout(userPrefs, ReportIntakeForm.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }


                }, error -> {

        }) {
            // Carries the headers every authenticated call in this class sends: the stored token,
            // user id, app and business ids, and the stored app version, with an empty string or
            // -1 when a value is missing.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + userPrefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", userPrefs.getString("app_version", ""));
                return headers;
            }
        };

        // A 60-second timeout with zero retries and a backoff multiplier of 1, so a slow or failed
        // call is given up after one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the answer languages offered by the consultant for this user and appends them behind
     * a "Select Answer Language" placeholder in the list bound to the language spinner. A failed
     * request leaves the list empty.
     */
    private void loadLanguages() {
        String url = AppConstants.CONSULTANT_LANGUAGES_URL + "?consultantId=" + consultantId +
                "&userId=" + userPrefs.getLong("id", -1);
        AppUtils.log("url", url);
        Request<String> request = new StringRequest(Request.Method.GET, url.trim(),
                response -> {
                    try {
                        JSONObject res = new JSONObject(response);
                        JSONArray dataJsonArray = res.getJSONArray("data");
                        List<LanguageModel> languageModels = new ArrayList<>();
                        LanguageModel language = new LanguageModel();
                        // The placeholder goes in at index 0 with id -1, which matches the spinner
                        // listener's i == 0 branch and the languageId == -1 check on the register
                        // button.
                        language.setLanguage("Select Answer Language");
                        language.setLanguageId(-1);
                        languageModels.add(0, language);
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            LanguageModel languageModel = new LanguageModel();
                            JSONObject jsonObject = dataJsonArray.getJSONObject(i);
                            // An entry without a languageId gets -1, so choosing it leaves
                            // languageId at -1 and the register checks reject it just as they
                            // reject the placeholder.
                            if (jsonObject.has("languageId") && !jsonObject.isNull("languageId"))
                                languageModel.setLanguageId(jsonObject.getLong("languageId"));
                            else
                                languageModel.setLanguageId(-1);
                            // A null or missing name leaves the model's language unset rather than
                            // failing the whole list.
                            if (jsonObject.has("language") && !jsonObject.isNull("language"))
                                languageModel.setLanguage(jsonObject.getString("language"));

                            languageModels.add(languageModel);
                        }
                        // The adapter was attached to the spinner in onCreate before this request
                        // was queued, so notifying it is enough to show the new rows; each call
                        // appends, it does not replace.
                        languageList.addAll(languageModels);
                        languageAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + userPrefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", userPrefs.getString("app_version", ""));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        AppController.getInstance().addToRequestQueue(request);
    }

    ArrayList<LanguageModel> languageList = new ArrayList<>();
    private ArrayAdapter<LanguageModel> languageAdapter;
    private long languageId = -1;

    /**
     * Resolves a Places prediction id into city, state, country and coordinates through the Place
     * Details web endpoint, stores them in birthLocation or partnerBirthLocation depending on
     * isPartner, and copies the names into the hidden city, state and country fields.
     */
    private void fetchPlaceDetails(String placeId, Boolean isPartner) {
        URL url = null;
        // The request asks for address_components and geometry only, the two parts this parser
        // reads.
        StringBuilder urlString = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json");
        urlString.append("?key=" + googleApiKey);
        urlString.append("&placeid=" + placeId);
        urlString.append("&fields=address_components,geometry");
        try {
            url = new URL(urlString.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Request<String> request = new StringRequest(Request.Method.GET, url.toString(),
                response -> {
                    if (!AppConstants.IS_PRODUCTION) {
                        Log.e("response", response.toString());
                    }
                    try {
                        // A fresh model replaces the target before parsing, so names from an
                        // earlier place never remain; if parsing throws midway, the target is left
                        // non-null but only partly filled.
                        if (!isPartner)
                            birthLocation = new GoogleAddressModel();
                        else
                            partnerBirthLocation = new GoogleAddressModel();
                        JSONObject res = new JSONObject(response);
                        JSONObject result = res.getJSONObject("result");
                        JSONArray addressComponents = result.getJSONArray("address_components");
                        for (int i = 0; i < addressComponents.length(); i++) {
                            JSONObject component = addressComponents.getJSONObject(i);
                            // Only the first entry of each component's "types" array is compared.
                            // For example, a component typed ["locality","political"] fills the
                            // city with its short_name, while one whose first type is anything
                            // else is skipped.
                            if (component.getJSONArray("types").getString(0).equalsIgnoreCase("locality")) {
                                if (!isPartner)
                                    birthLocation.setCity(component.getString("short_name"));
                                else
                                    partnerBirthLocation.setCity(component.getString("short_name"));
                            }
                            if (component.getJSONArray("types").getString(0).equalsIgnoreCase("administrative_area_level_1")) {
                                if (!isPartner)
                                    birthLocation.setState(component.getString("long_name"));
                                else
                                    partnerBirthLocation.setState(component.getString("long_name"));
                            }
                            if (component.getJSONArray("types").getString(0).equalsIgnoreCase("country")) {
                                if (!isPartner)
                                    birthLocation.setCountry(component.getString("long_name"));
                                else
                                    partnerBirthLocation.setCountry(component.getString("long_name"));
                            }
                        }
                        // The coordinates come from geometry.location; a response without them
                        // throws JSONException, leaving the model without lat and lon.
                        JSONObject geometry = result.getJSONObject("geometry");
                        JSONObject location = geometry.getJSONObject("location");
                        if (!isPartner) {
                            birthLocation.setLat(location.getDouble("lat"));
                            birthLocation.setLon(location.getDouble("lng"));
                        } else {
                            partnerBirthLocation.setLat(location.getDouble("lat"));
                            partnerBirthLocation.setLon(location.getDouble("lng"));

                        }
                        // Both blocks run whenever their model is non-null, so a partner lookup
                        // also rewrites the user's own city, state and country fields from
                        // birthLocation, and the reverse.
                        if (birthLocation != null) {
                            birthCityEditText.setText(birthLocation.getCity());
                            birthStateEditText.setText(birthLocation.getState());
                            birthCountryEditText.setText(birthLocation.getCountry());
                        }
                        if (partnerBirthLocation != null) {
                            partnerBirthCityEditText.setText(partnerBirthLocation.getCity());
                            partnerBirthStateEditText.setText(partnerBirthLocation.getState());
                            partnerBirthCountryEditText.setText(partnerBirthLocation.getCountry());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only app, business and version headers are sent here, since this request goes to
                // the Google endpoint rather than the app's own server.
                Map<String, String> headers = new HashMap<>();
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", userPrefs.getString("app_version", ""));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        AppController.getInstance().addToRequestQueue(request);


    }

    /**
     * Shows a loader and reads the user's wallet balance into walletAmount; the loader is
     * dismissed on success, on a parse error and on a network error. onCreate calls it only when a
     * login id is stored.
     */
    private void fetchWalletAmount() {
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            // The id and both page values are URL-encoded; pageNo and pageSize are both 0. UTF-8
            // is always supported, so the empty catch is not reached in practice.
            url = AppConstants.WALLET_URL + "?userId=" + URLEncoder.encode(
                    "" + userPrefs.getLong("id", -1), "UTF-8") + "&pageNo="
                    + URLEncoder.encode("0", "UTF-8") + "&pageSize=" + URLEncoder.encode("0", "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        AppUtils.log("url", url);
        Request<String> request = new StringRequest(Request.Method.GET, url.trim(),
                response -> {
                    LoaderUtil.dismiss();

                    try {
                        JSONObject res = new JSONObject(response);


                        // The balance is taken only when "amount" is present and not null;
                        // otherwise walletAmount keeps its earlier value, which starts at 0.
                        if (res.has("amount") && !res.isNull("amount")) {
                            if (res.has("amount") && !res.isNull("amount"))
                                walletAmount = res.getDouble("amount");
                            else
                                walletAmount = 0;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoaderUtil.dismiss();

                    }

                }, error -> LoaderUtil.dismiss()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + userPrefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", userPrefs.getString("app_version", ""));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Loads the user's saved report details and fills the form: name, phone, gender, birth date
     * and time, birth place, partner details, comment, occupation, marital status, problem area
     * and, depending on the mode, coordinates. It ends by replacing userId with the server's
     * value. A missing required key throws JSONException, which skips every field after it,
     * including userId.
     */
    private void loadReportDetails() {
        LoaderUtil.show(this, getResources().getString(R.string.loading_dialogue));
        // type=REPORT asks for the details kept for report orders.
        String url = AppConstants.USER_DETAILS_URL + "?userId=" + userPrefs.getLong("id", -1) + "&type=REPORT";
        AppUtils.log("url", url);
        Request<String> request = new StringRequest(Request.Method.GET, url.trim(),
                response -> {
                    LoaderUtil.dismiss();
                    try {
                        Log.e("report details", response.toString());
                        JSONObject res = new JSONObject(response);
                        if (res.getString("status").equalsIgnoreCase("success")) {
                            // "data" arrives as a JSON string, so it is parsed a second time into
                            // an object.
                            JSONObject data = new JSONObject(res.getString("data"));
                            if (data.has("name") && !data.isNull("name"))
                                nameEditText.setText(data.getString("name"));
                            else
                                nameEditText.setText("");
                            if (data.has("lastName") && !data.isNull("lastName"))
                                lastNameEditText.setText(data.getString("lastName"));
                            else
                                lastNameEditText.setText("");
                            // Users in the "Asia/Calcutta" zone always get code 91; others get the
                            // saved code and the picker is disabled. When no code is saved, 91 is
                            // used whatever the zone.
                            if (data.has("countrycode") && !data.isNull("countrycode")) {
                                if (userTimeZone.equalsIgnoreCase("Asia/Calcutta"))
                                    countryCodePicker.setCountryForPhoneCode(91);
                                else {
                                    countryCodePicker.setCountryForPhoneCode(Integer.parseInt(data.getString("countrycode")));
                                    countryCodePicker.setEnabled(false);
                                }
                            } else
                                countryCodePicker.setCountryForPhoneCode(91);
                            if (data.has("mobile") && !data.isNull("mobile"))
                                phoneEditText.setText(data.getString("mobile"));
                            else
                                phoneEditText.setText("");
                            if (data.has("gender") && !data.isNull("gender"))
                                gender = data.getString("gender");
                            else
                                gender = "";
                            // performClick checks the radio button as a tap would, so
                            // genderRadioGroup later reports it to the register checks and the
                            // submit methods; an unknown or empty gender leaves both unchecked.
                            if (gender.equalsIgnoreCase("male"))
                                maleRadioButton.performClick();
                            else if (gender.equalsIgnoreCase("female"))
                                femaleRadioButton.performClick();
                            // The saved dob is "date,time". For example, "05-March-1990,7:05 PM"
                            // splits into two parts that fill both fields, while "05-March-1990,"
                            // drops its trailing empty part and fills only the date.
                            List<String> dobSplit = Arrays.asList(data.getString("dob").split(","));
                            if (dobSplit.size() > 0)
                                dobEditText.setText(dobSplit.get(0));
                            if (dobSplit.size() == 2)
                                timeEditText.setText(dobSplit.get(1));
                            // Mirrors the way the submit methods join city, optional state and
                            // country. "A,B,C" fills city, state and country; "A,C" fills city and
                            // country; "A" fills only the city.
                            List<String> pobArray = Arrays.asList(data.getString("placeOfBirth").split(","));
                            if (pobArray.size() > 2) {
                                birthCityEditText.setText(pobArray.get(0));
                                birthStateEditText.setText(pobArray.get(1));
                                birthCountryEditText.setText(pobArray.get(2));
                            } else if (pobArray.size() == 2) {
                                birthCityEditText.setText(pobArray.get(0));
                                birthCountryEditText.setText(pobArray.get(1));
                            } else if (pobArray.size() == 1) {
                                birthCityEditText.setText(pobArray.get(0));
                            }
                            // An empty or missing partner name clears the field; both branches end
                            // with the same result for an empty string.
                            if (data.has("partnername") && !data.isNull("partnername")) {
                                if (data.getString("partnername").equalsIgnoreCase(""))
                                    partnerNameEditText.setText("");
                                else
                                    partnerNameEditText.setText(data.getString("partnername"));
                            } else
                                partnerNameEditText.setText("");
                            // An empty saved partner date leaves whatever the field already holds;
                            // only a missing or null key clears it.
                            if (data.has("partnerdob") && !data.isNull("partnerdob")) {
                                if (!data.getString("partnerdob").equalsIgnoreCase(""))
                                    partnerDobEditText.setText(data.getString("partnerdob"));
                            } else {
                                partnerDobEditText.setText("");
                            }
                            if (data.has("partnertimeofbirth") && !data.isNull("partnertimeofbirth")) {
                                if (!data.getString("partnertimeofbirth").equalsIgnoreCase(""))
                                    partnerTimeEditText.setText(data.getString("partnertimeofbirth"));
                            }
                            // Unlike the partner name and date, partnerplaceofbirth is read with
                            // getString without a has check, so its absence ends the fill here.
                            // Parts are mapped as for the user's own place.
                            List<String> ppobArray = Arrays.asList(data.getString("partnerplaceofbirth").split(","));
                            if (ppobArray.size() > 2) {
                                partnerBirthCityEditText.setText(ppobArray.get(0));
                                partnerBirthStateEditText.setText(ppobArray.get(1));
                                partnerBirthCountryEditText.setText(ppobArray.get(2));
                            } else if (ppobArray.size() == 2) {
                                partnerBirthCityEditText.setText(ppobArray.get(0));
                                partnerBirthCountryEditText.setText(ppobArray.get(1));
                            } else if (ppobArray.size() == 1) {
                                partnerBirthCityEditText.setText(ppobArray.get(0));
                            }
                            // The comment is shown without the language note appended by the
                            // server. Each replace starts from the original text, so when both
                            // notes are present only the Hindi one is removed.
                            if (data.has("comment") && !data.isNull("comment")) {
                                commentEditText.setText(data.getString("comment"));
                                if (data.getString("comment").contains("(Please answer in English)"))
                                    commentEditText.setText(data.getString("comment").replace("(Please answer in English)", ""));
                                if (data.getString("comment").contains("(Please answer in Hindi)"))
                                    commentEditText.setText(data.getString("comment").replace("(Please answer in Hindi)", ""));
                            }
                            if (data.has("occupation") && !data.isNull("occupation"))
                                occupationEditText.setText(data.getString("occupation"));
                            // "maritialStatus" is the key the server uses, and submit sends it
                            // under the same spelling.
                            if (data.has("maritialStatus") && !data.isNull("maritialStatus"))
                                maritalStatus = data.getString("maritialStatus");
                            // Positions 1 to 5 follow maritalStatusOptions in initViews. An
                            // unrecognised value keeps the current selection, and the spinner's
                            // selection listener then overwrites maritalStatus with the label it
                            // shows.
                            if (maritalStatus.equalsIgnoreCase(""))
                                maritalSpinner.setSelection(0);
                            else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.single_drop_down))) {
                                maritalSpinner.setSelection(1);
                            } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.married_drop_down))) {
                                maritalSpinner.setSelection(2);
                            } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.divorced_drop_down))) {
                                maritalSpinner.setSelection(3);
                            } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.separated_drop_down))) {
                                maritalSpinner.setSelection(4);
                            } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.widowed_drop_down))) {
                                maritalSpinner.setSelection(5);
                            }
                            if (data.has("problemarea") && !data.isNull("problemarea"))
                                problemArea = data.getString("problemarea");
                            // Positions 1 to 17 follow problemOptions in onCreate. For example, a
                            // saved value equal to the marriage label selects position 2.
                            if (problemArea.equalsIgnoreCase(""))
                                problemSpinner.setSelection(0);
                            else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.carrer_and_business_drop_down))) {
                                problemSpinner.setSelection(1);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.marriage_drop_down))) {
                                problemSpinner.setSelection(2);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.love_and_relationship_drop_down))) {
                                problemSpinner.setSelection(3);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.wealth_and_property_drop_down))) {
                                problemSpinner.setSelection(4);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.education_drop_down))) {
                                problemSpinner.setSelection(5);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.legal_matters_drop_down))) {
                                problemSpinner.setSelection(6);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.child_name_consultation_drop_down))) {
                                problemSpinner.setSelection(7);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.business_name_consultation_drop_down))) {
                                problemSpinner.setSelection(8);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.gem_stone_consultation_drop_down))) {
                                problemSpinner.setSelection(9);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.commodity_trading_consultation_drop_down))) {
                                problemSpinner.setSelection(10);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.match_making_drop_down))) {
                                problemSpinner.setSelection(11);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.birth_time_rectification_drop_down))) {
                                problemSpinner.setSelection(12);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.name_correction_consultation_drop_down))) {
                                problemSpinner.setSelection(13);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.travel_abroad_consultation_drop_down))) {
                                problemSpinner.setSelection(14);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.remedy_consultation_drop_down))) {
                                problemSpinner.setSelection(15);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.health_consultation_drop_down))) {
                                problemSpinner.setSelection(16);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.others_drop_down))) {
                                problemSpinner.setSelection(17);
                            } else {
                                // Free text that matches no label is treated as the "others"
                                // choice: it goes into the free-text field and position 17 is
                                // selected, which is where submit reads problemArea back from that
                                // field.
                                otherProblemEditText.setText(problemArea);
                                problemSpinner.setSelection(17);
                            }
                            // In places mode the address is set before birthLocation is rebuilt.
                            // Setting the text fires the autocomplete watcher, which nulls
                            // birthLocation and clears the city, state and country fields filled
                            // above.
                            if (showPlaces) {
                                if (data.has("address") && !data.isNull("address"))
                                    placeAutoComplete.setText(data.getString("address"));
                                if (data.has("partnerAddress") && !data.isNull("partnerAddress"))
                                    partnerPlaceAutoComplete.setText(data.getString("partnerAddress"));
                                // Coordinates of exactly 0 count as absent; without both,
                                // birthLocation stays null and the register button asks for a
                                // valid place.
                                if (data.has("lat") && !data.isNull("lat") && data.has("lon") && !data.isNull("lon")
                                        && data.getDouble("lat") != 0 && data.getDouble("lon") != 0) {
                                    birthLocation = new GoogleAddressModel();
                                    birthLocation.setLat(data.getDouble("lat"));
                                    birthLocation.setLon(data.getDouble("lon"));
                                }
                                // partnerBirthLocation is always recreated here, even with no
                                // saved partner coordinates, so it is non-null from this point on
                                // in places mode.
                                partnerBirthLocation = new GoogleAddressModel();
                                if (data.has("partnerLat") && !data.isNull("partnerLat"))
                                    partnerBirthLocation.setLat(data.getDouble("partnerLat"));
                                if (data.has("partnerLon") && !data.isNull("partnerLon")) {
                                    partnerBirthLocation.setLon(data.getDouble("partnerLon"));
                                }
                            } else if (atLocationApi) {
                                double lat = 0;
                                double lon = 0;
                                if (data.has("lat") && !data.isNull("lat") && data.has("lon") && !data.isNull("lon")
                                        && data.getDouble("lat") != 0 && data.getDouble("lon") != 0) {

                                    lat = data.getDouble("lat");
                                    lon = data.getDouble("lon");

                                }
                                if (lat != 0 && lon != 0) {
                                    if (data.has("address") && !data.isNull("address")) {
                                        astroApiPlaceAutoComplete.setText(data.getString("address"));
                                        astroApiLocation = new GoogleAddressModel();
                                        astroApiLocation.setLat(data.getDouble("lat"));
                                        astroApiLocation.setLon(data.getDouble("lon"));
                                    }
                                }

                                // Partner coordinates follow the same rule: both must be non-zero
                                // and a partner address present before partnerAstroApiLocation is
                                // set.
                                double partnerLat = 0;
                                double partnerLon = 0;
                                if (data.has("partnerLat") && !data.isNull("partnerLat")) {

                                    partnerLat = data.getDouble("partnerLat");
                                }

                                if (data.has("partnerLon") && !data.isNull("partnerLon")) {

                                    partnerLon = data.getDouble("partnerLon");
                                }

                                if (partnerLat != 0 && partnerLon != 0) {
                                    if (data.has("partnerAddress") && !data.isNull("partnerAddress")) {
                                        partnerAstroApiPlaceAutoComplete.setText(data.getString("partnerAddress"));
                                        partnerAstroApiLocation = new GoogleAddressModel();
                                        partnerAstroApiLocation.setLat(data.getDouble("partnerLat"));
                                        partnerAstroApiLocation.setLon(data.getDouble("partnerLon"));
                                    }
                                }
                            }
                            // A missing userId throws here after the form is filled, leaving
                            // userId at its stored value.
                            userId = data.getLong("userId");
                        } else {
                            // A non-success status only shows a toast; the form keeps whatever the
                            // user has typed.
                            LoaderUtil.dismiss();
                            AppUtils.showToast(ReportIntakeForm.this, "Something went wrong");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoaderUtil.dismiss();
                    }

                }, error -> {
            LoaderUtil.dismiss();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + userPrefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", userPrefs.getString("app_version", ""));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Binds the form views, sets up the toolbar, country code picker and marital spinner, and
     * shows the place inputs of the active mode. It must run after onCreate has opened userPrefs,
     * set userTimeZone and the mode flags, and found the place fields and input layouts it
     * toggles; onCreate calls it before the language spinner exists.
     */
    private void initViews() {
        dobEditText = (EditText) findViewById(R.id.dobET);
        commentEditText = (EditText) findViewById(R.id.commentET);
        timeEditText = (EditText) findViewById(R.id.TimeBirthET);
        birthCityEditText = (EditText) findViewById(R.id.city_name);
        birthStateEditText = findViewById(R.id.state_name);
        birthCountryEditText = findViewById(R.id.country_name);
        nameEditText = (EditText) findViewById(R.id.nameET);
        lastNameEditText = findViewById(R.id.lastnameET);
        phoneEditText = (EditText) findViewById(R.id.phoneET);
        dobEditText.setOnClickListener(this);
        timeEditText.setOnClickListener(this);

        partnerNameEditText = (EditText) findViewById(R.id.partneNnameET);
        partnerDobEditText = (EditText) findViewById(R.id.pdobET);
        partnerTimeEditText = (EditText) findViewById(R.id.pTimeBirthET);
        partnerBirthCityEditText = findViewById(R.id.pcity_name);
        partnerBirthStateEditText = findViewById(R.id.pstate_name);
        partnerBirthCountryEditText = findViewById(R.id.pcountry_name);
        partnerDobEditText.setOnClickListener(this);
        partnerTimeEditText.setOnClickListener(this);
        partnerDetailsOptionLayout = (LinearLayout) findViewById(R.id.partner_details_option);
        partnerCheckBox = (CheckBox) findViewById(R.id.partner_details_checkbox);
        partnerCheckBox.setOnClickListener(this);
        commentCountView = (TextView) findViewById(R.id.comment_count);
        commentEditText.addTextChangedListener(this);
        messageIcon = (ImageView) findViewById(R.id.message_iv);
        messageIcon.setVisibility(View.VISIBLE);
        messageIcon.setOnClickListener(this);
        notificationIcon = (ImageView) findViewById(R.id.notification_iv);
        notificationIcon.setVisibility(View.GONE);
        notificationIcon.setOnClickListener(this);
        // The counter starts at 0/400 and is updated by onTextChanged as the comment changes.
        commentCountView.setText("0/400");
        // Only the scratch calendar is created here; birthDateCalendar was already set up in
        // onCreate.
        birthCalendar = Calendar.getInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title view replaces the default title, and the home arrow leads to
        // onOptionsItemSelected, which goes through onBackPressed.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        reportTypeView = (TextView) findViewById(R.id.report_type);
        reportTypeView.setText(reportType);
        toolbarTitle.setText(getResources().getString(R.string.report_intake_form_heading));
        registerButton = (TextView) findViewById(R.id.registrationBtn);
        registerButton.setOnClickListener(this);
        // The "@astrologerName" token in the label is replaced with the consultant name from the
        // intent.
        registerButton.setText(getResources().getString(R.string.ask_rport).replaceAll("@astrologerName", consultantName));
        genderRadioGroup = (RadioGroup) findViewById(R.id.radioSex);
        partnerDetailsLayout = (LinearLayout) findViewById(R.id.partner_details_ll);
        maleRadioButton = (RadioButton) findViewById(R.id.radioMale);
        maleRadioButton.setOnClickListener(this);
        femaleRadioButton = (RadioButton) findViewById(R.id.radioFemale);
        femaleRadioButton.setOnClickListener(this);

        countryCodePicker = (CountryCodePicker) findViewById(R.id.country_code_picker);

        // Users in the "Asia/Calcutta" zone cannot open the picker or see its arrow, which keeps
        // them on the code that loadReportDetails forces to 91.
        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta")) {
            countryCodePicker.showArrow(false);
            countryCodePicker.setCcpClickable(false);
        } else {
            countryCodePicker.setCcpClickable(true);
            countryCodePicker.showArrow(true);
        }

        // The initial code is read once here; after that only the change listener below updates
        // it.
        countryCodeWithPlus = countryCodePicker.getSelectedCountryCodeWithPlus();
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCodeWithPlus = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });

        // Index 0 is the placeholder that onItemSelected maps to an empty maritalStatus.
        maritalStatusOptions.add(getResources().getString(R.string.select_martial_status_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.single_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.married_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.divorced_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.separated_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.widowed_drop_down));
        maritalSpinner = (Spinner) findViewById(R.id.marital_spinner);
        occupationEditText = (EditText) findViewById(R.id.occupationET);
        maritalSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, maritalStatusOptions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maritalSpinner.setAdapter(dataAdapter);

        // The partner checkbox row is shown only when the "isShowPartner" extra was true;
        // otherwise partner details can be reached only through the enter-partner-details label.
        if (showPartnerDetails)
            partnerDetailsOptionLayout.setVisibility(View.VISIBLE);
        else
            partnerDetailsOptionLayout.setVisibility(View.GONE);

        // Places mode shows the autocomplete in place of the three text fields, search-screen mode
        // shows the field that opens the search screen, and plain mode shows city, state and
        // country.
        if (showPlaces) {
            placeAutoComplete.setVisibility(View.VISIBLE);
            cityInputLayout.setVisibility(View.GONE);
            birthStateInputLayout.setVisibility(View.GONE);
            birthCountryInputLayout.setVisibility(View.GONE);
        }
        else if (atLocationApi) {
            placeAutoComplete.setVisibility(View.GONE);
            cityInputLayout.setVisibility(View.GONE);
            birthStateInputLayout.setVisibility(View.GONE);
            birthCountryInputLayout.setVisibility(View.GONE);
            astroApiPlaceAutoComplete.setVisibility(View.VISIBLE);
        }  else {
            placeAutoComplete.setVisibility(View.GONE);
            cityInputLayout.setVisibility(View.VISIBLE);
            birthStateInputLayout.setVisibility(View.VISIBLE);
            birthCountryInputLayout.setVisibility(View.VISIBLE);
        }

        // In places mode a birthLocation is assembled from the text fields and saved preference
        // coordinates, so a returning user can pass the register check without picking again. It
        // reads the fields before loadReportDetails has filled them, and that method's address
        // setText later nulls it through the watcher.
        if (showPlaces && !birthCityEditText.getText().toString().trim().isEmpty()) {
            birthLocation = new GoogleAddressModel();
            birthLocation.setCity(birthCityEditText.getText().toString().trim());
        }
        if (showPlaces && !birthStateEditText.getText().toString().trim().isEmpty()) {
            if (birthLocation == null)
                birthLocation = new GoogleAddressModel();
            birthLocation.setState(birthStateEditText.getText().toString().trim());
        }
        if (showPlaces && !birthCountryEditText.getText().toString().trim().isEmpty()) {
            if (birthLocation == null)
                birthLocation = new GoogleAddressModel();
            birthLocation.setCountry(birthCountryEditText.getText().toString().trim());
        }
        if (showPlaces) {
            // A missing, blank or literal "null" value becomes "0.0", and 0 is treated as no
            // coordinate, so only a non-zero value creates or updates birthLocation.
            String pobLat = userPrefs.getString("USER_POB_LAT", "0.0");
            if (pobLat == null || pobLat.trim().isEmpty() || pobLat.trim().equalsIgnoreCase("null"))
                pobLat = "0.0";
            if (Double.parseDouble(pobLat) != 0) {
                if (birthLocation == null)
                    birthLocation = new GoogleAddressModel();
                birthLocation.setLat(Double.parseDouble(pobLat));
            }
            String pobLon = userPrefs.getString("USER_POB_LON", "0.0");
            if (pobLon == null || pobLon.trim().isEmpty() || pobLon.trim().equalsIgnoreCase("null"))
                pobLon = "0.0";
            if (Double.parseDouble(pobLon) != 0) {
                if (birthLocation == null)
                    birthLocation = new GoogleAddressModel();

                birthLocation.setLon(Double.parseDouble(pobLon));
            }
        }
        // The partner's location is assembled the same way, from the partner fields and the saved
        // partner coordinates.
        if (showPlaces && !partnerBirthCityEditText.getText().toString().trim().isEmpty()) {
            partnerBirthLocation = new GoogleAddressModel();
            partnerBirthLocation.setCity(partnerBirthCityEditText.getText().toString().trim());
        }
        if (showPlaces && !partnerBirthStateEditText.getText().toString().trim().isEmpty()) {
            if (partnerBirthLocation == null)
                partnerBirthLocation = new GoogleAddressModel();
            partnerBirthLocation.setState(partnerBirthStateEditText.getText().toString().trim());
        }
        if (showPlaces && !partnerBirthCountryEditText.getText().toString().trim().isEmpty()) {
            if (partnerBirthLocation == null)
                partnerBirthLocation = new GoogleAddressModel();
            partnerBirthLocation.setCountry(partnerBirthCountryEditText.getText().toString().trim());
        }
        if (showPlaces) {
            String pobLat = userPrefs.getString("USER_PARTNER_POB_LAT", "0.0");
            if (pobLat == null || pobLat.trim().isEmpty() || pobLat.trim().equalsIgnoreCase("null"))
                pobLat = "0.0";
            if (Double.parseDouble(pobLat) != 0) {
                if (partnerBirthLocation == null)
                    partnerBirthLocation = new GoogleAddressModel();
                partnerBirthLocation.setLat(Double.parseDouble(pobLat));
            }
            String pobLon = userPrefs.getString("USER_PARTNER_POB_LON", "0.0");
            if (pobLon == null || pobLon.trim().isEmpty() || pobLon.trim().equalsIgnoreCase("null"))
                pobLon = "0.0";
            if (Double.parseDouble(pobLon) != 0) {
                if (partnerBirthLocation == null)
                    partnerBirthLocation = new GoogleAddressModel();
                partnerBirthLocation.setLon(Double.parseDouble(pobLon));
            }
        }

    }

    /**
     * Shows a loader and posts the whole form to the report endpoint. On "success" it records
     * analytics events and opens the payment page with the new order id, consultant, price, wallet
     * balance and language; on any other status it shows the server's "reason". Only the confirm
     * button of the preview dialog calls it.
     */
    private void submitReport() {
        LoaderUtil.show(this, getResources().getString(R.string.loading_dialogue));

        String url = AppConstants.REPORT_REQUEST_URL;


        AppUtils.log("url", url);
        Log.e("dskj", url);
        Request<String> feedbackRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        AppUtils.log("response", response);
                        Log.e("ds", response);
                        JSONObject res = new JSONObject(response);
                        // Any status other than "success" falls to the else branch; a response
                        // without "status" throws JSONException and shows nothing.
                        if (res.getString("status").equalsIgnoreCase("success")) {

                            // The same start-of-service event is sent to three analytics back
                            // ends, with the event name underscored for Firebase and CleverTap.
                            AppUtils.trackEvent(
                                    ReportIntakeForm.this,
                                    "Report",
                                    "Start Service"
                            );

                            AppUtils.trackFirebaseEvent(
                                    firebaseAnalytics,
                                    ReportIntakeForm.this,
                                    "Report",
                                    "Start_Service"
                            );

                            AppUtils.trackCleverTapEvent(clevertapInstance, ReportIntakeForm.this, "Report", "Start_Service");

                            // The price passed on is the "amount" extra, also sent as reportPrice.
                            Astrologer astrologer = new Astrologer();
                            astrologer.setId(consultantId);
                            astrologer.setPrice(amount);
                            List<Astrologer> astrologerList = new ArrayList<>();
                            astrologerList.add(astrologer);
                            // The order id comes from a "data" field that holds a JSON string, so
                            // it is parsed again; a missing "id" throws, and the payment page does
                            // not open.
                            JSONObject dataJsonObject = new JSONObject(res.getString("data"));
                            Intent intent = new Intent(ReportIntakeForm.this, OrderPaymentPage.class);
                            intent.putExtra("order_id", dataJsonObject.getLong("id"));
                            intent.putExtra("consultant_id", consultantId);
                            intent.putExtra("selectedAstrologerList", (ArrayList<Astrologer>) astrologerList);
                            intent.putExtra("reportName", reportType);
                            // The amount travels as a double to match the extra's type;
                            // walletAmount is whatever fetchWalletAmount managed to load, possibly
                            // 0.
                            intent.putExtra("amount", (double) amount);
                            intent.putExtra("wallet", walletAmount);
                            intent.putExtra("language", languageId);
                            intent.putExtra("from", AppConstants.REPORT_SOURCE);
                            startActivity(intent);

                        } else {
                            AppUtils.showToast(ReportIntakeForm.this, res.getString("reason"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The loader is dismissed after success, after a failure status and after a
                    // parse error alike; the network error handler below dismisses it as well.
                    LoaderUtil.dismiss();
                }, error -> {
            LoaderUtil.dismiss();
        }
        ) {
            // Sends the same authenticated headers as the other calls to the app's server.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + userPrefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", userPrefs.getString("app_version", ""));
                return headers;
            }

            // Volley calls this when it builds the request body, so the form is read at send time
            // rather than when submitReport is called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // getCheckedRadioButtonId returns -1 when nothing is checked, which sends an empty
                // gender; otherwise the checked button's label is sent.
                int selectedId = genderRadioGroup.getCheckedRadioButtonId();
                if (selectedId <= 0)
                    gender = "";
                else {
                    selectedGenderButton = (RadioButton) findViewById(selectedId);
                    gender = selectedGenderButton.getText().toString();
                }
                params.put("isToGiveFeedback", "true");
                params.put("userId", "" + userId);
                // Only the single selected language id is sent, as a string; -1 cannot reach here
                // because the register checks reject it.
                params.put("languageIds", "" + languageId);

                params.put("name", nameEditText.getText().toString());

                params.put("lastName", lastNameEditText.getText().toString());

                params.put("mobile", phoneEditText.getText().toString());

                params.put("countrycode", countryCodeWithPlus);
                params.put("email", userPrefs.getString("email", ""));
                // Joins date and time with a comma, for example "05-March-1990,7:05 PM", the form
                // loadReportDetails splits again.
                params.put("dob", dobEditText.getText().toString().trim() + "," + timeEditText.getText().toString().trim());
                params.put("gender", gender);
                String pob;
                // The state is added only when non-empty, but the country always is. For example,
                // city "A", state "" and country "C" give "A,C", and with state "B" they give
                // "A,B,C".
                pob = birthCityEditText.getText().toString();
                if (!birthStateEditText.getText().toString().equalsIgnoreCase("")) {
                    pob = pob + "," + birthStateEditText.getText().toString();
                }
                pob = pob + "," + birthCountryEditText.getText().toString();
                params.put("placeOfBirth", pob);
                // Coordinates come from the active mode's model and go out as empty strings when
                // it or its value is null; plain mode sends no lat or lon at all.
                if (showPlaces) {
                    if (birthLocation != null && birthLocation.getLat() != null)
                        params.put("lat", "" + birthLocation.getLat());
                    else
                        params.put("lat", "");
                    if (birthLocation != null && birthLocation.getLon() != null)
                        params.put("lon", "" + birthLocation.getLon());
                    else
                        params.put("lon", "");
                    params.put("address", placeAutoComplete.getText().toString().trim());
                } else if (atLocationApi) {
                    if (astroApiLocation != null && astroApiLocation.getLat() != null)
                        params.put("lat", "" + astroApiLocation.getLat());
                    else
                        params.put("lat", "");
                    if (astroApiLocation != null && astroApiLocation.getLon() != null)
                        params.put("lon", "" + astroApiLocation.getLon());
                    else
                        params.put("lon", "");
                    params.put("address", astroApiPlaceAutoComplete.getText().toString().trim());
                    // In search-screen mode placeOfBirth is replaced by the search field's text,
                    // so the joined city and country above are not sent.
                    params.put("placeOfBirth", astroApiPlaceAutoComplete.getText().toString().trim());
                } else {
                    params.put("address", pob);
                }

                params.put("timezoneid", userTimeZone);
                params.put("reportPrice", "" + reportPrice);
                // Partner fields are sent only when the checkbox is ticked; otherwise every
                // partner key is sent empty so the server gets no stale partner data.
                if (partnerCheckBox.isChecked()) {
                    params.put("partnername", partnerNameEditText.getText().toString());
                    params.put("partnerdob", partnerDobEditText.getText().toString().trim());
                    params.put("partnertimeofbirth", partnerTimeEditText.getText().toString().trim());
                    // Separators are added even when the earlier parts are empty. For example,
                    // city "" and state "" with country "C" give ",C".
                    String ppob = "";
                    if (!partnerBirthCityEditText.getText().toString().equalsIgnoreCase("")) {
                        ppob = ppob + partnerBirthCityEditText.getText().toString();
                    }
                    if (!partnerBirthStateEditText.getText().toString().equalsIgnoreCase("")) {
                        ppob = ppob + "," + partnerBirthStateEditText.getText().toString();
                    }
                    if (!partnerBirthCountryEditText.getText().toString().equalsIgnoreCase("")) {
                        ppob = ppob + "," + partnerBirthCountryEditText.getText().toString();
                    }
                    params.put("partnerplaceofbirth", ppob);
                    // In places and search-screen modes the joined partner place is replaced by
                    // the matching place field's text.
                    if (showPlaces) {
                        params.put("partnerplaceofbirth", partnerPlaceAutoComplete.getText().toString().trim());
                        params.put("partnerAddress", partnerPlaceAutoComplete.getText().toString().trim());
                        if (partnerBirthLocation != null && partnerBirthLocation.getLon() != null)
                            params.put("partnerLon", "" + partnerBirthLocation.getLon());
                        else
                            params.put("partnerLon", "");
                        if (partnerBirthLocation != null && partnerBirthLocation.getLat() != null)
                            params.put("partnerLat", "" + partnerBirthLocation.getLat());
                        else
                            params.put("partnerLat", "");
                    } else if (atLocationApi) {
                        params.put("partnerplaceofbirth", partnerAstroApiPlaceAutoComplete.getText().toString().trim());
                        params.put("partnerAddress", partnerAstroApiPlaceAutoComplete.getText().toString().trim());
                        if (partnerAstroApiLocation != null && partnerAstroApiLocation.getLon() != null)
                            params.put("partnerLon", "" + partnerAstroApiLocation.getLon());
                        else
                            params.put("partnerLon", "");
                        if (partnerAstroApiLocation != null && partnerAstroApiLocation.getLat() != null)
                            params.put("partnerLat", "" + partnerAstroApiLocation.getLat());
                        else
                            params.put("partnerLat", "");
                    } else {
                        params.put("partnerAddress", ppob);
                    }

                } else {
                    params.put("partnername", "");
                    params.put("partnerdob", "");
                    params.put("partnertimeofbirth", "");
                    params.put("partnerplaceofbirth", "");
                    params.put("partnerAddress", "");
                    params.put("partnerLat", "");
                    params.put("partnerLon", "");
                }


                params.put("userReport", reportType);
                params.put("comment", commentEditText.getText().toString().trim());
                // The placeholder sends an empty area, position 17 sends the free text, and any
                // other position sends the spinner label stored by onItemSelected.
                if (problemPosition == 0)
                    problemArea = "";
                else if (problemPosition == 17)
                    problemArea = otherProblemEditText.getText().toString();
                params.put("problemarea", problemArea);
                // This request names the version appVersionUser, while submitReportFeedback sends
                // it as version.
                params.put("appVersionUser", appVersion);
                params.put("deviceType", "ANDROID");
                params.put("appId", "" + AppConstants.APP_ID);
                // The consultant is sent only when a real id came with the intent.
                if (consultantId != -1)
                    params.put("consultantId", "" + consultantId);
                params.put("maritialStatus", maritalStatus);
                params.put("occupation", occupationEditText.getText().toString().trim());
                // Parameters go to the log only outside production.
                if (!AppConstants.IS_PRODUCTION) {
                    Log.e("param", params.toString());
                }
                return params;
            }
        };

        // No retries, so a POST that times out is sent only once and the server receives the
        // request at most once.
        feedbackRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        AppController.getInstance().addToRequestQueue(feedbackRequest);
    }

    /**
     * Posts the current form to the same report endpoint as submitReport, with empty response and
     * error handlers and no loader, and is called from onBackPressed when the user leaves. Unlike
     * submitReport, it sends no languageIds and keeps the previous gender value when no radio
     * button is checked.
     */
    private void submitReportFeedback() {
        String url = AppConstants.REPORT_REQUEST_URL;
        AppUtils.log("url", url);
        Request<String> feedbackRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                }, error -> {
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + userPrefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", userPrefs.getString("app_version", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                int selectedId = genderRadioGroup.getCheckedRadioButtonId();
                // With no button checked, gender keeps whatever it last held, such as the value
                // loaded by loadReportDetails.
                if (selectedId > 0) {
                    selectedGenderButton = (RadioButton) findViewById(selectedId);
                    gender = selectedGenderButton.getText().toString();
                }

                params.put("isToGiveFeedback", "true");
                params.put("userId", "" + userId);

                params.put("name", nameEditText.getText().toString());

                params.put("lastName", lastNameEditText.getText().toString());

                params.put("mobile", phoneEditText.getText().toString());

                params.put("countrycode", countryCodeWithPlus);

                params.put("email", userPrefs.getString("email", ""));
                params.put("dob", dobEditText.getText().toString().trim() + "," + timeEditText.getText().toString().trim());
                params.put("gender", gender);
                String pob;
                pob = birthCityEditText.getText().toString();
                if (!birthStateEditText.getText().toString().equalsIgnoreCase("")) {
                    pob = pob + "," + birthStateEditText.getText().toString();
                }
                pob = pob + "," + birthCountryEditText.getText().toString();
                // appId is sent in the body as well as in the app_id header, as in submitReport.
                params.put("appId", "" + AppConstants.APP_ID);
                params.put("placeOfBirth", pob);
                if (showPlaces) {
                    if (birthLocation != null && birthLocation.getLat() != null)
                        params.put("lat", "" + birthLocation.getLat());
                    else
                        params.put("lat", "");
                    if (birthLocation != null && birthLocation.getLon() != null)
                        params.put("lon", "" + birthLocation.getLon());
                    else
                        params.put("lon", "");
                    params.put("address", placeAutoComplete.getText().toString().trim());
                } else if (atLocationApi) {
                    if (astroApiLocation != null && astroApiLocation.getLat() != null)
                        params.put("lat", "" + astroApiLocation.getLat());
                    else
                        params.put("lat", "");
                    if (astroApiLocation != null && astroApiLocation.getLon() != null)
                        params.put("lon", "" + astroApiLocation.getLon());
                    else
                        params.put("lon", "");
                    params.put("placeOfBirth", astroApiPlaceAutoComplete.getText().toString().trim());
                    params.put("address", astroApiPlaceAutoComplete.getText().toString().trim());
                } else {
                    params.put("address", pob);
                }
                params.put("timezoneid", userTimeZone);
                params.put("reportPrice", "" + reportPrice);
                if (partnerCheckBox.isChecked()) {
                    params.put("partnername", partnerNameEditText.getText().toString());
                    params.put("partnerdob", partnerDobEditText.getText().toString().trim());
                    params.put("partnertimeofbirth", partnerTimeEditText.getText().toString().trim());
                    String ppob = "";
                    if (!partnerBirthCityEditText.getText().toString().equalsIgnoreCase("")) {
                        ppob = ppob + partnerBirthCityEditText.getText().toString();
                    }
                    if (!partnerBirthStateEditText.getText().toString().equalsIgnoreCase("")) {
                        ppob = ppob + "," + partnerBirthStateEditText.getText().toString();
                    }
                    if (!partnerBirthCountryEditText.getText().toString().equalsIgnoreCase("")) {
                        ppob = ppob + "," + partnerBirthCountryEditText.getText().toString();
                    }
                    params.put("partnerplaceofbirth", ppob);
                    if (showPlaces) {
                        params.put("partnerplaceofbirth", partnerPlaceAutoComplete.getText().toString().trim());
                        params.put("partnerAddress", partnerPlaceAutoComplete.getText().toString().trim());
                        if (partnerBirthLocation != null && partnerBirthLocation.getLon() != null)
                            params.put("partnerLon", "" + partnerBirthLocation.getLon());
                        else
                            params.put("partnerLon", "");
                        if (partnerBirthLocation != null && partnerBirthLocation.getLat() != null)
                            params.put("partnerLat", "" + partnerBirthLocation.getLat());
                        else
                            params.put("partnerLat", "");
                    } else if (atLocationApi) {
                        params.put("partnerplaceofbirth", partnerAstroApiPlaceAutoComplete.getText().toString().trim());
                        params.put("partnerAddress", partnerAstroApiPlaceAutoComplete.getText().toString().trim());
                        if (partnerAstroApiLocation != null && partnerAstroApiLocation.getLon() != null)
                            params.put("partnerLon", "" + partnerAstroApiLocation.getLon());
                        else
                            params.put("partnerLon", "");
                        if (partnerAstroApiLocation != null && partnerAstroApiLocation.getLat() != null)
                            params.put("partnerLat", "" + partnerAstroApiLocation.getLat());
                        else
                            params.put("partnerLat", "");
                    } else {
                        params.put("partnerAddress", ppob);
                    }
                } else {
                    params.put("partnername", "");
                    params.put("partnerdob", "");
                    params.put("partnertimeofbirth", "");
                    params.put("partnerplaceofbirth", "");
                    params.put("partnerAddress", "");
                    params.put("partnerLat", "");
                    params.put("partnerLon", "");
                }


                params.put("userReport", reportType);
                params.put("comment", commentEditText.getText().toString().trim());

                if (problemPosition == 0)
                    problemArea = "";
                else if (problemPosition == 17)
                    problemArea = otherProblemEditText.getText().toString();
                params.put("problemarea", problemArea);
                // The app version name goes under "version" here and under "appVersionUser" in
                // submitReport.
                params.put("version", appVersion);
                params.put("deviceType", "ANDROID");
                if (consultantId != -1)
                    params.put("consultantId", "" + consultantId);
                params.put("maritialStatus", maritalStatus);
                params.put("occupation", occupationEditText.getText().toString().trim());
                if (!AppConstants.IS_PRODUCTION) {
                    Log.e("param", params.toString());
                }
                return params;
            }
        };

        // Unlike submitReport, this allows one retry with the same 60-second timeout, so the
        // server may receive the request up to twice.
        feedbackRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1));
        AppController.getInstance().addToRequestQueue(feedbackRequest);
    }

    /**
     * Opens a spinner-style date dialog at birthDateCalendar's date and writes the pick to the own
     * or partner date field, chosen by birthPickerTarget. Future dates cannot be picked.
     */
    private void showDatePicker() {
        // The default locale is set to English before any formatter is created, so month names are
        // English. This changes the default for the whole process, not just this dialog.
        Locale.setDefault(new Locale("en"));
        DatePickerDialog dateDialog = new DatePickerDialog(ReportIntakeForm.this,
                android.R.style.Theme_Holo_Light,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picked date goes into the scratch calendar first; the branches below
                        // copy it into birthDateCalendar so the next dialog opens on it.
                        birthCalendar.set(year, month, day);
                        if (birthPickerTarget.equalsIgnoreCase("own")) {
                            birthDateCalendar.set(Calendar.YEAR, birthCalendar.get(Calendar.YEAR));
                            birthDateCalendar.set(Calendar.DAY_OF_MONTH, birthCalendar.get(Calendar.DAY_OF_MONTH));
                            birthDateCalendar.set(Calendar.MONTH, birthCalendar.get(Calendar.MONTH));
                            // The own date is formatted with hyphens, for example 5 March 1990
                            // becomes "05-March-1990".
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy");
                            dobText = sdf.format(birthCalendar.getTime());
                            dobEditText.setText(dobText);
                        } else if (birthPickerTarget.equalsIgnoreCase("partner")) {
                            birthDateCalendar.set(Calendar.YEAR, birthCalendar.get(Calendar.YEAR));
                            birthDateCalendar.set(Calendar.DAY_OF_MONTH, birthCalendar.get(Calendar.DAY_OF_MONTH));
                            birthDateCalendar.set(Calendar.MONTH, birthCalendar.get(Calendar.MONTH));
                            // The partner date uses spaces instead, for example "05 March 1990",
                            // so the two fields differ in format.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
                            partnerDobText = sdf.format(birthCalendar.getTime());
                            partnerDobEditText.setText(partnerDobText);
                        }
                    }
                }, birthDateCalendar.get(Calendar.YEAR),
                birthDateCalendar.get(Calendar.MONTH), birthDateCalendar.get(Calendar.DATE));

        // Shows spinners without the calendar view, matching the Holo light theme passed above.
        dateDialog.getDatePicker().setSpinnersShown(true);
        // The upper limit is the current moment, so no birth date in the future can be chosen.
        dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dateDialog.getDatePicker().setCalendarViewShown(false);
        Window dialogWindow = dateDialog.getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        // A transparent window background leaves only the themed picker visible, centred at its
        // natural size.
        dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dateDialog.show();
    }

    /**
     * Turns a 24-hour time into a 12-hour label and writes it to the field chosen by
     * birthPickerTarget. For example, 0:05 gives "12:05 AM", 12:30 gives "12:30 PM", 19:07 gives
     * "7:07 PM" and 9:45 gives "9:45 AM".
     */
    private void setTimeText(int hours, int minutes) {
        String mm = "";
        String am_pm = "";
        if (hours > 12) {
            hours = hours - 12;
            am_pm = "PM";
        } else if (hours == 0) {
            hours = hours + 12;
            am_pm = "AM";
        } else if (hours == 12) {
            am_pm = "PM";
        } else {
            am_pm = "AM";
        }
        // Minutes below 10 get a leading zero so 7 prints as "07"; hours are left unpadded.
        if (minutes < 10)
            mm = "0" + minutes;
        else
            mm = String.valueOf(minutes);

        timeValue = hours + ":" + mm + " " + am_pm;

        // Only the partner branch copies the value into partnerTimeValue; timeValue itself is
        // overwritten on every pick.
        if (birthPickerTarget.equalsIgnoreCase("own")) {
            timeEditText.setText(timeValue);
        } else if (birthPickerTarget.equalsIgnoreCase("partner")) {
            partnerTimeValue = timeValue;
            partnerTimeEditText.setText(partnerTimeValue);
        }

    }

    /**
     * Shows a confirmation dialog with the birth date, time and place and, when the partner box is
     * ticked, the partner's, read straight from the current fields. Cancel closes it, and confirm
     * calls submitReport and then closes it.
     */
    public void showPreviewDialog() {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.report_intake_prview);

        TextView dateOfBirthTextView = dialog.findViewById(R.id.dob_tv);
        TextView timeOfBirthTextView = dialog.findViewById(R.id.tob_tv);
        TextView placeOfBirthTextView = dialog.findViewById(R.id.pob_tv);
        TextView partnerDateOfBirthTextView = dialog.findViewById(R.id.p_dob_tv);
        TextView partnerDateOfBirthTextViewTitle = dialog.findViewById(R.id.p_dob_tv_heading);
        TextView partnerTimeOfBirthTextView = dialog.findViewById(R.id.p_tob_tv);
        TextView partnerTimeOfBirthTextViewTitle = dialog.findViewById(R.id.p_tob_tv_heading);
        TextView partnerPlaceOfBirthTextView = dialog.findViewById(R.id.p_pob_tv);
        TextView partnerPlaceOfBirthTextViewTitle = dialog.findViewById(R.id.p_pob_tv_heading);
        TextView cancelBtn = dialog.findViewById(R.id.cancel);
        TextView confirmBtn = dialog.findViewById(R.id.confirm);

        dateOfBirthTextView.setText(dobEditText.getText().toString());
        timeOfBirthTextView.setText(timeEditText.getText().toString());
        if (showPlaces) {
            placeOfBirthTextView.setText(placeAutoComplete.getText().toString().trim());
        } else if (atLocationApi) {
            placeOfBirthTextView.setText(astroApiPlaceAutoComplete.getText().toString().trim());
        } else {
            // In plain mode the state is left out when blank, for example "A,C" instead of "A,,C".
            if (birthStateEditText.getText().toString().trim().equalsIgnoreCase(""))
                placeOfBirthTextView.setText(birthCityEditText.getText().toString() + "," + birthCountryEditText.getText().toString());
            else
                placeOfBirthTextView.setText(birthCityEditText.getText().toString() + "," + birthStateEditText.getText().toString() + "," + birthCountryEditText.getText().toString());
        }
        // Empty partner date or time fields show "N/A" rather than a blank.
        if (partnerCheckBox.isChecked()) {
            if (partnerDobEditText.getText().toString().equalsIgnoreCase(""))
                partnerDateOfBirthTextView.setText("N/A");
            else
                partnerDateOfBirthTextView.setText(partnerDobEditText.getText().toString());

            if (partnerTimeEditText.getText().toString().equalsIgnoreCase(""))
                partnerTimeOfBirthTextView.setText("N/A");
            else
                partnerTimeOfBirthTextView.setText(partnerTimeEditText.getText().toString());

            if (showPlaces) {
                partnerPlaceOfBirthTextView.setText(partnerPlaceAutoComplete.getText().toString().trim());
            } else if (atLocationApi) {
                partnerPlaceOfBirthTextView.setText(partnerAstroApiPlaceAutoComplete.getText().toString().trim());
            } else {
                // Only an empty partner city shows "N/A"; otherwise all three parts are joined, so
                // a blank state gives "A,,C".
                if (partnerBirthCityEditText.getText().toString().equalsIgnoreCase("")) {
                    partnerPlaceOfBirthTextView.setText("N/A");
                } else {
                    partnerPlaceOfBirthTextView.setText(partnerBirthCityEditText.getText().toString() + "," + partnerBirthStateEditText.getText().toString() + "," + partnerBirthCountryEditText.getText().toString());
                }
            }
        } else {
            // With the partner box unticked, both the partner values and their headings are
            // hidden.
            partnerDateOfBirthTextView.setVisibility(View.GONE);
            partnerTimeOfBirthTextView.setVisibility(View.GONE);
            partnerPlaceOfBirthTextView.setVisibility(View.GONE);
            partnerDateOfBirthTextViewTitle.setVisibility(View.GONE);
            partnerTimeOfBirthTextViewTitle.setVisibility(View.GONE);
            partnerPlaceOfBirthTextViewTitle.setVisibility(View.GONE);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is queued before the dialog closes; submitReport's loader then stays
                // up until the response arrives.
                submitReport();
                dialog.cancel();
            }
        });

        // The dialog is shown only while the activity is not finishing, and any exception from
        // show is caught and logged.
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Opens a 12-hour time dialog in the DialogThemeTimer style at the shared hour and minute; the
     * result goes through timeSetListener.
     */
    public void showTimePicker() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this, R.style.DialogThemeTimer,
                timeSetListener, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Receives the place picked on the search screen: request code 100 fills the user's own place
     * and 200 the partner's. The result code is not checked, so only a null data intent stops the
     * update.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen location replaces astroApiLocation, which the register check for
        // search-screen mode requires to be non-null.
        if (requestCode == 100) {
            if (data != null) {
                astroApiLocation = (GoogleAddressModel) data.getSerializableExtra("location_detail");
                // The label leaves out an empty state. For example, city A, state "" and country C
                // show "A, C", while a state B gives "A, B, C".
                if (astroApiLocation.getState().isEmpty())
                    astroApiPlaceAutoComplete.setText(astroApiLocation.getCity() + ", " + astroApiLocation.getCountry());
                else
                    astroApiPlaceAutoComplete.setText(astroApiLocation.getCity() + ", " + astroApiLocation.getState() + ", " + astroApiLocation.getCountry());
            }
        } else if (requestCode == 200) {
            if (data != null) {
                // The same steps for the partner, filling partnerAstroApiLocation and its field.
                partnerAstroApiLocation = (GoogleAddressModel) data.getSerializableExtra("location_detail");
                if (partnerAstroApiLocation.getState().isEmpty())
                    partnerAstroApiPlaceAutoComplete.setText(partnerAstroApiLocation.getCity() + ", " + partnerAstroApiLocation.getCountry());
                else
                    partnerAstroApiPlaceAutoComplete.setText(partnerAstroApiLocation.getCity() + ", " + partnerAstroApiLocation.getState() + ", " + partnerAstroApiLocation.getCountry());
            }
        }
    }

    /**
     * Leaving the form by back, or by the toolbar home arrow that routes here, first queues
     * submitReportFeedback with the current form and then finishes as usual.
     */
    @Override
    public void onBackPressed() {

        submitReportFeedback();
        super.onBackPressed();
    }

    /**
     * Routes every click wired to this activity by view id: date and time fields open the shared
     * pickers after setting birthPickerTarget, the partner checkbox toggles the partner section,
     * and the register button runs the checks for the active mode. The icons open login,
     * notifications or chat, and the search fields open the place search screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dobET:
                birthPickerTarget = "own";
                showDatePicker();
                break;
            case R.id.TimeBirthET:

                // A birth time can be picked only after a date has been filled in; otherwise a
                // toast asks for the date first.
                if (dobEditText.getText().toString().equalsIgnoreCase(""))
                    AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_select_dob_first));
                else {
                    birthPickerTarget = "own";
                    showTimePicker();
                }
                break;
            case R.id.pdobET:

                birthPickerTarget = "partner";
                showDatePicker();
                break;
            case R.id.pTimeBirthET:

                // The partner's time likewise requires the partner's date first.
                if (partnerDobEditText.getText().toString().equalsIgnoreCase(""))
                    AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_select_partners_dob_first));
                else {
                    birthPickerTarget = "partner";
                    showTimePicker();
                }
                break;
            case R.id.partner_details_checkbox:


                // The partner section's place inputs follow the same three modes as the user's own
                // place in initViews.
                if (partnerCheckBox.isChecked()) {
                    partnerDetailsLayout.setVisibility(View.VISIBLE);
                    if (showPlaces) {
                        partnerPlaceAutoComplete.setVisibility(View.VISIBLE);
                        partnerCityInputLayout.setVisibility(View.GONE);
                        partnerStateInputLayout.setVisibility(View.GONE);
                        partnerCountryInputLayout.setVisibility(View.GONE);
                    }
                    else if (atLocationApi) {
                        partnerPlaceAutoComplete.setVisibility(View.GONE);
                        partnerAstroApiPlaceAutoComplete.setVisibility(View.VISIBLE);
                        partnerCityInputLayout.setVisibility(View.GONE);
                        partnerStateInputLayout.setVisibility(View.GONE);
                        partnerCountryInputLayout.setVisibility(View.GONE);
                    }
                    else {
                        partnerPlaceAutoComplete.setVisibility(View.GONE);
                        partnerAstroApiPlaceAutoComplete.setVisibility(View.GONE);
                        partnerCityInputLayout.setVisibility(View.VISIBLE);
                        partnerStateInputLayout.setVisibility(View.VISIBLE);
                        partnerCountryInputLayout.setVisibility(View.VISIBLE);
                    }
                } else
                    partnerDetailsLayout.setVisibility(View.GONE);


                break;
            case R.id.registrationBtn:

                // findViewById with -1, the id returned when no gender is checked, gives null,
                // which the gender check below relies on.
                selectedGenderButton = (RadioButton) findViewById(genderRadioGroup.getCheckedRadioButtonId());
                // Places mode: the first failing check shows its toast and stops. It requires
                // name, country code, phone, gender, birth date and time, the autocomplete text, a
                // resolved birthLocation and a chosen language.
                if (showPlaces) {
                    if (nameEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_name));
                    else if (countryCodeWithPlus.equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_country_code));
                    else if (phoneEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_phone_number));
                    else if (selectedGenderButton == null)
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_select_gender));
                    else if (dobEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_date_of_birth));
                    else if (timeEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_time_of_birth));

                    else if (placeAutoComplete.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_your_place_of_birth));

                    else if (birthLocation == null) {
                        // Typed text that was never resolved through a suggestion leaves
                        // birthLocation null, because the autocomplete watcher clears it on every
                        // edit.
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_a_valid_place_of_birth));
                        return;
                    } else if (languageId == -1) {
                        AppUtils.showToast(ReportIntakeForm.this, getString(R.string.report_please_select_answer_language));
                        return;
                    } else {
                        // The keyboard is hidden before the preview dialog opens.
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        showPreviewDialog();
                    }
                }
                else if (atLocationApi) {
                    // Search-screen mode runs the same checks, with astroApiLocation in place of
                    // birthLocation; it is set only by onActivityResult or by a saved location.
                    if (nameEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_name));
                    else if (countryCodeWithPlus.equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_country_code));
                    else if (phoneEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_phone_number));
                    else if (selectedGenderButton == null)
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_select_gender));
                    else if (dobEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_date_of_birth));
                    else if (timeEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_time_of_birth));

                    else if (astroApiPlaceAutoComplete.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_your_place_of_birth));

                    else if (astroApiLocation == null) {
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_a_valid_place_of_birth));
                        return;
                    } else if (languageId == -1) {
                        AppUtils.showToast(ReportIntakeForm.this, getString(R.string.report_please_select_answer_language));
                        return;
                    } else {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        showPreviewDialog();
                    }
                }
                else {

                    // Plain mode requires city and country text instead of a resolved location,
                    // and it is the only mode that requires a marital status.
                    if (nameEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_name));
                    else if (countryCodeWithPlus.equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_country_code));
                    else if (phoneEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_phone_number));
                    else if (selectedGenderButton == null)
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_select_gender));
                    else if (dobEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_date_of_birth));
                    else if (timeEditText.getText().toString().trim().equalsIgnoreCase(""))
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.please_enter_time_of_birth));
                    else if (birthCityEditText.getText().toString().trim().isEmpty())
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.city_validation));
                    else if (birthCountryEditText.getText().toString().trim().isEmpty())
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.country_validation));
                    else if (maritalStatus.equalsIgnoreCase("")) {
                        AppUtils.showToast(ReportIntakeForm.this, getResources().getString(R.string.select_martial_status_drop_down));
                        return;
                    } else if (languageId == -1) {
                        AppUtils.showToast(ReportIntakeForm.this, getString(R.string.report_please_select_answer_language));
                        return;
                    } else {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        showPreviewDialog();
                    }
                }
                break;
            case R.id.notification_iv:
                // Without a stored login id the notification icon leads to the phone login screen
                // instead; in this form the icon is hidden by initViews.
                if (userPrefs.getLong("id", -1) == -1) {

                    Intent intent = new Intent(ReportIntakeForm.this, NewPhoneNumberLogin.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, NotificationScreenActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.message_iv:
                // The message icon likewise sends users who are not logged in to the login screen
                // and others to the chat window.
                if (userPrefs.getLong("id", -1) == -1) {
                    Intent redirectIntent = new Intent(this, NewPhoneNumberLogin.class);
                    startActivity(redirectIntent);
                } else {
                    Intent intent = new Intent(this, UserChatWindowActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.enter_partner_details:
                // Tapping the label toggles the checkbox through performClick, which comes back
                // into this method under the checkbox case.
                partnerCheckBox.performClick();
                break;
            case R.id.auto_complete_edit_text_astrotalkapi:
                // Request code 100 tells onActivityResult to fill the user's own place; the
                // partner field below uses 200.
                Intent selectPlaceIntent = new Intent(this, NewRaldevoSearchActvity.class);
                startActivityForResult(selectPlaceIntent, 100);
                break;
            case R.id.auto_complete_edit_text_astrotalkapi_partner:
                Intent selectPlaceIntentForPartner = new Intent(this, NewRaldevoSearchActvity.class);
                startActivityForResult(selectPlaceIntentForPartner, 200);
                break;

        }
    }


    /**
     * Sets up the screen in a fixed order. It reads the intent extras and mode flags, initialises
     * Places when needed and wires both autocomplete fields and the problem spinner. It then calls
     * initViews, queues the logout, wallet and saved-details requests, builds the language spinner
     * and finally loads the languages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_report_intake_form);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        clevertapInstance = CleverTapAPI.getDefaultInstance(this);
        apiService = ApiEndPointInterface.retrofit.create(ApiEndPointInterface.class);
        // The preferences are opened first because initViews and every request read them.
        userPrefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);


        enterPartnerDetailsView = (TextView) findViewById(R.id.enter_partner_details);
        enterPartnerDetailsView.setOnClickListener(this);

        // The date dialog first opens on 1 January 1990; the month is 0-based, so 0 is January.
        birthDateCalendar = Calendar.getInstance();
        birthDateCalendar.set(Calendar.YEAR, 1990);
        birthDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
        birthDateCalendar.set(Calendar.MONTH, 0);
        Intent intent = getIntent();
        reportType = intent.getStringExtra("type");
        consultantName = intent.getStringExtra("consultant_name");
        // A missing amount extra gives 280, and reportPrice is kept equal to it.
        amount = getIntent().getIntExtra("amount", 280);
        reportPrice = amount;
        consultantId = getIntent().getLongExtra("consultant_id", -1);

        try {

            // getExtras() returns null when the intent has no extras, and the catch turns that
            // into false for both flags; a present bundle without a key also gives false.
            showPlaces = getIntent().getExtras().getBoolean("isToShowPlaces");
            atLocationApi = getIntent().getExtras().getBoolean("atLocationApi");
        } catch (Exception e) {
            e.printStackTrace();
            showPlaces = false;
            atLocationApi = false;
        }
        try {

            showPartnerDetails = getIntent().getExtras().getBoolean("isShowPartner");
        } catch (Exception e) {
            e.printStackTrace();
            showPartnerDetails = false;
        }

        // Places is initialised with the key stored in preferences only in places mode; any
        // failure is swallowed, leaving placesClient null.
        if (showPlaces) {

            try {
                googleApiKey = userPrefs.getString("google_place_key", "");
                Places.initialize(getApplicationContext(), googleApiKey);
                placesClient = Places.createClient(this);
            } catch (Exception ignored) {
            }
        }

        // The tracker comes from the application object; each creation enables advertising id
        // collection and sends an Action/Share event.
        analyticsTracker = ((AppController) getApplication()).getTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.send(new EventBuilder()
                .setCategory("Action")
                .setAction("Share").build());

        // The installed version name is sent with both submit requests; if the lookup fails it
        // stays null.
        try {
            appVersion = getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The time zone defaults to an empty string, which never matches "Asia/Calcutta".
        userId = userPrefs.getLong("id", -1);
        userTimeZone = userPrefs.getString("user_time_zone", "");
        otherProblemEditText = (EditText) findViewById(R.id.otherET);
        cityInputLayout = (TextInputLayout) findViewById(R.id.pob_city);
        birthStateInputLayout = (TextInputLayout) findViewById(R.id.pob_state);
        birthCountryInputLayout = (TextInputLayout) findViewById(R.id.pob_country);
        partnerCityInputLayout = (TextInputLayout) findViewById(R.id.p_pob_city);
        partnerStateInputLayout = (TextInputLayout) findViewById(R.id.p_pob_state);
        partnerCountryInputLayout = (TextInputLayout) findViewById(R.id.p_pob_country);
        placeAutoComplete = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text);
        partnerPlaceAutoComplete = (AppCompatAutoCompleteTextView)
                findViewById(R.id.auto_complete_edit_text_partner);
        // Logs the client unconditionally, so a null client shows up in the log in the non-places
        // modes.
        Log.e("plcaes api", "" + placesClient);
        placesAdapter = new PlacesAdapter(this, R.layout.google_places_search_list_item, placesClient);
        partnerPlacesAdapter = new PlacesAdapter(this, R.layout.google_places_search_list_item, placesClient);
        // Suggestions appear only after at least two characters are typed.
        placeAutoComplete.setThreshold(2);
        partnerPlaceAutoComplete.setThreshold(2);
        placeAutoComplete.setAdapter(placesAdapter);
        partnerPlaceAutoComplete.setAdapter(partnerPlacesAdapter);
        placeAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit filters the suggestions and then clears birthLocation and the city,
                // state and country fields, so any change to the text invalidates the previously
                // resolved place.
                if (!charSequence.toString().equals("")) {
                    placesAdapter.getFilter().filter(charSequence.toString());

                }
                birthLocation = null;
                birthCityEditText.setText("");
                birthStateEditText.setText("");
                birthCountryEditText.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        partnerPlaceAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.toString().equals("")) {
                    partnerPlacesAdapter.getFilter().filter(charSequence.toString());

                }
                partnerBirthLocation = null;
                partnerBirthCityEditText.setText("");
                partnerBirthStateEditText.setText("");
                partnerBirthCountryEditText.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        placeAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Setting the text here fires the watcher, which clears the location and fields
                // again; the asynchronous fetchPlaceDetails then fills them from the chosen
                // prediction's place id.
                birthLocation = null;
                placeAutoComplete.setText("");
                PlacesAdapter.Prediction item = placesAdapter.getItem(i);

                placeAutoComplete.setText(item.toString());

                String placeId = String.valueOf(item.placeId);

                fetchPlaceDetails(placeId, false);

                if (!AppConstants.IS_PRODUCTION) {
                    Log.i("TAG", "Autocomplete item selected: " + item.description);
                }
            }
        });

        partnerPlaceAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The partner's pick follows the same steps, resolving into partnerBirthLocation.
                partnerBirthLocation = null;
                partnerPlaceAutoComplete.setText("");
                PlacesAdapter.Prediction item = partnerPlacesAdapter.getItem(i);
                partnerPlaceAutoComplete.setText(item.toString());
                String placeId = String.valueOf(item.placeId);

                fetchPlaceDetails(placeId, true);
            }
        });


        // Search-screen fields take no typed input path here; their clicks go to onClick, which
        // opens the search screen for a result.
        astroApiPlaceAutoComplete = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text_astrotalkapi);
        partnerAstroApiPlaceAutoComplete = (AppCompatAutoCompleteTextView)
                findViewById(R.id.auto_complete_edit_text_astrotalkapi_partner);
        astroApiPlaceAutoComplete.setOnClickListener(this);
        partnerAstroApiPlaceAutoComplete.setOnClickListener(this);

        // The order of this list fixes the positions that loadReportDetails and both submit
        // methods rely on, with the others entry last at 17.
        problemOptions.add(getResources().getString(R.string.select_topic_of_concern_drop_down));
        problemOptions.add(getResources().getString(R.string.carrer_and_business_drop_down));
        problemOptions.add(getResources().getString(R.string.marriage_drop_down));
        problemOptions.add(getResources().getString(R.string.love_and_relationship_drop_down));
        problemOptions.add(getResources().getString(R.string.wealth_and_property_drop_down));
        problemOptions.add(getResources().getString(R.string.education_drop_down));
        problemOptions.add(getResources().getString(R.string.legal_matters_drop_down));
        problemOptions.add(getResources().getString(R.string.child_name_consultation_drop_down));
        problemOptions.add(getResources().getString(R.string.business_name_consultation_drop_down));
        problemOptions.add(getResources().getString(R.string.gem_stone_consultation_drop_down));
        problemOptions.add(getResources().getString(R.string.commodity_trading_consultation_drop_down));
        problemOptions.add(getResources().getString(R.string.match_making_drop_down));
        problemOptions.add(getResources().getString(R.string.birth_time_rectification_drop_down));
        problemOptions.add(getResources().getString(R.string.name_correction_consultation_drop_down));
        problemOptions.add(getResources().getString(R.string.travel_abroad_consultation_drop_down));
        problemOptions.add(getResources().getString(R.string.remedy_consultation_drop_down));
        problemOptions.add(getResources().getString(R.string.health_consultation_drop_down));
        problemOptions.add(getResources().getString(R.string.others_drop_down));
        problemSpinner = (Spinner) findViewById(R.id.proble_spinner);
        problemSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, problemOptions);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        problemSpinner.setAdapter(dataAdapter2);

        // initViews must run after the fields above exist, because it toggles the place inputs and
        // input layouts found here.
        initViews();

        // Called on every creation; when the server reports success, the user is logged out at
        // once.
        logoutUser();
        // The wallet is read only for a logged-in user; otherwise walletAmount stays 0.
        if (userPrefs.getLong("id", -1) != -1)
            fetchWalletAmount();
        loadReportDetails();
        languageSpinner = (Spinner) findViewById(R.id.spinner_language);

        // The adapter is bound to languageList before loadLanguages is queued, so the response
        // only has to append and notify.
        languageAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, languageList);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and resets languageId to -1; any other position
                // takes that entry's id.
                languageSpinner.setSelection(i);
                if (i == 0) {
                    languageId = -1;
                } else {
                    languageSpinner.setSelection(i);
                    languageId = languageList.get(i).getLanguageId();
                    Log.e("selectedid", "" + languageId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Queued last, after the spinner and its adapter exist, because its callback updates the
        // adapter.
        loadLanguages();
    }

    /**
     * Handles the marital and problem spinners by view id; the language spinner has its own
     * listener in onCreate.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        if (adapterView.getId() == R.id.marital_spinner) {

            // The placeholder at position 0 clears maritalStatus; any other position stores the
            // label shown.
            if (i == 0)
                maritalStatus = "";
            else
                maritalStatus = adapterView.getItemAtPosition(i).toString();
        }
        if (adapterView.getId() == R.id.proble_spinner) {
            // The label is stored even for the placeholder and for "others"; submit later replaces
            // it according to problemPosition.
            problemArea = adapterView.getItemAtPosition(i).toString();
            problemPosition = i;
            if (!AppConstants.IS_PRODUCTION)
                Log.e("position", "" + problemPosition);
            // The free-text field is visible only while the "others" entry at position 17 is
            // selected.
            if (problemPosition == 17)
                otherProblemEditText.setVisibility(View.VISIBLE);
            else
                otherProblemEditText.setVisibility(View.GONE);
        }

    }


    /**
     * The toolbar's home arrow goes through onBackPressed, so it also sends the form via
     * submitReportFeedback before finishing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The screen name, built from a string resource plus a fixed suffix, is set and a screen view
     * is sent every time the form comes to the front.
     */
    @Override
    protected void onResume() {

        analyticsTracker.setScreenName(
                getString(R.string.ga_iden) + "_" + "report IntakeForm Screen"
        );
        analyticsTracker.send(new ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shows the comment length against 400, for example "57/400"; nothing in this class limits the
     * length itself.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0)
            commentCountView.setText("0/400");
        else
            commentCountView.setText(s.length() + "/400");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
