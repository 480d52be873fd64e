package com.raldevo.model;

public class TimeSlot {
    private long timestamp;
    private boolean available;

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setAvailable(boolean available) { this.available = available; }
}
