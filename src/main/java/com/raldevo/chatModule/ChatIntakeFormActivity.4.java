package com.raldevo.chatModule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.raldevo.models.Astrologer;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;

import com.raldevo.adapters.ChatListAdapter;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;

/**
 * Intake form screen. Once the form has an id, it starts a chat with the chosen consultant
 * (joinChat), a suggested one (joinSuggestedChat) or a dummy chat (requestDummyChat).
 */
public class ChatIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {
    /**
     * Sent as-is as the cancelLast query value in both join requests.
     */
    boolean cancelLast = false;
    /**
     * Sent as sharedReferralId, only when isLoading is true.
     */
    long lastUpdatedTime = -1;
    /**
     * Sent unencoded as offerType, only when isLoading is true.
     */
    String offerType = "";
    private SharedPreferences prefs;
    /**
     * Chooses between the two query layouts in the join requests; it is not read elsewhere in this
     * file.
     */
    private boolean isLoading = false;
    int fromScreen = 1; //1 for main chat list and 2 for profile chat
    private String consultantName = "";
    private Astrologer astrologer;
    private String appVersionUser;
    /**
     * Sent URL-encoded in join requests, so it must be non-null there.
     */
    private String timezoneId;
    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI analyticsTracker2;
    /**
     * -1 means the chat is not a fixed session. Any other value makes chatType FIXED and is sent
     * as fixedSessionId.
     */
    private long fixedSessionId = -1;
    private AppCompatAutoCompleteTextView placeAutoComplete;



    private EditText phoneInput;

    public GoogleAddressModel googleAddressModel;
    private TextView labelTextView;
    private int selectionIndex;
    private LinearLayout containerLayout;
    private final CompositeDisposable simpleStore = new CompositeDisposable();
    private String chatType;
    /**
     * Sent as isOfferV3 when isLoading is false. In the suggested flow it also sets is_SO.
     */
    private boolean hasComment;
    /**
     * Sent as isToApplyDPMO by joinChat only.
     */
    private boolean hidePartnerDetails;
    /**
     * Not read in the methods in this file.
     */
    private int formState;
    /**
     * Reported as Dont_know_birth 1 or 0 in the intake_form_submit properties.
     */
    private boolean dontKnowBirth;
    /**
     * Must be non-null; empty means the parameter is not sent.
     */
    private String getListParam;
    /**
     * -1 means there is no list position to report.
     */
    private int consultantPosition;
    /**
     * Must be non-null; empty means sourceConsultantListType is not sent.
     */
    private String entrySource;
    /**
     * Sent URL-encoded in every join request, so it must be non-null.
     */
    private String consultantListData;
    private long astrologerId;


    /**
     * Posts the join request for a chosen consultant. On success it moves to
     * ChatAstrologerlistActivity with the id returned by the server, then logs the analytics
     * events.
     */
    private void joinChat(long chatIntakeFormId) {
        String sourceConsultantListPosition;
        // A consultantPosition of -1 means no list position, so the parameter is left out.
        if (consultantPosition != -1) {
            sourceConsultantListPosition = "&sourceConsultantListPosition=" + consultantPosition;
        } else {
            sourceConsultantListPosition = "";
        }
        String getListParamQuery = "";
        // An empty getListParam leaves the parameter out. The field must not be null, because
        // isEmpty would throw.
        if (!getListParam.isEmpty()) {
            try {
                getListParamQuery = "" + "&getListParam=" + URLEncoder.encode("" + getListParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new RuntimeException(e);
            }
        }
        String fixedSessionQuery;

        // fixedSessionId of -1 means no fixed session. Then chatType becomes EMERGENCY if it
        // matches "Emergency" in any case, and NORMAL otherwise. The field itself is overwritten,
        // so a later call reads the normalised value: "EMERGENCY" still matches and stays, while
        // "FIXED" turns into NORMAL.
        if (fixedSessionId == -1) {
            if (chatType.equalsIgnoreCase("Emergency"))
                chatType = "EMERGENCY";
            else chatType = "NORMAL";
            // The fixedSessionId key is still sent, with an empty value, when there is no fixed
            // session.
            fixedSessionQuery= "&fixedSessionId=";
        } else {
            chatType = "FIXED";
            fixedSessionQuery= "&fixedSessionId="+fixedSessionId;
        }
        String sourceConsultantListType;
        // An empty entrySource leaves sourceConsultantListType out. A null value would throw on
        // equals.
        if (entrySource.equals("")) {
            sourceConsultantListType = "";
        } else {
            try {
                sourceConsultantListType = "&sourceConsultantListType=" + URLEncoder.encode(entrySource, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        // The loader is shown before the request is queued. Every outcome hides it: success, a
        // non-success status, a JSON parse error and a network error.
        LoaderUtil.showLoader(ChatIntakeFormActivity.this, ChatIntakeFormActivity.this.getResources().getString(R.string.please_wait));
        String url = null;
            try {
                // isLoading picks one of two query layouts. When true, isOfferV3 is always false
                // and sharedReferralId and offerType are added unencoded. When false, isOfferV3
                // carries hasComment and those two keys are left out. The optional fragments at
                // the end each start with "&" or are empty, so they can be appended in any order.
                url = isLoading ? AppConstants.CHAT_JOIN_URL + "?chatIntakeFormId=" + URLEncoder.encode("" + chatIntakeFormId, "UTF-8")
                        + "&userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8")
                        + "&consultantId=" + URLEncoder.encode("" + astrologer.getId(), "UTF-8")
                        + "&tokenType=" + URLEncoder.encode("CHAT", "UTF-8")
                        + "&cancelLast=" + cancelLast
                        + "&appVersionUser=" + appVersionUser
                        + "&isOfferV3=" + false + "&isPo=" + false
                        + "&isToApplyDPMO=" + hidePartnerDetails + "&sharedReferralId=" + lastUpdatedTime + "&offerType=" + offerType
                        + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8") +
                        "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                        "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                        "&timezone=" + URLEncoder.encode(timezoneId, "UTF-8")
                        + "&chatType=" + URLEncoder.encode(chatType, "UTF-8")
                        + sourceConsultantListType
                        + sourceConsultantListPosition + getListParamQuery+fixedSessionQuery :
                        AppConstants.CHAT_JOIN_URL + "?chatIntakeFormId=" + URLEncoder.encode("" + chatIntakeFormId, "UTF-8")
                                + "&userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8")
                                + "&consultantId=" + URLEncoder.encode("" + astrologer.getId(), "UTF-8")
                                + "&tokenType=" + URLEncoder.encode("CHAT", "UTF-8")
                                + "&cancelLast=" + cancelLast
                                + "&appVersionUser=" + appVersionUser + "&isOfferV3=" + hasComment
                                + "&isPo=" + false + "&isToApplyDPMO=" + hidePartnerDetails + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8") +
                                "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                                "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                                "&timezone=" + URLEncoder.encode(timezoneId, "UTF-8")
                                + "&chatType=" + URLEncoder.encode(chatType, "UTF-8")
                                + sourceConsultantListType
                                + sourceConsultantListPosition + getListParamQuery+fixedSessionQuery;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        Log.e("send join chat wait", url);
        StringRequest chatReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("dskdsdsdd", response);
                        LoaderUtil.hideLoader();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The status is compared ignoring case. Any other status shows the
                            // server's "reason" text. A response without "status" or "reason"
                            // throws JSONException, which the catch below handles.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                // "data" is read as text and parsed into its own object. Its "id"
                                // is passed to ChatAstrologerlistActivity as the "id" extra, and a
                                // missing "id" lands in the JSONException catch.
                                JSONObject processData = new JSONObject(jsonObject.getString("data"));
                                AppUtils.logFirebaseEvent(firebaseAnalytics, "chat", "chat_start", consultantName);
                                AppUtils.logCleverTapEvent(analyticsTracker2, "chat_start", consultantName);
                                AppUtils.trackTokenEvent("i6gtfl", consultantName);

                                // Every successful join resets "five_min_tips" to false.
                                prefs.edit().putBoolean("five_min_tips", false).apply();
                                // From the profile (fromScreen 2), the task is cleared and
                                // restarted with the next screen, and fromScreen is forwarded.
                                // From the list, "from" is set to 2 explicitly and finishAffinity
                                // closes this activity and those below it in the task. Either way
                                // the next screen receives from=2.
                                if (fromScreen == 2) {
                                    Intent intent = new Intent(ChatIntakeFormActivity.this, ChatAstrologerlistActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("from", fromScreen);
                                    intent.putExtra("id", processData.getLong("id"));
                                    startActivity(intent);
                                    finish();
                                } else {
                                    analyticsTracker2.q0("Chat_start_list");
                                    analyticsTracker2.q0("Chat_start_list");
                                    AppUtils.logFirebaseScreenEvent(firebaseAnalytics, ChatIntakeFormActivity.this, "Chat", "Chat_start_list");

                                    Intent intent = new Intent(ChatIntakeFormActivity.this, ChatAstrologerlistActivity.class);
                                    intent.putExtra("id", processData.getLong("id"));
                                    intent.putExtra("from", 2);
                                    startActivity(intent);
                                    finishAffinity();
                                }

                                // This block still runs after startActivity and finish, because
                                // finishing does not stop the callback. The analytics are sent
                                // after navigation has begun.
                                Map<String, Object> eventProperties = new HashMap<>();
                                eventProperties.put("Type", "Chat");
                                if (fromScreen == 2) {
                                    eventProperties.put("Source", "Astrologer_Profile_chat");
                                } else {
                                    eventProperties.put("Source", "Chat_list");
                                }
                                eventProperties.put("Categories", "");
                                if (dontKnowBirth) {
                                    eventProperties.put("Dont_know_birth", 1);
                                } else {
                                    eventProperties.put("Dont_know_birth", 0);
                                }

                                eventProperties.put("is_PO", 1);
                                eventProperties.put("is_SO", 0);
                                // Astrologer fields are logged only when the launching intent
                                // carried "astrologer_details". Otherwise placeholder strings are
                                // used and no Id key is added.
                                if (getIntent().hasExtra("astrologer_details")) {
                                    eventProperties.put("Astrologer_name", astrologer.getName());
                                    eventProperties.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic());
                                    eventProperties.put("Astrolgoer_Id", astrologer.getId());
                                } else {
                                    eventProperties.put("Astrologer_name", "random_astrologer");
                                    eventProperties.put("Astrolgoer_pic", "random_astrologer_pic");
                                }
                                analyticsTracker2.r0("intake_form_submit", eventProperties);


                                if (fromScreen == 2) {
                                    AppUtils.trackTokenEventWithSource("6ptgau", "Chat", "Astrologer_Profile_chat");
                                } else {
                                    AppUtils.trackTokenEventWithSource("6ptgau", "Chat", "Chat_list");
                                }
                            } else {
                                AppUtils.showToast(ChatIntakeFormActivity.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.hideLoader();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoaderUtil.hideLoader();
            }
        }) {

            // Headers are built when Volley sends the request, so the stored token and id at that
            // moment are used. A missing token gives an empty Authorization header, and a missing
            // id gives "-1".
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
        // 60000 ms timeout per attempt, with Volley's default retry count and backoff. A timed-out
        // join POST may therefore be sent again.
        chatReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(chatReq);
    }

    // suggest astrologer
    private void joinSuggestedChat(long chatIntakeFormId) {

        String sourceConsultantListPosition;
        if (consultantPosition != -1) {
            sourceConsultantListPosition = "&sourceConsultantListPosition=" + consultantPosition;
        } else {
            sourceConsultantListPosition = "";
        }
        String getListParamQuery = "";
        if (!getListParam.isEmpty()) {
            try {
                getListParamQuery = "" + "&getListParam=" + URLEncoder.encode("" + getListParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        String sourceConsultantListType;
        if (entrySource.equals("")) {
            sourceConsultantListType = "";
        } else {
            try {
                sourceConsultantListType = "&sourceConsultantListType=" + URLEncoder.encode(entrySource, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        String fixedSessionQuery;

        // Same normalisation as in joinChat; this also rewrites the chatType field for later
        // calls.
        if (fixedSessionId == -1) {
            if (chatType.equalsIgnoreCase("Emergency"))
                chatType = "EMERGENCY";
            else chatType = "NORMAL";
            fixedSessionQuery="&fixedSessionId=";

        } else {
            chatType = "FIXED";
            fixedSessionQuery="&fixedSessionId="+fixedSessionId;
        }

        LoaderUtil.showLoader(ChatIntakeFormActivity.this, ChatIntakeFormActivity.this.getResources().getString(R.string.please_wait));

        String url = null;
            try {
                // Unlike joinChat, no consultantId is sent and isSuggested=true is added.
                // Otherwise both isLoading layouts follow joinChat's rules.
                url = isLoading ? AppConstants.CHAT_JOIN_URL + "?chatIntakeFormId="
                        + URLEncoder.encode("" + chatIntakeFormId, "UTF-8") + "&userId="
                        + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8") +
                        "&tokenType=" + URLEncoder.encode("CHAT", "UTF-8") + "&cancelLast=" + cancelLast
                        + "&isSuggested=true&appVersionUser=" + appVersionUser + "&isOfferV3=" + false + "&isPo=" + false
                        + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8") +
                        "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                        "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                        "&timezone=" + URLEncoder.encode(timezoneId, "UTF-8") + "&chatType=" + URLEncoder.encode(chatType, "UTF-8")
                        + "&sharedReferralId=" + lastUpdatedTime + "&offerType=" + offerType + sourceConsultantListType
                        + sourceConsultantListPosition + getListParamQuery +fixedSessionQuery:
                        AppConstants.CHAT_JOIN_URL + "?chatIntakeFormId=" + URLEncoder.encode("" + chatIntakeFormId, "UTF-8")
                                + "&userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8") + "&tokenType=" + URLEncoder.encode("CHAT", "UTF-8") + "&cancelLast=" + cancelLast
                                + "&isSuggested=true&appVersionUser=" + appVersionUser + "&isOfferV3=" + hasComment + "&isPo=" + false
                                + "&consultantListData=" + URLEncoder.encode(consultantListData, "UTF-8") +
                                "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                                "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                                "&timezone=" + URLEncoder.encode(timezoneId, "UTF-8") + "&chatType=" + URLEncoder.encode(chatType, "UTF-8")
                                + sourceConsultantListType
                                + sourceConsultantListPosition + getListParamQuery +fixedSessionQuery;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        // The join URL is logged only outside production builds.
        if (!AppConstants.IS_PRODUCTION)
            Log.e("send join chat wait", url);
        StringRequest chatReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("dskdsdsdd", response);
                        LoaderUtil.hideLoader();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject processData = new JSONObject(jsonObject.getString("data"));
                                AppUtils.logFirebaseEvent(firebaseAnalytics, "chat", "chat_start", consultantName);
                                AppUtils.logCleverTapEvent(analyticsTracker2, "chat_start", consultantName);
                                AppUtils.trackTokenEvent("i6gtfl", consultantName);


                                prefs.edit().putBoolean("five_min_tips", false).apply();
                                if (fromScreen == 2) {
                                    Intent intent = new Intent(ChatIntakeFormActivity.this, ChatAstrologerlistActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("from", fromScreen);
                                    intent.putExtra("id", processData.getLong("id"));
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Log.e("dkljd", processData.getLong("id") + "");
                                    analyticsTracker2.q0("Chat_start_list");
                                    AppUtils.sendTrackerEvent(ChatIntakeFormActivity.this, "g1zqj3");

                                    AppUtils.logFirebaseScreenEvent(firebaseAnalytics, ChatIntakeFormActivity.this, "Chat", "Chat_start_list");

                                    Intent intent = new Intent(ChatIntakeFormActivity.this, ChatAstrologerlistActivity.class);
                                    intent.putExtra("id", processData.getLong("id"));
                                    intent.putExtra("from", 2);
                                    startActivity(intent);
                                    finishAffinity();
                                }

                                Map<String, Object> eventProperties = new HashMap<>();

                                eventProperties.put("Type", "Chat");
                                if (fromScreen == 2) {
                                    eventProperties.put("Source", "Astrologer_Profile_chat");
                                } else {
                                    eventProperties.put("Source", "Chat_list");
                                }
                                eventProperties.put("Categories", "");
                                if (dontKnowBirth) {
                                    eventProperties.put("Dont_know_birth", 1);
                                } else {
                                    eventProperties.put("Dont_know_birth", 0);
                                }

                                eventProperties.put("is_PO", 1);
                                // Unlike joinChat, which always logs is_SO 0, the suggested flow
                                // sets is_SO from hasComment.
                                if (hasComment) {
                                    eventProperties.put("is_SO", 1);
                                } else {
                                    eventProperties.put("is_SO", 0);
                                }
                                if (getIntent().hasExtra("astrologer_details")) {
                                    eventProperties.put("Astrologer_name", astrologer.getName());
                                    eventProperties.put("Astrolgoer_pic", AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic());
                                    eventProperties.put("Astrolgoer_Id", astrologer.getId());
                                } else {
                                    eventProperties.put("Astrologer_name", "random_astrologer");
                                    eventProperties.put("Astrolgoer_pic", "random_astrologer_pic");
                                }
                                analyticsTracker2.r0("intake_form_submit", eventProperties);

                                if (fromScreen == 2) {
                                    AppUtils.trackTokenEventWithSource("6ptgau", "Chat", "Astrologer_Profile_chat");
                                } else {
                                    AppUtils.trackTokenEventWithSource("6ptgau", "Chat", "Chat_list");
                                }
                            } else {
                                AppUtils.showToast(ChatIntakeFormActivity.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.hideLoader();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoaderUtil.hideLoader();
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
        };
        chatReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(chatReq);

    }

    /**
     * Sends the intake form id to the dummy chat endpoint. consultantId comes from the
     * astrologerId field, not the astrologer object, and the values are concatenated without URL
     * encoding.
     */
    private void requestDummyChat(long chatIntakeFormId) {
        String url = AppConstants.DUMMY_CHAT_URL + "?chatIntakeFormId=" + chatIntakeFormId + "&userId=" + prefs.getLong("id", -1) + "&timezone=" + timezoneId + "&dummyChatV2=true&appVersionUser=" + AppUtils.getAppVersion(this)
                + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&consultantId=" + astrologerId;
        // A successful response goes wholly to handleDummyChatResponse. A network error only hides
        // the loader.
        StringRequest chatReq = new StringRequest(Request.Method.POST, url,
                response -> { handleDummyChatResponse(response); },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoaderUtil.hideLoader();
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
        };
        chatReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(chatReq);
    }
}
