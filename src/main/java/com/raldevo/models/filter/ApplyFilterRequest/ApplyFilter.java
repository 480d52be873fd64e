/*
 * An immutable filter request holding an app id, a user id and the chosen selections, with no
 * getters.
 */
package com.raldevo.models.filter.ApplyFilterRequest;

import java.util.ArrayList;

public class ApplyFilter {
    private final int appId;
    private final long userId;
    private final ArrayList<Selection> selections;

    public ApplyFilter(int appId, long userId, ArrayList<Selection> selections) {
        this.appId = appId;
        this.userId = userId;
        // Stores the caller's list reference, so later changes to that list are seen here.
        this.selections = selections;
    }
}
