/*
 * The filter list response: a status, a reason and the filter groups, read-only.
 */
package com.raldevo.models.filter.GetFilter;

import java.util.ArrayList;

public class Filter {
    private String status, reason;
    private ArrayList<Datum> data;

    public String getStatus() { return status; }
    public String getReason() { return reason; }
    public ArrayList<Datum> getData() { return data; }
}
