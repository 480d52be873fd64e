package com.raldevo.activities;

import com.raldevo.adapters.ChatListAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.raldevo.R;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.controller.AppController;
import com.raldevo.customViews.WrapContentLinearLayoutManager;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.models.Astrologer;
import com.raldevo.models.kundli.KundliSortedList.Datum;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import com.raldevo.places.PlacesAdapter;
import tracking.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

/**
 * Intake form shown before a consultation. It reads the launch extras, logs the open event to
 * CleverTap and Facebook, wires two place-autocomplete fields (the user's and the partner's),
 * fills the spinners, and then loads previously saved intake details.
 */
public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {

    public EditText birthCountryField;
    public EditText birthCityField;
    public EditText birthStateField;
    LinearLayout bottomSheetLayout;
    private long fixedSessionId;
    PlacesClient placesClient;
    private ApiEndPointInterface apiService;
    private String timeZoneId;
    private String androidId;
    private String categories;
    private long userId;
    private FirebaseAnalytics analytics;
    private FirebaseAuth firebaseAuth;
    private boolean isSpecialOffer;
    private PlacesAdapter autoSuggest;
    private String googleApiKey;
    private RadioButton selectedGenderButton;
    private final List<String> maritalStatusOptions = new ArrayList<>();
    private final List<String> concernOptions = new ArrayList<>();
    private TextView dateLabel;
    private AppCompatAutoCompleteTextView addressAutoCompleteField;
    private boolean hintHidden;
    private AppCompatAutoCompleteTextView addressField;
    private Spinner problemAreaSpinner;
    int fromSource = 1;
    long languageId = 1;
    private SharedPreferences prefs;
    private boolean isFormLocked;
    private CheckBox dontKnowTimeCheckBox;
    private CheckBox dontKnowTimePartnerCheckBox;
    private LinearLayout formSection;
    private ApiEndPointInterface apiServiceV2;
    private CheckBox consentCheckBox;
    private CheckBox hindiCheckBox;
    private LinearLayout containerLayout;
    private Context appContext;
    private ScrollView formScrollView;

    private Calendar partnerDobCalendar;

    private TextView mobileVerifiedView;
    private AppCompatAutoCompleteTextView partnerAddressField;

    public EditText partnerBirthCityField;
    public EditText partnerBirthCountryField;
    public EditText partnerBirthStateField;

    private RecyclerView recentlySearchedPartnerRecycler;
    LinearLayoutManager kundliLayoutManager;
    private AnalyticsTracker analyticsTracker;
    private boolean isBookingFlow;
    private ChatListAdapter listAdapter;

    private RecyclerView kundliRecyclerView;
    LinearLayoutManager listLayoutManager;
    private Calendar birthCalendar;

    private CleverTapAPI cleverTapApi;

    public GoogleAddressModel birthLocation, partnerAddress;

    private Boolean isToShowPlaces;
    private boolean atLocationApi;
    private String callStatus;
    private EditText customProblemField;
    private String getListParam, consultantListType;
    private WrapContentLinearLayoutManager layoutManager;
    private Astrologer astrologer;
    private String appVersion;
    private TextInputLayout birthCityLayout, birthStateLayout, birthCountryLayout, birthDetailsLayoutFirst, birthDetailsLayoutSecond, birthDetailsLayoutThird;
    private PlacesAdapter partnerBirthPlaceAdapter;
    private AppCompatAutoCompleteTextView alternatePartnerPlaceView;

    private EditText mobileInput;
    private String callType;
    private String callSessionId;
    private boolean cancelLast;
    private String consultantListData;
    private int consultantListPosition;
    private int callDurationMinutes;
    private final ArrayList<Datum> primaryDatums = new ArrayList<>();
    private final ArrayList<Datum> kundliList = new ArrayList<>();
    private TextView statusTextView;
    private RelativeLayout carouselLayout;
    private LinearLayout poSoLayout;
    private LinearLayout manualLocationLayout;
    private LinearLayout checkboxDependentLayout;
    private ChatListAdapter kundliAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_intake_form);
        firebaseAuth = FirebaseAuth.getInstance();
        poSoLayout = (LinearLayout) findViewById(R.id.poSoLL);
        appContext = this;
        carouselLayout = (RelativeLayout) findViewById(R.id.numberSafeRL);

        bottomSheetLayout = findViewById(R.id.ll_bottom_sheet);
        analytics = FirebaseAnalytics.getInstance(this);
        cleverTapApi = CleverTapAPI.getDefaultInstance(this);
        // Defaults to 1. The value 2 is reported as the call-list source in the open events.
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getIntExtra("from", 1);
            Log.e("from", fromSource + "'");
        }

        // Locale.setDefault changes the default for the whole process, not just this screen, so
        // all later default-locale formatting uses English conventions.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);

        if (getIntent().hasExtra("fixedSessionId")) {
            fixedSessionId = getIntent().getLongExtra("fixedSessionId", -1);
        }


        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);

        languageId = prefs.getLong("language_id", 1);


        apiService = ApiEndPointInterface.mainRetrofit.create(ApiEndPointInterface.class);

        apiServiceV2 = ApiEndPointInterface.altRetrofit.create(ApiEndPointInterface.class);

        // When this flag is false, both recently-searched rows are hidden near the end of
        // onCreate.
        isFormLocked = prefs.getBoolean(AppConstants.KEY_SHOW_RECENT_SEARCHES, false);


        // Any failure reading the id leaves an empty string, so screen creation continues.
        try {
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
        }
        if (getIntent().hasExtra("isWaitListJoined")) {
            cancelLast = getIntent().getExtras().getBoolean("isWaitListJoined");
        }


        if (getIntent().hasExtra("duration")) {
            callDurationMinutes = getIntent().getIntExtra("duration", 0);
        }
        if (getIntent().hasExtra("consultantListData")) {
            consultantListData = getIntent().getStringExtra("consultantListData");
        }
        if (getIntent().hasExtra("status")) {
            callStatus = getIntent().getStringExtra("status");
        }

        if (getIntent().hasExtra("isPO")) {
            hintHidden = getIntent().getBooleanExtra("isPO", false);
        }

        if (getIntent().hasExtra("newCategory")) {
            categories = getIntent().getStringExtra("newCategory");
        }

        if (getIntent().hasExtra("getListParams")) {
            getListParam = getIntent().getStringExtra("getListParams");
        }

        if (getIntent().hasExtra("source")) {

            consultantListType = getIntent().getStringExtra("source");

        }

        // getIntExtra yields -1 for a missing or non-int value, and -1 is kept as the "no
        // position" marker. For example, a received 4 is stored as 5.
        if (getIntent().hasExtra("pos")) {
            consultantListPosition = getIntent().getIntExtra("pos", -1);
            // shift a received position to 1-based
            if (consultantListPosition != -1) {
                consultantListPosition = consultantListPosition + 1;
            }

        }
        // If reading either extra throws, both flags fall back to false.
        try {
            if (getIntent().hasExtra("isToShowPlaces")) {

                isToShowPlaces = getIntent().getExtras().getBoolean("isToShowPlaces");
            }
            if (getIntent().hasExtra("atLocationApi")) {

                atLocationApi = getIntent().getExtras().getBoolean("atLocationApi");
            }
        } catch (Exception e) {
            e.printStackTrace();
            isToShowPlaces = false;
            atLocationApi = false;
        }


        // placesClient stays null when this block is skipped or initialization throws. Both
        // PlacesAdapter instances below are built with whatever value it holds at that point.
        if (isToShowPlaces) {
            try {
                googleApiKey = prefs.getString("google_place_key", "");
                Places.initialize(getApplicationContext(), googleApiKey);
                placesClient = Places.createClient(this);
            } catch (Exception e) {
            }
        }

        if (getIntent().hasExtra("isOfferV3")) {
            isSpecialOffer = getIntent().getBooleanExtra("isOfferV3", false);
        }

        this.formScrollView = (ScrollView) findViewById(R.id.scrollViewIntake);

        if (getIntent().hasExtra("consultant")) {
            callSessionId = getIntent().getStringExtra("consultant");
        }
        if (getIntent().hasExtra("callType")) {
            callType = getIntent().getStringExtra("callType");
        }
        AppUtils.trackEvent(this, "du6i2b");

        // Must stay after the isOfferV3 and atLocationApi reads above, because this block forces
        // both flags to true whenever the fromPo extra is present, whatever value that extra
        // holds. The two events are also pushed regardless of that value.
        if (getIntent().hasExtra("fromPo")) {
            cleverTapApi.pushEvent("Suggested_PO_intake_open");
            AppUtils.trackEvent(this, "1ukn4l");
            isBookingFlow = getIntent().getBooleanExtra("fromPo", false);
            atLocationApi = true;
            isSpecialOffer = true;
            Log.e("dkskjldj", isSpecialOffer + "");
        }

        // The isPO flag hides the carousel and also suppresses the offer banner, even when
        // isSpecialOffer is true.
        if (hintHidden) {
            carouselLayout.setVisibility(View.GONE);
        } else {
            carouselLayout.setVisibility(View.VISIBLE);
        }

        if (isSpecialOffer && hintHidden == false) {
            poSoLayout.setVisibility(View.VISIBLE);
        } else {
            poSoLayout.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("astrologer_details")) {
            astrologer = (Astrologer) getIntent().getSerializableExtra("astrologer_details");
            HashMap<String, Object> eventValue = new HashMap<>();
            // Type precedence is Free (isPO), then SO (special offer), then Fixed Session, then
            // the callType extra. The Facebook bundle below uses the same order but without the
            // Fixed Session step.
            if (hintHidden) {
                eventValue.put("type", "Free");
            } else if (isSpecialOffer) {
                eventValue.put("type", "SO");
            } else if (fixedSessionId != -1) {
                eventValue.put("type", "Fixed Session");
            } else {
                eventValue.put("type", callType);
            }

            if (fromSource == 2) {
                eventValue.put("Source", "CallList");
            } else {
                eventValue.put("Source", "profile");
            }
            eventValue.put("Astrologer_name", astrologer.getName());
            // Key spellings are part of the event payload. Renaming them changes the property
            // names that get reported.
            eventValue.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic());
            eventValue.put("Astrolgoer_Id", astrologer.getId());
            eventValue.put("version", "old");
            cleverTapApi.pushEvent("Intake_form_open", eventValue);

            Bundle bundle = new Bundle();
            if (hintHidden) {
                bundle.putString("type", "Free");
            } else if (isSpecialOffer) {
                bundle.putString("type", "SO");
            } else {
                bundle.putString("type", callType);
            }
            // The Source values differ between the two loggers for the same case: CleverTap gets
            // "CallList" and the Facebook bundle gets "call".
            if (fromSource == 2) {
                bundle.putString("Source", "call");
            } else {
                eventValue.put("Source", "CallList");
                bundle.putString("Source", "profile");
            }

            bundle.putString("Astrologer_name", astrologer.getName());
            bundle.putString("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic());
            bundle.putLong("Astrolgoer_Id", astrologer.getId());
            AppEventsLogger.newLogger(this).logEvent("Intake_form_open", bundle);
        } else {

            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("type", "Free");
            if (fromSource == 2) {
                eventValue.put("Source", "CallList");
            } else {
                eventValue.put("Source", "profile");
            }


            eventValue.put("astrologer_name", "random_astrologer");


            cleverTapApi.pushEvent("Intake_form_open", eventValue);
            Bundle bundle = new Bundle();

            bundle.putString("type", "Free");

            if (fromSource == 2) {
                bundle.putString("Source", "CallList");
            } else {
                eventValue.put("Source", "profile");
                bundle.putString("Source", "profile");
            }
            bundle.putString("Astrologer_name", "random_astrologer");
            bundle.putString("Astrolgoer_pic", "random_astrologer_pic");
            AppEventsLogger.newLogger(this).logEvent("Intake_form_open", bundle);

        }

        formSection = (LinearLayout) findViewById(R.id.langaugeLL);

        if (isBookingFlow) {
            formSection.setVisibility(View.GONE);
        } else {
            formSection.setVisibility(View.GONE);
        }

        dontKnowTimeCheckBox = findViewById(R.id.cvDontKnowTime);
        dontKnowTimePartnerCheckBox = findViewById(R.id.cvDontKnowTimePartner);

        dontKnowTimeCheckBox.setOnCheckedChangeListener(this::onDontKnowTimeChecked);
        dontKnowTimePartnerCheckBox.setOnCheckedChangeListener(this::onDontKnowTimePartnerChecked);


        consentCheckBox = findViewById(R.id.english_checkbox);
        // The box is checked before its listener is attached below, so the listener's
        // setSelected(!b) does not run for this initial state.
        consentCheckBox.setChecked(true);


        hindiCheckBox = findViewById(R.id.hindi_checkbox);
        manualLocationLayout = findViewById(R.id.ll_recently_searched);
        checkboxDependentLayout = findViewById(R.id.ll_recently_partner_searched);

        hindiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The selected state is kept as the inverse of the checked state.
                hindiCheckBox.setSelected(!b);

            }
        });
        consentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                consentCheckBox.setSelected(!b);

            }
        });


        TextView poSoTV = (TextView) findViewById(R.id.tvOfferSO);
        // Integer division by 60, and the field is overwritten with the result. For example, 300
        // becomes 5 and 90 becomes 1. The offer text keeps its layout default when the extra is
        // absent or not positive.
        if (callDurationMinutes > 0) {
            callDurationMinutes = callDurationMinutes / 60;
            poSoTV.setText(getString(R.string.special_offer_so_call, String.valueOf(callDurationMinutes)));
        }
        mobileVerifiedView = (TextView) findViewById(R.id.verify_btn);
        mobileVerifiedView.setOnClickListener(this);

        birthCityLayout = (TextInputLayout) findViewById(R.id.pob_city);
        birthStateLayout = (TextInputLayout) findViewById(R.id.pob_state);
        birthCountryLayout = (TextInputLayout) findViewById(R.id.pob_country);
        birthDetailsLayoutFirst = (TextInputLayout) findViewById(R.id.p_pob_city);
        birthDetailsLayoutSecond = (TextInputLayout) findViewById(R.id.p_pob_state);
        birthDetailsLayoutThird = (TextInputLayout) findViewById(R.id.p_pob_country);

        statusTextView = findViewById(R.id.numberValid);

        this.addressField = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text);


        autoSuggest = new PlacesAdapter(this, R.layout.google_places_search_list_item, placesClient);
        partnerAddressField = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text_partner);
        partnerBirthPlaceAdapter = new PlacesAdapter(this, R.layout.google_places_search_list_item, placesClient);
        // Suggestions start after two typed characters.
        addressField.setThreshold(2);
        partnerAddressField.setThreshold(2);
        addressField.setAdapter(autoSuggest);
        partnerAddressField.setAdapter(partnerBirthPlaceAdapter);
        addressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty text skips filtering, but the place and its city, state and country
                // fields are still cleared. Typing or clearing therefore always invalidates a
                // previously fetched birth place.
                if (!s.toString().equals("")) {
                    autoSuggest.getFilter().filter(s.toString());
                }
                birthLocation = null;
                birthCityField.setText("");
                birthStateField.setText("");
                birthCountryField.setText("");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        partnerAddressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    partnerBirthPlaceAdapter.getFilter().filter(s.toString());
                }

                partnerAddress = null;
                partnerBirthCityField.setText("");
                partnerBirthStateField.setText("");
                partnerBirthCountryField.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addressField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a suggestion clears and then re-sets the text, and each setText runs
                // the watcher above, which nulls birthLocation and empties city, state and
                // country. fetchPlaceDetails has to be called after both setText calls, or the
                // watcher would wipe the place it fills in.
                birthLocation = null;
                addressField.setText("");
                PlacesAdapter.Prediction item = autoSuggest.getItem(position);
                addressField.setText(item.toString());
                String id2 = String.valueOf(item.placeId);
                // FALSE targets the user's own birth place. The partner field below passes TRUE.
                fetchPlaceDetails(id2, Boolean.FALSE);
                if (!AppConstants.IS_PRODUCTION)
                    Log.i("TAG", "Autocomplete item selected: " + item.description);

            }
        });

        partnerAddressField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                partnerAddress = null;
                partnerAddressField.setText("");
                PlacesAdapter.Prediction item = partnerBirthPlaceAdapter.getItem(position);
                partnerAddressField.setText(item.toString());

                String id2 = String.valueOf(item.placeId);
                fetchPlaceDetails(id2, Boolean.TRUE);
            }
        });


        addressAutoCompleteField = findViewById(R.id.auto_complete_edit_text_astrotalkapi);
        alternatePartnerPlaceView = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text_astrotalkapi_partner);
        addressAutoCompleteField.setOnClickListener(this);
        alternatePartnerPlaceView.setOnClickListener(this);

        // Index 0 is the prompt entry. Spinner positions follow this insertion order.
        maritalStatusOptions.add(getResources().getString(R.string.select_martial_status_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.single_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.married_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.divorced_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.separated_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.widowed_drop_down));


        dateLabel = (TextView) findViewById(R.id.enter_partner_details);

        dateLabel.setOnClickListener(this);


        // Defaults to 1 January 1990 (MONTH is 0-based). The time of day is left as the current
        // time.
        birthCalendar = Calendar.getInstance();
        birthCalendar.set(Calendar.YEAR, 1990);
        birthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        birthCalendar.set(Calendar.MONTH, 0);


        partnerDobCalendar = Calendar.getInstance();
        partnerDobCalendar.set(Calendar.YEAR, 1990);
        partnerDobCalendar.set(Calendar.DAY_OF_MONTH, 1);
        partnerDobCalendar.set(Calendar.MONTH, 0);


        AppController application = (AppController) getApplication();
        analyticsTracker = application.getTracker();
        analyticsTracker.setReportingEnabled(true);
        analyticsTracker.send(new EventBuilder().setCategory("Action").setAction("Share").build());

        // -1 when no user id is stored.
        userId = prefs.getLong("id", -1);
        timeZoneId = prefs.getString("user_time_zone", "");
        if (!AppConstants.IS_PRODUCTION)
            Log.e("timezone PAYMENT", timeZoneId);


        customProblemField = (EditText) findViewById(R.id.otherET);

        // Index 0 is the prompt entry, and the last entry is "others". Positions in the spinner
        // follow this order.
        concernOptions.add(getResources().getString(R.string.select_topic_of_concern_drop_down));
        concernOptions.add(getResources().getString(R.string.carrer_and_business_drop_down));
        concernOptions.add(getResources().getString(R.string.marriage_drop_down));
        concernOptions.add(getResources().getString(R.string.love_and_relationship_drop_down));
        concernOptions.add(getResources().getString(R.string.wealth_and_property_drop_down));
        concernOptions.add(getResources().getString(R.string.education_drop_down));
        concernOptions.add(getResources().getString(R.string.legal_matters_drop_down));
        concernOptions.add(getResources().getString(R.string.child_name_consultation_drop_down));
        concernOptions.add(getResources().getString(R.string.business_name_consultation_drop_down));
        concernOptions.add(getResources().getString(R.string.gem_stone_consultation_drop_down));
        concernOptions.add(getResources().getString(R.string.commodity_trading_consultation_drop_down));
        concernOptions.add(getResources().getString(R.string.match_making_drop_down));
        concernOptions.add(getResources().getString(R.string.birth_time_rectification_drop_down));
        concernOptions.add(getResources().getString(R.string.name_correction_consultation_drop_down));
        concernOptions.add(getResources().getString(R.string.travel_abroad_consultation_drop_down));
        concernOptions.add(getResources().getString(R.string.remedy_consultation_drop_down));
        concernOptions.add(getResources().getString(R.string.health_consultation_drop_down));
        concernOptions.add(getResources().getString(R.string.others_drop_down));


        problemAreaSpinner = (Spinner) findViewById(R.id.proble_spinner);
        problemAreaSpinner.setOnItemSelectedListener(this);
        // Creating adapter for spinner

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, concernOptions);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        problemAreaSpinner.setAdapter(adapter);


        // No line above assigns mobileInput or containerLayout, and both are dereferenced after
        // this call, so it has to stay before them.
        setupViews();

        mobileInput.addTextChangedListener(this);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // appVersion stays null if the package lookup fails.
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The comparison ignores case. A stored "Chat" picks the second loader, and anything else,
        // including no value, picks the first.
        if (prefs.getString("user_recent_activity", "").equalsIgnoreCase("Chat")) {
            loadIntakeDetails2();
        } else {
            loadIntakeDetails();
        }

        kundliRecyclerView = (RecyclerView) findViewById(R.id.rvRecentlySearched);
        recentlySearchedPartnerRecycler = (RecyclerView) findViewById(R.id.rvRecentlySearchedPartner);


        listLayoutManager = new LinearLayoutManager(this);

        listLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        kundliRecyclerView.setLayoutManager(listLayoutManager);
        // The primary list and the partner list use the same adapter class, told apart only by the
        // last flag. This activity receives country selections from both.
        listAdapter = new ChatListAdapter(this, primaryDatums, this, true);
        kundliRecyclerView.setAdapter(listAdapter);


        kundliLayoutManager = new LinearLayoutManager(this);
        kundliLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentlySearchedPartnerRecycler.setLayoutManager(kundliLayoutManager);
        kundliAdapter = new ChatListAdapter(this, kundliList, this, false);
        recentlySearchedPartnerRecycler.setAdapter(kundliAdapter);

        layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The special-offer flow hides this container.
        if (isSpecialOffer) {
            containerLayout.setVisibility(View.GONE);
        } else {
            containerLayout.setVisibility(View.VISIBLE);
        }
        // The recent-search rows are hidden for the isPO and fromPo flows. Otherwise they are
        // hidden only when isFormLocked is false. When it is true, their visibility is left as the
        // layout declares it.
        if (hintHidden || isBookingFlow) {
            manualLocationLayout.setVisibility(View.GONE);
            checkboxDependentLayout.setVisibility(View.GONE);
        } else {
            if (!isFormLocked) {
                manualLocationLayout.setVisibility(View.GONE);
                checkboxDependentLayout.setVisibility(View.GONE);
            }
        }

        // Runs last, after every view and adapter above is in place.
        fetchIntakePermissions();

    }

}
