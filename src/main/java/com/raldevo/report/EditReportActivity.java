/*
 * Loads one saved report from the server, shows its fields in an edit form, and sends the edited
 * values back as a form-encoded PUT. onCreate binds the views through populateSpinners and then
 * calls loadReport. Its Retrofit callback fills the form, sets the spinner positions and stores
 * userId and consultantId, and submitReport later reads those values back. The date and time
 * dialogs share one Calendar and one hour and minute pair, and the dateTarget field decides
 * whether a picked value goes to the user's fields or the partner's fields. Spinner callbacks keep
 * maritalStatus and problemArea in step with what the user selects.
 */
package com.raldevo.report;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.controller.AppController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;

public class EditReportActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener {
    /**
     * reportId comes from the launching intent, or -1 when the extra is missing. userId stays 0
     * until a loaded report supplies it, and both are sent as the id and userId form fields.
     */
    long reportId, userId;
    EditText countryCodeEditText;
    TextView commentCounter;
    EditText nameEditText, phoneEditText, dobEditText, birthTimeEditText, lastNameEditText, commentEditText;
    EditText cityEditText, stateEditText, countryEditText;
    private EditText partnerNameEditText;
    private EditText partnerDobEditText;
    private EditText partnerTimeEditText;
    private EditText partnerCityEditText;
    private EditText partnerStateEditText;
    private EditText partnerCountryEditText;
    String gender;
    private Toolbar toolbar;
    RadioButton maleRadio, femaleRadio;
    private TextView toolbarTitle;
    private RadioGroup sexRadioGroup;
    TextView registerButton, reportTypeView;
    private RadioButton genderRadio;
    /**
     * Holds "own" or "partner". onClick sets it just before a picker opens, and the dialog
     * callbacks read it when a value is picked to choose which field to fill. Any other value
     * makes the callbacks write nothing.
     */
    String dateTarget = "";
    String birthTimeText;
    private Calendar calendar;
    /**
     * The last picked hour (0 to 23) and minute. The time picker always opens on these, so it
     * starts at 12:00 AM, then reopens on the last pick whether that was for the user or the
     * partner.
     */
    private int hourOfDay;
    private int minuteOfHour;
    private EditText occupationEditText;
    private Spinner problemSpinner, maritalSpinner;
    /**
     * -1 means the report has no consultant, and getParams then leaves the consultantId field out
     * of the request.
     */
    private long consultantId = -1;

    /**
     * The order of these lists is the spinner position order. The position checks in loadReport
     * hard-code the same order, so the two must change together.
     */
    private List<String> topicOptions = new ArrayList();
    private List<String> maritalOptions = new ArrayList();
    /**
     * Sent as the maritialStatus and problemarea fields. loadReport sets them from the server, and
     * onItemSelected overwrites them whenever a spinner reports a selection, so they hold
     * whichever write happened last.
     */
    String maritalStatus = "", problemArea = "";
    SharedPreferences prefs;
    ApiEndPointInterface apiService;
    /**
     * Read once in onCreate from preferences, with "" if none is stored, and sent as timezoneid.
     */
    String timeZone;
    /**
     * Stores the picked time as a raw 24-hour value, so 9:05 is kept as hour 9 and minute 5, and
     * birthTimeText becomes "9:5". updateTimeText then builds the 12-hour text that is shown.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener
            = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            EditReportActivity.this.hourOfDay = hourOfDay;
            minuteOfHour = minute;
            birthTimeText = EditReportActivity.this.hourOfDay + ":" + minuteOfHour;
            updateTimeText(EditReportActivity.this.hourOfDay, minuteOfHour);
        }
    };


    /**
     * Fills both spinner lists from string resources, with a prompt entry at position 0, and
     * attaches this activity as the selection listener. It also binds every form view and wires
     * the click and text listeners. loadReport writes into these views, so this must run before
     * it.
     */
    private void populateSpinners() {
        topicOptions.add(getResources().getString(R.string.select_topic_of_concern_drop_down));
        topicOptions.add(getResources().getString(R.string.carrer_and_business_drop_down));
        topicOptions.add(getResources().getString(R.string.marriage_drop_down));
        topicOptions.add(getResources().getString(R.string.love_and_relationship_drop_down));
        topicOptions.add(getResources().getString(R.string.wealth_and_property_drop_down));
        topicOptions.add(getResources().getString(R.string.education_drop_down));
        topicOptions.add(getResources().getString(R.string.legal_matters_drop_down));
        topicOptions.add(getResources().getString(R.string.child_name_consultation_drop_down));
        topicOptions.add(getResources().getString(R.string.business_name_consultation_drop_down));
        topicOptions.add(getResources().getString(R.string.gem_stone_consultation_drop_down));
        topicOptions.add(getResources().getString(R.string.commodity_trading_consultation_drop_down));
        topicOptions.add(getResources().getString(R.string.match_making_drop_down));
        topicOptions.add(getResources().getString(R.string.birth_time_rectification_drop_down));
        topicOptions.add(getResources().getString(R.string.name_correction_consultation_drop_down));
        topicOptions.add(getResources().getString(R.string.travel_abroad_consultation_drop_down));
        topicOptions.add(getResources().getString(R.string.remedy_consultation_drop_down));
        topicOptions.add(getResources().getString(R.string.health_consultation_drop_down));
        topicOptions.add(getResources().getString(R.string.others_drop_down));
        problemSpinner = findViewById(R.id.proble_spinner);
        problemSpinner.setOnItemSelectedListener(this);
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, topicOptions);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        problemSpinner.setAdapter(spinnerArrayAdapter);

        maritalOptions.add(getResources().getString(R.string.select_martial_status_drop_down));
        maritalOptions.add(getResources().getString(R.string.single_drop_down));
        maritalOptions.add(getResources().getString(R.string.married_drop_down));
        maritalOptions.add(getResources().getString(R.string.divorced_drop_down));
        maritalOptions.add(getResources().getString(R.string.separated_drop_down));
        maritalOptions.add(getResources().getString(R.string.widowed_drop_down));
        maritalSpinner = findViewById(R.id.marital_spinner);
        occupationEditText = findViewById(R.id.occupationET);


        maritalSpinner.setOnItemSelectedListener(this);
        ArrayAdapter maritalSpinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, maritalOptions);
        maritalSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maritalSpinner.setAdapter(maritalSpinnerArrayAdapter);

        // The -1 default flows into both the details request and the update body unchanged.
        reportId = getIntent().getLongExtra("report_id", -1);
        reportTypeView = findViewById(R.id.report_type);
        nameEditText = findViewById(R.id.nameET);
        lastNameEditText = findViewById(R.id.lastnameET);
        phoneEditText = findViewById(R.id.phoneET);
        countryCodeEditText = findViewById(R.id.country_code);
        dobEditText = findViewById(R.id.dobET);
        dobEditText.setOnClickListener(this);
        birthTimeEditText = findViewById(R.id.TimeBirthET);
        birthTimeEditText.setOnClickListener(this);


        cityEditText = findViewById(R.id.city_name);
        stateEditText = findViewById(R.id.state_name);
        countryEditText = findViewById(R.id.country_name);
        commentEditText = findViewById(R.id.commentET);
        occupationEditText = findViewById(R.id.occupationET);


        partnerNameEditText = findViewById(R.id.partneNnameET);
        partnerDobEditText = findViewById(R.id.pdobET);
        partnerTimeEditText = findViewById(R.id.pTimeBirthET);
        partnerCityEditText = findViewById(R.id.pcity_name);
        partnerStateEditText = findViewById(R.id.pstate_name);
        partnerCountryEditText = findViewById(R.id.pcountry_name);

        partnerDobEditText.setOnClickListener(this);
        partnerTimeEditText.setOnClickListener(this);
        commentCounter = findViewById(R.id.comment_count);
        commentEditText.addTextChangedListener(this);

        // Sets the counter before any text arrives. onTextChanged keeps it up to date after that,
        // including when loadReport fills in a saved comment.
        commentCounter.setText("0/400");
        calendar = Calendar.getInstance();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = findViewById(R.id.toolbarTV);
        toolbarTitle.setText(getString(R.string.report_update_report));
        registerButton = findViewById(R.id.registrationBtn);
        registerButton.setOnClickListener(this);
        sexRadioGroup = findViewById(R.id.radioSex);
        maleRadio = findViewById(R.id.radioMale);
        // onClick has no case for the two radio ids, so these clicks only check the button in its
        // group. loadReport relies on this when it calls performClick to show the saved gender.
        maleRadio.setOnClickListener(this);
        femaleRadio = findViewById(R.id.radioFemale);
        femaleRadio.setOnClickListener(this);
    }

    /**
     * Opens a Holo spinner-style date dialog on the shared calendar's current date, which is today
     * at first and the last picked date after that. The maximum date is now, so future dates can't
     * be picked.
     */
    private void showDatePicker() {
        DatePickerDialog datePickerDialog;
        datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                // DatePicker months are zero-based, as Calendar expects, so they pass straight
                // through. The time of day already in the calendar is kept and is not shown.
                calendar.set(year, month, date);

                // The two targets use different formats. The user's date shows as e.g.
                // "05-Mar-1990" and the partner's as "05 March 1990", with month names in the
                // default locale.
                if (dateTarget.equalsIgnoreCase("own")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    String selectedDate = sdf.format(calendar.getTime());
                    dobEditText.setText(selectedDate);
                } else if (dateTarget.equalsIgnoreCase("partner")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
                    String selectedDate = sdf.format(calendar.getTime());
                    partnerDobEditText.setText(selectedDate);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) datePickerDialog.getDatePicker()).setSpinnersShown(true);
        ((DatePicker) datePickerDialog.getDatePicker()).setMaxDate(System.currentTimeMillis());
        ((DatePicker) datePickerDialog.getDatePicker()).setCalendarViewShown(false);

        // The dialog window is sized to its content, centred, and given a transparent background.
        Window window = datePickerDialog.getWindow();
        window.setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
    }

    /**
     * Shows the loader and queues a Volley PUT to the update URL. On a "success" status it shows a
     * toast and closes the screen. Any other status shows the server's reason and the form stays
     * open.
     */
    private void submitReport() {
        LoaderUtil.show(EditReportActivity.this, getString(R.string.report_loading_txt));
        String url = AppConstants.UPDATE_REPORT_URL;
        AppUtils.log("url", url);
        // Volley sends getParams as a form-encoded body. This works for PUT as it does for POST.
        StringRequest request = new StringRequest(Request.Method.PUT, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    AppUtils.log("response", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        AppUtils.showToast(EditReportActivity.this, getString(R.string.report_updated_successfully_txt));
                        finish();
                    } else {
                        AppUtils.showToast(EditReportActivity.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_something_went_wrong_txt));
                }
                // This runs after the try block, so a body that cannot be parsed still hides the
                // loader. A generic error toast is shown in that case.
                LoaderUtil.hide();

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only hides the loader. No message is shown and the
                // screen stays open.
                LoaderUtil.hide();
            }
        }) {
            // Each request carries the stored auth token, the user id (or -1), the app and
            // business ids, and the stored app version. Missing preference values are sent as ""
            // or -1.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", prefs.getString(AppConstants.PREF_AUTH_TOKEN, ""));
                params.put("id", "" + prefs.getLong("id", -1));
                params.put("app_id", "" + AppConstants.APP_ID);
                params.put("business_id", "" + AppConstants.BUSINESS_ID);
                params.put("version", prefs.getString("app_version", ""));
                return params;
            }


            // Builds the body from the current view contents when Volley asks for it, not when
            // submitReport is called. userId and consultantId must already have been set by
            // loadReport.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("id", "" + reportId);
                params.put("userId", "" + userId);
                params.put("name", nameEditText.getText().toString());
                params.put("lastName", lastNameEditText.getText().toString());
                params.put("mobile", phoneEditText.getText().toString());
                params.put("countrycode", countryCodeEditText.getText().toString());
                // The date and time are joined with a comma, e.g. "05-Mar-1990,9:05 AM".
                // loadReport splits the saved value on that comma to fill the two fields again.
                params.put("dob", dobEditText.getText().toString().trim() + "," + birthTimeEditText.getText().toString().trim());
                params.put("gender", genderRadio.getText().toString());
                // City is always present, and state and country are added only when not empty.
                // City "Pune", state "" and country "India" give "Pune,India". loadReport splits
                // this string by its number of parts.
                String placeOfBirth = cityEditText.getText().toString();
                if (!stateEditText.getText().toString().equalsIgnoreCase("")) {
                    placeOfBirth = placeOfBirth + "," + stateEditText.getText().toString();

                }
                if (!countryEditText.getText().toString().equalsIgnoreCase("")) {
                    placeOfBirth = placeOfBirth + "," + countryEditText.getText().toString();
                }
                params.put("placeOfBirth", placeOfBirth);

                // The partner place follows the same join as placeOfBirth, except that only the
                // city is trimmed.
                params.put("timezoneid", timeZone);
                params.put("occupation", occupationEditText.getText().toString().trim());
                params.put("maritialStatus", maritalStatus);
                params.put("problemarea", problemArea);
                params.put("partnername", partnerNameEditText.getText().toString());
                params.put("partnerdob", partnerDobEditText.getText().toString().trim());
                params.put("partnertimeofbirth", partnerTimeEditText.getText().toString().trim());
                String partnerplaceofbirth = partnerCityEditText.getText().toString().trim();
                if (!partnerStateEditText.getText().toString().equalsIgnoreCase("")) {
                    partnerplaceofbirth = partnerplaceofbirth + "," + partnerStateEditText.getText().toString();

                }
                if (!partnerCountryEditText.getText().toString().equalsIgnoreCase("")) {
                    partnerplaceofbirth = partnerplaceofbirth + "," + partnerCountryEditText.getText().toString();
                }
                params.put("partnerplaceofbirth", partnerplaceofbirth);
                params.put("userReport", reportTypeView.getText().toString());
                params.put("comment", commentEditText.getText().toString());
                // The -1 check matches the sentinel that loadReport sets when the report has no
                // consultant.
                if(consultantId!=-1) {
                    params.put("consultantId", String.valueOf(consultantId));
                }

                Log.e("param", params.toString());
                return params;
            }

        };
        // A 60000 ms timeout with one retry. With a backoff multiplier of 1.0, Volley doubles the
        // timeout for the retry, so the second attempt may wait 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Converts a 24-hour value to 12-hour text with AM or PM. Hour 0 becomes "12:… AM", 12 stays
     * "12:… PM", and 13:07 becomes "1:07 PM". Minutes below 10 get a leading zero, so 9 and 5 give
     * "9:05 AM".
     */
    private void updateTimeText(int hour, int min) {
        String timeSet = "";
        if (hour > 12) {
            hour -= 12;
            timeSet = "PM";
        } else if (hour == 0) {
            hour += 12;
            timeSet = "AM";
        } else if (hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String minutes = "";
        if (min < 10)
            minutes = "0" + min;
        else
            minutes = String.valueOf(min);

        // dateTarget still holds the value onClick set before the picker opened, so the text goes
        // to the field that was tapped.
        if (dateTarget.equalsIgnoreCase("own")) {

            // Append in a StringBuilder
            String aTime = new StringBuilder().append(hour).append(':')
                    .append(minutes).append(" ").append(timeSet).toString();
            birthTimeEditText.setText(aTime);
        } else if (dateTarget.equalsIgnoreCase("partner")) {

            String aTime = new StringBuilder().append(hour).append(':')
                    .append(minutes).append(" ").append(timeSet).toString();
            partnerTimeEditText.setText(aTime);
        }

    }

    /**
     * Fetches the report through Retrofit, whose callbacks run on the main thread, so they can
     * touch views directly. A transport failure, a non-2xx response or a JSON error closes the
     * screen after a toast.
     */
    private void loadReport() {
        LoaderUtil.show(EditReportActivity.this, getString(R.string.report_loading_txt));
        // The user id and token come from the same preferences as the Volley headers, with -1 and
        // "" when absent.
        final Call<ResponseBody> call = apiService.getReportDetails(prefs.getLong("id", -1), prefs.getString(AppConstants.PREF_AUTH_TOKEN, ""), reportId);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                LoaderUtil.hide();
                AppUtils.showToast(EditReportActivity.this, getString(R.string.report_something_went_wrong_txt));
                finish();
            }

            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    LoaderUtil.hide();
                    try {
                        Log.e("report details", response.toString());
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            // The data value is read as a string and parsed again. This works
                            // whether the server sends a nested object or a JSON-encoded string.
                            JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                            // name, gender, dob, placeOfBirth, partnerplaceofbirth, userReport and
                            // userId are read with getters that throw when the key is missing. Any
                            // missing one jumps to the JSONException handler and closes the
                            // screen. The other keys are checked with has and isNull first.
                            nameEditText.setText(dataObject.getString("name"));
                            if (dataObject.has("lastName") && !dataObject.isNull("lastName")) {
                                lastNameEditText.setText(dataObject.getString("lastName"));
                            }
                            if (dataObject.has("countrycode") && !dataObject.isNull("countrycode")) {
                                countryCodeEditText.setText(dataObject.getString("countrycode"));
                            } else {
                                // A report without a country code gets "+91" filled in, so the
                                // country-code check in onClick passes unless the user clears it.
                                countryCodeEditText.setText("+91");
                            }
                            if (dataObject.has("mobile") && !dataObject.isNull("mobile")) {
                                phoneEditText.setText(dataObject.getString("mobile"));
                            } else {
                                phoneEditText.setText("");
                            }
                            gender = dataObject.getString("gender");
                            // Gender is matched without regard to case. Any other value leaves
                            // both buttons unchecked, and submitting then stops at the
                            // select-gender check.
                            if (gender.equalsIgnoreCase("male")) {
                                maleRadio.performClick();
                            } else if (gender.equalsIgnoreCase("female")) {
                                femaleRadio.performClick();
                            }

                            // split never returns an empty array here, so the first part is always
                            // there. An empty dob gives one empty part. The time is filled only
                            // when there are exactly two parts, and a value with more commas
                            // leaves the time field as it was.
                            List<String> dobArray = Arrays.asList(dataObject.getString("dob").split(","));
                            if (dobArray.size() > 0) {
                                dobEditText.setText(dobArray.get(0));
                            }
                            if (dobArray.size() == 2) {
                                birthTimeEditText.setText(dobArray.get(1));
                            }
                            // Three or more parts go to city, state and country, and any extra
                            // parts are dropped. Two parts go to city and country, and one part
                            // goes to city alone. An empty string gives one empty part, which
                            // clears nothing.
                            List<String> birthPlaceArray = Arrays.asList(dataObject.getString("placeOfBirth").split(","));

                            if (birthPlaceArray.size() > 2) {
                                cityEditText.setText(birthPlaceArray.get(0));
                                stateEditText.setText(birthPlaceArray.get(1));
                                countryEditText.setText(birthPlaceArray.get(2));
                            } else if (birthPlaceArray.size() == 2) {
                                cityEditText.setText(birthPlaceArray.get(0));
                                countryEditText.setText(birthPlaceArray.get(1));
                            } else if (birthPlaceArray.size() == 1) {
                                cityEditText.setText(birthPlaceArray.get(0));
                            }

                            // The partner fields are filled only when their values are non-empty,
                            // so an empty value leaves the field blank rather than writing "".
                            if (dataObject.has("partnername") && !dataObject.isNull("partnername") && !dataObject.getString("partnername").equalsIgnoreCase(""))
                                partnerNameEditText.setText(dataObject.getString("partnername"));

                            if (dataObject.has("partnerdob") && !dataObject.isNull("partnerdob") && !dataObject.getString("partnerdob").equalsIgnoreCase(""))
                                partnerDobEditText.setText(dataObject.getString("partnerdob"));

                            if (dataObject.has("partnertimeofbirth") && !dataObject.isNull("partnertimeofbirth") && !dataObject.getString("partnertimeofbirth").equalsIgnoreCase(""))
                                partnerTimeEditText.setText(dataObject.getString("partnertimeofbirth"));

                            // Split the same way as placeOfBirth, but this key has no has or
                            // isNull guard, so a missing key ends in the JSONException path.
                            List<String> partnerBirthPlaceArray = Arrays.asList(dataObject.getString("partnerplaceofbirth").split(","));
                            if (partnerBirthPlaceArray.size() > 2) {
                                partnerCityEditText.setText(partnerBirthPlaceArray.get(0));
                                partnerStateEditText.setText(partnerBirthPlaceArray.get(1));
                                partnerCountryEditText.setText(partnerBirthPlaceArray.get(2));
                            } else if (partnerBirthPlaceArray.size() == 2) {
                                partnerCityEditText.setText(partnerBirthPlaceArray.get(0));
                                partnerCountryEditText.setText(partnerBirthPlaceArray.get(1));
                            } else if (partnerBirthPlaceArray.size() == 1) {
                                partnerCityEditText.setText(partnerBirthPlaceArray.get(0));
                            }

                            if (dataObject.has("comment") && !dataObject.isNull("comment"))
                                commentEditText.setText(dataObject.getString("comment"));


                            if (dataObject.has("occupation") && !dataObject.isNull("occupation"))
                                occupationEditText.setText(dataObject.getString("occupation"));


                            // A missing or null consultantId resets the sentinel, so an id left
                            // over from an earlier load is never resent.
                            if (dataObject.has("consultantId") && !dataObject.isNull("consultantId")) {
                                consultantId = dataObject.getLong("consultantId");
                            } else {
                                consultantId = -1;
                            }

                            if (dataObject.has("maritialStatus") && !dataObject.isNull("maritialStatus")) {
                                maritalStatus = dataObject.getString("maritialStatus");
                            }

                            // The saved status is matched without case against the same resource
                            // strings used in populateSpinners. setSelection then moves the
                            // spinner, and its callback writes the item text back into
                            // maritalStatus. A value that matches no entry leaves the spinner
                            // where it was.
                            if (maritalStatus.equalsIgnoreCase("")) {
                                maritalSpinner.setSelection(0);

                            } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.single_drop_down))) {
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
                            if (dataObject.has("problemarea") && !dataObject.isNull("problemarea")) {
                                problemArea = dataObject.getString("problemarea");
                            }
                            // The positions follow the topicOptions order, where 1 is the career
                            // entry and 17 is others. An empty value selects the prompt at
                            // position 0, and onItemSelected then maps that to "other".
                            if (problemArea.equalsIgnoreCase("")) {
                                problemSpinner.setSelection(0);
                            } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.carrer_and_business_drop_down))) {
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
                            }

                            // reportTypeView is not editable from this screen. Its loaded text
                            // goes back as userReport on submit.
                            reportTypeView.setText(dataObject.getString("userReport"));
                            // userId is set last. Any JSON error earlier in the fill leaves it at
                            // 0, so the screen is closed instead of allowing a submit.
                            userId = dataObject.getLong("userId");

                        } else {
                            // A non-success status only hides the loader and shows a toast. Unlike
                            // the other error paths, the screen stays open with an empty form.
                            LoaderUtil.hide();
                            AppUtils.showToast(EditReportActivity.this, getString(R.string.report_something_went_wrong_txt));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoaderUtil.hide();
                        AppUtils.showToast(EditReportActivity.this, getString(R.string.report_something_went_wrong_txt));
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        LoaderUtil.hide();
                    }
                } else {
                    // Non-2xx HTTP codes land here, because Retrofit's onFailure only covers
                    // transport and conversion errors.
                    LoaderUtil.hide();
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_something_went_wrong_txt));
                    finish();
                }
            }
        });

    }

    /**
     * The false argument asks for a 12-hour dialog, which matches the text built by
     * updateTimeText.
     */
    public void showTimePicker() {
        TimePickerDialog dialog = new TimePickerDialog(this, timeSetListener, hourOfDay, minuteOfHour, false);
        dialog.show();

    }

    /**
     * Tapping a date or time field sets dateTarget and opens the shared dialog. Tapping the
     * register button validates the form and submits it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A time can be picked only after a date exists. Otherwise only a toast is shown and
            // dateTarget keeps its old value.
            case R.id.TimeBirthET:
                if (dobEditText.getText().toString().equalsIgnoreCase(""))
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_please_select_dob_txt));
                else {
                    dateTarget = "own";
                    showTimePicker();
                }
                break;
            case R.id.dobET:

                dateTarget = "own";
                showDatePicker();

                break;
            // The partner time follows the same rule, but against the partner date field.
            case R.id.pTimeBirthET:
                if (partnerDobEditText.getText().toString().equalsIgnoreCase(""))
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_select_partner_dob));
                else {
                    dateTarget = "partner";
                    showTimePicker();
                }
                break;

            case R.id.pdobET:

                dateTarget = "partner";
                showDatePicker();

                break;
            // The radio lookup runs before the checks. With no button checked the group returns
            // -1, and findViewById then returns null, so the gender check catches it.
            case R.id.registrationBtn:
                int selectedId = sexRadioGroup.getCheckedRadioButtonId();
                genderRadio = (RadioButton) findViewById(selectedId);

                //check validations and hit api to save
                if (nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_enter_name));

                } else if (countryCodeEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_enter_country_code));
                } else if (phoneEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_enter_phone_number));
                } else if (genderRadio == null) {
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_select_gender));

                } else if (dobEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_enter_dob));

                } else if (birthTimeEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_enter_time_of_birth));

                } else if (cityEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(EditReportActivity.this, getString(R.string.report_enter_city));

                } else {
                    // The keyboard is hidden before the request starts, so it does not cover the
                    // loader.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    submitReport();
                }

                break;
        }

    }

    /**
     * prefs, timeZone and apiService are set before populateSpinners and loadReport, because the
     * request and the header and body builders read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_report_activity);
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        timeZone = prefs.getString("user_time_zone", "");
        apiService = ApiEndPointInterface.retrofit.create(ApiEndPointInterface.class);


        populateSpinners();
        loadReport();
    }

    /**
     * Both spinners share this listener, and the view id decides which field is written. Android
     * also calls it when the adapter is first attached and when loadReport calls setSelection, not
     * only on user picks.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.marital_spinner:
                if (position == 0) {
                    maritalStatus = "";
                } else {
                    maritalStatus = adapterView.getItemAtPosition(position).toString();

                }
                break;


            case R.id.proble_spinner:
                // Position 0 is the prompt entry, and it is sent as the literal "other" rather
                // than as "". The marital spinner sends "" for its prompt instead.
                if (position == 0) {
                    problemArea = "other";
                } else {
                    problemArea = adapterView.getItemAtPosition(position).toString();
                }
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The toolbar up arrow closes the screen without saving. The super call still runs for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Shows the comment length against 400, e.g. "37/400". Nothing here stops longer text.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.length() == 0) {
            commentCounter.setText("0/400");
        } else {
            commentCounter.setText(charSequence.length() + "/" + "400");
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
