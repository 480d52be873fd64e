/*
 * Sends Google Analytics event hits through AppController's default tracker. trackAction puts its
 * source in the category slot and its action in the action slot. trackEvent puts its label in the
 * action slot and its value, as text, in the label slot, and a null value leaves the label null.
 */
package com.raldevo.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.raldevo.controller.AppController;

/** App-level events, sent through the app's analytics tracker. */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void trackAction(String action, String source) {
        send(source, action, null);
    }

    public static void trackEvent(String category, String label, Long value) {
        send(category, label, value == null ? null : String.valueOf(value));
    }

    private static void send(String category, String action, String label) {
        AppController.getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }
}
