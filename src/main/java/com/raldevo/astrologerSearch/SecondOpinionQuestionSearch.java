/*
 * Searches astrologers who can give a second opinion on one existing question; the question id and
 * language come from the launching intent. onCreate reads the user id and time zone from the
 * "userdetail" preferences and the intent extras. It builds an AstrologerQuestionAdapter with the
 * question id and language and attaches it to an empty list. Text edits longer than three
 * characters call searchAstrologers, which queues a Volley GET request tied to that question id.
 * The request's callbacks rebuild the list from the JSON reply and switch the progress bar and the
 * no-result label. The searchRequest field holds the newest request, so starting a search cancels
 * the one still pending.
 */
package com.raldevo.astrologerSearch;

import android.content.Context;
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.adapter.AstrologerQuestionAdapter;
import com.raldevo.model.Astrologer2;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens to its own search field through TextWatcher; the back arrow has a separate
 * anonymous listener.
 */
public class SecondOpinionQuestionSearch extends AppCompatActivity implements
        TextWatcher, View.OnClickListener {
    ImageView backButton;
    EditText searchEditText;
    AstrologerQuestionAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Only the response callback fills this list. The instance given to the adapter is never
     * reassigned here, only cleared and refilled before each notifyDataSetChanged.
     */
    ArrayList<Astrologer2> astrologers = new ArrayList<>();
    LinearLayoutManager layoutManager;
    private Tracker tracker;
    /**
     * Read from the "question_id" intent extra, and -1 when the extra is absent. It is sent as
     * questionOrReportId and passed to the adapter.
     */
    private long questionId = -1;
    /**
     * Overwritten in onCreate by the "language" extra; getStringExtra returns null when that extra
     * is missing, so the initial value lasts only until then.
     */
    private String language = "english";
    SharedPreferences preferences;
    /**
     * Empty when the "user_time_zone" preference is missing; the request then sends an empty
     * timezone parameter.
     */
    private String timeZone;
    private TextView noResultView;
    /**
     * Stays -1 when no "id" preference was stored, and is sent as the userId query parameter
     * either way.
     */
    long userId = -1;
    /**
     * The last request queued by searchAstrologers, kept so the next search can cancel it; null
     * before the first search.
     */
    private StringRequest searchRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_opinion_question_search);
        preferences = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        userId = preferences.getLong("id", -1);
        timeZone = preferences.getString("user_time_zone", "");
        backButton = findViewById(R.id.backIV);
        searchEditText = findViewById(R.id.searchET);
        noResultView = findViewById(R.id.no_result);
        // Each edit from here on reaches onTextChanged; the views it uses are assigned before
        // onCreate returns, which is before any input can arrive.
        searchEditText.addTextChangedListener(this);
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );
        // Both extras must be read before the adapter is built below, because the adapter receives
        // them at construction.
        questionId = getIntent().getLongExtra("question_id", -1);
        language = getIntent().getStringExtra("language");
        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        // Each creation of the activity, including a recreation after rotation, sends one event
        // hit with category Action and action Share.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recycler_view);
        // The RecyclerView's own bounds are declared independent of its contents, so changing
        // result counts do not force it to be measured again.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AstrologerQuestionAdapter(this, astrologers, questionId, language);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Shows the progress bar, builds the second-opinion search URL for the text and queues a
     * Volley request whose listeners refill the list later. It is called only from onTextChanged
     * and does not wait for the reply.
     */
    private void searchAstrologers(String query) {
        progressBar.setVisibility(View.VISIBLE);
        String url = null;
        try {
            // secondOpinion=true together with questionOrReportId ties the search to the question
            // from the intent; no call or chat flags are sent. Only the query is URL-encoded as
            // UTF-8, so "career luck" becomes "career+luck". userId, questionId and timeZone are
            // appended as they are.
            url = AppConstants.SEARCH_CONSULTANTS_URL + "?isQuestion=true&isReport=false&consultantTypeId=1&userId=" + userId + "&secondOpinion=true&questionOrReportId=" + questionId + "&timezone=" + timeZone + "&businessId=1&appId=1&searchQuery=" + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java platforms, so this catch exists only because the
            // exception is checked.
            e.printStackTrace();
        }
        Log.e("url", url);
        // Volley calls one of the two listeners on the main thread when the request ends, and
        // neither for a request cancelled first.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The bar is hidden and the list is cleared before the try. Old results
                        // are therefore dropped even when the reply cannot be parsed at all.
                        progressBar.setVisibility(View.GONE);
                        astrologers.clear();
                        try {
                            JSONObject postObject = new JSONObject(response);
                            // A missing "data" array throws JSONException here, which leads to the
                            // catch with an empty list.
                            JSONArray postArray = postObject.getJSONArray("data");
                            for (int i = 0; i < postArray.length(); i++) {
                                // An Astrologer2 is built for every element, but only those
                                // passing the visibility check are added.
                                Astrologer2 astrologer = new Astrologer2();
                                JSONObject object = postArray.getJSONObject(i);
                                // only astrologers visible for questions are listed
                                if (object.has("visibleForQuestion") && !object.isNull("visibleForQuestion") && object.getBoolean("visibleForQuestion")) {
                                    // id is read without a has/isNull guard. If it is missing, the
                                    // exception ends the loop, and any astrologers already added
                                    // remain and are shown by the catch block's notify.
                                    astrologer.setId(object.getLong("id"));
                                    // Each field below uses the reply's value when the key exists
                                    // and is not JSON null, and a fixed default otherwise, so
                                    // every added Astrologer2 has all of these fields set.
                                    if (object.has("firstname") && !object.isNull("firstname")) {
                                        astrologer.setFirstName(object.getString("firstname")
                                        );
                                    } else {
                                        astrologer.setFirstName("");
                                    }
                                    if (object.has("consultantExp") && !object.isNull("consultantExp")) {
                                        astrologer.setExperience(
                                                object.getString("consultantExp")
                                        );
                                    } else {
                                        astrologer.setExperience("0 year");
                                    }
                                    if(object.has("skill") && !object.isNull("skill")) {
                                        astrologer.setSkill(
                                                object.getString("skill")
                                        );
                                    } else {
                                        astrologer.setSkill("No skill");
                                    }
                                    if(object.has("category") && !object.isNull("category")) {
                                        astrologer.setCategory(
                                                object.getString("category")
                                        );
                                    } else {
                                        astrologer.setCategory("NO Category");
                                    }
                                    if(object.has("bio") && !object.isNull("bio")) {
                                        astrologer.setBio(
                                                object.getString("bio")
                                        );
                                    } else {
                                        astrologer.setBio("");
                                    }
                                    if(object.has("language") && !object.isNull("language")) {
                                        astrologer.setLanguage(
                                                object.getString("language")
                                        );
                                    } else {
                                        astrologer.setLanguage("NO Language");
                                    }
                                    // getInt truncates a fractional value and parses a numeric
                                    // string: 150.7 becomes 150. Text that is not a number ends
                                    // the parse in the catch.
                                    if(object.has("questionPrice") && !object.isNull("questionPrice")) {
                                        astrologer.setQuestionPrice(
                                                object.getInt("questionPrice")
                                        );
                                    } else {
                                        // A missing or null price falls back to 0 here, and to 0
                                        // for the foreign price below as well.
                                        astrologer.setQuestionPrice(
                                                0
                                        );
                                    }
                                    if(object.has("questionPriceForeign") && !object.isNull("questionPriceForeign")) {
                                        astrologer.setQuestionPriceForeign(
                                                object.getInt("questionPriceForeign")
                                        );
                                    } else {
                                        astrologer.setQuestionPriceForeign(
                                                0
                                        );
                                    }
                                    if(object.has("profile_pic") && !object.isNull("profile_pic")) {
                                        astrologer.setProfilePic(
                                                object.getString("profile_pic")
                                        );
                                    } else {
                                        astrologer.setProfilePic("");
                                    }
                                    if(object.has("avgRating") && !object.isNull("avgRating")) {
                                        astrologer.setAvgRating(
                                                object.getDouble("avgRating")
                                        );
                                    } else {
                                        // A missing rating is stored as 0.0, the same value a real
                                        // zero rating gives.
                                        astrologer.setAvgRating(
                                                0.0
                                        );
                                    }
                                    if(object.has("countView") && !object.isNull("countView")) {
                                        // countView goes through getString and is parsed again,
                                        // which accepts a nested object or that object sent as a
                                        // JSON string. A value that is not a JSON object text
                                        // throws and ends the loop in the catch.
                                        JSONObject object2 = new JSONObject(object.getString("countView"));
                                        // A missing countView and a missing totalQuestion both
                                        // give 0 questions.
                                        if (object2.has("totalQuestion") && !object2.isNull("totalQuestion")) {
                                            astrologer.setTotalQuestions(
                                                    object2.getInt("totalQuestion")
                                            );
                                        } else {
                                            astrologer.setTotalQuestions(0);
                                        }
                                    } else {
                                        astrologer.setTotalQuestions(0);
                                    }
                                    if(object.has("verifiedForQuestion") && !object.isNull("verifiedForQuestion")) {
                                        astrologer.setVerifiedForQuestion(
                                                object.getBoolean("verifiedForQuestion")
                                        );
                                    } else {
                                        astrologer.setVerifiedForQuestion(
                                                false
                                        );
                                    }
                                    if(object.has("visibleForQuestionLocal") && !object.isNull("visibleForQuestionLocal")) {
                                        astrologer.setVisibleForQuestionLocal(
                                                object.getBoolean("visibleForQuestionLocal")
                                        );
                                    } else {
                                        astrologer.setVisibleForQuestionLocal(
                                                false
                                        );
                                    }
                                    if(object.has("isNotify") && !object.isNull("isNotify")) {
                                        astrologer.setNotify(
                                                object.getBoolean("isNotify")
                                        );
                                    } else {
                                        astrologer.setNotify(
                                                false
                                        );
                                    }
                                    if(object.has("url_isActive") && !object.isNull("url_isActive")) {
                                        astrologer.setUrlActive(
                                                object.getBoolean("url_isActive")
                                        );
                                    } else {
                                        astrologer.setUrlActive(
                                                false
                                        );
                                    }
                                    if(object.has("url") && !object.isNull("url")) {
                                        astrologer.setUrl(
                                                object.getString("url")
                                        );
                                    } else {
                                        astrologer.setUrl("");
                                    }
                                    if(object.has("hasOffer") && !object.isNull("hasOffer")) {
                                        astrologer.setHasOffer(
                                                object.getBoolean("hasOffer")
                                        );
                                    } else {
                                        astrologer.setHasOffer(
                                                false
                                        );
                                    }
                                    if(object.has("offerTitle") && !object.isNull("offerTitle")) {
                                        astrologer.setOfferTitle(
                                                object.getString("offerTitle")
                                        );
                                    } else {
                                        astrologer.setOfferTitle("");
                                    }
                                    if (object.has("isNew") && !object.isNull("isNew") ) {
                                        astrologer.setNew(
                                                object.getBoolean("isNew")
                                        );
                                    } else {
                                        astrologer.setNew(
                                                false
                                        );
                                    }
                                    // Only records marked visible for questions reach this line.
                                    astrologers.add(astrologer);
                                }
                            }
                            // Called once per reply, after the whole array is read, so the list
                            // redraws a single time.
                            adapter.notifyDataSetChanged();
                            // The check uses the filtered count, so a reply whose records are all
                            // hidden still shows the no-result label.
                            if (astrologers.size() == 0) {
                                noResultView.setVisibility(View.VISIBLE);
                            } else {
                                noResultView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // After a parse failure the list keeps whatever was added before the
                            // failure. The no-result label is left at its earlier visibility.
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error or timeout only hides the progress bar; the list and
                        // label keep their last state.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // Gives one attempt with a 60-second timeout and zero retries, so a timeout goes straight
        // to the error listener; the backoff multiplier never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Cancelling the pending request means only the newest search can refill the list, so a
        // slow reply to an older query cannot overwrite newer results.
        if (searchRequest != null) {
            searchRequest.cancel();
        }
        // Stored before queueing, so the following call can cancel this request.
        searchRequest = stringRequest;
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    @Override
    protected void onResume() {
        // A screen-view hit with this screen name is sent on every resume, so returning from
        // another activity counts as another view.
        tracker.setScreenName(getString(R.string.ga_iden)+"_secondopinion Astrologer searchlist for question");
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
        // The toolbar home button is treated as back, and super is still called and its result
        // returned.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Requires more than three characters. "abc" sends nothing, and "abcd" starts the first
        // search; each later keystroke cancels and replaces it. Deleting back to three or fewer
        // characters sends nothing, so the last results stay visible.
        if (s.length() > 3) {
            searchAstrologers(s.toString());
        }
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
}
