/*
 * Shows astrologers offering a five-minute free trial call in a RecyclerView, fetching them page
 * by page from the remote API. The activity owns one list, `astrologers`, which is handed to the
 * adapter and changed in place, so each `notifyDataSetChanged` shows its current contents. Three
 * fields drive paging: `currentPage`, `totalPages` and `isLoading`. `onResume` clears the list and
 * fetches page 0, scrolling to the last item fetches the next page, and pull-to-refresh resets the
 * counters and replaces the list when the response arrives. Each fetch parses the JSON response
 * and fills in a default for every missing or null astrologer field.
 */
package com.raldevo.freeCall;

import okhttp3.ResponseBody;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.model.Astrologer;
import com.raldevo.controller.ApiService;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeCallAstrologerList extends AppCompatActivity implements View.OnClickListener {
    AstrologerAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Written only by the scroll listener, which uses them to tell whether the last item is on
     * screen.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    LinearLayoutManager layoutManager;
    SharedPreferences preferences;
    ProgressBar progressBar;
    ImageView messageIcon;
    private ImageView notificationIcon;
    private SwipeRefreshLayout swipeRefresh;
    private ApiService apiService;
    /**
     * This instance is passed to the adapter once, so it is cleared and appended to in place and
     * never reassigned.
     */
    ArrayList<Astrologer> astrologers = new ArrayList<>();
    /**
     * `currentPage` is the index of the next page to request, and `totalPages` is the count the
     * last successful response reported.
     */
    int currentPage = 0, totalPages = 1;
    long userId = -1;
    /**
     * True only when a response has reported more pages and no request is running. It starts true,
     * but `onResume` sets it to false before the first request.
     */
    private boolean isLoading = true;
    private String timeZone = "";
    private TextView headingText;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_astrologer_list_activity);
        // Builds the endpoint interface from the shared Retrofit instance, and `loadAstrologers`
        // uses it for every fetch.
        apiService = ApiService.retrofit.create(ApiService.class);
        preferences = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        // If no user is stored, the id is -1 and the time zone is empty, and these values are sent
        // unchanged with each request.
        userId = preferences.getLong("id", -1);
        timeZone = preferences.getString("user_time_zone", "");
        messageIcon = (ImageView) findViewById(R.id.message_iv);
        messageIcon.setVisibility(View.GONE);
        messageIcon.setOnClickListener(this);
        notificationIcon = (ImageView) findViewById(R.id.notification_iv);
        headingText = (TextView) findViewById(R.id.heading);
        headingText.setText("Free Trial call for 5 mins. You can ask one question.");
        // Puts a search image in the notification icon's place and makes it visible.
        notificationIcon.setImageResource(R.drawable.search_icon);
        notificationIcon.setVisibility(View.VISIBLE);
        notificationIcon.setOnClickListener(this);
        AppController application = (AppController) getApplication();
        tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        // Sends an analytics event hit each time the activity is created, including when it is
        // recreated.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AstrologerAdapter(FreeCallAstrologerList.this, astrologers);
        recyclerView.setAdapter(adapter);
        // The dialog is not cancelable, so only its Ok button closes it. It is shown again on
        // every `onCreate`.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //Setting message manually and performing action on button click
        builder.setMessage("5 minutes free trial call service is available as per the availability of Astrologers. Please be patient if you have to wait for a while to avail your first free session. \n\n" +
                "If you don’t want to wait or if you like the service after availing the first free session, then you can recharge your wallet and speak to any astrologer on call, chat, query & report.\n\n" +
                "Happy Astrology!")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a fetch, so scrolling back up never requests a
                // page.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (isLoading) {
                        // This is true when the last item is on screen. For example, with 10
                        // items, the first visible at position 4 and 6 on screen, 6 + 4 >= 10
                        // starts the next page.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the call. If that request fails it stays false, so
                            // scrolling alone will not retry; only a pull-to-refresh or resuming
                            // the screen starts loading again.
                            isLoading = false;
                            loadAstrologers();
                        }
                    }
                }
            }
        });
        toolbarTitle.setText("Astrologers");
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resets paging to the first page. The old items stay on screen until the response
                // arrives, and `onResponse` clears them only while the refresh spinner is still
                // showing.
                currentPage = 0;
                totalPages = 1;
                // Setting this to false keeps scrolling from starting a second request while the
                // refresh is running.
                isLoading = false;
                loadAstrologers();
            }
        });
    }

    /**
     * Requests the page at `currentPage` with the constant 10 and appends the parsed astrologers
     * to the shared list. The Retrofit callback updates the paging state, the spinners and the
     * list.
     */
    public void loadAstrologers() {
        progressBar.setVisibility(View.VISIBLE);
        apiService.getFreeAstrologerList(AppConstants.APP_ID, AppConstants.BUSINESS_ID, AppConstants.APP_VERSION, timeZone, userId, currentPage, 10, AppUtils.getDeviceId(this), AppConstants.LANGUAGE_ID, true)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Hides the progress bar before the status check, so it is hidden for both
                        // success and error statuses.
                        progressBar.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    // `getInt` throws if `totalPages` is missing. The
                                    // JSONException catch then only stops the refresh spinner, so
                                    // the list is unchanged and `isLoading` stays false.
                                    totalPages = jsonObject.getInt("totalPages");
                                    // Compares against the page just requested. With totalPages =
                                    // 2, pages 0 and 1 are requested, and the response for page 1
                                    // (2 > 2 is false) stops further loading.
                                    if (totalPages > currentPage + 1) {
                                        // Moves `currentPage` to the next page only when more
                                        // remain, so the next scroll to the bottom asks for the
                                        // following page.
                                        isLoading = true;
                                        Log.e("loading true", "" + isLoading);
                                        currentPage = currentPage + 1;
                                    } else
                                        isLoading = false;
                                    // The old list is cleared only when a refresh succeeds. If a
                                    // refresh request fails, the earlier items stay in place.
                                    if (swipeRefresh.isRefreshing()) {
                                        astrologers.clear();
                                        adapter.notifyDataSetChanged();
                                        swipeRefresh.setRefreshing(false);
                                    }
                                    JSONArray jsonArray = jsonObject.getJSONArray("content");
                                    ArrayList<Astrologer> astrologersData = new ArrayList<Astrologer>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Astrologer astrologer = new Astrologer();
                                        // The outer object is no longer needed once `totalPages`
                                        // and `content` are read, so the variable is reused for
                                        // each element.
                                        jsonObject = jsonArray.getJSONObject(i);
                                        // `id` is read without a guard, so an element without it
                                        // throws and the whole page is dropped in the catch below.
                                        astrologer.setId(jsonObject.getLong("id"));
                                        // The `isNull` check is needed because `has` is also true
                                        // for a JSON null. Without it, a null would be read as a
                                        // value instead of getting the default.
                                        if (jsonObject.has("firstname") && !jsonObject.isNull("firstname"))
                                            astrologer.setFirstName(jsonObject.getString("firstname"));
                                        else
                                            astrologer.setFirstName("");
                                        if (jsonObject.has("experience") && !jsonObject.isNull("experience"))
                                            astrologer.setExperience(jsonObject.getString("experience"));
                                        else
                                            astrologer.setExperience("0 year");
                                        if (jsonObject.has("skill") && !jsonObject.isNull("skill"))
                                            astrologer.setSkill(jsonObject.getString("skill"));
                                        else
                                            astrologer.setSkill("No skill");
                                        if (jsonObject.has("language") && !jsonObject.isNull("language"))
                                            astrologer.setLanguage(jsonObject.getString("language"));
                                        else
                                            astrologer.setLanguage("NO Language");
                                        if (jsonObject.has("profilePic") && !jsonObject.isNull("profilePic"))
                                            astrologer.setProfilePic(jsonObject.getString("profilePic"));
                                        else
                                            astrologer.setProfilePic("");
                                        // `getInt` turns a fractional price into a whole number,
                                        // so 499.9 is stored as 499.0. A missing or null price
                                        // gets the fixed default.
                                        if (jsonObject.has("price") && !jsonObject.isNull("price"))
                                            astrologer.setPrice((double) jsonObject.getInt("price"));
                                        else
                                            astrologer.setPrice(1100.0);
                                        if (jsonObject.has("isNotify") && !jsonObject.isNull("isNotify"))
                                            astrologer.setIsNotify(jsonObject.getBoolean("isNotify"));
                                        else
                                            astrologer.setIsNotify(false);
                                        if (jsonObject.has("avgRating") && !jsonObject.isNull("avgRating"))
                                            astrologer.setAvgRating(jsonObject.getDouble("avgRating"));
                                        else
                                            astrologer.setAvgRating(0.0);
                                        if (jsonObject.has("noOfRating") && !jsonObject.isNull("noOfRating"))
                                            astrologer.setNoOfRating(jsonObject.getInt("noOfRating"));
                                        else
                                            astrologer.setNoOfRating(0);
                                        if (jsonObject.has("visibleLocal") && !jsonObject.isNull("visibleLocal"))
                                            astrologer.setVisibleLocal(jsonObject.getBoolean("visibleLocal"));
                                        else
                                            astrologer.setVisibleLocal(false);
                                        if (jsonObject.has("url") && !jsonObject.isNull("url"))
                                            astrologer.setUrl(jsonObject.getString("url"));
                                        else
                                            astrologer.setUrl("");
                                        if (jsonObject.has("isNew") && !jsonObject.isNull("isNew"))
                                            astrologer.setIsNew(jsonObject.getBoolean("isNew"));
                                        else
                                            astrologer.setIsNew(false);
                                        // An astrologer with no status is treated as OFFLINE.
                                        if (jsonObject.has("status") && !jsonObject.isNull("status"))
                                            astrologer.setStatus(jsonObject.getString("status"));
                                        else
                                            astrologer.setStatus("OFFLINE");
                                        // The page is built in a separate list so a partly parsed
                                        // page is never added. If any element throws, none of this
                                        // page's items are appended.
                                        astrologersData.add(astrologer);
                                    }
                                    // New items are appended after earlier pages, and the adapter
                                    // is notified once for the whole page.
                                    astrologers.addAll(astrologersData);
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    swipeRefresh.setRefreshing(false);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    swipeRefresh.setRefreshing(false);
                                }
                            } else {
                                AppUtils.showMessage(FreeCallAstrologerList.this, "Some thing went wrong");
                                swipeRefresh.setRefreshing(false);
                            }
                        } else {
                            swipeRefresh.setRefreshing(false);
                            AppUtils.showMessage(FreeCallAstrologerList.this, "Some thing went wrong");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or conversion failure. `isLoading` stays false, so only a
                        // refresh or a return to the screen fetches again.
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showMessage(FreeCallAstrologerList.this, "Some thing went wrong");
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Runs after `onCreate` as well as on every return to the screen. Each time, it clears the
     * list and fetches from page 0, so the list is rebuilt.
     */
    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.ga_iden) + "_free Astrologer list for appointment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        astrologers.clear();
        adapter.notifyDataSetChanged();
        // Setting this to false before the request keeps scrolling from firing a second fetch
        // until the response reports more pages.
        isLoading = false;
        currentPage = 0;
        totalPages = 1;
        loadAstrologers();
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
        // `android.R.id.home` is the toolbar's up arrow, enabled in `onCreate`, and it behaves
        // like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives clicks from both toolbar icons registered in `onCreate`. It reads the view id and
     * starts no action.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }
}
