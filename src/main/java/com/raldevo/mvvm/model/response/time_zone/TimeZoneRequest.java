/*
 * An immutable request carrying a single time zone string.
 */
package com.raldevo.mvvm.model.response.time_zone;

public class TimeZoneRequest {
    private final String timezone;

    public TimeZoneRequest(String timezone) { this.timezone = timezone; }
}
