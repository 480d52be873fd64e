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
package com.raldevo.chatModule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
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
import com.raldevo.activities.GlobalSearchActvity;
import com.raldevo.activities.LanguageListActivity;
import com.raldevo.activities.NewPhoneNumberLogin;
import com.raldevo.activities.intake.IntakeActivity;
import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.adapters.CategoryAdapter;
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
import com.raldevo.ticket.ChatTicketListActivity;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.analytics.j_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Implements many listener and controller interfaces so one object can receive view clicks,
 * spinner selections and adapter callbacks; for example, the waitlist adapter built in onClick is
 * handed this activity twice, as its listener arguments.
 */
public class FreeChatAstrologerlistActivity extends AppCompatActivity
        implements View.OnClickListener, AstrologerAdapter.AdapterClickListener, AdapterView.OnItemSelectedListener,
        com.raldevo.adapter.chatstatus.listener.ChatStatusListener, CallController, ChatController, ChatActionListener,
        com.raldevo.adapter.chatflow.listener.ChatFlowListener, AdapterCallbacks.Callback, AstrologerAdapter.AdapterActionListener {

    /**
     * Static, so one value is shared by every instance of this screen and outlives it. It is
     * forwarded to the call list only when the call tab is tapped while isBusy is false.
     */
    public static int consultantType;
    private static final String[] callPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };
    private static int permissionRequestCode = 1;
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
    private RelativeLayout bannerLayout;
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
    private boolean isLoading;
    private Observable<VoipRejoinStatus> rejoinStatusCall;
    private TextView queueText;
    private ProgressBar progressBar;
    private Observable<VoipAcceptStatus> acceptStatusCall;
    private LinearLayout languageLayout;
    private j_2 gaTracker;
    private ImageView bannerImage;
    private RecyclerView categoryRecycler;
    private TextView titleText;
    private ImageView offerImage;
    private TextView subtitleText;
    private WaitlistAdapter waitlistAdapter;
    private PopupWindow filterPopup;
    private LinearLayout emptyLayout;
    private PopupWindow sortPopup;
    private SharedPreferences prefs;
    private RecyclerView filterParentRecycler;
    private boolean isFilterApplied;
    private Observable<SetNetworkData> networkDataCall;
    private RecyclerView filterChildRecycler;
    private ImageView backIcon;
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
    private Observable<ResponseData> filterObservable;
    private RelativeLayout rechargeLayout;
    private RelativeLayout sortLayout;
    private CategoryAdapter categoryAdapter;
    private Activity activity;
    private ApplyFilter appliedFilter;
    private CardView offerCard;
    private TextView filterCountText;
    private TextView sortText;
    private RelativeLayout pagerLayout;
    private TextView languageText;
    private LinearLayout filterBar;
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
    private RelativeLayout freeLayout;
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
    private boolean isFirstLoad;
    private boolean isSortApplied;
    private TextView poSubtitleText;
    TextView singleTipsTitleText;
    private boolean isScrolling;
    private ProgressBar bottomProgressBar;
    private View poDivider;
    TextView singleTipsText;
    private boolean isOfferChat;
    private RelativeLayout waitlistLayout;
    private ImageView searchIcon;
    private boolean isFilterOpen;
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
    Runnable refreshRunnable;
    private ImageView sortIcon;
    TextView offerLabelText;
    private ImageView languageIcon;
    RecyclerView suggestionRecycler;
    private RelativeLayout shimmerLayout;
    private AstrologerAdapter astrologerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Final list that the adapter reads; it is cleared in place rather than replaced, so any
     * holder of this reference sees the change.
     */
    private final ArrayList<Astrologer> astrologers = new ArrayList<>();
    private final List<String> selectedNames = new ArrayList<>();
    private Astrologer selectedAstrologer = new Astrologer();
    /**
     * Shared by every WaitlistAdapter built in the collapse toggle and cleared in place from
     * onActivityResult, so the adapters and the results logic always work on the same list object.
     */
    private final ArrayList<CallStatus> waitlistItems = new ArrayList<>();
    private final j.a.x.a disposables = new j.a.x.a();
    private final ArrayList<Selection> selections = new ArrayList<>();
    private final ArrayList<SortByItem> sortItems = new ArrayList<>();
    private final ArrayList<Item> filterItems = new ArrayList<>();
    /**
     * Paging starts at page 1, not 0.
     */
    int pageNumber = 1;
    Handler handler = new Handler();
    private String timezone = "";
    /**
     * -1 marks that no user id has been loaded.
     */
    private long userId = -1L;
    private String androidId = "";
    double walletBalance = 0.0;
    private long lastRefreshTime = 0L;
    private ArrayList<Datum> filterData = new ArrayList<>();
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
    private long astrologerId = 0L;
    private boolean isVideoCall = false;
    private String callStatusText = "";
    private boolean isBusy = false;
    private boolean fromBack = false;
    private boolean isCallActive = false;
    private String astrologerName = "";
    private String astrologerImage = "";
    private boolean fromPoFlag;
    private int pageStatus;
    private int callOfferStatus;
    private ArrayList<com.raldevo.models.AddMoney.Datum> addMoneyData;
    private ArrayList<com.raldevo.models.AddMoney.Datum> addMoneyDatums;
    private ImageView[] starIcons;
    private String newCategory;
    private long fixedSessionId;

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
                refreshChatList();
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
                    startActivity(new Intent(this, ChatTicketListActivity.class));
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
            // This view id opens global search, not notifications. The "from" extra tells search
            // whether it came from the call list or the chat list.
            case R.id.notification_iv:
                AppUtils.logCleverTapEvent(FreeChatAstrologerlistActivity.this, cleverTapApi, "ChatList_global_search_click");
                AppUtils.logFirebaseEvent(firebaseAnalytics, FreeChatAstrologerlistActivity.this, "ChatList_global_search_click");
                intent = new Intent(this, GlobalSearchActvity.class);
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
}
