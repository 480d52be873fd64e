/*
 * Shows a searchable, paged list of astrologers from a search endpoint and returns the one the
 * user picks to the calling activity. Three triggers reset the paging fields and call
 * searchAstrologers: typing four or more characters, tapping the search icon, or pressing the
 * keyboard search action. Scrolling down near the end of the list requests the next page. Each
 * request is kept in searchCall, and its callback parses the JSON page into Astrologer objects,
 * fills defaults for missing fields, and replaces or extends astrologerList, which the adapter
 * displays. pageNo, totalPages and isLoading are shared between the triggers and the callbacks,
 * and isLoading acts as a gate so only one page request is outstanding.
 */
package com.raldevo.report;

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
import com.raldevo.controller.AstrologerSelectListener;
import com.raldevo.customViews.WrapContentLinearLayoutManager;
import com.raldevo.models.Astrologer;
import com.raldevo.presentation.base.BaseActivity;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import com.raldevo.adapters.AstrologerListAdapter;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

public class SecondoPinionsearchAstrologerListActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AstrologerSelectListener {
    /**
     * Created from the legacy Retrofit instance in onCreate, and every search request goes through
     * this interface.
     */
    private ApiEndPointInterface searchApi;
    /**
     * Given astrologerList in onCreate; the code changes that list in place and then notifies this
     * adapter.
     */
    AstrologerListAdapter adapter;
    RecyclerView recyclerView;
    WrapContentLinearLayoutManager mLayoutManager;
    EditText searchTF;
    SharedPreferences userPrefs;
    ProgressBar progressBar;
    private ApiEndPointInterface reportApi;
    private Tracker analytics;
    /**
     * The most recent request; callbacks from any other call are dropped, so only the newest
     * search's answer reaches the screen. Example: typing "abcd" then "abcde" sends two requests,
     * and only the second one's response is shown.
     */
    private Call<ResponseBody> searchCall;

    private String userTimeZone;
    ArrayList<Astrologer> astrologerList = new ArrayList<>();
    /**
     * Holds the astrologers the caller has already chosen. onCreate replaces it with the
     * selectedAstrologerList extra, and it is only read in onAstrologerSelected.
     */
    private ArrayList<Astrologer> selectAstrologerList = new ArrayList<>();


    private int totalVisibleItem;
    private int firstVisibleItem;
    private int lastVisibleItem;

    /**
     * Zero-based page index sent with the next request. The response handler raises it only while
     * totalPages says another page exists.
     */
    private int pageNo = 0;

    /**
     * True means a further page may be requested on scroll. The scroll listener clears it before
     * sending, and the response or failure handler sets it again.
     */
    private boolean isLoading = true;
    private int totalPages = 1;
    /**
     * Each defaults to -1 when the preference or intent extra is absent, and all three are sent
     * unchanged with every search.
     */
    long userId = -1, oldReportId, languageId;
    /**
     * Query sent with each request, including scroll-triggered pages, which reuse whatever the
     * last trigger stored here.
     */
    String searchText = "";

    ImageView back, search;
    private TextView noResultTV;

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only text longer than 3 characters (4 or more) triggers a search. Paging is reset only
        // when a request is sent. The raw text is used here, without trimming.
        if (s.length() > 3) {
            // astrologerList is not cleared here. Type 1 lets the response handler clear it, so
            // the old results stay visible until the new page arrives.
            pageNo = 0;
            isLoading = true;
            totalPages = 1;
            searchText = s.toString();
            searchAstrologers(1);
        }


    }


    @Override
    public void onAstrologerSelected(Astrologer astrologer, boolean isGift) {
        // Matches by id alone, so a different Astrologer object with the same id still counts as
        // already chosen.
        boolean containSameItem = false;
        for (int i = 0; i < selectAstrologerList.size(); i++) {
            if (astrologer.getId() == selectAstrologerList.get(i).getId()) {
                containSameItem = true;
                break;
            }
        }
        // On a repeat the activity stays open. Otherwise the picked astrologer goes back to the
        // caller under the astrologer_details extra with RESULT_OK, and the screen closes.
        if (containSameItem) {
            AppUtils.showToast(this, getString(R.string.report_already_select));
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("astrologer_details", astrologer);
            setResult(RESULT_OK, returnIntent);
            finish();
        }


    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search) {

            // Blank or whitespace-only input only shows a toast, so no request is sent and the
            // current results remain.
            if (searchTF.getText().toString().trim().isEmpty()) {
                AppUtils.showToast(this, getString(R.string.report_enter_txt_in_search));
            } else {
                searchText = searchTF.getText().toString().trim();
                pageNo = 0;
                isLoading = true;
                totalPages = 1;
                // Unlike the text watcher, this empties the list at once and uses type 2, so the
                // first page is appended to an already empty list.
                astrologerList.clear();
                adapter.notifyDataSetChanged();
                searchAstrologers(2);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_astrologer_list_search);
        // Two Retrofit instances are built: reportApi from the main one, and searchApi from the
        // legacy one that searchAstrologers calls.
        reportApi = ApiEndPointInterface.retrofit.create(ApiEndPointInterface.class);
        searchApi = ApiEndPointInterface.retrofitLegacy.create(ApiEndPointInterface.class);

        userPrefs = this.getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = userPrefs.getLong("id", -1);
        userTimeZone = userPrefs.getString("user_time_zone", "");
        oldReportId = getIntent().getLongExtra("oldreportId", -1);
        languageId = getIntent().getLongExtra("languageId", -1);
        // Overwrites the empty list created at the field; the cast assumes the caller put an
        // ArrayList of Astrologer.
        selectAstrologerList = (ArrayList<Astrologer>) getIntent().getSerializableExtra("selectedAstrologerList");

        searchTF = (EditText) findViewById(R.id.searchET);
        searchTF.addTextChangedListener(this);
        back = (ImageView) findViewById(R.id.backIV);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        analytics = ((AppController) getApplication()).getAnalyticsTracker();
        analytics.enableAdvertisingIdCollection(true);
        // Sends an event with category Action and action Share each time the screen is created.
        analytics.send(new EventBuilder().setCategory("Action").setAction("Share").build());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mLayoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The activity is both the select listener and the owner of astrologerList, which the
        // adapter displays.
        adapter = new AstrologerListAdapter(this, astrologerList, this);
        recyclerView.setAdapter(adapter);


        noResultTV = (TextView) findViewById(R.id.no_result);
        searchTF.requestFocus();
        search = (ImageView) findViewById(R.id.search);
        search.setOnClickListener(this);
        searchTF.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Same reset as the search icon, except blank text is not checked, so an empty
                // query is sent as is.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNo = 0;
                    isLoading = true;
                    totalPages = 1;
                    astrologerList.clear();
                    adapter.notifyDataSetChanged();
                    searchText = searchTF.getText().toString().trim();
                    searchAstrologers(2);

                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load; upward scrolls and passes with dy of 0
                // are ignored.
                if (dy > 0) {
                    // Despite the names, firstVisibleItem holds the number of attached child
                    // views, totalVisibleItem the adapter's item count, and lastVisibleItem the
                    // position of the first visible item.
                    firstVisibleItem = mLayoutManager.getChildCount();
                    totalVisibleItem = mLayoutManager.getItemCount();
                    lastVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // load the next page when the end of the list is near
                    if (isLoading && (firstVisibleItem + lastVisibleItem >= totalVisibleItem - 2)) {
                        // Closing the gate before sending stops later scroll events from firing
                        // duplicate requests for the same pageNo. Example: 15 items, 6 children on
                        // screen and first visible position 7 give 6 + 7 = 13 >= 15 - 2, so the
                        // next page is requested.
                        isLoading = false;

                        searchAstrologers(2);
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
        int id = item.getItemId();

        // After handling the home button, the call still falls through to the superclass.
        if (id == android.R.id.home) {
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
        // The screen name is the ga_iden string plus a fixed suffix, and a screen view is sent on
        // every resume, not only the first.
        analytics.setScreenName(getString(R.string.ga_iden) + "_" + "Report search astrolger screen");
        analytics.send(new ScreenViewBuilder().build());
        super.onResume();
    }

    // type 1 replaces the shown results, other types append the next page
    public void searchAstrologers(final int type) {
        // Only the current searchCall's callbacks hide the spinner again; a superseded call's
        // callback leaves it alone.
        progressBar.setVisibility(View.VISIBLE);
        // Requests page pageNo with 15 results per page. The app-wide language_id preference
        // defaults to 1, while languageId comes from the intent.
        Call<ResponseBody> response = searchApi.searchAstrologerList(AppConstants.appPlatform, AppConstants.appSource, AppConstants.appVersion, userTimeZone, userId, pageNo, 15, AppUtils.getDeviceId(this), AppConstants.appLanguage, false, false, false, userPrefs.getLong("language_id", 1), false, languageId, oldReportId, searchText);
        searchCall = response;
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed older request is ignored. For the current one, the gate reopens without
                // changing pageNo, so the next downward scroll retries the same page.
                if (call != searchCall)
                    return;
                progressBar.setVisibility(View.GONE);
                isLoading = true;
            }

            @Override
            public void onResponse(Call<ResponseBody> response, retrofit2.Response<ResponseBody> response2) {
                if (response != searchCall)
                    return;
                progressBar.setVisibility(View.GONE);
                if (response2.isSuccessful() && response2.body() != null) {
                    try {
                        // The body stream can be read once; string() consumes it and may throw
                        // IOException, which is caught below.
                        JSONObject jsonObject = new JSONObject(response2.body().string());


                        // getInt throws JSONException when totalPages is missing, and then nothing
                        // from this page is added.
                        totalPages = jsonObject.getInt("totalPages");
                        // Worked example: with totalPages = 3, the pages requested are 0, 1 and 2.
                        // Each response raises pageNo while a later page exists, and the response
                        // for page 2, the last, closes the gate.
                        if (totalPages > pageNo + 1) {
                            isLoading = true;
                            if (!AppConstants.isDebug)
                                Log.e("loading true", "" + isLoading);
                            pageNo++;
                        } else {
                            isLoading = false;
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("content");

                        ArrayList<Astrologer> list = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Astrologer astrologer = new Astrologer();
                            JSONObject astroObject = jsonArray.getJSONObject(i);
                            // The id is required: a missing id throws and aborts the whole page,
                            // while every other field falls back to a default.
                            astrologer.setId(astroObject.getLong("id"));

                            if (astroObject.has("name") && !astroObject.isNull("name"))
                                astrologer.setName(astroObject.getString("name"));
                            else
                                astrologer.setName("");

                            if (astroObject.has("exp") && !astroObject.isNull("exp"))
                                astrologer.setExperience(astroObject.getString("exp"));
                            else
                                astrologer.setExperience("0 year");

                            // A positive fo sets the free-offer flag and uses fo as the count; 0,
                            // a negative value or a missing key gives false and 0.
                            int fo = 0;
                            if (astroObject.has("fo") && !astroObject.isNull("fo"))
                                fo = astroObject.getInt("fo");

                            if (fo > 0) {
                                astrologer.setFreeOffer(true);
                                astrologer.setFreeOfferCount(fo);
                            } else {
                                astrologer.setFreeOffer(false);
                                astrologer.setFreeOfferCount(0);
                            }

                            if (astroObject.has("skill") && !astroObject.isNull("skill"))
                                astrologer.setSkill(astroObject.getString("skill"));
                            else
                                astrologer.setSkill("No skill");

                            if (astroObject.has("languages") && !astroObject.isNull("languages")) {
                                // Each entry is an object whose language string is collected and
                                // joined; for example, entries Hindi and English become "Hindi,
                                // English".
                                List<String> languageList = new ArrayList<>();
                                JSONArray languageList1 = astroObject.getJSONArray("languages");
                                for (int j = 0; j < languageList1.length(); j++) {
                                    languageList.add(languageList1.getJSONObject(j).getString("language"));
                                }
                                astrologer.setLanguages(TextUtils.join(", ", languageList));
                            } else
                                astrologer.setLanguages("");

                            if (astroObject.has("isBoostOn") && !astroObject.isNull("isBoostOn"))
                                astrologer.setBoostOn(astroObject.getBoolean("isBoostOn"));
                            else
                                astrologer.setBoostOn(false);

                            if (astroObject.has("picId") && !astroObject.isNull("picId"))
                                astrologer.setPicId(astroObject.getString("picId"));
                            else
                                astrologer.setPicId("");


                            // A missing price defaults to 1100, and a missing rating below
                            // defaults to 5.
                            if (astroObject.has("price") && !astroObject.isNull("price"))
                                astrologer.setPrice(astroObject.getInt("price"));
                            else
                                astrologer.setPrice(1100);


                            if (astroObject.has("notify") && !astroObject.isNull("notify"))
                                astrologer.setNotify(astroObject.getBoolean("notify"));
                            else
                                astrologer.setNotify(false);

                            if (astroObject.has("rating") && !astroObject.isNull("rating"))
                                astrologer.setRating(astroObject.getDouble("rating"));
                            else
                                astrologer.setRating(5);

                            // An order of 0, or no order at all, marks the astrologer's first
                            // order; any other value clears it.
                            if (astroObject.has("order") && !astroObject.isNull("order")) {
                                astrologer.setOrder(astroObject.getInt("order"));
                                if (astroObject.getInt("order") == 0)
                                    astrologer.setFirstOrder(true);
                                else
                                    astrologer.setFirstOrder(false);
                            } else {
                                astrologer.setOrder(0);
                                astrologer.setFirstOrder(true);
                            }


                            // Status defaults to "2", and only "2" (compared ignoring case) counts
                            // as online, so a missing status shows the astrologer online.
                            String status = "2";
                            if (astroObject.has("status") && !astroObject.isNull("status"))
                                status = astroObject.getString("status");

                            if (status.equalsIgnoreCase("2"))
                                astrologer.setOnline(true);
                            else
                                astrologer.setOnline(false);


                            if (astroObject.has("tick") && !astroObject.isNull("tick"))
                                astrologer.setTick(astroObject.getBoolean("tick"));
                            else
                                astrologer.setTick(false);

                            if (astroObject.has("isFirstSession") && !astroObject.isNull("isFirstSession"))
                                astrologer.setFirstSession(astroObject.getBoolean("isFirstSession"));
                            else
                                astrologer.setFirstSession(false);

                            if (astroObject.has("tag") && !astroObject.isNull("tag"))
                                astrologer.setTag(astroObject.getString("tag"));
                            else
                                astrologer.setTag("");

                            if (astroObject.has("isIntroVideoActive") && !astroObject.isNull("isIntroVideoActive"))
                                astrologer.setIntroVideoActive(astroObject.getBoolean("isIntroVideoActive"));
                            else
                                astrologer.setIntroVideoActive(false);

                            if (astroObject.has("introVideo") && !astroObject.isNull("introVideo"))
                                astrologer.setIntroVideo(astroObject.getString("introVideo"));
                            else
                                astrologer.setIntroVideo("");

                            list.add(astrologer);
                        }


                        // Removes duplicates within this page by Astrologer's equals and hashCode
                        // while keeping server order. Entries already in astrologerList from
                        // earlier pages are not checked.
                        Set<Astrologer> astroList = new LinkedHashSet<Astrologer>(list);
                        // Type 1 clears the old results only now, after the new page has parsed,
                        // so a text-change search that fails leaves earlier results in place.
                        if (type == 1) {
                            astrologerList.clear();
                            adapter.notifyDataSetChanged();

                        }

                        astrologerList.addAll(astroList);
                        adapter.notifyDataSetChanged();
                        // The empty-state label is judged on the whole list, so an empty later
                        // page leaves it hidden when earlier pages had results.
                        if (astrologerList.size() == 0) {
                            noResultTV.setVisibility(View.VISIBLE);
                        } else {
                            noResultTV.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // On a parse or read error the page is skipped. pageNo and isLoading keep
                        // whatever was set before the error, and the spinner is already hidden.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } else {
                    // An unsuccessful status or empty body reopens the gate without raising
                    // pageNo, so the next scroll asks for the same page again.
                    isLoading = true;
                }

            }
        });

    }


}
