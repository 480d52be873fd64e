/*
 * An immutable save-kundli request whose thirteen values, including date, time, coordinates and
 * ids, are all strings.
 */
package com.raldevo.models.kundli.SaveKundli;

public class SaveKundliRequest {
    private final String min, name, day, lon, tzone, hour, lat, gender, month, userId, year, place, id;

    /**
     * The arguments are positional and all of type String, so the compiler cannot catch two
     * swapped values such as lat and lon.
     */
    public SaveKundliRequest(String min, String name, String day, String lon, String tzone, String hour, String lat,
                             String gender, String month, String userId, String year, String place, String id) {
        this.min = min;
        this.name = name;
        this.day = day;
        this.lon = lon;
        this.tzone = tzone;
        this.hour = hour;
        this.lat = lat;
        this.gender = gender;
        this.month = month;
        this.userId = userId;
        this.year = year;
        this.place = place;
        this.id = id;
    }
}
