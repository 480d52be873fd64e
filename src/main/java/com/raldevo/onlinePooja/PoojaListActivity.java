/*
 * Builds a plain ListView in code and fetches the pooja list with a Volley GET. For each entry in
 * "data" it shows the "type" as a row and stores the "id" at the same index in ids. Tapping a row
 * passes the matching id to the next screen under the extra "id". A parse error and a network
 * error both end in the same toast.
 */
package com.raldevo.onlinePooja;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The list of online poojas; a row opens its PoojaDetailsActivity. */
public class PoojaListActivity extends AppCompatActivity {

    /**
     * Runs parallel to the adapter: index i here is the id of row i, so both must be appended
     * together.
     */
    private final List<Long> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_pooja_list);
        ListView list = new ListView(this);
        ArrayAdapter<String> rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(rows);
        // position indexes ids directly, which relies on ids and the rows growing in step.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, PoojaDetailsActivity.class).putExtra("id", ids.get(position))));
        setContentView(list);
        // Volley delivers both callbacks on the main thread, so the adapter can be changed here
        // directly.
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, AppConstants.POOJA_LIST_URL, response -> {
            try {
                JSONArray data = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    // A JSONException stops the loop partway; rows already added stay shown.
                    ids.add(data.getJSONObject(i).getLong("id"));
                    // ArrayAdapter.add refreshes the list itself, so no explicit notify call is
                    // needed.
                    rows.add(data.getJSONObject(i).getString("type"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        }, error -> {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        }));
    }
}
