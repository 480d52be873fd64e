package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;

import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.util.List;
import java.util.Set;

/** Home screen and sign-in: app settings, offers, chat status, balance, session check, registration. */
class HomeRoutes {

    /** Chat order states after which the user has no running chat. */
    static final Set<String> CHAT_DONE = Set.of("COMPLETED", "CANCELLED", "REJECTED", "FAILED", "EXPIRED");

    static void register(BackendServer s) {
        State st = s.state;
        s.on(AppConstants.GST_STATUS_URL, r -> ok(data("hasGst", st.app.get("hasGst").getAsBoolean())));
        // The app's switches, stored by the start under these names (seed "app.settings").
        s.on(AppConstants.APP_SETTINGS_URL, r -> ok(st.app.getAsJsonObject("settings").deepCopy()));
        s.on(AppConstants.WELCOME_MESSAGE_URL, r -> ok(data("welcomeMsg", st.app.get("welcomeMsg").getAsString())));
        s.on(AppConstants.APP_VERSION_URL, r -> {
            JsonObject d = data("version", st.app.get("version").getAsInt());
            d.addProperty("isMandatory", st.app.get("isMandatory").getAsBoolean());
            return ok(d);
        });
        // Home asks without offerType (data.hasOffer, data.text); other screens name the offer
        // type and read its fees at the top level.
        s.on(AppConstants.OFFER_URL, r -> {
            JsonObject offer = st.offers.get(r.p("offerType", "HOME"));
            if (offer == null) return r.fail(404, "no such offer");
            if (!r.p("offerType").isEmpty()) {
                JsonObject o = offer.deepCopy();
                o.addProperty("status", "success");
                return o;
            }
            String text = offer.has("text") ? offer.get("text").getAsString() : "";
            JsonObject d = data("hasOffer", !text.isEmpty());
            d.addProperty("text", text);
            return ok(d);
        });
        s.on(AppConstants.CHAT_STATUS_URL, r -> {
            State.Order order = null;
            synchronized (st) {
                if (!r.p("orderId").isEmpty()) {
                    order = st.order(r.l("orderId"));
                    if (order == null || !order.kind.equals("chat")) return r.fail(404, "no such chat order");
                } else {
                    State.User u = me(r, "userId");
                    if (u == null) return r.fail(401, "not signed in");
                    List<State.Order> chats = st.orders(u.id, "chat");
                    for (int i = chats.size() - 1; i >= 0 && order == null; i--)
                        if (!CHAT_DONE.contains(chats.get(i).status)) order = chats.get(i);
                }
            }
            JsonObject d = data("hasOrder", order != null);
            if (order != null) {
                d.addProperty("orderId", order.id);
                d.addProperty("chatStatus", order.status);
                d.addProperty("consultantId", order.astrologerId);
                d.addProperty("consultantName", order.astrologerName);
            }
            return ok(d);
        });
        s.on(AppConstants.WALLET_BALANCE_URL, r -> {
            // WALLET_URL?username=<email> (credits screen) reads the wallet as credits.
            if (!r.p("username").isEmpty()) return WalletRoutes.credits(st, r);
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject o = ok();
            o.addProperty("amount", st.balance(u.id));
            return o;
        });
        // The app logs out when this answers "success": that means the session has ended.
        s.on(AppConstants.LOGOUT_CHECK_URL, r -> {
            // Without a token (the Kotlin intake sends none) the user's own sessions decide.
            boolean live = r.header("Authorization").isEmpty() ? IntakeRoutes.user(st, r, "userId") != null
                    : r.user != null && r.user.id == r.l("userId");
            JsonObject o = live ? r.fail(200, "session is active") : ok();
            if (!live) o.addProperty("reason", "session has ended");
            return o;
        });
        // Google sign-in: finds or creates the user by email and opens a fresh session.
        s.on(AppConstants.REGISTER_URL, r -> {
            String email = r.p("email").trim();
            if (email.isEmpty() && !r.p("mobile").isEmpty()) return LoginRoutes.phoneLogin(st, r);
            if (email.isEmpty()) return r.fail(400, "email is required");
            State.User u;
            State.Session session;
            synchronized (st) {
                u = st.userByEmail(email);
                if (u == null) {
                    u = new State.User();
                    u.id = st.newId();
                    u.email = email;
                    st.users.put(u.id, u);
                }
                if (u.name.isEmpty()) u.name = r.p("name");
                if (!r.p("profile_pic").isEmpty()) u.pic = r.p("profile_pic");
                if (!r.p("gcmId").isEmpty()) u.gcmId = r.p("gcmId");
                u.timeZone = r.p("timeZone", u.timeZone);
                session = st.openSession(u.id);
            }
            JsonObject d = data("id", u.id);
            d.addProperty("name", u.name);
            d.addProperty("email", u.email);
            d.addProperty("creationTime", u.creationTime);
            d.addProperty("authToken", session.token);
            d.addProperty("mobile", u.mobile);
            d.addProperty("countryCode", u.countryCode);
            if (!u.pic.isEmpty()) d.addProperty("profile_pic", u.pic);
            JsonObject o = ok(d);
            o.addProperty("isToTakeVerifiedNo", u.mobile.isEmpty());
            return o;
        });
        s.on(AppConstants.UPDATE_GCM_URL, r -> {
            State.User u = me(r, "user_id");
            if (u == null) return r.fail(401, "not signed in");
            synchronized (st) {
                u.gcmId = r.p("gcm_id");
            }
            return ok();
        });
    }

    /** The session's user, if the request names no other user under param. */
    static State.User me(BackendServer.Req r, String param) {
        return r.user != null && (r.p(param).isEmpty() || r.l(param) == r.user.id) ? r.user : null;
    }

    static JsonObject data(String key, Object value) {
        JsonObject d = new JsonObject();
        d.add(key, BackendServer.GSON.toJsonTree(value));
        return d;
    }
}
