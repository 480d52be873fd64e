package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Call flow: call details and reviews. */
class CallRoutes {

    /** Seed keys "calls" (finished calls, as orders of kind "call") and "reviews". */
    static void seed(State s, JsonObject seed) {
        if (seed.has("reviews")) for (JsonElement e : seed.getAsJsonArray("reviews")) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("id", s.seen(r.get("id").getAsLong()));
            s.reviews.add(r);
        }
        if (seed.has("calls")) for (JsonElement e : seed.getAsJsonArray("calls")) {
            JsonObject c = e.getAsJsonObject();
            State.Order o = new State.Order();
            o.id = s.seen(c.get("id").getAsLong());
            o.kind = "call";
            o.userId = c.get("userId").getAsLong();
            o.astrologerId = c.get("astrologerId").getAsLong();
            o.astrologerName = astrologerName(s, o.astrologerId);
            o.status = "COMPLETED";
            o.data.add("durationInMin", c.get("durationInMin"));
            o.data.add("pricePerMinute", c.get("pricePerMinute"));
            o.amount = c.get("durationInMin").getAsDouble() * c.get("pricePerMinute").getAsDouble();
            o.data.add("userCallIntake", c.get("intake"));
            s.orders.add(o);
        }
    }

    static void register(BackendServer s) {
        State st = s.state;
        s.on(AppConstants.CALL_DETAILS_URL, r -> {
            State.User u = me(r, "");
            if (u == null) return r.fail(401, "not signed in");
            State.Order o = st.order(r.l("id"));
            if (o == null || o.userId != u.id || !o.kind.equals("call")) return r.fail(404, "no such call");
            JsonObject d;
            synchronized (st) {
                d = o.data.deepCopy();
            }
            d.addProperty("dateTime", new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(o.time)));
            d.addProperty("totalPriceSpent", o.amount);
            d.addProperty("userEmail", u.email);
            d.addProperty("consultantName", o.astrologerName);
            if (d.has("userCallIntake")) d.addProperty("userCallIntake", d.get("userCallIntake").toString());
            return ok(d);
        });
        // Most helpful: longest review first (then highest rating); most recent: newest first.
        s.on(AppConstants.REVIEWS_URL, r -> {
            long consultantId = r.l("consultantId");
            int size = Math.max(1, (int) r.l("pageSize")), page = Math.max(0, (int) r.l("pageNo"));
            List<JsonObject> list = new ArrayList<>();
            synchronized (st) {
                for (JsonObject x : st.reviews)
                    if (x.get("consultantId").getAsLong() == consultantId) list.add(x.deepCopy());
            }
            Comparator<JsonObject> recent = Comparator.comparingLong(x -> -x.get("creationTime").getAsLong());
            list.sort(Boolean.parseBoolean(r.p("mostHelpful"))
                    ? Comparator.<JsonObject>comparingInt(x -> -x.get("review").getAsString().length())
                            .thenComparingInt(x -> -x.get("rating").getAsInt()).thenComparing(recent)
                    : recent);
            JsonArray content = new JsonArray();
            for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) {
                JsonObject x = list.get(i);
                x.addProperty("consultantName", astrologerName(st, consultantId));
                content.add(x);
            }
            JsonObject o = new JsonObject();
            o.addProperty("totalPages", (list.size() + size - 1) / size);
            o.add("content", content);
            return o;
        });
    }

    /** ADD_REVIEW_URL (= SUBMIT_REVIEW_URL, answered in QuestionRoutes) for serviceType CALLING: a review of the
     *  user's own call; a second review of the same order replaces the first, and it shows in the astrologer's reviews. */
    static JsonObject review(State st, BackendServer.Req r) {
        State.User u = me(r, "");
        if (u == null) return r.fail(401, "not signed in");
        State.Order o = st.order(r.l("orderId"));
        if (o == null || o.userId != u.id || !o.kind.equals("call")) return r.fail(404, "no such call");
        int rating = (int) r.l("rating");
        if (rating < 1 || rating > 5) return r.fail(200, "Rating must be 1 to 5 stars");
        synchronized (st) {
            o.data.addProperty("rating", rating);
            o.data.addProperty("reviewPublic", r.p("review"));
            JsonObject review = null;
            for (JsonObject x : st.reviews)
                if (x.has("orderId") && x.get("orderId").getAsLong() == o.id) review = x;
            if (review == null) {
                review = new JsonObject();
                review.addProperty("id", st.newId());
                review.addProperty("orderId", o.id);
                review.addProperty("consultantId", o.astrologerId);
                review.addProperty("userId", u.id);
                review.addProperty("userName", u.name);
                review.addProperty("nameVisible", true);
                review.addProperty("creationTime", System.currentTimeMillis());
                st.reviews.add(review);
            }
            review.addProperty("rating", rating);
            review.addProperty("review", r.p("review"));
            review.addProperty("updationtime", System.currentTimeMillis());
        }
        JsonObject ok = ok();
        ok.addProperty("reason", "Review saved");
        return ok;
    }

    static String astrologerName(State st, long id) {
        synchronized (st) {
            for (JsonObject a : st.astrologers) if (a.get("id").getAsLong() == id) return a.get("firstname").getAsString();
        }
        return "";
    }
}
