package com.raldevo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** In-memory state of the backend stand-in, seeded from stubs/server/seed.json. */
public class State {

    public static class User {
        public long id, creationTime = System.currentTimeMillis();
        public String name = "", email = "", mobile = "", countryCode = "", gcmId = "", pic = "", timeZone = "";
        /** Set by email sign-up; Google sign-in users have none. */
        public String password = "";
        public final Map<String, Boolean> flags = new HashMap<>();
    }

    public static class Session {
        public String token;
        public long userId;
        public boolean active = true;
    }

    public static class Entry {
        public long id;
        public double amount;
        public String comment;
        public long time = System.currentTimeMillis();
    }

    /** kind: chat, call, question, report, pooja, product. */
    public static class Order {
        public long id, userId, astrologerId, time = System.currentTimeMillis();
        public String kind, status, astrologerName = "";
        public double amount;
        public final JsonObject data = new JsonObject();
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** mobile -> the last OTP sent to it (SEND_OTP_URL). */
    public final Map<String, String> otps = new HashMap<>();
    public final Map<Long, List<Entry>> ledger = new HashMap<>();
    /** Cashback of each consultation (seed "cashbacks"): id, userId, orderId, amount, isClaimed … */
    public final List<JsonObject> cashbacks = new ArrayList<>();
    /** Feedback scores by "serviceId:orderId": questionId -> score. */
    public final Map<String, JsonObject> feedbackScores = new HashMap<>();
    /** Referred user -> the user whose code they applied (APPLY_REFERRAL_URL); referral cashback paid out once. */
    public final Map<Long, Long> referredBy = new HashMap<>();
    public final Map<Long, Boolean> referralPaid = new HashMap<>();
    /** user -> the ids of the answer languages the user saved (USER_LANGUAGES_URL). */
    public final Map<Long, List<String>> userLanguages = new HashMap<>();
    /** userId + ":" + consultantId -> whether the user follows the astrologer (story screen). */
    public final Map<String, Boolean> follows = new HashMap<>();
    /** Gold membership: user -> end time. */
    public final Map<Long, Long> goldUntil = new HashMap<>();
    /** rechargeAmounts, coupons, feedbackQuestions, membership. */
    public JsonObject wallet = new JsonObject();
    public final List<Order> orders = new ArrayList<>();
    /** Waitlist tokens: id, userId, consultantId, consultantName, tokenType, tokenStatus, chatStatus, estimates, chatOrderId. */
    public final List<JsonObject> waitlist = new ArrayList<>();
    /** Filters a user applied to the chat astrologer list: userId -> {groupId: "id,id"} (group "1" is the sort). */
    public final Map<Long, JsonObject> listFilters = new HashMap<>();
    public final List<JsonObject> astrologers = new ArrayList<>();
    /** Reviews of astrologers: consultantId, userId, userName, rating, review, reply, nameVisible, times, orderId. */
    public final List<JsonObject> reviews = new ArrayList<>();
    /** userId + ":" + CALLING|CHAT|REPORT -> the saved intake (form fields, id). */
    public final Map<String, JsonObject> intakes = new HashMap<>();
    /** userId -> consultant-access flags of the intake consent sheet. */
    public final Map<Long, JsonObject> intakePermissions = new HashMap<>();
    /** Saved kundlis: userId, partner, name, gender, place, day, month, year, hour, min, lat, lon, tzone. */
    public final List<JsonObject> kundlis = new ArrayList<>();
    /** astrologer id -> {morningFee, afternoonFee, eveningFee} of booked appointments. */
    public final Map<Long, JsonObject> slotFees = new HashMap<>();
    /** Numbers whitelisted for DND calls. */
    public final java.util.Set<String> dndWhitelist = new java.util.HashSet<>();
    public final Map<String, JsonObject> offers = new HashMap<>();
    /** Blog posts, newest first: title, description, image, creationTime, url. */
    public final List<JsonObject> blogPosts = new ArrayList<>();
    /** The place list of the Places web-service stand-in: place_id, name, city, state, country, pincode, lat, lng. */
    public final List<JsonObject> places = new ArrayList<>();
    /** Stories users sent in, waiting for verification: userId, userStory, status. */
    public final List<JsonObject> stories = new ArrayList<>();
    /** Cart: products, their categories, delivery addresses (with id, userId). */
    public final List<JsonObject> products = new ArrayList<>(), productCategories = new ArrayList<>();
    public final List<JsonObject> addresses = new ArrayList<>();
    /** CCAvenue: the RSA key pair made for each order id that asked for a key. */
    public final Map<String, KeyPair> ccaKeys = new HashMap<>();
    /** version, isMandatory, hasGst, welcomeMsg. */
    public JsonObject app = new JsonObject();
    /** The whole seed, for areas that keep their own top-level keys. */
    public JsonObject seed = new JsonObject();
    /** Gateway payments by transactionId: userId, amount, paymentType, orderId, status. */
    public final Map<String, JsonObject> payments = new HashMap<>();
    private long nextId = 1;

    public static State load(String path) throws IOException {
        State s = new State();
        JsonObject seed;
        try (Reader r = new FileReader(path)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        s.app = seed.getAsJsonObject("app");
        s.wallet = seed.getAsJsonObject("wallet");
        for (JsonElement c : seed.getAsJsonArray("cashbacks")) s.cashbacks.add(c.getAsJsonObject());
        s.seed = seed;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("offers").entrySet())
            s.offers.put(e.getKey(), e.getValue().getAsJsonObject());
        for (JsonElement b : seed.getAsJsonArray("blogPosts")) s.blogPosts.add(b.getAsJsonObject());
        for (JsonElement p : seed.getAsJsonArray("places")) s.places.add(p.getAsJsonObject());
        for (JsonElement a : seed.getAsJsonArray("astrologers")) {
            s.astrologers.add(a.getAsJsonObject());
            s.seen(a.getAsJsonObject().get("id").getAsLong());
        }
        for (JsonElement e : seed.getAsJsonArray("products")) s.products.add(s.seenId(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("productCategories")) s.productCategories.add(s.seenId(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("cartOrders")) {
            JsonObject o = e.getAsJsonObject();
            Order order = new Order();
            order.id = s.seen(o.get("id").getAsLong());
            order.userId = o.get("userId").getAsLong();
            order.kind = "product";
            order.status = "PENDING";
            order.amount = o.get("amount").getAsDouble();
            order.data.addProperty("productId", o.get("productId").getAsLong());
            s.orders.add(order);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = s.seen(o.get("id").getAsLong());
            u.name = o.get("name").getAsString();
            u.email = o.get("email").getAsString();
            u.mobile = o.get("mobile").getAsString();
            u.countryCode = o.get("countryCode").getAsString();
            s.users.put(u.id, u);
            for (JsonElement l : o.getAsJsonArray("ledger"))
                s.addEntry(u.id, l.getAsJsonObject().get("amount").getAsDouble(), l.getAsJsonObject().get("comment").getAsString());
        }
        CallRoutes.seed(s, seed);
        return s;
    }

    long seen(long id) {
        nextId = Math.max(nextId, id + 1);
        return id;
    }

    private JsonObject seenId(JsonObject o) {
        seen(o.get("id").getAsLong());
        return o;
    }

    public synchronized long newId() {
        return nextId++;
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (!mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        return null;
    }

    /** Opens a fresh session for the user; the user's earlier sessions end (signed in elsewhere). */
    public synchronized Session openSession(long userId) {
        for (Session old : sessions.values()) if (old.userId == userId) old.active = false;
        Session s = new Session();
        s.token = UUID.randomUUID().toString();
        s.userId = userId;
        sessions.put(s.token, s);
        return s;
    }

    public synchronized Entry addEntry(long userId, double amount, String comment) {
        Entry e = new Entry();
        e.id = newId();
        e.amount = amount;
        e.comment = comment;
        ledger.computeIfAbsent(userId, k -> new ArrayList<>()).add(e);
        return e;
    }

    public synchronized double balance(long userId) {
        double sum = 0;
        for (Entry e : ledger.getOrDefault(userId, List.of())) sum += e.amount;
        return sum;
    }

    public synchronized List<Order> orders(long userId, String kind) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) if (o.userId == userId && o.kind.equals(kind)) out.add(o);
        return out;
    }

    public synchronized Order order(long id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }
}
