/*
 * A screen that lists astrologers for chat, and routes every tap on its header, offer, waitlist,
 * sort, filter, wallet and language controls to the right next screen. The activity is its own
 * click listener and the callback target for its adapters. Most actions that need an account first
 * check the stored user id in prefs and send a signed-out user to phone-number login. Results from
 * the screens it starts come back through onActivityResult, keyed by request code: 2 reloads the
 * astrologer list, and 1 and 10 clear the waitlist or refresh the chat list depending on
 * pendingOrderId. The static callMode and consultantType carry the chat-or-call choice across
 * instances and into the screens this one opens.
 */
/*
 * Shows a list of astrologers for chat, with sorting, server-driven filters and resuming of a
 * pending voice or video call. Picking a sort entry in the spinner logs the choice to Google
 * Analytics, Firebase and CleverTap, clears the shared astrologers list and calls loadAstrologers.
 * Filter groups come from apiService through RxJava. When that stream completes, a locally built
 * "Sort by" group is put in front of them. Permission results decide from callStatusText whether
 * to rejoin a running call or start an accepted one. Lifecycle callbacks and navigateBack cancel
 * the two CountDownTimers, the refresh runnable and the filter popup.
 */
/*
 * Drives the filter and sort bottom-sheet popups for a paged list of astrologers and reloads that
 * list when filters change. showFilterSheet builds a popup over filterData; its apply button turns
 * each group's selected item ids into one Selection per group and sends an ApplyFilter once every
 * group has a selection. resetFilters calls the reset endpoint, puts the paging flags back to the
 * first page, clears the list and reloads it. showSortSheet shows sortItems in a second popup.
 * Both sheets are placed against anchorView and share the list and paging fields declared below.
 */
/*
 * Shows the prompt to resume a chat or call with the selected astrologer after a recharge, and
 * opens the recharge payment screen when an amount is picked. On "yes", the prompt sends users who
 * are not logged in to the login screen. Logged-in users are routed by the astrologer's status and
 * the shared callMode to an order, eligibility or availability check. A separate helper records
 * the current connection type and its signal or bandwidth figures into two string fields.
 */
/*
 * Fetches a list of astrologers from the backend through a Retrofit call, turns each JSON entry
 * into an Astrologer with a fallback for every absent or null field, and shows the result in a
 * RecyclerView through the adapter, with swipe-to-refresh and an empty-state layout.
 * loadAstrologers cancels any request still in flight before it starts a new one, so only the
 * latest response fills the shared astrologers list. The callback appends the parsed entries, and
 * it clears the list first only when a swipe refresh is in progress. prefs, apiService2, adapter,
 * swipeRefresh, progressBar and the layout views must be assigned before loadAstrologers runs,
 * because the callback uses them without null checks.
 */
/*
 * Lets the user pick an astrologer, checks with the server whether a chat may start, and starts it
 * by the auto-debit or the manual route. A failed check ends in a low-balance popup or an error
 * dialog. The screen also rejoins a running voice or video call, reloads the list when a sort
 * option is chosen, and posts filter choices. Every request reads the auth token and the user id
 * from prefs. Each Rx subscription goes into disposables, and results come back on the main thread
 * so they can update views directly. The astrologers list backs the adapter, and a reload must
 * clear it and notify the adapter before new pages are fetched.
 */
/*
 * Runs a screen that lists astrologers and starts calls and chats with them. Sort and filter
 * callbacks change the shared astrologers list and filterData, then reload the list. A call
 * attempt goes through a POST availability check, and its reply leads to one of five outcomes: an
 * offline branch, an auto-debit call, a normal call, a low-balance popup or an error dialog.
 * checkExistingOrder runs first on its path: it either reopens a chat that is in progress or moves
 * on to call eligibility. Every request goes on the shared Volley queue, sends the stored auth
 * token and id as headers, and delivers its callbacks on the main thread, so fields and dialogs
 * are only touched from there.
 */
/*
 * Activity code for a list of astrologers offering free chat. It covers four flows: a recharge
 * bottom sheet when the balance is too low, reacting to call-status updates, an offline-astrologer
 * dialog, and a waitlist check that leads on to chat or intake. For a call update, the code checks
 * microphone (and, for video, camera) permission, reports network data, accepts the call through
 * apiService, and then hands over to the voice or video screen. Every request reads the auth token
 * and user id from sharedPrefs. The networkType and networkStrength fields feed postCallRequest,
 * astrologerName and astrologerImage feed joinCall, and filterPopup holds whichever recharge sheet is open.
 */
/*
 * Turns a tap on an astrologer into a chat or call flow. A live-event offer first goes through a
 * popup, and otherwise the user goes straight to one of two intake screens, chosen by a stored
 * preference. Before the offline popup or the call flow goes on, the next-online time is fetched
 * with a Volley GET, parsed from JSON and written back onto the same Astrologer object, so later
 * steps read it from there. The SharedPreferences instance, the user's timezone and the analytics
 * handles are shared state and must be set before these methods run. Every network path, success
 * or failure, ends in exactly one hand-off (showOfflinePopup or showAstrologerOfflinePopup), with the loader
 * shown before the request and hidden in both listeners.
 */
/*
 * Shows a list of consultants for a free chat or call screen and sends the user from a tapped
 * entry to the right next screen. onAstrologerClick stores the entry, sends logged-out users to
 * the phone login screen, and otherwise picks checkExistingOrder, checkCallEligibility or checkCallAvailability from callMode,
 * the live status and whether a waitlist is already joined. The prepaid popups lead either to
 * checkWaitlistEligibility or to checkWaitlistAllowed. checkWaitlistAllowed asks the server over
 * Volley, then calls showGreenTickPopup or startCallIntake. startCallIntake picks the old or new
 * intake activity from the "is_new_intake" preference, putting a live-event offer dialog in front
 * when one applies. sharedPreferences, userId, appVersion, timezone, fixedSessionId, isBusy and
 * newCategory are shared by these methods, and sharedPreferences is used without a null check, so
 * it must be assigned before any of them runs.
 */
package com.raldevo.chatModule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import com.raldevo.controller.ApiEndPointInterface;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.raldevo.R;
import com.raldevo.activities.AddMoneyActivity;
import com.raldevo.activities.AstrologerListForCallingActivity;
import com.raldevo.activities.CallIntakeFormActivity;
import com.raldevo.activities.UserChatWindowActivity;
import com.raldevo.activities.LanguageListActivity;
import com.raldevo.activities.NewPhoneNumberLogin;
import com.raldevo.activities.intake.IntakeActivity;
import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.adapters.WaitlistAdapter;
import com.raldevo.adapters.chatflow.ChatFlowAdapter;
import com.raldevo.adapters.chatstatus.ChatStatusAdapter;
import com.raldevo.controller.ApiController;
import com.raldevo.controller.CallController;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.controller.ChatController;
import com.raldevo.controller.DividerItemDecoration;
import com.raldevo.customViews.WrapContentLinearLayoutManager;
import com.raldevo.models.AddMoney.AddMoneyModel;
import com.raldevo.models.Astrologer;
import com.raldevo.models.CallStatus;
import com.raldevo.models.filter.ApplyFilterRequest.ApplyFilter;
import com.raldevo.models.filter.ApplyFilterRequest.Selection;
import com.raldevo.models.filter.GetFilter.Datum;
import com.raldevo.models.filter.GetFilter.Filter;
import com.raldevo.models.filter.GetFilter.Item;
import com.raldevo.models.filter.SortByItem.SortByItem;
import com.raldevo.models.SetNetworkData;
import com.raldevo.models.VoipCall.VoipAcceptStatus.VoipAcceptStatus;
import com.raldevo.models.VoipCall.VoipRejoin.VoipRejoinStatus;
import com.raldevo.models.common.data.ResponseData;
import com.raldevo.astrologerSearch.CallingAstrologerSerach;
import com.raldevo.astrologerSearch.ChatAstrologerSearch;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import okhttp3.ResponseBody;
import retrofit2.Call;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.activities.MainActivity;
import com.raldevo.adapter.filter.FilterAdapter;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.net.URLEncoder;
import java.util.Map;
import org.json.JSONObject;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.raldevo.utils.LoaderUtil;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import com.raldevo.activities.NewRechargePaymnetPage;
import com.raldevo.adapter.chatstatus.listener.ChatStatusListener;
import com.raldevo.adapter.chatflow.listener.ChatFlowListener;
import com.raldevo.utils.CurrencyUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import android.text.TextUtils;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import retrofit2.Callback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.volley.AuthFailureError;
import com.raldevo.adapter.CategoryAdapter;
import com.raldevo.models.filter.apply.ApplyFilterResponse;
import com.raldevo.videoCall.VideoViewActivity;
import com.raldevo.voipCall.VoipCallViewActivity;
import com.google.gson.Gson;
import android.text.Html;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.widget.Button;
import androidx.recyclerview.widget.GridLayoutManager;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import com.raldevo.adapter.sort.SortAdapter;

/**
 * Implements many listener and controller interfaces so one object can receive view clicks,
 * spinner selections and adapter callbacks; for example, the waitlist adapter built in onClick is
 * handed this activity twice, as its listener arguments.
 */
/**
 * Acts as listener for its own adapters, spinner, filter and call callbacks, so every list, timer
 * and call field below is shared state touched from those callbacks.
 */
/**
 * Implements many listener and controller interfaces so that the list adapter, the filter and sort
 * adapters and the chat and call controllers can all call back into this one activity.
 */
/**
 * The activity itself implements every adapter, chat, call and filter listener interface listed
 * here, so those collaborators report back to this one instance.
 */
/**
 * The activity implements the adapter, filter, call and chat callback interfaces itself, so
 * callbacks such as setItemSelected and onCallResponse run on this instance and act directly on
 * its fields.
 */
/**
 * Many adapter and controller listener interfaces are implemented here, so callbacks from the
 * astrologer grid, the recharge grid and the chat and call controllers all arrive on this one
 * activity and share its fields.
 */
// Part of the free-chat astrologer list screen: it starts chat or call flows for an
// astrologer, shows the green-tick and live-offer popups, and looks up next-online times.
public class FreeChatAstrologerlistActivity extends ChatAstrologerlistActivity
        implements View.OnClickListener, AstrologerAdapter.AdapterClickListener, AdapterView.OnItemSelectedListener,
        ChatStatusListener, CallController, ChatController, ChatActionListener,
        ChatFlowListener, AdapterCallbacks.AdapterListener, AstrologerAdapter.AdapterLoadListener,
        FilterAdapter.FilterListener, SortAdapter.SortListener {
    /**
     * Static and starting at CHAT_MODE. In onClick it decides whether global search is tagged
     * "calllist" or "chatList" and whether the offer button opens a chat or a call intake flow.
     */
    public static int callMode = AppConstants.CHAT_MODE;

    private RecyclerView astrologerRecycler;
    private String pageTitle;
    private LinearLayout offerLayout;
    private RelativeLayout toolbarLayout;
    private LinearLayout sortFilterLayout;
    private View dividerView;
    private int totalItemCount;
    private RelativeLayout noDataLayout;
    private TextView walletText;
    private LinearLayout dotsLayout;
    private FirebaseAnalytics firebaseAnalytics;
    private TextView offerTitleText;
    private CleverTapAPI cleverTapApi;
    private TextView offerSubtitleText;
    private RelativeLayout walletLayout;
    private LinearLayout categoryLayout;
    private RelativeLayout searchLayout;
    private TextView categoryText;
    private WrapContentLinearLayoutManager layoutManager;
    private CountDownTimer offerTimer;
    private TextView timerText;
    private int visibleItemCount;
    private CountDownTimer waitlistTimer;
    private TextView waitlistText;
    private Observable<VoipRejoinStatus> rejoinStatusCall;
    private TextView queueText;
    private ProgressBar progressBar;
    private Observable<VoipAcceptStatus> acceptStatusCall;
    private LinearLayout languageLayout;
    private ImageView bannerImage;
    private RecyclerView categoryRecycler;
    private TextView titleText;
    private ImageView offerImage;
    private TextView subtitleText;
    private WaitlistAdapter waitlistAdapter;
    private PopupWindow sortPopup;
    private RecyclerView filterParentRecycler;
    private RecyclerView filterChildRecycler;
    private RecyclerView sortRecycler;
    private ApiController apiController;
    private boolean isLastPage;
    private AdapterCallbacks callbacksAdapter;
    private ApiController chatApiController;
    private Observable<AddMoneyModel> addMoneyCall;
    private ChatStatusAdapter chatStatusAdapter;
    private Observable<Filter> filterCall;
    private ChatFlowAdapter chatFlowAdapter;
    private Call<ResponseBody> webServiceStatusCall;
    private int pastVisibleItems;
    private Observable<Filter> sortCall;
    private RecyclerView rechargeRecycler;
    private RelativeLayout filterLayout;
    private RelativeLayout rechargeLayout;
    private RelativeLayout sortLayout;
    private CategoryAdapter categoryAdapter;
    private Activity activity;
    private ApplyFilter appliedFilter;
    private CardView offerCard;
    private TextView filterCountText;
    private RelativeLayout pagerLayout;
    private TextView languageText;
    private ViewPager viewPager;
    private TextView noDataText;
    private RelativeLayout poLayout;
    private TextView offerPriceText;
    private TextView poTitleText;
    private TextView offerDescText;
    private TextView balanceText;
    RelativeLayout singleTipsLayout;
    private TextView nameText;
    TextView tipsTitleText;
    private TextView statusText;
    TextView tipsText;
    private TextView emptyText;
    private RelativeLayout callTabLayout;
    RelativeLayout fiveMinTipsLayout;
    private ImageView filterIcon;
    private RelativeLayout chatTabLayout;
    ImageView tipsCrossIcon;
    private Spinner sortSpinner;
    private ImageView poImage;
    ImageView singleTipsCrossIcon;
    private TextView poSubtitleText;
    TextView singleTipsTitleText;
    private boolean isScrolling;
    private ProgressBar bottomProgressBar;
    private View poDivider;
    TextView singleTipsText;
    private boolean isOfferChat;
    private RelativeLayout waitlistLayout;
    private ImageView searchIcon;
    private ImageView waitlistArrowIcon;
    private TextView poPriceText;
    CardView tipsCard;
    private ImageView messageIcon;
    private RecyclerView waitlistRecycler;
    private ImageView walletIcon;
    CardView singleTipsCard;
    private RelativeLayout addMoneyLayout;
    private View shadowView;
    private TextView walletBalanceText;
    RelativeLayout tipsLayout;
    private RelativeLayout messageLayout;
    RelativeLayout singleTipsContainer;
    private ImageView sortIcon;
    TextView offerLabelText;
    private ImageView languageIcon;
    RecyclerView suggestionRecycler;
    private RelativeLayout shimmerLayout;
    private AstrologerAdapter astrologerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by every WaitlistAdapter built in the collapse toggle and cleared in place from
     * onActivityResult, so the adapters and the results logic always work on the same list object.
     */
    private final ArrayList<CallStatus> waitlistItems = new ArrayList<>();
    private final ArrayList<SortByItem> sortItems = new ArrayList<>();
    private final ArrayList<Item> filterItems = new ArrayList<>();
    private String androidId = "";
    private int appliedCount = 0;
    private String searchQuery = "";
    private String selectedFilterName = "";
    private String categoryNames = "";
    private String sortKey = "";
    private String genderNames = "";
    private String countryNames = "";
    private String filterKey = "";
    private String languageFilter = "";
    /**
     * -1 means no order is pending. onActivityResult checks this sentinel for request codes 1 and
     * 10, and the add-money button resets it just before starting AddMoneyActivity.
     */
    private long pendingOrderId = -1L;
    private boolean fromBack = false;
    private boolean isCallActive = false;
    private String astrologerImage = "";
    private ImageView[] starIcons;

    /**
     * Sets defaults that the field declarations leave open: PO and offer flags off, empty
     * add-money lists, an empty star array and fixedSessionId of -1 as a "none" marker.
     */
    public FreeChatAstrologerlistActivity() {
        new ArrayList<>();
        fromPoFlag = false;
        pageStatus = 0;
        callOfferStatus = 0;
        addMoneyData = new ArrayList<>();
        addMoneyDatums = new ArrayList<>();
        starIcons = new ImageView[0];
        // Default category "all"; on the new-intake path of the offer button it is passed to
        // IntakeActivity as the "newCategory" extra.
        newCategory = "all";
        new ArrayList<>();
        fixedSessionId = -1L;
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Sets up what the methods below use: the "userdetail" prefs under their four names, the user
     * id, time zone and app version, the Retrofit service, the analytics handles, the views and the
     * list adapter; then loads the first page of astrologers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_chat_astrologer_list);
        prefs = preferences = sharedPrefs = sharedPreferences = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        userId = prefs.getLong("id", -1);
        pendingOrderId = getIntent().getLongExtra("id", -1);
        timezone = prefs.getString("user_time_zone", "");
        appVersion = AppUtils.getAppVersion(this);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        activity = this;
        apiService = apiService2 = ApiEndPointInterface.retrofit.create(ApiController.class);
        gaTracker = AppController.getDefaultTracker();
        firebaseAnalytics = mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        cleverTapApi = clevertapApi = CleverTapAPI.getDefaultInstance(this);

        anchorView = findViewById(R.id.anchor_ll);
        errorLayout = findViewById(R.id.error_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout2 = findViewById(R.id.empty_layout2);
        emptyLayout3 = findViewById(R.id.empty_layout3);
        emptyStateText = findViewById(R.id.empty_state_text);
        filterBar = findViewById(R.id.filter_bar);
        headerText = findViewById(R.id.header_text);
        filterCard = findViewById(R.id.filter_card);
        singleTipsLayout = findViewById(R.id.single_tips_rl);
        fiveMinTipsLayout = findViewById(R.id.five_min_tips_rl);
        waitlistArrowIcon = findViewById(R.id.waitlist_arrow);
        waitlistRecycler = findViewById(R.id.waitlist_recycler);
        progressBar = findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        astrologerList = findViewById(R.id.recycler_view);
        for (int id : new int[]{R.id.free_Rl, R.id.message_iv, R.id.btn_call, R.id.add_moneybtn, R.id.notification_iv,
                R.id.tv_sort, R.id.filter_iv, R.id.filter_ivNew, R.id.add_filter_card_rl, R.id.tv_filter, R.id.chatNowBtnPO,
                R.id.sigle_tips_cross, R.id.tips_cross, R.id.collapseActionView, R.id.wallet_rl_tool, R.id.add_language_rl})
            findViewById(id).setOnClickListener(this);

        adapter = new AstrologerAdapter(this, astrologers, this);
        astrologerList.setLayoutManager(new LinearLayoutManager(this));
        astrologerList.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this::loadAstrologers);
        loadAstrologers();
    }

    // Shrinks the view to zero height, then hides it.
    public static void collapse(final View v) {
        // The starting height is read once, before the animation runs. Each frame works from this
        // fixed value rather than the view's current height, so the shrink stays linear. The view
        // must already be measured, or this reads 0.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is set to GONE instead of being left at height 0,
                // which takes it out of layout completely.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Height falls in proportion to elapsed fraction: with initialHeight 300 px
                    // and interpolatedTime 0.5, the height is 300 - 150 = 150 px. The
                    // requestLayout call makes the new height take effect on this frame.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            // Tells the framework the animation changes the view's bounds, so the parent is laid
            // out again while it runs.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is 3 ms per density-independent pixel of height. For example, 300 px at density
        // 2.0 gives 150 dp, and so 450 ms. The division is truncated to int before the multiply,
        // so 301 px at density 2.0 also gives 450 ms. A view of zero height gets a zero duration.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 3);
        v.startAnimation(a);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The list is emptied before loadAstrologers runs, so the reload starts from nothing
            // and does not add onto the old entries.
            astrologers.clear();
            loadAstrologers();
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // With an order pending, only the waitlist is cleared and the chat list is not
            // refreshed. The refresh runs only when pendingOrderId is still the -1 sentinel.
            if (pendingOrderId != -1) {
                waitlistItems.clear();
            }else
            {
                reloadList();
            }
        }
        // The add-money button resets pendingOrderId to -1 before it starts this request, so its
        // result clears nothing here unless pendingOrderId is set again in the meantime. The
        // wallet button also uses code 10 but does not reset the id.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (pendingOrderId != -1) {
                waitlistItems.clear();
            }
        }
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onClick(View v) {
        // Shared by the special-offer and search cases; other cases build their own intents.
        Intent intent;
        switch (v.getId()) {
            // Logs the tap to both Firebase and CleverTap, then opens a new instance of this same
            // activity with fromMain set to "chatOffer". The current instance stays on the back
            // stack.
            case R.id.free_Rl:
                AppUtils.logFirebaseScreenEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Chat Astrologer List", "Special Offer click");

                HashMap<String, Object> properties = new HashMap<>();
                properties.put("from", "Chat Astrologer List");
                cleverTapApi.pushEvent("Special Offer click", properties);
                intent = new Intent(this, FreeChatAstrologerlistActivity.class);
                intent.putExtra("fromMain", "chatOffer");
                startActivity(intent);
                break;

            case R.id.message_iv:
                // A stored id of -1 means no user is signed in, so the user goes to phone-number
                // login instead. The same check guards add money, sort and filter.
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, NewPhoneNumberLogin.class));
                } else {
                    startActivity(new Intent(this, UserChatWindowActivity.class));
                }
                break;

            case R.id.btn_call:
                AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Call_list_tab_switch");
                AppUtils.logCleverTapEvent(FreeChatAstrologerlistActivity.this, cleverTapApi, "Call_list_tab_switch");
                // Both branches open the call list, pass on the "navigation" extra if it is
                // present, and finish this screen. They differ only in that a busy state sends
                // fromMain "chatOffer", while otherwise consultantType is forwarded and the
                // no-animation flag is set.
                if (isBusy) {
                    Intent callSectionIntent = new Intent(this, AstrologerListForCallingActivity.class);
                    callSectionIntent.putExtra("fromMain", "chatOffer");
                    if (getIntent().hasExtra("navigation")) {
                        callSectionIntent.putExtra("navigation", "navigation");
                    }
                    startActivity(callSectionIntent);
                    // This screen is finished, so back from the call list does not return to it.
                    // The call to overridePendingTransition(0, 0) removes the transition, so the
                    // switch looks like a tab change.
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent callSectionIntent = new Intent(this, AstrologerListForCallingActivity.class);
                    callSectionIntent.putExtra("consultantType", consultantType);
                    if (getIntent().hasExtra("navigation")) {
                        callSectionIntent.putExtra("navigation", "navigation");
                    }
                    callSectionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(callSectionIntent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;

            case R.id.add_moneybtn:
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, NewPhoneNumberLogin.class));
                } else {
                    // Clears the pending order before opening AddMoneyActivity, so its code-10
                    // result does not clear the waitlist.
                    pendingOrderId = -1;
                    Intent intent1 = new Intent(this, AddMoneyActivity.class);
                    intent1.putExtra("from", "chatlist");
                    startActivityForResult(intent1, 10);
                }
                break;
            // This view id opens the astrologer search of the call or chat list, not notifications.
            // The "from" extra tells search whether it came from the call list or the chat list.
            case R.id.notification_iv:
                AppUtils.logCleverTapEvent(FreeChatAstrologerlistActivity.this, cleverTapApi, "ChatList_global_search_click");
                AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "ChatList_global_search_click");
                intent = new Intent(this, callMode == AppConstants.CALL_MODE ? CallingAstrologerSerach.class : ChatAstrologerSearch.class);
                intent.putExtra("isWaitList", isWaitList);
                if(callMode==AppConstants.CALL_MODE)
                {
                    intent.putExtra("from", "calllist");
                }else
                {
                    intent.putExtra("from", "chatList");
                }
                startActivity(intent);
                break;

            // Both tv_sort and filter_iv open the sort sheet; the filter sheet is reached through
            // filter_ivNew, add_filter_card_rl and tv_filter.
            case R.id.tv_sort:
            case R.id.filter_iv:
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, NewPhoneNumberLogin.class));
                } else {
                    showSortSheet();
                }
                break;
            case R.id.filter_ivNew:
            case R.id.add_filter_card_rl:
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, NewPhoneNumberLogin.class));
                } else {
                    showFilterSheet();
                }
                break;

            case R.id.tv_filter:
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, NewPhoneNumberLogin.class));
                } else {
                    showFilterSheet();
                }
                break;

            // The offer button logs Suggest_PO_click in both paths, then branches on the
            // "is_new_intake" pref, which defaults to false. The older flow picks
            // ChatIntakeFormActivity or CallIntakeFormActivity by callMode, and only the chat form
            // gets the fixed category "Free_screen". The newer flow always opens IntakeActivity,
            // uses isChatIntake to carry the mode, and forwards newCategory.
            case R.id.chatNowBtnPO:
                if (!prefs.getBoolean("is_new_intake", false)) {
                    cleverTapApi.pushEvent("Suggest_PO_click");
                    if (callMode== AppConstants.CHAT_MODE){
                        Intent intentForm = new Intent(FreeChatAstrologerlistActivity.this, ChatIntakeFormActivity.class);
                        intentForm.putExtra("fromPo", true);
                        intentForm.putExtra("isOfferV3", true);
                        intentForm.putExtra("newCategory", "Free_screen");
                        startActivity(intentForm);
                    }else
                    {
                        Intent intentForm = new Intent(FreeChatAstrologerlistActivity.this, CallIntakeFormActivity.class);
                        intentForm.putExtra("fromPo", true);
                        intentForm.putExtra("isOfferV3", true);
                        startActivity(intentForm);
                    }
                } else {
                    cleverTapApi.pushEvent("Suggest_PO_click");
                    if (callMode == AppConstants.CHAT_MODE) {
                        Intent intentForm = new Intent(FreeChatAstrologerlistActivity.this, IntakeActivity.class);
                        intentForm.putExtra("isChatIntake", true);
                        intentForm.putExtra("fromPo", true);
                        intentForm.putExtra("isOfferV3", true);
                        intentForm.putExtra("newCategory", newCategory);
                        startActivity(intentForm);

                    } else {
                        Intent intentForm = new Intent(FreeChatAstrologerlistActivity.this, IntakeActivity.class);
                        intentForm.putExtra("isChatIntake", false);
                        intentForm.putExtra("fromPo", true);
                        intentForm.putExtra("isOfferV3", true);
                        intentForm.putExtra("newCategory", newCategory);
                        startActivity(intentForm);
                    }
                }
                break;
            // Hides the single-waitlist tip and writes false under its pref key, so other code
            // reading that key sees it as dismissed.
            case R.id.sigle_tips_cross:
                singleTipsLayout.setVisibility(View.GONE);

                prefs.edit().putBoolean("is_remove_single_waitlist_tips", false).apply();
                break;
            // Same as the single tip, for the five-minute tip and its "five_min_tips" key.
            case R.id.tips_cross:
                fiveMinTipsLayout.setVisibility(View.GONE);

                prefs.edit().putBoolean("five_min_tips", false).apply();
                break;
            case R.id.collapseActionView:
                // Flips the stored "waitlistshowHIde" flag and the arrow icon. Both branches then
                // rebuild the waitlist adapter in the same way over the shared waitlistItems list,
                // with a fresh vertical layout manager.
                if(prefs.getBoolean("waitlistshowHIde",false) == true) {
                    prefs.edit().putBoolean("waitlistshowHIde",false).apply();
                    waitlistArrowIcon.setImageResource(R.drawable.arrow_down_navigation_new);
                    Drawable dividerDrawable = getResources().getDrawable(R.drawable.recycler_div_black);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, dividerDrawable, 0);
                    if (waitlistRecycler.getItemDecorationCount() == 0)
                        waitlistRecycler.addItemDecoration(dividerItemDecoration);
                    waitlistAdapter = new WaitlistAdapter(this, waitlistItems, this,false,this,"fromChat");
                    waitlistRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    waitlistRecycler.setAdapter(waitlistAdapter);
                }else
                {
                    prefs.edit().putBoolean("waitlistshowHIde",true).apply();
                    waitlistArrowIcon.setImageResource(R.drawable.arrow_up_navigation_new);
                    Drawable dividerDrawable = getResources().getDrawable(R.drawable.recycler_div_black);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, dividerDrawable, 0);
                    if (waitlistRecycler.getItemDecorationCount() == 0)
                        waitlistRecycler.addItemDecoration(dividerItemDecoration);
                    waitlistAdapter = new WaitlistAdapter(this, waitlistItems, this,false,this,"fromChat");
                    waitlistRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    waitlistRecycler.setAdapter(waitlistAdapter);
                }

                break;
            // Unlike the add-money button, this opens AddMoneyActivity with no sign-in check and
            // without resetting pendingOrderId. It still uses request code 10, so its result may
            // clear the waitlist.
            case R.id.wallet_rl_tool:
                Intent walletIntent= new Intent(this, AddMoneyActivity.class);
                walletIntent.putExtra("from", "main");
                startActivityForResult(walletIntent, 10);
                break;
            // Starts the language picker with "from" set to 2. Request code 2 makes
            // onActivityResult clear and reload the astrologer list when a choice is confirmed.
            case R.id.add_language_rl:
                Intent langIntent = new Intent(this, LanguageListActivity.class);
                langIntent.putExtra("from", 2);
                startActivityForResult(langIntent, 2);
                break;
            // Clicks on views without a case here are ignored.
            default:
                break;
        }
    }
    TextView sortText;
    CardView sortCard, addFilterCard;
    private RecyclerView astrologerRecycler2;
    private ProgressBar loaderBar;
    private AstrologerAdapter adapter;
    /**
     * Holds the filter subscription made in loadFilters.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private CleverTapAPI clevertapApi;
    private TextView messageText;
    /**
     * Both timers are cancelled and set to null in onDestroy and navigateBack, so the null checks
     * there make repeated cancellation harmless.
     */
    private CountDownTimer acceptTimer, chatTimer;
    /**
     * Removed from handler in onStop so it cannot fire while the activity is not visible.
     */
    Runnable refreshRunnable;
    /**
     * navigateBack treats a value of 2 as a reason to open MainActivity instead of only finishing.
     */
    int pageNumber = 1;
    private SharedPreferences preferences;
    private ApiController apiService;
    /**
     * Replaced wholesale by server data in loadFilters, then buildFilterItems inserts the sort
     * group at index 0 of whatever list is held here.
     */
    private ArrayList<Datum> filterData = new ArrayList<>();
    private ImageView arrowIcon;
    private RecyclerView childFilterList;
    /**
     * Keeps the Observable returned by apiService.getFilters; the subscription itself lives in
     * disposables.
     */
    private Observable<Filter> filtersCall;
    private Tracker gaTracker;
    /**
     * Together with isVideoCall, callStatusText, astrologerName and astrologerImage, this
     * describes the call that onRequestPermissionsResult resumes or starts once permissions are
     * granted.
     */
    private long astrologerId = 0L;
    /**
     * When true, navigateBack opens MainActivity with FLAG_ACTIVITY_SINGLE_TOP before finishing.
     */
    private boolean fromPoFlag;
    private CardView headerCard;
    private View emptyView;

    @Override
    protected void onDestroy() {
        Log.e("rechargeeeee", "destory");
        // Cancelling here stops a running countdown from calling back into a destroyed activity;
        // nulling lets navigateBack skip it.
        if (chatTimer != null) {
            chatTimer.cancel();
            chatTimer = null;
        }
        if (acceptTimer != null) {
            acceptTimer.cancel();
            acceptTimer = null;
        }
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // getChildAt(0) may be null or not a TextView, so any failure is caught and only logged,
        // and the reload below still runs.
        try {
            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.link));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Positions 1 to 6 each send one event to three analytics services and then reload with
        // sort id position + 1; position 0 and any other value only recolour the text. For
        // example, position 3 sends "Orders high to low" with the CleverTap property "Order".
        if (position >= 1 && position <= 6) pageState = position + 1;
        if (position == 1) {
            AppUtils.trackGaEvent(this, "Experiene high to low", "Chat Sort Expert");
            AppUtils.trackFirebaseEvent(firebaseAnalytics, this, "Experiene high to low", "Chat_Sort_Expert");
            AppUtils.trackCleverTapEvent(clevertapApi, this, "Experiene high to low", "Chat_Sort_Expert", "Experience");
            // Clearing before notifyDataSetChanged empties the visible list at once, so the new
            // sort order is shown from an empty list rather than appended.
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
        }

        if (position == 2) {
            AppUtils.trackGaEvent(this, "Experiene low to high", "Chat Sort Expert");
            AppUtils.trackFirebaseEvent(firebaseAnalytics, this, "Experiene low to high", "Chat_Sort_Expert");
            AppUtils.trackCleverTapEvent(clevertapApi, this, "Experiene low to high", "Chat_Sort_Expert", "Experience");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
        }

        if (position == 3) {
            AppUtils.trackGaEvent(this, "Orders high to low", "Chat Sort Expert");
            AppUtils.trackFirebaseEvent(firebaseAnalytics, this, "Orders high to low", "Chat_Sort_Expert");
            AppUtils.trackCleverTapEvent(clevertapApi, this, "Orders high to low", "Chat_Sort_Expert", "Order");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
        }

        if (position == 4) {
            AppUtils.trackGaEvent(this, "Orders low to high", "Chat Sort Expert");
            AppUtils.trackFirebaseEvent(firebaseAnalytics, this, "Orders low to high", "Chat_Sort_Expert");
            AppUtils.trackCleverTapEvent(clevertapApi, this, "Orders low to high", "Chat_Sort_Expert", "Order");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
        }

        if (position == 5) {
            AppUtils.trackGaEvent(this, "Price high to low", "Chat Sort Expert");
            AppUtils.trackFirebaseEvent(firebaseAnalytics, this, "Price high to low", "Chat_Sort_Expert");
            AppUtils.trackCleverTapEvent(clevertapApi, this, "Price high to low", "Chat_Sort_Expert", "Price");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
        }
        if (position == 6) {
            AppUtils.trackGaEvent(this, "Price low to high", "Chat Sort Expert");
            AppUtils.trackFirebaseEvent(firebaseAnalytics, this, "Price low to high", "Chat_Sort_Expert");
            AppUtils.trackCleverTapEvent(clevertapApi, this, "Price low to high", "Chat_Sort_Expert", "Price");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 22 every permission is judged on its own: a permission whose rationale
        // should still be shown is only logged, a granted one resumes the call, and a denied one
        // with no rationale shows the settings dialog.
        if (requestCode == 22) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Log.e("denied", permission);
                } else {
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        Log.e("allowed", permission);
                        // IN_PROGRESS means a call is already running and only needs rejoining;
                        // CONSULTANT_ACCEPTED first prepares state and posts the call request,
                        // then joins.
                        if (callStatusText.equalsIgnoreCase("IN_PROGRESS")) {
                            rejoinVoipCall(isVideoCall);
                        } else if (callStatusText.equalsIgnoreCase("CONSULTANT_ACCEPTED")) {
                            updateNetworkInfo();

                            // postCallRequest takes the astrologer id as a string, so the long is
                            // turned into text with string concatenation.
                            postCallRequest("" + astrologerId, networkType, networkStrength);
                            joinCall(astrologerId, isVideoCall);
                        }

                    } else {
                        Log.e("set to never ask again", permission);
                        showPermissionSettingsDialog();
                    }

                }
            }
        } else if (requestCode == 33) {
            // Starts as true, so an empty grantResults array leaves it true and the call branch
            // below runs.
            boolean allPermissionsGranted = true;

            for (int result : grantResults) {
                // Overwritten on every pass; the break on the first denial keeps it false. For
                // example, results granted, denied, granted stop at the second entry with false.
                allPermissionsGranted = result == PackageManager.PERMISSION_GRANTED;
                if (!allPermissionsGranted) {
                    break;
                }
            }

            if (allPermissionsGranted) {
                if (callStatusText.equalsIgnoreCase("IN_PROGRESS")) {
                    rejoinVoipCall(isVideoCall);
                } else if (callStatusText.equalsIgnoreCase("CONSULTANT_ACCEPTED")) {
                    updateNetworkInfo();

                    postCallRequest("" + astrologerId, networkType, networkStrength);
                    joinCall(astrologerId, isVideoCall);
                }
            } else {
                showPermissionSettingsDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        // The screen name is prefixed with the ga_iden string resource, so reports are grouped
        // under that prefix.
        gaTracker.setScreenName(getString(R.string.ga_iden) + "_Astrologer list for chat");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        firebaseAnalytics.setCurrentScreen(this, "Chat Astrolgoer List", FreeChatAstrologerlistActivity.class.getSimpleName());

        // Made visible on every resume, regardless of what hid it earlier.
        errorLayout.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops pending refreshes while stopped; the popup is dismissed as well so no window stays
        // attached to a stopped activity.
        if (handler != null)
            handler.removeCallbacks(refreshRunnable);
        if (filterPopup != null) {
            if (filterPopup.isShowing()) {
                filterPopup.dismiss();
            }
        }
        super.onStop();
    }

    /**
     * Builds eight sort entries with ids 1 to 8 from the sort_1 to sort_8 strings, with only the
     * first marked selected.
     */
    private void loadSortOptions() {
        sortItems.clear();
        sortItems.add(new SortByItem(getResources().getString(R.string.sort_1), 1L, true));
        sortItems.add(new SortByItem(getResources().getString(R.string.sort_2), 2L, false));
        sortItems.add(new SortByItem(getResources().getString(R.string.sort_3), 3L, false));
        sortItems.add(new SortByItem(getResources().getString(R.string.sort_4), 4L, false));
        sortItems.add(new SortByItem(getResources().getString(R.string.sort_5), 5L, false));
        sortItems.add(new SortByItem(getResources().getString(R.string.sort_6), 6L, false));
        sortItems.add(new SortByItem(getResources().getString(R.string.sort_7), 7L, false));
        sortItems.add(new SortByItem(getResources().getString(R.string.sort_8), 8L, false));

    }

    /**
     * Mirrors loadSortOptions as filter Items, but takes the selected entry from SortState instead
     * of always the first. It then puts the group at the front of filterData.
     */
    private void buildFilterItems() {
        filterItems.clear();
        filterItems.add(new Item(getResources().getString(R.string.sort_1), 1L, false));
        filterItems.add(new Item(getResources().getString(R.string.sort_2), 2L, false));
        filterItems.add(new Item(getResources().getString(R.string.sort_3), 3L, false));
        filterItems.add(new Item(getResources().getString(R.string.sort_4), 4L, false));
        filterItems.add(new Item(getResources().getString(R.string.sort_5), 5L, false));
        filterItems.add(new Item(getResources().getString(R.string.sort_6), 6L, false));
        filterItems.add(new Item(getResources().getString(R.string.sort_7), 7L, false));
        filterItems.add(new Item(getResources().getString(R.string.sort_8), 8L, false));
        int pos = com.raldevo.data.SortState.getSelectedSortPosition();
        // pos is used as a zero-based list index, so it must lie between 0 and 7 or get throws
        // IndexOutOfBoundsException.
        filterItems.get(pos).setSelected(true);
        // Inserting at index 0 shifts the server groups down by one. filterData is the same list
        // object that onNext passed to the FilterAdapter.
        filterData.add(0, new Datum(1, "Sort by", 6L, filterItems));

    }

    private void fetchKundliDetails() {
        String url = null;

        try {
            // The user id comes from preferences with -1 as default, and it is URL-encoded before
            // being appended as the userId query parameter.
            url = AppConstants.KUNDLI_DETAIL_URL + "?userId=" + URLEncoder.encode("" + preferences.getLong("id", -1), "UTF-8");
        } catch (Exception e) {
            Log.e("Response", e.getMessage());
        }

        AppUtils.log("url", url);

        Request<String> stringRequest = new StringRequest(
                Request.Method.GET, url.trim(),
                response -> {
                    Log.e("Response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Each field is stored only when present and non-null, so a missing field
                        // leaves the earlier preference value untouched.
                        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                            JSONObject responseJsonObject = jsonObject.getJSONObject("data");
                            if (responseJsonObject.has("kundli_detail_exist") && !responseJsonObject.isNull("kundli_detail_exist")) {
                                Boolean kundli_detail_exist = responseJsonObject.getBoolean("kundli_detail_exist");
                                preferences.edit().putBoolean("kundli_detail_exist", kundli_detail_exist).apply();
                            }
                            if (responseJsonObject.has("birth_details_count") && !responseJsonObject.isNull("birth_details_count")) {
                                int kundli_count = responseJsonObject.getInt("birth_details_count");
                                // The birth_details_count value is saved under the key
                                // "kundli_list", not under its response name.
                                preferences.edit().putInt("kundli_list", kundli_count).apply();
                            }
                            // Set whenever a data object exists, even if neither field above was
                            // in it.
                            preferences.edit().putBoolean("kundli_api_call", true).apply();
                        }

                    } catch (Exception e) {
                        Log.e("Error", e.getMessage());
                    }
                },
                error -> {
                    Log.e("Error", error.getMessage());
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", preferences.getString(AppConstants.AUTH_TOKEN, ""));
                headers.put("id", "" + preferences.getLong("id", -1));
                return headers;
            }
        };

        int socketTimeout = 60000; // 60 seconds
        // Volley's DefaultRetryPolicy takes timeout, retry count and backoff multiplier. With
        // 60000 ms, 1 retry and multiplier 1, the retry waits up to 120000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void navigateBack() {
        // These checks are independent ifs, not an else chain, so several of them can run in one
        // call.
        if (fromPoFlag) {
            Intent intent1 = new Intent(FreeChatAstrologerlistActivity.this, MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);
            finish();
        }
        if (getIntent().hasExtra("navigation")) {
            Intent intent1 = new Intent(FreeChatAstrologerlistActivity.this, MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);
            finish();
        }
        // Page 2, a back-origin launch or an active call all lead to MainActivity, while the plain
        // case only finishes.
        if (pageNumber == 2 || fromBack) {
            startActivity(new Intent(FreeChatAstrologerlistActivity.this, MainActivity.class));
            finish();
        } else if (isCallActive) {
            startActivity(new Intent(FreeChatAstrologerlistActivity.this, MainActivity.class));
            finish();
        } else {
            finish();
        }
        // finish does not stop timers at once, so they are cancelled here as well as in onDestroy.
        if (chatTimer != null) {
            chatTimer.cancel();
            chatTimer = null;
        }
        if (acceptTimer != null) {
            acceptTimer.cancel();
            acceptTimer = null;
        }
        // A launch carrying intent data, such as a deep link, also returns to MainActivity.
        if (getIntent().getData() != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setMessage(getResources().getString(R.string.never_ask_again_text));
        // Not cancelable, so the dialog can be closed only with one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.permit_manually), (dialog, which) -> {
            dialog.dismiss();
            Intent i = new Intent();
            // Opens the system details page for this app, built as a "package:" URI from the
            // package name, where the user can grant permissions by hand.
            i.setAction(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", FreeChatAstrologerlistActivity.this.getPackageName(),
                    null));
            startActivity(i);
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    private void loadFilters() {
        // The user id is passed twice, in two separate arguments.
        filtersCall = apiService.getFilters(preferences.getString(AppConstants.AUTH_TOKEN, "") + "", String.valueOf(preferences.getLong("id", -1)), String.valueOf(preferences.getLong("id", -1)), AppConstants.APP_ID, "1.1.221");
        // The request runs on the io scheduler and results come back on the main thread, because
        // onNext changes views and adapters.
        disposables.add(filtersCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Filter>() {

                    @Override
                    public void onNext(Filter filter) {
                        // The loader is hidden on both success and failure, and also in onError.
                        loaderBar.setVisibility(View.GONE);
                        if (filter.getStatus().equalsIgnoreCase("success")) {
                            filterData = filter.getData();
                            // The filter adapter is set on astrologerRecycler2 and receives
                            // childFilterList and this activity as its chat-status listener.
                            filterAdapter = new FilterAdapter(FreeChatAstrologerlistActivity.this, filterData, childFilterList, FreeChatAstrologerlistActivity.this);
                            astrologerRecycler2.setAdapter(filterAdapter);

                        } else {
                            // A failed status with no reason leaves the screen unchanged, without
                            // a toast.
                            if (filter.getReason() != null)
                                Toast.makeText(FreeChatAstrologerlistActivity.this, filter.getReason(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loaderBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext has swapped in the server list, so the sort group
                        // lands in front of the new data.
                        if (filterData.isEmpty() || !"Sort by".equals(filterData.get(0).getName()))
                            buildFilterItems();
                    }
                }));
    }
    private LinearLayout emptyLayout2;
    private LinearLayout anchorView;
    /**
     * resetFilters sets listOffset to 0 and currentPage to 1, restoring the first page.
     * appliedCount is the number of groups that had at least one selected item in the last apply.
     * pageState is handed to the SortAdapter.
     */
    private int pageState, listOffset, currentPage;
    private boolean isLoading, hasMore, isFilterOpen, isCallOffer, hasMore2, isRefreshing, isFirstLoad;
    /**
     * Rebuilt on every apply, with one entry per filter group that was processed.
     */
    private final ArrayList<Selection> selections = new ArrayList<>();
    private RelativeLayout errorLayout;
    private RecyclerView astrologerList;
    private com.raldevo.adapter.filter.FilterAdapter filterAdapter;
    private com.raldevo.adapter.sort.SortAdapter analyticsHelper;
    RelativeLayout freeLayout, headerLayout, filterLayout2;
    RecyclerView astrologerRecycler3;
    /**
     * Holds the id of the last selected item in the first filter group, set by the apply handler
     * and passed to applySortOption.
     */
    private long lastRefreshTime = 0L;


    private void showFilterSheet() {
        // Dismisses any filter popup that is still showing, so at most one is on screen before a
        // new one replaces the field.
        if (filterPopup != null && filterPopup.isShowing()) filterPopup.dismiss();

        loadFilters();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.filter_bottom_sheet, null);

        // The popup is created non-focusable; focus and outside-touch dismissal are turned on just
        // before it is shown.
        filterPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        astrologerRecycler2 = popupView.findViewById(R.id.rv_parent_filter);
        childFilterList = popupView.findViewById(R.id.rv_child_filter);
        loaderBar = popupView.findViewById(R.id.progressBarButtomSheet);

        loaderBar.setVisibility(View.VISIBLE);


        popupView.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards the groups held in filterData and calls loadFilters again, so
                // selections made in this sheet are not kept in the list.
                isFilterOpen = false;
                filterPopup.dismiss();
                filterData.clear();
                loadFilters();
            }
        });

        popupView.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                resetFilters();
            }
        });

        popupView.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter restarts on every press, so only the groups in this apply are
                // counted.
                appliedCount = 0;
                // Looks at the first group (index 0) only; when several items are selected, the
                // last one's id wins. Any exception is printed and ends the scan.
                for (int j = 0; j < 1; j++) {
                    try {
                        for (int k = 0; k < filterData.get(j).getItems().size(); k++) {
                            if (filterData.get(j).getItems().get(k).isSelected()) {
                                lastRefreshTime = filterData.get(j).getItems().get(k).getId();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // Clears every accumulator so each apply builds its strings and selections from
                // scratch, not on top of the previous apply.
                selections.clear();
                selectedFilterName = "";
                categoryNames = "";
                sortKey = "";
                countryNames = "";
                genderNames = "";
                filterKey = "";
                languageFilter = "";
                if (filterData.size() > 0) {
                    for (int i = 0; i < filterData.size(); i++) {
                        Log.e("test<><>s", String.valueOf(filterData.size()));
                        // Reset for each group so that searchQuery holds only that group's ids.
                        searchQuery = "";
                        for (int j = 0; j < filterData.get(i).getItems().size(); j++) {
                            if (filterData.get(i).getItems().get(j).isSelected()) {
                                // Ids are prepended, so selecting items 3 and then 7 gives "7,3,".
                                searchQuery = filterData.get(i).getItems().get(j).getId() + "," + searchQuery;
                                // A group is recognised either by its id or by its name,
                                // case-insensitively. Matching either one is enough for the name
                                // to land in that group's accumulator.
                                if (filterData.get(i).getId() == 1 || filterData.get(i).getName().equalsIgnoreCase("Skill")) {
                                    Log.e("skillname", filterData.get(i).getItems().get(j).getName());
                                    selectedFilterName = filterData.get(i).getItems().get(j).getName() + "," + selectedFilterName;
                                }
                                if (filterData.get(i).getId() == 2 || filterData.get(i).getName().equalsIgnoreCase("Problem Area")) {
                                    Log.e("category", filterData.get(i).getItems().get(j).getName());
                                    categoryNames = filterData.get(i).getItems().get(j).getName() + "," + categoryNames;

                                }
                                if (filterData.get(i).getId() == 3 || filterData.get(i).getName().equalsIgnoreCase("Language")) {
                                    Log.e("language", filterData.get(i).getItems().get(j).getName());
                                    sortKey = filterData.get(i).getItems().get(j).getName() + "," + sortKey;
                                }
                                //by country
                                if (filterData.get(i).getId() == 5 || filterData.get(i).getName().equalsIgnoreCase("Country")) {

                                    countryNames = filterData.get(i).getItems().get(j).getName() + "," + countryNames;
                                }
                                //gender filter
                                if (filterData.get(i).getId() == 4 || filterData.get(i).getName().equalsIgnoreCase("Gender")) {
                                    Log.e("gender", filterData.get(i).getItems().get(j).getName());
                                    genderNames = filterData.get(i).getItems().get(j).getName() + "," + genderNames;
                                }
                                //religion filter
                                if (filterData.get(i).getId() == 6 || filterData.get(i).getName().equalsIgnoreCase("Religion")) {
                                    Log.e("Religion", filterData.get(i).getItems().get(j).getName());
                                    filterKey = filterData.get(i).getItems().get(j).getName() + "," + filterKey;
                                }
                                //by others filter names
                                if (filterData.get(i).getId() == 7 || filterData.get(i).getName().equalsIgnoreCase("Other")) {
                                    Log.e("other", filterData.get(i).getItems().get(j).getName());
                                    languageFilter = filterData.get(i).getItems().get(j).getName() + "," + languageFilter;
                                }
                            }
                        }
                        // searchQuery still holds the empty literal only when no item in this
                        // group was selected. In that case the code shows a toast naming the
                        // group, adds a Selection with an empty value and stops the loop, so later
                        // groups are skipped and appliedCount stays below filterData.size().
                        if (searchQuery == "") {
                            Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.filter_apply_text) + filterData.get(i).getName(), Toast.LENGTH_SHORT).show();
                            selections.add(new Selection(String.valueOf(filterData.get(i).getId()), searchQuery));
                            break;
                        } else {
                            appliedCount += 1;
                            // Counted groups get their comma-joined ids passed through
                            // wrapWithIndex before being stored.
                            selections.add(new Selection(String.valueOf(filterData.get(i).getId()), wrapWithIndex(searchQuery)));
                        }
                    }
                } else {
                    applySortOption(lastRefreshTime);
                    filterPopup.dismiss();
                    return;
                }

                // The request carries the app id, the stored user id (-1 if none is saved) and the
                // selections just built.
                appliedFilter = new ApplyFilter(AppConstants.APP_ID, preferences.getLong("id", -1), selections);
                // The request is sent only when every group had a selection. With three groups all
                // chosen, appliedCount is 3 and the loader appears. If the second group is empty,
                // the loop stops with the count at 1 and nothing is sent.
                if (appliedCount == filterData.size()) {
                    LoaderUtil.showLoader(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.please_wait));
                    applyFilter(appliedFilter);
                    AppUtils.trackFilterEvent(clevertapApi, FreeChatAstrologerlistActivity.this, selectedFilterName, categoryNames, sortKey, countryNames, genderNames, filterKey, languageFilter, "Chat_Filter");
                }
            }
        });

        astrologerRecycler2.setLayoutManager(new LinearLayoutManager(this));
        childFilterList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the parent data together with childFilterList and this activity as its
        // FilterListener.
        filterAdapter = new com.raldevo.adapter.filter.FilterAdapter(FreeChatAstrologerlistActivity.this, filterData, childFilterList, this);
        astrologerRecycler2.setAdapter(filterAdapter);

        // Skips showing the window while the activity is finishing. The try catches failures
        // raised by showAtLocation or dimBehind.
        if (!isFinishing()) {
            try {
                filterPopup.setOutsideTouchable(true);
                filterPopup.setFocusable(true);
                // Shown at the bottom of the window, offset upward by anchorView's current height,
                // so anchorView must already be laid out.
                filterPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, anchorView.getHeight());
                AppUtils.dimBehind(FreeChatAstrologerlistActivity.this, filterPopup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showSortSheet() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.sort_bottom_sheet, null);

        sortPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        categoryRecycler = popupView.findViewById(R.id.rv_sort);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));

        // sortItems is filled before the adapter is built, so the adapter sees the options;
        // pageState is passed along with them.
        loadSortOptions();
        analyticsHelper = new com.raldevo.adapter.sort.SortAdapter(this, sortItems, this, pageState);
        categoryRecycler.setAdapter(analyticsHelper);
        popupView.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
            }
        });

        if (!isFinishing()) {
            try {
                sortPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, anchorView.getHeight());

                // Set after the popup is shown, with outside touches not dismissing it; the close
                // icon is the explicit way out.
                sortPopup.setOutsideTouchable(false);
                AppUtils.dimBehind(FreeChatAstrologerlistActivity.this, sortPopup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the rows before fetching, so the load starts from an empty list.
     */
    protected void reloadList() {
        astrologers.clear();
        loadAstrologers();
    }

    private void resetFilters() {
        // Sends the auth token and the stored user id twice (-1 when absent), plus the app id and
        // a fixed string.
        filterCall = apiService.resetFilter(preferences.getString(AppConstants.AUTH_TOKEN, ""), String.valueOf(preferences.getLong("id", -1)), String.valueOf(preferences.getLong("id", -1)), AppConstants.APP_ID, "1.1.221");
        disposables.add(filterCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Filter>() {
                    private boolean resetDone;
                    @Override
                    public void onNext(Filter filter) {
                        // The global filter count is zeroed and loadFilters runs before the status
                        // is checked, so both happen even when the status is not success.
                        com.raldevo.data.AppState.setFilterCount(0);
                        loadFilters();
                        if (filter.getStatus().equalsIgnoreCase("success")) {
                            // On success every paging and loading flag returns to its initial
                            // value, and isFirstLoad is set, so loadAstrologers starts again from
                            // page 1.
                            resetDone = true;
                            isRefreshing = false;
                            isCallOffer = false;
                            hasMore = false;
                            hasMore2 = false;
                            isLoading = false;
                            listOffset = 0;
                            isFirstLoad = true;
                            currentPage = 1;
                            astrologers.clear();
                            // The adapter is notified right after the clear, so stale rows
                            // disappear before the new load fills the list.
                            adapter.notifyDataSetChanged();
                            loadAstrologers();
                            // filterCard is hidden when newCategory is "all", ignoring case, and
                            // shown for any other category. newCategory must be non-null at this
                            // point.
                            if (newCategory.equalsIgnoreCase("all")) {
                                astrologerList.setVisibility(View.VISIBLE);
                                filterCard.setVisibility(View.GONE);
                            } else {
                                astrologerList.setVisibility(View.VISIBLE);
                                filterCard.setVisibility(View.VISIBLE);
                            }

                        } else if (null != filter.getReason()) {
                            Toast.makeText(FreeChatAstrologerlistActivity.this, filter.getReason(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // onComplete shows the reset toast only when onNext saw success. It then
                        // gives the parent list a new FilterAdapter over the current filterData.
                        if (resetDone)
                            Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.filter_reset_success), Toast.LENGTH_SHORT).show();
                        filterAdapter = new com.raldevo.adapter.filter.FilterAdapter(FreeChatAstrologerlistActivity.this, filterData, childFilterList, FreeChatAstrologerlistActivity.this);
                        astrologerRecycler2.setAdapter(filterAdapter);
                        filterAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                })
        );
    }

    /**
     * Works out the state from the current visibility of emptyLayout3 and errorLayout, not from
     * the list data, so it must run after those layouts are updated. It never makes emptyLayout2
     * visible again.
     */
    private void hideFilterBarIfEmpty() {
        boolean isListEmpty = emptyLayout3.getVisibility() == View.VISIBLE;
        boolean isError = errorLayout.getVisibility() == View.VISIBLE;


        // Hide the bar when neither of the two layouts is visible.
        if (!isListEmpty && !isError) {
            emptyLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity.
     */
    Handler handler = new Handler();
    /**
     * Owns its list; it stays the same instance for the activity's lifetime because the field is
     * final.
     */
    private final List<String> selectedNames = new ArrayList<>();
    /**
     * Starts as an empty Astrologer so the dialog's getName and getStatus calls never run on a
     * null reference.
     */
    private Astrologer selectedAstrologer = new Astrologer();
    /**
     * Balance shown formatted in the resume dialog's updated-balance line.
     */
    double walletBalance = 0;
    /**
     * Holds the discount of the chosen recharge option; a value above zero marks the discount as
     * available.
     */
    private int callOfferStatus;

    /**
     * Builds a non-cancelable, full-width, centred dialog, so the user can leave it only through
     * the cross or the continue button.
     */
    private void showContinueDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pop_up_after_recharge);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears only the blur-behind flag and keeps any other window flags as they were.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView fiveTextView = dialog.findViewById(R.id.submit_btn2);
        TextView crossButton = dialog.findViewById(R.id.crossButton);
        ImageView img_us = dialog.findViewById(R.id.background_user_pic);
        TextView textrechage = dialog.findViewById(R.id.textrechage);
        TextView tvdescription = dialog.findViewById(R.id.tv_astrologername);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clevertapApi.pushEvent("Continue_chat_no");

                dialog.dismiss();
            }
        });
        // The question text follows callMode, so the mode must be set before this dialog is shown.
        if (callMode==AppConstants.TYPE_CHAT){
            tvdescription.setText(getResources().getString(R.string.continew_chat) + " " + selectedAstrologer.getName() + "?");
        }else{
            tvdescription.setText(getResources().getString(R.string.continew_call) + " " + selectedAstrologer.getName() + "?");
        }

        textrechage.setText(getResources().getString(R.string.updated_balance) + " " + CurrencyUtils.formatAmount(walletBalance, preferences));
        // A null profile picture makes trim throw; the catch below absorbs that, and the image
        // view keeps whatever the layout gave it.
        try {
            // An empty or all-whitespace path falls back to the bundled placeholder and avoids a
            // network load.
            if (selectedAstrologer.getProfilePic().trim().isEmpty()) {
                img_us.setImageResource(R.drawable.astrologer_bg_new);

            } else {
                // The trimmed path is appended to IMAGE_BASE_URL, so the stored value must be
                // relative to that base.
                RequestCreator requestCreator = Picasso.get().load(AppConstants.IMAGE_BASE_URL + selectedAstrologer.getProfilePic().trim());
                requestCreator.placeholder(R.drawable.astrologer_bg_new);
                requestCreator.error(R.drawable.astrologer_bg_new);
                requestCreator.into(img_us);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fiveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clevertapApi.pushEvent("Continue_chat_yes");
                dialog.dismiss();
                if (callMode==AppConstants.TYPE_CHAT){
                    // Resets fixedSessionId to -1 before any chat flow starts, so a later step
                    // does not reuse an earlier session id.
                    fixedSessionId = -1;
                    // A stored id of -1 (or no id) means no logged-in user, so login is required
                    // before any order is placed.
                    if (preferences.getLong("id", -1) == -1) {
                        Intent intent = new Intent(FreeChatAstrologerlistActivity.this, NewPhoneNumberLogin.class);
                        startActivity(intent);
                    } else {
                        Log.e("chat status", selectedAstrologer.getStatus() + "");
                        Log.e("join waitlis", selectedAstrologer.isWaitlistJoined() + "");
                        // INPROGRESS goes to the existing-order check, ASK does nothing, and chat,
                        // busy or OFFLINE go to the eligibility check only when the user has not
                        // already joined the waitlist; any other status falls through with no
                        // action.
                        if (selectedAstrologer.getStatus().equalsIgnoreCase("INPROGRESS")) {
                            checkExistingOrder(selectedAstrologer);
                        } else if (!selectedAstrologer.getStatus().equalsIgnoreCase("ASK")) {
                            if (selectedAstrologer.getStatus().equalsIgnoreCase("chat") && !selectedAstrologer.isWaitlistJoined() ||
                                    selectedAstrologer.getStatus().equalsIgnoreCase("busy") && !selectedAstrologer.isWaitlistJoined() ||
                                    selectedAstrologer.getStatus().equalsIgnoreCase("OFFLINE") && !selectedAstrologer.isWaitlistJoined()
                            ) {
                                checkCallEligibility(selectedAstrologer);
                            }
                        }
                    }
                }else{
                    dialog.dismiss();
                    fixedSessionId = -1;
                    if (preferences.getLong("id", -1) == -1) {
                        Intent intent = new Intent(FreeChatAstrologerlistActivity.this, NewPhoneNumberLogin.class);
                        startActivity(intent);
                    } else {
                        Log.e("call status", selectedAstrologer.getStatus() + "");
                        Log.e("join waitlis", selectedAstrologer.isWaitlistJoined() + "");
                        // Only the call path guards against a null status; with a null status
                        // nothing happens here.
                        if (selectedAstrologer.getStatus() != null) {
                            // Call, busy or OFFLINE without a joined waitlist reaches the
                            // availability check; the false argument is passed unchanged to
                            // checkCallAvailability.
                            if (selectedAstrologer.getStatus().equalsIgnoreCase("call") && !selectedAstrologer.isWaitlistJoined() ||
                                    selectedAstrologer.getStatus().equalsIgnoreCase("busy") && !selectedAstrologer.isWaitlistJoined() ||
                                    selectedAstrologer.getStatus().equalsIgnoreCase("OFFLINE") && !selectedAstrologer.isWaitlistJoined()
                            ) {

                                checkCallAvailability(selectedAstrologer, false);
                            }
                        }
                    }
                }

            }
        });
        // Showing a dialog on a finishing activity can throw a window token error, so the dialog
        // is skipped then, and any remaining exception is caught.
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRechargeAmountSelected(ArrayList<com.raldevo.models.AddMoney.Datum> rechargeList, int pos) {

        // The cast drops any fraction, so a converted amount of 99.9 becomes 99, and 99.0 is sent
        // as the "amount" extra.
        pageStatus = (int) CurrencyUtils.convertAmount(rechargeList.get(pos).getAmount(), preferences);
        callOfferStatus = rechargeList.get(pos).getDiscount();
        rechargeList.get(pos).getId();
        Intent intent1 = new Intent(this, NewRechargePaymnetPage.class);
        intent1.putExtra("amount", Double.valueOf(pageStatus));
        // The flag and the percentage both come from the same discount, so a discount of 0 sends
        // false and 0.
        intent1.putExtra("isDiscountAvail", callOfferStatus > 0);
        intent1.putExtra("discountPer", callOfferStatus);
        intent1.putExtra("chatlist", "chatlist");
        // Starts the payment screen with request code 1; the "chatlist" extra travels with the
        // amount and discount extras.
        startActivityForResult(intent1, permissionRequestCode);
        // Dismisses filterPopup after the payment screen has started; the popup must already exist
        // when this callback fires.
        filterPopup.dismiss();

    }
    /**
     * Static request code, shared by all instances, that identifies the payment screen's result.
     */
    private static int permissionRequestCode = 1;

    // Stores the connection type and either the wifi signal level or the mobile "up|down" bandwidth in Mbps
    void updateNetworkInfo() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked first, so when both Wi-Fi and mobile are connected or connecting, only
        // the Wi-Fi figures are stored.
        if (networkInfo.isConnectedOrConnecting()) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int numberOfLevels = 5;
            // With 5 levels the result ranges from 0 (weakest) to 4 (strongest), and it is stored
            // as text, for example "3".
            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
            Log.e("wifilevel", level + "");
            networkType = "wifi";
            networkStrength = level + "";
        } else if (mobileInfo.isConnectedOrConnecting()) {
            int upDownSpeed = 0, DownSpeed = 0;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities nc = null;
            // Below API 23 nc stays null, so the calls below throw, the catch absorbs it and both
            // speeds remain 0, giving "0|0".
            if (Build.VERSION.SDK_INT >= 23) {
                nc = connectivityManager.getNetworkCapabilities(
                        connectivityManager.getActiveNetwork());
            }
            try {
                // Integer division truncates: 25000 Kbps becomes 25 and anything under 1000 Kbps
                // becomes 0.
                DownSpeed = nc.getLinkDownstreamBandwidthKbps() / 1000;
                upDownSpeed = nc.getLinkUpstreamBandwidthKbps() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("mobiledownspeed", upDownSpeed + "|" + DownSpeed);
            networkType = "mobileData";
            // Upstream comes first, so 5000 up and 25000 down Kbps is stored as "5|25"; if neither
            // network is connected, both fields keep their earlier values.
            networkStrength = upDownSpeed + "|" + DownSpeed;
        }


    }
    /**
     * Static, so its value is shared by all instances. The response callback reads it to choose
     * the empty-state text: the astrologer message when it equals CONSULTANT_TYPE_ASTROLOGER, and
     * the counsellor message otherwise.
     */
    public static int consultantType;
    RecyclerView astrologerGrid;

    ImageView backIcon, filterIcon2;
    TextView filterText2;
    private TextView headerText;
    CardView filterCard;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Keeps the most recent request so that the next loadAstrologers can cancel it before it
     * starts another.
     */
    private Call<ResponseBody> activeCall;
    private RelativeLayout filterBar, chatNowLayout;
    private ApiController apiService2;
    /**
     * Copied onto every parsed astrologer through setBusy. When true, the callback also shows or
     * hides filterBar and headerText based on the list size and the stored offer text.
     */
    private boolean isBusy = false;
    private TextView emptyStateText;

    /**
     * Starts one asynchronous fetch of the astrologer list. Parsing, list updates and view changes
     * all happen later in the enqueued callback, not in this method.
     */
    public void loadAstrologers() {
        // Cancels the previous call so that an older response cannot append to the list after the
        // newer request. Retrofit reports a cancelled call through onFailure.
        if (activeCall != null) {
            activeCall.cancel();
        }
        // Builds the request from constants, the chosen sort (pageState, 0 before any choice), the
        // timezone, the user id, the device id, the language id stored in prefs (1 when absent),
        // androidId and the IP-derived country code stored in prefs (empty when absent).
        activeCall = apiService2.fetchAstrologers(AppConstants.ASTROLOGER_LIST_TYPE, AppConstants.ASTROLOGER_LIST_KIND, pageState, timezone, userId, 0, 5, AppUtils.getDeviceId(this), AppConstants.CALL_MODE_CHAT, false, false, false, prefs.getLong("language_id", 1L), false, androidId, prefs.getString("country_code_from_ip", ""), false, true, true);

        // enqueue runs the request off the main thread. Retrofit on Android delivers onResponse
        // and onFailure on the main thread, which is why the callbacks can touch views directly.
        activeCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // The progress bar is hidden for every response, whether it succeeded or not.
                progressBar.setVisibility(View.GONE);
                // A non-2xx response skips all parsing and only stops the refresh indicator, so
                // the list on screen stays as it was.
                if (response.isSuccessful()) {
                    hideFilterBarIfEmpty();
                    if (response.body() != null) {
                        try {
                            // string() reads the whole body in one pass. A read failure throws
                            // IOException, which the catch below handles.
                            JSONObject data = new JSONObject(response.body().string());
                            currentPage = data.getInt("totalPages");
                            JSONArray content = data.getJSONArray("content");
                            // Entries are collected here first and merged into astrologers only
                            // after the loop ends. A JSONException partway through the loop
                            // therefore leaves the shown list unchanged.
                            List<Astrologer> page = new ArrayList<>();
                            for (int i = 0; i < content.length(); i++) {
                                Astrologer astrologer = new Astrologer();
                                JSONObject singleAstrologerObjectFromApi = content.getJSONObject(i);

                                // Logs every raw entry together with the current consultantType.
                                Log.d("astrologer",
                                        "selected type =" + consultantType + "   " + singleAstrologerObjectFromApi
                                                .toString());
                                // id is the only field read without a presence check. If it is
                                // missing, getLong throws and the whole response is discarded
                                // through the JSONException catch.
                                astrologer.setId(singleAstrologerObjectFromApi.getLong("id"));
                                // Each optional field uses has plus isNull, so both a missing key
                                // and an explicit JSON null fall back to the default in the else
                                // branch.
                                if (singleAstrologerObjectFromApi.has("name") && !singleAstrologerObjectFromApi.isNull("name")) {
                                    astrologer.setName(singleAstrologerObjectFromApi.getString("name"));
                                } else {
                                    astrologer.setName("");
                                }
                                if (singleAstrologerObjectFromApi.has("exp") && !singleAstrologerObjectFromApi.isNull("exp")) {
                                    astrologer.setExperience(singleAstrologerObjectFromApi.getString("exp"));
                                } else {
                                    // The fallback experience is the literal text "0 year".
                                    astrologer.setExperience("0 year");
                                }
                                if (singleAstrologerObjectFromApi.has("isPo") && !singleAstrologerObjectFromApi.isNull("isPo")) {
                                    astrologer.setPo(singleAstrologerObjectFromApi.getBoolean("isPo"));
                                } else {
                                    astrologer.setPo(false);
                                }

                                if (singleAstrologerObjectFromApi.has("isPoSo") && !singleAstrologerObjectFromApi.isNull("isPoSo")) {
                                    astrologer.setPoSo(singleAstrologerObjectFromApi.getBoolean("isPoSo"));
                                } else {
                                    astrologer.setPoSo((false));
                                }

                                // The same isBusy value is set on every entry, whatever the
                                // entry's own data says.
                                astrologer.setBusy(isBusy);
                                // fo is the boost count. For example, fo = 3 gives boosted true
                                // with count 3, while a missing, zero or negative fo gives boosted
                                // false with count 0.
                                int count = 0;
                                if (singleAstrologerObjectFromApi.has("fo") && !singleAstrologerObjectFromApi.isNull("fo")) {
                                    count = singleAstrologerObjectFromApi.getInt("fo");
                                } else {
                                    count = 0;
                                }
                                if (singleAstrologerObjectFromApi.has("isBoostOn") && !singleAstrologerObjectFromApi.isNull("isBoostOn")) {
                                    astrologer.setBoostOn(singleAstrologerObjectFromApi.getBoolean("isBoostOn"));
                                } else {
                                    astrologer.setBoostOn(false);
                                }
                                if (count > 0) {
                                    astrologer.setBoosted(true);
                                    astrologer.setBoostCount(count);
                                } else {
                                    astrologer.setBoosted(false);
                                    astrologer.setBoostCount(0);
                                }
                                if (singleAstrologerObjectFromApi.has("skill") && !singleAstrologerObjectFromApi.isNull("skill")) {
                                    astrologer.setSkill(singleAstrologerObjectFromApi.getString("skill"));
                                } else {
                                    // The fallback skill is the literal text "No skill", not an
                                    // empty string.
                                    astrologer.setSkill("No skill");
                                }
                                if (singleAstrologerObjectFromApi.has("isFavourite") && !singleAstrologerObjectFromApi.isNull("isFavourite")) {
                                    astrologer.setFavourite(singleAstrologerObjectFromApi.getBoolean("isFavourite"));
                                } else {
                                    astrologer.setFavourite(false);
                                }
                                if (singleAstrologerObjectFromApi.has("offerDisplayName") && !singleAstrologerObjectFromApi.isNull("offerDisplayName")) {
                                    astrologer.setOfferDisplayName(singleAstrologerObjectFromApi.getString("offerDisplayName"));
                                } else {
                                    astrologer.setOfferDisplayName("");
                                }

                                if (singleAstrologerObjectFromApi.has("labelId") && !singleAstrologerObjectFromApi.isNull("labelId")) {
                                    astrologer.setLabelId(singleAstrologerObjectFromApi.getInt("labelId"));
                                } else {
                                    astrologer.setLabelId(0);
                                }

                                if (singleAstrologerObjectFromApi.has("label") && !singleAstrologerObjectFromApi.isNull("label")) {
                                    astrologer.setLabel(singleAstrologerObjectFromApi.getString("label"));
                                } else {
                                    astrologer.setLabel("");
                                }
                                // languages is an array of objects that each have a "language"
                                // key, and the names are joined with a comma and a space. For
                                // example, [{"language":"Hindi"},{"language":"English"}] becomes
                                // "Hindi, English", and an empty array gives "".
                                if (singleAstrologerObjectFromApi.has("languages") && !singleAstrologerObjectFromApi.isNull("languages")) {
                                    List<String> dataList = new ArrayList<>();
                                    JSONArray jsonArray = singleAstrologerObjectFromApi.getJSONArray("languages");
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        dataList.add(jsonArray.getJSONObject(j).getString("language"));
                                    }
                                    astrologer.setLanguages(TextUtils.join(", ", dataList));
                                } else {

                                    astrologer.setLanguages("");
                                }
                                if (singleAstrologerObjectFromApi.has("picId") && !singleAstrologerObjectFromApi.isNull("picId")) {
                                    astrologer.setPicId(singleAstrologerObjectFromApi.getString("picId"));
                                } else {
                                    astrologer.setPicId("");
                                }
                                if (singleAstrologerObjectFromApi.has("price") && !singleAstrologerObjectFromApi.isNull("price")) {
                                    astrologer.setPrice(singleAstrologerObjectFromApi.getInt("price"));
                                } else {
                                    // The price falls back to 1100 when the key is absent or null.
                                    astrologer.setPrice(1100);
                                }
                                if (singleAstrologerObjectFromApi.has("notify") && !singleAstrologerObjectFromApi.isNull("notify")) {
                                    astrologer.setNotify(singleAstrologerObjectFromApi.getBoolean("notify"));
                                } else {
                                    astrologer.setNotify(false);
                                }
                                // The rating falls back to 5.0 when the entry has none.
                                if (singleAstrologerObjectFromApi.has("rating") && !singleAstrologerObjectFromApi.isNull("rating")) {
                                    astrologer.setRating(singleAstrologerObjectFromApi.getDouble("rating"));
                                } else {
                                    astrologer.setRating(5.0);
                                }
                                // firstOrder is true when order is 0 or missing, and false for any
                                // other value.
                                if (singleAstrologerObjectFromApi.has("order") && !singleAstrologerObjectFromApi.isNull("order")) {
                                    astrologer.setOrder(singleAstrologerObjectFromApi.getInt("order"));
                                    astrologer.setFirstOrder(singleAstrologerObjectFromApi.getInt("order") == 0);
                                } else {
                                    astrologer.setOrder(0);
                                    astrologer.setFirstOrder(true);
                                }
                                // The general status is read as a string and starts at "2" when
                                // absent. "1" and "4" both give BUSY, but only "4" also sets the
                                // busy flag. Any value outside "1" to "7" is treated like "2".
                                String status = "2";
                                if (singleAstrologerObjectFromApi.has("status") && !singleAstrologerObjectFromApi.isNull("status")) {
                                    status = singleAstrologerObjectFromApi.getString("status");
                                }
                                if (status.equalsIgnoreCase("1")) {
                                    astrologer.setStatus("BUSY");
                                } else if (status.equalsIgnoreCase("2")) {
                                    // The displayed label for an available astrologer depends on
                                    // the static callMode, not on the entry.
                                    if (callMode == AppConstants.CALL_MODE_CHAT) {
                                        astrologer.setStatus("CHAT");
                                    } else astrologer.setStatus("Call");
                                } else if (status.equalsIgnoreCase("3")) {
                                    astrologer.setStatus("OFFLINE");
                                } else if (status.equalsIgnoreCase("4")) {
                                    astrologer.setBusyFlag(true);
                                    astrologer.setStatus("BUSY");
                                } else if (status.equalsIgnoreCase("5")) {
                                    astrologer.setStatus("ASK");
                                } else if (status.equalsIgnoreCase("6")) {
                                    astrologer.setStatus("INPROGRESS");
                                } else if (status.equalsIgnoreCase("7")) {
                                    astrologer.setStatus("NOTAVILABLE");
                                } else {
                                    if (callMode == AppConstants.CALL_MODE_CHAT) {
                                        astrologer.setStatus("CHAT");
                                    } else astrologer.setStatus("Call");
                                }

                                // The raw call status string is stored before mapping. Only "1" to
                                // "4" are recognised, so "5" to "7" and unknown values all give
                                // CALL, and "4" also sets the busy-call flag.
                                String statusCall = "2";
                                if (singleAstrologerObjectFromApi.has("statusCall") && !singleAstrologerObjectFromApi.isNull("statusCall")) {
                                    statusCall = singleAstrologerObjectFromApi.getString("statusCall");
                                }
                                astrologer.setRawCallStatus(statusCall);
                                if (statusCall.equalsIgnoreCase("1")) {
                                    astrologer.setCallStatus("BUSY");
                                } else if (statusCall.equalsIgnoreCase("2")) {
                                    astrologer.setCallStatus("CALL");
                                } else if (statusCall.equalsIgnoreCase("3")) {
                                    astrologer.setCallStatus("OFFLINE");
                                } else if (statusCall.equalsIgnoreCase("4")) {
                                    astrologer.setBusyCallFlag(true);
                                    astrologer.setCallStatus("BUSY");
                                } else {
                                    astrologer.setCallStatus("CALL");
                                }
                                if (singleAstrologerObjectFromApi.has("visibleForVideoLocal") && !singleAstrologerObjectFromApi.isNull("visibleForVideoLocal")) {
                                    astrologer.setVisibleForVideo(singleAstrologerObjectFromApi.getBoolean("visibleForVideoLocal"));
                                } else {
                                    astrologer.setVisibleForVideo(false);
                                }
                                if (singleAstrologerObjectFromApi.has("nextCall") && !singleAstrologerObjectFromApi.isNull("nextCall")) {
                                    astrologer.setNextCall(singleAstrologerObjectFromApi.getString("nextCall"));
                                } else {
                                    astrologer.setNextCall("");
                                }
                                // The video status is mapped with the same rules as the call
                                // status. Its raw string is stored further down, after the video
                                // visibility and next-video fields.
                                String statusVideoCall = "2";
                                if (singleAstrologerObjectFromApi.has("statusVideoCall") && !singleAstrologerObjectFromApi.isNull("statusVideoCall")) {
                                    statusVideoCall = singleAstrologerObjectFromApi.getString("statusVideoCall");
                                }
                                if (statusVideoCall.equalsIgnoreCase("1")) {
                                    astrologer.setVideoCallStatus("BUSY");
                                } else if (statusVideoCall.equalsIgnoreCase("2")) {
                                    astrologer.setVideoCallStatus("CALL");
                                } else if (statusVideoCall.equalsIgnoreCase("3")) {
                                    astrologer.setVideoCallStatus("OFFLINE");
                                } else if (statusVideoCall.equalsIgnoreCase("4")) {
                                    astrologer.setBusyVideoFlag(true);
                                    astrologer.setVideoCallStatus("BUSY");
                                } else {
                                    astrologer.setVideoCallStatus("CALL");
                                }

                                if (singleAstrologerObjectFromApi.has("visibleForVideoCallLocal") && !singleAstrologerObjectFromApi.isNull("visibleForVideoCallLocal")) {
                                    astrologer.setVisibleForVideoCall(singleAstrologerObjectFromApi.getBoolean("visibleForVideoCallLocal"));
                                } else {
                                    astrologer.setVisibleForVideoCall((false));
                                }
                                if (singleAstrologerObjectFromApi.has("nextVideoCall") && !singleAstrologerObjectFromApi.isNull("nextVideoCall")) {
                                    astrologer.setNextVideoCall(singleAstrologerObjectFromApi.getString("nextVideoCall"));
                                } else {
                                    astrologer.setNextVideoCall("");
                                }
                                astrologer.setRawVideoStatus(statusVideoCall);
                                // The chat status is mapped like the general status, with "1" to
                                // "7" recognised, but its available case is always "CHAT",
                                // whatever callMode is.
                                String statusChat = "2";
                                if (singleAstrologerObjectFromApi.has("statusChat") && !singleAstrologerObjectFromApi.isNull("statusChat")) {
                                    statusChat = singleAstrologerObjectFromApi.getString("statusChat");
                                }
                                astrologer.setRawChatStatus(statusChat);
                                if (statusChat.equalsIgnoreCase("1")) {
                                    astrologer.setChatStatus("BUSY");
                                } else if (statusChat.equalsIgnoreCase("2")) {
                                    astrologer.setChatStatus("CHAT");
                                } else if (statusChat.equalsIgnoreCase("3")) {
                                    astrologer.setChatStatus("OFFLINE");
                                } else if (statusChat.equalsIgnoreCase("4")) {
                                    astrologer.setBusyChatFlag(true);
                                    astrologer.setChatStatus("BUSY");
                                } else if (statusChat.equalsIgnoreCase("5")) {
                                    astrologer.setChatStatus("ASK");
                                } else if (statusChat.equalsIgnoreCase("6")) {
                                    astrologer.setChatStatus("INPROGRESS");
                                } else if (statusChat.equalsIgnoreCase("7")) {
                                    astrologer.setChatStatus("NOTAVILABLE");
                                } else {
                                    astrologer.setChatStatus("CHAT");
                                }
                                if (singleAstrologerObjectFromApi.has("nextChat") && !singleAstrologerObjectFromApi.isNull("nextChat")) {
                                    astrologer.setNextChat(singleAstrologerObjectFromApi.getString("nextChat"));
                                } else {
                                    astrologer.setNextChat("");
                                }
                                if (singleAstrologerObjectFromApi.has("visibleForChatLocal") && !singleAstrologerObjectFromApi.isNull("visibleForChatLocal")) {
                                    astrologer.setVisibleForChat(singleAstrologerObjectFromApi.getBoolean("visibleForChatLocal"));
                                } else {
                                    astrologer.setVisibleForChat(false);
                                }
                                if (singleAstrologerObjectFromApi.has("tick") && !singleAstrologerObjectFromApi.isNull("tick")) {
                                    astrologer.setTick(singleAstrologerObjectFromApi.getBoolean("tick"));
                                } else {
                                    astrologer.setTick(false);
                                }

                                // wt is read as an int and becomes 0 when absent.
                                if (singleAstrologerObjectFromApi.has("wt") && !singleAstrologerObjectFromApi.isNull("wt")) {
                                    astrologer.setWaitTime(singleAstrologerObjectFromApi.getInt("wt"));
                                } else {
                                    astrologer.setWaitTime(0);
                                }

                                if (singleAstrologerObjectFromApi.has("next") && !singleAstrologerObjectFromApi.isNull("next")) {
                                    astrologer.setNext(singleAstrologerObjectFromApi.getString("next"));
                                } else {
                                    astrologer.setNext("");
                                }

                                // isFirstSession falls back to false when absent.
                                if (singleAstrologerObjectFromApi.has("isFirstSession") && !singleAstrologerObjectFromApi.isNull("isFirstSession")) {
                                    astrologer.setFirstSession(singleAstrologerObjectFromApi.getBoolean("isFirstSession"));
                                } else {
                                    astrologer.setFirstSession(false);
                                }

                                if (singleAstrologerObjectFromApi.has("tag") && !singleAstrologerObjectFromApi.isNull("tag")) {
                                    astrologer.setTag(singleAstrologerObjectFromApi.getString("tag"));
                                } else {
                                    astrologer.setTag("");
                                }
                                if (singleAstrologerObjectFromApi.has("isIntroVideoActive") && !singleAstrologerObjectFromApi.isNull("isIntroVideoActive")) {
                                    astrologer.setIntroVideoActive(singleAstrologerObjectFromApi.getBoolean("isIntroVideoActive"));
                                } else {
                                    astrologer.setIntroVideoActive(false);
                                }
                                if (singleAstrologerObjectFromApi.has("introVideo") && !singleAstrologerObjectFromApi.isNull("introVideo")) {
                                    astrologer.setIntroVideo(singleAstrologerObjectFromApi.getString("introVideo"));

                                } else {
                                    astrologer.setIntroVideo("");
                                }

                                // An entry is added only after every field has been set. An
                                // exception partway through an entry drops the rest of the page
                                // too.
                                page.add(astrologer);
                            }
                            // A pull-to-refresh replaces the list, while any other load appends to
                            // it. The refresh indicator is turned off here on the success path.
                            if (swipeRefresh.isRefreshing()) {
                                astrologers.clear();
                                swipeRefresh.setRefreshing(false);
                            }
                            // LinkedHashSet drops duplicates inside this page, as Astrologer's
                            // equals and hashCode define them, and keeps the first-seen order. It
                            // does not compare against entries already in astrologers.
                            Set<Astrologer> astrologerSet = new LinkedHashSet<>(page);

                            astrologers.addAll(astrologerSet);
                            // This branch applies only when isBusy is set. An empty list shows the
                            // empty layout and hides the filter bar. Otherwise the header shows
                            // the stored offer_textList text, and both are hidden when that text
                            // is empty.
                            if (isBusy) {
                                if (astrologers.size() == 0) {
                                    emptyStateText.setText(getString(com.raldevo.R.string.no_astrologer_list));
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    filterBar.setVisibility(View.GONE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                    if (prefs.getString("offer_textList", "").equalsIgnoreCase("")) {
                                        filterBar.setVisibility(View.GONE);
                                        headerText.setVisibility(View.GONE);
                                    } else {
                                        filterBar.setVisibility(View.VISIBLE);
                                        headerText.setVisibility(View.VISIBLE);
                                        headerText.setText(prefs.getString("offer_textList", ""));
                                    }
                                }
                            }
                            // This runs after the isBusy branch, so its text always replaces the
                            // text that branch may have set.
                            if (consultantType == AppConstants.CONSULTANT_TYPE_ASTROLOGER) {
                                emptyStateText.setText(getString(com.raldevo.R.string.no_astrologer_list));
                            } else {
                                emptyStateText.setText(getString(com.raldevo.R.string.no_counsellor_list));
                            }
                            // Empty-layout visibility is recomputed from the merged list on every
                            // successful parse, whether or not isBusy is set.
                            if (astrologers.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                            // A full data-set change is signalled, because entries may have been
                            // cleared as well as appended.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                        }
                    } else {
                        // A successful response with no body is treated like a failure: nothing is
                        // parsed, and the refresh indicator stops.
                        swipeRefresh.setRefreshing(false);
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled()) return;
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Returns input without its last charactersToDrop characters; for example, "12:30:00" with 3
     * gives "12:30". A null input, a negative count or a count larger than the length throws.
     */
    public static String dropLast(String input, int charactersToDrop) {
        return input.substring(0, input.length() - charactersToDrop);
    }
    /**
     * Backing list for the adapter; every sort change clears it and notifies the adapter before
     * reloading, so the view never shows entries from the previous ordering.
     */
    private final ArrayList<Astrologer> astrologers = new ArrayList<>();
    private RelativeLayout emptyLayout3, bottomLayout, emptyLayoutRl, bannerLayout;
    private Observable<ApplyFilterResponse> filterObservable;
    TextView countTv, countText, clickHereText;
    private TextView txt_apply, cancelTextSecond, titleText2;
    private String previousFilterName = "";
    /**
     * The value -1 means no fixed session; the eligibility URLs then still carry the key with an
     * empty value.
     */
    private long fixedSessionId;




    /**
     * Runs the same eligibility check as checkChatEligibility and sends isCall=false as well. The
     * difference is that a successful answer for an astrologer who is OFFLINE and cannot chat
     * while offline goes to the next-online-time flow instead of starting a chat.
     */
    private void checkCallEligibility(Astrologer astrologer) {
        String fixedSessionUrl;
        // Example: fixedSessionId 42 gives "&fixedSessionId=42", while -1 gives
        // "&fixedSessionId=", so the server always receives the key.
        if (fixedSessionId != -1) {
            fixedSessionUrl = "&fixedSessionId=" + fixedSessionId;
        } else {
            fixedSessionUrl = "&fixedSessionId=";
        }
        boolean offerV3Status;
        // Any offer on the astrologer forces isOfferV3=true; only without one is the astrologer's
        // own isOfferV3 flag sent.
        if (astrologer.getIsOffer()) {
            offerV3Status = true;
        } else {
            offerV3Status = astrologer.isOfferV3();
        }
        // All inputs travel as query parameters even though the request is a POST, and the request
        // has no body.
        String url = AppConstants.CAN_CHAT_URL + "?userId=" + userId + "&consultantId=" + astrologer.getId() + "&isCall=false&isPo="
        + astrologer.getIsPo() + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID
        + "&appVersionUser=" + AppUtils.getAppVersion(this) + "&timezone=" + Uri.encode(timezone) + fixedSessionUrl + "&isOfferV3=" + offerV3Status + "&apiVersion=2";
        Log.e("dkjsl", url);
        AppUtils.log("url", url);
        // The loader is hidden first thing in both the response and error listeners, so every
        // outcome, including a JSON failure, closes it.
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        Request<String> request = new StringRequest(Request.Method.POST, url, response -> {
            LoaderUtil.hideLoader();
            Log.e("response can call", response);
            try {
                JSONObject responseObject = new JSONObject(response);

                // The status is matched case-insensitively; anything other than "success" goes to
                // the flag branch below.
                if (responseObject.getString("status").equalsIgnoreCase("success")) {
                    // An offline astrologer who cannot take chats while offline goes to the next-online-time flow
                    if (astrologer.getStatus().equalsIgnoreCase("OFFLINE") && !astrologer.canChatWhenOffline()) {
                        fetchNextOnlineTimeChat(astrologer);
                    } else {
                        JSONObject object = responseObject.getJSONObject("data");
                        // Both flags default to false when the key is missing or null and are
                        // handed unchanged to whichever start method runs.
                        Boolean googlePlaces = false;
                        Boolean atLocationApi = false;

                        if (object.has("googlePlaces") && !object.isNull("googlePlaces")) {
                            googlePlaces = object.getBoolean("googlePlaces");
                        }
                        if (object.has("atLocationApi") && !object.isNull("atLocationApi")) {
                            atLocationApi = object.getBoolean("atLocationApi");
                        }

                        // A missing or null isAutoDebit is treated the same as false, so the
                        // manual start is the fallback.
                        if (object.has("isAutoDebit") && !object.isNull("isAutoDebit")) {
                            if (object.getBoolean("isAutoDebit")) {
                                checkWaitlistEligibility(astrologer, googlePlaces, atLocationApi);
                            } else {
                                showPrepaidPopup(astrologer, googlePlaces, atLocationApi);
                            }
                        } else {
                            showPrepaidPopup(astrologer, googlePlaces, atLocationApi);
                        }
                    }

                } else {
                    if (responseObject.has("flag") && !responseObject.isNull("flag")) {
                        // Only the LOW_BALANCE flag leads to the recharge popup; any other flag,
                        // or no flag, shows the server's reason in an error dialog.
                        if (responseObject.getString("flag").equalsIgnoreCase("LOW_BALANCE")) {
                            // getInt throws if minimumRechargeBalance is absent; the catch below
                            // then swallows it and no popup appears.
                            int balance = responseObject.getInt("minimumRechargeBalance");
                            showMinBalancePopup(responseObject.getString("reason"), balance);
                        } else {
                            showErrorDialog(responseObject.getString("reason"));
                        }
                    } else {
                        showErrorDialog(responseObject.getString("reason"));
                    }

                }
            } catch (JSONException exception) {
                // A malformed response only prints the trace; the loader is already gone and the
                // user sees nothing.
                exception.printStackTrace();
            }
        }, error -> LoaderUtil.hideLoader()) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1L));
                return headers;
            }
        };

        // Volley timeout of 6000 ms with one retry and backoff multiplier 1.0: the retry's timeout
        // grows by 6000 × 1.0, so it waits 12000 ms, for about 18 s in total before the error
        // listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));

        // Volley delivers the listeners on the main thread, which is why the dialogs and popups
        // can be shown directly from them.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Same request, headers and retry policy as checkCallEligibility, but a successful answer
     * always starts a chat, whatever the astrologer's online status.
     */
    private void checkChatEligibility(Astrologer astrologer) {
        String fixedSessionUrl;
        if (fixedSessionId != -1) {
            fixedSessionUrl = "&fixedSessionId=" + fixedSessionId;
        } else {
            fixedSessionUrl = "&fixedSessionId=";
        }
        boolean offerV3Status;
        if (astrologer.getIsOffer()) {
            offerV3Status = true;
        } else {
            offerV3Status = astrologer.isOfferV3();
        }
        String url = AppConstants.CAN_CHAT_URL + "?userId=" + userId + "&consultantId=" + astrologer.getId() + "&isCall=false&isPo="
        + astrologer.getIsPo() + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID
        + "&appVersionUser=" + AppUtils.getAppVersion(this) + "&timezone=" + Uri.encode(timezone) + fixedSessionUrl + "&isOfferV3=" + offerV3Status + "&apiVersion=2";
        Log.e("dkjsl", url);
        AppUtils.log("url", url);
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        Request<String> request = new StringRequest(Request.Method.POST, url, response -> {
            LoaderUtil.hideLoader();
            Log.e("response can call", response);
            try {
                JSONObject responseObject = new JSONObject(response);

                if (responseObject.getString("status").equalsIgnoreCase("success")) {
                    // getJSONObject throws if "data" is missing; the catch then ends the flow
                    // silently after the loader is hidden.
                    JSONObject object = responseObject.getJSONObject("data");
                    Boolean googlePlaces = false;
                    Boolean atLocationApi = false;

                    if (object.has("googlePlaces") && !object.isNull("googlePlaces")) {
                        googlePlaces = object.getBoolean("googlePlaces");
                    }
                    if (object.has("atLocationApi") && !object.isNull("atLocationApi")) {
                        atLocationApi = object.getBoolean("atLocationApi");
                    }

                    // Routes to the auto-debit start only when isAutoDebit is present and true;
                    // every other case uses the manual start.
                    if (object.has("isAutoDebit") && !object.isNull("isAutoDebit")) {
                        if (object.getBoolean("isAutoDebit")) {
                            checkWaitlistEligibility(astrologer, googlePlaces, atLocationApi);
                        } else {
                            showPrepaidPopup(astrologer, googlePlaces, atLocationApi);
                        }
                    } else {
                        showPrepaidPopup(astrologer, googlePlaces, atLocationApi);
                    }
                } else {
                    // The failure handling matches checkCallEligibility: LOW_BALANCE shows the
                    // recharge popup with the minimum balance, and anything else shows the reason
                    // text.
                    if (responseObject.has("flag") && !responseObject.isNull("flag")) {
                        if (responseObject.getString("flag").equalsIgnoreCase("LOW_BALANCE")) {
                            int balance = responseObject.getInt("minimumRechargeBalance");
                            showMinBalancePopup(responseObject.getString("reason"), balance);
                        } else {
                            showErrorDialog(responseObject.getString("reason"));
                        }
                    } else {
                        showErrorDialog(responseObject.getString("reason"));
                    }

                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }, error -> LoaderUtil.hideLoader()) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1L));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));

        AppController.getInstance().addToRequestQueue(request);
    }






    /**
     * Static helper with no activity state; it returns dropLast applied to the given body with a
     * count of 1.
     */
    public static String wrapWithIndex(String body) {
        return dropLast(body, 1);
    }




    /**
     * Fetches the recharge options and then shows the low-balance popup again with the same reason
     * and balance, so the popup can list amounts from addMoneyData. Nothing is shown if the status
     * is a success but data is null.
     */
    private void fetchAddMoneyThenProceed(String reason, int balance) {
        // The stored id is passed twice as a string (-1 if absent), alongside the token, timezone
        // and the literal "2".
        addMoneyCall = apiService.getAddMoneyOptions(prefs.getString(AppConstants.AUTH_TOKEN, ""),
        String.valueOf(prefs.getLong("id", -1L)), String.valueOf(prefs.getLong("id", -1L)), timezone, "2");
        // observeOn the main thread lets onNext store data and open the popup without switching
        // threads.
        disposables.add(addMoneyCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<AddMoneyModel>() {

            @Override
            public void onNext(AddMoneyModel addMoneyModel) {
                if (addMoneyModel.getStatus().equalsIgnoreCase("success")) {

                    Log.e("printaddmoney", new Gson().toJson(addMoneyModel));

                    if (addMoneyModel.getData() != null && !addMoneyModel.getData().isEmpty()) {
                        // The returned list is cast to ArrayList and kept in the field that the
                        // popup reads.
                        addMoneyData = (ArrayList<com.raldevo.models.AddMoney.Datum>) addMoneyModel.getData();
                        showMinBalancePopup(reason, balance);

                    }

                } else if (addMoneyModel.getReason() != null) {
                    Toast.makeText(FreeChatAstrologerlistActivity.this, addMoneyModel.getReason(), Toast.LENGTH_SHORT).show();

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
     * Asks the server for the user's current voice or video call and reopens it. The isVideo flag
     * picks the screen, and the answer supplies the name, token, picture and call id as extras.
     */
    private void rejoinVoipCall(boolean isVideo) {
        // An intent with action "pip_broadcast" is handed to the local broadcast manager before
        // the status request is made.
        Intent mIntent = new Intent("pip_broadcast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
        // Argument order is id, token, id, app id, business id; the id comes from prefs as a
        // string and is "-1" when absent.
        rejoinStatusCall = apiService.getVoipRejoinStatus(String.valueOf(prefs.getLong("id", -1L)),
        prefs.getString(AppConstants.AUTH_TOKEN, ""), String.valueOf(prefs.getLong("id", -1L)), AppConstants.APP_ID,
        AppConstants.BUSINESS_ID);
        disposables.add(rejoinStatusCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<VoipRejoinStatus>() {

            @Override
            public void onNext(VoipRejoinStatus voipRejoinStatus) {
                // Only a success status opens a screen; any other status or an error leaves the
                // user here with no feedback.
                if (voipRejoinStatus.getStatus().equalsIgnoreCase("success")) {

                    if (!isVideo) {
                        Intent intent = new Intent(FreeChatAstrologerlistActivity.this, VoipCallViewActivity.class);
                        intent.putExtra("name", voipRejoinStatus.getData().getName());
                        intent.putExtra("access_token", voipRejoinStatus.getData().getToken());
                        intent.putExtra("image", voipRejoinStatus.getData().getPic());
                        // The call id is sent as a string to both screens, whatever its type in
                        // the response.
                        intent.putExtra("callId", String.valueOf(voipRejoinStatus.getData().getId()));
                        startActivity(intent);
                        // finish removes this list from the back stack, so leaving the call screen
                        // does not return here.
                        finish();

                    } else {
                        Intent intent = new Intent(FreeChatAstrologerlistActivity.this, VideoViewActivity.class);
                        intent.putExtra("name", voipRejoinStatus.getData().getName());
                        intent.putExtra("access_token", voipRejoinStatus.getData().getToken());
                        intent.putExtra("image", voipRejoinStatus.getData().getPic());
                        intent.putExtra("callId", String.valueOf(voipRejoinStatus.getData().getId()));
                        // Only the video screen also receives the consultant id.
                        intent.putExtra("consultantId", String.valueOf(voipRejoinStatus.getData().getConsultantId()));
                        startActivity(intent);
                        finish();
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

    @Override
    public void onSortSelected(ArrayList<SortByItem> sortByItem, int position) {
        pageState = (int) sortByItem.get(position).getId();

        if (sortByItem.get(position).getId() == 1) {
            AppUtils.trackEvent(FreeChatAstrologerlistActivity.this, "Popularity", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Experiene high to low", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(clevertapApi, FreeChatAstrologerlistActivity.this, "Experiene high to low", "Chat_Sort_Expert",
            "Experience");
            // Clearing the list and notifying the adapter before loadAstrologers keeps the
            // RecyclerView's item count in step with the emptied list while the new pages load.
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
            sortPopup.dismiss();
            // pageState already holds the id from the top of the method, so the reload sends it;
            // setting it again here changes nothing.
            pageState = 1;
        }
        if (sortByItem.get(position).getId() == 2) {
            AppUtils.trackEvent(FreeChatAstrologerlistActivity.this, "Experiene high to low", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Experiene high to low", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(clevertapApi, FreeChatAstrologerlistActivity.this, "Experiene high to low", "Chat_Sort_Expert",
            "Experience");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
            sortPopup.dismiss();
            pageState = 2;
        }
        if (sortByItem.get(position).getId() == 3) {
            AppUtils.trackEvent(FreeChatAstrologerlistActivity.this, "Experiene low to high", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Experiene low to high", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(clevertapApi, FreeChatAstrologerlistActivity.this, "Experiene low to high", "Chat_Sort_Expert",
            "Experiene");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
            sortPopup.dismiss();
            pageState = 3;
        }
        if (sortByItem.get(position).getId() == 4) {
            AppUtils.trackEvent(FreeChatAstrologerlistActivity.this, "Orders high to low", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Orders high to low", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(clevertapApi, FreeChatAstrologerlistActivity.this, "Orders high to low", "Chat_Sort_Expert", "Order");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
            sortPopup.dismiss();
            pageState = 4;
        }
        if (sortByItem.get(position).getId() == 5) {
            AppUtils.trackEvent(FreeChatAstrologerlistActivity.this, "Orders low to high", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Orders low to high", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(clevertapApi, FreeChatAstrologerlistActivity.this, "Orders low to high", "Chat_Sort_Expert", "Order");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
            sortPopup.dismiss();
            pageState = 5;
        }
        if (sortByItem.get(position).getId() == 6) {
            AppUtils.trackEvent(FreeChatAstrologerlistActivity.this, "Price high to low", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Price high to low", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(clevertapApi, FreeChatAstrologerlistActivity.this, "Price high to low", "Chat_Sort_Expert", "Price");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
            sortPopup.dismiss();
            pageState = 6;
        }
        if (sortByItem.get(position).getId() == 7) {
            AppUtils.trackEvent(FreeChatAstrologerlistActivity.this, "Price low to high", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Price low to high", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(clevertapApi, FreeChatAstrologerlistActivity.this, "Price low to high", "Chat_Sort_Expert", "Price");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
            sortPopup.dismiss();
            pageState = 7;
        }
        if (sortByItem.get(position).getId() == 8) {
            AppUtils.trackEvent(FreeChatAstrologerlistActivity.this, "Rating high to Low", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "Price low to high", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(clevertapApi, FreeChatAstrologerlistActivity.this, "Price low to high", "Chat_Sort_Expert", "Price");
            astrologers.clear();
            adapter.notifyDataSetChanged();
            loadAstrologers();
            sortPopup.dismiss();
            pageState = 8;
        }
    }

    /**
     * Posts the user's filter selection with the token, the id passed twice and the app id. The
     * response runs on the main thread and either refreshes the list and shows or hides the filter
     * card, or shows the server's reason.
     */
    private void applyFilter(ApplyFilter applyFilter) {
        Log.e("test<><>", new Gson().toJson(applyFilter));
        filterObservable = apiService.applyFilter(prefs.getString(AppConstants.AUTH_TOKEN, ""), "" + prefs.getLong("id", -1L), "" +
        prefs.getLong("id", -1L), AppConstants.APP_ID, applyFilter);
        disposables.add(filterObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<ApplyFilterResponse>() {

            @Override
            public void onNext(ApplyFilterResponse applyFilterData) {
                Log.e("test<><>", applyFilterData.toString());
                // Done before the status check, so the empty layout is hidden, loadFilters runs
                // and the loader is hidden on every response, even a failed one.
                emptyLayout3.setVisibility(View.GONE);
                loadFilters();
                LoaderUtil.hideLoader();
                if (applyFilterData.getStatus().equalsIgnoreCase("success")) {
                    // A successful filter reapplies the current sort, passing lastRefreshTime.
                    applySortOption(lastRefreshTime);
                    filterPopup.dismiss();

                    // The "all" category hides the filter card; any other category keeps it
                    // visible, and the list is shown in both cases.
                    if (newCategory.equalsIgnoreCase("all")) {
                        astrologerList.setVisibility(View.VISIBLE);
                        filterCard.setVisibility(View.GONE);
                    } else {
                        astrologerList.setVisibility(View.VISIBLE);
                        filterCard.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.filter_success_apply),
                    Toast.LENGTH_SHORT).show();

                } else {
                    if (applyFilterData.getReason() != null) {
                        Toast.makeText(FreeChatAstrologerlistActivity.this, applyFilterData.getReason(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A request error drops the first entry of filterData before the generic error
                // toast is shown.
                filterData.remove(0);
                LoaderUtil.hideLoader();
                Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.something_went_wrong),
                Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // This second dismissal covers the failed-status path; on success the popup was
                // already dismissed in onNext.
                filterPopup.dismiss();
            }
        }));
    }
    private CardView bannerCard;
    private RelativeLayout emptyLayout;
    TextView filterText;
    private TextView freeChatText;
    private RelativeLayout progressLayout;
    private final List<String> filterValues = new ArrayList<>();
    /**
     * -1 means no user id has been set yet; it is sent as userId in the call-check and order-check
     * URLs.
     */
    private long userId = -1L;
    private long lastRequestTime = 0L;
    private boolean isFilterApplied = false;

    private void checkCallAvailability(Astrologer astrologer, boolean isVideo) {
        String url;
        // This is effectively an OR of the two flags. If isOfferActive is true, the result is
        // true. If it is false and isOfferV3 is true, the result is true. If both are false, the
        // result is false.
        boolean isOfferV3 = astrologer.isOfferActive() ? astrologer.isOfferActive() : astrologer.isOfferV3();
        // The voice and video URLs differ only in the extra isVideoCall=true parameter; every
        // other parameter is built the same way for both.
        if (!isVideo) {
            url = AppConstants.CHECK_CALL_URL + "?userId=" + this.userId + "&consultantId=" + astrologer.getConsultantId() + "&isCall=true&timezone=" + Uri.encode(this.timezone) + "&isPo=" + astrologer.isPo() + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&appVersionUser=" + AppUtils.getAppVersion((Context) this) + "&isVOIP=false&isOfferV3=" + isOfferV3 + "&apiVersion=2";
        } else {
            url = AppConstants.CHECK_CALL_URL + "?userId=" + this.userId + "&consultantId=" + astrologer.getConsultantId() + "&isCall=true&timezone=" + Uri.encode(this.timezone) + "&isVideoCall=true&isPo=" + astrologer.isPo() + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&appVersionUser=" + AppUtils.getAppVersion((Context) this) + "&isVOIP=false&isOfferV3=" + isOfferV3 + "&apiVersion=2";
        }
        AppUtils.logDebug("url", url);
        // The loader is hidden first thing in both the success and the error callback, so every
        // reply or failure clears it.
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        Log.e("response can call", "this is calling");
        // A POST, but all parameters travel in the query string and no body is sent.
        Request<String> requestHandler = new StringRequest(Request.Method.POST, url, response -> {
            LoaderUtil.hideLoader();
            Log.e("response can call", response);
            try {
                JSONObject mainObject = new JSONObject(response);
                String status = mainObject.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    // This check runs only after the server reports success. It returns before
                    // "data" is read, so no call flow starts for an astrologer who is OFFLINE and
                    // not available; the next online time is fetched instead.
                    if (astrologer.getStatus().equalsIgnoreCase("OFFLINE") && !astrologer.isAvailable()) {
                        FreeChatAstrologerlistActivity.this.fetchNextOnlineTimeCall(astrologer, !isVideo);
                        return;
                    }
                    JSONObject dataObject = mainObject.getJSONObject("data");
                    String callType = dataObject.getString("callType");
                    // Both flags default to false and are replaced only when the key is present
                    // and not JSON null.
                    Boolean googlePlacesExists = false;
                    if (dataObject.has("googlePlaces") && !dataObject.isNull("googlePlaces")) {
                        googlePlacesExists = Boolean.valueOf(dataObject.getBoolean("googlePlaces"));
                    }
                    Boolean atLocationExists = false;
                    if (dataObject.has("atLocationApi") && !dataObject.isNull("atLocationApi")) {
                        atLocationExists = Boolean.valueOf(dataObject.getBoolean("atLocationApi"));
                    }
                    // A missing or null isAutoDebit is handled the same as false and leads to
                    // showPrepaidPopupForWaitlist. Note that the auto-debit path does not receive isVideo.
                    if (dataObject.has("isAutoDebit") && !dataObject.isNull("isAutoDebit")) {
                        boolean isAutoDebit = dataObject.getBoolean("isAutoDebit");
                        if (isAutoDebit) {
                            FreeChatAstrologerlistActivity.this.checkWaitlistAllowed(callType, astrologer, googlePlacesExists, atLocationExists, false);
                        } else {
                            FreeChatAstrologerlistActivity.this.showPrepaidPopupForWaitlist(callType, astrologer, googlePlacesExists, atLocationExists);
                        }
                    } else {
                        FreeChatAstrologerlistActivity.this.showPrepaidPopupForWaitlist(callType, astrologer, googlePlacesExists, atLocationExists);
                    }
                } else if (mainObject.has("flag") && !mainObject.isNull("flag")) {
                    String flag = mainObject.getString("flag");
                    if (flag.equalsIgnoreCase("LOW_BALANCE")) {
                        int minBalance = mainObject.getInt("minimumRechargeBalance");
                        FreeChatAstrologerlistActivity.this.showMinBalancePopup(mainObject.getString("reason"), minBalance);
                    } else {
                        FreeChatAstrologerlistActivity.this.showErrorDialog(mainObject.getString("reason"));
                    }
                } else {
                    FreeChatAstrologerlistActivity.this.showErrorDialog(mainObject.getString("reason"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> LoaderUtil.hideLoader()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", FreeChatAstrologerlistActivity.this.preferences.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + FreeChatAstrologerlistActivity.this.preferences.getLong("id", -1L));
                return headers;
            }
        };
        // The timeout is 6000 ms with one retry and a backoff multiplier of 1.0, so the retry also
        // waits 6 seconds. A POST that times out can therefore be sent twice.
        requestHandler.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));
        // The request runs asynchronously. The method returns at once, and all further steps
        // happen in the callbacks.
        AppController.getInstance().addToRequestQueue(requestHandler);
    }

    // Requests all call permissions when the given one is missing
    private boolean hasPermissionOrRequest(String permission, int requestCode) {
        // 0 is PERMISSION_GRANTED. The request is asynchronous: the user's answer comes later
        // through the activity's permission-result callback with requestCode, so a false return
        // means the caller must stop and wait. The activity field must already be non-null.
        if (ContextCompat.checkSelfPermission(this, permission) != 0) {
            ActivityCompat.requestPermissions(this.activity, callPermissions, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Before call eligibility, this looks for an open order for userId. Only an order whose
     * chatStatus is INPROGRESS reopens the chat window; every other success or failure status
     * moves on to checkCallEligibility.
     */
    private void checkExistingOrder(final Astrologer astrologer) {
        String url = AppConstants.HAS_ORDER_URL + "?userId=" + this.userId;
        AppUtils.logDebug("url", url);
        Request<String> requestHandler = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!AppConstants.IS_PRODUCTION) {
                    Log.e("has order", response);
                }
                try {
                    JSONObject main = new JSONObject(response);
                    String status = main.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        // "data" is read as a string and parsed again. This works whether the
                        // server sends a nested object or a JSON-encoded string, because getString
                        // returns the text of either.
                        JSONObject object = new JSONObject(main.getString("data"));
                        if (object.has("hasOrder") && !object.isNull("hasOrder")) {
                            boolean hasExisting = object.getBoolean("hasOrder");
                            if (hasExisting) {
                                // A missing or null chatStatus becomes an empty string, which
                                // never equals INPROGRESS, so the flow goes to eligibility.
                                String chatStatus = (!object.has("chatStatus") || object.isNull("chatStatus")) ? "" : object.getString("chatStatus");
                                if (!chatStatus.equalsIgnoreCase("INPROGRESS")) {
                                    FreeChatAstrologerlistActivity.this.checkCallEligibility(astrologer);
                                } else {
                                    Intent intent = new Intent(FreeChatAstrologerlistActivity.this, UserAstrologerChatWindowActivity.class);
                                    // getLong throws if orderId is absent. The catch below then
                                    // swallows it and no screen opens.
                                    intent.putExtra("chatorder_id", object.getLong("orderId"));
                                    intent.putExtra("isWaitList", true);
                                    FreeChatAstrologerlistActivity.this.startActivity(intent);
                                }
                            } else {
                                FreeChatAstrologerlistActivity.this.checkCallEligibility(astrologer);
                            }
                        } else {
                            FreeChatAstrologerlistActivity.this.checkCallEligibility(astrologer);
                        }
                    } else {
                        FreeChatAstrologerlistActivity.this.checkCallEligibility(astrologer);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network failure shows a generic error message: neither the chat window nor
            // eligibility is reached.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", FreeChatAstrologerlistActivity.this.preferences.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + FreeChatAstrologerlistActivity.this.preferences.getLong("id", -1L));
                return headers;
            }
        };
        // Uses the same 6-second, single-retry policy as the call checks.
        requestHandler.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(requestHandler);
    }

    public void showErrorDialog(String message) {
        // Builds a one-button message dialog: no title, centred, full screen width and content
        // height. The button only dismisses it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.general_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = 17;
        // Clears the bit with value 4 in the window flags and keeps all the others.
        wlp.flags &= -5;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(-1, -2);
        TextView submitBtn = (TextView) dialog.findViewById(R.id.submit_btn);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(message);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Showing a dialog for an activity that is finishing can throw, so the show is skipped in
        // that case and any remaining exception is printed.
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same general_dialog layout as showErrorDialog. It also shows the heading view,
     * which is hidden otherwise, and sets its text to the waitlist-limit title.
     */
    public void showWaitlistLimitDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.general_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = 17;
        wlp.flags &= -5;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(-1, -2);
        TextView submitBtn = (TextView) dialog.findViewById(R.id.submit_btn);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        TextView heading = (TextView) dialog.findViewById(R.id.heading);
        heading.setVisibility(View.VISIBLE);
        heading.setText(getResources().getString(R.string.profile_waitlist_limit));
        text.setText(message);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ids 1 to 8 each log one analytics event to the app logger, Firebase and CleverTap. Each then
     * clears the list, notifies the adapter and reloads. Any other id does nothing.
     */
    public void applySortOption(long id) {
        // The id becomes the sort the reload sends and chooses the event labels. Every branch
        // clears and reloads the list the same way.
        if (id >= 1 && id <= 8) pageState = (int) id;
        if (id == 1) {
            AppUtils.logEvent(this, "Popularity", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(this.firebaseAnalytics, this, "Experiene high to low", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(this.clevertapApi, this, "Experiene high to low", "Chat_Sort_Expert", "Experience");
            // The list is cleared and the adapter notified before the reload, so the new results
            // do not land after the old order.
            this.astrologers.clear();
            this.adapter.notifyDataSetChanged();
            loadAstrologers();
        }
        if (id == 2) {
            AppUtils.logEvent(this, "Experiene high to low", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(this.firebaseAnalytics, this, "Experiene high to low", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(this.clevertapApi, this, "Experiene high to low", "Chat_Sort_Expert", "Experience");
            this.astrologers.clear();
            this.adapter.notifyDataSetChanged();
            loadAstrologers();
        }
        if (id == 3) {
            AppUtils.logEvent(this, "Experiene low to high", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(this.firebaseAnalytics, this, "Experiene low to high", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(this.clevertapApi, this, "Experiene low to high", "Chat_Sort_Expert", "Experience");
            this.astrologers.clear();
            this.adapter.notifyDataSetChanged();
            loadAstrologers();
        }
        if (id == 4) {
            AppUtils.logEvent(this, "Orders high to low", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(this.firebaseAnalytics, this, "Orders high to low", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(this.clevertapApi, this, "Orders high to low", "Chat_Sort_Expert", "order");
            this.astrologers.clear();
            this.adapter.notifyDataSetChanged();
            loadAstrologers();
        }
        if (id == 5) {
            AppUtils.logEvent(this, "Orders low to high", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(this.firebaseAnalytics, this, "Orders low to high", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(this.clevertapApi, this, "Orders low to high", "Chat_Sort_Expert", "order");
            this.astrologers.clear();
            this.adapter.notifyDataSetChanged();
            loadAstrologers();
        }
        if (id == 6) {
            AppUtils.logEvent(this, "Price high to low", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(this.firebaseAnalytics, this, "Price high to low", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(this.clevertapApi, this, "Price high to low", "Chat_Sort_Expert", "Price");
            this.astrologers.clear();
            this.adapter.notifyDataSetChanged();
            loadAstrologers();
        }
        if (id == 7) {
            AppUtils.logEvent(this, "Price low to high", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(this.firebaseAnalytics, this, "Price low to high", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(this.clevertapApi, this, "Price low to high", "Chat_Sort_Expert", "Price");
            this.astrologers.clear();
            this.adapter.notifyDataSetChanged();
            loadAstrologers();
        }
        if (id == 8) {
            AppUtils.logEvent(this, "Rating high to Low", "Chat Sort Expert");
            AppUtils.logFirebaseEvent(this.firebaseAnalytics, this, "Price low to high", "Chat_Sort_Expert");
            AppUtils.logCleverTapEvent(this.clevertapApi, this, "Price low to high", "Chat_Sort_Expert", "Price");
            this.astrologers.clear();
            this.adapter.notifyDataSetChanged();
            loadAstrologers();
        }
    }

    /**
     * Sends the same availability request as checkCallAvailability and still shows the loader. It
     * skips the offline-and-unavailable check, so a successful reply always leads into a call
     * flow. The response is logged only outside production.
     */
    private void checkCallAvailabilitySilently(Astrologer newAstrologer, boolean isVideo) {
        String url;
        // Same OR rule as in checkCallAvailability: an active offer alone makes isOfferV3 true.
        boolean isOfferV3 = newAstrologer.isOfferActive() ? newAstrologer.isOfferActive() : newAstrologer.isOfferV3();
        if (!isVideo) {
            url = AppConstants.CHECK_CALL_URL + "?userId=" + this.userId + "&consultantId=" + newAstrologer.getConsultantId() + "&isCall=true&timezone=" + Uri.encode(this.timezone) + "&isPo=" + newAstrologer.isPo() + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&appVersionUser=" + AppUtils.getAppVersion((Context) this) + "&isVOIP=false&isOfferV3=" + isOfferV3 + "&apiVersion=2";
        } else {
            url = AppConstants.CHECK_CALL_URL + "?userId=" + this.userId + "&consultantId=" + newAstrologer.getConsultantId() + "&isCall=true&timezone=" + Uri.encode(this.timezone) + "&isVideoCall=true&isPo=" + newAstrologer.isPo() + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&appVersionUser=" + AppUtils.getAppVersion((Context) this) + "&isVOIP=false&isOfferV3=" + isOfferV3 + "&apiVersion=2";
        }
        AppUtils.logDebug("url", url);
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        // POST with every parameter in the URL, as in checkCallAvailability.
        Request<String> requestHandler = new StringRequest(Request.Method.POST, url, response -> {
            LoaderUtil.hideLoader();
            if (!AppConstants.IS_PRODUCTION) {
                Log.e("response can call", response);
            }
            try {
                JSONObject mainObject = new JSONObject(response);
                String status = mainObject.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    JSONObject data = mainObject.getJSONObject("data");
                    String callType = data.getString("callType");
                    Boolean googlePlacesExists = false;
                    if (data.has("googlePlaces") && !data.isNull("googlePlaces")) {
                        googlePlacesExists = Boolean.valueOf(data.getBoolean("googlePlaces"));
                    }
                    Boolean atLocationExists = false;
                    if (data.has("atLocationApi") && !data.isNull("atLocationApi")) {
                        atLocationExists = Boolean.valueOf(data.getBoolean("atLocationApi"));
                    }
                    // A missing or null isAutoDebit again means a normal call with the isVideo
                    // flag passed through.
                    if (data.has("isAutoDebit") && !data.isNull("isAutoDebit")) {
                        boolean isAutoDebit = data.getBoolean("isAutoDebit");
                        if (isAutoDebit) {
                            FreeChatAstrologerlistActivity.this.checkWaitlistAllowed(callType, newAstrologer, googlePlacesExists, atLocationExists, false);
                        } else {
                            FreeChatAstrologerlistActivity.this.showPrepaidPopupForWaitlist(callType, newAstrologer, googlePlacesExists, atLocationExists);
                        }
                    } else {
                        FreeChatAstrologerlistActivity.this.showPrepaidPopupForWaitlist(callType, newAstrologer, googlePlacesExists, atLocationExists);
                    }
                } else if (mainObject.has("flag") && !mainObject.isNull("flag")) {
                    String flag = mainObject.getString("flag");
                    if (flag.equalsIgnoreCase("LOW_BALANCE")) {
                        int minBalance = mainObject.getInt("minimumRechargeBalance");
                        FreeChatAstrologerlistActivity.this.showMinBalancePopup(mainObject.getString("reason"), minBalance);
                    } else {
                        FreeChatAstrologerlistActivity.this.showErrorDialog(mainObject.getString("reason"));
                    }
                } else {
                    FreeChatAstrologerlistActivity.this.showErrorDialog(mainObject.getString("reason"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> LoaderUtil.hideLoader()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", FreeChatAstrologerlistActivity.this.preferences.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + FreeChatAstrologerlistActivity.this.preferences.getLong("id", -1L));
                return headers;
            }
        };
        requestHandler.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(requestHandler);
    }

    @Override
    public void setItemSelected(long id, int adapterPosition, int childPosition, Boolean selected) {
        // selected is unboxed, so it must be non-null. Positions outside filterData or its items
        // throw IndexOutOfBoundsException. Both branches log the same positions.
        if (selected.booleanValue()) {
            this.filterData.get(adapterPosition).getItems().get(childPosition).setSelected(true);
            Log.e("checkselection", adapterPosition + "<>" + childPosition);
            return;
        }
        this.filterData.get(adapterPosition).getItems().get(childPosition).setSelected(false);
        Log.e("checkselection", adapterPosition + "<>" + childPosition);
    }

    /**
     * Clears pendingOrderId back to -1, then shows the low-balance popup. type is passed as the
     * popup's message, together with amount.
     */
    @Override
    public void onCallResponse(String type, int amount, String message, Astrologer astrologer) {
        Log.e("jdsjd", "" + amount);
        this.pendingOrderId = -1L;
        showMinBalancePopup(type, amount);
    }

    /**
     * Builds a dismissible popup for an astrologer who is not online, with the photo, name,
     * optional next-online and wait-time rows, and a text filled with the name. Submit dismisses
     * it and continues to checkChatEligibility. Cancel, the back key or a tap outside only closes
     * it.
     */
    private void showOfflinePopup(final Astrologer astrologer) {
        final Dialog popupD = new Dialog(this);
        popupD.requestWindowFeature(1);
        popupD.setContentView(R.layout.offline_when_online_popup_new);
        // The popup is cancelable by the back key and by touches outside it, and both only close
        // it.
        popupD.setCancelable(true);
        popupD.setCanceledOnTouchOutside(true);
        // A ColorDrawable with colour 0 is fully transparent, so only the layout's own background
        // shows.
        popupD.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView submitBtn = (TextView) popupD.findViewById(R.id.submit_btn);
        TextView cancelBtn = (TextView) popupD.findViewById(R.id.cancel_btn);
        TextView onlineInTv = (TextView) popupD.findViewById(R.id.onlineInTv);
        TextView consultantNameTV = (TextView) popupD.findViewById(R.id.consultantNameTV);
        RelativeLayout nextOnlineTimeRL = (RelativeLayout) popupD.findViewById(R.id.nextOnlineTimeRL);
        RelativeLayout waitTimeRL = (RelativeLayout) popupD.findViewById(R.id.waitTimeRL);
        TextView waitTimeTV = (TextView) popupD.findViewById(R.id.waitTimeTV);
        ImageView consultantPic = (ImageView) popupD.findViewById(R.id.consultantPic);
        TextView text = (TextView) popupD.findViewById(R.id.text);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(popupD.getWindow().getAttributes());
        // The width is 80% of the screen, truncated. On a 1080-pixel-wide screen this is 864
        // pixels; the height wraps its content.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8d);
        lp.height = -2;
        popupD.getWindow().setAttributes(lp);
        // An empty or blank path shows the built-in placeholder without a network load.
        // getProfilePic must be non-null for trim to run.
        if (astrologer.getProfilePic().trim().isEmpty()) {
            consultantPic.setImageResource(R.drawable.astrologer_bg_new);
        } else {
            // The image path is appended, trimmed, to IMAGE_BASE_URL.
            RequestCreator load = Picasso.get().load(AppConstants.IMAGE_BASE_URL + astrologer.getProfilePic().trim());
            load.placeholder(R.drawable.astrologer_bg_new);
            load.error(R.drawable.astrologer_bg_new);
            load.into(consultantPic);
        }
        consultantNameTV.setText(astrologer.getName());
        waitTimeTV.setTextColor(getResources().getColor(R.color.black));
        // A null or blank next-online time hides that row. The same test picks the text branch
        // below.
        if (astrologer.getNextOnlineTime() == null || astrologer.getNextOnlineTime().trim().isEmpty()) {
            nextOnlineTimeRL.setVisibility(View.GONE);
        }
        // A wait time of exactly 0 hides the wait-time row; any other value leaves it shown.
        if (astrologer.getWaitTime() == 0) {
            waitTimeRL.setVisibility(View.GONE);
        }
        if (astrologer.getNextOnlineTime() == null || astrologer.getNextOnlineTime().trim().isEmpty()) {
            String textString = getResources().getString(R.string.astrologer_is_offline_text_popup_new);
            // replaceAll treats "@ASTROLOGER" as a regular expression. It has no special
            // characters, so every occurrence is replaced with the name.
            String offlineText = textString.replaceAll("@ASTROLOGER", astrologer.getName());
            // 4 is TEXT_ALIGNMENT_CENTER.
            text.setTextAlignment(4);
            text.setMinLines(3);
            text.setVisibility(View.VISIBLE);
            // Html.fromHtml turns markup in the string resource into styled text.
            text.setText(Html.fromHtml(offlineText));
        } else {
            // The only difference between the branches is this next-online label. The body text is
            // built the same way in both.
            onlineInTv.setText(" " + astrologer.getNextOnlineTime());
            String textString2 = getResources().getString(R.string.astrologer_is_offline_text_popup_new);
            String offlineText2 = textString2.replaceAll("@ASTROLOGER", astrologer.getName());
            text.setTextAlignment(4);
            text.setMinLines(3);
            text.setVisibility(View.VISIBLE);
            text.setText(Html.fromHtml(offlineText2));
        }
        // The popup is dismissed before checkChatEligibility runs, so any dialog that step opens
        // is not left under this one.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    popupD.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FreeChatAstrologerlistActivity.this.checkChatEligibility(astrologer);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    popupD.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The same finishing guard as in the other dialogs: nothing is shown once the activity is
        // closing.
        if (!isFinishing()) {
            try {
                popupD.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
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
    /**
     * Index 0 is the microphone and index 1 is the camera; a video call needs both before it can
     * be rejoined or joined.
     */
    private static final String[] callPermissions = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
    };
    private TextView titleTextView;
    private RelativeLayout rootLayout;
    TextView filterTextView;
    private ImageView backImageView;
    ImageView filterImageView;
    TextView sortTextView;
    TextView emptyTextView;
    private ImageView sortImageView;
    private View footerView;
    private TextView messageTextView;
    private final List<String> selectedFilters = new ArrayList<>();
    private final ArrayList<SortByItem> sortByItems = new ArrayList<>();
    /**
     * Set on every call-status update so that rejoin and join know which screen type to open.
     */
    private boolean isVideoCall = false;
    private boolean isSortApplied = false;
    /**
     * Starts empty; acceptVoipCall sends whatever name and image are held at the time of the call.
     */
    private String astrologerName = "";
    private String networkType = "", networkStrength = "";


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
        disposables.add(networkDataCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<SetNetworkData>()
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
     * Full list of recharge offers; when it is null or empty, showMinBalancePopup fetches offers
     * instead of drawing the sheet.
     */
    private ArrayList<com.raldevo.models.AddMoney.Datum> addMoneyData;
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
    private boolean isAddMoneyDialogShown = false;

    /** Shows a bottom sheet dialog asking user to recharge from given list of offers*/
    private void showMinBalancePopup(String message, int type) {
        // With no offers loaded, control passes to fetchAddMoneyThenProceed with the same message
        // and type, and nothing is drawn in this call.
        if (addMoneyData == null || addMoneyData.isEmpty()) {
            fetchAddMoneyThenProceed(message, type);
            return;
        }
        clevertapApi.pushEvent("min_balance_add_money_viewed");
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
                    updateNetworkInfo();
                    postCallRequest(String.valueOf(astrologerId), networkType, networkStrength);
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
                    updateNetworkInfo();
                    postCallRequest(String.valueOf(astrologerId), networkType, networkStrength);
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
        disposables.add(acceptStatusCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<VoipAcceptStatus>() {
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
    /**
     * Read for "is_new_intake", the auth token and "id", and written for "is_show_greentck_popup".
     * None of the methods here null-checks it, so it must be initialised before any of them runs.
     */
    private SharedPreferences prefs;
    private TextView durationText;
    /**
     * Zone id with two uses: "Asia/Calcutta" or "Asia/Kolkata" tags the user as "Indian" in offer
     * analytics (any other id gives "Foreign"), and it sets the zone used to format next-online
     * dates.
     */
    private String timezone = "";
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
                    requestCreator.placeholder(R.drawable.astrologer_bg_new);
                    requestCreator.error(R.drawable.astrologer_bg_new);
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
                                clevertapApi.pushEvent("offer_click", clevertapData);
                            } else {
                                HashMap clevertapData = new HashMap<>();
                                clevertapData.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                clevertapData.put("Action", "Astrologer_list");
                                clevertapData.put("Label", astrologer.getName());
                                clevertapData.put("User_type", "Indian");
                                clevertapApi.pushEvent("offer_click", clevertapData);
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
                                clevertapApi.pushEvent("offer_click", clevertapData);
                            } else {
                                HashMap clevertapData = new HashMap<>();
                                clevertapData.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                clevertapData.put("Action", "Astrologer_list");
                                clevertapData.put("Label", astrologer.getName());
                                clevertapData.put("User_type", "Indian");
                                clevertapApi.pushEvent("offer_click", clevertapData);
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
                    clevertapApi.pushEvent("offer_click", clevertapData);
                } else {
                    HashMap clevertapData = new HashMap<>();
                    clevertapData.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                    clevertapData.put("Action", "Astrologer_list");
                    clevertapData.put("Label", astrologer.getName());
                    clevertapData.put("User_type", "Indian");
                    clevertapApi.pushEvent("offer_click", clevertapData);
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
        Log.e("nexonlinetime", "" + astrologer.getNextOnlineTime());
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
     * arguments unchanged to startCallIntake.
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
                // Dismissed before startCallIntake runs, so the popup is already gone if that
                // call opens another screen or dialog.
                greenTickDialog.dismiss();
                prefs.edit().putBoolean("is_show_greentck_popup", false).apply();
                startCallIntake(astrologer,isWaitListJoined,isToShowPlaces,atLocationApi,isCall);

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
     * always calls showAstrologerOfflinePopup(astrologer, !isCall) exactly once. The request is sent only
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
                                // showAstrologerOfflinePopup.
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
                                showAstrologerOfflinePopup(astrologer, !isCall);
                            } else {
                                // A non-"success" status sets the call value to null and continues
                                // without touching the text.
                                astrologer.setNextOnlineTimeCall(null);
                                showAstrologerOfflinePopup(astrologer, !isCall);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or missing keys take the same fallback as a
                            // non-success status, so the call flow always goes on.
                            e.printStackTrace();
                            astrologer.setNextOnlineTimeCall(null);
                            showAstrologerOfflinePopup(astrologer, !isCall);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure or timeout: the loader is hidden and the flow continues
                        // with the call value cleared.
                        LoaderUtil.hideLoader();
                        astrologer.setNextOnlineTimeCall(null);
                        showAstrologerOfflinePopup(astrologer, !isCall);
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
                // reaches showAstrologerOfflinePopup.
                astrologer.setNextOnlineText("");
                showAstrologerOfflinePopup(astrologer, !isCall);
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
                                showAstrologerOfflinePopup(astrologer, !isCall);
                            } else {
                                astrologer.setNextOnlineTimeCall(null);
                                showAstrologerOfflinePopup(astrologer, !isCall);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures clear the call value and still continue the flow,
                            // like a non-success status.
                            astrologer.setNextOnlineTimeCall(null);
                            showAstrologerOfflinePopup(astrologer, !isCall);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoaderUtil.hideLoader();
                        // On network error the loader is hidden and the flow goes on without a
                        // refreshed time.
                        astrologer.setNextOnlineTimeCall(null);
                        showAstrologerOfflinePopup(astrologer, !isCall);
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
                showAstrologerOfflinePopup(astrologer, !isCall);
            }
        }
    }
    /**
     * URL-encoded into the waitlist query, so it must be non-null before checkWaitlistAllowed
     * runs, because URLEncoder.encode throws on a null string.
     */
    private String appVersion;
    private RelativeLayout rlContainer;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Source of the auth token, the stored user id, the "is_new_intake" switch and the
     * "is_show_greentck_popup" flag read throughout the click and intake flow.
     */
    private SharedPreferences sharedPreferences;
    private RelativeLayout bottomSheet;
    TextView badgeText2;
    private boolean loadFromError;
    private ImageView closeIcon2;
    RelativeLayout rlContainer2;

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
     * Same prepaid dialog as the waitlist variant, but confirming hands off to checkWaitlistEligibility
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
                    // checkWaitlistEligibility opens; exceptions are printed rather than passed on.
                    dialog.dismiss();
                    checkWaitlistEligibility(astrologer,isWaitListJoined,isToShowPlaces);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.show();
    }

    // Asks the server whether the user may still join a waitlist before opening the intake flow.
    private void checkWaitlistAllowed(String category, Astrologer astrologer, Boolean isToShowPlaces, Boolean atLocationApi, boolean isVideo) {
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
                                showWaitlistLimitDialog(msg1 + data.getInt("maxWaitlistSize") + msg2);
                            } else {
                                List<String> languages =
                                        Arrays.asList(astrologer.getLanguages().split(","));

                                // Entries that skip the green-tick popup go straight to intake.
                                // Since this branch runs only when isAllow is true, the second
                                // argument passed is always false.
                                if (astrologer.skipsGreenTickPopup()) {
                                    FreeChatAstrologerlistActivity.this.startCallIntake(astrologer,
                                            !isAllow, isToShowPlaces, atLocationApi, isVideo);
                                } else {
                                    // The preference defaults to true, so the green-tick popup is
                                    // shown until something stores false under that key.
                                    if (sharedPreferences.getBoolean
                                            ("is_show_greentck_popup", true)) {

                                        showGreenTickPopup(astrologer, !isAllow, isToShowPlaces, atLocationApi,
                                                isVideo);
                                    } else {
                                        FreeChatAstrologerlistActivity.this.startCallIntake(astrologer,
                                                !isAllow, isToShowPlaces, atLocationApi, isVideo);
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
                    reqBuilder.placeholder(R.drawable.astrologer_bg_new);
                    reqBuilder.error(R.drawable.astrologer_bg_new);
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
                                clevertapApi.pushEvent("offer_click", Hashmap);
                            } else {


                                HashMap<String, Object> Hashmap = new HashMap<>();
                                Hashmap.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                Hashmap.put("Action", "Astrologer_list");
                                Hashmap.put("Label", astrologer.getName());
                                Hashmap.put("User_type", "Foreign");
                                clevertapApi.pushEvent("offer_click", Hashmap);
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
                                clevertapApi.pushEvent("offer_click", Hashmap);
                            } else {


                                HashMap<String, Object> Hashmap = new HashMap<>();
                                Hashmap.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                                Hashmap.put("Action", "Astrologer_list");
                                Hashmap.put("Label", astrologer.getName());
                                Hashmap.put("User_type", "Foreign");
                                clevertapApi.pushEvent("offer_click", Hashmap);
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
                    clevertapApi.pushEvent("offer_click", Hashmap);
                } else {


                    HashMap<String, Object> Hashmap = new HashMap<>();
                    Hashmap.put("Category", "New_offer_Rs " + astrologer.getOfferPrice());
                    Hashmap.put("Action", "Astrologer_list");
                    Hashmap.put("Label", astrologer.getName());
                    Hashmap.put("User_type", "Foreign");
                    clevertapApi.pushEvent("offer_click", Hashmap);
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
                    checkExistingOrder(astrologer);

                } else if (astrologer.getLiveStatus().equalsIgnoreCase("ASK")) {
                    // nothing to do while the astrologer is being asked
                } else if (astrologer.getLiveStatus().equalsIgnoreCase("chat")
                        && !astrologer.isWaitlistJoined()
                        || astrologer.getLiveStatus().equalsIgnoreCase("busy") && !astrologer.isWaitlistJoined()
                        || astrologer.getLiveStatus().equalsIgnoreCase("OFFLINE") && !astrologer.isWaitlistJoined()) {
                    checkCallEligibility(astrologer);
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
                        checkCallAvailability(astrologer, false);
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
