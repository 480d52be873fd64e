package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

/** Chat flow: push-id check, the intake draft, joining a chat (an order of kind "chat", reported by CHAT_STATUS_URL),
 *  the dummy chat window. The submitted chat intake is answered with the call intake (CallRoutes.saveIntake). */
class ChatRoutes {

    static void register(BackendServer s) {
        State st = s.state;
        // Whether the user's device has registered its push id (UPDATE_GCM_URL).
        s.on(AppConstants.GCM_STATUS_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            return ok(data("hasGcmId", !u.gcmId.isEmpty()));
        });
        // The form left by back: kept as the user's chat intake, so the next form opens with it.
        s.on(AppConstants.INTAKE_FORM_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject draft = CallRoutes.intakeFields(r);
            synchronized (st) {
                draft.addProperty("id", st.newId());
                st.intakes.put(u.id + ":CHAT", draft);
            }
            return ok(data("id", draft.get("id").getAsLong()));
        });
        // The chat form's consent sheet (Retrofit): as the call form's.
        s.on(AppConstants.BASE_URL + "saveintakepermissions", r -> CallRoutes.savePermissions(st, r));
        s.on(AppConstants.BASE_URL + "savedefaultintakepermissions", r -> CallRoutes.saveDefaultPermissions(st, r));
        s.on(AppConstants.CHAT_JOIN_URL, r -> join(st, r, false));
        // The dummy chat window of an order already placed: answers {success, data}.
        s.on(AppConstants.DUMMY_CHAT_URL, r -> {
            JsonObject o = join(st, r, true);
            o.addProperty("success", o.get("status").getAsString().equals("success"));
            return o;
        });
    }

    /** A chat with the astrologer (or, for a suggested chat, the first online one) carrying the intake; a paid chat
     *  needs five minutes of the astrologer's fee in the wallet; an open chat must be cancelled first (cancelLast). */
    static JsonObject join(State st, BackendServer.Req r, boolean dummy) {
        State.User u = me(r, "userId");
        if (u == null) return r.fail(401, "not signed in");
        synchronized (st) {
            JsonObject a = null, intake = null;
            for (JsonObject x : st.astrologers)
                if (r.p("consultantId").isEmpty() ? x.get("status").getAsString().equals("ONLINE")
                        : x.get("id").getAsLong() == r.l("consultantId")) {
                    a = x;
                    break;
                }
            if (a == null) return r.fail(200, "No astrologer is available right now");
            for (JsonObject i : st.intakes.values())
                if (i.get("id").getAsLong() == r.l("chatIntakeFormId")) intake = i;
            if (intake == null) return r.fail(200, "Please fill the intake form first");
            boolean free = Boolean.parseBoolean(r.p("isPo")) || Boolean.parseBoolean(r.p("isOfferV3"));
            if (!dummy && !free && st.balance(u.id) < 5 * a.get("price").getAsDouble())
                return r.fail(200, "Minimum balance of 5 minutes is required to start the chat");
            for (State.Order o : st.orders(u.id, "chat"))
                if (!HomeRoutes.CHAT_DONE.contains(o.status)) {
                    if (!Boolean.parseBoolean(r.p("cancelLast"))) return r.fail(200, "You already have a chat with " + o.astrologerName);
                    o.status = "CANCELLED";
                }
            State.Order o = new State.Order();
            o.id = st.newId();
            o.kind = "chat";
            o.userId = u.id;
            o.astrologerId = a.get("id").getAsLong();
            o.astrologerName = a.get("firstname").getAsString();
            o.status = "REQUESTED";
            o.data.addProperty("chatType", r.p("chatType", "NORMAL"));
            o.data.addProperty("pricePerMinute", free ? 0 : a.get("price").getAsDouble());
            o.data.addProperty("dummy", dummy);
            o.data.add("userChatIntake", intake.deepCopy());
            st.orders.add(o);
            JsonObject ok = ok(data("id", o.id));
            ok.addProperty("reason", "Chat requested with " + o.astrologerName);
            return ok;
        }
    }
}
