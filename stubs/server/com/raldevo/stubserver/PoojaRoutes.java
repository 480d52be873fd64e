package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

/**
 * Online pooja and the learning course. The poojas and the course prices are the seed's "poojas" and
 * "learning"; a pooja order (kind "pooja") or course intake (kind "learning") is made unpaid, and its
 * payment call books it. A pooja order's details and rating are read from that same order.
 */
class PoojaRoutes {

    static final String[] POOJA_FIELDS = {"name", "mobile", "countrycode", "email", "dob", "gender", "placeOfBirth", "partnername",
            "partnerdob", "partnertimeofbirth", "partnerplaceofbirth", "poojaType", "comment"};
    static final String[] LEARNING_FIELDS = {"name", "mobile", "countrycode", "email", "dob", "gender", "timezone", "address"};

    static void register(BackendServer s) {
        State st = s.state;
        s.on(AppConstants.POOJA_LIST_URL, r -> ok(st.seed.get("poojas")));
        s.on(AppConstants.POOJA_DETAILS_URL, r -> {
            JsonObject p = pooja(st, "id", r.p("id"));
            return p == null ? r.fail(200, "No such puja") : ok(p);
        });
        s.on(AppConstants.POOJA_ORDER_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            JsonObject p = pooja(st, "type", r.p("poojaType"));
            if (p == null) return r.fail(200, "No such puja");
            State.Order o = order(st, r, u, "pooja", POOJA_FIELDS);
            o.amount = p.get(india(r.p("timezoneid")) ? "price" : "priceForeign").getAsDouble();
            JsonObject d = data("id", o.id);
            d.addProperty("poojaPrice", o.amount);
            return ok(d);
        });
        // The gateway has taken amount (mrp + gst - coupon discount - credits); this books the order.
        s.on(AppConstants.ONLINE_POOJA, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            synchronized (st) {
                State.Order o = st.order(r.l("poojaId"));
                if (o == null || o.userId != u.id || !o.kind.equals("pooja") || !o.status.equals("created"))
                    return r.fail(200, "No such order to pay");
                if (r.p("transactionId").isEmpty()) return r.fail(200, "No payment");
                if (Double.parseDouble(r.p("mrp", "0")) != o.amount) return r.fail(200, "Amount does not match the puja's price");
                JsonObject pay = new JsonObject();
                for (String k : new String[]{"transactionId", "paymentGatewayId", "bookedByAdmin"}) pay.addProperty(k, r.p(k));
                for (String k : new String[]{"credits", "gst", "mrp", "amount"}) pay.addProperty(k, Double.parseDouble(r.p(k, "0")));
                o.data.add("poojaPayment", pay);
                o.status = "booked";
            }
            return ok();
        });
        // A coupon applied on a payment page is checked again after the gateway has taken the money.
        s.on(AppConstants.VERIFY_CODE_URL, r -> {
            State.User u = st.users.get(r.l("user_id"));
            State.Order o = st.order(r.l("reportId"));
            if (u == null || o == null || o.userId != u.id) return r.fail(200, "No such order");
            for (JsonElement c : st.wallet.getAsJsonArray("coupons"))
                if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(r.p("code"))) {
                    o.data.addProperty("couponCode", r.p("code"));
                    return ok();
                }
            return r.fail(200, "This coupon is not valid");
        });
        s.on(AppConstants.getpooja_orderDetails, r -> {
            State.Order o = myPooja(st, r, "poojaOrderId");
            if (o == null) return r.fail(200, "No such order");
            JsonObject d = o.data.deepCopy();
            d.addProperty("creationtime", o.time);
            d.addProperty("orderStatus", o.status);
            return ok(d);
        });
        s.on(AppConstants.rating_pooja, r -> {
            State.Order o = myPooja(st, r, "reportId");
            if (o == null) return r.fail(200, "No such order");
            o.data.addProperty("rating", Double.parseDouble(r.p("rating", "0")));
            o.data.addProperty("review", r.p("review"));
            return ok();
        });

        s.on(AppConstants.learningPriceUrl, r -> ok(data("LEARNING", st.seed.get("learning"))));
        // The course pages send no session: the user is the userId param.
        s.on(AppConstants.learningIntakeUrl, r -> {
            State.User u = st.users.get(r.l("userId"));
            if (u == null) return r.fail(200, "Please login again");
            return ok(data("id", order(st, r, u, "learning", LEARNING_FIELDS).id));
        });
        s.on(AppConstants.paymentUrl, r -> {
            synchronized (st) {
                State.Order o = st.order(r.l("learningIntakeFormId"));
                if (o == null || o.userId != r.l("userId") || !o.kind.equals("learning") || !o.status.equals("created"))
                    return r.fail(200, "No such intake to pay");
                if (r.p("transactionId").isEmpty()) return r.fail(200, "No payment");
                o.amount = Double.parseDouble(r.p("amount", "0"));
                o.data.addProperty("transactionId", r.p("transactionId"));
                o.data.addProperty("paymentGatewayId", r.p("paymentGatewayId"));
                o.status = "paid";
            }
            return ok();
        });
    }

    static boolean india(String timeZone) {
        return timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata");
    }

    static JsonObject pooja(State st, String key, String value) {
        for (JsonElement p : st.seed.getAsJsonArray("poojas"))
            if (p.getAsJsonObject().get(key).getAsString().equals(value)) return p.getAsJsonObject();
        return null;
    }

    /** A new unpaid order of the user, holding the request's fields. */
    static State.Order order(State st, BackendServer.Req r, State.User u, String kind, String[] fields) {
        State.Order o = new State.Order();
        o.id = st.newId();
        o.userId = u.id;
        o.kind = kind;
        o.status = "created";
        for (String f : fields) o.data.addProperty(f, r.p(f));
        synchronized (st) {
            st.orders.add(o);
        }
        return o;
    }

    /** The signed-in user's pooja order named by param. */
    static State.Order myPooja(State st, BackendServer.Req r, String param) {
        State.Order o = st.order(r.l(param));
        return r.user != null && o != null && o.userId == r.user.id && o.kind.equals("pooja") ? o : null;
    }
}
