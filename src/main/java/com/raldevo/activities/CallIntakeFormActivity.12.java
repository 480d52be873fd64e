package com.raldevo.activities;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.presentation.base.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hbb20.CountryCodePicker;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;

/**
 * Activity for displaying the call intake form.
 */

public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {

    public EditText firstNameField;
    private RadioButton selectedGenderButton;
    private Tracker analyticsTracker;
    private FirebaseAnalytics analytics;
    private TextView charCountView, mobileVerifiedView, statusTextView;
    private EditText lastNameField, mobileInput, ageInput, customProblemField;
    private CountryCodePicker countryCodePicker;
    boolean autoUpdate = false;
    long languageId = 1;
    private SharedPreferences prefs;
    private boolean numberVerified, hintHidden;
    private int hourOfDay, minuteOfHour, pageIndex, accessPermission;
    private String timeZoneId;
    private long userId;
    private boolean isBookingFlow;
    private boolean isFormLocked;
    private final TimePickerDialog.OnTimeSetListener onTimeSetListener;

    private String maritalStatus;
    private String problemArea;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        if (adapterView.getId() == R.id.marital_spinner) {
            // Position 0 clears the value.
            if (position == 0) {
                maritalStatus = "";
            } else {
                // For languageId 1 or 2 the shown label is stored as it is. For any other
                // language, positions 1 to 5 map to fixed English values whatever the label says,
                // and a higher position leaves maritalStatus unchanged.
                if (languageId == 1 || languageId == 2) {
                    maritalStatus = adapterView.getItemAtPosition(position).toString();
                } else {

                    if (position == 1) {

                        maritalStatus = "Single";

                    } else if (position == 2) {

                        maritalStatus = "Married";

                    } else if (position == 3) {

                        maritalStatus = "Divorced";

                    } else if (position == 4) {

                        maritalStatus = "Separated";

                    } else if (position == 5) {

                        maritalStatus = "Widowed";
                    }
                }
            }
        }

        if (adapterView.getId() == R.id.proble_spinner) {

            // Same rule as the marital spinner. Positions 1 to 16 map to fixed English values, and
            // any other position, 0 and 17 included, leaves problemArea as it was when languageId
            // is not 1 or 2.
            if (languageId == 1 || languageId == 2) {
                problemArea = adapterView.getItemAtPosition(position).toString();
            } else {
                if (position == 1) {
                    problemArea = "Career and Business";
                } else if (position == 2) {
                    problemArea = "Marriage";
                } else if (position == 3) {
                    problemArea = "Love and Relationship";
                } else if (position == 4) {
                    problemArea = "Wealth and Property";
                } else if (position == 5) {
                    problemArea = "Education";
                } else if (position == 6) {
                    problemArea = "Legal Matters";
                } else if (position == 7) {
                    problemArea = "Child Name Consultation";
                } else if (position == 8) {
                    problemArea = "Business Name Consultation";
                } else if (position == 9) {
                    problemArea = "Gem Stone Consultation";
                } else if (position == 10) {
                    problemArea = "Commodity trading consultation";
                } else if (position == 11) {
                    problemArea = "Match making";
                } else if (position == 12) {
                    problemArea = "Birth Time Rectification";
                } else if (position == 13) {
                    problemArea = "Name Correction Consultation";
                } else if (position == 14) {
                    problemArea = "Travel Abroad Consultation";
                } else if (position == 15) {
                    problemArea = "Remedy Consultation";
                } else if (position == 16) {
                    problemArea = "Health Consultation";
                }
            }

            // pageIndex keeps the raw position, so the custom-problem check works the same in
            // every language.
            pageIndex = position;

            if (!AppConstants.LOGGING_DISABLED) {
                Log.e("position", pageIndex + "");
            }

            // The last entry lets the user type a custom problem
            if (pageIndex == 17) {

                customProblemField.setVisibility(View.VISIBLE);
            } else {

                customProblemField.setVisibility(View.GONE);

            }

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts like back, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 112:

                // Both branches take the same step, so the form goes on whether or not the
                // permission was granted. Only accessPermission, hintHidden and isBookingFlow
                // decide between proceedWithIntake and submitIntakeForm.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    if (accessPermission == -1 && !hintHidden && !isBookingFlow) {

                        proceedWithIntake();

                    } else {

                        submitIntakeForm();
                    }


                } else {

                    if (accessPermission == -1 && !hintHidden && !isBookingFlow) {
                        proceedWithIntake();

                    } else {

                        submitIntakeForm();
                    }


                }
                break;


        }

    }

    @Override
    protected void onResume() {

        // The screen name is set before the hit is sent, so the hit is reported under this screen.
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_appointment IntakeForm Screen");

        analyticsTracker.send(new ScreenViewBuilder().build());// Sends screen view hit
        super.onResume();

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Identifies which field's text changed by matching the hash code of its Editable against
        // the one passed in. For ageInput the counter shows the length over 140, so "abc" shows
        // "3/140".
        if (ageInput.getText().hashCode() == s.hashCode()) {
            if (s.length() == 0) {
                charCountView.setText("0/140");
            } else {
                charCountView.setText(s.length() + "/140");
            }

        } else if (mobileInput.getText().hashCode() == s.hashCode()) {

            // Verification starts at 10 characters for the "Asia/Calcutta" time zone and at 6 for
            // any other, and only while autoUpdate is true. Shorter input hides
            // mobileVerifiedView.
            if (timeZoneId.equalsIgnoreCase("Asia/Calcutta")) {
                if (s.length() >= 10) {

                    if (autoUpdate) {
                        verifyPhoneNumber();
                    }
                } else {

                    mobileVerifiedView.setVisibility(View.GONE);

                }

            } else {
                if (s.length() >= 6) {

                    if (autoUpdate) {
                        verifyPhoneNumber();
                    }
                } else {

                    mobileVerifiedView.setVisibility(View.GONE);

                }
            }

            // A number that begins with the selected country code or holds a "+" gets one hint,
            // and a leading "0" gets another. When hintHidden is set, the hint text still changes
            // but is not made visible.
            if (s.toString().startsWith(countryCodePicker.getSelectedCountryCode()) || s.toString().contains("+")) {
                if (!hintHidden) {
                    statusTextView.setVisibility(View.VISIBLE);
                }
                statusTextView.setText(getResources().getString(R.string.login_screen_code));
            } else if (s.toString().startsWith("0")) {
                if (!hintHidden) {
                    statusTextView.setVisibility(View.VISIBLE);
                }
                statusTextView.setText(getResources().getString(R.string.login_screen_code_1));
            } else {
                statusTextView.setVisibility(View.GONE);
            }

        }


    }


    public void showTimePicker() {

        // Opens at the stored hourOfDay and minuteOfHour in 12-hour mode. The chosen time goes to
        // onTimeSetListener.
        TimePickerDialog dialog = new TimePickerDialog(this, R.style.DialogThemeTimer, onTimeSetListener, hourOfDay, minuteOfHour, false);

        dialog.show();

    }


    public void verifyMobileNumber(final String mobile, final String countryCode) {

        LoaderUtil.show(this, "Please wait...");
        String url = null;
        try {
            // Every query value is URL-encoded as UTF-8. If encoding throws, url stays null.
            url = AppConstants.VERIFY_MOBILE_URL + "?countryCode=" + URLEncoder.encode(countryCode, "UTF-8") + "&userId=" + URLEncoder.encode(userId + "", "UTF-8") + "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8") + "&appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8") + "&mobile=" + URLEncoder.encode(mobile, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!AppConstants.LOGGING_DISABLED) {
            Log.e("url", url);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loader opened at the start is dismissed on a parsed response, on a JSON
                // failure and on a network error alike.
                LoaderUtil.dismiss();

                try {

                    JSONObject object = new JSONObject(response);

                    if (!AppConstants.LOGGING_DISABLED) {

                        Log.e("login response", response);

                    }
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        // Only a "success" status, matched without regard to case, stores the
                        // number and marks it verified. Any other status leaves numberVerified as
                        // it was.
                        prefs.edit().putString("verified_number", mobile).apply();
                        // Setting the text fires onTextChanged again for mobileInput, so the
                        // length checks and hints run on the verified number.
                        mobileInput.setText(mobile);
                        mobileVerifiedView.setVisibility(View.GONE);
                        numberVerified = true;
                    } else {
                        AppUtils.showMessage(CallIntakeFormActivity.this, getResources().getString(R.string.something_went_wrong));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoaderUtil.dismiss();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.handleVolleyError(getApplicationContext(), error);
                LoaderUtil.dismiss();


            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();

                // Missing preferences fall back to an empty token and version and to an id of
                // "-1", so the headers are always present.
                map.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                map.put("id", prefs.getLong("id", -1) + "");
                map.put("app_id", AppConstants.APP_ID + "");
                map.put("business_id", AppConstants.BUSINESS_ID + "");
                map.put("version", prefs.getString("app_version", ""));
                return map;
            }
        };

        // 60000 ms timeout with 0 retries, so a slow POST fails once and is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
