// Stand-in for Firebase Analytics: keeps events in memory, sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(name + (params == null ? "" : " " + params));
    }

    /**
     * The activity and class override are dropped, so only the screen name is recorded.
     */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        events.add("screen " + screenName);
    }
}
