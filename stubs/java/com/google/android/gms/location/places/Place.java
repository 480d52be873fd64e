// Stand-in for the legacy Google Places API for Android (play-services-places GeoDataApi): one place's details.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class Place {
    private final String id, name, address;
    private final LatLng latLng;

    Place(JSONObject result) throws org.json.JSONException {
        id = result.getString("place_id");
        name = result.optString("name");
        address = result.optString("formatted_address");
        JSONObject loc = result.getJSONObject("geometry").getJSONObject("location");
        latLng = new LatLng(loc.getDouble("lat"), loc.getDouble("lng"));
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** This place outlives its buffer's release; it holds no buffer data, so it is its own copy. */
    public Place freeze() {
        return this;
    }
}
