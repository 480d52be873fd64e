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
package com.raldevo.chatModule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.adapter.chatflow.listener.ChatFlowListener;
import com.raldevo.adapter.chatstatus.listener.ChatStatusListener;
import com.raldevo.controller.ApiController;
import com.raldevo.controller.AppController;
import com.raldevo.controller.CallController;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.controller.ChatController;
import com.raldevo.models.Astrologer;
import com.raldevo.models.filter.ApplyFilterRequest.Selection;
import com.raldevo.models.filter.GetFilter.Datum;
import com.raldevo.models.filter.GetFilter.Item;
import com.raldevo.models.filter.SortByItem.SortByItem;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.clevertap.android.sdk.m_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the adapter, filter, call and chat callback interfaces itself, so
 * callbacks such as setItemSelected and onCallResponse run on this instance and act directly on
 * its fields.
 */
public class FreeChatAstrologerlistActivity extends AppCompatActivity implements View.OnClickListener, AstrologerAdapter.AdapterClickListener, AdapterView.OnItemSelectedListener, ChatStatusListener, CallController, ChatController, ChatActionListener, ChatFlowListener, AdapterCallbacks.AdapterListener, AstrologerAdapter.AdapterLoadListener {
    /**
     * Both permissions are always requested together, even when only one of them was checked.
     */
    private static final String[] callPermissions = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"};
    private RelativeLayout headerLayout;
    private FirebaseAnalytics firebaseAnalytics;
    private m_2 clevertapApi;
    private SharedPreferences preferences;
    private ApiController apiController;
    private Activity activity;
    private CardView bannerCard;
    private TextView titleText;
    private RelativeLayout emptyLayout;
    RelativeLayout toolbarLayout;
    private TextView emptyText;
    TextView countText;
    RelativeLayout filterLayout;
    ImageView backIcon;
    ImageView filterIcon;
    private boolean isLoading;
    TextView filterText;
    TextView sortText;
    private boolean hasMore;
    private ImageView searchIcon;
    private View emptyView;
    private TextView freeChatText;
    RelativeLayout sortLayout;
    private RelativeLayout progressLayout;
    private AstrologerAdapter adapter;
    /**
     * The result pages are kept here; sort changes clear it before reloading.
     */
    private final ArrayList<Astrologer> astrologers = new ArrayList<>();
    private final List<String> filterValues = new ArrayList<>();
    private Astrologer selectedAstrologer = new Astrologer();
    private final j.a.x.a disposables = new j.a.x.a();
    private final ArrayList<Selection> selections = new ArrayList<>();
    private final ArrayList<SortByItem> sortItems = new ArrayList<>();
    private final ArrayList<Item> filterItems = new ArrayList<>();
    /**
     * Starts at the first page, and the counter begins at 1, not 0.
     */
    int pageNumber = 1;
    private String timezone = "";
    /**
     * -1 means no user id has been set yet; it is sent as userId in the call-check and order-check
     * URLs.
     */
    private long userId = -1L;
    /**
     * Indexed by adapter position, then by child position, in setItemSelected; the positions must
     * match this list's current order.
     */
    private ArrayList<Datum> filterData = new ArrayList<>();
    private String searchQuery = "";
    /**
     * -1 means no pending order; onCallResponse resets the field to this value.
     */
    private long pendingOrderId = -1L;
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
            url = AppConstants.CHECK_CALL_URL + "?userId=" + this.userId + "&consultantId=" + astrologer.getConsultantId() + "&isCall=true&timezone=" + this.timezone + "&isPo=" + astrologer.isPo() + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&appVersionUser=" + AppUtils.getAppVersion((Context) this) + "&isVOIP=false&isOfferV3=" + isOfferV3 + "&apiVersion=2";
        } else {
            url = AppConstants.CHECK_CALL_URL + "?userId=" + this.userId + "&consultantId=" + astrologer.getConsultantId() + "&isCall=true&timezone=" + this.timezone + "&isVideoCall=true&isPo=" + astrologer.isPo() + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&appVersionUser=" + AppUtils.getAppVersion((Context) this) + "&isVOIP=false&isOfferV3=" + isOfferV3 + "&apiVersion=2";
        }
        AppUtils.logDebug("url", url);
        // The loader is hidden first thing in both the success and the error callback, so every
        // reply or failure clears it.
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        Log.e("response can call", "this is calling");
        // Method 1 is POST in Volley's Request.Method, but all parameters travel in the query
        // string and no body is sent.
        Request<String> requestHandler = new StringRequest(1, url, response -> {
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
                        FreeChatAstrologerlistActivity.this.fetchNextOnlineTimeCall(astrologer, false);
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
                    // proceedWithCall. Note that the auto-debit path does not receive isVideo.
                    if (dataObject.has("isAutoDebit") && !dataObject.isNull("isAutoDebit")) {
                        boolean isAutoDebit = dataObject.getBoolean("isAutoDebit");
                        if (isAutoDebit) {
                            FreeChatAstrologerlistActivity.this.proceedWithAutoDebitCall(callType, astrologer, googlePlacesExists, atLocationExists);
                        } else {
                            FreeChatAstrologerlistActivity.this.proceedWithCall(callType, astrologer, googlePlacesExists, atLocationExists, isVideo);
                        }
                    } else {
                        FreeChatAstrologerlistActivity.this.proceedWithCall(callType, astrologer, googlePlacesExists, atLocationExists, isVideo);
                    }
                } else if (mainObject.has("flag") && !mainObject.isNull("flag")) {
                    String flag = mainObject.getString("flag");
                    if (flag.equalsIgnoreCase("LOW_BALANCE")) {
                        int minBalance = mainObject.getInt("minimumRechargeBalance");
                        FreeChatAstrologerlistActivity.this.showMinBalancePopup(mainObject.getString("message"), minBalance);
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
        // Method 0 is GET in Volley's Request.Method.
        Request<String> requestHandler = new StringRequest(0, url, new Response.Listener<String>() {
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
            // A network failure ends the flow silently: neither the chat window nor eligibility is
            // reached.
            @Override
            public void onErrorResponse(VolleyError error) {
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
        // 0 is View.VISIBLE.
        heading.setVisibility(0);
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
        // The id only chooses the event labels. Every branch clears and reloads the list the same
        // way.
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
            url = AppConstants.CHECK_CALL_URL + "?userId=" + this.userId + "&consultantId=" + newAstrologer.getConsultantId() + "&isCall=true&timezone=" + this.timezone + "&isPo=" + newAstrologer.isPo() + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&appVersionUser=" + AppUtils.getAppVersion((Context) this) + "&isVOIP=false&isOfferV3=" + isOfferV3 + "&apiVersion=2";
        } else {
            url = AppConstants.CHECK_CALL_URL + "?userId=" + this.userId + "&consultantId=" + newAstrologer.getConsultantId() + "&isCall=true&timezone=" + this.timezone + "&isVideoCall=true&isPo=" + newAstrologer.isPo() + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&appVersionUser=" + AppUtils.getAppVersion((Context) this) + "&isVOIP=false&isOfferV3=" + isOfferV3 + "&apiVersion=2";
        }
        AppUtils.logDebug("url", url);
        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));
        // POST with every parameter in the URL, as in checkCallAvailability.
        Request<String> requestHandler = new StringRequest(1, url, response -> {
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
                            FreeChatAstrologerlistActivity.this.proceedWithAutoDebitCall(callType, newAstrologer, googlePlacesExists, atLocationExists);
                        } else {
                            FreeChatAstrologerlistActivity.this.proceedWithCall(callType, newAstrologer, googlePlacesExists, atLocationExists, isVideo);
                        }
                    } else {
                        FreeChatAstrologerlistActivity.this.proceedWithCall(callType, newAstrologer, googlePlacesExists, atLocationExists, isVideo);
                    }
                } else if (mainObject.has("flag") && !mainObject.isNull("flag")) {
                    String flag = mainObject.getString("flag");
                    if (flag.equalsIgnoreCase("LOW_BALANCE")) {
                        int minBalance = mainObject.getInt("minimumRechargeBalance");
                        FreeChatAstrologerlistActivity.this.showMinBalancePopup(mainObject.getString("message"), minBalance);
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
            load.b(R.drawable.astrologer_bg_new);
            load.a(R.drawable.astrologer_bg_new);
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
}
