package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The chat and call astrologer list: the list with the user's applied filters and sort, the filter
 * groups, the checks before a chat or call (balance, waitlist limit, next online time), the recharge
 * amounts of the low-balance sheet, and joining a VoIP call an astrologer accepted. Seed key
 * "chatList": maxWaitlistSize, filters (groups of items), nextOnlineInMin (astrologer id -> minutes),
 * voipCalls (orders of kind "voip").
 */
class ChatListRoutes {

    /** The app's status codes: 1 busy, 2 online, 3 offline. */
    static String code(JsonObject a) {
        switch (a.get("status").getAsString()) {
            case "BUSY": return "1";
            case "OFFLINE": return "3";
            default: return "2";
        }
    }

    static void register(BackendServer s) {
        State st = s.state;
        JsonObject seed = st.seed.has("chatList") ? st.seed.getAsJsonObject("chatList") : new JsonObject();
        if (seed.has("voipCalls")) for (JsonElement e : seed.getAsJsonArray("voipCalls")) {
            JsonObject c = e.getAsJsonObject();
            State.Order o = new State.Order();
            o.id = st.seen(c.get("id").getAsLong());
            o.kind = "voip";
            o.userId = c.get("userId").getAsLong();
            o.astrologerId = c.get("astrologerId").getAsLong();
            o.astrologerName = SearchRoutes.astrologer(st, o.astrologerId).get("firstname").getAsString();
            o.status = c.get("status").getAsString();
            o.data.addProperty("video", c.get("video").getAsBoolean());
            o.data.addProperty("token", "voip-" + o.id);
            st.orders.add(o);
        }

        // The list, page by page, narrowed by the user's applied filters (language, skill) and ordered by the request's
        // sortBy when set, else by the applied sort.
        s.on(AppConstants.BASE_URL + "fetchastrologers", r -> {
            JsonObject applied;
            List<JsonObject> list = new ArrayList<>();
            synchronized (st) {
                applied = st.listFilters.getOrDefault(r.l("userId"), new JsonObject());
                for (JsonObject a : st.astrologers) if (matches(seed, applied, a)) list.add(a);
            }
            long sort = r.l("sortBy") > 0 ? r.l("sortBy") : applied.has("1") ? Long.parseLong(applied.get("1").getAsString().split(",")[0]) : 1;
            list.sort(order(sort));
            int page = Integer.parseInt(r.p("page", "0")), size = Integer.parseInt(r.p("size", "10"));
            JsonArray content = new JsonArray();
            for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) {
                JsonObject a = list.get(i), o = new JsonObject();
                o.addProperty("id", a.get("id").getAsLong());
                o.addProperty("name", a.get("firstname").getAsString());
                o.addProperty("exp", a.get("experience").getAsInt() + " years");
                o.addProperty("skill", a.get("skill").getAsString());
                o.addProperty("picId", a.get("profilePic").getAsString());
                o.addProperty("price", a.get("price").getAsInt());
                o.addProperty("rating", a.get("avgRating").getAsDouble());
                o.addProperty("order", a.get("noOfRating").getAsInt());
                o.addProperty("status", code(a));
                o.addProperty("statusChat", code(a));
                o.addProperty("statusCall", code(a));
                o.addProperty("wt", StoryRoutes.waiting(st, a.get("id").getAsLong()) * 5);
                JsonArray languages = new JsonArray();
                for (String l : a.get("language").getAsString().split(",\\s*")) languages.add(data("language", l));
                o.add("languages", languages);
                content.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("totalPages", (list.size() + size - 1) / size);
            o.add("content", content);
            return o;
        });
        // The filter groups, with the user's applied choices marked.
        s.on(AppConstants.BASE_URL + "getfilters", r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            return ok(groups(seed, st.listFilters.get(u.id)));
        });
        s.on(AppConstants.BASE_URL + "applyfilter", r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject applied = new JsonObject();
            for (JsonElement e : r.json.getAsJsonArray("selections")) {
                JsonObject sel = e.getAsJsonObject();
                if (sel.get("ids").getAsString().isEmpty()) return r.fail(200, "Pick at least one option in each group");
                applied.add(sel.get("groupId").getAsString(), sel.get("ids"));
            }
            synchronized (st) {
                st.listFilters.put(u.id, applied);
            }
            return ok();
        });
        s.on(AppConstants.BASE_URL + "resetfilter", r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            synchronized (st) {
                st.listFilters.remove(u.id);
            }
            return ok(groups(seed, null));
        });
        // Recharge amounts for the low-balance sheet (the wallet's, with their extra percent).
        s.on(AppConstants.BASE_URL + "getaddmoneyoptions", r -> {
            if (me(r, "userId") == null) return r.fail(401, "not signed in");
            JsonArray out = new JsonArray();
            for (JsonElement e : st.wallet.getAsJsonArray("rechargeAmounts")) {
                JsonObject a = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("id", a.get("id").getAsLong());
                o.addProperty("amount", a.get("amount").getAsDouble());
                o.addProperty("discount", a.has("discount") ? a.get("discount").getAsInt() : 0);
                out.add(o);
            }
            return ok(out);
        });
        // Chat and call checks: five minutes of the astrologer's fee must be in the wallet.
        BackendServer.Route check = r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject a;
            double balance;
            synchronized (st) {
                a = SearchRoutes.astrologer(st, r.l("consultantId"));
                balance = st.balance(u.id);
            }
            double need = 5 * a.get("price").getAsDouble();
            if (balance < need) {
                JsonObject o = r.fail(200, "Minimum balance of 5 minutes (" + (int) need + ") is required");
                o.addProperty("flag", "LOW_BALANCE");
                o.addProperty("minimumRechargeBalance", (int) Math.ceil(need - balance));
                return o;
            }
            JsonObject d = data("googlePlaces", Boolean.TRUE.equals(u.flags.get("googlePlaces")));
            d.addProperty("atLocationApi", Boolean.TRUE.equals(u.flags.get("atLocationApi")));
            d.addProperty("isAutoDebit", Boolean.TRUE.equals(u.flags.get("autoDebit")));
            if (r.p("isCall").equals("true")) d.addProperty("callType", r.p("isVideoCall").equals("true") ? "VIDEO_CALL" : "NORMAL");
            return ok(d);
        };
        s.on(AppConstants.CAN_CHAT_URL, check);
        s.on(AppConstants.CHECK_CALL_URL, check);
        // Whether the user may join one more waitlist (CHECK_WAITLIST_URL and WAITLIST_ALLOWED_URL).
        s.on(AppConstants.CHECK_WAITLIST_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject d;
            synchronized (st) {
                d = data("allowed", SearchRoutes.mayJoin(st, u.id));
                // Asked for one astrologer (the waitlist launcher): how many wait for them.
                if (!r.p("consultantId").isEmpty()) d.addProperty("waitlistSize", StoryRoutes.waiting(st, r.l("consultantId")));
            }
            d.addProperty("maxWaitlistSize", SearchRoutes.maxWaitlist(st));
            return ok(d);
        });
        s.on(AppConstants.NEXT_ONLINE_TIME_URL, r -> {
            long id = r.l("consultantId");
            JsonObject d = new JsonObject();
            JsonObject next = seed.has("nextOnlineInMin") ? seed.getAsJsonObject("nextOnlineInMin") : new JsonObject();
            if (next.has("" + id)) {
                long at = System.currentTimeMillis() + next.get("" + id).getAsLong() * 60_000L;
                d.addProperty("nextOnlineTimeChat", at);
                d.addProperty("nextOnlineTimeCall", at);
            }
            synchronized (st) {
                d.addProperty("waitlistWaitTime", StoryRoutes.waiting(st, id) * 5);
            }
            return ok(d);
        });
        // Joining a VoIP call the astrologer accepted: it becomes IN_PROGRESS and gets a media token.
        s.on(AppConstants.BASE_URL + "acceptvoipcall", r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            synchronized (st) {
                State.Order o = st.order(r.l("callId"));
                if (o == null || o.userId != u.id || !o.kind.equals("voip")) return r.fail(200, "No such call");
                if (!o.status.equals("CONSULTANT_ACCEPTED")) return r.fail(200, "The call is " + o.status.toLowerCase());
                o.status = "IN_PROGRESS";
                o.data.addProperty("token", "voip-" + o.id + "-" + r.session.token.substring(0, 8));
                JsonObject out = ok();
                out.add("token", o.data.get("token"));
                out.addProperty("consultantName", o.astrologerName);
                out.addProperty("consultantPic", SearchRoutes.astrologer(st, o.astrologerId).get("profilePic").getAsString());
                out.addProperty("consultantId", o.astrologerId);
                return out;
            }
        });
        // The user's running VoIP call, to rejoin it.
        s.on(AppConstants.BASE_URL + "getvoiprejoinstatus", r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            synchronized (st) {
                List<State.Order> calls = st.orders(u.id, "voip");
                for (int i = calls.size() - 1; i >= 0; i--) {
                    State.Order o = calls.get(i);
                    if (!o.status.equals("IN_PROGRESS")) continue;
                    JsonObject d = data("id", o.id);
                    d.addProperty("name", o.astrologerName);
                    d.add("token", o.data.get("token"));
                    d.addProperty("pic", SearchRoutes.astrologer(st, o.astrologerId).get("profilePic").getAsString());
                    d.addProperty("consultantId", o.astrologerId);
                    return ok(d);
                }
            }
            return r.fail(200, "No call in progress");
        });
        // The user's connection (type and strength) when joining a call, kept on the call.
        s.on(AppConstants.BASE_URL + "sendnetworkdata", r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            synchronized (st) {
                State.Order o = st.order(r.l("toUserId"));
                if (o == null || o.userId != u.id) return r.fail(200, "No such call");
                o.data.addProperty("network", r.p("toName"));
                o.data.addProperty("networkStrength", r.p("image"));
            }
            return ok();
        });
    }

    static boolean matches(JsonObject seed, JsonObject applied, JsonObject a) {
        for (JsonElement g : seed.has("filters") ? seed.getAsJsonArray("filters") : new JsonArray()) {
            JsonObject group = g.getAsJsonObject();
            String gid = group.get("id").getAsString();
            if (!applied.has(gid)) continue;
            List<String> ids = Arrays.asList(applied.get(gid).getAsString().split(","));
            String field = a.get(group.get("field").getAsString()).getAsString();
            boolean any = false;
            for (JsonElement i : group.getAsJsonArray("items"))
                if (ids.contains(i.getAsJsonObject().get("id").getAsString()) && field.contains(i.getAsJsonObject().get("name").getAsString()))
                    any = true;
            if (!any) return false;
        }
        return true;
    }

    static Comparator<JsonObject> order(long sort) {
        Comparator<JsonObject> exp = Comparator.comparingInt(a -> a.get("experience").getAsInt()),
                orders = Comparator.comparingInt(a -> a.get("noOfRating").getAsInt()),
                price = Comparator.comparingDouble(a -> a.get("price").getAsDouble()),
                rating = Comparator.comparingDouble(a -> a.get("avgRating").getAsDouble());
        switch ((int) sort) {
            case 2: return exp.reversed();
            case 3: return exp;
            case 5: return orders;
            case 6: return price.reversed();
            case 7: return price;
            case 8: return rating.reversed();
            default: return orders.reversed(); // 1 popularity, 4 orders high to low
        }
    }

    static JsonArray groups(JsonObject seed, JsonObject applied) {
        JsonArray out = new JsonArray();
        for (JsonElement g : seed.has("filters") ? seed.getAsJsonArray("filters") : new JsonArray()) {
            JsonObject group = g.getAsJsonObject(), o = new JsonObject();
            o.add("id", group.get("id"));
            o.add("name", group.get("name"));
            JsonArray items = new JsonArray();
            String gid = group.get("id").getAsString();
            List<String> on = applied != null && applied.has(gid) ? Arrays.asList(applied.get(gid).getAsString().split(",")) : List.of();
            for (JsonElement i : group.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject().deepCopy();
                item.addProperty("isSelected", on.contains(item.get("id").getAsString()));
                items.add(item);
            }
            o.add("items", items);
            out.add(o);
        }
        return out;
    }
}
