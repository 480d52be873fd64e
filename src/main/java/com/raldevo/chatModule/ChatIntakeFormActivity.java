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
import com.clevertap.android.sdk.i_2;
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

/**
 * The chat intake form screen. It also acts as its own click, text, spinner and country-selection
 * listener.
 */
public class ChatIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {
    private TextView nameLabel;
    private RecyclerView partnerRecentSearchRecycler;
    private CountryCodePicker countryCodePicker;
    private RecyclerView astrologerRecycler;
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
    private SharedPreferences prefs;
    private TextView otherLabel;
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
    public GoogleAddressModel birthPlaceAddress;
    private LinearLayout genderLayout;
    private Boolean genderAllowed;
    public GoogleAddressModel partnerAddressModel;
    private CheckBox partnerCheckBox;
    private Boolean dobAllowed;
    public GoogleAddressModel searchedPlaceAddress;
    private Boolean tobAllowed;
    public GoogleAddressModel currentPlaceAddress;
    private TextView dateLabel;
    private EditText commentInput;
    private Boolean placeAllowed;
    private ImageView backIcon;
    private EditText dobInput;
    private EditText timeOfBirthInput;
    private TextView timeLabel;
    private Calendar dobCalendar;
    private Toolbar toolbar;
    private TextView titleText;
    private TextInputLayout nameInputLayout;
    private int selectedHour;
    private TextInputLayout dobInputLayout;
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
    private i_2 cleverTap;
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
    private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            // The hour and minute are stored before onBirthTimeSet runs, so the callback and
            // selectedTime see the new values. selectedTime is not zero-padded, so 9:05 becomes
            // "9:5".
            ChatIntakeFormActivity.this.selectedHour = hourOfDay;
            ChatIntakeFormActivity.this.selectedMinute = minute;
            ChatIntakeFormActivity.this.selectedTime = ChatIntakeFormActivity.this.selectedHour + ":" + ChatIntakeFormActivity.this.selectedMinute;
            ChatIntakeFormActivity activity = ChatIntakeFormActivity.this;
            activity.onBirthTimeSet(activity.selectedHour, ChatIntakeFormActivity.this.selectedMinute);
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
    private Boolean isPlaceSelected = Boolean.FALSE;
    private long selectedKundliId = -1L;
    private final String defaultValue;
    private boolean useSearchedPlace;
    private String chatType;
    private String pageIndex;
    private boolean isEditing;
    private boolean isPartnerAdded;
    private boolean isKundliLoaded;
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
    private boolean isFreeChat;
    private String offerType;
    private int selectedKundliPosition;
    private String astrologerName;
    private String astrologerImage;
    private List<Astrologer> astrologers;
    private long astrologerId;
    private String consultationType;
    private long orderId;
    private boolean isOrderPlaced;

    /**
     * Sets the starting state: -1 ids mean nothing is chosen yet, all four edit flags start
     * enabled, and consultationType starts as "PAID".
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
     * adds it to kundliList.
     */
    private void addKundliFromForm() {
        String name = nameEditText.getText().toString();
        String gender = maleRadio.isChecked() ? "Male" : "Female";
        String date = dobInput.getText().toString();
        String time = timeOfBirthInput.getText().toString();
        String place;
        double lat;
        double lon;
        // The place source is chosen in order: a place picked in userAddressField, then a searched
        // place in placeAutoComplete, else an empty name. When the matching address model is null,
        // both coordinates fall back to -1.0.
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
        // The date and time fields are joined with a comma, so they must read like "05-March-1990"
        // and "07:30 PM". hh is the 1 to 12 hour and needs the AM/PM marker. Month names and the
        // marker are parsed in the device's default locale.
        DateFormat format = new SimpleDateFormat("dd-MMMM-yyyy,hh:mm a");
        String dateTime = date + "," + time;
        try {
            Date parsed = format.parse(dateTime);
            Calendar instance = Calendar.getInstance();
            instance.setTime(parsed);
            // Calendar fields: 1 YEAR, 12 MINUTE, 2 MONTH, 11 HOUR_OF_DAY, 5 DAY_OF_MONTH
            Datum datum = new Datum(-1L, instance.get(1), lon, gender, -1L, -1L, instance.get(12), instance.get(2) + 1,
                    instance.get(11), name, -2L, place, -1.0, instance.get(5), lat, Boolean.TRUE);
            // Each successful call appends a new entry. Nothing here checks for an identical entry
            // already in the list.
            kundliList.add(datum);
            Log.d("TAGChat", dateTime);
            Log.d("TAGChat", parsed.getHours() + "  " + parsed.getMinutes());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the age dialog centred and full width, and wires its cancel and submit buttons to this
     * activity.
     */
    private void showAgeDialog() {
        Dialog dialog = new Dialog(this);
        // 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, or the
        // platform throws.
        dialog.requestWindowFeature(1);
        dialog.setContentView(com.raldevo.R.layout.dialog_show_age);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 17 is Gravity.CENTER.
        attributes.gravity = 17;
        // Clears bit 4, FLAG_BLUR_BEHIND, and leaves every other window flag as it was.
        attributes.flags &= ~4;
        // A ColorDrawable with color 0 is fully transparent, so only the layout's own background
        // is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        window.setAttributes(attributes);
        // Neither the back button nor a touch outside closes this dialog. Only the two button
        // handlers below can act on it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height. This is set
        // after setContentView so the content's size does not override it.
        dialog.getWindow().setLayout(-1, -2);
        LinearLayout ageLayout = (LinearLayout) dialog.findViewById(com.raldevo.R.id.ageLL);
        View cancelButton = (TextView) dialog.findViewById(com.raldevo.R.id.cancel_btn);
        View submitButton = (TextView) dialog.findViewById(com.raldevo.R.id.submit_btn);
        ChatIntakeFormActivity activity = this;
        cancelButton.setOnClickListener(clicked -> activity.onAgeDialogCancel(dialog, clicked));
        submitButton.setOnClickListener(clicked -> activity.onAgeDialogSubmit(dialog, clicked));
        // Showing a dialog on an activity that is finishing or destroyed throws a window token
        // error, so the dialog is skipped in that case.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }
}
