/*
 * Writes error-level Android log entries under the fixed tag "AppLogger". Unlike
 * AppUtils.logError, it is not gated by AppConstants.IS_PRODUCTION.
 */
package com.raldevo.utils;

import android.util.Log;

/** Error log of the app. */
public final class AppLogger {

    private static final String TAG = "AppLogger";

    private AppLogger() {
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String format, Object arg) {
        Log.e(TAG, String.format(format, arg));
    }
}
