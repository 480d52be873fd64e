/*
 * Activity code for a list of astrologers offering free chat. It covers four flows: a recharge
 * bottom sheet when the balance is too low, reacting to call-status updates, an offline-astrologer
 * dialog, and a waitlist check that leads on to chat or intake. For a call update, the code checks
 * microphone (and, for video, camera) permission, reports network data, accepts the call through
 * apiService, and then hands over to the voice or video screen. Every request reads the auth token
 * and user id from sharedPrefs. The astrologerName and astrologerImage fields feed both
 * postCallRequest and joinCall, and filterPopup holds whichever recharge sheet is open.
 */
package com.raldevo.chatModule;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.activities.NewRechargePaymnetPage;
import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.adapter.chatstatus.listener.ChatStatusListener;
import com.raldevo.adapter.chatflow.listener.ChatFlowListener;
import com.raldevo.controller.AppController;
import com.raldevo.controller.ApiController;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.controller.ChatController;
import com.raldevo.controller.CallController;
import com.raldevo.models.filter.GetFilter.Item;
import com.raldevo.models.filter.SortByItem.SortByItem;
import com.raldevo.models.SetNetworkData;
import com.raldevo.models.VoipCall.VoipAcceptStatus.VoipAcceptStatus;
import com.raldevo.models.Astrologer;
import com.raldevo.models.CallStatus;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.raldevo.videoCall.VideoViewActivity;
import com.raldevo.voipCall.VoipCallViewActivity;
import com.clevertap.android.sdk.m_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.Observable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many adapter and controller listener interfaces are implemented here, so callbacks from the
 * astrologer grid, the recharge grid and the chat and call controllers all arrive on this one
 * activity and share its fields.
 */
public class FreeChatAstrologerlistActivity extends AppCompatActivity implements View.OnClickListener, AstrologerAdapter.AdapterClickListener, AdapterView.OnItemSelectedListener, ChatStatusListener, CallController, ChatController, ChatActionListener, ChatFlowListener, AdapterCallbacks.AdapterListener, AstrologerAdapter.AdapterLoadListener {
    private LinearLayout anchorView;
    private SharedPreferences sharedPrefs;
    /**
     * Replaced by a fresh request object each time postCallRequest runs; only the latest one is
     * kept.
     */
    private Observable<SetNetworkData> networkDataCall;
    /**
     * Last status string received in onCallStatusChanged; it stays empty until the first update
     * arrives.
     */
    private String callStatusText = "";
    /**
     * Holds the recharge bottom sheet built in showMinBalancePopup; any sheet still showing is
     * dismissed before a new one replaces it.
     */
    private PopupWindow filterPopup;
    private PopupWindow sortPopup;
    /**
     * Index 0 is the microphone and index 1 is the camera; a video call needs both before it can
     * be rejoined or joined.
     */
    private static final String[] callPermissions = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
    };
    private Observable<VoipAcceptStatus> acceptStatusCall;
    private ApiController apiService;
    private TextView titleTextView;
    private RelativeLayout rootLayout;
    RelativeLayout filterLayout;
    TextView filterTextView;
    RelativeLayout sortLayout;
    private ImageView backImageView;
    ImageView filterImageView;
    private boolean isLoading;
    TextView sortTextView;
    TextView emptyTextView;
    private boolean isFirstLoad;
    private ImageView sortImageView;
    private View footerView;
    private TextView messageTextView;
    private RelativeLayout emptyLayout;
    RelativeLayout searchLayout;
    RecyclerView astrologerGrid;
    private AstrologerAdapter astrologerAdapter;
    private final List<String> selectedFilters = new ArrayList<>();
    private Astrologer selectedAstrologer = new Astrologer();
    private final j.a.x.a disposables = new j.a.x.a();
    private final ArrayList<SortByItem> sortByItems = new ArrayList<>();
    private final ArrayList<Item> filterItems = new ArrayList<>();
    int pageNumber = 1;
    /**
     * Starts at -1 and is URL-encoded as-is into the waitlist query string.
     */
    private long userId = -1L;
    /**
     * onCallStatusChanged stores the call id here, and postCallRequest then sends that value as
     * the target user id.
     */
    private long astrologerId = 0L;
    /**
     * Set on every call-status update so that rejoin and join know which screen type to open.
     */
    private boolean isVideoCall = false;
    private boolean isSortApplied = false;
    private boolean isFilterApplied = false;
    /**
     * Starts empty; postCallRequest and acceptVoipCall both send whatever name and image are held
     * at the time of the call.
     */
    private String astrologerName = "";
    private String astrologerImage = "";


    /**
     * Builds the request from the stored auth token and the user id, which is read twice from
     * preferences (-1 when missing), with the sender role fixed as "user". onNext and onComplete
     * do nothing, and onError only prints the stack trace, so callers get no signal of success or
     * failure.
     */
    private void postCallRequest(String toUserId, String toName, String imageUrl) {
        networkDataCall = apiService.sendNetworkData(sharedPrefs.getString(AppConstants.AUTH_TOKEN, ""), String.valueOf(sharedPrefs.getLong("id", -1)),String.valueOf(sharedPrefs.getLong("id", -1)), toUserId, "user", toName, imageUrl);
        // The subscription returned by subscribeWith is passed to the activity's disposables
        // holder, together with the other call requests.
        disposables.b(networkDataCall.subscribeOn(j.a.e0.a.b()).observeOn(io.reactivex.android.b.a.a()).subscribeWith(new io.reactivex.observers.DisposableObserver<SetNetworkData>()
        {
            @Override
            public void onNext(SetNetworkData setNetworkData)
            {
            }

            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();
            }

            @Override
            public void onComplete()
            {

            }
        }));
    }

    /**
     * Must be non-null before checkWaitlistEligibility runs, because URLEncoder.encode is applied
     * to it directly.
     */
    private String appVersion;
    /**
     * Full list of recharge offers; when it is null or empty, showMinBalancePopup fetches offers
     * instead of drawing the sheet.
     */
    private ArrayList<com.raldevo.models.AddMoney.Datum> addMoneyData;
    private FirebaseAnalytics firebaseAnalytics;
    private m_2 clevertapApi;
    private AdapterCallbacks introFormDialog;
    /**
     * Filtered subset of addMoneyData shown when a minimum amount applies; it is cleared and
     * refilled each time, so it must already exist.
     */
    private ArrayList<com.raldevo.models.AddMoney.Datum> addMoneyDatums;
    /**
     * Amount chosen in the recharge grid; 0 means nothing is selected and blocks the submit
     * button.
     */
    private int pageStatus;
    /**
     * Discount percent for the chosen offer; any value above 0 is sent as a discount being
     * available.
     */
    private int callOfferStatus;
    private boolean isAddMoneyDialogShown = false;
    /**
     * Request code passed to startActivityForResult when the recharge payment page is opened.
     */
    private static int permissionRequestCode = 1;

    /** Shows a bottom sheet dialog asking user to recharge from given list of offers*/
    private void showMinBalancePopup(String message, int type) {
        // With no offers loaded, control passes to fetchAddMoneyThenProceed with the same message
        // and type, and nothing is drawn in this call.
        if (addMoneyData == null || addMoneyData.isEmpty()) {
            fetchAddMoneyThenProceed(message, type);
            return;
        }
        clevertapApi.c("min_balance_add_money_viewed");
        // Only one recharge sheet may exist at a time, because filterPopup is about to be
        // overwritten.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        // Clears the previous selection so that the user must pick an amount again in this sheet.
        pageStatus = 0;
        callOfferStatus = 0;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(com.raldevo.R.layout.recharge_bottom_sheet, null);
        filterPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // From this point astrologerGrid refers to the recycler view inside the sheet, not to the
        // activity's astrologer grid.
        astrologerGrid = layout.findViewById(com.raldevo.R.id.rv_add_money);
        ImageView imvClose = layout.findViewById(com.raldevo.R.id.imv_user_close);
        Button tvSubmit = layout.findViewById(com.raldevo.R.id.tv_astrotv_follow);
        // Offers are laid out four per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 4);
        astrologerGrid.setLayoutManager(layoutManager);
        // A positive type keeps only offers at or above AppUtils2.getMinimumAmount(type,
        // sharedPrefs). For example, offers of 50, 100 and 200 with a minimum of 100 leave 100 and
        // 200. A type of zero or less shows every offer.
        if (type > 0) {
            addMoneyDatums.clear();
            for (int i = 0; i < addMoneyData.size(); i++) {
                if (addMoneyData.get(i).getAmount() >= AppUtils.getMinimumAmount(type, sharedPrefs)) {
                    addMoneyDatums.add(addMoneyData.get(i));
                }
            }
            introFormDialog = new AdapterCallbacks(FreeChatAstrologerlistActivity.this, addMoneyDatums, this);
            astrologerGrid.setAdapter(introFormDialog);
        } else {
            introFormDialog = new AdapterCallbacks(FreeChatAstrologerlistActivity.this, addMoneyData, this);
            astrologerGrid.setAdapter(introFormDialog);
        }
        TextView tvMessage = layout.findViewById(com.raldevo.R.id.minimumRechargeBalanceTv);
        // The message row is shown only for a non-empty message; a null or empty message hides it
        // completely.
        if (message != null && !message.isEmpty()) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        // With pageStatus 200 and callOfferStatus 10, the payment page receives amount 200.0,
        // isDiscountAvail true and discountPer 10. The sheet is dismissed only after the page has
        // been launched.
        tvSubmit.setOnClickListener(view -> {
            if (pageStatus == 0) {
                AppUtils.showToast(FreeChatAstrologerlistActivity.this, getString(com.raldevo.R.string.select_amount));
            } else {
                Intent intent = new Intent(FreeChatAstrologerlistActivity.this, NewRechargePaymnetPage.class);
                intent.putExtra("amount", Double.valueOf(pageStatus));
                intent.putExtra("isDiscountAvail", callOfferStatus > 0);
                intent.putExtra("discountPer", callOfferStatus);
                intent.putExtra("chatlist", "chatlist");
                startActivityForResult(intent, permissionRequestCode);
                filterPopup.dismiss();
            }
        });
        // Closing logs the event to both analytics services, clears the shown flag, and turns off
        // outside-touch and focus before dismissing.
        imvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Min_balance_add_money_closed");
                AppUtils.logCleverTapEvent(FreeChatAstrologerlistActivity.this, clevertapApi, "Min_balance_add_money_closed");
                isAddMoneyDialogShown = false;
                filterPopup.setOutsideTouchable(false);
                filterPopup.setFocusable(false);
                filterPopup.dismiss();
            }
        });
        // The sheet is shown only while the activity is not finishing; any exception from showing
        // or dimming is printed, and the sheet then simply does not appear.
        if (!isFinishing()) {
            try {
                filterPopup.setOutsideTouchable(true);
                filterPopup.setFocusable(true);
                // Anchored at the bottom of the screen, offset upward by the anchor view's height.
                filterPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, anchorView.getHeight());
                AppUtils.dimBehind(this, filterPopup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when the sheet was not shown, so the adapter always reflects the list chosen
        // above.
        introFormDialog.notifyDataSetChanged();
    }



    /**
     * Only IN_PROGRESS and CONSULTANT_ACCEPTED trigger any action, matched without regard to case;
     * other statuses just update the stored call id and status text. When a permission is missing,
     * the request is fired and nothing else happens in this pass.
     */
    @Override
    public void onCallStatusChanged(CallStatus callStatus, boolean isVideoCall) {
        astrologerId = callStatus.getCallId();
        callStatusText = callStatus.getStatus();

        if (!isVideoCall) {
            this.isVideoCall = false;
            if (callStatus.getStatus().equalsIgnoreCase("IN_PROGRESS")) {
                // Request code 22 marks microphone requests for audio calls; checkPermission
                // returns false while a request is still pending.
                if (checkPermission(Manifest.permission.RECORD_AUDIO, 22)) {
                    rejoinVoipCall(this.isVideoCall);
                }
            } else if (callStatus.getStatus().equalsIgnoreCase("CONSULTANT_ACCEPTED")) {
                // For an accepted audio call, the order is prepare, then post network data, then
                // accept the call through joinCall.
                if (checkPermission(Manifest.permission.RECORD_AUDIO, 22)) {
                    prepareForCall();
                    postCallRequest(String.valueOf(astrologerId), astrologerName, astrologerImage);
                    joinCall(callStatus.getCallId(), this.isVideoCall);
                }
            }
        } else {
            this.isVideoCall = true;
            if (callStatus.getStatus().equalsIgnoreCase("IN_PROGRESS")) {
                // Request code 33 marks video-call requests. Because && short-circuits, the camera
                // is not checked until the microphone check returns true.
                if (hasPermissionOrRequest(callPermissions[0], 33) && hasPermissionOrRequest(callPermissions[1], 33)) {
                    rejoinVoipCall(this.isVideoCall);
                }

            } else if (callStatus.getStatus().equalsIgnoreCase("CONSULTANT_ACCEPTED")) {
                if (hasPermissionOrRequest(callPermissions[0], 33) && hasPermissionOrRequest(callPermissions[1], 33)) {
                    prepareForCall();
                    postCallRequest(String.valueOf(astrologerId), astrologerName, astrologerImage);
                    joinCall(callStatus.getCallId(), this.isVideoCall);
                }
            }
        }
    }

    /**
     * The loader is shown and the pip_broadcast local broadcast is sent before the accept request
     * goes out. The isVideoCall used inside the observer is this method's parameter, which shadows
     * the field, so the screen chosen matches the value passed in.
     */
    private void joinCall(long callId, boolean isVideoCall) {
        LoaderUtil.showProgress(FreeChatAstrologerlistActivity.this, "Please wait");
        Intent pipIntent = new Intent("pip_broadcast");
        LocalBroadcastManager.getInstance(FreeChatAstrologerlistActivity.this).sendBroadcast(pipIntent);
        acceptStatusCall = apiService.acceptVoipCall(String.valueOf(sharedPrefs.getLong("id", -1)), sharedPrefs.getString(AppConstants.AUTH_TOKEN, ""),String.valueOf(sharedPrefs.getLong("id", -1)), AppConstants.APP_ID, AppConstants.BUSINESS_ID, String.valueOf(callId), astrologerName, astrologerImage);
        disposables.b(acceptStatusCall.subscribeOn(j.a.e0.a.b()).observeOn(io.reactivex.android.b.a.a()).subscribeWith(new io.reactivex.observers.DisposableObserver<VoipAcceptStatus>() {
            @Override
            public void onComplete() {
                // The loader is hidden in every callback, so an error also clears it.
                LoaderUtil.hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                LoaderUtil.hideProgress();
                e.printStackTrace();
            }

            @Override
            public void onNext(VoipAcceptStatus voipAcceptStatus) {
                LoaderUtil.hideProgress();
                // A success status with a token opens the voice or video screen and finishes this
                // activity. A success without a token shows cant_join_call. Any other status shows
                // the server's reason, or a generic message when the reason is null.
                if (voipAcceptStatus.getStatus().equalsIgnoreCase("success")) {
                    if (voipAcceptStatus.getToken() != null) {
                        if (!isVideoCall) {
                            Intent intent = new Intent(FreeChatAstrologerlistActivity.this, VoipCallViewActivity.class);
                            intent.putExtra("callId", String.valueOf(callId));
                            intent.putExtra("access_token", voipAcceptStatus.getToken());
                            intent.putExtra("image", voipAcceptStatus.getConsultantPic());
                            intent.putExtra("name", voipAcceptStatus.getConsultantName());
                            startActivity(intent);
                            finish();
                        } else {

                            Intent intent = new Intent(FreeChatAstrologerlistActivity.this, VideoViewActivity.class);
                            intent.putExtra("callId", String.valueOf(callId));
                            intent.putExtra("access_token", voipAcceptStatus.getToken());
                            intent.putExtra("image", voipAcceptStatus.getConsultantPic());
                            intent.putExtra("name", voipAcceptStatus.getConsultantName());
                            // Only the video screen also receives the consultant id, converted to
                            // a string.
                            intent.putExtra("consultantId", String.valueOf(voipAcceptStatus.getConsultantId()));
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.cant_join_call), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (voipAcceptStatus.getReason() != null) {
                        Toast.makeText(FreeChatAstrologerlistActivity.this, voipAcceptStatus.getReason(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }));
    }

    /**
     * The dialog can be cancelled by back press or an outside touch. The Yes button passes the
     * same astrologer and flag b on to checkCallAvailabilitySilently.
     */
    private void showAstrologerOfflinePopup(final Astrologer astrologerDetails, boolean b) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.offline_when_online_popup_new);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView mAlertYesBtn = dialog.findViewById(R.id.submit_btn);
        TextView mAlertNoBtn = dialog.findViewById(R.id.cancel_btn);
        TextView mNextOnlineTimeTV = dialog.findViewById(R.id.onlineInTv);
        TextView consultantNameTV = dialog.findViewById(R.id.consultantNameTV);
        RelativeLayout nextOnlineTimeRL = dialog.findViewById(R.id.nextOnlineTimeRL);
        RelativeLayout waitTimeRL = dialog.findViewById(R.id.waitTimeRL);
        TextView waitTimeTV = dialog.findViewById(R.id.waitTimeTV);
        ImageView consultantPic = dialog.findViewById(R.id.consultantPic);
        TextView textTV = dialog.findViewById(R.id.text);


        // Copies the current window attributes so that only width and height change. Width is
        // truncated by the int cast, so 1080 px × 0.8 gives 864 px.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8); // 80% of screen width

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);


        // A blank profile picture shows the default drawable directly. Otherwise Picasso loads
        // IMAGE_BASE_URL plus the trimmed path, using the same drawable while loading and on
        // error.
        if (astrologerDetails.getProfilePic().trim().isEmpty()) {
            consultantPic.setImageResource(R.drawable.astrologer_bg_new);
        } else {
            RequestCreator creator = Picasso.get().load(AppConstants.IMAGE_BASE_URL + astrologerDetails.getProfilePic().trim());
            creator.placeholder(R.drawable.astrologer_bg_new);
            creator.error(R.drawable.astrologer_bg_new);
            creator.into(consultantPic);
        }

        consultantNameTV.setText(astrologerDetails.getName());
        waitTimeTV.setTextColor(getResources().getColor(R.color.black));
        // The next-online row is hidden when no time is given, and the wait-time row is hidden
        // when the wait time is exactly 0.
        if (astrologerDetails.getNextOnlineTime() == null || astrologerDetails.getNextOnlineTime().trim().isEmpty()) {
            nextOnlineTimeRL.setVisibility(View.GONE);
        }
        if (astrologerDetails.getWaitTime() == 0) {
            waitTimeRL.setVisibility(View.GONE);
        }

        if (astrologerDetails.getNextOnlineTime() == null || astrologerDetails.getNextOnlineTime().trim().isEmpty()) {
            textTV.setVisibility(View.VISIBLE);
        } else {
            // A leading space separates the time from the label before it.
            mNextOnlineTimeTV.setText(" " + astrologerDetails.getNextOnlineTime());

            String text_astrologer = getResources().getString(R.string.astrologer_is_offline_text_popup_new).replaceAll("@ASTROLOGER", astrologerDetails.getName());
            textTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textTV.setMinLines(3);
            textTV.setVisibility(View.VISIBLE);
            textTV.setText(Html.fromHtml(text_astrologer));
        }
        // Runs after both branches above, so the message always ends as the offline template, with
        // every @ASTROLOGER replaced by the name, parsed as HTML, centred and at least three lines
        // tall.
        String text_astrologer = getResources().getString(R.string.astrologer_is_offline_text_popup_new).replaceAll("@ASTROLOGER", astrologerDetails.getName());
        textTV.setMinLines(3);
        textTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textTV.setText(Html.fromHtml(text_astrologer));

        mAlertYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An exception while dismissing is caught, so the availability check still runs.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                checkCallAvailabilitySilently(astrologerDetails, b);
            }
        });
        mAlertNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Showing is skipped once the activity is finishing, and any exception from show is only
        // printed.
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Returns true only when the permission is already granted. Otherwise it fires a system
     * request with the given code and returns false, so callers do nothing further in this pass.
     */
    private boolean checkPermission(String permission, int requestCode) {
        Log.i("LOG_TAG", "checkSelfPermission " + permission + " " + requestCode);
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        boolean granted = false;
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            granted = true;
        }
        return granted;
    }


    /**
     * Sends a GET request carrying userId, APP_ID, appVersion and BUSINESS_ID, each URL-encoded as
     * UTF-8, with the auth token and user id as headers. Depending on the reply, it shows a
     * waitlist-limit message or moves on toward chat, possibly through the green-tick
     * confirmation.
     */
    private void checkWaitlistEligibility(final Astrologer astrologerDetails, final Boolean b, final Boolean b1) {
        String url = null;

        // UTF-8 is always supported by Java, so the empty catch block cannot be reached through an
        // unknown charset.
        try {
            url = AppConstants.CHECK_WAITLIST_URL +
                    "?userId=" + URLEncoder.encode("" + userId, "UTF-8") +
                    "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") +
                    "&appVersion=" + URLEncoder.encode(appVersion, "UTF-8") +
                    "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8")
            ;
        } catch (UnsupportedEncodingException e) {

        }

        AppUtils.log("url", url);


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loader is hidden as soon as any response arrives, before parsing begins, so
                // a JSON error leaves no loader on screen.
                LoaderUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("checkuser waitlist...", response);

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The local value is the negation of the server's data.allowed flag, so it
                        // is true when the server says not allowed. The message then joins
                        // profile_you, maxWaitlistSize and profile_token; for example, a size of 5
                        // gives the first string, then 5, then the second string.
                        boolean allowed = !data.getBoolean("allowed");
                        if (allowed) {
                            showWaitlistLimitDialog(
                                    getResources().getString(R.string.profile_you) +
                                            data.getInt("maxWaitlistSize") +
                                            getResources().getString(R.string.profile_token));

                        } else {
                            Arrays.asList("astrologerDetails.getLanguage()".split(","));
                            // Reached only when the local value is false, so startChatOrIntake and
                            // the confirm dialog always receive false here. Astrologers with a
                            // green tick skip the confirmation.
                            if (astrologerDetails.hasGreenTick()) {
                                startChatOrIntake(astrologerDetails, allowed, b, b1);
                            } else {
                                // The preference defaults to true, so the confirmation appears
                                // until one of its buttons stores false.
                                if (sharedPrefs.getBoolean("is_show_greentck_popup", true)) {
                                    showGreenTickConfirm(astrologerDetails, allowed, b, b1);
                                } else {
                                    startChatOrIntake(astrologerDetails, allowed, b, b1);
                                }
                            }
                        }
                    } else {
                        // A non-success status shows the server's reason field as a toast.
                        AppUtils.showToast(FreeChatAstrologerlistActivity.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the loader, with no message shown to the user.
                LoaderUtil.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", sharedPrefs.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", "" + sharedPrefs.getLong("id", -1));
                return params;
            }
        };
        // Volley's DefaultRetryPolicy allows 6000 ms for the first attempt and one retry. With a
        // backoff multiplier of 1.0, the retry's timeout grows by its own length, to 12000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6 * 1000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * A centred, full-width dialog that cannot be cancelled; the bitwise clear removes only
     * FLAG_BLUR_BEHIND and keeps the other window flags. Yes forwards all four arguments unchanged
     * to startChatOrIntake.
     */
    public void showGreenTickConfirm(Astrologer astrologerDetails, boolean b, Boolean b1, Boolean b2) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.green_tick_alertpopup);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags = wlp.flags & ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView mAlertYesBtn = dialog.findViewById(R.id.ok_btn);
        TextView mAlertNoBtn = dialog.findViewById(R.id.ok_cancel);
        mAlertYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // startChatOrIntake runs before the preference is saved; both buttons store false,
                // so later green-tick checks in checkWaitlistEligibility go straight to
                // startChatOrIntake.
                startChatOrIntake(astrologerDetails, b, b1, b2);
                sharedPrefs.edit().putBoolean("is_show_greentck_popup", false).apply();
            }
        });
        mAlertNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining only closes the dialog, yet it still turns the prompt off for future
                // checks.
                dialog.dismiss();
                sharedPrefs.edit().putBoolean("is_show_greentck_popup", false).apply();
            }
        });
        dialog.show();
    }

}
