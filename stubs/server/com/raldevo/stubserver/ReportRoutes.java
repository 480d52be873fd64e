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
        QuestionRoutes.seedOrders(st, "reports", "report");

        // The report types, with the intake form's place-search flags.
        s.on(AppConstants.REPORT_LIST_URL, r -> {
            JsonObject out = ok(st.seed.getAsJsonArray("reportTypes"));
            st.seed.getAsJsonObject("reportFlags").entrySet().forEach(x -> out.add(x.getKey(), x.getValue()));
            return out;
        });

        // A report request of the intake form: made unpaid for the astrologer picked (consultantId) at
        // the form's reportPrice. Either way the form is kept as the user's REPORT intake (the next form
        // prefills from it, USER_DETAILS_URL); the form's back press sends it without languageIds: no
        // request made.
        s.on(AppConstants.REPORT_REQUEST_URL, r -> {
            State.User u = HomeRoutes.me(r, "userId");
            if (u == null) return r.fail(200, "Please login to order a report");
            JsonObject intake = data("userId", u.id);
            for (String k : FORM)
                if (k.matches("(partner)?L(at|on)|lat|lon")) {
                    if (!r.p(k).isEmpty()) intake.addProperty(k, Double.parseDouble(r.p(k)));
                } else intake.addProperty(k, r.p(k));
            synchronized (st) {
                intake.addProperty("id", st.newId());
                st.intakes.put(u.id + ":REPORT", intake);
            }
            if (!r.params.containsKey("languageIds")) return ok();
            if (r.p("name").trim().isEmpty() || r.p("dob").replace(",", "").trim().isEmpty())
                return r.fail(200, "Please enter your name and date of birth");
            State.Order o = new State.Order();
            synchronized (st) {
                o.id = st.newId();
                o.userId = u.id;
                o.kind = "report";
                o.status = "created";
                o.amount = Double.parseDouble(r.p("reportPrice", "0"));
                o.astrologerId = r.l("consultantId");
                o.astrologerName = QuestionRoutes.firstname(st, o.astrologerId);
                for (String k : FORM) o.data.addProperty(k, r.p(k));
                o.data.addProperty("languageIds", r.l("languageIds"));
                st.orders.add(o);
            }
            return ok(data("id", o.id));
        });

        // The answer languages of an astrologer (its seed "language" names); with no astrologer, all.
        s.on(AppConstants.CONSULTANT_LANGUAGES_URL, r -> {
            String names = null;
            synchronized (st) {
                for (JsonObject a : st.astrologers)
                    if (a.get("id").getAsLong() == r.l("consultantId")) names = "," + a.get("language").getAsString().replace(" ", "") + ",";
            }
            if (names == null && r.l("consultantId") != -1) return r.fail(200, "No such astrologer");
            JsonArray out = new JsonArray();
            for (JsonElement l : st.seed.getAsJsonArray("languages"))
                if (names == null || names.contains("," + l.getAsJsonObject().get("language").getAsString() + ",")) out.add(l);
            return ok(out);
        });

        // The details of a report request of the user's (Retrofit getReportDetails, REPORT_DETAILS_URL).
        BackendServer.Route details = r -> {
            if (r.user == null) return r.fail(200, "Please login again");
            synchronized (st) {
                State.Order o = st.order(r.l("reportId"));
                if (o == null || !o.kind.equals("report") || o.userId != r.user.id) return r.fail(200, "No such report");
                return ok(details(st, o));
            }
        };
        s.on(AppConstants.BASE_URL + "getreportdetails", details);
        s.on(AppConstants.REPORT_DETAILS_URL, details);

        // Birth and partner details of a report request, until it is answered.
        s.on(AppConstants.UPDATE_REPORT_URL, r -> {
            if (r.user == null) return r.fail(200, "Please login again");
            synchronized (st) {
                State.Order o = st.order(r.l("id"));
                if (o == null || !o.kind.equals("report") || o.userId != r.user.id) return r.fail(200, "No such report");
                if (o.data.has("answer")) return r.fail(200, "An answered report can't be changed");
                if (r.p("name").trim().isEmpty()) return r.fail(200, "Please enter your name");
                for (String k : FORM) if (r.params.containsKey(k) && !k.equals("email")) o.data.addProperty(k, r.p(k));
            }
            return ok();
        });

        // A paid second opinion: a new order of the same kind for the astrologer picked (consultantId),
        // with the first order's details; the wallet pays walletAmount, a gateway the rest of amountTobePaid (which holds both).
        s.on(AppConstants.QUESTION_ORDER_URL, r -> secondOpinion(st, r, "question", "questionId"));
        s.on(AppConstants.REPORT_PAYMENT_URL, r -> secondOpinion(st, r, "report", "reportId"));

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

    /** The intake form's fields kept with a report request (and changed by UPDATE_REPORT_URL). */
    static final String[] FORM = {"name", "lastName", "mobile", "countrycode", "email", "dob", "gender", "placeOfBirth", "address",
            "lat", "lon", "timezoneid", "userReport", "comment", "problemarea", "maritialStatus", "occupation", "partnername",
            "partnerdob", "partnertimeofbirth", "partnerplaceofbirth", "partnerAddress", "partnerLat", "partnerLon"};

    /** A report request in the keys both details screens and the edit screen read. */
    static JsonObject details(State st, State.Order o) {
        JsonObject d = o.data.deepCopy();
        for (String k : new String[]{"answer", "answerTime", "walletAmount", "paid", "gst", "discount"}) d.remove(k);
        d.addProperty("id", o.id);
        d.addProperty("userId", o.userId);
        d.addProperty("creationtime", o.time);
        d.addProperty("consultantId", o.astrologerId);
        d.addProperty("consultantName", o.astrologerName);
        d.addProperty("reportPrice", o.amount);
        d.addProperty("reportStatus", o.status.equals("answered") ? "ANSWERED" : "CREATED");
        d.addProperty("isUpdatable", !o.data.has("answer"));
        d.addProperty("isReviewActive", o.data.has("answer"));
        if (!d.has("rating")) d.addProperty("rating", 0);
        if (!d.has("languageIds")) d.addProperty("languageIds", 1);
        for (JsonElement l : st.seed.getAsJsonArray("languages"))
            if (l.getAsJsonObject().get("languageId").getAsLong() == d.get("languageIds").getAsLong())
                d.add("languages", l.getAsJsonObject().get("language"));
        for (JsonObject a : st.astrologers)
            if (a.get("id").getAsLong() == o.astrologerId) {
                JsonObject c = data("status", a.get("status").getAsString().equals("ONLINE") ? "2" : "1");
                JsonObject priced = SearchRoutes.seedObject(st, "reportAstrologers").getAsJsonObject(a.get("id").getAsString());
                if (priced != null) c.add("price", priced.get("reportPrice"));
                d.add("consultant", c);
                d.add("consultantPic", a.get("profilePic"));
            }
        d.addProperty("freeTimeLimit", 5);
        if (o.data.has("answer")) {
            JsonObject a = data("verifiedAnswer", o.data.get("answer").getAsString());
            a.add("verifiedAnswerTime", o.data.get("answerTime"));
            d.add("reportAnswer", a);
        }
        if (!o.status.equals("created")) {
            JsonObject pay = data("walletAmount", o.data.has("walletAmount") ? o.data.get("walletAmount").getAsDouble() : 0);
            pay.addProperty("credits", 0);
            pay.addProperty("couponDiscount", o.data.has("couponDiscount") ? o.data.get("couponDiscount").getAsDouble() : 0);
            for (String k : new String[]{"gst", "discount"}) pay.addProperty(k, o.data.has(k) ? o.data.get(k).getAsDouble() : 0);
            pay.addProperty("amount", o.data.has("paid") ? o.data.get("paid").getAsDouble() : o.amount);
            d.add("reportPayment", pay);
        }
        return d;
    }

    static JsonObject secondOpinion(State st, BackendServer.Req r, String kind, String idParam) {
        State.User u = HomeRoutes.me(r, "userId");
        if (u == null) return r.fail(200, "Please login again");
        synchronized (st) {
            State.Order first = st.order(r.l(idParam));
            if (first == null || !first.kind.equals(kind) || first.userId != u.id) return r.fail(200, "No such order");
            if (r.l("consultantId") == first.astrologerId) return r.fail(200, "Please choose another astrologer");
            double wallet = Double.parseDouble(r.p("walletAmount", "0"));
            if (wallet > 0 && st.balance(u.id) < wallet) return r.fail(200, "Insufficient wallet balance");
            State.Order o = new State.Order();
            o.id = st.newId();
            o.userId = u.id;
            o.kind = kind;
            o.status = "payed";
            o.amount = Double.parseDouble(r.p("mrp", r.p("amount", "0")));
            o.astrologerId = r.l("consultantId");
            o.astrologerName = QuestionRoutes.firstname(st, o.astrologerId);
            first.data.entrySet().forEach(x -> o.data.add(x.getKey(), x.getValue()));
            for (String k : new String[]{"answer", "answerTime", "rating", "reviewPublic", "review", "isFeedbackActive", "couponCode"}) o.data.remove(k);
            o.data.addProperty("secondOpinionOf", first.id);
            o.data.addProperty("transactionId", r.p("transactionId"));
            if (wallet > 0) st.addEntry(u.id, -wallet, "Second opinion from " + QuestionRoutes.name(o));
            QuestionRoutes.paid(o, wallet, Double.parseDouble(r.p("amountTobePaid", "0")) - wallet, Double.parseDouble(r.p("gst", "0")),
                    Double.parseDouble(r.p("discount", "0")));
            st.orders.add(o);
            return ok(data("id", o.id));
        }
    }
}
