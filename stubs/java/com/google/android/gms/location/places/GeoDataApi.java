// Stand-in for the legacy Google Places API for Android (play-services-places GeoDataApi): place search and place details,
// asked of the Places web service at the "raldevo.placesUrl" setting (the backend stand-in's place list).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GeoDataApi {

    GeoDataApi() {
    }

    /**
     * Unlike the real API, which biases suggestions toward the bounds and applies the filter, this
     * stub ignores client, bounds and filter and sends only the query text.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                  LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<>(() -> {
            List<AutocompletePrediction> list = new ArrayList<>();
            try {
                JSONObject o = get("api/place/autocomplete/json?input=" + URLEncoder.encode(query, "UTF-8"));
                JSONArray p = o.optJSONArray("predictions");
                for (int i = 0; p != null && i < p.length(); i++)
                    list.add(new AutocompletePrediction(p.getJSONObject(i).getString("place_id"), p.getJSONObject(i).getString("description")));
                return new AutocompletePredictionBuffer(status(o), list);
            } catch (Exception e) {
                return new AutocompletePredictionBuffer(new Status(7, String.valueOf(e)), list);
            }
        });
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return new PendingResult<>(() -> {
            List<Place> list = new ArrayList<>();
            try {
                Status status = Status.RESULT_SUCCESS;
                for (String id : placeIds) {
                    JSONObject o = get("api/place/details/json?placeid=" + URLEncoder.encode(id, "UTF-8"));
                    status = status(o);
                    if (!status.isSuccess()) break;
                    list.add(new Place(o.getJSONObject("result")));
                }
                return new PlaceBuffer(status, list);
            } catch (Exception e) {
                return new PlaceBuffer(new Status(7, String.valueOf(e)), list);
            }
        });
    }

    private static Status status(JSONObject o) {
        String s = o.optString("status");
        return "OK".equals(s) || "ZERO_RESULTS".equals(s) ? Status.RESULT_SUCCESS : new Status(13, s);
    }

    private static JSONObject get(String path) throws IOException, org.json.JSONException {
        String base = System.getProperty("raldevo.placesUrl", "https://maps.googleapis.com/maps/");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
