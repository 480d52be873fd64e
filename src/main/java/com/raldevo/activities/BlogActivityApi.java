/*
 * Shows a list of blog posts fetched from the server one page at a time, asking for the next page
 * when the user scrolls down to the end. fetchPosts asks for page currentPage with seven posts per
 * page. It appends the parsed posts to the list the adapter holds, and moves currentPage on only
 * when the response reports further pages. The scroll listener and the responses work together
 * through the loading flag and currentPage. A "no data" text appears while the list is empty.
 */
package com.raldevo.activities;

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
import com.raldevo.adapter.BlogAdapter;
import com.raldevo.model.BlogPost;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivityApi extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    BlogAdapter adapter;
    ProgressBar progressBar;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * The same list object is handed to BlogAdapter, so appending to it and calling
     * notifyDataSetChanged shows the new rows. Replacing the list would detach it from the
     * adapter.
     */
    ArrayList<BlogPost> posts = new ArrayList<>();
    TextView noDataText;
    /**
     * Zero-based page index sent as pageNo.
     */
    int currentPage = 0;
    /**
     * Taken from each response's "totalPages".
     */
    int totalPages = 0;

    private Tracker analyticsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_activity_api);
        setupViews();
    }

    private void setupViews() {

        AppController application = (AppController) getApplication();
        analyticsTracker = AppController.getDefaultTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);

        noDataText = (TextView) findViewById(R.id.no_data_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("RaldeVo Blog");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(BlogActivityApi.this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BlogAdapter(BlogActivityApi.this, posts);
        recyclerView.setAdapter(adapter);
        // visibleItemCount, totalItemCount and firstVisibleItem are refreshed here on each
        // downward scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // loading doubles as a gate. It is cleared before a request so that further
                    // scroll events cannot start a duplicate, and only a response that reports
                    // more pages, or a failed request, sets it again.
                    if (loading) {
                        // Fires when the last row is on screen. With 7 items and 5 visible
                        // starting at position 2, 5 + 2 = 7 ≥ 7, so the next page is requested.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = false;
                            fetchPosts();
                        }
                    }
                }
            }
        });
        // The first page is requested at start-up without clearing loading.
        fetchPosts();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    int visibleItemCount, firstVisibleItem, totalItemCount;
    private boolean loading = true;

    private void fetchPosts() {
        progressBar.setVisibility(View.VISIBLE);
        // The page size is fixed at 7, so totalPages from the server is counted in pages of this
        // size.
        String url = AppConstants.BLOG_LIST_URL + "?pageNo=" + currentPage + "&pageSize=7";
        AppUtils.logDebug("url", url);
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The bar is hidden before parsing, so it is gone even when parsing then
                        // fails.
                        progressBar.setVisibility(View.GONE);
                        try {

                            Log.e("response", response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            // If "totalPages" is missing, the JSONException skips the rest. After
                            // a scroll-triggered fetch, loading then stays false and no further
                            // page is requested.
                            totalPages = jsonObject.getInt("totalPages");

                            // Continues while a page remains after currentPage, compared before
                            // the increment. With totalPages 3, pages 0, 1 and 2 are fetched, then
                            // loading stops.
                            if (totalPages > currentPage + 1) {
                                loading = true;
                                Log.e("loading true", "" + loading);
                                currentPage++;
                            } else
                                loading = false;

                            // Each post needs title, description, image, creationTime and url. One
                            // missing key throws, and the whole page is dropped, because items is
                            // appended only after the loop ends.
                            JSONArray blogs = jsonObject.getJSONArray("data");
                            ArrayList<BlogPost> items = new ArrayList<BlogPost>();
                            for (int i = 0; i < blogs.length(); i++) {
                                JSONObject blog = blogs.getJSONObject(i);
                                Log.e("title", blog.getString("title"));
                                BlogPost post = new BlogPost();
                                post.setTitle(blog.getString("title"));
                                post.setDescription(blog.getString("description"));
                                post.setImage(blog.getString("image"));
                                post.setCreationTime(blog.getLong("creationTime"));
                                post.setUrl(blog.getString("url"));
                                items.add(post);
                            }

                            posts.addAll(items);
                            adapter.notifyDataSetChanged();
                            Log.e("size", posts.size() + "");
                            // The empty text reflects the whole accumulated list, not just this
                            // page.
                            if (posts.size() == 0) {
                                noDataText.setVisibility(View.VISIBLE);
                            } else {
                                noDataText.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After an error, loading is set again, so the next scroll to the end retries.
                progressBar.setVisibility(View.GONE);
                loading = true;
                if (posts.size() == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sets a 60-second timeout with zero retries. A failure goes to the error listener, which
        // leaves the page to be retried by scrolling.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    protected void onResume() {
        // The screen name is the ga_iden string resource followed by "_blog".
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_blog");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

}
