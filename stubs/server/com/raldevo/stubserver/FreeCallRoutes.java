package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

/** Free trial call: the astrologers who take one (seed "freeCallAstrologers") and the call itself, once per user. */
class FreeCallRoutes {

    static void register(BackendServer s) {
        State st = s.state;
        JsonArray astrologers = st.seed.getAsJsonArray("freeCallAstrologers");
        // Retrofit ApiService.getFreeAstrologerList: a page of size.
        s.on(AppConstants.BASE_URL + "getfreeastrologerlist", r -> {
            int page = Math.max(0, (int) r.l("page")), size = Math.max(1, (int) r.l("size"));
            JsonArray content = new JsonArray();
            for (int i = page * size; i < Math.min(astrologers.size(), (page + 1) * size); i++) content.add(astrologers.get(i).deepCopy());
            JsonObject o = new JsonObject();
            o.addProperty("totalPages", (astrologers.size() + size - 1) / size);
            o.add("content", content);
            return o;
        });
        // The free call: an order of kind "call" at no charge for the user's saved call intake; a user gets one.
        s.on(AppConstants.FREE_CALL_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject a = null;
            for (JsonElement e : astrologers)
                if (e.getAsJsonObject().get("id").getAsLong() == r.l("consultantId")) a = e.getAsJsonObject();
            if (a == null) return r.fail(200, "This astrologer does not take free calls");
            if (r.p("callTo").isEmpty()) return r.fail(200, "Phone number is required");
            synchronized (st) {
                JsonObject intake = st.intakes.get(u.id + ":CALLING");
                if (intake == null || intake.get("id").getAsLong() != r.l("callIntakeFormId"))
                    return r.fail(200, "Please fill the intake form first");
                for (State.Order o : st.orders(u.id, "call"))
                    if (o.data.has("freeCall")) return r.fail(200, "The free call has already been taken");
                State.Order o = new State.Order();
                o.id = st.newId();
                o.kind = "call";
                o.userId = u.id;
                o.astrologerId = a.get("id").getAsLong();
                o.astrologerName = a.get("firstname").getAsString();
                o.status = "REQUESTED";
                o.data.addProperty("freeCall", true);
                o.data.addProperty("pricePerMinute", 0);
                o.data.addProperty("durationInMin", 0);
                o.data.addProperty("callTo", r.p("callToCountryCode") + r.p("callTo"));
                o.data.add("userCallIntake", intake.deepCopy());
                st.orders.add(o);
                return ok(data("id", o.id));
            }
        });
    }
}
