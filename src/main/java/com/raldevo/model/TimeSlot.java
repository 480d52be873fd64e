/*
 * A single slot: a long timestamp and an availability flag, held in DaySlots lists.
 */
package com.raldevo.model;

public class TimeSlot {
    private long timestamp;
    private boolean available;

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }
}
