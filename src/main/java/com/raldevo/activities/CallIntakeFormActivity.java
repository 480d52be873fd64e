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

public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {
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
    private final ArrayList<Datum> kundliList = new ArrayList<>();

    ImageView closeIcon, helpIcon, calendarIcon, clearIcon;
    private ImageView backIcon, infoIcon;
    private TextView errorText, addButton, mobileVerifiedView, datePickerError, stepText;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private Toolbar toolbar;
    private EditText partnerNameEditText, firstNameField, ageInput, dobEditText, timeOfBirthField, lastNameField,
            occupationField, mobileInput;
    private AppCompatAutoCompleteTextView alternatePartnerPlaceView, addressField, addressAutoCompleteField, partnerAddressField;
    private CheckBox consentCheckBox, valueAddedCheckBox, eventCheckBox, dontKnowTimeCheckBox, dontKnowTimePartnerCheckBox;
    private LinearLayout kundliLayout, bottomLayout, manualLocationLayout, containerLayout, checkboxDependentLayout, formSection, kundliLayoutParent;
    private RadioGroup genderGroup;
    private RadioButton selectedGenderButton, maleRadio, femaleRadio;
    private String gender, selectedTime;
    private int hourOfDay, minuteOfHour;
    public EditText birthCityField, birthStateField, birthCountryField, partnerBirthCityField, partnerBirthStateField, partnerBirthCountryField;
    private TextInputLayout birthCityLayout, birthStateLayout, birthCountryLayout;

    private ScrollView formScrollView;
    private CountryCodePicker countryCodePicker;

    private Tracker analyticsTracker;
    private FirebaseAnalytics analytics;
    private CleverTapAPI cleverTapApi;
    boolean autoUpdate = false;

    int fromSource = 1;
    private String formattedDate = "", formattedAltDate = "";

    private String appVersion, selectedDate;
    private long userId, walletBalance;
    long languageId = 1L;
    private ApiEndPointInterface apiService, apiServiceSecondary;
    private SharedPreferences prefs;
    private Context appContext;
    private FirebaseAuth firebaseAuth;

    private Boolean isSearchMode, isPhoneVerified, accessPermissionGivenByUser, isSelfBooking, hintHidden;
    private Boolean chatVisibilityAllowedToConsultant = true;
    private Boolean imageDownloadAllowedToConsultant = true;
    private Boolean callRecordingAccessToConsultant = true;
    private Boolean isPremium = true;
    /**
     * Stores the picked time unpadded, e.g. 9:05 becomes "9:5".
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
    private String ownTime = "", partnerTime = "", intakeType = "";
    private PlacesAdapter autoSuggest, partnerBirthPlaceAdapter;
    private int fromActivity, botLayoutHeight;
    private String countryCode = "", maritalStatus = "";
    private Astrologer consultant;
    private boolean cancelLast = false;

    private Observable<IntakePermissons> permissionsObservable;

    private String problemArea = "";
    final int permissionRequestCode = 112;
    private boolean numberVerified = true;
    private final List<String> maritalStatusOptions = new ArrayList<>(), concernOptions = new ArrayList<>();
    private int pageIndex = 0, accessPermission = -2;
    private String callStatus = "ask", googleApiKey = "",
            callSessionId = "";
    private Boolean hasSavedLocation = false;

    private long fixedSessionId = -1;
    private boolean isSpecialOffer = false;
    private String callType = "NORMAL", connectionType = "", networkStrength = "";

    private boolean isBookingFlow = false;
    private String categories = "";

    private boolean dynamicSurgePromoFetched = false;
    private String selectedPlan = "1";
    public GoogleAddressModel addressLocation, partnerAddress, alternatePartnerPlaceModel, birthLocation;
    private boolean atLocationApi = false;
    private Calendar birthCalendar, partnerDobCalendar;
    private Spinner problemAreaSpinner, maritalStatusSpinner;
    private Calendar calendar;

    private EditText partnerDobEditText, partnerTimeEditText;
    private final ArrayList<Datum> primaryDatums = new ArrayList<>();

    private final long minDateMillis = 0;
    private final int maxAge = 0;
    private EditText customProblemField;
    private TextView dateLabel, placeLabel, concernTextView, errorHeading, commentHeadingTextView,
            dateErrorView, statusTextView, charCountView, addressIsManual;
    private long birthDetailId = -1;
    private double timeZoneOffset = 5.5;
    private boolean dataLoaded = false;
    private long partnerBirthDetailId = -1;
    private boolean isBelowEighteen = false;

    private boolean isFormLocked = false;
    private boolean fromCarousel = false;
    private int secondSelectedPosition = 0;
    private boolean atSelectedItem = false, isQuickPayOpen = false;
    private String switchStatus = "", city = "";

    private String partnerPlace = "";
    private boolean isNewKundli = false;
    private String consultantListType = "", consultantListData = "", availabilityMessageText = "";
    private int consultantListPosition = -1;

    private String verificationId = "";
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private String otpSessionUuid = "";

    private RelativeLayout carouselLayout;

    private RecaptchaTasksClient recaptchaClient = null;

    /**
     * Handles phone-number verification. A fresh UUID is made for every sent code, and the OTP
     * screen's result comes back under request code 9004.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(@NonNull String sentVerificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(sentVerificationId, token);
            LoaderUtil.hide();
            verificationId = sentVerificationId;
            resendToken = token;
            otpSessionUuid = UUID.randomUUID().toString();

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

        @Override
        public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
            LoaderUtil.hide();
            signInWithPhoneAuthCredential(credential);
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {
            LoaderUtil.hide();
            Toast.makeText(CallIntakeFormActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Builds a local kundli entry from the primary form and appends it to primaryDatums. A
     * latitude and longitude of -1 mean no coordinates are known, and the place stays empty unless
     * a saved location or the location API is in use.
     */
    private void saveKundliEntry() {

        String firstName = firstNameField.getText().toString();
        // Anything other than a checked male button, including no selection at all, is saved as
        // "female".
        String gender = maleRadio.isChecked() ? "male" : "female";
        String dob = dobEditText.getText().toString();
        String time = timeOfBirthField.getText().toString();
        double lat, lon;
        String place = "";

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

        // Must match what selectSavedKundli writes into the fields ("dd-MMMM-yyyy" and "hh:mm a").
        // Example: "05-March-1990" and "07:30 PM" give "05-March-1990,07:30 PM", which becomes
        // hour 19 and minute 30. Month names are parsed in the device's default locale.
        DateFormat format = new SimpleDateFormat("dd-MMMM-yyyy,hh:mm a");
        String input = dob + "," + time;

        try {
            Date date = format.parse(input);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Calendar.MONTH is zero-based, so March (2) is stored as 3. HOUR_OF_DAY keeps the
            // 24-hour value the saved entries use.
            Datum kundli = new Datum(-1L, calendar.get(Calendar.YEAR), lon, gender, -1L, -1L, calendar.get(Calendar.MINUTE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.HOUR_OF_DAY), firstName, -2L, place, -1.0, calendar.get(Calendar.DATE), lat, true);
            primaryDatums.add(kundli);

            Log.d("TAGChat", input);
            Log.d("TAGChat", date.getHours() + "  " + date.getMinutes());

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocking age confirmation dialog: it cannot be dismissed by back or outside touch, so only
     * the cancel or submit buttons close it.
     */
    private void showAgeDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_age);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        // Transparent background lets the layout's own background show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(wlp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ageLL = dialog.findViewById(R.id.ageLL);
        TextView cancelButton = dialog.findViewById(R.id.cancel_btn);
        TextView submitButton = dialog.findViewById(R.id.submit_btn);

        cancelButton.setOnClickListener(v -> onAgeDialogCancel(dialog, v));
        submitButton.setOnClickListener(v -> onAgeDialogSubmit(dialog, v));

        // Showing a dialog on a finishing or destroyed activity would throw, so it is skipped
        // then.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Fetches a reCAPTCHA client before sending the OTP. An unset preference counts as true. When
     * it is false, the OTP is sent with an empty token.
     */
    private void verifyRecaptcha() {
        if (prefs.getBoolean("foreign_user_registration_n", true)) {
            // The success listener is scoped to this activity and is dropped once it stops. The
            // failure listener has no such scope.
            Recaptcha.getTasksClient(getApplication(), AppConstants.RECAPTCHA_SITE_KEY)
                    .addOnSuccessListener(this, new OnSuccessListener<RecaptchaTasksClient>() {
                        @Override
                        public void onSuccess(RecaptchaTasksClient client) {
                            onRecaptchaClientReady(client);
                        }
                    })
                    .addOnFailureListener(e -> onRecaptchaClientError(e));
        } else {
            sendOtp("");
        }
    }

    private void reloadKundli(long id) {
        connectCall();
    }

    /**
     * Single selection in the partner kundli list: every entry is unchecked, then only the chosen
     * one is checked. Any exception, such as an out-of-range position, is only logged.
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
                partnerTimeEditText.setText("");

                // Partner place fields change only in saved-location or location-API mode.
                // Otherwise they keep their current text.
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
                // Remembers the partner's existing birth-detail id so the selected kundli is
                // reused instead of a new one.
                partnerBirthDetailId = kundliList.get(position).getId();
                partnerNameEditText.setText(kundliList.get(position).getName());

                fromCarousel = true;
                isNewKundli = false;

                // A stored kundli always has a time, so the "don't know time" option is cleared.
                dontKnowTimePartnerCheckBox.setChecked(false);

                AppUtils.trackEvent(CallIntakeFormActivity.this, "8m066b");
                AppUtils.pushCleverTapEvent(cleverTapApi, "Kundali_selection_carousel_click", position);
                AppUtils.logFirebaseEvent(analytics, position, "Kundali_selection_carousel_click");

                // Parts are joined unpadded, e.g. day 5, month 3, year 1990, hour 19, minute 5
                // give "5-3-1990" and "19:5". They are converted to the dd-MMMM-yyyy and hh:mm a
                // text that saveKundliEntry parses back.
                String dateStr = kundliList.get(position).getDay() + "-" + kundliList.get(position).getMonth() + "-" + kundliList.get(position).getYear();
                String timeStr = kundliList.get(position).getHour() + ":" + kundliList.get(position).getMin();

                String dateStrNew = DateFormatter.getInstance().convert(dateStr, "dd-MM-yyyy", "dd-MMMM-yyyy");
                String timeStrNew = DateFormatter.getInstance().convert(timeStr, "HH:mm", "hh:mm a");

                partnerDobEditText.setText(dateStrNew);
                partnerTimeEditText.setText(timeStrNew);

                Log.d("place==", dateStr);
                Log.d("place==", dateStrNew);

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
     * Single selection in the user's own kundli list, filling the primary form from the chosen
     * entry.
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
                genderGroup.clearCheck();
                problemAreaSpinner.setSelection(0);
                maritalStatusSpinner.setSelection(0);
                occupationField.setText("");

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

                // An id of -2 still fills the form but leaves birthDetailId unchanged and sends no
                // selection events.
                if (primaryDatums.get(position).getId() != -2L) {
                    birthDetailId = primaryDatums.get(position).getId();

                    fromCarousel = true;
                    AppUtils.trackEvent(CallIntakeFormActivity.this, "8m066b");
                    AppUtils.pushCleverTapEvent(cleverTapApi, "Kundali_selection_carousel_click", position);
                    AppUtils.logFirebaseEvent(analytics, position, "Kundali_selection_carousel_click");
                }

                firstNameField.setText(primaryDatums.get(position).getName());

                // A gender other than male or female leaves the radio group as it was.
                if (primaryDatums.get(position).getGender().equalsIgnoreCase("male")) {
                    maleRadio.setChecked(true);
                } else {
                    if (primaryDatums.get(position).getGender().equalsIgnoreCase("female")) {
                        femaleRadio.setChecked(true);
                    }
                }

                String dateStr = primaryDatums.get(position).getDay() + "-" + primaryDatums.get(position).getMonth() + "-" + primaryDatums.get(position).getYear();
                String timeStr = primaryDatums.get(position).getHour() + ":" + primaryDatums.get(position).getMin();

                String dateStrNew = DateFormatter.getInstance().convert(dateStr, "dd-MM-yyyy", "dd-MMMM-yyyy");
                String timeStrNew = DateFormatter.getInstance().convert(timeStr, "HH:mm", "hh:mm a");

                dobEditText.setText(dateStrNew);
                timeOfBirthField.setText(timeStrNew);

                // Selecting a stored kundli unlocks the form and clears "don't know time", since
                // the entry has a time.
                isFormLocked = false;
                dontKnowTimeCheckBox.setChecked(false);

                Log.d("place==", dateStr);
                Log.d("place==", dateStrNew);

                // As with the partner list, place and coordinates change only in saved-location or
                // location-API mode.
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
                // Concern, marital status and occupation are reset on every selection, so a
                // previous person's answers are not carried over.
                problemAreaSpinner.setSelection(0);
                maritalStatusSpinner.setSelection(0);
                occupationField.setText("");
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.d("intakeEx", e.toString());
        }

    }

}
