/*
 * Formats epoch milliseconds in the default time zone, always with English month names, so the
 * text does not change with the device language.
 */
package com.raldevo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Epoch milliseconds as display dates. */
public final class DateUtils {

    private DateUtils() {
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        // hh with a gives a 12-hour clock, so 14:05 shows as "02:05 PM".
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(millis));
    }
}
