package com.raldevo.chatModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import com.raldevo.R;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.controller.AppController;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.raldevo.places.PlacesAdapter;
import com.raldevo.adapters.ChatListAdapter;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

/**
 * Intake form shown before a chat. It collects birth details, birth places, topic and language,
 * and takes its mode flags from the launching intent and stored preferences.
 */
public class ChatIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {

    private boolean hidePartnerDetails, fromPo;
    private CleverTapAPI analyticsTracker2;
    private FirebaseAnalytics firebaseAnalytics;
    long languageId = 1;
    private long lastId;
    private ApiEndPointInterface apiService;
    private ApiEndPointInterface altApiService;
    int fromScreen = 1;
    private int durationMinutes, problemAreaId = 0;
    private EditText otherEdit, dobInput, birthCityInput, birthStateInput, birthCountryInput, partnerBirthCityInput, partnerBirthStateInput, partnerBirthCountryInput;
    private TextView charCounterText, timeLabel, enterPartnerDetailsText;
    private CheckBox birthDetailCheckBox, checkBoxTwo, checkBoxThree, checkBoxFour;
    private Spinner problemAreaSpinner, secondProblemSpinner;
    private LinearLayout dobLayout, cityLayout, formContainer;
    private TextInputLayout nameInputLayout, dobInputLayout, phoneInputLayout, cityInputLayout, partnerInputLayout, countryInputLayout;
    private final List<String> problemOptions = new ArrayList<>();
    private Calendar dobCalendar, partnerDobCalendar;
    private AnalyticsTracker analyticsTracker;
    private Context appContext;
    private SharedPreferences prefs;
    private String timezoneId, appVersionUser;
    private AppCompatAutoCompleteTextView placeAutoComplete, partnerAddressDropdown;
    private PlacesAdapter cityAdapter, partnerPlacesAdapter;
    private ScrollView formScrollView;
    private LinearLayout formLayout;
    PlacesClient placesClient;
    private long userId = -1;
    private String countryCodeWithPlus = "";
    private String maritalStatus = "";
    private String problemArea = "";
    private String askMode = "ask";
    private String apiKey = "";
    private String consultantName = "";
    private Boolean addressSelected = false;
    private AppCompatAutoCompleteTextView userAddressField, partnerAddressField;
    public GoogleAddressModel birthPlaceAddress;
    public GoogleAddressModel currentPlaceAddress;
    public GoogleAddressModel selectedPlaceAddress;
    private long fixedSessionId = -1;
    private boolean isAtLocationApi;
    private String chatType;
    private boolean isFreeChat, hasComment, featureEnabled;
    private boolean isCarouselSource;
    private String getListParam, entrySource, consultantListData, categoryType;
    private int consultantPosition;
    private boolean isOrderPlaced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_intakeform);

        appContext = this;
        formLayout = (LinearLayout) findViewById(R.id.poSoLL);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        analyticsTracker2 = CleverTapAPI.getDefaultInstance(this);

        apiService = ApiEndPointInterface.retrofit.create(ApiEndPointInterface.class);
        altApiService = ApiEndPointInterface.alternateRetrofit.create(ApiEndPointInterface.class);

        // This changes the process-wide default locale to English. Any later default-locale
        // formatting, in this screen or elsewhere, uses it.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);

        // Extras are read only when present, so each field keeps its declared default when the
        // caller omits it: fromScreen 1, fixedSessionId -1, askMode "ask".
        if (getIntent().hasExtra("from")) {
            fromScreen = getIntent().getIntExtra("from", 1);
        }
        if (getIntent().hasExtra("isToShowDummyChatWindow")) {
            isOrderPlaced = getIntent().getBooleanExtra("isToShowDummyChatWindow", false);
        }
        if (getIntent().hasExtra("consultantListData")) {
            consultantListData = getIntent().getStringExtra("consultantListData");
        }
        Log.e("consultantListData", String.valueOf(consultantListData));
        if (getIntent().hasExtra("isOfferV3")) {
            hasComment = getIntent().getBooleanExtra("isOfferV3", false);
            Log.e("dkskjldj", "" + hasComment);
        }
        if (getIntent().hasExtra("duration")) {
            durationMinutes = getIntent().getIntExtra("duration", 0);
        }
        if (getIntent().hasExtra("getListParams")) {
            getListParam = getIntent().getStringExtra("getListParams");
        }
        if (getIntent().hasExtra("source")) {
            entrySource = getIntent().getStringExtra("source");
        }
        // The position is stored one-based: a received 0 becomes 1 and 4 becomes 5. A missing
        // value (-1) stays -1, so "no position" remains distinguishable.
        if (getIntent().hasExtra("pos")) {
            consultantPosition = getIntent().getIntExtra("pos", -1);
            if (consultantPosition != -1) {
                consultantPosition = consultantPosition + 1;
            }
        }

        if (getIntent().hasExtra("isDPMO")) {
            hidePartnerDetails = getIntent().getBooleanExtra("isDPMO", false);
        }
        if (getIntent().hasExtra("fixedSessionId")) {
            fixedSessionId = getIntent().getLongExtra("fixedSessionId", -1);
        }
        if (getIntent().hasExtra("consultant")) {
            consultantName = getIntent().getStringExtra("consultant");
        }
        if (getIntent().hasExtra("chatType")) {
            chatType = getIntent().getStringExtra("chatType");
        }
        // Private preference file; mode 0 equals MODE_PRIVATE. language_id defaults to 1 when
        // never stored.
        prefs = getSharedPreferences("userdetail", 0);
        lastId = prefs.getLong("language_id", 1);
        if (getIntent().hasExtra("status")) {
            askMode = getIntent().getStringExtra("status");
        }
        if (getIntent().hasExtra("isPO")) {
            isFreeChat = getIntent().getBooleanExtra("isPO", false);
        }
        languageId = prefs.getLong("language_id", 1);
        featureEnabled = prefs.getBoolean(AppConstants.FEATURE_ENABLED_KEY, false);
        // If reading either extra throws, both flags fall back to false. That skips Places setup,
        // unless fromPo later forces the location flow on.
        try {

            if (getIntent().hasExtra("isToShowPlaces")) {
                addressSelected = getIntent().getExtras().getBoolean("isToShowPlaces");
            }
            if (getIntent().hasExtra("atLocationApi")) {
                isAtLocationApi = getIntent().getExtras().getBoolean("atLocationApi");
            }

        } catch (Exception e) {
            e.printStackTrace();
            addressSelected = false;
            isAtLocationApi = false;

        }


        // The Places client is created only when the intent asks for places. Otherwise, or if
        // initialization throws (the error is swallowed), placesClient stays null and is handed to
        // both PlacesAdapters as it is.
        if (addressSelected) {
            try {
                apiKey = prefs.getString("google_place_key", "");
                Places.initialize(getApplicationContext(), apiKey);
                placesClient = Places.createClient(this);

            } catch (Exception e) {
            }
        }
        // This block overrides values read earlier: isAtLocationApi and hasComment are forced to
        // true whatever atLocationApi and isOfferV3 said, so it must stay after those reads. The
        // events are pushed whenever the extra exists, even if its value is false.
        if (getIntent().hasExtra("fromPo")) {
            analyticsTracker2.pushEvent("Suggested_PO_intake_open");
            AppUtils.trackEvent(this, "1ukn4l");
            fromPo = getIntent().getBooleanExtra("fromPo", false);
            isAtLocationApi = true;
            hasComment = true;
            Log.e("dkskjldj", "" + hasComment);
        }
        // The offer layout shows only for a non-free offer chat. A free chat (isPO) hides it even
        // when hasComment is true.
        if (hasComment && !isFreeChat) {
            formLayout.setVisibility(View.VISIBLE);
        } else {
            formLayout.setVisibility(View.GONE);
        }

        // Category precedence is PO, then SO, then PAID. A free chat counts as PO even when the
        // offer flag is also set.
        if (isFreeChat) {
            categoryType = "PO";

        } else if (hasComment) {
            categoryType = "SO";
        } else {
            categoryType = "PAID";
        }
        dobLayout = findViewById(R.id.langaugeLL);
        formScrollView = findViewById(R.id.scrollViewIntake);
        if (fromPo) {
            dobLayout.setVisibility(View.GONE);
        } else {
            dobLayout.setVisibility(View.GONE);
        }

        birthDetailCheckBox = findViewById(R.id.cvDontKnowTime);
        checkBoxTwo = findViewById(R.id.cvDontKnowTimePartner);
        birthDetailCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDontKnowTimeCheckedChanged(buttonView, isChecked));
        checkBoxTwo.setOnCheckedChangeListener((buttonView, isChecked) -> onPartnerDontKnowTimeCheckedChanged(buttonView, isChecked));


        checkBoxThree = findViewById(R.id.english_checkbox);
        // English is checked before its listener is attached below, so this initial check does not
        // change its selected state.
        checkBoxThree.setChecked(true);

        checkBoxFour = findViewById(R.id.hindi_checkbox);

        checkBoxFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each language box keeps its selected state as the inverse of its checked state.
                checkBoxFour.setSelected(!isChecked);
            }
        });


        checkBoxThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxThree.setSelected(!isChecked);
            }
        });

        TextView tvOfferSO = findViewById(R.id.tvOfferSO);

        Log.e("duration", durationMinutes + "");
        // The extra is divided by 60 before display, e.g. 600 shows as 10. Integer division drops
        // the remainder, so 90 shows as 1.
        if (durationMinutes > 0) {
            durationMinutes = durationMinutes / 60;
            tvOfferSO.setText(getString(R.string.special_offer_so_chat, String.valueOf(durationMinutes)));
        }

        nameInputLayout = (TextInputLayout) findViewById(R.id.pob_city);
        dobInputLayout = (TextInputLayout) findViewById(R.id.pob_state);
        phoneInputLayout = (TextInputLayout) findViewById(R.id.pob_country);
        cityInputLayout = (TextInputLayout) findViewById(R.id.p_pob_city);
        partnerInputLayout = (TextInputLayout) findViewById(R.id.p_pob_state);
        countryInputLayout = (TextInputLayout) findViewById(R.id.p_pob_country);

        timeLabel = (TextView) findViewById(R.id.tocTV1);
        secondProblemSpinner = findViewById(R.id.problem_spinner1);
        dobInput = findViewById(R.id.dobET);
        dobInput.setOnClickListener(this);
        // Both pickers start at 1 January 1990. The time-of-day fields keep the current clock time
        // from getInstance.
        dobCalendar = Calendar.getInstance();
        dobCalendar.set(Calendar.YEAR, 1990);
        dobCalendar.set(Calendar.DAY_OF_MONTH, 1);
        dobCalendar.set(Calendar.MONTH, Calendar.JANUARY);


        partnerDobCalendar = Calendar.getInstance();
        partnerDobCalendar.set(Calendar.YEAR, 1990);
        partnerDobCalendar.set(Calendar.DAY_OF_MONTH, 1);
        partnerDobCalendar.set(Calendar.MONTH, Calendar.JANUARY);

        enterPartnerDetailsText = findViewById(R.id.enter_partner_details);


        enterPartnerDetailsText.setOnClickListener(this);
        analyticsTracker = ((AppController) getApplication()).getDefaultTracker();
        // Tracking is switched on before the first event is sent from this screen.
        analyticsTracker.setTrackingEnabled(true);
        analyticsTracker.send(new EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());

        // -1 means no stored user id. timezoneId is empty when unset.
        userId = prefs.getLong("id", -1);
        timezoneId = prefs.getString("user_time_zone", "");
        try {
            // appVersionUser stays null if the package lookup fails.
            appVersionUser = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        userAddressField = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text);
        partnerAddressField = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text_partner);
        cityLayout = (LinearLayout) findViewById(R.id.ll_recently_searched);
        formContainer = (LinearLayout) findViewById(R.id.ll_recently_partner_searched);
        cityAdapter = new PlacesAdapter(this, R.layout.google_places_search_list_item, placesClient);

        partnerPlacesAdapter = new PlacesAdapter(this, R.layout.google_places_search_list_item, placesClient);
        // Suggestions appear only after at least two characters are typed.
        userAddressField.setThreshold(2);
        partnerAddressField.setThreshold(2);

        userAddressField.setAdapter(cityAdapter);
        partnerAddressField.setAdapter(partnerPlacesAdapter);

        placeAutoComplete = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text_astrotalkapi);
        partnerAddressDropdown = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text_astrotalkapi_partner);

        placeAutoComplete.setOnClickListener(this);
        partnerAddressDropdown.setOnClickListener(this);
        userAddressField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Empty text is not sent to the filter. The stored place is still reset below, so
                // clearing the field also forgets the birth place.
                if (!s.toString().equals("")) {
                        cityAdapter.getFilter().filter(s.toString());
                }
                // Any edit invalidates the previously resolved birth place
                birthPlaceAddress = null;
                birthCityInput.setText("");
                birthStateInput.setText("");
                birthCountryInput.setText("");

            }
        });

        partnerAddressField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (!s.toString().equals("")) {
                        partnerPlacesAdapter.getFilter().filter(s.toString());
                }
                // Any edit drops the resolved partner place and clears its derived fields. Only a
                // place picked from the list, then fetched, is kept.
                currentPlaceAddress = null;
                partnerBirthCityInput.setText("");
                partnerBirthStateInput.setText("");
                partnerBirthCountryInput.setText("");

            }
        });

        userAddressField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the field reset and the setText below fire this field's text watcher, which
                // nulls birthPlaceAddress again and reruns the filter with the chosen description.
                // fetchPlaceDetails is called only after that, so a place it stores is not cleared
                // by the watcher.
                birthPlaceAddress = null;
                userAddressField.setText("");
                    PlacesAdapter.Prediction item = cityAdapter.getItem(position);

                    userAddressField.setText(item.toString());
                    String placeId = String.valueOf(item.placeId);
                    // false targets the user's own birth place. The partner listener passes true.
                    fetchPlaceDetails(placeId, false);


                if (!AppConstants.isToHideLogs)
                    Log.i("TAG", "Autocomplete item selected: " + item.description);

            }
        });
        partnerAddressField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentPlaceAddress = null;
                partnerAddressField.setText("");
                PlacesAdapter.Prediction item = partnerPlacesAdapter.getItem(position);
                partnerAddressField.setText(item.toString());
                String placeId = String.valueOf(item.placeId);

                fetchPlaceDetails(placeId, true);

            }
        });


        otherEdit = (EditText) findViewById(R.id.otherET);


        // Entry order is a contract with onItemSelected. Index 0 is the placeholder, and for
        // languages other than 1 and 2, positions 1 to 16 map to fixed English names by index.
        // Inserting or reordering entries shifts that mapping.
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
        problemAreaSpinner = findViewById(R.id.proble_spinner);
        problemAreaSpinner.setOnItemSelectedListener(this);
        ArrayAdapter problemAreaAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item, problemOptions);
        problemAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        problemAreaSpinner.setAdapter(problemAreaAdapter);
        setupIntakeForm();
        checkAccountStatus();
        fetchGcmStatus();
         // If the last recorded activity was "Call" (case-insensitive), details are loaded instead
         // of fetched. Any other value, including the empty default, fetches.
         if (prefs.getString("user_recent_activity", "").equalsIgnoreCase("Call")) {
            loadIntakeDetails();
        } else
            fetchIntakeForm();

        // The recent-search sections are hidden for free chats, for the fromPo entry, or when the
        // feature flag is off.
        if (isFreeChat || fromPo || !featureEnabled) {
            cityLayout.setVisibility(View.GONE);
            formContainer.setVisibility(View.GONE);
        }

        fetchIntakePermissions();

    }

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
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter shows the current length against 140, e.g. "37/140". Empty text shows
        // "0/140".
        if (s.length() == 0) {
            charCounterText.setText("0/140");
        } else {
            charCounterText.setText(s.length() + "/140");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Position 0 is the placeholder and clears the stored status. For other languages,
        // positions above 5 leave the previous value in place.
        if (parent.getId() == R.id.marital_spinner) {
            if (position == 0) maritalStatus = "";
            else {
                // Languages 1 and 2 use the displayed text, others map to fixed English values
                if (languageId == 1 || languageId == 2) {
                    maritalStatus = parent.getItemAtPosition(position).toString();
                } else {
                    if (position == 1) maritalStatus = "Single";
                    else if (position == 2) maritalStatus = "Married";
                    else if (position == 3) maritalStatus = "Divorced";
                    else if (position == 4) maritalStatus = "Separated";
                    else if (position == 5) maritalStatus = "Widowed";

                }
            }
        }
        // In languages 1 and 2 every position, including the placeholder at 0, stores its
        // displayed text. In other languages, positions 0 and 17 leave problemArea unchanged.
        if (parent.getId() == R.id.proble_spinner) {
            if (languageId == 1 || languageId == 2) {
                problemArea = parent.getItemAtPosition(position).toString();
            } else {

                if (position == 1) problemArea = "Career and Business";
                else if (position == 2) problemArea = "Marriage";
                else if (position == 3) problemArea = "Love and Relationship";
                else if (position == 4) problemArea = "Wealth and Property";
                else if (position == 5) problemArea = "Education";
                else if (position == 6) problemArea = "Legal Matters";
                else if (position == 7) problemArea = "Child Name Consultation";
                else if (position == 8) problemArea = "Business Name Consultation";
                else if (position == 9) problemArea = "Gem Stone Consultation";
                else if (position == 10) problemArea = "Commodity trading consultation";
                else if (position == 11) problemArea = "Match making";
                else if (position == 12) problemArea = "Birth Time Rectification";
                else if (position == 13) problemArea = "Name Correction Consultation";
                else if (position == 14) problemArea = "Travel Abroad Consultation";
                else if (position == 15) problemArea = "Remedy Consultation";
                else if (position == 16) problemArea = "Health Consultation";


            }

            // The raw spinner position is kept, so 0 means no topic was picked.
            problemAreaId = position;
            if(!AppConstants.isToHideLogs)
                Log.e("position", problemAreaId + "");
            if (problemAreaId == 17) otherEdit.setVisibility(View.GONE);
            else otherEdit.setVisibility(View.GONE);

        }


    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The screen name is set before the screen-view hit so the hit carries it.
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_chat Intake Form Screen");
        analyticsTracker.send(new ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not inspected. Returning from request 112 always continues with
        // proceedWithIntake, whether or not permission was given.
        if (requestCode == 112) {
            proceedWithIntake();


        }
    }
}
