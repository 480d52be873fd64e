/*
 * Shows a two-column grid of product categories matching text the user submits with the search
 * button. onCreate loads the user preferences, wires the back button and calls setupViews, which
 * binds the shared categoryItems list to the adapter. A tap on the search button with non-blank
 * text calls searchCategories, which clears the list, shows a blocking loader and queues a GET
 * request. The response handler hides the loader, refills the same list and notifies the adapter.
 * The activity registers itself as a text watcher, but its callbacks do nothing, so typing alone
 * never starts a search.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.presentation.base.BaseActivity;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.LoaderUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategorySearchActivity extends BaseActivity implements TextWatcher {
    private ImageView backButton;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private CategorySearchAdapter adapter;
    /**
     * The adapter holds this same instance, so it is only cleared and refilled, never reassigned.
     */
    private ArrayList<CategorySearchItem> categoryItems = new ArrayList<>();
    private Toolbar toolbar;
    private EditText searchEditText;
    private ImageView searchButton;
    private SharedPreferences sharedPreferences;
    private Tracker tracker;

    /**
     * Clears categoryItems before the request is sent, so the old results leave the list even when
     * the request fails. The loader shown here is hidden by both the success and the error
     * listener.
     */
    private void searchCategories(String query) {
        // Clear the current list of categories
        categoryItems.clear();
        adapter.notifyDataSetChanged();

        LoaderUtil.showLoader(ProductCategorySearchActivity.this, getResources().getString(R.string.please_wait));

        // Only the query is URL-encoded; the language id falls back to 1 when none has been
        // stored.
        String forwardUrl = AppConstants.PRODUCT_CATEGORY_SEARCH_URL + "?query=" + Uri.encode(query) + "&languageId=" + sharedPreferences.getLong("language_id", 1);

        AppUtils.log("url", forwardUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, forwardUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hideLoader();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                // data is read as text and parsed again, so either a real array or
                                // a string holding one is accepted.
                                JSONArray contentArr = new JSONArray(jsonObject.getString("data"));
                                for (int i = 0; i < contentArr.length(); i++) {
                                    JSONObject contentObj = contentArr.getJSONObject(i);

                                    // Item names are logged only while the logging flag allows it.
                                    if (!AppConstants.LOGS_DISABLED) {
                                        Log.e("name", contentObj.getString("name"));
                                    }

                                    CategorySearchItem categorySearchItem = new CategorySearchItem();
                                    // name and id are read without a fallback, so a missing one
                                    // throws JSONException and stops parsing of the rest of the
                                    // array.
                                    categorySearchItem.setName(contentObj.getString("name"));

                                    if (contentObj.has("image") && !contentObj.isNull("image")) {
                                        categorySearchItem.setImage(contentObj.getString("image"));
                                    } else {
                                        categorySearchItem.setImage("");
                                    }

                                    if (contentObj.has("productId") && !contentObj.isNull("productId")) {
                                        categorySearchItem.setProductId(contentObj.getLong("productId"));
                                    } else {
                                        // -1 marks a category that has no linked product.
                                        categorySearchItem.setProductId(-1L);
                                    }

                                    if (contentObj.has("isToShowConsultantList") && !contentObj.isNull("isToShowConsultantList")) {
                                        categorySearchItem.setToShowConsultantList(contentObj.getBoolean("isToShowConsultantList"));
                                    } else {
                                        categorySearchItem.setToShowConsultantList(false);
                                    }

                                    if (contentObj.has("tag") && !contentObj.isNull("tag")) {
                                        categorySearchItem.setTag(contentObj.getString("tag"));
                                    } else {
                                        categorySearchItem.setTag("");
                                    }

                                    categorySearchItem.setId(contentObj.getLong("id"));

                                    categoryItems.add(categorySearchItem);
                                }

                                // Runs once after the loop, so the grid redraws with the full set
                                // of parsed categories.
                                adapter.notifyDataSetChanged();

                                // The empty view changes only on a success response; other
                                // outcomes leave it as it was.
                                if (categoryItems.size() == 0)
                                    emptyView.setVisibility(View.VISIBLE);
                                else
                                    emptyView.setVisibility(View.GONE);

                            } else {
                                // Failure status: the server's reason text is shown as a toast; a
                                // missing reason field throws into the catch below.
                                AppUtils.showToast(ProductCategorySearchActivity.this, jsonObject.getString("reason"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoader();
            }
        });

        // Six-second timeout per attempt, with the library's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                6 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void setupViews() {
        // Initialize the toolbar
        toolbar = findViewById(com.raldevo.R.id.toolbar);
        setSupportActionBar(toolbar);

        emptyView = findViewById(R.id.empty_view);

        // Initialize the RecyclerView and LayoutManager
        recyclerView = findViewById(R.id.recycler_view);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        // Initialize the adapter with the list of categories
        adapter = new CategorySearchAdapter(this, categoryItems);
        recyclerView.setAdapter(adapter);

        // Get a reference to the EditText
        searchEditText = findViewById(R.id.searchET);
        searchEditText.requestFocus();

// add the TextChangedListener
        searchEditText.addTextChangedListener(this);

        // Get a reference to the ImageView
        searchButton = findViewById(R.id.search);

        // Set an OnClickListener for the ImageView
        searchButton.setOnClickListener(view -> {
            // Get the text from the EditText
            String enteredText = searchEditText.getText().toString().trim();
            // Process the entered text
            if (enteredText.isEmpty()) {
                // Blank or whitespace-only text is rejected here, before any request or loader.
                AppUtils.showToast(this, getResources().getString(R.string.enter_text_txt));
            }
            else {
                // The untrimmed text is sent, so leading and trailing spaces stay part of the
                // query even though the emptiness check ignored them.
                searchCategories(searchEditText.getText().toString());
            }
        });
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

        sharedPreferences = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        sharedPreferences.getString("user_time_zone", "");

        backButton = findViewById(R.id.backIV);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last, after sharedPreferences is assigned, because searchCategories reads the
        // language id from it.
        setupViews();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // before text changed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
