/*
 * Collects a user's question plus their birth details, and optionally a partner's, then posts them
 * as a new question order and opens the payment page with the returned order id. onCreate seeds
 * the defaults, reads the stored user id and time zone, calls initViews to wire the widgets and
 * refill them from the "userdetail" preferences, and then starts a background logout check. Click,
 * picker, spinner and text callbacks update shared fields such as birthTarget, dobText, tobText,
 * maritalStatus, gender and the language flags. submitIntakeForm reads those fields when the
 * request is built. The same intake preference keys are written on a valid submit and on back
 * navigation, and read back on the next visit.
 */
package com.raldevo.activities;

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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hbb20.CountryCodePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, text-change and spinner-selection listener, so onClick tells
 * sources apart by view id and the TextWatcher methods serve only the question field.
 */
public class QuestionIntakeFormActvity extends AppCompatActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemSelectedListener
{

    private Toolbar toolbar;
    private TextView toolbarTitle;
    TextView registerButton;
    private EditText nameField;
    private EditText dobField;
    private EditText tobField;
    private EditText cityField;
    private EditText stateField;
    private EditText countryField;
    SharedPreferences prefs;
    long userId;
    private RadioGroup genderGroup;
    private RadioButton selectedGenderButton;
    private CountryCodePicker countryCodePicker;
    String timeZone;
    private Tracker analyticsTracker;
    ImageView messageIcon;
    private TextView enterPartnerDetailsView;
    LinearLayout partnerDetailsOption;
    CheckBox partnerCheckbox;
    private EditText questionField;
    private EditText partnerNameField;
    private EditText partnerDobField;
    private EditText partnerTobField;
    private EditText partnerCityField;
    private EditText partnerStateField;
    private EditText partnerCountryField;
    private EditText occupationField;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    private EditText phoneField;
    Spinner maritalSpinner;
    TextView commentCountView;
    /**
     * Start date for the date picker. It begins at 1 January 1990 and is then moved to each picked
     * date, so the next dialog, for either person, opens on the last choice.
     */
    private Calendar defaultDobCalendar;
    /**
     * Holds the most recently picked date. It is created in initViews, before any picker can be
     * opened.
     */
    private Calendar pickedCalendar;
    String dobText = "";
    String partnerDobText = "";
    /**
     * Spinner entries. Index 0 is a placeholder prompt, and onItemSelected maps it to an empty
     * marital status.
     */
    List<String> maritalStatusList = new ArrayList<>();
    String tobText = "";
    String partnerTobText = "";
    /**
     * Set to "own" or "partner" just before a picker opens. The picker callbacks read it to decide
     * which field receives the result.
     */
    String birthTarget = "";
    LinearLayout partnerDetailsLayout;
    /**
     * Copied from the consultant_id extra. It is sent as consultantId only when it is not -1.
     */
    long preferredConsultantId = -1;
    /**
     * Language flags sent with the question. initViews sets them from the language extra, and each
     * checkbox then changes its own flag independently, so both or neither can end up true.
     */
    boolean answerInEnglish = true;
    boolean answerInHindi = false;
    private CheckBox englishCheckbox;
    private CheckBox hindiCheckbox;
    private ImageView notificationIcon;
    String countryCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_intakeform);

        // Calendar.getInstance starts at the current time, so only year, day and month are
        // overwritten here. The time of day is left as it is.
        defaultDobCalendar = Calendar.getInstance();
        defaultDobCalendar.set(Calendar.YEAR, 1990);
        defaultDobCalendar.set(Calendar.DAY_OF_MONTH, 1);
        defaultDobCalendar.set(Calendar.MONTH, 0);

        maritalStatusList.add("Select Marital Status");
        maritalStatusList.add("Single");
        maritalStatusList.add("Married");
        maritalStatusList.add("Divorced");
        maritalStatusList.add("Separated");
        maritalStatusList.add("Widowed");

        // Initialize Google Analytics.
        AppController application = (AppController) getApplication();
        // The tracker is kept in a field because onResume reports a screen view on every resume.
        analyticsTracker = application.getTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);
        // An event hit is sent on every creation of this screen, before any view exists.
        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());

        // One preferences file holds the login id, time zone, auth token, email and every saved
        // intake value this screen reads and writes.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = prefs.getLong("id", -1);
        // When no login id is stored (-1), a fixed fallback id is used so the userId parameter
        // always has a value. The message and notification icons read the stored id directly, so
        // they still see -1 and route to login.
        if (userId == -1)
        {
            userId = 33;
        }

        // The stored time zone id later decides the amount parameter. An empty default sends the
        // non-matching amount.
        timeZone = prefs.getString("user_time_zone", "");
        Log.e("timezone questionintake", timeZone);


        initViews();

        // Runs after initViews, but the response arrives asynchronously. On a "success" status it
        // logs the user out while this form is showing.
        checkLogoutStatus();

    }

    /**
     * Both are overwritten from the launching intent in initViews. If no amount extra is passed,
     * the value becomes 280, not 800. This amount goes to the payment page.
     */
    private long consultantId = -1;
    private double amount = 800;


    private void initViews()
    {
        // The consultant id is used twice: it goes to the payment page, and through
        // preferredConsultantId it becomes a request parameter.
        consultantId = getIntent().getLongExtra("consultant_id", -1);
        preferredConsultantId = consultantId;
        amount = getIntent().getDoubleExtra("amount", 280);
        // The button label reads "Ask " plus this name. Without the extra the name stays empty,
        // giving "Ask ".
        consultantName = getIntent().hasExtra("consultant_name") ? getIntent().getStringExtra("consultant_name") : consultantName;

        // Case-insensitive match: "English" or "ENGLISH" both select English only. Any other
        // value, including an empty string, selects Hindi only.
        language = getIntent().hasExtra("language") ? getIntent().getStringExtra("language") : "english";

        // Starters that pass no "language" extra get English. Any value
        // other than "english" selects Hindi only.
        if(language.equalsIgnoreCase("english"))
        {
            answerInEnglish = true;
            answerInHindi = false;
        }else{
            answerInEnglish = false;
            answerInHindi = true;
        }

        dobField = (EditText) findViewById(R.id.dobET);
        questionField = (EditText) findViewById(R.id.questionET);
        tobField = (EditText) findViewById(R.id.TimeBirthET);
        cityField = (EditText) findViewById(R.id.city_name);
        stateField = (EditText) findViewById(R.id.state_name);
        countryField = (EditText) findViewById(R.id.country_name);
        occupationField = (EditText) findViewById(R.id.occupationET);
        nameField = (EditText) findViewById(R.id.nameET);
        phoneField = (EditText) findViewById(R.id.phoneET);
        enterPartnerDetailsView = (TextView) findViewById(R.id.enter_partner_details);
        // These views call back into onClick. The switch there routes each one by its resource id.
        enterPartnerDetailsView.setOnClickListener(this);
        dobField.setOnClickListener(this);
        tobField.setOnClickListener(this);
        partnerNameField = (EditText) findViewById(R.id.partneNnameET);
        partnerDobField = (EditText) findViewById(R.id.pdobET);
        partnerTobField = (EditText) findViewById(R.id.pTimeBirthET);
        partnerCityField = (EditText) findViewById(R.id.pcity_name);
        partnerStateField = (EditText) findViewById(R.id.pstate_name);
        partnerCountryField = (EditText) findViewById(R.id.pcountry_name);

        partnerDobField.setOnClickListener(this);
        partnerTobField.setOnClickListener(this);


        partnerDetailsOption = (LinearLayout) findViewById(R.id.partner_details_option);
        partnerCheckbox = (CheckBox) findViewById(R.id.partner_details_checkbox);
        partnerCheckbox.setOnClickListener(this);
        commentCountView = (TextView) findViewById(R.id.comment_count);
        // Keeps the question counter in step with every edit through onTextChanged.
        questionField.addTextChangedListener(this);
        messageIcon = (ImageView) findViewById(R.id.message_iv);
        messageIcon.setVisibility(View.VISIBLE);
        messageIcon.setOnClickListener(this);
        notificationIcon = (ImageView) findViewById(R.id.notification_iv);
        notificationIcon.setVisibility(View.VISIBLE);
        notificationIcon.setOnClickListener(this);


        // Sets the initial counter text. Text restored from preferences later in this method fires
        // onTextChanged and replaces it with the real length.
        commentCountView.setText("0/300");

        // Must exist before any picker callback runs, because onDateSet writes into it.
        pickedCalendar = Calendar.getInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The platform title is hidden so the custom title view is the only one shown. The up
        // arrow is routed through onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Query Intake Form");

        registerButton = (TextView) findViewById(R.id.registrationBtn);
        registerButton.setOnClickListener(this);
        registerButton.setText("Ask " + consultantName);
        genderGroup = (RadioGroup) findViewById(R.id.radioSex);

        maritalSpinner = (Spinner) findViewById(R.id.marital_spinner);
        // The listener is attached before the adapter. setSelection below then leads to
        // onItemSelected, which rewrites maritalStatus from the chosen entry.
        maritalSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, maritalStatusList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maritalSpinner.setAdapter(adapter);


        partnerDetailsLayout = (LinearLayout) findViewById(R.id.partner_details_ll);

        englishCheckbox = (CheckBox) findViewById(R.id.english_checkbox);
        hindiCheckbox = (CheckBox) findViewById(R.id.hindi_checkbox);

        // Reads the checkbox state after the click has toggled it, so the flag always matches what
        // the user sees.
        englishCheckbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (englishCheckbox.isChecked())
                {
                    answerInEnglish = true;
                    Log.e("isAnserInEnglish", answerInEnglish + "");

                } else
                {
                    answerInEnglish = false;
                    Log.e("isAnserInEnglish", answerInEnglish + "");

                }
            }
        });

        hindiCheckbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (hindiCheckbox.isChecked())
                {

                    answerInHindi = true;

                    Log.e("isAnserInHindi", answerInHindi + "");

                } else
                {

                    answerInHindi = false;

                    Log.e("isAnserInHindi", answerInHindi + "");

                }

            }
        });


        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        // Clicks on the gender radios also reach onClick, but no case there matches them. They are
        // registered so performClick below has a listener to notify.
        maleRadio.setOnClickListener(this);
        femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        femaleRadio.setOnClickListener(this);


        //load previously available details
        nameField.setText(prefs.getString("intake_user_name", ""));
        phoneField.setText(prefs.getString("intake_user_phone", ""));
        gender = prefs.getString("intake_user_gender", "");
        dobField.setText(prefs.getString("intake_user_dob", ""));
        tobField.setText(prefs.getString("intake_user_tob", ""));
        cityField.setText(prefs.getString("intake_user_city", ""));
        stateField.setText(prefs.getString("intake_user_state", ""));
        countryField.setText(prefs.getString("intake_user_country", ""));

        // The picker text fields are seeded too, so a restored form keeps its values even if no
        // picker is opened.
        dobText = prefs.getString("intake_user_dob", "");
        tobText = prefs.getString("intake_user_tob", "");

        // performClick checks the matching radio button, so genderGroup reports it when the form
        // is submitted. A stored gender of "" or any other value leaves both buttons unchecked.
        if (gender.equalsIgnoreCase("male"))
        {
            maleRadio.performClick();
        } else if (gender.equalsIgnoreCase("female"))
        {
            femaleRadio.performClick();
        }

        partnerNameField.setText(prefs.getString("intake_partner_name", ""));
        partnerDobField.setText(prefs.getString("intake_partner_dob", ""));
        partnerTobField.setText(prefs.getString("intake_partner_tob", ""));

        // A restored partner time also lands in partnerTobText, the same field showSelectedTime
        // fills for the partner.
        partnerDobText = prefs.getString("intake_partner_dob", "");
        partnerTobText = prefs.getString("intake_partner_tob", "");

        partnerCityField.setText(prefs.getString("intake_partner_city", ""));
        partnerStateField.setText(prefs.getString("intake_partner_state", ""));
        partnerCountryField.setText(prefs.getString("intake_partner_country", ""));
        maritalStatus = prefs.getString("intake_user_maritalstatus", "");
        occupationField.setText(prefs.getString("intake_user_occupation", ""));
        questionField.setText(prefs.getString("intake_question", ""));

        // Maps the saved status back to its spinner index: for example "married" gives 2. An
        // unrecognised value leaves the spinner on its default entry.
        if (maritalStatus.equalsIgnoreCase(""))
        {
            maritalSpinner.setSelection(0);
        } else if (maritalStatus.equalsIgnoreCase("Single"))
        {
            maritalSpinner.setSelection(1);
        } else if (maritalStatus.equalsIgnoreCase("Married"))
        {
            maritalSpinner.setSelection(2);

        } else if (maritalStatus.equalsIgnoreCase("Divorced"))
        {
            maritalSpinner.setSelection(3);
        } else if (maritalStatus.equalsIgnoreCase("Separated"))
        {
            maritalSpinner.setSelection(4);
        } else if (maritalStatus.equalsIgnoreCase("Widowed"))
        {
            maritalSpinner.setSelection(5);
        }

        countryCodePicker = (CountryCodePicker) findViewById(R.id.country_code_picker);
        // Restores the last chosen country, or India ("IN") when none is stored. The resolved name
        // code is then written back, so the stored default always matches what the picker shows.
        countryCodePicker.setCountryForNameCode(prefs.getString("default_code", "IN"));
        prefs.edit().putString("default_code", countryCodePicker.getSelectedCountryNameCode()).apply();
        // Stores the dial code with a leading plus sign. The validation in onClick rejects an
        // empty value here.
        countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
        prefs.edit().putString("intake_user_code", countryCode).apply();

        Log.e("country code inital", countryCode);

        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener()
        {
            @Override
            public void onCountrySelected()
            {
                // Each country change updates both the dial code sent with the request and the
                // default used on the next visit.
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
                prefs.edit().putString("intake_user_code", countryCode).apply();
                prefs.edit().putString("default_code", countryCodePicker.getSelectedCountryNameCode()).apply();
                Log.e("country code", countryCode);
                Log.e("country NAME CODE", countryCodePicker.getSelectedCountryNameCode());

            }
        });
    }



    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.registrationBtn:
                // getCheckedRadioButtonId returns -1 when nothing is checked. findViewById then
                // yields null, which triggers the gender message below.
                selectedGenderButton = (RadioButton) findViewById(genderGroup.getCheckedRadioButtonId());

                // Checks run in form order, and only the first failure is shown. State,
                // occupation, marital status and every partner field are optional.
                if (nameField.getText().toString().trim().equalsIgnoreCase(""))
                {

                    AppUtils.showMessage(this, "Please enter name");
                } else if (countryCode.equalsIgnoreCase(""))
                {
                    AppUtils.showMessage(this, "Please enter country code");
                } else if (phoneField.getText().toString().trim().equalsIgnoreCase(""))
                {
                    AppUtils.showMessage(this, "Please enter phone number");
                } else if (selectedGenderButton == null)
                {
                    AppUtils.showMessage(this, "Please select gender");
                } else if (dobField.getText().toString().trim().equalsIgnoreCase(""))
                {
                    AppUtils.showMessage(this, "Please enter Date of Birth");
                } else if (tobField.getText().toString().trim().equalsIgnoreCase(""))
                {
                    AppUtils.showMessage(this, "Please enter Time of Birth");
                } else if (cityField.getText().toString().trim().equalsIgnoreCase(""))
                {
                    AppUtils.showMessage(this, "Please enter city");
                } else if (countryField.getText().toString().trim().equalsIgnoreCase(""))
                {
                    AppUtils.showMessage(this, "Please enter country");
                } else if (questionField.getText().toString().trim().equalsIgnoreCase(""))
                {
                    AppUtils.showMessage(this, "Please enter your question");
                } else
                {

                    // Hides the soft keyboard before leaving, since the screen moves on to the
                    // payment page after a successful response.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // The request uses the radio button's visible label as the gender value, and
                    // the same label is saved for restoring.
                    gender = selectedGenderButton.getText().toString();

                    // Saves everything before the request is sent, so the form comes back filled
                    // in even if the request fails. Each key is applied in its own editor.
                    prefs.edit().putString("intake_user_name", nameField.getText().toString()).apply();
                    prefs.edit().putString("intake_user_code", countryCode).apply();
                    prefs.edit().putString("intake_user_phone", phoneField.getText().toString()).apply();
                    prefs.edit().putString("intake_user_gender", gender).apply();
                    prefs.edit().putString("intake_user_dob", dobField.getText().toString()).apply();
                    prefs.edit().putString("intake_user_tob", tobField.getText().toString()).apply();
                    prefs.edit().putString("intake_user_city", cityField.getText().toString()).apply();
                    prefs.edit().putString("intake_user_state", stateField.getText().toString()).apply();
                    prefs.edit().putString("intake_user_country", countryField.getText().toString()).apply();


                    prefs.edit().putString("intake_user_maritalstatus", maritalStatus).apply();
                    prefs.edit().putString("intake_user_occupation", occupationField.getText().toString().trim()).apply();

                    prefs.edit().putString("intake_partner_name", partnerNameField.getText().toString()).apply();
                    prefs.edit().putString("intake_partner_dob", partnerDobField.getText().toString()).apply();
                    prefs.edit().putString("intake_partner_tob", partnerTobField.getText().toString()).apply();
                    prefs.edit().putString("intake_partner_city", partnerCityField.getText().toString()).apply();
                    prefs.edit().putString("intake_partner_state", partnerStateField.getText().toString()).apply();
                    prefs.edit().putString("intake_partner_country", partnerCountryField.getText().toString()).apply();

                    prefs.edit().putString("intake_question", questionField.getText().toString()).apply();

                    // Called only after all required checks pass.
                    submitIntakeForm();
                }


                break;


            case R.id.dobET:
                birthTarget = "own";
                showDatePicker();
                break;
            case R.id.TimeBirthET:
                // A time can be chosen only after a date, so the date field's text is checked
                // first.
                if (dobField.getText().toString().equalsIgnoreCase(""))
                {
                    AppUtils.showMessage(this, "please first select date of birth");
                } else
                {
                    birthTarget = "own";
                    showTimePicker();
                }
                break;
            case R.id.enter_partner_details:
                // Tapping the label acts as a click on the checkbox. That toggles it and runs the
                // checkbox case below, which shows or hides the partner section.
                partnerCheckbox.performClick();
                break;
            case R.id.pdobET:
                birthTarget = "partner";
                showDatePicker();
                break;

            case R.id.pTimeBirthET:
                if (partnerDobField.getText().toString().equalsIgnoreCase(""))
                {
                    AppUtils.showMessage(this, "please first select partner's date of birth");
                } else
                {
                    birthTarget = "partner";
                    showTimePicker();
                }
                break;

            case R.id.partner_details_checkbox:
                // Reads the state after toggling. Hiding the section does not clear its fields,
                // but the request sends them only while the box is checked.
                if (partnerCheckbox.isChecked())
                {
                    partnerDetailsLayout.setVisibility(View.VISIBLE);
                } else
                {
                    partnerDetailsLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.message_iv:
                // Reads the stored id directly, without the fallback from onCreate. A user with no
                // stored id is sent to login instead of chat.
                if (prefs.getLong("id", -1) == -1)
                {
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                } else
                {
                    Intent intent = new Intent(this, UserChatWindowActivity.class);
                    startActivity(intent);
                }

                break;


            case R.id.notification_iv:
                if (prefs.getLong("id", -1) == -1)
                {
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                } else
                {
                    Intent intent = new Intent(this, NotificationScreenActivity.class);
                    startActivity(intent);
                }

                break;


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Handle item selection
        switch (item.getItemId())
        {
            // onBackPressed is overridden below, so the up arrow also saves the form before
            // leaving. The home case has no break, so control continues into default, which
            // returns the superclass result.
            case android.R.id.home:
                this.onBackPressed();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDatePicker()
    {


        DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker datePickerView, int year, int monthOfYear, int dayOfMonth)
            {
                // Months are zero-based here, so a chosen 5 March 1992 is stored as (1992, 2, 5).
                pickedCalendar.set(year, monthOfYear, dayOfMonth);

                if (birthTarget.equalsIgnoreCase("own"))
                {
                    defaultDobCalendar.set(Calendar.YEAR, pickedCalendar.get(Calendar.YEAR));
                    defaultDobCalendar.set(Calendar.DAY_OF_MONTH, pickedCalendar.get(Calendar.DAY_OF_MONTH));
                    defaultDobCalendar.set(Calendar.MONTH, pickedCalendar.get(Calendar.MONTH));
                    // The user's date is written with dashes, for example "05-March-1992". The
                    // partner branch below uses spaces, giving "05 March 1992". These strings are
                    // sent to the server exactly as they appear.
                    dobText = new SimpleDateFormat("dd-MMMM-yyyy").format(pickedCalendar.getTime());
                    dobField.setText(dobText);
                } else if (birthTarget.equalsIgnoreCase("partner"))
                {
                    // Both branches move the shared default date, so after picking a partner date
                    // the user's next picker also opens on that date.
                    defaultDobCalendar.set(Calendar.YEAR, pickedCalendar.get(Calendar.YEAR));
                    defaultDobCalendar.set(Calendar.DAY_OF_MONTH, pickedCalendar.get(Calendar.DAY_OF_MONTH));
                    defaultDobCalendar.set(Calendar.MONTH, pickedCalendar.get(Calendar.MONTH));
                    partnerDobText = new SimpleDateFormat("dd MMMM yyyy").format(pickedCalendar.getTime());
                    partnerDobField.setText(partnerDobText);
                }


            }
        }, defaultDobCalendar.get(Calendar.YEAR), defaultDobCalendar.get(Calendar.MONTH),
                defaultDobCalendar.get(Calendar.DAY_OF_MONTH));

        dialog.getDatePicker().setSpinnersShown(true);
        // Dates after the present moment cannot be chosen.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.getDatePicker().setCalendarViewShown(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // A transparent window background, together with the wrap-content layout, shows only the
        // dialog's own panel, centred.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }



    /**
     * Turns a 24-hour time into 12-hour text. For example, 0:05 gives "12:05 AM", 12:30 gives
     * "12:30 PM", 13:07 gives "1:07 PM" and 9:45 gives "9:45 AM".
     */
    private void showSelectedTime(int hour, int minute)
    {
        String timeSet = "";
        if (hour > 12)
        {
            hour -= 12;
            timeSet = "PM";
        } else if (hour == 0)
        {
            hour += 12;
            timeSet = "AM";
        } else if (hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String min = "";
        // Pads single-digit minutes so 7 shows as "07".
        if (minute < 10)
            min = "0" + minute;
        else
            min = String.valueOf(minute);

        // tobText takes every formatted time, whichever person the time belongs to. A partner pick
        // therefore also overwrites tobText, while the user's own field keeps its text.
        tobText = hour + ":" + min + " " + timeSet;
        if (birthTarget.equalsIgnoreCase("own"))
        {
            tobField.setText(tobText);
        } else if (birthTarget.equalsIgnoreCase("partner"))
        {
            partnerTobText = tobText;
            partnerTobField.setText(partnerTobText);
        }

    }

    public void showTimePicker()
    {
        // The dialog opens on the last picked hour and minute, shared by both people, starting at
        // 0:00. The final false selects the 12-hour picker.
        TimePickerDialog dialog = new TimePickerDialog(QuestionIntakeFormActvity.this, timeSetListener, pickedHour,
                pickedMinute, false);
        dialog.show();
    }


    @Override
    protected void onResume()
    {
        // The screen name is set before the hit is built, so the screen view is sent under this
        // name.
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_question Intake Form Screen");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }


    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Saves the raw picked hour and minute so the next time dialog opens on them, then formats
     * them for display. timeText keeps the unpadded form, for example "9:5".
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
    {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            pickedHour = hourOfDay;
            pickedMinute = minute;
            timeText = pickedHour + ":" + pickedMinute;
            showSelectedTime(pickedHour, pickedMinute);
        }
    };


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is the "Select Marital Status" prompt, stored as an empty status. Any other
        // position stores its label, for example "Widowed".
        if (position == 0)
        {
            maritalStatus = "";

        } else
        {
            maritalStatus = parent.getItemAtPosition(position).toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Shows the current length against 300. For example, 42 characters gives "42/300".
        if (s.length() == 0)
        {
            commentCountView.setText("0/300");
        } else
        {
            commentCountView.setText(s.length() + "/300");
        }

    }


    private String timeText;
    private int pickedHour;
    private int pickedMinute;
    private String consultantName = "";
    private String language = "";
    private String gender;
    private String maritalStatus = "";


    /**
     * Shows a loader and posts the form. On a "success" status it opens OrderPaymentPage with the
     * new order id. Any other status shows the server's reason text.
     */
    private void submitIntakeForm()
    {

        LoaderUtil.show(this, "loading");


        String url = AppConstants.QUESTION_INTAKE_URL;
        AppUtils.log("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {

                        try
                        {
                            AppUtils.log("response", response);
                            JSONObject obj = new JSONObject(response);
                            // The status is compared ignoring case. The data value is read as a
                            // string and parsed again as JSON before its id is read.
                            if (obj.getString("status").equalsIgnoreCase("success"))
                            {
                                JSONObject data = new JSONObject(obj.getString("data"));

                                Intent intent = new Intent(QuestionIntakeFormActvity.this, OrderPaymentPage.class);
                                intent.putExtra("order_id", data.getLong("id"));
                                intent.putExtra("consultant_id", consultantId);
                                // The payment page receives the amount from the launching intent,
                                // while the request below sends its own amount chosen by time
                                // zone.
                                intent.putExtra("amount", amount);
                                intent.putExtra("from", AppConstants.FROM_QUESTION_INTAKE);

                                startActivity(intent);

                            } else
                            {
                                AppUtils.showMessage(QuestionIntakeFormActvity.this, obj.getString("reason"));
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // Runs after both the success path and a JSONException, so the loader
                        // never stays on screen after a parse failure.
                        LoaderUtil.dismiss();

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                        // On network or server errors the loader is removed and nothing else is
                        // shown.
                        LoaderUtil.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it builds the request body, so field values are read at
                // send time rather than when the request object is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", "" + userId);
                params.put("name", nameField.getText().toString());
                params.put("mobile", phoneField.getText().toString());
                params.put("countrycode", countryCode);
                params.put("email", prefs.getString("email", ""));
                // Date and time are joined by a comma, for example "05-March-1992,9:45 AM".
                params.put("dob", dobField.getText().toString().trim() + "," + tobField.getText().toString().trim());
                params.put("gender", gender);
                params.put("maritialStatus", maritalStatus);
                params.put("occupation", occupationField.getText().toString().trim());

                String address = "";

                // City, then state if it is not empty, then country, joined by commas. For
                // example, "Pune,Maharashtra,India", or "Pune,India" with no state.
                address = cityField.getText().toString();
                if (!stateField.getText().toString().equalsIgnoreCase(""))
                {
                    address += ("," + stateField.getText().toString());
                }

                address += ("," + countryField.getText().toString());

                params.put("placeOfBirth", address);

                params.put("timezoneid", timeZone);


                // Both zone ids for Kolkata are matched, ignoring case, and send 280. Every other
                // zone, including an empty one, sends 400.
                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata"))
                    params.put("amount", "280");
                else
                    params.put("amount", "400");

                params.put("question", questionField.getText().toString());

                // When partner details are not checked, the four partner keys are still sent with
                // empty values, so the request always carries the same key set.
                if (partnerCheckbox.isChecked())
                {
                    params.put("partnername", partnerNameField.getText().toString());
                    params.put("partnerdob", partnerDobField.getText().toString().trim());
                    params.put("partnertimeofbirth", partnerTobField.getText().toString().trim());

                    String partnerAddress = "";

                    // Each partner part is added only if it is not empty, but state and country
                    // always add a leading comma. A blank city with "Goa" and "India" gives
                    // ",Goa,India".
                    if (!partnerCityField.getText().toString().equalsIgnoreCase(""))
                    {
                        partnerAddress = partnerCityField.getText().toString();
                    }
                    if (!partnerStateField.getText().toString().equalsIgnoreCase(""))
                    {
                        partnerAddress += ("," + partnerStateField.getText().toString());
                    }
                    if (!partnerCountryField.getText().toString().equalsIgnoreCase(""))
                    {
                        partnerAddress += ("," + partnerCountryField.getText().toString());
                    }

                    params.put("partnerplaceofbirth", partnerAddress);
                } else
                {
                    params.put("partnername", "");
                    params.put("partnerdob", "");
                    params.put("partnertimeofbirth", "");
                    params.put("partnerplaceofbirth", "");
                }

                params.put("problemarea", "");
                // The booleans are sent as the strings "true" or "false".
                params.put("hindiLanguageStatus", answerInHindi + "");
                params.put("englishLanguageStatus", answerInEnglish + "");

                if (preferredConsultantId != -1)
                {
                    params.put("consultantId", "" + preferredConsultantId);
                }

                return params;
            }

            @Override
            public Map getHeaders()
            {
                Map<String, String> headers = new HashMap<String, String>();

                // The token is sent unchanged as the Authorization value, empty if none is stored.
                // The id header is the stored login id, so it can be -1 where userId holds the
                // fallback.
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));


                return headers;
            }
        };
        // Allows up to 60 seconds with no retries, so a timed-out submit is not sent again
        // automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void checkLogoutStatus()
    {

        // The user id goes in the query string of a POST that has no body parameters. A user with
        // no stored login sends -1.
        String url = AppConstants.LOGOUT_CHECK_URL + "?userId=" + prefs.getLong("id", -1);
        AppUtils.log("has gst", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {

                        try
                        {

                            JSONObject obj = new JSONObject(response);
                            Log.e("json", response);
                            // A "success" status here means this account must be logged out. The
                            // message is shown first, and then the shared logout helper is given
                            // the same preferences.
                            if (obj.getString("status").equalsIgnoreCase("success"))
                            {
                                AppUtils.showMessage(QuestionIntakeFormActvity.this, getString(R.string.logout_message));
                                AppUtils.logout(prefs, QuestionIntakeFormActvity.this);
                                Log.e("logoucheck", "yes");
                            } else
                            {
                                Log.e("logoucheck", "no");
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                    }
                })
        {
            @Override
            public Map getHeaders()
            {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));

                return headers;
            }
        };
        // A 6-second timeout with no retries. Failures are ignored, so the form stays usable when
        // the check cannot complete.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1f));

        AppController.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Saves the current form under the same keys the submit path uses, without any validation. It
     * is called on back navigation so partial input is restored next time.
     */
    public void saveFormToPrefs()
    {

        int cur = genderGroup.getCheckedRadioButtonId();

        // With no radio checked the id is -1 and gender keeps its previous value. That is the
        // value loaded from preferences in initViews, or the last submitted label.
        if (cur > 0)
        {
            selectedGenderButton = (RadioButton) findViewById(genderGroup.getCheckedRadioButtonId());

            gender = selectedGenderButton.getText().toString();
        }


        prefs.edit().putString("intake_user_name", nameField.getText().toString()).apply();
        prefs.edit().putString("intake_user_code", countryCode).apply();
        prefs.edit().putString("intake_user_phone", phoneField.getText().toString()).apply();
        prefs.edit().putString("intake_user_gender", gender).apply();
        prefs.edit().putString("intake_user_dob", dobField.getText().toString()).apply();
        prefs.edit().putString("intake_user_tob", tobField.getText().toString()).apply();
        prefs.edit().putString("intake_user_city", cityField.getText().toString()).apply();
        prefs.edit().putString("intake_user_state", stateField.getText().toString()).apply();
        prefs.edit().putString("intake_user_country", countryField.getText().toString()).apply();


        prefs.edit().putString("intake_user_maritalstatus", maritalStatus).apply();
        prefs.edit().putString("intake_user_occupation", occupationField.getText().toString().trim()).apply();

        prefs.edit().putString("intake_partner_name", partnerNameField.getText().toString()).apply();
        prefs.edit().putString("intake_partner_dob", partnerDobField.getText().toString()).apply();
        prefs.edit().putString("intake_partner_tob", partnerTobField.getText().toString()).apply();
        prefs.edit().putString("intake_partner_city", partnerCityField.getText().toString()).apply();
        prefs.edit().putString("intake_partner_state", partnerStateField.getText().toString()).apply();
        prefs.edit().putString("intake_partner_country", partnerCountryField.getText().toString()).apply();

        prefs.edit().putString("intake_question", questionField.getText().toString()).apply();
    }

    @Override
    public void onBackPressed()
    {
        // The form is saved before the superclass finishes the activity, while the views are still
        // available.
        saveFormToPrefs();
        super.onBackPressed();
    }
}
