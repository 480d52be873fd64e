package com.raldevo.chatModule;
import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.presentation.base.BaseActivity;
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
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;

/**
 * Intake form shown before a chat. It collects the user's and partner's birth details, the problem
 * area and addresses, and prefills them from shared prefs and the server.
 */
public class ChatIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {
    private CountryCodePicker countryCodePicker;
    private Spinner maritalStatusSpinner;
    private EditText occupationInput;
    private SharedPreferences prefs;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private Spinner problemAreaSpinner;
    public GoogleAddressModel birthPlaceAddress;
    public GoogleAddressModel currentPlaceAddress;
    public GoogleAddressModel userAddressModel;
    public GoogleAddressModel partnerAddressModel;
    private EditText otherEdit;
    private EditText dobInput;
    private EditText timeOfBirthInput;
    private double tzOffset;
    private EditText nameEditText;
    private EditText lastNameInput;
    private TextInputLayout inputLayout;
    private EditText phoneInput;
    private AppCompatAutoCompleteTextView placeAutoComplete;
    private EditText commentInput;
    private AppCompatAutoCompleteTextView partnerAddressDropdown;
    private EditText birthCityInput;
    private AppCompatAutoCompleteTextView userAddressField;
    private EditText birthStateInput;
    private AppCompatAutoCompleteTextView partnerAddressField;
    private EditText birthCountryInput;
    private String gender;
    private EditText partnerNameInput;
    private EditText partnerDobInput;
    private EditText partnerTimeInput;
    private EditText partnerBirthCityInput;
    private EditText partnerBirthStateInput;
    private EditText partnerBirthCountryInput;
    private Calendar dobCalendar;
    private Calendar partnerDobCalendar;
    private String maritalStatus = "";
    private String problemArea = "";
    /**
     * -2 until the details response is parsed. Then 1 or 0 from the server flag, or -1 when the
     * flag is absent or null.
     */
    private int accessPermission = -2;
    private Boolean addressSelected = Boolean.FALSE;
    private boolean isAtLocationApi;
    private boolean isFreeChat;
    private boolean formFlag;
    private boolean fromPo;
    private boolean detailsLoaded;
    private boolean confirmed;
    private boolean intakeFlag;

    /**
     * Fetches the saved intake details and prefills the form. Shared prefs values are written
     * first and then overwritten by the server data where it has a value. loadRecentItems runs
     * after success, after a non-success status and after a JSON error, but not after a network
     * error.
     */
    private void loadIntakeDetails() {
        LoaderUtil.showLoader(ChatIntakeFormActivity.this, getResources().getString(R.string.loading_dialogue));
        // If no id is stored, userId is sent as -1. The request type is always "CALLING".
        String url = AppConstants.INTAKE_DETAILS_URL + "?userId=" + prefs.getLong("id", -1)
                + "&appVersion=" + AppUtils.getAppVersion(this) + "&appId=" + AppConstants.APP_ID + "&type=CALLING";
        AppUtils.logParam("url", url);

        StringRequest request = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The loader is hidden before parsing, so it is gone even if parsing throws.
                LoaderUtil.hideLoader();

                try {
                    Log.e("report details", response);
                    JSONObject rootObject = new JSONObject(response);
                    if (rootObject.getString("status").equalsIgnoreCase("success")) {

                        // Free chat or PO flow: prefill dob saved in shared prefs
                        if (isFreeChat || fromPo) {
                            // Prefs hold the date as "dd MMMM yyyy" in English. It is shown as
                            // "dd-MMMM-yyyy" in the default locale, so "05 March 1990" becomes
                            // "05-March-1990" on an English device.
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

                        if (rootObject.has("isAccessPermissionGiven") && !rootObject.isNull("isAccessPermissionGiven")) {
                            if (rootObject.getBoolean("isAccessPermissionGiven")) {
                                accessPermission = 1;
                            } else {
                                accessPermission = 0;
                            }
                        } else {
                            accessPermission = -1;
                        }
                        nameEditText.setText(prefs.getString("user_name", ""));
                        lastNameInput.setText(prefs.getString("user_last_name", ""));
                        try {
                            // parseInt accepts a leading "+", so the default "+91" gives 91. A
                            // stored value that is not numeric is ignored, and the picker keeps
                            // its current country.
                            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(prefs.getString("verified_ncounty_code", "+91")));
                        } catch (NumberFormatException ignored) {
                        }
                        phoneInput.setText(prefs.getString("verified_number", ""));

                        JSONObject jsonObject = new JSONObject(rootObject.getString("data"));
                        // An empty server name falls back to the prefs name. An absent name clears
                        // the field when the prefs name is the placeholder "user", in any case.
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

                            // confirmed keeps its previous value when the key is absent or null.
                            confirmed = jsonObject.getBoolean("isUserBelowEighteen");

                        }

                        // Unlike the first name, an absent or null last name clears the field
                        // instead of falling back to prefs.
                        if (jsonObject.has("lastName") && !jsonObject.isNull("lastName")) {
                            if (jsonObject.getString("lastName").equalsIgnoreCase("")) {
                                lastNameInput.setText(prefs.getString("user_last_name", ""));
                            } else {
                                lastNameInput.setText(jsonObject.getString("lastName"));
                            }
                        } else {
                            lastNameInput.setText("");
                        }
                        if (jsonObject.has("gender") && !jsonObject.isNull("gender")) {
                            gender = jsonObject.getString("gender");
                        } else {
                            gender = "";
                        }
                        // tzOffset keeps its previous value when the server sends none.
                        if (jsonObject.has("tzOffSet") && !jsonObject.isNull("tzOffSet")) {
                            tzOffset = jsonObject.getDouble("tzOffSet");
                        }

                        // performClick runs the radio buttons' click handling as if the user had
                        // tapped them. Any other gender value selects neither button.
                        if (gender.equalsIgnoreCase("male")) {
                            maleRadio.performClick();
                        } else if (gender.equalsIgnoreCase("female")) {
                            femaleRadio.performClick();
                        }

                        // The dob input is always set in this block, to the server date or to an
                        // empty string. This replaces any date prefilled from shared prefs above.
                        // The value is "date,time", for example "05-March-1990,10:30 AM". split
                        // always returns at least one element. The time is applied only when there
                        // are exactly two parts.
                        if (jsonObject.has("dob") && !jsonObject.isNull("dob")) {
                            List<String> dateTimeList = Arrays.asList(jsonObject.getString("dob").split(","));
                            if (dateTimeList.size() > 0) {
                                dobInput.setText(dateTimeList.get(0));
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                                try {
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
                        // placeOfBirth is read with getString and no has() check, so when the key
                        // is missing a JSONException skips every later field, leaves detailsLoaded
                        // false and goes to the catch block. The value is split on commas: "Delhi,
                        // Delhi, India" fills city, state and country; "Paris, France" fills city
                        // and country and leaves state as it was; parts past the third are
                        // dropped.
                        List<String> placeList = Arrays.asList(jsonObject.getString("placeOfBirth").split(","));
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
                                // The partner date uses "dd MMMM yyyy" with spaces, while the
                                // user's date uses "dd-MMMM-yyyy". The raw server text is shown as
                                // received. If parsing fails, partnerDobCalendar keeps its
                                // previous value.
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

                        // Like placeOfBirth, this key must be present or the rest of the form is
                        // skipped. Unlike the user's place, these parts are not trimmed, so "Pune,
                        // Maharashtra, India" puts " Maharashtra" into the state field.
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

                        // The spinner indices must match the order of entries in the marital
                        // status adapter. The comparison uses localized strings. A value that
                        // matches none of them leaves the current selection unchanged.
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

                        // Indices must match the order of entries in the problem area adapter. Any
                        // unrecognized text is kept in otherEdit and mapped to index 17, the same
                        // index as "others".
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

                        // The address fields and coordinates are filled from the response only in
                        // one of two modes: addressSelected, or, failing that, isAtLocationApi. If
                        // neither is set, no address data is applied.
                        if (addressSelected) {
                            if (jsonObject.has("address") && !jsonObject.isNull("address")) {
                                userAddressField.setText(jsonObject.getString("address"));
                            }

                            if (jsonObject.has("partnerAddress") && !jsonObject.isNull("partnerAddress")) {
                                partnerAddressField.setText(jsonObject.getString("partnerAddress"));
                            }

                            // A latitude or longitude of exactly 0 counts as missing, so a point
                            // on the equator or the prime meridian is not stored.
                            if ((jsonObject.has("lat") && !jsonObject.isNull("lat")
                                    && jsonObject.has("lon") && !jsonObject.isNull("lon"))
                                    && (jsonObject.getDouble("lat") != 0 && jsonObject.getDouble("lon") != 0)) {
                                birthPlaceAddress = new GoogleAddressModel();
                                birthPlaceAddress.setLat(jsonObject.getDouble("lat"));
                                birthPlaceAddress.setLon(jsonObject.getDouble("lon"));
                            }
                            // currentPlaceAddress is always replaced here, even when the response
                            // has no partner coordinates. In that case the new model keeps its
                            // default lat and lon.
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
                                // fetchedLat and fetchedLon stay 0 unless both coordinates are
                                // present and nonzero, so the address is applied only together
                                // with a usable point.
                                fetchedLat = jsonObject.getDouble("lat");
                                fetchedLon = jsonObject.getDouble("lon");
                            }
                            if (fetchedLat != 0 && fetchedLon != 0) {
                                if (jsonObject.has("address") && !jsonObject.isNull("address")) {
                                    placeAutoComplete.setText(jsonObject.getString("address"));
                                    userAddressModel = new GoogleAddressModel();
                                    userAddressModel.setLat(jsonObject.getDouble("lat"));
                                    userAddressModel.setLon(jsonObject.getDouble("lon"));
                                }
                            }

                            double partnerLatitude = 0, partnerLongitude = 0;

                            if (jsonObject.has("partnerLat") && !jsonObject.isNull("partnerLat"))
                                partnerLatitude = jsonObject.getDouble("partnerLat");
                            if (jsonObject.has("partnerLon") && !jsonObject.isNull("partnerLon"))
                                partnerLongitude = jsonObject.getDouble("partnerLon");

                            // The partner address and model are set only when both partner
                            // coordinates are nonzero and an address string is present.
                            if (partnerLatitude != 0 && partnerLongitude != 0) {
                                if (jsonObject.has("partnerAddress") && !jsonObject.isNull("partnerAddress")) {
                                    partnerAddressDropdown.setText(jsonObject.getString("partnerAddress"));
                                    partnerAddressModel = new GoogleAddressModel();
                                    partnerAddressModel.setLat(jsonObject.getDouble("partnerLat"));
                                    partnerAddressModel.setLon(jsonObject.getDouble("partnerLon"));
                                }
                            }
                        }
                        // Set only when every field above was applied without a JSON error.
                        detailsLoaded = true;
                        loadRecentItems();
                    } else {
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
                // On a network error the loader is hidden, but detailsLoaded stays false and
                // loadRecentItems is not called.
                LoaderUtil.hideLoader();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // getHeaders builds the map on each call from current prefs, so a changed token is
                // picked up. With no token stored, an empty Authorization value is sent.
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                headers.put("app_id", AppConstants.APP_ID + "");
                headers.put("business_id", AppConstants.BUSINESS_ID + "");
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };

        // A 60 second timeout with 0 retries makes exactly one attempt. The backoff multiplier has
        // no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

}
