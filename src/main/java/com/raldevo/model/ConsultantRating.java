/*
 * Holds a single integer rating value, settable but not readable here.
 */
package com.raldevo.model;

public class ConsultantRating {
    private int rating;

    public void setRating(int rating) { this.rating = rating; }
}
