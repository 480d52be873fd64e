/*
 * Runs a paged astrologer search and shows the results in a RecyclerView; tapping a result opens
 * ReportListActivity with that astrologer's name, order price and id. A search starts from the
 * search button, from the keyboard's search action, or from typing more than three characters, and
 * scrolling near the end of the list asks for the next page. All of these paths set the shared
 * paging fields (currentPage, hasMorePages, totalPages, searchQuery) and then call
 * fetchAstrologers. fetchAstrologers keeps only the latest request in currentCall, parses its JSON
 * into Astrologer objects, and either replaces or extends the astrologers list that the adapter
 * renders.
 */
package com.raldevo.astrologerSearch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.controller.AppController;
import com.raldevo.customViews.WrapContentLinearLayoutManager;
import com.raldevo.models.Astrologer;
import com.raldevo.presentation.base.BaseActivity;
import com.raldevo.report.ReportListActivity;

import com.raldevo.adapters.AstrologerAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

public class ReportAsrologerSearch extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * The adapter is given this same list object, so it must be changed in place and followed by
     * notifyDataSetChanged, not replaced.
     */
    ArrayList<Astrologer> astrologers = new ArrayList<>();
    private TextView noResultView;
    /**
     * Stays -1 when the "id" preference is absent, and that value is sent as-is in the search
     * request.
     */
    long userId = -1;
    SharedPreferences userPrefs;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    EditText searchEditText;
    private ApiEndPointInterface apiService;
    private ApiEndPointInterface searchService;
    /**
     * Zero-based page index sent with each request; onResponse advances it only while the server
     * reports further pages.
     */
    private int currentPage = 0;
    WrapContentLinearLayoutManager layoutManager;
    private int firstVisibleItem, lastVisibleItem, totalItemCount;
    AstrologerAdapter adapter;
    /**
     * Gate for scroll-triggered loading: the scroll listener fetches only while this is true.
     */
    private boolean hasMorePages = true;
    private Tracker analyticsTracker;
    ImageView backButton;
    ImageView searchButton;
    private int totalPages = 1;
    /**
     * The button and keyboard paths store the text trimmed, while the typing path stores it
     * untrimmed.
     */
    String searchQuery = "";
    private String timeZone;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the search icon is handled here; the back icon has its own listener in onCreate.
        switch (view.getId()) {
            case R.id.search:
                // An empty or all-space query only shows a toast and leaves the current list and
                // paging as they were.
                if (searchEditText.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(this, getResources().getString(R.string.enter_text_txt));
                } else {
                    searchQuery = searchEditText.getText().toString().trim();
                    currentPage = 0;
                    hasMorePages = true;
                    totalPages = 1;
                    // The list is emptied before the request because request type 2 appends, so
                    // page 0 of the new query lands on an empty list.
                    astrologers.clear();
                    adapter.notifyDataSetChanged();
                    fetchAstrologers(2);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_astrologer_list_search);
        apiService = ApiEndPointInterface.retrofit.create(ApiEndPointInterface.class);
        // searchService is the client used for every search call in fetchAstrologers.
        searchService = ApiEndPointInterface.searchRetrofit.create(ApiEndPointInterface.class);
        userPrefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = userPrefs.getLong("id", -1);
        // Defaults to an empty string when no time zone is stored; the value is passed to every
        // search request.
        timeZone = userPrefs.getString("user_time_zone", "");

        searchEditText = (EditText) findViewById(R.id.searchET);
        searchEditText.addTextChangedListener(this);
        backButton = findViewById(R.id.backIV);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppController application = (AppController)getApplication();
        analyticsTracker = application.getTracker();
        // Ad id collection is enabled before the first hit, and a "Share" action event is sent
        // each time the activity is created.
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The listener ignores position and status and passes the astrologer's order price as
        // "amount" and its id as "consultant_id".
        adapter = new AstrologerAdapter(this, astrologers, (astrologer, position, status) -> startActivity(new Intent(this, ReportListActivity.class)
                .putExtra("consultant_name", astrologer.getName()).putExtra("amount", astrologer.getOrderPrice()).putExtra("consultant_id", astrologer.getId())));
        recyclerView.setAdapter(adapter);
        noResultView = (TextView)findViewById(R.id.no_result);

        searchEditText.requestFocus();
        searchButton = (ImageView)findViewById(R.id.search);
        searchButton.setOnClickListener(this);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the default handling still runs; unlike the
                // button, this path does not reject an empty query.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    currentPage = 0;
                    hasMorePages = true;
                    totalPages = 1;
                    astrologers.clear();
                    adapter.notifyDataSetChanged();
                    searchQuery = searchEditText.getText().toString().trim();
                    fetchAstrologers(2);

                    return true;
                }
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a page load; upward and horizontal movement is
                // ignored.
                if (dy > 0) {
                    firstVisibleItem = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    // The condition below adds the visible child count to the first visible
                    // position. With 15 items, 6 children visible and first position 7, 6 + 7 = 13
                    // >= 15 - 2, so the next page loads.
                    lastVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // load the next page when the list is scrolled close to its end
                    if (hasMorePages && (firstVisibleItem + lastVisibleItem) >= totalItemCount - 2) {

                        // The flag is cleared before the request so that further scroll events
                        // cannot start overlapping page loads. onResponse sets it back to
                        // true, and a failed call sets it back to true as well, so a later scroll
                        // can retry the page.
                        hasMorePages = false;
                        fetchAstrologers(2);
                    }


                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {


        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break, so after onBackPressed the item still reaches the superclass
                // handler.
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The screen name is the ga_iden string plus a fixed suffix, and a screen view hit is sent
        // on every resume.
        analyticsTracker.setScreenName(getString(R.string.ga_iden)+"_Report search astrolger screen");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only input longer than 3 characters starts a search and resets the paging fields.
        // Shorter input keeps the previous query, list and paging.
        if(s.length() > 3) {
            currentPage = 0;
            hasMorePages = true;
            totalPages = 1;
            searchQuery = s.toString();
            // Each keystroke past three characters starts a new request, and fetchAstrologers
            // cancels the previous one, so typing "ganesh" sends requests for "gane", "ganes" and
            // "ganesh" and only the last is applied. The list is not cleared here; request type 1
            // replaces it when the response arrives.
            fetchAstrologers(1);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence searchQuery, int start, int before, int count) {
    }
    /**
     * This holds the most recent request. A new fetch cancels and replaces it, and responses
     * from earlier requests are ignored.
     */
    private Call<ResponseBody> currentCall;

    // requestType 1 replaces the current list, any other value appends to it
    public void fetchAstrologers(int requestType) {

        // The bar is hidden again only by the callback of the call that is still current.
        progressBar.setVisibility(View.VISIBLE);
        // Cancelling makes Retrofit report the old call to onFailure, where the identity check
        // below discards it.
        if (currentCall != null) currentCall.cancel();
        // Requests page currentPage with 15 items per page; language_id defaults to 1 and the IP
        // country code defaults to an empty string when they are not stored.
        currentCall = searchService.searchAstrologers(AppConstants.APP_ID, AppConstants.BUSINESS_ID, AppConstants.VERSION, timeZone, userId, currentPage, 15, AppUtils.getAppVersion(this), AppConstants.PLATFORM, searchQuery,false,false,false, userPrefs.getLong("language_id", 1), false ,"",userPrefs.getString("country_code_from_ip", ""), false);
        currentCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Responses for a call that has since been replaced return here without touching
                // the progress bar, the list or the paging fields.
                if (call != currentCall) return;
                progressBar.setVisibility(View.GONE);
                // A non-2xx reply reopens scroll loading without advancing currentPage, so a later
                // scroll asks for the same page again.
                if (!response.isSuccessful()) hasMorePages = true;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The body can be read only once, so it is turned into a String a
                            // single time here.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // getInt throws a JSONException when "totalPages" is missing; the
                            // exception is caught below and the list is left unchanged.
                            totalPages = jsonObject.getInt("totalPages");

                            // currentPage is zero-based and moves forward only while the server
                            // reports more pages. For example, with totalPages 3, fetching pages
                            // 0 and 1 leaves currentPage at 2, and the response for page 2, the
                            // last, stops paging.
                            if (totalPages > currentPage + 1) {
                                hasMorePages = true;
                                // The log line is written only in non-production builds.
                                if (!AppConstants.IS_PRODUCTION)
                                    Log.e("loading true", "" + hasMorePages);
                                currentPage++;
                            } else {
                                hasMorePages = false;
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("content");
                            // This local list shadows the activity field, so the code below
                            // reaches the shared list through ReportAsrologerSearch.this.
                            ArrayList<Astrologer> astrologers = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Astrologer astrologer = new Astrologer();
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // "id" is required: getLong throws when it is absent, and that
                                // aborts the parsing of the whole page.
                                astrologer.setId(obj.getLong("id"));
                                astrologer.setName((obj.has("name") && !obj.isNull("name")) ? obj.getString("name") : "");
                                // Every optional field below follows the same pattern: a missing
                                // key or a JSON null gives the fixed default shown in the same
                                // expression.
                                astrologer.setExperience((obj.has("exp") && !obj.isNull("exp")) ? obj.getString("exp") : "0 year");
                                int followers = (obj.has("fo") && !obj.isNull("fo")) ? obj.getInt("fo") : 0;
                                astrologer.setBoostOn((obj.has("isBoostOn") && !obj.isNull("isBoostOn")) ? obj.getBoolean("isBoostOn") : false);
                                // A zero, negative or missing follower count is stored as 0 with
                                // the followers flag off.
                                if(followers > 0) {
                                    astrologer.setHasFollowers(true);
                                    astrologer.setFollowers(followers);
                                } else {
                                    astrologer.setHasFollowers(false);
                                    astrologer.setFollowers(0);
                                }
                                astrologer.setSkill((obj.has("skill") && !obj.isNull("skill")) ? obj.getString("skill") : "No skill");
                                astrologer.setOfferDisplayName((obj.has("offerDisplayName") && !obj.isNull("offerDisplayName")) ? obj.getString("offerDisplayName") : "");

                                StringBuilder stringBuilder = new StringBuilder();
                                // Each language entry must contain a "language" key or the whole
                                // page fails to parse. Two entries "Hindi" and "English" become
                                // "Hindi, English", and a missing array leaves an empty string.
                                if (obj.has("languages") && !obj.isNull("languages")) {
                                    List<String> languages = new ArrayList<>();
                                    JSONArray languageArray = obj.getJSONArray("languages");
                                    for(int j = 0 ;j < languageArray.length(); j++)
                                        languages.add(languageArray.getJSONObject(j).getString("language"));
                                    stringBuilder.append(TextUtils.join(", ", languages));
                                }
                                astrologer.setLanguages(stringBuilder.toString());
                                astrologer.setPicId((obj.has("picId") && !obj.isNull("picId")) ? obj.getString("picId") : "");
                                astrologer.setPrice((obj.has("price") && !obj.isNull("price")) ? obj.getInt("price") : 1100);
                                astrologer.setLabel((obj.has("label") && !obj.isNull("label")) ? obj.getString("label") : "");
                                astrologer.setNotify((obj.has("notify") && !obj.isNull("notify")) ? obj.getBoolean("notify") : false);
                                astrologer.setRating((obj.has("rating") && !obj.isNull("rating")) ? obj.getDouble("rating") : 5.0);
                                // The no-orders flag is true both for an explicit order count of 0
                                // and for a missing count.
                                if (obj.has("order") && !obj.isNull("order")) {
                                    astrologer.setOrder(obj.getInt("order"));
                                    if (obj.getInt("order") == 0)
                                        astrologer.setNoOrders(true);
                                    else
                                        astrologer.setNoOrders(false);
                                } else {
                                    astrologer.setOrder(0);
                                    astrologer.setNoOrders(true);
                                }
                                // A missing or null status is treated as "2", so such an
                                // astrologer is shown online; any other value means offline.
                                String status = (obj.has("status") && !obj.isNull("status")) ? obj.getString("status") : "2";
                                if(status.equalsIgnoreCase("2")) {
                                    astrologer.setOnline(true);
                                }
                                else
                                    astrologer.setOnline(false);
                                astrologer.setTick((obj.has("tick") && !obj.isNull("tick")) ? obj.getBoolean("tick") : false);
                                astrologer.setFirstSession((obj.has("isFirstSession") && !obj.isNull("isFirstSession")) ? obj.getBoolean("isFirstSession") : false);
                                astrologer.setTag((obj.has("tag") && !obj.isNull("tag")) ? obj.getString("tag") : "");
                                astrologer.setIntroVideoActive((obj.has("isIntroVideoActive") && !obj.isNull("isIntroVideoActive")) ? obj.getBoolean("isIntroVideoActive") : false);
                                astrologer.setIntroVideo((obj.has("introVideo") && !obj.isNull("introVideo")) ? obj.getString("introVideo") : "");
                                astrologers.add(astrologer);
                            }
                            // Removes repeats within this page while keeping server order, using
                            // Astrologer's equals and hashCode; entries already in the list are
                            // not compared.
                            LinkedHashSet<Astrologer> astrologerLinkedHashSet = new LinkedHashSet<>(astrologers);
                            // Type 1 (typing) replaces the old results, while other types keep
                            // them and append this page.
                            if(requestType == 1) {
                                ReportAsrologerSearch.this.astrologers.clear();
                                adapter.notifyDataSetChanged();
                            }
                            ReportAsrologerSearch.this.astrologers.addAll(astrologerLinkedHashSet);
                            adapter.notifyDataSetChanged();
                            // The no-result view depends on the merged list, so a page that adds
                            // nothing to a non-empty list keeps it hidden.
                            if(ReportAsrologerSearch.this.astrologers.size() == 0)
                                noResultView.setVisibility(View.VISIBLE);
                            else
                                noResultView.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            // Parse and read errors are only printed; the progress bar is already
                            // hidden, and the list and no-result view are left as they were.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Cancelled superseded calls end up here as well and are ignored by this check.
                if (call != currentCall) return;
                progressBar.setVisibility(View.GONE);
                // Reopens scroll loading so the unchanged currentPage can be requested again on
                // the next qualifying scroll.
                hasMorePages = true;
            }

        });
    }
}
