package com.raldevo.chatModule;

import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.android.volley.AuthFailureError;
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
import com.clevertap.android.sdk.i_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;

public class ChatIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {

    private ChatListAdapter astrologerAdapter;
    private Spinner maritalStatusSpinner;
    private ChatListAdapter kundliAdapter;
    private EditText occupationInput;
    private SharedPreferences prefs;
    private String timezoneId;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private String appVersionUser;
    private Spinner problemAreaSpinner;
    public GoogleAddressModel birthPlaceAddress;
    private LinearLayout partnerDetailsOption;
    public GoogleAddressModel currentPlaceAddress;
    private CheckBox partnerCheckBox;
    public GoogleAddressModel atLocationBirthAddress;
    public GoogleAddressModel partnerAddressModel;
    private EditText otherEdit;
    private EditText dobInput;
    private EditText timeOfBirthInput;
    private double tzOffset;
    private RadioGroup genderGroup;
    private EditText nameEditText;
    private EditText lastNameInput;
    private EditText phoneInput;
    private AppCompatAutoCompleteTextView placeAutoComplete;
    private EditText commentInput;
    private AppCompatAutoCompleteTextView partnerAddressDropdown;
    private EditText birthCityInput;
    private AppCompatAutoCompleteTextView userAddressField;
    private EditText birthStateInput;
    private AppCompatAutoCompleteTextView partnerAddressField;
    private EditText birthCountryInput;
    private RadioButton otherRadioButton;

    private String gender;

    private EditText partnerNameInput;
    private EditText partnerDobInput;
    private EditText partnerTimeInput;
    private CheckBox dontKnowBirthCheckBox;
    private EditText partnerBirthCityInput;
    private CheckBox checkBoxTwo;
    private EditText partnerBirthStateInput;
    private EditText partnerBirthCountryInput;
    private FirebaseAnalytics firebaseAnalytics;
    private i_2 analyticsTracker2;
    boolean gcmRegistered = true;
    long languageId = 1L;

    private long userId = -1L;
    private String savedText = "";
    private boolean cancelled = false;
    private String maritalStatus = "";
    private String problemArea = "";
    private int problemAreaId = 0;
    private int accessPermission = -2;
    private Boolean addressSelected = Boolean.FALSE;
    private long lastSelectedId = -1L;
    private boolean isAtLocationApi;
    private boolean isFreeChat;
    private boolean hasComment;

    private boolean fromPo;

    private final ArrayList<Datum> birthDetails;
    private final ArrayList<Datum> kundliList;
    private long birthDetailId;
    private long partnerBirthDetailId;

    private boolean isCarouselSource;
    private boolean dontKnowBirth;

    final int requestCode;

    private boolean isKundliManual;

    private long consultationCategoryId;

    private void submitIntakeForm2() {
        // Once cancelled is set, no intake request is queued.
        if (cancelled) {
            return;
        }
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

                // getCheckedRadioButtonId returns -1 when no button is checked, so an untouched
                // gender group sends an empty gender rather than failing on findViewById.
                int selectedId = genderGroup.getCheckedRadioButtonId();
                if (selectedId <= 0) {
                    gender = "";
                } else {

                    otherRadioButton = (RadioButton) findViewById(selectedId);
                    otherRadioButton = (RadioButton) findViewById(selectedId);
                    gender = otherRadioButton.getText().toString();

                    // For language ids 1 and 2 the radio label is sent as shown. For any other
                    // language the label is matched against the localized male string: a match
                    // sends "Male", and every other checked button, including otherRadioButton,
                    // sends "Female".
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
                params.put("lastName", lastNameInput.getText().toString());
                params.put("mobile", "");
                params.put("countrycode", "");

                // -1 means no saved birth detail is selected, so the key is left out rather than
                // sent as "-1".
                if (birthDetailId != -1) {
                    params.put("birthDetailId", String.valueOf(birthDetailId));
                }

                params.put("email", prefs.getString("email", ""));


                Log.d("date_time", "getParams: " + dobInput.getText().toString().trim() + "," + timeOfBirthInput.getText().toString().trim());

                // Date and time are joined with a comma, so an empty time still sends "date,".
                params.put("dob", dobInput.getText().toString().trim() + "," + timeOfBirthInput.getText().toString().trim());
                params.put("gender", gender);
                // Place is built as city, then state only when non-empty, then country always. For
                // example, "Pune", "" and "India" give "Pune,India", and an empty country leaves a
                // trailing comma.
                place = birthCityInput.getText().toString();
                params.put("tzOffSet", "" + tzOffset);

                if (!birthStateInput.getText().toString().equalsIgnoreCase("")) {
                    place = place + "," + birthStateInput.getText().toString();
                }
                place = place + "," + birthCountryInput.getText().toString();
                params.put("placeOfBirth", place);

                // addressSelected wins over isAtLocationApi and each mode reads its own address
                // model. With neither flag set, no lat or lon keys are sent at all. A missing
                // model or coordinate sends an empty string instead.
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
                    if (atLocationBirthAddress != null && atLocationBirthAddress.getLat() != null) {
                        params.put("lat", "" + atLocationBirthAddress.getLat());
                    } else {
                        params.put("lat", "");
                    }

                    if (atLocationBirthAddress != null && atLocationBirthAddress.getLon() != null) {
                        params.put("lon", "" + atLocationBirthAddress.getLon());
                    } else {
                        params.put("lon", "");
                    }
                }

                if (addressSelected) {
                    params.put("address", userAddressField.getText().toString().trim());
                } else if (isAtLocationApi) {
                    // This overwrites the placeOfBirth put above with the autocomplete text, so
                    // the earlier put must stay before this branch.
                    params.put("placeOfBirth", placeAutoComplete.getText().toString().trim());
                    params.put("address", placeAutoComplete.getText().toString().trim());
                } else {
                    params.put("address", place);
                }

                params.put("timezoneid", timezoneId);
                if (hasComment) {
                    params.put("comment", commentInput.getText().toString());
                } else {
                    params.put("comment", "");
                }

                params.put("userType", "RALDEVO");
                params.put("deviceType", "ANDROID");

                if (partnerCheckBox.isChecked()) {
                    params.put("partnername", partnerNameInput.getText().toString());
                    params.put("partnerdob", partnerDobInput.getText().toString().trim());
                    params.put("partnertimeofbirth", partnerTimeInput.getText().toString().trim());
                    place = "";
                    // Unlike the user's place, each partner part is added only when non-empty. An
                    // empty city with "Goa" and "India" gives ",Goa,India". The address modes
                    // below replace this value.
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

                        // In address mode the partner's coordinates come from currentPlaceAddress,
                        // not partnerAddressModel. applyKundliSelection fills whichever model
                        // matches the active mode.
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


                // Id 0 clears the problem area and id 17 takes the free text from otherEdit. Any
                // other id keeps whatever problemArea already holds.
                if (problemAreaId == 0) {
                    problemArea = "";
                } else if (problemAreaId == 17) {
                    problemArea = otherEdit.getText().toString();
                }


                // consultationCategoryId is sent only when hasAvailableSessions() is true and the
                // id is not the -1 "none" value.
                if (hasAvailableSessions()) {
                    if (consultationCategoryId != -1) {
                        params.put("consultationCategoryId", String.valueOf(consultationCategoryId));
                    }
                }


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
        // Timeout is 1 × 60000 ms = 60 s, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(1 * 60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts the stored user id to the status URL. A JSON reply with status "success" shows the
     * logout message and logs the user out. Any other status, a network error or a non-JSON reply
     * leaves the session as it is.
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
        // Zero retries: one 60 s attempt, so a slow reply cannot cause a second status post.
        request.setRetryPolicy(new DefaultRetryPolicy(1 * 60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Selects one saved kundli for the partner. All items are unchecked first so only the chosen
     * one stays checked. Any exception, such as a position outside the list, is only logged.
     */
    private void applyKundliSelection(int position) {
        try {
            for (int i = 0; i < kundliList.size(); i++) {
                kundliList.get(i).setChecked(false);
            }
            // The id -1 entry clears the partner fields and resets the active mode's address model
            // to an empty GoogleAddressModel.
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
            // Picking a saved kundli marks the data as coming from the carousel and unchecks
            // checkBoxTwo.
            isCarouselSource = true;
            isKundliManual = false;
            checkBoxTwo.setChecked(false);
            AppUtils.trackCleverTapEvent(analyticsTracker2, "Kundali_selection_carousel_click", position);

            AppUtils.trackFirebaseEvent(firebaseAnalytics, position, "Kundali_selection_carousel_click");
            AppUtils.trackEvent(this, "8m066b");


            partnerBirthDetailId = kundliList.get(position).getId();
            partnerNameInput.setText(kundliList.get(position).getName());
            // Parts are joined without padding. For example, day 5, month 3, year 1990 give
            // "5-3-1990" and hour 7, minute 5 give "7:5". These are then reformatted with the
            // patterns below.
            String date = kundliList.get(position).getDay() + "-" + kundliList.get(position).getMonth() + "-" + kundliList.get(position).getYear();
            String time = kundliList.get(position).getHour() + ":" + kundliList.get(position).getMin();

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
            kundliList.get(position).setChecked(true);
            kundliAdapter.notifyDataSetChanged();
        } catch (
                Exception e) {
            Log.d("intakeEx", e.toString());
        }
    }

    /**
     * Fills the user's own fields from a saved birth detail. It uses the same single-check rule
     * and exception logging as applyKundliSelection.
     */
    private void applyBirthDetailSelection(int position) {
        try {
            for (int i = 0; i < birthDetails.size(); i++) {
                birthDetails.get(i).setChecked(false);
            }
            // The id -1 entry clears the user fields, the gender choice and both spinners, and
            // resets the active mode's address model.
            if (birthDetails.get(position).getId() == -1) {
                nameEditText.setText("");
                dobInput.setText("");
                timeOfBirthInput.setText("");
                genderGroup.clearCheck();
                problemAreaSpinner.setSelection(0);
                maritalStatusSpinner.setSelection(0);
                occupationInput.setText("");
                if (addressSelected) {
                    userAddressField.setText("");
                    birthPlaceAddress = new GoogleAddressModel();
                } else if (isAtLocationApi) {
                    placeAutoComplete.setText("");
                    atLocationBirthAddress = new GoogleAddressModel();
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
            // A gender other than male or female leaves the current radio choice unchanged.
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
            // A saved detail always has a birth time, so the "don't know" state is turned off.
            dontKnowBirth = false;
            dontKnowBirthCheckBox.setChecked(false);
            Log.d("place==", date);
            Log.d("place==", formatedDate);
            if (addressSelected) {
                userAddressField.setText(birthDetails.get(position).getPlace());
                birthPlaceAddress = new GoogleAddressModel();
                birthPlaceAddress.setLat(birthDetails.get(position).getLat());
                birthPlaceAddress.setLon(birthDetails.get(position).getLon());
            } else if (isAtLocationApi) {
                placeAutoComplete.setText(birthDetails.get(position).getPlace());
                atLocationBirthAddress = new GoogleAddressModel();
                atLocationBirthAddress.setLat(birthDetails.get(position).getLat());
                atLocationBirthAddress.setLon(birthDetails.get(position).getLon());
            }

            birthDetails.get(position).setChecked(true);
            // Spinners and occupation are reset after every fill, so they never carry over between
            // entries.
            problemAreaSpinner.setSelection(0);
            maritalStatusSpinner.setSelection(0);
            occupationInput.setText("");
            // The offset of the chosen entry is what later goes out as tzOffSet.
            tzOffset = birthDetails.get(position).getTzone();
            astrologerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.d("intakeEx", e.toString());
        }
    }

    /**
     * If gcmRegistered is false, details are fetched first. The options sheet appears only when
     * accessPermission is -1 for a paid chat not opened with fromPo. With the initial value -2,
     * the form is submitted directly.
     */
    private void startIntakeFlow() {
        if (!gcmRegistered) {
            fetchIntakeDetails();
        } else {
            if (accessPermission == -1 && !isFreeChat && !fromPo) {
                showIntakeOptionsSheet();
            } else {
                submitIntakeForm();
            }
        }

    }
}
