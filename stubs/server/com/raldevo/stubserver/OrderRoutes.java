package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The order history: the signed-in user's orders of the kinds asked for (kind=call,appointment …), newest first. */
class OrderRoutes {

    static void register(BackendServer s) {
        State st = s.state;
        s.on(AppConstants.ORDER_HISTORY_URL, r -> {
            if (r.user == null) return r.fail(200, "Please login again");
            List<String> kinds = Arrays.asList(r.p("kind").split(","));
            List<State.Order> mine = new ArrayList<>();
            synchronized (st) {
                for (State.Order o : st.orders) if (o.userId == r.user.id && kinds.contains(o.kind)) mine.add(o);
            }
            mine.sort(Comparator.comparingLong((State.Order o) -> o.time).thenComparingLong(o -> o.id).reversed());
            JsonArray data = new JsonArray();
            for (State.Order o : mine) {
                JsonObject d = new JsonObject();
                d.addProperty("id", o.id);
                d.addProperty("kind", o.kind);
                d.addProperty("consultantName", o.astrologerName);
                // What was ordered: the report type, the question or the pooja.
                for (String k : new String[]{"userReport", "question", "poojaType"})
                    if (o.data.has(k)) d.add("title", o.data.get(k));
                d.addProperty("amount", o.amount);
                d.addProperty("status", o.status);
                d.addProperty("creationTime", o.time);
                data.add(d);
            }
            return ok(data);
        });
    }
}
