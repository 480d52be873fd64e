/*
 * Shows a paginated list of online astrologers fetched through Retrofit, a wallet balance line,
 * and, when the launching intent sets isWaitList, a banner for the user's current waitlist token
 * loaded through Volley. The scroll listener, swipe refresh, resetAndReload and the list callback
 * share page, totalPages, canLoadMore and loadGeneration. Each reset bumps loadGeneration, so
 * responses from earlier loads are dropped. The banner's button either confirms and cancels the
 * token through cancelWaitList, which then reloads the list, or opens chat, going through openChat
 * when the consultant has accepted. onResume, the adapter callback and swipe refresh all restart
 * the list from page 0.
 */
package com.raldevo.activities;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.adapter.AstrologerListAdapter;
import com.raldevo.astrologerSearch.CallingAstrologerSerach;
import com.raldevo.model.Astrologer;
import com.raldevo.chatModule.UserAstrologerChatWindowActivity;
import com.raldevo.controller.ApiService;
import com.raldevo.controller.AppController;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as click listener for the search, message and add-money views, and as the adapter's click
 * listener, whose callback() reloads the list and waitlist state.
 */
public class AstrologerListForCallingActivity extends AppCompatActivity implements View.OnClickListener, AstrologerListAdapter.AdapterClickListener {
    private ApiService apiService;
    /**
     * The backing list handed to the adapter in onCreate. It is changed in place (cleared or
     * appended), and each change is followed by notifyDataSetChanged so the RecyclerView stays in
     * step.
     */
    ArrayList<Astrologer> astrologers = new ArrayList<>();

    /**
     * Zero-based index of the next page to request. It is advanced only inside a successful list
     * response and set back to 0 on every reset.
     */
    int page = 0;
    /**
     * Page count reported by the last list response. It starts at 1 and is reset to 1 with page.
     */
    int totalPages = 1;
    /**
     * Holds -1 when no user id is stored in preferences. It is sent as the userId query value for
     * the list, waitlist and wallet requests.
     */
    long userId = -1;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    AstrologerListAdapter astrologerAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Gate for scroll-triggered loading. It is cleared before each scroll load so further
     * onScrolled events can't enqueue duplicates, and set true again only when a response reports
     * more pages or a reset occurs.
     */
    private boolean canLoadMore = true;
    /**
     * Bumped on every reset. Each loadAstrologers call captures the current value, and its
     * callbacks return early if it has changed, so a slow response from before a refresh can't
     * append old rows or move page.
     */
    private int loadGeneration = 0;
    /**
     * Snapshot values written by the scroll listener on each downward scroll and read only there.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    /**
     * Time zone id from preferences. It is passed to the list API and decides whether the wallet
     * balance is shown in rupees or converted to dollars.
     */
    private String userTimeZone = "";
    ImageView messageIv;
    private ImageView notificationIv;
    ProgressBar progressBar;
    TextView walletBalanceTv;
    TextView addMoneyBtn;
    private Tracker analyticsTracker;
    SharedPreferences userPrefs;
    private RelativeLayout waitListLayout;
    private TextView waitlistTypeTv;
    private TextView astrologerNameTv;
    private TextView waitTimeTv;
    private TextView cancelTv;
    /**
     * Original text, background and text colors of the cancel view, captured in onCreate before
     * any restyling. The banner restores them when a token is not IN_PROGRESS, because an earlier
     * refresh may have restyled the same view for a chat state.
     */
    private CharSequence cancelDefaultText;
    private Drawable cancelDefaultBackground;
    private ColorStateList cancelDefaultTextColors;
    /**
     * Set to false when the waitlist status reports allowed, and true when it returns a token
     * instead.
     */
    private boolean inWaitList = false;
    private Activity activity;
    /**
     * Read from the intent. It turns on the waitlist banner requests and is passed on to the
     * adapter and to the search screen.
     */
    private boolean isWaitList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.astrologer_list_for_calling);
        this.apiService = ApiService.retrofit.create(ApiService.class);
        // The activity must be started with an extras bundle, since getExtras() is dereferenced
        // directly. A missing key reads as false.
        isWaitList = getIntent().getExtras().getBoolean("isWaitList");
        userPrefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        // Falls back to -1 when no id is saved. onClick uses the same -1 test to send users
        // without an id to IntakeLoginActivity.
        userId = userPrefs.getLong("id", -1);
        activity = this;
        userTimeZone = userPrefs.getString("user_time_zone", "");
        messageIv = (ImageView)findViewById(R.id.message_iv);
        messageIv.setVisibility(View.VISIBLE);
        messageIv.setOnClickListener(this);
        notificationIv = (ImageView)findViewById(R.id.notification_iv);
        notificationIv.setImageResource(R.drawable.search_icon);
        notificationIv.setVisibility(View.VISIBLE);
        notificationIv.setOnClickListener(this);
        waitListLayout = (RelativeLayout) findViewById(R.id.waitListLL);
        waitlistTypeTv = (TextView) findViewById(R.id.waitlistTypeTV);
        astrologerNameTv = (TextView) findViewById(R.id.astrologer_name_tv);
        waitTimeTv = (TextView) findViewById(R.id.tokenNoTV);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        // Captured before any listener or response can change the view, so these are the layout's
        // defaults.
        cancelDefaultText = cancelTv.getText();
        cancelDefaultBackground = cancelTv.getBackground();
        cancelDefaultTextColors = cancelTv.getTextColors();
        AppController application = (AppController) getApplication();
        analyticsTracker = AppController.getDefaultTracker();
        // Enables advertising id collection on the shared tracker and sends an Action/Share event
        // each time the activity is created.
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTv = (TextView) findViewById(R.id.toolbarTV);
        walletBalanceTv = (TextView)findViewById(R.id.wallet_balance);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        addMoneyBtn = (TextView)findViewById(R.id.add_moneybtn);
        addMoneyBtn.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the shared list, this activity's callback as its click listener, and
        // the waitlist flag.
        astrologerAdapter = new AstrologerListAdapter(AstrologerListForCallingActivity.this, astrologers,this::callback,isWaitList);
        recyclerView.setAdapter(astrologerAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) are considered. Upward scrolling never triggers a
                // page load.
                if(dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Loads when the last item is on screen. For example, with 5 children visible,
                    // first visible position 15 and 20 items, 5 + 15 >= 20 is true. canLoadMore is
                    // cleared before the call so later scroll events skip until the response
                    // decides whether more pages remain.
                    if (canLoadMore && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        canLoadMore = false;
                        loadAstrologers();

                        // Do pagination.. i.e. fetch new data
                    }
                }
            }
        });

        // onCreate doesn't load the list itself; the first page arrives through onResume's
        // resetAndReload, which runs right after creation.
        toolbarTv.setText("Talk to Astrologer");
        // The wallet balance is fetched here and on swipe refresh. onResume doesn't fetch it
        // again.
        loadWalletBalance();

        // Unlike resetAndReload, a swipe refresh keeps the old rows on screen. They are cleared
        // inside the list response while the refresh spinner is still showing, just before the new
        // page is appended.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                // Invalidates any list request still in flight, so only this refresh's response is
                // applied.
                loadGeneration++;
                canLoadMore = true;
                totalPages = 1;
                loadAstrologers();
                if(isWaitList)
                    loadWaitList();
                loadWalletBalance();
            }
        });

    }

    /**
     * Fetches the user's waitlist status with a POST carrying userId as a query value and auth
     * headers, then drives the banner. If the response says allowed, the banner is hidden.
     * Otherwise the token's type, consultant, wait estimate and status fill the banner and define
     * what the button does.
     */
    private void loadWaitList() {
        // The loader is dismissed in both the success and error listeners, so every outcome closes
        // it.
        LoaderUtil.show(activity,"Loading");
        String url = null;
        try {
            url = AppConstants.WAITLIST_STATUS_URL + "?userId="+ URLEncoder.encode(userId + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url",url);
        StringRequest strReq = new StringRequest(Request.Method.POST, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response - ", response);
                LoaderUtil.dismiss();
                try {
                    JSONObject mainObject = new JSONObject(response);
                    Log.e("waiting list ", response.toString());
                    if (mainObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject data = mainObject.getJSONObject("data");

                        if(data.getBoolean("allowed")){
                            inWaitList = false;
                            waitListLayout.setVisibility(View.GONE);
                        }else{
                            inWaitList = true;
                            waitListLayout.setVisibility(View.VISIBLE);
                            // The token arrives as a JSON-encoded string inside data, so it is
                            // parsed a second time into its own object.
                            JSONObject token=new JSONObject(data.getString("token"));
                            waitlistTypeTv.setText("Waitlist Joined For - "+token.getString("tokenType"));
                            // The wait shown is the remaining estimate minus the duration
                            // estimate, divided by 60 and labelled mins. For example, 650 - 200 =
                            // 450 gives 450 / 60 = 7 by integer division, shown as "7 mins". Any
                            // result under 60, including negatives, shows "Almost there!".
                            int time = token.getInt("timeRemainingEstimate")-token.getInt("durationEstimate");
                            if(time<60)
                            {
                                waitTimeTv.setText("Wait Time ~ Almost there!");
                            }
                            else {
                                waitTimeTv.setText("Wait Time" + " ~ " + time / 60 + " mins");
                            }

                            // Text overrides run in order: the wait estimate is written first,
                            // then replaced for IN_PROGRESS tokens, and displayStatus replaces
                            // both when the server sends a non-null value.
                            if(token.getString("tokenStatus").equalsIgnoreCase("IN_PROGRESS")){
                                waitTimeTv.setText(token.getString("tokenType")+" "+"is in progress.");

                                // For an in-progress chat token the button reflects chatStatus.
                                // "ask" shows "waiting" with whatever styling the view currently
                                // has. ACCEPTED_BY_CONSULTANT and INPROGRESS restyle it as a chat
                                // button. Any other status hides it, as does any in-progress token
                                // that isn't chat.
                                if(token.getString("tokenType").equalsIgnoreCase("chat")){ //for Chat
                                    cancelTv.setVisibility(View.VISIBLE);
                                    if(token.getString("chatStatus").equalsIgnoreCase("ask")){
                                        cancelTv.setText("waiting");
                                    }
                                    else if(token.getString("chatStatus").equalsIgnoreCase("ACCEPTED_BY_CONSULTANT")){
                                        cancelTv.setText("Accept Chat");
                                        cancelTv.setBackgroundResource(R.drawable.chat_progress_btn);
                                        cancelTv.setTextColor(getResources().getColor(R.color.link));
                                    }
                                    else if(token.getString("chatStatus").equalsIgnoreCase("INPROGRESS")){
                                        cancelTv.setText("Chat");
                                        cancelTv.setBackgroundResource(R.drawable.chat_progress_btn);
                                        cancelTv.setTextColor(getResources().getColor(R.color.link));
                                    }
                                    else{
                                        cancelTv.setVisibility(View.GONE);
                                    }
                                }
                                else
                                    cancelTv.setVisibility(View.GONE);
                            }
                            else {
                                // A token that is not IN_PROGRESS gets the cancel button back with
                                // its captured default text, background and colors.
                                cancelTv.setVisibility(View.VISIBLE);
                                cancelTv.setText(cancelDefaultText);
                                cancelTv.setBackground(cancelDefaultBackground);
                                cancelTv.setTextColor(cancelDefaultTextColors);
                            }
                            if(token.has("displayStatus")&&!token.isNull("displayStatus")){
                                waitTimeTv.setText(token.getString("displayStatus"));
                            }
                            astrologerNameTv.setText("Astrologer - " + token.getString("consultantName"));
                            // The id is read once here so the confirm dialog's Yes handler can
                            // pass it to cancelWaitList without parsing again.
                            Long tokenId = token.getLong("id");
                            // The listener reads the token object from this response at click
                            // time, and each loadWaitList replaces it. For IN_PROGRESS, an
                            // accepted chat goes through openChat, a chat already in progress
                            // opens the chat window directly, "ask" does nothing, and any other
                            // chat status hides the button. Every other token status asks for
                            // confirmation before cancelling.
                            cancelTv.setOnClickListener(view -> {
                                try {
                                    if(token.getString("tokenStatus").equalsIgnoreCase("IN_PROGRESS")){
                                        cancelTv.setVisibility(View.VISIBLE);
                                        if(!token.getString("chatStatus").equalsIgnoreCase("ask")){
                                            if(token.getString("chatStatus").equalsIgnoreCase("ACCEPTED_BY_CONSULTANT")){
                                                openChat(token.getLong("chatOrderId"),token.getLong("consultantId"),token.getString("consultantName"));
                                            }
                                            else if(token.getString("chatStatus").equalsIgnoreCase("INPROGRESS")) {
                                                startActivity(new Intent(AstrologerListForCallingActivity.this, UserAstrologerChatWindowActivity.class)
                                                        .putExtra("chatorder_id", token.getLong("chatOrderId"))
                                                        .putExtra("astrologer_id", token.getLong("consultantId"))
                                                        .putExtra("astrologer_name", token.getString("consultantName")));
                                            }
                                            else
                                                cancelTv.setVisibility(View.GONE);
                                        }
                                    }
                                    else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AstrologerListForCallingActivity.this);
                                        builder.setTitle("Leave Waitlist?");
                                        try {
                                            builder.setMessage("Are you sure you want to leave the waitlist for " + token.getString("consultantName") + "?");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Not cancelable, so the dialog closes only through Yes,
                                        // which cancels the token, or No.
                                        builder.setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                        cancelWaitList(tokenId);
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });

                        }
                    } else {
                        // A non-success status shows the server's reason and leaves the banner as
                        // it was.
                        AppUtils.showToast(activity, mainObject.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only closes the loader, and the banner keeps its
                // previous state.
                LoaderUtil.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", userPrefs.getString(AppConstants.Authorization,""));
                params.put("id",userPrefs.getLong("id",-1)+"");
                return params;
            }
        };
        // Volley's policy arguments are a 6000 ms timeout, 0 retries and a backoff multiplier of
        // 1, so a slow POST fails instead of being sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(6 * 1000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Asks the server to cancel the given token. On success it hides the banner and restarts the
     * list from page 0, so rows that depend on waitlist state are fetched fresh.
     */
    private void cancelWaitList(Long tokenId) {
        LoaderUtil.show(activity,"Loading");
        String url = null;
        try {
            url = AppConstants.CANCEL_WAITLIST_URL + "?tokenId="+ URLEncoder.encode(tokenId + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url",url);
        StringRequest strReq = new StringRequest(Request.Method.POST, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject mainObject = new JSONObject(response);
                    if (mainObject.getString("status").equalsIgnoreCase("success")) {
                        waitListLayout.setVisibility(View.GONE);
                        // The list is reloaded, but the waitlist status itself is not requested
                        // again here.
                        resetAndReload();
                        AppUtils.showToast(activity, "Waitlist Canceled");
                    } else {
                        AppUtils.showToast(activity, mainObject.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", userPrefs.getString(AppConstants.Authorization,""));
                params.put("id",userPrefs.getLong("id",-1)+"");
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(6 * 1000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Requests page `page` of online astrologers, 10 per page, with the user's time zone, id and
     * app version. It then updates the paging state and appends the parsed rows. It is called by
     * scroll, swipe refresh and resetAndReload, and each call is tied to the loadGeneration value
     * current when it starts.
     */
    public void loadAstrologers() {
        progressBar.setVisibility(View.VISIBLE);
        final Call<ResponseBody> listCall = apiService.getAstrologerList(AppConstants.DEVICE, AppConstants.PACKAGE_NAME, AppConstants.STATUS_ONLINE, userTimeZone, userId, page, 10, AppUtils.getAppVersion(this), AppConstants.API_KEY);
        final int generation = loadGeneration;
        listCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A response from a superseded load is ignored entirely, including the progress
                // bar, which the newer load manages.
                if (generation != loadGeneration)
                    return;
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject mainObject = new JSONObject(response.body().string());
                            Log.e("CALL RESPONSE", mainObject.toString());
                            // For example, with page 0 and totalPages 3, 3 > 1 holds, so page
                            // becomes 1 and loading stays on. Once page 2 is requested, 3 > 3
                            // fails and scrolling stops loading.
                            totalPages = mainObject.getInt("totalPages");
                            // page advances only when a page remains after the page just
                            // requested. Once none does, canLoadMore stays false and
                            // scrolling stops triggering loads until a reset.
                            if (totalPages > page + 1) {
                                canLoadMore = true;
                                Log.e("loading true", canLoadMore + "");
                                page++;

                            } else {
                                canLoadMore = false;
                            }
                            // This is where a swipe refresh replaces the old rows. It only happens
                            // when the spinner is active, so appends from scrolling leave the list
                            // intact.
                            if (swipeRefreshLayout.isRefreshing()) {
                                astrologers.clear();
                                astrologerAdapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            JSONArray astrologerListArray = mainObject.getJSONArray("content");

                            // Rows are collected in a separate list and added in one step, so a
                            // JSONException partway through the array leaves the shown list
                            // unchanged for this page.
                            ArrayList<Astrologer> newAstrologerList = new ArrayList<>();

                            for (int i = 0; i < astrologerListArray.length(); i++) {
                                Astrologer astrologer = new Astrologer();
                                JSONObject astrologerObject = astrologerListArray.getJSONObject(i);

                                // id is the only field read without a fallback. If it is missing
                                // or not a number, parsing throws, and the whole page is dropped
                                // through the JSONException handler.
                                astrologer.setId(astrologerObject.getLong("id"));
                                // Each optional field below falls back to a fixed default when it
                                // is absent or JSON null, so partial records still produce a row.
                                if (astrologerObject.has("firstname") && !astrologerObject.isNull("firstname"))
                                    astrologer.setFirstName(astrologerObject.getString("firstname"));
                                else
                                    astrologer.setFirstName("");
                                if (astrologerObject.has("experience") && !astrologerObject.isNull("experience"))
                                    astrologer.setExperience(astrologerObject.getString("experience"));
                                else
                                    astrologer.setExperience("0 year");
                                if (astrologerObject.has("skill") && !astrologerObject.isNull("skill"))
                                    astrologer.setSkill(astrologerObject.getString("skill"));
                                else
                                    astrologer.setSkill("No skill");
                                if (astrologerObject.has("language") && !astrologerObject.isNull("language"))
                                    astrologer.setLanguage(astrologerObject.getString("language"));
                                else
                                    astrologer.setLanguage("NO Language");
                                if (astrologerObject.has("profilePic") && !astrologerObject.isNull("profilePic"))
                                    astrologer.setProfilePic(astrologerObject.getString("profilePic"));
                                else
                                    astrologer.setProfilePic("");
                                // The price is read as a double, so a fractional value such as
                                // 12.9 is kept.
                                if (astrologerObject.has("price") && !astrologerObject.isNull("price"))
                                    astrologer.setPrice(astrologerObject.getDouble("price"));
                                else
                                    astrologer.setPrice(1100.0);
                                if (astrologerObject.has("isNotify") && !astrologerObject.isNull("isNotify"))
                                    astrologer.setNotify(astrologerObject.getBoolean("isNotify"));
                                else
                                    astrologer.setNotify(false);
                                if (astrologerObject.has("avgRating") && !astrologerObject.isNull("avgRating"))
                                    astrologer.setAvgRating(astrologerObject.getDouble("avgRating"));
                                else
                                    astrologer.setAvgRating(0.0);
                                if (astrologerObject.has("noOfRating") && !astrologerObject.isNull("noOfRating"))
                                    astrologer.setNoOfRating(astrologerObject.getInt("noOfRating"));
                                else
                                    astrologer.setNoOfRating(0);
                                if (astrologerObject.has("visibleLocal") && !astrologerObject.isNull("visibleLocal"))
                                    astrologer.setVisibleLocal(astrologerObject.getBoolean("visibleLocal"));
                                else
                                    astrologer.setVisibleLocal(false);
                                if (astrologerObject.has("url") && !astrologerObject.isNull("url"))
                                    astrologer.setUrl(astrologerObject.getString("url"));
                                else
                                    astrologer.setUrl("");
                                if (astrologerObject.has("isNew") && !astrologerObject.isNull("isNew"))
                                    astrologer.setNew(astrologerObject.getBoolean("isNew"));
                                else
                                    astrologer.setNew(false);
                                // A missing status is treated as "OFFLINE".
                                if (astrologerObject.has("status") && !astrologerObject.isNull("status"))
                                    astrologer.setStatus(astrologerObject.getString("status"));
                                else
                                    astrologer.setStatus("OFFLINE");

                                if (astrologerObject.has("waitlistSize") && !astrologerObject.isNull("waitlistSize"))
                                    astrologer.setWaitlistSize(astrologerObject.getInt("waitlistSize"));
                                else
                                    astrologer.setWaitlistSize(0);

                                if (astrologerObject.has("waitlistWaitTime") && !astrologerObject.isNull("waitlistWaitTime"))
                                    astrologer.setWaitlistWaitTime(astrologerObject.getInt("waitlistWaitTime"));
                                else
                                    astrologer.setWaitlistWaitTime(0);

                                // A missing or null flag is stored as false.
                                if (astrologerObject.has("isWaitListJoined") && !astrologerObject.isNull("isWaitListJoined"))
                                    astrologer.setWaitListJoined(Boolean.valueOf(astrologerObject.getBoolean("isWaitListJoined")));
                                else
                                    astrologer.setWaitListJoined(Boolean.valueOf(false));

                                if(astrologerObject.has("verified")&&!astrologerObject.isNull("verified"))
                                    astrologer.setVerified(astrologerObject.getBoolean("verified"));
                                else
                                    astrologer.setVerified(false);

                                // An empty string stands for no next-online time.
                                if(astrologerObject.has("nextOnlineTimeCall")&&!astrologerObject.isNull("nextOnlineTimeCall"))
                                    astrologer.setNextOnlineTimeCall(astrologerObject.getString("nextOnlineTimeCall"));
                                else
                                    astrologer.setNextOnlineTimeCall("");

                                newAstrologerList.add(astrologer);
                            }
                            astrologers.addAll(newAstrologerList);
                            // Rebinds the whole list rather than notifying only the inserted
                            // range.
                            astrologerAdapter.notifyDataSetChanged();


                        } catch (JSONException e) {
                            // Parse or read errors stop the refresh spinner without a toast.
                            // canLoadMore keeps the value set before the failure.
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        // A successful response with no body shows a toast and stops the spinner.
                        // canLoadMore stays false, so further scrolling won't retry until a
                        // refresh, resume or adapter callback resets it.
                        AppUtils.showToast(AstrologerListForCallingActivity.this, "Some thing went wrong");
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.showToast(AstrologerListForCallingActivity.this, "Some thing went wrong");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures from superseded loads are also ignored. For the current load, the
                // progress bar and spinner are cleared and a toast is shown.
                if (generation != loadGeneration)
                    return;
                progressBar.setVisibility(View.GONE);
                AppUtils.showToast(AstrologerListForCallingActivity.this, "Some thing went wrong");
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        // Sends a screen view named from the ga_iden string resource on every resume.
        analyticsTracker.setScreenName(getString(R.string.ga_iden)+"_"+"Astrologer list for appointment");
        analyticsTracker.send((new HitBuilders.ScreenViewBuilder()).build());
        // Each resume clears the list and refetches from page 0, which also supplies the first
        // load after onCreate. Returning from another screen therefore starts the list at the top
        // again.
        resetAndReload();
        if(isWaitList)
            loadWaitList();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens search with the same waitlist flag, so the search screen can work in the same
            // mode.
            case R.id.notification_iv:
                Intent intent = new Intent(this, CallingAstrologerSerach.class);
                intent.putExtra("isWaitList",isWaitList);
                startActivity(intent);
                break;
            case R.id.message_iv:
                // Without a stored user id (-1), the message and add-money buttons open the login
                // screen instead of their targets.
                if(userPrefs.getLong("id",-1) == -1){
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                }else{
                    startActivity(new Intent(this, UserChatWindowActivity.class));
                }
                break;
            case R.id.add_moneybtn:
                if(userPrefs.getLong("id",-1) == -1){
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                }else{
                    startActivity(new Intent(this, AddMoneyActivity.class));
                }
                break;
        }
    }

    /**
     * Fetches the wallet with a GET carrying userId and pageNo/pageSize of 0, and shows the amount
     * when the response has a non-null "amount". Errors are ignored, so the balance view keeps its
     * previous visibility and text.
     */
    private void loadWalletBalance() {
        String url = null;
        try {
            url = AppConstants.WALLET_BALANCE_URL
                    + "?userId="+ URLEncoder.encode(userId + "", "UTF-8")
                    + "&pageNo="+URLEncoder.encode("0", "UTF-8")
                    + "&pageSize="+ URLEncoder.encode("0", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url",url);
        StringRequest strReq = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    if (mainObject.has("amount")&&!mainObject.isNull("amount")) {
                        walletBalanceTv.setVisibility(View.VISIBLE);
                        double amount = mainObject.getDouble("amount");
                        // Stores the balance as a long, so the cast drops any fraction. For
                        // example, 250.75 is saved as 250.
                        userPrefs.edit().putLong("wallet_balance",(long)amount).apply();
                        // Users in either spelling of the India time zone see the amount as
                        // returned. Everyone else sees it multiplied by the stored "use_rate" (or
                        // the built-in default rate) and rounded to cents.
                        if(userTimeZone.equalsIgnoreCase("Asia/Calcutta")|| userTimeZone.equalsIgnoreCase("Asia/Kolkata")){
                            walletBalanceTv.setText("Available Balance: Rs "+amount);
                        }else{
                            // Rounding works by scaling by 100, calling Math.round and dividing
                            // back. For example, amount 1000 at a stored rate of 0.02f gives about
                            // 19.9999995 once the float is widened, 1999.99995 after scaling, 2000
                            // after rounding, and "20.0" after dividing, because String.valueOf
                            // drops trailing zeros.
                            float usdPrice = userPrefs.getFloat("use_rate",0.015512f);
                            double rupeePrice = usdPrice*amount;
                            rupeePrice*=100;
                            long r = Math.round(rupeePrice);
                            double rupeeRound = (double)r/100;
                            String convertedPrice = String.valueOf(rupeeRound);
                            walletBalanceTv.setText("Available Balance: $ "+convertedPrice);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", userPrefs.getString(AppConstants.Authorization,""));
                params.put("id",userPrefs.getLong("id",-1)+"");
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(6 * 1000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * The adapter's callback triggers the same reload as a resume: the list starts from page 0,
     * and the waitlist banner is refreshed when in waitlist mode.
     */
    @Override
    public void callback() {
        resetAndReload();
        if(isWaitList)
            loadWaitList();
    }

    /**
     * Resets paging and invalidates in-flight loads, then clears the rows immediately, unlike
     * swipe refresh, before fetching page 0. Any list response that was still pending is discarded
     * by the generation check.
     */
    private void resetAndReload(){
        page = 0;
        loadGeneration++;
        canLoadMore = true;
        totalPages = 1;
        astrologers.clear();
        astrologerAdapter.notifyDataSetChanged();
        loadAstrologers();
    }

    /**
     * Accepts the chat order on the server with a POST. Only after a success status does it open
     * the chat window with the order id, astrologer id and name, so a refused accept shows the
     * server's reason and stays here.
     */
    private void openChat(long chatOrderId,long astrologerId,String astrologerName) {
        String url;
        try {
            url = AppConstants.ACCEPT_CHAT_URL + "?chatOrderId="+ URLEncoder.encode(chatOrderId + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        // The loader is shown before the request is queued, and every response and error path
        // dismisses it.
        LoaderUtil.show(this,"Please wait");
        StringRequest changeMobileNumberStrReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject mainObject = new JSONObject(response);

                    if (mainObject.getString("status").equalsIgnoreCase("success")) {
                        AppUtils.showToast(AstrologerListForCallingActivity.this, "Succuss");
                        startActivity(new Intent(AstrologerListForCallingActivity.this, UserAstrologerChatWindowActivity.class)
                                .putExtra("chatorder_id",chatOrderId)
                                .putExtra("astrologer_id",astrologerId)
                                .putExtra("astrologer_name",astrologerName));
                    } else {
                        AppUtils.showToast(AstrologerListForCallingActivity.this, mainObject.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoaderUtil.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", userPrefs.getString(AppConstants.Authorization,""));
                params.put("id",userPrefs.getLong("id",-1)+"");
                return params;
            }


        };
        // The accept POST uses the same 6-second timeout with no retries, so it is never sent
        // twice.
        changeMobileNumberStrReq.setRetryPolicy(new DefaultRetryPolicy(6 * 1000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(changeMobileNumberStrReq);
    }

}
