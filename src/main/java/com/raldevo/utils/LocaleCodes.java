/*
 * Holds the two locale codes: English as the default and Hindi as the special case.
 */
package com.raldevo.utils;

/** Locale codes compared with AppPreferencesHolder.getLocaleCode(). */
public final class LocaleCodes {

    public static final String DEFAULT_LOCALE = "en";
    public static final String SPECIAL_LOCALE = "hi";

    private LocaleCodes() {
    }
}
