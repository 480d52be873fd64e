package com.raldevo.activities;

import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.controller.AppController;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;

import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;

/**
 * Call intake form screen. It collects the user's and an optional partner's birth details and
 * posts them to the call intake endpoint.
 */
public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {


    /**
     * Language ids 1 and 2 send the gender button text unchanged; other ids map it to "Male" or
     * "Female".
     */
    long languageId = 1;

    private ApiEndPointInterface apiService;


    private FirebaseAnalytics analytics;
    private CleverTapAPI cleverTapApi;

    private SharedPreferences prefs;

    /**
     * Holds the id returned by a successful submission.
     */
    private long callIntakeFormId;

    private EditText customProblemField, occupationField;
    private CheckBox partnerCheckBox, dontKnowTimeCheckBox, dontKnowTimePartnerCheckBox;


    private EditText firstNameField, lastNameField;


    private String countryCode;
    private EditText mobileInput;
    private EditText dobEditText, timeOfBirthField;
    private AppCompatAutoCompleteTextView addressField;
    private AppCompatAutoCompleteTextView addressAutoCompleteField;
    private RadioGroup genderGroup;
    private RadioButton selectedGenderButton;

    private int pageIndex;

    private int selectedPosition;

    private String timeZoneId;

    private double timeZoneOffset;

    private String gender;
    private String problemArea;

    private String maritalStatus;

    private String appVersion;

    public EditText partnerBirthCityField;

    private EditText partnerDobEditText;

    public EditText partnerBirthStateField;


    public EditText partnerBirthCountryField;

    private TextInputLayout birthDetailsLayoutThird, birthCountryLayout;

    private AppCompatAutoCompleteTextView alternatePartnerPlaceView;

    private AppCompatAutoCompleteTextView partnerAddressField;
    public EditText birthCityField;
    private boolean isBelowEighteen, isFormLocked;
    public EditText birthStateField;
    public EditText birthCountryField;
    private EditText partnerNameEditText;
    private EditText birthTimeInput;


    public GoogleAddressModel addressLocation;

    public GoogleAddressModel alternatePartnerPlaceModel;


    public GoogleAddressModel partnerAddress;


    /**
     * -1 means no stored birth record; the matching key is then omitted from the request.
     */
    private long birthDetailId,partnerBirthDetailId;

    private boolean atLocationApi;
    private String categories;


    private boolean isNewKundli,fromCarousel;


    private String partnerPlace, partnerTime, intakeType,ownTime;

    /**
     * Boxed, so it must be assigned before submission.
     */
    private Boolean hasSavedLocation;
    public GoogleAddressModel birthLocation;

    private boolean dontKnowBirth;


    private String birthCountryCode;


    private void updateBirthTime(int hourOfDay, int minute) {

        // Show selected time

        String amPm;

        // Converts a 24-hour time to 12-hour form. Hour 0 becomes 12 AM, 12 stays 12 PM, and 13 to
        // 23 lose 12 and become PM. For example, (0, 5) gives "12:05 AM" and (14, 30) gives "2:30
        // PM".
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

        // Only the minute is zero-padded; the hour is not. For example, (9, 7) gives "9:07 AM".
        String mm_precede = "";
        if (minute < 10) {
            mm_precede = "0";
        }
        ownTime = hourOfDay + ":" + mm_precede + minute + " " + amPm;
        // intakeType must be non-null. For any value other than "own" or "partner", ownTime is
        // still updated but no field changes.
        if (intakeType.equalsIgnoreCase("own")) {
            timeOfBirthField.setText(ownTime);

            if (dontKnowBirth) {

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("Source", "call");
                hashMap.put("click_type", "check");
                hashMap.put("Intake_type", "self");

                cleverTapApi.pushEvent("Dont_know_birth_click", hashMap);

                // The flag is cleared only for exactly 12:00 PM (hour 12, minute 0). Any other
                // picked time leaves it set.
                if (ownTime.equals("12:00 PM"))
                    dontKnowBirth = false;


            } else {

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("Source", "call");
                hashMap.put("click_type", "uncheck");
                hashMap.put("Intake_type", "partner");

                cleverTapApi.pushEvent("Dont_know_birth_click", hashMap);

                dontKnowTimeCheckBox.setChecked(false);

            }


        } else if (intakeType.equalsIgnoreCase("partner")) {

            // ownTime was already overwritten above, so after a partner pick it also holds the
            // partner's time.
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


    private void submitIntakeForm() {
        // Under-18 users must first acknowledge the age dialog, which sets isBelowEighteen. Until
        // then nothing is sent and no loader is shown.
        if (isUnder18() && !isBelowEighteen) {
            showAgeDialog();
        } else {
            // Every outcome below dismisses this loader: success, a failure status, a JSON parse
            // error and a network error.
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

                        // A missing "status" or "data" key throws JSONException. The catch below
                        // only dismisses the loader, with no message to the user.
                        if (jb.getString("status").equalsIgnoreCase("success")) {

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

                            AppUtils.pushCleverTapIntakeDetails(cleverTapApi, CallIntakeFormActivity.this, firstNameField.getText().toString(), countryCode, mobileInput.getText().toString(), gender, dobEditText.getText().toString(), addressAutoCompleteField.getText().toString(), maritalStatus, problemArea, "Start_Service_Call");
                            AppUtils.pushCleverTapIntakeDetails(cleverTapApi, CallIntakeFormActivity.this, firstNameField.getText().toString(), countryCode, mobileInput.getText().toString(), gender, dobEditText.getText().toString(), addressAutoCompleteField.getText().toString(), maritalStatus, problemArea, "Start_Service_Call");

                            // getString also accepts a nested object, returning its JSON text, so
                            // "data" may be either an object or a string holding JSON.
                            JSONObject data = new JSONObject(jb.getString("data"));
                            // The id is kept in callIntakeFormId and also passed straight to
                            // reloadKundli.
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
                    // Missing preferences are sent as an empty string, and the user id as -1.
                    params.put("Authorization", prefs.getString(AppConstants.Authorization, ""));
                    params.put("id", prefs.getLong("id", -1) + "");
                    params.put("app_id", AppConstants.APP_ID + "");
                    params.put("business_id", AppConstants.BUSINESS_ID + "");
                    params.put("version", prefs.getString("app_version", ""));
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    String placeOfBirth;
                    // getParams runs when Volley builds the request body, not when submitForm is
                    // called. So gender, problemArea and selectedGenderButton are assigned here,
                    // and the success listener reads the values set here.
                    int selectedId = genderGroup.getCheckedRadioButtonId();
                    // When no gender is checked, getCheckedRadioButtonId returns -1 and gender is
                    // sent empty.
                    if (selectedId <= 0) {
                        gender = "";
                    } else {
                        selectedGenderButton = findViewById(selectedId);
                        gender = selectedGenderButton.getText().toString();

                        // For language ids 1 and 2, the button text is sent as shown. Otherwise it
                        // is mapped to "Male" when it matches R.string.male_intake, and to
                        // "Female" for anything else.
                        if (languageId == 1 || languageId == 2) {
                            Log.e("Response", "Language Selected");
                        } else if (gender.equalsIgnoreCase(getResources().getString(R.string.male_intake))) {

                            gender = "Male";
                        } else {
                            gender = "Female";

                        }
                    }
                    String colon = "" + ",";
                    HashMap<String, String> params = new HashMap<>();
                    // Date and time are joined with a comma into "<date>,<time>". Both parts are
                    // trimmed, and either part may be empty.
                    params.put("dob", dobEditText.getText().toString().trim() + colon + timeOfBirthField.getText().toString().trim());

                    //personalDetailParams
                    params.put("userId", prefs.getLong("id", -1) + "");


                    // The city and country are always included and the state only when non-empty.
                    // City "Pune", state "" and country "India" give "Pune,India".
                    placeOfBirth = birthCityField.getText().toString();
                    if (!birthStateField.getText().toString().equalsIgnoreCase("")) {
                        placeOfBirth += "," + birthStateField.getText().toString();
                    }
                    placeOfBirth += "," + birthCountryField.getText().toString();

                    params.put("placeOfBirth", placeOfBirth);

                    // hasSavedLocation is a boxed Boolean, so it must be set before the request
                    // body is built; a null here throws on unboxing. Coordinates come from the
                    // saved location first, then from the location API result. With neither, no
                    // lat or lon keys are sent at all.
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


                    // The composed city/state/country string is replaced by the address text in
                    // the first two branches. Only the fallback branch keeps it, and that branch
                    // copies it into address.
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

                    // -1 marks a birth detail with no stored record, so the key is left out.
                    if (birthDetailId != -1) {
                        params.put("birthDetailId", String.valueOf(birthDetailId));
                    }

                    // This is reached only after the age dialog has been acknowledged, because
                    // submitForm stops earlier otherwise.
                    if (isUnder18()) {
                        params.put("isUserBelowEighteen", "true");
                    }

                    params.put("timezone", timeZoneId);
                    params.put("appId", AppConstants.APP_ID + "");


                    if (partnerCheckBox.isChecked()) {

                        //partnerDetailsParams
                        params.put("partnername", partnerNameEditText.getText().toString());
                        params.put("partnerdob", partnerDobEditText.getText().toString().trim());
                        params.put("partnertimeofbirth", birthTimeInput.getText().toString().trim());
                        // Each part is skipped when empty, but the state and country keep their
                        // leading comma. City "", state "Goa" and country "India" give
                        // ",Goa,India".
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

                        // As with birthDetailId, -1 means no stored partner record and the key is
                        // omitted.
                        if (partnerBirthDetailId != -1) {
                            params.put("partnerBirthDetailId", String.valueOf(partnerBirthDetailId));
                        }

                    } else {
                        // Without a partner, every partner key is still sent, each with an empty
                        // value.
                        params.put("partnername", "");
                        params.put("partnerdob", "");
                        params.put("partnertimeofbirth", "");
                        params.put("partnerplaceofbirth", "");
                        params.put("partnerAddress", "");
                        params.put("partnerLat", "");
                        params.put("partnerLon", "");

                    }


                    // Page 0 clears the problem area and page 17 takes the custom text. Any other
                    // page keeps whatever problemArea already held.
                    if (pageIndex == 0) {
                        problemArea = "";
                    } else if (pageIndex == 17) {
                        Map<String, Object> props = new HashMap<>();

                        props.put("Problem_area ", customProblemField.getText().toString());
                        props.put("Identity", prefs.getLong("id", -1));


                        problemArea = customProblemField.getText().toString();
                    }


                    // When the age is unknown, marital status, occupation and problem area are
                    // sent empty, whatever the fields contain.
                    if (!isAgeUnknown()) {
                        params.put("maritialStatus", maritalStatus);
                        params.put("occupation", occupationField.getText().toString().trim());
                        params.put("problemarea", problemArea);
                    } else {
                        params.put("problemarea", "");
                        params.put("maritialStatus", "");
                        params.put("occupation", "");
                    }

                    params.put("userCurrentLocation", "");
                    params.put("isTelephonicCall", "false");
                    params.put("bookForFriend", "false");
                    params.put("userType", "RALDEVO");
                    params.put("deviceType", "ANDROID");
                    params.put("appVersionUser", appVersion);
                    params.put("placeOfBirthCountryIsoCode", birthCountryCode);
                    // Logs the request parameters in non-release builds only.
                    if(!AppConstants.IS_RELEASE)
                        Log.e("param", params.toString());
                    return params;
                }
            };


            // The first attempt waits 60000 ms. After a timeout, Volley's default retry count and
            // backoff apply, so this POST can be sent more than once.
            request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(request);

        }
    }
}
