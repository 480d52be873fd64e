package com.raldevo.activities;

import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.models.kundli.KundliSortedList.Datum;
import com.raldevo.presentation.base.BaseActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;

/**
 * The activity acts as its own listener for clicks, text changes, spinner selections and country
 * picks.
 */
public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {
    private Calendar partnerDobCalendar;
    private EditText occupationField;
    private Spinner maritalStatusSpinner;
    public EditText birthCityField;
    private Spinner problemAreaSpinner;
    public EditText birthStateField;
    public EditText birthCountryField;
    public EditText partnerBirthCityField;
    private SharedPreferences prefs;
    public EditText partnerBirthStateField;
    private String timeZoneId;
    private EditText customProblemField;
    public EditText partnerBirthCountryField;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    public GoogleAddressModel birthLocation;
    public GoogleAddressModel partnerAddress;
    public GoogleAddressModel addressLocation;
    private LinearLayout bottomLayout;
    private TextView statusTextView;
    private EditText dobEditText;
    private AppCompatAutoCompleteTextView addressField;
    private EditText timeOfBirthField;
    private AppCompatAutoCompleteTextView partnerAddressField;
    private AppCompatAutoCompleteTextView addressAutoCompleteField;
    private AppCompatAutoCompleteTextView alternatePartnerPlaceView;
    public GoogleAddressModel alternatePartnerPlaceModel;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText mobileInput;
    private CountryCodePicker countryCodePicker;
    private TextInputLayout birthCountryLayout;
    private String gender;
    private EditText partnerNameEditText;
    private EditText partnerDobEditText;
    private EditText birthTimeInput;
    private Calendar birthCalendar;
    private String maritalStatus;
    private String problemArea;
    /**
     * The value is 1, 0 or -1, as set from the server's permission flag in loadIntakeDetails2.
     */
    private int accessPermission;
    private Boolean hasSavedLocation;
    private boolean isBookingFlow;
    private boolean hintHidden;
    private boolean atLocationApi;
    private double timeZoneOffset;
    private boolean dataLoaded;
    private boolean isBelowEighteen;
    private final ArrayList<Datum> kundliList;
    private boolean isFormLocked;
    private String cachedReportUrl;

    // Fetches the user's saved intake details and fills the form fields with them.
    private void loadIntakeDetails2() {
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        // If no user id is stored, userId is sent as -1. The request always asks for the CHAT
        // type.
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
                        // The stored dob is pre-filled only when the hint is hidden or during
                        // booking. A "dob" from the server replaces it further down.
                        if (hintHidden || isBookingFlow) {
                            if (!prefs.getString("intake_user_dob", "").equalsIgnoreCase("")) {
                                DateFormat inputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                DateFormat outputFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                                Date dateValue = inputFormat.parse(prefs.getString("intake_user_dob", ""));
                                dobEditText.setText(outputFormat.format(dateValue));
                            }
                        }
                        // These preference values are only fallbacks. The server data below
                        // overwrites each field whenever it has that key.
                        firstNameField.setText(prefs.getString("user_name", ""));
                        lastNameField.setText(prefs.getString("user_last_name", ""));
                        try {
                            // Integer.parseInt accepts a leading plus, so the default "+91" gives
                            // 91. A non-numeric stored code is ignored and the picker keeps its
                            // current country.
                            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code", "+91")));
                        } catch (NumberFormatException ignored) {
                        }
                        // accessPermission is three-state: 1 means granted, 0 means refused, and
                        // -1 means the flag is absent or null.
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
                        // The data field is read as text and then parsed again into its own
                        // object.
                        JSONObject dataObject = new JSONObject(reportObjectApi.getString("data"));
                        if (dataObject.has("name") && !dataObject.isNull("name")) {
                            if (dataObject.getString("name").equalsIgnoreCase(""))
                                firstNameField.setText(prefs.getString("user_name", ""));
                            else
                                firstNameField.setText(dataObject.getString("name"));
                        } else {
                            // The stored name "user" counts as having no name, so the field is
                            // left blank.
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
                            // A missing lastName clears the field. A missing name falls back to
                            // the stored name instead.
                            lastNameField.setText("");
                        }
                        if (dataObject.has("countrycode") && !dataObject.isNull("countrycode")) {
                            if (dataObject.getString("countrycode").equalsIgnoreCase("")) {
                                try {
                                    countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code", "+91")));
                                } catch (NumberFormatException ignored1) {
                                }
                            } else {
                                // When timeZoneId is Asia/Calcutta, the code forces +91 and
                                // ignores a non-empty server country code.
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
                        // If the key is absent, isBelowEighteen keeps its previous value.
                        if (dataObject.has("isUserBelowEighteen") && !dataObject.isNull("isUserBelowEighteen"))
                            isBelowEighteen = dataObject.getBoolean("isUserBelowEighteen");
                        // performClick runs the radio button's listeners as if the user had tapped
                        // it. Any other gender value leaves both radios untouched.
                        if (gender.equalsIgnoreCase("male"))
                            maleRadio.performClick();
                        else if (gender.equalsIgnoreCase("female"))
                            femaleRadio.performClick();
                        if (dataObject.has("tzOffSet") && !dataObject.isNull("tzOffSet")) {
                            timeZoneOffset = dataObject.getDouble("tzOffSet");
                        }
                        if (dataObject.has("dob") && !dataObject.isNull("dob")) {
                            // A dob made only of commas is the one case that yields zero items,
                            // since split drops trailing empty strings; any other text, even
                            // empty, gives at least one item. The time is read only when there are
                            // exactly two parts, so "05-March-1990,10:30 AM" sets both fields, but
                            // a third part leaves the time field unchanged.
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
                        // placeOfBirth is read without a presence check, so a missing key throws
                        // JSONException and stops the fill here; the catch still loads the datums.
                        // Parts map in order to city, state and country. With two parts the state
                        // is skipped. Fields for absent parts are not cleared, and spaces after
                        // commas are kept, so "Delhi, India" gives " India".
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
                                // The partner dob is shown exactly as received, but it is parsed
                                // as "dd MMMM yyyy" with spaces. That format differs from the
                                // user's own dob. If parsing fails, partnerDobCalendar keeps its
                                // previous value.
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
                        // The partner's time of birth is written to birthTimeInput. An empty or
                        // missing value leaves that field unchanged.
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
                        // Matching is case-insensitive against the localized dropdown strings, so
                        // the saved value only matches when it was saved in the same language. A
                        // non-empty value that matches nothing leaves the spinner where it is.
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
                        // Text that matches no dropdown label is treated as a custom problem. It
                        // goes into customProblemField and the spinner goes to index 17, the same
                        // index as the "others" label. All indices here must follow the spinner
                        // adapter's order.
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
                        // hasSavedLocation is a Boolean and is unboxed here.
                        if (hasSavedLocation) {
                            if (dataObject.has("address") && !dataObject.isNull("address")) {
                                addressField.setText(dataObject.getString("address"));
                            }
                            if (dataObject.has("partnerAddress") && !dataObject.isNull("partnerAddress")) {
                                partnerAddressField.setText(dataObject.getString("partnerAddress"));
                            }
                            if (dataObject.has("lat") && !dataObject.isNull("lat") && dataObject.has("lon") && !dataObject.isNull("lon")) {
                                // A coordinate of exactly 0 counts as unset. birthLocation is
                                // replaced only when both lat and lon are non-zero; otherwise the
                                // earlier value stays.
                                if ((dataObject.getDouble("lat") != 0) && (dataObject.getDouble("lon") != 0)) {
                                    birthLocation = new GoogleAddressModel();
                                    birthLocation.setLat(dataObject.getDouble("lat"));
                                    birthLocation.setLon(dataObject.getDouble("lon"));
                                }
                            }
                            // partnerAddress is always replaced here, even when neither partner
                            // coordinate is present, so it can end up with no coordinates set.
                            partnerAddress = new GoogleAddressModel();
                            if (dataObject.has("partnerLat") && !dataObject.isNull("partnerLat")) {
                                partnerAddress.setLat(dataObject.getDouble("partnerLat"));
                            }
                            if (dataObject.has("partnerLon") && !dataObject.isNull("partnerLon")) {
                                partnerAddress.setLon(dataObject.getDouble("partnerLon"));
                            }
                        } else {
                            // Without a saved location, fields are filled only on the location API
                            // path. Each address is used only when both of its coordinates are
                            // non-zero and the address key is present.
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
                        // dataLoaded is set only after a successful fill. loadPrimaryDatums runs
                        // on success, on a non-success status and on a parse failure.
                        dataLoaded = true;
                        loadPrimaryDatums();
                    } else {
                        loadPrimaryDatums();
                        // The loader was already hidden when the response arrived, so this second
                        // call repeats that step.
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
                // On a network or HTTP error, only the loader is hidden. No toast is shown and
                // loadPrimaryDatums is not called.
                LoaderUtil.hideLoader();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // These headers go with every attempt. If no token is stored, Authorization is
                // sent as an empty string.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        // A 60000 ms timeout with 0 retries and a backoff multiplier of 1 means one attempt that
        // waits up to 60 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, (float) 1));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

}
