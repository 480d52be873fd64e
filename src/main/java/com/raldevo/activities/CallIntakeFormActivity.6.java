package com.raldevo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.chatModule.ChatAstrologerlistActivity;
import com.raldevo.controller.AppController;
import com.raldevo.models.Astrologer;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;

import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;

public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {
    private EditText firstNameField, mobileInput;
    public EditText secondInputField, birthCityField;
    private RadioButton selectedGenderButton;
    private EditText timeOfBirthField;
    private EditText dobEditText;
    private TextView statusTextView;

    private SharedPreferences prefs;
    private FirebaseAnalytics analytics;
    private CleverTapAPI cleverTapApi;
    private long userId, callIntakeFormId;
    int fromSource = 1;
    private String timeZoneId, gender, connectionType,networkStrength;
    private String intakeType;
    private String countryCode;
    private boolean cancelLast;

    private LinearLayout containerLayout;

    private final List<String> concernOptions;
    private AppCompatAutoCompleteTextView addressAutoCompleteField;
    private long fixedSessionId;
    private String appVersion;
    private boolean isSpecialOffer;
    private String categories;
    private Context appContext;
    private Astrologer astrologer;
    private String callType;
    private RecaptchaTasksClient recaptchaClient;

    public BottomSheetDialog bottomSheet;
    ImageView closeIcon, helpIcon, backIcon, clearIcon;
    private EditText occupationField;

    private Boolean accessPermissionGivenByUser,isPremium, chatVisibilityAllowedToConsultant,imageDownloadAllowedToConsultant,callRecordingAccessToConsultant;
    private int accessPermission;
    private int consultantListPosition;
    private String consultantListType, consultantListData, getListParam;
    private boolean isBelowEighteen;
    private boolean dontKnowBirth;
    private boolean isBookingFlow;
    private boolean hintHidden;
    private boolean isNewKundli;
    private boolean isFormLocked;
    private boolean isRefreshing;
    private int selectedPosition;

    // Builds the call request URL from the form and places the call
    private void sendIntakeRequest(String sourceType) {
        HashMap<String, Object> prop = new HashMap<>();
        prop.put("Identity", userId);
        prop.put("First_name_po", firstNameField.getText().toString());
        prop.put("Gender_po", gender);
        prop.put("Time_of_birth_po", timeOfBirthField.getText().toString().trim());
        prop.put("Date_of_birth_po", dobEditText.getText().toString().trim() + ",");
        prop.put("Place_of_birth_po", addressAutoCompleteField.getText().toString());
        // Profile properties are pushed before the request, so they are recorded even if the call
        // fails. The date gets a trailing comma, so "12/05/1990" is sent as "12/05/1990,".
        cleverTapApi.m0(prop);

        Log.e("checknetwork", connectionType + ":" + networkStrength);
        String sourceConsultantListPosition = "",
                getListParam1 = "",
                sourceConsultantListType = "",
                fixedId = "";
        // -1 means no list position, and the parameter is left out. Position 3 gives
        // "&sourceConsultantListPosition=3".
        if (consultantListPosition != -1) {
            sourceConsultantListPosition = "&sourceConsultantListPosition=" + consultantListPosition;
        }

        // getListParam and consultantListType must be non-null. An empty value leaves its
        // parameter out, and other values are form-encoded, so "a b" becomes "a+b".
        if (!getListParam.isEmpty()) {
            try {
                getListParam1 = "&getListParam=" + URLEncoder.encode("" + getListParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new RuntimeException(e);
            }
        }
        if (!consultantListType.isEmpty()) {
            try {
                sourceConsultantListType = "&sourceConsultantListType=" + URLEncoder.encode("" + consultantListType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        // The session id decides callType, and sourceType only matters when it is -1. With -1 and
        // "VIDEO_CALL" (any case) the call type is VIDEO_CALL, and with any other source it is
        // NORMAL; both send an empty "&fixedSessionId=". Any other id, for example 42, gives
        // "&fixedSessionId=42" and FIXED, even for a video source.
        if (fixedSessionId == -1) {
            if (!sourceType.equalsIgnoreCase("VIDEO_CALL")) {
                fixedId = "&fixedSessionId=";
                callType = "NORMAL";
            } else {
                fixedId = "&fixedSessionId=";
                callType = "VIDEO_CALL";
            }
        } else {
            fixedId = "&fixedSessionId=" + fixedSessionId;
            callType = "FIXED";
        }
        String url = null;
        try {
            // Only some values go through URLEncoder. cancelLast, appVersion, isSpecialOffer,
            // connectionType and callType are appended as they are, so they must already be
            // URL-safe. countryCode, timeZoneId and consultantListData must be non-null, because
            // URLEncoder.encode throws on null. networkStrength is always sent as 5; the field is
            // only logged.
            url = AppConstants.CALL_REQUEST_URL
                    + "?userId=" + URLEncoder.encode("" + userId, "UTF-8")
                    + "&callIntakeFormId=" + URLEncoder.encode("" + callIntakeFormId, "UTF-8")
                    + "&appType=" + URLEncoder.encode("RALDEVO", "UTF-8")
                    + "&userType=" + URLEncoder.encode("ANDROID", "UTF-8")
                    + "&countryCode=" + URLEncoder.encode(countryCode, "UTF-8")
                    + "&callTo=" + URLEncoder.encode(mobileInput.getText().toString().trim(), "UTF-8")
                    + "&timezone=" + URLEncoder.encode(timeZoneId, "UTF-8")
                    + "&tokenType=" + URLEncoder.encode("CALL", "UTF-8")
                    + "&cancelLast=" + cancelLast
                    + "&isSuggested=true"
                    + "&appVersionUser=" + appVersion
                    + "&isOfferV3=" + isSpecialOffer
                    + "&isAgoraVoip=true"
                    + "&isPo=false"
                    + "&networkType=" + connectionType
                    + "&networkStrength=" + 5
                    + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8")
                    + "&appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8")
                    + "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8")
                    + "&isVOIP=false"
                    + "&callType=" + callType
                    + sourceConsultantListType
                    + sourceConsultantListPosition
                    + getListParam1
                    + fixedId;
        } catch (UnsupportedEncodingException e) {
            // DO nothing
        }


        AppUtils.printLog("url", url);
        Log.e("URLS", url);
        // StringRequest is not given any body parameters here, so this POST carries every value in
        // the query string built above.
        Request<String> eventRequest = new StringRequest(Request.Method.POST, url.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("Emergency", jsonObject.toString());
                            // "data" is read as a string and parsed again. Android's getString
                            // turns a nested object into its JSON text, so the second parse still
                            // works.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject jsonObjectData = new JSONObject(jsonObject.getString("data"));
                                AppUtils.logFirebaseEvent(analytics, CallIntakeFormActivity.this, "Call", "Call_Start");
                                cleverTapApi.q0("Call_Start");
                                prefs.edit().putBoolean("five_min_tips", false).apply();
                                cleverTapApi.q0("Suggested_PO_intake_submit");
                                AppUtils.trackEvent(CallIntakeFormActivity.this, "og80ym");
                                // Both branches open the list activity with the new id. Source 2
                                // clears the task and finishes this screen. Any other source sends
                                // from=2 and closes every activity in this affinity.
                                if (fromSource == 2) {
                                    Intent intent = new Intent(CallIntakeFormActivity.this, ChatAstrologerlistActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("from", fromSource);
                                    intent.putExtra("id", jsonObjectData.getLong("id"));
                                    intent.putExtra("fromhome", AppConstants.FROM_HOME);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    AppUtils.trackEvent(CallIntakeFormActivity.this, "ao81ga");
                                    cleverTapApi.q0("Call_start_list");
                                    AppUtils.logFirebaseEvent(analytics, CallIntakeFormActivity.this, "Call", "Call_start_list");
                                    Intent intent = new Intent(CallIntakeFormActivity.this, ChatAstrologerlistActivity.class);
                                    intent.putExtra("id", jsonObjectData.getLong("id"));
                                    intent.putExtra("from", 2);
                                    intent.putExtra("fromhome", AppConstants.FROM_HOME);
                                    startActivity(intent);
                                    finishAffinity();
                                }

                                // finish() and finishAffinity() do not stop this callback. The
                                // analytics below still run after navigation has started.
                                HashMap<String, Object> prop1 = new HashMap<>();
                                prop1.put("Type", "Call");
                                if (fromSource == 2) {
                                    prop1.put("Source", "Astrologer_Profile");
                                } else {
                                    prop1.put("Source", "Call_list");
                                }
                                if (dontKnowBirth) {
                                    prop1.put("Dont_know_birth", 1);
                                } else {
                                    prop1.put("Dont_know_birth", 0);
                                }
                                prop1.put("is_PO", 1);
                                prop1.put("is_SO", 0);
                                // astrologer is read only when the intent has
                                // "astrologer_details". Otherwise placeholder values are sent and
                                // Astrolgoer_Id is left out.
                                if (getIntent().hasExtra("astrologer_details")) {
                                    prop1.put("Astrologer_name", astrologer.getName());
                                    prop1.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic());
                                    prop1.put("Astrolgoer_Id", astrologer.getId());
                                } else {
                                    prop1.put("Astrologer_name", "random_astrologer");
                                    prop1.put("Astrolgoer_pic", "random_astrologer_pic");
                                }
                                prop1.put("Categories", categories);
                                cleverTapApi.r0("intake_form_submit", prop1);
                                if (fromSource == 2) {
                                    AppUtils.trackEventWithParams("6ptgau", "Call", "Astrologer_Profile");
                                } else {
                                    AppUtils.trackEventWithParams("6ptgau", "Call", "Call_list");
                                }

                            } else {
                                AppUtils.showToast(CallIntakeFormActivity.this, jsonObject.getString("reason"));
                                LoaderUtil.hideLoader();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.hideLoader();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToast(CallIntakeFormActivity.this, getResources().getString(R.string.call_failed_contact_customer_support));
                error.printStackTrace();
                LoaderUtil.hideLoader();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Headers are read from prefs when the request is sent. A missing token gives an
                // empty Authorization value, and a missing id gives "-1".
                headers.put("Authorization", prefs.getString(AppConstants.PREF_AUTH_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        // Zero retries means Volley never sends this call-placing POST a second time after the 60
        // 000 ms timeout, so a slow reply cannot place two calls.
        eventRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(eventRequest);

    }

    /**
     * On API 33 and above, notification permission is requested only when no rationale is due. The
     * form is not submitted from here in that case. Below 33, the access sheet is shown only when
     * accessPermission is -1 and isRestrictedFlow() would be false. Otherwise the form is
     * submitted directly.
     */
    private void onPermissionAllowed(Dialog dialog, View view) {
        isBelowEighteen = true;
        if (Build.VERSION.SDK_INT >= 33) {
            if (!shouldShowRequestPermissionRationale("112"))
                requestNotificationPermission();
        } else {
            if (accessPermission == -1 && !isBookingFlow && !hintHidden)
                showPermissionSheet();
            else submitIntakeForm();
        }
        dialog.dismiss();
    }

    private void onPermissionDismissed(Dialog dialog, View view) {
        isRefreshing = true;
        dialog.dismiss();
    }

    private void onRecaptchaSuccess(String token1) {
        sendOtp(token1);
    }

    /**
     * A reCAPTCHA failure still sends the OTP, just without a token, so reCAPTCHA never blocks the
     * OTP step.
     */
    private void onRecaptchaFailure(Exception e) {

        sendOtp("");
    }

    /**
     * The success listener is tied to this activity and is removed when the activity stops. The
     * failure listener is not tied to it.
     */
    private void onRecaptchaClientReady(RecaptchaTasksClient client) {
        recaptchaClient = client;
        client.executeTask(RecaptchaAction.LOGIN)
                .addOnSuccessListener(this, this::onRecaptchaSuccess)
                .addOnFailureListener(this::onRecaptchaFailure);
    }

    /**
     * If the client cannot be created, the OTP is sent the same way as on a task failure.
     */
    private void onRecaptchaClientFailed(Exception e) {
        sendOtp("");
    }

    /**
     * Checking sets dontKnowBirth, marks the intake as "own" and sets the birth time to 12:00.
     * Unchecking only logs an event and leaves dontKnowBirth true.
     */
    private void onOwnBirthCheckChanged(CompoundButton compoundButton, boolean isDateOfBirthKnown) {
        if (isDateOfBirthKnown) {
            dontKnowBirth = true;
            intakeType = "own";
            updateBirthTime(12, 0);
        } else {
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("Source", "Call");
            prop.put("click_type", "uncheck");
            prop.put("Intake_type", "self");
            cleverTapApi.r0("Dont_know_birth_click", prop);

        }
    }

    /**
     * The partner box sets isNewKundli, not dontKnowBirth, so it does not change the
     * Dont_know_birth value sent on submit.
     */
    private void onPartnerBirthCheckChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            isNewKundli = true;
            intakeType = "partner";
            updateBirthTime(12, 0);
        } else {
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("Source", "call");
            prop.put("click_type", "uncheck");
            prop.put("Intake_type", "partner");
            cleverTapApi.r0("Dont_know_birth_click", prop);

        }
    }

    private static void ignoreVolleyError(VolleyError volleyError) {
        // DO nothing
    }

    /**
     * Only a successful token refresh moves on to mobile verification. On failure nothing happens
     * here and the loader stays visible.
     */
    private void onOtpCredentialDone(Task<GetTokenResult> t) {
        if (t.isSuccessful()) {
            t.getResult().c();
            verifyMobileNumber(mobileInput.getText().toString().trim(), countryCode);
        }
    }

    /**
     * On failure the loader is hidden and a fixed wrong-OTP message is shown, whatever the
     * exception type.
     */
    private void onSignInComplete(Task<AuthResult> task) {

        if (task.isSuccessful()) {
            AuthResult authResult = task.getResult();
            FirebaseUser user = authResult.getUser();
            AppUtils.storeFirebaseUser((user != null) ? user.toString() : null);
            user.N1();
            user.getIdToken(true).addOnCompleteListener(this::onOtpCredentialDone);
        } else {
            LoaderUtil.hideLoader();
            Toast.makeText(this, "The OTP you’ve entered is incorrect. Please try again", Toast.LENGTH_SHORT).show();
            Exception e = task.getException();
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
            }
        }
    }

    /**
     * This is true in the booking flow or when the hint is hidden. Either one keeps the access
     * sheet from opening in onPermissionAllowed.
     */
    private boolean isRestrictedFlow() {
        return  isBookingFlow || hintHidden;

    }

    /**
     * Every toggle flips its Boolean field and its drawable together. Both buttons submit the
     * form: OK passes false to fetchIntakePermissions and Cancel passes true.
     */
    private void showPermissionSheet() {
        bottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View sheetView = getLayoutInflater().inflate(R.layout.intake_form_poup_text, null);
        bottomSheet.setContentView(sheetView);
        bottomSheet.r(true);
        closeIcon = bottomSheet.findViewById(R.id.checkBox);
        helpIcon = bottomSheet.findViewById(R.id.checkBox1);
        backIcon = bottomSheet.findViewById(R.id.checkBox2);
        clearIcon = bottomSheet.findViewById(R.id.checkBox3);
        Button okbtn = bottomSheet.findViewById(R.id.ok_btn);
        Button cancel_btn = bottomSheet.findViewById(R.id.cancel_btn);
        okbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchIntakePermissions(false);
                submitIntakeForm();
                bottomSheet.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchIntakePermissions(true);
                submitIntakeForm();
                bottomSheet.dismiss();
            }
        });

        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatVisibilityAllowedToConsultant) {
                    closeIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    chatVisibilityAllowedToConsultant = false;
                } else {
                    closeIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    chatVisibilityAllowedToConsultant = true;
                }
            }
        });


        helpIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageDownloadAllowedToConsultant) {
                    helpIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    imageDownloadAllowedToConsultant = false;
                } else {
                    helpIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    imageDownloadAllowedToConsultant = true;
                }
            }
        });

        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPremium) {
                    backIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    isPremium = false;
                } else {
                    backIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    isPremium = true;

                }
            }
        });
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callRecordingAccessToConsultant) {
                    clearIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_off));
                    callRecordingAccessToConsultant = false;
                } else {
                    clearIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                    callRecordingAccessToConsultant = true;
                }
            }
        });

        // Restore the toggles from permissions the user already gave
        if (accessPermissionGivenByUser!=null && accessPermissionGivenByUser) {
            if (chatVisibilityAllowedToConsultant!=null) {
                if (chatVisibilityAllowedToConsultant) closeIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                else closeIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
            }
            if (isPremium!=null) {
                if (isPremium) backIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                else backIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
            }
            if (imageDownloadAllowedToConsultant!=null) {
                if (imageDownloadAllowedToConsultant) helpIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                else helpIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
            }
            if (callRecordingAccessToConsultant!=null) {
                if (callRecordingAccessToConsultant) clearIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chat_intake_toggle_on));
                else clearIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
            }
        }
        bottomSheet.show();
    }
}
