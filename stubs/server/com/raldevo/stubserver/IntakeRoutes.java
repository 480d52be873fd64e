package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.time.ZoneId;

/**
 * The Kotlin intake wizard: push-id check, chat start, and the Retrofit kundli list, kundli save,
 * time zone, intake save and recent places. Some of these calls carry no session token (the app
 * puts other values in that slot): then the user named by the query counts when it has an active session.
 */
class IntakeRoutes {

    static void register(BackendServer s) {
        State st = s.state;
        // Seed key "kundlis": saved birth details (own, not partner).
        if (st.seed.has("kundlis")) for (com.google.gson.JsonElement e : st.seed.getAsJsonArray("kundlis")) {
            JsonObject k = e.getAsJsonObject().deepCopy();
            k.addProperty("id", st.seen(k.get("id").getAsLong()));
            k.addProperty("partner", false);
            st.kundlis.add(k);
        }
        s.on(AppConstants.GCM_STATUS_URL, r -> {
            State.User u = user(st, r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            return ok(data("hasGcmId", !u.gcmId.isEmpty()));
        });
        // Chat start: a chat order with the astrologer (or, suggested, the first one online) for a saved intake.
        s.on(AppConstants.CHAT_JOIN_URL, r -> join(st, r));
        // The user's kundlis, newest first; the one the last intake used is selected.
        s.on(AppConstants.BASE_URL + "get_kundli_sorted_list", r -> {
            State.User u = user(st, r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonArray list = new JsonArray();
            long selected = -1;
            synchronized (st) {
                for (int i = st.kundlis.size() - 1; i >= 0; i--)
                    if (st.kundlis.get(i).get("userId").getAsLong() == u.id) list.add(st.kundlis.get(i).deepCopy());
                JsonObject intake = st.intakes.get(u.id + ":CHAT");
                if (intake != null && intake.has("birthDetailId")) selected = intake.get("birthDetailId").getAsLong();
            }
            if (selected == -1 && list.size() > 0) selected = list.get(0).getAsJsonObject().get("id").getAsLong();
            JsonObject o = ok(list);
            o.addProperty("selectedId", selected);
            return o;
        });
        // A kundli from its birth details (body); an id of one of the user's kundlis updates it.
        s.on(AppConstants.BASE_URL + "savekundli", r -> {
            State.User u = user(st, r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            if (r.p("name").trim().isEmpty() || r.p("place").trim().isEmpty()) return r.fail(200, "Name and place are required");
            synchronized (st) {
                JsonObject k = null;
                for (JsonObject x : st.kundlis)
                    if (x.get("id").getAsLong() == r.l("id") && x.get("userId").getAsLong() == u.id) k = x;
                if (k == null) {
                    k = new JsonObject();
                    k.addProperty("id", st.newId());
                    k.addProperty("userId", u.id);
                    k.addProperty("partner", false);
                    k.addProperty("creationTime", System.currentTimeMillis());
                    st.kundlis.add(k);
                }
                k.addProperty("updationTime", System.currentTimeMillis());
                for (String f : new String[]{"name", "gender", "place"}) k.addProperty(f, r.p(f));
                for (String f : new String[]{"day", "month", "year", "hour", "min"}) k.addProperty(f, (long) num(r.p(f)));
                for (String f : new String[]{"lat", "lon", "tzone"}) k.addProperty(f, num(r.p(f)));
                JsonObject o = ok();
                o.addProperty("id", k.get("id").getAsLong());
                return o;
            }
        });
        // A UTC offset in hours ("5.5") or a zone id ("Asia/Kolkata") -> the offset in hours.
        s.on(AppConstants.BASE_URL + "gettimezone", r -> {
            String tz = r.p("timezone").trim();
            double hours;
            try {
                hours = Double.parseDouble(tz);
            } catch (NumberFormatException e) {
                try {
                    hours = ZoneId.of(tz).getRules().getOffset(java.time.Instant.now()).getTotalSeconds() / 3600.0;
                } catch (Exception bad) {
                    return r.fail(400, "unknown time zone");
                }
            }
            JsonObject o = ok();
            o.addProperty("timezone", String.valueOf(hours));
            return o;
        });
        // The chat intake: kundli ids, marital status, occupation, problem area, number; saved as the user's CHAT intake.
        s.on(AppConstants.BASE_URL + "getintakedetails", r -> {
            State.User u = user(st, r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            if (r.l("birthDetailId") <= 0) return r.fail(200, "Please select your birth details");
            synchronized (st) {
                JsonObject intake = new JsonObject();
                intake.addProperty("id", st.newId());
                intake.addProperty("userBirthDetailId", r.l("birthDetailId"));
                intake.addProperty("birthDetailId", r.l("birthDetailId"));
                intake.addProperty("partnerBirthDetailId", r.l("partnerBirthDetailId"));
                for (String f : new String[]{"maritialStatus", "occupation", "problemarea", "mobile", "countrycode", "status", "newCategory"})
                    intake.addProperty(f, r.p(f));
                st.intakes.put(u.id + ":CHAT", intake);
                return ok(data("id", intake.get("id").getAsLong()));
            }
        });
        // Places of the user's kundlis, newest first, one row each.
        s.on(AppConstants.BASE_URL + "getrecentlysearchedplaces", r -> {
            State.User u = user(st, r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonArray list = new JsonArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            synchronized (st) {
                for (int i = st.kundlis.size() - 1; i >= 0; i--) {
                    JsonObject k = st.kundlis.get(i);
                    if (k.get("userId").getAsLong() != u.id || !seen.add(k.get("place").getAsString())) continue;
                    JsonObject p = new JsonObject();
                    p.addProperty("city", k.get("place").getAsString());
                    p.add("lat", k.get("lat"));
                    p.add("lon", k.get("lon"));
                    p.add("tzone", k.get("tzone"));
                    list.add(p);
                }
            }
            return ok(list);
        });
    }

    /** Chat start (CHAT_JOIN_URL, and DUMMY_CHAT_URL in ChatRoutes). */
    static JsonObject join(State st, BackendServer.Req r) {
        State.User u = user(st, r, "userId");
        if (u == null) return r.fail(401, "not signed in");
        long intakeId = r.p("chatIntakeFormId").isEmpty() ? r.l("intakeFormNewId") : r.l("chatIntakeFormId");
        synchronized (st) {
            JsonObject intake = null;
            for (JsonObject i : st.intakes.values())
                if (i.has("id") && i.get("id").getAsLong() == intakeId) intake = i;
            if (intake == null) return r.fail(200, "Please fill the intake form first");
            JsonObject a = null;
            for (JsonObject x : st.astrologers)
                if (r.p("consultantId").isEmpty() ? x.get("status").getAsString().equals("ONLINE")
                        : x.get("id").getAsLong() == r.l("consultantId")) a = a == null ? x : a;
            if (a == null) return r.fail(200, "No astrologer is available right now");
            if (st.balance(u.id) < 5 * a.get("price").getAsDouble())
                return r.fail(200, "Minimum balance of 5 minutes is required to start the chat");
            State.Order o = new State.Order();
            o.id = st.newId();
            o.kind = "chat";
            o.userId = u.id;
            o.astrologerId = a.get("id").getAsLong();
            o.astrologerName = a.get("firstname").getAsString();
            o.status = "REQUESTED";
            o.data.addProperty("chatType", r.p("chatType", "NORMAL"));
            o.data.addProperty("pricePerMinute", a.get("price").getAsDouble());
            o.data.add("userChatIntake", intake.deepCopy());
            st.orders.add(o);
            return ok(data("id", o.id));
        }
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The session's user when the request carries its token; else the user named by param if signed in somewhere. */
    static State.User user(State st, BackendServer.Req r, String param) {
        if (r.user != null) return HomeRoutes.me(r, param);
        synchronized (st) {
            for (State.Session s : st.sessions.values())
                if (s.active && s.userId == r.l(param)) return st.users.get(s.userId);
        }
        return null;
    }
}
