package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

/**
 * One astrologer's details for the story viewer (Retrofit getSingleAstrologerDetail): the seed
 * astrologer with its status as the app's codes (1 busy, 2 online, 3 offline) and its waitlist length;
 * the story screen's profile slug and follow requests.
 */
class StoryRoutes {

    static void register(BackendServer s) {
        State st = s.state;
        s.on(AppConstants.BASE_URL + "getsingleastrologerdetail", r -> {
            JsonObject d;
            synchronized (st) {
                JsonObject a = st.astrologers.stream().filter(x -> x.get("id").getAsLong() == r.l("consultantId"))
                        .findFirst().orElse(null);
                if (a == null) return r.fail(200, "No such astrologer");
                d = data("id", a.get("id").getAsLong());
                d.add("name", a.get("firstname"));
                JsonArray languages = new JsonArray();
                for (String l : a.get("language").getAsString().split(",\\s*")) languages.add(data("language", l));
                d.add("languages", languages);
                d.add("pic", a.get("profilePic"));
                d.add("price", a.get("price"));
                String status = a.get("status").getAsString();
                String code = status.equals("BUSY") ? "1" : status.equals("ONLINE") ? "2" : "3";
                d.addProperty("status", code);
                d.addProperty("statusCall", code);
                d.addProperty("statusChat", code);
                d.addProperty("wt", waiting(st, a.get("id").getAsLong()));
                // For the story screen: the astrologer's stories (seed "consultantStories") and whether the user follows them.
                if (r.p("isStory").equals("true")) {
                    JsonObject stories = st.seed.has("consultantStories") ? st.seed.getAsJsonObject("consultantStories") : new JsonObject();
                    d.add("stories", stories.has(a.get("id").getAsString()) ? stories.get(a.get("id").getAsString()).deepCopy() : new JsonArray());
                    d.addProperty("isFollowing", st.follows.getOrDefault(r.l("userId") + ":" + a.get("id").getAsLong(), false));
                }
            }
            return ok(d);
        });
        // The astrologer's profile page slug (name and id), answered as message.
        s.on(AppConstants.BASE_URL + "getastrologerprofileslug", r -> {
            String name = QuestionRoutes.firstname(st, r.l("consultantId"));
            if (name.isEmpty()) return r.fail(200, "No such astrologer");
            JsonObject o = ok();
            o.addProperty("message", name.toLowerCase().replace(' ', '-') + "-" + r.l("consultantId"));
            return o;
        });
        // Following (follow=true) or unfollowing an astrologer, kept per user and astrologer.
        s.on(AppConstants.BASE_URL + "setfollowevent", r -> {
            State.User u = HomeRoutes.me(r, "userId");
            if (u == null) return r.fail(200, "Please login again");
            if (QuestionRoutes.firstname(st, r.l("consultantId")).isEmpty()) return r.fail(200, "No such astrologer");
            synchronized (st) {
                st.follows.put(u.id + ":" + r.l("consultantId"), r.p("follow").equals("true"));
            }
            return ok();
        });
        registerRandomConnect(s);
    }

    /**
     * Random connect ("find my astrologer"): the seed's headings and price ranges; the astrologers not offline, at their chat price,
     * within the requested priceRange ("min,max", inclusive) and, when a styleId is sent, whose skill holds that style (seed "styles").
     */
    static void registerRandomConnect(BackendServer s) {
        State st = s.state;
        s.on(AppConstants.BASE_URL + "getrandomconnectheadings", r -> ok(st.seed.getAsJsonObject("randomConnect").deepCopy()));
        s.on(AppConstants.BASE_URL + "getrandomastrologerlist2", r -> {
            JsonArray content = new JsonArray();
            String[] range = r.p("priceRange", "0," + Integer.MAX_VALUE).split(",");
            String style = r.p("styleId");
            JsonObject styles = st.seed.getAsJsonObject("randomConnect").getAsJsonObject("styles");
            synchronized (st) {
                for (JsonObject a : st.astrologers) {
                    String status = a.get("status").getAsString();
                    if (status.equals("OFFLINE")) continue;
                    int price = a.get("price").getAsInt();
                    if (price < Integer.parseInt(range[0].trim()) || price > Integer.parseInt(range[1].trim())) continue;
                    if (!style.isEmpty() && !(styles.has(style) && a.get("skill").getAsString().contains(styles.get(style).getAsString()))) continue;
                    JsonObject o = data("id", a.get("id").getAsLong());
                    o.add("name", a.get("firstname"));
                    o.addProperty("exp", a.get("experience").getAsInt() + " years");
                    JsonArray languages = new JsonArray();
                    for (String l : a.get("language").getAsString().split(",\\s*")) languages.add(data("language", l));
                    o.add("languages", languages);
                    o.add("picId", a.get("profilePic"));
                    o.add("rating", a.get("avgRating"));
                    o.add("price", a.get("price"));
                    o.addProperty("status", status.equals("BUSY") ? "1" : "2");
                    o.addProperty("wt", waiting(st, a.get("id").getAsLong()));
                    content.add(o);
                }
            }
            JsonObject out = new JsonObject();
            out.add("content", content);
            return out;
        });
    }

    /** Running waitlist tokens for an astrologer. */
    static int waiting(State st, long consultantId) {
        int n = 0;
        for (JsonObject t : st.waitlist)
            if (t.get("consultantId").getAsLong() == consultantId && !SearchRoutes.DONE.contains(t.get("tokenStatus").getAsString())) n++;
        return n;
    }
}
