/*
 * Collects a person's birth and contact details, checks that a login id is stored, and posts the
 * intake to the server. It then opens the payment page with the returned intake id and the amount
 * passed in from the previous screen. onCreate reads the stored user data and amount, then
 * bindViews wires every view and prefills the form from values saved by an earlier submission. The
 * own and partner date and time fields share one pair of pickers: onClick sets pickerTarget before
 * opening a dialog, and the dialog callbacks read it to choose which field to fill. On a valid
 * submit, onClick saves the fields back to preferences and calls submitIntake, whose request reads
 * the views again when it builds its parameters.
 */
package com.raldevo.learnAstrology;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.hbb20.CountryCodePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeranAstrologyIntakeForm extends AppCompatActivity implements TextWatcher, View.OnClickListener {
    EditText nameEditText, dobEditText, tobEditText, phoneEditText, cityEditText, stateEditText, countryEditText,
            questionEditText, partnerNameEditText, partnerDobEditText, partnerTobEditText,
            partnerCityEditText, partnerStateEditText, partnerCountryEditText, otherEditText;
    RadioButton maleRadio, femaleRadio;
    LinearLayout partnerDetailsLayout, partnerDetailsOption;
    CheckBox partnerDetailsCheckBox;
    TextView commentCount;
    SharedPreferences prefs;
    ImageView messageIcon, notificationIcon;
    /**
     * pickerTarget is "own" or "partner" while a picker is open and keeps its last value
     * afterwards. The other strings hold the last formatted date or time shown.
     */
    String dobText = "", partnerDobText = "", formattedTime = "", partnerFormattedTime = "", pickerTarget = "";
    /**
     * Shared by both time pickers, so each time dialog opens at the last time chosen for either
     * person. The first dialog starts at midnight because ints default to zero.
     */
    private int birthHour, birthMinute;
    /**
     * dialogCalendar sets where the date dialog opens and follows the last date picked for either
     * person. selectedDate is reused as scratch for each pick.
     */
    private Calendar dialogCalendar, selectedDate;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private String birthTime;
    TextView registerButton;
    private RadioGroup genderGroup;
    private RadioButton selectedGender;
    private String gender;
    String timeZone;
    long userId;
    private CountryCodePicker countryCodePicker;
    private Tracker tracker;
    String countryCode = "";
    /**
     * Replaced in onCreate by the "amount" extra, or by 10000 when the launching intent has none,
     * and sent unchanged to the payment page.
     */
    double amount = 10000;
    EditText addressEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_astrology_intake_form);
        // The date dialog opens on 1 January 1990 until a date is picked.
        dialogCalendar = Calendar.getInstance();
        dialogCalendar.set(Calendar.YEAR, 1990);
        dialogCalendar.set(Calendar.DATE, 1);
        dialogCalendar.set(Calendar.MONTH, 0);
        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        // userId is read here and again on submit, so a login that happens later while this
        // screen stays open is picked up.
        userId = prefs.getLong("id", -1);
        // fallback id when no user id is stored
        if (userId == -1) {
            userId = 33;
        }
        timeZone = prefs.getString("user_time_zone", "");
        amount = getIntent().getDoubleExtra("amount", 10000);
        bindViews();
    }

    private void bindViews() {
        dobEditText = findViewById(R.id.dobET);
        addressEditText = findViewById(R.id.addrsss);
        questionEditText = findViewById(R.id.questionET);
        otherEditText = findViewById(R.id.otherET);
        tobEditText = findViewById(R.id.TimeBirthET);
        cityEditText = findViewById(R.id.city_name);
        stateEditText = findViewById(R.id.state_name);
        countryEditText = findViewById(R.id.country_name);
        nameEditText = findViewById(R.id.nameET);
        phoneEditText = findViewById(R.id.phoneET);
        // Taps on the date and time fields reach onClick, which opens the matching picker.
        dobEditText.setOnClickListener(this);
        tobEditText.setOnClickListener(this);

        partnerNameEditText = findViewById(R.id.partneNnameET);
        partnerDobEditText = findViewById(R.id.pdobET);
        partnerTobEditText = findViewById(R.id.pTimeBirthET);
        partnerCityEditText = findViewById(R.id.pcity_name);
        partnerStateEditText = findViewById(R.id.pstate_name);
        partnerCountryEditText = findViewById(R.id.pcountry_name);

        partnerDobEditText.setOnClickListener(this);
        partnerTobEditText.setOnClickListener(this);

        partnerDetailsOption = findViewById(R.id.partner_details_option);
        partnerDetailsCheckBox = findViewById(R.id.partner_details_checkbox);
        partnerDetailsCheckBox.setOnClickListener(this);
        commentCount = findViewById(R.id.comment_count);
        questionEditText.addTextChangedListener(this);
        messageIcon = findViewById(R.id.message_iv);
        messageIcon.setVisibility(View.VISIBLE);
        messageIcon.setOnClickListener(this);
        notificationIcon = findViewById(R.id.notification_iv);
        notificationIcon.setVisibility(View.VISIBLE);
        notificationIcon.setOnClickListener(this);
        commentCount.setText("0/300");

        selectedDate = Calendar.getInstance();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Intake Form");


        registerButton = findViewById(R.id.registrationBtn);
        registerButton.setOnClickListener(this);
        genderGroup = findViewById(R.id.radioSex);
        partnerDetailsLayout = findViewById(R.id.partner_details_ll);
        maleRadio = findViewById(R.id.radioMale);
        maleRadio.setOnClickListener(this);
        femaleRadio = findViewById(R.id.radioFemale);
        femaleRadio.setOnClickListener(this);
        // Prefills from values written by the last valid submit; each key falls back to an empty
        // string.
        nameEditText.setText(prefs.getString("intake_user_name", ""));
        phoneEditText.setText(prefs.getString("intake_user_phone", ""));
        gender = prefs.getString("intake_user_gender", "");
        dobEditText.setText(prefs.getString("intake_user_dob", ""));
        cityEditText.setText(prefs.getString("intake_user_city", ""));
        stateEditText.setText(prefs.getString("intake_user_state", ""));
        countryEditText.setText(prefs.getString("intake_user_country", ""));
        tobEditText.setText(prefs.getString("intake_user_tob", ""));
        questionEditText.setText(prefs.getString("intake_question", ""));
        // performClick both checks the matching radio button and runs its click handling. A stored
        // gender other than male or female leaves both buttons unchecked.
        if (gender.equalsIgnoreCase("male")) {
            maleRadio.performClick();
        } else if (gender.equalsIgnoreCase("female")) {
            femaleRadio.performClick();
        }
        countryCodePicker = findViewById(R.id.country_code_picker);
        // Restores the last country chosen, falling back to the "IN" name code. The picker's
        // actual selection is then written straight back, so the stored default matches what is
        // shown.
        countryCodePicker.setCountryForNameCode(prefs.getString("default_code", "IN"));
        prefs.edit().putString("default_code", countryCodePicker.getSelectedCountryNameCode()).apply();
        // The code carries a leading plus and is stored at once, so a saved value exists even if
        // the user never changes the country.
        countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
        prefs.edit().putString("intake_user_code", countryCode).apply();
        Log.e("country code inital", countryCode);

        // Keeps countryCode and both stored codes in step with every later country choice.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                //event on country change
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
                prefs.edit().putString("intake_user_code", countryCode).apply();
                prefs.edit().putString("default_code", countryCodePicker.getSelectedCountryNameCode()).apply();
                Log.e("country code", countryCode);
                Log.e("country NAME CODE", countryCodePicker.getSelectedCountryNameCode());
            }
        });


    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Shows the question's length against 300: typing 42 characters shows "42/300". The label
        // only reports the length.
        if (charSequence.length() == 0) {
            commentCount.setText("0/300");
        } else {
            commentCount.setText("" + charSequence.length() + "/300");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dobET:
                pickerTarget = "own";
                showDatePicker();
                break;
            case R.id.TimeBirthET:
                // A birth time needs a date first. The check reads the field text, so a date
                // prefilled from preferences also counts.
                if (dobEditText.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, "please first select date of birth");
                } else {
                    pickerTarget = "own";
                    showTimePicker();
                }
                break;
            case R.id.pdobET:
                pickerTarget = "partner";
                showDatePicker();
                break;
            case R.id.pTimeBirthET:
                if (partnerDobEditText.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, "please first select partner's date of birth");
                } else {
                    pickerTarget = "partner";
                    showTimePicker();
                }
                break;
            // The checkbox toggles whether the partner section is laid out; GONE removes its space
            // rather than only hiding it.
            case R.id.partner_details_checkbox:
                if (partnerDetailsCheckBox.isChecked()) {
                    partnerDetailsLayout.setVisibility(View.VISIBLE);
                } else {
                    partnerDetailsLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.message_iv:
                // With no stored id (-1), the message and notification icons go to the login
                // screen instead.
                if (prefs.getLong("id", -1) == -1) {
                    Intent intent = new Intent(this, IntakeLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, UserChatWindowActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.notification_iv:
                if (prefs.getLong("id", -1) == -1) {
                    Intent intent = new Intent(this, IntakeLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, NotificationScreenActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.registrationBtn:

                // Submitting also needs a stored id. Without one the user is sent to login and the
                // entries stay on screen.
                if (prefs.getLong("id", -1) == -1) {
                    Intent intent = new Intent(this, IntakeLoginActivity.class);
                    startActivity(intent);

                } else {
                    // When nothing is checked the group returns -1, and findViewById(-1) returns
                    // null, which the gender check below catches.
                    selectedGender = findViewById(genderGroup.getCheckedRadioButtonId());
                    // Checks run in this order and stop at the first failure, so only one toast
                    // shows. Date, time, city, state, country and question are not required.
                    if (nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, "Please enter name");
                    } else if (countryCode.equalsIgnoreCase("")) {
                        AppUtils.showToast(this, "Please enter country code");
                    } else if (phoneEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, "Please enter phone number");
                    } else if (selectedGender == null) {
                        AppUtils.showToast(this, "Please select gender");
                    } else {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        gender = selectedGender.getText().toString();
                        // Each field is written with its own apply call; bindViews reads these
                        // keys back the next time the form opens.
                        prefs.edit().putString("user_phone", phoneEditText.getText().toString()).apply();
                        prefs.edit().putString("intake_user_name", nameEditText.getText().toString()).apply();
                        prefs.edit().putString("intake_user_code", countryCode).apply();
                        prefs.edit().putString("intake_user_phone", phoneEditText.getText().toString()).apply();
                        prefs.edit().putString("intake_user_gender", gender).apply();
                        prefs.edit().putString("intake_user_dob", dobEditText.getText().toString()).apply();
                        prefs.edit().putString("intake_user_city", cityEditText.getText().toString()).apply();
                        prefs.edit().putString("intake_user_state", stateEditText.getText().toString()).apply();
                        prefs.edit().putString("intake_user_country", countryEditText.getText().toString()).apply();
                        prefs.edit().putString("intake_user_tob", tobEditText.getText().toString()).apply();
                        prefs.edit().putString("intake_question", questionEditText.getText().toString()).apply();
                        // Re-read so a login made after onCreate replaces the fallback id before
                        // the request is sent.
                        userId = prefs.getLong("id", -1);
                        submitIntake();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            LeranAstrologyIntakeForm.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, as Calendar expects, so it is passed through
                        // unchanged.
                        selectedDate.set(year, monthOfYear, dayOfMonth);
                        if (pickerTarget.equalsIgnoreCase("own")) {
                            dialogCalendar.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
                            dialogCalendar.set(Calendar.DATE, selectedDate.get(Calendar.DAY_OF_MONTH));
                            dialogCalendar.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));

                            // The own date uses an English three-letter month, so 5 March 1990
                            // becomes "05-Mar-1990". The partner date below uses the full month
                            // name in the device's default locale, such as "05 March 1990".
                            dobText = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(selectedDate.getTime());
                            dobEditText.setText(dobText);
                        } else if (pickerTarget.equalsIgnoreCase("partner")) {
                            dialogCalendar.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
                            dialogCalendar.set(Calendar.DATE, selectedDate.get(Calendar.DAY_OF_MONTH));
                            dialogCalendar.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));

                            partnerDobText = new SimpleDateFormat("dd MMMM yyyy").format(selectedDate.getTime());
                            partnerDobEditText.setText(partnerDobText);

                        }
                    }
                }, dialogCalendar.get(Calendar.YEAR), dialogCalendar.get(Calendar.MONTH), dialogCalendar.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        // Dates after the current moment cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        Window dialogWindow = datePickerDialog.getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        // Clear background window
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
    }

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            birthHour = hourOfDay;
            birthMinute = minute;
            // birthTime is hour:minute without padding, for example "9:7".
            birthTime = birthHour + ":" + birthMinute;
            updateTimeText(birthHour, birthMinute);
        }
    };


    private void updateTimeText(int hours, int mins) {
        String timeSet = "";
        // Converts 24-hour time to 12-hour time: 13:05 becomes "1:05 PM", 0:30 becomes "12:30 AM",
        // 12:00 stays "12:00 PM" and 9:07 becomes "9:07 AM". Hours are not zero-padded.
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
        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        formattedTime = hours + ":"
                + minutes + " " + timeSet;
        // The own time goes only to its field; the partner time is also kept in
        // partnerFormattedTime.
        if (pickerTarget.equalsIgnoreCase("own")) {
            tobEditText.setText(formattedTime);
        } else if (pickerTarget.equalsIgnoreCase("partner")) {
            partnerFormattedTime = formattedTime;
            partnerTobEditText.setText(partnerFormattedTime);
        }

    }

    public void showTimePicker() {
        TimePickerDialog dd = new TimePickerDialog(
                this, timeSetListener, birthHour, birthMinute, false);
        dd.show();
    }

    @Override
    protected void onResume() {
        // Sent on every resume, so returning from login or payment counts as another screen view.
        tracker.setScreenName(getString(R.string.ga_iden) + "_learn astrology Intake Form Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    private void submitIntake() {
        LoaderUtil.showProgress(LeranAstrologyIntakeForm.this, "loading");
        String lurl = AppConstants.learningIntakeUrl;
        AppUtils.logWithTag("url", lurl);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, lurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppUtils.logWithTag("response", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The data field is parsed as a JSON string and must hold a numeric
                            // id. A missing key or bad JSON is only printed, which leaves the user
                            // on the form.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                Intent intent = new Intent(LeranAstrologyIntakeForm.this, LeranAstrologyPaymentPage.class);
                                intent.putExtra("learnIntakeId", data.getLong("id"));
                                intent.putExtra("amount", amount);

                                startActivity(intent);
                            } else {
                                AppUtils.showToast(LeranAstrologyIntakeForm.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch, so the loader hides on success, on a
                        // non-success status and on a parse failure.
                        LoaderUtil.hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideProgress();
                // Every network or HTTP error shows the same generic message.
                AppUtils.showToast(LeranAstrologyIntakeForm.this, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("userId", "" + userId);
                params.put("name", "" + nameEditText.getText().toString());
                params.put("mobile", "" + phoneEditText.getText().toString());
                params.put("countrycode", "" + countryCode);
                params.put("email", "" + prefs.getString("email", ""));
                // Date and time are joined with a comma, for example "05-Mar-1990,1:05 PM". With
                // no time the value ends in a bare comma, as in "05-Mar-1990,".
                params.put("dob", "" + dobEditText.getText().toString().trim() + "," + tobEditText.getText().toString().trim());
                params.put("gender", "" + gender);
                params.put("timezone", "" + timeZone);
                params.put("userType", "RALDEVO");
                params.put("deviceType", "ANDROID");
                params.put("address","" + addressEditText.getText().toString().trim());

                return params;
            }

        };

        // 60-second timeout and zero retries, so a timed-out POST is not sent a second time.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60 * 1000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
