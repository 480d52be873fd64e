/*
 * Collects a caller's birth details and phone number, plus optional partner details, and then
 * requests a call with the consultant passed in the launching intent. onCreate reads the saved
 * profile from the "userdetail" preferences, and initViews wires every field and prefills it from
 * earlier submissions. The date and time dialogs write formatted text into the field of whichever
 * person personType names when the dialog closes. The register button checks the caller's own
 * fields in a fixed order, saves them back to preferences and calls submitForm. That method's
 * Volley POST creates an intake record, and only a "success" response leads on to requestCall,
 * which sends a second POST carrying the returned record id.
 */
package com.raldevo.freeCall;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.activities.IntakeLoginActivity;
import com.raldevo.activities.NotificationScreenActivity;
import com.raldevo.activities.UserChatWindowActivity;
import com.raldevo.R;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.model.Astrologer;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hbb20.CountryCodePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own text watcher. onClick switches on view ids
 * for every clickable field, and the TextWatcher methods update the counter for the comment box.
 */
public class FreeCallingInatkeform extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    /**
     * Read from the intent extra "astrologer_details"; requestCall takes its id for the
     * consultantId query parameter.
     */
    private Astrologer astrologerDetails;

    private TextView enterPartnerDetailsView;

    RadioButton maleRadio, femaleRadio;

    LinearLayout partnerDetailsLayout;
    LinearLayout partnerDetailsOption;
    CheckBox partnerDetailsCheckbox;
    TextView commentCount;

    ImageView messageIcon;
    private ImageView notificationIcon;

    /**
     * Holds the caller's own birth date and is the date the picker opens on for both people, so a
     * partner date picker starts at the caller's last chosen date.
     */
    private Calendar ownDobCalendar;

    /**
     * Dial code with a leading plus, taken from the country code picker. It is validated as
     * non-empty before submit and is sent both as a form parameter and as the call's
     * callToCountryCode.
     */
    String countryCode = "";
    String dob = "";
    String partnerDob = "";
    String dobTime;
    String timeOfBirth = "";
    String partnerTime = "";
    String partnerDobTime;
    /**
     * Set to "own" or "partner" just before a date or time dialog opens; the dialog callbacks read
     * it later to decide which field receives the result, so it must be set before each show.
     */
    String personType = "";

    String timezone;
    long userId;
    SharedPreferences prefs;
    private RadioButton selectedGenderButton;
    private RadioGroup genderRadioGroup;
    private EditText nameEditText, partnerNameEditText;
    private EditText phoneEditText;

    private EditText commentEditText;
    private EditText dobEditText;
    private EditText partnerDobEditText;
    private EditText timeBirthEditText;
    private EditText partnerTobEditText;
    private EditText cityEditText;
    private EditText stateEditText;
    private EditText countryEditText;
    private EditText partnerCityEditText;
    private EditText partnerStateEditText;
    private EditText partnerCountryEditText;
    /**
     * Scratch calendar that onDateSet fills with the picked year, month and day before formatting;
     * it is shared by both people.
     */
    private Calendar selectedCalendar;
    private Toolbar toolbar;
    private String gender;
    TextView registerButton;
    private TextView toolbarTitle;
    private Tracker tracker;
    /**
     * Assigned in applyTime from the own date of birth and the last picked time.
     */
    private long birthTimestamp;
    /**
     * Raw 24-hour "hour:minute" text from the last time pick, with no zero padding, e.g. 14 and 5
     * give "14:5".
     */
    private String selectedTime;
    private CountryCodePicker countryCodePicker;
    /**
     * Last picked hour and minute; showTimePicker opens on them, so the first dialog starts at
     * 0:00 and later dialogs start at the previous choice for either person.
     */
    private int selectedHour;
    private int selectedMinute;
    /**
     * Settings.Secure.ANDROID_ID for this device, sent as the deviceId form parameter in
     * submitForm.
     */
    String deviceId = "";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_calling_intakeform);
        deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.e("device_id", Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));
        // Cast to Astrologer from a Serializable extra; requestCall reads its id, so the activity
        // expects this extra to be present.
        astrologerDetails = (Astrologer) getIntent().getSerializableExtra("astrologer_details");
        enterPartnerDetailsView = (TextView) findViewById(R.id.enter_partner_details);
        enterPartnerDetailsView.setOnClickListener(this);
        // Calendar.getInstance gives today; the three set calls below move it to 1 January 1990
        // (MONTH 0 is January), which becomes the first date the date picker shows.
        ownDobCalendar = Calendar.getInstance();

        ownDobCalendar.set(Calendar.YEAR, 1990);
        ownDobCalendar.set(Calendar.DATE, 1);
        ownDobCalendar.set(Calendar.MONTH, 0);

        AppController application = (AppController) getApplication();
        // Uses the shared tracker from AppController; the event hit below is sent once each time
        // the activity is created.
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);

        tracker

                .send(
                        new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Share")
                                .build());

        prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        // -1 stands for "no logged-in user"; the message and notification icons test for this same
        // value to choose between the login screen and the target screen.
        userId = prefs.getLong("id", -1);

        // Defaults to an empty string when no zone is stored; the value is sent unchanged as the
        // timezone parameter of both requests.
        timezone = prefs.getString("user_time_zone", "");
        Log.e("timezone PAYMENT", timezone);
        initViews();
    }

    /**
     * Looks up every view, attaches listeners and refills the form from earlier saved intake
     * values. The country code is written to preferences both at start and on every country
     * change, so "intake_user_code" and "default_code" always follow the picker.
     */
    private void initViews() {
        dobEditText = (EditText) findViewById(R.id.dobET);
        commentEditText = (EditText) findViewById(R.id.commentET);
        timeBirthEditText = (EditText) findViewById(R.id.TimeBirthET);
        cityEditText = (EditText) findViewById(R.id.city_name);
        stateEditText = (EditText) findViewById(R.id.state_name);
        countryEditText = (EditText) findViewById(R.id.country_name);
        nameEditText = (EditText) findViewById(R.id.nameET);
        phoneEditText = (EditText) findViewById(R.id.phoneET);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.country_code_picker);
        // Restores the last chosen country by its two-letter name code, falling back to "IN" when
        // nothing was saved, and then stores the picker's actual selection straight back.
        countryCodePicker.setCountryForNameCode(prefs.getString("default_code", "IN"));
        prefs.edit().putString("default_code", countryCodePicker.getSelectedCountryNameCode()).apply();
        // Gives the dial code with a plus sign, for example "+91" for the "IN" name code.
        countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
        prefs.edit().putString("intake_user_code", countryCode).apply();
        Log.e("country code inital", countryCode);

        // Keeps countryCode and both saved codes in step with the picker each time the user picks
        // a different country.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
                prefs.edit().putString("intake_user_code", countryCode).apply();
                prefs.edit().putString("default_code", countryCodePicker.getSelectedCountryNameCode()).apply();
                Log.e("country code", countryCode);
                Log.e("country NAME CODE", countryCodePicker.getSelectedCountryNameCode());
            }
        });

        // The date and time fields are opened only through these click listeners, which show
        // dialogs; their text is set from the dialog results.
        dobEditText.setOnClickListener(this);
        timeBirthEditText.setOnClickListener(this);

        partnerNameEditText = (EditText) findViewById(R.id.partneNnameET);
        partnerDobEditText = (EditText) findViewById(R.id.pdobET);
        partnerTobEditText = (EditText) findViewById(R.id.pTimeBirthET);
        partnerCityEditText = (EditText) findViewById(R.id.pcity_name);
        partnerStateEditText = (EditText) findViewById(R.id.pstate_name);
        partnerCountryEditText = (EditText) findViewById(R.id.pcountry_name);

        partnerDobEditText.setOnClickListener(this);
        partnerTobEditText.setOnClickListener(this);

        partnerDetailsOption = (LinearLayout) findViewById(R.id.partner_details_option);
        partnerDetailsCheckbox = (CheckBox) findViewById(R.id.partner_details_checkbox);
        partnerDetailsCheckbox.setOnClickListener(this);

        commentCount = (TextView) findViewById(R.id.comment_count);
        // Every edit of the comment box runs onTextChanged, which rewrites the counter below.
        commentEditText.addTextChangedListener(this);

        messageIcon = (ImageView) findViewById(R.id.message_iv);
        messageIcon.setVisibility(View.VISIBLE);
        messageIcon.setOnClickListener(this);

        notificationIcon = (ImageView) findViewById(R.id.notification_iv);
        notificationIcon.setVisibility(View.VISIBLE);
        notificationIcon.setOnClickListener(this);

        // Counter starts at zero and is refreshed on each edit; 240 appears only in this display
        // text.
        commentCount.setText("0/240");

        selectedCalendar = Calendar.getInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        registerButton = (TextView) findViewById(R.id.registrationBtn);

        registerButton.setOnClickListener(this);
        toolbarTitle.setText("Call Intake Form");
        genderRadioGroup = (RadioGroup) findViewById(R.id.radioSex);
        partnerDetailsLayout = (LinearLayout) findViewById(R.id.partner_details_ll);

        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        maleRadio.setOnClickListener(this);

        femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        femaleRadio.setOnClickListener(this);

        // Prefill from the last successful submission; keys missing from preferences give empty
        // fields.
        nameEditText.setText(prefs.getString("intake_user_name", ""));
        phoneEditText.setText(prefs.getString("intake_user_phone", ""));
        gender = prefs.getString("intake_user_gender", "");
        dobEditText.setText(prefs.getString("intake_user_dob", ""));
        cityEditText.setText(prefs.getString("intake_user_city", ""));
        stateEditText.setText(prefs.getString("intake_user_state", ""));
        countryEditText.setText(prefs.getString("intake_user_country", ""));
        timeBirthEditText.setText(prefs.getString("intake_user_tob", ""));
        // dob and timeOfBirth are reloaded as well as the text fields, because getParams builds
        // the "dob" value from these variables and not from the fields.
        dob = prefs.getString("intake_user_dob", "");
        timeOfBirth = prefs.getString("intake_user_tob", "");
        // With saved values "01-Jan-1990" and "9:05 AM" this gives "01-Jan-1990, 9:05 AM";
        // getParams rebuilds it in the same way at submit time.
        dobTime = dob + ", " + timeOfBirth;

        // The saved gender is restored by clicking its radio button, which checks it inside the
        // group so that getCheckedRadioButtonId finds it at submit. The click also reaches
        // onClick, where the radio ids have no case, so nothing else happens.
        if (gender.equalsIgnoreCase("male")) {
            maleRadio.performClick();
        } else if (gender.equalsIgnoreCase("female")) {
            femaleRadio.performClick();
        }
    }

    /**
     * Dispatches every click by view id. Date and time fields set personType before opening a
     * dialog, the register button validates and submits, and the two toolbar icons open the login
     * screen when no user id is saved.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_partner_details:
                // Tapping the label text toggles the checkbox by clicking it, so the checkbox case
                // below shows or hides the partner section.
                partnerDetailsCheckbox.performClick();
                break;
            case R.id.dobET:
                personType = "own";
                showDatePicker();
                break;
            case R.id.TimeBirthET:
                // A time can be chosen only after the matching date field has text; otherwise a
                // message is shown and no dialog opens.
                if (dobEditText.getText().toString().equalsIgnoreCase(""))
                    AppUtils.showMessage(this, "please first select date of birth");
                else {
                    personType = "own";
                    showTimePicker();
                }
                break;
            case R.id.pTimeBirthET:
                if (partnerDobEditText.getText().toString().equalsIgnoreCase(""))
                    AppUtils.showMessage(this, "please first select partner's date of birth");
                else {
                    personType = "partner";
                    showTimePicker();
                }
                break;
            case R.id.pdobET:
                personType = "partner";
                showDatePicker();
                break;
            case R.id.registrationBtn:
                // Null when no gender radio button is checked, since getCheckedRadioButtonId then
                // returns -1 and no view has that id.
                selectedGenderButton = (RadioButton) findViewById(genderRadioGroup.getCheckedRadioButtonId());
                // Checks run in this order and only the first failing one shows a message. State
                // and every partner field are optional and are never checked here.
                if (nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showMessage(this, "Please enter name");
                } else if (countryCode.equalsIgnoreCase("")) {
                    AppUtils.showMessage(this, "Please enter country code");

                } else if (phoneEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showMessage(this, "Please enter phone number");
                } else if (selectedGenderButton == null) {
                    AppUtils.showMessage(this, "Please select gender");
                } else if (dobEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showMessage(this, "Please enter Date of Birth");
                } else if (timeBirthEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showMessage(this, "Please enter Time of Birth");
                } else if (cityEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showMessage(this, "Please enter city");
                } else if (countryEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showMessage(this, "Please enter country");
                } else {
                    // Keep the soft keyboard hidden
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // The gender sent is the visible label of the checked button, so a label of
                    // "Male" or "Female" matches the case-insensitive test in initViews on the
                    // next open.
                    gender = selectedGenderButton.getText().toString();
                    // Each value is stored with its own apply call; the intake_* keys are the ones
                    // initViews reads back, so the next visit opens with these answers filled in.
                    prefs.edit().putString("user_phone", phoneEditText.getText().toString()).apply();

                    prefs.edit().putString("intake_user_name", nameEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_user_code", countryCode).apply();
                    prefs.edit().putString("intake_user_phone", phoneEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_user_gender", gender).apply();
                    prefs.edit().putString("intake_user_dob", dobEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_user_city", cityEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_user_state", stateEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_user_country", countryEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_user_tob", timeBirthEditText.getText().toString()).apply();
                    // The problem area is always stored empty, and getParams also always sends it
                    // empty.
                    prefs.edit().putString("intake_user_problem_area", "").apply();

                    prefs.edit().putString("intake_partner_name", partnerNameEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_partner_dob", partnerDobEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_partner_tob", partnerTobEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_partner_city", partnerCityEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_partner_state", partnerStateEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_partner_country", partnerCountryEditText.getText().toString()).apply();
                    prefs.edit().putString("intake_comment", commentEditText.getText().toString()).apply();

                    // The user id is read again right before submitting, because requestCall sends
                    // the userId field as a query parameter.
                    userId = prefs.getLong("id", -1);
                    submitForm();
                }

                break;
            case R.id.partner_details_checkbox:
                // The partner section is visible only while the checkbox is checked; hiding it
                // keeps what was typed there, and getParams still sends those values.
                if (partnerDetailsCheckbox.isChecked()) {
                    partnerDetailsLayout.setVisibility(View.VISIBLE);
                } else
                    partnerDetailsLayout.setVisibility(View.GONE);
                break;
            case R.id.message_iv:
                // A saved id of -1 means no logged-in user, so the login screen opens in place of
                // the chat screen; the notification icon below follows the same rule.
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                } else
                    startActivity(new Intent(this, UserChatWindowActivity.class));
                break;
            case R.id.notification_iv:
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                } else
                    startActivity(new Intent(this, NotificationScreenActivity.class));
                break;
        }
    }

    /**
     * The toolbar's up arrow, enabled in initViews, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a spinner-only Holo date dialog that opens on ownDobCalendar and cannot go past
     * today. onDateSet writes the formatted date into the field for the current personType, and
     * only an own pick also updates ownDobCalendar.
     */
    private void showDatePicker() {
        //instantiate the dialog with the custom Theme
        final DatePickerDialog dialog = new DatePickerDialog(this,
                android.R.style.Theme_Holo_Light,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker month is zero-based like Calendar's, so it is passed through
                        // unchanged; choosing 5 March 1992 sets month 2.
                        selectedCalendar.set(year, month, dayOfMonth);

                        if (personType.equalsIgnoreCase("own")) {
                            // Copies the pick into ownDobCalendar so the next date dialog opens on
                            // it.
                            ownDobCalendar.set(Calendar.YEAR, selectedCalendar.get(Calendar.YEAR));
                            ownDobCalendar.set(Calendar.DATE, selectedCalendar.get(Calendar.DATE));
                            ownDobCalendar.set(Calendar.MONTH, selectedCalendar.get(Calendar.MONTH));
                            // Own date is formatted like "01-Jan-1990". The partner date below
                            // uses "01 January 1990". Both use English month names.
                            SimpleDateFormat ft = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                            dob = ft.format(selectedCalendar.getTime());
                            dobEditText.setText(dob);
                        } else if (personType.equalsIgnoreCase("partner")) {
                            // For 5 March 1992 this gives "05 March 1992", while the own date
                            // format gives "05-Mar-1992".
                            SimpleDateFormat ft = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                            partnerDob = ft.format(selectedCalendar.getTime());
                            partnerDobEditText.setText(partnerDob);
                        }

                    }
                }, ownDobCalendar.get(Calendar.YEAR), ownDobCalendar.get(Calendar.MONTH), ownDobCalendar.get(Calendar.DAY_OF_MONTH));

        dialog.getDatePicker().setSpinnersShown(true);
        // Future dates cannot be picked, because the maximum is the current time when the dialog
        // is built.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.getDatePicker().setCalendarViewShown(false);

        // The window is sized to its content, centred and given a transparent background so that
        // only the spinners show.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        //show the dialog
        dialog.show();
    }

    /**
     * Receives the hour as 0 to 23 and the minute, keeps them for the next time dialog, records
     * the raw "hour:minute" text and passes both values to applyTime for formatting.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int i, int i1) {
            selectedHour = i;
            selectedMinute = i1;
            selectedTime = selectedHour + ":" + selectedMinute;
            applyTime(selectedHour, selectedMinute);
        }
    };

    /**
     * Turns a 24-hour time into 12-hour text with AM or PM and a two-digit minute, stores it for
     * the current personType and parses the own date of birth plus the raw time with
     * AppUtils.parseDateTime.
     */
    private void applyTime(int hour, int min) {
        String amPmSuffix = null;
        // Hours 13 to 23 lose 12 and become PM, 0 becomes 12 AM, 12 stays 12 PM, and 1 to 11 stay
        // AM. For example 14:05 gives "2:05 PM" and 0:30 gives "12:30 AM".
        if (hour > 12) {
            hour -= 12;
            amPmSuffix = "PM";
        } else if (hour == 0) {
            hour += 12;
            amPmSuffix = "AM";
        } else if (hour == 12) {
            amPmSuffix = "PM";
        } else {
            amPmSuffix = "AM";
        }
        // Minutes under 10 get a leading zero, so 7 becomes "07"; the hour is not padded.
        String fMin = String.valueOf(min);
        if (min < 10) {
            fMin = "0" + min;
        }

        String formattedTime = hour + ":" + fMin + " " + amPmSuffix;

        // Always joins the own dob with the raw selectedTime, e.g. "01-Jan-1990 14:5", whichever
        // person the picker was opened for.
        String dateTime = dob + " " + selectedTime;

        // A ParseException is only printed, so birthTimestamp keeps its previous value.
        try {
            birthTimestamp = AppUtils.parseDateTime(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The formatted time goes to the field for the person the picker was opened for. For own,
        // it is copied into timeOfBirth; for partner, it is copied into partnerTime.
        if (personType.equalsIgnoreCase("own")) {
            timeOfBirth = formattedTime;
            timeBirthEditText.setText(timeOfBirth);
        } else if (personType.equalsIgnoreCase("partner")) {
            partnerTime = formattedTime;
            partnerTobEditText.setText(partnerTime);
        }
    }

    public void showTimePicker() {
        // The final false makes the dialog use 12-hour mode; the result still arrives in onTimeSet
        // as a 24-hour value.
        TimePickerDialog dialog = new TimePickerDialog(this, timeSetListener, selectedHour, selectedMinute, false);
        dialog.show();
    }

    /**
     * Each time the screen comes forward, a screen view is recorded under the name built from the
     * ga_iden string.
     */
    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.ga_iden) + "_appointment IntakeForm Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * POSTs the intake form with Volley. A "success" status hands the new record id to
     * requestCall; any other status, a JSON error or a network error dismisses the loader and
     * stops there.
     */
    private void submitForm() {

        // The loader stays visible through both requests on the success path; requestCall's
        // callbacks dismiss it.
        LoaderUtil.show(FreeCallingInatkeform.this, "please wait...");
        String url = AppConstants.CALL_INTAKE_FORM_URL;
        AppUtils.log("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing data as a JSON object happens before status is checked, so a
                            // reply whose data field is missing or not an object goes to the
                            // JSONException branch even when it carries a failure reason.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            Log.e("reponse", response.toString());
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                // On success the loader is not dismissed here, and the id inside
                                // data becomes requestCall's callIntakeFormId.
                                requestCall(jsonObject1.getLong("id"));
                            } else {
                                LoaderUtil.dismiss();
                                // A failure shows the reply's reason text; a missing reason field
                                // also ends in the catch block below.
                                AppUtils.showMessage(FreeCallingInatkeform.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or timeout error only dismisses the loader and shows no
                        // message.
                        LoaderUtil.dismiss();
                    }
                }) {
            // Volley calls this when it builds the request body, so the values come from the
            // fields and variables as they stand at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Rebuilds both combined date-time strings, e.g. "01-Jan-1990, 9:05 AM"; an
                // unpicked partner date and time give ", ".
                dobTime = dob + ", " + timeOfBirth;
                partnerDobTime = partnerDob + ", " + partnerTime;

                // The user id is sent as text, and is "-1" when no id is saved.
                params.put("userId", prefs.getLong("id", -1) + "");
                params.put("dob", dobTime);
                // City and country are always joined and state is added only when filled: city
                // "Pune", empty state and country "India" give "Pune,India".
                String place = "";
                place = cityEditText.getText().toString();
                if (!stateEditText.getText().toString().equalsIgnoreCase("")) {
                    place += "," + stateEditText.getText().toString();
                }

                place += "," + countryEditText.getText().toString();
                params.put("placeOfBirth", place);
                params.put("name", nameEditText.getText().toString());
                params.put("gender", gender);
                params.put("mobile", phoneEditText.getText().toString().trim());
                params.put("countrycode", countryCode);
                params.put("timezone", timezone);
                params.put("comment", commentEditText.getText().toString());
                params.put("partnername", partnerNameEditText.getText().toString());
                params.put("partnerdob", partnerDob);
                params.put("partnertimeofbirth", partnerTime);
                // Each partner part is added only when filled, and state and country are preceded
                // by a comma; with all three filled this gives "city,state,country", and with all
                // empty it is an empty string.
                String partnerPlace = "";

                if (!partnerCityEditText.getText().toString().equalsIgnoreCase("")) {
                    partnerPlace += partnerCityEditText.getText().toString();
                }

                if (!partnerStateEditText.getText().toString().equalsIgnoreCase("")) {
                    partnerPlace += "," + partnerStateEditText.getText().toString();
                }
                if (!partnerCountryEditText.getText().toString().equalsIgnoreCase("")) {
                    partnerPlace += "," + partnerCountryEditText.getText().toString();
                }
                params.put("partnerplaceofbirth", partnerPlace);
                // Fixed values: an empty problem area and location, both flags sent as "false",
                // and constant user type, device type, app id and business id.
                params.put("problemarea", "");
                params.put("userCurrentLocation", "");
                params.put("isTelephonicCall", "false");
                params.put("bookForFriend", "false");
                params.put("userType", "RALDEVO");
                params.put("deviceType", "ANDROID");
                params.put("appId", AppConstants.APP_ID + "");
                params.put("businessId", AppConstants.BUSINESS_ID + "");
                params.put("deviceId", deviceId);


                return params;
            }

            // Both requests send the same two headers: the saved auth token, empty when none is
            // stored, and the user id as text.
            @Override
            public Map getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", prefs.getLong("id", -1) + "");
                return params;
            }
        };
        // 60 seconds timeout with zero retries, so a POST that times out is not sent a second
        // time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shows the current length of the comment against 240; for a 17-character comment the counter
     * reads "17/240".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.length() == 0)
            commentCount.setText("0/240");
        else
            commentCount.setText(s.length() + "/240");

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends the request for the call itself once the intake record exists, passing every value in
     * the URL query. A "success" status shows a confirmation and closes the screen; any other
     * status shows a dialog that stays on this screen.
     */
    public void requestCall(long intakeFormId) {
        String url = null;
        try {
            // Every query value is URL-encoded as UTF-8, so the plus in a dial code such as "+91"
            // is sent as "%2B91". The consultant id comes from astrologerDetails and the user id
            // from the userId field.
            url = AppConstants.FREE_CALL_URL +
                    "?consultantId=" + URLEncoder.encode(astrologerDetails.getId() + "", "UTF-8") + "&userId=" + URLEncoder.encode(userId + "", "UTF-8") + "&callIntakeFormId=" + URLEncoder.encode(intakeFormId + "", "UTF-8") + "&appType=" + URLEncoder.encode("RALDEVO", "UTF-8") + "&userType=" + URLEncoder.encode("ANDROID", "UTF-8") + "&callToCountryCode=" + URLEncoder.encode(countryCode, "UTF-8") + "&callTo=" + URLEncoder.encode(phoneEditText.getText().toString().trim(), "UTF-8") + "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8") + "&timezone=" + URLEncoder.encode(timezone, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);
        // The request carries no body parameters, since all data is in the URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response.toString());
                        // The loader shown in submitForm is dismissed here before the reply is
                        // parsed, so a JSON error leaves no loader on screen.
                        LoaderUtil.dismiss();

                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(response);

                            // Success shows a short message and finishes the activity; the other
                            // branch keeps the form open and shows a dialog that can be closed
                            // only with its Ok button.
                            if (jsonObj.getString("status").equalsIgnoreCase("success")) {
                                AppUtils.showMessage(FreeCallingInatkeform.this, "You will get a call shortly");
                                finish();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(FreeCallingInatkeform.this);
                                builder.setMessage("It seems you have already taken a free trail. If that is not the case then please contact customer support on chat and we will assist you with the same.");
                                builder.setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismisses the loader shown in submitForm; no message is shown.
                        LoaderUtil.dismiss();
                    }
                }) {
            @Override
            public Map getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", prefs.getLong("id", -1) + "");
                return params;
            }
        };
        // Same timeout and no-retry policy as the intake request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
