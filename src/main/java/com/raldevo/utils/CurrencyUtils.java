package com.raldevo.utils;

import android.content.SharedPreferences;

import java.text.DecimalFormat;

/** Rupee amounts as the user sees them: rupees in India, dollars (× pref "use_rate") elsewhere. */
public final class CurrencyUtils {

    private CurrencyUtils() {
    }

    private static boolean inIndia(SharedPreferences prefs) {
        String timeZone = prefs.getString("user_time_zone", "");
        return timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata");
    }

    /** The amount in the user's currency, rounded to cents. */
    public static double convertAmount(double amount, SharedPreferences prefs) {
        if (inIndia(prefs)) return amount;
        return Math.round(amount * prefs.getFloat("use_rate", 0.015512f) * 100) / 100.0;
    }

    public static String formatAmount(double amount, SharedPreferences prefs) {
        return (inIndia(prefs) ? "\u20B9 " : "$ ") + new DecimalFormat("0.##").format(convertAmount(amount, prefs));
    }
}
