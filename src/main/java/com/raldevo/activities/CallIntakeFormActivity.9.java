package com.raldevo.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.textfield.TextInputLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;
import com.raldevo.utils.IntakeFormHelper;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {

    private EditText mobileInput;
    private EditText dobEditText, timeOfBirthField;
    public EditText birthCityField, birthStateField, birthCountryField, partnerBirthCityField, partnerBirthStateField, partnerBirthCountryField;
    private EditText partnerNameEditText, partnerDobEditText, birthTimeInput;
    private AppCompatAutoCompleteTextView addressField, addressAutoCompleteField, partnerAddressField;
    private EditText firstNameField, lastNameField, occupationField;
    private EditText customProblemField;
    private TextInputLayout birthCountryLayout;
    private AppCompatAutoCompleteTextView alternatePartnerPlaceView;
    private String maritalStatus;
    private String appVersion;

    private SharedPreferences prefs;
    private long userId;
    public GoogleAddressModel birthLocation;
    public GoogleAddressModel partnerLocation;
    public GoogleAddressModel addressLocation;
    public GoogleAddressModel alternatePartnerPlaceModel;
    private IntakeFormHelper intakeFormHelper;
    long languageId = 1L;
    private Boolean hasSavedLocation;
    private boolean atLocationApi;
    private long birthDetailId;
    private long partnerBirthDetailId;

    private RadioButton selectedGenderButton;
    private RadioGroup genderGroup;
    private String partnerPlace;
    private int secondSelectedPosition;
    private String connectionType;
    private String networkStrength;
    private LinearLayout containerLayout;
    private TextView dateErrorView;
    private CheckBox partnerCheckBox;
    private TextView statusTextView;

    private int minuteOfHour;
    private String timeZoneId;
    private double timeZoneOffset;
    private int pageIndex;
    private boolean isRefreshing;

    private String gender;
    private String problemArea;
    private TextView mobileVerifiedView;
    private boolean numberVerified;
    private boolean isBookingFlow;
    private String countryCode;

    private RecyclerView kundliRecyclerView;
    private ChatListAdapter kundliAdapter;
    private int attemptCount;
    private ChatListAdapter listAdapter;
    LinearLayoutManager listLayoutManager;
    LinearLayoutManager kundliLayoutManager;
    private RecyclerView recentlySearchedPartnerRecycler;
    private String callType;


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

            // Volley calls this when it builds the request body, not when the request is created,
            // so every field is read at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // getCheckedRadioButtonId returns -1 when nothing is checked, so an empty gender
                // is sent then.
                int selectedId = genderGroup.getCheckedRadioButtonId();
                if (selectedId <= 0)
                    gender = "";
                else {
                    selectedGenderButton = (RadioButton) findViewById(selectedId);
                    gender = selectedGenderButton.getText().toString();
                    // For languageId 1 or 2 the button label is sent as it is. For other languages
                    // it is mapped to English by comparing it with R.string.male_intake, and any
                    // label other than the male one becomes "Female".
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
                // Sent as "date,time", for example "05-March-1990," followed by the time field
                // text.
                params.put("dob", dobEditText.getText().toString().trim() +
                        "," + timeOfBirthField.getText().toString().trim());
                params.put("userId", "" + prefs.getLong("id", -1));
                // Country is appended unconditionally and state only when non-empty:
                // "Pune,Maharashtra,India", or "Pune,India" with no state.
                String address = birthCityField.getText().toString();
                if (!birthStateField.getText().toString().equalsIgnoreCase(""))
                    address = address + "," + birthStateField.getText().toString();
                address = address + "," + birthCountryField.getText().toString();
                params.put("placeOfBirth", address);
                // hasSavedLocation is a Boolean and is unboxed here, so it must be non-null by the
                // time Volley builds the body. Coordinates come from birthLocation when a saved
                // location is used, else from addressLocation when atLocationApi is set; with
                // neither, no lat or lon key is sent at all. A missing coordinate is sent as an
                // empty string.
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
                // Same precedence as the coordinates. The atLocationApi branch overwrites the
                // placeOfBirth built above with the autocomplete text.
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
                // -1 marks no existing record; the key is left out rather than sent as -1.
                if (birthDetailId != -1)
                    params.put("birthDetailId", String.valueOf(birthDetailId));
                params.put("tzOffSet", "" + timeZoneOffset);
                params.put("mobile", mobileInput.getText().toString().trim());
                params.put("countrycode", countryCode);
                params.put("timezone", timeZoneId);
                params.put("appId", "" + AppConstants.APP_ID);


                // Every partner key is always sent, as empty strings when the box is unchecked.
                // Each non-empty part after the city gets a leading comma, so an empty city with
                // "Goa" and "India" gives ",Goa,India".
                if (partnerCheckBox.isChecked()) {
                    params.put("partnername", partnerNameEditText.getText().toString());
                    params.put("partnerdob", partnerDobEditText.getText().toString().trim());
                    params.put("partnertimeofbirth", birthTimeInput.getText().toString().trim());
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

                    // Kept only in the fallback branch; the saved-location and location-API
                    // branches replace it, and the fallback sends no partnerLat or partnerLon
                    // keys.
                    params.put("partnerplaceofbirth", partnerAddress);

                    if (hasSavedLocation) {
                        params.put("partnerplaceofbirth", partnerAddressField.getText().toString().trim());
                        params.put("partnerAddress", partnerAddressField.getText().toString().trim());
                        if (partnerLocation != null && partnerLocation.getLon() != null)
                            params.put("partnerLon", "" + partnerLocation.getLon());
                        else
                            params.put("partnerLon", "");

                        if (partnerLocation != null && partnerLocation.getLat() != null)
                            params.put("partnerLat", "" + partnerLocation.getLat());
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
                // Only 0 and 17 overwrite problemArea; any other index sends whatever value it
                // already holds.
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
        // 60 s timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1,
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Parses the birth date with "dd-MMMM-yyyy", a full month name in the default locale. The
     * elapsed milliseconds are read as a date after 1970, so the year minus 1970 gives whole years
     * of age. A birth date 15 years ago lands in 1985 and gives 15, which is under 18. A future
     * date gives a negative count and also returns true. A parse failure returns false.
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
     * Records connectionType and networkStrength, then picks the call request. If neither Wi-Fi
     * nor mobile is connected, both fields keep their earlier values.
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
            // Five levels give a value from 0 to 4.
            int wifiLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
            Log.e("wifilevel", String.valueOf(wifiLevel));
            connectionType = "wifi";
            networkStrength = String.valueOf(wifiLevel);
        } else if (netInfomob.isConnectedOrConnecting()) {
            //connected to mobile data
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            try {
                // Integer division from Kbps, so 25600 Kbps becomes 25. If this throws, both
                // speeds stay 0 and the strength is "0|0".
                downspeed = nc.getLinkDownstreamBandwidthKbps() / 1000; //Mbps use 1000, and Mib use 1024
                upspeed = nc.getLinkUpstreamBandwidthKbps() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("mobiledownspeed", String.valueOf(downspeed));
            connectionType = "mobileData";
            // Upload speed comes first, as "5|25".
            networkStrength = upspeed + "|" + downspeed;
        }

        // callType must be non-null. Emergency is checked before VIDEO_CALL, and isBookingFlow
        // matters only when callType is neither.
        if (callType.equalsIgnoreCase("Emergency")) {
            Log.d("Emergency", callType);
            requestEmergencyCall();
        } else if (callType.equalsIgnoreCase("VIDEO_CALL")) {
            submitCallRequest("VIDEO_CALL");
        } else if (isBookingFlow) {
            submitBookingCallRequest("");
        } else {
            submitCallRequest("");
        }
    }

    public void requestNotificationPermission() {
        try {
            // POST_NOTIFICATIONS exists only from API 33, so older versions make no request. 112
            // is the request code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 112);
            }
        } catch (Exception ignored) {
        }
    }


    public void verifyPhoneNumber() {
        String url = null;
        try {
            // UTF-8 is always supported by the platform, so this catch is not expected to run.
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
                                // getString returns the string form of either a nested object or a
                                // JSON string, so both shapes of "data" parse here.
                                JSONObject data = new JSONObject(jsonObject.getString("data"));

                                // The number counts as verified when isVerified is absent or null;
                                // only an explicit false shows mobileVerifiedView. A status other
                                // than "success" leaves both the view and numberVerified
                                // unchanged.
                                boolean verified = true;
                                if (data.has("isVerified") && !data.isNull("isVerified"))
                                    verified = data.getBoolean("isVerified");

                                if (verified) {
                                    // The field is read when the response arrives, so it stores
                                    // the current text, which may differ from the number that was
                                    // checked.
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
        // No retries for the verification check, with a 60 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * A checked item scrolls the first list (listAdapter, listLayoutManager, kundliRecyclerView);
     * an unchecked one scrolls the second (kundliAdapter, kundliLayoutManager,
     * recentlySearchedPartnerRecycler). The selection and stored position are set before the null
     * check, so they update even when no adapter is attached.
     */
    @Override
    public void onItemChecked(int adapterPosition, com.raldevo.models.kundli.KundliSortedList.Datum consultantList, boolean checked) {
        if (checked) {
            selectSavedKundli(adapterPosition);
            attemptCount = adapterPosition;
            if (listAdapter != null) {
                int totalItemCount = listAdapter.getItemCount();
                // Nothing is scrolled for an empty list or for the first or last item, since a
                // step past either end has nowhere to go. Otherwise, if the item sits at an edge
                // of the four tracked positions, the list moves one step inward: an item at
                // position 7 matching lastVisibleItemPosition scrolls to 6.
                if (totalItemCount == 0 || attemptCount == 0 || attemptCount == totalItemCount - 1) {
                    return;
                }
                int firstVisibleItemPosition = listLayoutManager.j2();
                int lastVisibleItemPosition = listLayoutManager.g2();
                int firstCompletelyVisibleItemPosition = listLayoutManager.h2();
                int lastCompletelyVisibleItemPosition = listLayoutManager.c2();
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
                int firstVisibleItemPosition = kundliLayoutManager.j2();
                int lastVisibleItemPosition = kundliLayoutManager.g2();
                int firstCompletelyVisibleItemPosition = kundliLayoutManager.h2();
                int lastCompletelyVisibleItemPosition = kundliLayoutManager.c2();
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
}
