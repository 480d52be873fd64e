/*
 * Collects a user's birth and contact details, and optionally a partner's, then places a
 * consultation call. onCreate reads intent extras and preferences, builds views through
 * setupViews, and fills the form from one of two intake endpoints; when that load ends, the
 * birth-detail carousels are built. Submitting runs onClick's checks for the active place mode, an
 * optional notification request and consent sheet, then submitIntakeForm. The id it returns feeds
 * connectCall, which measures the network and picks the emergency, video, suggested or normal call
 * request. Phone verification uses a country check plus a server OTP or Firebase phone auth, and
 * the results come back through onActivityResult.
 */
package com.raldevo.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.raldevo.R;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.customViews.WrapContentLinearLayoutManager;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.models.Astrologer;
import com.raldevo.models.IntakePermissions.IntakePermissons;
import com.raldevo.models.kundli.KundliSortedList.Datum;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.firebase.FirebaseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.google.android.gms.analytics.Tracker;
import com.raldevo.utils.DateFormatter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.raldevo.places.PlacesAdapter;
import io.reactivex.disposables.CompositeDisposable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import com.raldevo.adapters.ChatListAdapter;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.controller.AppController;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import com.google.gson.Gson;
import java.net.MalformedURLException;
import java.net.URL;
import com.raldevo.models.kundli.KundliSortedList.KundliSortedListResponse;
import org.json.JSONArray;
import android.widget.ArrayAdapter;
import com.android.volley.RetryPolicy;
import com.raldevo.chatModule.FreeChatAstrologerlistActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.os.Build;
import android.widget.Button;
import android.widget.CompoundButton;
import androidx.core.content.ContextCompat;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import android.app.DatePickerDialog;
import android.provider.Settings;
import android.widget.DatePicker;
import com.google.firebase.auth.PhoneAuthOptions;
import java.util.concurrent.TimeUnit;
import com.raldevo.utils.NetworkUtils;
import com.android.volley.AuthFailureError;
import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import androidx.core.app.ActivityCompat;
import com.raldevo.utils.IntakeFormHelper;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.firebase.ui.auth.IdpResponse;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.libraries.places.api.Places;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import android.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;

/**
 * The activity is its own listener for clicks, text changes, spinner selection and carousel
 * checks. onClick tells its sources apart by view id, onTextChanged by comparing the changed text
 * with each field, onItemSelected by spinner id, and onItemChecked by the adapter flag. Any view
 * given setOnClickListener(this) needs a case in the onClick switch, or it reaches the default
 * branch and nothing happens.
 */
public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {
    /**
     * Request code that onActivityResult compares against to read an account-kit login result from
     * the returned intent. It is a mutable static field, so every instance of this screen shares
     * the same value.
     */
    public static int ACCOUNT_KIT_REQUEST_CODE = 99;

    private RecyclerView kundliRecyclerView;
    private RecyclerView listRecyclerView;

    PlacesClient placesClient;
    private ChatListAdapter kundliAdapter;
    private ChatListAdapter listAdapter;
    LinearLayout bottomSheetLayout;
    private TextInputLayout birthDetailsLayoutFirst, birthDetailsLayoutSecond, birthDetailsLayoutThird;
    public BottomSheetDialog bottomSheet;
    LinearLayoutManager kundliLayoutManager, listLayoutManager;
    private WrapContentLinearLayoutManager wrapLayoutManager;
    /**
     * Backing list for the partner carousel, shown in recentlySearchedPartnerRecycler through
     * kundliAdapter. loadSecondaryDatums puts a "+" entry with id -1 at the front and appends
     * server entries after it. selectKundliFromList reads by adapter position, so list indexes and
     * adapter positions must stay the same.
     */
    private final ArrayList<Datum> kundliList = new ArrayList<>();

    ImageView closeIcon, helpIcon, calendarIcon, clearIcon;
    private ImageView backIcon, infoIcon;
    private TextView errorText, addButton, mobileVerifiedView, datePickerError, stepText;

    /**
     * Holds every Rx subscription started here. onDestroy clears it, which disposes the observers
     * so a late response can't update views of a destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private Toolbar toolbar;
    private EditText partnerNameEditText, firstNameField, ageInput, dobEditText, timeOfBirthField, lastNameField,
            occupationField, mobileInput;
    private AppCompatAutoCompleteTextView alternatePartnerPlaceView, addressField, addressAutoCompleteField, partnerAddressField;
    private CheckBox consentCheckBox, valueAddedCheckBox, eventCheckBox, dontKnowTimeCheckBox, dontKnowTimePartnerCheckBox;
    private LinearLayout kundliLayout, bottomLayout, manualLocationLayout, containerLayout, checkboxDependentLayout, formSection, kundliLayoutParent;
    private RadioGroup genderGroup;
    private RadioButton selectedGenderButton, maleRadio, femaleRadio;
    /**
     * gender first holds the server value from the intake load. Both submit methods overwrite it
     * in getParams from the checked radio button, so the radio state at send time is what goes
     * out.
     */
    private String gender, selectedTime;
    /**
     * Last time picked in the picker, in 24-hour form. showTimePicker opens on these values, so
     * the first picker opens at hour 0, minute 0 and later pickers reopen at the previous pick,
     * whether it was for the user or the partner.
     */
    private int hourOfDay, minuteOfHour;
    public EditText birthCityField, birthStateField, birthCountryField, partnerBirthCityField, partnerBirthStateField, partnerBirthCountryField;
    private TextInputLayout birthCityLayout, birthStateLayout, birthCountryLayout;

    private ScrollView formScrollView;
    private CountryCodePicker countryCodePicker;

    private Tracker analyticsTracker;
    private FirebaseAnalytics analytics;
    private CleverTapAPI cleverTapApi;
    /**
     * Set only from fetchFirebaseStatus's isFirebaseActive answer. onTextChanged calls
     * verifyPhoneNumber automatically only while this is true, so a number typed before that
     * response arrives gets no automatic check.
     */
    boolean autoUpdate = false;

    /**
     * Copied from the "from" extra, default 1. The value 2 makes call success start the list
     * screen in a fresh task and call finish(), and tags analytics with profile sources. Any other
     * value opens the list on top, calls finishAffinity() and tags list sources.
     */
    int fromSource = 1;
    private String formattedDate = "", formattedAltDate = "";

    private String appVersion, selectedDate;
    private long userId, walletBalance;
    /**
     * Read from the language_id preference, default 1. With 1 or 2 the spinners and gender radio
     * send their visible labels. Any other id maps spinner positions and the gender label to fixed
     * English strings in onItemSelected and getParams.
     */
    long languageId = 1L;
    private ApiEndPointInterface apiService, apiServiceSecondary;
    private SharedPreferences prefs;
    private Context appContext;
    private FirebaseAuth firebaseAuth;

    /**
     * These stay null until assigned. accessPermissionGivenByUser is filled only by
     * fetchIntakePermissions, and showPermissionSheet restores the saved toggle looks only when it
     * is true.
     */
    private Boolean isSearchMode, isPhoneVerified, accessPermissionGivenByUser, isSelfBooking;
    /**
     * The four consultant permission toggles start as allowed. fetchIntakePermissions replaces
     * each one with the server value when that value is non-null, the consent sheet flips them on
     * each tap, and fetchIntakePermissions(false) sends them back. isPremium holds the value read
     * from getIsSnipAllowedToConsultant and is sent as dataSharingPermission.
     */
    private Boolean chatVisibilityAllowedToConsultant = true;
    private Boolean imageDownloadAllowedToConsultant = true;
    private Boolean callRecordingAccessToConsultant = true;
    private Boolean isPremium = true;
    /**
     * Shared by both time pickers. selectedTime is plain "hour:minute" text with no padding, so 9
     * and 5 give "9:5". updateBirthTime formats the same values to 12-hour text and picks the user
     * or partner field from intakeType, which the caller must set before opening the picker.
     */
    private final TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker,
                              int selectedHour, int selectedMinute) {
            hourOfDay = selectedHour;
            minuteOfHour = selectedMinute;
            selectedTime = (hourOfDay + ":" + minuteOfHour);
            updateBirthTime(hourOfDay, minuteOfHour);
        }
    };
    ArrayList<GoogleAddressModel> savedPlaces = new ArrayList<GoogleAddressModel>();
    /**
     * intakeType is "own" or "partner". onClick and the don't-know checkboxes set it just before
     * updateBirthTime runs; any other value makes updateBirthTime write nothing. ownTime holds the
     * last formatted time for either target, and partnerTime the copy written into the partner
     * field.
     */
    private String ownTime = "", partnerTime = "", intakeType = "";
    private PlacesAdapter autoSuggest, partnerBirthPlaceAdapter;
    private int fromActivity, botLayoutHeight;
    /**
     * countryCode keeps its plus sign, e.g. "+91", and the picker listener refreshes it. Request
     * URLs and the Firebase phone number use it as is. maritalStatus is "" while the hint row is
     * selected, and the manual-address submit path rejects that.
     */
    private String countryCode = "", maritalStatus = "";
    private Astrologer consultant;
    /**
     * Set from the isWaitListJoined extra and sent as cancelLast in every call request URL built
     * here.
     */
    private boolean cancelLast = false;

    private Observable<IntakePermissons> permissionsObservable;

    /**
     * Topic text sent as problemarea. onItemSelected and the intake loads set it. getParams clears
     * it when pageIndex is 0 and replaces it with the custom field text when pageIndex is 17.
     */
    private String problemArea = "";
    final int permissionRequestCode = 112;
    /**
     * Starts true. Pressing the verify button sets it false. Only a successful check sets it back:
     * verifyMobileNumber, verifyPhoneNumber, or an OTP result for request 9004. Every submit
     * branch in onClick stops while it is false.
     */
    private boolean numberVerified = true;
    private final List<String> maritalStatusOptions = new ArrayList<>(), concernOptions = new ArrayList<>();
    /**
     * pageIndex mirrors the problem spinner position. accessPermission is -2 until an intake load
     * answers, then becomes 1, 0 or -1 from isAccessPermissionGiven. Only -1 makes submit open the
     * consent sheet, and only outside the restricted flows.
     */
    private int pageIndex = 0, accessPermission = -2;
    /**
     * googleApiKey is read from the google_place_key preference only when isToShowPlaces is set,
     * and goes into the place details URL. callSessionId comes from the consultant extra and is
     * attached to the emergency call events.
     */
    private String callStatus = "ask", googleApiKey = "",
            callSessionId = "";
    /**
     * First of the three place-entry modes the whole form branches on. True uses the Places
     * autocomplete fields with birthLocation and partnerAddress. Otherwise atLocationApi selects
     * the search-screen fields with addressLocation and alternatePartnerPlaceModel. With both
     * false, the separate city, state and country fields are used.
     */
    private Boolean hasSavedLocation = false;

    /**
     * -1 means no fixed session. Any other value makes submitCallRequest and sendIntakeRequest
     * send callType FIXED with fixedSessionId filled in. requestEmergencyCall sends the id but
     * keeps callType EMERGENCY.
     */
    private long fixedSessionId = -1;
    private boolean isSpecialOffer = false;
    /**
     * callType comes from the callType extra (default NORMAL) and decides the request in
     * connectCall; the call builders then overwrite it. connectionType and networkStrength are
     * written by connectCall just before that choice.
     */
    private String callType = "NORMAL", connectionType = "", networkStrength = "";

    /**
     * Set from the fromPo extra, and onCreate then also forces atLocationApi and isSpecialOffer
     * on. Together with hintHidden it hides the carousels and extra fields and skips the consent
     * sheet.
     */
    private boolean isBookingFlow = false;
    private String categories = "";

    private boolean dynamicSurgePromoFetched = false;
    private String selectedPlan = "1";
    /**
     * Chosen birth places. birthLocation and partnerAddress serve the Places mode; addressLocation
     * and alternatePartnerPlaceModel serve the search-screen mode. A null model means no valid
     * place: submit validation rejects it, and getParams sends empty lat and lon.
     */
    public GoogleAddressModel addressLocation, partnerAddress, alternatePartnerPlaceModel, birthLocation;
    private boolean atLocationApi = false;
    /**
     * Both are set to a default date in onCreate. The date pickers open on these and write each
     * pick back, and the intake loads replace them with parsed server dates, so a picker reopens
     * at the saved date.
     */
    private Calendar birthCalendar, partnerDobCalendar;
    private Spinner problemAreaSpinner, maritalStatusSpinner;
    /**
     * Scratch calendar shared by both date pickers. Each pick sets it first, then copies year,
     * month and day into the target calendar.
     */
    private Calendar calendar;

    private EditText partnerDobEditText;
    /**
     * Backing list for the user carousel, shown in kundliRecyclerView through listAdapter.
     * loadPrimaryDatums adds the "+" entry. If data was loaded, saveKundliEntry then appends an
     * entry for the current form with id -2, and the server response appends saved entries after
     * those.
     */
    private final ArrayList<Datum> primaryDatums = new ArrayList<>();

    private final long minDateMillis = 0;
    private final int maxAge = 0;
    private EditText customProblemField;
    private TextView dateLabel, placeLabel, concernTextView, errorHeading, commentHeadingTextView,
            dateErrorView, statusTextView, charCountView, addressIsManual;
    /**
     * Server id of the saved birth detail chosen in the user carousel, -1 while none is chosen;
     * submit adds birthDetailId only when it isn't -1. partnerBirthDetailId below does the same
     * for the partner carousel.
     */
    private long birthDetailId = -1;
    /**
     * Hours from UTC, default 5.5. The intake load's tzOffSet and a picked search result's
     * timezone offset replace it. Both submit methods send it as tzOffSet.
     */
    private double timeZoneOffset = 5.5;
    /**
     * Becomes true after an intake load succeeds. It decides whether the "+" carousel entries
     * start checked (only when false) and whether loadPrimaryDatums adds the current form as a
     * carousel entry.
     */
    private boolean dataLoaded = false;
    private long partnerBirthDetailId = -1;
    /**
     * Set from the server's isUserBelowEighteen, or to true when the age dialog is confirmed.
     * submitIntakeForm shows that dialog only while this is false. showDatePicker resets it, so a
     * newly picked date is checked again.
     */
    private boolean isBelowEighteen = false;

    /**
     * Taken from the KEY_SHOW_RECENT_SEARCHES preference. While it is false, loadPrimaryDatums
     * hides both carousels and returns, and the partner checkbox doesn't show the partner
     * carousel. selectSavedKundli sets it false again.
     */
    private boolean isFormLocked = false;
    /**
     * Set when a saved entry is chosen from either carousel. Submit success then logs Carousel
     * events instead of Manual_punch ones.
     */
    private boolean fromCarousel = false;
    private int secondSelectedPosition = 0;
    private boolean atSelectedItem = false, isQuickPayOpen = false;
    private String switchStatus = "", city = "";

    private String partnerPlace = "";
    /**
     * Set when the partner don't-know box is checked. While it is true, updateBirthTime logs a
     * check event and clears it once 12:00 PM is written; while it is false, updateBirthTime logs
     * an uncheck event.
     */
    private boolean isNewKundli = false;
    /**
     * Taken from the source and consultantListData extras. They are sent as
     * sourceConsultantListType (only when non-empty) and consultantListData in the call request
     * URLs.
     */
    private String consultantListType = "", consultantListData = "", availabilityMessageText = "";
    /**
     * -1 when no pos extra arrived. onCreate stores a received position plus one, and the call
     * builders add sourceConsultantListPosition only when it isn't -1.
     */
    private int consultantListPosition = -1;

    /**
     * verificationId and resendToken come from Firebase's onCodeSent and are passed to the OTP
     * screen. otpSessionUuid is a new random value for each code sent.
     */
    private String verificationId = "";
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private String otpSessionUuid = "";

    private RelativeLayout carouselLayout;

    private RecaptchaTasksClient recaptchaClient = null;

    /**
     * Callbacks for the Firebase phone check started in validatePhoneAndProceed. Each path hides
     * the loader shown before verification began, so the loader is closed whatever the outcome.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(@NonNull String sentVerificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(sentVerificationId, token);
            LoaderUtil.hide();
            verificationId = sentVerificationId;
            resendToken = token;
            otpSessionUuid = UUID.randomUUID().toString();

            // The OTP screen gets the number, code, user and Firebase session values it needs. It
            // starts for request 9004, and onActivityResult marks the number verified when that
            // screen returns RESULT_OK.
            Intent intent = new Intent(CallIntakeFormActivity.this, VerifyPhoneNumberEnterOTPActivity.class);
            intent.putExtra("mobile", mobileInput.getText().toString().trim());
            intent.putExtra("countryCode", countryCodePicker.getSelectedCountryCode());
            intent.putExtra("userId", userId);
            intent.putExtra("verificationId", verificationId);
            intent.putExtra("resendToken", resendToken);
            intent.putExtra("isFirebase", true);
            intent.putExtra("uuid", otpSessionUuid);
            intent.putExtra("from", 1);
            startActivityForResult(intent, 9004);
        }

        // Called when Firebase confirms the number without a typed code. The credential goes
        // straight to signInWithCredential, which ends in verifyMobileNumber.
        @Override
        public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
            LoaderUtil.hide();
            signInWithCredential(credential);
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {
            // The Firebase error message is shown as it comes, and the number stays unverified.
            LoaderUtil.hide();
            Toast.makeText(CallIntakeFormActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Turns the current form into a carousel entry, so the unsaved user details appear beside the
     * saved ones. Only loadPrimaryDatums calls it, and only after an intake load succeeded. The
     * entry gets id -2, which selectSavedKundli treats as local: it refills the form but sets no
     * birthDetailId and logs no carousel events.
     */
    private void saveKundliEntry() {

        String firstName = firstNameField.getText().toString();
        // Every state other than the male button checked, including no choice at all, is stored as
        // "female".
        String gender = maleRadio.isChecked() ? "male" : "female";
        String dob = dobEditText.getText().toString();
        String time = timeOfBirthField.getText().toString();
        double lat, lon;
        String place = "";

        // Place text and coordinates come from the active place mode. A missing model, or the
        // manual mode, gives -1 for both coordinates, and the manual mode leaves the place text
        // empty.
        if (hasSavedLocation) {
            place = addressField.getText().toString();
            if (birthLocation == null) {
                lon = -1;
                lat = -1;
            } else {
                lat = birthLocation.getLat();
                lon = birthLocation.getLon();
            }
        } else {
            if (!atLocationApi) {
                lon = -1;
                lat = -1;
            } else {
                place = addressAutoCompleteField.getText().toString();
                if (addressLocation == null) {
                    lon = -1;
                    lat = -1;
                } else {
                    lat = addressLocation.getLat();
                    lon = addressLocation.getLon();
                }
            }
        }

        // The pattern joins the date text and the 12-hour time exactly as the form shows them,
        // with a comma between. No locale is passed, so it relies on onCreate having made English
        // the default, which lets the spelled month names parse.
        DateFormat format = new SimpleDateFormat("dd-MMMM-yyyy,hh:mm a");
        String input = dob + "," + time;

        // If the date or time field is empty or in another shape, parse throws and the catch below
        // only prints it, so no form entry is added.
        try {
            Date date = format.parse(input);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Arguments follow the constructor order used in loadPrimaryDatums: creation time,
            // year, lon, gender, update time, user id, minute, month, hour, name, id, place, time
            // zone, day, lat, checked. Calendar months start at 0, hence the +1, so March gives 3.
            // HOUR_OF_DAY gives 24-hour values, so 09:30 PM becomes hour 21, minute 30. The entry
            // is created checked.
            Datum kundli = new Datum(-1L, calendar.get(Calendar.YEAR), lon, gender, -1L, -1L, calendar.get(Calendar.MINUTE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.HOUR_OF_DAY), firstName, -2L, place, -1.0, calendar.get(Calendar.DATE), lat, true);
            primaryDatums.add(kundli);

            Log.d("TAGChat", input);
            Log.d("TAGChat", date.getHours() + "  " + date.getMinutes());

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the user to confirm the age before an under-18 submit. The dialog can't be dismissed by
     * back or by tapping outside, so its two buttons are the only ways out. Cancel leads to
     * onPermissionDismissed. Submit leads to onPermissionAllowed, which sets isBelowEighteen and
     * continues the submission.
     */
    private void showAgeDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_age);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag in the copied attributes; the change takes effect when
        // setAttributes is called below.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(wlp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Full width, height sized to its content. It is set after setContentView, so the dialog
        // window already has its layout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ageLL = dialog.findViewById(R.id.ageLL);
        TextView cancelButton = dialog.findViewById(R.id.cancel_btn);
        TextView submitButton = dialog.findViewById(R.id.submit_btn);

        cancelButton.setOnClickListener(v -> onPermissionDismissed(dialog, v));
        submitButton.setOnClickListener(v -> onPermissionAllowed(dialog, v));

        // The check keeps the dialog from being shown on an activity that is finishing or
        // destroyed, where adding its window would fail.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Gets a reCAPTCHA token before asking the server for an OTP, when the
     * foreign_user_registration_n preference is true (its default). The client and then the LOGIN
     * token arrive asynchronously. Success passes the token to sendOtp. Every failure path still
     * calls sendOtp with "", which sendOtp replaces with a random UUID, so the OTP is requested in
     * all cases.
     */
    private void verifyRecaptcha() {
        if (prefs.getBoolean("foreign_user_registration_n", true)) {
            Recaptcha.getTasksClient(getApplication(), AppConstants.RECAPTCHA_SITE_KEY)
                    .addOnSuccessListener(this, new OnSuccessListener<RecaptchaTasksClient>() {
                        @Override
                        public void onSuccess(RecaptchaTasksClient client) {
                            onRecaptchaClientReady(client);
                        }
                    })
                    .addOnFailureListener(e -> onRecaptchaClientFailed(e));
        } else {
            sendOtp("");
        }
    }

    /**
     * The id parameter is ignored. The form id the call requests need is already stored in
     * callIntakeFormId before this runs.
     */
    private void reloadKundli(long id) {
        connectCall();
    }

    /**
     * Handles a tap in the partner carousel; position must be a valid index of kundliList. Every
     * entry is unchecked first, so exactly one stays checked. The partner fields are then cleared
     * for the "+" entry or filled from the saved entry. Exceptions, such as a bad index, are only
     * logged.
     */
    private void selectKundliFromList(int position) {
        try {
            for (int i = 0; i < kundliList.size(); i++) {
                kundliList.get(i).setChecked(false);
            }

            // Id -1 marks the "add new" entry: clear the partner fields
            boolean isAddNew = kundliList.get(position).getId() == -1L;
            if (isAddNew) {
                partnerNameEditText.setText("");
                partnerDobEditText.setText("");
                birthTimeInput.setText("");

                // Only the place field of the active mode is cleared and given a fresh model; in
                // manual mode the partner city, state and country fields keep their text. setText
                // runs first because the partner field's watcher nulls partnerAddress on every
                // change, so the new model must be assigned after it.
                if (hasSavedLocation) {
                    partnerAddressField.setText("");
                    partnerAddress = new GoogleAddressModel();
                } else {
                    if (atLocationApi) {
                        alternatePartnerPlaceView.setText("");
                        alternatePartnerPlaceModel = new GoogleAddressModel();
                    }
                }


                kundliList.get(position).setChecked(true);
                kundliAdapter.notifyDataSetChanged();

            } else {
                // Choosing a saved entry keeps its server id, so submit sends partnerBirthDetailId
                // and the form is linked to that record.
                partnerBirthDetailId = kundliList.get(position).getId();
                partnerNameEditText.setText(kundliList.get(position).getName());

                fromCarousel = true;
                isNewKundli = false;

                // Unchecking fires onPartnerBirthCheckChanged only if the box was checked, and
                // that handler then logs an uncheck event.
                dontKnowTimePartnerCheckBox.setChecked(false);

                // Carousel analytics. The position counts the "+" entry as 0, so the first saved
                // card reports 1.
                AppUtils.trackEvent(CallIntakeFormActivity.this, "8m066b");
                AppUtils.pushCleverTapEvent(cleverTapApi, "Kundali_selection_carousel_click", position);
                AppUtils.logFirebaseEvent(analytics, position, "Kundali_selection_carousel_click");

                // Saved entries hold plain numbers, joined without padding: day 5, month 3 gives
                // "5-3-" followed by the year, and hour 21, minute 5 gives "21:5". DateFormatter
                // is asked to read them with the numeric patterns and rewrite them with the
                // month-name and 12-hour patterns the form fields use.
                String dateStr = kundliList.get(position).getDay() + "-" + kundliList.get(position).getMonth() + "-" + kundliList.get(position).getYear();
                String timeStr = kundliList.get(position).getHour() + ":" + kundliList.get(position).getMin();

                String dateStrNew = DateFormatter.getInstance().convert(dateStr, "dd-MM-yyyy", "dd-MMMM-yyyy");
                String timeStrNew = DateFormatter.getInstance().convert(timeStr, "HH:mm", "hh:mm a");

                partnerDobEditText.setText(dateStrNew);
                birthTimeInput.setText(timeStrNew);

                Log.d("place==", dateStr);
                Log.d("place==", dateStrNew);

                // As in the clear branch, the address text is set before the model is created,
                // because the partner field's watcher nulls partnerAddress on each change.
                if (hasSavedLocation) {
                    partnerAddressField.setText(kundliList.get(position).getPlace());
                    partnerAddress = new GoogleAddressModel();
                    partnerAddress.setLat(kundliList.get(position).getLat());
                    partnerAddress.setLon(kundliList.get(position).getLon());
                } else {
                    if (atLocationApi) {
                        alternatePartnerPlaceView.setText(kundliList.get(position).getPlace());
                        alternatePartnerPlaceModel = new GoogleAddressModel();
                        alternatePartnerPlaceModel.setLat(kundliList.get(position).getLat());
                        alternatePartnerPlaceModel.setLon(kundliList.get(position).getLon());
                    }
                }

                kundliList.get(position).setChecked(true);
                kundliAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            Log.d("intakeEx", e.toString());
        }

    }

    /**
     * Handles a tap in the user carousel; position indexes primaryDatums. "+" (id -1) clears the
     * user form; the local form entry (id -2) and saved entries refill it. Only saved entries set
     * birthDetailId and fromCarousel and log events, so picking the local entry still submits as a
     * manual entry.
     */
    private void selectSavedKundli(int position) {

        try {
            for (int i = 0; i < primaryDatums.size(); i++) {
                primaryDatums.get(i).setChecked(false);
            }

            // Id -1 marks the "add new" entry: clear the form
            boolean isAddNew = primaryDatums.get(position).getId() == -1L;
            if (isAddNew) {

                firstNameField.setText("");
                dobEditText.setText("");
                timeOfBirthField.setText("");
                // clearCheck leaves no gender chosen, so submit validation stops until one is
                // picked again.
                genderGroup.clearCheck();
                problemAreaSpinner.setSelection(0);
                maritalStatusSpinner.setSelection(0);
                occupationField.setText("");

                // setText runs the address watcher, which nulls birthLocation and clears the city
                // fields. The fresh model is assigned afterwards, so it is the one that stays.
                if (hasSavedLocation) {
                    addressField.setText("");
                    birthLocation = new GoogleAddressModel();
                } else {
                    if (atLocationApi) {
                        addressAutoCompleteField.setText("");
                        addressLocation = new GoogleAddressModel();
                    }
                }


                primaryDatums.get(position).setChecked(true);
                listAdapter.notifyDataSetChanged();

            } else {

                if (primaryDatums.get(position).getId() != -2L) {
                    birthDetailId = primaryDatums.get(position).getId();

                    fromCarousel = true;
                    AppUtils.trackEvent(CallIntakeFormActivity.this, "8m066b");
                    AppUtils.pushCleverTapEvent(cleverTapApi, "Kundali_selection_carousel_click", position);
                    AppUtils.logFirebaseEvent(analytics, position, "Kundali_selection_carousel_click");
                }

                firstNameField.setText(primaryDatums.get(position).getName());

                // A gender other than male or female leaves the radio group unchanged, keeping the
                // previous choice.
                if (primaryDatums.get(position).getGender().equalsIgnoreCase("male")) {
                    maleRadio.setChecked(true);
                } else {
                    if (primaryDatums.get(position).getGender().equalsIgnoreCase("female")) {
                        femaleRadio.setChecked(true);
                    }
                }

                // Same unpadded join and DateFormatter conversion as for partner entries, this
                // time written into the user's date and time fields.
                String dateStr = primaryDatums.get(position).getDay() + "-" + primaryDatums.get(position).getMonth() + "-" + primaryDatums.get(position).getYear();
                String timeStr = primaryDatums.get(position).getHour() + ":" + primaryDatums.get(position).getMin();

                String dateStrNew = DateFormatter.getInstance().convert(dateStr, "dd-MM-yyyy", "dd-MMMM-yyyy");
                String timeStrNew = DateFormatter.getInstance().convert(timeStr, "HH:mm", "hh:mm a");

                dobEditText.setText(dateStrNew);
                timeOfBirthField.setText(timeStrNew);

                // Clearing isFormLocked makes later loadPrimaryDatums calls return early and stops
                // the partner checkbox from showing the partner carousel. Unchecking the
                // don't-know box fires onOwnBirthCheckChanged only if it was checked, which then
                // logs an uncheck event.
                isFormLocked = false;
                dontKnowTimeCheckBox.setChecked(false);

                Log.d("place==", dateStr);
                Log.d("place==", dateStrNew);

                // Address text first and model second, because the watcher on addressField sets
                // birthLocation to null on each change.
                if (hasSavedLocation) {
                    addressField.setText(primaryDatums.get(position).getPlace());
                    birthLocation = new GoogleAddressModel();
                    birthLocation.setLat(primaryDatums.get(position).getLat());
                    birthLocation.setLon(primaryDatums.get(position).getLon());
                } else {
                    if (atLocationApi) {
                        addressAutoCompleteField.setText(primaryDatums.get(position).getPlace());
                        addressLocation = new GoogleAddressModel();
                        addressLocation.setLat(primaryDatums.get(position).getLat());
                        addressLocation.setLon(primaryDatums.get(position).getLon());
                    }
                }

                primaryDatums.get(position).setChecked(true);
                // Saved entries carry no topic, marital status or occupation, so these are reset
                // after the fill and must be chosen again.
                problemAreaSpinner.setSelection(0);
                maritalStatusSpinner.setSelection(0);
                occupationField.setText("");
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.d("intakeEx", e.toString());
        }

    }




    private Calendar partnerBirthCalendar;
    /**
     * Device time zone id from the user_time_zone preference. Every check compares it with
     * "Asia/Calcutta": that value locks the country picker, forces code 91 in the loaders and
     * makes submit require a 10-character number. It must be read before setupViews, which calls
     * equalsIgnoreCase on it.
     */
    private String timeZoneId;
    public GoogleAddressModel partnerPlaceBirth;
    private LinearLayout bottomButtonLayout;
    private TextView generalTextView;
    private TextInputLayout birthCountryTextInputLayout;
    // 1 = access given, 0 = not given, -1 = not reported
    private boolean formFill;
    private String formType;

    /**
     * Fills the form from the call intake endpoint (type CALLING). Preference values are written
     * first as defaults, and server fields then override them one by one. A success, a failed
     * status or a JSON error all end in loadPrimaryDatums. A Volley error only hides the loader,
     * so the carousels aren't built in that case.
     */
    private void loadIntakeDetails() {
        LoaderUtil.showLoader(CallIntakeFormActivity.this, getResources().getString(R.string.loading_dialogue));

        // The query values are a number, a version string and constants, appended without URL
        // encoding.
        String url = AppConstants.GET_INTAKE_FORM_DETAILS
                + "?userId=" + prefs.getLong("id", -1)
                + "&appVersion=" + AppUtils.getAppVersion(CallIntakeFormActivity.this)
                + "&appId=" + AppConstants.APP_ID
                + "&type=CALLING"        ;
        AppUtils.printLog("url", url);
        // Volley delivers the response on the main thread, so the listener can write the views
        // directly.
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url.trim(),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        LoaderUtil.hideLoader();

                        try {
                            Log.e("report details", response);
                            JSONObject responseObject = new JSONObject(response);

                            if (responseObject.getString("status").equalsIgnoreCase("success")) {

                                // In the restricted flows, a date stored in the intake_user_dob
                                // preference is shown first. That preference holds "dd MMMM yyyy"
                                // text with spaces, which is reformatted to the hyphenated
                                // "dd-MMMM-yyyy" the form uses. A server dob further down replaces
                                // it.
                                if ((hintHidden || isBookingFlow) && !prefs.getString("intake_user_dob", "").equalsIgnoreCase("")) {
                                    final DateFormat f = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                    final String strDate1 = new SimpleDateFormat("dd-MMMM-yyyy").format(f.parse(prefs.getString("intake_user_dob", "")));


                                    dobEditText.setText(strDate1);

                                }

                                firstNameField.setText(prefs.getString("user_name", ""));
                                lastNameField.setText(prefs.getString("user_last_name", ""));
                                try {
                                    // Integer.parseInt accepts a leading plus sign, so the default
                                    // "+91" gives 91. Other text throws NumberFormatException, and
                                    // the picker keeps its current country.
                                    countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code", "+91")));
                                } catch (NumberFormatException e) {

                                }

                                mobileInput.setText(prefs.getString("verified_number", ""));

                                // isAccessPermissionGiven sits at the top level beside status, not
                                // inside data. A missing or null value gives -1, which later makes
                                // submit show the consent sheet.
                                if (responseObject.has("isAccessPermissionGiven") && !responseObject.isNull("isAccessPermissionGiven")) {
                                    if (responseObject.getBoolean("isAccessPermissionGiven")) {
                                        accessPermission = 1; // Access
                                    } else
                                        accessPermission = 0; // NO Access
                                } else {
                                    accessPermission = -1;
                                }

                                // data is read with getString and parsed again. This accepts both
                                // a nested object, which getString returns as its JSON text, and a
                                // string that holds JSON.
                                JSONObject dataObject = new JSONObject(responseObject.getString("data"));

                                // Name fallbacks: an empty server name uses the stored user_name.
                                // A missing one uses user_name too, unless that preference is the
                                // literal "user", which leaves the field empty.
                                if (dataObject.has("name") && !dataObject.isNull("name")) {
                                    if (dataObject.getString("name").equalsIgnoreCase(""))
                                        firstNameField.setText(prefs.getString("user_name", ""));
                                    else
                                        firstNameField.setText(dataObject.getString("name"));
                                } else if (prefs.getString("user_name", "").equalsIgnoreCase("user")) {
                                    firstNameField.setText("");
                                } else {
                                    firstNameField.setText(prefs.getString("user_name", ""));
                                }

                                // For lastName, an empty value falls back to the preference and a
                                // missing key clears the field.
                                if (dataObject.has("lastName") && !dataObject.isNull("lastName")) {
                                    if (dataObject.getString("lastName").equalsIgnoreCase(""))
                                        lastNameField.setText(prefs.getString("user_last_name", ""));
                                    else
                                        lastNameField.setText(dataObject.getString("lastName"));
                                } else {
                                    lastNameField.setText("");
                                }

                                // With a non-empty countrycode, an Asia/Calcutta device shows 91
                                // whatever the server says, and other devices parse the server
                                // code. An empty countrycode is passed to parseInt as "", which
                                // throws; the catch leaves the picker on the preference code set
                                // above. A missing key parses the preference code again.
                                if (dataObject.has("countrycode") && !dataObject.isNull("countrycode")) {
                                    if (dataObject.getString("countrycode").equalsIgnoreCase("")) {
                                        try {
                                            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(dataObject.getString("countrycode")));
                                        } catch (NumberFormatException e) {

                                        }
                                    } else {
                                        if (timeZoneId.equalsIgnoreCase("Asia/Calcutta")) {
                                            countryCodePicker.setCountryForPhoneCode(91);
                                        } else {
                                            try {
                                                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(dataObject.getString("countrycode")));
                                            } catch (NumberFormatException e) {

                                            }
                                        }
                                    }
                                } else {
                                    try {
                                        countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code", "+91")));
                                    } catch (NumberFormatException e) {

                                    }
                                }

                                // An empty or missing mobile falls back to verified_number, the
                                // number stored after the last successful verification.
                                if (dataObject.has("mobile") && !dataObject.isNull("mobile")) {
                                    if (dataObject.getString("mobile").equalsIgnoreCase(""))
                                        mobileInput.setText(prefs.getString("verified_number", ""));
                                    else
                                        mobileInput.setText(dataObject.getString("mobile"));
                                } else {
                                    mobileInput.setText(prefs.getString("verified_number", ""));
                                }

                                // A true value means the age was already confirmed, so
                                // submitIntakeForm skips the age dialog.
                                if (dataObject.has("isUserBelowEighteen") && !dataObject.isNull("isUserBelowEighteen")) {
                                    isBelowEighteen = dataObject.getBoolean("isUserBelowEighteen");
                                }

                                if (dataObject.has("gender") && !dataObject.isNull("gender")) {
                                    gender = dataObject.getString("gender");
                                } else {
                                    gender = "";
                                }
                                // tzOffSet replaces the default 5.5 only when the key is present
                                // and non-null.
                                if (dataObject.has("tzOffSet") && !dataObject.isNull("tzOffSet")) {
                                    timeZoneOffset = dataObject.getDouble("tzOffSet");
                                }

                                // performClick checks the radio the way a tap would. Gender text
                                // other than male or female leaves both radios unchecked, and
                                // submit then asks for a choice.
                                if (gender.equalsIgnoreCase("male")) {
                                    maleRadio.performClick();
                                } else if (gender.equalsIgnoreCase("female")) {
                                    femaleRadio.performClick();
                                }

                                // dob holds date and time joined by a comma, as getParams sends
                                // it. split(",") gives two parts for a full value and one for a
                                // date alone. For "," alone, which is sent when both fields were
                                // empty, Java's split drops the trailing empty parts and returns
                                // no elements; that is the case that falls back to the
                                // intake_user_dob preference.
                                if (dataObject.has("dob") && !dataObject.isNull("dob")) {
                                    List<String> dateBirthList = Arrays.asList((dataObject.getString("dob")).split(","));
                                    if (dateBirthList.size() > 0) {
                                        dobEditText.setText(dateBirthList.get(0));

                                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy");
                                        Date d = null;
                                        try {
                                            d = formatter.parse(dobEditText.getText().toString());
                                            // A parsed date also moves birthCalendar, so the date
                                            // picker opens on the saved date. A parse failure
                                            // keeps the default calendar and leaves the text shown
                                            // as received.
                                            birthCalendar = Calendar.getInstance();
                                            birthCalendar.setTime(d);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (!prefs.getString("intake_user_dob", "").equalsIgnoreCase("")) {

                                        final DateFormat f = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                        final String strDate1 = new SimpleDateFormat("dd-MMMM-yyyy").format(f.parse(prefs.getString("intake_user_dob", "")));


                                        dobEditText.setText(strDate1);
                                    }

                                    // Only a value with exactly two parts carries a time; a
                                    // date-only value leaves the time field as it was.
                                    if (dateBirthList.size() == 2) {
                                        String timeString = dateBirthList.get(1);
                                        timeOfBirthField.setText(timeString);
                                    }
                                } else {
                                    dobEditText.setText("");
                                }

                                // placeOfBirth is read with getString and no has check, so a
                                // missing key throws JSONException and jumps to the catch,
                                // skipping every step below, dataLoaded included. The text splits
                                // at commas: three or more parts fill city, state and country from
                                // the first three, two parts are taken as city and country, and
                                // one part as the city.
                                List<String> cityStateContryList =
                                        Arrays.asList((dataObject.getString("placeOfBirth")).split(","));
                                if (cityStateContryList.size() > 2) {
                                    birthCityField.setText(cityStateContryList.get(0));
                                    birthStateField.setText(cityStateContryList.get(1));
                                    birthCountryField.setText(cityStateContryList.get(2));
                                } else if (cityStateContryList.size() == 2) {
                                    birthCityField.setText(cityStateContryList.get(0));
                                    birthCountryField.setText(cityStateContryList.get(1));
                                } else if (cityStateContryList.size() == 1) {
                                    birthCityField.setText(cityStateContryList.get(0));
                                }

                                if (dataObject.has("partnername") && !dataObject.isNull("partnername")) {
                                    if (dataObject.getString("partnername").equalsIgnoreCase(""))
                                        partnerNameEditText.setText("");
                                    else
                                        partnerNameEditText.setText(dataObject.getString("partnername"));
                                } else {
                                    partnerNameEditText.setText("");
                                }

                                if (dataObject.has("partnerdob") && !dataObject.isNull("partnerdob")) {
                                    if (!dataObject.getString("partnerdob").equalsIgnoreCase("")) {
                                        partnerDobEditText.setText(dataObject.getString("partnerdob"));

                                        // The partner date uses spaces, e.g. "05 March 1990",
                                        // unlike the user's hyphenated date. It is shown exactly
                                        // as received and only parsed into partnerDobCalendar.
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                                        Date d;
                                        try {
                                            d = formatter.parse(dataObject.getString("partnerdob"));
                                            partnerDobCalendar = Calendar.getInstance();
                                            partnerDobCalendar.setTime(d);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    partnerDobEditText.setText("");
                                }

                                // A missing or empty partner time leaves the field untouched,
                                // while a missing partner name or date is cleared.
                                if (dataObject.has("partnertimeofbirth") && !dataObject.isNull("partnertimeofbirth")) {
                                    if (!dataObject.getString("partnertimeofbirth").equalsIgnoreCase("")) {
                                        birthTimeInput.setText(dataObject.getString("partnertimeofbirth"));
                                    }
                                }

                                // Same comma split as the user place, into the partner fields. A
                                // missing partnerplaceofbirth key also throws into the catch.
                                List<String> cityStateContryList1 =
                                        Arrays.asList((dataObject.getString("partnerplaceofbirth")).split(","));
                                if (cityStateContryList1.size() > 2) {
                                    partnerBirthCityField.setText(cityStateContryList1.get(0));
                                    partnerBirthStateField.setText(cityStateContryList1.get(1));
                                    partnerBirthCountryField.setText(cityStateContryList1.get(2));

                                } else if (cityStateContryList1.size() == 2) {
                                    partnerBirthCityField.setText(cityStateContryList1.get(0));
                                    partnerBirthCountryField.setText(cityStateContryList1.get(1));
                                } else if (cityStateContryList1.size() == 1) {
                                    partnerBirthCityField.setText(cityStateContryList1.get(0));
                                }

                                if (dataObject.has("occupation") && !dataObject.isNull("occupation")) {
                                    occupationField.setText(dataObject.getString("occupation"));
                                }

                                // The server key is spelled maritialStatus. Indexes 1 to 5 must
                                // match the order of maritalStatusOptions built in onCreate. Text
                                // that matches no label leaves the spinner where it is, while
                                // maritalStatus keeps the server text.
                                if (dataObject.has("maritialStatus") && !dataObject.isNull("maritialStatus")) {
                                    maritalStatus = dataObject.getString("maritialStatus");
                                }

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

                                // Indexes 1 to 17 follow concernOptions. Text that matches no
                                // label is treated as a custom topic: it goes into the custom
                                // field and the spinner moves to 17, the position where
                                // onItemSelected shows that field and getParams sends its text.
                                if (dataObject.has("problemarea") && !dataObject.isNull("problemarea")) {
                                    problemArea = dataObject.getString("problemarea");
                                }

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
                                    customProblemField.setText(problemArea);
                                    problemAreaSpinner.setSelection(17);
                                }


                                // How the place is restored depends on the active mode. In the
                                // Places mode the text comes back even without coordinates, but
                                // birthLocation is set only when both coordinates are non-zero, so
                                // a place saved without coordinates must be picked again before
                                // submit passes.
                                if (hasSavedLocation) {

                                    if (dataObject.has("address") && !dataObject.isNull("address")) {
                                        addressField.setText(dataObject.getString("address"));
                                    }
                                    if (dataObject.has("partnerAddress") && !dataObject.isNull("partnerAddress")) {
                                        partnerAddressField.setText(dataObject.getString("partnerAddress"));
                                    }

                                    if (dataObject.has("lat") && !dataObject.isNull("lat") && dataObject.has("lon") && !dataObject.isNull("lon")
                                            && (dataObject.getDouble("lat") != 0) && (dataObject.getDouble("lon") != 0)) {

                                        // birthLocation is assigned after addressField.setText on
                                        // purpose, because the text watcher on that field sets
                                        // birthLocation to null on every change.
                                        birthLocation = new GoogleAddressModel();
                                        birthLocation.setLat(dataObject.getDouble("lat"));
                                        birthLocation.setLon(dataObject.getDouble("lon"));
                                    }


                                    // This loader puts the partner coordinates into
                                    // partnerPlaceBirth. partnerAddressField.setText above has
                                    // already nulled partnerAddress through its watcher.
                                    partnerPlaceBirth = new GoogleAddressModel();
                                    if (dataObject.has("partnerLat") && !dataObject.isNull("partnerLat"))
                                        partnerPlaceBirth.setLat(dataObject.getDouble("partnerLat"));
                                    if (dataObject.has("partnerLon") && !dataObject.isNull("partnerLon"))
                                        partnerPlaceBirth.setLon(dataObject.getDouble("partnerLon"));

                                }
                                else if (atLocationApi) {
                                    // 0 stands for a missing coordinate here, so a place whose
                                    // latitude or longitude is exactly 0 is not restored.
                                    double latitude = 0;
                                    double longitude = 0;

                                    if (dataObject.has("lat") && !dataObject.isNull("lat") && dataObject.has("lon") && !dataObject.isNull("lon")
                                            && (dataObject.getDouble("lat") != 0) && (dataObject.getDouble("lon") != 0)) {
                                        latitude = dataObject.getDouble("lat");
                                        longitude = dataObject.getDouble("lon");

                                    }
                                    // The address is shown only alongside usable coordinates, so
                                    // the text and addressLocation stay in step.
                                    if ((latitude != 0) && (longitude != 0) && dataObject.has("address") && !dataObject.isNull("address")) {
                                        addressAutoCompleteField.setText(dataObject.getString("address"));
                                        addressLocation = new GoogleAddressModel();
                                        addressLocation.setLat(dataObject.getDouble("lat"));
                                        addressLocation.setLon(dataObject.getDouble("lon"));
                                    }

                                    // The same locals are reset and reused for the partner, so a
                                    // partner place is restored only when both partner coordinates
                                    // are non-zero and partnerAddress is present.
                                    latitude = 0;
                                    longitude = 0;

                                    if (dataObject.has("partnerLat") && !dataObject.isNull("partnerLat"))
                                        latitude = dataObject.getDouble("partnerLat");
                                    if (dataObject.has("partnerLon") && !dataObject.isNull("partnerLon"))
                                        longitude = dataObject.getDouble("partnerLon");

                                    if ((latitude != 0) && (longitude != 0) && dataObject.has("partnerAddress") && !dataObject.isNull("partnerAddress")) {
                                        alternatePartnerPlaceView.setText(dataObject.getString("partnerAddress"));
                                        alternatePartnerPlaceModel = new GoogleAddressModel();
                                        alternatePartnerPlaceModel.setLat(dataObject.getDouble("partnerLat"));
                                        alternatePartnerPlaceModel.setLon(dataObject.getDouble("partnerLon"));
                                    }
                                }

                                // dataLoaded is set before loadPrimaryDatums, so the carousels add
                                // the form entry and leave "+" unchecked.
                                dataLoaded = true;
                                loadPrimaryDatums();
                            } else {
                                // After a failed status the carousels are still built, but
                                // dataLoaded stays false, so only the "+" entries start checked.
                                LoaderUtil.hideLoader();
                                loadPrimaryDatums();
                                AppUtils.showToast(CallIntakeFormActivity.this, "Something went wrong");
                            }
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            loadPrimaryDatums();
                            LoaderUtil.hideLoader();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoaderUtil.hideLoader();
                    }
                }
        ) {
            // Volley builds the headers when it sends the request, so they use the token and
            // version stored at that moment.
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", prefs.getLong("id", -1) + "");
                params.put("app_id", AppConstants.APP_ID + "");
                params.put("business_id", AppConstants.BUSINESS_ID + "");
                params.put("version", prefs.getString("app_version", ""));
                return params;
            }
        };
        // 60-second timeout, no retries, default backoff multiplier: a slow response fails once
        // and isn't fetched again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }





    /**
     * Partner time-of-birth field. The partner time picker, the carousels and the intake loads all
     * write into it.
     */
    private EditText birthTimeInput;
    /**
     * Set from the isPO extra. True hides the carousels, the extra fields and the mobile hint.
     * Together with isBookingFlow, it makes the loads show the stored intake_user_dob and lets
     * submit skip the consent sheet.
     */
    private boolean hintHidden;
    private String cachedReportUrl;

    // Fetches the user's saved intake details and fills the form fields with them.
    private void loadIntakeDetails2() {
        // Used instead of loadIntakeDetails when the last recorded activity is Chat. It calls
        // REPORT_URL with type CHAT and sends the TOKEN_KEY preference as Authorization. The field
        // handling matches loadIntakeDetails, except that an empty countrycode falls back to the
        // preference code and the partner coordinates go into partnerAddress.
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        String url = AppConstants.REPORT_URL + "?userId=" + prefs.getLong("id", -1) + "&appVersion=" + AppUtils.getAppVersion(CallIntakeFormActivity.this) + "&appId=" + AppConstants.APP_ID + "&type=CHAT";
        AppUtils.logValue("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.hideLoader();
                try {
                    Log.e("report details", response);
                    JSONObject reportObjectApi = new JSONObject(response);
                    if (reportObjectApi.getString("status").equalsIgnoreCase("success")) {
                        if (hintHidden || isBookingFlow) {
                            if (!prefs.getString("intake_user_dob", "").equalsIgnoreCase("")) {
                                DateFormat inputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                DateFormat outputFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                                Date dateValue = inputFormat.parse(prefs.getString("intake_user_dob", ""));
                                dobEditText.setText(outputFormat.format(dateValue));
                            }
                        }
                        // Preference values are written first; the server data below overrides
                        // them field by field.
                        firstNameField.setText(prefs.getString("user_name", ""));
                        lastNameField.setText(prefs.getString("user_last_name", ""));
                        try {
                            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code", "+91")));
                        } catch (NumberFormatException ignored) {
                        }
                        // As in the other loader, isAccessPermissionGiven is read from the top
                        // level beside status, and a missing value gives -1.
                        if (reportObjectApi.has("isAccessPermissionGiven") && !reportObjectApi.isNull("isAccessPermissionGiven")) {
                            if (reportObjectApi.getBoolean("isAccessPermissionGiven")) {
                                accessPermission = 1;
                            } else {
                                accessPermission = 0;
                            }
                        } else {
                            accessPermission = -1;
                        }
                        mobileInput.setText(prefs.getString("verified_number", ""));
                        JSONObject dataObject = new JSONObject(reportObjectApi.getString("data"));
                        if (dataObject.has("name") && !dataObject.isNull("name")) {
                            if (dataObject.getString("name").equalsIgnoreCase(""))
                                firstNameField.setText(prefs.getString("user_name", ""));
                            else
                                firstNameField.setText(dataObject.getString("name"));
                        } else {
                            if (prefs.getString("user_name", "").equalsIgnoreCase("user"))
                                firstNameField.setText("");
                            else
                                firstNameField.setText(prefs.getString("user_name", ""));
                        }
                        if (dataObject.has("lastName") && !dataObject.isNull("lastName")) {
                            if (dataObject.getString("lastName").equalsIgnoreCase(""))
                                lastNameField.setText(prefs.getString("user_last_name", ""));
                            else
                                lastNameField.setText(dataObject.getString("lastName"));
                        } else {
                            lastNameField.setText("");
                        }
                        // Here an empty countrycode takes the verified_ncounty_code preference,
                        // default "+91", which parseInt turns into 91.
                        if (dataObject.has("countrycode") && !dataObject.isNull("countrycode")) {
                            if (dataObject.getString("countrycode").equalsIgnoreCase("")) {
                                try {
                                    countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code", "+91")));
                                } catch (NumberFormatException ignored1) {
                                }
                            } else {
                                if (timeZoneId.equalsIgnoreCase("Asia/Calcutta")) {
                                    countryCodePicker.setCountryForPhoneCode(91);
                                } else {
                                    try {
                                        countryCodePicker.setCountryForPhoneCode(Integer.parseInt(dataObject.getString("countrycode")));
                                    } catch (NumberFormatException ignored2) {
                                    }
                                }
                            }
                        } else {
                            try {
                                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code", "+91")));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        if (dataObject.has("mobile") && !dataObject.isNull("mobile")) {
                            if (dataObject.getString("mobile").equalsIgnoreCase(""))
                                mobileInput.setText(prefs.getString("verified_number", ""));
                            else
                                mobileInput.setText(dataObject.getString("mobile"));
                        } else {
                            mobileInput.setText(prefs.getString("verified_number", ""));
                        }
                        if (dataObject.has("gender") && !dataObject.isNull("gender"))
                            gender = dataObject.getString("gender");
                        else
                            gender = "";
                        if (dataObject.has("isUserBelowEighteen") && !dataObject.isNull("isUserBelowEighteen"))
                            isBelowEighteen = dataObject.getBoolean("isUserBelowEighteen");
                        if (gender.equalsIgnoreCase("male"))
                            maleRadio.performClick();
                        else if (gender.equalsIgnoreCase("female"))
                            femaleRadio.performClick();
                        if (dataObject.has("tzOffSet") && !dataObject.isNull("tzOffSet")) {
                            timeZoneOffset = dataObject.getDouble("tzOffSet");
                        }
                        // Same comma split as the CALLING loader: two parts fill date and time,
                        // and "," alone gives no parts and falls back to the intake_user_dob
                        // preference.
                        if (dataObject.has("dob") && !dataObject.isNull("dob")) {
                            List<String> dobItems = Arrays.asList(dataObject.getString("dob").split(","));
                            if (dobItems.size() > 0) {
                                dobEditText.setText(dobItems.get(0));
                                DateFormat inputFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                                try {
                                    Date dateValue = inputFormat.parse(dobEditText.getText().toString());
                                    birthCalendar = Calendar.getInstance();
                                    birthCalendar.setTime(dateValue);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (!prefs.getString("intake_user_dob", "").equalsIgnoreCase("")) {
                                    DateFormat inputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                    DateFormat outputFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                                    Date dateValue = inputFormat.parse(prefs.getString("intake_user_dob", ""));
                                    dobEditText.setText(outputFormat.format(dateValue));
                                }
                            }
                            if (dobItems.size() == 2) {
                                timeOfBirthField.setText(dobItems.get(1));
                            }
                        } else {
                            dobEditText.setText("");
                        }
                        // A missing placeOfBirth throws JSONException here, so the fields below
                        // stay unfilled and dataLoaded stays false; the catch still builds the
                        // carousels.
                        List<String> placeOfBirthItems = Arrays.asList(dataObject.getString("placeOfBirth").split(","));
                        if (placeOfBirthItems.size() > 2) {
                            birthCityField.setText(placeOfBirthItems.get(0));
                            birthStateField.setText(placeOfBirthItems.get(1));
                            birthCountryField.setText(placeOfBirthItems.get(2));
                        } else if (placeOfBirthItems.size() == 2) {
                            birthCityField.setText(placeOfBirthItems.get(0));
                            birthCountryField.setText(placeOfBirthItems.get(1));
                        } else if (placeOfBirthItems.size() == 1) {
                            birthCityField.setText(placeOfBirthItems.get(0));
                        }
                        if (dataObject.has("partnername") && !dataObject.isNull("partnername")) {
                            if (dataObject.getString("partnername").equalsIgnoreCase("")) {
                                partnerNameEditText.setText("");
                            } else {
                                partnerNameEditText.setText(dataObject.getString("partnername"));
                            }
                        } else {
                            partnerNameEditText.setText("");
                        }
                        if (dataObject.has("partnerdob") && !dataObject.isNull("partnerdob")) {
                            if (!dataObject.getString("partnerdob").equalsIgnoreCase("")) {
                                partnerDobEditText.setText(dataObject.getString("partnerdob"));
                                DateFormat inputFormat = new SimpleDateFormat("dd MMMM yyyy");
                                try {
                                    Date dateValue = inputFormat.parse(dataObject.getString("partnerdob"));
                                    partnerDobCalendar = Calendar.getInstance();
                                    partnerDobCalendar.setTime(dateValue);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            partnerDobEditText.setText("");
                        }
                        if (dataObject.has("partnertimeofbirth") && !dataObject.isNull("partnertimeofbirth")) {
                            if (!dataObject.getString("partnertimeofbirth").equalsIgnoreCase(""))
                                birthTimeInput.setText(dataObject.getString("partnertimeofbirth"));
                        }
                        List<String> partnerPlaceOfBirthItems = Arrays.asList(dataObject.getString("partnerplaceofbirth").split(","));
                        if (partnerPlaceOfBirthItems.size() > 2) {
                            partnerBirthCityField.setText(partnerPlaceOfBirthItems.get(0));
                            partnerBirthStateField.setText(partnerPlaceOfBirthItems.get(1));
                            partnerBirthCountryField.setText(partnerPlaceOfBirthItems.get(2));
                        } else if (partnerPlaceOfBirthItems.size() == 2) {
                            partnerBirthCityField.setText(partnerPlaceOfBirthItems.get(0));
                            partnerBirthCountryField.setText(partnerPlaceOfBirthItems.get(1));
                        } else if (partnerPlaceOfBirthItems.size() == 1) {
                            partnerBirthCityField.setText(partnerPlaceOfBirthItems.get(0));
                        }
                        if (dataObject.has("occupation") && !dataObject.isNull("occupation")) {
                            occupationField.setText(dataObject.getString("occupation"));
                        }
                        if (dataObject.has("maritialStatus") && !dataObject.isNull("maritialStatus"))
                            maritalStatus = dataObject.getString("maritialStatus");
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
                        if (dataObject.has("problemarea") && !dataObject.isNull("problemarea"))
                            problemArea = dataObject.getString("problemarea");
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
                            customProblemField.setText(problemArea);
                            problemAreaSpinner.setSelection(17);
                        }
                        if (hasSavedLocation) {
                            if (dataObject.has("address") && !dataObject.isNull("address")) {
                                addressField.setText(dataObject.getString("address"));
                            }
                            if (dataObject.has("partnerAddress") && !dataObject.isNull("partnerAddress")) {
                                partnerAddressField.setText(dataObject.getString("partnerAddress"));
                            }
                            if (dataObject.has("lat") && !dataObject.isNull("lat") && dataObject.has("lon") && !dataObject.isNull("lon")) {
                                if ((dataObject.getDouble("lat") != 0) && (dataObject.getDouble("lon") != 0)) {
                                    birthLocation = new GoogleAddressModel();
                                    birthLocation.setLat(dataObject.getDouble("lat"));
                                    birthLocation.setLon(dataObject.getDouble("lon"));
                                }
                            }
                            // partnerAddressField.setText above has already nulled partnerAddress
                            // through its watcher, so a fresh model is made after it and filled
                            // with whichever partner coordinates are present.
                            partnerAddress = new GoogleAddressModel();
                            if (dataObject.has("partnerLat") && !dataObject.isNull("partnerLat")) {
                                partnerAddress.setLat(dataObject.getDouble("partnerLat"));
                            }
                            if (dataObject.has("partnerLon") && !dataObject.isNull("partnerLon")) {
                                partnerAddress.setLon(dataObject.getDouble("partnerLon"));
                            }
                        } else {
                            // In the search-screen mode, text and model are restored together and
                            // only when both coordinates are non-zero, first for the user and then
                            // for the partner.
                            if (atLocationApi) {
                                double birthLat = 0;
                                double birthLong = 0;
                                if (dataObject.has("lat") && !dataObject.isNull("lat") && dataObject.has("lon") && !dataObject.isNull("lon") && dataObject.getDouble("lat") != 0 && dataObject.getDouble("lon") != 0) {
                                    birthLat = dataObject.getDouble("lat");
                                    birthLong = dataObject.getDouble("lon");
                                }
                                if (birthLat != 0 && birthLong != 0 && dataObject.has("address") && !dataObject.isNull("address")) {
                                    addressAutoCompleteField.setText(dataObject.getString("address"));
                                    addressLocation = new GoogleAddressModel();
                                    addressLocation.setLat(dataObject.getDouble("lat"));
                                    addressLocation.setLon(dataObject.getDouble("lon"));
                                }
                                double partnerLatitude = 0;
                                double partnerLongitude = 0;
                                if (dataObject.has("partnerLat") && !dataObject.isNull("partnerLat")) {
                                    partnerLatitude = dataObject.getDouble("partnerLat");
                                }
                                if (dataObject.has("partnerLon") && !dataObject.isNull("partnerLon")) {
                                    partnerLongitude = dataObject.getDouble("partnerLon");
                                }
                                if (partnerLatitude != 0 && partnerLongitude != 0 && dataObject.has("partnerAddress") && !dataObject.isNull("partnerAddress")) {
                                    alternatePartnerPlaceView.setText(dataObject.getString("partnerAddress"));
                                    alternatePartnerPlaceModel = new GoogleAddressModel();
                                    alternatePartnerPlaceModel.setLat(dataObject.getDouble("partnerLat"));
                                    alternatePartnerPlaceModel.setLon(dataObject.getDouble("partnerLon"));
                                }
                            }
                        }
                        dataLoaded = true;
                        loadPrimaryDatums();
                    } else {
                        loadPrimaryDatums();
                        LoaderUtil.hideLoader();
                        AppUtils.showToast(CallIntakeFormActivity.this, "Something went wrong");
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    loadPrimaryDatums();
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        // 60-second timeout and no retries; the float 1 is the backoff multiplier, which has no
        // effect when retries is 0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, (float) 1));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }




    private RecyclerView recentlySearchedPartnerRecycler;

    /**
     * Its checked state decides whether submit sends the partner params in full or as empty
     * strings, and whether the partner form and partner carousel are shown.
     */
    private CheckBox partnerCheckBox;

    /**
     * Read in onCreate and set to "" if that fails. It is sent as deviceId in the country check.
     */
    private String androidId;

    /**
     * Builds the user carousel and, through loadSecondaryDatums, the partner carousel; it runs
     * when an intake load ends. In the restricted flows, or while isFormLocked is false, it hides
     * both carousel rows and adds nothing. Otherwise it adds the local entries first, so they come
     * before the server entries the subscription appends.
     */
    private void loadPrimaryDatums() {

        if (hintHidden || isBookingFlow || !isFormLocked) {
            manualLocationLayout.setVisibility(View.GONE);
            checkboxDependentLayout.setVisibility(View.GONE);

            return;
        }

        // "+" entry at the head of the list for adding a new profile
        Datum empty = new Datum();
        empty.setName("+");
        empty.setId(-1L);

        // With no loaded data, "+" starts selected. Otherwise the entry from saveKundliEntry,
        // which is created checked, is the selected one.
        if (!dataLoaded) empty.setChecked(true);
        primaryDatums.add(empty);

        // Only the two trailing booleans differ from the request in loadSecondaryDatums (true,
        // false here and false, true there), which is how the two carousels get different lists
        // from the same endpoint.
        Observable<KundliSortedListResponse> primaryObs = apiService.getKundliList(prefs.getString(AppConstants.USER_TOKEN_KEY, ""), userId + "", userId + "", 0, 20, 0L, true, false);

        // Added right after "+", so the local form entry sits at index 1, before any saved entry.
        if (dataLoaded) saveKundliEntry();

        manualLocationLayout.setVisibility(View.VISIBLE);

        if (partnerCheckBox.isChecked()) checkboxDependentLayout.setVisibility(View.VISIBLE);
        else checkboxDependentLayout.setVisibility(View.GONE);

        // The partner list is requested before this subscription starts. The two requests run in
        // parallel, and each response updates only its own list and adapter.
        loadSecondaryDatums();

        // The request runs on the io scheduler and results arrive on the main thread, where the
        // adapter and views may be changed. The disposable joins disposables, so onDestroy stops
        // it.
        disposables.add(primaryObs
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<KundliSortedListResponse>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onNext(@NonNull KundliSortedListResponse listResponse) {
                        if (listResponse.getStatus().equalsIgnoreCase("success")) {
                            // primaryDatums already holds "+" at this point, so the size test
                            // passes whenever data is non-null, and the row is shown even when the
                            // server returns no entries.
                            if (listResponse.getData() != null && (listResponse.getData().size() > 0 || primaryDatums.size() > 0)) {
                                for (int i = 0; i < listResponse.getData().size(); i++) {
                                    // Marks the entry whose id equals the response's selected id.
                                    // Server entries are appended after the local ones, and the
                                    // whole list is redrawn.
                                    boolean isChecked = listResponse.getSelectedId() == (listResponse.getData().get(i).getId());
                                    Datum datum = new Datum(listResponse.getData().get(i).getCreationTime(),
                                            listResponse.getData().get(i).getYear(),
                                            listResponse.getData().get(i).getLon(),
                                            listResponse.getData().get(i).getGender(),
                                            listResponse.getData().get(i).getUpdationTime(),
                                            listResponse.getData().get(i).getUserId(),
                                            listResponse.getData().get(i).getMin(),
                                            listResponse.getData().get(i).getMonth(),
                                            listResponse.getData().get(i).getHour(),
                                            listResponse.getData().get(i).getName(),
                                            listResponse.getData().get(i).getId(),
                                            listResponse.getData().get(i).getPlace(),
                                            listResponse.getData().get(i).getTzone(),
                                            listResponse.getData().get(i).getDay(),
                                            listResponse.getData().get(i).getLat(),
                                            isChecked);
                                    primaryDatums.add(datum);
                                }
                                listAdapter.notifyDataSetChanged();
                                kundliRecyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (listResponse.getReason() != null)
                                Toast.makeText(CallIntakeFormActivity.this, listResponse.getReason(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Errors are dropped. In that case this method never makes kundliRecyclerView
                    // visible, and the list keeps only its local entries.
                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Same flow as loadPrimaryDatums for the partner list: a "+" entry first, then server entries
     * appended to kundliList on success. The partner carousel row follows the partner checkbox
     * state at the moment this runs.
     */
    private void loadSecondaryDatums() {

        Observable<KundliSortedListResponse> secondaryObs = apiService.getKundliList(prefs.getString(AppConstants.USER_TOKEN_KEY, ""), userId + "", userId + "", 0, 20, 0L, false, true);

        Datum empty = new Datum();
        empty.setName("+");
        empty.setId(-1L);

        if (!dataLoaded) empty.setChecked(true);
        kundliList.add(empty);

        if (partnerCheckBox.isChecked()) checkboxDependentLayout.setVisibility(View.VISIBLE);
        else checkboxDependentLayout.setVisibility(View.GONE);

        disposables.add(secondaryObs
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<KundliSortedListResponse>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onNext(@NonNull KundliSortedListResponse listResponse) {
                        if (listResponse.getStatus().equalsIgnoreCase("success")) {
                            if (listResponse.getData() != null && (listResponse.getData().size() > 0 || kundliList.size() > 0)) {
                                for (int i = 0; i < listResponse.getData().size(); i++) {
                                    boolean isChecked = listResponse.getSelectedId() == (listResponse.getData().get(i).getId());
                                    Datum datum = new Datum(listResponse.getData().get(i).getCreationTime(),
                                            listResponse.getData().get(i).getYear(),
                                            listResponse.getData().get(i).getLon(),
                                            listResponse.getData().get(i).getGender(),
                                            listResponse.getData().get(i).getUpdationTime(),
                                            listResponse.getData().get(i).getUserId(),
                                            listResponse.getData().get(i).getMin(),
                                            listResponse.getData().get(i).getMonth(),
                                            listResponse.getData().get(i).getHour(),
                                            listResponse.getData().get(i).getName(),
                                            listResponse.getData().get(i).getId(),
                                            listResponse.getData().get(i).getPlace(),
                                            listResponse.getData().get(i).getTzone(),
                                            listResponse.getData().get(i).getDay(),
                                            listResponse.getData().get(i).getLat(),
                                            isChecked);
                                    kundliList.add(datum);
                                }
                                kundliAdapter.notifyDataSetChanged();
                                recentlySearchedPartnerRecycler.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (listResponse.getReason() != null)
                                Toast.makeText(CallIntakeFormActivity.this, listResponse.getReason(), Toast.LENGTH_SHORT).show();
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
     * Looks up one Google Places prediction through the Place Details web service, asking only for
     * address components and geometry. City, state, country and coordinates go into a new
     * birthLocation when isPartner is false, or a new partnerAddress when it is true. A Volley
     * error leaves the model as the item click set it, null; a JSON error leaves the new, partly
     * filled model.
     */
    private void fetchPlaceDetails(String id, Boolean isPartner) {
        StringBuilder stringBuilder_1 = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json")
                .append("?key=" + googleApiKey)
                .append("&placeid=" + id)
                .append("&fields=address_components,geometry");

        URL placeDetailsURL = null;

        try {
            placeDetailsURL = new URL(stringBuilder_1.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        StringRequest request = new StringRequest(Request.Method.GET, placeDetailsURL.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!AppConstants.IS_PRODUCTION)
                    Log.e("response", response);
                try {
                    // A new model is made for each response, so values from a previously chosen
                    // place never mix with this one.
                    if (!isPartner) birthLocation = new GoogleAddressModel();
                    else partnerAddress = new GoogleAddressModel();

                    JSONObject jsonObject = new JSONObject(response).getJSONObject("result");
                    JSONArray addressArray = jsonObject.getJSONArray("address_components");
                    for (int i = 0; i < addressArray.length(); i++) {
                        JSONObject obj = addressArray.getJSONObject(i);
                        // Only the first entry of each component's types array is compared, so a
                        // component typed ["locality", "political"] counts as locality. The city
                        // uses short_name; state and country use long_name.
                        if (obj.getJSONArray("types").getString(0).equalsIgnoreCase("locality")) {
                            if (!isPartner)
                                birthLocation.setCity(obj.getString("short_name"));
                            else partnerAddress.setCity(obj.getString("short_name"));
                        }

                        if (obj.getJSONArray("types").getString(0).equalsIgnoreCase("administrative_area_level_1")) {
                            if (!isPartner)
                                birthLocation.setState(obj.getString("long_name"));
                            else partnerAddress.setState(obj.getString("long_name"));
                        }

                        if (obj.getJSONArray("types").getString(0).equalsIgnoreCase("country")) {
                            if (!isPartner)
                                birthLocation.setCountry(obj.getString("long_name"));
                            else partnerAddress.setCountry(obj.getString("long_name"));
                        }
                    }

                    // Coordinates come from geometry.location, whose keys are lat and lng.
                    JSONObject locJson = jsonObject.getJSONObject("geometry").getJSONObject("location");
                    if (!isPartner) {
                        birthLocation.setLat(locJson.getDouble("lat"));
                        birthLocation.setLon(locJson.getDouble("lng"));
                    } else {
                        partnerAddress.setLat(locJson.getDouble("lat"));
                        partnerAddress.setLon(locJson.getDouble("lng"));
                    }

                    // Both blocks run for every response. A partner lookup also rewrites the user
                    // city, state and country fields from birthLocation when it is set, and a user
                    // lookup rewrites the partner fields from partnerAddress.
                    if (birthLocation != null) {
                        birthCityField.setText(birthLocation.getCity());
                        birthStateField.setText(birthLocation.getState());
                        birthCountryField.setText(birthLocation.getCountry());
                    }

                    if (partnerAddress != null) {
                        partnerBirthCityField.setText(partnerAddress.getCity());
                        partnerBirthStateField.setText(partnerAddress.getState());
                        partnerBirthCountryField.setText(partnerAddress.getCountry());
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
            // This request sends no Authorization header; the Places key travels in the URL.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Loads the stored consultant permissions once, from onCreate. Each non-null value replaces
     * its field, so a missing one keeps the allowed default. The values are read later, when the
     * consent sheet opens or when fetchIntakePermissions(false) sends them back.
     */
    private void fetchIntakePermissions() {

        permissionsObservable = apiService.getIntakePermissions(String.valueOf(
                        prefs.getLong("id", -1)),
                prefs.getString(AppConstants.USER_TOKEN_KEY, ""),
                AppConstants.APP_ID,
                AppConstants.BUSINESS_ID
        );

        disposables.add(permissionsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<IntakePermissons>() {
                    @Override
                    public void onNext(IntakePermissons intakePermissions) {
                        Log.e("checkcounnt", new Gson().toJson(intakePermissions));
                        if (intakePermissions.getStatus().equalsIgnoreCase("success")) {
                            if (intakePermissions.getData() != null) {
                                if (intakePermissions.getData().getAccessPermissionGivenByUser() != null)
                                    accessPermissionGivenByUser = intakePermissions.getData().getAccessPermissionGivenByUser();

                                // The snip permission is kept in isPremium, the field the sheet's
                                // backIcon toggle flips.
                                if (intakePermissions.getData().getIsSnipAllowedToConsultant() != null)
                                    isPremium = intakePermissions.getData().getIsSnipAllowedToConsultant();

                                if (intakePermissions.getData().getCallRecordingAccessToConsultant() != null)
                                    callRecordingAccessToConsultant = intakePermissions.getData().getCallRecordingAccessToConsultant();

                                if (intakePermissions.getData().getChatVisibilityAllowedToConsultant() != null)
                                    chatVisibilityAllowedToConsultant = intakePermissions.getData().getChatVisibilityAllowedToConsultant();

                                if (intakePermissions.getData().getImageDownloadAllowedToConsultant() != null)
                                    imageDownloadAllowedToConsultant = intakePermissions.getData().getImageDownloadAllowedToConsultant();
                            }
                        } else {
                            if (intakePermissions.getReason() != null)
                                Toast.makeText(CallIntakeFormActivity.this, intakePermissions.getReason(), Toast.LENGTH_SHORT).show();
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


    /*
     * Intake form shown before a call starts. It collects the user's birth details, and optionally a
     * partner's, then posts a call request and hands off to FreeChatAstrologerlistActivity once the server
     * reports success.
     */
    private TextView submitButton, birthDateText, birthTimeText, occupationTextView;
    /**
     * Consultant from the astrologer_details extra, null without it. connectCall then uses the
     * suggested-call request, and the submit label falls back to a generic text.
     */
    private Astrologer astrologer;
    private String getListParam = "";
    /**
     * Last position checked in the user carousel; onItemChecked uses it only to decide the scroll
     * step.
     */
    private int attemptCount;

    /**
     * Id returned by submitIntakeForm. Every call request sends it as callIntakeFormId, so
     * connectCall must not run before it is set.
     */
    private long callIntakeFormId;

    /**
     * Finds and configures the form views. onCreate calls it only after timeZoneId, the problem
     * spinner, the place fields and the place layouts exist, since this method reads or changes
     * all of them. It also picks which place inputs are visible from the mode flags and seeds the
     * Places-mode models from stored preferences.
     */
    private void setupViews() {

        // Starts the request that sets autoUpdate. The answer arrives later, so numbers typed
        // before then aren't checked automatically.
        fetchFirebaseStatus();
        /**
         * Form fields
         */
        dobEditText = (EditText) findViewById(R.id.dobET);

        ageInput = (EditText) findViewById(R.id.commentET);
        charCountView = (TextView) findViewById(R.id.comment_count);
        commentHeadingTextView = (TextView) findViewById(R.id.comment_heading);
        // Both branches hide the same three comment views, so the comment box and its counter stay
        // hidden whatever isSpecialOffer is.
        if (isSpecialOffer) {
            commentHeadingTextView.setVisibility(View.GONE);
            ageInput.setVisibility(View.GONE);
            charCountView.setVisibility(View.GONE);

        } else {
            commentHeadingTextView.setVisibility(View.GONE);
            ageInput.setVisibility(View.GONE);
            charCountView.setVisibility(View.GONE);
        }

        timeOfBirthField = (EditText) findViewById(R.id.TimeBirthET);
        birthCityField = (EditText) findViewById(R.id.city_name);
        birthStateField = (EditText) findViewById(R.id.state_name);
        birthCountryField = (EditText) findViewById(R.id.country_name);
        firstNameField = (EditText) findViewById(R.id.nameET);
        lastNameField = (EditText) findViewById(R.id.lastnameET);
        mobileInput = (EditText) findViewById(R.id.phoneET);
        errorText = (TextView) findViewById(R.id.lastname_TV);
        concernTextView = (TextView) findViewById(R.id.tvConsern);
        dateErrorView = (TextView) findViewById(R.id.nameTV);
        birthDateText = (TextView) findViewById(R.id.maritalTV);
        birthTimeText = (TextView) findViewById(R.id.matitalLine);
        occupationTextView = (TextView) findViewById(R.id.occupationTV);
        placeLabel = (TextView) findViewById(R.id.tocTV);
        bottomLayout = (LinearLayout) findViewById(R.id.phoneNumberLL);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.country_code_picker);
        // On an Asia/Calcutta device the country code can't be changed; elsewhere the user can
        // pick it.
        if (timeZoneId.equalsIgnoreCase("Asia/Calcutta")) {
            countryCodePicker.showArrow(false);
            countryCodePicker.setCcpClickable(false);
        }else {
            countryCodePicker.setCcpClickable(true);
            countryCodePicker.showArrow(true);
        }
        // Reads the starting code with its plus sign, so countryCode is set even if the user never
        // touches the picker.
        countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();

        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            }

        });
        dobEditText.setOnClickListener(this);
        timeOfBirthField.setOnClickListener(this);

        /**
         * Partner details form
         */
        partnerNameEditText = (EditText) findViewById(R.id.partneNnameET);
        partnerDobEditText = (EditText) findViewById(R.id.pdobET);
        birthTimeInput = (EditText) findViewById(R.id.pTimeBirthET);
        partnerBirthCityField = (EditText) findViewById(R.id.pcity_name);
        partnerBirthStateField = (EditText) findViewById(R.id.pstate_name);
        partnerBirthCountryField = (EditText) findViewById(R.id.pcountry_name);
        partnerDobEditText.setOnClickListener(this);
        birthTimeInput.setOnClickListener(this);

        containerLayout = (LinearLayout) findViewById(R.id.partner_details_option);

        partnerCheckBox = (CheckBox) findViewById(R.id.partner_details_checkbox);
        partnerCheckBox.setOnClickListener(this);
        ageInput.addTextChangedListener(this);
        infoIcon = (ImageView) findViewById(R.id.message_iv);
        infoIcon.setVisibility(View.GONE);
        infoIcon.setOnClickListener(this);
        calendarIcon = (ImageView) findViewById(R.id.notification_iv);
        calendarIcon.setVisibility(View.GONE);
        calendarIcon.setOnClickListener(this);
        // The counter shows the typed length out of 140; onTextChanged updates it.
        charCountView.setText("0/140");

        calendar = Calendar.getInstance();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        stepText = (TextView) findViewById(R.id.toolbarTV);

        submitButton = (TextView) findViewById(R.id.registrationBtn);
        submitButton.setOnClickListener(this);

        if (isBookingFlow) {
            stepText.setText(getResources().getString(R.string.enter_your_detail_intake));
            submitButton.setText(getResources().getString(R.string.start_call));
        } else {
            if (callType.equalsIgnoreCase("VIDEO_CALL")) {
                stepText.setText(getResources().getString(R.string.enter_your_detail_intake));
                // The video label calls astrologer.getName() directly, so this branch expects an
                // astrologer_details extra; the normal branch falls back to a generic label when
                // astrologer is null.
                String videoCall = getResources().getString(R.string.start_call_vide_with) + astrologer.getName();
                submitButton.setText(videoCall);
            } else {
                String start_call_with = astrologer == null ? getResources().getString(R.string.start_call) : getResources().getString(R.string.start_call_with) + astrologer.getName();
                submitButton.setText(start_call_with);
                stepText.setText(getResources().getString(R.string.enter_your_detail_intake));
            }
        }

        genderGroup = (RadioGroup) findViewById(R.id.radioSex);
        kundliLayout = (LinearLayout) findViewById(R.id.partner_details_ll);
        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        maleRadio.setOnClickListener(this);
        femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        femaleRadio.setOnClickListener(this);
        occupationField = (EditText) findViewById(R.id.occupationET);

        // The marital spinner shows maritalStatusOptions, which onCreate fills before calling this
        // method; onItemSelected turns the chosen position into maritalStatus.
        maritalStatusSpinner = (Spinner) findViewById(R.id.marital_spinner);
        maritalStatusSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> maritalAdapter = new ArrayAdapter<>(
                this,
                R.layout.simple_spinner_item,
                maritalStatusOptions
        );
        maritalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maritalStatusSpinner.setAdapter(maritalAdapter);

        // Decide which input method to show
        if (hasSavedLocation) {
            // Show autocomplete
            addressField.setVisibility(View.VISIBLE);
            addressAutoCompleteField.setVisibility(View.GONE);
            birthCityLayout.setVisibility(View.GONE);
            birthStateLayout.setVisibility(View.GONE);
            birthCountryLayout.setVisibility(View.GONE);
        } else {
            if (atLocationApi) {
                // Show the second autocomplete instead of the first one and the individual fields
                addressField.setVisibility(View.GONE);
                birthCityLayout.setVisibility(View.GONE);
                birthStateLayout.setVisibility(View.GONE);
                birthCountryLayout.setVisibility(View.GONE);
                addressAutoCompleteField.setVisibility(View.VISIBLE);
            } else {

                // Show individual fields
                addressAutoCompleteField.setVisibility(View.GONE);
                addressField.setVisibility(View.GONE);
                birthCityLayout.setVisibility(View.VISIBLE);
                birthStateLayout.setVisibility(View.VISIBLE);
                birthCountryLayout.setVisibility(View.VISIBLE);
            }
        }

        // In the Places mode, birthLocation is built from whatever the city, state and country
        // fields hold now, then from the USER_POB_LAT and USER_POB_LON preferences. A model is
        // created only when at least one of these values is present.
        if(hasSavedLocation && !birthCityField.getText().toString().trim().isEmpty()){
            birthLocation = new GoogleAddressModel();
            birthLocation.setCity(birthCityField.getText().toString().trim());
        }
        if(hasSavedLocation && !birthStateField.getText().toString().trim().isEmpty()){
            if(birthLocation == null)
                birthLocation = new GoogleAddressModel();
            birthLocation.setState(birthStateField.getText().toString().trim());
        }
        if(hasSavedLocation && !birthCountryField.getText().toString().trim().isEmpty()){
            if(birthLocation == null)
                birthLocation = new GoogleAddressModel();
            birthLocation.setCountry(birthCountryField.getText().toString().trim());
        }
        if(hasSavedLocation){
            // A null, blank or "null" preference reads as 0.0, and 0.0 counts as missing, so no
            // latitude is set; a stored "18.5" sets lat 18.5.
            String latS = prefs.getString("USER_POB_LAT","0.0");
            if (latS == null || latS.trim().isEmpty() || latS.trim().equalsIgnoreCase("null"))
                latS = "0.0";

            if(Double.parseDouble(latS) != 0.0){
                if(birthLocation == null)
                    birthLocation = new GoogleAddressModel();
                birthLocation.setLat(Double.parseDouble(latS));
            }

            String lonS = prefs.getString("USER_POB_LON","0.0");
            if (lonS == null || lonS.trim().isEmpty() || lonS.trim().equalsIgnoreCase("null"))
                lonS = "0.0";

            if(Double.parseDouble(lonS) != 0.0){
                if(birthLocation == null)
                    birthLocation = new GoogleAddressModel();
                birthLocation.setLon(Double.parseDouble(lonS));
            }
        }




        // The partner model is seeded the same way, from the partner fields and the
        // USER_PARTNER_POB_LAT and USER_PARTNER_POB_LON preferences.
        if(hasSavedLocation && !partnerBirthCityField.getText().toString().trim().isEmpty()){
            partnerAddress = new GoogleAddressModel();
            partnerAddress.setCity(partnerBirthCityField.getText().toString().trim());
        }
        if(hasSavedLocation && !partnerBirthStateField.getText().toString().trim().isEmpty()){
            if(partnerAddress == null)
                partnerAddress = new GoogleAddressModel();
            partnerAddress.setState(partnerBirthStateField.getText().toString().trim());
        }
        if(hasSavedLocation && !partnerBirthCountryField.getText().toString().trim().isEmpty()){
            if(partnerAddress == null)
                partnerAddress = new GoogleAddressModel();
            partnerAddress.setCountry(partnerBirthCountryField.getText().toString().trim());
        }
        if(hasSavedLocation){
            String latS = prefs.getString("USER_PARTNER_POB_LAT","0.0");
            if (latS == null || latS.trim().isEmpty() || latS.trim().equalsIgnoreCase("null"))
                latS = "0.0";

            if(Double.parseDouble(latS) != 0.0){
                if(partnerAddress == null)
                    partnerAddress = new GoogleAddressModel();
                partnerAddress.setLat(Double.parseDouble(latS));
            }

            String lonS = prefs.getString("USER_PARTNER_POB_LON","0.0");
            if (lonS == null || lonS.trim().isEmpty() || lonS.trim().equalsIgnoreCase("null"))
                lonS = "0.0";

            if(Double.parseDouble(lonS) != 0.0){
                if(partnerAddress == null)
                    partnerAddress = new GoogleAddressModel();
                partnerAddress.setLon(Double.parseDouble(lonS));
            }
        }


        // The restricted flows hide marital status, occupation, topic, last name and the phone
        // row, leaving a shorter form with a different name heading.
        if (hintHidden || isBookingFlow) {
            maritalStatusSpinner.setVisibility(View.GONE);
            occupationField.setVisibility(View.GONE);
            problemAreaSpinner.setVisibility(View.GONE);
            birthDateText.setVisibility(View.GONE);
            birthTimeText.setVisibility(View.GONE);
            occupationTextView.setVisibility(View.GONE);
            placeLabel.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            lastNameField.setVisibility(View.GONE);
            concernTextView.setVisibility(View.GONE);
            dateErrorView.setText(getResources().getString(R.string.name_address));
        }
    }
    /**
     * Asks the server whether automatic phone checks are on and stores the answer in autoUpdate. A
     * failed status or a missing flag sets it false. A network or JSON error leaves the previous
     * value, which is false at start.
     */
    private void fetchFirebaseStatus() {
        String query = AppConstants.FIREBASE_STATUS_URL;
        AppUtils.logValue("url", query);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                query.trim(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.logMessage("FIREBASE response " + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("status").equalsIgnoreCase("success")) {
                        if(jsonObj.has("isFirebaseActive") && !jsonObj.isNull("isFirebaseActive")){
                            autoUpdate = jsonObj.getBoolean("isFirebaseActive");
                        }else {
                            autoUpdate = false;
                        }
                    }else {
                        autoUpdate = false;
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", "" + AppConstants.APP_ID);
                params.put("business_id", "" + AppConstants.BUSINESS_ID);
                params.put("version", prefs.getString("app_version", ""));
                return params;
            }

        };
        int socketTimeout = 60000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(retryPolicy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts the call request for the chosen astrologer, with every value in the query string. A
     * callRequestType of "VIDEO_CALL" gives callType VIDEO_CALL and anything else gives NORMAL,
     * unless a fixed session id is set, which forces FIXED. Needs astrologer and callIntakeFormId
     * set. On success it opens the call list screen and logs start events.
     */
    private void submitCallRequest(String callRequestType) {
        Log.e("checknetwork", connectionType + ":" + networkStrength);
        String query = null;
        String getlistParamQuery = "";
        String callTypeQuery = "";
        // sent without a value when there is no fixed session
        String fixedSessionIdPassQuery = "&fixedSessionId=";

        // The list position is appended only when one was received.
        String consultantListPositionQuery = (consultantListPosition != -1) ? "&sourceConsultantListPosition=" + consultantListPosition : "";

        if (!getListParam.isEmpty()) {
            try {
                // Every Java platform must support UTF-8, so this encoding can't fail; the
                // RuntimeException only satisfies the checked exception.
                getlistParamQuery = "&getListParam=" + URLEncoder.encode("" + getListParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        if (fixedSessionId == -1) {
            if (!callRequestType.equalsIgnoreCase("VIDEO_CALL")) {
                callType = "NORMAL";
            } else {
                callType = "VIDEO_CALL";
            }
        } else {
            fixedSessionIdPassQuery = "&fixedSessionId=" + fixedSessionId;
            callType = "FIXED";
        }

        if (!consultantListType.isEmpty()) {
            try {
                callTypeQuery = "&sourceConsultantListType=" + URLEncoder.encode(consultantListType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            // Values are URL-encoded except the booleans, the version, the network type and
            // callType. networkStrength is sent as the literal 5; the measured value is only
            // logged. The optional parts go last, each starting with its own &.
            query = AppConstants.CALL_REQUEST_URL + "?consultantId=" + URLEncoder.encode("" + astrologer.getId(), "UTF-8") +
                    "&userId=" + URLEncoder.encode("" + userId, "UTF-8") +
                    "&callIntakeFormId=" + URLEncoder.encode("" + callIntakeFormId, "UTF-8") +
                    "&appType=" + URLEncoder.encode("RALDEVO", "UTF-8") +
                    "&userType=" + URLEncoder.encode("ANDROID", "UTF-8")
                    + "&countryCode=" + URLEncoder.encode(countryCode, "UTF-8")
                    + "&callTo=" + URLEncoder.encode(mobileInput.getText().toString().trim(), "UTF-8")
                    + "&timezone=" + URLEncoder.encode(timeZoneId, "UTF-8")
                    + "&tokenType=" + URLEncoder.encode("CALL", "UTF-8")
                    + "&cancelLast=" + cancelLast
                    + "&appVersionUser=" + appVersion

                    + "&isOfferV3=" + isSpecialOffer
                    + "&isAgoraVoip=true"
                    + "&isPo=false"

                    + "&networkType=" + connectionType
                    + "&networkStrength=" + "5"

                    + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8")


                    + "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8")
                    + "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8")

                    + "&isVOIP=false&"
                    + "callType=" + callType + "" + callTypeQuery + consultantListPositionQuery + getlistParamQuery + fixedSessionIdPassQuery;

        } catch (UnsupportedEncodingException e) {
        }

        AppUtils.logValue("url", query);
        Log.e("URLS", query);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                query.trim(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Log.d("Emergency", jsonObj.toString());
                    if (jsonObj.getString("status").equalsIgnoreCase("success")) {
                        AppUtils.logFirebaseEvent(analytics, CallIntakeFormActivity.this, "Call", "Call_Start");
                        cleverTapApi.pushEvent("Call_Start");

                        // Every successful call request sets the five_min_tips preference to
                        // false.
                        prefs.edit().putBoolean("five_min_tips", false).apply();

                        // The returned data id is passed to the list screen as its id extra.
                        JSONObject data = new JSONObject(jsonObj.getString("data"));


                        // From the profile (fromSource 2), the list screen starts in a new task
                        // that replaces the current one. Otherwise it opens on top, and
                        // finishAffinity closes this screen and the activities below it that share
                        // its affinity.
                        if (fromSource == 2) {
                            Intent i = new Intent(CallIntakeFormActivity.this, FreeChatAstrologerlistActivity.class);
                            // start in a new task, clearing the existing one
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("from", fromSource);
                            i.putExtra("id", data.getLong("id"));
                            i.putExtra("fromhome", AppConstants.FROM_HOME);
                            startActivity(i);
                            finish();
                        } else {
                            AppUtils.trackEvent(CallIntakeFormActivity.this, "ao81ga");
                            cleverTapApi.pushEvent("Call_start_list");
                            AppUtils.logFirebaseEvent(analytics, CallIntakeFormActivity.this, "Call", "Call_start_list");

                            Intent i = new Intent(CallIntakeFormActivity.this, FreeChatAstrologerlistActivity.class);
                            i.putExtra("id", data.getLong("id"));
                            i.putExtra("from", 2);
                            i.putExtra("fromhome", AppConstants.FROM_HOME);
                            startActivity(i);
                            finishAffinity();
                        }


                        // These events still run after finish(), because finish only schedules the
                        // screen's end and the listener keeps going.
                        HashMap<String, Object> eventData = new HashMap<>();
                        eventData.put("Type", "Call");
                        if (fromSource == 2) {
                            eventData.put("Source", "Astrologer_Profile");
                        } else {
                            eventData.put("Source", "Call_list");
                        }
                        eventData.put("Categories", categories);
                        // Astrologer details are logged only when the screen was opened with an
                        // astrologer_details extra; otherwise placeholder values are sent.
                        if(getIntent().hasExtra("astrologer_details")){
                            eventData.put("Astrologer_name", astrologer.getName());
                            eventData.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic());
                            eventData.put("Astrolgoer_Id", astrologer.getId());
                        }else {
                            eventData.put("Astrologer_name", "random_astrologer");
                            eventData.put("Astrolgoer_pic", "random_astrologer_pic");
                        }
                        cleverTapApi.pushEvent("intake_form_submit", eventData);

                        if (fromSource == 2) {
                            AppUtils.logEvent("6ptgau", "Call", "Astrologer_Profile");
                        } else {
                            AppUtils.logEvent("6ptgau", "Call", "Call_list");
                        }

                    } else {
                        // A failed status shows the server's reason and dismisses the loader.
                        AppUtils.showMessage(CallIntakeFormActivity.this, jsonObj.getString("reason"));
                        LoaderUtil.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LoaderUtil.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, including the 60-second timeout, shows the contact-support
                // message.
                AppUtils.showMessage(CallIntakeFormActivity.this, getResources().getString(R.string.call_failed_contact_customer_support));
                error.printStackTrace();
                LoaderUtil.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", "" + prefs.getLong("id", -1));
                params.put("app_id", "" + AppConstants.APP_ID);
                params.put("business_id", "" + AppConstants.BUSINESS_ID);
                params.put("version", prefs.getString("app_version", ""));
                return params;
            }

        };
        int socketTimeout = 60000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(strReq);
    }


    public EditText secondInputField;
    /**
     * Set when the user's don't-know box is checked, and cleared when a time other than 12:00 PM
     * is picked. Events send it as Dont_know_birth 1 or 0.
     */
    private boolean dontKnowBirth;
    /**
     * Set when the age dialog is cancelled; submitIntakeForm2 then returns without sending
     * anything.
     */
    private boolean isRefreshing;
    private int selectedPosition;

    // Builds the call request URL from the form and places the call
    private void sendIntakeRequest(String sourceType) {
        // The profile push records the form values before the call request, so they are recorded
        // even if the request fails. Unlike submitCallRequest, this request carries no
        // consultantId and adds isSuggested=true. connectCall uses it in the booking flow or when
        // no astrologer was passed.
        HashMap<String, Object> prop = new HashMap<>();
        prop.put("Identity", userId);
        prop.put("First_name_po", firstNameField.getText().toString());
        prop.put("Gender_po", gender);
        prop.put("Time_of_birth_po", timeOfBirthField.getText().toString().trim());
        prop.put("Date_of_birth_po", dobEditText.getText().toString().trim() + ",");
        prop.put("Place_of_birth_po", addressAutoCompleteField.getText().toString());
        cleverTapApi.pushProfile(prop);

        // Logs the measured connection; the URL itself carries only the network type, with
        // strength fixed at 5.
        Log.e("checknetwork", connectionType + ":" + networkStrength);
        String sourceConsultantListPosition = "",
                getListParam1 = "",
                sourceConsultantListType = "",
                fixedId = "";
        if (consultantListPosition != -1) {
            sourceConsultantListPosition = "&sourceConsultantListPosition=" + consultantListPosition;
        }

        if (!getListParam.isEmpty()) {
            try {
                getListParam1 = "&getListParam=" + URLEncoder.encode("" + getListParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        if (!consultantListType.isEmpty()) {
            try {
                sourceConsultantListType = "&sourceConsultantListType=" + URLEncoder.encode("" + consultantListType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        // fixedSessionId decides callType the same way as in submitCallRequest. Without a session,
        // the fixedSessionId parameter is still sent with an empty value.
        if (fixedSessionId == -1) {
            if (!sourceType.equalsIgnoreCase("VIDEO_CALL")) {
                fixedId = "&fixedSessionId=";
                callType = "NORMAL";
            } else {
                fixedId = "&fixedSessionId=";
                callType = "VIDEO_CALL";
            }
        } else {
            fixedId = "&fixedSessionId=" + fixedSessionId;
            callType = "FIXED";
        }
        String url = null;
        try {
            url = AppConstants.CALL_REQUEST_URL
                    + "?userId=" + URLEncoder.encode("" + userId, "UTF-8")
                    + "&callIntakeFormId=" + URLEncoder.encode("" + callIntakeFormId, "UTF-8")
                    + "&appType=" + URLEncoder.encode("RALDEVO", "UTF-8")
                    + "&userType=" + URLEncoder.encode("ANDROID", "UTF-8")
                    + "&countryCode=" + URLEncoder.encode(countryCode, "UTF-8")
                    + "&callTo=" + URLEncoder.encode(mobileInput.getText().toString().trim(), "UTF-8")
                    + "&timezone=" + URLEncoder.encode(timeZoneId, "UTF-8")
                    + "&tokenType=" + URLEncoder.encode("CALL", "UTF-8")
                    + "&cancelLast=" + cancelLast
                    + "&isSuggested=true"
                    + "&appVersionUser=" + appVersion
                    + "&isOfferV3=" + isSpecialOffer
                    + "&isAgoraVoip=true"
                    + "&isPo=false"
                    + "&networkType=" + connectionType
                    + "&networkStrength=" + 5
                    + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8")
                    + "&appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8")
                    + "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8")
                    + "&isVOIP=false"
                    + "&callType=" + callType
                    + sourceConsultantListType
                    + sourceConsultantListPosition
                    + getListParam1
                    + fixedId;
        } catch (UnsupportedEncodingException e) {
            // DO nothing
        }


        AppUtils.printLog("url", url);
        Log.e("URLS", url);
        Request<String> eventRequest = new StringRequest(Request.Method.POST, url.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("Emergency", jsonObject.toString());
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject jsonObjectData = new JSONObject(jsonObject.getString("data"));
                                AppUtils.logFirebaseEvent(analytics, CallIntakeFormActivity.this, "Call", "Call_Start");
                                cleverTapApi.pushEvent("Call_Start");
                                prefs.edit().putBoolean("five_min_tips", false).apply();
                                cleverTapApi.pushEvent("Suggested_PO_intake_submit");
                                AppUtils.trackEvent(CallIntakeFormActivity.this, "og80ym");
                                // Same launch rules as submitCallRequest: a new, cleared task for
                                // fromSource 2, otherwise the list on top and finishAffinity.
                                if (fromSource == 2) {
                                    Intent intent = new Intent(CallIntakeFormActivity.this, FreeChatAstrologerlistActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("from", fromSource);
                                    intent.putExtra("id", jsonObjectData.getLong("id"));
                                    intent.putExtra("fromhome", AppConstants.FROM_HOME);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    AppUtils.trackEvent(CallIntakeFormActivity.this, "ao81ga");
                                    cleverTapApi.pushEvent("Call_start_list");
                                    AppUtils.logFirebaseEvent(analytics, CallIntakeFormActivity.this, "Call", "Call_start_list");
                                    Intent intent = new Intent(CallIntakeFormActivity.this, FreeChatAstrologerlistActivity.class);
                                    intent.putExtra("id", jsonObjectData.getLong("id"));
                                    intent.putExtra("from", 2);
                                    intent.putExtra("fromhome", AppConstants.FROM_HOME);
                                    startActivity(intent);
                                    finishAffinity();
                                }

                                HashMap<String, Object> prop1 = new HashMap<>();
                                prop1.put("Type", "Call");
                                if (fromSource == 2) {
                                    prop1.put("Source", "Astrologer_Profile");
                                } else {
                                    prop1.put("Source", "Call_list");
                                }
                                // Dont_know_birth reports whether the user's own birth time was
                                // left at the don't-know value.
                                if (dontKnowBirth) {
                                    prop1.put("Dont_know_birth", 1);
                                } else {
                                    prop1.put("Dont_know_birth", 0);
                                }
                                // Every event from this request sends is_PO 1 and is_SO 0.
                                prop1.put("is_PO", 1);
                                prop1.put("is_SO", 0);
                                if (getIntent().hasExtra("astrologer_details")) {
                                    prop1.put("Astrologer_name", astrologer.getName());
                                    prop1.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic());
                                    prop1.put("Astrolgoer_Id", astrologer.getId());
                                } else {
                                    prop1.put("Astrologer_name", "random_astrologer");
                                    prop1.put("Astrolgoer_pic", "random_astrologer_pic");
                                }
                                prop1.put("Categories", categories);
                                cleverTapApi.pushEvent("intake_form_submit", prop1);
                                if (fromSource == 2) {
                                    AppUtils.trackEventWithParams("6ptgau", "Call", "Astrologer_Profile");
                                } else {
                                    AppUtils.trackEventWithParams("6ptgau", "Call", "Call_list");
                                }

                            } else {
                                AppUtils.showToast(CallIntakeFormActivity.this, jsonObject.getString("reason"));
                                LoaderUtil.hideLoader();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.hideLoader();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToast(CallIntakeFormActivity.this, getResources().getString(R.string.call_failed_contact_customer_support));
                error.printStackTrace();
                LoaderUtil.hideLoader();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // This request takes its Authorization value from the PREF_AUTH_TOKEN preference
                // key.
                headers.put("Authorization", prefs.getString(AppConstants.PREF_AUTH_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        eventRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(eventRequest);

    }

    /**
     * Runs when the age dialog is confirmed. It records that the user accepted, so the next
     * submitIntakeForm skips the dialog. On API 33 and above it asks for the notification
     * permission, and the form goes on from onRequestPermissionsResult. Below 33 it opens the
     * consent sheet when accessPermission is -1 outside the restricted flows, or submits directly.
     */
    private void onPermissionAllowed(Dialog dialog, View view) {
        isBelowEighteen = true;
        if (Build.VERSION.SDK_INT >= 33) {
            if (!shouldShowRequestPermissionRationale("112"))
                requestNotificationPermission();
        } else {
            if (accessPermission == -1 && !isBookingFlow && !hintHidden)
                showPermissionSheet();
            else submitIntakeForm();
        }
        dialog.dismiss();
    }

    /**
     * Cancelling the age dialog sets isRefreshing, which stops any later submitIntakeForm2 call;
     * the form stays open so the date can be changed.
     */
    private void onPermissionDismissed(Dialog dialog, View view) {
        isRefreshing = true;
        dialog.dismiss();
    }

    /**
     * Success and failure of the LOGIN action both end in sendOtp, so the OTP is requested either
     * way; only success passes a real token.
     */
    private void onRecaptchaSuccess(String token1) {
        sendOtp(token1);
    }

    private void onRecaptchaFailure(Exception e) {

        sendOtp("");
    }

    /**
     * Keeps the client and runs the LOGIN action. The success listener is registered with the
     * activity, so it is removed when the activity stops; the failure listener has no such scope.
     */
    private void onRecaptchaClientReady(RecaptchaTasksClient client) {
        recaptchaClient = client;
        client.executeTask(RecaptchaAction.LOGIN)
                .addOnSuccessListener(this, this::onRecaptchaSuccess)
                .addOnFailureListener(this::onRecaptchaFailure);
    }

    private void onRecaptchaClientFailed(Exception e) {
        sendOtp("");
    }

    /**
     * Listener for the user's don't-know-time box. Checking it sets dontKnowBirth, routes the time
     * to the user field and writes 12:00 PM (hour 12, minute 0) through updateBirthTime, which
     * also logs the check event. Unchecking only logs an uncheck event and leaves the shown time
     * as it was.
     */
    private void onOwnBirthCheckChanged(CompoundButton compoundButton, boolean isDateOfBirthKnown) {
        if (isDateOfBirthKnown) {
            dontKnowBirth = true;
            intakeType = "own";
            updateBirthTime(12, 0);
        } else {
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("Source", "Call");
            prop.put("click_type", "uncheck");
            prop.put("Intake_type", "self");
            cleverTapApi.pushEvent("Dont_know_birth_click", prop);

        }
    }

    /**
     * Partner counterpart. Checking sets isNewKundli and writes 12:00 PM into the partner time
     * field. Unchecking logs an event and keeps the time.
     */
    private void onPartnerBirthCheckChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            isNewKundli = true;
            intakeType = "partner";
            updateBirthTime(12, 0);
        } else {
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("Source", "call");
            prop.put("click_type", "uncheck");
            prop.put("Intake_type", "partner");
            cleverTapApi.pushEvent("Dont_know_birth_click", prop);

        }
    }

    /**
     * Error listener that ignores the error.
     */
    private static void ignoreVolleyError(VolleyError volleyError) {
        // DO nothing
    }

    /**
     * Once the Firebase ID token has been fetched, the number is confirmed with the server through
     * verifyMobileNumber. A failed token fetch does nothing.
     */
    private void onOtpCredentialDone(Task<GetTokenResult> t) {
        if (t.isSuccessful()) {
            t.getResult().getToken();
            verifyMobileNumber(mobileInput.getText().toString().trim(), countryCode);
        }
    }

    /**
     * Result of the Firebase phone sign-in. On success the user is stored and a fresh ID token is
     * forced with getIdToken(true) before verifyMobileNumber runs. On failure the loader is hidden
     * and an incorrect-OTP message is shown.
     */
    private void onSignInComplete(Task<AuthResult> task) {

        if (task.isSuccessful()) {
            AuthResult authResult = task.getResult();
            FirebaseUser user = authResult.getUser();
            AppUtils.storeFirebaseUser((user != null) ? user.toString() : null);
            user.getUid();
            user.getIdToken(true).addOnCompleteListener(this::onOtpCredentialDone);
        } else {
            LoaderUtil.hideLoader();
            Toast.makeText(this, "The OTP you’ve entered is incorrect. Please try again", Toast.LENGTH_SHORT).show();
            Exception e = task.getException();
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
            }
        }
    }

    /**
     * True in the booking flow or when isPO was passed.
     */
    private boolean isRestrictedFlow() {
        return  isBookingFlow || hintHidden;

    }

    /**
     * Builds and shows the consent sheet with four toggle images. OK sends the current toggles
     * through fetchIntakePermissions(false); cancel sends only register=true. Both buttons then
     * submit the form and close the sheet, so the form is submitted whichever is pressed.
     */
    private void showPermissionSheet() {
        bottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View sheetView = getLayoutInflater().inflate(R.layout.intake_form_poup_text, null);
        bottomSheet.setContentView(sheetView);
        bottomSheet.setDismissWithAnimation(true);
        // Toggle views and the fields they control: closeIcon chat visibility, helpIcon image
        // download, backIcon isPremium, clearIcon call recording.
        closeIcon = bottomSheet.findViewById(R.id.checkBox);
        helpIcon = bottomSheet.findViewById(R.id.checkBox1);
        backIcon = bottomSheet.findViewById(R.id.checkBox2);
        clearIcon = bottomSheet.findViewById(R.id.checkBox3);
        Button okbtn = bottomSheet.findViewById(R.id.ok_btn);
        Button cancel_btn = bottomSheet.findViewById(R.id.cancel_btn);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchIntakePermissions(false);
                submitIntakeForm();
                bottomSheet.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchIntakePermissions(true);
                submitIntakeForm();
                bottomSheet.dismiss();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle handler flips its current value and shows the matching drawable, so
                // the first tap turns an allowed permission off.
                if (chatVisibilityAllowedToConsultant) {
                    closeIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    chatVisibilityAllowedToConsultant = false;
                } else {
                    closeIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    chatVisibilityAllowedToConsultant = true;
                }
            }
        });


        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageDownloadAllowedToConsultant) {
                    helpIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    imageDownloadAllowedToConsultant = false;
                } else {
                    helpIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    imageDownloadAllowedToConsultant = true;
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPremium) {
                    backIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    isPremium = false;
                } else {
                    backIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    isPremium = true;

                }
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callRecordingAccessToConsultant) {
                    clearIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    callRecordingAccessToConsultant = false;
                } else {
                    clearIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    callRecordingAccessToConsultant = true;
                }
            }
        });

        // Restore the toggles from permissions the user already gave
        if (accessPermissionGivenByUser!=null && accessPermissionGivenByUser) {
            // Reached only when the server said access was already given. Each toggle then shows
            // its held value; otherwise the drawables stay as the layout defines them, even when
            // the fields hold server values.
            if (chatVisibilityAllowedToConsultant!=null) {
                if (chatVisibilityAllowedToConsultant) closeIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                else closeIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
            }
            if (isPremium!=null) {
                if (isPremium) backIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                else backIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
            }
            if (imageDownloadAllowedToConsultant!=null) {
                if (imageDownloadAllowedToConsultant) helpIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                else helpIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
            }
            if (callRecordingAccessToConsultant!=null) {
                if (callRecordingAccessToConsultant) clearIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                else clearIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
            }
        }
        bottomSheet.show();
    }

    private Boolean chatVisibilityPermission;
    private Boolean dataSharingPermission;
    private Boolean callRecordingPermission;
    private Boolean imageDownloadPermission;
    public EditText emailInput;

    /**
     * User date picker. It opens on birthCalendar, can't go past today, and writes the pick as
     * "dd-MMMM-yyyy", the form that isUnder18, isAgeUnknown and saveKundliEntry parse. A new date
     * resets isBelowEighteen, so submit asks about age again when the new date gives an age under
     * 18.
     */
    private void showDatePicker() {
        // English becomes the default locale, so month names are written in English and parse back
        // with the same default-locale patterns.
        Locale.setDefault(new Locale("en"));
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, like Calendar, so they are copied over unchanged.
                calendar.set(year, month, dayOfMonth);
                birthCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                birthCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                birthCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy");
                formattedDate = format.format(calendar.getTime());
                isBelowEighteen = false;
                dobEditText.setText(formattedDate);
            }
        }, birthCalendar.get(Calendar.YEAR), birthCalendar.get(Calendar.MONTH),
                birthCalendar.get(Calendar.DAY_OF_MONTH));
        // Spinner mode without the calendar view, in a small centred window with a transparent
        // background.
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        // Dates after the current moment can't be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        Window window = datePickerDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();

    }

    /**
     * Partner date picker. It writes "dd MMMM yyyy" with spaces, the shape the intake loads parse
     * for partnerdob, which differs from the hyphenated user date.
     */
    private void showAltDatePicker() {
        Locale.setDefault(new Locale("en"));
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                partnerDobCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                partnerDobCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                partnerDobCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
                formattedAltDate = format.format(calendar.getTime());

                partnerDobEditText.setText(formattedAltDate);
            }
        }, partnerDobCalendar.get(Calendar.YEAR), partnerDobCalendar.get(Calendar.MONTH),
                partnerDobCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        Window window = datePickerDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();

    }

    /**
     * Asks the server to send an OTP for the entered number. An empty captcha becomes a random
     * UUID, so the captcha fields are never empty, and the same value goes into both captcha and
     * captchaEnterPrise. Success opens the OTP screen for request 9003 with the server token.
     */
    private void sendOtp(String captcha) {
        LoaderUtil.show(this, getResources().getString(R.string.please_wait));
        if (captcha.equalsIgnoreCase("")) {
            captcha = UUID.randomUUID().toString();
        }
        // The device's ANDROID_ID is sent as hardwareId without URL encoding; the IP comes from
        // NetworkUtils.getIpAddress(true).
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = null;
        try {
            url = AppConstants.SEND_OTP_URL +
                    "?appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                    "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                    "&mobile=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8") +
                    "&userId=" + URLEncoder.encode("" + userId, "UTF-8") +
                    "&isSignUp=" + URLEncoder.encode("false", "UTF-8") +
                    "&captcha=" + URLEncoder.encode(captcha, "UTF-8") +
                    "&captchaEnterPrise=" + URLEncoder.encode(captcha, "UTF-8") +
                    "&isCall=" + URLEncoder.encode("false", "UTF-8") +
                    "&hardwareId=" + android_id +
                    "&ip=" + URLEncoder.encode(NetworkUtils.getIpAddress(true), "UTF-8") +
                    "&countryCode=" + URLEncoder.encode(countryCodePicker.getSelectedCountryCode(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!AppConstants.DEBUG)
            AppUtils.logDebug("url", String.valueOf(url));
        StringRequest jsonReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loader opened at the start is hidden before the response is parsed,
                        // so a JSON error doesn't leave it on screen.
                        LoaderUtil.hide();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("send otp", response.toString());
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                Intent i = new Intent(CallIntakeFormActivity.this, VerifyPhoneNumberEnterOTPActivity.class);
                                i.putExtra("mobile", mobileInput.getText().toString());
                                i.putExtra("countryCode", countryCodePicker.getSelectedCountryCode());
                                i.putExtra("userId", userId);
                                i.putExtra("token", jsonObject.getString("token"));
                                i.putExtra("from", 1);
                                // Request 9003 comes back to onActivityResult, which confirms the
                                // number with verifyMobileNumber on RESULT_OK.
                                startActivityForResult(i, 9003);
                            } else {
                                AppUtils.showMessage(CallIntakeFormActivity.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hide();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        // 60-second timeout and no retries, so one tap sends at most one OTP request.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                0,
                1f));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Sends the user's consent choices. The request values are copied from the toggles only when
     * the sheet's views exist; without the sheet they stay null. With register true it calls the
     * register endpoint with only that flag; with false it sends the four choices. A failed status
     * shows the reason; the form submission doesn't wait for this.
     */
    private void fetchIntakePermissions(boolean register) {
        // Copy the toggle states into the values sent with the request
        if (clearIcon != null) {
            if (callRecordingAccessToConsultant) {
                callRecordingPermission = true;
            } else {
                callRecordingPermission = false;
            }
        }
        // isPremium is sent as dataSharingPermission.
        if (backIcon != null) {
            if (isPremium) {
                dataSharingPermission = true;
            } else {
                dataSharingPermission = false;
            }
        }
        if (helpIcon != null) {
            if (imageDownloadAllowedToConsultant) {
                imageDownloadPermission = true;
            } else {
                imageDownloadPermission = false;
            }
        }
        if (closeIcon != null) {
            if (chatVisibilityAllowedToConsultant) {
                chatVisibilityPermission = true;
            } else {
                chatVisibilityPermission = false;
            }
        }


        if (register) {
            permissionsObservable = apiService.getIntakePermissonsRegister(String.valueOf(prefs.getLong("id", -1)),
                    prefs.getString(AppConstants.AUTH_KEY, ""), String.valueOf(prefs.getLong("id", -1)),
                    register, AppConstants.APP_ID, AppConstants.BUSINESS_ID);
        } else {
            permissionsObservable = apiService.getIntakePermissonsRegisterWithCount(String.valueOf(prefs.getLong("id", -1)),
                    prefs.getString(AppConstants.AUTH_KEY, ""), String.valueOf(prefs.getLong("id", -1)),
                    chatVisibilityPermission, dataSharingPermission, imageDownloadPermission, callRecordingPermission,
                    AppConstants.APP_ID, AppConstants.BUSINESS_ID);
        }

        disposables.add(permissionsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<IntakePermissons>() {

                    @Override
                    public void onNext(IntakePermissons value) {
                        Log.e("checkcounnt",new Gson().toJson(value));
                        if (!value.getStatus().equalsIgnoreCase("success")) {
                            if (value.getReason() != null) {
                                Toast.makeText(CallIntakeFormActivity.this, value.getReason(), Toast.LENGTH_SHORT).show();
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
     * Starts phone verification. For +91 it checks the length and goes straight to the OTP path.
     * For other codes it first asks the server which route to use: an isTwilioActive value of true
     * takes the same OTP path through verifyRecaptcha, false starts Firebase phone auth with
     * verificationCallbacks. A missing flag or a failed status does nothing.
     */
    private void validatePhoneAndProceed() {

        if (!countryCode.trim().equalsIgnoreCase("+91")) {
            String url = null;
            try {
                url = AppConstants.COUNTRY_CODE_CHECK_URL +
                        "?countryCode=" + URLEncoder.encode("" + countryCode, "UTF-8") +
                        "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                        "&mobile=" + URLEncoder.encode("" + mobileInput.getText().toString(), "UTF-8") +
                        "&deviceId=" + URLEncoder.encode(androidId, "UTF-8") +
                        "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            AppUtils.logUrl(url);

            Log.e("urlss", url);
            StringRequest jsonReq = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.e("responce", response);
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    if (jsonObject.has("isTwilioActive") && !jsonObject.isNull("isTwilioActive")) {
                                        boolean isTwilioActive = jsonObject.getBoolean("isTwilioActive");
                                        if (isTwilioActive) {
                                            if (mobileInput.getText().toString().trim().length() != 10 && countryCode.equalsIgnoreCase("+91")) {
                                                AppUtils.showMessage(CallIntakeFormActivity.this, getResources().getString(R.string.please_enter_10_digits_phone_number));
                                            } else {
                                                verifyRecaptcha();
                                            }
                                        } else {
                                            LoaderUtil.show(CallIntakeFormActivity.this, getResources().getString(R.string.please_wait));
                                            // The number is the plus-prefixed country code joined
                                            // to the trimmed mobile text. The loader shown here is
                                            // hidden by whichever callback Firebase calls.
                                            final PhoneAuthOptions options = PhoneAuthOptions.newBuilder(firebaseAuth)
                                                    .setPhoneNumber(countryCode + mobileInput.getText().toString().trim())
                                                    .setTimeout(0L, TimeUnit.SECONDS)
                                                    .setActivity(CallIntakeFormActivity.this)
                                                    .setCallbacks(verificationCallbacks)
                                                    .build();

                                            PhoneAuthProvider.verifyPhoneNumber(options);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, error -> AppUtils.handleVolleyError(getApplicationContext(), error)) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("app_id", "" + AppConstants.APP_ID);
                    headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                    headers.put("version", prefs.getString("app_version", ""));
                    return headers;
                }
            };
            // The country check uses a short 6-second timeout with no retries. A failure is
            // reported through handleVolleyError.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(6 * 1000,
                    0,
                    1f));
            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            // A +91 number must be exactly 10 characters after trimming before any OTP is
            // requested.
            if (mobileInput.getText().toString().trim().length() != 10 && countryCode.equalsIgnoreCase("+91")) {
                AppUtils.showMessage(CallIntakeFormActivity.this, getResources().getString(R.string.please_enter_10_digits_phone_number));
            } else {
                verifyRecaptcha();
            }
        }
    }

    /**
     * The listener is tied to this activity and passes the sign-in result to onSignInComplete; an
     * exception thrown while starting the sign-in is only printed.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        try {
            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, task -> onSignInComplete(task));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an emergency call request with callType EMERGENCY. Unlike the other builders it sends
     * no network fields and keeps EMERGENCY even with a fixed session. On success it closes this
     * screen; only fromSource 2 also opens the call list, in a new task. Needs astrologer and
     * callIntakeFormId set.
     */
    private void requestEmergencyCall() {

        String positionParam = consultantListPosition != -1
                ? "&sourceConsultantListPosition=" + consultantListPosition
                : "";

        String getListParamStr = "";
        if (!getListParam.isEmpty()) {
            try {
                getListParamStr = "&getListParam=" + URLEncoder.encode("" + getListParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        // The fixed session parameter is always present, with an empty value when no session was
        // given.
        String fixedSessionParam = "&fixedSessionId=";
        if (fixedSessionId != -1) {
            fixedSessionParam = "&fixedSessionId=" + fixedSessionId;
        }
        String consultantListTypeParam = "";

        if (!consultantListType.isEmpty()) {
            try {
                consultantListTypeParam = "&sourceConsultantListType=" + URLEncoder.encode(consultantListType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        String url = null;
        try {
            url = AppConstants.EMERGENCY_CALL_URL +
                    "?consultantId=" + URLEncoder.encode("" + astrologer.getId(), "UTF-8") +
                    "&userId=" + URLEncoder.encode("" + userId, "UTF-8") +
                    "&callIntakeFormId=" + URLEncoder.encode("" + callIntakeFormId, "UTF-8") +
                    "&appType=" + URLEncoder.encode("RALDEVO", "UTF-8") +
                    "&userType=" + URLEncoder.encode("ANDROID", "UTF-8") +
                    "&countryCode=" + URLEncoder.encode(countryCode, "UTF-8") +
                    "&callTo=" + URLEncoder.encode(mobileInput.getText().toString().trim(), "UTF-8") +
                    "&timezone=" + URLEncoder.encode(timeZoneId, "UTF-8") +
                    "&tokenType=" + URLEncoder.encode("CALL", "UTF-8") +
                    "&cancelLast=" + cancelLast +
                    "&appVersionUser=" + appVersion +
                    "&isOfferV3=" + isSpecialOffer +
                    "&isAgoraVoip=true" +
                    "&isPo=false" +
                    "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                    "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                    "&isVOIP=false" +
                    "&callType=EMERGENCY" +
                    "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8") +
                    consultantListTypeParam +
                    positionParam +
                    getListParamStr +
                    fixedSessionParam;
        } catch (final UnsupportedEncodingException e) {
        }
        AppUtils.printDebugLog("url", url);

        Log.e("URLS", url);
        StringRequest jsonReq = new StringRequest(Request.Method.POST, url.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("Emergency", jsonObject.toString());
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                // These events carry callSessionId, the value of the consultant
                                // extra.
                                AppUtils.logFirebaseEvent(analytics, "Call", "Call_start", callSessionId);
                                AppUtils.logCleverTapEvent(cleverTapApi, "Call_start", callSessionId);
                                AppUtils.logFacebookEvent("e6gtos", callSessionId);
                                prefs.edit().putBoolean("five_min_tips", false).apply();
                                if (fromSource == 2) {
                                    Intent intent = new Intent(CallIntakeFormActivity.this, FreeChatAstrologerlistActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("from", fromSource);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    AppUtils.logAdjustEvent(CallIntakeFormActivity.this, "ao81ga");
                                    cleverTapApi.pushEvent("Call_start_list");
                                    AppUtils.logFirebaseScreenEvent(analytics, CallIntakeFormActivity.this, "Call", "Call_start_list");
                                    finish();
                                }
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("Type", "Call");
                                if (fromSource == 2) {
                                    map.put("Source", "Astrologer_Profile_call");
                                } else {
                                    map.put("Source", "Call_list");
                                }
                                if (dontKnowBirth) {
                                    map.put("Dont_know_birth", 1);
                                } else {
                                    map.put("Dont_know_birth", 0);
                                }
                                map.put("is_PO", 1);
                                if (isSpecialOffer) {
                                    map.put("is_SO", 1);
                                } else {
                                    map.put("is_SO", 0);
                                }
                                if (getIntent().hasExtra("astrologer_details")) {
                                    map.put("Astrologer_name", astrologer.getName());
                                    map.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePicture());
                                    map.put("Astrolgoer_Id", astrologer.getId());
                                } else {
                                    map.put("Astrologer_name", "random_astrologer");
                                    map.put("Astrolgoer_pic", "random_astrologer_pic");
                                }
                                map.put("Categories", categories);

                                cleverTapApi.pushEvent("intake_form_submit", map);
                            } else {
                                AppUtils.showMessage(CallIntakeFormActivity.this, jsonObject.getString("reason"));
                                LoaderUtil.hide();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showMessage(CallIntakeFormActivity.this, getResources().getString(R.string.call_failed_contact_customer_support));
                error.printStackTrace();
                LoaderUtil.hide();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                0,
                1f));
        AppController.getInstance().addToRequestQueue(jsonReq);

    }




    private String birthCountryCode = "";


    /**
     * Converts a 24-hour time to 12-hour text and writes it into the field intakeType selects. 0
     * becomes 12 AM, 12 stays 12 PM, and 13 to 23 lose 12 and become PM. Minutes under 10 get a
     * leading zero, hours never do, so 21, 5 gives "9:05 PM" and 0, 30 gives "12:30 AM". It also
     * logs don't-know events and keeps the checkboxes in line with the time.
     */
    private void updateBirthTime(int hourOfDay, int minute) {

        // Show selected time

        String amPm;

        if (hourOfDay > 12) {
            hourOfDay -= 12;
            amPm = "PM";
        } else if (hourOfDay == 0) {
            hourOfDay += 12;
            amPm = "AM";
        } else if (hourOfDay == 12)
            amPm = "PM";
        else
            amPm = "AM";

        String mm_precede = "";
        if (minute < 10) {
            mm_precede = "0";
        }
        ownTime = hourOfDay + ":" + mm_precede + minute + " " + amPm;
        // For the user: while dontKnowBirth is set, this logs a check event. When it isn't, it
        // logs uncheck and unchecks the box, so a time picked by hand always clears the don't-know
        // box.
        if (intakeType.equalsIgnoreCase("own")) {
            timeOfBirthField.setText(ownTime);

            if (dontKnowBirth) {

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("Source", "call");
                hashMap.put("click_type", "check");
                hashMap.put("Intake_type", "self");

                cleverTapApi.pushEvent("Dont_know_birth_click", hashMap);

                // The flag stays set only for exactly 12:00 PM (hour 12, minute 0), the time the
                // checkbox fills in. Any other picked time clears it.
                if (!ownTime.equals("12:00 PM"))
                    dontKnowBirth = false;


            } else {

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("Source", "call");
                hashMap.put("click_type", "uncheck");
                hashMap.put("Intake_type", "self");

                cleverTapApi.pushEvent("Dont_know_birth_click", hashMap);

                // If the box was checked, this fires onOwnBirthCheckChanged(false), which logs its
                // own uncheck event.
                dontKnowTimeCheckBox.setChecked(false);

            }


        } else if (intakeType.equalsIgnoreCase("partner")) {

            // For the partner: a set isNewKundli means the don't-know box just wrote the time, so
            // a check event is logged and the flag is cleared for 12:00 PM. When isNewKundli is
            // false, a hand-picked time logs uncheck and unchecks the partner box.
            partnerTime = ownTime;


            birthTimeInput.setText(partnerTime);

            if (isNewKundli) {


                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("Source", "call");
                hashMap.put("click_type", "check");
                hashMap.put("Intake_type", "partner");

                cleverTapApi.pushEvent("Dont_know_birth_click", hashMap);


                if (ownTime.equals("12:00 PM")) {
                    isNewKundli = false;
                }

            } else {


                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("Source", "call");
                hashMap.put("click_type", "uncheck");
                hashMap.put("Intake_type", "partner");

                cleverTapApi.pushEvent("Dont_know_birth_click", hashMap);

                dontKnowTimePartnerCheckBox.setChecked(false);
            }


        }


    }


    /**
     * Sends the intake form. If the birth date gives an age under 18 and the age wasn't confirmed,
     * the age dialog opens instead, and its confirm button leads back here. On success the
     * returned id is stored in callIntakeFormId and reloadKundli calls connectCall to place the
     * call; on a failed status the reason is shown.
     */
    private void submitIntakeForm() {
        if (isUnder18() && !isBelowEighteen) {
            showAgeDialog();
        } else {
            LoaderUtil.show(CallIntakeFormActivity.this, getResources().getString(R.string.loading_dialogue));
            String url;
            AppUtils.printLog("url", url = AppConstants.CALL_INTAKE_FORM_URL);
            Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("reponse", response);
                    try {
                        //check for failure or success

                        JSONObject jb = new JSONObject(response);

                        if (jb.getString("status").equalsIgnoreCase("success")) {

                            // Storing Call here makes the next visit load with loadIntakeDetails.
                            prefs.edit().putString("user_recent_activity", "Call").apply();
                            LoaderUtil.dismiss();

                            if(fromCarousel) {
                                AppUtils.trackEvent(CallIntakeFormActivity.this, "Call", "Start Service", "Carousel");

                                //for firebase
                                AppUtils.logFirebaseEvent(analytics, "Carousel", "Call", "Start_Service");

                                AppUtils.trackConversion("Carousel", "Chat", "dpx8fu");

                                //for CleverTap
                                AppUtils.logCleverTapEvent(cleverTapApi, "Carousel", "Call", "Start_Service");
                            }
                            else{
                                AppUtils.trackConversion("Manual_punch", "Call", "dpx8fu");
                                AppUtils.trackEvent(CallIntakeFormActivity.this, "Call", "Start Service", "Manual_punch");

                                //for CleverTap
                                AppUtils.logCleverTapEvent(cleverTapApi, "Manual_punch", "Call", "Start_Service");

                                //for firebase
                                AppUtils.logFirebaseEvent(analytics, "Manual_punch", "Call", "Start_Service");
                            }

                            // Pushes the submitted values to the analytics profile; the place sent
                            // is the search-screen field's text whatever mode is active.
                            AppUtils.pushCleverTapIntakeDetails(cleverTapApi, CallIntakeFormActivity.this, firstNameField.getText().toString(), countryCode, mobileInput.getText().toString(), gender, dobEditText.getText().toString(), addressAutoCompleteField.getText().toString(), maritalStatus, problemArea, "Start_Service_Call");

                            JSONObject data = new JSONObject(jb.getString("data"));
                            // callIntakeFormId must be set before reloadKundli, because every call
                            // request built after it sends this id.
                            callIntakeFormId = data.getLong("id");

                            reloadKundli(data.getLong("id"));
                        } else {

                            LoaderUtil.dismiss();

                            AppUtils.showMessage(CallIntakeFormActivity.this, jb.getString("reason"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoaderUtil.dismiss();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    LoaderUtil.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Authorization", prefs.getString(AppConstants.Authorization, ""));
                    params.put("id", prefs.getLong("id", -1) + "");
                    params.put("app_id", AppConstants.APP_ID + "");
                    params.put("business_id", AppConstants.BUSINESS_ID + "");
                    params.put("version", prefs.getString("app_version", ""));
                    return params;
                }

                // Volley calls getParams when it builds the body, after the request is queued, so
                // these values are read from the views at send time. gender is recomputed here and
                // stored back into the field.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    String placeOfBirth;
                    int selectedId = genderGroup.getCheckedRadioButtonId();
                    // getCheckedRadioButtonId gives -1 when nothing is checked, which sends an
                    // empty gender.
                    if (selectedId <= 0) {
                        gender = "";
                    } else {
                        selectedGenderButton = findViewById(selectedId);
                        gender = selectedGenderButton.getText().toString();

                        // Language ids 1 and 2 send the radio's label as shown. Other ids send
                        // "Male" when the label matches the male string and "Female" for anything
                        // else.
                        if (languageId == 1 || languageId == 2) {
                            Log.e("Response", "Language Selected");
                        } else if (gender.equalsIgnoreCase(getResources().getString(R.string.male_intake))) {

                            gender = "Male";
                        } else {
                            gender = "Female";

                        }
                    }
                    // dob is the date and time joined by a comma, the shape the intake loads split
                    // again; two empty fields send "," alone.
                    String colon = "" + ",";
                    HashMap<String, String> params = new HashMap<>();
                    params.put("dob", dobEditText.getText().toString().trim() + colon + timeOfBirthField.getText().toString().trim());

                    //personalDetailParams
                    params.put("userId", prefs.getLong("id", -1) + "");


                    // Manual place text: the city, then the state only when non-empty, then always
                    // a comma and the country. City A, an empty state and country C give "A,C";
                    // all empty gives ",". The Places and search-screen modes overwrite
                    // placeOfBirth further down with their address text.
                    placeOfBirth = birthCityField.getText().toString();
                    if (!birthStateField.getText().toString().equalsIgnoreCase("")) {
                        placeOfBirth += "," + birthStateField.getText().toString();
                    }
                    placeOfBirth += "," + birthCountryField.getText().toString();

                    params.put("placeOfBirth", placeOfBirth);

                    // Coordinates are sent only in the two lookup modes, as text or as empty
                    // strings when the model or value is null. The manual mode sends no lat or lon
                    // keys.
                    if (hasSavedLocation) {
                        if (birthLocation != null && birthLocation.getLat() != null) {
                            params.put("lat", birthLocation.getLat() + "");
                        } else {
                            params.put("lat", "");
                        }
                        if (birthLocation != null && birthLocation.getLon() != null) {
                            params.put("lon", birthLocation.getLon() + "");
                        } else {
                            params.put("lon", "");
                        }
                    } else {

                        if (atLocationApi) {
                            if (addressLocation != null && addressLocation.getLat() != null) {
                                params.put("lat", addressLocation.getLat() + "");
                            } else {
                                params.put("lat", "");
                            }
                            if (addressLocation != null && addressLocation.getLon() != null) {
                                params.put("lon", addressLocation.getLon() + "");
                            } else {
                                params.put("lon", "");
                            }
                        }
                    }


                    if (hasSavedLocation) {
                        params.put("address", addressField.getText().toString().trim());
                        params.put("placeOfBirth", addressField.getText().toString().trim());

                    } else if (atLocationApi) {
                        params.put("address", addressAutoCompleteField.getText().toString().trim());
                        params.put("placeOfBirth", addressAutoCompleteField.getText().toString().trim());

                    } else {
                        params.put("address", placeOfBirth);
                    }
                    params.put("newCategory", categories);
                    params.put("name", firstNameField.getText().toString());
                    params.put("lastName", lastNameField.getText().toString());
                    params.put("gender", gender);
                    params.put("tzOffSet", timeZoneOffset + "");
                    params.put("mobile", mobileInput.getText().toString().trim());
                    params.put("countrycode", countryCode);

                    if (birthDetailId != -1) {
                        params.put("birthDetailId", String.valueOf(birthDetailId));
                    }

                    // isUserBelowEighteen is sent only when the date gives an age under 18;
                    // otherwise the key is left out rather than sent as false.
                    if (isUnder18()) {
                        params.put("isUserBelowEighteen", "true");
                    }

                    // timezone carries the device zone id, while tzOffSet carries the hours, which
                    // may come from the birth place.
                    params.put("timezone", timeZoneId);
                    params.put("appId", AppConstants.APP_ID + "");


                    // The partner place text joins only non-empty parts, each after a comma except
                    // the city, so an empty city with state B and country C gives ",B,C". The
                    // lookup modes then replace it with their address text.
                    if (partnerCheckBox.isChecked()) {

                        //partnerDetailsParams
                        params.put("partnername", partnerNameEditText.getText().toString());
                        params.put("partnerdob", partnerDobEditText.getText().toString().trim());
                        params.put("partnertimeofbirth", birthTimeInput.getText().toString().trim());
                        placeOfBirth = "";
                        if (!partnerBirthCityField.getText().toString().equalsIgnoreCase("")) {
                            placeOfBirth += partnerBirthCityField.getText().toString();
                        }
                        if (!partnerBirthStateField.getText().toString().equalsIgnoreCase("")) {
                            placeOfBirth += "," + partnerBirthStateField.getText().toString();
                        }
                        if (!partnerBirthCountryField.getText().toString().equalsIgnoreCase("")) {
                            placeOfBirth += "," + partnerBirthCountryField.getText().toString();
                        }


                        params.put("partnerplaceofbirth", placeOfBirth);


                        if (hasSavedLocation) {
                            params.put("partnerplaceofbirth", partnerAddressField.getText().toString().trim());
                            params.put("partnerAddress", partnerAddressField.getText().toString().trim());
                            if (partnerAddress != null && partnerAddress.getLon() != null) {
                                params.put("partnerLon", partnerAddress.getLon() + "");
                            } else {
                                params.put("partnerLon", "");
                            }
                            if (partnerAddress != null && partnerAddress.getLat() != null) {
                                params.put("partnerLat", partnerAddress.getLat() + "");
                            } else {
                                params.put("partnerLat", "");
                            }


                        } else if (atLocationApi) {
                            params.put("partnerplaceofbirth", alternatePartnerPlaceView.getText().toString().trim());
                            params.put("partnerAddress", alternatePartnerPlaceView.getText().toString().trim());
                            if (alternatePartnerPlaceModel != null && alternatePartnerPlaceModel.getLon() != null) {
                                params.put("partnerLon", alternatePartnerPlaceModel.getLon() + "");
                            } else {
                                params.put("partnerLon", "");
                            }
                            if (alternatePartnerPlaceModel != null && alternatePartnerPlaceModel.getLat() != null) {
                                params.put("partnerLat", alternatePartnerPlaceModel.getLat() + "");
                            } else {
                                params.put("partnerLat", "");
                            }
                        } else {
                            params.put("partnerAddress", placeOfBirth);
                        }

                        // partnerBirthDetailId links the partner to a saved record when one was
                        // chosen in the partner carousel.
                        if (partnerBirthDetailId != -1) {
                            params.put("partnerBirthDetailId", String.valueOf(partnerBirthDetailId));
                        }

                    } else {
                        // With the partner box unchecked, every partner key is still sent, each
                        // empty.
                        params.put("partnername", "");
                        params.put("partnerdob", "");
                        params.put("partnertimeofbirth", "");
                        params.put("partnerplaceofbirth", "");
                        params.put("partnerAddress", "");
                        params.put("partnerLat", "");
                        params.put("partnerLon", "");

                    }


                    // Position 0 is the hint row, whose label onItemSelected may have stored, so
                    // problemArea is cleared. Position 17 sends the custom text the user typed.
                    if (pageIndex == 0) {
                        problemArea = "";
                    } else if (pageIndex == 17) {
                        Map<String, Object> props = new HashMap<>();

                        props.put("Problem_area ", customProblemField.getText().toString());
                        props.put("Identity", prefs.getLong("id", -1));


                        problemArea = customProblemField.getText().toString();
                    }


                    // When the date field doesn't parse, topic, marital status and occupation are
                    // sent empty.
                    if (!isAgeUnknown()) {
                        params.put("maritialStatus", maritalStatus);
                        params.put("occupation", occupationField.getText().toString().trim());
                        params.put("problemarea", problemArea);
                    } else {
                        params.put("problemarea", "");
                        params.put("maritialStatus", "");
                        params.put("occupation", "");
                    }

                    // The remaining keys are constants for this form, except appVersionUser, which
                    // comes from the package info read in onCreate.
                    params.put("userCurrentLocation", "");
                    params.put("isTelephonicCall", "false");
                    params.put("bookForFriend", "false");
                    params.put("userType", "RALDEVO");
                    params.put("deviceType", "ANDROID");
                    params.put("appVersionUser", appVersion);
                    // Country code of the last search-screen result for the user, "" until one is
                    // picked.
                    params.put("placeOfBirthCountryIsoCode", birthCountryCode);
                    if(!AppConstants.IS_RELEASE)
                        Log.e("param", params.toString());
                    return params;
                }
            };


            // The attempt waits 60000 ms. With zero retries, a timed-out POST is not sent a
            // second time.
            request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(request);

        }
    }

    private IntakeFormHelper intakeFormHelper;


    /**
     * Posts the form to the save endpoint without reading the answer, and returns at once after
     * the age dialog was cancelled. Compared with submitIntakeForm it sends no newCategory,
     * isUserBelowEighteen or placeOfBirthCountryIsoCode. It keeps the composed placeOfBirth in the
     * Places mode and sends topic, marital status and occupation without the date check.
     */
    private void submitIntakeForm2() {
        if (isRefreshing) return;
        String url = AppConstants.SAVE_CALL_INTAKE_URL;
        AppUtils.logDebug("url", url);

        Request<String> request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            /**
             * Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                int selectedId = genderGroup.getCheckedRadioButtonId();
                if (selectedId <= 0)
                    gender = "";
                else {
                    selectedGenderButton = (RadioButton) findViewById(selectedId);
                    gender = selectedGenderButton.getText().toString();
                    if (languageId == 1 || languageId == 2) {
                        Log.e("Response", "Language Selected");
                    } else {
                        if (gender.equalsIgnoreCase(getResources().getString(R.string.male_intake)))
                            gender = "Male";
                        else
                            gender = "Female";
                    }
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("dob", dobEditText.getText().toString().trim() +
                        "," + timeOfBirthField.getText().toString().trim());
                params.put("userId", "" + prefs.getLong("id", -1));
                String address = birthCityField.getText().toString();
                if (!birthStateField.getText().toString().equalsIgnoreCase(""))
                    address = address + "," + birthStateField.getText().toString();
                address = address + "," + birthCountryField.getText().toString();
                params.put("placeOfBirth", address);
                if (hasSavedLocation) {
                    if (birthLocation != null && birthLocation.getLat() != null)
                        params.put("lat", "" + birthLocation.getLat());
                    else
                        params.put("lat", "");

                    if (birthLocation != null && birthLocation.getLon() != null)
                        params.put("lon", "" + birthLocation.getLon());
                    else
                        params.put("lon", "");
                } else {
                    if (atLocationApi) {
                        if (addressLocation != null && addressLocation.getLat() != null)
                            params.put("lat", "" + addressLocation.getLat());
                        else
                            params.put("lat", "");

                        if (addressLocation != null && addressLocation.getLon() != null)
                            params.put("lon", "" + addressLocation.getLon());
                        else
                            params.put("lon", "");
                    }
                }
                if (hasSavedLocation) {
                    params.put("address", addressField.getText().toString().trim());
                } else if (atLocationApi) {
                    params.put("placeOfBirth", addressAutoCompleteField.getText().toString().trim());
                    params.put("address", addressAutoCompleteField.getText().toString().trim());
                } else {
                    params.put("address", address);
                }
                params.put("name", firstNameField.getText().toString());
                params.put("lastName", lastNameField.getText().toString());
                params.put("gender", gender);
                if (birthDetailId != -1)
                    params.put("birthDetailId", String.valueOf(birthDetailId));
                params.put("tzOffSet", "" + timeZoneOffset);
                params.put("mobile", mobileInput.getText().toString().trim());
                params.put("countrycode", countryCode);
                params.put("timezone", timeZoneId);
                params.put("appId", "" + AppConstants.APP_ID);


                if (partnerCheckBox.isChecked()) {
                    params.put("partnername", partnerNameEditText.getText().toString());
                    params.put("partnerdob", partnerDobEditText.getText().toString().trim());
                    params.put("partnertimeofbirth", birthTimeInput.getText().toString().trim());
                    // This local String shadows the partnerAddress field, so the model below is
                    // reached through CallIntakeFormActivity.this.
                    String partnerAddress = "";
                    if (!partnerBirthCityField.getText().toString().equalsIgnoreCase("")) {
                        partnerAddress = partnerBirthCityField.getText().toString();
                    }
                    if (!partnerBirthStateField.getText().toString().equalsIgnoreCase("")) {
                        partnerAddress = partnerAddress + "," + partnerBirthStateField.getText().toString();
                    }
                    if (!partnerBirthCountryField.getText().toString().equalsIgnoreCase("")) {
                        partnerAddress = partnerAddress + "," + partnerBirthCountryField.getText().toString();
                    }

                    params.put("partnerplaceofbirth", partnerAddress);

                    if (hasSavedLocation) {
                        params.put("partnerplaceofbirth", partnerAddressField.getText().toString().trim());
                        params.put("partnerAddress", partnerAddressField.getText().toString().trim());
                        if (CallIntakeFormActivity.this.partnerAddress != null && CallIntakeFormActivity.this.partnerAddress.getLon() != null)
                            params.put("partnerLon", "" + CallIntakeFormActivity.this.partnerAddress.getLon());
                        else
                            params.put("partnerLon", "");

                        if (CallIntakeFormActivity.this.partnerAddress != null && CallIntakeFormActivity.this.partnerAddress.getLat() != null)
                            params.put("partnerLat", "" + CallIntakeFormActivity.this.partnerAddress.getLat());
                        else
                            params.put("partnerLat", "");
                    } else {
                        if (atLocationApi) {
                            params.put("partnerplaceofbirth", alternatePartnerPlaceView.getText().toString().trim());
                            params.put("partnerAddress", alternatePartnerPlaceView.getText().toString().trim());
                            if (alternatePartnerPlaceModel != null && alternatePartnerPlaceModel.getLon() != null)
                                params.put("partnerLon", "" + alternatePartnerPlaceModel.getLon());
                            else
                                params.put("partnerLon", "");

                            if (alternatePartnerPlaceModel != null && alternatePartnerPlaceModel.getLat() != null)
                                params.put("partnerLat", "" + alternatePartnerPlaceModel.getLat());
                            else
                                params.put("partnerLat", "");
                        } else {
                            params.put("partnerAddress", partnerAddress);
                        }
                    }
                    if (partnerBirthDetailId != -1)
                        params.put("partnerBirthDetailId", String.valueOf(partnerBirthDetailId));

                } else {
                    params.put("partnername", "");
                    params.put("partnerdob", "");
                    params.put("partnertimeofbirth", "");
                    params.put("partnerplaceofbirth", "");
                    params.put("partnerAddress", "");
                    params.put("partnerLat", "");
                    params.put("partnerLon", "");
                }
                if (pageIndex == 0)
                    problemArea = "";
                else if (pageIndex == 17) // 17 is a custom problem area position
                    problemArea = customProblemField.getText().toString();

                params.put("problemarea", problemArea);
                params.put("userCurrentLocation", "");
                params.put("isTelephonicCall", "false");
                params.put("bookForFriend", "false");
                params.put("userType", "RALDEVO");
                params.put("deviceType", "ANDROID");
                params.put("appVersionUser", appVersion);
                params.put("maritialStatus", maritalStatus);
                params.put("occupation", occupationField.getText().toString().trim());

                if (!AppConstants.IS_LIVE)
                    Log.e("param", params.toString());
                return params;
            }
        };
        // One retry is allowed, so a request that times out after 60 seconds can be sent a second
        // time.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1,
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /** True when no age can be worked out from the date of birth (isUnder18 then answers false). */
    private boolean isAgeUnknown() {
        // SimpleDateFormat is lenient by default and parse reads only from the start of the text,
        // so any value that begins with a readable date counts as a known age.
        try {
            new SimpleDateFormat("dd-MMMM-yyyy").parse(dobEditText.getText().toString());
            return false;
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * Age by millisecond difference: the time from the birth instant to now is read as a moment
     * after the epoch, and its calendar year minus 1970 is taken as whole years. A birth 17 years
     * and 11 months back gives about 17.9 years, so year is 17 and the result is true. An empty
     * field, a parse error or any other exception gives false.
     */
    private boolean isUnder18() {
        try {
            String date = dobEditText.getText().toString();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
            Date date1 = dateFormat.parse(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);
            long startDate = calendar.getTimeInMillis();
            long endDate = System.currentTimeMillis(); //from now on
            long diffDate = endDate - startDate;

            Calendar newDate = Calendar.getInstance();
            newDate.setTimeInMillis(diffDate);
            int year = newDate.get(Calendar.YEAR) - 1970;
            Log.e("newDate", year + " years");
            if (year < 18)
                return true;
        } catch (Exception ex) {
            Log.e("dateEx", ex.toString());
        }
        return false;
    }


    /**
     * Measures the connection, then sends the call request that fits the screen's state. Wi-Fi
     * reports a signal level 0 to 4 from the RSSI spread over 5 levels. Mobile data reports
     * upstream and downstream bandwidth in Mbps as "up|down", so 2000 and 25000 kbps give "2|25".
     * With neither connected, the previous values stay.
     */
    @SuppressLint("MissingPermission")
    public void connectCall() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfowifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo netInfomob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        int downspeed = 0;
        int upspeed = 0;

        if (netInfowifi.isConnectedOrConnecting()) {
            //connected to WiFi
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int numberOfLevels = 5;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int wifiLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
            Log.e("wifilevel", String.valueOf(wifiLevel));
            connectionType = "wifi";
            networkStrength = String.valueOf(wifiLevel);
        } else if (netInfomob.isConnectedOrConnecting()) {
            //connected to mobile data
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            try {
                // Integer division by 1000 turns kbps into whole Mbps, so anything under 1000 kbps
                // becomes 0. A null capabilities object throws into the catch and leaves both at
                // 0.
                downspeed = nc.getLinkDownstreamBandwidthKbps() / 1000; //Mbps use 1000, and Mib use 1024
                upspeed = nc.getLinkUpstreamBandwidthKbps() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("mobiledownspeed", String.valueOf(downspeed));
            connectionType = "mobileData";
            networkStrength = upspeed + "|" + downspeed;
        }

        // The order matters: an emergency or video callType wins over the booking flow. Otherwise
        // the booking flow or a missing astrologer uses the suggested-call request, which needs no
        // consultantId.
        if (callType.equalsIgnoreCase("Emergency")) {
            Log.d("Emergency", callType);
            requestEmergencyCall();
        } else if (callType.equalsIgnoreCase("VIDEO_CALL")) {
            submitCallRequest("VIDEO_CALL");
        } else if (isBookingFlow || astrologer == null) {
            sendIntakeRequest("");
        } else {
            submitCallRequest("");
        }
    }

    /**
     * Only API 33 and above have this runtime permission. The answer arrives in
     * onRequestPermissionsResult under code 112, which goes on with the submission.
     */
    public void requestNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 112);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Asks the server whether the typed number is already verified for this user. A missing
     * isVerified counts as verified. Verified stores the number, hides the verify button and
     * allows submit; not verified shows the button and blocks submit until verification. Errors
     * and failed statuses change nothing.
     */
    public void verifyPhoneNumber() {
        String url = null;
        try {
            url = AppConstants.CHECK_MOBILE_VERIFIED_URL + "?userId=" + URLEncoder.encode("" + userId, "UTF-8") + "&mobile=" + URLEncoder.encode(mobileInput.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!AppConstants.IS_LIVE)
            Log.e("url", url);

        Request<String> request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!AppConstants.IS_LIVE) Log.e("verify response", response);

                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));

                                boolean verified = true;
                                if (data.has("isVerified") && !data.isNull("isVerified"))
                                    verified = data.getBoolean("isVerified");

                                if (verified) {
                                    prefs.edit().putString("verified_number", mobileInput.getText().toString().trim()).apply();
                                    if (!AppConstants.IS_LIVE)
                                        Log.e("phone number", prefs.getString("verified_number", ""));
                                    numberVerified = true;
                                    mobileVerifiedView.setVisibility(View.GONE);
                                } else {
                                    mobileVerifiedView.setVisibility(View.VISIBLE);
                                    numberVerified = false;
                                }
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
            /**
             * Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Tap handler for both carousels: the user adapter was built with true and the partner adapter
     * with false, and the checked flag picks the matching handler. A tapped card at an edge of the
     * visible range then asks for a smooth scroll one position inward; with cards 2 to 5 visible,
     * tapping 5 asks for 4. The first and last cards of a list never scroll.
     */
    @Override
    public void onItemChecked(int adapterPosition, com.raldevo.models.kundli.KundliSortedList.Datum consultantList, boolean checked) {
        if (checked) {
            selectSavedKundli(adapterPosition);
            attemptCount = adapterPosition;
            if (listAdapter != null) {
                int totalItemCount = listAdapter.getItemCount();
                if (totalItemCount == 0 || attemptCount == 0 || attemptCount == totalItemCount - 1) {
                    return;
                }
                int firstVisibleItemPosition = listLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = listLayoutManager.findLastVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = listLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastCompletelyVisibleItemPosition = listLayoutManager.findLastCompletelyVisibleItemPosition();
                if (attemptCount == lastVisibleItemPosition) {
                    listLayoutManager.smoothScrollToPosition(kundliRecyclerView, null, lastVisibleItemPosition - 1);
                } else if (attemptCount == lastCompletelyVisibleItemPosition) {
                    listLayoutManager.smoothScrollToPosition(kundliRecyclerView, null, lastCompletelyVisibleItemPosition - 1);
                } else if (attemptCount == firstVisibleItemPosition) {
                    listLayoutManager.smoothScrollToPosition(kundliRecyclerView, null, firstVisibleItemPosition + 1);
                } else if (attemptCount == firstCompletelyVisibleItemPosition) {
                    listLayoutManager.smoothScrollToPosition(kundliRecyclerView, null, firstCompletelyVisibleItemPosition + 1);
                }
            }
        } else {
            selectKundliFromList(adapterPosition);
            secondSelectedPosition = adapterPosition;
            if (kundliAdapter != null) {
                int totalItemCount = kundliAdapter.getItemCount();
                if (totalItemCount == 0 || secondSelectedPosition == 0 || secondSelectedPosition == totalItemCount - 1) {
                    return;
                }
                int firstVisibleItemPosition = kundliLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = kundliLayoutManager.findLastVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = kundliLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastCompletelyVisibleItemPosition = kundliLayoutManager.findLastCompletelyVisibleItemPosition();
                if (secondSelectedPosition == lastVisibleItemPosition) {
                    kundliLayoutManager.smoothScrollToPosition(recentlySearchedPartnerRecycler, null, lastVisibleItemPosition - 1);
                } else if (secondSelectedPosition == lastCompletelyVisibleItemPosition) {
                    kundliLayoutManager.smoothScrollToPosition(recentlySearchedPartnerRecycler, null, lastCompletelyVisibleItemPosition - 1);
                } else if (secondSelectedPosition == firstVisibleItemPosition) {
                    kundliLayoutManager.smoothScrollToPosition(recentlySearchedPartnerRecycler, null, firstVisibleItemPosition + 1);
                } else if (secondSelectedPosition == firstCompletelyVisibleItemPosition) {
                    kundliLayoutManager.smoothScrollToPosition(recentlySearchedPartnerRecycler, null, firstCompletelyVisibleItemPosition + 1);
                }
            }
        }
    }


    private boolean formFlag;

    /**
     * Routes results from the screens this form starts: 99 account-kit login, 9002 sign-in UI,
     * 9003 server OTP, 9004 Firebase OTP, 100 and 200 the user and partner place search. A
     * resultCode of -1 is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == ACCOUNT_KIT_REQUEST_CODE) {
            AccountKitLoginResult accountKitLoginResult = intent.getParcelableExtra("account_kit_log_in_result");
            if (accountKitLoginResult.getError() != null) {
                AppUtils.showToast(this, accountKitLoginResult.getError().getErrorType().getMessage());
            } else if (!accountKitLoginResult.wasCancelled()) {
                accountKitLoginResult.getAccessToken();
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(final Account account) {
                        // The country code is rebuilt with a plus, so it matches countryCode's
                        // format.
                        CallIntakeFormActivity.this.verifyMobileNumber(account.getPhoneNumber().getPhoneNumber(), "+" + account.getPhoneNumber().getCountryCode());
                    }

                    @Override
                    public void onError(AccountKitError error) {
                        if (!AppConstants.IS_RELEASE) {
                            Log.e("errorrrrrrr", error.toString());
                        }
                    }
                });
            }
        } else if (requestCode == 9002) {
            IdpResponse response = IdpResponse.fromResultIntent(intent);
            if (response != null) {
                AppUtils.logDebug("RESPONSE    -- " + response);
                // A cancelled or failed sign-in only logs the error from the response.
                if (resultCode == -1) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    AppUtils.logDebug(user.toString());
                    // Accepted only when the signed-in number equals the country code joined to
                    // the typed number, e.g. "+91" followed by ten digits.
                    if (user.getPhoneNumber().trim().equalsIgnoreCase((countryCode + mobileInput.getText().toString()).trim())) {
                        verifyMobileNumber(mobileInput.getText().toString(), countryCode);
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.phone_number_mismatch));
                    }
                } else {
                    AppUtils.logDebug(response.getError().toString());
                }
            }
        } else if (requestCode == 9003) {
            if (resultCode == -1) {
                verifyMobileNumber(mobileInput.getText().toString(), countryCode);
            }
        } else if (requestCode == 9004) {
            if (resultCode == -1) {
                mobileVerifiedView.setVisibility(View.GONE);
                numberVerified = true;
            }
        } else if (requestCode == 100) {
            if (intent != null) {
                // The search screen returns a serialized model. Its timezone offset text, e.g.
                // "5.5", replaces timeZoneOffset when present.
                addressLocation = (GoogleAddressModel) intent.getSerializableExtra("location_detail");
                if (addressLocation.getTimezoneOffset() != null) {
                    timeZoneOffset = Double.parseDouble(addressLocation.getTimezoneOffset());
                }
                // The label is "city, country" when the state is empty and "city, state, country"
                // otherwise; getState must not return null here.
                if (addressLocation.getState().isEmpty()) {
                    addressAutoCompleteField.setText(addressLocation.getCity() + ", " + addressLocation.getCountry());
                } else {

                    addressAutoCompleteField.setText(addressLocation.getCity() + ", " + addressLocation.getState() + ", " + addressLocation.getCountry());
                }

                // This country code is sent later as placeOfBirthCountryIsoCode.
                birthCountryCode = addressLocation.getCountryCode();
            }
        } else if (requestCode == 200 && intent != null) {
            // Partner results update only the partner field and model; the time zone offset and
            // country code stay those of the user place.
            alternatePartnerPlaceModel = (GoogleAddressModel) intent.getSerializableExtra("location_detail");
            if (alternatePartnerPlaceModel.getState().isEmpty()) {
                alternatePartnerPlaceView.setText(alternatePartnerPlaceModel.getCity() + ", " + alternatePartnerPlaceModel.getCountry());
            } else {
                alternatePartnerPlaceView.setText(alternatePartnerPlaceModel.getCity() + ", " + alternatePartnerPlaceModel.getState() + ", " + alternatePartnerPlaceModel.getCountry());
            }
        }

    }

    /** Closes the consent sheet if it is open, before the screen goes back. */
    private void handleBackNavigation() {
        if (bottomSheet != null && bottomSheet.isShowing()) bottomSheet.dismiss();
    }

    /**
     * Logs that the form was closed, with the source taken from fromSource, then closes the
     * consent sheet before the default back handling finishes the screen.
     */
    @Override
    public void onBackPressed() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Type", "Call");
        if (fromSource == 2) {
            props.put("Source", "Astrologer_Profile_call");
        } else {
            props.put("Source", "Call_list");
        }
        cleverTapApi.pushEvent("intake_form_closed", props);

        if (fromSource == 2) {
            AppUtils.trackEvent("rqz30v", "Call", "Astrologer_Profile_call");
        } else {
            AppUtils.trackEvent("rqz30v", "Call", "Call_list");
        }

        handleBackNavigation();
        super.onBackPressed();
    }

    /**
     * Central click handler. Every case returns, so none falls through to the next. Picker cases
     * set intakeType before opening a picker, so the result lands in the right field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TimeBirthET:
                // A time can't be picked before the date, so a time always follows a chosen date.
                if (dobEditText.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_dob_first));
                    return;
                }
                intakeType = "own";
                showTimePicker();
                return;
            // The place search screens return through onActivityResult with code 100 for the user
            // and 200 for the partner.
            case R.id.auto_complete_edit_text_astrotalkapi:
                startActivityForResult(new Intent(this, NewRaldevoSearchActvity.class), 100);
                return;
            case R.id.auto_complete_edit_text_astrotalkapi_partner:
                startActivityForResult(new Intent(this, NewRaldevoSearchActvity.class), 200);
                return;
            case R.id.dobET:
                intakeType = "own";
                showDatePicker();
                return;
            case R.id.enter_partner_details:
                // Tapping the label toggles the checkbox through performClick, which runs the
                // checkbox case below.
                partnerCheckBox.performClick();
                return;
            case R.id.message_iv:
                // An id of -1 means no user is stored, so a login prompt replaces the support chat.
                if (prefs.getLong("id", -1) == -1) {
                    AppUtils.showLoginPrompt(this);
                    return;
                } else {
                    startActivity(new Intent(this, UserChatWindowActivity.class));
                    return;
                }
            case R.id.notification_iv:
                if (prefs.getLong("id", -1) == -1) {
                    AppUtils.showLoginPrompt(this);
                    return;
                } else {
                    startActivity(new Intent(this, NotificationScreenActivity.class));
                    return;
                }
            case R.id.pTimeBirthET:
                if (partnerDobEditText.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_partners_dob_first));
                    return;
                }
                intakeType = "partner";
                showTimePicker();
                return;
            // Shows or hides the partner form. The partner carousel row appears only when
            // isFormLocked is true. The scroll to the bottom is posted, so it runs after the newly
            // shown views are laid out. Which partner place inputs appear follows the same three
            // modes as the user place.
            case R.id.partner_details_checkbox:
                if (partnerCheckBox.isChecked()) {
                    if (isFormLocked) {
                        checkboxDependentLayout.setVisibility(View.VISIBLE);
                    }
                    formScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            formScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    kundliLayout.setVisibility(View.VISIBLE);

                    if (hasSavedLocation) {
                        partnerAddressField.setVisibility(View.VISIBLE);
                        birthDetailsLayoutFirst.setVisibility(View.GONE);
                        birthDetailsLayoutSecond.setVisibility(View.GONE);
                        birthDetailsLayoutThird.setVisibility(View.GONE);
                        return;
                    } else if (atLocationApi) {
                        partnerAddressField.setVisibility(View.GONE);
                        alternatePartnerPlaceView.setVisibility(View.VISIBLE);
                        birthDetailsLayoutFirst.setVisibility(View.GONE);
                        birthDetailsLayoutSecond.setVisibility(View.GONE);
                        birthDetailsLayoutThird.setVisibility(View.GONE);
                        return;
                    } else {
                        partnerAddressField.setVisibility(View.GONE);
                        alternatePartnerPlaceView.setVisibility(View.GONE);
                        birthDetailsLayoutFirst.setVisibility(View.VISIBLE);
                        birthDetailsLayoutSecond.setVisibility(View.VISIBLE);
                        birthDetailsLayoutThird.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                checkboxDependentLayout.setVisibility(View.GONE);
                kundliLayout.setVisibility(View.GONE);
                return;
            case R.id.pdobET:
                intakeType = "partner";
                showAltDatePicker();
                return;
            // Validates in a fixed order and stops at the first failure with a toast. The Places
            // mode checks the 10-character number only on Asia/Calcutta devices and checks no
            // partner fields. The search-screen mode checks no number length but checks the
            // partner fields when the box is ticked. The manual mode also needs city, country and
            // marital status.
            case R.id.registrationBtn:
                selectedGenderButton = (RadioButton) findViewById(genderGroup.getCheckedRadioButtonId());
                if (hasSavedLocation) {
                    if (firstNameField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));
                        return;
                    } else if (countryCode.equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_country_code));
                        return;
                    } else if (mobileInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_phone_number));
                        return;
                    } else if (mobileInput.getText().toString().trim().length() != 10 && timeZoneId.equalsIgnoreCase("Asia/Calcutta")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_10_digits_phone_number));
                        return;
                    } else if (selectedGenderButton == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));
                        return;
                    } else if (dobEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));
                        return;
                    } else if (timeOfBirthField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));
                        return;
                    } else if (addressField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth));
                        return;
                    } else if (birthLocation == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_a_valid_place_of_birth));
                        return;
                    } else if (!numberVerified) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_verify_your_phone_number));
                        return;
                    } else {
                        // After validation, on API 33 and above it asks for the notification
                        // permission and returns, and onRequestPermissionsResult carries on. Below
                        // 33 it shows the consent sheet when accessPermission is -1 outside the
                        // restricted flows, or submits.
                        getWindow().setSoftInputMode(3);
                        if (Build.VERSION.SDK_INT >= 33) {
                            if (!shouldShowRequestPermissionRationale("112")) {
                                requestNotificationPermission();
                                return;
                            }
                            return;
                        } else if (accessPermission == -1 && !hintHidden && !isBookingFlow) {
                            showPermissionSheet();
                            return;
                        } else {
                            submitIntakeForm();
                            return;
                        }
                    }
                } else if (atLocationApi) {
                    if (firstNameField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));
                        return;
                    } else if (countryCode.equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_country_code));
                        return;
                    } else if (mobileInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_phone_number));
                        return;
                    } else if (selectedGenderButton == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));
                        return;
                    } else if (dobEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));
                        return;
                    } else if (timeOfBirthField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));
                        return;
                    } else if (addressAutoCompleteField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth));
                        return;
                    } else if (addressLocation == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_a_valid_place_of_birth));
                        return;
                    } else if (!numberVerified) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_verify_your_phone_number));
                        return;
                    } else if (partnerCheckBox.isChecked()) {
                        if (partnerNameEditText.getText().toString().equalsIgnoreCase("")) {
                            AppUtils.showToast(this, getResources().getString(R.string.please_enter_partner_name));
                            return;
                        } else if (partnerDobEditText.getText().toString().equalsIgnoreCase("")) {
                            AppUtils.showToast(this, getResources().getString(R.string.please_enter_partner_date_of_birth_first));
                            return;
                        } else if (birthTimeInput.getText().toString().equalsIgnoreCase("")) {
                            AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_partners_tob));
                            return;
                        } else if (alternatePartnerPlaceModel == null) {
                            AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth_patrner));
                            return;
                        } else {
                            getWindow().setSoftInputMode(3);
                            if (Build.VERSION.SDK_INT >= 33) {
                                if (!shouldShowRequestPermissionRationale("112")) {
                                    requestNotificationPermission();
                                    return;
                                }
                                return;
                            } else if (accessPermission == -1 && !hintHidden && !isBookingFlow) {
                                showPermissionSheet();
                                return;
                            } else {
                                submitIntakeForm();
                                return;
                            }
                        }
                    } else {
                        getWindow().setSoftInputMode(3);
                        if (Build.VERSION.SDK_INT >= 33) {
                            if (!shouldShowRequestPermissionRationale("112")) {
                                requestNotificationPermission();
                                return;
                            }
                            return;
                        } else if (accessPermission == -1 && !hintHidden && !isBookingFlow) {
                            showPermissionSheet();
                            return;
                        } else {
                            submitIntakeForm();
                            return;
                        }
                    }
                } else if (firstNameField.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));
                    return;
                } else if (countryCode.equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_country_code));
                    return;
                } else if (mobileInput.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_phone_number));
                    return;
                } else if (mobileInput.getText().toString().trim().length() != 10 && timeZoneId.equalsIgnoreCase("Asia/Calcutta")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_10_digits_phone_number));
                    return;
                } else if (selectedGenderButton == null) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));
                    return;
                } else if (dobEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));
                    return;
                } else if (timeOfBirthField.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));
                    return;
                } else if (birthCityField.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(this, getResources().getString(R.string.city_validation));
                    return;
                } else if (birthCountryField.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(this, getResources().getString(R.string.country_validation));
                    return;
                } else if (!numberVerified) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_verify_your_phone_number));
                    return;
                } else if (maritalStatus.equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.select_martial_status_drop_down));
                    return;
                } else {
                    getWindow().setSoftInputMode(3);
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (!shouldShowRequestPermissionRationale("112")) {
                            requestNotificationPermission();
                            return;
                        }
                        return;
                    } else if (accessPermission == -1 && !hintHidden && !isBookingFlow) {
                        showPermissionSheet();
                        return;
                    } else {
                        submitIntakeForm();
                        return;
                    }
                }
            // Starts verification and marks the number unverified right away, so submit stays
            // blocked until a verification result sets it back.
            case R.id.verify_btn:
                validatePhoneAndProceed();
                numberVerified = false;
                return;
            default:
                return;
        }
    }


    private ApiEndPointInterface apiServiceV2;
    private CheckBox hindiCheckBox;

    private Boolean isToShowPlaces = false;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Read from the duration extra; onCreate divides it by 60 for the offer text, so 300 shows 5.
     */
    private int callDurationMinutes;
    private LinearLayout poSoLayout;


    /**
     * Reads every extra and preference first, then builds the views. The order is required:
     * timeZoneId, the spinners and the place views must exist before setupViews, and setupViews
     * must run before the intake load, whose response writes into those views. The carousel
     * adapters are attached after the load starts; the response only arrives on a later
     * main-thread turn, after onCreate has finished.
     */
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
        if (getIntent().hasExtra("from")) {
            // String.valueOf lets the extra be an Integer or a numeric String; a non-numeric value
            // makes parseInt throw.
            fromSource = Integer.parseInt(String.valueOf(getIntent().getExtras().get("from")));
            Log.e("from", fromSource + "'");
        }

        // With English as the default locale, every SimpleDateFormat here that has no explicit
        // locale reads and writes English month names.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);

        if (getIntent().hasExtra("fixedSessionId")) {
            fixedSessionId = getIntent().getLongExtra("fixedSessionId", -1);
        }


        // All preferences this screen uses live in the private userdetail file.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);

        languageId = prefs.getLong("language_id", 1);


        apiService = ApiEndPointInterface.mainRetrofit.create(ApiEndPointInterface.class);

        apiServiceV2 = ApiEndPointInterface.altRetrofit.create(ApiEndPointInterface.class);

        isFormLocked = prefs.getBoolean(AppConstants.KEY_SHOW_RECENT_SEARCHES, false);


        // Any failure leaves androidId empty, so the country check can still encode it.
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

        // The source extra becomes consultantListType, sent as sourceConsultantListType.
        if (getIntent().hasExtra("source")) {

            consultantListType = getIntent().getStringExtra("source");

        }

        if (getIntent().hasExtra("pos")) {
            consultantListPosition = getIntent().getIntExtra("pos", -1);
            // shift a received position to 1-based
            if (consultantListPosition != -1) {
                consultantListPosition = consultantListPosition + 1;
            }

        }
        // Bad extras reset both flags to false, which leaves the manual city, state and country
        // mode.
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


        // Places is set up only when asked for. Otherwise placesClient stays null and is still
        // passed to the two PlacesAdapter instances below.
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

        // The fromPo flow always uses the search-screen place mode and the special-offer settings,
        // whatever the other extras say.
        if (getIntent().hasExtra("fromPo")) {
            cleverTapApi.pushEvent("Suggested_PO_intake_open");
            AppUtils.trackEvent(this, "1ukn4l");
            isBookingFlow = getIntent().getBooleanExtra("fromPo", false);
            atLocationApi = true;
            isSpecialOffer = true;
            Log.e("dkskjldj", isSpecialOffer + "");
        }

        // isPO hides carouselLayout; every other flow shows it.
        if (hintHidden) {
            carouselLayout.setVisibility(View.GONE);
        } else {
            carouselLayout.setVisibility(View.VISIBLE);
        }

        // The offer row shows only for special offers outside the isPO flow.
        if (isSpecialOffer && hintHidden == false) {
            poSoLayout.setVisibility(View.VISIBLE);
        } else {
            poSoLayout.setVisibility(View.GONE);
        }

        // Logs the form opening with a type chosen in this order: isPO gives Free, a special offer
        // SO, a fixed session Fixed Session, and otherwise callType.
        if (getIntent().hasExtra("astrologer_details")) {
            astrologer = (Astrologer) getIntent().getSerializableExtra("astrologer_details");
            HashMap<String, Object> eventValue = new HashMap<>();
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

        // Both branches hide formSection, so it stays hidden in every flow.
        if (isBookingFlow) {
            formSection.setVisibility(View.GONE);
        } else {
            formSection.setVisibility(View.GONE);
        }

        dontKnowTimeCheckBox = findViewById(R.id.cvDontKnowTime);
        dontKnowTimePartnerCheckBox = findViewById(R.id.cvDontKnowTimePartner);

        // The listeners are attached before any code checks these boxes, so later setChecked calls
        // always reach onOwnBirthCheckChanged and onPartnerBirthCheckChanged.
        dontKnowTimeCheckBox.setOnCheckedChangeListener(this::onOwnBirthCheckChanged);
        dontKnowTimePartnerCheckBox.setOnCheckedChangeListener(this::onPartnerBirthCheckChanged);


        // consentCheckBox is checked before its listener is attached, so the listener doesn't run
        // for this first state.
        consentCheckBox = findViewById(R.id.english_checkbox);
        consentCheckBox.setChecked(true);


        hindiCheckBox = findViewById(R.id.hindi_checkbox);
        manualLocationLayout = findViewById(R.id.ll_recently_searched);
        checkboxDependentLayout = findViewById(R.id.ll_recently_partner_searched);

        // After each change, selected is set to the inverse of checked.
        hindiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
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
        if (callDurationMinutes > 0) {
            callDurationMinutes = callDurationMinutes / 60;
            poSoTV.setText(getString(R.string.special_offer_so_call, String.valueOf(callDurationMinutes)));
        }
        // The verify button is hidden once the number is verified or while the typed number is too
        // short for a check.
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


        // Both adapters get placesClient, which is null unless Places was set up above.
        autoSuggest = new PlacesAdapter(this, R.layout.google_places_search_list_item, placesClient);
        partnerAddressField = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text_partner);
        partnerBirthPlaceAdapter = new PlacesAdapter(this, R.layout.google_places_search_list_item, placesClient);
        // Suggestions start after 2 typed characters.
        addressField.setThreshold(2);
        partnerAddressField.setThreshold(2);
        addressField.setAdapter(autoSuggest);
        partnerAddressField.setAdapter(partnerBirthPlaceAdapter);
        // Any change to the user Places field drops the chosen place and clears the city, state
        // and country fields. Only a picked suggestion, through fetchPlaceDetails, makes
        // birthLocation valid again, so typed text alone fails submit validation. Non-empty text
        // also refreshes the suggestions.
        addressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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


        // Same rule for the partner field and partnerAddress.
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
                // Clearing and then setting the text both pass through the watcher, which nulls
                // birthLocation. The model is filled again only when fetchPlaceDetails answers,
                // and until then submit rejects the place.
                birthLocation = null;
                addressField.setText("");
                PlacesAdapter.Prediction item = autoSuggest.getItem(position);
                addressField.setText(item.toString());
                String id2 = String.valueOf(item.placeId);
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


        // These fields open the search screen on click instead of taking typed text.
        addressAutoCompleteField = findViewById(R.id.auto_complete_edit_text_astrotalkapi);
        alternatePartnerPlaceView = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text_astrotalkapi_partner);
        addressAutoCompleteField.setOnClickListener(this);
        alternatePartnerPlaceView.setOnClickListener(this);

        // The order must match the positions used in onItemSelected and in the intake loads'
        // setSelection calls; index 0 is the hint.
        maritalStatusOptions.add(getResources().getString(R.string.select_martial_status_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.single_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.married_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.divorced_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.separated_drop_down));
        maritalStatusOptions.add(getResources().getString(R.string.widowed_drop_down));


        // The partner label is clickable and toggles the partner checkbox through onClick.
        dateLabel = (TextView) findViewById(R.id.enter_partner_details);

        dateLabel.setOnClickListener(this);


        // Default date for the user picker until a loaded or chosen date replaces it. Calendar
        // months are 0-based, so month 0 is the first month.
        birthCalendar = Calendar.getInstance();
        birthCalendar.set(Calendar.YEAR, 1990);
        birthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        birthCalendar.set(Calendar.MONTH, 0);


        partnerDobCalendar = Calendar.getInstance();
        partnerDobCalendar.set(Calendar.YEAR, 1990);
        partnerDobCalendar.set(Calendar.DAY_OF_MONTH, 1);
        partnerDobCalendar.set(Calendar.MONTH, 0);


        // Sends a fixed event through the app's analytics tracker each time the screen is created.
        AppController application = (AppController) getApplication();
        analyticsTracker = application.getTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.send(new EventBuilder().setCategory("Action").setAction("Share").build());

        // userId is -1 when no user is stored, and goes into the request URLs as is.
        userId = prefs.getLong("id", -1);
        timeZoneId = prefs.getString("user_time_zone", "");
        if (!AppConstants.IS_PRODUCTION)
            Log.e("timezone PAYMENT", timeZoneId);


        customProblemField = (EditText) findViewById(R.id.otherET);

        // The order must match the problem positions: 0 is the hint, 1 to 16 are named topics, and
        // 17 is others, which shows the custom field.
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


        setupViews();

        // The mobile watcher is attached after setupViews finds the field. It routes to
        // onTextChanged, which checks the number as it is typed.
        mobileInput.addTextChangedListener(this);

        // appVersion is the installed versionName; every call request and form submit sends it as
        // appVersionUser.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // user_recent_activity is set to Call after a successful submit here; a Chat value picks
        // the chat-based loader.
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
        // The user adapter is built with true and the partner adapter below with false;
        // onItemChecked sends true to the user-list handler.
        listAdapter = new ChatListAdapter(this, primaryDatums, this, true);
        kundliRecyclerView.setAdapter(listAdapter);


        kundliLayoutManager = new LinearLayoutManager(this);
        kundliLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentlySearchedPartnerRecycler.setLayoutManager(kundliLayoutManager);
        kundliAdapter = new ChatListAdapter(this, kundliList, this, false);
        recentlySearchedPartnerRecycler.setAdapter(kundliAdapter);

        layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Special offers hide the partner details option.
        if (isSpecialOffer) {
            containerLayout.setVisibility(View.GONE);
        } else {
            containerLayout.setVisibility(View.VISIBLE);
        }
        // The restricted flows and a false isFormLocked hide both carousel rows from the start;
        // loadPrimaryDatums repeats the same check when the load ends.
        if (hintHidden || isBookingFlow) {
            manualLocationLayout.setVisibility(View.GONE);
            checkboxDependentLayout.setVisibility(View.GONE);
        } else {
            if (!isFormLocked) {
                manualLocationLayout.setVisibility(View.GONE);
                checkboxDependentLayout.setVisibility(View.GONE);
            }
        }

        // Loads the stored consent values so the sheet can show them; it runs in parallel with the
        // intake load.
        fetchIntakePermissions();

    }



    /*
     * Activity for displaying the call intake form.
     */

    @Override
    protected void onDestroy() {
        // Disposing first stops carousel and permission responses from updating views after
        // destruction; the Volley requests aren't tied to this.
        disposables.clear();
        super.onDestroy();
    }


    /**
     * Shared handler for both spinners, told apart by view id. It also runs for the setSelection
     * calls made by the loaders and carousels.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        if (adapterView.getId() == R.id.marital_spinner) {
            if (position == 0) {
                maritalStatus = "";
            } else {
                // Languages 1 and 2 store the label as shown; other languages map positions 1 to 5
                // to fixed English values.
                if (languageId == 1 || languageId == 2) {
                    maritalStatus = adapterView.getItemAtPosition(position).toString();
                } else {

                    if (position == 1) {

                        maritalStatus = "Single";

                    } else if (position == 2) {

                        maritalStatus = "Married";

                    } else if (position == 3) {

                        maritalStatus = "Divorced";

                    } else if (position == 4) {

                        maritalStatus = "Separated";

                    } else if (position == 5) {

                        maritalStatus = "Widowed";
                    }
                }
            }
        }

        if (adapterView.getId() == R.id.proble_spinner) {

            // With languages 1 and 2 the shown label is stored, including the hint at position 0,
            // which getParams clears through pageIndex. Other languages map 1 to 16 to English
            // names and leave problemArea unchanged for 0 and 17.
            if (languageId == 1 || languageId == 2) {
                problemArea = adapterView.getItemAtPosition(position).toString();
            } else {
                if (position == 1) {
                    problemArea = "Career and Business";
                } else if (position == 2) {
                    problemArea = "Marriage";
                } else if (position == 3) {
                    problemArea = "Love and Relationship";
                } else if (position == 4) {
                    problemArea = "Wealth and Property";
                } else if (position == 5) {
                    problemArea = "Education";
                } else if (position == 6) {
                    problemArea = "Legal Matters";
                } else if (position == 7) {
                    problemArea = "Child Name Consultation";
                } else if (position == 8) {
                    problemArea = "Business Name Consultation";
                } else if (position == 9) {
                    problemArea = "Gem Stone Consultation";
                } else if (position == 10) {
                    problemArea = "Commodity trading consultation";
                } else if (position == 11) {
                    problemArea = "Match making";
                } else if (position == 12) {
                    problemArea = "Birth Time Rectification";
                } else if (position == 13) {
                    problemArea = "Name Correction Consultation";
                } else if (position == 14) {
                    problemArea = "Travel Abroad Consultation";
                } else if (position == 15) {
                    problemArea = "Remedy Consultation";
                } else if (position == 16) {
                    problemArea = "Health Consultation";
                }
            }

            pageIndex = position;

            if (!AppConstants.LOGGING_DISABLED) {
                Log.e("position", pageIndex + "");
            }

            // The last entry lets the user type a custom problem
            if (pageIndex == 17) {

                customProblemField.setVisibility(View.VISIBLE);
            } else {

                customProblemField.setVisibility(View.GONE);

            }

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow takes the same path as the back key, including the close event.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Continues the submission after the notification request made from onClick or from the age
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 112:

                // Both branches take the same step, so the form goes on whether or not the
                // permission was granted. Only accessPermission, hintHidden and isBookingFlow
                // decide between showPermissionSheet and submitIntakeForm.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    if (accessPermission == -1 && !hintHidden && !isBookingFlow) {

                        showPermissionSheet();

                    } else {

                        submitIntakeForm();
                    }


                } else {

                    if (accessPermission == -1 && !hintHidden && !isBookingFlow) {
                        showPermissionSheet();

                    } else {

                        submitIntakeForm();
                    }


                }
                break;


        }

    }

    @Override
    protected void onResume() {

        // Reports a screen view every time the screen resumes.
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_appointment IntakeForm Screen");

        analyticsTracker.send(new ScreenViewBuilder().build());// Sends screen view hit
        super.onResume();

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    /**
     * Shared text watcher for ageInput and mobileInput; the changed text is matched to its field
     * by comparing hash codes. The comment counter shows the length out of 140. For the mobile
     * field, Asia/Calcutta devices start the automatic check at 10 characters and others at 6, and
     * only while autoUpdate is true; shorter input hides the verify button.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (ageInput.getText().hashCode() == s.hashCode()) {
            if (s.length() == 0) {
                charCountView.setText("0/140");
            } else {
                charCountView.setText(s.length() + "/140");
            }

        } else if (mobileInput.getText().hashCode() == s.hashCode()) {

            if (timeZoneId.equalsIgnoreCase("Asia/Calcutta")) {
                if (s.length() >= 10) {

                    if (autoUpdate) {
                        verifyPhoneNumber();
                    }
                } else {

                    mobileVerifiedView.setVisibility(View.GONE);

                }

            } else {
                if (s.length() >= 6) {

                    if (autoUpdate) {
                        verifyPhoneNumber();
                    }
                } else {

                    mobileVerifiedView.setVisibility(View.GONE);

                }
            }

            // A hint appears when the number starts with the country code digits or contains a
            // plus, or when it starts with 0. The hint text is set even when isPO keeps it hidden.
            if (s.toString().startsWith(countryCodePicker.getSelectedCountryCode()) || s.toString().contains("+")) {
                if (!hintHidden) {
                    statusTextView.setVisibility(View.VISIBLE);
                }
                statusTextView.setText(getResources().getString(R.string.login_screen_code));
            } else if (s.toString().startsWith("0")) {
                if (!hintHidden) {
                    statusTextView.setVisibility(View.VISIBLE);
                }
                statusTextView.setText(getResources().getString(R.string.login_screen_code_1));
            } else {
                statusTextView.setVisibility(View.GONE);
            }

        }


    }


    /**
     * Opens in 12-hour mode (false) on the last picked time.
     */
    public void showTimePicker() {

        TimePickerDialog dialog = new TimePickerDialog(this, R.style.DialogThemeTimer, onTimeSetListener, hourOfDay, minuteOfHour, false);

        dialog.show();

    }


    /**
     * Confirms a verified number with the server and stores it. On success it saves
     * verified_number, writes the number into the field (which runs the mobile watcher again),
     * hides the verify button and allows submit. It runs after Firebase sign-in and after the
     * 9002, 9003 and account-kit results.
     */
    public void verifyMobileNumber(final String mobile, final String countryCode) {

        LoaderUtil.show(this, "Please wait...");
        String url = null;
        try {
            url = AppConstants.VERIFY_MOBILE_URL + "?countryCode=" + URLEncoder.encode(countryCode, "UTF-8") + "&userId=" + URLEncoder.encode(userId + "", "UTF-8") + "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8") + "&appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8") + "&mobile=" + URLEncoder.encode(mobile, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!AppConstants.LOGGING_DISABLED) {
            Log.e("url", url);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();

                try {

                    JSONObject object = new JSONObject(response);

                    if (!AppConstants.LOGGING_DISABLED) {

                        Log.e("login response", response);

                    }
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        prefs.edit().putString("verified_number", mobile).apply();
                        mobileInput.setText(mobile);
                        mobileVerifiedView.setVisibility(View.GONE);
                        numberVerified = true;
                    } else {
                        AppUtils.showMessage(CallIntakeFormActivity.this, getResources().getString(R.string.something_went_wrong));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoaderUtil.dismiss();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.handleVolleyError(getApplicationContext(), error);
                LoaderUtil.dismiss();


            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                map.put("id", prefs.getLong("id", -1) + "");
                map.put("app_id", AppConstants.APP_ID + "");
                map.put("business_id", AppConstants.BUSINESS_ID + "");
                map.put("version", prefs.getString("app_version", ""));
                return map;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
