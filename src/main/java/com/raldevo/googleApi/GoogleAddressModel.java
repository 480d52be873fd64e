/*
 * Carries a resolved place's city, state, country, country code, timezone offset and coordinates;
 * being Serializable lets it travel in intents and bundles.
 */
package com.raldevo.googleApi;

import java.io.Serializable;

public class GoogleAddressModel implements Serializable {
    private String city, state, country, timezoneOffset, countryCode;
    /**
     * Boxed, so unset coordinates read as null; the setters take a primitive double, so once set
     * they cannot go back to null.
     */
    private Double lat, lon;

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public Double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public Double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
    public String getTimezoneOffset() { return timezoneOffset; }
    public void setTimezoneOffset(String timezoneOffset) { this.timezoneOffset = timezoneOffset; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
}
