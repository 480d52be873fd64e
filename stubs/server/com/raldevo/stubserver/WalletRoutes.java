package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallet, recharge, cashback, referral and Gold membership. The wallet is the user's ledger in
 * {@link State}: a completed recharge credits it (plus coupon and referral cashback), a claimed
 * cashback credits it, a Gold activation debits it. Gateways, the Paytm checksum, payment completion
 * and applying a referral code are QuestionRoutes' (shared with the order pages).
 */
class WalletRoutes {

    static final long DAY = 24L * 60 * 60 * 1000;

    static void register(BackendServer s) {
        State st = s.state;
        JsonObject w = st.wallet;
        s.on(AppConstants.GET_RECHARGE_AMOUNTS, r -> ok(w.get("rechargeAmounts")));
        // The GST flag the recharge page stores, as GST_STATUS_URL answers it.
        s.on(AppConstants.HAS_GST_URL, r -> ok(data("hasGst", st.app.get("hasGst").getAsBoolean())));
        // A recharge is logged before the gateway opens; COMPLETE_PAYMENT_URL (QuestionRoutes) completes it.
        s.on(AppConstants.PAYMENT_LOG_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject p;
            synchronized (st) {
                long id = st.newId();
                String tx = r.p("transactionId").isEmpty() || r.p("transactionId").equals("null") ? "TX" + id : r.p("transactionId");
                p = data("id", id);
                p.addProperty("transactionId", tx);
                p.addProperty("userId", u.id);
                for (String k : new String[]{"amount", "gst", "couponId", "discount", "paymentGatewayId"})
                    p.addProperty(k, r.p(k, "0"));
                // A recharge option's extra percent, when the page offers it (discountPer): the option's own, on its amount.
                if (Double.parseDouble(r.p("discountPer", "0")) > 0)
                    for (JsonElement e : w.getAsJsonArray("rechargeAmounts")) {
                        JsonObject a = e.getAsJsonObject();
                        if (a.has("discount") && a.get("amount").getAsDouble() == p.get("amount").getAsDouble())
                            p.addProperty("extra", a.get("amount").getAsDouble() * a.get("discount").getAsInt() / 100);
                    }
                p.addProperty("status", "CREATED");
                st.payments.put(tx, p);
            }
            JsonObject d = data("transactionId", p.get("transactionId").getAsString());
            d.add("id", p.get("id"));
            return ok(d);
        });
        s.on(AppConstants.APPLY_COUPON_URL, r -> {
            JsonObject coupon = null;
            String code = r.p("couponCode", r.p("code"));
            for (JsonElement c : w.getAsJsonArray("coupons"))
                if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) coupon = c.getAsJsonObject();
            if (coupon == null) return r.fail(200, "This coupon is not valid");
            int percent = coupon.get("percent").getAsInt();
            // Question pages send ?code&user_id and read a discount in percent.
            if (r.p("couponCode").isEmpty()) return ok(data("discount", percent));
            double amount = Double.parseDouble(r.p("amount", "0"));
            if (amount < coupon.get("minAmount").getAsDouble()) return r.fail(200, "Recharge too small for this coupon");
            JsonObject d = data("id", coupon.get("id").getAsLong());
            d.addProperty("cashbackAmount", (int) Math.min(coupon.get("maxCashback").getAsInt(), Math.round(amount * percent / 100)));
            return ok(d);
        });
        s.on(AppConstants.LOAD_REFERRAL_DETAILS_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject d = data("referralId", referralCode(st, u));
            d.addProperty("cashbackAmount", st.seed.getAsJsonObject("referrals").get("value").getAsString());
            return ok(d);
        });
        s.on(AppConstants.LOAD_REFERRED_LIST_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            List<JsonObject> rows = new ArrayList<>();
            String by = null;
            synchronized (st) {
                for (State.User x : st.users.values()) {
                    if (Long.valueOf(u.id).equals(st.referredBy.get(x.id))) {
                        JsonObject o = data("referToUserId", x.id);
                        o.addProperty("referToMobile", x.mobile);
                        o.addProperty("referToName", x.name);
                        rows.add(o);
                    }
                }
                if (st.referredBy.containsKey(u.id)) by = st.users.get(st.referredBy.get(u.id)).name;
            }
            JsonObject o = page(r, rows, "pageNo", "content");
            o.addProperty("refferedBy", by);
            return o;
        });
        s.on(AppConstants.WALLET_TRANSACTIONS_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            List<JsonObject> rows = new ArrayList<>();
            synchronized (st) {
                for (State.Entry e : st.ledger.getOrDefault(u.id, List.of())) {
                    JsonObject o = data("id", e.id);
                    o.addProperty("transactionId", "TX" + e.id);
                    o.addProperty("comment", e.comment);
                    o.addProperty("transaction", e.amount);
                    o.addProperty("creationTime", e.time);
                    rows.add(0, o);
                }
            }
            JsonObject o = page(r, rows, "pageNo", "data");
            o.addProperty("amount", st.balance(u.id));
            return o;
        });
        s.on(AppConstants.CASHBACK_LIST_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            List<JsonObject> rows = new ArrayList<>();
            double total = 0;
            synchronized (st) {
                for (JsonObject c : st.cashbacks)
                    if (c.get("userId").getAsLong() == u.id) {
                        rows.add(c.deepCopy());
                        total += c.get("amount").getAsDouble();
                    }
            }
            JsonObject o = page(r, rows, "pageNumber", "content");
            o.addProperty("totalCashback", total);
            return o;
        });
        s.on(AppConstants.DELETE_CASHBACK_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            synchronized (st) {
                st.cashbacks.removeIf(c -> c.get("userId").getAsLong() == u.id);
            }
            return ok();
        });
        // An order's feedback questions with the scores given so far; a POST scores one (questionId, score).
        s.on(AppConstants.FEEDBACK_QUESTIONS_URL, r -> {
            if (r.user == null) return r.fail(401, "not signed in");
            JsonArray out = new JsonArray();
            synchronized (st) {
                JsonObject scores = st.feedbackScores.computeIfAbsent(r.p("serviceId") + ":" + r.p("orderId"), k -> new JsonObject());
                if (r.method.equals("POST")) {
                    scores.addProperty(r.p("questionId"), r.l("score"));
                    return ok();
                }
                for (JsonElement e : w.getAsJsonArray("feedbackQuestions")) {
                    JsonObject q = e.getAsJsonObject().deepCopy();
                    if (scores.has(q.get("questionId").getAsString())) q.add("score", scores.get(q.get("questionId").getAsString()));
                    out.add(q);
                }
            }
            return ok(out);
        });
        s.on(AppConstants.CLAIM_CASHBACK_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            synchronized (st) {
                for (JsonObject c : st.cashbacks) {
                    if (c.get("userId").getAsLong() != u.id || c.get("orderId").getAsLong() != r.l("orderId")) continue;
                    if (c.get("isClaimed").getAsBoolean()) return r.fail(200, "Cashback already claimed");
                    c.addProperty("isClaimed", true);
                    double amount = c.get("amount").getAsDouble();
                    st.addEntry(u.id, amount, "Cashback from " + c.get("consultantName").getAsString());
                    JsonObject o = ok();
                    o.addProperty("amount", amount);
                    return o;
                }
            }
            return r.fail(404, "no cashback for this order");
        });
        s.on(AppConstants.MEMBERSHIP_DETAILS_URL, r -> {
            State.User u = me(r, "userId");
            JsonObject m = w.getAsJsonObject("membership");
            long until;
            synchronized (st) {
                until = u == null ? 0 : st.goldUntil.getOrDefault(u.id, 0L);
            }
            boolean active = until > System.currentTimeMillis();
            JsonObject d = data("isMembershipActive", active);
            JsonObject details = new JsonObject();
            for (String k : new String[]{"details", "termAndCondition", "offerAmount"}) details.add(k, m.get(k));
            if (active) {
                details.addProperty("isExpireSoon", until - System.currentTimeMillis() < 3 * DAY);
                details.addProperty("heading", m.get("membershipName").getAsString());
                details.addProperty("membershipExpireTime", until);
                d.add("activeDetailsMap", details);
            } else {
                for (String k : new String[]{"actualAmount", "membershipName", "cashback"}) details.add(k, m.get(k));
                d.add("inactiveDetails", details);
            }
            return ok(d);
        });
        s.on(AppConstants.ACTIVATE_MEMBERSHIP_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject m = w.getAsJsonObject("membership");
            double price = m.get("offerAmount").getAsDouble();
            synchronized (st) {
                if (st.balance(u.id) < price) return r.fail(200, "Insufficient wallet balance");
                long now = System.currentTimeMillis();
                long from = Math.max(now, st.goldUntil.getOrDefault(u.id, 0L));
                st.addEntry(u.id, -price, m.get("membershipName").getAsString() + " membership");
                st.goldUntil.put(u.id, from + m.get("days").getAsLong() * DAY);
            }
            return ok();
        });
    }

    /** A completed recharge: the amount, the coupon's cashback, the option's extra and, once, the referral cashback (to the user and the code's owner). */
    static void recharged(State st, JsonObject p) {
        long userId = p.get("userId").getAsLong();
        st.addEntry(userId, p.get("amount").getAsDouble(), "Wallet recharge");
        if (p.get("couponId").getAsLong() != -1 && p.get("discount").getAsDouble() > 0)
            st.addEntry(userId, p.get("discount").getAsDouble(), "Coupon cashback");
        if (p.has("extra")) st.addEntry(userId, p.get("extra").getAsDouble(), "Recharge extra");
        if (st.referredBy.containsKey(userId) && st.referralPaid.putIfAbsent(userId, true) == null)
            for (long id : new long[]{userId, st.referredBy.get(userId)})
                st.addEntry(id, st.seed.getAsJsonObject("referrals").get("value").getAsDouble(), "Referral cashback");
    }

    /** The user's credit: the wallet ledger as credits (WALLET_URL?username=email, no session). */
    static JsonObject credits(State st, BackendServer.Req r) {
        State.User u = st.userByEmail(r.p("username"));
        if (u == null) return r.fail(404, "no such user");
        JsonArray txs = new JsonArray();
        String referrer = null;
        synchronized (st) {
            for (State.Entry e : st.ledger.getOrDefault(u.id, List.of())) {
                JsonObject o = data("comment", e.comment);
                o.addProperty("credit", (int) Math.round(e.amount));
                o.addProperty("creationTime", e.time);
                txs.add(o);
            }
            if (st.referredBy.containsKey(u.id)) referrer = st.users.get(st.referredBy.get(u.id)).email;
        }
        JsonObject d = data("credit", (int) Math.round(st.balance(u.id)));
        d.add("creditTxs", txs);
        d.addProperty("reffrerEmail", referrer);
        return ok(d);
    }

    /** The user's own code: the seed's code owned by the user, else one made from the id. */
    static String referralCode(State st, State.User u) {
        for (java.util.Map.Entry<String, JsonElement> c : st.seed.getAsJsonObject("referrals").getAsJsonObject("codes").entrySet())
            if (c.getValue().getAsLong() == u.id) return c.getKey();
        return "RAL" + u.id;
    }

    static State.User byReferralCode(State st, String code) {
        synchronized (st) {
            for (State.User u : st.users.values()) if (referralCode(st, u).equalsIgnoreCase(code.trim())) return u;
        }
        return null;
    }

    /** {status, totalPages, <key>: the requested page} of rows, pages counted from 0. */
    static JsonObject page(BackendServer.Req r, List<JsonObject> rows, String pageParam, String key) {
        int size = (int) Math.max(1, r.l("pageSize"));
        int pageNo = (int) Math.max(0, r.l(pageParam));
        JsonArray out = new JsonArray();
        for (int i = pageNo * size; i < Math.min(rows.size(), (pageNo + 1) * size); i++) out.add(rows.get(i));
        JsonObject o = ok();
        o.addProperty("totalPages", (rows.size() + size - 1) / size);
        o.add(key, out);
        return o;
    }
}
