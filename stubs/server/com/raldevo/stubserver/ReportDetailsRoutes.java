package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.util.Arrays;
import java.util.List;

/**
 * The newer report details screen: the user's languages, waitlist tokens, the astrologer's live status, the
 * review's reply, delete and name visibility, the free call or chat follow-up (a waitlist token), share, second opinion.
 */
class ReportDetailsRoutes {

    static void register(BackendServer s) {
        State st = s.state;

        // The user's answer languages (all of them until the user saves a choice); POST languageIds=1,2 saves one.
        s.on(AppConstants.USER_LANGUAGES_URL, r -> {
            State.User u = HomeRoutes.me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            synchronized (st) {
                if (r.method.equals("POST")) st.userLanguages.put(u.id, Arrays.asList(r.p("languageIds").split(",")));
                List<String> mine = st.userLanguages.get(u.id);
                JsonArray list = new JsonArray();
                for (JsonElement l : st.seed.getAsJsonArray("languages"))
                    if (mine == null || mine.contains(l.getAsJsonObject().get("languageId").getAsString())) list.add(l);
                return ok(list);
            }
        });

        // The user's running tokens; allowed: may join another (SearchRoutes.mayJoin). A POST with consultantId and
        // tokenType (the waitlist page) first joins that astrologer's waitlist, when allowed and not already in it.
        s.on(AppConstants.WAITLIST_URL, r -> {
            State.User u = HomeRoutes.me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            JsonArray tokens = new JsonArray();
            JsonObject d;
            synchronized (st) {
                if (r.method.equals("POST")) {
                    long id = r.l("consultantId");
                    if (QuestionRoutes.firstname(st, id).isEmpty()) return r.fail(200, "No such astrologer");
                    String refused = join(st, u.id, id, r.p("tokenType"), null);
                    if (refused != null) return r.fail(200, refused);
                }
                for (JsonObject t : SearchRoutes.active(st, u.id)) {
                    JsonObject x = t.deepCopy();
                    x.addProperty("consultantName", QuestionRoutes.firstname(st, t.get("consultantId").getAsLong()));
                    int secs = t.has("timeRemainingEstimate") ? t.get("timeRemainingEstimate").getAsInt() : 0;
                    x.addProperty("wtInSecs", secs);
                    x.addProperty("wt", Math.max(1, secs / 60) + " min");
                    tokens.add(x);
                }
                d = data("allowed", SearchRoutes.mayJoin(st, u.id));
            }
            d.add("tokens", tokens);
            return ok(d);
        });

        // Chat and call status as the app's codes (1 busy, 2 online, 3 offline); wt: the wait of the astrologer's queue.
        s.on(AppConstants.ASTROLOGER_STATUS_URL, r -> {
            synchronized (st) {
                for (JsonObject a : st.astrologers)
                    if (a.get("id").getAsLong() == r.l("consultantId")) {
                        String status = a.get("status").getAsString();
                        String code = status.equals("BUSY") ? "1" : status.equals("ONLINE") ? "2" : "3";
                        JsonObject d = data("chatStatus", code);
                        d.addProperty("callStatus", code);
                        d.addProperty("wt", StoryRoutes.waiting(st, a.get("id").getAsLong()) * 300);
                        return ok(d);
                    }
            }
            return r.fail(200, "No such astrologer");
        });

        // The free call (CALL_SERVICE_ID) or chat follow-up of an answered report, once: a waitlist token for its astrologer,
        // joined under the rule of WAITLIST_URL.
        s.on(AppConstants.REPORT_FEEDBACK_URL, r -> {
            synchronized (st) {
                State.Order o = mine(st, r, r.l("reportId"));
                if (o == null) return r.fail(200, "No such report");
                if (!o.status.equals("answered")) return r.fail(200, "Your report is not answered yet");
                if (o.data.has("isFeedbackCallChatGiven")) return r.fail(200, "You have already taken your free session");
                boolean call = r.l("serviceId") == AppConstants.CALL_SERVICE_ID;
                if (!call && r.l("serviceId") != AppConstants.CHAT_SERVICE_ID) return r.fail(200, "Unknown service");
                String refused = join(st, o.userId, o.astrologerId, call ? "call" : "chat", o.id);
                if (refused != null) return r.fail(200, refused);
                o.data.addProperty("isFeedbackCallChatGiven", true);
            }
            return ok();
        });

        s.on(AppConstants.REVIEW_REPLY_URL, r -> {
            synchronized (st) {
                State.Order o = mine(st, r, r.l("orderId"));
                if (o == null || !o.data.has("rating")) return r.fail(200, "No review for this order");
                JsonObject d = data("consultantName", o.astrologerName);
                if (o.data.has("consultantReply")) {
                    d.add("consultantReply", o.data.get("consultantReply"));
                    d.addProperty("updationtime", o.data.has("replyTime") ? o.data.get("replyTime").getAsLong() : o.time);
                }
                return ok(d);
            }
        });

        s.on(AppConstants.DELETE_REVIEW_URL, r -> {
            synchronized (st) {
                State.Order o = mine(st, r, r.l("orderId"));
                if (o == null || !o.data.has("rating") || o.data.get("rating").getAsInt() == 0) return r.fail(200, "No review to delete");
                for (String k : new String[]{"rating", "reviewPublic", "consultantReply", "replyTime"}) o.data.remove(k);
            }
            return ok();
        });

        // Whether the user's name shows with their reviews (1) or "Anonymous" (0).
        s.on(AppConstants.NAME_VISIBILITY_URL, r -> {
            State.User u = HomeRoutes.me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            synchronized (st) {
                u.flags.put("nameVisible", r.p("nameVisible").equals("1"));
                for (JsonObject x : st.reviews)
                    if (x.get("userId").getAsLong() == u.id) x.addProperty("nameVisible", r.p("nameVisible").equals("1"));
            }
            return ok();
        });

        s.on(AppConstants.SHARE_ASSIGN_URL, r -> {
            synchronized (st) {
                State.Order o = mine(st, r, r.l("orderId"));
                if (o == null) return r.fail(200, "No such report");
                o.data.addProperty("shares", (o.data.has("shares") ? o.data.get("shares").getAsInt() : 0) + 1);
            }
            return ok();
        });

        // A second-opinion request of an answered report: a new unpaid report with its details, no astrologer yet.
        s.on(AppConstants.SECOND_OPINION_URL, r -> {
            synchronized (st) {
                State.Order first = mine(st, r, r.l("reportId"));
                if (first == null) return r.fail(200, "No such report");
                if (!first.status.equals("answered")) return r.fail(200, "Your report is not answered yet");
                State.Order o = new State.Order();
                o.id = st.newId();
                o.userId = first.userId;
                o.kind = "report";
                o.status = "created";
                o.amount = first.amount;
                for (String k : ReportRoutes.FORM) if (first.data.has(k)) o.data.add(k, first.data.get(k));
                o.data.addProperty("secondOpinionOf", first.id);
                st.orders.add(o);
                return ok(data("id", o.id));
            }
        });
    }

    /**
     * Joins an astrologer's waitlist under the one rule: the reason it is refused (the user holds as many running tokens as
     * allowed, SearchRoutes.mayJoin, or already one with this astrologer), or null with the token added.
     */
    static String join(State st, long userId, long consultantId, String tokenType, Long reportId) {
        if (!SearchRoutes.mayJoin(st, userId)) return "You can join only " + SearchRoutes.maxWaitlist(st) + " waitlists at a time";
        if (SearchRoutes.token(st, userId, "consultantId", consultantId) != null) return "You are already in this waitlist";
        JsonObject t = data("id", st.newId());
        t.addProperty("userId", userId);
        t.addProperty("consultantId", consultantId);
        t.addProperty("consultantName", SearchRoutes.astrologer(st, consultantId).get("firstname").getAsString());
        if (reportId != null) t.addProperty("reportId", reportId);
        t.addProperty("tokenType", tokenType);
        t.addProperty("tokenStatus", "WAITING");
        t.addProperty("chatStatus", "ask");
        t.addProperty("timeRemainingEstimate", (StoryRoutes.waiting(st, consultantId) + 1) * 300);
        t.addProperty("durationEstimate", 300);
        st.waitlist.add(t);
        return null;
    }

    /** The signed-in user's report of that id, or null. */
    static State.Order mine(State st, BackendServer.Req r, long id) {
        State.Order o = st.order(id);
        return r.user != null && o != null && o.kind.equals("report") && o.userId == r.user.id ? o : null;
    }
}
