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
 * Intake form shown before a call. It handles clicks, text changes, spinner selections and country
 * picks from ChatListAdapter.
 */
public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {

    private Calendar partnerBirthCalendar;
    private EditText occupationEditText;
    private Spinner maritalSpinner;
    public EditText birthPlaceEditText;
    private Spinner problemSpinner;
    public EditText birthStateEditText;
    public EditText birthCountryEditText;
    public EditText partnerBirthPlaceEditText;
    private SharedPreferences sp;
    public EditText partnerBirthStateEditText;
    private String timeZoneId;
    private EditText otherProlemEditText;
    public EditText partnerBirthCountryEditText;
    private RadioButton maleRadioButton;
    private RadioButton femaleRadioButton;
    public GoogleAddressModel birthPlaceLatLon;
    public GoogleAddressModel partnerPlaceBirth;
    public GoogleAddressModel atLocatioN;
    private LinearLayout bottomButtonLayout;
    private TextView generalTextView;
    private EditText birthDateEditText;
    private AppCompatAutoCompleteTextView addressEditText;
    private EditText birthTimeEditText;
    private AppCompatAutoCompleteTextView partnerAddressEditText;
    private AppCompatAutoCompleteTextView address_auto_text;
    private AppCompatAutoCompleteTextView hintEditText;
    public GoogleAddressModel atPlaceLatLOn;
    private EditText firstNameEditText;
    private EditText lastNameEdittext;
    private EditText phoneNoEdittext;
    private CountryCodePicker countryCodePicker;
    private TextInputLayout birthCountryTextInputLayout;
    private String gender;
    private EditText partnerFirstNameEditText;
    private EditText partnerBirthDateEditText;
    private EditText partnerBirthTimeEditText;
    private Calendar birthCalendar;
    private String maritalStatus;
    private String problemArea;
    // 1 = access given, 0 = not given, -1 = not reported
    private int accessPermission;
    private Boolean hasSavedLocation;
    private boolean isBookingFlow;
    private boolean hintHide;
    private boolean atLocationApi;
    private double timeZoneOffset;
    private boolean dataLoaded;
    private boolean isBelowEighteen;
    private final ArrayList<Datum> kundliDatums;
    private boolean formFill;
    private String formType;

    /**
     * Fetches the saved CALLING intake form for this user and fills the form. Each field comes
     * from the server, with stored preferences as the fallback. The loader is shown until the
     * response or an error arrives.
     */
    private void loadIntakeDetails() {
        LoaderUtil.showLoader(CallIntakeFormActivity.this, getResources().getString(R.string.loading_dialogue));

        // userId falls back to -1 when no id is stored, and the same value goes into the id
        // header.
        String url = AppConstants.GET_INTAKE_FORM_DETAILS
                + "?userId=" + sp.getLong("id", -1)
                + "&appVersion=" + AppUtils.getAppVersion(CallIntakeFormActivity.this)
                + "&appId=" + AppConstants.APP_ID
                + "&type=CALLING"        ;
        AppUtils.printLog("url", url);
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url.trim(),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The loader is hidden before parsing, so it goes away even when parsing
                        // throws.
                        LoaderUtil.hideLoader();

                        try {
                            Log.e("report details", response);
                            JSONObject responseObject = new JSONObject(response);

                            if (responseObject.getString("status").equalsIgnoreCase("success")) {

                                // A stored "05 March 1990" becomes "05-March-1990", the same shape
                                // the dob field is parsed with below. A ParseException here jumps
                                // to the outer catch and skips all remaining fields.
                                if ((hintHide || isBookingFlow) && !sp.getString("intake_user_dob", "").equalsIgnoreCase("")) {
                                    final DateFormat f = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                    final String strDate1 = new SimpleDateFormat("dd-MMMM-yyyy").format(f.parse(sp.getString("intake_user_dob", "")));


                                    birthDateEditText.setText(strDate1);

                                }

                                // Stored preference values are written first as a baseline. The
                                // server data below overwrites them field by field.
                                firstNameEditText.setText(sp.getString("user_name", ""));
                                lastNameEdittext.setText(sp.getString("user_last_name", ""));
                                try {
                                    // Integer.parseInt accepts a leading plus, so "+91" becomes
                                    // 91. A value that cannot be parsed leaves the picker on its
                                    // current country.
                                    countryCodePicker.setCountryForPhoneCode(Integer.parseInt(sp.getString("verified_ncounty_code", "+91")));
                                } catch (NumberFormatException e) {

                                }

                                phoneNoEdittext.setText(sp.getString("verified_number", ""));

                                if (responseObject.has("isAccessPermissionGiven") && !responseObject.isNull("isAccessPermissionGiven")) {
                                    if (responseObject.getBoolean("isAccessPermissionGiven")) {
                                        accessPermission = 1; // Access
                                    } else
                                        accessPermission = 0; // NO Access
                                } else {
                                    // An absent or null flag maps to -1, so later code can tell
                                    // "not reported" apart from a false answer.
                                    accessPermission = -1;
                                }

                                // The data field is read as a string and parsed again, so this
                                // works whether the server sends a nested object or JSON text. A
                                // missing "data" key throws, and the outer catch then skips the
                                // whole fill.
                                JSONObject dataObject = new JSONObject(responseObject.getString("data"));

                                if (dataObject.has("name") && !dataObject.isNull("name")) {
                                    if (dataObject.getString("name").equalsIgnoreCase(""))
                                        firstNameEditText.setText(sp.getString("user_name", ""));
                                    else
                                        firstNameEditText.setText(dataObject.getString("name"));
                                } else if (sp.getString("user_name", "").equalsIgnoreCase("user")) {
                                    firstNameEditText.setText("");
                                } else {
                                    firstNameEditText.setText(sp.getString("user_name", ""));
                                }

                                if (dataObject.has("lastName") && !dataObject.isNull("lastName")) {
                                    if (dataObject.getString("lastName").equalsIgnoreCase(""))
                                        lastNameEdittext.setText(sp.getString("user_last_name", ""));
                                    else
                                        lastNameEdittext.setText(dataObject.getString("lastName"));
                                } else {
                                    lastNameEdittext.setText("");
                                }

                                if (dataObject.has("countrycode") && !dataObject.isNull("countrycode")) {
                                    if (dataObject.getString("countrycode").equalsIgnoreCase("")) {
                                        try {
                                            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(dataObject.getString("countrycode")));
                                        } catch (NumberFormatException e) {

                                        }
                                    } else {
                                        // A device in the Asia/Calcutta time zone always gets +91,
                                        // whatever code the server sent. timeZoneId must be
                                        // non-null by the time the response arrives.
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
                                        countryCodePicker.setCountryForPhoneCode(Integer.parseInt(sp.getString("verified_ncounty_code", "+91")));
                                    } catch (NumberFormatException e) {

                                    }
                                }

                                if (dataObject.has("mobile") && !dataObject.isNull("mobile")) {
                                    if (dataObject.getString("mobile").equalsIgnoreCase(""))
                                        phoneNoEdittext.setText(sp.getString("verified_number", ""));
                                    else
                                        phoneNoEdittext.setText(dataObject.getString("mobile"));
                                } else {
                                    phoneNoEdittext.setText(sp.getString("verified_number", ""));
                                }

                                // Only updated when the server sends the flag. Otherwise the value
                                // held before this call stays.
                                if (dataObject.has("isUserBelowEighteen") && !dataObject.isNull("isUserBelowEighteen")) {
                                    isBelowEighteen = dataObject.getBoolean("isUserBelowEighteen");
                                }

                                if (dataObject.has("gender") && !dataObject.isNull("gender")) {
                                    gender = dataObject.getString("gender");
                                } else {
                                    gender = "";
                                }
                                // Same rule as the age flag: a missing offset keeps the previous
                                // timeZoneOffset.
                                if (dataObject.has("tzOffSet") && !dataObject.isNull("tzOffSet")) {
                                    timeZoneOffset = dataObject.getDouble("tzOffSet");
                                }

                                // performClick runs the button's click listener as a tap would, so
                                // gender-dependent handling fires too. An empty or unknown gender
                                // selects neither button.
                                if (gender.equalsIgnoreCase("male")) {
                                    maleRadioButton.performClick();
                                } else if (gender.equalsIgnoreCase("female")) {
                                    femaleRadioButton.performClick();
                                }

                                // dob holds the date and time joined by a comma, e.g.
                                // "05-March-1990,10:30 AM". The time is filled only when there are
                                // exactly two parts, so an extra comma leaves the time field
                                // untouched.
                                if (dataObject.has("dob") && !dataObject.isNull("dob")) {
                                    List<String> dateBirthList = Arrays.asList((dataObject.getString("dob")).split(","));
                                    if (dateBirthList.size() > 0) {
                                        birthDateEditText.setText(dateBirthList.get(0));

                                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy");
                                        Date d = null;
                                        try {
                                            // This parses the text just set, using the hyphenated
                                            // format. If parsing fails, birthCalendar keeps
                                            // whatever value it held before.
                                            d = formatter.parse(birthDateEditText.getText().toString());
                                            birthCalendar = Calendar.getInstance();
                                            birthCalendar.setTime(d);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (!sp.getString("intake_user_dob", "").equalsIgnoreCase("")) {

                                        final DateFormat f = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                        final String strDate1 = new SimpleDateFormat("dd-MMMM-yyyy").format(f.parse(sp.getString("intake_user_dob", "")));


                                        birthDateEditText.setText(strDate1);
                                    }

                                    if (dateBirthList.size() == 2) {
                                        String timeString = dateBirthList.get(1);
                                        birthTimeEditText.setText(timeString);
                                    }
                                } else {
                                    birthDateEditText.setText("");
                                }

                                // "placeOfBirth" is read without a presence check. If it is
                                // missing, getString throws JSONException and the outer catch
                                // abandons every field below. For example,
                                // "Pune,Maharashtra,India" fills place, state and country, while
                                // "Pune,India" fills place and country and leaves the state field
                                // as it was. Parts are not trimmed, so "Pune, India" keeps a
                                // leading space before the country.
                                List<String> cityStateContryList =
                                        Arrays.asList((dataObject.getString("placeOfBirth")).split(","));
                                if (cityStateContryList.size() > 2) {
                                    birthPlaceEditText.setText(cityStateContryList.get(0));
                                    birthStateEditText.setText(cityStateContryList.get(1));
                                    birthCountryEditText.setText(cityStateContryList.get(2));
                                } else if (cityStateContryList.size() == 2) {
                                    birthPlaceEditText.setText(cityStateContryList.get(0));
                                    birthCountryEditText.setText(cityStateContryList.get(1));
                                } else if (cityStateContryList.size() == 1) {
                                    birthPlaceEditText.setText(cityStateContryList.get(0));
                                }

                                if (dataObject.has("partnername") && !dataObject.isNull("partnername")) {
                                    if (dataObject.getString("partnername").equalsIgnoreCase(""))
                                        partnerFirstNameEditText.setText("");
                                    else
                                        partnerFirstNameEditText.setText(dataObject.getString("partnername"));
                                } else {
                                    partnerFirstNameEditText.setText("");
                                }

                                if (dataObject.has("partnerdob") && !dataObject.isNull("partnerdob")) {
                                    if (!dataObject.getString("partnerdob").equalsIgnoreCase("")) {
                                        partnerBirthDateEditText.setText(dataObject.getString("partnerdob"));

                                        // The partner date uses spaces, e.g. "05 March 1990",
                                        // unlike the user's hyphenated date. It is shown exactly
                                        // as received and only parsed into partnerBirthCalendar.
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                                        Date d;
                                        try {
                                            d = formatter.parse(dataObject.getString("partnerdob"));
                                            partnerBirthCalendar = Calendar.getInstance();
                                            partnerBirthCalendar.setTime(d);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    partnerBirthDateEditText.setText("");
                                }

                                if (dataObject.has("partnertimeofbirth") && !dataObject.isNull("partnertimeofbirth")) {
                                    if (!dataObject.getString("partnertimeofbirth").equalsIgnoreCase("")) {
                                        partnerBirthTimeEditText.setText(dataObject.getString("partnertimeofbirth"));
                                    }
                                }

                                // Same splitting rule as the user's place of birth.
                                // "partnerplaceofbirth" is also read without a presence check, so
                                // a missing key throws and ends the fill here.
                                List<String> cityStateContryList1 =
                                        Arrays.asList((dataObject.getString("partnerplaceofbirth")).split(","));
                                if (cityStateContryList1.size() > 2) {
                                    partnerBirthPlaceEditText.setText(cityStateContryList1.get(0));
                                    partnerBirthStateEditText.setText(cityStateContryList1.get(1));
                                    partnerBirthCountryEditText.setText(cityStateContryList1.get(2));

                                } else if (cityStateContryList1.size() == 2) {
                                    partnerBirthPlaceEditText.setText(cityStateContryList1.get(0));
                                    partnerBirthCountryEditText.setText(cityStateContryList1.get(1));
                                } else if (cityStateContryList1.size() == 1) {
                                    partnerBirthPlaceEditText.setText(cityStateContryList1.get(0));
                                }

                                if (dataObject.has("occupation") && !dataObject.isNull("occupation")) {
                                    occupationEditText.setText(dataObject.getString("occupation"));
                                }

                                if (dataObject.has("maritialStatus") && !dataObject.isNull("maritialStatus")) {
                                    maritalStatus = dataObject.getString("maritialStatus");
                                }

                                // maritalStatus must already be non-null when the server omits the
                                // field, or equalsIgnoreCase throws. Positions 1 to 5 must follow
                                // the order of the marital spinner's entries. A value matching
                                // none of them leaves the selection unchanged.
                                if (maritalStatus.equalsIgnoreCase("")) {
                                    maritalSpinner.setSelection(0);
                                } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.single_drop_down))) {
                                    maritalSpinner.setSelection(1);
                                } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.married_drop_down))) {
                                    maritalSpinner.setSelection(2);
                                } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.divorced_drop_down))) {
                                    maritalSpinner.setSelection(3);
                                } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.separated_drop_down))) {
                                    maritalSpinner.setSelection(4);
                                } else if (maritalStatus.equalsIgnoreCase(getResources().getString(R.string.widowed_drop_down))) {
                                    maritalSpinner.setSelection(5);
                                }

                                if (dataObject.has("problemarea") && !dataObject.isNull("problemarea")) {
                                    problemArea = dataObject.getString("problemarea");
                                }

                                // problemArea must already be non-null when the server omits the
                                // field. Positions 1 to 17 must follow the order of the problem
                                // spinner's entries.
                                if (problemArea.equalsIgnoreCase("")) {
                                    problemSpinner.setSelection(0);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.carrer_and_business_drop_down))) {
                                    problemSpinner.setSelection(1);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.marriage_drop_down))) {
                                    problemSpinner.setSelection(2);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.love_and_relationship_drop_down))) {
                                    problemSpinner.setSelection(3);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.wealth_and_property_drop_down))) {
                                    problemSpinner.setSelection(4);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.education_drop_down))) {
                                    problemSpinner.setSelection(5);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.legal_matters_drop_down))) {
                                    problemSpinner.setSelection(6);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.child_name_consultation_drop_down))) {
                                    problemSpinner.setSelection(7);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.business_name_consultation_drop_down))) {
                                    problemSpinner.setSelection(8);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.gem_stone_consultation_drop_down))) {
                                    problemSpinner.setSelection(9);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.commodity_trading_consultation_drop_down))) {
                                    problemSpinner.setSelection(10);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.match_making_drop_down))) {
                                    problemSpinner.setSelection(11);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.birth_time_rectification_drop_down))) {
                                    problemSpinner.setSelection(12);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.name_correction_consultation_drop_down))) {
                                    problemSpinner.setSelection(13);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.travel_abroad_consultation_drop_down))) {
                                    problemSpinner.setSelection(14);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.remedy_consultation_drop_down))) {
                                    problemSpinner.setSelection(15);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.health_consultation_drop_down))) {
                                    problemSpinner.setSelection(16);
                                } else if (problemArea.equalsIgnoreCase(getResources().getString(R.string.others_drop_down))) {
                                    problemSpinner.setSelection(17);
                                } else {
                                    otherProlemEditText.setText(problemArea);
                                    problemSpinner.setSelection(17);
                                }


                                // hasSavedLocation is a Boolean that is unboxed here, so it must
                                // be set before the response arrives.
                                if (hasSavedLocation) {

                                    if (dataObject.has("address") && !dataObject.isNull("address")) {
                                        addressEditText.setText(dataObject.getString("address"));
                                    }
                                    if (dataObject.has("partnerAddress") && !dataObject.isNull("partnerAddress")) {
                                        partnerAddressEditText.setText(dataObject.getString("partnerAddress"));
                                    }

                                    // A zero latitude or longitude counts as no location.
                                    // Coordinates lying exactly on the equator or the prime
                                    // meridian are dropped.
                                    if (dataObject.has("lat") && !dataObject.isNull("lat") && dataObject.has("lon") && !dataObject.isNull("lon")
                                            && (dataObject.getDouble("lat") != 0) && (dataObject.getDouble("lon") != 0)) {

                                        birthPlaceLatLon = new GoogleAddressModel();
                                        birthPlaceLatLon.setLat(dataObject.getDouble("lat"));
                                        birthPlaceLatLon.setLon(dataObject.getDouble("lon"));
                                    }


                                    // The partner model is created even when neither partner
                                    // coordinate is present, replacing any earlier one.
                                    partnerPlaceBirth = new GoogleAddressModel();
                                    if (dataObject.has("partnerLat") && !dataObject.isNull("partnerLat"))
                                        partnerPlaceBirth.setLat(dataObject.getDouble("partnerLat"));
                                    if (dataObject.has("partnerLon") && !dataObject.isNull("partnerLon"))
                                        partnerPlaceBirth.setLon(dataObject.getDouble("partnerLon"));

                                }
                                else if (atLocationApi) {
                                    double latitude = 0;
                                    double longitude = 0;

                                    if (dataObject.has("lat") && !dataObject.isNull("lat") && dataObject.has("lon") && !dataObject.isNull("lon")
                                            && (dataObject.getDouble("lat") != 0) && (dataObject.getDouble("lon") != 0)) {
                                        latitude = dataObject.getDouble("lat");
                                        longitude = dataObject.getDouble("lon");

                                    }
                                    // The address is shown only alongside usable coordinates, so
                                    // the text and atLocatioN stay in step.
                                    if ((latitude != 0) && (longitude != 0) && dataObject.has("address") && !dataObject.isNull("address")) {
                                        address_auto_text.setText(dataObject.getString("address"));
                                        atLocatioN = new GoogleAddressModel();
                                        atLocatioN.setLat(dataObject.getDouble("lat"));
                                        atLocatioN.setLon(dataObject.getDouble("lon"));
                                    }

                                    // Reset so the user's coordinates cannot carry over into the
                                    // partner check.
                                    latitude = 0;
                                    longitude = 0;

                                    if (dataObject.has("partnerLat") && !dataObject.isNull("partnerLat"))
                                        latitude = dataObject.getDouble("partnerLat");
                                    if (dataObject.has("partnerLon") && !dataObject.isNull("partnerLon"))
                                        longitude = dataObject.getDouble("partnerLon");

                                    if ((latitude != 0) && (longitude != 0) && dataObject.has("partnerAddress") && !dataObject.isNull("partnerAddress")) {
                                        hintEditText.setText(dataObject.getString("partnerAddress"));
                                        atPlaceLatLOn = new GoogleAddressModel();
                                        atPlaceLatLOn.setLat(dataObject.getDouble("partnerLat"));
                                        atPlaceLatLOn.setLon(dataObject.getDouble("partnerLon"));
                                    }
                                }

                                // dataLoaded is set only here, after a complete fill. The failure
                                // branches still call loadPrimaryDatums so the next step runs, but
                                // they leave dataLoaded as it was.
                                dataLoaded = true;
                                loadPrimaryDatums();
                            } else {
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
                        // On a network error only the loader is hidden. loadPrimaryDatums is not
                        // called, and the form keeps whatever it already held.
                        LoaderUtil.hideLoader();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> params = new HashMap<String, String>();
                // Auth token and user id come from preferences. An empty token is still sent when
                // none is stored.
                params.put("Authorization", sp.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                params.put("id", sp.getLong("id", -1) + "");
                params.put("app_id", AppConstants.APP_ID + "");
                params.put("business_id", AppConstants.BUSINESS_ID + "");
                params.put("version", sp.getString("app_version", ""));
                return params;
            }
        };
        // A 60-second timeout with zero retries means the GET is sent once. The backoff multiplier
        // has no effect when there are no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }



}
