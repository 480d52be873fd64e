/*
 * A sorted kundli list response with a status, reason, message, selected and last ids, and the
 * entries, all read-only.
 */
package com.raldevo.models.kundli.KundliSortedList;

import java.util.List;

public class KundliSortedListResponse {
    private String status, reason, message;
    private long selectedId, lastId;
    private List<Datum> data;

    public String getStatus() { return status; }
    public String getReason() { return reason; }
    public String getMessage() { return message; }
    public long getSelectedId() { return selectedId; }
    /**
     * Returns selectedId itself, not a position within data.
     */
    public long getSelectedIndex() { return selectedId; }
    public long getLastId() { return lastId; }
    public List<Datum> getData() { return data; }
}
