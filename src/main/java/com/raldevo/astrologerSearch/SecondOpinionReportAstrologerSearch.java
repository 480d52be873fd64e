/*
 * Lets the user search for consultants who can give a second opinion on a report, then lists the
 * matches. Once the search field holds four or more characters, each text change builds a GET
 * search URL. The URL carries the user id and time zone from the "userdetail" preferences and the
 * report id from the launching intent. The response's "data" array is filtered to entries that are
 * visible for reports, mapped into Astrologer2 objects with defaults for missing fields, and
 * written into a list the adapter shares. A newer search cancels the one before it, and analytics
 * hits are sent on creation and on every resume.
 */
package com.raldevo.astrologerSearch;

import android.content.SharedPreferences;
import android.net.Uri;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.adapter.AstrologerReportAdapter;
import com.raldevo.model.Astrologer2;
import com.raldevo.model.ConsultantRating;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondOpinionReportAstrologerSearch extends AppCompatActivity implements TextWatcher, View.OnClickListener {


    RecyclerView recyclerView;
    AstrologerReportAdapter astrologerAdapter;
    /**
     * The adapter is built on this same list instance, so results are cleared and refilled in
     * place; assigning a new list here would leave the adapter showing stale data.
     */
    ArrayList<Astrologer2> astrologers = new ArrayList<>();
    LinearLayoutManager layoutManager;
    ImageView backButton;
    EditText searchField;
    SharedPreferences prefs;
    ProgressBar progressBar;
    private Tracker tracker;
    /**
     * Stays -1 until Initiate reads "report_id" from the intent; the value goes to the adapter and
     * is sent as questionOrReportId.
     */
    private long reportId = -1;
    /**
     * Initiate overwrites this default with the "language" extra, which is null when the intent
     * does not carry one.
     */
    private  String language = "english";
    private TextView noResultText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_opinion_question_search);
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        // A user who has no stored id is sent as userId=-1; an empty stored time zone gives an
        // empty timezone parameter.
        userId = prefs.getLong("id", -1);
        userTimeZone = prefs.getString("user_time_zone", "");
        Initiate();
    }
    private String userTimeZone;
    private void Initiate() {

        backButton = (ImageView) findViewById(R.id.backIV);
        searchField = (EditText) findViewById(R.id.searchET);
        searchField.addTextChangedListener(this);
        noResultText = (TextView)findViewById(R.id.no_result);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras must be read before the adapter is built, because the adapter receives
        // reportId and language once, at construction.
        reportId= getIntent().getLongExtra("report_id", -1);
        language = getIntent().getStringExtra("language");

        AppController application = (AppController) getApplication();
        tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);

        // Sends an event with category "Action" and action "Share" each time the screen is
        // created, before any search.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        astrologerAdapter = new AstrologerReportAdapter(this, astrologers, reportId, language);
        recyclerView.setAdapter(astrologerAdapter);
    }
    @Override
    public void afterTextChanged(Editable arg0) {


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

        // Searching starts at four characters, e.g. "abcd". Each later keystroke sends another
        // request and cancels the one still in flight, so the list shows the latest query's
        // results.
        if (s.length() > 3) {
            searchAstrologers(s.toString());
        }

    }

    long userId = -1;
    /**
     * Holds the newest search request so the next keystroke can cancel it.
     */
    private com.android.volley.toolbox.StringRequest pendingSearch;
    private void searchAstrologers(String query) {
        // Both the success and the error listener hide this spinner again.
        progressBar.setVisibility(View.VISIBLE);
        String url = null;
        try {
            // Flags are fixed: report search with secondOpinion=true, consultantTypeId=1,
            // businessId=1 and appId=1. The query text and the time zone are URL-encoded.
            url = AppConstants.searchUrl +
            "?isQuestion=false&" +
            "isReport=true&" +
            "consultantTypeId=1&" +
            "userId=" + userId + "" +
                    "&secondOpinion=true" +
                    "&questionOrReportId=" + reportId +
                    "&" +
                    "timezone=" + Uri.encode(userTimeZone) +
                    "&" +
            "businessId=1&" +
            "appId=1&" +
            "searchQuery=" + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            e.printStackTrace();
        }

        Log.e("url", url);


        com.android.volley.toolbox.StringRequest jsonObjReq = new  com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Clearing first makes the list reflect only this response; if parsing throws
                // partway, the entries already added stay and are shown by the catch block.
                astrologers.clear();
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject resp = new JSONObject(response);
                    // A response without a "data" array throws here, and the catch block leaves
                    // the list empty.
                    JSONArray allConsultants = resp.getJSONArray("data");
                    for (int i = 0; i < allConsultants.length(); i++) {
                        Astrologer2 temp = new Astrologer2();
                        JSONObject myObject = allConsultants.getJSONObject(i);
                        // Only an explicit true keeps an entry; a missing, null or false flag
                        // skips it, so 5 results with 2 unflagged show 3 rows.
                        if (!myObject.has("visibleForReport") || myObject.isNull("visibleForReport") || !myObject.getBoolean("visibleForReport")) {
                            continue;
                        }
                        // "id" has no default: if it is missing, getLong throws and the rest of
                        // the response is dropped through the catch block.
                        temp.setId(myObject.getLong("id"));
                        if (myObject.has("firstname") && !myObject.isNull("firstname"))
                            temp.setFirstName(myObject.getString("firstname"));
                        else temp.setFirstName("");
                        // Each optional field falls back to a fixed placeholder when it is absent
                        // or null, for example "0 year" for experience and "No skill" for skill.
                        if (myObject.has("consultantExp") && !myObject.isNull("consultantExp"))
                            temp.setExperience(myObject.getString("consultantExp"));
                        else temp.setExperience("0 year");
                        if (myObject.has("skill") && !myObject.isNull("skill"))
                            temp.setSkill(myObject.getString("skill"));
                        else temp.setSkill("No skill");
                        if (myObject.has("isNotify") && !myObject.isNull("isNotify"))
                            temp.setNotify(myObject.getBoolean("isNotify"));
                        else temp.setNotify(false);
                        if (myObject.has("category") && !myObject.isNull("category"))
                            temp.setCategory(myObject.getString("category"));
                        else temp.setCategory("NO Category");
                        if (myObject.has("language") && !myObject.isNull("language"))
                            temp.setLanguage(myObject.getString("language"));
                        else temp.setLanguage("NO Language");
                        if (myObject.has("bio") && !myObject.isNull("bio"))
                            temp.setBio(myObject.getString("bio"));
                        else temp.setBio("");
                        if (myObject.has("profile_pic") && !myObject.isNull("profile_pic"))
                            temp.setProfilePic(myObject.getString("profile_pic"));
                        else temp.setProfilePic("");
                        if (myObject.has("reportPrice") && !myObject.isNull("reportPrice")) {
                            // getInt truncates fractional numbers, so a price of 499.9 is stored
                            // as 499; numeric strings are parsed the same way.
                            temp.setReportPrice(myObject.getInt("reportPrice"));
                        } else temp.setReportPrice(0);

                        if (myObject.has("reportPriceForeign") && !myObject.isNull("reportPriceForeign")) {
                            temp.setReportPriceForeign(myObject.getInt("reportPriceForeign"));

                        } else temp.setReportPriceForeign(0);


                        if (myObject.has("consultantRatings") && !myObject.isNull("consultantRatings")) {
                            temp.setHasRatings(true);
                            ArrayList<ConsultantRating> consultantRatings = new ArrayList<ConsultantRating>();
                            // Reading the field as a string and parsing it again accepts both a
                            // real JSON array and a string holding array JSON; an empty array
                            // still sets hasRatings to true.
                            JSONArray ratings = new JSONArray(myObject.getString("consultantRatings"));
                            for (int j = 0; j < ratings.length(); j++) {
                                JSONObject ratingObj = ratings.getJSONObject(j);
                                ConsultantRating rating = new ConsultantRating();
                                // A rating object without "rating" is still added, with setRating
                                // never called.
                                if (ratingObj.has("rating") && !ratingObj.isNull("rating"))
                                    rating.setRating(ratingObj.getInt("rating"));
                                consultantRatings.add(rating);
                            }
                            temp.setRatings(consultantRatings);
                        } else temp.setHasRatings(false);
                        if (myObject.has("avgRating") && !myObject.isNull("avgRating"))
                            temp.setAvgRating(myObject.getDouble("avgRating"));
                        else temp.setAvgRating(0.0);

                        if (myObject.has("countView") && !myObject.isNull("countView")) {
                            // countView is parsed the same way, from its string form; a missing
                            // totalReport, or a missing countView, gives 0 reports.
                            JSONObject countView = new JSONObject(myObject.getString("countView"));
                            if (countView.has("totalReport") && !countView.isNull("totalReport"))
                                temp.setTotalReports(countView.getInt("totalReport"));
                            else temp.setTotalReports(0);
                        } else temp.setTotalReports(0);

                        if (myObject.has("verifiedForReport") && !myObject.isNull("verifiedForReport")) {
                            temp.setVerifiedForReport(myObject.getBoolean("verifiedForReport"));
                        } else temp.setVerifiedForReport(false);

                        if (myObject.has("visibleForReportLocal") && !myObject.isNull("visibleForReportLocal")) {
                            temp.setVisibleForReportLocal(myObject.getBoolean("visibleForReportLocal"));
                        } else temp.setVisibleForReportLocal(false);


                        if (myObject.has("url_isActive") && !myObject.isNull("url_isActive")) {
                            temp.setUrlActive(myObject.getBoolean("url_isActive"));
                        } else temp.setUrlActive(false);
                        if (myObject.has("url") && !myObject.isNull("url")) {
                            temp.setUrl(myObject.getString("url"));
                        } else temp.setUrl("");
                        if (myObject.has("hasOffer") && !myObject.isNull("hasOffer"))
                            temp.setHasOffer(myObject.getBoolean("hasOffer"));
                        else temp.setHasOffer(false);

                        if (myObject.has("offerTitle") && !myObject.isNull("offerTitle"))
                            temp.setOfferTitle(myObject.getString("offerTitle"));
                        else temp.setOfferTitle("");

                        if (myObject.has("isNew") && !myObject.isNull("isNew"))
                            temp.setNew(myObject.getBoolean("isNew"));
                        else temp.setNew(false);

                        astrologers.add(temp);
                    }
                    // Notified once, after the whole list is built; the no-result label then shows
                    // only when every entry was filtered out or none came back.
                    astrologerAdapter.notifyDataSetChanged();
                    if(astrologers.size() == 0){
                        noResultText.setVisibility(View.VISIBLE);
                    }else{
                        noResultText.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    // Hides the spinner and redraws whatever entries were parsed before the
                    // failure.
                    astrologerAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the spinner is hidden, so the previous results and the
                // no-result label stay as they were.
                progressBar.setVisibility(View.GONE);
            }
        });

        // 60-second timeout and zero retries: a failed search is not resent, and the next
        // keystroke starts a fresh one.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        if (pendingSearch != null) {
            // Volley does not deliver callbacks for a cancelled request, so a slow older response
            // cannot overwrite newer results.
            pendingSearch.cancel();
        }
        pendingSearch = jsonObjReq;
        AppController.getInstance().addToRequestQueue(jsonObjReq);


    }

    @Override
    protected void onResume() {
        // The screen name is built from the ga_iden string resource plus a fixed suffix and is
        // sent on every resume.
        tracker.setScreenName(getString(R.string.ga_iden) + "_Second opinion search Report astrolger screen");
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
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the system back button, which finishes
            // the screen.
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
        v.getId();
    }


}
