package com.raldevo.chatModule;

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
import com.raldevo.controller.AppController;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;

import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.LoaderUtil;

public class ChatIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {

    private EditText dobInput, timeOfBirthInput;
    private EditText phoneInput;

    private RadioGroup genderRadioGroup;

    private EditText nameEditText, lastNameInput, otherEdit, commentInput,
            birthCityInput, birthStateInput, birthCountryInput;

    private AppCompatAutoCompleteTextView placeAutoComplete, userAddressField,
            partnerAddressDropdown, partnerAddressField;
    private String gender;

    private RadioButton otherRadioButton;

    private CheckBox partnerCheckBox;
    private EditText partnerNameInput, partnerDobInput, partnerTimeInput, partnerBirthCityInput,
            partnerBirthStateInput, partnerBirthCountryInput, occupationInput;

    private SharedPreferences prefs;
    public GoogleAddressModel partnerAddressModel, placeAddressModel, birthPlaceAddress, currentPlaceAddress;
    private FirebaseAnalytics firebaseAnalytics;

    private CleverTapAPI analyticsTracker2;
    long minimumDuration = 1;
    long languageId = 1;
    private Boolean isPartnerFlagSet;
    private String birthDate = "", appVersionUser, timezoneId;
    /**
     * Stays -1 unless set elsewhere. In that case it is sent as "-1" in "userId" and in the
     * analytics identity.
     */
    private long userId = -1;
    private double tzOffset;
    private String maritalStatus = "";
    private String problemArea = "";
    private String countryCodeWithPlus = "";
    private String birthYear = "";
    private int problemAreaId = 0;
    private Boolean addressSelected = false;

    private boolean isAtLocationApi;
    private boolean isFreeChat;
    private boolean hasComment;
    private boolean fromPo;
    private long birthDetailId;
    private long partnerBirthDetailId;
    private boolean confirmed;
    private boolean isCarouselSource;

    final int requestCode;
    private long consultationCategoryId;
    private boolean isOrderPlaced;

    /**
     * Posts the intake form and, on success, starts the chat. If the user is under 18, nothing is
     * sent until confirmed is true; the age dialog is shown instead.
     */
    private void submitIntakeForm() {
        if (isOwnAgeUnder18() && !confirmed) {
            showAgeDialog();
            return;
        }
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        String url = AppConstants.CHAT_INTAKE_URL;
        AppUtils.printLog("url", url);
        Log.e("dskd", url);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loader is hidden before parsing, so it is gone on every success path,
                // including a JSON failure.
                LoaderUtil.hideLoader();
                try {
                    AppUtils.printLog("response", response);
                    Log.e("dskd", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "status" key throws JSONException, which the catch below swallows
                    // without any message to the user.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        if (fromPo || isFreeChat) {
                            // Converts the stored birth date from the "dd-MMMM-yyyy" pattern to
                            // "yyyy". For example, 05-March-1990 gives 1990.
                            birthYear = convertDateFormat(birthDate, "dd-MMMM-yyyy", "yyyy");
                            HashMap<String, Object> recommendationMap = new HashMap<>();
                            recommendationMap.put("Identity", userId);
                            recommendationMap.put("First_name_po", nameEditText.getText().toString());
                            recommendationMap.put("Gender_po", gender);
                            recommendationMap.put("Time_of_birth_po", timeOfBirthInput.getText().toString().trim());
                            recommendationMap.put("Date_of_birth_po", dobInput.getText().toString().trim());
                            recommendationMap.put("Place_of_birth_po", placeAutoComplete.getText().toString());
                            recommendationMap.put("Year_of_birth_po", birthYear);
                            analyticsTracker2.m0(recommendationMap);
                        }

                        // Recent activity is recorded only after the server reports success.
                        prefs.edit().putString("user_recent_activity", "Chat").apply();
                        if (fromPo) {
                            analyticsTracker2.q0("Suggested_PO_intake_submit");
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
                            // "data" holds a JSON string that has to be parsed a second time. Its
                            // "id" is what the chat is started with.
                            JSONObject data = new JSONObject(jsonObject.getString("data"));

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

                            // The dummy chat is used only for a placed order that is not a free
                            // chat. Free chats always join directly.
                            if (isOrderPlaced && !isFreeChat) {
                                requestDummyChat(data.getLong("id"));
                            } else {
                                joinChat(data.getLong("id"));
                            }
                        }
                    } else {
                        // On a non-success status, the server's "reason" is shown. If that key is
                        // missing, it throws and is swallowed like any other JSON failure.
                        AppUtils.showMessage(ChatIntakeFormActivity.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, the loader is only hidden. The user sees no message, and no
                // further retry happens beyond the retry policy.
                LoaderUtil.hideLoader();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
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
                int selectedId = genderRadioGroup.getCheckedRadioButtonId();

                // getCheckedRadioButtonId returns -1 when no option is checked, which gives an
                // empty gender.
                if (selectedId <= 0) {
                    gender = "";
                } else {
                    // find the radiobutton by returned id

                    otherRadioButton = (RadioButton) findViewById(selectedId);
                    gender = otherRadioButton.getText().toString();
                    // Language ids 1 and 2 send the radio label exactly as shown. For any other
                    // language, the localized male label becomes "Male" and every other checked
                    // option becomes "Female".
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
                params.put("lastName", lastNameInput.getText().toString());
                params.put("tzOffSet", "" + tzOffset);
                params.put("mobile", (""));
                params.put("countrycode", (""));
                // -1 means there is no saved birth detail, so the key is left out entirely.
                if (birthDetailId != -1L) {
                    params.put("birthDetailId", String.valueOf(birthDetailId));
                }
                // The flag is only ever sent as "true". For users 18 or over the key is absent.
                if (isOwnAgeUnder18()) {
                    params.put("isUserBelowEighteen", "true");
                }
                params.put("email", prefs.getString("email", ""));
                // Date and time are sent as one value joined by a comma, "date,time". Each part is
                // trimmed, and neither part is checked for being empty.
                params.put("dob", dobInput.getText().toString().trim() + "," + timeOfBirthInput.getText().toString().trim());
                Log.d("dateOfBirth", "getParams: " + dobInput.getText().toString().trim() + "," + timeOfBirthInput.getText().toString().trim());
                params.put("gender", gender);
                // City is always first and country is always last, with state added only when it
                // is non-empty. For example, "Pune", empty state and "India" give "Pune, India".
                // An empty country still leaves a trailing ", ".
                String placeOfBirth = birthCityInput.getText().toString();
                if (!birthStateInput.getText().toString().equalsIgnoreCase("")) {
                    placeOfBirth = placeOfBirth + ", " + birthStateInput.getText().toString();
                }
                placeOfBirth = placeOfBirth + ", " + birthCountryInput.getText().toString();
                params.put("placeOfBirth", placeOfBirth);

                // Coordinates come from the picked address, the location lookup, or default to zero
                if (addressSelected) {
                    // A picked address takes priority over the location lookup. When the model or
                    // one of its coordinates is null, an empty string is sent, not 0.0.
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
                    // With no picked or looked-up address, both coordinates are sent as "0.0".
                    params.put("lon", "" + 0.0);
                    params.put("lat", "" + 0.0);
                }

                // This has to run after placeOfBirth is put above, because these branches
                // overwrite it with the picked or looked-up address text. Only the fallback branch
                // keeps the joined city, state and country text, and it sends that text as the
                // address too.
                if (addressSelected) {
                    params.put("address", userAddressField.getText().toString().trim());
                    params.put("placeOfBirth", userAddressField.getText().toString().trim());
                } else if (isAtLocationApi) {
                    params.put("address", placeAutoComplete.getText().toString().trim());
                    params.put("placeOfBirth", placeAutoComplete.getText().toString().trim());

                } else {
                    params.put("address", placeOfBirth);
                }

                params.put("timezoneid", timezoneId);
                if (hasComment) {
                    params.put("comment", "");
                } else {
                    params.put("comment", "");
                }

                params.put("userType", "RALDEVO");
                params.put("deviceType", "ANDROID");
                params.put("newCategory", "");

                // When the partner box is unchecked, every partner key is still sent, each as an
                // empty string.
                if (partnerCheckBox.isChecked()) {
                    params.put("partnername", partnerNameInput.getText().toString());
                    params.put("partnerdob", partnerDobInput.getText().toString().trim());
                    params.put("partnertimeofbirth", partnerTimeInput.getText().toString().trim());
                    // Only non-empty parts are joined here, but a separator is still added even
                    // when the city is empty. For example, empty city, "Goa" and "India" give ",
                    // Goa, India".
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
                    // In the picked-address path, the partner coordinates come from
                    // currentPlaceAddress. In the lookup path they come from partnerAddressModel.
                    // Either way, null gives empty strings.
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
                    // Same rule as birthDetailId: -1 leaves the key out.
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

                // Id 0 clears the problem area, and id 17 takes the free text from otherEdit. Any
                // other id keeps whatever problemArea already holds.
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

                // When the form is locked, problem area, marital status and occupation are sent as
                // empty strings whatever was entered.
                if (!isFormLocked()) {
                    params.put("problemarea", problemArea);
                    params.put("maritialStatus", maritalStatus);
                    params.put("occupation", occupationInput.getText().toString().trim());
                } else {
                    params.put("problemarea", "");
                    params.put("maritialStatus", "");
                    params.put("occupation", "");
                }


                // The category id is sent only when sessions are available and the id is not the
                // -1 sentinel.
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
        // Volley grows the timeout by the backoff multiplier on each retry. Here the first try
        // waits 60 s and the one retry waits 60 + 60 × 1.0 = 120 s, so the error listener can fire
        // up to about 180 s after submit.
        int socketTimeout = 60 * 1000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

}
