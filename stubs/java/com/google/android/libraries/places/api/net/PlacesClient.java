// Stand-in for the Google Places SDK client: autocomplete predictions from the maps host's place list.
package com.google.android.libraries.places.api.net;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PlacesClient {
    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Blocking (call it off the main thread): {placeId, description} pairs for the typed text. */
    public List<String[]> findAutocompletePredictions(String query) throws Exception {
        String host = System.getProperty("raldevo.placesUrl", "https://maps.googleapis.com/maps/");
        HttpURLConnection c = (HttpURLConnection) new URL(host + "api/place/autocomplete/json?key="
                + URLEncoder.encode(apiKey, "UTF-8") + "&input=" + URLEncoder.encode(query, "UTF-8")).openConnection();
        try (InputStream in = c.getInputStream()) {
            JSONArray predictions = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("predictions");
            List<String[]> out = new ArrayList<>();
            for (int i = 0; i < predictions.length(); i++)
                out.add(new String[]{predictions.getJSONObject(i).getString("place_id"),
                        predictions.getJSONObject(i).getString("description")});
            return out;
        }
    }
}
