// Stand-in for Facebook App Events (facebook-core's AppEventsLogger), which needs an initialised
// Facebook SDK and app id: keeps events in memory, sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (events) {
            events.add(eventName + (parameters == null ? "" : " " + parameters));
        }
    }
}
