package com.raldevo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The Google Places web service (place search and place details) over the stand-in's own place list,
 * reached through the "raldevo.placesUrl" setting (base + "maps/"). Answers in the web service's shape.
 */
class PlaceRoutes {

    static void register(BackendServer s) {
        State st = s.state;
        // Places whose name, city or state holds what was typed.
        s.on("/maps/api/place/autocomplete/json", r -> {
            String q = r.p("input").trim().toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            synchronized (st) {
                for (JsonObject p : st.places) {
                    String text = description(p);
                    if (q.isEmpty() || !text.toLowerCase(Locale.ROOT).contains(q)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("place_id", p.get("place_id").getAsString());
                    o.addProperty("description", text);
                    out.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", out.size() == 0 ? "ZERO_RESULTS" : "OK");
            o.add("predictions", out);
            return o;
        });
        s.on("/maps/api/place/details/json", r -> {
            JsonObject p = null;
            synchronized (st) {
                for (JsonObject x : st.places) if (x.get("place_id").getAsString().equals(r.p("placeid", r.p("place_id")))) p = x;
            }
            JsonObject o = new JsonObject();
            if (p == null) {
                o.addProperty("status", "NOT_FOUND");
                return o;
            }
            JsonObject result = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
            result.addProperty("place_id", p.get("place_id").getAsString());
            result.addProperty("name", p.get("name").getAsString());
            result.addProperty("formatted_address", description(p) + " " + p.get("pincode").getAsString());
            location.addProperty("lat", p.get("lat").getAsDouble());
            location.addProperty("lng", p.get("lng").getAsDouble());
            geometry.add("location", location);
            result.add("geometry", geometry);
            if (p.has("utcOffset")) result.add("utc_offset", p.get("utcOffset"));
            JsonArray parts = new JsonArray();
            // Each component gets one type here, whereas the web service also tags locality, state
            // and country as political.
            parts.add(part(p, "city", "locality"));
            parts.add(part(p, "state", "administrative_area_level_1"));
            parts.add(part(p, "country", "country"));
            parts.add(part(p, "pincode", "postal_code"));
            result.add("address_components", parts);
            o.addProperty("status", "OK");
            o.add("result", result);
            return o;
        });
    }

    static String description(JsonObject p) {
        return p.get("name").getAsString() + ", " + p.get("city").getAsString() + ", " + p.get("state").getAsString()
                + ", " + p.get("country").getAsString();
    }

    private static JsonObject part(JsonObject p, String key, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", p.get(key).getAsString());
        o.addProperty("short_name", p.get(key.equals("country") && p.has("countryCode") ? "countryCode" : key).getAsString());
        JsonArray types = new JsonArray();
        types.add(type);
        o.add("types", types);
        return o;
    }
}
