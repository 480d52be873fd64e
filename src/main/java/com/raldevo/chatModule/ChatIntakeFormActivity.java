package com.raldevo.chatModule;

import com.raldevo.adapters.ChatListAdapter;
import com.google.android.gms.analytics.Tracker;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.customViews.WrapContentLinearLayoutManager;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.models.Astrologer;
import com.raldevo.models.ConsultantModel;
import com.raldevo.models.IntakePermissions.IntakePermissons;
import com.raldevo.models.kundli.KundliSortedList.Datum;
import com.raldevo.presentation.base.BaseActivity;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hbb20.CountryCodePicker;
import com.raldevo.adapters.CountryAdapter;
import io.reactivex.Observable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import io.reactivex.disposables.CompositeDisposable;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.clevertap.android.sdk.CleverTapAPI;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.LoaderUtil;
import android.content.Intent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import android.annotation.SuppressLint;
import android.widget.Toast;
import androidx.annotation.NonNull;
import com.android.volley.RetryPolicy;
import com.google.gson.Gson;
import java.net.MalformedURLException;
import java.net.URL;
import org.json.JSONArray;
import com.raldevo.adapters.ChatListAdapter.CountrySelectListener;
import com.raldevo.models.kundli.KundliSortedList.KundliSortedListResponse;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import com.raldevo.models.AppPreferencesHolder;
import com.facebook.appevents.AppEventsLogger;
import com.raldevo.utils.ChatRequestModel;
import com.raldevo.utils.ChatLauncher;
import android.widget.CompoundButton;
import android.Manifest;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.app.ActivityManager;
import com.raldevo.activities.NewRaldevoSearchActvity;
import com.raldevo.activities.NewPhoneNumberLogin;
import com.raldevo.activities.NotificationScreenActivity;
import com.raldevo.activities.UserChatWindowActivity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.view.MenuItem;
import com.google.android.libraries.places.api.Places;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.raldevo.places.PlacesAdapter;


/**
 * The chat intake form screen. It also acts as its own click, text, spinner and country-selection
 * listener.
 *
 * Intake form screen. Once the form has an id, it starts a chat with the chosen consultant
 * (joinChat), a suggested one (joinSuggestedChat) or a dummy chat (requestDummyChat).
 *
 * Intake form shown before a chat. It collects the user's and partner's birth details, the problem
 * area and addresses, and prefills them from shared prefs and the server.
 *
 * Chat intake screen: loads the intake form, the user's saved birth-detail lists and consultant
 * permissions, and fills birth-place fields from Google place lookups.
 *
 * Activity for the chat intake form: fills the form from a saved report and handles the
 * "don't know birth time" checkboxes.
 *
 * This is the chat intake form for the user's own and the partner's birth details. It handles date
 * and time pickers, the permissions sheet and two horizontally scrolled selection lists.
 *
 * Activity for chat intake form - collects user details before starting chat.
 *
 * Intake form shown before a chat. It collects birth details, birth places, topic and language,
 * and takes its mode flags from the launching intent and stored preferences.
 */
public class ChatIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {
    private TextView nameLabel;
    private RecyclerView partnerRecentSearchRecycler;
    private CountryCodePicker countryCodePicker;
    private RecyclerView astrologerRecycler;
    /**
     * Created in onCreate only in the Places mode (addressSelected), so it stays null in the other
     * modes. Both PlacesAdapter instances receive this field as it is at that point, so in those
     * modes they get null.
     */
    PlacesClient placesClient;
    private ConsultantModel consultant;
    private ChatListAdapter kundliAdapter;
    private TextView lastNameLabel;
    private Spinner problemAreaSpinner;
    private ChatListAdapter astrologerAdapter;
    private Spinner secondProblemSpinner;
    private WrapContentLinearLayoutManager scrollLayoutManager;
    private EditText phoneInput;
    private TextView genderLabel;
    private TextView concernLabel;
    /**
     * The private "userdetail" preference file opened in onCreate. Every request reads the user
     * id, tokens and stored app version from it when its headers or URL are built, so it must be
     * assigned before any request is queued. onCreate assigns it before its first read.
     */
    private SharedPreferences prefs;
    private TextView otherLabel;
    /**
     * Retrofit service built in onCreate from ApiEndPointInterface.retrofit. It supplies the
     * observables for both saved-birth-detail lists and for reading and saving the consultant
     * permission choices.
     */
    private ApiEndPointInterface apiService;
    private String intakeSource;
    private TextView maritalLine;
    private ApiEndPointInterface kundliApiService;
    private TextView enterPartnerDetailsText;
    private Observable<IntakePermissons> intakePermissions;
    private RadioButton maleRadio;
    private TextView charCounterText;
    private RadioButton femaleRadio;
    private TextView errorText;
    private TextView commentHeading;
    private String selectedProblemArea;
    private LinearLayout formContainer;
    private Spinner maritalStatusSpinner;
    private Boolean nameAllowed;
    /**
     * The user's resolved birth place in the Places mode. The userAddressField text watcher sets
     * it to null on every change, and fetchPlaceDetails fills it again once a suggestion is
     * picked. A null value at submit therefore means the typed text was never resolved, and the
     * Places-mode submit check rejects it.
     */
    public GoogleAddressModel birthPlaceAddress;
    private LinearLayout genderLayout;
    private Boolean genderAllowed;
    /**
     * The partner's birth place in the search-screen mode (isAtLocationApi). It is filled from the
     * PARTNER_PLACE_REQUEST_CODE result, from the server prefill, or from a partner list entry.
     * Submit rejects a checked partner section while it is null.
     */
    public GoogleAddressModel partnerAddressModel;
    private CheckBox partnerCheckBox;
    private Boolean dobAllowed;
    /**
     * Coordinate source that addKundliFromForm uses when isPlaceSelected is false and
     * useSearchedPlace is true. A null value yields -1.0 for both coordinates.
     */
    public GoogleAddressModel searchedPlaceAddress;
    private Boolean tobAllowed;
    /**
     * The partner's birth place in the Places mode. The partnerAddressField watcher sets it to
     * null on edits, and fetchPlaceDetails with partnerPlace true refills it. While it is null,
     * submitIntakeForm sends empty partnerLat and partnerLon.
     */
    public GoogleAddressModel currentPlaceAddress;
    private TextView dateLabel;
    private EditText commentInput;
    private Boolean placeAllowed;
    private ImageView backIcon;
    private EditText dobInput;
    private EditText timeOfBirthInput;
    private TextView timeLabel;
    /**
     * Starting day for the user's date picker. onCreate seeds it with a fixed default, the server
     * prefill replaces it with the parsed dob, and OwnDatePickerListner copies each pick into it,
     * so the picker reopens on the last date chosen.
     */
    private Calendar dobCalendar;
    private Toolbar toolbar;
    private TextView titleText;
    private TextInputLayout nameInputLayout;
    /**
     * Hour from the last time-picker pick, 0 to 23. timeSetListener stores it before calling
     * applyPickedTime.
     */
    private int selectedHour;
    private TextInputLayout dobInputLayout;
    /**
     * Offset sent as tzOffSet by both submit methods. The last writer wins: the server prefill, a
     * place chosen on the search screen for the user (not for the partner), or a saved entry
     * picked from the user's list. The entry built from the form carries -1.0 here.
     */
    private double tzOffset;
    private int selectedMinute;
    private TextInputLayout otherInputLayout;
    private LinearLayout otherLayout;
    private RadioGroup genderGroup;
    private TextInputLayout phoneInputLayout;
    private LinearLayout partnerDetailsOption;
    private EditText nameEditText;
    private TextInputLayout partnerInputLayout;
    private EditText lastNameInput;
    private TextInputLayout timeInputLayout;
    private EditText birthCountryInput;
    private AppCompatAutoCompleteTextView placeAutoComplete;
    private EditText birthStateInput;
    private AppCompatAutoCompleteTextView partnerAddressField;
    LinearLayoutManager partnerLayoutManager;
    private EditText birthCityInput;
    private AppCompatAutoCompleteTextView userAddressField;
    private EditText otherEdit;
    private AppCompatAutoCompleteTextView partnerAddressDropdown;
    LinearLayoutManager astrologerLayoutManager;
    private EditText partnerNameInput;
    private RadioButton otherRadioButton;
    /**
     * Permissions sheet built by showBottomDialog1. It is held in a field so that its two button
     * handlers can dismiss it after saving the choices and posting the form.
     */
    public com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    private String genderText;
    private CountryAdapter countryAdapter;
    private ScrollView scrollView;
    private CountryAdapter partnerCountryAdapter;
    ImageView partnerExpandIcon;
    private Tracker analyticsTracker;
    ImageView partnerCollapseIcon;
    private EditText partnerDobInput;
    ImageView clearIcon;
    private EditText partnerTobInput;
    private LinearLayout cityLayout;
    ImageView closeIcon;
    private EditText otherExplicitTag;
    private CheckBox notifyCheckBox;
    private EditText partnerPlaceInput;
    private CheckBox termsCheckBox;
    private EditText partnerOccupationInput;
    private LinearLayout partnerLayout;
    private EditText partnerLastNameInput;
    private ImageView editIcon;
    private Calendar birthCalendar;
    private Context context;
    private Calendar partnerCalendar;
    private FirebaseAnalytics firebaseAnalytics;
    private String selectedTime;
    private CleverTapAPI cleverTap;
    private CheckBox saveCheckBox;
    private CheckBox kundliCheckBox;
    private int selectedTabIndex;
    private LinearLayout recentSearchLayout;
    private final List<String> problemAreas = new ArrayList<>();
    private final List<String> maritalStatuses = new ArrayList<>();
    private final CompositeDisposable store = new CompositeDisposable();
    boolean isFirstLoad = true;
    boolean isEditMode = false;
    long kundliId = -1L;
    String birthPlaceName = "";
    long currentPage = 1L;
    private boolean isLoading = false;
    ArrayList<GoogleAddressModel> placeSuggestions = new ArrayList<>();
    long requestPage = 1L;
    int selectedOption = 1;
    private String firstNameText = "";
    private String lastNameText = "";
    private long partnerKundliId = -1L;
    private String dobText = "";
    private String tobText = "";
    private String countryCode = "";
    private String partnerPlaceName = "";
    private boolean isTimeSelected = false;
    /**
     * One listener serves both the user's and the partner's time fields. onClick sets intakeType
     * before it calls showTimePicker, and applyPickedTime reads intakeType to decide which field
     * gets the formatted time.
     */
    private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            // The hour and minute are stored before applyPickedTime runs, so the callback and
            // selectedTime see the new values. selectedTime is not zero-padded, so 9:05 becomes
            // "9:5".
            ChatIntakeFormActivity.this.selectedHour = hourOfDay;
            ChatIntakeFormActivity.this.selectedMinute = minute;
            ChatIntakeFormActivity.this.selectedTime = ChatIntakeFormActivity.this.selectedHour + ":" + ChatIntakeFormActivity.this.selectedMinute;
            ChatIntakeFormActivity activity = ChatIntakeFormActivity.this;
            activity.applyPickedTime(activity.selectedHour, ChatIntakeFormActivity.this.selectedMinute);
        }
    };
    private String placeName = "";
    private String problemText = "";
    private String selectedMaritalStatus = "";
    private int selectedProblemPosition = 0;
    private int selectedMaritalPosition = -2;
    private String chatMode = "ask";
    private String occupation = "";
    private String partnerDetails = "";
    /**
     * When true, addKundliFromForm takes the user's address field and birthPlaceAddress as the
     * place source. When false, useSearchedPlace chooses between the searched place and no place
     * at all.
     */
    private Boolean isPlaceSelected = Boolean.FALSE;
    private long selectedKundliId = -1L;
    private final String defaultValue;
    private boolean useSearchedPlace;
    /**
     * Chat type carried into the join URLs. It starts as "NORMAL" and may be replaced by the
     * "chatType" extra. joinChat and joinSuggestedChat then normalise it to "EMERGENCY", "NORMAL"
     * or "FIXED" and write the result back to this field before sending.
     */
    private String chatType;
    private String pageIndex;
    private boolean isEditing;
    private boolean isPartnerAdded;
    private boolean isKundliLoaded;
    /**
     * Backing list of the partner list adapter (kundliAdapter). Index 0 is the "+" entry with id
     * -1 that loadProfileItems adds, and server entries follow in response order.
     * applyKundliSelection indexes it directly by the tapped position.
     */
    private final ArrayList<Datum> kundliList;
    private final ArrayList<Datum> partnerKundliList;
    private Boolean nameEditable;
    private Boolean genderEditable;
    private Boolean dobEditable;
    private Boolean tobEditable;
    private long waitTime;
    private final int defaultIndex;
    private boolean isPartnerFormShown;
    private long consultantId;
    private long chatOrderId;
    private boolean isFromNotification;
    private boolean isPremium;
    private boolean isRecharged;
    private boolean isOffer;
    private int scrollY;
    private int selectedAdapterPosition;
    private boolean isSubmitting;
    final int placeRequestCode;
    /**
     * Set from the "isPO" extra. It makes categoryType "PO", hides the topic, marital and
     * occupation fields through isFormLocked, skips the permissions sheet, and sends a successful
     * intake post to joinSuggestedChat.
     */
    private boolean isFreeChat;
    /**
     * Offer type from the "referOfferType" extra. Only the referred-flow branch of the join URLs
     * (isLoading true) sends it.
     */
    private String offerType;
    private int selectedKundliPosition;
    private String astrologerName;
    private String astrologerImage;
    private List<Astrologer> astrologers;
    /**
     * Consultant id from the "astrologer_details" extra, set in setupIntakeForm. requestDummyChat
     * sends this value as consultantId, while the join calls read the id from the astrologer
     * object instead.
     */
    private long astrologerId;
    private String consultationType;
    private long orderId;
    /**
     * From the "isToShowDummyChatWindow" extra. When it is true and isFreeChat is false, a
     * successful non-PO intake post goes to requestDummyChat instead of joinChat.
     */
    private boolean isOrderPlaced;

    /**
     * Supplies defaults for fields declared without initializers. The -1 values mark ids that are
     * not known yet and are checked before those ids are sent. chatType starts as "NORMAL", so the
     * join URLs always carry a type even without a "chatType" extra.
     */
    public ChatIntakeFormActivity() {
        defaultValue = "";
        useSearchedPlace = false;
        chatType = "NORMAL";
        pageIndex = "1";
        isEditing = false;
        isPartnerAdded = false;
        isKundliLoaded = false;
        kundliList = new ArrayList<>();
        partnerKundliList = new ArrayList<>();
        Boolean enabled = Boolean.TRUE;
        nameEditable = enabled;
        genderEditable = enabled;
        dobEditable = enabled;
        tobEditable = enabled;
        waitTime = 0L;
        defaultIndex = 0;
        isPartnerFormShown = false;
        consultantId = -1L;
        chatOrderId = -1L;
        isFromNotification = false;
        isPremium = false;
        isRecharged = false;
        isOffer = false;
        scrollY = 0;
        selectedAdapterPosition = 0;
        isSubmitting = false;
        placeRequestCode = 112;
        isFreeChat = false;
        offerType = "";
        selectedKundliPosition = -1;
        astrologerName = "";
        astrologerImage = "";
        astrologers = new ArrayList<>();
        astrologerId = -1L;
        consultationType = "PAID";
        orderId = -1L;
        isOrderPlaced = false;
    }

    /**
     * Builds a kundli entry from the form's current name, gender, birth date, time and place, and
     * adds it to birthDetails.
     */
    private void addKundliFromForm() {
        // Reads the form as it stands at call time. loadRecentItems calls this only after a
        // successful loadIntakeDetails prefill, so the entry mirrors the prefilled name, date,
        // time and place.
        String name = nameEditText.getText().toString();
        // Any state other than male checked, including no selection, is stored as "Female".
        String gender = maleRadio.isChecked() ? "Male" : "Female";
        String date = dobInput.getText().toString();
        String time = timeOfBirthInput.getText().toString();
        String place;
        double lat;
        double lon;
        // isPlaceSelected is tested before useSearchedPlace. With neither set, the entry gets an
        // empty place and -1.0 for both coordinates.
        if (isPlaceSelected) {
            place = userAddressField.getText().toString();
            GoogleAddressModel model = birthPlaceAddress;
            if (model == null) {
                lon = -1.0;
                lat = -1.0;
            } else {
                lat = model.getLat();
                lon = birthPlaceAddress.getLon();
            }
        } else if (!useSearchedPlace) {
            place = "";
            lon = -1.0;
            lat = -1.0;
        } else {
            place = placeAutoComplete.getText().toString();
            GoogleAddressModel model = searchedPlaceAddress;
            if (model == null) {
                lon = -1.0;
                lat = -1.0;
            } else {
                lat = model.getLat();
                lon = searchedPlaceAddress.getLon();
            }
        }
        // The pattern expects the dob text and the time text joined by a comma, with a time such
        // as "07:30 PM". Month names parse because onCreate sets the default locale to English. An
        // empty time, or text in any other layout, throws ParseException, and then no entry is
        // added.
        DateFormat format = new SimpleDateFormat("dd-MMMM-yyyy,hh:mm a");
        String dateTime = date + "," + time;
        try {
            // Example: a time part of "07:30 PM" gives HOUR_OF_DAY 19 and MINUTE 30 in the
            // calendar read below.
            Date parsed = format.parse(dateTime);
            Calendar instance = Calendar.getInstance();
            instance.setTime(parsed);
            // Calendar fields: 1 YEAR, 12 MINUTE, 2 MONTH, 11 HOUR_OF_DAY, 5 DAY_OF_MONTH
            Datum datum = new Datum(-1L, instance.get(1), lon, gender, -1L, -1L, instance.get(12), instance.get(2) + 1,
                    instance.get(11), name, -2L, place, -1.0, instance.get(5), lat, Boolean.TRUE);
            // birthDetails already holds the "+" entry at this point, so this entry lands at index
            // 1, before any server entries arrive.
            birthDetails.add(datum);
            Log.d("TAGChat", dateTime);
            Log.d("TAGChat", parsed.getHours() + "  " + parsed.getMinutes());
        } catch (ParseException e) {
            // A parse failure is only printed, and the list then simply lacks the form entry.
            e.printStackTrace();
        }
    }

    /**
     * Age confirmation dialog that submitIntakeForm shows when isAgeValid reports an age under 18
     * and confirmed is still false. Cancel sets cancelled, which also stops the save on back
     * press. Confirm sets confirmed and resumes the submit path through onConfirmClicked.
     */
    private void showAgeDialog() {
        Dialog dialog = new Dialog(this);
        // These are numeric forms of the constants that showClearDataPermissionDialog writes by
        // name: 1 is no title, gravity 17 is centre, flag 4 is blur-behind, and -1 and -2 are
        // match-parent width and wrap-content height.
        dialog.requestWindowFeature(1);
        dialog.setContentView(com.raldevo.R.layout.dialog_show_age);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = 17;
        attributes.flags &= ~4;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        window.setAttributes(attributes);
        // Neither back nor an outside tap closes it, so one of the two buttons always decides the
        // flow.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(-1, -2);
        LinearLayout ageLayout = (LinearLayout) dialog.findViewById(com.raldevo.R.id.ageLL);
        View cancelButton = (TextView) dialog.findViewById(com.raldevo.R.id.cancel_btn);
        View submitButton = (TextView) dialog.findViewById(com.raldevo.R.id.submit_btn);
        ChatIntakeFormActivity activity = this;
        // The lambdas pass the dialog along so that each handler can dismiss it after updating
        // cancelled or confirmed.
        cancelButton.setOnClickListener(clicked -> activity.onDismissClicked(dialog, clicked));
        submitButton.setOnClickListener(clicked -> activity.onConfirmClicked(dialog, clicked));
        // Showing a dialog on a finishing or destroyed activity fails, and this can happen if the
        // submit runs while the user is leaving.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    private RadioGroup genderRadioGroup;
    private String gender;
    private EditText partnerTimeInput, partnerBirthCityInput,
            partnerBirthStateInput, partnerBirthCountryInput, occupationInput;
    public GoogleAddressModel placeAddressModel;

    private CleverTapAPI analyticsTracker2;
    long minimumDuration = 1;
    long languageId = 1;
    private Boolean isPartnerFlagSet;
    private String birthDate = "", appVersionUser, timezoneId;
    private long userId = -1;
    private String maritalStatus = "";
    private String problemArea = "";
    private String countryCodeWithPlus = "";
    private String birthYear = "";
    private int problemAreaId = 0;
    private Boolean addressSelected = false;

    private boolean isAtLocationApi;
    private boolean hasComment;
    private boolean fromPo;
    private long birthDetailId = -1;
    private long partnerBirthDetailId = -1;
    private boolean confirmed;
    private boolean isCarouselSource;

    int requestCode;
    private long consultationCategoryId;

    /**
     * Posts the intake form and, on success, starts the chat with the returned form id. It first
     * diverts to showAgeDialog for an under-18 date unless confirmed is already true. It is
     * reached from startIntakeFlow, onConfirmClicked, the clear-data dialog, or either button of
     * the permissions sheet.
     */
    private void submitIntakeForm() {
        if (isAgeValid() && !confirmed) {
            showAgeDialog();
            return;
        }
        // The loader is hidden first thing in both the response and the error listener, so every
        // finished request clears it.
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        String url = AppConstants.CHAT_INTAKE_URL;
        AppUtils.printLog("url", url);
        Log.e("dskd", url);
        // The anonymous subclass overrides getHeaders and getParams. Volley calls them when it
        // writes the request, after queuing, so the form views are read then, and read again if
        // the request is retried.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.hideLoader();
                try {
                    AppUtils.printLog("response", response);
                    Log.e("dskd", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a "success" status continues. Any other status shows the server's
                    // "reason" text and leaves the user on the form.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // PO and free-chat users also have their entered birth details pushed as
                        // profile properties before the chat starts.
                        if (fromPo || isFreeChat) {
                            // convertDateFormat returns an empty string when birthDate does not
                            // parse, so Year_of_birth_po can be sent empty.
                            birthYear = convertDateFormat(birthDate, "dd-MMMM-yyyy", "yyyy");
                            HashMap<String, Object> recommendationMap = new HashMap<>();
                            recommendationMap.put("Identity", userId);
                            recommendationMap.put("First_name_po", nameEditText.getText().toString());
                            recommendationMap.put("Gender_po", gender);
                            recommendationMap.put("Time_of_birth_po", timeOfBirthInput.getText().toString().trim());
                            recommendationMap.put("Date_of_birth_po", dobInput.getText().toString().trim());
                            recommendationMap.put("Place_of_birth_po", placeAutoComplete.getText().toString());
                            recommendationMap.put("Year_of_birth_po", birthYear);
                            analyticsTracker2.pushProfile(recommendationMap);
                        }

                        // onCreate reads this key on the next visit. Only "Call" selects
                        // loadIntakeDetails, so storing "Chat" makes fetchIntakeForm the prefill
                        // source next time.
                        prefs.edit().putString("user_recent_activity", "Chat").apply();
                        if (fromPo) {
                            analyticsTracker2.pushEvent("Suggested_PO_intake_submit");
                        }
                        if (fromPo) {
                            AppUtils.trackEvent(ChatIntakeFormActivity.this, "og80ym");
                            AppUtils.pushIntakeEvent(analyticsTracker2, ChatIntakeFormActivity.this, nameEditText.getText().toString(),
                                countryCodeWithPlus, phoneInput.getText().toString(), gender,
                                dobInput.getText().toString(), placeAutoComplete.getText().toString(),
                                maritalStatus, problemArea, "Start_Service_Call");

                            AppUtils.trackIntakeEvent(ChatIntakeFormActivity.this, nameEditText.getText().toString(),
                                countryCodeWithPlus, phoneInput.getText().toString(), gender,
                                dobInput.getText().toString(), placeAutoComplete.getText().toString(),
                                maritalStatus, problemArea, "sa7a87");
                            // isCarouselSource turns true when a saved entry is picked from either
                            // list, so the start-service events are labelled Carousel. Otherwise
                            // they are labelled Manual_punch.
                            if (isCarouselSource) {
                                AppUtils.logServiceStartEvent(ChatIntakeFormActivity.this, "Chat", "Start Service", "Carousel");
                                AppUtils.logFirebaseServiceStart(firebaseAnalytics, "Carousel", "Chat", "Start_Service");
                                AppUtils.trackServiceSource("Carousel", "Chat", "dpx8fu");
                                AppUtils.pushServiceStartEvent(analyticsTracker2, "Carousel", "Chat", "Start_Service");
                            } else {
                                AppUtils.trackServiceSource("Manual_punch", "Chat", "dpx8fu");
                                AppUtils.logServiceStartEvent(ChatIntakeFormActivity.this, "Chat", "Start Service", "Manual_punch");

                                AppUtils.pushServiceStartEvent(analyticsTracker2, "Manual_punch", "Chat", "Start_Service");
                                AppUtils.logFirebaseServiceStart(firebaseAnalytics, "Manual_punch", "Chat", "Start_Service");
                            }
                            // The "data" value is read as text and parsed again, and its "id" is
                            // the new intake form id passed to the join call. A missing key throws
                            // JSONException, which the catch below only prints.
                            JSONObject data = new JSONObject(jsonObject.getString("data"));

                            // The PO path always joins through the suggested-consultant request,
                            // which sends no consultantId.
                            joinSuggestedChat(data.getLong("id"));
                        } else {
                            AppUtils.pushIntakeEvent(analyticsTracker2, ChatIntakeFormActivity.this, nameEditText.getText().toString(),
                                countryCodeWithPlus, phoneInput.getText().toString(), gender,
                                dobInput.getText().toString(), placeAutoComplete.getText().toString(),
                                maritalStatus, problemArea, "Start_Service_Call");

                            AppUtils.trackIntakeEvent(ChatIntakeFormActivity.this, nameEditText.getText().toString(),
                                countryCodeWithPlus, phoneInput.getText().toString(), gender,
                                dobInput.getText().toString(), placeAutoComplete.getText().toString(),
                                maritalStatus, problemArea, "sa7a87");
                            if (isCarouselSource) {
                                AppUtils.logServiceStartEvent(ChatIntakeFormActivity.this, "Chat", "Start Service", "Carousel");
                                AppUtils.logFirebaseServiceStart(firebaseAnalytics, "Carousel", "Chat", "Start_Service");
                                AppUtils.trackServiceSource("Carousel", "Chat", "dpx8fu");
                                AppUtils.pushServiceStartEvent(analyticsTracker2, "Carousel", "Chat", "Start_Service");
                            } else {
                                AppUtils.trackServiceSource("Manual_punch", "Chat", "dpx8fu");
                                AppUtils.logServiceStartEvent(ChatIntakeFormActivity.this, "Chat", "Start Service", "Manual_punch");

                                AppUtils.pushServiceStartEvent(analyticsTracker2, "Manual_punch", "Chat", "Start_Service");
                                AppUtils.logFirebaseServiceStart(firebaseAnalytics, "Manual_punch", "Chat", "Start_Service");
                            }
                            JSONObject data = new JSONObject(jsonObject.getString("data"));

                            Log.e("isToShowDummyChatWindow", "" + isOrderPlaced);

                            // Routing for non-PO flows. An order flagged for the dummy window goes
                            // to requestDummyChat unless the chat is free. Every other case joins
                            // the chosen consultant through joinChat.
                            if (isOrderPlaced && !isFreeChat) {
                                requestDummyChat(data.getLong("id"));
                            } else {
                                joinChat(data.getLong("id"));
                            }
                        }
                    } else {
                        AppUtils.showMessage(ChatIntakeFormActivity.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoader();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The same header set as the other app requests: stored token, user id, app and
                // business ids, and the stored app version.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", "" + prefs.getLong("id", -1L));
                params.put("app_id", "" + AppConstants.APP_ID);
                params.put("business_id", "" + AppConstants.BUSINESS_ID);
                params.put("version", prefs.getString("app_version", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // getCheckedRadioButtonId returns -1 when no button is checked, and the test below
                // turns that into an empty gender.
                int selectedId = genderGroup.getCheckedRadioButtonId();

                if (selectedId <= 0) {
                    gender = "";
                } else {
                    // find the radiobutton by returned id

                    otherRadioButton = (RadioButton) findViewById(selectedId);
                    gender = otherRadioButton.getText().toString();
                    // For language ids 1 and 2 the button's label is sent as it is. For other
                    // languages the label is compared with the localised male text and sent as
                    // "Male", and anything else is sent as "Female".
                    if (languageId == 1 || languageId == 2) {
                        Log.e("Response", "Language Selected");
                    } else {
                        if (gender.equalsIgnoreCase(getResources().getString(R.string.male_intake))) {
                            gender = "Male";
                        } else {
                            gender = "Female";
                        }
                    }

                }
                params.put("userId", "" + userId);
                params.put("name", nameEditText.getText().toString());
                params.put("lastName", lastnameET.getText().toString());
                // tzOffset holds whatever the last prefill, place search or list selection stored.
                // Nothing here recomputes it.
                params.put("tzOffSet", "" + tzOffset);
                params.put("mobile", (""));
                params.put("countrycode", (""));
                // birthDetailId is set only when a saved entry is picked from the user's list, so
                // a form typed in full sends no id.
                if (birthDetailId != -1L) {
                    params.put("birthDetailId", String.valueOf(birthDetailId));
                }
                // The flag is added only for an under-18 date. For other ages the key is left out
                // rather than sent as false.
                if (isAgeValid()) {
                    params.put("isUserBelowEighteen", "true");
                }
                params.put("email", prefs.getString("email", ""));
                // Date and time are joined with a comma, the same layout that loadIntakeDetails
                // and fillFormFromReport split apart when they prefill.
                params.put("dob", dobInput.getText().toString().trim() + "," + timeOfBirthInput.getText().toString().trim());
                Log.d("dateOfBirth", "getParams: " + dobInput.getText().toString().trim() + "," + timeOfBirthInput.getText().toString().trim());
                params.put("gender", gender);
                // Manual-mode place string. Example: city "X", an empty state and country "Y" give
                // "X, Y", and with state "S" it becomes "X, S, Y". The other two modes overwrite
                // it below with the chosen address text.
                String placeOfBirth = birthCityInput.getText().toString();
                if (!birthStateInput.getText().toString().equalsIgnoreCase("")) {
                    placeOfBirth = placeOfBirth + ", " + birthStateInput.getText().toString();
                }
                placeOfBirth = placeOfBirth + ", " + birthCountryInput.getText().toString();
                params.put("placeOfBirth", placeOfBirth);

                // Coordinates come from the picked address, the location lookup, or default to zero
                if (addressSelected) {
                    // A missing model or coordinate is sent as an empty string rather than left
                    // out, so the lat and lon keys are present in both of these modes.
                    if (birthPlaceAddress != null && birthPlaceAddress.getLat() != null) {
                        params.put("lat", "" + birthPlaceAddress.getLat());
                    } else {
                        params.put("lat", "");
                    }
                    if (birthPlaceAddress != null && birthPlaceAddress.getLon() != null) {
                        params.put("lon", "" + birthPlaceAddress.getLon());
                    } else {
                        params.put("lon", "");
                    }
                } else if (isAtLocationApi) {
                    if (placeAddressModel != null && placeAddressModel.getLat() != null) {
                        params.put("lat", "" + placeAddressModel.getLat());
                    } else {
                        params.put("lat", "");
                    }
                    if (placeAddressModel != null && placeAddressModel.getLon() != null) {
                        params.put("lon", "" + placeAddressModel.getLon());
                    } else {
                        params.put("lon", "");
                    }
                } else {
                    // Manual mode has no coordinates and sends 0.0 for both.
                    params.put("lon", "" + 0.0);
                    params.put("lat", "" + 0.0);
                }

                // In the Places and search-screen modes the chosen address text replaces the
                // composed placeOfBirth. Manual mode sends the composed string as address and
                // keeps it as placeOfBirth.
                if (addressSelected) {
                    params.put("address", userAddressField.getText().toString().trim());
                    params.put("placeOfBirth", userAddressField.getText().toString().trim());
                } else if (isAtLocationApi) {
                    params.put("address", placeAutoComplete.getText().toString().trim());
                    params.put("placeOfBirth", placeAutoComplete.getText().toString().trim());

                } else {
                    params.put("address", placeOfBirth);
                }

                // timezoneId comes from the "user_time_zone" preference read once in onCreate.
                params.put("timezoneid", timezoneId);
                if (hasComment) {
                    params.put("comment", "");
                } else {
                    params.put("comment", "");
                }

                params.put("userType", "RALDEVO");
                params.put("deviceType", "ANDROID");
                params.put("newCategory", "");

                // Partner keys are present in both branches. An unchecked partner box sends every
                // one of them empty.
                if (partnerCheckBox.isChecked()) {
                    params.put("partnername", partnerNameInput.getText().toString());
                    params.put("partnerdob", partnerDobInput.getText().toString().trim());
                    params.put("partnertimeofbirth", partnerTimeInput.getText().toString().trim());
                    // Built like the user's string but starting empty. Example: city "X", state
                    // "S" and country "Y" give "X, S, Y".
                    String partnerPlaceOfBirth = "";
                    if (!partnerBirthCityInput.getText().toString().equalsIgnoreCase("")) {
                        partnerPlaceOfBirth = partnerPlaceOfBirth + partnerBirthCityInput.getText().toString();
                    }
                    if (!partnerBirthStateInput.getText().toString().equalsIgnoreCase("")) {
                        partnerPlaceOfBirth = partnerPlaceOfBirth + ", " + partnerBirthStateInput.getText().toString();
                    }
                    if (!partnerBirthCountryInput.getText().toString().equalsIgnoreCase("")) {
                        partnerPlaceOfBirth = partnerPlaceOfBirth + ", " + partnerBirthCountryInput.getText().toString();
                    }
                    params.put("partnerplaceofbirth", partnerPlaceOfBirth);
                    // As for the user, the Places and search-screen modes replace the composed
                    // partner place with the chosen address and send its coordinates, or empty
                    // strings when none are known.
                    if (addressSelected) {
                        params.put("partnerplaceofbirth", partnerAddressField.getText().toString().trim());
                        params.put("partnerAddress", partnerAddressField.getText().toString().trim());

                        if (currentPlaceAddress != null && currentPlaceAddress.getLon() != null) {
                            params.put("partnerLon", "" + currentPlaceAddress.getLon());
                        } else {
                            params.put("partnerLon", "");
                        }
                        if (currentPlaceAddress != null && currentPlaceAddress.getLat() != null) {
                            params.put("partnerLat", "" + currentPlaceAddress.getLat());
                        } else {
                            params.put("partnerLat", "");
                        }
                    } else if (isAtLocationApi) {
                        params.put("partnerplaceofbirth", partnerAddressDropdown.getText().toString().trim());
                        params.put("partnerAddress", partnerAddressDropdown.getText().toString().trim());

                        if (partnerAddressModel != null && partnerAddressModel.getLon() != null) {
                            params.put("partnerLon", "" + partnerAddressModel.getLon());
                        } else {
                            params.put("partnerLon", "");
                        }
                        if (partnerAddressModel != null && partnerAddressModel.getLat() != null) {
                            params.put("partnerLat", "" + partnerAddressModel.getLat());
                        } else {
                            params.put("partnerLat", "");
                        }
                    } else {
                        params.put("partnerAddress", partnerPlaceOfBirth);
                    }
                    // Sent only after a partner entry was picked from the partner list.
                    if (partnerBirthDetailId != -1L) {
                        params.put("partnerBirthDetailId", String.valueOf(partnerBirthDetailId));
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

                // problemAreaId is the spinner position stored by onItemSelected. Position 0 is
                // the prompt and clears the topic, 17 is the free-text option whose text comes
                // from otherEdit, and any other position keeps the value that onItemSelected
                // stored.
                if (problemAreaId == 0) {
                    problemArea = "";
                } else {
                    if (problemAreaId == 17) {
                        HashMap<String, Object> recommendationMap = new HashMap<>();
                        recommendationMap.put("Problem_area ", otherEdit.getText().toString());
                        recommendationMap.put("Identity", prefs.getLong("id", -1L));
                        problemArea = otherEdit.getText().toString();
                    }
                }

                // In the locked flows (free chat, PO or isDPMO) these fields are hidden, so empty
                // values are sent in their place.
                if (!isFormLocked()) {
                    params.put("problemarea", problemArea);
                    params.put("maritialStatus", maritalStatus);
                    params.put("occupation", occupationInput.getText().toString().trim());
                } else {
                    params.put("problemarea", "");
                    params.put("maritialStatus", "");
                    params.put("occupation", "");
                }


                // The category id is attached only while the flow's session flag is set and
                // astrologerList is not empty, and only when an id other than -1 is known.
                if (hasAvailableSessions() && consultationCategoryId != -1L) {
                    params.put("consultationCategoryId", String.valueOf(consultationCategoryId));
                }

                params.put("chatVersion", "v2");
                params.put("appVersionUser", appVersionUser);
                params.put("appId", "" + AppConstants.APP_ID);
                params.put("businessId", "" + AppConstants.BUSINESS_ID);

                Log.e("intake_param", params.toString());
                return params;
            }
        };
        // A 60-second timeout with one retry and no backoff growth. A retry calls getParams again
        // and posts the form again.
        int socketTimeout = 60 * 1000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    public GoogleAddressModel atLocationBirthAddress;
    private CheckBox dontKnowBirthCheckBox;
    private CheckBox checkBoxTwo;
    boolean gcmRegistered = true;
    private String savedText = "";
    private boolean cancelled = false;
    private int accessPermission = -2;
    private long lastSelectedId = -1L;

    private final ArrayList<Datum> birthDetails = new ArrayList<>();
    private boolean dontKnowBirth;

    private boolean isKundliManual;

    /**
     * Saves the form as it stands when the user goes back, with nearly the same fields as
     * submitIntakeForm. It does nothing after the age dialog was cancelled, shows no loader and
     * does not read the reply, so leaving the screen never waits on it.
     */
    private void submitIntakeForm2() {
        if (cancelled) {
            return;
        }
        // Posts to INTAKE_FORM_URL, not to the CHAT_INTAKE_URL that the chat submit uses.
        String url = AppConstants.INTAKE_FORM_URL;
        AppUtils.logDebug("url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String place = "";

                // Gender is handled as in submitIntakeForm: no selection sends an empty value, and
                // languages other than 1 and 2 are mapped to "Male" or "Female".
                int selectedId = genderGroup.getCheckedRadioButtonId();
                if (selectedId <= 0) {
                    gender = "";
                } else {

                    otherRadioButton = (RadioButton) findViewById(selectedId);
                    otherRadioButton = (RadioButton) findViewById(selectedId);
                    gender = otherRadioButton.getText().toString();

                    if (languageId == 1 || languageId == 2) {
                        Log.e("Response", "Language Selected");
                    } else if (gender.equalsIgnoreCase(getResources().getString(R.string.male_intake))) {
                        gender = "Male";
                    } else {
                        gender = "Female";
                    }

                }

                params.put("userId", "" + userId);
                params.put("name", nameEditText.getText().toString());
                params.put("lastName", lastnameET.getText().toString());
                params.put("mobile", "");
                params.put("countrycode", "");

                if (birthDetailId != -1) {
                    params.put("birthDetailId", String.valueOf(birthDetailId));
                }

                params.put("email", prefs.getString("email", ""));


                Log.d("date_time", "getParams: " + dobInput.getText().toString().trim() + "," + timeOfBirthInput.getText().toString().trim());

                params.put("dob", dobInput.getText().toString().trim() + "," + timeOfBirthInput.getText().toString().trim());
                params.put("gender", gender);
                // Parts here are joined with a bare comma. Example: city "X", state "S" and
                // country "Y" give "X,S,Y".
                place = birthCityInput.getText().toString();
                params.put("tzOffSet", "" + tzOffset);

                if (!birthStateInput.getText().toString().equalsIgnoreCase("")) {
                    place = place + "," + birthStateInput.getText().toString();
                }
                place = place + "," + birthCountryInput.getText().toString();
                params.put("placeOfBirth", place);

                // Coordinates are sent only in the Places and search-screen modes. In manual mode
                // the lat and lon keys are absent here, where submitIntakeForm sends 0.0.
                if (addressSelected) {
                    if (birthPlaceAddress != null && birthPlaceAddress.getLat() != null) {
                        params.put("lat", "" + birthPlaceAddress.getLat());
                    } else {
                        params.put("lat", "");
                    }

                    if (birthPlaceAddress != null && birthPlaceAddress.getLon() != null) {
                        params.put("lon", "" + birthPlaceAddress.getLon());
                    } else {
                        params.put("lon", "");
                    }
                } else if (isAtLocationApi) {
                    if (placeAddressModel != null && placeAddressModel.getLat() != null) {
                        params.put("lat", "" + placeAddressModel.getLat());
                    } else {
                        params.put("lat", "");
                    }

                    if (placeAddressModel != null && placeAddressModel.getLon() != null) {
                        params.put("lon", "" + placeAddressModel.getLon());
                    } else {
                        params.put("lon", "");
                    }
                }

                if (addressSelected) {
                    params.put("address", userAddressField.getText().toString().trim());
                } else if (isAtLocationApi) {
                    params.put("placeOfBirth", placeAutoComplete.getText().toString().trim());
                    params.put("address", placeAutoComplete.getText().toString().trim());
                } else {
                    params.put("address", place);
                }

                params.put("timezoneid", timezoneId);
                // The comment text is sent only for offer chats (hasComment). Otherwise it is
                // empty.
                if (hasComment) {
                    params.put("comment", commentInput.getText().toString());
                } else {
                    params.put("comment", "");
                }

                params.put("userType", "RALDEVO");
                params.put("deviceType", "ANDROID");

                // Partner handling follows submitIntakeForm, including all-empty values when the
                // partner box is unchecked.
                if (partnerCheckBox.isChecked()) {
                    params.put("partnername", partnerNameInput.getText().toString());
                    params.put("partnerdob", partnerDobInput.getText().toString().trim());
                    params.put("partnertimeofbirth", partnerTimeInput.getText().toString().trim());
                    place = "";
                    if (!partnerBirthCityInput.getText().toString().equalsIgnoreCase("")) {
                        place = partnerBirthCityInput.getText().toString();
                    }
                    if (!partnerBirthStateInput.getText().toString().equalsIgnoreCase("")) {
                        place = place + "," + partnerBirthStateInput.getText().toString();
                    }
                    if (!partnerBirthCountryInput.getText().toString().equalsIgnoreCase("")) {
                        place = place + "," + partnerBirthCountryInput.getText().toString();
                    }
                    params.put("partnerplaceofbirth", place);

                    if (addressSelected) {
                        params.put("partnerplaceofbirth", partnerAddressField.getText().toString().trim());
                        params.put("partnerAddress", partnerAddressField.getText().toString().trim());

                        if (currentPlaceAddress != null && currentPlaceAddress.getLon() != null) {
                            params.put("partnerLon", "" + currentPlaceAddress.getLon());
                        } else {
                            params.put("partnerLon", "");
                        }

                        if (currentPlaceAddress != null && currentPlaceAddress.getLat() != null) {
                            params.put("partnerLat", "" + currentPlaceAddress.getLat());
                        } else {
                            params.put("partnerLat", "");
                        }
                    } else if (isAtLocationApi) {
                        params.put("partnerplaceofbirth", partnerAddressDropdown.getText().toString().trim());
                        params.put("partnerAddress", partnerAddressDropdown.getText().toString().trim());

                        if (partnerAddressModel != null && partnerAddressModel.getLon() != null) {
                            params.put("partnerLon", "" + partnerAddressModel.getLon());
                        } else {
                            params.put("partnerLon", "");
                        }

                        if (partnerAddressModel != null && partnerAddressModel.getLat() != null) {
                            params.put("partnerLat", "" + partnerAddressModel.getLat());
                        } else {
                            params.put("partnerLat", "");
                        }
                    } else {
                        params.put("partnerAddress", place);
                    }

                    if (partnerBirthDetailId != -1) {
                        params.put("partnerBirthDetailId", String.valueOf(partnerBirthDetailId));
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


                // The topic is cleared for the prompt position and replaced by the free text for
                // position 17.
                if (problemAreaId == 0) {
                    problemArea = "";
                } else if (problemAreaId == 17) {
                    problemArea = otherEdit.getText().toString();
                }


                if (hasAvailableSessions()) {
                    if (consultationCategoryId != -1) {
                        params.put("consultationCategoryId", String.valueOf(consultationCategoryId));
                    }
                }


                // Topic, marital status and occupation are sent whether or not the form is locked.
                params.put("maritialStatus", maritalStatus);

                params.put("problemarea", problemArea);

                params.put("occupation", occupationInput.getText().toString().trim());
                params.put("chatVersion", "v2");
                params.put("appVersionUser", appVersionUser);
                params.put("appId", "" + AppConstants.APP_ID);
                params.put("businessId", "" + AppConstants.BUSINESS_ID);
                if (AppConstants.DEBUG) {
                    Log.e("param", params.toString());
                }
                return params;
            }

        };
        // A 60-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(1 * 60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Queries the user-status endpoint once at startup. A "success" status makes this screen show
     * the logout message and call AppUtils.logout. Any other status, a malformed reply or a
     * network error leaves the session as it is.
     */
    private void checkAccountStatus() {
        String url = AppConstants.USER_STATUS_URL + "?userId=" + prefs.getLong("id", -1);
        AppUtils.logDebug("has gst", url);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equalsIgnoreCase("success")) {
                            AppUtils.showToast(ChatIntakeFormActivity.this, ChatIntakeFormActivity.this.getString(R.string.logout_message));
                            AppUtils.logout(prefs, ChatIntakeFormActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        // No retries, so a timeout simply skips the check.
        request.setRetryPolicy(new DefaultRetryPolicy(1 * 60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Applies a tap on the partner list. Every entry is unchecked first so at most one stays
     * checked. The "+" entry (id -1) clears the partner fields and the partner place model of the
     * active mode. A saved entry copies its name, date, time, place and coordinates into the
     * partner fields and keeps its id for submit.
     */
    private void applyKundliSelection(int position) {
        try {
            for (int i = 0; i < kundliList.size(); i++) {
                kundliList.get(i).setChecked(false);
            }
            // Only the Places and search-screen modes reset a place model here. The manual partner
            // city, state and country fields keep their text.
            if (kundliList.get(position).getId() == -1) {
                partnerNameInput.setText("");
                partnerDobInput.setText("");
                partnerTimeInput.setText("");
                if (addressSelected) {
                    partnerAddressField.setText("");
                    currentPlaceAddress = new GoogleAddressModel();
                } else if (isAtLocationApi) {
                    partnerAddressDropdown.setText("");
                    partnerAddressModel = new GoogleAddressModel();
                }
                kundliList.get(position).setChecked(true);
                kundliAdapter.notifyDataSetChanged();
                return;
            }
            // isCarouselSource labels the later start-service events as Carousel. Unchecking the
            // partner don't-know box fires its listener only when it was checked, and that
            // listener then logs an uncheck event.
            isCarouselSource = true;
            isKundliManual = false;
            checkBoxTwo.setChecked(false);
            AppUtils.trackCleverTapEvent(analyticsTracker2, "Kundali_selection_carousel_click", position);

            AppUtils.trackFirebaseEvent(firebaseAnalytics, position, "Kundali_selection_carousel_click");
            AppUtils.trackEvent(this, "8m066b");


            // Sent as partnerBirthDetailId by both submit methods.
            partnerBirthDetailId = kundliList.get(position).getId();
            partnerNameInput.setText(kundliList.get(position).getName());
            // The strings are built without zero padding, and the parsers below accept single
            // digits. Example: hour 7 and min 5 give "7:5", which becomes "07:05 AM".
            String date = kundliList.get(position).getDay() + "-" + kundliList.get(position).getMonth() + "-" + kundliList.get(position).getYear();
            String time = kundliList.get(position).getHour() + ":" + kundliList.get(position).getMin();

            // convertDateFormat returns an empty string on a parse failure, and that blanks the
            // field.
            String formatedDate = convertDateFormat(date, "dd-MM-yyyy", "dd-MMMM-yyyy");
            String formatedTime = convertDateFormat(time, "HH:mm", "hh:mm a");


            partnerDobInput.setText(formatedDate);
            partnerTimeInput.setText(formatedTime);
            if (addressSelected) {
                partnerAddressField.setText(kundliList.get(position).getPlace());
                currentPlaceAddress = new GoogleAddressModel();
                currentPlaceAddress.setLat(kundliList.get(position).getLat());
                currentPlaceAddress.setLon(kundliList.get(position).getLon());
            } else if (isAtLocationApi) {
                partnerAddressDropdown.setText(kundliList.get(position).getPlace());
                partnerAddressModel = new GoogleAddressModel();
                partnerAddressModel.setLat(kundliList.get(position).getLat());
                partnerAddressModel.setLon(kundliList.get(position).getLon());
            }
            // The tapped entry is checked only after all entries were cleared, and then the
            // adapter redraws the whole list.
            kundliList.get(position).setChecked(true);
            kundliAdapter.notifyDataSetChanged();
        } catch (
                Exception e) {
            // Any failure, such as a position outside the list, is only logged and can leave the
            // form partly updated.
            Log.d("intakeEx", e.toString());
        }
    }

    /**
     * Applies a tap on the user's own list (birthDetails, shown by astrologerAdapter). The "+"
     * entry clears the name, date, time, gender, topic, marital status, occupation and place. A
     * server entry sets birthDetailId for submit, while the form-built entry (id -2) fills the
     * fields without setting an id or logging the pick.
     */
    private void applyBirthDetailSelection(int position) {
        try {
            for (int i = 0; i < birthDetails.size(); i++) {
                birthDetails.get(i).setChecked(false);
            }
            if (birthDetails.get(position).getId() == -1) {
                nameEditText.setText("");
                dobInput.setText("");
                timeOfBirthInput.setText("");
                // clearCheck leaves the gender group empty, and submit validation then reports the
                // missing gender.
                genderGroup.clearCheck();
                problemAreaSpinner.setSelection(0);
                maritalStatusSpinner.setSelection(0);
                occupationInput.setText("");
                if (addressSelected) {
                    userAddressField.setText("");
                    birthPlaceAddress = new GoogleAddressModel();
                } else if (isAtLocationApi) {
                    placeAutoComplete.setText("");
                    // Both fields now point at the same new model, so a later write through either
                    // name shows in both.
                    placeAddressModel = atLocationBirthAddress = new GoogleAddressModel();
                }
                birthDetails.get(position).setChecked(true);
                astrologerAdapter.notifyDataSetChanged();
                return;
            } else if (birthDetails.get(position).getId() != -2) {
                isCarouselSource = true;
                AppUtils.trackEvent(this, "8m066b");
                AppUtils.trackCleverTapEvent(analyticsTracker2, "Kundali_selection_carousel_click", position);
                AppUtils.trackFirebaseEvent(firebaseAnalytics, position, "Kundali_selection_carousel_click");
                birthDetailId = birthDetails.get(position).getId();
            }
            nameEditText.setText(birthDetails.get(position).getName());
            // Gender text other than male or female leaves the radio group as it was.
            if (birthDetails.get(position).getGender().equalsIgnoreCase("male")) {
                maleRadio.setChecked(true);
            } else if (birthDetails.get(position).getGender().equalsIgnoreCase("female")) {
                femaleRadio.setChecked(true);
            }
            String date = birthDetails.get(position).getDay() + "-" + birthDetails.get(position).getMonth() + "-" + birthDetails.get(position).getYear();
            String time = birthDetails.get(position).getHour() + ":" + birthDetails.get(position).getMin();

            String formatedDate = convertDateFormat(date, "dd-MM-yyyy", "dd-MMMM-yyyy");
            String formatedTime = convertDateFormat(time, "HH:mm", "hh:mm a");

            dobInput.setText(formatedDate);
            timeOfBirthInput.setText(formatedTime);
            // A saved entry carries an exact time, so the don't-know state is cleared. Unchecking
            // fires the box's listener only when it was checked, and that listener logs an uncheck
            // event.
            dontKnowBirth = false;
            birthDetailCheckBox.setChecked(false);
            Log.d("place==", date);
            Log.d("place==", formatedDate);
            if (addressSelected) {
                userAddressField.setText(birthDetails.get(position).getPlace());
                birthPlaceAddress = new GoogleAddressModel();
                birthPlaceAddress.setLat(birthDetails.get(position).getLat());
                birthPlaceAddress.setLon(birthDetails.get(position).getLon());
            } else if (isAtLocationApi) {
                placeAutoComplete.setText(birthDetails.get(position).getPlace());
                placeAddressModel = atLocationBirthAddress = new GoogleAddressModel();
                atLocationBirthAddress.setLat(birthDetails.get(position).getLat());
                atLocationBirthAddress.setLon(birthDetails.get(position).getLon());
            }

            birthDetails.get(position).setChecked(true);
            // Picking any non-"+" entry resets topic, marital status and occupation, even when the
            // prefill had set them.
            problemAreaSpinner.setSelection(0);
            maritalStatusSpinner.setSelection(0);
            occupationInput.setText("");
            // Copies the entry's offset into tzOffset. The form-built entry carries -1.0 here.
            tzOffset = birthDetails.get(position).getTzone();
            astrologerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.d("intakeEx", e.toString());
        }
    }

    /**
     * Gate chain before the post. An unregistered push id shows the clear-data dialog first. Next,
     * for paid non-PO chats whose server reply had no permission answer (accessPermission -1), the
     * permissions sheet opens. Otherwise the form is posted. Both dialogs also end in
     * submitIntakeForm. gcmRegistered starts true, so the chain goes on if fetchGcmStatus has not
     * answered yet.
     */
    private void startIntakeFlow() {
        if (!gcmRegistered) {
            showClearDataPermissionDialog();
        } else {
            if (accessPermission == -1 && !isFreeChat && !fromPo) {
                showBottomDialog1();
            } else {
                submitIntakeForm();
            }
        }

    }
    /**
     * From the "isWaitListJoined" extra, and sent as cancelLast in both join URLs.
     */
    boolean cancelLast = false;
    /**
     * From the "sharedReferralId" extra. Only the referred-flow join URLs send it, as
     * sharedReferralId.
     */
    long lastUpdatedTime = -1;
    int fromScreen = 1; //1 for main chat list and 2 for profile chat
    private String consultantName = "";
    private Astrologer astrologer;
    /**
     * From the "fixedSessionId" extra. Any value other than -1 makes the join calls send chatType
     * "FIXED" together with this id.
     */
    private long fixedSessionId = -1;

    public GoogleAddressModel googleAddressModel;
    private TextView labelTextView;
    private int selectionIndex;
    private LinearLayout containerLayout;
    private final CompositeDisposable simpleStore = new CompositeDisposable();
    /**
     * From the "isDPMO" extra. It hides the partner option and the topic fields, and joinChat
     * sends it as isToApplyDPMO.
     */
    private boolean hidePartnerDetails;
    private int formState;
    /**
     * From the "getListParams" extra. It is URL-encoded into both join URLs when it is not empty.
     */
    private String getListParam = "";
    /**
     * From the "pos" extra, already shifted by one in onCreate. A value of -1 leaves the position
     * parameter out.
     */
    private int consultantPosition = -1;
    /**
     * From the "source" extra, and sent as sourceConsultantListType when it is not empty.
     */
    private String entrySource = "";
    /**
     * From the "consultantListData" extra, and always sent, URL-encoded, in both join URLs.
     */
    private String consultantListData = "";


    /**
     * Posts the join request for a chosen consultant. On success it moves to
     * FreeChatAstrologerlistActivity with the id returned by the server, then logs the analytics
     * events.
     */
    private void joinChat(long chatIntakeFormId) {
        String sourceConsultantListPosition;
        // The position already carries the +1 added in onCreate, so an extra of 0 goes out as 1.
        if (consultantPosition != -1) {
            sourceConsultantListPosition = "&sourceConsultantListPosition=" + consultantPosition;
        } else {
            sourceConsultantListPosition = "";
        }
        String getListParamQuery = "";
        if (!getListParam.isEmpty()) {
            try {
                getListParamQuery = "" + "&getListParam=" + URLEncoder.encode("" + getListParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        String fixedSessionQuery;

        // Normalises chatType and writes it back to the field. Without a fixed session,
        // "emergency" in any letter case becomes "EMERGENCY" and every other value becomes
        // "NORMAL". With one, the type is always "FIXED". In the first case the fixedSessionId
        // parameter is still sent, with no value.
        if (fixedSessionId == -1) {
            if (chatType.equalsIgnoreCase("Emergency"))
                chatType = "EMERGENCY";
            else chatType = "NORMAL";
            fixedSessionQuery= "&fixedSessionId=";
        } else {
            chatType = "FIXED";
            fixedSessionQuery= "&fixedSessionId="+fixedSessionId;
        }
        String sourceConsultantListType;
        if (entrySource.equals("")) {
            sourceConsultantListType = "";
        } else {
            try {
                sourceConsultantListType = "&sourceConsultantListType=" + URLEncoder.encode(entrySource, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        // The loader stays up until the response or the error listener hides it.
        LoaderUtil.showLoader(ChatIntakeFormActivity.this, ChatIntakeFormActivity.this.getResources().getString(R.string.please_wait));
        String url = null;
            // isLoading holds the "isRefferedFlow" extra. The referred branch sends isOfferV3
            // false and adds sharedReferralId and offerType. The other branch sends hasComment as
            // isOfferV3. Both carry the consultant id from the astrologer object, cancelLast, isPo
            // false, isToApplyDPMO and the optional list parameters.
            try {
                url = isLoading ? AppConstants.CHAT_JOIN_URL + "?chatIntakeFormId=" + URLEncoder.encode("" + chatIntakeFormId, "UTF-8")
                        + "&userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8")
                        + "&consultantId=" + URLEncoder.encode("" + astrologer.getId(), "UTF-8")
                        + "&tokenType=" + URLEncoder.encode("CHAT", "UTF-8")
                        + "&cancelLast=" + cancelLast
                        + "&appVersionUser=" + appVersionUser
                        + "&isOfferV3=" + false + "&isPo=" + false
                        + "&isToApplyDPMO=" + hidePartnerDetails + "&sharedReferralId=" + lastUpdatedTime + "&offerType=" + offerType
                        + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8") +
                        "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                        "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                        "&timezone=" + URLEncoder.encode(timezoneId, "UTF-8")
                        + "&chatType=" + URLEncoder.encode(chatType, "UTF-8")
                        + sourceConsultantListType
                        + sourceConsultantListPosition + getListParamQuery+fixedSessionQuery :
                        AppConstants.CHAT_JOIN_URL + "?chatIntakeFormId=" + URLEncoder.encode("" + chatIntakeFormId, "UTF-8")
                                + "&userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8")
                                + "&consultantId=" + URLEncoder.encode("" + astrologer.getId(), "UTF-8")
                                + "&tokenType=" + URLEncoder.encode("CHAT", "UTF-8")
                                + "&cancelLast=" + cancelLast
                                + "&appVersionUser=" + appVersionUser + "&isOfferV3=" + hasComment
                                + "&isPo=" + false + "&isToApplyDPMO=" + hidePartnerDetails + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8") +
                                "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                                "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                                "&timezone=" + URLEncoder.encode(timezoneId, "UTF-8")
                                + "&chatType=" + URLEncoder.encode(chatType, "UTF-8")
                                + sourceConsultantListType
                                + sourceConsultantListPosition + getListParamQuery+fixedSessionQuery;
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required of every Java platform, so this catch is not expected
                // to run.
                e.printStackTrace();
            }

        Log.e("send join chat wait", url);
        StringRequest chatReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("dskdsdsdd", response);
                        LoaderUtil.hideLoader();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                // "data" is read as text and parsed into its own object. Its "id"
                                // is passed to FreeChatAstrologerlistActivity as the "id" extra, and a
                                // missing "id" lands in the JSONException catch.
                                JSONObject processData = new JSONObject(jsonObject.getString("data"));
                                // The start events are logged only after the server accepted the
                                // join, and before the screen changes.
                                AppUtils.logFirebaseEvent(firebaseAnalytics, "chat", "chat_start", consultantName);
                                AppUtils.logCleverTapEvent(analyticsTracker2, "chat_start", consultantName);
                                AppUtils.trackTokenEvent("i6gtfl", consultantName);

                                // Resets the five_min_tips preference to false for each started
                                // chat.
                                prefs.edit().putBoolean("five_min_tips", false).apply();
                                // fromScreen 2 starts the next screen in a fresh task and finishes
                                // this one. Other sources start it with "from" set to 2 and close
                                // every activity in the task with finishAffinity.
                                if (fromScreen == 2) {
                                    Intent intent = new Intent(ChatIntakeFormActivity.this, FreeChatAstrologerlistActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("from", fromScreen);
                                    intent.putExtra("id", processData.getLong("id"));
                                    startActivity(intent);
                                    finish();
                                } else {
                                    analyticsTracker2.pushEvent("Chat_start_list");
                                    AppUtils.logFirebaseScreenEvent(firebaseAnalytics, ChatIntakeFormActivity.this, "Chat", "Chat_start_list");

                                    Intent intent = new Intent(ChatIntakeFormActivity.this, FreeChatAstrologerlistActivity.class);
                                    intent.putExtra("id", processData.getLong("id"));
                                    intent.putExtra("from", 2);
                                    startActivity(intent);
                                    finishAffinity();
                                }

                                // This part still runs after startActivity and finish, since
                                // finishing only schedules the end of the activity.
                                Map<String, Object> eventProperties = new HashMap<>();
                                eventProperties.put("Type", "Chat");
                                if (fromScreen == 2) {
                                    eventProperties.put("Source", "Astrologer_Profile_chat");
                                } else {
                                    eventProperties.put("Source", "Chat_list");
                                }
                                eventProperties.put("Categories", "");
                                if (dontKnowBirth) {
                                    eventProperties.put("Dont_know_birth", 1);
                                } else {
                                    eventProperties.put("Dont_know_birth", 0);
                                }

                                eventProperties.put("is_PO", 1);
                                eventProperties.put("is_SO", 0);
                                // Consultant details are logged only when the screen was opened
                                // for a specific astrologer.
                                if (getIntent().hasExtra("astrologer_details")) {
                                    eventProperties.put("Astrologer_name", astrologer.getName());
                                    eventProperties.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic());
                                    eventProperties.put("Astrolgoer_Id", astrologer.getId());
                                } else {
                                    eventProperties.put("Astrologer_name", "random_astrologer");
                                    eventProperties.put("Astrolgoer_pic", "random_astrologer_pic");
                                }
                                analyticsTracker2.pushEvent("intake_form_submit", eventProperties);


                                if (fromScreen == 2) {
                                    AppUtils.trackTokenEventWithSource("6ptgau", "Chat", "Astrologer_Profile_chat");
                                } else {
                                    AppUtils.trackTokenEventWithSource("6ptgau", "Chat", "Chat_list");
                                }
                            } else {
                                // A refused join shows the server's reason and keeps the user on
                                // the form.
                                AppUtils.showToast(ChatIntakeFormActivity.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.hideLoader();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoaderUtil.hideLoader();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        // A 60-second timeout with Volley's default retries.
        chatReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(chatReq);
    }

    // suggest astrologer
    private void joinSuggestedChat(long chatIntakeFormId) {

        // Joins with a consultant the server picks. The URL is built as in joinChat, but with
        // isSuggested=true and no consultantId. submitIntakeForm calls it for the PO flow after
        // the intake post succeeds.
        String sourceConsultantListPosition;
        if (consultantPosition != -1) {
            sourceConsultantListPosition = "&sourceConsultantListPosition=" + consultantPosition;
        } else {
            sourceConsultantListPosition = "";
        }
        String getListParamQuery = "";
        if (!getListParam.isEmpty()) {
            try {
                getListParamQuery = "" + "&getListParam=" + URLEncoder.encode("" + getListParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        String sourceConsultantListType;
        if (entrySource.equals("")) {
            sourceConsultantListType = "";
        } else {
            try {
                sourceConsultantListType = "&sourceConsultantListType=" + URLEncoder.encode(entrySource, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        String fixedSessionQuery;

        // The same chatType normalisation as in joinChat, and it is also written back to the
        // field.
        if (fixedSessionId == -1) {
            if (chatType.equalsIgnoreCase("Emergency"))
                chatType = "EMERGENCY";
            else chatType = "NORMAL";
            fixedSessionQuery="&fixedSessionId=";

        } else {
            chatType = "FIXED";
            fixedSessionQuery="&fixedSessionId="+fixedSessionId;
        }

        LoaderUtil.showLoader(ChatIntakeFormActivity.this, ChatIntakeFormActivity.this.getResources().getString(R.string.please_wait));

        String url = null;
            try {
                // The referred branch (isLoading) sends isOfferV3 false and adds sharedReferralId
                // and offerType. The other branch sends hasComment as isOfferV3.
                url = isLoading ? AppConstants.CHAT_JOIN_URL + "?chatIntakeFormId="
                        + URLEncoder.encode("" + chatIntakeFormId, "UTF-8") + "&userId="
                        + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8") +
                        "&tokenType=" + URLEncoder.encode("CHAT", "UTF-8") + "&cancelLast=" + cancelLast
                        + "&isSuggested=true&appVersionUser=" + appVersionUser + "&isOfferV3=" + false + "&isPo=" + false
                        + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8") +
                        "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                        "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                        "&timezone=" + URLEncoder.encode(timezoneId, "UTF-8") + "&chatType=" + URLEncoder.encode(chatType, "UTF-8")
                        + "&sharedReferralId=" + lastUpdatedTime + "&offerType=" + offerType + sourceConsultantListType
                        + sourceConsultantListPosition + getListParamQuery +fixedSessionQuery:
                        AppConstants.CHAT_JOIN_URL + "?chatIntakeFormId=" + URLEncoder.encode("" + chatIntakeFormId, "UTF-8")
                                + "&userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8") + "&tokenType=" + URLEncoder.encode("CHAT", "UTF-8") + "&cancelLast=" + cancelLast
                                + "&isSuggested=true&appVersionUser=" + appVersionUser + "&isOfferV3=" + hasComment + "&isPo=" + false
                                + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8") +
                                "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                                "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                                "&timezone=" + URLEncoder.encode(timezoneId, "UTF-8") + "&chatType=" + URLEncoder.encode(chatType, "UTF-8")
                                + sourceConsultantListType
                                + sourceConsultantListPosition + getListParamQuery +fixedSessionQuery;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        // The URL is logged only outside production builds.
        if (!AppConstants.IS_PRODUCTION)
            Log.e("send join chat wait", url);
        StringRequest chatReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("dskdsdsdd", response);
                        LoaderUtil.hideLoader();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject processData = new JSONObject(jsonObject.getString("data"));
                                AppUtils.logFirebaseEvent(firebaseAnalytics, "chat", "chat_start", consultantName);
                                AppUtils.logCleverTapEvent(analyticsTracker2, "chat_start", consultantName);
                                AppUtils.trackTokenEvent("i6gtfl", consultantName);


                                prefs.edit().putBoolean("five_min_tips", false).apply();
                                if (fromScreen == 2) {
                                    Intent intent = new Intent(ChatIntakeFormActivity.this, FreeChatAstrologerlistActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("from", fromScreen);
                                    intent.putExtra("id", processData.getLong("id"));
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Log.e("dkljd", processData.getLong("id") + "");
                                    analyticsTracker2.pushEvent("Chat_start_list");
                                    AppUtils.sendTrackerEvent(ChatIntakeFormActivity.this, "g1zqj3");

                                    AppUtils.logFirebaseScreenEvent(firebaseAnalytics, ChatIntakeFormActivity.this, "Chat", "Chat_start_list");

                                    Intent intent = new Intent(ChatIntakeFormActivity.this, FreeChatAstrologerlistActivity.class);
                                    intent.putExtra("id", processData.getLong("id"));
                                    intent.putExtra("from", 2);
                                    startActivity(intent);
                                    finishAffinity();
                                }

                                Map<String, Object> eventProperties = new HashMap<>();

                                eventProperties.put("Type", "Chat");
                                if (fromScreen == 2) {
                                    eventProperties.put("Source", "Astrologer_Profile_chat");
                                } else {
                                    eventProperties.put("Source", "Chat_list");
                                }
                                eventProperties.put("Categories", "");
                                if (dontKnowBirth) {
                                    eventProperties.put("Dont_know_birth", 1);
                                } else {
                                    eventProperties.put("Dont_know_birth", 0);
                                }

                                eventProperties.put("is_PO", 1);
                                // Unlike joinChat, is_SO here follows hasComment.
                                if (hasComment) {
                                    eventProperties.put("is_SO", 1);
                                } else {
                                    eventProperties.put("is_SO", 0);
                                }
                                if (getIntent().hasExtra("astrologer_details")) {
                                    eventProperties.put("Astrologer_name", astrologer.getName());
                                    eventProperties.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic());
                                    eventProperties.put("Astrolgoer_Id", astrologer.getId());
                                } else {
                                    eventProperties.put("Astrologer_name", "random_astrologer");
                                    eventProperties.put("Astrolgoer_pic", "random_astrologer_pic");
                                }
                                analyticsTracker2.pushEvent("intake_form_submit", eventProperties);

                                if (fromScreen == 2) {
                                    AppUtils.trackTokenEventWithSource("6ptgau", "Chat", "Astrologer_Profile_chat");
                                } else {
                                    AppUtils.trackTokenEventWithSource("6ptgau", "Chat", "Chat_list");
                                }
                            } else {
                                AppUtils.showToast(ChatIntakeFormActivity.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.hideLoader();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoaderUtil.hideLoader();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        chatReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(chatReq);

    }

    /**
     * Sends the intake form id to the dummy chat endpoint. consultantId comes from the
     * astrologerId field, not the astrologer object, and only the time zone is URL-encoded.
     */
    private void requestDummyChat(long chatIntakeFormId) {
        // Unlike the join calls, the app version comes from AppUtils.getAppVersion rather than
        // appVersionUser, and dummyChatV2=true is always sent.
        String url = AppConstants.DUMMY_CHAT_URL + "?chatIntakeFormId=" + chatIntakeFormId + "&userId=" + prefs.getLong("id", -1) + "&timezone=" + Uri.encode(timezoneId) + "&dummyChatV2=true&appVersionUser=" + AppUtils.getAppVersion(this)
                + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&consultantId=" + astrologerId;
        // The reply goes to handleDummyChatResponse, which checks a boolean "success" key rather
        // than the "status" text that the other handlers read.
        StringRequest chatReq = new StringRequest(Request.Method.POST, url,
                response -> { handleDummyChatResponse(response); },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Hides a loader if one is up. This method shows none itself.
                LoaderUtil.hideLoader();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        chatReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(chatReq);
    }
    public GoogleAddressModel userAddressModel;
    private TextInputLayout inputLayout;
    private Calendar partnerDobCalendar;
    private boolean formFlag;
    private boolean detailsLoaded;
    private boolean intakeFlag;

    /**
     * Prefill used when the last recorded activity was a call. It fetches the saved details with
     * type=CALLING, fills the form from preferences and then from the reply, and calls
     * loadRecentItems in every outcome except a network error. fillFormFromReport does the same
     * work for the chat endpoint.
     */
    private void loadIntakeDetails() {
        LoaderUtil.showLoader(ChatIntakeFormActivity.this, getResources().getString(R.string.loading_dialogue));
        String url = AppConstants.INTAKE_DETAILS_URL + "?userId=" + prefs.getLong("id", -1)
                + "&appVersion=" + AppUtils.getAppVersion(this) + "&appId=" + AppConstants.APP_ID + "&type=CALLING";
        AppUtils.logParam("url", url);

        // url.trim drops stray spaces from the joined URL.
        StringRequest request = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                LoaderUtil.hideLoader();

                try {
                    Log.e("report details", response);
                    JSONObject rootObject = new JSONObject(response);
                    if (rootObject.getString("status").equalsIgnoreCase("success")) {

                        // Free chat or PO flow: prefill dob saved in shared prefs
                        if (isFreeChat || fromPo) {
                            if (!prefs.getString("intake_user_dob", "").equalsIgnoreCase("")) {
                                // parse date string to date and change date back to string in dd-MMMM-yyyy pattern
                                DateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                DateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MMMM-yyyy");
                                try {
                                    Date dob = simpleDateFormat.parse(prefs.getString("intake_user_dob", ""));
                                    String date = simpleDateFormat1.format(dob);
                                    dobInput.setText(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Three-state permission answer: 1 given, 0 refused, -1 absent or null.
                        // Only -1 makes startIntakeFlow open the permissions sheet.
                        if (rootObject.has("isAccessPermissionGiven") && !rootObject.isNull("isAccessPermissionGiven")) {
                            if (rootObject.getBoolean("isAccessPermissionGiven")) {
                                accessPermission = 1;
                            } else {
                                accessPermission = 0;
                            }
                        } else {
                            accessPermission = -1;
                        }
                        // Preference values go in first, and the server data below then overrides
                        // them where present.
                        nameEditText.setText(prefs.getString("user_name", ""));
                        lastnameET.setText(prefs.getString("user_last_name", ""));
                        try {
                            // Integer.parseInt accepts a leading plus sign, so "+91" parses as 91.
                            // A non-numeric value throws, and the picker keeps its current
                            // country.
                            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code", "+91")));
                        } catch (NumberFormatException ignored) {
                        }
                        phoneInput.setText(prefs.getString("verified_number", ""));

                        JSONObject jsonObject = new JSONObject(rootObject.getString("data"));
                        // Name rule: a non-empty server name wins, and an empty one falls back to
                        // the stored name. A missing one falls back too, except that the stored
                        // placeholder "user" leaves the field blank.
                        if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                            if (jsonObject.getString("name").equalsIgnoreCase("")) {
                                nameEditText.setText(prefs.getString("user_name", ""));
                            } else {
                                nameEditText.setText(jsonObject.getString("name"));
                            }
                        } else {
                            if (prefs.getString("user_name", "").equalsIgnoreCase("user")) {
                                nameEditText.setText("");
                            } else {
                                nameEditText.setText(prefs.getString("user_name", ""));
                            }
                        }


                        if (jsonObject.has("isUserBelowEighteen") && !jsonObject.isNull("isUserBelowEighteen")) {

                            // A true value presets confirmed, so submitIntakeForm skips the age
                            // dialog for a user the server already marks as under 18.
                            confirmed = jsonObject.getBoolean("isUserBelowEighteen");

                        }

                        if (jsonObject.has("lastName") && !jsonObject.isNull("lastName")) {
                            if (jsonObject.getString("lastName").equalsIgnoreCase("")) {
                                lastnameET.setText(prefs.getString("user_last_name", ""));
                            } else {
                                lastnameET.setText(jsonObject.getString("lastName"));
                            }
                        } else {
                            lastnameET.setText("");
                        }
                        if (jsonObject.has("gender") && !jsonObject.isNull("gender")) {
                            gender = jsonObject.getString("gender");
                        } else {
                            gender = "";
                        }
                        if (jsonObject.has("tzOffSet") && !jsonObject.isNull("tzOffSet")) {
                            tzOffset = jsonObject.getDouble("tzOffSet");
                        }

                        if (gender.equalsIgnoreCase("male")) {
                            // performClick checks the button and runs onClick, which has no case
                            // for the radio ids.
                            maleRadio.performClick();
                        } else if (gender.equalsIgnoreCase("female")) {
                            femaleRadio.performClick();
                        }

                        if (jsonObject.has("dob") && !jsonObject.isNull("dob")) {
                            // A stored value such as a date followed by ",07:30 PM" splits into
                            // two parts, date then time. Without a comma only the date is filled,
                            // and with three or more parts the time is skipped.
                            List<String> dateTimeList = Arrays.asList(jsonObject.getString("dob").split(","));
                            if (dateTimeList.size() > 0) {
                                dobInput.setText(dateTimeList.get(0));
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                                try {
                                    // dobCalendar takes the parsed date so the picker opens on it.
                                    // Text in another layout leaves the calendar at its default.
                                    Date DOB = simpleDateFormat.parse(dobInput.getText().toString());
                                    dobCalendar = Calendar.getInstance();
                                    dobCalendar.setTime(DOB);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (dateTimeList.size() == 2) {
                                Log.d("date_time", "getParams: " + dateTimeList.get(1));
                                timeOfBirthInput.setText(dateTimeList.get(1));
                            }
                        } else
                            dobInput.setText("");
                        // getString throws when the placeOfBirth key is missing. That jumps to the
                        // catch and skips the rest of the prefill, though loadRecentItems still
                        // runs there.
                        List<String> placeList = Arrays.asList(jsonObject.getString("placeOfBirth").split(","));
                        // Example: "X, S, Y" fills city, state and country, "X, Y" fills city and
                        // country, and "X" fills only the city. Parts beyond the third are
                        // ignored.
                        if (placeList.size() > 2) {

                            birthCityInput.setText(placeList.get(0).trim());
                            birthStateInput.setText(placeList.get(1).trim());
                            birthCountryInput.setText(placeList.get(2).trim());
                        } else if (placeList.size() == 2) {

                            birthCityInput.setText(placeList.get(0).trim());
                            birthCountryInput.setText(placeList.get(1).trim());
                        } else if (placeList.size() == 1) {
                            birthCityInput.setText(placeList.get(0).trim());
                        }

                        if (jsonObject.has("partnername") && !jsonObject.isNull("partnername")) {
                            if (jsonObject.getString("partnername").equalsIgnoreCase("")) {
                                partnerNameInput.setText("");
                            } else {
                                partnerNameInput.setText(jsonObject.getString("partnername"));
                            }
                        } else {
                            partnerNameInput.setText("");
                        }
                        if (jsonObject.has("partnerdob") && !jsonObject.isNull("partnerdob")) {
                            if (jsonObject.getString("partnerdob").equalsIgnoreCase("")) {
                            } else {
                                partnerDobInput.setText(jsonObject.getString("partnerdob"));
                                // Partner dates use the spaced "dd MMMM yyyy" layout that
                                // PartnerDatePickerListner writes. Text in another layout leaves
                                // partnerDobCalendar at its default.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
                                try {
                                    Date DOB = simpleDateFormat.parse(jsonObject.getString("partnerdob"));
                                    partnerDobCalendar = Calendar.getInstance();
                                    partnerDobCalendar.setTime(DOB);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            partnerDobInput.setText("");
                        }
                        if (jsonObject.has("partnertimeofbirth") && !jsonObject.isNull("partnertimeofbirth")) {
                            if (jsonObject.getString("partnertimeofbirth").equalsIgnoreCase("")) {
                            } else {
                                Log.d("date_time", "getParams: " + jsonObject.getString("partnertimeofbirth"));
                                partnerTimeInput.setText(jsonObject.getString("partnertimeofbirth"));
                            }
                        }

                        // As with placeOfBirth, a missing partnerplaceofbirth key throws and ends
                        // the prefill. The parts are not trimmed here.
                        List<String> partnerPlaceList = Arrays.asList(jsonObject.getString("partnerplaceofbirth").split(","));
                        if (partnerPlaceList.size() > 2) {
                            partnerBirthCityInput.setText(partnerPlaceList.get(0));
                            partnerBirthStateInput.setText(partnerPlaceList.get(1));
                            partnerBirthCountryInput.setText(partnerPlaceList.get(2));
                        } else if (partnerPlaceList.size() == 2) {
                            partnerBirthCityInput.setText(partnerPlaceList.get(0));
                            partnerBirthCountryInput.setText(partnerPlaceList.get(1));
                        } else if (partnerPlaceList.size() == 1) {
                            partnerBirthCityInput.setText(partnerPlaceList.get(0));
                        }

                        if (jsonObject.has("comment") && !jsonObject.isNull("comment")) {
                            commentInput.setText(jsonObject.getString("comment"));
                        }

                        if (jsonObject.has("occupation") && !jsonObject.isNull("occupation")) {
                            occupationInput.setText(jsonObject.getString("occupation"));
                        }

                        if (jsonObject.has("maritialStatus") && !jsonObject.isNull("maritialStatus")) {
                            maritalStatus = jsonObject.getString("maritialStatus");
                        }

                        // Positions follow the order of maritalStatusOptions built in
                        // setupIntakeForm. A stored value that matches no label leaves the spinner
                        // where it was.
                        if (maritalStatus.equalsIgnoreCase("")) {
                            maritalStatusSpinner.setSelection(0);
                        } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.single_drop_down))) {
                            maritalStatusSpinner.setSelection(1);
                        } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.married_drop_down))) {
                            maritalStatusSpinner.setSelection(2);
                        } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.divorced_drop_down))) {
                            maritalStatusSpinner.setSelection(3);
                        } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.separated_drop_down))) {
                            maritalStatusSpinner.setSelection(4);
                        } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.widowed_drop_down))) {
                            maritalStatusSpinner.setSelection(5);
                        }

                        if (jsonObject.has("problemarea") && !jsonObject.isNull("problemarea")) {
                            problemArea = jsonObject.getString("problemarea");
                        }

                        // Positions follow problemOptions as built in onCreate. Text that matches
                        // no label is treated as a custom topic: it goes into otherEdit and the
                        // spinner moves to the free-text position 17.
                        if (problemArea.equalsIgnoreCase("")) {
                            problemAreaSpinner.setSelection(0);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.carrer_and_business_drop_down))) {
                            problemAreaSpinner.setSelection(1);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.marriage_drop_down))) {
                            problemAreaSpinner.setSelection(2);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.love_and_relationship_drop_down))) {
                            problemAreaSpinner.setSelection(3);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.wealth_and_property_drop_down))) {
                            problemAreaSpinner.setSelection(4);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.education_drop_down))) {
                            problemAreaSpinner.setSelection(5);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.legal_matters_drop_down))) {
                            problemAreaSpinner.setSelection(6);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.child_name_consultation_drop_down))) {
                            problemAreaSpinner.setSelection(7);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.business_name_consultation_drop_down))) {
                            problemAreaSpinner.setSelection(8);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.gem_stone_consultation_drop_down))) {
                            problemAreaSpinner.setSelection(9);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.commodity_trading_consultation_drop_down))) {
                            problemAreaSpinner.setSelection(10);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.match_making_drop_down))) {
                            problemAreaSpinner.setSelection(11);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.birth_time_rectification_drop_down))) {
                            problemAreaSpinner.setSelection(12);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.name_correction_consultation_drop_down))) {
                            problemAreaSpinner.setSelection(13);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.travel_abroad_consultation_drop_down))) {
                            problemAreaSpinner.setSelection(14);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.remedy_consultation_drop_down))) {
                            problemAreaSpinner.setSelection(15);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.health_consultation_drop_down))) {
                            problemAreaSpinner.setSelection(16);
                        } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.others_drop_down))) {
                            problemAreaSpinner.setSelection(17);
                        } else {

                            otherEdit.setText(problemArea);
                            problemAreaSpinner.setSelection(17);
                        }

                        // Coordinates equal to 0 count as absent, so no birth place model is
                        // created from them.
                        if (addressSelected) {
                            if (jsonObject.has("address") && !jsonObject.isNull("address")) {
                                userAddressField.setText(jsonObject.getString("address"));
                            }

                            if (jsonObject.has("partnerAddress") && !jsonObject.isNull("partnerAddress")) {
                                partnerAddressField.setText(jsonObject.getString("partnerAddress"));
                            }

                            if ((jsonObject.has("lat") && !jsonObject.isNull("lat")
                                    && jsonObject.has("lon") && !jsonObject.isNull("lon"))
                                    && (jsonObject.getDouble("lat") != 0 && jsonObject.getDouble("lon") != 0)) {
                                birthPlaceAddress = new GoogleAddressModel();
                                birthPlaceAddress.setLat(jsonObject.getDouble("lat"));
                                birthPlaceAddress.setLon(jsonObject.getDouble("lon"));
                            }
                            // In the Places mode a partner model is always created, even when the
                            // server sent no partner coordinates.
                            currentPlaceAddress = new GoogleAddressModel();
                            if (jsonObject.has("partnerLat") && !jsonObject.isNull("partnerLat"))
                                currentPlaceAddress.setLat(jsonObject.getDouble("partnerLat"));
                            if (jsonObject.has("partnerLon") && !jsonObject.isNull("partnerLon"))
                                currentPlaceAddress.setLon(jsonObject.getDouble("partnerLon"));
                        } else if (isAtLocationApi) {
                            double fetchedLat = 0, fetchedLon = 0;
                            if ((jsonObject.has("lat") && !jsonObject.isNull("lat")
                                    && jsonObject.has("lon") && !jsonObject.isNull("lon"))
                                    && (jsonObject.getDouble("lat") != 0 && jsonObject.getDouble("lon") != 0)) {
                                fetchedLat = jsonObject.getDouble("lat");
                                fetchedLon = jsonObject.getDouble("lon");
                            }
                            // In the search-screen mode the address text and the model are set
                            // only when both coordinates are non-zero and an address exists.
                            if (fetchedLat != 0 && fetchedLon != 0) {
                                if (jsonObject.has("address") && !jsonObject.isNull("address")) {
                                    placeAutoComplete.setText(jsonObject.getString("address"));
                                    placeAddressModel = new GoogleAddressModel();
                                    placeAddressModel.setLat(jsonObject.getDouble("lat"));
                                    placeAddressModel.setLon(jsonObject.getDouble("lon"));
                                }
                            }

                            double partnerLatitude = 0, partnerLongitude = 0;

                            if (jsonObject.has("partnerLat") && !jsonObject.isNull("partnerLat"))
                                partnerLatitude = jsonObject.getDouble("partnerLat");
                            if (jsonObject.has("partnerLon") && !jsonObject.isNull("partnerLon"))
                                partnerLongitude = jsonObject.getDouble("partnerLon");

                            if (partnerLatitude != 0 && partnerLongitude != 0) {
                                if (jsonObject.has("partnerAddress") && !jsonObject.isNull("partnerAddress")) {
                                    partnerAddressDropdown.setText(jsonObject.getString("partnerAddress"));
                                    partnerAddressModel = new GoogleAddressModel();
                                    partnerAddressModel.setLat(jsonObject.getDouble("partnerLat"));
                                    partnerAddressModel.setLon(jsonObject.getDouble("partnerLon"));
                                }
                            }
                        }
                        // detailsLoaded makes loadRecentItems add the form-built entry and leave
                        // the "+" entry unchecked.
                        detailsLoaded = true;
                        loadRecentItems();
                    } else {
                        // A non-success reply still builds the lists, with the "+" entry checked,
                        // and shows a generic message.
                        LoaderUtil.hideLoader();
                        loadRecentItems();
                        AppUtils.showToast(ChatIntakeFormActivity.this, "Something went wrong");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadRecentItems();
                    LoaderUtil.hideLoader();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoader();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", AppConstants.APP_ID + "");
                headers.put("business_id", AppConstants.BUSINESS_ID + "");
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };

        // No retries for the prefill request.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }
    private final CompositeDisposable disposables = new CompositeDisposable();
    private long lastId;

    private String extraInfo = "";
    private String apiKey = "";
    public GoogleAddressModel otherPlaceAddress;

    private Observable<IntakePermissons> permissionsObservable;

    private Boolean chatVisibilityAllowed;
    private Boolean imageDownloadAllowed;
    private Boolean callRecordingAllowed;

    private Boolean accessGrantedByUser;
    private Boolean isFourthStep;


    private boolean featureEnabled;

    private boolean extraOptionEnabled;

    private String categoryType;

    /**
     * Default prefill. It fetches the saved chat intake details for this flow's categoryType (PO,
     * SO or PAID) and hands the reply to fillFormFromReport.
     */
    private void fetchIntakeForm() {

        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));


        final String url = AppConstants.CHAT_INTAKE_URL + "?userId=" + prefs.getLong("id", -1) + "&appVersion=" + AppUtils.getAppVersion(this) + "&appId=" + AppConstants.APP_ID + "&type=CHAT" + "&categoryType=" + categoryType;

        AppUtils.logDebug("url", url);

        StringRequest intakeFormRequest = new StringRequest(Request.Method.GET, url.trim(), response -> {
            fillFormFromReport(response);
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the loader, and the saved-details lists are not built
                // in this case.
                LoaderUtil.hideLoader();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", prefs.getString(AppConstants.TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));

                return headers;
            }
        };

        int socketTimeout = 60 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        intakeFormRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(intakeFormRequest);
    }

    /**
     * Builds the user's own list when the flow is paid, not PO, and the feature flag is on. A "+"
     * entry goes first, then an entry built from the form after a successful loadIntakeDetails
     * prefill, then the server's saved entries when the request answers. It also starts
     * loadProfileItems for the partner list. In the other flows both list containers are hidden.
     */
    private void loadRecentItems() {
        if (!isFreeChat && !fromPo && featureEnabled) {
            final Datum data = new Datum();
            data.setName("+");
            data.setId(-1L);

            // Without prefilled details the "+" entry starts checked, matching an empty form.
            if (!detailsLoaded)
                data.setChecked(true);

            birthDetails.add(data);

            // The observable is only built here. The request starts when it is subscribed below,
            // after the local entries were added.
            Observable<KundliSortedListResponse> kundliListObservable = apiService.getKundliList(prefs.getString(AppConstants.TOKEN_KEY, ""), "" + userId, "" + userId, 0, 20, lastId, true, false);

            if (detailsLoaded)
                addKundliFromForm();

            cityLayout.setVisibility(View.VISIBLE);

            // The partner list container follows the partner checkbox, whose click case in onClick
            // toggles it later.
            if (isPartnerDetailsChecked())
                formContainer.setVisibility(View.VISIBLE);
            else
                formContainer.setVisibility(View.GONE);

            loadProfileItems();
            disposables.add(kundliListObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<KundliSortedListResponse>() {

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onNext(@NonNull KundliSortedListResponse listResponse) {

                    if (listResponse.getStatus().equalsIgnoreCase("success")) {
                        if (listResponse.getData() != null) {
                            // Server entries are appended after the local ones, and the list is
                            // then shown.
                            if (listResponse.getData().size() > 0 || birthDetails.size() > 0) {
                                for (int i = 0; i < listResponse.getData().size(); i++) {

                                    listResponse.getLastId();
                                    listResponse.getData().get(i).getId();

                                    Datum data = listResponse.getData().get(i);
                                    birthDetails.add(data);
                                }

                                astrologerAdapter.notifyDataSetChanged();
                                astrologerRecycler.setVisibility(View.VISIBLE);

                            }
                        }

                    } else {
                        if (listResponse.getMessage() != null) {
                            Toast.makeText(ChatIntakeFormActivity.this, listResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                // A failed request leaves only the locally added entries in the list.
                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }));

        } else {
            cityLayout.setVisibility(View.GONE);
            formContainer.setVisibility(View.GONE);

        }
    }


    //for profile section
    private void loadProfileItems() {

        // Builds the partner list: a "+" entry (id -1), then copies of the server entries. An
        // entry whose id equals the response's lastId is marked checked.
        Observable<KundliSortedListResponse> kundliListObservable = apiService.getKundliList(prefs.getString(AppConstants.TOKEN_KEY, ""), "" + userId, "" + userId, 0, 20, lastId, false, true);

        final Datum data = new Datum();
        data.setName("+");

        data.setId(-1L);
        if (!detailsLoaded)
            data.setChecked(true);


        kundliList.add(data);
        if (isPartnerDetailsChecked())
            formContainer.setVisibility(View.VISIBLE);
        else {
            formContainer.setVisibility(View.GONE);
        }

        disposables.add(kundliListObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<KundliSortedListResponse>() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onNext(@NonNull KundliSortedListResponse listResponse) {

                if (listResponse.getStatus().equalsIgnoreCase("success")) {
                    if (listResponse.getData() != null) {
                        if (listResponse.getData().size() > 0 || kundliList.size() > 0) {
                            for (int i = 0; i < listResponse.getData().size(); i++) {

                                // select is true for the entry the response reports as its last
                                // id, so that entry shows checked.
                                boolean select = false;
                                if (listResponse.getLastId() == listResponse.getData().get(i).getId())
                                    select = true;

                                // Copies every field into a new Datum with the computed checked
                                // state, in the same argument order that addKundliFromForm uses.
                                Datum data = new Datum(listResponse.getData().get(i).getCreationTime(), listResponse.getData().get(i).getYear(), listResponse.getData().get(i).getLon(), listResponse.getData().get(i).getGender(), listResponse.getData().get(i).getUpdationTime(), listResponse.getData().get(i).getUserId(), listResponse.getData().get(i).getMin()
                                        , listResponse.getData().get(i).getMonth(), listResponse.getData().get(i).getHour(), listResponse.getData().get(i).getName(), listResponse.getData().get(i)
                                        .getId(), listResponse.getData().get(i).getPlace(), listResponse.getData().get(i).getTzone(), listResponse.getData().get(i).getDay(), listResponse.getData().get(i).getLat(), select);
                                kundliList.add(data);
                            }
                            kundliAdapter.notifyDataSetChanged();
                            partnerRecentSearchRecycler.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    if (listResponse.getMessage() != null) {
                        Toast.makeText(ChatIntakeFormActivity.this, listResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {


            }
        }));
    }

    /**
     * Resolves a picked suggestion into city, state, country and coordinates through the Places
     * details web service. It stores the result in birthPlaceAddress, or in currentPlaceAddress
     * when partnerPlace is true. It then copies both models, where present, into the city, state
     * and country fields of their sections.
     */
    private void fetchPlaceDetails(String placeId, Boolean partnerPlace) {

        StringBuilder googlePlacesUrl = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json");

        // Append the API key, the place ID and the requested fields
        googlePlacesUrl.append("?key=" + apiKey);
        googlePlacesUrl.append("&placeid=" + placeId);
        // Only the address parts and the geometry are requested.
        googlePlacesUrl.append("&fields=address_components,geometry");

        URL url = null;
        try {
            url = new URL(googlePlacesUrl.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        StringRequest getCityNameLatLon = new StringRequest(Request.Method.GET, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (!AppConstants.IS_RELEASE)
                    Log.e("response location", result);

                try {
                    // A fresh model replaces the old one before parsing, so any part missing from
                    // the reply stays unset.
                    if (!partnerPlace) {
                        birthPlaceAddress = new GoogleAddressModel();
                    } else {
                        currentPlaceAddress = new GoogleAddressModel();
                    }

                    JSONObject jsonObject = new JSONObject(result);

                    JSONObject resultsObject = jsonObject.getJSONObject("result");

                    JSONArray array = resultsObject.getJSONArray("address_components");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject object1 = array.getJSONObject(j);

                        // Only the first type of each component is compared. Example: a component
                        // whose first type is locality gives the city from short_name, and
                        // administrative_area_level_1 and country give the state and country from
                        // long_name.
                        if (object1.getJSONArray("types").getString(0).equalsIgnoreCase("locality")) {
                            if (!partnerPlace) {
                                birthPlaceAddress.setCity(object1.getString("short_name"));
                            } else {
                                currentPlaceAddress.setCity(object1.getString("short_name"));
                            }

                        }
                        if (object1.getJSONArray("types").getString(0).equalsIgnoreCase("administrative_area_level_1")) {
                            if (!partnerPlace) {
                                birthPlaceAddress.setState(object1.getString("long_name"));
                            } else {
                                currentPlaceAddress.setState(object1.getString("long_name"));
                            }

                        }
                        if (object1.getJSONArray("types").getString(0).equalsIgnoreCase("country")) {
                            if (!partnerPlace) {
                                birthPlaceAddress.setCountry(object1.getString("long_name"));
                            } else {
                                currentPlaceAddress.setCountry(object1.getString("long_name"));
                            }

                        }
                    }

                    // Coordinates come from geometry.location, whose longitude key is "lng".
                    JSONObject geometry = resultsObject.getJSONObject("geometry");
                    JSONObject location = geometry.getJSONObject("location");
                    if (!partnerPlace) {
                        birthPlaceAddress.setLat(location.getDouble("lat"));
                        birthPlaceAddress.setLon(location.getDouble("lng"));
                    } else {
                        currentPlaceAddress.setLat(location.getDouble("lat"));
                        currentPlaceAddress.setLon(location.getDouble("lng"));
                    }

                    if (birthPlaceAddress != null) {
                        birthCityInput.setText(birthPlaceAddress.getCity());
                        birthStateInput.setText(birthPlaceAddress.getState());
                        birthCountryInput.setText(birthPlaceAddress.getCountry());
                    }
                    if (currentPlaceAddress != null) {
                        partnerBirthCityInput.setText(currentPlaceAddress.getCity());
                        partnerBirthStateInput.setText(currentPlaceAddress.getState());
                        partnerBirthCountryInput.setText(currentPlaceAddress.getCountry());
                    }
                } catch (JSONException e) {
                    // A reply without result, address_components or geometry ends here and can
                    // leave a partly filled model.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // No authorization header is sent, since this request goes to the public maps service.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));

                return headers;
            }
        };
        int socketTimeout2 = 60 * 1000;
        RetryPolicy policy2 = new DefaultRetryPolicy(socketTimeout2, 0, 1.0F);
        getCityNameLatLon.setRetryPolicy(policy2);
        AppController.getInstance().addToRequestQueue(getCityNameLatLon);

    }

    /**
     * Reads the user's stored consent choices once at startup. Non-null values are copied into the
     * fields that showBottomDialog1 uses to draw and flip its toggles, and null values leave those
     * fields as they were.
     */
    private void fetchIntakePermissions() {
        permissionsObservable = apiService.getIntakePermissions(String.valueOf(prefs.getLong("id", -1)), prefs.getString(AppConstants.TOKEN_KEY, ""), AppConstants.APP_ID, AppConstants.BUSINESS_ID);

        disposables.add(permissionsObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<IntakePermissons>() {

            @Override
            public void onNext(IntakePermissons permissons) {
                Log.e("checkcounnt", new Gson().toJson(permissons));
                if (permissons.getStatus().equalsIgnoreCase("success")) {

                    if (permissons.getData() != null) {
                        // accepted is true when the user has answered before. Only then does the
                        // sheet restore the toggles from the stored values.
                        if (permissons.getData().getAccessPermissionGivenByUser() != null)
                            accepted = permissons.getData().getAccessPermissionGivenByUser();

                        // isPermanentDelete takes its value from getIsSnipAllowedToConsultant.
                        if (permissons.getData().getIsSnipAllowedToConsultant() != null)
                            isPermanentDelete = permissons.getData().getIsSnipAllowedToConsultant();

                        if (permissons.getData().getCallRecordingAccessToConsultant() != null)
                            isRecording = permissons.getData().getCallRecordingAccessToConsultant();

                        if (permissons.getData().getChatVisibilityAllowedToConsultant() != null)
                            isChatVisible = permissons.getData().getChatVisibilityAllowedToConsultant();

                        if (permissons.getData().getImageDownloadAllowedToConsultant() != null)
                            isStoriesDownload = permissons.getData().getImageDownloadAllowedToConsultant();

                    }

                } else {
                    // A failure reply shows its reason, if any, and leaves the consent fields
                    // unchanged.
                    if (permissons.getReason() != null) {
                        Toast.makeText(ChatIntakeFormActivity.this, permissons.getReason(), Toast.LENGTH_SHORT).show();
                    }
                }


            }

            @Override
            public void onError(Throwable e) {

                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        }));
    }
    private TextView lastnameError;
    private ImageView infoIcon, notificationIcon;
    private LinearLayout nameLayout;
    private final List<String> maritalStatusOptions = new ArrayList<>();


    private EditText lastnameET;
    private Calendar calendar;
    private List<ConsultantModel> astrologerList = new ArrayList<>();

    private int sessionStatus;
    public GoogleAddressModel googleAddress;

    /**
     * Logs the form-open event, then finds most form views and applies the flow flags to them. It
     * reads fields that onCreate sets first (hasComment, fromPo, isFreeChat, the place-mode flags)
     * and views such as the place fields and problemAreaSpinner, so it must run after those are
     * assigned.
     */
    private void setupIntakeForm() {
        if (getIntent().hasExtra("astrologer_details")) {

            astrologer = (Astrologer) getIntent().getSerializableExtra("astrologer_details");

            HashMap<String, Object> enterDoubtScreen = new HashMap<String, Object>();
            // The event type is chosen in this order: free, then offer (SO), then fixed session,
            // then the raw chatType.
            if (isFreeChat) {
                enterDoubtScreen.put("type", "Free");
            } else if (hasComment) {
                enterDoubtScreen.put("type", "SO");
            } else if (fixedSessionId != -1) {
                enterDoubtScreen.put("type", "Fixed Session");
            } else {
                enterDoubtScreen.put("type", chatType);
            }
            if (fromScreen == 2) {
                enterDoubtScreen.put("Source", "ChatList");
            } else {
                enterDoubtScreen.put("Source", "profile");
            }
            enterDoubtScreen.put("Astrologer_name", astrologer.getName());
            enterDoubtScreen.put("Astrolgoer_pic", AppConstants.PROFILE_PIC_BASE_URL+astrologer.getProfilePic());
            enterDoubtScreen.put("Astrolgoer_Id", astrologer.getId());
            enterDoubtScreen.put("version", "old");
            analyticsTracker2.pushEvent("Intake_form_open", enterDoubtScreen);

            Bundle bundle = new Bundle();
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
            AppEventsLogger.newLogger(this).logEvent("Intake_form_open",bundle);

            AppUtils.trackEvent(ChatIntakeFormActivity.this, "du6i2b");


            // Stored for requestDummyChat, which sends this value as consultantId.
            astrologerId = astrologer.getId();
        } else {
            HashMap<String, Object> enterDoubtScreen = new HashMap<String, Object>();
            enterDoubtScreen.put("type", "Free");
            if (fromScreen == 2) {
                enterDoubtScreen.put("Source", "ChatList");
            } else {
                enterDoubtScreen.put("Source", "profile");
            }
            enterDoubtScreen.put("Astrologer_name", "random_astrologer");
            enterDoubtScreen.put("Astrolgoer_pic", "random_astrologer_pic");
            analyticsTracker2.pushEvent("Intake_form_open", enterDoubtScreen);

            Bundle bundle = new Bundle();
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
            AppEventsLogger.newLogger(this).logEvent("Intake_form_open", bundle);

            AppUtils.trackEvent(ChatIntakeFormActivity.this, "du6i2b");
        }
        
        // Referral and wait-list extras, read here and used only when the join URLs are built.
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
        astrologerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        astrologerRecycler.setLayoutManager(astrologerLayoutManager);
        // The two adapters differ only in their backing list and their last argument (false here,
        // true for the partner list). onItemChecked receives an isKundli flag and routes the tap
        // to applyBirthDetailSelection or applyKundliSelection.
        astrologerAdapter = new ChatListAdapter(ChatIntakeFormActivity.this, birthDetails,this,false);
        astrologerRecycler.setAdapter(astrologerAdapter);


        partnerLayoutManager = new LinearLayoutManager(this);
        partnerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        partnerRecentSearchRecycler.setLayoutManager(partnerLayoutManager);
        kundliAdapter = new ChatListAdapter(ChatIntakeFormActivity.this, kundliList,this,true);
        partnerRecentSearchRecycler.setAdapter(kundliAdapter);

        scrollLayoutManager = new WrapContentLinearLayoutManager(this);
        scrollLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);



        // onClick shows the time picker only after a date was entered.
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
        // Offer chats and isDPMO hide the partner option entirely.
        if(hasComment||hidePartnerDetails){
            partnerDetailsOption.setVisibility(View.GONE);
        }else{
            partnerDetailsOption.setVisibility(View.VISIBLE);
        }
        partnerCheckBox = findViewById(com.raldevo.R.id.partner_details_checkbox);
        partnerCheckBox.setOnClickListener(this);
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
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = findViewById(com.raldevo.R.id.toolbarTV);
        titleText.setText(getResources().getString(com.raldevo.R.string.enter_your_detail_intake));
        errorText = findViewById(com.raldevo.R.id.registrationBtn);
        errorText.setOnClickListener(this);

        // Non-PO flows read astrologer here, so they need the "astrologer_details" extra.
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
        // The initial code is the picker's default. The listener below keeps it current for the
        // analytics calls made after submit.
        countryCodeWithPlus = countryCodePicker.getSelectedCountryCodeWithPlus();

        // The country code is fixed for users in the Indian timezone
        if(timezoneId.equalsIgnoreCase("Asia/Calcutta")){
            countryCodePicker.showArrow(false);
            countryCodePicker.setCcpClickable(false);
        }else{
            countryCodePicker.setCcpClickable(true);
            countryCodePicker.showArrow(true);
        }
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCodeWithPlus = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });

        // This index order is the contract for the prefill mapping and for onItemSelected: 0 is
        // the prompt, then single, married, divorced, separated and widowed.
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

        // Three place-entry modes: Places autocomplete (addressSelected), the search screen
        // (isAtLocationApi), or manual fields. nameInputLayout, dobInputLayout and
        // phoneInputLayout wrap the pob_city, pob_state and pob_country views, so the manual city,
        // state and country fields show only in the third mode.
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

         // Free, PO and isDPMO flows hide marital status, occupation, topic, their labels and the
         // last-name row, and relabel the name field.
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

    /**
     * Checks whether the server holds a push id for this user. An explicit false clears
     * gcmRegistered, so startIntakeFlow shows the clear-data dialog. A missing key or a
     * non-success status keeps it true, and a network error or malformed reply leaves the current
     * value.
     */
    private void fetchGcmStatus() {
        String gcmRequest = AppConstants.GCM_STATUS_URL+ "?userId=" + prefs.getLong("id", -1);
        AppUtils.debugLog("url", gcmRequest);
        Request<String> gcmInputRequest = new StringRequest(Request.Method.GET, gcmRequest.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject data = new JSONObject(response);
                            if (!AppConstants.IS_PRODUCTION) {
                                Log.e("response", response);
                                Log.e("gcm", prefs.getString("gcm_id", ""));
                            }
                            if (data.getString("status")
                                    .equalsIgnoreCase("success")) {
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
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        int socketTimeout = 60000;// 60 seconds
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                0, 1.0F);
        gcmInputRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(gcmInputRequest);
    }

    private boolean isPartnerDetailsChecked() {
        return partnerCheckBox.isChecked();
    }

    /**
     * The availability flag is picked by flow: free chat first, then offer chat, then the normal
     * chat flag. A non-empty astrologerList is also required.
     */
    private boolean hasAvailableSessions() {
        boolean hasSession = isFreeChat ? AppPreferencesHolder.INSTANCE.isFreeChatAvailable() : hasComment ? AppPreferencesHolder.INSTANCE.isSoChatAvailable() : AppPreferencesHolder.INSTANCE.isChatAvailable();
        return hasSession && astrologerList.size() > 0;
    }

    /**
     * cancelled keeps the form from being posted now, and it also blocks the save in
     * submitIntakeForm2 on back press.
     */
    private void onDismissClicked(Dialog dialog, View view) {
        cancelled = true;
        dialog.dismiss();
    }

    /**
     * Marks the age as confirmed so the repeated submitIntakeForm passes its age gate, then takes
     * the same permission branch as startIntakeFlow but without the push-id check.
     */
    private void onConfirmClicked(Dialog dialog, View view) {
        confirmed = true;

        if(accessPermission == -1  &&  !isFreeChat &&  !fromPo){
            showBottomDialog1();
        }else{
            submitIntakeForm();
        }
        dialog.dismiss();
    }

    /**
     * Opens the chat screen in dummy mode with the returned chat id and the astrologer's id and
     * name. Any failure, including a missing astrologer or a malformed reply, is only logged, and
     * a false success value does nothing.
     */
    private void handleDummyChatResponse(String response) {
        Log.e("dummy_chat",response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.getBoolean("success");
            if (isSuccess) {
                JSONObject data = new JSONObject(jsonObject.getString("data"));

                ChatRequestModel chatRequestModel = new ChatRequestModel(data.getLong("id"),astrologer.getId(),astrologer.getName());
                chatRequestModel.setDummy(Boolean.TRUE);
                ChatLauncher.open(this,chatRequestModel);
            }
        } catch (Exception e) {
            Log.e("dummy_chat",e.toString());
        }
    }
    private TextInputLayout textInputLayout;
    private String intakeType = "";
    private boolean isApiResponse;
    private boolean extraOption;




    /**
     * The chat-endpoint counterpart of the reply handling in loadIntakeDetails: preference values
     * first, then server fields, then the list build. The outer catch covers every exception,
     * including a stored dob that fails to parse, and it still calls loadRecentItems.
     */
    private void fillFormFromReport(String response) {
        LoaderUtil.dismiss();
        try {
            Log.e("report details",response);
            JSONObject result = new JSONObject(response);
            if (result.getString("status").equalsIgnoreCase("success")) {
                // This applies only to PO and free-chat flows with a stored dob. Unlike
                // loadIntakeDetails, a parse failure here ends the whole prefill.
                if ((this.isFreeChat || this.fromPo) && !this.prefs.getString("intake_user_dob","").equalsIgnoreCase("")){
                    DateFormat originalFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                    DateFormat targetFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                    Date date = originalFormat.parse(prefs.getString("intake_user_dob",""));
                    String formattedDate = targetFormat.format(date);
                    dobInput.setText(formattedDate);
                }

                this.nameEditText.setText(this.prefs.getString("user_name", ""));
                this.lastnameET.setText(this.prefs.getString("user_last_name", ""));

                try{
                    countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code","+91")));
                }catch (NumberFormatException e){
                    // a malformed stored code leaves the picker unchanged
                }
                this.phoneInput.setText(this.prefs.getString("verified_number", ""));

                // The same three-state rule as in loadIntakeDetails: 1 given, 0 refused, -1
                // missing. Only -1 opens the permissions sheet later.
                if (result.has("isAccessPermissionGiven") && !result.isNull("isAccessPermissionGiven")) {
                    if (result.getBoolean("isAccessPermissionGiven")) {
                        accessPermission = 1;
                    } else {
                        accessPermission = 0;
                    }
                } else {
                    accessPermission = -1;
                }
                JSONObject data = new JSONObject(result.getString("data"));
                // The same name fallbacks as in loadIntakeDetails, including the rule for the
                // "user" placeholder.
                if (data.has("name") && !data.isNull("name")) {
                    if (data.getString("name").equalsIgnoreCase("")) {
                        this.nameEditText.setText(this.prefs.getString("user_name", ""));
                    } else {
                        this.nameEditText.setText(data.getString("name"));
                    }
                } else {
                    if (this.prefs.getString("user_name", "").equalsIgnoreCase("user")) {
                        this.nameEditText.setText("");
                    } else {
                        this.nameEditText.setText(this.prefs.getString("user_name", ""));
                    }
                }
                if (data.has("lastName") && !data.isNull("lastName")) {
                    if (data.getString("lastName").equalsIgnoreCase("")) {
                        this.lastnameET.setText(this.prefs.getString("user_last_name", ""));
                    } else {
                        this.lastnameET.setText(data.getString("lastName"));
                    }
                } else {
                    this.lastnameET.setText("");
                }
                // Presets confirmed, so the age dialog is skipped for a user the server marks as
                // under 18.
                if (data.has("isUserBelowEighteen") && !data.isNull("isUserBelowEighteen")) {
                    this.confirmed = data.getBoolean("isUserBelowEighteen");

                }
                if (data.has("gender") && !data.isNull("gender")) {
                    this.gender = data.getString("gender");
                } else {
                    this.gender = "";
                }
                if (this.gender.equalsIgnoreCase("male")) {
                    this.maleRadio.performClick();
                } else if (this.gender.equalsIgnoreCase("female")) {
                    this.femaleRadio.performClick();

                }

                if (data.has("dob") && !data.isNull("dob")) {
                    // Splits "date,time" into the date and time fields. Only the date is parsed
                    // into dobCalendar.
                    List<String> dobParts = Arrays.asList((data.getString("dob")).split(","));
                    if (dobParts.size() > 0) {
                        dobInput.setText(dobParts.get(0));
                        DateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                        Date date = null;
                        try {
                            date = dateFormat.parse(dobInput.getText().toString());
                            dobCalendar = Calendar.getInstance();
                            dobCalendar.setTime(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (dobParts.size() == 2) {
                        timeOfBirthInput.setText(dobParts.get(1));
                        Log.d("date_time", "getParams: " + dobParts.get(1));
                    }
                } else {
                    dobInput.setText("");
                }
                // A missing placeOfBirth key throws and jumps to the outer catch.
                List<String> placeParts = Arrays.asList(data.getString("placeOfBirth").split(","));
                if (placeParts.size() > 2) {
                    this.birthCityInput.setText(placeParts.get(0).trim());
                    this.birthStateInput.setText(placeParts.get(1).trim());
                    this.birthCountryInput.setText(placeParts.get(2).trim());
                } else if (placeParts.size() == 2) {
                    this.birthCityInput.setText(placeParts.get(0).trim());
                    this.birthCountryInput.setText(placeParts.get(1).trim());
                } else {
                    if (placeParts.size() == 1) {

                        this.birthCityInput.setText(placeParts.get(0).trim());
                    }
                }
                if (data.has("partnername") && !data.isNull("partnername")) {
                    if (data.getString("partnername").equalsIgnoreCase("")) {
                        this.partnerNameInput.setText("");
                    } else {
                        this.partnerNameInput.setText(data.getString("partnername"));
                    }
                } else {
                    this.partnerNameInput.setText("");
                }
                if (data.has("partnerdob") && !data.isNull("partnerdob")) {
                    if (!data.getString("partnerdob").equalsIgnoreCase("")) {
                        partnerDobInput.setText(data.getString("partnerdob"));
                        DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                        Date date = null;
                        try {
                            date = dateFormat.parse(data.getString("partnerdob"));
                            partnerDobCalendar = Calendar.getInstance();
                            partnerDobCalendar.setTime(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    this.partnerDobInput.setText("");
                }

                if (data.has("partnertimeofbirth") && !data.isNull("partnertimeofbirth")) {
                    if (!data.getString("partnertimeofbirth").equalsIgnoreCase("")) {
                        Log.d("date_time", "getParams: " + data.getString("partnertimeofbirth"));
                        partnerTimeInput.setText(data.getString("partnertimeofbirth"));
                    }
                }
                // Partner parts are not trimmed here, unlike the user's.
                List<String> partnerPlaceParts = Arrays.asList(data.getString("partnerplaceofbirth").split(","));
                if (partnerPlaceParts.size() > 2) {
                    this.partnerBirthCityInput.setText(partnerPlaceParts.get(0));
                    this.partnerBirthStateInput.setText(partnerPlaceParts.get(1));
                    this.partnerBirthCountryInput.setText(partnerPlaceParts.get(2));
                } else {
                    if (partnerPlaceParts.size() == 2) {

                        this.partnerBirthCityInput.setText(partnerPlaceParts.get(0));
                        this.partnerBirthCountryInput.setText(partnerPlaceParts.get(1));
                    } else {
                        if (partnerPlaceParts.size() == 1) {

                            this.partnerBirthCityInput.setText(partnerPlaceParts.get(0));
                        }
                    }
                }


                if (data.has("comment") && !data.isNull("comment")) {
                    this.commentInput.setText(data.getString("comment"));
                }

                if (data.has("occupation") && !data.isNull("occupation")) {
                    this.occupationInput.setText(data.getString("occupation"));
                }

                if (data.has("maritialStatus") && !data.isNull("maritialStatus")) {
                    this.maritalStatus = data.getString("maritialStatus");
                }
                // The same label-to-position mapping as in loadIntakeDetails.
                if (this.maritalStatus.equalsIgnoreCase("")) {
                    this.maritalStatusSpinner.setSelection(0);
                } else if (this.maritalStatus.equalsIgnoreCase(getResources().getString(R.string.single_drop_down))) {
                    this.maritalStatusSpinner.setSelection(1);
                } else if (this.maritalStatus.equalsIgnoreCase(getResources().getString(R.string.married_drop_down))) {
                    this.maritalStatusSpinner.setSelection(2);
                } else if (this.maritalStatus.equalsIgnoreCase(getResources().getString(R.string.divorced_drop_down))) {
                    this.maritalStatusSpinner.setSelection(3);
                } else if (this.maritalStatus.equalsIgnoreCase(getResources().getString(R.string.separated_drop_down))) {
                    this.maritalStatusSpinner.setSelection(4);
                } else if (this.maritalStatus.equalsIgnoreCase(getResources().getString(R.string.widowed_drop_down))) {
                    this.maritalStatusSpinner.setSelection(5);
                }
                if (data.has("problemarea") && !data.isNull("problemarea")) {
                    this.problemArea = data.getString("problemarea");
                }


                if (this.problemArea.equalsIgnoreCase("")) {
                    this.problemAreaSpinner.setSelection(0);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.carrer_and_business_drop_down))) {
                    this.problemAreaSpinner.setSelection(1);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.marriage_drop_down))) {
                    this.problemAreaSpinner.setSelection(2);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.love_and_relationship_drop_down))) {
                    this.problemAreaSpinner.setSelection(3);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.wealth_and_property_drop_down))) {
                    this.problemAreaSpinner.setSelection(4);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.education_drop_down))) {
                    this.problemAreaSpinner.setSelection(5);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.legal_matters_drop_down))) {
                    this.problemAreaSpinner.setSelection(6);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.child_name_consultation_drop_down))) {
                    this.problemAreaSpinner.setSelection(7);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.business_name_consultation_drop_down))) {
                    this.problemAreaSpinner.setSelection(8);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.gem_stone_consultation_drop_down))) {
                    this.problemAreaSpinner.setSelection(9);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.commodity_trading_consultation_drop_down))) {
                    this.problemAreaSpinner.setSelection(10);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.match_making_drop_down))) {
                    this.problemAreaSpinner.setSelection(11);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.birth_time_rectification_drop_down))) {
                    this.problemAreaSpinner.setSelection(12);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.name_correction_consultation_drop_down))) {
                    this.problemAreaSpinner.setSelection(13);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.travel_abroad_consultation_drop_down))) {
                    this.problemAreaSpinner.setSelection(14);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.remedy_consultation_drop_down))) {
                    this.problemAreaSpinner.setSelection(15);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.health_consultation_drop_down))) {
                    this.problemAreaSpinner.setSelection(16);
                } else if (this.problemArea.equalsIgnoreCase(getResources().getString(R.string.others_drop_down))) {
                    this.problemAreaSpinner.setSelection(17);
                } else {
                    // unknown problem area: show it as free text under "others"
                    this.otherEdit.setText(this.problemArea);
                    this.problemAreaSpinner.setSelection(17);
                }

                // Mode-specific restore of address and coordinates. Zero coordinates count as
                // absent.
                if (this.addressSelected) {
                    if (data.has("address") && !data.isNull("address")) {
                        this.userAddressField.setText(data.getString("address"));
                    }
                    if (data.has("partnerAddress") && !data.isNull("partnerAddress")) {
                        this.partnerAddressField.setText(data.getString("partnerAddress"));
                    }
                    if (data.has("lat") && !data.isNull("lat") && data.has("lon") && !data.isNull("lon")
                            && data.getDouble("lat") != 0.0 && data.getDouble("lon") != 0.0) {

                        this.birthPlaceAddress = new GoogleAddressModel();
                        birthPlaceAddress.setLat(data.getDouble("lat"));
                        birthPlaceAddress.setLon(data.getDouble("lon"));
                    }

                    currentPlaceAddress = new GoogleAddressModel();
                    if (data.has("partnerLat") && !data.isNull("partnerLat")) {
                        currentPlaceAddress.setLat(data.getDouble("partnerLat"));
                    }
                    if (data.has("partnerLon") && !data.isNull("partnerLon")) {
                        currentPlaceAddress.setLon(data.getDouble("partnerLon"));
                    }
                } else if (this.isAtLocationApi) {
                    double lat = 0.0;
                    double lon = 0.0;
                    if (data.has("lat") && !data.isNull("lat") && data.has("lon") && !data.isNull("lon")
                            && data.getDouble("lat") != 0.0 && data.getDouble("lon") != 0.0) {
                        lat = data.getDouble("lat");
                        lon = data.getDouble("lon");
                    }
                    if (lat != 0.0 && lon != 0.0 &&
                            (data.has("address") && !data.isNull("address"))) {
                        this.placeAutoComplete.setText(data.getString("address"));
                        this.placeAddressModel = new GoogleAddressModel();
                        this.placeAddressModel.setLat(data.getDouble("lat"));
                        this.placeAddressModel.setLon(data.getDouble("lon"));
                    }
                    double partnerLat = 0.0;
                    double partnerLon = 0.0;
                    if (data.has("partnerLat") && !data.isNull("partnerLat")) {
                        partnerLat = data.getDouble("partnerLat");
                    }
                    if (data.has("partnerLon") && !data.isNull("partnerLon")) {
                        partnerLon = data.getDouble("partnerLon");
                    }
                    if (partnerLat != 0.0 && partnerLon != 0.0 &&
                            (data.has("partnerAddress") && !data.isNull("partnerAddress"))) {
                        this.partnerAddressDropdown.setText(data.getString("partnerAddress"));
                        this.partnerAddressModel = new GoogleAddressModel();
                        this.partnerAddressModel.setLat(data.getDouble("partnerLat"));
                        this.partnerAddressModel.setLon(data.getDouble("partnerLon"));
                    }
                }
                // Sets isApiResponse, not detailsLoaded, so on this path loadRecentItems leaves
                // the "+" entry checked and adds no form-built entry.
                isApiResponse = true;
                loadRecentItems();

            } else {
                // A non-success reply still builds the lists and shows a generic message.
                LoaderUtil.dismiss();
                loadRecentItems();
                AppUtils.showToast(this, "Something went wrong");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            loadRecentItems();
            LoaderUtil.dismiss();

        }
    }

    /**
     * Checking sets dontKnowBirth (and ownBirthTimeUnknown, which applyPickedTime reads), marks the intake as "own" and fills the time through
     * applyPickedTime with the fixed values 12 and 0. Unchecking only logs an analytics event and
     * does not reset dontKnowBirth or the time.
     */
    private void onSelfDontKnowBirthChanged(CompoundButton button, boolean isChecked)
    {
        if (isChecked)
        {
            this.dontKnowBirth = ownBirthTimeUnknown = true;
            this.intakeType = "own";
            // With ownBirthTimeUnknown true, applyPickedTime logs a check event and, since the
            // text becomes "12:00 PM", clears the flag again. A later manual pick therefore counts
            // as an uncheck.
            applyPickedTime(12, 0);
        }

        else
        {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Source", "chat");
            props.put("click_type", "uncheck");
            props.put("Intake_type", "self");
            analyticsTracker2.pushEvent("Dont_know_birth_click", props);
        }

    }


    /**
     * Partner counterpart of onSelfDontKnowBirthChanged. Checking sets isKundliManual and
     * partnerBirthTimeUnknown, targets the partner field and fills "12:00 PM". Unchecking only
     * logs an event.
     */
    private void onPartnerDontKnowBirthChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            this.isKundliManual = partnerBirthTimeUnknown = true;
            this.intakeType = "partner";
            applyPickedTime(12, 0);
        } else {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Source", "chat");
            props.put("click_type", "uncheck");
            props.put("Intake_type", "partner");
            analyticsTracker2.pushEvent("Dont_know_birth_click", props);
        }
    }

    /**
     * True in the flows whose topic, marital and occupation fields are hidden. submitIntakeForm
     * then sends those values empty.
     */
    private boolean isFormLocked()
    {
        return this.isFreeChat || this.fromPo || this.hidePartnerDetails;
    }
    private RecyclerView kundliRecyclerView;
    private RecyclerView partnerRecentSearchedRecyclerView;
    private ChatListAdapter adapter_i;
    private ChatListAdapter adapter_i2;
    private SharedPreferences sharedPreferences;
    private ApiEndPointInterface retrofitAPI;
    private Observable<IntakePermissons> intake_observable;
    /**
     * Whether the user has answered the permissions sheet before. fetchIntakePermissions sets it
     * from the server, and it is null until then.
     */
    private Boolean accepted;
    private Boolean chatVisibilityUserAgreed;
    private Boolean storyDownloadUserAgreed;
    private Boolean permanentlyDeleteAccepted;
    public GoogleAddressModel info;
    private Boolean recordingAccepted;
    private EditText dob;
    private EditText birth_time;
    private int selectedPosition;
    private LinearLayout mainLL;
    private TextInputLayout partnerNameLayout;
    private EditText name;
    LinearLayoutManager linearLayoutManager;
    private AppCompatAutoCompleteTextView birthPlaceAutoComplete;
    private AppCompatAutoCompleteTextView partnerBirthPlaceAutoComplete;
    LinearLayoutManager recentSearchLinearLayoutManager;
    private EditText partnerName;
    ImageView checkBox;
    ImageView checkBox1;
    ImageView checkBox2;
    private EditText partnerDob;
    ImageView checkBox3;
    private EditText partner_birth_time;
    private CheckBox isTimeSure;
    private CheckBox dontKnowBirthtime;
    private CleverTapAPI cleverTapAPI;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private String mBirthDate = "";
    private String partnerDateOfBirth = "";
    private String mBirthTime = "";
    private String mPartnerBirthTime = "";
    private String placeOfBirth = "";
    private long dobYear = -1L;
    private String TAG;
    /**
     * Consent toggles of the permissions sheet, together with the next three fields. They are
     * seeded from the server, flipped by the toggle clicks, and read by submitIntakePermissions.
     */
    private Boolean isChatVisible;
    private Boolean isStoriesDownload;
    private Boolean isPermanentDelete;
    private Boolean isRecording;
    private boolean dobPrefilled;
    private int currntPagePosition;
    private int pagePosition;
    /**
     * Set when the user's don't-know box is checked. applyPickedTime clears it after filling
     * "12:00 PM".
     */
    private boolean ownBirthTimeUnknown;
    private boolean partnerBirthTimeUnknown;

    /**
     * Permissions sheet shown before a paid chat when the server had no permission answer. The ok
     * button saves the toggle choices and the cancel_btn button saves the default permission set.
     * Both then post the intake form without waiting for the permissions request to finish.
     */
    private void showBottomDialog1() {
        bottomSheet = new BottomSheetDialog(ChatIntakeFormActivity.this, R.style.BottomSheetDialog);
        View view1 = getLayoutInflater().inflate(R.layout.intake_form_poup_text, null);
        bottomSheet.setContentView(view1);
        bottomSheet.setDismissWithAnimation(true);
        checkBox = bottomSheet.findViewById(R.id.checkBox);
        checkBox1 = bottomSheet.findViewById(R.id.checkBox1);
        checkBox2 = bottomSheet.findViewById(R.id.checkBox2);
        checkBox3 = bottomSheet.findViewById(R.id.checkBox3);
        Button ok = bottomSheet.findViewById(R.id.ok_btn);
        Button setDefault = bottomSheet.findViewById(R.id.cancel_btn);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitIntakePermissions(false);
                submitIntakeForm();
                bottomSheet.dismiss();
            }
        });

        setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitIntakePermissions(true);
                submitIntakeForm();
                bottomSheet.dismiss();
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle flips its flag and swaps the on and off drawable to match.
                if (isChatVisible) {
                    checkBox.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    isChatVisible = false;
                } else {
                    checkBox.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    isChatVisible = true;
                }
            }
        });
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStoriesDownload) {
                    checkBox1.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    isStoriesDownload = false;
                } else {
                    checkBox1.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    isStoriesDownload = true;
                }
            }
        });

        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    checkBox2.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    isRecording = false;
                } else {
                    checkBox2.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    isRecording = true;
                }
            }
        });

        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPermanentDelete) {
                    checkBox3.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    isPermanentDelete = false;
                } else {
                    checkBox3.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    isPermanentDelete = true;
                }
            }
        });
        // Restore the toggles to the previously accepted choices
        if (accepted != null && accepted) {
            // Only non-null flags are drawn here. A null flag keeps the layout's default drawable.
            if (isChatVisible != null) {
                if (isChatVisible) {
                    checkBox.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                } else {
                    checkBox.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
                }
            }
            if (isRecording != null) {
                if (isRecording) {
                    checkBox2.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                } else {
                    checkBox2.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
                }
            }
            if (isStoriesDownload != null) {
                if (isStoriesDownload) {
                    checkBox1.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                } else {
                    checkBox1.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
                }
            }
            if (isPermanentDelete != null) {
                if (isPermanentDelete) {
                    checkBox3.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                } else {
                    checkBox3.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
                }
            }
        }
        bottomSheet.show();
    }

    /**
     * Opens a spinner-style date picker on dobCalendar's date, with today as the latest allowed
     * day. The default locale is forced to English so month names print and parse the same way
     * everywhere in this class.
     */
    private void showOwnDatePicker() {
        Locale.setDefault(new Locale("en"));
        DatePickerDialog myDatePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new OwnDatePickerListner(), dobCalendar.get(Calendar.YEAR), dobCalendar.get(Calendar.MONTH), dobCalendar.get(Calendar.DAY_OF_MONTH));
        myDatePickerDialog.getDatePicker().setSpinnersShown(true);
        myDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        myDatePickerDialog.getDatePicker().setCalendarViewShown(false);
        Window window = myDatePickerDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        myDatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDatePickerDialog.show();
    }

    /**
     * Formats the pick as "dd-MMMM-yyyy", the layout that submit, isAgeValid and addKundliFromForm
     * parse, and writes it into the user's date field.
     */
    class OwnDatePickerListner implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The shared calendar is set first, then copied field by field into dobCalendar.
            calendar.set(year, month, day);
            dobCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            dobCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            dobCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            mBirthDate = new SimpleDateFormat("dd-MMMM-yyyy").format(calendar.getTime());
            dobPrefilled = false;
            dobInput.setText(mBirthDate);
        }
    }

    /**
     * Partner version of showOwnDatePicker, opening on partnerDobCalendar.
     */
    private void showPartnerDatePicker() {
        Locale.setDefault(new Locale("en"));
        DatePickerDialog myDatePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new PartnerDatePickerListner(), partnerDobCalendar.get(Calendar.YEAR), partnerDobCalendar.get(Calendar.MONTH), partnerDobCalendar.get(Calendar.DAY_OF_MONTH));
        myDatePickerDialog.getDatePicker().setSpinnersShown(true);
        myDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        myDatePickerDialog.getDatePicker().setCalendarViewShown(false);
        Window window = myDatePickerDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        myDatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDatePickerDialog.show();
    }

    /**
     * Formats the partner date as "dd MMMM yyyy" with spaces, the layout that the prefill code
     * parses for partnerdob.
     */
    class PartnerDatePickerListner implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(year, month, day);
            partnerDobCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            partnerDobCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            partnerDobCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            partnerDateOfBirth = new SimpleDateFormat("dd MMMM yyyy").format(calendar.getTime());
            partnerDobInput.setText(partnerDateOfBirth);
        }
    }

    /**
     * Saves the sheet's choices. The null checks skip the copy for sheet views that were never
     * built. With defaultAllowed true only the default flag is sent; otherwise the four booleans
     * go individually. The reply is checked only for a failure message.
     */
    private void submitIntakePermissions(boolean defaultAllowed) {
        if (checkBox3 != null) {
            // isPermanentDelete, isStoriesDownload, isRecording and isChatVisible are read
            // here. A null value counts as false.
            if (Boolean.TRUE.equals(isPermanentDelete)) {
                permanentlyDeleteAccepted = true;
            } else {
                permanentlyDeleteAccepted = false;
            }
        }
        if (checkBox1 != null) {
            if (Boolean.TRUE.equals(isStoriesDownload)) {
                storyDownloadUserAgreed = true;
            } else {
                storyDownloadUserAgreed = false;
            }
        }
        if (checkBox2 != null) {
            if (Boolean.TRUE.equals(isRecording)) {
                recordingAccepted = true;
            } else {
                recordingAccepted = false;
            }
        }
        if (checkBox != null) {
            if (Boolean.TRUE.equals(isChatVisible)) {
                chatVisibilityUserAgreed = true;
            } else {
                chatVisibilityUserAgreed = false;
            }
        }
        if (defaultAllowed) {
            intake_observable = apiService.saveDefaultIntakePermissions(String.valueOf(prefs.getLong("id", -1)),
                    prefs.getString(AppConstants.PREF_KEY_TOKEN, ""),
                    String.valueOf(prefs.getLong("id", -1)),
                    defaultAllowed,
                    AppConstants.APP_ID,
                    AppConstants.APP_VERSION);
        } else {
            intake_observable = apiService.saveIntakePermissions(String.valueOf(prefs.getLong("id", -1)),
                    prefs.getString(AppConstants.PREF_KEY_TOKEN, ""),
                    String.valueOf(prefs.getLong("id", -1)),
                    chatVisibilityUserAgreed,
                    storyDownloadUserAgreed,
                    recordingAccepted,
                    permanentlyDeleteAccepted,
                    AppConstants.APP_ID, AppConstants.APP_VERSION);
        }
        // Subscribed on the I/O scheduler and observed on the main thread, so the failure toast
        // can be shown.
        compositeDisposable.add(intake_observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<IntakePermissons>() {
                    @Override
                    public void onNext(IntakePermissons intakePermissons) {
                        Log.e("checkcounnt", new Gson().toJson(intakePermissons));
                        if (!intakePermissons.getStatus().equalsIgnoreCase("success")) {
                            if (intakePermissons.getReason() != null) {
                                Toast.makeText(ChatIntakeFormActivity.this, intakePermissons.getReason(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Turns a 24-hour pick into "h:mm AM/PM" and writes it to the user's or partner's time field
     * according to intakeType. Examples: 0 and 5 give "12:05 AM", 12 and 0 give "12:00 PM", 13 and
     * 30 give "1:30 PM", and 9 and 45 give "9:45 AM". An intakeType other than own or partner
     * writes nothing.
     */
    private void applyPickedTime(int hourOfDay, int minute) {
        String aMpM = "AM";
        int currentHour;
        if (hourOfDay > 12) {
            aMpM = "PM";
            currentHour = hourOfDay - 12;
        } else if (hourOfDay == 0) {
            hourOfDay += 12;
            currentHour = hourOfDay;
            aMpM = "AM";
        } else if (hourOfDay == 12) {
            currentHour = hourOfDay;
            aMpM = "PM";
        } else {
            currentHour = hourOfDay;
        }
        // Minutes are padded to two digits, but hours are not.
        String currentMinute = "";
        if (minute < 10)
            currentMinute = "0" + minute;
        else
            currentMinute = String.valueOf(minute);
        mBirthTime = currentHour + ":" + currentMinute + " " + aMpM;
        if (intakeType.equalsIgnoreCase("own")) {
            timeOfBirthInput.setText(mBirthTime);
            Log.d("dateOfBirth", "getParams: " + mBirthTime);
            // The flag is true right after the don't-know box was checked. A check event is
            // logged, and the flag is cleared because the filled time is "12:00 PM". Any later
            // pick takes the else branch, logs an uncheck and unchecks the box.
            if (ownBirthTimeUnknown) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Source", "chat");
                map.put("click_type", "check");
                map.put("Intake_type", "self");
                analyticsTracker2.pushEvent("Dont_know_birth_click", map);
                if (mBirthTime.equals("12:00 PM")) {
                    ownBirthTimeUnknown = false;
                }
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Source", "chat");
                map.put("click_type", "uncheck");
                map.put("Intake_type", "self");
                analyticsTracker2.pushEvent("Dont_know_birth_click", map);
                // Unchecking the box fires onSelfDontKnowBirthChanged only when it was checked,
                // and that handler then logs another uncheck event.
                birthDetailCheckBox.setChecked(false);
            }
        } else if (intakeType.equalsIgnoreCase("partner")) {
            mPartnerBirthTime = mBirthTime;
            Log.d("dateOfBirth", "getParams: " + mPartnerBirthTime);
            partnerTimeInput.setText(mPartnerBirthTime);
            // The same flow for the partner time, using the partner don't-know box.
            if (partnerBirthTimeUnknown) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Source", "chat");
                map.put("click_type", "check");
                map.put("Intake_type", "patner");
                analyticsTracker2.pushEvent("Dont_know_birth_click", map);
                if (mBirthTime.equals("12:00 PM")) {
                    partnerBirthTimeUnknown = false;
                }
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Source", "chat");
                map.put("click_type", "uncheck");
                map.put("Intake_type", "partner");
                analyticsTracker2.pushEvent("Dont_know_birth_click", map);
                checkBoxTwo.setChecked(false);
            }
        }
    }

    // Returns true when the entered date of birth is less than 18 years ago
    private boolean isAgeValid() {
        long newDate = -1;
        try {
            String dob_var = dobInput.getText().toString();
            Date date = new SimpleDateFormat("dd-MMMM-yyyy").parse(dob_var);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            long dobMilis = cal.getTimeInMillis();
            // The elapsed milliseconds are read as a date after the epoch, and that date's year
            // minus 1970 gives whole years. Example: an elapsed span of 17 years and 8 months
            // lands 17 years after the epoch year, so years is 17 and the method returns true.
            newDate = System.currentTimeMillis() - dobMilis;
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.setTimeInMillis(newDate);
            int years = newCalendar.get(Calendar.YEAR) - 1970;
            Log.e("newDate", years + " years");
            if (years < 18) {
                return true;
            }
        } catch (Exception e) {
            // An empty or unparsable date is logged and counts as not under 18.
            Log.e("dateEx", e.toString());
        }
        return false;

    }

    /**
     * Reparses a date or time text from one pattern to another, with English names on both sides.
     * Example: "7:5" with "HH:mm" to "hh:mm a" gives "07:05 AM". A parse failure returns an empty
     * string.
     */
    public String convertDateFormat(String inputDate, String input_format, String output_format) {
        SimpleDateFormat sdf = new SimpleDateFormat(input_format, Locale.ENGLISH);
        String outputDate = "";
        SimpleDateFormat df_output = new SimpleDateFormat(output_format, Locale.ENGLISH);
        try {
            outputDate = df_output.format(sdf.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    public void askNotificationPermission() {
        try {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. On older versions this
            // method does nothing, and startIntakeFlow runs here only if the request throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // 112 is the request code that onRequestPermissionsResult matches to continue the
                // flow.
                ActivityCompat.requestPermissions(ChatIntakeFormActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 112);
            }
        } catch (Exception e) {
            e.printStackTrace();
            startIntakeFlow();
        }
    }

    /**
     * Receives taps from both list adapters, where isKundli true means the partner list. After
     * applying the selection it moves the list one step when the tapped item sits at an edge of
     * the visible range, so the next entry comes into view. The first and last items never trigger
     * a scroll.
     */
    @Override
    public void onItemChecked(int pos, Datum datum, boolean isKundli) {
        if (isKundli) {
            applyKundliSelection(pos);
            this.currntPagePosition = pos;
            if (kundliAdapter != null) {
                int itemCount = kundliAdapter.getItemCount();
                if (itemCount != 0) {
                    // Scroll one step when the selected item sits at an edge of the visible range
                    if (currntPagePosition != 0 && currntPagePosition != itemCount - 1) {
                        int trailingVisible = partnerLayoutManager.findLastVisibleItemPosition();
                        int leadingVisible = partnerLayoutManager.findFirstVisibleItemPosition();
                        int trailingEdge = partnerLayoutManager.findLastCompletelyVisibleItemPosition();
                        int leadingEdge = partnerLayoutManager.findFirstCompletelyVisibleItemPosition();
                        // Example: with items 2 to 5 partly visible and 3 to 4 fully visible,
                        // tapping 2 scrolls toward 1 and tapping 5 toward 6. Tapping 3, the first
                        // fully visible item, scrolls toward 2, and tapping 4 scrolls toward 5.
                        if (currntPagePosition == leadingVisible) {
                            partnerLayoutManager.smoothScrollToPosition(partnerRecentSearchRecycler, null, leadingVisible - 1);
                        } else if (currntPagePosition == leadingEdge) {
                            partnerLayoutManager.smoothScrollToPosition(partnerRecentSearchRecycler, null, leadingEdge - 1);
                        } else if (currntPagePosition == trailingVisible) {
                            partnerLayoutManager.smoothScrollToPosition(partnerRecentSearchRecycler, null, trailingVisible + 1);
                        } else if (currntPagePosition == trailingEdge) {
                            partnerLayoutManager.smoothScrollToPosition(partnerRecentSearchRecycler, null, trailingEdge + 1);
                        }
                    }
                }
            }
        } else {
            // Taps on the user's own list follow the same scroll rule with
            // astrologerLayoutManager.
            applyBirthDetailSelection(pos);
            this.pagePosition = pos;
            if (astrologerAdapter != null) {
                int itemCount = astrologerAdapter.getItemCount();
                if (itemCount != 0) {
                    if (pagePosition != 0 && pagePosition != itemCount - 1) {
                        int trailingVisible = astrologerLayoutManager.findLastVisibleItemPosition();
                        int leadingVisible = astrologerLayoutManager.findFirstVisibleItemPosition();
                        int trailingEdge = astrologerLayoutManager.findLastCompletelyVisibleItemPosition();
                        int leadingEdge = astrologerLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (pagePosition == leadingVisible) {
                            astrologerLayoutManager.smoothScrollToPosition(astrologerRecycler, null, leadingVisible - 1);
                        } else if (pagePosition == leadingEdge) {
                            astrologerLayoutManager.smoothScrollToPosition(astrologerRecycler, null, leadingEdge - 1);
                        } else if (pagePosition == trailingVisible) {
                            astrologerLayoutManager.smoothScrollToPosition(astrologerRecycler, null, trailingVisible + 1);
                        } else if (pagePosition == trailingEdge) {
                            astrologerLayoutManager.smoothScrollToPosition(astrologerRecycler, null, trailingEdge + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Request code for the user's place search. onActivityResult also updates tzOffset for this
     * one.
     */
    private static final int PLACE_REQUEST_CODE = 100;
    /**
     * Request code for the partner's place search.
     */
    private static final int PARTNER_PLACE_REQUEST_CODE = 200;
    /**
     * Compared with fromScreen in onBackPressed to choose the event source.
     */
    private static final int CHAT_FROM_PALM_INTAKE_FORM = 2;

    private static final String CHAT_INTAKE_TP_ID = "rqz30v";
    private TextInputLayout cityInputLayout, countryInputLayout;
    private ScrollView formScrollView;
    public GoogleAddressModel placeAddress;
    private int activeDateTarget;


    /**
     * Shown by startIntakeFlow when the server has no push id for the user. "Proceed Anyway" goes
     * on to the permissions sheet or the post. The other button calls clearApplicationUserData,
     * which erases the app's data and stops the app.
     */
    public void showClearDataPermissionDialog() {
        analyticsTracker2.pushEvent("Clear_data_permission_popup");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_popop_gcm);
        Window window = dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView low_balance_NO = dialog.findViewById(R.id.cancel_btn);
        TextView low_balance_messege = dialog.findViewById(R.id.text);
        low_balance_NO.setText("Proceed Anyway");
        low_balance_messege.setText(getResources().getString(R.string.not_received_chat_permission2));
        low_balance_messege.setTextColor(getResources().getColor(R.color.black));

        TextView low_balance_YES = dialog.findViewById(R.id.submit_btn);
        low_balance_YES.setText(getResources().getString(R.string.clear_data));

        low_balance_NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (accessPermission == -1 && !isFreeChat && !fromPo)
                    showBottomDialog1();
                else
                    ChatIntakeFormActivity.this.submitIntakeForm();
            }
        });

        low_balance_YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            }
        });
        // The show call is guarded and wrapped because the activity may be finishing.
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The picker runs in 12-hour mode and opens at the hour and minute held in activeDateTarget
     * and sessionStatus. Its result goes to timeSetListener.
     */
    public void showTimePicker() {

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.DialogThemeTimer, timeSetListener, activeDateTarget, sessionStatus, false);

        timePickerDialog.show();

    }

    /**
     * Receives the place chosen on the search screen as the "location_detail" extra. A null Intent
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_REQUEST_CODE) {
            if (data != null) {
                // placeAddress and placeAddressModel now hold the same object, and submit reads
                // placeAddressModel for the coordinates.
                placeAddress = placeAddressModel = (GoogleAddressModel) data.getSerializableExtra("location_detail");

                // Check if the timezone offset is not null
                if (placeAddress.getTimezoneOffset() != null) {
                    // Only the user's place updates tzOffset. A non-numeric offset would throw
                    // NumberFormatException here.
                    tzOffset = Double.parseDouble(placeAddress.getTimezoneOffset());
                }

                // Check if placeAddress.getState() is empty
                if (placeAddress.getState().isEmpty()) {
                    // Example: city "X", an empty state and country "Y" show "X, Y", and with
                    // state "S" the text is "X, S, Y".
                    placeAutoComplete.setText(placeAddress.getCity() + ", " + placeAddress.getCountry());
                } else {
                    placeAutoComplete.setText(placeAddress.getCity() + ", " + placeAddress.getState() + ", " + placeAddress.getCountry());
                }
            }
        } else if (requestCode == PARTNER_PLACE_REQUEST_CODE) {
            if (data != null) {
                partnerAddressModel = (GoogleAddressModel) data.getSerializableExtra("location_detail");

                // Check if partnerAddressModel.getState() is empty
                if (partnerAddressModel.getState().isEmpty()) {
                    partnerAddressDropdown.setText(partnerAddressModel.getCity() + ", " + partnerAddressModel.getCountry());
                } else {
                    partnerAddressDropdown.setText(partnerAddressModel.getCity() + ", " + partnerAddressModel.getState() + ", " + partnerAddressModel.getCountry());
                }
            }
        }
    }

    /**
     * Saves the current form through submitIntakeForm2, logs the close event with the entry
     * source, then lets the normal back handling finish the screen.
     */
    @Override
    public void onBackPressed() {
        submitIntakeForm2();
        HashMap<String, Object> map = new HashMap<>();
        map.put("Type", "Chat");
        if (fromScreen == CHAT_FROM_PALM_INTAKE_FORM) {
            map.put("Source", "Astrologer_Profile_chat");
        } else {
            map.put("Source", "Chat_list");
        }
        analyticsTracker2.pushEvent("intake_form_closed", map);
        if (fromScreen == CHAT_FROM_PALM_INTAKE_FORM)
            AppUtils.trackEvent(CHAT_INTAKE_TP_ID, "Chat", "Astrologer_Profile_chat");
        else
            AppUtils.trackEvent(CHAT_INTAKE_TP_ID, "Chat", "Chat_list");
        super.onBackPressed();

    }

    /**
     * Handles every view that registered this activity as its click listener. Ids with no case
     * here, such as the gender radios, do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dobET:
                intakeType = "own";
                showOwnDatePicker();
                break;

            case R.id.TimeBirthET:
                // The time picker needs a date first.
                if (dobInput.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_dob_first));
                } else {
                    intakeType = "own";
                    showTimePicker();
                }
                break;

            case R.id.pdobET:
                intakeType = "partner";
                showPartnerDatePicker();
                break;

            case R.id.pTimeBirthET:
                if (partnerDobInput.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_partners_dob_first));
                } else {
                    intakeType = "partner";
                    showTimePicker();
                }
                break;


            case R.id.registrationBtn:

                // findViewById with -1 returns null when no gender is checked, and the checks
                // below report that.
                otherRadioButton = (RadioButton) findViewById(genderGroup.getCheckedRadioButtonId());

                // Validation depends on the place mode. The Places and manual modes check only the
                // user's fields, while the search-screen mode also checks the partner fields when
                // the partner box is checked.
                if (ChatIntakeFormActivity.this.addressSelected) {
                    if (nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));

                    } else if (otherRadioButton == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));

                    } else if (dobInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));

                    } else if (timeOfBirthInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));

                    } else if (userAddressField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth));

                    } else if (birthPlaceAddress == null) {
                        // Reached when the typed address was never resolved through
                        // fetchPlaceDetails. Any edit after resolving sets the model back to null.
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_a_valid_place_of_birth));

                    } else {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // On API 33 and above, nothing further runs here when
                            // shouldShowRequestPermissionRationale returns true. Only the
                            // older-version branch calls startIntakeFlow directly.
                            if (!shouldShowRequestPermissionRationale("112"))
                                askNotificationPermission();
                        } else {
                            startIntakeFlow(); // Fallback for older Android versions
                        }
                    }

                } else if (ChatIntakeFormActivity.this.isAtLocationApi) {
                    if (nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));

                    } else if (otherRadioButton == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));

                    } else if (dobInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));

                    } else if (timeOfBirthInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));

                    } else if (placeAutoComplete.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth));

                    } else if (placeAddressModel == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_a_valid_place_of_birth));

                    } else {
                        if (partnerCheckBox.isChecked()) {
                            if (partnerNameInput.getText().toString().equalsIgnoreCase("")) {
                                AppUtils.showToast(this, getResources().getString(R.string.please_enter_partner_name));
                            } else if (partnerDobInput.getText().toString().equalsIgnoreCase("")) {
                                AppUtils.showToast(this, getResources().getString(R.string.please_enter_partner_date_of_birth_first));
                            } else if (partnerTimeInput.getText().toString().equalsIgnoreCase("")) {
                                AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_partners_tob));
                            } else if (partnerAddressModel == null) {
                                AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth_patrner));
                            } else {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    if (!shouldShowRequestPermissionRationale("112")) {
                                        askNotificationPermission();
                                    }
                                } else {
                                    startIntakeFlow();// Fallback for older Android versions
                                }
                            }
                        } else {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (!shouldShowRequestPermissionRationale("112"))
                                    askNotificationPermission();
                            } else {
                                startIntakeFlow(); // Fallback for older Android versions
                            }
                        }
                    }
                } else if (nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));

                } else if (otherRadioButton == null) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));

                } else if (dobInput.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));

                } else if (timeOfBirthInput.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));

                } else if (birthCityInput.getText().toString().trim().isEmpty()) {
                    // Manual mode needs a city here and a country next, while the state is
                    // optional.
                    AppUtils.showToast(this, getResources().getString(R.string.city_validation));
                } else if (birthCountryInput.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(this, getResources().getString(R.string.country_validation));
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!shouldShowRequestPermissionRationale("112"))
                            askNotificationPermission();
                    } else {
                        startIntakeFlow(); // Fallback for older Android versions
                    }
                }

                break;


            // The search-screen place fields open the place search for a result, which comes back
            // through onActivityResult.
            case R.id.auto_complete_edit_text_astrotalkapi:
                Intent intentOwnLocation = new Intent(this, NewRaldevoSearchActvity.class);
                startActivityForResult(intentOwnLocation, PLACE_REQUEST_CODE);
                break;

            case R.id.auto_complete_edit_text_astrotalkapi_partner:
                Intent intentPartnerLocation = new Intent(this, NewRaldevoSearchActvity.class);
                startActivityForResult(intentPartnerLocation, PARTNER_PLACE_REQUEST_CODE);
                break;

            case R.id.partner_details_checkbox:
                // Checking shows the partner section with the place inputs of the active mode and
                // scrolls to the bottom after layout. Unchecking hides both the section and the
                // partner list.
                if (partnerCheckBox.isChecked()) {
                    // Scroll to the bottom once the checkbox is checked
                    formScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            formScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    genderLayout.setVisibility(View.VISIBLE);
                    // The partner list is shown only when the feature flag is on.
                    if (featureEnabled)
                        formContainer.setVisibility(View.VISIBLE);
                    if (addressSelected) {
                        partnerAddressField.setVisibility(View.VISIBLE);
                        partnerAddressDropdown.setVisibility(View.VISIBLE);
                        cityInputLayout.setVisibility(View.GONE);
                        partnerInputLayout.setVisibility(View.GONE);
                        countryInputLayout.setVisibility(View.GONE);
                    } else if (isAtLocationApi) {
                        partnerAddressField.setVisibility(View.GONE);
                        partnerAddressDropdown.setVisibility(View.VISIBLE);
                        cityInputLayout.setVisibility(View.GONE);
                        partnerInputLayout.setVisibility(View.GONE);
                        countryInputLayout.setVisibility(View.GONE);
                    } else {
                        partnerAddressField.setVisibility(View.GONE);
                        partnerAddressDropdown.setVisibility(View.GONE);
                        cityInputLayout.setVisibility(View.VISIBLE);
                        partnerInputLayout.setVisibility(View.VISIBLE);
                        countryInputLayout.setVisibility(View.VISIBLE);
                    }


                } else {
                    formContainer.setVisibility(View.GONE);
                    genderLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.enter_partner_details:
                // The text label toggles the checkbox, since performClick flips it and runs the
                // partner_details_checkbox case above.
                partnerCheckBox.performClick();
                break;

            case R.id.notification_iv:
                // A stored id of -1 means no logged-in user, so the login screen opens instead of
                // the notifications.
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(ChatIntakeFormActivity.this, NewPhoneNumberLogin.class));
                } else {
                    startActivity(new Intent(ChatIntakeFormActivity.this, NotificationScreenActivity.class));
                }
                break;

            case R.id.message_iv:
                // An absent "id" reads as -1, so the login screen opens instead of the support
                // chat.
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(ChatIntakeFormActivity.this, NewPhoneNumberLogin.class));
                } else {
                    startActivity(new Intent(ChatIntakeFormActivity.this, UserChatWindowActivity.class));
                }
                break;
        }
    }
    private ApiEndPointInterface altApiService;
    private int durationMinutes = 0;
    private CheckBox birthDetailCheckBox, checkBoxThree, checkBoxFour;
    private LinearLayout dobLayout;
    private final List<String> problemOptions = new ArrayList<>();
    /**
     * Set to this activity in onCreate, and used for the drawables of the permissions sheet.
     */
    private Context appContext;
    /**
     * Autocomplete adapters for the user's and partner's address fields in the Places mode.
     */
    private PlacesAdapter cityAdapter, partnerPlacesAdapter;
    private LinearLayout formLayout;
    /**
     * From the "status" extra.
     */
    private String askMode = "ask";
    public GoogleAddressModel selectedPlaceAddress;

    /**
     * Reads intent extras and preferences into the flow flags and finds the views. It then runs
     * setupIntakeForm and starts the startup requests: account status, push-id status, the prefill
     * chosen by the last recorded activity, and the stored consent choices. The order matters,
     * because setupIntakeForm reads flags and views assigned earlier in this method.
     */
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

        // An English default locale lets the SimpleDateFormat instances created without an
        // explicit locale print and parse English month names.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);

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
            // hasComment carries the "isOfferV3" extra and marks an offer chat throughout the
            // class.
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
        // Shifted to a one-based position when present: an extra of 0 becomes 1, and -1 stays -1.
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
        // Private preference file. language_id defaults to 1 when never stored.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        // lastId and languageId both come from language_id. lastId is passed to the two list
        // requests.
        lastId = prefs.getLong("language_id", 1);
        if (getIntent().hasExtra("status")) {
            askMode = getIntent().getStringExtra("status");
        }
        if (getIntent().hasExtra("isPO")) {
            isFreeChat = getIntent().getBooleanExtra("isPO", false);
        }
        languageId = prefs.getLong("language_id", 1);
        // The flag that turns on the saved-details lists.
        featureEnabled = prefs.getBoolean(AppConstants.FEATURE_ENABLED_KEY, false);
        try {

            // A failure while reading these extras falls back to manual place entry.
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


        // The Places SDK is set up only in the Places mode, using the key stored in preferences. A
        // setup failure is ignored.
        if (addressSelected) {
            try {
                apiKey = prefs.getString("google_place_key", "");
                Places.initialize(getApplicationContext(), apiKey);
                placesClient = Places.createClient(this);

            } catch (Exception e) {
            }
        }
        // A "fromPo" extra forces the search-screen place mode and offer handling, overriding the
        // values read above.
        if (getIntent().hasExtra("fromPo")) {
            analyticsTracker2.pushEvent("Suggested_PO_intake_open");
            AppUtils.trackEvent(this, "1ukn4l");
            fromPo = getIntent().getBooleanExtra("fromPo", false);
            isAtLocationApi = true;
            hasComment = true;
            Log.e("dkskjldj", "" + hasComment);
        }
        // The offer section shows for offer chats that are not free.
        if (hasComment && !isFreeChat) {
            formLayout.setVisibility(View.VISIBLE);
        } else {
            formLayout.setVisibility(View.GONE);
        }

        // Category sent with the prefill request: PO for free chats, SO for offers, and PAID
        // otherwise.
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
        // Each don't-know box reports to its own handler, which fills "12:00 PM" when the box is
        // checked.
        birthDetailCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSelfDontKnowBirthChanged(buttonView, isChecked));
        checkBoxTwo.setOnCheckedChangeListener((buttonView, isChecked) -> onPartnerDontKnowBirthChanged(buttonView, isChecked));


        checkBoxThree = findViewById(R.id.english_checkbox);
        // The English option starts checked. Both language boxes mark themselves selected while
        // they are unchecked.
        checkBoxThree.setChecked(true);

        checkBoxFour = findViewById(R.id.hindi_checkbox);

        checkBoxFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
        // The extra is divided by 60 before display, so an extra of 300 shows 5.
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
        // Both picker calendars start at the same fixed default until a prefill or a pick replaces
        // it.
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
        // Application-wide tracker. onResume sends the screen view each time the screen comes
        // back.
        analyticsTracker = ((AppController) getApplication()).getDefaultTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.send(new EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());

        // Read once here. The requests use userId and timezoneId from these fields.
        userId = prefs.getLong("id", -1);
        timezoneId = prefs.getString("user_time_zone", "");
        try {
            appVersionUser = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        userAddressField = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text);
        partnerAddressField = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text_partner);
        cityLayout = (LinearLayout) findViewById(R.id.ll_recently_searched);
        formContainer = (LinearLayout) findViewById(R.id.ll_recently_partner_searched);
        // Both adapters receive placesClient, which stays null unless the Places mode was set up
        // above.
        cityAdapter = new PlacesAdapter(this, R.layout.google_places_search_list_item, placesClient);

        partnerPlacesAdapter = new PlacesAdapter(this, R.layout.google_places_search_list_item, placesClient);
        // Suggestions start after two typed characters.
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
                // Non-empty text filters the suggestions. Every change, including setText calls
                // from the prefill, item clicks and list picks, nulls birthPlaceAddress and clears
                // the city, state and country fields, so those callers set the text before they
                // create the model.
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

                // Partner counterpart: any change nulls currentPlaceAddress and clears the partner
                // city, state and country fields.
                if (!s.toString().equals("")) {
                        partnerPlacesAdapter.getFilter().filter(s.toString());
                }
                currentPlaceAddress = null;
                partnerBirthCityInput.setText("");
                partnerBirthStateInput.setText("");
                partnerBirthCountryInput.setText("");

            }
        });

        userAddressField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The setText calls here fire the watcher, which nulls birthPlaceAddress.
                // fetchPlaceDetails starts after them, so its later reply is not wiped.
                birthPlaceAddress = null;
                userAddressField.setText("");
                    PlacesAdapter.Prediction item = cityAdapter.getItem(position);

                    userAddressField.setText(item.toString());
                    String placeId = String.valueOf(item.placeId);
                    fetchPlaceDetails(placeId, false);


                if (!AppConstants.isToHideLogs)
                    Log.i("TAG", "Autocomplete item selected: " + item.description);

            }
        });
        partnerAddressField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same order for the partner field: the text is set first, then the lookup
                // fills currentPlaceAddress.
                currentPlaceAddress = null;
                partnerAddressField.setText("");
                PlacesAdapter.Prediction item = partnerPlacesAdapter.getItem(position);
                partnerAddressField.setText(item.toString());
                String placeId = String.valueOf(item.placeId);

                fetchPlaceDetails(placeId, true);

            }
        });


        otherEdit = (EditText) findViewById(R.id.otherET);


        // This order fixes the positions used by onItemSelected and the prefill mapping: 0 is the
        // prompt and 17 is the free-text option.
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
        // Runs after the views it touches (place fields, input layouts, problemAreaSpinner) were
        // found above.
        setupIntakeForm();
        checkAccountStatus();
        fetchGcmStatus();
         // The last recorded activity picks the prefill: "Call" uses the calling details, and
         // anything else uses the chat form.
         if (prefs.getString("user_recent_activity", "").equalsIgnoreCase("Call")) {
            loadIntakeDetails();
        } else
            fetchIntakeForm();

        // Free, PO and flag-off flows hide both saved-details lists.
        if (isFreeChat || fromPo || !featureEnabled) {
            cityLayout.setVisibility(View.GONE);
            formContainer.setVisibility(View.GONE);
        }

        fetchIntakePermissions();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key, save included.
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
        // Character counter for the comment field: 25 characters show "25/140". Nothing here
        // limits the length.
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
        // Marital spinner: position 0 clears the value. Languages 1 and 2 store the shown label,
        // and other languages map positions 1 to 5 to fixed English values.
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
        // Topic spinner: languages 1 and 2 store the shown label. Other languages map positions 1
        // to 16, while positions 0 and 17 leave problemArea as it was, and submit then clears it
        // (0) or replaces it with the otherEdit text (17).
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

            // The raw position is kept for submit, and it also decides whether the free-text field
            // shows.
            problemAreaId = position;
            if(!AppConstants.isToHideLogs)
                Log.e("position", problemAreaId + "");
            if (problemAreaId == 17) otherEdit.setVisibility(View.VISIBLE);
            else otherEdit.setVisibility(View.GONE);

        }


    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposes the subscriptions held in disposables, so their callbacks do not reach a
        // destroyed screen.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_chat Intake Form Screen");
        analyticsTracker.send(new ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not inspected. Returning from request 112 always continues with
        // startIntakeFlow, whether or not permission was given.
        if (requestCode == 112) {
            startIntakeFlow();


        }
    }
}
