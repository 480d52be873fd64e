/*
 * Serializable delivery address, so it can be put whole into an Intent extra or Bundle. It has no
 * setters or constructor arguments: its id starts at 0 and its strings at null, and it is read
 * only through getters.
 */
package com.raldevo.cart;

import java.io.Serializable;

public class Address implements Serializable {
    private long id;
    /**
     * pincode is a String, so leading zeros are kept.
     */
    private String userName, mobile, alternativeMobile, buildingName, locality, landmark, city, state, country, pincode;

    public long getId() { return id; }
    public String getUserName() { return userName; }
    public String getMobile() { return mobile; }
    public String getAlternativeMobile() { return alternativeMobile; }
    public String getBuildingName() { return buildingName; }
    public String getLocality() { return locality; }
    public String getLandmark() { return landmark; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getCountry() { return country; }
    public String getPincode() { return pincode; }
}
