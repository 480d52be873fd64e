// Stand-in for CleverTap: keeps events in memory, sends nothing.
package com.clevertap.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CleverTapAPI {
    private static final CleverTapAPI INSTANCE = new CleverTapAPI();
    final List<String> events = new ArrayList<>();

    private CleverTapAPI() {
    }

    /**
     * Always returns this one instance; CleverTap's own returns null when no account credentials
     * are configured.
     */
    public static CleverTapAPI getDefaultInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void pushEvent(String eventName) {
        events.add(eventName);
    }

    public synchronized void pushEvent(String eventName, Map<String, Object> eventActions) {
        events.add(eventName + " " + eventActions);
    }

    public synchronized void pushProfile(Map<String, Object> profile) {
        events.add("profile " + profile);
    }
}
