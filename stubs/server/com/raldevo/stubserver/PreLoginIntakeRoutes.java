package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

/**
 * The free-chat intake (IntakePOWithoutLogin): its language list, its problem-area questions (seed
 * "intakeQuestions", by marital status) and its call-flavoured submit (DEFAULT_INTAKE_URL).
 */
class PreLoginIntakeRoutes {

    static void register(BackendServer s) {
        State st = s.state;
        // The seed's languages; none is preselected.
        s.on(AppConstants.LANGUAGE_LIST_URL, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement l : st.seed.getAsJsonArray("languages")) {
                JsonObject o = new JsonObject();
                o.add("id", l.getAsJsonObject().get("languageId"));
                o.add("name", l.getAsJsonObject().get("language"));
                o.addProperty("isSelected", false);
                list.add(o);
            }
            return ok(list);
        });
        // Questions for everyone ("ANY") and for the marital status asked for.
        s.on(AppConstants.INTAKE_QUESTIONS_URL, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement q : st.seed.getAsJsonArray("intakeQuestions")) {
                String m = q.getAsJsonObject().get("maritalStatus").getAsString();
                if (m.equals("ANY") || m.equalsIgnoreCase(r.p("maritialStatus"))) list.add(q);
            }
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.add("data", list);
            return o;
        });
        // The submitted form becomes the signed-in user's CALLING intake; without a session it is refused.
        s.on(AppConstants.DEFAULT_INTAKE_URL, r -> {
            State.User u = IntakeRoutes.user(st, r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            if (r.p("name").trim().isEmpty()) return r.fail(200, "Name is required");
            JsonObject intake = new JsonObject();
            for (String k : new String[]{"name", "lastName", "gender", "dob", "placeOfBirth", "address", "timezoneid",
                    "maritialStatus", "problemarea", "consultationQuestionId", "newCategory"})
                intake.addProperty(k, r.p(k));
            intake.addProperty("lat", Double.parseDouble(r.p("lat", "0")));
            intake.addProperty("lon", Double.parseDouble(r.p("lon", "0")));
            synchronized (st) {
                long id = st.newId();
                intake.addProperty("id", id);
                st.intakes.put(u.id + ":CALLING", intake);
                return ok(data("id", id));
            }
        });
    }
}
