/*
 * Carries a status, a message and a list of recently searched places, with only getters and no
 * constructor or setters.
 */
package com.raldevo.models;

import com.raldevo.models.recently_searched_places.RecentlySearchPlacesModel;

import java.util.ArrayList;

public class RecentlySearchedPlacesResponse {
    private String status, message;
    private ArrayList<RecentlySearchPlacesModel> data;

    public String getStatus() { return status; }
    /**
     * status() and message() return the same fields as getStatus() and getMessage().
     */
    public String status() { return status; }
    public String getMessage() { return message; }
    public String message() { return message; }
    public ArrayList<RecentlySearchPlacesModel> getData() { return data; }
}
