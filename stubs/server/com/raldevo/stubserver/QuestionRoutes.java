package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Questions: the question astrologers, the intake, paying an order (wallet or gateway, referral),
 * the question's details, review and private feedback. A question order is "created" by the intake,
 * "payed" once paid and "answered" when an answer is held for it.
 */
class QuestionRoutes {

    static final int MAX_QUESTION = 300;

    static void register(BackendServer s) {
        State st = s.state;
        JsonObject priced = st.seed.has("questionAstrologers") ? st.seed.getAsJsonObject("questionAstrologers") : new JsonObject();
        seedOrders(st, "questions", "question");

        // Astrologers who take questions (those priced in the seed), a page at a time; with isReport=true
        // those who write reports; a second opinion leaves out the astrologer of the first order. Listed
        // astrologers are visible unless their pricing sets visibleForQuestion/visibleForReport false.
        JsonObject reportPriced = st.seed.has("reportAstrologers") ? st.seed.getAsJsonObject("reportAstrologers") : new JsonObject();
        s.on(AppConstants.ASTROLOGER_LIST_URL, r -> {
            int pageNo = Math.max(0, (int) r.l("pageNo")), size = (int) r.l("pageSize");
            if (size <= 0) size = 10;
            boolean report = r.p("isReport").equals("true");
            List<JsonObject> all = new ArrayList<>();
            synchronized (st) {
                State.Order first = r.p("secondOpinion").equals("true") ? st.order(r.l("questionOrReportId")) : null;
                for (JsonObject a : st.astrologers) {
                    JsonObject p = (report ? reportPriced : priced).getAsJsonObject(a.get("id").getAsString());
                    if (p == null || (first != null && first.astrologerId == a.get("id").getAsLong())) continue;
                    JsonObject o = new JsonObject();
                    o.add("id", a.get("id"));
                    o.add("firstname", a.get("firstname"));
                    o.addProperty("consultantExp", a.get("experience").getAsInt() + " years");
                    o.add("skill", a.get("skill"));
                    o.add("language", a.get("language"));
                    o.add("profile_pic", a.get("profilePic"));
                    o.add("avgRating", a.get("avgRating"));
                    o.addProperty(report ? "visibleForReport" : "visibleForQuestion", true);
                    p.entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
                    int total = 0;
                    for (State.Order q : st.orders)
                        if (q.kind.equals(report ? "report" : "question") && q.astrologerId == a.get("id").getAsLong()) total++;
                    o.add("countView", data(report ? "totalReport" : "totalQuestion", total));
                    all.add(o);
                }
            }
            JsonArray content = new JsonArray();
            for (int i = pageNo * size; i < Math.min(all.size(), (pageNo + 1) * size); i++) content.add(all.get(i));
            JsonObject out = new JsonObject();
            out.addProperty("totalPages", (all.size() + size - 1) / size);
            out.add("content", content);
            return out;
        });

        // The form's question order: made unpaid, for the astrologer picked (consultantId) if any.
        s.on(AppConstants.QUESTION_INTAKE_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(200, "Please login to ask a question");
            String question = r.p("question").trim();
            if (question.isEmpty()) return r.fail(200, "Please enter your question");
            if (question.length() > MAX_QUESTION)
                return r.fail(200, "Your question is longer than " + MAX_QUESTION + " characters");
            State.Order o = new State.Order();
            synchronized (st) {
                o.id = st.newId();
                o.userId = u.id;
                o.kind = "question";
                o.status = "created";
                o.amount = Double.parseDouble(r.p("amount", "0"));
                o.astrologerId = r.l("consultantId");
                o.astrologerName = firstname(st, o.astrologerId);
                for (String k : new String[]{"name", "mobile", "countrycode", "dob", "gender", "maritialStatus", "occupation",
                        "placeOfBirth", "question", "partnername", "partnerdob", "partnertimeofbirth", "partnerplaceofbirth"})
                    o.data.addProperty(k, r.p(k));
                o.data.addProperty("hindiLanguageStatus", Boolean.parseBoolean(r.p("hindiLanguageStatus")));
                o.data.addProperty("englishLanguageStatus", Boolean.parseBoolean(r.p("englishLanguageStatus")));
                st.orders.add(o);
            }
            return ok(data("id", o.id));
        });

        s.on(AppConstants.PAYMENT_GATEWAYS_URL, r -> {
            JsonObject g = st.seed.getAsJsonObject("paymentGateways");
            JsonObject o = ok(g.get("list"));
            o.add("defaultPaymentGatewayId", g.get("defaultPaymentGatewayId"));
            o.add("defaultPaymentGatewayIdForeign", g.get("defaultPaymentGatewayIdForeign"));
            return o;
        });

        // Nothing left to pay by gateway: the wallet pays amount - discount.
        s.on(AppConstants.CONFIRM_ORDER_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            synchronized (st) {
                State.Order o = payable(st, r, u);
                if (o == null) return r.fail(200, "No such order to pay");
                double charge = Double.parseDouble(r.p("amount", "0")) - Double.parseDouble(r.p("discount", "0"));
                if (st.balance(u.id) < charge) return r.fail(200, "Insufficient wallet balance");
                if (charge > 0) st.addEntry(u.id, -charge, (o.kind.equals("report") ? "Report from " : "Question to ") + name(o));
                paid(o, charge, 0, 0, Double.parseDouble(r.p("discount", "0")));
                return ok(data("id", o.id));
            }
        });

        s.on(AppConstants.PAYTM_CHECKSUM_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            String orderId = "PTM" + st.newId();
            JsonObject d = data("orderId", orderId);
            d.addProperty("checksum", sha256(orderId + "|" + r.p("amount") + "|" + u.id));
            d.addProperty("customerId", String.valueOf(u.id));
            return ok(d);
        });

        // A gateway payment is logged before the gateway opens; completing it pays the order.
        s.on(AppConstants.CREATE_PAYMENT_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            synchronized (st) {
                State.Order o = payable(st, r, u);
                if (o == null) return r.fail(200, "No such order to pay");
                long id = st.newId();
                String tx = r.p("transactionId").isEmpty() ? "TX" + id : r.p("transactionId");
                JsonObject p = data("id", id);
                p.addProperty("transactionId", tx);
                p.addProperty("userId", u.id);
                p.addProperty("orderId", o.id);
                for (String k : new String[]{"amount", "gst", "discount", "orderMRP", "paymentGatewayId", "paymentType"})
                    p.addProperty(k, r.p(k));
                p.addProperty("status", "CREATED");
                st.payments.put(tx, p);
                JsonObject d = data("transactionId", tx);
                d.addProperty("id", id);
                return ok(d);
            }
        });

        s.on(AppConstants.COMPLETE_PAYMENT_URL, r -> {
            synchronized (st) {
                JsonObject p = st.payments.get(r.p("txID"));
                if (p == null) return r.fail(200, "No such transaction");
                if (!p.get("status").getAsString().equals("CREATED")) return r.fail(200, "Transaction already closed");
                boolean done = r.p("txStatus").equals("COMPLETED");
                p.addProperty("status", done ? "COMPLETED" : "FAILED");
                p.addProperty("paymentGatewayTxID", r.p("paymentGatewayTxID"));
                State.Order o = p.has("orderId") ? st.order(p.get("orderId").getAsLong()) : null;
                if (done && o != null)
                    paid(o, 0, p.get("amount").getAsDouble(), p.get("gst").getAsDouble(), p.get("discount").getAsDouble());
                if (done && o == null) WalletRoutes.recharged(st, p);
                return ok(data("id", o != null ? o.id : p.get("id").getAsLong()));
            }
        });

        // Eligible until the user has applied a referral code.
        s.on(AppConstants.CHECK_REFERRAL_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            return u.flags.getOrDefault("referralApplied", false) ? r.fail(200, "Referral already applied") : ok();
        });

        s.on(AppConstants.APPLY_REFERRAL_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            JsonObject ref = st.seed.getAsJsonObject("referrals");
            JsonElement owner = ref.getAsJsonObject("codes").get(r.p("referralId").trim().toUpperCase());
            // A user's own code (LOAD_REFERRAL_DETAILS_URL) refers them.
            State.User byCode = WalletRoutes.byReferralCode(st, r.p("referralId"));
            if (owner == null && byCode == null) return r.fail(200, "Invalid referral code");
            long ownerId = owner != null ? owner.getAsLong() : byCode.id;
            if (ownerId == u.id) return r.fail(200, "You can't use your own referral code");
            synchronized (st) {
                if (u.flags.getOrDefault("referralApplied", false)) return r.fail(200, "Referral already applied");
                u.flags.put("referralApplied", true);
                st.referredBy.put(u.id, ownerId);
            }
            JsonObject o = ok();
            o.add("value", ref.get("value"));
            return o;
        });

        s.on(AppConstants.QUESTION_DETAILS_URL, r -> {
            if (r.user == null) return r.fail(200, "Please login again");
            synchronized (st) {
                State.Order o = st.order(r.l("qid"));
                if (o == null || !o.kind.equals("question") || o.userId != r.user.id) return r.fail(200, "No such question");
                JsonObject d = o.data.deepCopy();
                d.remove("answer");
                d.remove("answerTime");
                d.addProperty("id", o.id);
                d.addProperty("creationtime", o.time);
                d.addProperty("status", o.status);
                d.addProperty("amount", o.amount);
                if (!o.astrologerName.isEmpty()) d.add("consultant", data("firstname", o.astrologerName));
                if (o.data.has("answer")) {
                    JsonObject a = data("answer", o.data.get("answer").getAsString());
                    a.add("creationTime", o.data.get("answerTime"));
                    d.add("askQuestionAnswers", a);
                }
                if (!o.status.equals("created")) {
                    JsonObject pay = data("walletAmount", d.has("walletAmount") ? d.remove("walletAmount").getAsDouble() : 0);
                    pay.addProperty("credits", 0);
                    for (String k : new String[]{"gst", "discount"}) pay.addProperty(k, d.has(k) ? d.remove(k).getAsDouble() : 0);
                    pay.addProperty("amount", d.has("paid") ? d.remove("paid").getAsDouble() : o.amount);
                    d.add("questionPayment", pay);
                }
                return ok(d);
            }
        });

        // Stars and a public review, for an answered question of the user's.
        s.on(AppConstants.SUBMIT_REVIEW_URL, r -> {
            if (r.p("serviceType").equals("CALLING")) return CallRoutes.review(st, r);
            if (r.user == null) return r.fail(200, "Please login again");
            int rating = (int) r.l("rating");
            if (rating < 1 || rating > 5) return r.fail(200, "Please rate from 1 to 5 stars");
            synchronized (st) {
                State.Order o = mine(st, r);
                if (o == null) return r.fail(200, "No such order");
                if (!o.status.equals("answered")) return r.fail(200, "You can rate once your question is answered");
                o.data.addProperty("rating", rating);
                o.data.addProperty("reviewPublic", r.p("review"));
            }
            return ok();
        });

        // Private feedback for the astrologer; isFeedbackActive says whether more may follow.
        s.on(AppConstants.SUBMIT_FEEDBACK_URL, r -> {
            if (r.user == null) return r.fail(200, "Please login again");
            if (r.p("feedback").trim().isEmpty()) return r.fail(200, "Please enter your feedback");
            synchronized (st) {
                State.Order o = mine(st, r);
                if (o == null) return r.fail(200, "No such order");
                if (o.data.has("isFeedbackActive") && !o.data.get("isFeedbackActive").getAsBoolean())
                    return r.fail(200, "Feedback is closed for this order");
                o.data.addProperty("review", r.p("feedback").trim());
                o.data.addProperty("isFeedbackActive", Boolean.parseBoolean(r.p("isFeedbackActive", "true")));
            }
            return ok();
        });
    }

    /** The user's unpaid question (questionId) or report (reportId) order. */
    static State.Order payable(State st, BackendServer.Req r, State.User u) {
        boolean question = r.p("paymentType").equals("QUESTION");
        State.Order o = st.order(r.l(question ? "questionId" : "reportId"));
        return o != null && o.userId == u.id && o.kind.equals(question ? "question" : "report") && o.status.equals("created") ? o : null;
    }

    static void paid(State.Order o, double wallet, double paid, double gst, double discount) {
        o.status = o.data.has("answer") ? "answered" : "payed";
        o.data.addProperty("walletAmount", wallet);
        o.data.addProperty("paid", wallet + paid + gst);
        o.data.addProperty("gst", gst);
        o.data.addProperty("discount", discount);
    }

    static State.Order mine(State st, BackendServer.Req r) {
        State.Order o = st.order(r.l("orderId"));
        return o != null && o.userId == r.user.id && o.kind.equalsIgnoreCase(r.p("serviceType")) ? o : null;
    }

    /** Loads the seed's answered orders under key as orders of the given kind. */
    static void seedOrders(State st, String key, String kind) {
        if (st.seed.has(key))
            for (JsonElement e : st.seed.getAsJsonArray(key)) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                State.Order o = new State.Order();
                o.id = st.seen(q.remove("id").getAsLong());
                o.userId = q.remove("userId").getAsLong();
                o.astrologerId = q.remove("astrologerId").getAsLong();
                o.amount = q.remove("amount").getAsDouble();
                o.status = q.remove("status").getAsString();
                o.kind = kind;
                o.astrologerName = firstname(st, o.astrologerId);
                q.entrySet().forEach(x -> o.data.add(x.getKey(), x.getValue()));
                o.data.addProperty("answerTime", o.time);
                st.orders.add(o);
            }
    }

    static String firstname(State st, long astrologerId) {
        for (JsonObject a : st.astrologers)
            if (a.get("id").getAsLong() == astrologerId) return a.get("firstname").getAsString();
        return "";
    }

    static String name(State.Order o) {
        return o.astrologerName.isEmpty() ? "an astrologer" : o.astrologerName;
    }

    static String sha256(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }
}
