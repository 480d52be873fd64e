/*
 * Lets the user pick an astrologer, checks with the server whether a chat may start, and starts it
 * by the auto-debit or the manual route. A failed check ends in a low-balance popup or an error
 * dialog. The screen also rejoins a running voice or video call, reloads the list when a sort
 * option is chosen, and posts filter choices. Every request reads the auth token and the user id
 * from prefs. Each Rx subscription goes into disposables, and results come back on the main thread
 * so they can update views directly. The astrologers list backs the adapter, and a reload must
 * clear it and notify the adapter before new pages are fetched.
 */
package com.raldevo.chatModule;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.adapter.CategoryAdapter;
import com.raldevo.adapter.chatstatus.listener.ChatStatusListener;
import com.raldevo.adapter.chatflow.listener.ChatFlowListener;
import com.raldevo.controller.AppController;
import com.raldevo.controller.CallController;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.controller.ApiController;
import com.raldevo.controller.ChatController;
import com.raldevo.models.AddMoney.AddMoneyModel;
import com.raldevo.models.Astrologer;
import com.raldevo.models.filter.ApplyFilterRequest.ApplyFilter;
import com.raldevo.models.filter.ApplyFilterRequest.Selection;
import com.raldevo.models.filter.GetFilter.Datum;
import com.raldevo.models.filter.GetFilter.Item;
import com.raldevo.models.filter.SortByItem.SortByItem;
import com.raldevo.models.VoipCall.VoipRejoin.VoipRejoinStatus;
import com.raldevo.models.filter.apply.ApplyFilterResponse;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.raldevo.videoCall.VideoViewActivity;
import com.raldevo.voipCall.VoipCallViewActivity;
import com.clevertap.android.sdk.m_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import h.d.b.f_2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeChatAstrologerlistActivity extends AppCompatActivity implements View.OnClickListener,
        AstrologerAdapter.AdapterClickListener, AdapterView.OnItemSelectedListener, ChatStatusListener, CallController,
        ChatController, ChatActionListener, ChatFlowListener, AdapterCallbacks.AdapterListener, AstrologerAdapter.AdapterLoadListener {
    /**
     * Backing list for the adapter; every sort change clears it and notifies the adapter before
     * reloading, so the view never shows entries from the previous ordering.
     */
    private final ArrayList<Astrologer> astrologers = new ArrayList<>();
    private RecyclerView astrologerList;
    private AstrologerAdapter adapter;
    private ApiController apiService;
    private RelativeLayout emptyLayout3, bottomLayout, emptyLayoutRl, bannerLayout;
    private Astrologer selectedAstrologer = new Astrologer();
    /**
     * Every Rx subscription made in this class (add-money, rejoin status, filter) is passed to
     * this object through its b method.
     */
    private final j.a.x.a disposables = new j.a.x.a();
    private Observable<ApplyFilterResponse> filterObservable;
    private final ArrayList<Selection> selections = new ArrayList<>();
    private final ArrayList<SortByItem> sortItems = new ArrayList<>();
    private final ArrayList<Item> filterItems = new ArrayList<>();
    int pageNumber = 1;
    /**
     * Empty until set; it is sent unencoded in the eligibility query and as a plain argument to
     * the add-money request.
     */
    private String timezone = "";
    /**
     * Default of -1 is sent as userId=-1 in the eligibility URL if it is never assigned.
     */
    private long userId = -1L;
    RelativeLayout filterLayout2, headerLayout, freeLayout;
    ImageView filterIcon2, backIcon;
    private ArrayList<Datum> filterData = new ArrayList<>();
    /**
     * Source of the auth token (default empty string) and numeric id (default -1) used in every
     * request header and body.
     */
    private SharedPreferences prefs;
    private ImageView arrowIcon;
    TextView countTv, countText, clickHereText;
    private TextView txt_apply, cancelTextSecond, titleText2;
    private m_2 clevertapApi;
    private Observable<AddMoneyModel> addMoneyCall;
    private PopupWindow sortPopup;
    private PopupWindow filterPopup;
    private CardView filterCard;
    private String previousFilterName = "";
    private long lastRefreshTime = 0L;
    /**
     * Holds the id (1 to 8) of the sort option last chosen in onSortSelected.
     */
    private int pageState;
    private boolean isLoading;
    private boolean hasMore;
    /**
     * The value -1 means no fixed session; the eligibility URLs then still carry the key with an
     * empty value.
     */
    private long fixedSessionId;
    private CategoryAdapter categoryAdapter;
    /**
     * Compared with "all" without a null check when a filter succeeds, so it must hold a value
     * before a filter response arrives.
     */
    private String newCategory;
    /**
     * Filled from the add-money response just before the low-balance popup is shown again.
     */
    private ArrayList<com.raldevo.models.AddMoney.Datum> addMoneyData;
    private final List<String> selectedNames = new ArrayList<>();
    private Observable<VoipRejoinStatus> rejoinStatusCall;
    private FirebaseAnalytics firebaseAnalytics;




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
        + "&appVersionUser=" + AppUtils.getAppVersion(this) + "&timezone=" + timezone + fixedSessionUrl + "&isOfferV3=" + offerV3Status + "&apiVersion=2";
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
                                startAutoDebitChat(astrologer, googlePlaces, atLocationApi);
                            } else {
                                startManualChat(astrologer, googlePlaces, atLocationApi);
                            }
                        } else {
                            startManualChat(astrologer, googlePlaces, atLocationApi);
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
        + "&appVersionUser=" + AppUtils.getAppVersion(this) + "&timezone=" + timezone + fixedSessionUrl + "&isOfferV3=" + offerV3Status + "&apiVersion=2";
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
                            startAutoDebitChat(astrologer, googlePlaces, atLocationApi);
                        } else {
                            startManualChat(astrologer, googlePlaces, atLocationApi);
                        }
                    } else {
                        startManualChat(astrologer, googlePlaces, atLocationApi);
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
        disposables.b(addMoneyCall.subscribeOn(j.a.e0.a.b()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<AddMoneyModel>() {

            @Override
            public void onNext(AddMoneyModel addMoneyModel) {
                if (addMoneyModel.getStatus().equalsIgnoreCase("success")) {

                    Log.e("printaddmoney", new f_2().a(addMoneyModel));

                    if (addMoneyModel.getData() != null) {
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
        LocalBroadcastManager.getInstance(this).a(mIntent);
        // Argument order is id, token, id, app id, business id; the id comes from prefs as a
        // string and is "-1" when absent.
        rejoinStatusCall = apiService.getVoipRejoinStatus(String.valueOf(prefs.getLong("id", -1L)),
        prefs.getString(AppConstants.AUTH_TOKEN, ""), String.valueOf(prefs.getLong("id", -1L)), AppConstants.APP_ID,
        AppConstants.BUSINESS_ID);
        disposables.b(rejoinStatusCall.subscribeOn(j.a.e0.a.b()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<VoipRejoinStatus>() {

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
        sortByItem.get(position).getId();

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
            // Set after loadAstrologers returns; the example flow for id 4 is clear, notify, load,
            // dismiss, then pageState = 4.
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
        Log.e("test<><>", new f_2().a(applyFilter));
        filterObservable = apiService.applyFilter(prefs.getString(AppConstants.AUTH_TOKEN, ""), "" + prefs.getLong("id", -1L), "" +
        prefs.getLong("id", -1L), AppConstants.APP_ID, applyFilter);
        disposables.b(filterObservable.subscribeOn(j.a.e0.a.b()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<ApplyFilterResponse>() {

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
}
