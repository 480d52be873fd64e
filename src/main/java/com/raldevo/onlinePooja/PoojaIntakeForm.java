/*
 * Collects a customer's name, country code, phone and a comment for a chosen pooja, posts an
 * order, and opens the payment screen with the id and amount the server returns. onCreate takes
 * price and type from the launching intent and reads the user id and time zone from the
 * "userdetail" preferences. bindViews then prefills fields from values saved under "intake_*"
 * keys. The date and time pickers share the target field ("own" or "partner") to decide which
 * input they fill, and share birthCalendar to choose where the date dialog opens. The register
 * button checks three fields, saves them back to preferences, and submitIntake sends the form with
 * auth headers.
 */
package com.raldevo.onlinePooja;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PoojaIntakeForm extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    TextView registerBtn;
    ImageView messageIv;
    SharedPreferences prefs;
    String timeZone;
    RadioButton maleRadio, femaleRadio;
    LinearLayout partnerDetailsLayout, partnerOptionLayout;
    CheckBox partnerCheck;
    TextView commentCount;
    TextView reportType;
    long userId;
    ImageView notificationIv;
    private EditText partnerCityEt, partnerStateEt, partnerCountryEt, partnerDobEt, partnerTimeEt, partnerNameEt, countryCodeEt;
    private Calendar birthCalendar;
    private RadioGroup genderGroup;
    private RadioButton selectedGenderButton;
    String poojaType;
    private EditText nameEt, phoneEt, dobEt, timeBirthEt, commentEt, cityEt, stateEt, countryEt;
    private TextView toolbarTitle;
    private String gender;
    private Tracker tracker;
    private String appVersion;
    private Calendar pickerCalendar;
    String dob = "";
    String partnerDob = "";
    String birthTime = "";
    String partnerBirthTime = "";
    /**
     * Set just before a picker opens and read in its callback. Any value other than "own" or
     * "partner" makes the callbacks fill nothing.
     */
    String target = "";
    /**
     * Used only when the launching intent has no double "price" extra.
     */
    double price = 500;
    /**
     * hour and minute start at 0, so the first time dialog opens at midnight. Later it reopens at
     * the last chosen time, whether that was for the customer or the partner.
     */
    private int hour;
    private int minute;
    private String selectedTime;
    long reportId = -1;
    private Toolbar toolbar;
    /**
     * These flags mirror the two language checkboxes. answerInEnglish starts true to match
     * englishCheck, which bindViews sets checked.
     */
    boolean answerInEnglish = true, answerInHindi = false;
    private CheckBox englishCheck, hindiCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pooja_intakeform);
        // Calendar fields 1, 5 and 2 are YEAR, DAY_OF_MONTH and MONTH, and month 0 is January.
        // Until a date is picked, the date dialog opens at 1 January 1990.
        this.birthCalendar = Calendar.getInstance();
        this.birthCalendar.set(1, 1990);
        this.birthCalendar.set(5, 1);
        this.birthCalendar.set(2, 0);

        Intent intent = getIntent();
        // An explicit "price" extra of 0 is kept as 0; only a missing extra falls back to 500.
        price = intent.getDoubleExtra("price", 500);
        poojaType = intent.getStringExtra("type");

        AppController application = (AppController) getApplication();
        // Sends one "Action"/"Share" analytics event each time the screen is created.
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        try {
            // versionName is sent later as "version" and stays null if the package lookup fails.
            this.appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.prefs = this.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        // -1 means no user is logged in; it is posted as "-1" in both the userId parameter and the
        // id header.
        this.userId = this.prefs.getLong("id", -1L);
        timeZone = this.prefs.getString("user_time_zone", "");
        Log.e("timezone questionintake", timeZone);
        this.bindViews();
    }

    private void bindViews() {
        dobEt = (EditText) findViewById(R.id.dobET);
        commentEt = (EditText) this.findViewById(R.id.commentET);
        timeBirthEt = (EditText) this.findViewById(R.id.TimeBirthET);
        cityEt = (EditText) this.findViewById(R.id.city_name);
        stateEt = (EditText) this.findViewById(R.id.state_name);
        countryEt = (EditText) this.findViewById(R.id.country_name);
        nameEt = (EditText) this.findViewById(R.id.nameET);
        phoneEt = (EditText) this.findViewById(R.id.phoneET);
        countryCodeEt = (EditText) this.findViewById(R.id.country_code);


        // Clicks on the date and time inputs are routed to onClick, which opens the matching
        // picker.
        dobEt.setOnClickListener(this);
        timeBirthEt.setOnClickListener(this);

        partnerNameEt = (EditText) findViewById(R.id.partneNnameET);
        partnerDobEt = (EditText) findViewById(R.id.pdobET);
        partnerTimeEt = (EditText) findViewById(R.id.pTimeBirthET);
        partnerCityEt = (EditText) this.findViewById(R.id.pcity_name);
        partnerStateEt = (EditText) this.findViewById(R.id.pstate_name);
        partnerCountryEt = (EditText) this.findViewById(R.id.pcountry_name);
        partnerDobEt.setOnClickListener(this);
        partnerTimeEt.setOnClickListener(this);

        partnerOptionLayout = (LinearLayout) this.findViewById(R.id.partner_details_option);
        partnerCheck = (CheckBox) this.findViewById(R.id.partner_details_checkbox);
        partnerCheck.setOnClickListener(this);
        this.commentCount = (TextView) this.findViewById(R.id.comment_count);
        // The listener is attached before the saved comment is restored further down, so the
        // counter shows the restored length and not the "0/400" set next.
        this.commentEt.addTextChangedListener(this);

        messageIv = (ImageView) this.findViewById(R.id.message_iv);
        messageIv.setVisibility(View.VISIBLE);
        messageIv.setOnClickListener(this);
        notificationIv = (ImageView) this.findViewById(R.id.notification_iv);
        notificationIv.setVisibility(View.VISIBLE);
        notificationIv.setOnClickListener(this);

        this.commentCount.setText("0/400");
        this.pickerCalendar = Calendar.getInstance();
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbarTitle = (TextView) this.findViewById(R.id.toolbarTV);
        reportType = (TextView) findViewById(R.id.report_type);
        reportType.setText(poojaType);
        this.toolbarTitle.setText("Your details");

        this.registerBtn = (TextView) this.findViewById(R.id.registrationBtn);
        this.registerBtn.setOnClickListener(this);

        genderGroup = (RadioGroup) this.findViewById(R.id.radioSex);
        partnerDetailsLayout = (LinearLayout) this.findViewById(R.id.partner_details_ll);
        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        maleRadio.setOnClickListener(this);
        femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        femaleRadio.setOnClickListener(this);

        nameEt.setText(prefs.getString("intake_user_name", ""));

        // An empty saved code defaults the field to "+91". Any other saved code is restored as
        // typed.
        if(prefs.getString("intake_user_code", "").equalsIgnoreCase("")   ){
            countryCodeEt.setText("+91");
        }else{
           countryCodeEt.setText(prefs.getString("intake_user_code", ""));
        }

        phoneEt.setText(prefs.getString("intake_user_phone", ""));

        gender = prefs.getString("intake_user_gender", "");//"male" or "female"
        dobEt.setText(prefs.getString("intake_user_dob", ""));
        cityEt.setText(prefs.getString("intake_user_city", ""));
        stateEt.setText(prefs.getString("intake_user_state", ""));
        countryEt.setText(prefs.getString("intake_user_country", ""));
        timeBirthEt.setText(prefs.getString("intake_user_tob", ""));
        commentEt.setText(prefs.getString("intake_comment", ""));

        // performClick checks the matching radio button and calls onClick, which has no case for
        // the radio ids, so only the checked state changes. Any saved value other than "male" or
        // "female" leaves both unchecked.
        if (gender.equalsIgnoreCase("male")) {
            maleRadio.performClick();
        } else if (gender.equalsIgnoreCase("female")) {
            femaleRadio.performClick();
        }

        englishCheck = (CheckBox) this.findViewById(R.id.english_checkbox);
        hindiCheck = (CheckBox) this.findViewById(R.id.hindi_checkbox);
        englishCheck.setChecked(true);
        englishCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PoojaIntakeForm.this.englishCheck.isChecked()) {
                    PoojaIntakeForm.this.answerInEnglish = true;
                    Log.e("isAnserInEnglish", "" + answerInEnglish);
                } else {
                    PoojaIntakeForm.this.answerInEnglish = false;
                    Log.e("isAnserInEnglish", "" + answerInEnglish);
                }
            }
        });

        hindiCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PoojaIntakeForm.this.hindiCheck.isChecked()) {
                    PoojaIntakeForm.this.answerInHindi = true;
                    Log.e("isAnserInHindi", "" + answerInHindi);
                } else {
                    PoojaIntakeForm.this.answerInHindi = false;
                    Log.e("isAnserInHindi", "" + answerInHindi);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registrationBtn:
                // The selected gender button is null when no gender is checked, because
                // getCheckedRadioButtonId then returns -1.
                selectedGenderButton = (RadioButton) this.findViewById(this.genderGroup.getCheckedRadioButtonId());
                // Checks run in the order name, country code, phone. Each value is trimmed before
                // testing, the first empty one is reported, and nothing is sent.
                if(nameEt.getText().toString().trim().equalsIgnoreCase("")){
                    AppUtils.showMessage(PoojaIntakeForm.this, "Please enter name");
                }else if(countryCodeEt.getText().toString().trim().equalsIgnoreCase("")){
                    AppUtils.showMessage(PoojaIntakeForm.this, "Please enter country code");
                }else if(phoneEt.getText().toString().trim().equalsIgnoreCase("")){
                    AppUtils.showMessage(PoojaIntakeForm.this, "Please enter phone number");
                }else {
                    // Mode 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, which keeps the keyboard hidden
                    // while the request runs.
                    getWindow().setSoftInputMode(3);
                    // Values are saved untrimmed, so the next visit prefills exactly what was
                    // typed, even if the request then fails.
                    prefs.edit().putString("intake_user_phone", this.phoneEt.getText().toString()).apply();
                    prefs.edit().putString("intake_user_name", this.nameEt.getText().toString()).apply();
                    prefs.edit().putString("intake_user_code", this.countryCodeEt.getText().toString()).apply();
                    prefs.edit().putString("intake_user_phone", this.phoneEt.getText().toString()).apply();
                    submitIntake();
                }
                break;

            case R.id.pTimeBirthET:
                // A birth time requires a date first. The check reads only the text of the date
                // field.
                if (partnerDobEt.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showMessage(this, "please first select partner's date of birth");
                } else {
                    target = "partner";
                    showTimePicker();
                }
                break;

            case R.id.partner_details_checkbox:
                // Only shows or hides the partner section and does not touch its field values.
                if (partnerCheck.isChecked()) {
                    partnerDetailsLayout.setVisibility(View.VISIBLE);
                } else {
                    partnerDetailsLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.TimeBirthET:
                if (dobEt.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showMessage(this, "please first select date of birth");
                } else {
                    target = "own";
                    showTimePicker();
                }
                break;

            case R.id.dobET:
                target = "own";
                showDatePicker();
                break;

            case R.id.pdobET:
                target = "partner";
                showDatePicker();
                break;

            case R.id.message_iv:
                // The message and notification icons both send a user with no saved id to login
                // first.
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                } else {
                    startActivity(new Intent(this, UserChatWindowActivity.class));
                }
                break;
            case R.id.notification_iv:
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                } else {
                    startActivity(new Intent(this, NotificationScreenActivity.class));
                }
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen and returns to the one that launched it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picked date is copied into birthCalendar for both targets, so the next date
                // dialog, for either person, opens on the last picked date.
                PoojaIntakeForm.this.pickerCalendar.set(year, monthOfYear, dayOfMonth);
                if (target.equalsIgnoreCase("own")) {

                    PoojaIntakeForm.this.birthCalendar.set(1, PoojaIntakeForm.this.pickerCalendar.get(1));
                    PoojaIntakeForm.this.birthCalendar.set(5, PoojaIntakeForm.this.pickerCalendar.get(5));
                    PoojaIntakeForm.this.birthCalendar.set(2, PoojaIntakeForm.this.pickerCalendar.get(2));
                    // SimpleDateFormat without a locale uses the device default. With an English
                    // locale, 5 March 1990 becomes "05-Mar-1990" here and "05 March 1990" for the
                    // partner.
                    dob = new SimpleDateFormat("dd-MMM-yyyy").format(pickerCalendar.getTime());
                    dobEt.setText(dob);
                } else if (target.equalsIgnoreCase("partner")) {

                    PoojaIntakeForm.this.birthCalendar.set(1, PoojaIntakeForm.this.pickerCalendar.get(1));
                    PoojaIntakeForm.this.birthCalendar.set(5, PoojaIntakeForm.this.pickerCalendar.get(5));
                    PoojaIntakeForm.this.birthCalendar.set(2, PoojaIntakeForm.this.pickerCalendar.get(2));
                    partnerDob = new SimpleDateFormat("dd MMMM yyyy").format(pickerCalendar.getTime());
                    partnerDobEt.setText(partnerDob);
                }
            }
        }, this.birthCalendar.get(1), this.birthCalendar.get(2), this.birthCalendar.get(5));
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        // Limits the selection to today or earlier.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        Window window = datePickerDialog.getWindow();
        // -2 is WRAP_CONTENT and gravity 17 is CENTER, so the dialog is sized to fit and centred.
        // A ColorDrawable of 0 gives a transparent background.
        window.setLayout(-2, -2);
        window.setGravity(17);
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        datePickerDialog.show();
    }

    private void updateTime(int hours, int mins) {

        // Converts the picker's 24-hour value to 12-hour form: 0 becomes 12 AM, 1 to 11 stay AM,
        // 12 stays 12 PM, and 13 to 23 lose 12 and become PM. For example, 14 and 5 give "2:05
        // PM".
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        // Pads single-digit minutes with a leading zero, so 5 becomes "05". Hours are not padded.
        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();

        // birthTime is overwritten on every pick, including partner picks. Only the own target
        // writes it into the visible field.
        birthTime = aTime;

        if (target.equalsIgnoreCase("own")) {
            timeBirthEt.setText(birthTime);
        } else if (target.equalsIgnoreCase("partner")) {
            partnerBirthTime = aTime;
            partnerTimeEt.setText(partnerBirthTime);
        }

    }

    public void showTimePicker() {

        // The false flag puts the dialog in 12-hour mode. It opens at the hour and minute last
        // chosen.
        TimePickerDialog timePickerDialog = new TimePickerDialog(PoojaIntakeForm.this, timeSetListener, hour, minute, false);
        timePickerDialog.show();
    }

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            hour = hourOfDay;
            minute = minuteOfHour;
            // This form is unpadded, so 9:05 is stored as "9:5".
            selectedTime = hour + ":" + minute;
            updateTime(hour, minute);
        }
    };

    @Override
    protected void onResume() {
        // Builds the screen name from the ga_iden string plus a fixed suffix and sends a screen
        // view on every resume.
        tracker.setScreenName(getString(R.string.ga_iden) + "_Pooja IntakeForm Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the length against 400. For example, 37 characters give "37/400", and an empty
        // text gives "0/400".
        if (s.length() == 0) {
            this.commentCount.setText("0/400");
        } else {
            this.commentCount.setText(s.length() + "/400");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void submitIntake() {
        // The loader is dismissed in both the response and error callbacks.
        LoaderUtil.show(this, "loading");
        String url = AppConstants.POOJA_ORDER_URL;
        AppUtils.log("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppUtils.log("response", response);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                // The payment screen gets the id and poojaPrice from the server's
                                // response, not the locally held price.
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                Intent intent = new Intent(PoojaIntakeForm.this, OnLinePoojaPaymentActivity.class);
                                intent.putExtra("report_id", data.getLong("id"));
                                intent.putExtra("amount", data.getDouble("poojaPrice"));
                                startActivity(intent);
                            } else
                                AppUtils.showMessage(PoojaIntakeForm.this, jsonObject.getString("reason"));
                        } catch (JSONException e) {
                            // A missing "data", "id" or "poojaPrice" key, or a non-JSON body,
                            // shows the generic error message instead of opening payment.
                            e.printStackTrace();
                            AppUtils.showMessage(PoojaIntakeForm.this, getString(R.string.something_went_wrong));
                        }
                        // Runs after success, non-success status and parse error alike, so the
                        // loader closes in each case.
                        LoaderUtil.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoaderUtil.dismiss();
                        AppUtils.showMessage(PoojaIntakeForm.this, getString(R.string.something_went_wrong));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("userId", PoojaIntakeForm.this.userId + "");
                params.put("name", PoojaIntakeForm.this.nameEt.getText().toString());
                params.put("mobile", PoojaIntakeForm.this.phoneEt.getText().toString());
                params.put("countrycode", PoojaIntakeForm.this.countryCodeEt.getText().toString());
                params.put("email", PoojaIntakeForm.this.prefs.getString("email", ""));
                // The birth and partner keys are always posted as empty strings.
                params.put("dob", "");
                params.put("gender", "");
                params.put("placeOfBirth", "");
                params.put("timezoneid", timeZone);

                params.put("poojaPrice", price + "");
                params.put("partnername", "");
                params.put("partnerdob", "");
                params.put("partnertimeofbirth", "");
                params.put("partnerplaceofbirth", "");
                params.put("poojaType", poojaType);
                params.put("comment", commentEt.getText().toString());

                params.put("version", appVersion);
                params.put("deviceType", "ANDROID");

                return params;
            }

            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The auth token is read from preferences and is empty when none is stored.
                headers.put("Authorization", PoojaIntakeForm.this.prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + PoojaIntakeForm.this.prefs.getLong("id", -1L));
                return headers;
            }
        };
        // Same policy as the details request: a 60-second timeout with no retries.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(60000, 0, 1.0f)));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
