package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Astrologer search (the typed text against each astrologer's name and skills) and the chat
 * waitlist token: its status, leaving it, and starting the chat an astrologer accepted.
 * Question prices come from the seed's "questionAstrologers", report prices from its
 * "reportAstrologers"; waitlist tokens from its "waitlist".
 */
class SearchRoutes {

    static void register(BackendServer s) {
        State st = s.state;
        JsonObject questionPriced = seedObject(st, "questionAstrologers"), reportPriced = seedObject(st, "reportAstrologers");
        if (st.seed.has("waitlist"))
            for (JsonElement e : st.seed.getAsJsonArray("waitlist")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                st.seen(t.get("id").getAsLong());
                t.addProperty("consultantName", astrologer(st, t.get("consultantId").getAsLong()).get("firstname").getAsString());
                st.waitlist.add(t);
            }

        // Question and report searches (also for a second opinion, which leaves out the astrologer
        // of the first answer): data[] in the consultant vocabulary.
        s.on(AppConstants.SEARCH_CONSULTANTS_URL, r -> {
            long firstAstrologer = -1;
            JsonArray data = new JsonArray();
            synchronized (st) {
                if (r.p("secondOpinion").equals("true")) {
                    State.Order first = st.order(r.l("questionOrReportId"));
                    if (first != null) firstAstrologer = first.astrologerId;
                }
                for (JsonObject a : matching(st, r.p("searchQuery"))) {
                    long id = a.get("id").getAsLong();
                    if (id == firstAstrologer) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id);
                    o.add("firstname", a.get("firstname"));
                    o.addProperty("consultantExp", a.get("experience").getAsInt() + " years");
                    o.add("skill", a.get("skill"));
                    o.add("language", a.get("language"));
                    o.add("profile_pic", a.get("profilePic"));
                    o.add("avgRating", a.get("avgRating"));
                    JsonObject q = questionPriced.getAsJsonObject(String.valueOf(id)), p = reportPriced.getAsJsonObject(String.valueOf(id));
                    o.addProperty("visibleForQuestion", q != null);
                    o.addProperty("visibleForReport", p != null);
                    if (q != null) q.entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
                    if (p != null) p.entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
                    JsonObject count = data("totalQuestion", orders(st, id, "question"));
                    count.addProperty("totalReport", orders(st, id, "report"));
                    o.add("countView", count);
                    data.add(o);
                }
            }
            return ok(data);
        });

        // Both Retrofit searchAstrologers: chat search (apiKey: content[] in the chat vocabulary,
        // status ONLINE/BUSY/OFFLINE) and report search (appId: astrologers who write reports, at their
        // report price, status "2" when online); a page of
        // size results with totalPages.
        s.on(AppConstants.BASE_URL + "searchastrologers", r -> {
            boolean chat = !r.p("apiKey").isEmpty();
            int page = Math.max(0, (int) r.l("page")), size = (int) r.l("size");
            if (size <= 0) size = 15;
            JsonArray content = new JsonArray();
            List<JsonObject> all;
            synchronized (st) {
                all = matching(st, r.p("query"));
                if (!chat) all.removeIf(a -> !reportPriced.has(a.get("id").getAsString()));
                State.User u = me(r, "userId");
                List<JsonObject> mine = u == null ? List.of() : active(st, u.id);
                for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
                    JsonObject a = all.get(i), o = new JsonObject();
                    long id = a.get("id").getAsLong();
                    o.addProperty("id", id);
                    o.add("skill", a.get("skill"));
                    o.add("price", chat ? a.get("price") : reportPriced.getAsJsonObject(String.valueOf(id)).get("reportPrice"));
                    if (chat) {
                        o.add("firstname", a.get("firstname"));
                        o.addProperty("experience", a.get("experience").getAsInt() + " years");
                        o.add("language", a.get("language"));
                        o.add("profilePic", a.get("profilePic"));
                        o.add("avgRating", a.get("avgRating"));
                        o.add("noOfRating", a.get("noOfRating"));
                        o.add("status", a.get("status"));
                        int waiting = 0;
                        for (JsonObject t : st.waitlist)
                            if (t.get("consultantId").getAsLong() == id && !DONE.contains(t.get("tokenStatus").getAsString())) waiting++;
                        o.addProperty("waitlistSize", waiting);
                        o.addProperty("isWaitListJoined", mine.stream().anyMatch(t -> t.get("consultantId").getAsLong() == id));
                    } else {
                        o.add("name", a.get("firstname"));
                        o.addProperty("exp", a.get("experience").getAsInt() + " years");
                        JsonArray languages = new JsonArray();
                        for (String l : a.get("language").getAsString().split(",\\s*")) languages.add(data("language", l));
                        o.add("languages", languages);
                        o.add("picId", a.get("profilePic"));
                        o.add("rating", a.get("avgRating"));
                        o.addProperty("order", orders(st, id, "report"));
                        o.addProperty("status", a.get("status").getAsString().equals("ONLINE") ? "2" : "1");
                    }
                    content.add(o);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("totalPages", (all.size() + size - 1) / size);
            out.add("content", content);
            return out;
        });

        // The lists' waitlist banner: allowed while the user holds no running token, else the oldest one as token.
        s.on(AppConstants.WAITLIST_STATUS_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            synchronized (st) {
                List<JsonObject> tokens = active(st, u.id);
                JsonObject d = data("allowed", tokens.isEmpty());
                if (!tokens.isEmpty()) d.add("token", tokens.get(0).deepCopy());
                return ok(d);
            }
        });

        s.on(AppConstants.LEAVE_WAITLIST_URL, r -> {
            if (r.user == null) return r.fail(200, "Please login again");
            synchronized (st) {
                JsonObject t = token(st, r.user.id, "id", r.l("tokenId"));
                if (t == null) return r.fail(200, "No such waitlist token");
                t.addProperty("tokenStatus", "LEFT");
                return ok();
            }
        });

        // The user takes the chat the astrologer accepted (a waitlist token's, or a chat order's as the accept push
        // finds it): it is in progress from now on.
        s.on(AppConstants.START_CHAT_URL, r -> {
            if (r.user == null) return r.fail(200, "Please login again");
            synchronized (st) {
                JsonObject t = token(st, r.user.id, "chatOrderId", r.l("chatOrderId"));
                State.Order o = st.order(r.l("chatOrderId"));
                if (t == null && o != null && o.userId == r.user.id && o.kind.equals("chat") && o.status.equals("ACCEPTED_BY_CONSULTANT")) {
                    o.status = "INPROGRESS";
                    return ok();
                }
                if (t == null || !t.get("chatStatus").getAsString().equals("ACCEPTED_BY_CONSULTANT"))
                    return r.fail(200, "This chat was not accepted by the astrologer");
                t.addProperty("chatStatus", "INPROGRESS");
                return ok();
            }
        });
    }

    /** Token states after which the token no longer holds a place. */
    static final java.util.Set<String> DONE = java.util.Set.of("LEFT", "COMPLETED", "CANCELLED", "EXPIRED");

    /** The one waitlist rule: a user may hold up to the list's maxWaitlistSize running tokens ("waitlists at a time"). */
    static boolean mayJoin(State st, long userId) {
        return active(st, userId).size() < maxWaitlist(st);
    }

    static int maxWaitlist(State st) {
        JsonObject list = seedObject(st, "chatList");
        return list.has("maxWaitlistSize") ? list.get("maxWaitlistSize").getAsInt() : 3;
    }

    /** The user's running tokens, oldest first. */
    static List<JsonObject> active(State st, long userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.waitlist)
            if (t.get("userId").getAsLong() == userId && !DONE.contains(t.get("tokenStatus").getAsString())) out.add(t);
        return out;
    }

    static JsonObject token(State st, long userId, String key, long value) {
        for (JsonObject t : active(st, userId))
            if (t.has(key) && t.get(key).getAsLong() == value) return t;
        return null;
    }

    /** Astrologers whose name or skills hold the text (case ignored); all of them for blank text. */
    static List<JsonObject> matching(State st, String text) {
        String q = text.trim().toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.astrologers)
            if (a.get("firstname").getAsString().toLowerCase().contains(q) || a.get("skill").getAsString().toLowerCase().contains(q))
                out.add(a);
        return out;
    }

    static JsonObject astrologer(State st, long id) {
        for (JsonObject a : st.astrologers) if (a.get("id").getAsLong() == id) return a;
        throw new IllegalArgumentException("no astrologer " + id);
    }

    static int orders(State st, long astrologerId, String kind) {
        int n = 0;
        for (State.Order o : st.orders) if (o.kind.equals(kind) && o.astrologerId == astrologerId) n++;
        return n;
    }

    static JsonObject seedObject(State st, String key) {
        return st.seed.has(key) ? st.seed.getAsJsonObject(key) : new JsonObject();
    }
}
