package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

/** Chat intake form: the draft left by back, the consent sheet, the dummy chat window. The submitted chat intake is
 *  answered with the call intake (CallRoutes.saveIntake); the push-id check and chat start are in IntakeRoutes. */
class ChatRoutes {

    static void register(BackendServer s) {
        State st = s.state;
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
        // The dummy chat window of an order already placed: a chat as CHAT_JOIN_URL starts it, answered as {success, data}.
        s.on(AppConstants.DUMMY_CHAT_URL, r -> {
            JsonObject o = IntakeRoutes.join(st, r);
            boolean success = o.get("status").getAsString().equals("success");
            o.addProperty("success", success);
            if (success) st.order(o.getAsJsonObject("data").get("id").getAsLong()).data.addProperty("dummy", true);
            return o;
        });
    }
}
