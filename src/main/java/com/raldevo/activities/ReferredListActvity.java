/*
 * Lists the users the current user has referred, loading them ten per page from a POST endpoint,
 * and shows who referred this user. onResume resets the paging counters, clears the shared list
 * and requests page 0. Each successful response appends rows to referredList, which the adapter
 * holds, and advances pageNo while more pages remain. The scroll listener asks for the next page
 * once the last row comes into view, guarded by the loading flag that the responses set and clear.
 * The sub button opens UserContactEmailListActvity with the phone number this screen received in
 * its intent.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.raldevo.adapters.ReferredListAdapter;
import com.raldevo.models.ReferredUser;
import com.raldevo.controller.AppController;
import com.raldevo.controller.DividerItemDecoration;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferredListActvity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Tracker tracker;

    ReferredListAdapter adapter;
    LinearLayoutManager layoutManager;
    SharedPreferences prefs;
    RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference, so rows are added here and the adapter is only
     * notified.
     */
    ArrayList<ReferredUser> referredList = new ArrayList<ReferredUser>();
    TextView subButton;
    /**
     * Scratch values, refreshed on each downward scroll and read only by the end-of-list check.
     */
    int visibleItemCount,totalItemCount,firstVisibleItem;
    ProgressBar progressBar;
    TextView referredTo,referredBy, noDataView;
    /**
     * Taken from the launching intent; if that extra is absent the field is null, and string
     * concatenation puts the text "null" into the URL.
     */
    String phone = "";
    /**
     * pageNo is the zero-based page the next request asks for, and totalPages is replaced by each
     * successful response.
     */
    int pageNo = 0,totalPages=1;
    /**
     * Gate for the next fetch. It is cleared just before a request and set again when the
     * server reports more pages or the request fails, so a request cannot be sent twice during a
     * single scroll.
     */
    private boolean loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referred_list_activity);
        // Read before initViews so the sub button and every request see it.
        phone = getIntent().getStringExtra("phone");
        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("My Referrals");
        subButton = (TextView) findViewById(R.id.sub_btn);
        subButton.setOnClickListener(this);
        Drawable dividerlDrawable = getResources().getDrawable(R.drawable.recyler_devider);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,dividerlDrawable,0);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        referredBy=(TextView)findViewById(R.id.reffred_by);
        referredTo=(TextView)findViewById(R.id.reffred_to);
        noDataView=(TextView)findViewById(R.id.nodata);
        recyclerView.addItemDecoration(dividerItemDecoration);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReferredListAdapter(this, referredList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrolled(RecyclerView recyclerView,int dx, int dy) {
                // Only downward scrolls can trigger a fetch; upward scrolls and passes with dy
                // equal to 0 are ignored.
                if(dy > 0){
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // True once the last row is visible: with 10 rows, 4 of them visible and
                        // the first visible at position 6, 6 + 4 reaches 10.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the call; a successful response with more pages or
                            // an error sets it again, so a failed page can be requested again.
                            loading = false;
                            loadReferredList();
                            //Do pagination.. i.e. fetch new data
                        }
                    }
                }


            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backIV:
                finish();
                break;
            case R.id.sub_btn:
                // The phone extra this screen received is passed on unchanged.
                Intent intent = new Intent(this, UserContactEmailListActvity.class);
                intent.putExtra("phone", phone);
                startActivity(intent);
                break;
        }
    }

    private void loadReferredList() {
        progressBar.setVisibility(View.VISIBLE);
        int pageSize=10;
        // pageNo is read when the URL is built, so its value at call time decides which page is
        // requested; the response increments it for the next call.
        String url = AppConstants.LOAD_REFERRED_LIST_URL + "?mobile=" + phone +
                "&userId=" + prefs.getLong("id", -1l) +
                "&businessId="+AppConstants.RALDEVO_BUSINESS_ID+"&pageNo="+pageNo+"&pageSize="+pageSize;
        Log.e("url",url);
        // All parameters are sent in the query string.
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String serverResponse) {
                // Hidden first so the spinner goes away whatever the response contains.
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject responseObj = new JSONObject(serverResponse);
                    if(responseObj.getString("status").equalsIgnoreCase("success")){
                       // An absent key and a JSON null value both fall back to the "No Data"
                       // label.
                       if(responseObj.has("refferedBy")&& !(responseObj.isNull("refferedBy"))) {
                           referredBy.setText("Referred By:  "+responseObj.getString("refferedBy"));

                        }else{
                           referredBy.setText("Referred By:  No Data");

                       }
                        // Read before the page check below, which compares it with the page just
                        // loaded.
                        totalPages=responseObj.getInt("totalPages");
                         // With totalPages = 3, pages 0 and 1 are each followed by an
                         // increment, and loading closes after page 2, the last.
                         if(totalPages>pageNo+1){
                           loading = true;
                           Log.e("loading true",loading+"");
                           ++pageNo;

                       }else{
                           loading = false;
                       }
                        JSONArray content=responseObj.getJSONArray("content");
                        ArrayList<ReferredUser> referredListTemp = new ArrayList<>();

                       // Each absent or null field gets a default: -1 for the user id and empty
                       // strings for mobile and name.
                       for(int i=0;i<content.length();i++){
                           ReferredUser items = new ReferredUser();
                            JSONObject obj=content.getJSONObject(i);
                           if(obj.has("referToUserId") && !(obj.isNull("referToUserId"))) {
                               items.setReferToUserId(obj.getLong("referToUserId"));

                            }else{
                               items.setReferToUserId(-1l);
                           }
                           if(obj.has("referToMobile")&& !(obj.isNull("referToMobile"))) {
                               items.setReferToMobile(obj.getString("referToMobile"));

                            }else{
                               items.setReferToMobile("");
                           }
                           if(obj.has("referToName")&& !(obj.isNull("referToName"))) {
                               items.setReferToName(obj.getString("referToName"));

                            }else{
                               items.setReferToName("");
                           }

                           referredListTemp.add(items);

                       }
                        // Rows are collected in a temporary list and appended in one step, so a
                        // parse error partway through the array adds none of this page's rows.
                        referredList.addAll(referredListTemp);
                        adapter.notifyDataSetChanged();
                        // The empty label depends on the whole list, so it appears only when no
                        // page so far has returned a row.
                        if (referredList.size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                        }else{
                            noDataView.setVisibility(View.GONE);
                        }
                    }else{
                        // A failure status shows the server's reason and leaves pageNo unchanged.
                        AppUtils.showMessage(ReferredListActvity.this,responseObj.getString("reason"));
                    }

               } catch (JSONException e) {
                    e.printStackTrace();
                   progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Re-arms the scroll trigger; pageNo was not advanced, so the next scroll to the
                // end requests the same page again.
                loading = true;
            }
        }){
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization",prefs.getString(AppConstants.USER_AUTHENTICATION_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1l));
                return headers;
            }
        };

        // A 60-second timeout with no retries, so a slow page reaches the error listener instead
        // of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.ga_iden) + "Referal screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Paging resets on every resume, so returning from another screen reloads from page 0.
        pageNo = 0;
        totalPages=1;
        // Held false because the direct call below fetches page 0 itself; the response decides
        // whether scrolling may fetch more.
        loading=false;
        // The list is cleared and the adapter notified at once; the response then appends rows.
        referredList.clear();
        adapter.notifyDataSetChanged();
        loadReferredList();
        super.onResume();
    }
}
