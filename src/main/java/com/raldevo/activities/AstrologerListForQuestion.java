/*
 * Lists astrologers who take questions, loaded from the server one page at a time, and shows the
 * user's wallet balance above the list. onCreate reads the stored user id and time zone, wires the
 * toolbar, search icon and add-money button, attaches the adapter to the astrologers list, and
 * then starts the first page request and the balance request. Each page response appends only the
 * entries marked visible for questions and advances pageNo while the server reports more pages.
 * The scroll listener reads isLoading and asks for the next page when the last row comes into
 * view. isLoading and pageNo are shared by the listener and the Volley callbacks, which Volley
 * delivers on the main thread.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.astrologerSearch.QuestionAstrologerSearch;
import com.raldevo.adapter.AstrologerAdapter;
import com.raldevo.model.Astrologer2;
import com.raldevo.astrologerSearch.QuestionAstrologerSearch;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AstrologerListForQuestion extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    AstrologerAdapter adapter;
    /**
     * Page responses add their rows to this list and then call notifyDataSetChanged, so the rows
     * of every loaded page stay in request order.
     */
    ArrayList<Astrologer2> astrologers = new ArrayList<>();
    LinearLayoutManager layoutManager;
    /**
     * Scratch values refreshed on each downward scroll and used only for the end-of-list check.
     */
    int firstVisiblePosition, visibleItemCount, totalItemCount;
    /**
     * True while another page may be requested. The scroll listener clears it before starting a
     * request, so further scrolling cannot start a second one. Only a response reporting more
     * pages, or a failed request, sets it again.
     */
    private boolean isLoading = true;
    /**
     * pageNo is the page the next request asks for and only advances after a successful response;
     * totalPages starts at 1 and is replaced by each response.
     */
    int pageNo = 0, totalPages = 1;
    ProgressBar progressBar;
    private Tracker tracker;
    ImageView searchButton;
    TextView walletBalanceText, addMoneyButton;
    SharedPreferences prefs;
    /**
     * Stays -1 when no id is stored; the value is still sent as userId in both request URLs.
     */
    long userId = -1;
    private String timeZone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.astrologer_list_actvity);
        // The userdetail preferences hold the id, time zone, auth token and rate that the requests
        // and the balance display read.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = prefs.getLong("id", -1);
        timeZone = prefs.getString("user_time_zone", "");

        walletBalanceText = findViewById(R.id.wallet_balance);
        addMoneyButton = findViewById(R.id.add_moneybtn);
        addMoneyButton.setOnClickListener(this);


        AppController application = (AppController) getApplication();
        tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv_toolbar = findViewById(R.id.toolbarTV);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AstrologerAdapter(this, astrologers);
        recyclerView.setAdapter(adapter);

        // Load the next page when scrolling down reaches the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls (dy > 0) can request a page; upward scrolls and the layout
                // pass with dy 0 never do.
                if (dy > 0)

                {

                    visibleItemCount = layoutManager.getChildCount();

                    totalItemCount = layoutManager.getItemCount();

                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();


                    if (isLoading) {

                        // With 10 rows loaded, the first visible at position 6 and 4 rows on
                        // screen, 4 + 6 >= 10, so the last row is showing and the next page is
                        // requested.
                        if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {

                            isLoading = false;

                            loadAstrologers();

                        }
                    }
                }
            }
        });
        tv_toolbar.setText(getString(R.string.select_astrologer));
        searchButton = (ImageView) findViewById(R.id.notification_iv);
        searchButton.setImageResource(R.drawable.search_icon);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);
        loadAstrologers();
        loadWalletBalance();
    }

    /**
     * Builds the page URL from pageNo and a fixed set of filters (page size 10, question listings
     * only, business and app id 1), shows the progress bar, and queues a GET whose callbacks
     * update the list and the paging state.
     */
    private void loadAstrologers() {
        progressBar.setVisibility(View.VISIBLE);
        // Uri.encode escapes the time zone, so a stored value of Asia/Kolkata goes out as
        // Asia%2FKolkata.
        String url = AppConstants.ASTROLOGER_LIST_URL +
                "?pageNo="+pageNo+""+
                "&pageSize=10&consultantTypeId=1&isQuestion=true&isReport=false&isCall=false&isChat=false&userId=" + userId + "" +
                "&timezone=" + Uri.encode(timeZone) + "" +
                "&businessId=1&appId=1";

        Log.e("url", url);


        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // totalPages is read before the content array; a response without it throws
                    // JSONException, which the catch below handles, and nothing from that page is
                    // added.
                    totalPages = jsonObject.getInt("totalPages");
                    // With totalPages 3, the responses to pages 0 and 1 each advance pageNo.
                    // The response to page 2, the last, ends the loading.
                    if (totalPages > pageNo + 1) {
                        isLoading = true;
                        Log.e("loading true", "" + isLoading);
                        pageNo++;
                    } else
                        isLoading = false;
                    JSONArray array = jsonObject.getJSONArray("content");
                    // This local list shadows the field; rows are collected here and joined to the
                    // shown list in one addAll after the loop.
                    ArrayList<Astrologer2> astrologers = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Astrologer2 item = new Astrologer2();

                        JSONObject object = array.getJSONObject(i);
                        // Entries whose visibleForQuestion is missing, null or false are dropped,
                        // so a page can add fewer than 10 rows, or none.
                        if (!object.has("visibleForQuestion") || object.isNull("visibleForQuestion")) {
                            continue;
                        } else {
                            if (object.getBoolean("visibleForQuestion")) {
                                item.setId(object.getLong("id"));
                                if (!object.has("firstname") || object.isNull("firstname")) {
                                    item.setFirstName("");
                                } else {
                                    item.setFirstName(object.getString("firstname"));
                                }
                                // Each missing or null field gets a fixed default instead of
                                // throwing, so one incomplete entry does not lose the rest of the
                                // page.
                                if (!object.has("consultantExp") || object.isNull("consultantExp")) {
                                    item.setExperience("0 year");
                                } else {
                                    item.setExperience(object.getString("consultantExp"));
                                }

                                if (!object.has("skill") || object.isNull("skill")) {
                                    item.setSkill("No skill");
                                } else {
                                    item.setSkill(object.getString("skill"));
                                }

                                if (!object.has("category") || object.isNull("category")) {
                                    item.setCategory("NO Category");
                                } else {
                                    item.setCategory(object.getString("category"));
                                }

                                if (!object.has("bio") || object.isNull("bio")) {
                                    item.setBio("");
                                } else {
                                    item.setBio(object.getString("bio"));
                                }
                                if (!object.has("language") || object.isNull("language")) {
                                    item.setLanguage("NO Language");
                                } else {
                                    item.setLanguage(object.getString("language"));
                                }
                                // Without a price in the response, the item gets 300 as its
                                // question price and 600 as its foreign question price.
                                if (!object.has("questionPrice") || object.isNull("questionPrice")) {
                                    item.setQuestionPrice(300);
                                } else {
                                    item.setQuestionPrice(object.getInt("questionPrice"));
                                }
                                if (!object.has("questionPriceForeign") || object.isNull("questionPriceForeign")) {
                                    item.setQuestionPriceForeign(600);
                                } else {
                                    item.setQuestionPriceForeign(object.getInt("questionPriceForeign"));
                                }
                                if (!object.has("profile_pic") || object.isNull("profile_pic")) {
                                    item.setProfilePic("");
                                } else {
                                    item.setProfilePic(object.getString("profile_pic"));
                                }
                                if (!object.has("avgRating") || object.isNull("avgRating")) {
                                    item.setAvgRating((double) 0.0);
                                } else {
                                    item.setAvgRating(object.getDouble("avgRating"));
                                }
                                if (!object.has("countView") || object.isNull("countView")) {
                                    item.setTotalQuestion(0);
                                } else {
                                    // countView is read with getString and parsed again, which
                                    // accepts either a nested JSON object or a string holding JSON
                                    // text; a string that is not JSON throws and ends parsing of
                                    // the page.
                                    JSONObject countDetail = new JSONObject(object.getString("countView"));
                                    if (!countDetail.has("totalQuestion") || countDetail.isNull("totalQuestion")) {
                                        item.setTotalQuestion(0);
                                    } else {
                                        item.setTotalQuestion(countDetail.getInt("totalQuestion"));
                                    }
                                }
                                if (!object.has("verifiedForQuestion") || object.isNull("verifiedForQuestion")) {
                                    item.setVerifiedForQuestion(false);
                                } else {
                                    item.setVerifiedForQuestion(object.getBoolean("verifiedForQuestion"));
                                }
                                if (!object.has("isNotify") || object.isNull("isNotify")) {
                                    item.setNotify(false);
                                } else {
                                    item.setNotify(object.getBoolean("isNotify"));
                                }
                                if (!object.has("visibleForQuestionLocal") || object.isNull("visibleForQuestionLocal")) {
                                    item.setVisibleForQuestionLocal(false);
                                } else {
                                    // Stores the same boolean as the response, written as an
                                    // explicit branch.
                                    if (object.getBoolean("visibleForQuestionLocal"))
                                        item.setVisibleForQuestionLocal(true);
                                    else
                                        item.setVisibleForQuestionLocal(false);
                                }
                                if (!object.has("url_isActive") || object.isNull("url_isActive")) {
                                    item.setUrlActive(false);
                                } else {
                                    item.setUrlActive(object.getBoolean("url_isActive"));
                                }
                                if (!object.has("url") || object.isNull("url")) {
                                    item.setUrl("");
                                } else {
                                    item.setUrl(object.getString("url"));
                                }
                                if (!object.has("hasOffer") || object.isNull("hasOffer")) {
                                    item.setHasOffer(false);
                                } else {
                                    item.setHasOffer(object.getBoolean("hasOffer"));
                                }
                                if (!object.has("offerTitle") || object.isNull("offerTitle")) {
                                    item.setOfferTitle("");
                                } else {
                                    item.setOfferTitle(object.getString("offerTitle"));
                                }
                                if (!object.has("isNew") || object.isNull("isNew")) {
                                    item.setNew(false);
                                } else {
                                    item.setNew(object.getBoolean("isNew"));
                                }
                                astrologers.add(item);
                            }
                        }
                    }
                    // Only entries that passed the visibility check reach the shown list; the
                    // adapter is then told that the whole data set changed.
                    AstrologerListForQuestion.this.astrologers.addAll(astrologers);
                    Log.e("size", "" + AstrologerListForQuestion.this.astrologers.size());
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // A failed request sets isLoading to true while pageNo is unchanged, so the next
                // scroll to the end asks for the same page again.
                isLoading = true;
            }
        });
        // 60-second timeout and no retries. A failed page hides the progress bar and lets scrolling request it again.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onResume() {
        // Sends a screen-view hit named with the ga_iden string plus this screen's suffix on every
        // resume.
        tracker.setScreenName(getString(R.string.ga_iden) + "_Astrologer list for question");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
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
            case R.id.notification_iv:
                Intent i = new Intent(this, QuestionAstrologerSearch.class);
                startActivity(i);
                break;
            case R.id.add_moneybtn:
                // The id is read from preferences again at tap time; -1 means no stored user, so
                // the login screen opens instead of the add-money screen.
                if (prefs.getLong("id", -1) == -1) {
                    Intent intent = new Intent(this, IntakeLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, AddMoneyActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Shows a blocking loader, fetches the first 30 wallet entries for the user, and writes the
     * balance from the response's amount field; both callbacks dismiss the loader.
     */
    private void loadWalletBalance() {
        LoaderUtil.show(AstrologerListForQuestion.this, "Loading");
        String url = null;
        try {
            // Each query value is URL-encoded as UTF-8, so the user id -1 goes out as -1
            // unchanged.
            url = AppConstants.WALLET_URL + "?userId=" + URLEncoder.encode(userId + "", "UTF-8") +
                    "&pageNo=" + URLEncoder.encode("0", "UTF-8") +
                    "&pageSize=" + URLEncoder.encode("30", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }

        AppUtils.log("url", url);
        // The URL is trimmed before the request is built.
        StringRequest request = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When amount is missing or null, the balance text is left with its current
                    // visibility and text.
                    if (jsonObject.has("amount") && !jsonObject.isNull("amount")) {
                        walletBalanceText.setVisibility(View.VISIBLE);
                        double amount = (double) jsonObject.getDouble("amount");
                        // For either of the two Indian time zone names, the balance is shown in
                        // rupees exactly as the server returned it.
                        if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                            walletBalanceText.setText(getString(R.string.available_balance) + " Rs " + amount);
                        } else {
                            // Convert with the stored rate and round to two decimals
                            double rate = prefs.getFloat("use_rate", 0.015512f);
                            // With amount 1234 and a rate of 0.02: 1234 × 0.02 × 100 = 2468.0,
                            // Math.round gives 2468, and dividing by 100 shows $ 24.68.
                            amount = rate * amount * 100;
                            long l = Math.round(amount);
                            amount = l;
                            amount = amount / 100;
                            String r = String.valueOf(amount);
                            walletBalanceText.setText(getString(R.string.available_balance) + " $ " + r);
                        }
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };
        // The balance request gets a 6-second timeout with no retries; on failure the loader
        // closes and no balance is shown.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }
}
