package com.raldevo.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.chatModule.ChatAstrologerlistActivity;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.controller.AppController;
import com.raldevo.models.IntakePermissions.IntakePermissons;
import com.raldevo.models.Astrologer;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;

import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.NetworkUtils;
import com.raldevo.utils.AppConstants;

public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, AdapterView.OnItemSelectedListener
        , ChatListAdapter.CountrySelectListener {
    private Calendar partnerDobCalendar;
    private TextView statusTextView;
    private Astrologer astrologer;
    private FirebaseAuth firebaseAuth;
    private Observable<IntakePermissons> permissionsObservable;
    private long callIntakeFormId;
    private Boolean chatVisibilityPermission;
    private Boolean dataSharingPermission;
    private Boolean callRecordingPermission;
    private ApiEndPointInterface apiService;
    private Boolean imageDownloadPermission;
    public EditText emailInput;
    private SharedPreferences prefs;
    private String timeZoneId;
    private long userId;
    private String appVersion;
    private LinearLayout birthCountryLayout;
    private TextView dateErrorView;
    private TextView dateLabel;
    private EditText dobEditText;
    private Calendar calendar;
    private AppCompatAutoCompleteTextView alternatePartnerPlaceView;
    private FirebaseAnalytics analytics;
    private CleverTapAPI cleverTapApi;
    ImageView chatVisibilityIcon;
    ImageView dataSharingIcon;
    ImageView imageDownloadIcon;
    private EditText mobileInput;
    ImageView callRecordingIcon;
    private CountryCodePicker countryCodePicker;
    private RadioButton selectedGenderButton;
    private EditText partnerDobEditText;
    private Calendar birthCalendar;
    private final p50.a_2 disposables = new p50.a_2();
    int fromSource = 1;
    private String formattedDate = "";
    private String formattedAltDate = "";
    private Boolean chatVisibilityAllowedToConsultant;
    private Boolean dataSharingAllowedToConsultant;
    private Boolean callRecordingAccessToConsultant;
    private Boolean imageDownloadAllowedToConsultant;
    private String countryCode;
    private boolean cancelLast;
    private String callSessionId;
    private long fixedSessionId;
    private boolean isSpecialOffer;
    private String connectionType;
    private String categories;
    private boolean isBelowEighteen;
    private int attemptCount;
    private String androidId;
    private boolean dontKnowBirth;
    private String getListParam;
    private int consultantListPosition;
    private String consultantListType;
    private String consultantListData;
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneAuthCallbacks;

    private void showDatePicker() {
        // This sets the default locale for the whole process, not just this dialog, so "MMMM"
        // month names below and elsewhere come out in English.
        Locale.setDefault(new Locale("en"));
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // onDateSet gives a 0-based month, which Calendar.set takes as-is. For example,
                // picking 5 March 1990 arrives as month 2 and formats as "05-March-1990".
                calendar.set(year, month, dayOfMonth);
                // Only year, month and day are copied into birthCalendar. Its other fields, such
                // as the time of day, keep their earlier values.
                birthCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                birthCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                birthCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy");
                formattedDate = format.format(calendar.getTime());
                // Any picked date clears isBelowEighteen. The flag is not recomputed from the
                // chosen date here.
                isBelowEighteen = false;
                dobEditText.setText(formattedDate);
            }
        }, birthCalendar.get(Calendar.YEAR), birthCalendar.get(Calendar.MONTH),
                birthCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        // Future dates cannot be picked. The dialog opens on the date already held in
        // birthCalendar.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        Window window = datePickerDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();

    }

    private void showAltDatePicker() {
        Locale.setDefault(new Locale("en"));
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The shared calendar field is reused as scratch by both pickers. Only
                // partnerDobCalendar and the formatted text keep the result.
                calendar.set(year, month, dayOfMonth);
                partnerDobCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                partnerDobCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                partnerDobCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                // This format uses spaces, unlike the main birth date's dashes. For example, 5
                // March 1990 gives "05 March 1990".
                SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
                formattedAltDate = format.format(calendar.getTime());

                partnerDobEditText.setText(formattedAltDate);
            }
        }, partnerDobCalendar.get(Calendar.YEAR), partnerDobCalendar.get(Calendar.MONTH),
                partnerDobCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        Window window = datePickerDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();

    }

    /**
     * Sends an OTP request for the number in mobileInput. On success it opens the OTP entry screen
     * with request code 9003, passing on the server's token and from=1.
     */
    private void sendOtp(String captcha) {
        LoaderUtil.show(this, getResources().getString(R.string.please_wait));
        // An empty captcha becomes a random UUID, so the captcha parameters are never blank. The
        // same value is sent as both captcha and captchaEnterPrise.
        if (captcha.equalsIgnoreCase("")) {
            captcha = UUID.randomUUID().toString();
        }
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = null;
        try {
            url = AppConstants.SEND_OTP_URL +
                    "?appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                    "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                    "&mobile=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8") +
                    "&userId=" + URLEncoder.encode("" + userId, "UTF-8") +
                    "&isSignUp=" + URLEncoder.encode("false", "UTF-8") +
                    "&captcha=" + URLEncoder.encode(captcha, "UTF-8") +
                    "&captchaEnterPrise=" + URLEncoder.encode(captcha, "UTF-8") +
                    "&isCall=" + URLEncoder.encode("false", "UTF-8") +
                    "&hardwareId=" + android_id +
                    "&ip=" + URLEncoder.encode(NetworkUtils.getIpAddress(true), "UTF-8") +
                    "&countryCode=" + URLEncoder.encode(countryCodePicker.getSelectedCountryCode(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!AppConstants.DEBUG)
            AppUtils.logDebug("url", String.valueOf(url));
        StringRequest jsonReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hide();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("send otp", response.toString());
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                Intent i = new Intent(CallIntakeFormActivity.this, VerifyPhoneNumberEnterOTPActivity.class);
                                i.putExtra("mobile", mobileInput.getText().toString());
                                i.putExtra("countryCode", countryCodePicker.getSelectedCountryCode());
                                i.putExtra("userId", userId);
                                i.putExtra("token", jsonObject.getString("token"));
                                i.putExtra("from", 1);
                                startActivityForResult(i, 9003);
                            } else {
                                AppUtils.showMessage(CallIntakeFormActivity.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hide();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_KEY, ""));
                // These header values are read from prefs on every request. A missing id is sent
                // as "-1" and a missing auth key as an empty string.
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        // The timeout is 60 seconds and there are no retries, so one tap never sends the OTP
        // request twice. The backoff multiplier has no effect with zero retries.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                0,
                1f));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Sends the four consultant-access toggles (or a registration request when register is true)
     * and shows the server's reason only when the status is not "success". Errors are only
     * printed.
     */
    private void fetchIntakePermissions(boolean register) {
        // Copy the toggle states into the values sent with the request
        if (callRecordingIcon != null) {
            if (callRecordingAccessToConsultant) {
                callRecordingPermission = true;
            } else {
                callRecordingPermission = false;
            }
        }
        if (dataSharingIcon != null) {
            if (dataSharingAllowedToConsultant) {
                dataSharingPermission = true;
            } else {
                dataSharingPermission = false;
            }
        }
        if (imageDownloadIcon != null) {
            if (imageDownloadAllowedToConsultant) {
                imageDownloadPermission = true;
            } else {
                imageDownloadPermission = false;
            }
        }
        if (chatVisibilityIcon != null) {
            if (chatVisibilityAllowedToConsultant) {
                chatVisibilityPermission = true;
            } else {
                chatVisibilityPermission = false;
            }
        }


        // The registration variant sends no toggle values. Only the non-register call carries the
        // four permissions.
        if (register) {
            permissionsObservable = apiService.getIntakePermissonsRegister(String.valueOf(prefs.getLong("id", -1)),
                    prefs.getString(AppConstants.AUTH_KEY, ""), String.valueOf(prefs.getLong("id", -1)),
                    register, AppConstants.APP_ID, AppConstants.BUSINESS_ID);
        } else {
            permissionsObservable = apiService.getIntakePermissonsRegisterWithCount(String.valueOf(prefs.getLong("id", -1)),
                    prefs.getString(AppConstants.AUTH_KEY, ""), String.valueOf(prefs.getLong("id", -1)),
                    chatVisibilityPermission, dataSharingPermission, imageDownloadPermission, callRecordingPermission,
                    AppConstants.APP_ID, AppConstants.BUSINESS_ID);
        }

        disposables.c(permissionsObservable
                .subscribeOn(j60.a_2.b())
                .observeOn(o50.a_2.a())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<IntakePermissons>() {

                    @Override
                    public void onNext(IntakePermissons value) {
                        Log.e("checkcounnt",new Gson().toJson(value));
                        if (!value.getStatus().equalsIgnoreCase("success")) {
                            if (value.getReason() != null) {
                                Toast.makeText(CallIntakeFormActivity.this, value.getReason(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * For +91, the only check is that the trimmed number has exactly 10 characters before
     * recaptcha. Every other code first asks the server which verification route to use.
     */
    private void validatePhoneAndProceed() {

        if (!countryCode.trim().equalsIgnoreCase("+91")) {
            String url = null;
            try {
                url = AppConstants.COUNTRY_CODE_CHECK_URL +
                        "?countryCode=" + URLEncoder.encode("" + countryCode, "UTF-8") +
                        "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                        "&mobile=" + URLEncoder.encode("" + mobileInput.getText().toString(), "UTF-8") +
                        "&deviceId=" + URLEncoder.encode(androidId, "UTF-8") +
                        "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            AppUtils.logUrl(url);

            Log.e("urlss", url);
            StringRequest jsonReq = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.e("responce", response);
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    // Nothing happens if the status is not "success" or
                                    // isTwilioActive is missing or null. No message is shown and
                                    // no loader is changed in that case.
                                    if (jsonObject.has("isTwilioActive") && !jsonObject.isNull("isTwilioActive")) {
                                        boolean isTwilioActive = jsonObject.getBoolean("isTwilioActive");
                                        if (isTwilioActive) {
                                            if (mobileInput.getText().toString().trim().length() != 10 && countryCode.equalsIgnoreCase("+91")) {
                                                AppUtils.showMessage(CallIntakeFormActivity.this, getResources().getString(R.string.please_enter_10_digits_phone_number));
                                            } else {
                                                verifyRecaptcha();
                                            }
                                        } else {
                                            // The loader is shown only on the Firebase route. The
                                            // phone auth callbacks are left to react to the
                                            // outcome.
                                            LoaderUtil.show(CallIntakeFormActivity.this, getResources().getString(R.string.please_wait));
                                            // The number is the country code plus the trimmed
                                            // digits, e.g. "+1" + "5551234567" gives
                                            // "+15551234567". A zero timeout means Firebase does
                                            // not wait for automatic SMS retrieval.
                                            final PhoneAuthOptions options = PhoneAuthOptions.newBuilder(firebaseAuth)
                                                    .setPhoneNumber(countryCode + mobileInput.getText().toString().trim())
                                                    .setTimeout(0L, TimeUnit.SECONDS)
                                                    .setActivity(CallIntakeFormActivity.this)
                                                    .setCallbacks(phoneAuthCallbacks)
                                                    .build();

                                            PhoneAuthProvider.verifyPhoneNumber(options);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, error -> handleRequestError(error)) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("app_id", "" + AppConstants.APP_ID);
                    headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                    headers.put("version", prefs.getString("app_version", ""));
                    return headers;
                }
            };
            // The country check uses a short 6-second timeout with no retries. A failure goes to
            // handleRequestError.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(6 * 1000,
                    0,
                    1f));
            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            if (mobileInput.getText().toString().trim().length() != 10 && countryCode.equalsIgnoreCase("+91")) {
                AppUtils.showMessage(CallIntakeFormActivity.this, getResources().getString(R.string.please_enter_10_digits_phone_number));
            } else {
                verifyRecaptcha();
            }
        }
    }

    /**
     * The listener is tied to this activity, so the Task API drops it if the activity stops before
     * sign-in completes.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        try {
            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, task -> onPhoneSignInComplete(task));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the emergency call request for the chosen consultant using the intake form id and the
     * entered phone number. consultantListData must be non-null, because URLEncoder.encode does
     * not accept null.
     */
    private void requestEmergencyCall() {

        // The position is sent only when it is not -1. For example, 3 gives
        // "&sourceConsultantListPosition=3".
        String positionParam = consultantListPosition != -1
                ? "&sourceConsultantListPosition=" + consultantListPosition
                : "";

        String getListParamStr = "";
        // getListParam and consultantListType must be non-null. When empty, their parameter is
        // left out of the URL entirely.
        if (!getListParam.isEmpty()) {
            try {
                getListParamStr = "&getListParam=" + URLEncoder.encode("" + getListParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        String fixedSessionParam = "&fixedSessionId=";
        // fixedSessionId is always sent. With -1 its value is empty ("&fixedSessionId=");
        // otherwise it is the number, e.g. "&fixedSessionId=42".
        if (fixedSessionId != -1) {
            fixedSessionParam = "&fixedSessionId=" + fixedSessionId;
        }
        String consultantListTypeParam = "";

        if (!consultantListType.isEmpty()) {
            try {
                consultantListTypeParam = "&sourceConsultantListType=" + URLEncoder.encode(consultantListType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        String url = null;
        try {
            url = AppConstants.EMERGENCY_CALL_URL +
                    "?consultantId=" + URLEncoder.encode("" + astrologer.getId(), "UTF-8") +
                    "&userId=" + URLEncoder.encode("" + userId, "UTF-8") +
                    "&callIntakeFormId=" + URLEncoder.encode("" + callIntakeFormId, "UTF-8") +
                    "&appType=" + URLEncoder.encode("RALDEVO", "UTF-8") +
                    "&userType=" + URLEncoder.encode("ANDROID", "UTF-8") +
                    "&countryCode=" + URLEncoder.encode(countryCode, "UTF-8") +
                    "&callTo=" + URLEncoder.encode(mobileInput.getText().toString().trim(), "UTF-8") +
                    "&timezone=" + URLEncoder.encode(timeZoneId, "UTF-8") +
                    "&tokenType=" + URLEncoder.encode("CALL", "UTF-8") +
                    "&cancelLast=" + cancelLast +
                    "&appVersionUser=" + appVersion +
                    "&isOfferV3=" + isSpecialOffer +
                    "&isAgoraVoip=true" +
                    "&isPo=false" +
                    "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                    "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                    "&isVOIP=false" +
                    "&callType=EMERGENCY" +
                    "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8") +
                    consultantListTypeParam +
                    positionParam +
                    getListParamStr +
                    fixedSessionParam;
        } catch (final UnsupportedEncodingException e) {
        }
        AppUtils.printDebugLog("url", url);

        Log.e("URLS", url);
        // url.trim() requires the URL to have been built; this line relies on the encoding step
        // having succeeded.
        StringRequest jsonReq = new StringRequest(Request.Method.POST, url.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("Emergency", jsonObject.toString());
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                AppUtils.logFirebaseEvent(analytics, "Call", "Call_start", callSessionId);
                                AppUtils.logCleverTapEvent(cleverTapApi, "Call_start", callSessionId);
                                AppUtils.logFacebookEvent("e6gtos", callSessionId);
                                // A successful start resets the five_min_tips preference before
                                // leaving this screen.
                                prefs.edit().putBoolean("five_min_tips", false).apply();
                                if (fromSource == 2) {
                                    Intent intent = new Intent(CallIntakeFormActivity.this, ChatAstrologerlistActivity.class);
                                    // Clearing the task makes the consultant list the only screen
                                    // left, so Back cannot return to this form after a call has
                                    // been placed.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("from", fromSource);
                                    startActivity(intent);
                                    // finish() does not stop this method; the event map below is
                                    // still built and sent after both branches.
                                    finish();
                                } else {
                                    AppUtils.logAdjustEvent(CallIntakeFormActivity.this, "ao81ga");
                                    cleverTapApi.pushEvent("Call_start_list");
                                    AppUtils.logFirebaseScreenEvent(analytics, CallIntakeFormActivity.this, "Call", "Call_start_list");
                                    finish();
                                }
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("Type", "Call");
                                if (fromSource == 2) {
                                    map.put("Source", "Astrologer_Profile_call");
                                } else {
                                    map.put("Source", "Call_list");
                                }
                                if (dontKnowBirth) {
                                    map.put("Dont_know_birth", 1);
                                } else {
                                    map.put("Dont_know_birth", 0);
                                }
                                map.put("is_PO", 1);
                                if (isSpecialOffer) {
                                    map.put("is_SO", 1);
                                } else {
                                    map.put("is_SO", 0);
                                }
                                // Astrologer details are reported only when the launching intent
                                // carried "astrologer_details". Otherwise fixed placeholder values
                                // are sent instead.
                                if (getIntent().hasExtra("astrologer_details")) {
                                    map.put("Astrologer_name", astrologer.getName());
                                    map.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePicture());
                                    map.put("Astrolgoer_Id", astrologer.getId());
                                } else {
                                    map.put("Astrologer_name", "random_astrologer");
                                    map.put("Astrolgoer_pic", "random_astrologer_pic");
                                }
                                map.put("Categories", categories);

                                cleverTapApi.pushEvent("intake_form_submit", map);
                            } else {
                                AppUtils.showMessage(CallIntakeFormActivity.this, jsonObject.getString("reason"));
                                LoaderUtil.hide();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error shows the same support message, whatever the cause.
                AppUtils.showMessage(CallIntakeFormActivity.this, getResources().getString(R.string.call_failed_contact_customer_support));
                error.printStackTrace();
                LoaderUtil.hide();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        // The timeout is 60 seconds and there are zero retries, so a slow response never makes
        // Volley post the call request a second time.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                0,
                1f));
        AppController.getInstance().addToRequestQueue(jsonReq);

    }
}
