package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

/** Content screens: the blog list and the stories users send in. */
class ContentRoutes {

    static void register(BackendServer s) {
        State st = s.state;
        // Pages from 0; a page past the last answers an empty list.
        s.on(AppConstants.BLOG_LIST_URL, r -> {
            int size = (int) r.l("pageSize"), page = (int) r.l("pageNo");
            if (size <= 0 || page < 0) return r.fail(400, "pageNo and pageSize are required");
            JsonArray data = new JsonArray();
            int total;
            synchronized (st) {
                total = (st.blogPosts.size() + size - 1) / size;
                for (int i = page * size; i < Math.min(st.blogPosts.size(), (page + 1) * size); i++)
                    data.add(st.blogPosts.get(i).deepCopy());
            }
            JsonObject o = ok(data);
            o.addProperty("totalPages", total);
            return o;
        });
        // A story of a known user waits for verification.
        s.on(AppConstants.ADD_STORY_URL, r -> {
            String story = r.p("userStory").trim();
            synchronized (st) {
                if (!st.users.containsKey(r.l("userId"))) return r.fail(400, "unknown user");
                if (story.length() < 50) return r.fail(400, "a story needs at least 50 characters");
                JsonObject o = new JsonObject();
                o.addProperty("userId", r.l("userId"));
                o.addProperty("userStory", story);
                o.addProperty("status", "PENDING");
                st.stories.add(o);
            }
            return ok();
        });
    }
}
