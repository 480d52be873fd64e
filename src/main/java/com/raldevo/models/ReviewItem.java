/*
 * A review entry with a rating, a comment and the reviewer's name, each readable and writable.
 */
package com.raldevo.models;

public class ReviewItem {
    /**
     * Stored as a double, unlike the int rating in ReviewModel.
     */
    private double rating;
    private String comment, reviewerName;

    public double getRating() { return rating; }
    public void setRating(double rating) { this.rating = rating; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getReviewerName() { return reviewerName; }
    public void setReviewerName(String reviewerName) { this.reviewerName = reviewerName; }
}
