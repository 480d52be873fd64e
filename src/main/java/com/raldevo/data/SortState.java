package com.raldevo.data;

/** The sort option picked in the astrologer list, kept for the app's lifetime. */
public final class SortState {

    private static int selectedSortPosition;

    private SortState() {
    }

    public static int getSelectedSortPosition() {
        return selectedSortPosition;
    }
}
