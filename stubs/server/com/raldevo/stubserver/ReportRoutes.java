package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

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

        // Astrologers for a second opinion on a report (Retrofit searchAstrologerList): those who write
        // reports and match the query, less the first report's astrologer; a page of size with totalPages.
        s.on(AppConstants.BASE_URL + "searchastrologerlist", r -> {
            int page = Math.max(0, (int) r.l("page")), size = (int) r.l("size");
            if (size <= 0) size = 15;
            JsonObject priced = SearchRoutes.seedObject(st, "reportAstrologers");
            List<JsonObject> all = new ArrayList<>();
            JsonArray content = new JsonArray();
            synchronized (st) {
                State.Order first = st.order(r.l("oldReportId"));
                for (JsonObject a : SearchRoutes.matching(st, r.p("query")))
                    if (priced.has(a.get("id").getAsString()) && (first == null || first.astrologerId != a.get("id").getAsLong())) all.add(a);
                for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
                    JsonObject a = all.get(i), o = new JsonObject();
                    o.add("id", a.get("id"));
                    o.add("name", a.get("firstname"));
                    o.addProperty("exp", a.get("experience").getAsInt() + " years");
                    o.add("skill", a.get("skill"));
                    JsonArray languages = new JsonArray();
                    for (String l : a.get("language").getAsString().split(",\\s*")) languages.add(data("language", l));
                    o.add("languages", languages);
                    o.add("picId", a.get("profilePic"));
                    o.add("price", priced.getAsJsonObject(a.get("id").getAsString()).get("reportPrice"));
                    o.add("rating", a.get("avgRating"));
                    o.addProperty("order", SearchRoutes.orders(st, a.get("id").getAsLong(), "report"));
                    o.addProperty("status", a.get("status").getAsString().equals("ONLINE") ? "2" : "1");
                    content.add(o);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("totalPages", (all.size() + size - 1) / size);
            out.add("content", content);
            return out;
        });
    }
}
