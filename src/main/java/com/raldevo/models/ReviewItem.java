package com.raldevo.models;

public class ReviewItem {
    private double rating;
    private String comment, reviewerName;

    public void setRating(double rating) { this.rating = rating; }
    public void setComment(String comment) { this.comment = comment; }
    public void setReviewerName(String reviewerName) { this.reviewerName = reviewerName; }
}
