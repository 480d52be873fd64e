/*
 * On creation, the Application subclass stores itself in a static field, installs LeakCanary and
 * attaches Picasso's provider. Its static getters then reach the analytics tracker, the
 * "userdetail" preferences and CleverTap through that stored instance. None of them may be used
 * before onCreate has run. Volley requests go through one lazily built queue whose URL rewriter
 * can redirect place-details calls.
 */
package com.raldevo.controller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.picasso.PicassoProvider;
import com.squareup.leakcanary.RefWatcher;

public class AppController extends Application {

    /** Host of the Google place-details calls; sent to the "raldevo.placesUrl" setting when it is set. */
    private static final String PLACES_HOST = "https://maps.googleapis.com/maps/";

    /**
     * This is set in onCreate and null before it. Every static getter that uses it depends on
     * onCreate having run.
     */
    private static AppController instance;
    private static Tracker tracker;
    private RequestQueue requestQueue;
    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        refWatcher = LeakCanary.install(this);
        // Picasso's PicassoProvider (from its manifest, merged on a device) gives Picasso.get() its context;
        // this host merges no library manifests, so the provider is attached here.
        new PicassoProvider().attachInfo(this, null);
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The rewriter runs per request and reads the property each time, so setting it later
            // affects later requests. Example: with the property set to P, PLACES_HOST + "api/x"
            // becomes P + "api/x". Other URLs pass through unchanged.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(url -> {
                String placesUrl = System.getProperty("raldevo.placesUrl");
                return placesUrl != null && url.startsWith(PLACES_HOST) ? placesUrl + url.substring(PLACES_HOST.length()) : url;
            }));
        }
        return requestQueue;
    }

    public void addToRequestQueue(Request<?> request) {
        getRequestQueue().add(request);
    }

    public RefWatcher getRefWatcher() {
        return refWatcher;
    }

    /**
     * The tracker is created on first call under the class lock, then reused for the process.
     */
    public static synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(instance).newTracker("raldevo-android");
        }
        return tracker;
    }

    /**
     * Returns the same tracker as getDefaultTracker.
     */
    public static Tracker getTracker() {
        return getDefaultTracker();
    }

    /**
     * Returns the same tracker as getDefaultTracker.
     */
    public static Tracker getAnalyticsTracker() {
        return getDefaultTracker();
    }

    /**
     * Android caches SharedPreferences per name, so each call returns the same "userdetail"
     * object.
     */
    public static SharedPreferences getSharedPrefs() {
        return instance.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return getSharedPrefs();
    }

    public static CleverTapAPI getCleverTapInstance() {
        return CleverTapAPI.getDefaultInstance(instance);
    }
}
