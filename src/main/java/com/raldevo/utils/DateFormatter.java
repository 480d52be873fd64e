package com.raldevo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** Rewrites a date or time text from one pattern to another. */
public final class DateFormatter {

    private static final DateFormatter INSTANCE = new DateFormatter();

    private DateFormatter() {
    }

    public static DateFormatter getInstance() {
        return INSTANCE;
    }

    /** The value in toPattern, or "" when it does not match fromPattern. */
    public String convert(String value, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
        } catch (ParseException e) {
            return "";
        }
    }

    public String formatDate(String value, String fromPattern, String toPattern) {
        return convert(value, fromPattern, toPattern);
    }
}
