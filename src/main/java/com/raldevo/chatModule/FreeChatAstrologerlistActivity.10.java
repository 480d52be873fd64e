/*
 * Shows a list of consultants for a free chat or call screen and sends the user from a tapped
 * entry to the right next screen. onAstrologerClick stores the entry, sends logged-out users to
 * the phone login screen, and otherwise picks resumeChat, startChat or startCall from callMode,
 * the live status and whether a waitlist is already joined. The prepaid popups lead either to
 * proceedAfterPrepaid or to checkWaitlistAllowed. checkWaitlistAllowed asks the server over
 * Volley, then calls showGreenTickPopup or startCallIntake. startCallIntake picks the old or new
 * intake activity from the "is_new_intake" preference, putting a live-event offer dialog in front
 * when one applies. sharedPreferences, userId, appVersion, timezone, fixedSessionId, isBusy and
 * newCategory are shared by these methods, and sharedPreferences is used without a null check, so
 * it must be assigned before any of them runs.
 */
package com.raldevo.chatModule;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.activities.CallIntakeFormActivity;
import com.raldevo.activities.NewPhoneNumberLogin;
import com.raldevo.activities.intake.IntakeActivity;
import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.controller.AppController;
import com.raldevo.controller.CallController;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.controller.ChatController;
import com.raldevo.models.filter.ApplyFilterRequest.Selection;
import com.raldevo.models.filter.GetFilter.Item;
import com.raldevo.models.filter.SortByItem.SortByItem;
import com.raldevo.models.Astrologer;
import com.raldevo.models.CallStatus;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.clevertap.android.sdk.m_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeChatAstrologerlistActivity extends AppCompatActivity implements
        View.OnClickListener, AstrologerAdapter.AdapterClickListener,
        AdapterView.OnItemSelectedListener,
        com.raldevo.adapter.chatstatus.listener.ChatStatusListener, CallController,
        ChatController, ChatActionListener,
        com.raldevo.adapter.chatflow.listener.ChatFlowListener,
        AdapterCallbacks.AdapterListener
        , AstrologerAdapter.AdapterLoadListener {

    /**
     * Static and read by startCallIntake: a value of 1 sends "astrologer" as the consultant extra,
     * and any other value sends "counsellor".
     */
    public static int consultantType;
    /**
     * Static mode switch for onAstrologerClick: AppConstants.TYPE_CHAT takes the chat branch, and
     * every other value takes the call branch.
     */
    public static int callMode = AppConstants.TYPE_CHAT;
    /**
     * URL-encoded into the waitlist query, so it must be non-null before checkWaitlistAllowed
     * runs, because URLEncoder.encode throws on a null string.
     */
    private String appVersion;
    private RelativeLayout rlContainer;
    private int listOffset;
    private FirebaseAnalytics mFirebaseAnalytics;
    private m_2 clevertapApi;
    private boolean isLoading;
    private PopupWindow sortPopup;
    /**
     * Source of the auth token, the stored user id, the "is_new_intake" switch and the
     * "is_show_greentck_popup" flag read throughout the click and intake flow.
     */
    private SharedPreferences sharedPreferences;
    private RelativeLayout bottomSheet;
    RelativeLayout headerLayout;
    private TextView countText;
    private TextView durationText;
    TextView countTv;
    private RelativeLayout emptyLayout3;
    RelativeLayout bannerLayout;
    private ImageView arrowIcon;
    private RelativeLayout errorLayout;
    ImageView filterIcon2;
    private boolean hasMore;
    TextView filterText2;
    TextView badgeText2;
    private boolean loadFromError;
    private ImageView closeIcon2;
    private View emptyView;
    private RelativeLayout freeLayout;
    RelativeLayout rlContainer2;
    Runnable refreshRunnable;
    private final List<String> selectedNames = new ArrayList<>();
    /**
     * Starts as an empty Astrologer, so it is never null, and onAstrologerClick replaces it on
     * every tap.
     */
    private Astrologer selectedAstrologer = new Astrologer();
    private final j.a.x.a disposables = new j.a.x.a();
    private final ArrayList<Selection> selections = new ArrayList<>();
    private final ArrayList<SortByItem> sortItems = new ArrayList<>();
    private final ArrayList<Item> filterItems = new ArrayList<>();
    int pageNumber = 1;
    /**
     * Compared case-insensitively with the two India zone IDs to label offer analytics "Indian";
     * any other value is labelled "Foreign".
     */
    private String timezone = "";
    /**
     * Sent as the userId query parameter of the waitlist check; it keeps -1 until something
     * assigns it.
     */
    private long userId = -1L;
    /**
     * When true, the video intake intents carry isOfferV3=true; when false, that extra is left out
     * entirely rather than sent as false.
     */
    private boolean isBusy = false;
    private boolean isCallActive = false;
    /**
     * Forwarded as newCategory only to IntakeActivity; CallIntakeFormActivity always gets the
     * fixed value "Free_screen" instead.
     */
    private String newCategory;
    /**
     * Reset to -1 on every tap in onAstrologerClick and forwarded only in the video intake
     * intents.
     */
    private long fixedSessionId;

    /**
     * Shows the prepaid dialog whose confirm button runs the waitlist check with isVideo fixed to
     * false, passing the category and both flags through unchanged.
     */
    public void showPrepaidPopupForWaitlist(String category, Astrologer astrologer, Boolean isWaitListJoined,
                   Boolean isToShowPlaces) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.prepaid_popup);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Centers the dialog, clears the blur-behind flag and then sets it to full width and
        // content height; setAttributes must come after the changes to wlp for them to apply.
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView yes, no;
        // Only submit_btn gets a listener, so the dialog is closed by that button or by the
        // default cancel behaviour.
        yes = dialog.findViewById(R.id.submit_btn);
        no = dialog.findViewById(R.id.text);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismisses before starting the check, so the dialog is gone when the server
                    // response shows a message or opens the next screen; any exception is only
                    // printed.
                    dialog.dismiss();
                    checkWaitlistAllowed(category, astrologer, isWaitListJoined, isToShowPlaces,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.show();
    }

    /**
     * Same prepaid dialog as the waitlist variant, but confirming hands off to proceedAfterPrepaid
     * with the astrologer and both flags.
     */
    public void showPrepaidPopup(Astrologer astrologer, Boolean isWaitListJoined, Boolean isToShowPlaces) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.prepaid_popup);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView yes, no;
        yes = dialog.findViewById(R.id.submit_btn);
        no = dialog.findViewById(R.id.text);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismissing first keeps the dialog from staying over whatever
                    // proceedAfterPrepaid opens; exceptions are printed rather than passed on.
                    dialog.dismiss();
                    proceedAfterPrepaid(astrologer,isWaitListJoined,isToShowPlaces);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.show();
    }

    // Asks the server whether the user may still join a waitlist before opening the intake flow.
    private void checkWaitlistAllowed(String category, Astrologer astrologer, Boolean isWaitListJoined, Boolean isToShowPlaces, boolean isVideo) {
        // Builds the GET query from userId, APP_ID, appVersion and BUSINESS_ID, each URL-encoded
        // as UTF-8; numeric values are turned into strings by concatenation first.
        String url = null;
        try {
            url = AppConstants.WAITLIST_ALLOWED_URL + "?userId="
                    + URLEncoder.encode("" + userId, "UTF-8") + "&appId="
                    + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8")+ "&appVersion="
                    + URLEncoder.encode(appVersion, "UTF-8")+"&businessId="
                    + URLEncoder.encode(AppConstants.BUSINESS_ID+ "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);

        // The trimmed URL is requested with GET, and Volley delivers onResponse and
        // onErrorResponse on the main thread, so the UI work inside them is allowed.
        Request<String> req = new StringRequest(Request.Method.GET,
                url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response is logged only outside production builds.
                if (!AppConstants.IS_PRODUCTION) {
                    Log.e("response - ", response);
                }
                // Hides the loader before parsing, so it goes away even when the JSON turns out to
                // be malformed.
                LoaderUtil.hideLoader();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    // Only a status of "success", in any letter case, reads the data object; any
                    // other status shows the server's reason as a toast.
                    if (status.equalsIgnoreCase("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        boolean isAllow = data.getBoolean("allowed");
                            if (!isAllow) {
                                // When the server refuses, the message is profile_you, a space,
                                // maxWaitlistSize and profile_token; for example, a size of 3
                                // gives "<profile_you> 3 <profile_token>".
                                String msg1 = getResources().getString(R.string.profile_you).concat(" ");
                                String msg2 = " ".
                                        concat(getResources().getString(R.string.profile_token));
                                showMessage(msg1 + data.getInt("maxWaitlistSize") + msg2);
                            } else {
                                List<String> languages =
                                        Arrays.asList(astrologer.getLanguages().split(","));

                                // Entries that skip the green-tick popup go straight to intake.
                                // Since this branch runs only when isAllow is true, the second
                                // argument passed is always false.
                                if (astrologer.skipsGreenTickPopup()) {
                                    FreeChatAstrologerlistActivity.this.startCallIntake(astrologer,
                                            !isAllow, isWaitListJoined, isToShowPlaces, isVideo);
                                } else {
                                    // The preference defaults to true, so the green-tick popup is
                                    // shown until something stores false under that key.
                                    if (sharedPreferences.getBoolean
                                            ("is_show_greentck_popup", true)) {

                                        showGreenTickPopup(astrologer, !isAllow, isWaitListJoined, isToShowPlaces,
                                                isVideo);
                                    } else {
                                        FreeChatAstrologerlistActivity.this.startCallIntake(astrologer,
                                                !isAllow, isWaitListJoined, isToShowPlaces, isVideo);
                                    }
                                }
                            }

                    } else {
                        String msg;
                        // getString throws JSONException when "reason" is absent; that is caught
                        // below and only printed, so no toast appears.
                        msg = jsonObject.getString("reason");
                        AppUtils.showToast(FreeChatAstrologerlistActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only hides the loader; the user gets no message and
                // nothing is retried beyond the retry policy.
                LoaderUtil.hideLoader();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each attempt sends the stored auth token, or an empty string when none is
                // stored, plus the stored user id, or -1 when absent, as a string.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", sharedPreferences.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", sharedPreferences.getLong("id", -1) + "");
                return headers;
            }
        };
        // 6000 ms initial timeout, one retry and a multiplier of 1.0, so the retry waits 6000 +
        // 6000 × 1.0 = 12000 ms before failing to onErrorResponse.
        req.setRetryPolicy(new DefaultRetryPolicy(
                6000,
                1,
                1.0f));
        // Enqueued on the app-wide request queue; this method returns at once and all outcomes
        // arrive through the listeners above.
        AppController.getInstance().addToRequestQueue(req);

    }

    /**
     * Picks the intake screen. Video requests return early from either intake branch, so only
     * non-video requests can reach the live-event offer dialog or the direct intake below.
     */
    public void startCallIntake(Astrologer astrologer, boolean isWaitListJoined,
                  Boolean isToShowPlaces, Boolean atLocationApi,
                  boolean isVideo) {
        // With "is_new_intake" absent or false, video goes to CallIntakeFormActivity. With it
        // true, video goes to IntakeActivity. Non-video in both cases falls through to the offer
        // check at the end.
        if (!sharedPreferences.getBoolean("is_new_intake",false)) {
            if (isVideo) {
                Intent intent = new Intent(this, CallIntakeFormActivity.class);
                intent.putExtra("astrologer_details", astrologer);
                intent.putExtra("isWaitListJoined", isWaitListJoined);
                intent.putExtra("fixedSessionId", fixedSessionId);
                intent.putExtra("isWaitList", true);
                intent.putExtra("isToShowPlaces", isToShowPlaces);
                intent.putExtra("newCategory", "Free_screen");
                intent.putExtra("isPO", astrologer.isPO());
                if (isVideo) {
                    intent.putExtra("callType", "VIDEO_CALL");
                }
                intent.putExtra("atLocationApi", atLocationApi);
                // Video intents send the waitlist status as "status", while the non-video intents
                // further down send getStatus().
                intent.putExtra("status", astrologer.getWaitlistStatus());
                if (isBusy) {
                    intent.putExtra("isOfferV3", isBusy);
                }
                // Both video intents mark their origin with from=2.
                intent.putExtra("from", 2);

                startActivity(intent);
                return;
            }
        } else if (isVideo) {
            Intent intent = new Intent(this, IntakeActivity.class);
            intent.putExtra("isChatIntake", false);
            intent.putExtra("astrologer_details", astrologer);
            intent.putExtra("isWaitListJoined", isWaitListJoined);
            intent.putExtra("newCategory", newCategory);
            intent.putExtra("fixedSessionId", fixedSessionId);
            intent.putExtra("isWaitList", true);
            intent.putExtra("isToShowPlaces", isToShowPlaces);
            if (isVideo) {
                intent.putExtra("callType", "VIDEO_CALL");
            }
            intent.putExtra("atLocationApi", atLocationApi);
            intent.putExtra("status", astrologer.getWaitlistStatus());
            if (isBusy) {
                intent.putExtra("isOfferV3", isBusy);
            }
            intent.putExtra("from", 2);

            startActivity(intent);
            return;
        }
        // A live-event offer on an entry that is not PO gets a confirmation dialog first; every
        // other non-video case opens the intake directly.
        if (astrologer.isLiveEventOffer() && !astrologer.isPO()) {
            final Dialog dialog = new Dialog(this);

            // ColorDrawable(0) is fully transparent, so only the layout's own shapes show; the
            // height comes from AppUtils2.getDialogHeight.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    AppUtils.getDialogHeight(this));
            dialog.setContentView(R.layout.popup_live_event_offer);
            // The dialog can be dismissed by touching outside it or by pressing back, in which
            // case no intake is started.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            Button submitBtn = dialog.findViewById(R.id.submit_btn);

            submitBtn.setText("call now");
            ImageView backgroundPic = dialog.findViewById(R.id.background_user_pic);
            ImageView close_pop_up_bt2 = dialog.findViewById(R.id.imv_close);
            TextView tvLiveEventOffer = dialog.findViewById(R.id.tv_live_event_offer);

            if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
                // Shows the remaining offer minutes, total minus used; for example, 10 total and 4
                // used pass 6 to AppUtils2.formatDuration, and the "min" string is appended.
                String differenceDiscounttxt = AppUtils.formatDuration(astrologer.getTotalOfferMinutes() - astrologer.getUsedOfferMinutes(), sharedPreferences) + getResources().getString(R.string.min);
                tvLiveEventOffer.setText(getResources().getString(R.string.live_event_offer_txt, differenceDiscounttxt));
            } else {
                String differenceDiscounttxt = AppUtils.formatDuration(astrologer.getTotalOfferMinutes() - astrologer.getUsedOfferMinutes(), sharedPreferences) + getResources().getString(R.string.min);
                tvLiveEventOffer.setText(getResources().getString(R.string.live_event_offer_txt, differenceDiscounttxt));
            }


            close_pop_up_bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            try {
                // A non-blank profile path is loaded from IMAGE_BASE_URL plus the trimmed path; a
                // blank path uses the default background drawable. A null path throws inside the
                // try and is only printed.
                if (!astrologer.getProfilePic().trim().isEmpty()) {
                    RequestCreator reqBuilder = Picasso.get().load(
                            AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic().trim());
                    reqBuilder.b(R.drawable.astrologer_bg_new);
                    reqBuilder.a(R.drawable.astrologer_bg_new);
                    reqBuilder.into(backgroundPic);
                } else {
                    backgroundPic.setImageResource(R.drawable.astrologer_bg_new);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The preference is read again at click time, so the intake screen matches the
                    // setting when the button is pressed, not when the dialog opened.
                    if (!sharedPreferences.getBoolean("is_new_intake",false)){
                        dialog.dismiss();
                        Intent intent = new Intent(FreeChatAstrologerlistActivity.this, CallIntakeFormActivity.class);
                        intent.putExtra("astrologer_details", astrologer);
                        intent.putExtra("isWaitListJoined", isWaitListJoined);
                        intent.putExtra("isToShowPlaces", isToShowPlaces);
                        intent.putExtra("newCategory", "Free_screen");
                        intent.putExtra("atLocationApi", atLocationApi);
                        intent.putExtra("isPO", astrologer.isPO());
                        // isOfferV3 is true for live-event offers; otherwise it follows
                        // isNewOffer.
                        if (astrologer.isLiveEventOffer()) {
                            intent.putExtra("isOfferV3", true);
                        } else {
                            intent.putExtra("isOfferV3", astrologer.isNewOffer());
                        }
                        intent.putExtra("status", astrologer.getStatus());
                        if (consultantType == 1) {
                            intent.putExtra("consultant", "astrologer");
                        } else {
                            intent.putExtra("consultant", "counsellor");
                        }
                        startActivity(intent);
                        // Analytics fire only after startActivity and only for new offers: one
                        // Firebase event plus an offer_click map whose Category is "New_offer_Rs "
                        // followed by the offer price, for example "New_offer_Rs 1".
                        if (astrologer.isNewOffer()) {
                            AppUtils.logFirebaseEvent(mFirebaseAnalytics, FreeChatAstrologerlistActivity.this, "Astrologer_list", astrologer.getName(), "New_offer_List");

                            if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {


                                HashMap<String, Object> Hashmap = new HashMap<>();
                                Hashmap.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                Hashmap.put("Action", "Astrologer_list");
                                Hashmap.put("Label", astrologer.getName());
                                Hashmap.put("User_type", "Indian");
                                clevertapApi.a("offer_click", Hashmap);
                            } else {


                                HashMap<String, Object> Hashmap = new HashMap<>();
                                Hashmap.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                Hashmap.put("Action", "Astrologer_list");
                                Hashmap.put("Label", astrologer.getName());
                                Hashmap.put("User_type", "Foreign");
                                clevertapApi.a("offer_click", Hashmap);
                            }
                        }
                    }else {
                        // Same extras as the branch above, but for IntakeActivity with
                        // isChatIntake=false and the field newCategory in place of "Free_screen",
                        // and no isPO extra.
                        dialog.dismiss();
                        Intent intent = new Intent(FreeChatAstrologerlistActivity.this, IntakeActivity.class);
                        intent.putExtra("isChatIntake", false);
                        intent.putExtra("astrologer_details", astrologer);
                        intent.putExtra("isWaitListJoined", isWaitListJoined);
                        intent.putExtra("isToShowPlaces", isToShowPlaces);
                        intent.putExtra("atLocationApi", atLocationApi);
                        intent.putExtra("newCategory", newCategory);
                        if (astrologer.isLiveEventOffer()) {
                            intent.putExtra("isOfferV3", true);
                        } else {
                            intent.putExtra("isOfferV3", astrologer.isNewOffer());
                        }
                        intent.putExtra("status", astrologer.getStatus());
                        if (consultantType == 1) {
                            intent.putExtra("consultant", "astrologer");
                        } else {
                            intent.putExtra("consultant", "counsellor");
                        }
                        startActivity(intent);
                        if (astrologer.isNewOffer()) {
                            AppUtils.logFirebaseEvent(mFirebaseAnalytics, FreeChatAstrologerlistActivity.this, "Astrologer_list", astrologer.getName(), "New_offer_List");

                            if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {


                                HashMap<String, Object> Hashmap = new HashMap<>();
                                Hashmap.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                Hashmap.put("Action", "Astrologer_list");
                                Hashmap.put("Label", astrologer.getName());
                                Hashmap.put("User_type", "Indian");
                                clevertapApi.a("offer_click", Hashmap);
                            } else {


                                HashMap<String, Object> Hashmap = new HashMap<>();
                                Hashmap.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                Hashmap.put("Action", "Astrologer_list");
                                Hashmap.put("Label", astrologer.getName());
                                Hashmap.put("User_type", "Foreign");
                                clevertapApi.a("offer_click", Hashmap);
                            }
                        }
                    }
                }
            });
            // Showing a dialog on a finishing activity can throw, so it is skipped then; any other
            // failure from show() is printed.
            if (!isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {

            // Without a live-event offer, the intake opens at once with the same extras the
            // dialog's button would send.
            if (!sharedPreferences.getBoolean("is_new_intake",false)){
                Intent intent = new Intent(this, CallIntakeFormActivity.class);
                intent.putExtra("isChatIntake", false);
                intent.putExtra("astrologer_details", astrologer);
                intent.putExtra("isWaitListJoined", isWaitListJoined);
                intent.putExtra("isToShowPlaces", isToShowPlaces);
                intent.putExtra("newCategory", "Free_screen");
                intent.putExtra("atLocationApi", atLocationApi);
                intent.putExtra("isPO", astrologer.isPO());
                if (astrologer.isLiveEventOffer()) {
                    intent.putExtra("isOfferV3", true);
                } else {
                    intent.putExtra("isOfferV3", astrologer.isNewOffer());
                }
                intent.putExtra("status", astrologer.getStatus());
                if (consultantType == 1) {
                    intent.putExtra("consultant", "astrologer");
                } else {
                    intent.putExtra("consultant", "counsellor");
                }
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, IntakeActivity.class);
                intent.putExtra("isChatIntake", false);
                intent.putExtra("astrologer_details", astrologer);
                intent.putExtra("isWaitListJoined", isWaitListJoined);
                intent.putExtra("isToShowPlaces", isToShowPlaces);
                intent.putExtra("newCategory", newCategory);
                intent.putExtra("atLocationApi", atLocationApi);
                if (astrologer.isLiveEventOffer()) {
                    intent.putExtra("isOfferV3", true);
                } else {
                    intent.putExtra("isOfferV3", astrologer.isNewOffer());
                }
                intent.putExtra("status", astrologer.getStatus());
                if (consultantType == 1) {
                    intent.putExtra("consultant", "astrologer");
                } else {
                    intent.putExtra("consultant", "counsellor");
                }
                startActivity(intent);
            }

            // Offer analytics here run after either intake start, with the same Firebase event and
            // offer_click map as in the dialog path.
            if (astrologer.isNewOffer()) {
                AppUtils.logFirebaseEvent(mFirebaseAnalytics, FreeChatAstrologerlistActivity.this, "Astrologer_list", astrologer.getName(), "New_offer_List");

                if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {


                    HashMap<String, Object> Hashmap = new HashMap<>();
                    Hashmap.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                    Hashmap.put("Action", "Astrologer_list");
                    Hashmap.put("Label", astrologer.getName());
                    Hashmap.put("User_type", "Indian");
                    clevertapApi.a("offer_click", Hashmap);
                } else {


                    HashMap<String, Object> Hashmap = new HashMap<>();
                    Hashmap.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                    Hashmap.put("Action", "Astrologer_list");
                    Hashmap.put("Label", astrologer.getName());
                    Hashmap.put("User_type", "Foreign");
                    clevertapApi.a("offer_click", Hashmap);
                }
            }
        }
    }

    @Override
    public void onAstrologerClick(Astrologer astrologer) {
        selectedAstrologer = astrologer;
        emptyLayout3.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (callMode == AppConstants.TYPE_CHAT) {
            // Clears fixedSessionId so a value from an earlier flow is not forwarded.
            fixedSessionId = -1;
            // A stored id of -1, the default when none is saved, means the user is logged out, so
            // the login screen opens instead.
            if (sharedPreferences.getLong("id", -1) == -1) {
                startActivity(new Intent(this, NewPhoneNumberLogin.class));
            } else {
                Log.e("chat status", "" + astrologer.getLiveStatus());
                Log.e("join waitlis", "" + astrologer.isWaitlistJoined());
                // An INPROGRESS session is resumed whether or not a waitlist is joined, and the
                // ASK status does nothing. The next test relies on && binding tighter than ||, so
                // each status is paired with the not-joined check; for example, "busy" with a
                // waitlist already joined does nothing.
                if (astrologer.getLiveStatus().equalsIgnoreCase("INPROGRESS")) {
                    resumeChat(astrologer);

                } else if (astrologer.getLiveStatus().equalsIgnoreCase("ASK")) {
                    // nothing to do while the astrologer is being asked
                } else if (astrologer.getLiveStatus().equalsIgnoreCase("chat")
                        && !astrologer.isWaitlistJoined()
                        || astrologer.getLiveStatus().equalsIgnoreCase("busy") && !astrologer.isWaitlistJoined()
                        || astrologer.getLiveStatus().equalsIgnoreCase("OFFLINE") && !astrologer.isWaitlistJoined()) {
                    startChat(astrologer);
                }
            }
        } else {
            fixedSessionId = -1;
            if (sharedPreferences.getLong("id", -1) == -1) {
                startActivity(new Intent(this, NewPhoneNumberLogin.class));
            } else {
                Log.e("call status", "" + astrologer.getLiveStatus());
                Log.e("join waitlis", "" + astrologer.isWaitlistJoined());
                // Unlike the chat branch, a null live status is checked here and simply does
                // nothing.
                if (astrologer.getLiveStatus() != null) {
                    if (astrologer.getLiveStatus().equalsIgnoreCase("call") && !astrologer.isWaitlistJoined()
                            || astrologer.getLiveStatus().equalsIgnoreCase("busy") && !astrologer.isWaitlistJoined()
                            || astrologer.getLiveStatus().equalsIgnoreCase("OFFLINE") && !astrologer.isWaitlistJoined()) {
                        // Starts a call only for "call", "busy" or "OFFLINE" with no waitlist
                        // joined; the false argument is passed as is.
                        startCall(astrologer, false);
                    }

                }
            }
        }
    }
    /**
     * Empty, so call status updates delivered to this screen change nothing.
     */
    @Override
    public void onStatusUpdate(CallStatus status, boolean SK, boolean callMode, String reason) {

    }
    /**
     * Empty, so clearing a spinner selection has no effect.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
