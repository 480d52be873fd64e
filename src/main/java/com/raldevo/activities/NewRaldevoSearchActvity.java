/*
 * Sends each edit of the search box to the place autocomplete service and lists the descriptions
 * it returns. ids holds the place ids in the same order as the adapter, so a tapped row's position
 * finds its id. pick then fetches that place's address parts, coordinates and UTC offset, builds a
 * GoogleAddressModel and finishes with it as the result. Only the newest autocomplete request is
 * kept live; a details request is not cancelled.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Birth-place search for a result: the typed text is searched on the place service, a tapped place is fetched
 * in detail and returned as "location_detail" (GoogleAddressModel), and as address, latitude, longitude, timezone.
 */
public class NewRaldevoSearchActvity extends AppCompatActivity {

    /**
     * Base of both the autocomplete and the details calls.
     */
    private static final String PLACES = "https://maps.googleapis.com/maps/api/place/";
    /**
     * Kept in step with the adapter: search clears and fills both together.
     */
    private final ArrayList<String> ids = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The last autocomplete request queued. It is cancelled when a newer one is sent, so an older,
     * slower answer cannot replace newer results.
     */
    private StringRequest pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_search);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.place_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(ids.get(position)));
        ((EditText) findViewById(R.id.place_search_et)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                // Searches on every change, with no delay between keystrokes.
                search(s.toString().trim());
            }
        });
    }

    /**
     * The key is read from prefs on every call and is empty when none is stored.
     */
    private String key() {
        return getSharedPreferences("userdetail", MODE_PRIVATE).getString("google_place_key", "");
    }

    private void search(String text) {
        // Clearing the box sends nothing, so the previous results stay listed.
        if (text.isEmpty()) return;
        StringRequest req = new StringRequest(Request.Method.GET, PLACES + "autocomplete/json?key=" + key() + "&input="
                + URLEncoder.encode(text), response -> {
            try {
                JSONArray predictions = new JSONObject(response).getJSONArray("predictions");
                // Old rows are dropped only once a new response has parsed as far as its
                // predictions.
                ids.clear();
                adapter.clear();
                for (int i = 0; i < predictions.length(); i++) {
                    ids.add(predictions.getJSONObject(i).getString("place_id"));
                    adapter.add(predictions.getJSONObject(i).getString("description"));
                }
            } catch (Exception e) {
                // Any parsing failure, including a response without predictions, shows this toast.
                AppUtils.showToast(this, "No places found");
            }
        }, error -> AppUtils.showToast(this, "Place search failed"));
        if (pending != null) pending.cancel();
        AppController.getInstance().addToRequestQueue(pending = req);
    }

    /**
     * Asks only for the address parts, the geometry and the UTC offset.
     */
    private void pick(String placeId) {
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, PLACES + "details/json?key="
                + key() + "&placeid=" + placeId + "&fields=address_components,geometry,utc_offset", response -> {
            try {
                JSONObject result = new JSONObject(response).getJSONObject("result");
                GoogleAddressModel place = new GoogleAddressModel();
                JSONArray parts = result.getJSONArray("address_components");
                for (int i = 0; i < parts.length(); i++) {
                    JSONObject p = parts.getJSONObject(i);
                    // Only the first type of each component decides where it goes: locality fills
                    // the city, the first-level administrative area the state, and country both
                    // the name and the short code.
                    String type = p.getJSONArray("types").getString(0);
                    if (type.equals("locality")) place.setCity(p.getString("long_name"));
                    else if (type.equals("administrative_area_level_1")) place.setState(p.getString("long_name"));
                    else if (type.equals("country")) {
                        place.setCountry(p.getString("long_name"));
                        place.setCountryCode(p.getString("short_name"));
                    }
                }
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                place.setLat(location.getDouble("lat"));
                place.setLon(location.getDouble("lng"));
                // The service gives the offset in minutes; dividing by 60.0 gives hours, e.g. 330
                // becomes "5.5" and -240 becomes "-4.0".
                place.setTimezoneOffset(String.valueOf(result.getInt("utc_offset") / 60.0));
                // The state is left out when the place has none; e.g. city Pune, state
                // Maharashtra, country India give "Pune, Maharashtra, India", and without a state
                // "Pune, India".
                String address = place.getCity() + (place.getState() == null ? "" : ", " + place.getState()) + ", " + place.getCountry();
                // Both the full model and its separate fields are returned, so a caller can read
                // either.
                setResult(RESULT_OK, new Intent().putExtra("location_detail", place).putExtra("address", address)
                        .putExtra("latitude", place.getLat()).putExtra("longitude", place.getLon())
                        .putExtra("timezone", place.getTimezoneOffset()));
                finish();
            } catch (Exception e) {
                // A missing result, geometry, location or utc_offset shows this and leaves the
                // screen open.
                AppUtils.showToast(this, "Place details not found");
            }
        }, error -> AppUtils.showToast(this, "Place details not found")));
    }
}
