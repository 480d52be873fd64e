package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

/**
 * Reports: the report types, a report request (made "created" by the intake form, "payed" once paid,
 * "answered" when an answer is held for it), its details, edits, reviews and second opinions.
 */
class ReportRoutes {

    static void register(BackendServer s) {
        State st = s.state;
        if (st.seed.has("reports"))
            for (JsonElement e : st.seed.getAsJsonArray("reports")) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                State.Order o = new State.Order();
                o.id = st.seen(q.remove("id").getAsLong());
                o.userId = q.remove("userId").getAsLong();
                o.astrologerId = q.remove("astrologerId").getAsLong();
                o.amount = q.remove("amount").getAsDouble();
                o.status = q.remove("status").getAsString();
                o.kind = "report";
                o.astrologerName = QuestionRoutes.firstname(st, o.astrologerId);
                q.entrySet().forEach(x -> o.data.add(x.getKey(), x.getValue()));
                o.data.addProperty("answerTime", o.time);
                st.orders.add(o);
            }

        // The report types, with the intake form's place-search flags.
        s.on(AppConstants.REPORT_LIST_URL, r -> {
            JsonObject out = ok(st.seed.getAsJsonArray("reportTypes"));
            st.seed.getAsJsonObject("reportFlags").entrySet().forEach(x -> out.add(x.getKey(), x.getValue()));
            return out;
        });
    }
}
