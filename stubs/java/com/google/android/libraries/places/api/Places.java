// Stand-in for the Google Places SDK (new): the client answers autocomplete from the place list of the
// maps host (the "raldevo.placesUrl" setting, the backend stand-in; Google's host when unset).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first");
        return new PlacesClient(apiKey);
    }
}
