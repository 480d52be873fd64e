/*
 * A response carrying a single time zone string.
 */
package com.raldevo.mvvm.model.response.time_zone;

public class TimeZoneResponse {
    private String timezone;

    public String getTimezone() { return timezone; }
}
