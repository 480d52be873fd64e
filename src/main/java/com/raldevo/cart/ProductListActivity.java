/*
 * Shows a product list loaded once in onCreate. loadProducts sends a GET through the shared
 * AppController queue, appends each JSON "content" entry to the products list that the adapter
 * also holds, and then notifies the adapter. The three search entries only start other activities.
 * Nothing clears or reloads the list.
 */
package com.raldevo.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The list of products (home gemstones tile): the products of PRODUCT_SEARCH_URL (the endpoint of
 * ProductSearchActivity, with no query); its search entries open the product, category and global searches.
 */
public class ProductListActivity extends AppCompatActivity {
    /**
     * Shared by reference with ProductListAdapter and changed only in the Volley response, which
     * runs on the main thread.
     */
    private final ArrayList<ProductItem> products = new ArrayList<>();
    private ProductListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list_activity);
        setTitle(R.string.title_products);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProductListAdapter(this, products);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.search_products).setOnClickListener(v -> startActivity(new Intent(this, ProductSearchActivity.class)));
        findViewById(R.id.search_categories).setOnClickListener(v -> startActivity(new Intent(this, ProductCategorySearchActivity.class)));
        findViewById(R.id.search_all).setOnClickListener(v -> startActivity(new Intent(this, GlobalSearchProduct.class)));
        loadProducts();
    }

    private void loadProducts() {
        // Asks for the first page (pageNo 0) of 20 items with an empty query; the zone comes from
        // "userdetail" and is empty when unset.
        String url = AppConstants.PRODUCT_SEARCH_URL + "?cartTypeId=3&pageSize=20&pageNo=0&timezone="
                + getSharedPreferences("userdetail", MODE_PRIVATE).getString("user_time_zone", "") + "&query=";
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            // The spinner is hidden on both success and error, before any parsing.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            try {
                // A missing "content" array throws JSONException and leaves the list empty.
                JSONArray content = new JSONObject(response).getJSONArray("content");
                for (int i = 0; i < content.length(); i++) {
                    JSONObject p = content.getJSONObject(i);
                    ProductItem item = new ProductItem();
                    // getLong makes productId required: an entry without it throws and ends the
                    // loop, keeping the entries added before it. name and price fall back to ""
                    // and 0.
                    item.setProductId(p.getLong("productId"));
                    item.setName(p.optString("name", ""));
                    item.setPrice(p.optDouble("price", 0));
                    products.add(item);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // Notifying here too shows whatever entries were parsed before the failure.
                adapter.notifyDataSetChanged();
            }
        }, error -> findViewById(R.id.progressBar).setVisibility(View.GONE));
        // 60-second timeout, zero retries and a backoff multiplier of 1.0, so a slow response
        // fails once instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }
}
