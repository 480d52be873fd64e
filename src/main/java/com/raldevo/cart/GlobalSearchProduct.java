/*
 * Shows a product search screen that queries the server as the user types and lists the matches.
 * onCreate loads the saved user details from the "userdetail" preferences, wires the back button
 * and then calls setupViews. setupViews binds the shared products list to the adapter and
 * registers the activity itself as the text watcher. Each text change of three or more characters
 * calls searchProducts, which queues a GET request; its response handler refills products in place
 * and tells the adapter to redraw. The progress bar is shown when a request starts and hidden on
 * every outcome: success, failure status, unparsable JSON or a network error.
 */
package com.raldevo.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.presentation.base.BaseActivity;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchProduct extends BaseActivity implements TextWatcher{
    private ImageView backButton;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private GlobalSearchAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is only ever cleared and refilled, never
     * reassigned; assigning a new list here would leave the adapter drawing the old one.
     */
    private ArrayList<GlobalSearchItem> products = new ArrayList<>();
    LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private EditText searchEditText;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    private Tracker tracker;
    /**
     * Read once in onCreate and appended without encoding to every search URL; stays empty when no
     * time zone was saved.
     */
    private String timeZone="";
    private StringRequest pendingRequest;

    /**
     * Builds the query URL, queues one request and returns at once; results arrive later in
     * onResponse on the main thread, which is the only place products and the result views are
     * changed.
     */
    private void searchProducts(String query) {
        progressBar.setVisibility(View.VISIBLE);

        // Only the search text is URL-encoded. The page size is fixed at 50 and the page at 0, so
        // at most the first 50 matches are ever listed. The user id falls back to -1 when none is
        // stored.
        String forwardUrl = AppConstants.GLOBAL_PRODUCT_SEARCH_URL + "?searchQuery=" + Uri.encode(query) + "&appId=" + AppConstants.APP_ID + "&businessId=" + AppConstants.BUSINESS_ID + "&pageSize=50&pageNo=0"+"&timezone="+timeZone+"&userId="+sharedPreferences.getLong("id", -1);

        AppUtils.log("url", forwardUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, forwardUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("respomce", response);
                        progressBar.setVisibility(View.GONE);
                        try {
                            // Cleared before the status check, so a failure response or an
                            // unparsable body also drops the previous results from the list.
                            products.clear();
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                ArrayList<GlobalSearchItem> listTemp = new ArrayList<>();
                                // getString turns whatever value content holds into text, and that
                                // text is parsed again, so this accepts either a real array or a
                                // string containing one.
                                JSONArray paidContents = new JSONArray(jsonObject.getString("content"));
                                for (int i = 0; i < paidContents.length(); i++) {
                                    GlobalSearchItem pacItem = new GlobalSearchItem();
                                    JSONObject paidObj = paidContents.getJSONObject(i);
                                    // id has no fallback: a missing id throws JSONException, which
                                    // abandons the whole response rather than skipping this one
                                    // item.
                                    pacItem.setId(paidObj.getLong("id"));

                                    // Every optional field below follows the same pattern: a
                                    // present, non-null value is copied, otherwise a fallback is
                                    // stored. Text fields fall back to an empty string, consultant
                                    // list to false, offer price, offer percent, minimum
                                    // consultant price and product type id to -1, and rating
                                    // count, new price and average rating to 0.
                                    if (paidObj.has("name") && !paidObj.isNull("name")) {
                                        pacItem.setName(paidObj.getString("name"));
                                    } else {
                                        pacItem.setName("");
                                    }

                                    if (paidObj.has("isToShowConsultantList") && !paidObj.isNull("isToShowConsultantList")) {
                                        pacItem.setToShowConsultantList(paidObj.getBoolean("isToShowConsultantList"));
                                    } else {
                                        pacItem.setToShowConsultantList(false);
                                    }

                                    if (paidObj.has("offerPrice") && !paidObj.isNull("offerPrice")) {
                                        pacItem.setOfferPrice(paidObj.getDouble("offerPrice"));
                                    } else {
                                        // -1.0 marks the offer price as absent, whereas priceNew
                                        // further down falls back to 0.0.
                                        pacItem.setOfferPrice(-1.0);
                                    }

                                    if (paidObj.has("offerPercent") && !paidObj.isNull("offerPercent")) {
                                        pacItem.setOfferPercent((int) paidObj.getInt("offerPercent"));
                                    } else {
                                        pacItem.setOfferPercent(-1);
                                    }

                                    if (paidObj.has("minConsultantPrice") && !paidObj.isNull("minConsultantPrice")) {
                                        pacItem.setMinConsultantPrice(paidObj.getDouble("minConsultantPrice"));
                                    } else {
                                        pacItem.setMinConsultantPrice(-1.0);
                                    }

                                    if (paidObj.has("unit") && !paidObj.isNull("unit")) {
                                        pacItem.setUnit(paidObj.getString("unit"));
                                    } else {
                                        pacItem.setUnit("");
                                    }

                                    if (paidObj.has("description") && !paidObj.isNull("description")) {
                                        pacItem.setDescription(paidObj.getString("description"));
                                    } else {
                                        pacItem.setDescription("");
                                    }

                                    if (paidObj.has("tag") && !paidObj.isNull("tag")) {
                                        pacItem.setTag(paidObj.getString("tag"));
                                    } else {
                                        pacItem.setTag("");
                                    }

                                    if (paidObj.has("productType") && !paidObj.isNull("productType")) {
                                        pacItem.setProductType(paidObj.getString("productType"));
                                    } else {
                                        pacItem.setProductType("");
                                    }

                                    if (paidObj.has("productTypeId") && !paidObj.isNull("productTypeId")) {
                                        pacItem.setProductTypeId(paidObj.getLong("productTypeId"));
                                    } else {
                                        pacItem.setProductTypeId(-1L);
                                    }

                                    if (paidObj.has("shortDescription") && !paidObj.isNull("shortDescription")) {
                                        pacItem.setShortDescription(paidObj.getString("shortDescription"));
                                    } else {
                                        pacItem.setShortDescription("");
                                    }

                                    if (paidObj.has("fakeImageText") && !paidObj.isNull("fakeImageText")) {
                                        pacItem.setFakeImageText(paidObj.getString("fakeImageText"));
                                    } else {
                                        pacItem.setFakeImageText("");
                                    }

                                    if (paidObj.has("fakeImageIcon") && !paidObj.isNull("fakeImageIcon")) {
                                        pacItem.setFakeImageIcon(paidObj.getString("fakeImageIcon"));
                                    } else {
                                        pacItem.setFakeImageIcon("");
                                    }

                                    if (paidObj.has("totalNoOfRating") && !paidObj.isNull("totalNoOfRating")) {
                                        pacItem.setTotalNoOfRating(paidObj.getInt("totalNoOfRating"));
                                    } else {
                                        pacItem.setTotalNoOfRating(0);
                                    }

                                    if (paidObj.has("image") && !paidObj.isNull("image")) {
                                        pacItem.setImage(paidObj.getString("image"));
                                    } else {
                                        pacItem.setImage("");
                                    }

                                    if (paidObj.has("priceNew") && !paidObj.isNull("priceNew")) {
                                        pacItem.setPriceNew(paidObj.getDouble("priceNew"));
                                    } else {
                                        pacItem.setPriceNew(0.0);
                                    }

                                    if (paidObj.has("avgRating") && !paidObj.isNull("avgRating")) {
                                        pacItem.setAvgRating((float) paidObj.getDouble("avgRating"));
                                    } else {
                                        pacItem.setAvgRating(0.0f);
                                    }


                                    // Parsed items go into a temporary list first and are appended
                                    // to products in one step after the loop.
                                    listTemp.add(pacItem);
                                }

                                products.addAll(listTemp);

                                // Must come after the list is refilled; the adapter reads products
                                // directly, so skipping this would leave stale rows on screen.
                                adapter.notifyDataSetChanged();

                                // The empty view is toggled only on a success response; on any
                                // other outcome it keeps its previous visibility.
                                if (products.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }

                            } else {
                                // Failure status from the server: its reason text is shown as a
                                // toast. A missing reason field throws and ends up in the catch
                                // below, which still hides the progress bar.
                                progressBar.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                AppUtils.showToast(GlobalSearchProduct.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // Six-second timeout per attempt, with the library's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                6 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Goes through the application-wide queue. Any earlier search still in flight is
        // cancelled, so only the latest query's response refills the list.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = stringRequest;
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Creates the adapter before registering the text watcher, so any search started by typing
     * always finds an adapter and progress bar to update.
     */
    private void setupViews() {
        // Initialize the toolbar
        toolbar = findViewById(com.raldevo.R.id.toolbar);
        setSupportActionBar(toolbar);

        emptyView = findViewById(R.id.empty_view);

        // Initialize the RecyclerView and LayoutManager
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Initialize the adapter with the list of products
        adapter = new GlobalSearchAdapter(this, products);
        recyclerView.setAdapter(adapter);


        searchEditText = findViewById(R.id.searchET);
        // progressBar is only looked up here, so searchProducts must not run before setupViews has
        // finished.
        progressBar = findViewById(R.id.progressBar);
        searchEditText.requestFocus();

// add the TextChangedListener
        searchEditText.addTextChangedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category_search);

        tracker = ((AppController) getApplication()).getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory("Action");
        eventBuilder.setAction("Share");
        tracker.send(eventBuilder.build());

        // The same preferences supply the user id read on every search in searchProducts.
        sharedPreferences = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        timeZone = sharedPreferences.getString("user_time_zone", "");

        backButton = findViewById(R.id.backIV);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last so the preferences and time zone are already loaded when the text watcher goes
        // live.
        setupViews();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Searches on every change once the text has at least three characters; typing "abcd"
        // sends one request for "abc" and another for "abcd". Shorter text, including clearing the
        // field, sends nothing and leaves the last results in place.
        if (s.length() >= 3) {
            searchProducts(s.toString());
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
