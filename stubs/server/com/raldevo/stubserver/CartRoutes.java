package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.raldevo.utils.AppConstants;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/** Cart (business failures answer HTTP 200 with status "fail" and the reason the app shows): delivery addresses, product and category search, cart payment, CCAvenue's RSA key. */
class CartRoutes {

    /** The address form's fields; all but these optional ones are required. */
    static final String[] ADDRESS_FIELDS = {"userName", "mobile", "alternativeMobile", "countryCode", "alternativeCountryCode",
            "buildingName", "landmark", "city", "state", "country", "pincode", "locality"};
    static final List<String> OPTIONAL = List.of("alternativeMobile", "alternativeCountryCode", "landmark", "state");

    static void register(BackendServer s) {
        State st = s.state;
        s.on(AppConstants.addressAddUrl, r -> {
            State.User u = HomeRoutes.me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            String missing = missing(r);
            if (missing != null) return r.fail(200, missing + " is required");
            JsonObject a = new JsonObject();
            a.addProperty("id", st.newId());
            a.addProperty("userId", u.id);
            fill(a, r);
            synchronized (st) {
                st.addresses.add(a);
            }
            return ok(a);
        });
        s.on(AppConstants.UPDATE_ADDRESS_URL, r -> {
            State.User u = HomeRoutes.me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            synchronized (st) {
                for (JsonObject a : st.addresses) {
                    if (a.get("id").getAsLong() != r.l("id") || a.get("userId").getAsLong() != u.id) continue;
                    String missing = missing(r);
                    if (missing != null) return r.fail(200, missing + " is required");
                    fill(a, r);
                    return ok(a);
                }
            }
            return r.fail(200, "no such address");
        });
        // A paid gateway transaction settles the user's pending cart order: mrp must be its total
        // and amount the rounded mrp + gst.
        s.on(AppConstants.CART_PAYMENT_URL, r -> {
            if (r.user == null) return r.fail(401, "not signed in");
            synchronized (st) {
                State.Order o = st.order(r.l("cartOrderId"));
                if (o == null || !o.kind.equals("product") || o.userId != r.user.id) return r.fail(200, "no such cart order");
                if (!o.status.equals("PENDING")) return r.fail(200, "order is already paid");
                if (r.p("transactionId").isEmpty()) return r.fail(200, "transactionId is required");
                boolean known = false;
                for (JsonElement g : st.seed.getAsJsonObject("paymentGateways").getAsJsonArray("list"))
                    known |= g.getAsJsonObject().get("id").getAsLong() == r.l("paymentGatewayId");
                if (!known) return r.fail(200, "unknown payment gateway");
                double mrp = Double.parseDouble(r.p("mrp", "0")), gst = Double.parseDouble(r.p("gst", "0"));
                if (Math.abs(mrp - o.amount) > 0.005 || r.l("amount") != Math.round(mrp + gst))
                    return r.fail(200, "amount does not match the order");
                o.status = "PAID";
                o.data.addProperty("transactionId", r.p("transactionId"));
                o.data.addProperty("paymentGatewayId", r.l("paymentGatewayId"));
                o.data.addProperty("gst", gst);
                o.data.addProperty("paidAmount", r.l("amount"));
                JsonObject out = ok();
                out.addProperty("id", o.id);
                return out;
            }
        });
        s.on(AppConstants.GLOBAL_PRODUCT_SEARCH_URL, r -> {
            JsonArray content = new JsonArray();
            for (JsonObject p : page(r, matching(st, r.p("searchQuery")))) {
                JsonObject i = copy(p, "id", "name", "offerPrice", "offerPercent", "unit", "description", "tag", "productType",
                        "productTypeId", "shortDescription", "totalNoOfRating", "avgRating");
                i.addProperty("isToShowConsultantList", false);
                i.add("priceNew", p.get("price"));
                i.addProperty("image", "");
                content.add(i);
            }
            JsonObject out = ok();
            out.add("content", content);
            return out;
        });
        s.on(AppConstants.PRODUCT_SEARCH_URL, r -> {
            JsonArray content = new JsonArray();
            for (JsonObject p : page(r, matching(st, r.p("query")))) {
                if (!r.p("cartTypeId").isEmpty() && p.get("cartTypeId").getAsLong() != r.l("cartTypeId")) continue;
                JsonObject i = copy(p, "name", "totalNoOfRating", "unit", "price", "priceForeign", "avgRating");
                i.add("productId", p.get("id"));
                i.addProperty("defaultImage", "");
                content.add(i);
            }
            JsonObject out = ok();
            out.add("content", content);
            return out;
        });
        s.on(AppConstants.PRODUCT_CATEGORY_SEARCH_URL, r -> {
            String q = r.p("query").trim().toLowerCase(Locale.ROOT);
            long language = r.p("languageId").isEmpty() ? 1 : r.l("languageId");
            JsonArray data = new JsonArray();
            for (JsonObject c : st.productCategories)
                if (c.get("languageId").getAsLong() == language && c.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q))
                    data.add(copy(c, "id", "name", "image", "productId", "isToShowConsultantList", "tag"));
            return ok(data);
        });
        // CCAvenue's getRSA: a fresh key pair per order; the answer is the bare Base64 public key.
        s.on(AppConstants.RSA_KEY_URL, r -> {
            if (!AppConstants.ACCESS_CODE.equals(r.p("access_code"))) return new JsonPrimitive("ERROR: invalid access code");
            if (r.p("order_id").isEmpty()) return new JsonPrimitive("ERROR: order_id is required");
            KeyPair keys;
            synchronized (st) {
                keys = st.ccaKeys.computeIfAbsent(r.p("order_id"), k -> newKeyPair());
            }
            return new JsonPrimitive(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        });
    }

    static String missing(BackendServer.Req r) {
        for (String f : ADDRESS_FIELDS) if (!OPTIONAL.contains(f) && r.p(f).trim().isEmpty()) return f;
        return null;
    }

    static void fill(JsonObject a, BackendServer.Req r) {
        for (String f : ADDRESS_FIELDS) a.addProperty(f, r.p(f));
    }

    /** Products whose name, description, tag or type holds the query (any case). */
    static List<JsonObject> matching(State st, String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        return st.products.stream().filter(p -> {
            for (String f : new String[]{"name", "description", "shortDescription", "tag", "productType"})
                if (p.has(f) && p.get(f).getAsString().toLowerCase(Locale.ROOT).contains(q)) return true;
            return false;
        }).toList();
    }

    static List<JsonObject> page(BackendServer.Req r, List<JsonObject> all) {
        int size = r.p("pageSize").isEmpty() ? 20 : (int) r.l("pageSize"), from = (int) Math.max(0, r.l("pageNo")) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement v = from.get(k);
            if (v != null) o.add(k, v);
        }
        return o;
    }

    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
