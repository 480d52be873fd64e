package com.raldevo.chatModule;

import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import com.raldevo.R;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;

import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;

// Activity for the chat intake form: fills the form from a saved report and handles the
// "don't know birth time" checkboxes.
public class ChatIntakeFormActivity extends BaseActivity implements
        View.OnClickListener,
        TextWatcher,
        AdapterView.OnItemSelectedListener,
        ChatListAdapter.CountrySelectListener{

    private CountryCodePicker countryCodePicker;
    private Spinner maritalStatusSpinner;
    private EditText occupationInput;
    private SharedPreferences prefs;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private Spinner problemAreaSpinner;
    public GoogleAddressModel birthPlaceAddress;
    public GoogleAddressModel currentPlaceAddress;
    public GoogleAddressModel placeAddressModel;
    public GoogleAddressModel partnerAddressModel;
    private EditText otherEdit;
    private EditText dobInput;
    private EditText timeOfBirthInput;
    private EditText nameEditText;
    private EditText lastNameInput;
    private TextInputLayout textInputLayout;
    private EditText phoneInput;
    private AppCompatAutoCompleteTextView placeAutoComplete;
    private EditText commentInput;
    private AppCompatAutoCompleteTextView partnerAddressDropdown;
    private EditText birthCityInput;
    private AppCompatAutoCompleteTextView userAddressField;
    private EditText birthStateInput;
    private AppCompatAutoCompleteTextView partnerAddressField;
    private EditText birthCountryInput;

    private String gender ;

    private EditText partnerNameInput, partnerDobInput, partnerTimeInput, partnerBirthCityInput, partnerBirthStateInput, partnerBirthCountryInput;
    private Calendar dobCalendar;
    private Calendar partnerDobCalendar;
    private CleverTapAPI analyticsTracker2;
    /**
     * Set to "own" or "partner" by the don't-know-birth checkboxes.
     */
    private String intakeType = "";
    private String maritalStatus = "";
    private String problemArea = "";
    /**
     * -2 means no report response has set this yet. fillFormFromReport uses 1, 0 and -1.
     */
    private int accessPermission = -2;
    private Boolean addressSelected = Boolean.FALSE;
    private boolean isAtLocationApi;
    private boolean isFreeChat;
    private boolean hasComment;
    private boolean fromPo;
    private boolean hidePartnerDetails;
    private boolean isApiResponse;
    private boolean confirmed;
    private boolean extraOption;
    private boolean dontKnowBirth;
    private boolean isKundliManual;




    /**
     * Fills the intake form from a report response, starting with stored preferences and then
     * overriding them with report data. The loader is dismissed and loadRecentItems runs on
     * success, on a non-success status and on any exception.
     */
    private void fillFormFromReport(String response) {
        LoaderUtil.dismiss();
        try {
            Log.e("report details",response);
            JSONObject result = new JSONObject(response);
            if (result.getString("status").equalsIgnoreCase("success")) {
                if ((this.isFreeChat || this.fromPo) && !this.prefs.getString("intake_user_dob","").equalsIgnoreCase("")){
                    // Rewrites the stored DOB, for example "05 March 1990" becomes
                    // "05-March-1990". The target format has no locale, so the month name follows
                    // the device default. A dob in the report overwrites this further down.
                    DateFormat originalFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                    DateFormat targetFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                    // A stored DOB that does not parse as "dd MMMM yyyy" throws into the outer
                    // catch, so nothing after this point is filled.
                    Date date = originalFormat.parse(prefs.getString("intake_user_dob",""));
                    String formattedDate = targetFormat.format(date);
                    dobInput.setText(formattedDate);
                }

                this.nameEditText.setText(this.prefs.getString("user_name", ""));
                this.lastNameInput.setText(this.prefs.getString("user_last_name", ""));

                try{
                    // Integer.parseInt accepts a leading plus sign, so the default "+91" becomes
                    // 91.
                    countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code","+91")));
                }catch (NumberFormatException e){
                    // a malformed stored code leaves the picker unchanged
                }
                this.phoneInput.setText(this.prefs.getString("verified_number", ""));

                // accessPermission holds three states: 1 given, 0 refused, -1 absent or null. The
                // initial -2 remains only when this point is never reached.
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
                if (data.has("name") && !data.isNull("name")) {
                    if (data.getString("name").equalsIgnoreCase("")) {
                        this.nameEditText.setText(this.prefs.getString("user_name", ""));
                    } else {
                        this.nameEditText.setText(data.getString("name"));
                    }
                } else {
                    // This applies only when the report has no name. A stored name of "user" is
                    // cleared so the field starts empty. An empty report name still falls back to
                    // the stored name, even when that is "user".
                    if (this.prefs.getString("user_name", "").equalsIgnoreCase("user")) {
                        this.nameEditText.setText("");
                    } else {
                        this.nameEditText.setText(this.prefs.getString("user_name", ""));
                    }
                }
                if (data.has("lastName") && !data.isNull("lastName")) {
                    if (data.getString("lastName").equalsIgnoreCase("")) {
                        this.lastNameInput.setText(this.prefs.getString("user_last_name", ""));
                    } else {
                        this.lastNameInput.setText(data.getString("lastName"));
                    }
                } else {
                    // Unlike the first name, a missing lastName clears the prefilled value.
                    this.lastNameInput.setText("");
                }
                if (data.has("isUserBelowEighteen") && !data.isNull("isUserBelowEighteen")) {
                    // confirmed keeps its earlier value when the report lacks isUserBelowEighteen.
                    this.confirmed = data.getBoolean("isUserBelowEighteen");

                }
                if (data.has("gender") && !data.isNull("gender")) {
                    this.gender = data.getString("gender");
                } else {
                    this.gender = "";
                }
                // performClick runs the radio's click handling as a user tap would. Any gender
                // other than male or female leaves both radios as they were.
                if (this.gender.equalsIgnoreCase("male")) {
                    this.maleRadio.performClick();
                } else if (this.gender.equalsIgnoreCase("female")) {
                    this.femaleRadio.performClick();

                }

                if (data.has("dob") && !data.isNull("dob")) {
                    // dob is stored as "date,time". For example "05-March-1990,10:30 AM" gives the
                    // date "05-March-1990" and the time "10:30 AM". split always returns at least
                    // one element, so the date field is always set. A third part leaves the time
                    // field untouched.
                    List<String> dobParts = Arrays.asList((data.getString("dob")).split(","));
                    if (dobParts.size() > 0) {
                        dobInput.setText(dobParts.get(0));
                        DateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                        Date date = null;
                        try {
                            // If parsing fails, dobCalendar keeps its previous value while the
                            // field shows the new text. This format has no locale, so month names
                            // are parsed in the device's default locale.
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
                // placeOfBirth is read with getString, so a missing key throws into the outer
                // catch. That skips every field below it, and isApiResponse stays false. Example:
                // "Delhi, Delhi, India" gives city Delhi, state Delhi and country India. Two parts
                // fill city and country and leave state as it was. Parts past the third are
                // ignored.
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
                        // Partner dob is parsed as "dd MMMM yyyy" with spaces, unlike the
                        // hyphenated own dob. A failed parse leaves partnerDobCalendar unchanged.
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
                // Same split rules as the own birthplace, but these parts are set untrimmed, so "
                // India" keeps its leading space. A missing key also throws into the outer catch.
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

                // maritalStatus keeps its previous value when absent. It is matched
                // case-insensitively against string resources, and the indices 1 to 5 must follow
                // the spinner's item order. An unmatched value leaves the selection unchanged.
                if (data.has("maritialStatus") && !data.isNull("maritialStatus")) {
                    this.maritalStatus = data.getString("maritialStatus");
                }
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


                // The indices 1 to 17 must match the spinner's item order. Index 17 is also used
                // for any value that matches none of the resources.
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

                // The address branch and the location-API branch are exclusive. The location-API
                // branch runs only when no address was selected.
                if (this.addressSelected) {
                    if (data.has("address") && !data.isNull("address")) {
                        this.userAddressField.setText(data.getString("address"));
                    }
                    if (data.has("partnerAddress") && !data.isNull("partnerAddress")) {
                        this.partnerAddressField.setText(data.getString("partnerAddress"));
                    }
                    // A latitude or longitude of exactly 0.0 counts as "no coordinates", so
                    // birthPlaceAddress keeps its previous value in that case.
                    if (data.has("lat") && !data.isNull("lat") && data.has("lon") && !data.isNull("lon")
                            && data.getDouble("lat") != 0.0 && data.getDouble("lon") != 0.0) {

                        this.birthPlaceAddress = new GoogleAddressModel();
                        birthPlaceAddress.setLat(data.getDouble("lat"));
                        birthPlaceAddress.setLon(data.getDouble("lon"));
                    }

                    // currentPlaceAddress is always replaced here, even when neither partner
                    // coordinate is present. It takes partnerLat and partnerLon as they are, with
                    // no zero check.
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
                    // The address text is shown only together with nonzero coordinates, so
                    // placeAutoComplete and placeAddressModel are filled as a pair or not at all.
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
                    // The partner address needs both partner coordinates nonzero plus an address
                    // before the text and partnerAddressModel are set.
                    if (partnerLat != 0.0 && partnerLon != 0.0 &&
                            (data.has("partnerAddress") && !data.isNull("partnerAddress"))) {
                        this.partnerAddressDropdown.setText(data.getString("partnerAddress"));
                        this.partnerAddressModel = new GoogleAddressModel();
                        this.partnerAddressModel.setLat(data.getDouble("partnerLat"));
                        this.partnerAddressModel.setLon(data.getDouble("partnerLon"));
                    }
                }
                // isApiResponse becomes true only on this path, after every field has been filled
                // without an exception.
                isApiResponse = true;
                loadRecentItems();

            } else {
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
     * Checking sets dontKnowBirth, marks the intake as "own" and fills the time through
     * applyPickedTime with the fixed values 12 and 0. Unchecking only logs an analytics event and
     * does not reset dontKnowBirth or the time.
     */
    private void onSelfDontKnowBirthChanged(CompoundButton button, boolean isChecked)
    {
        if (isChecked)
        {
            this.dontKnowBirth = true;
            this.intakeType = "own";
            applyPickedTime(12, 0);
        }

        else
        {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Source", "chat");
            props.put("click_type", "uncheck");
            // The event labels this intake "self", while intakeType uses "own" for the same case.
            props.put("Intake_type", "self");
            analyticsTracker2.pushEvent("Dont_know_birth_click", props);
        }

    }


    /**
     * The partner checkbox sets isKundliManual, not dontKnowBirth, and marks the intake as
     * "partner". Unchecking only logs an event and leaves isKundliManual set.
     */
    private void onPartnerDontKnowBirthChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            this.isKundliManual = true;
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
     * True when any one of free chat, fromPo or hidden partner details is set.
     */
    private boolean isFormLocked()
    {
        return this.isFreeChat || this.fromPo || this.hidePartnerDetails;
    }
}
