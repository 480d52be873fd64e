/*
 * Lets the user search astrologers by typing, and can also show their current waitlist token with
 * actions to leave the queue or open a chat. Each keystroke past three characters calls
 * loadAstrologers, which cancels the previous Retrofit call, parses the JSON "content" array into
 * the shared astrologers list and refreshes the adapter built on that same list. When the screen
 * is opened with isWaitList, loadWaitlistStatus runs in onResume and after adapter actions. Its
 * response decides what the cancel view shows and does: it can call leaveWaitlist, call startChat,
 * or open the chat window directly. The three Volley requests all send the stored token and user
 * id as headers, and none is retried.
 */
package com.raldevo.astrologerSearch;

import okhttp3.ResponseBody;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.model.Astrologer;
import com.raldevo.chatModule.ChatAstrologerAdapter;
import com.raldevo.chatModule.UserAstrologerChatWindowActivity;
import com.raldevo.controller.ApiService;
import com.raldevo.controller.AppController;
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
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own TextWatcher for the search box, and as the adapter's OnActionListener, so
 * adapter actions come back through callback().
 */
public class ChatAstrologerSearch extends AppCompatActivity implements TextWatcher, View.OnClickListener, ChatAstrologerAdapter.OnActionListener {

    /**
     * This same list object is handed to the adapter, so it is only cleared and refilled in place;
     * assigning a new list here would detach the adapter from the data.
     */
    ArrayList<Astrologer> astrologers = new ArrayList<>();
    ChatAstrologerAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    EditText searchEditText;
    ImageView backIcon;
    ProgressBar progressBar;

    SharedPreferences prefs;
    private String userTimeZone = "";
    long userId = -1;

    private ApiService apiService;
    /**
     * Holds the most recent search call; the callbacks compare against it so that only the newest
     * request may update the screen.
     */
    private Call<ResponseBody> searchCall;


    private Tracker tracker;

    private TextView noResultView;
    /**
     * Taken from the launching intent; it also goes to the adapter and decides whether waitlist
     * status is fetched.
     */
    private boolean isWaitList = false;
    private RelativeLayout waitListLayout;
    private TextView waitlistTypeView, astrologerNameView, cancelView, tokenNoView;
    /**
     * Set from the status response: true when the server says the user is not allowed, meaning a
     * waitlist token exists.
     */
    private boolean inWaitlist = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_astrologer_search);


        // getExtras() is used directly, so the launching intent is expected to carry extras with
        // the "isWaitList" flag.
        isWaitList = getIntent().getExtras().getBoolean("isWaitList");

        apiService = ApiService.retrofit.create(ApiService.class);

        backIcon =  (ImageView) findViewById(R.id.backIV);
        noResultView = (TextView) findViewById(R.id.no_result);




        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        searchEditText = (EditText) findViewById(R.id.searchET);
        // Registers this activity, so every edit reaches onTextChanged, which triggers the search.
        searchEditText.addTextChangedListener(this);

        waitListLayout = (RelativeLayout) findViewById(R.id.waitListLL);
        waitlistTypeView = (TextView) findViewById(R.id.waitlistTypeTV);
        astrologerNameView = (TextView) findViewById(R.id.astrologer_name_tv);
        tokenNoView = (TextView) findViewById(R.id.tokenNoTV);
        cancelView = (TextView) findViewById(R.id.cancel_tv);


        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        // Falls back to -1 when no user id has been saved; that value is then sent in the search
        // and waitlist requests as is.
        userId = prefs.getLong("id", -1);
        userTimeZone = prefs.getString("user_time_zone", "");


        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        // An analytics event is sent each time the activity is created, before any views are bound
        // to data.
        tracker.enableAdvertisingIdCollection(true);


        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);



        // The adapter shares the astrologers list and receives this activity as its action
        // listener, plus the waitlist flag for its rows.
        adapter = new ChatAstrologerAdapter(this, astrologers,this,isWaitList);
        recyclerView.setAdapter(adapter);



    }


    /**
     * Runs one search and shows the progress bar until the matching response or failure arrives.
     * The time zone, user id, device id and language go with the query text on every call.
     */
    public void loadAstrologers(String searchText) {

        progressBar.setVisibility(View.VISIBLE);
        Call<ResponseBody> call = apiService.searchAstrologers(AppConstants.API_KEY, AppConstants.APP_VERSION, AppConstants.PLATFORM , userTimeZone, userId, 0, 15, AppUtils.getDeviceId(this) ,AppConstants.LANGUAGE, searchText);
        // Cancelling the older call means rapid typing leaves at most one search in flight. Even
        // so, a cancelled call's callback is still filtered by the identity check below.
        if (searchCall != null) searchCall.cancel();
        searchCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Drops responses from calls that were superseded. Example: searching "abcd" and
                // then "abcde" leaves only the "abcde" call able to touch the list or the progress
                // bar.
                if (call != searchCall) return;
                progressBar.setVisibility(View.GONE);
                // A non-success HTTP status or an empty body hides the progress bar but keeps the
                // previous results and the no-result view as they were.
                if (response.isSuccessful() && response.body() != null) {

                    try {
                        // The list is cleared before parsing. If parsing throws partway through,
                        // only the items parsed so far remain, and the catch blocks still refresh
                        // the adapter.
                        astrologers.clear();
                        // The body stream is read once here; the results must sit under a
                        // top-level "content" array.
                        JSONArray contentResponse = new JSONObject(response.body().string()).getJSONArray("content");
                        for (int i = 0; i < contentResponse.length(); i++) {

                            Astrologer astrologer = new Astrologer();
                            JSONObject jsonObject = contentResponse.getJSONObject(i);

                            // id is the only required field: getLong throws JSONException when it
                            // is absent, which ends parsing of the rest of the array.
                            astrologer.setId(jsonObject.getLong("id"));

                            // Every other field follows one pattern: when the key is missing or
                            // JSON null, a fixed default is stored, so the adapter never sees a
                            // null from this parser.
                            if (jsonObject.has("firstname") && !jsonObject.isNull("firstname")) {
                                astrologer.setFirstName(jsonObject.getString("firstname"));
                            } else {
                                astrologer.setFirstName("");
                            }

                            if (jsonObject.has("experience") && !jsonObject.isNull("experience")) {
                                astrologer.setExperience(jsonObject.getString("experience"));
                            } else {
                                astrologer.setExperience("0 year");
                            }

                            if (jsonObject.has("skill") && !jsonObject.isNull("skill")) {
                                astrologer.setSkill(jsonObject.getString("skill"));
                            } else {
                                astrologer.setSkill("No skill");
                            }

                            if (jsonObject.has("language") && !jsonObject.isNull("language")) {
                                astrologer.setLanguage(jsonObject.getString("language"));
                            } else {
                                astrologer.setLanguage("NO Language");
                            }


                            if (jsonObject.has("profilePic") && !jsonObject.isNull("profilePic")) {
                                astrologer.setProfilePic(jsonObject.getString("profilePic"));
                            } else {
                                astrologer.setProfilePic("");
                            }

                            if (jsonObject.has("price") && !jsonObject.isNull("price")) {
                                // Price is read with getInt and widened to double, so a fractional
                                // price is truncated; for example 12.5 becomes 12.0.
                                astrologer.setPrice((double) jsonObject.getInt("price"));
                            } else {
                                // A missing or null price falls back to 1100.0.
                                astrologer.setPrice(1100.0);
                            }

                            if (jsonObject.has("isNotify") && !jsonObject.isNull("isNotify")) {
                                astrologer.setNotify(jsonObject.getBoolean("isNotify"));
                            } else {
                                astrologer.setNotify(false);
                            }

                            if (jsonObject.has("avgRating") && !jsonObject.isNull("avgRating")) {
                                astrologer.setAvgRating(jsonObject.getDouble("avgRating"));
                            } else {
                                astrologer.setAvgRating(0.0);
                            }

                            if (jsonObject.has("noOfRating") && !jsonObject.isNull("noOfRating")) {
                                astrologer.setNoOfRating(jsonObject.getInt("noOfRating"));
                            } else {
                                astrologer.setNoOfRating(0);
                            }

                            if (jsonObject.has("visibleLocal") && !jsonObject.isNull("visibleLocal")) {
                                astrologer.setVisibleLocal(jsonObject.getBoolean("visibleLocal"));
                            } else {
                                astrologer.setVisibleLocal(false);
                            }

                            if (jsonObject.has("url") && !jsonObject.isNull("url")) {
                                astrologer.setUrl(jsonObject.getString("url"));
                            } else {
                                astrologer.setUrl("");
                            }

                            if (jsonObject.has("isNew") && !jsonObject.isNull("isNew")) {
                                astrologer.setNew(jsonObject.getBoolean("isNew"));
                            } else {
                                astrologer.setNew(false);
                            }

                            if (jsonObject.has("status") && !jsonObject.isNull("status")) {
                                astrologer.setStatus(jsonObject.getString("status"));
                            } else {
                                // A missing status is treated as "OFFLINE".
                                astrologer.setStatus("OFFLINE");
                            }

                            if (jsonObject.has("waitlistSize") && !jsonObject.isNull("waitlistSize")) {
                                astrologer.setWaitlistSize(jsonObject.getInt("waitlistSize"));
                            } else {
                                astrologer.setWaitlistSize(0);
                            }

                            if (jsonObject.has("waitlistWaitTime") && !jsonObject.isNull("waitlistWaitTime")) {
                                astrologer.setWaitlistWaitTime(jsonObject.getInt("waitlistWaitTime"));
                            } else {
                                astrologer.setWaitlistWaitTime(0);
                            }

                            if (jsonObject.has("isWaitListJoined") && !jsonObject.isNull("isWaitListJoined")) {
                                // The waitlist-joined flag is stored boxed, unlike the other
                                // boolean fields.
                                astrologer.setWaitListJoined(Boolean.valueOf(jsonObject.getBoolean("isWaitListJoined")));
                            } else {
                                astrologer.setWaitListJoined(Boolean.valueOf(false));
                            }

                            if (jsonObject.has("verified") && !jsonObject.isNull("verified")) {
                                astrologer.setVerified(jsonObject.getBoolean("verified"));
                            } else {
                                astrologer.setVerified(false);
                            }


                            if (jsonObject.has("nextOnlineTimeChat") && !jsonObject.isNull("nextOnlineTimeChat")) {
                                astrologer.setNextOnlineTimeChat(jsonObject.getString("nextOnlineTimeChat"));
                            } else {
                                astrologer.setNextOnlineTimeChat("");
                            }

                            astrologers.add(astrologer);
                        }
                        // The adapter is told about the changes only after the whole array has
                        // been parsed, so the view refreshes once per response.
                        adapter.notifyDataSetChanged();

                        // The empty-result view is updated only on a successful parse; the catch
                        // paths leave it as it was.
                        if(astrologers.size()==0){
                            noResultView.setVisibility(View.VISIBLE);
                        }else{
                            noResultView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the partly rebuilt list is still pushed to the
                        // adapter, so the screen matches the list contents.
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    } catch (IOException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }


                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Failures and cancellations of stale calls are ignored. Only a failure of the
                // current call hides the progress bar, and the old results stay.
                if (call != searchCall) return;
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onResume() {

        // The screen name sent to analytics is the ga_iden string resource with a fixed suffix
        // added.
        tracker.setScreenName(getString(R.string.ga_iden) + "_Astrologer search list for chat");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Re-runs the search on return only when the box holds non-blank text. The untrimmed text
        // is what gets sent, and unlike typing, no minimum length applies.
        if (searchEditText.getText().toString().trim().length() > 0) {
            loadAstrologers(searchEditText.getText().toString());
        }

        // Refreshes the waitlist card on every resume, so a token that changed while another
        // screen was open is shown again.
        if(isWaitList) {
            loadWaitlistStatus();
        }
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
        int id = item.getItemId();

        // The toolbar home button goes through the normal back handling; the superclass result is
        // still returned.
        if (id == android.R.id.home) {
            onBackPressed();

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


        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        // Searches start only at four or more characters, for example "abcd". Deleting back to
        // three characters or fewer leaves the last results on screen.
        if (s.length() > 3) {
            loadAstrologers(s.toString());
        }
    }

    /**
     * Called by the adapter after one of its row actions. It re-runs the current search without
     * the length check and refreshes the waitlist card when in waitlist mode.
     */
    @Override
    public void callback() {
        loadAstrologers(searchEditText.getText().toString());
        if(isWaitList) {
            loadWaitlistStatus();
        }
    }


    /**
     * Asks the server whether the user may join a waitlist and shows a full-screen loader until
     * the response or error arrives. When the user is not allowed, the card is filled from the
     * token the user already holds.
     */
    private void loadWaitlistStatus(){

        LoaderUtil.show(this,"Loading");


        String url = null;
        try
        {
            // The user id goes in the query string even though the request is a POST; the same id
            // is also sent as a header.
            url = AppConstants.WAITLIST_STATUS_URL + "?userId=" + URLEncoder.encode(userId + "","UTF-8");

        } catch (UnsupportedEncodingException e)
        {

        }

        AppUtils.debugLog("url", url);
        // url stays null only if UTF-8 encoding fails, which the JDK always supports, so trim() is
        // reached with the built URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url.trim(),
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {

                        Log.e("response waitlist - ", response.toString());
                        LoaderUtil.dismiss();
                        try {

                            final JSONObject jsonResponse = new JSONObject(response);

                            // Any status other than "success" (case-insensitive) shows the
                            // server's "reason" text as a toast.
                            if (jsonResponse.getString("status").equalsIgnoreCase("success")) {
                                JSONObject dataObject = jsonResponse.getJSONObject("data");

                                // "allowed" true means no active token, so the card is hidden;
                                // false means a token exists and the card is filled in from it.
                                if(dataObject.getBoolean("allowed")){
                                    inWaitlist = false;
                                    waitListLayout.setVisibility(View.GONE);
                                }else {
                                    inWaitlist = true;
                                    waitListLayout.setVisibility(View.VISIBLE);

                                    // The token arrives as a JSON string inside data, not as a
                                    // nested object, so it is parsed a second time.
                                    JSONObject tokenObject = new JSONObject(dataObject.getString("token"));

                                    waitlistTypeView.setText("Waitlist Joined For - "+tokenObject.getString("tokenType"));
                                    // The wait is timeRemainingEstimate minus durationEstimate,
                                    // and under 60 counts as almost there. For example, 900 minus
                                    // 300 gives 600, and 600/60 shows "Wait Time ~ 10 mins"; 320
                                    // minus 300 gives 20, which shows "Almost there!".
                                    if((tokenObject.getInt("timeRemainingEstimate") - tokenObject.getInt("durationEstimate")) < 60){
                                        tokenNoView.setText("Wait Time ~ Almost there!");
                                    }else {
                                        tokenNoView.setText("Wait Time ~ "+(tokenObject.getInt("timeRemainingEstimate") - tokenObject.getInt("durationEstimate"))/60+" mins");
                                    }

                                    // For an IN_PROGRESS chat token, the cancel view becomes an
                                    // action button whose label follows chatStatus: "waiting" for
                                    // ask, "Accept Chat", or "Chat". Other in-progress types, and
                                    // unknown chat statuses, hide it.
                                    if(tokenObject.getString("tokenStatus").equalsIgnoreCase("IN_PROGRESS")){
                                        cancelView.setVisibility(View.VISIBLE);
                                        if(tokenObject.getString("tokenType").equalsIgnoreCase("chat")){
                                            cancelView.setVisibility(View.VISIBLE);
                                            if(tokenObject.getString("chatStatus").equalsIgnoreCase("ask")){
                                                cancelView.setText("waiting");
                                            }else if(tokenObject.getString("chatStatus").equalsIgnoreCase("ACCEPTED_BY_CONSULTANT")){
                                                cancelView.setText("Accept Chat");
                                                cancelView.setBackgroundResource(R.drawable.chat_progress_btn);
                                                cancelView.setTextColor(getResources().getColor(R.color.link));
                                            }else if(tokenObject.getString("chatStatus").equalsIgnoreCase("INPROGRESS")){
                                                cancelView.setText("Chat");
                                                cancelView.setBackgroundResource(R.drawable.chat_progress_btn);
                                                cancelView.setTextColor(getResources().getColor(R.color.link));
                                            }else {
                                                cancelView.setVisibility(View.GONE);
                                            }

                                        }else {
                                            cancelView.setVisibility(View.GONE);
                                        }
                                    }else {
                                        // A token that is not in progress always shows the cancel
                                        // view, and tapping it leads to the leave-waitlist dialog.
                                        cancelView.setVisibility(View.VISIBLE);

                                    }
                                    // When the server sends displayStatus, it replaces the
                                    // wait-time text computed above.
                                    if(tokenObject.has("displayStatus") && !tokenObject.isNull("displayStatus")) {
                                        tokenNoView.setText(tokenObject.getString("displayStatus"));
                                    }

                                    astrologerNameView.setText("Astrologer - "+tokenObject.getString("consultantName"));
                                    final Long tokenId = tokenObject.getLong("id");
                                    // The listener closes over this response's tokenObject, and a
                                    // later status response replaces the listener. A tap therefore
                                    // always acts on the latest token loaded, not on live server
                                    // state.
                                    cancelView.setOnClickListener(view -> {
                                        try {
                                            // The tap repeats the chatStatus branching used for
                                            // the label: ACCEPTED_BY_CONSULTANT first confirms
                                            // through startChat, while INPROGRESS opens the chat
                                            // window directly with the same three extras.
                                            if(tokenObject.getString("tokenStatus").equalsIgnoreCase("IN_PROGRESS")) {
                                                tokenNoView.setText(tokenObject.getString("tokenType")+" is in progress.");
                                                cancelView.setVisibility(View.VISIBLE);
                                                if(tokenObject.getString("chatStatus").equalsIgnoreCase("ask")){
                                                    // still waiting for the astrologer, nothing to do
                                                }else if(tokenObject.getString("chatStatus").equalsIgnoreCase("ACCEPTED_BY_CONSULTANT")){
                                                    startChat(tokenObject.getLong("chatOrderId"),tokenObject.getLong("consultantId"),tokenObject.getString("consultantName"));
                                                }else if(tokenObject.getString("chatStatus").equalsIgnoreCase("INPROGRESS")){
                                                    startActivity(new Intent(ChatAstrologerSearch.this, UserAstrologerChatWindowActivity.class)
                                                            .putExtra("chatorder_id", tokenObject.getLong("chatOrderId"))
                                                            .putExtra("astrologer_id", tokenObject.getLong("consultantId"))
                                                            .putExtra("astrologer_name", tokenObject.getString("consultantName")));
                                                }else {
                                                    cancelView.setVisibility(View.GONE);
                                                }

                                            }else {
                                                // Leaving the queue asks for confirmation first;
                                                // setCancelable(false) means only Yes or No closes
                                                // the dialog.
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatAstrologerSearch.this);
                                                alertDialogBuilder.setTitle("Leave Waitlist?");
                                                try {
                                                    alertDialogBuilder
                                                            .setMessage("Are you sure you want to leave the waitlist for "+tokenObject.getString("consultantName")+"?");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                alertDialogBuilder
                                                        .setCancelable(false)
                                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                                // tokenId was read before the listener was set, so
                                                                // the leave request uses the id of the token shown
                                                                // on the card.
                                                                leaveWaitlist(tokenId);

                                                            }
                                                        })
                                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });

                                                AlertDialog alertDialog = alertDialogBuilder.create();
                                                alertDialog.show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    });
                                }


                            } else {
                                // Parse errors anywhere in this handler only print a stack trace;
                                // the loader was already dismissed at the top.
                                AppUtils.showToast(ChatAstrologerSearch.this,  jsonResponse.getString("reason"));

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }


                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network errors and timeouts only dismiss the loader, leaving the card as it was.
                LoaderUtil.dismiss();

            }
        }) {
            // Headers are built when Volley sends the request, so they use the auth token and id
            // stored at that moment, defaulting to "" and -1.
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.TOKEN_PREF_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };

        // 6000 ms timeout, 0 retries and a backoff multiplier of 1.0, so a slow or failed call
        // fails once with no repeat.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * Sends the token id to the leave endpoint behind a loader. On success the card is hidden and
     * a confirmation toast is shown; otherwise the server's reason is shown.
     */
    private void leaveWaitlist(final Long tokenId) {
        LoaderUtil.show(this,"Loading");

        String url = null;
        try
        {
            url = AppConstants.LEAVE_WAITLIST_URL + "?tokenId=" + URLEncoder.encode(tokenId + "","UTF-8");

        } catch (UnsupportedEncodingException e)
        {

        }

        AppUtils.debugLog("url", url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url.trim(),
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        LoaderUtil.dismiss();

                        try {

                            final JSONObject jsonResponse = new JSONObject(response);

                            if (jsonResponse.getString("status").equalsIgnoreCase("success")) {

                                // Only the card is hidden here; no status reload follows, so the
                                // next refresh comes from onResume or callback().
                                waitListLayout.setVisibility(View.GONE);

                                AppUtils.showToast(ChatAstrologerSearch.this,  "Waitlist Canceled");




                            } else {
                                AppUtils.showToast(ChatAstrologerSearch.this,  jsonResponse.getString("reason"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }


                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                LoaderUtil.dismiss();

            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.TOKEN_PREF_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Tells the server the user is accepting the chat order. Only after a "success" status does it
     * open the chat window with the order id, astrologer id and name.
     */
    private void startChat(final long chatOrderId, final long consultantId, final String consultantName) {

        String url = null;
        try {
            url = AppConstants.START_CHAT_URL + "?chatOrderId=" + URLEncoder.encode(chatOrderId + "" ,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The loader is shown after the URL is built, so every path through the listeners below
        // dismisses it.
        LoaderUtil.show(this, "Please wait");
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {

                        LoaderUtil.dismiss();
                        try {
                            final JSONObject jsonResponse = new JSONObject(response);
                            // The chat window opens only on server success; any other status shows
                            // the reason and keeps the user on this screen.
                            if (jsonResponse.getString("status").equalsIgnoreCase("success")) {
                                AppUtils.showToast(ChatAstrologerSearch.this, "Succuss");
                                startActivity(new Intent(ChatAstrologerSearch.this, UserAstrologerChatWindowActivity.class)
                                        .putExtra("chatorder_id", chatOrderId)
                                        .putExtra("astrologer_id", consultantId)
                                        .putExtra("astrologer_name", consultantName));
                            } else {
                                AppUtils.showToast(ChatAstrologerSearch.this, jsonResponse.getString("reason"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.dismiss();
                        }
                    }


                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.TOKEN_PREF_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };

        // Same single-attempt policy as the waitlist calls: 6000 ms timeout and no retries.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(postRequest);
    }

}
