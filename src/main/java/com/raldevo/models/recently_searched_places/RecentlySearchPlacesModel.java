/*
 * A recently searched place: its city, state and country, its coordinates and its time zone
 * offset.
 */
package com.raldevo.models.recently_searched_places;

public class RecentlySearchPlacesModel {
    private String city, state, country;
    /**
     * lat and lon are boxed and may be null, while tzone is a primitive that defaults to 0 when it
     * is not filled.
     */
    private Double lat, lon;
    private double tzone;

    public String getCity() { return city; }
    public String getState() { return state; }
    public String getCountry() { return country; }
    public Double getLat() { return lat; }
    public Double getLon() { return lon; }
    public double getTzone() { return tzone; }
}
