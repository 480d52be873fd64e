/*
 * Lets the user find astrologers who answer questions by typing into a search box and shows the
 * matches in a RecyclerView. onCreate finds the views, reads the user id and time zone from the
 * "userdetail" preferences, sends an analytics event and attaches the adapter to an empty list.
 * Each qualifying edit reaches onTextChanged, which calls searchAstrologers to queue a Volley GET
 * request. The request's callbacks run later: they rebuild the list from the JSON reply and switch
 * the progress bar and the no-result label. The searchRequest field keeps only the newest request
 * alive, so a new search first cancels any request still pending.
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
import com.raldevo.adapter.AstrologerAdapter;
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
 * The activity is its own TextWatcher, so every edit in the search field calls onTextChanged
 * below. The back arrow uses its own anonymous listener instead of this class's onClick.
 */
public class QuestionAstrologerSearch extends AppCompatActivity implements
        TextWatcher, View.OnClickListener {
    ImageView backButton;
    EditText searchEditText;
    AstrologerAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Only the response callback fills this list. The same instance goes to the adapter in
     * onCreate and is never reassigned here, only cleared and refilled, so notifyDataSetChanged is
     * enough to show new results.
     */
    ArrayList<Astrologer2> astrologers = new ArrayList<>();
    LinearLayoutManager layoutManager;
    private Tracker tracker;
    SharedPreferences preferences;
    /**
     * Empty when the "user_time_zone" preference was never stored; the request then carries an
     * empty timezone parameter.
     */
    private String timeZone;
    /**
     * Stays -1 when no "id" preference exists, and that -1 is then sent as the userId query
     * parameter.
     */
    long userId = -1;
    private TextView noResultView;
    /**
     * The last request handed to the queue, kept only so the next search can cancel it; null until
     * the first search runs.
     */
    private StringRequest searchRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionsearch_activity);
        preferences = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        userId = preferences.getLong("id", -1);
        timeZone = preferences.getString("user_time_zone", "");
        backButton = findViewById(R.id.backIV);
        searchEditText = findViewById(R.id.searchET);
        // From here on every edit calls onTextChanged. That path uses progressBar and adapter,
        // which are assigned further down, but user input cannot arrive before onCreate returns.
        searchEditText.addTextChangedListener(this);
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the screen directly instead of going through onBackPressed.
                        finish();
                    }
                }
        );
        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        // One event hit with category Action and action Share is sent on each creation of the
        // activity, including a recreation after a configuration change, before any search runs.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recycler_view);
        noResultView = findViewById(R.id.no_result);
        // Tells RecyclerView that its own bounds do not depend on the adapter's contents, so a
        // change in the result count does not force the view itself to be measured again.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the empty list; rows appear only after the first search reply
        // refills it.
        adapter = new AstrologerAdapter(this, astrologers);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Shows the progress bar, builds the GET URL for the given text and queues a Volley request
     * whose listeners later rebuild the list. It is called only from onTextChanged and returns
     * before any reply arrives.
     */
    private void searchAstrologers(String query) {
        progressBar.setVisibility(View.VISIBLE);
        String url = null;
        try {
            // Fixed filters ask for question consultants only: isQuestion=true and the report,
            // call and chat flags set to false. Only the query text is URL-encoded as UTF-8, so
            // "love life" is sent as "love+life" and "a&b" as "a%26b". userId and timeZone are
            // appended as stored.
            url = AppConstants.SEARCH_CONSULTANTS_URL + "?consultantTypeId=1&isQuestion=true&isReport=false&isCall=false&isChat=false&userId=" + userId + "&timezone=" + timeZone + "&businessId=1&appId=1&searchQuery=" + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch exists only
            // because the exception is checked.
            e.printStackTrace();
        }
        Log.e("url", url);
        // Volley calls one of the two listeners on the main thread when the request ends. A
        // request cancelled first gets neither callback.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The bar is hidden before parsing, and the catch hides it again, so
                            // it goes away whether parsing succeeds or fails.
                            progressBar.setVisibility(View.GONE);
                            // The list is cleared before parsing. Each successful reply therefore
                            // replaces the earlier results instead of appending to them, and a
                            // reply that fails to parse at the first step leaves the list empty.
                            astrologers.clear();
                            JSONObject postObject = new JSONObject(response);
                            // A reply without a "data" array throws JSONException here and goes to
                            // the catch with the list already empty.
                            JSONArray postArray = postObject.getJSONArray("data");
                            for (int i = 0; i < postArray.length(); i++) {
                                // An Astrologer2 is created for every element, but only elements
                                // that pass the visibility check below are added.
                                Astrologer2 astrologer = new Astrologer2();
                                JSONObject object = postArray.getJSONObject(i);
                                // only astrologers visible for questions are listed
                                if (object.has("visibleForQuestion") && !object.isNull("visibleForQuestion") && object.getBoolean("visibleForQuestion")) {
                                    // id is the only field read without a has/isNull guard. If it
                                    // is missing, the JSONException ends the loop, and any
                                    // astrologers added before that stay in the list and are shown
                                    // by the catch block's notify.
                                    astrologer.setId(object.getLong("id"));
                                    // Every field below follows one pattern: take the reply's
                                    // value when the key exists and is not JSON null, otherwise a
                                    // fixed default. A sparse record therefore still yields a
                                    // fully set Astrologer2.
                                    if (object.has("firstname") && !object.isNull("firstname")) {
                                        astrologer.setFirstName(object.getString("firstname")
                                        );
                                    } else {
                                        astrologer.setFirstName( "");
                                    }
                                    if (object.has("consultantExp") && !object.isNull("consultantExp")) {
                                        astrologer.setExperience(
                                                object.getString("consultantExp")
                                        );
                                    } else {
                                        astrologer.setExperience( "0 year");
                                    }
                                    if(object.has("skill") && !object.isNull("skill")) {
                                        astrologer.setSkill(
                                                object.getString("skill")
                                        );
                                    } else {
                                        astrologer.setSkill("No skill" );
                                    }
                                    if(object.has("category") && !object.isNull("category")) {
                                        astrologer.setCategory(
                                                object.getString("category")
                                        );
                                    } else {
                                        astrologer.setCategory( "NO Category");
                                    }
                                    if(object.has("bio") && !object.isNull("bio")) {
                                        astrologer.setBio(
                                                object.getString("bio")
                                        );
                                    } else {
                                        astrologer.setBio( "");
                                    }
                                    if(object.has("language") && !object.isNull("language")) {
                                        astrologer.setLanguage(
                                                object.getString("language")
                                        );
                                    } else {
                                        astrologer.setLanguage( "NO Language");
                                    }
                                    if(object.has("questionPrice") && !object.isNull("questionPrice")) {
                                        // getInt truncates a fractional number and parses a
                                        // numeric string, so 299.9 becomes 299. Text that is not a
                                        // number throws and ends the parse in the catch.
                                        astrologer.setQuestionPrice(
                                                object.getInt("questionPrice")
                                        );
                                    } else {
                                        // A missing or null price falls back to 300 here, and to
                                        // 600 for the foreign price below.
                                        astrologer.setQuestionPrice(
                                                300
                                        );
                                    }
                                    if(object.has("questionPriceForeign") && !object.isNull("questionPriceForeign")) {
                                        astrologer.setQuestionPriceForeign(
                                                object.getInt("questionPriceForeign")
                                        );
                                    } else {
                                        astrologer.setQuestionPriceForeign(
                                                600
                                        );
                                    }
                                    if(object.has("profile_pic") && !object.isNull("profile_pic")) {
                                        astrologer.setProfilePic(
                                                object.getString("profile_pic")
                                        );
                                    } else {
                                        astrologer.setProfilePic( "");
                                    }
                                    if(object.has("avgRating") && !object.isNull("avgRating")) {
                                        astrologer.setAvgRating(
                                                object.getDouble("avgRating")
                                        );
                                    } else {
                                        // A missing rating becomes 0.0, the same value a real zero
                                        // rating would give.
                                        astrologer.setAvgRating(
                                                0.0
                                        );
                                    }
                                    if(object.has("countView") && !object.isNull("countView")) {
                                        // countView is read with getString and parsed again, which
                                        // accepts a nested object or the same object sent as a
                                        // JSON string. Any other value, such as a number, fails to
                                        // parse and ends the loop in the catch.
                                        JSONObject object2 = new JSONObject(object.getString("countView"));
                                        // A missing countView and a missing totalQuestion both end
                                        // as 0 questions.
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
                                        astrologer.setUrl( "");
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
                                        astrologer.setOfferTitle( "");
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
                                    // Reached only by records that passed the visibility check, so
                                    // hidden astrologers never enter the list.
                                    astrologers.add(astrologer);
                                }
                            }
                            // Runs once after the whole array is read, so the RecyclerView redraws
                            // one time per reply.
                            adapter.notifyDataSetChanged();
                            // The label follows the filtered count: a reply whose records all fail
                            // the visibility check still shows the no-result label.
                            if (astrologers.size() == 0) {
                                noResultView.setVisibility(View.VISIBLE);
                            } else {
                                noResultView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // After a parse failure the list holds whatever was added before the
                            // failure, possibly nothing. The no-result label is not touched here
                            // and keeps its earlier visibility.
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error or timeout only hides the progress bar; the earlier
                        // results and the label stay as they were.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // Gives one attempt with a 60-second timeout and no retries, so a slow server ends in the
        // error listener instead of being asked again. With zero retries the backoff multiplier
        // never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Only the newest search may deliver results, so the one still in flight is dropped.
        if (searchRequest != null) {
            searchRequest.cancel();
        }
        // Stored before queueing, so the next call to this method can cancel this request.
        searchRequest = stringRequest;
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    @Override
    protected void onResume() {
        // The screen name and a screen-view hit are sent on every resume, so coming back to this
        // screen from another activity counts as a new view.
        tracker.setScreenName(getString(R.string.ga_iden)+"_Astrologer search list for question");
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
        // The toolbar home button is handled as back. super still runs afterwards, and its result
        // is returned.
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
        // A search starts only at two or more characters. Typing "a" sends nothing, and "as" sends
        // the first request; each later keystroke sends another and cancels the one before it.
        // Deleting back below two characters sends nothing, so the last results stay on screen.
        if (s.length() >= 2) {
            searchAstrologers(s.toString());
        }
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
}
