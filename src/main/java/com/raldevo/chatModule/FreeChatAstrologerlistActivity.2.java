/*
 * Shows a list of astrologers for chat, with sorting, server-driven filters and resuming of a
 * pending voice or video call. Picking a sort entry in the spinner logs the choice to Google
 * Analytics, Firebase and CleverTap, clears the shared astrologers list and calls loadAstrologers.
 * Filter groups come from apiService through RxJava. When that stream completes, a locally built
 * "Sort by" group is put in front of them. Permission results decide from callStatusText whether
 * to rejoin a running call or start an accepted one. Lifecycle callbacks and navigateBack cancel
 * the two CountDownTimers, the refresh runnable and the filter popup.
 */
package com.raldevo.chatModule;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.activities.MainActivity;
import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.adapters.chatflow.ChatFlowAdapter;
import com.raldevo.adapter.filter.FilterAdapter;
import com.raldevo.controller.ApiController;
import com.raldevo.controller.AppController;
import com.raldevo.controller.CallController;
import com.raldevo.controller.ChatController;
import com.raldevo.models.filter.ApplyFilterRequest.Selection;
import com.raldevo.models.filter.GetFilter.Datum;
import com.raldevo.models.filter.GetFilter.Filter;
import com.raldevo.models.filter.GetFilter.Item;
import com.raldevo.models.filter.SortByItem.SortByItem;
import com.raldevo.models.Astrologer;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Acts as listener for its own adapters, spinner, filter and call callbacks, so every list, timer
 * and call field below is shared state touched from those callbacks.
 */
public class FreeChatAstrologerlistActivity extends AppCompatActivity implements View.OnClickListener, AstrologerAdapter.AdapterClickListener, AdapterView.OnItemSelectedListener, com.raldevo.adapter.chatstatus.listener.ChatStatusListener, CallController, ChatController, com.raldevo.controller.ChatActionListener,
        com.raldevo.adapter.chatflow.listener.ChatFlowListener, AdapterCallbacks.AdapterListener, AstrologerAdapter.AdapterLoadListener {
    ImageView filterIcon2, backIcon;
    RelativeLayout headerLayout, filterLayout2;
    TextView filterText2, sortText;
    CardView sortCard, addFilterCard;
    private RecyclerView astrologerRecycler2;
    private ProgressBar loaderBar;
    /**
     * Backing list for the astrologer adapter; it is cleared and the adapter notified before every
     * reload so stale rows never mix with new results.
     */
    private final ArrayList<Astrologer> astrologers = new ArrayList<>();
    private AstrologerAdapter adapter;
    private boolean isLoading;
    private final List<String> selectedNames = new ArrayList<>();
    private Astrologer selectedAstrologer = new Astrologer();
    /**
     * Holds the filter subscription made in loadFilters.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RelativeLayout bannerLayout;
    private CleverTapAPI clevertapApi;
    private FirebaseAnalytics firebaseAnalytics;
    private final ArrayList<Selection> selections = new ArrayList<>();
    private final ArrayList<SortByItem> sortItems = new ArrayList<>();
    private TextView titleText2;
    private TextView messageText;
    private final ArrayList<Item> filterItems = new ArrayList<>();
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
    Handler handler = new Handler();
    private SharedPreferences preferences;
    private ApiController apiService;
    /**
     * Replaced wholesale by server data in loadFilters, then buildFilterItems inserts the sort
     * group at index 0 of whatever list is held here.
     */
    private ArrayList<Datum> filterData = new ArrayList<>();
    private ImageView arrowIcon;
    private String sortKey = "";
    private FilterAdapter astrologerAdapter;
    private RecyclerView childFilterList;
    /**
     * Keeps the Observable returned by apiService.getFilters; the subscription itself lives in
     * disposables.
     */
    private Observable<Filter> filterIcon;
    private Tracker gaTracker;
    /**
     * Together with isVideoCall, callStatusText, astrologerName and astrologerImage, this
     * describes the call that onRequestPermissionsResult resumes or starts once permissions are
     * granted.
     */
    private long astrologerId = 0L;
    private boolean isVideoCall = false;
    private String callStatusText = "";
    private boolean fromBack = false;
    private boolean isCallActive = false;
    private String astrologerName = "", astrologerImage = "";
    /**
     * When true, navigateBack opens MainActivity with FLAG_ACTIVITY_SINGLE_TOP before finishing.
     */
    private boolean fromPoFlag;
    private PopupWindow filterPopup;
    private RelativeLayout errorLayout;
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
        // Positions 1 to 6 each send one event to three analytics services and then reload;
        // position 0 and any other value only recolour the text. For example, position 3 sends
        // "Orders high to low" with the CleverTap property "Order".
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
                            prepareCallState();

                            // postCallRequest takes the astrologer id as a string, so the long is
                            // turned into text with string concatenation.
                            postCallRequest("" + astrologerId, astrologerName, astrologerImage);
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
                    prepareCallState();

                    postCallRequest("" + astrologerId, astrologerName, astrologerImage);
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
        filterIcon = apiService.getFilters(preferences.getString(AppConstants.AUTH_TOKEN, "") + "", String.valueOf(preferences.getLong("id", -1)), String.valueOf(preferences.getLong("id", -1)), AppConstants.APP_ID, "1.1.221");
        // The request runs on the io scheduler and results come back on the main thread, because
        // onNext changes views and adapters.
        disposables.add(filterIcon.subscribeOn(Schedulers.io())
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
                            astrologerAdapter = new FilterAdapter(FreeChatAstrologerlistActivity.this, filterData, childFilterList, FreeChatAstrologerlistActivity.this);
                            astrologerRecycler2.setAdapter(astrologerAdapter);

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
                        buildFilterItems();
                    }
                }));
    }

}
