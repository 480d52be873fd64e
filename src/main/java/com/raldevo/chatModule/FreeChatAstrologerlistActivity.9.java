/*
 * Turns a tap on an astrologer into a chat or call flow. A live-event offer first goes through a
 * popup, and otherwise the user goes straight to one of two intake screens, chosen by a stored
 * preference. Before the offline popup or the call flow goes on, the next-online time is fetched
 * with a Volley GET, parsed from JSON and written back onto the same Astrologer object, so later
 * steps read it from there. The SharedPreferences instance, the user's timezone and the analytics
 * handles are shared state and must be set before these methods run. Every network path, success
 * or failure, ends in exactly one hand-off (showOfflinePopup or continueCallFlow), with the loader
 * shown before the request and hidden in both listeners.
 */
package com.raldevo.chatModule;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.activities.intake.IntakeActivity;
import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.adapter.chatflow.listener.ChatFlowListener;
import com.raldevo.adapter.chatstatus.listener.ChatStatusListener;
import com.raldevo.controller.AppController;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.controller.ChatController;
import com.raldevo.controller.CallController;
import com.raldevo.models.filter.ApplyFilterRequest.Selection;
import com.raldevo.models.filter.GetFilter.Item;
import com.raldevo.models.filter.SortByItem.SortByItem;
import com.raldevo.models.Astrologer;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.clevertap.android.sdk.m_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

// Part of the free-chat astrologer list screen: it starts chat or call flows for an
// astrologer, shows the green-tick and live-offer popups, and looks up next-online times.
public class FreeChatAstrologerlistActivity extends AppCompatActivity implements View.OnClickListener, AstrologerAdapter.AdapterClickListener, AdapterView.OnItemSelectedListener, ChatStatusListener, CallController, ChatController, ChatActionListener, ChatFlowListener, AdapterCallbacks.AdapterListener, AstrologerAdapter.AdapterLoadListener {
    /**
     * Static, so every instance shares it. A value of 1 sends "astrologer" as the consultant extra
     * to either intake screen, and any other value sends "counsellor".
     */
    public static int consultantType;
    private RelativeLayout bottomLayout;
    private int listOffset;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Offer-click analytics maps are passed to its a method under the event name "offer_click".
     */
    private m_2 clevertapApi;
    private TextView emptyText;
    /**
     * Read for "is_new_intake", the auth token and "id", and written for "is_show_greentck_popup".
     * None of the methods here null-checks it, so it must be initialised before any of them runs.
     */
    private SharedPreferences prefs;
    private RelativeLayout bannerLayout;
    RelativeLayout headerLayout;
    private TextView titleText;
    private TextView durationText;
    RelativeLayout freeLayout;
    ImageView backIcon;
    ImageView filterIcon;
    private boolean isLoading;
    TextView countText;
    TextView filterText;
    private boolean hasMore;
    private ImageView arrowIcon;
    CardView sortCard;
    private View emptyView;
    private TextView cancelTextSecond;
    RelativeLayout filterLayout;
    Runnable refreshRunnable;
    private final List<String> selectedNames = new ArrayList<>();
    private Astrologer selectedAstrologer = new Astrologer();
    private final j.a.x.a disposables = new j.a.x.a();
    private final ArrayList<Selection> selections = new ArrayList<>();
    private final ArrayList<SortByItem> sortItems = new ArrayList<>();
    private final ArrayList<Item> filterItems = new ArrayList<>();
    int pageNumber = 1;
    /**
     * Zone id with two uses: "Asia/Calcutta" or "Asia/Kolkata" tags the user as "Indian" in offer
     * analytics (any other id gives "Foreign"), and it sets the zone used to format next-online
     * dates.
     */
    private String timezone = "";
    /**
     * Sent as the userId query parameter of the next-online lookup and stays -1 until assigned.
     */
    private long userId = -1;
    private String sortKey = "";
    private boolean isBusy = false;
    /**
     * Forwarded as the "newCategory" extra only to IntakeActivity; ChatIntakeFormActivity always
     * receives the fixed "Free_screen" instead.
     */
    private String newCategory;

    /**
     * Routes a tap to the chat intake. When the astrologer has a live-event offer and is not PO, a
     * popup comes first and the intake starts only from its button; otherwise the intake starts at
     * once. The "is_new_intake" preference picks IntakeActivity when true and
     * ChatIntakeFormActivity when false or absent. The three flag arguments are forwarded
     * unchanged as extras in every path.
     */
    public void startChatOrIntake(Astrologer astrologer, boolean isWaitListJoined, Boolean isToShowPlaces, Boolean atLocationApi) {
        if (astrologer.isLiveEventOffer() && !astrologer.isPo()) {
            Dialog offerDialog = new Dialog(this);
            offerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full width, with the height from AppUtils2.getPopupHeight; the transparent window
            // background lets the layout's own shape show at the edges.
            offerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, AppUtils.getPopupHeight(this));
            offerDialog.setContentView(R.layout.popup_live_event_offer);
            // Closing by an outside tap, back press or the close icon only dismisses the popup;
            // none of these starts an intake or logs analytics.
            offerDialog.setCanceledOnTouchOutside(true);
            offerDialog.setCancelable(true);
            Button btnsubmit = (Button) offerDialog.findViewById(R.id.submit_btn);
            btnsubmit.setText("Chat now");

            ImageView banner = (ImageView) offerDialog.findViewById(R.id.background_user_pic);
            ImageView backArrow = (ImageView) offerDialog.findViewById(R.id.imv_close);
            TextView tvOfferHeading=(TextView) offerDialog.findViewById(R.id.tv_live_event_offer);
            String timeText = "";
            // Whichever timezone branch runs, the heading is built the same way. The offer length
            // is end minus start (for example 9000 − 3000 = 6000), which is passed to
            // formatMinutes with prefs. The min string is appended, and the result fills the
            // live_event_offer_txt template.
            if(timezone.equalsIgnoreCase("Asia/Calcutta")||timezone.equalsIgnoreCase("Asia/Kolkata")){
                timeText= AppUtils.formatMinutes((astrologer.getOfferEndTime()-astrologer.getOfferStartTime()),prefs)+getResources().getString(R.string.min);
                tvOfferHeading.setText(getResources().getString(R.string.live_event_offer_txt,timeText));
            }else {
                timeText= AppUtils.formatMinutes((astrologer.getOfferEndTime()-astrologer.getOfferStartTime()),prefs)+getResources().getString(R.string.min);
                tvOfferHeading.setText(getResources().getString(R.string.live_event_offer_txt,timeText));
            }

            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offerDialog.dismiss();
                }
            });
            // A null profile image path makes trim throw; the catch swallows that, and the banner
            // keeps whatever the layout set.
            try {
                if (astrologer.getProfileImage().trim().isEmpty()) {
                    banner.setImageResource(R.drawable.astrologer_bg_new);
                } else {
                    // A non-blank path is trimmed and appended to IMAGE_BASE_URL, and Picasso then
                    // loads it into the banner asynchronously, so the popup can appear before the
                    // image arrives.
                    RequestCreator requestCreator = Picasso.get()
                            .load(AppConstants.IMAGE_BASE_URL + astrologer.getProfileImage().trim());
                    requestCreator.b(R.drawable.astrologer_bg_new);
                    requestCreator.a(R.drawable.astrologer_bg_new);
                    requestCreator.into(banner);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            btnsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup button repeats the same two-way routing as the direct path, but
                    // dismisses the popup first so it does not stay behind the new screen.
                    if (!prefs.getBoolean("is_new_intake", false)) {
                        offerDialog.dismiss();
                        Intent intent = new Intent(FreeChatAstrologerlistActivity.this, ChatIntakeFormActivity.class);
                        intent.putExtra("astrologer_details", astrologer);
                        intent.putExtra("isWaitListJoined", isWaitListJoined);
                        intent.putExtra("isToShowPlaces", isToShowPlaces);
                        intent.putExtra("atLocationApi", atLocationApi);
                        intent.putExtra("isPO", astrologer.isPo());
                        intent.putExtra("newCategory", "Free_screen");
                        // A live-event offer always goes out as isOfferV3 true; otherwise the
                        // astrologer's own flag is copied.
                        if (astrologer.isLiveEventOffer())
                            intent.putExtra("isOfferV3", true);
                        else
                            intent.putExtra("isOfferV3", astrologer.isOfferV3());
                        intent.putExtra("status", astrologer.getStatus());
                        if (consultantType == 1) {
                            intent.putExtra("consultant", "astrologer");
                        } else {
                            intent.putExtra("consultant", "counsellor");
                        }
                        startActivity(intent);
                        // Analytics fire only when astrologer.isOfferV3() is true, not because of
                        // the forced extra, so a live-event offer without that flag opens the
                        // intake but logs nothing.
                        if (astrologer.isOfferV3()) {
                            AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this,
                                    "Astrologer_list",
                                    astrologer.getName(), "New_offer_List");
                            // Only User_type depends on the zone; the other keys are the same. For
                            // example, an offer price of 49 gives Category "New_offer_Rs 49", and
                            // Label carries the astrologer's name.
                            if (!timezone.equalsIgnoreCase("Asia/Calcutta") && !timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                HashMap clevertapData = new HashMap<>();
                                clevertapData.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                clevertapData.put("Action", "Astrologer_list");
                                clevertapData.put("Label", astrologer.getName());
                                clevertapData.put("User_type", "Foreign");
                                clevertapApi.a("offer_click", clevertapData);
                            } else {
                                HashMap clevertapData = new HashMap<>();
                                clevertapData.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                clevertapData.put("Action", "Astrologer_list");
                                clevertapData.put("Label", astrologer.getName());
                                clevertapData.put("User_type", "Indian");
                                clevertapApi.a("offer_click", clevertapData);
                            }
                        }
                    } else {
                        offerDialog.dismiss();
                        // IntakeActivity gets isChatIntake true and this screen's newCategory, and
                        // unlike ChatIntakeFormActivity it is given no isPO extra.
                        Intent intent = new Intent(FreeChatAstrologerlistActivity.this, IntakeActivity.class);
                        intent.putExtra("isChatIntake", true);
                        intent.putExtra("astrologer_details", astrologer);
                        intent.putExtra("isWaitListJoined", isWaitListJoined);
                        intent.putExtra("isToShowPlaces", isToShowPlaces);
                        intent.putExtra("atLocationApi", atLocationApi);
                        intent.putExtra("newCategory", newCategory);
                        if (astrologer.isLiveEventOffer())
                            intent.putExtra("isOfferV3", true);
                        else
                            intent.putExtra("isOfferV3", astrologer.isOfferV3());
                        intent.putExtra("status", astrologer.getStatus());
                        if (consultantType == 1) {
                            intent.putExtra("consultant", "astrologer");
                        } else {
                            intent.putExtra("consultant", "counsellor");
                        }
                        startActivity(intent);
                        if (astrologer.isOfferV3()) {
                            AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this,
                                    "Astrologer_list", astrologer.getName(), "New_offer_List");
                            if (!timezone.equalsIgnoreCase("Asia/Calcutta") && !timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                HashMap clevertapData = new HashMap<>();
                                clevertapData.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                clevertapData.put("Action", "Astrologer_list");
                                clevertapData.put("Label", astrologer.getName());
                                clevertapData.put("User_type", "Foreign");
                                clevertapApi.a("offer_click", clevertapData);
                            } else {
                                HashMap clevertapData = new HashMap<>();
                                clevertapData.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                clevertapData.put("Action", "Astrologer_list");
                                clevertapData.put("Label", astrologer.getName());
                                clevertapData.put("User_type", "Indian");
                                clevertapApi.a("offer_click", clevertapData);
                            }
                        }
                    }
                }
            });
            // Showing a dialog for an activity that is finishing can throw a bad-token exception.
            // The isFinishing check, plus the catch around show, stop a late tap from crashing the
            // screen.
            if (!isFinishing()) {
                try {
                    offerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Same routing as the popup button but with no popup; the analytics block below runs
            // once after whichever intake was started.
            if (!prefs.getBoolean("is_new_intake", false)) {
                Intent intent = new Intent(this, ChatIntakeFormActivity.class);
                intent.putExtra("astrologer_details", astrologer);
                intent.putExtra("isWaitListJoined", isWaitListJoined);
                intent.putExtra("isToShowPlaces", isToShowPlaces);
                intent.putExtra("atLocationApi", atLocationApi);
                intent.putExtra("isPO", astrologer.isPo());
                intent.putExtra("newCategory", "Free_screen");
                if (astrologer.isLiveEventOffer())
                    intent.putExtra("isOfferV3", true);
                else
                    intent.putExtra("isOfferV3", astrologer.isOfferV3());
                intent.putExtra("status", astrologer.getStatus());
                if (consultantType == 1) {
                    intent.putExtra("consultant", "astrologer");
                } else {
                    intent.putExtra("consultant", "counsellor");
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, IntakeActivity.class);
                intent.putExtra("isChatIntake", true);
                intent.putExtra("astrologer_details", astrologer);
                intent.putExtra("isWaitListJoined", isWaitListJoined);
                intent.putExtra("isToShowPlaces", isToShowPlaces);
                intent.putExtra("atLocationApi", atLocationApi);
                intent.putExtra("newCategory", newCategory);
                if (astrologer.isLiveEventOffer())
                    intent.putExtra("isOfferV3", true);
                else
                    intent.putExtra("isOfferV3", astrologer.isOfferV3());
                intent.putExtra("status", astrologer.getStatus());
                if (consultantType == 1) {
                    intent.putExtra("consultant", "astrologer");
                } else {
                    intent.putExtra("consultant", "counsellor");
                }
                startActivity(intent);
            }
            // Logged once per tap, whichever intake screen opened, and only for offer-V3
            // astrologers.
            if (astrologer.isOfferV3()) {
                AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this,
                        "Astrologer_list",astrologer.getName(), "New_offer_List");
                if (!timezone.equalsIgnoreCase("Asia/Calcutta") && !timezone.equalsIgnoreCase("Asia/Kolkata")) {
                    HashMap clevertapData = new HashMap<>();
                    clevertapData.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                    clevertapData.put("Action", "Astrologer_list");
                    clevertapData.put("Label",astrologer.getName());
                    clevertapData.put("User_type", "Foreign");
                    clevertapApi.a("offer_click", clevertapData);
                } else {
                    HashMap clevertapData = new HashMap<>();
                    clevertapData.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                    clevertapData.put("Action", "Astrologer_list");
                    clevertapData.put("Label", astrologer.getName());
                    clevertapData.put("User_type", "Indian");
                    clevertapApi.a("offer_click", clevertapData);
                }
            }
        }
    }

    /**
     * Refreshes the chat next-online time, then always calls showOfflinePopup with the same
     * astrologer. A request is made only when the astrologer already carries a non-blank
     * next-online chat value; otherwise the popup opens straight away with the data as it is.
     */
    private void fetchNextOnlineTimeChat(Astrologer astrologer) {
        Log.e("under", "ja be ja2222");
        Log.e("nexonlinetime", astrologer.getNextOnlineTime());
        if (astrologer.getNextOnlineTimeChat() != null && !astrologer.getNextOnlineTimeChat().trim().isEmpty()) {
            // Blocking loader. Both the response and the error listener hide it before calling
            // showOfflinePopup, so it never stays up once the request settles.
            LoaderUtil.showLoader(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.loading_dialogue));
            // The query uses the userId field, while the id header below comes from prefs, so both
            // must be set for the lookup to match the signed-in user.
            String url = AppConstants.NEXT_ONLINE_TIME_URL + "?userId=" + userId + "&consultantId=" + astrologer.getConsultantId();
            AppUtils.logDebug("url", url);
            Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LoaderUtil.hideLoader();
                    if (!AppConstants.IS_PRODUCTION)
                        Log.e("has order", response);


                    // Stays empty when the response has no usable chat time, and the branch below
                    // reads that as meaning no time.
                    String nextOnlineTimeChat = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            // This pattern gives text such as "Mar 05 07:30 PM" in the user's
                            // zone, and Java falls back to GMT for an unrecognised zone id. For
                            // example, epoch millis 0 formatted in GMT reads "Jan 01 12:00 AM".
                            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
                            sdf.setTimeZone(TimeZone.getTimeZone(timezone));
                            if (object.has("nextOnlineTimeChat") && !object.isNull("nextOnlineTimeChat"))
                                nextOnlineTimeChat = sdf.format(new Date((object.getLong("nextOnlineTimeChat"))));
                            int waitlistWaitTime = 0;

                            // Defaults to 0 when the key is absent or null, and is stored only
                            // when a time was found.
                            if (object.has("waitlistWaitTime") && !object.isNull("waitlistWaitTime"))
                                waitlistWaitTime = object.getInt("waitlistWaitTime");

                            // No time: the chat value is cleared to null and the display text
                            // blanked, so the popup shows no next-online line.
                            if (nextOnlineTimeChat.isEmpty()) {
                                astrologer.setNextOnlineTimeChat(null);
                                astrologer.setNextOnlineText("");
                            } else {
                                // The same key is read again as a long so that the raw millis
                                // travel with the formatted text.
                                astrologer.setNextOnlineText(nextOnlineTimeChat);
                                astrologer.setNextOnlineTimeMillis(object.getLong("nextOnlineTimeChat"));
                                astrologer.setWaitlistWaitTime(waitlistWaitTime);
                            }
                            showOfflinePopup(astrologer);
                        } else {
                            // A non-"success" status clears the chat value but leaves any earlier
                            // display text as it was.
                            astrologer.setNextOnlineTimeChat(null);
                            showOfflinePopup(astrologer);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        astrologer.setNextOnlineTimeChat(null);
                        showOfflinePopup(astrologer);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached on a network failure or a timeout after the retry, and handled the
                    // same way as a parse error.
                    LoaderUtil.hideLoader();
                    astrologer.setNextOnlineTimeChat(null);
                    showOfflinePopup(astrologer);

                }
            }) {
                @Override
                public Map getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                    headers.put("id", "" + prefs.getLong("id", -1));
                    return headers;
                }
            };
            // The first timeout is 6000 ms with one retry. With multiplier 1.0, Volley grows the
            // timeout by its own size for the retry (6000 + 6000 = 12000 ms), so the error
            // listener can fire about 18 s after sending.
            request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(request);
        } else {
            // No stored chat time means there is nothing to refresh, so the popup opens directly.
            showOfflinePopup(astrologer);
        }
    }

    /**
     * Shows a confirmation popup that can only be closed through its two buttons. Both buttons set
     * "is_show_greentck_popup" to false in prefs, and only the confirm button then passes all
     * arguments unchanged to startConsultation.
     */
    public void showGreenTickPopup(Astrologer astrologer, boolean isWaitListJoined, Boolean isToShowPlaces, Boolean atLocationApi, boolean isCall) {
        final Dialog greenTickDialog = new Dialog(FreeChatAstrologerlistActivity.this);
        greenTickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        greenTickDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        greenTickDialog.setContentView(R.layout.green_tick_alertpopup);
        Window window = greenTickDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind window flag so the screen behind is not blurred; the dialog's
        // normal dim is left alone.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        // Back presses and outside taps are ignored, so the user must pick one of the two buttons.
        greenTickDialog.setCancelable(false);
        greenTickDialog.setCanceledOnTouchOutside(false);
        greenTickDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView btncallnow = (TextView) greenTickDialog.findViewById(R.id.ok_btn);
        TextView btnCancel = (TextView) greenTickDialog.findViewById(R.id.ok_cancel);
        btncallnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before startConsultation runs, so the popup is already gone if that
                // call opens another screen or dialog.
                greenTickDialog.dismiss();
                prefs.edit().putBoolean("is_show_greentck_popup", false).apply();
                startConsultation(astrologer,isWaitListJoined,isToShowPlaces,atLocationApi,isCall);

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory preference at once and writes to disk in the
                // background, so a check right after this sees false.
                prefs.edit().putBoolean("is_show_greentck_popup", false).apply();
                greenTickDialog.dismiss();
            }
        });

        greenTickDialog.show();
    }

    /**
     * Refreshes the next-online time for a voice call (isCall true) or a video call (false), then
     * always calls continueCallFlow(astrologer, isCall) exactly once. The request is sent only
     * when the matching call or video-call value on the astrologer is non-blank.
     */
    private void fetchNextOnlineTimeCall(Astrologer astrologer, boolean isCall) {
        if (isCall) {
            if (astrologer.getNextOnlineTimeCall() != null && !astrologer.getNextOnlineTimeCall().trim().isEmpty()) {
                LoaderUtil.showLoader(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.loading_dialogue));
                // Both modes use the same endpoint and query; the mode only changes which
                // astrologer field decides whether to send the request.
                String url = AppConstants.NEXT_ONLINE_TIME_URL + "?userId=" + userId + "&consultantId=" + astrologer.getConsultantId();
                AppUtils.logDebug("url", url);
                Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hideLoader();
                        Log.e("has order", response);
                        String nextOnlineTimeCall = "";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                // Same pattern and zone handling as the chat lookup; the formatted
                                // text is used here only to tell whether a time came back.
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
                                sdf.setTimeZone(TimeZone.getTimeZone(timezone));
                                if (object.has("nextOnlineTimeCall") && !object.isNull("nextOnlineTimeCall"))
                                    nextOnlineTimeCall = sdf.format(new Date((object.getLong("nextOnlineTimeCall"))));

                                int waitlistWaitTime = 0;

                                if (object.has("waitlistWaitTime") && !object.isNull("waitlistWaitTime"))
                                    waitlistWaitTime = object.getInt("waitlistWaitTime");

                                // For a voice call the display text is left empty even when a time
                                // is found; only the millis and the wait time are stored for
                                // continueCallFlow.
                                if (nextOnlineTimeCall.isEmpty()) {
                                    // No time: the call value becomes an empty string and the text
                                    // is blanked.
                                    astrologer.setNextOnlineTimeCall("");
                                    astrologer.setNextOnlineText("");
                                } else {
                                    astrologer.setNextOnlineText("");
                                    astrologer.setNextOnlineTimeMillis(object.getLong("nextOnlineTimeCall"));
                                    astrologer.setWaitlistWaitTime(waitlistWaitTime);
                                }
                                continueCallFlow(astrologer,isCall);
                            } else {
                                // A non-"success" status sets the call value to null and continues
                                // without touching the text.
                                astrologer.setNextOnlineTimeCall(null);
                                continueCallFlow(astrologer,isCall);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or missing keys take the same fallback as a
                            // non-success status, so the call flow always goes on.
                            e.printStackTrace();
                            astrologer.setNextOnlineTimeCall(null);
                            continueCallFlow(astrologer,isCall);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure or timeout: the loader is hidden and the flow continues
                        // with the call value cleared.
                        LoaderUtil.hideLoader();
                        astrologer.setNextOnlineTimeCall(null);
                        continueCallFlow(astrologer,isCall);
                    }
                }) {
                    @Override
                    public Map getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                        headers.put("id", "" + prefs.getLong("id", -1));
                        // Same headers as the chat lookup, read from prefs when the request is
                        // sent.
                        return headers;
                    }
                };
                // Same policy as above: 6000 ms, then a 12000 ms retry, before the error listener
                // runs.
                request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));
                AppController.getInstance().addToRequestQueue(request);
            } else {
                // No stored call time: the display text is blanked so no stale next-online line
                // reaches continueCallFlow.
                astrologer.setNextOnlineText("");
                continueCallFlow(astrologer,isCall);
            }
        } else {
            // Video calls are checked against the video-call value, but the response is read from
            // the same "nextOnlineTimeCall" key and the results go into the call fields.
            if (astrologer.getNextOnlineTimeVideoCall() != null && !astrologer.getNextOnlineTimeVideoCall().trim().isEmpty()) {
                LoaderUtil.showLoader(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.loading_dialogue));
                String url = AppConstants.NEXT_ONLINE_TIME_URL + "?userId=" + userId + "&consultantId=" + astrologer.getConsultantId();
                AppUtils.logDebug("url", url);
                Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hideLoader();
                        Log.e("has order", response);

                        String nextOnlineTimeCall = "";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
                                sdf.setTimeZone(TimeZone.getTimeZone(timezone));
                                if (object.has("nextOnlineTimeCall") && !object.isNull("nextOnlineTimeCall"))
                                    nextOnlineTimeCall = sdf.format(new Date((object.getLong("nextOnlineTimeCall"))));
                                int waitlistWaitTime = 0;

                                if (object.has("waitlistWaitTime") && !object.isNull("waitlistWaitTime"))
                                    waitlistWaitTime = object.getInt("waitlistWaitTime");

                                // No time found: the call value is set to null and the display
                                // text blanked.
                                if (nextOnlineTimeCall.isEmpty()) {
                                    astrologer.setNextOnlineTimeCall(null);
                                    astrologer.setNextOnlineText("");
                                } else {
                                    // In this branch the formatted time is kept as display text,
                                    // together with the millis and the wait time.
                                    astrologer.setNextOnlineText(nextOnlineTimeCall);
                                    astrologer.setNextOnlineTimeMillis(object.getLong("nextOnlineTimeCall"));
                                    astrologer.setWaitlistWaitTime(waitlistWaitTime);
                                }
                                continueCallFlow(astrologer,isCall);
                            } else {
                                astrologer.setNextOnlineTimeCall(null);
                                continueCallFlow(astrologer,isCall);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures clear the call value and still continue the flow,
                            // like a non-success status.
                            astrologer.setNextOnlineTimeCall(null);
                            continueCallFlow(astrologer,isCall);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoaderUtil.hideLoader();
                        // On network error the loader is hidden and the flow goes on without a
                        // refreshed time.
                        astrologer.setNextOnlineTimeCall(null);
                        continueCallFlow(astrologer,isCall);
                    }
                }) {
                    @Override
                    public Map getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                        headers.put("id", "" + prefs.getLong("id", -1));
                        return headers;
                    }
                };
                // Same 6000 ms timeout with one retry as the other lookups.
                request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));
                AppController.getInstance().addToRequestQueue(request);
            } else {
                // No stored video-call time: the flow continues at once, and the existing display
                // text is left unchanged.
                continueCallFlow(astrologer,isCall);
            }
        }
    }
}
