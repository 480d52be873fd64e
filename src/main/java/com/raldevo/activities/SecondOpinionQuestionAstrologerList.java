/*
 * Shows a paged list of astrologers who can give a second opinion on one question, fetched from a
 * server ten rows at a time, and opens a search screen from the toolbar icon. onCreate reads the
 * user id and time zone from stored preferences and the question id and language from the
 * launching intent, then builds the list and asks for page zero. loadAstrologers sends a Volley
 * GET whose response handler parses the page, keeps only rows marked visible for questions,
 * appends them and decides whether another page may follow. The scroll listener and a post-layout
 * check both call loadAstrologers again, coordinated through the shared isLoading flag and
 * currentPage counter.
 */
package com.raldevo.activities;

import android.content.Context;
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
import com.raldevo.adapter.AstrologerQuestionAdapter;
import com.raldevo.astrologerSearch.SecondOpinionQuestionSearch;
import com.raldevo.model.Astrologer2;
import com.raldevo.utils.AppConstants;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondOpinionQuestionAstrologerList extends AppCompatActivity implements View.OnClickListener{
    AstrologerQuestionAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Scratch values refreshed by the scroll listener on each downward scroll and read only there.
     */
    int firstVisiblePosition,visibleItemCount,totalItemCount;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    ImageView searchIcon;
    SharedPreferences prefs;
    /**
     * Every row fetched so far, in arrival order; pages are appended and never replaced, and this
     * list is the one handed to the adapter.
     */
    ArrayList<Astrologer2> astrologers=new ArrayList<>();
    /**
     * currentPage is the zero-based page the next request asks for; totalPages holds the latest
     * count reported by the server.
     */
    int currentPage=0,totalPages=1;
    /**
     * True when another page may be requested. It is set false just before each request so scroll
     * events during the request do not send a second one, and it stays false once the last page
     * has arrived.
     */
    private boolean isLoading = true;
    private Tracker tracker;
    /**
     * Question the opinion is for; stays -1 when the launching intent carries no "question_id".
     */
    private long questionId=-1;
    private String language="english";
    long userId=-1;
    private String timeZone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_opinion_question_astrologerlist);
        prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        // Falls back to -1 when no id is stored, and that value is still sent with every page
        // request.
        userId=prefs.getLong("id",-1);
        // With no stored zone, an empty string is sent as the timezone parameter.
        timeZone=prefs.getString("user_time_zone","");
        searchIcon = (ImageView) findViewById(R.id.notification_iv);
        searchIcon.setOnClickListener(this);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setImageResource(R.drawable.search_icon);
        Intent i=getIntent();
        questionId=i.getLongExtra("question_id",-1);
        // getStringExtra returns null when the intent has no "language" extra, so the "english"
        // initial value is then replaced by null.
        language=i.getStringExtra("language");
        //Google analytics screen
        AppController application = (AppController) getApplication();
        // An analytics event is sent once per creation of the screen; the screen view itself is
        // sent from onResume.
        tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        progressBar=(ProgressBar) findViewById(R.id.progressBar);
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbarTV);

        recyclerView=(RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new AstrologerQuestionAdapter(this,astrologers,questionId,language);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls give a negative dy and never request a page.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    if (isLoading) {
                        // True once the last row is on screen: with 10 rows, the first visible at
                        // position 4 and 6 rows showing, 6 + 4 = 10 meets the total of 10.
                        if ((visibleItemCount + firstVisiblePosition )>= totalItemCount) {
                            isLoading = false;
                            loadAstrologers();
                        }
                    }
                }
            }
        });
        toolbar_title.setText("Select Astrologer");
        // Requests the first page. The scroll listener, or a page too short to scroll, requests the rest.
        loadAstrologers();
    }

    private void loadAstrologers() {
        // Shown for every request and hidden again by the success, parse-failure and error paths.
        progressBar.setVisibility(View.VISIBLE);
        // The page number comes from currentPage and the page size is fixed at ten; the time zone
        // is percent-encoded so characters such as "/" or "+" in a zone name do not break the
        // query string.
        String url= AppConstants.ASTROLOGER_LIST_URL+"?pageNo="+currentPage+"&isQuestion=true&isReport=false&pageSize=10&consultantTypeId=1&userId="+userId+"&secondOpinion=true&questionOrReportId="+questionId+"&timezone="+Uri.encode(timeZone)+"&businessId="+AppConstants.BUSINESS_ID+"&appId="+AppConstants.APP_ID;
        Log.e("url", url);
        StringRequest jsObjRequest = new StringRequest(
                Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject j = new JSONObject(response);
                    // getInt throws when "totalPages" is absent, which sends control to the catch
                    // before the counter or flag change.
                    totalPages = j.getInt("totalPages");
                    // Advances the page counter after each response while the server reports pages
                    // left. With totalPages 3, the responses for pages 0 and 1 move it to 1 and 2,
                    // and the response for page 2, the last, stops paging.
                    if (totalPages > currentPage + 1) {
                        isLoading = true;
                        Log.e("loading true", "" + isLoading);
                        currentPage++;
                    } else {
                        isLoading = false;
                    }
                    JSONArray jsonArray = j.getJSONArray("content");
                    ArrayList<Astrologer2> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Astrologer2 s = new Astrologer2();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Rows not explicitly marked visible for questions, whether the key is
                        // missing, null or false, are skipped, so a page can add fewer than ten
                        // rows or none at all.
                        if(object.has("visibleForQuestion")&&!object.isNull("visibleForQuestion") && object.getBoolean("visibleForQuestion")) {

                            // "id" is the only field read without a fallback: if it is missing,
                            // getLong throws and the whole page is dropped in the catch below.
                            s.setId(object.getLong("id"));
                            // Each field below follows one rule: a present, non-null value is
                            // read, otherwise a fixed fallback is stored, so none of these setters
                            // receives null.
                            if (object.has("firstname") && !object.isNull("firstname")) {
                                s.setFirstName(object.getString("firstname"));
                            } else {
                                s.setFirstName("");
                            }
                            if (object.has("consultantExp") && !object.isNull("consultantExp")) {
                                s.setExperience(object.getString("consultantExp"));
                            } else {
                                s.setExperience("0 year");
                            }
                            if (object.has("skill") && !object.isNull("skill")) {
                                s.setSkill(object.getString("skill"));
                            } else {
                                s.setSkill("No skill");
                            }
                            if (object.has("category") && !object.isNull("category")) {
                                s.setCategory(object.getString("category"));
                            } else {
                                s.setCategory("NO Category");
                            }
                            if (object.has("bio") && !object.isNull("bio")) {
                                s.setBio(object.getString("bio"));
                            } else {
                                s.setBio("");
                            }

                            if (object.has("language") && !object.isNull("language")) {
                                s.setLanguage(object.getString("language"));
                            } else {
                                s.setLanguage("NO Language");
                            }
                            if (object.has("questionPrice") && !object.isNull("questionPrice")) {
                                // getInt accepts a numeric string as well as a number and
                                // truncates a fraction, so a price of 99.5 is stored as 99.
                                s.setQuestionPrice(object.getInt("questionPrice"));
                            } else {
                                s.setQuestionPrice(0);
                            }
                            if (object.has("questionPriceForeign") && !object.isNull("questionPriceForeign")) {
                                s.setQuestionPriceForeign(object.getInt("questionPriceForeign"));
                            } else {
                                s.setQuestionPriceForeign(0);
                            }
                            if (object.has("profile_pic") && !object.isNull("profile_pic")) {
                                s.setProfilePic(object.getString("profile_pic"));
                            } else {
                                s.setProfilePic("");
                            }
                            if (object.has("avgRating") && !object.isNull("avgRating")) {
                                s.setAvgRating(object.getDouble("avgRating"));
                            } else {
                                s.setAvgRating(0.0);
                            }
                            if (object.has("countView") && !object.isNull("countView")) {
                                // Reading "countView" through getString and parsing it again
                                // accepts either a nested object or a string holding JSON text;
                                // anything that is not object JSON throws and drops the page.
                                JSONObject obj = new JSONObject(object.getString("countView"));
                                if (obj.has("totalQuestion") && !obj.isNull("totalQuestion"))
                                    s.setTotalQuestions(obj.getInt("totalQuestion"));
                                else
                                    s.setTotalQuestions(0);
                            } else {
                                s.setTotalQuestions(0);
                            }
                            if (object.has("verifiedForQuestion") && !object.isNull("verifiedForQuestion"))
                                s.setVerified(object.getBoolean("verifiedForQuestion"));
                            else
                                s.setVerified(false);
                            if (object.has("visibleForQuestionLocal") && !object.isNull("visibleForQuestionLocal"))
                                s.setVisibleLocal(object.getBoolean("visibleForQuestionLocal"));
                            else
                                s.setVisibleLocal(false);
                            if (object.has("isNotify") && !object.isNull("isNotify"))
                                s.setNotify(object.getBoolean("isNotify"));
                            else
                                s.setNotify(false);
                            if (object.has("url_isActive") && !object.isNull("url_isActive"))
                                s.setUrlActive(object.getBoolean("url_isActive"));
                            else
                                s.setUrlActive(false);
                            if (object.has("url") && !object.isNull("url"))
                                s.setUrl(object.getString("url"));
                            else
                                s.setUrl("");
                            if (object.has("hasOffer") && !object.isNull("hasOffer"))
                                s.setHasOffer(object.getBoolean("hasOffer"));
                            else
                                s.setHasOffer(false);
                            if (object.has("offerTitle") && !object.isNull("offerTitle"))
                                s.setOfferTitle(object.getString("offerTitle"));
                            else
                                s.setOfferTitle("");
                            if (object.has("isNew") && !object.isNull("isNew"))
                                s.setNew(object.getBoolean("isNew"));
                            else
                                s.setNew(false);


                            list.add(s);
                        }
                    }
                    // Rows reach the list only after the whole page has parsed, so a failure
                    // partway leaves the list unchanged.
                    astrologers.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Rows too few to fill the list leave nothing to scroll, so the next page is
                    // requested here, after layout, as the scroll listener would.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // isLoading is false here either because the last page has arrived or
                            // because the scroll listener already sent a request, so the chain
                            // stops without a duplicate call.
                            if (isLoading && !recyclerView.canScrollVertically(1)) {
                                isLoading = false;
                                loadAstrologers();
                            }
                        }
                    });
                } catch (JSONException e) {
                    // The flag keeps whatever the code above set: if more pages were reported, it
                    // is true and currentPage has already advanced, so the next load asks for the
                    // following page.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // currentPage did not move on failure, so resetting the flag lets the next
                // downward scroll ask for the same page again; nothing retries on its own.
                isLoading = true;
            }
        });
        // One attempt with a 60-second timeout and no retries; a timeout arrives at the error
        // listener.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread by default, which is why they can
        // change views and the shared fields directly.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }


    @Override
    protected void onResume() {
        // Sent on every resume, so returning from the search screen records another screen view.
        tracker.setScreenName(getString(R.string.ga_iden) + "_second opinion Astrologer list for question");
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
        // The toolbar's up arrow acts as back and closes this screen; the call then still falls
        // through to the superclass.
        if(id==android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    public void onClick(View v) {
        // Opens the search screen with the same question id and language this screen received, so
        // the search runs for the same question.
        if(v.getId()==R.id.notification_iv){
            Intent i=new Intent(SecondOpinionQuestionAstrologerList.this,SecondOpinionQuestionSearch.class);
            i.putExtra("question_id",questionId);
            i.putExtra("language",language);
            startActivity(i);
        }
    }
}
