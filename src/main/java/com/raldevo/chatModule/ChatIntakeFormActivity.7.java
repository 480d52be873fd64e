package com.raldevo.chatModule;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.controller.AppController;
import com.raldevo.customViews.WrapContentLinearLayoutManager;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.models.AppPreferencesHolder;
import com.raldevo.models.Astrologer;
import com.raldevo.models.ConsultantModel;
import com.raldevo.models.IntakePermissions.IntakePermissons;
import com.raldevo.models.kundli.KundliSortedList.Datum;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.i_2;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;
import com.raldevo.utils.ChatRequestModel;
import com.raldevo.utils.ChatLauncher;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;

public class ChatIntakeFormActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {
	private Toolbar toolbar;
    private TextView titleText,errorText,charCounterText,dateLabel,
            genderLabel, otherLabel,
            nameLabel, lastnameError, maritalLine,concernLabel,commentHeading;
    private ImageView infoIcon, notificationIcon;
    private LinearLayout nameLayout, genderLayout, partnerDetailsOption;
    private RecyclerView astrologerRecycler,partnerRecentSearchRecycler;
    LinearLayoutManager astrologerLayoutManager,partnerLayoutManager;
    private ChatListAdapter astrologerAdapter,kundliAdapter;

    private Spinner maritalStatusSpinner,problemAreaSpinner;
    private final List<String> maritalStatusOptions = new ArrayList<>();

    private TextInputLayout nameInputLayout, dobInputLayout, phoneInputLayout;


    boolean gcmRegistered = true, cancelLast = false;
    long lastUpdatedTime = -1;
    String offerType = "";
    private boolean isLoading = false;
    
    private Astrologer astrologer;
	
    private CountryCodePicker countryCodePicker;

    private SharedPreferences prefs;
    private i_2 analyticsTracker2;


    private EditText phoneInput,partnerNameInput,partnerTimeInput,partnerDobInput,commentInput,
            timeOfBirthInput, occupationInput,nameEditText, lastnameET, birthCityInput,birthStateInput,birthCountryInput,
            partnerBirthCityInput,partnerBirthStateInput,partnerBirthCountryInput;


    private AppCompatAutoCompleteTextView userAddressField, placeAutoComplete;


    int fromScreen = 1;
    private Calendar calendar;

    private boolean cancelled = false;

    private String countryCodeWithPlus = "";

    private RadioGroup genderGroup;
    private RadioButton maleRadio, femaleRadio;
    private CheckBox partnerCheckBox;
    private int accessPermission=-2;
    private boolean isAtLocationApi;
    private Boolean addressSelected = false;
    private boolean confirmed;
    private List<ConsultantModel> astrologerList;
    private long fixedSessionId = -1,astrologerId;

    private String timezoneId,chatType;


    private Observable<IntakePermissons> permissionsObservable;

    private boolean isFreeChat;
    private boolean hasComment;
    private boolean fromPo;
    private boolean hidePartnerDetails;

    private int sessionStatus;



    private final ArrayList<Datum> kundliList;
    private final ArrayList<Datum> birthDetails;
    public GoogleAddressModel googleAddress;

    /**
     * Reads the launch extras, reports "Intake_form_open" to two analytics sinks, binds the views
     * and sets their visibility from the chat flags. It uses timezoneId, problemAreaSpinner,
     * userAddressField, placeAutoComplete and the three TextInputLayouts directly, so these must
     * be assigned before this runs.
     */
    private void setupIntakeForm() {
        if (getIntent().hasExtra("astrologer_details")) {

            astrologer = (Astrologer) getIntent().getSerializableExtra("astrologer_details");

            HashMap<String, Object> enterDoubtScreen = new HashMap<String, Object>();
            // The type follows a fixed priority: free chat, then SO (hasComment), then a fixed
            // session (fixedSessionId not -1), and only then chatType.
            if (isFreeChat) {
                enterDoubtScreen.put("type", "Free");
            } else if (hasComment) {
                enterDoubtScreen.put("type", "SO");
            } else if (fixedSessionId != -1) {
                enterDoubtScreen.put("type", "Fixed Session");
            } else {
                enterDoubtScreen.put("type", chatType);
            }
            // Only fromScreen 2 counts as ChatList. Any other value, including the default 1, is
            // reported as profile.
            if (fromScreen == 2) {
                enterDoubtScreen.put("Source", "ChatList");
            } else {
                enterDoubtScreen.put("Source", "profile");
            }
            enterDoubtScreen.put("Astrologer_name", astrologer.getName());
            enterDoubtScreen.put("Astrolgoer_pic", AppConstants.PROFILE_PIC_BASE_URL+astrologer.getProfilePic());
            enterDoubtScreen.put("Astrolgoer_Id", astrologer.getId());
            enterDoubtScreen.put("version", "old");
            analyticsTracker2.r0("Intake_form_open", enterDoubtScreen);

            Bundle bundle = new Bundle();
            // Unlike the map above, this bundle has no fixed-session case, so a fixed session is
            // sent here with chatType.
            if(isFreeChat){
                bundle.putString("type", "Free");
            }else if(hasComment){
                bundle.putString("type", "SO");
            }else{
                bundle.putString("type", chatType);
            }
            if (fromScreen == 2) {
                bundle.putString("Source", "ChatList");
            } else {
                enterDoubtScreen.put("Source", "profile");
                bundle.putString("Source", "profile");
            }
            bundle.putString("Astrologer_name", astrologer.getName());
            bundle.putString("Astrolgoer_pic", AppConstants.PROFILE_PIC_BASE_URL+astrologer.getProfilePic());
            bundle.putLong("Astrolgoer_Id", astrologer.getId());
            AppEventsLogger.newLogger(this).c("Intake_form_open",bundle);

            AppUtils.trackEvent(ChatIntakeFormActivity.this, "du6i2b");


            // astrologerId is set only when the extra is present. Otherwise it keeps the long
            // default of 0.
            astrologerId = astrologer.getId();
        } else {
            // Without an astrologer extra the map always says "Free" and uses placeholder name and
            // picture values. No Astrolgoer_Id key is sent.
            HashMap<String, Object> enterDoubtScreen = new HashMap<String, Object>();
            enterDoubtScreen.put("type", "Free");
            if (fromScreen == 2) {
                enterDoubtScreen.put("Source", "ChatList");
            } else {
                enterDoubtScreen.put("Source", "profile");
            }
            enterDoubtScreen.put("Astrologer_name", "random_astrologer");
            enterDoubtScreen.put("Astrolgoer_pic", "random_astrologer_pic");
            analyticsTracker2.r0("Intake_form_open", enterDoubtScreen);

            Bundle bundle = new Bundle();
            // In this branch the bundle type is chatType only when hasComment is set, otherwise
            // "Offer". This differs from the "Free" type in the map above.
            if(hasComment){
                bundle.putString("type", chatType);
            }else{
                bundle.putString("type", "Offer");
            }
            if (fromScreen == 2) {
                bundle.putString("Source", "ChatList");
            } else {
                enterDoubtScreen.put("Source", "profile");
                bundle.putString("Source", "profile");
            }
            bundle.putString("Astrologer_name", "random_astrologer");
            bundle.putString("Astrolgoer_pic", "random_astrologer_pic");
            AppEventsLogger.newLogger(this).c("Intake_form_open", bundle);

            AppUtils.trackEvent(ChatIntakeFormActivity.this, "du6i2b");
        }
        
        // Each extra is read only when present, so the field defaults hold otherwise: cancelLast
        // false, isLoading false, lastUpdatedTime -1 and offerType "".
        if (getIntent().hasExtra("isWaitListJoined")) {
            cancelLast = getIntent().getExtras().getBoolean("isWaitListJoined");
        }
        if (getIntent().hasExtra("isRefferedFlow")) {
            isLoading = getIntent().getExtras().getBoolean("isRefferedFlow");
        }
        if (getIntent().hasExtra("sharedReferralId")) {
            lastUpdatedTime = getIntent().getExtras().getLong("sharedReferralId");
        }
        if (getIntent().hasExtra("referOfferType")) {
            offerType = getIntent().getExtras().getString("referOfferType");
        }
        commentInput = findViewById(com.raldevo.R.id.questionET);
        commentHeading = findViewById(com.raldevo.R.id.comment_heading);
        charCounterText = findViewById(com.raldevo.R.id.comment_count);
        if (hasComment) {
            commentInput.setVisibility(View.GONE);
            commentHeading.setVisibility(View.GONE);
            charCounterText.setVisibility(View.GONE);
        } else {
            commentInput.setVisibility(View.GONE);
            commentHeading.setVisibility(View.GONE);
            charCounterText.setVisibility(View.GONE);
        }
        
        timeOfBirthInput = findViewById(com.raldevo.R.id.TimeBirthET);
        birthCityInput = findViewById(com.raldevo.R.id.city_name);
        birthStateInput = findViewById(com.raldevo.R.id.state_name);
        birthCountryInput = findViewById(com.raldevo.R.id.country_name);
        nameEditText = findViewById(com.raldevo.R.id.nameET);
        lastnameET = findViewById(com.raldevo.R.id.lastnameET);
        phoneInput = findViewById(com.raldevo.R.id.phoneET);
        lastnameError = findViewById(com.raldevo.R.id.lastname_TV);
        concernLabel=findViewById(com.raldevo.R.id.tvConsern);
        nameLabel = findViewById(com.raldevo.R.id.nameTV);
        genderLabel = findViewById(com.raldevo.R.id.maritalTV);
        maritalLine=findViewById(com.raldevo.R.id.matitalLine);
        otherLabel = findViewById(com.raldevo.R.id.occupationTV);
        dateLabel = findViewById(com.raldevo.R.id.tocTV);
        nameLayout = findViewById(com.raldevo.R.id.phoneNumberLL);


        astrologerRecycler = findViewById(com.raldevo.R.id.rvRecentlySearched);
        partnerRecentSearchRecycler = findViewById(com.raldevo.R.id.rvRecentlySearchedPartner);
        astrologerLayoutManager = new LinearLayoutManager(this);
        astrologerLayoutManager.J2(LinearLayoutManager.HORIZONTAL);
        astrologerRecycler.setLayoutManager(astrologerLayoutManager);
        astrologerAdapter = new ChatListAdapter(ChatIntakeFormActivity.this, birthDetails,this,true);
        astrologerRecycler.setAdapter(astrologerAdapter);


        // Each RecyclerView gets its own LayoutManager, because one manager cannot be attached to
        // two RecyclerViews at once.
        partnerLayoutManager = new LinearLayoutManager(this);
        partnerLayoutManager.J2(LinearLayoutManager.HORIZONTAL);
        partnerRecentSearchRecycler.setLayoutManager(partnerLayoutManager);
        kundliAdapter = new ChatListAdapter(ChatIntakeFormActivity.this, kundliList,this,false);
        partnerRecentSearchRecycler.setAdapter(kundliAdapter);

        scrollLayoutManager = new WrapContentLinearLayoutManager(this);
        scrollLayoutManager.J2(LinearLayoutManager.VERTICAL);



        timeOfBirthInput.setOnClickListener(this);

        partnerNameInput = findViewById(com.raldevo.R.id.partneNnameET);
        partnerDobInput = findViewById(com.raldevo.R.id.pdobET);
        partnerTimeInput = findViewById(com.raldevo.R.id.pTimeBirthET);
        partnerBirthCityInput = findViewById(com.raldevo.R.id.pcity_name);
        partnerBirthStateInput = findViewById(com.raldevo.R.id.pstate_name);
        partnerBirthCountryInput = findViewById(com.raldevo.R.id.pcountry_name);

        partnerDobInput.setOnClickListener(this);
        partnerTimeInput.setOnClickListener(this);


        partnerDetailsOption = findViewById(com.raldevo.R.id.partner_details_option);
        // The partner section is shown only when there is no comment flow and partner details are
        // not hidden.
        if(hasComment||hidePartnerDetails){
            partnerDetailsOption.setVisibility(View.GONE);
        }else{
            partnerDetailsOption.setVisibility(View.VISIBLE);
        }
        partnerCheckBox = findViewById(com.raldevo.R.id.partner_details_checkbox);
        partnerCheckBox.setOnClickListener(this);
        // The activity is the TextWatcher for the comment box. The counter below starts at "0/140"
        // before any typing.
        commentInput.addTextChangedListener(this);



        infoIcon = findViewById(com.raldevo.R.id.message_iv);
        infoIcon.setVisibility(View.GONE);
        infoIcon.setOnClickListener(this);
        notificationIcon = findViewById(com.raldevo.R.id.notification_iv);
        notificationIcon.setVisibility(View.GONE);
        notificationIcon.setOnClickListener(this);

        charCounterText.setText("0/140");


        calendar = Calendar.getInstance();
        toolbar = findViewById(com.raldevo.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().y(false);
        getSupportActionBar().v(true);
        titleText = findViewById(com.raldevo.R.id.toolbarTV);
        titleText.setText(getResources().getString(com.raldevo.R.string.enter_your_detail_intake));
        errorText = findViewById(com.raldevo.R.id.registrationBtn);
        errorText.setOnClickListener(this);

        // Without fromPo the button text appends astrologer.getName(), so astrologer must have
        // been read from the intent above.
        if(fromPo){
            errorText.setText(getResources().getString(com.raldevo.R.string.start_chat));
        }else{
            errorText.setText(getResources().getString(com.raldevo.R.string.start_chat_with)+astrologer.getName());
        }


        genderGroup = findViewById(com.raldevo.R.id.radioSex);
        genderLayout = findViewById(com.raldevo.R.id.partner_details_ll);
        maleRadio = findViewById(com.raldevo.R.id.radioMale);
        maleRadio.setOnClickListener(this);
        femaleRadio = findViewById(com.raldevo.R.id.radioFemale);
        femaleRadio.setOnClickListener(this);


        countryCodePicker = findViewById(com.raldevo.R.id.country_code_picker);
        // The current code is read once here, so countryCodeWithPlus holds a value even if the
        // user never changes country. The listener below keeps it in sync after that.
        countryCodeWithPlus = countryCodePicker.getSelectedCountryCodeWithPlus();

        // The country code is fixed for users in the Indian timezone
        if(timezoneId.equalsIgnoreCase("Asia/Calcutta")){
            countryCodePicker.H(false);
            countryCodePicker.setCcpClickable(false);
        }else{
            countryCodePicker.setCcpClickable(true);
            countryCodePicker.H(true);
        }
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCodeWithPlus = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });

        // Index 0 is the prompt entry, so spinner position 0 means no status was chosen. The order
        // of these adds fixes the positions that onItemSelected receives.
        maritalStatusOptions.add(getResources().getString(com.raldevo.R.string.select_martial_status_drop_down));
        maritalStatusOptions.add(getResources().getString(com.raldevo.R.string.single_drop_down));
        maritalStatusOptions.add(getResources().getString(com.raldevo.R.string.married_drop_down));
        maritalStatusOptions.add(getResources().getString(com.raldevo.R.string.divorced_drop_down));
        maritalStatusOptions.add(getResources().getString(com.raldevo.R.string.separated_drop_down));
        maritalStatusOptions.add(getResources().getString(com.raldevo.R.string.widowed_drop_down));
        maritalStatusSpinner = findViewById(com.raldevo.R.id.marital_spinner);
        occupationInput = findViewById(com.raldevo.R.id.occupationET);

        maritalStatusSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> locationSpinnerAdapter = new ArrayAdapter<>(this, com.raldevo.R.layout.simple_spinner_item, maritalStatusOptions);
        locationSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maritalStatusSpinner.setAdapter(locationSpinnerAdapter);

        // There are three exclusive modes. A selected address shows only userAddressField. The
        // location API mode shows only placeAutoComplete. Otherwise the name, date-of-birth and
        // phone layouts are shown.
        if(addressSelected){
            userAddressField.setVisibility(View.VISIBLE);
            placeAutoComplete.setVisibility(View.GONE);
            nameInputLayout.setVisibility(View.GONE);
            dobInputLayout.setVisibility(View.GONE);
            phoneInputLayout.setVisibility(View.GONE);
        }else{
            if(isAtLocationApi){
                userAddressField.setVisibility(View.GONE);
                nameInputLayout.setVisibility(View.GONE);
                dobInputLayout.setVisibility(View.GONE);
                phoneInputLayout.setVisibility(View.GONE);
                placeAutoComplete.setVisibility(View.VISIBLE);
            }else{
                placeAutoComplete.setVisibility(View.GONE);
                userAddressField.setVisibility(View.GONE);
                nameInputLayout.setVisibility(View.VISIBLE);
                dobInputLayout.setVisibility(View.VISIBLE);
                phoneInputLayout.setVisibility(View.VISIBLE);
            }
        }

         // Free, PO or hidden-partner chats strip the form down to the name section and relabel
         // its heading.
         if(isFreeChat||fromPo||hidePartnerDetails){
            maritalStatusSpinner.setVisibility(View.GONE);
             occupationInput.setVisibility(View.GONE);
             problemAreaSpinner.setVisibility(View.GONE);
             genderLabel.setVisibility(View.GONE);
             maritalLine.setVisibility(View.GONE);
             otherLabel.setVisibility(View.GONE);
             dateLabel.setVisibility(View.GONE);
             nameLayout.setVisibility(View.GONE);

             lastnameError.setVisibility(View.GONE);
             lastnameET.setVisibility(View.GONE);
             concernLabel.setVisibility(View.GONE);
             nameLabel.setText(getResources().getString(com.raldevo.R.string.name_address));
        }
    }


    private WrapContentLinearLayoutManager scrollLayoutManager;

    /**
     * Asks the server whether this user has a push id registered. gcmRegistered becomes false only
     * when the server replies success with an explicit hasGcmId of false. A missing or null flag
     * and a non-success status both set it to true. A parse error or a network error leaves the
     * previous value unchanged.
     */
    private void fetchGcmStatus() {
        // If no id is stored, the query is sent with userId=-1.
        String gcmRequest = AppConstants.GCM_STATUS_URL+ "?userId=" + prefs.getLong("id", -1);
        AppUtils.debugLog("url", gcmRequest);
        Request<String> gcmInputRequest = new StringRequest(Request.Method.GET, gcmRequest.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject data = new JSONObject(response);
                            // Raw responses and the stored push id are logged only outside
                            // production builds.
                            if (!AppConstants.IS_PRODUCTION) {
                                Log.e("response", response);
                                Log.e("gcm", prefs.getString("gcm_id", ""));
                            }
                            if (data.getString("status")
                                    .equalsIgnoreCase("success")) {
                                // "data" is read as a string and parsed again. org.json's
                                // getString also returns a nested object as its JSON text, so both
                                // shapes parse.
                                JSONObject dataObj = new JSONObject(
                                        data.getString("data"));
                                if (dataObj.has("hasGcmId")
                                        && !dataObj.isNull("hasGcmId"))
                                    if (dataObj.getBoolean("hasGcmId"))
                                        gcmRegistered = true;
                                    else
                                        gcmRegistered = false;
                                else
                                    gcmRegistered = true;
                                if (!AppConstants.IS_PRODUCTION)
                                    Log.e("gcm", gcmRegistered + "");
                            } else {
                                gcmRegistered = true;
                                if (!AppConstants.IS_PRODUCTION)
                                    Log.e("gcm_not succuss",
                                            gcmRegistered + "");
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
                Map<String, String> headers = new HashMap<>();
                // If preferences are missing, the headers carry an empty Authorization, an id of
                // -1 and an empty version.
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        int socketTimeout = 60000;// 60 seconds
        // Zero retries with a backoff multiplier of 1.0 means exactly one attempt, which waits up
        // to 60000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                0, 1.0F);
        gcmInputRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(gcmInputRequest);
    }

    private boolean isPartnerDetailsChecked() {
        return partnerCheckBox.isChecked();
    }

    /**
     * Picks the availability flag in the same priority as the analytics type: free, then SO,
     * otherwise regular chat. It also needs at least one entry in astrologerList, which must not
     * be null.
     */
    private boolean hasAvailableSessions() {
        boolean hasSession = isFreeChat ? AppPreferencesHolder.INSTANCE.isFreeChatAvailable() : hasComment ? AppPreferencesHolder.INSTANCE.isSoChatAvailable() : AppPreferencesHolder.INSTANCE.isChatAvailable();
        return hasSession && astrologerList.size() > 0;
    }

    /**
     * Records that the dialog was dismissed rather than confirmed before closing it.
     */
    private void onDismissClicked(Dialog dialog, View view) {
        cancelled = true;
        dialog.dismiss();
    }

    /**
     * accessPermission starts at -2, so the options sheet appears only after something sets it to
     * -1, and only for a paid chat that is not PO. Every other case submits the form directly. The
     * dialog is dismissed after either path.
     */
    private void onConfirmClicked(Dialog dialog, View view) {
        confirmed = true;

        if(accessPermission == -1  &&  !isFreeChat &&  !fromPo){
            showIntakeOptionsSheet();
        }else{
            submitIntakeForm();
        }
        dialog.dismiss();
    }

    /**
     * On success="true", opens a chat built from the returned id and the current astrologer,
     * marked as dummy. A false success does nothing. Any exception, whether from bad JSON or a
     * missing astrologer, is only logged, and no chat opens.
     */
    private void handleDummyChatResponse(String response) {
        Log.e("dummy_chat",response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.getBoolean("success");
            if (isSuccess) {
                // As in fetchGcmStatus, "data" is read as text and parsed a second time.
                JSONObject data = new JSONObject(jsonObject.getString("data"));

                ChatRequestModel chatRequestModel = new ChatRequestModel(data.getLong("id"),astrologer.getId(),astrologer.getName());
                chatRequestModel.setDummy(Boolean.TRUE);
                ChatLauncher.open(this,chatRequestModel);
            }
        } catch (Exception e) {
            Log.e("dummy_chat",e.toString());
        }
    }
}
