package com.raldevo.data;

/** App-wide state of the astrologer list filters. */
public final class AppState {

    private static int filterCount;

    private AppState() {
    }

    public static void setFilterCount(int count) {
        filterCount = count;
    }
}
