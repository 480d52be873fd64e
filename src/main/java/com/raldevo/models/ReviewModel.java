/*
 * A review with its text, reply, rating, ids, times and display flags; several fields can only be
 * written, not read back through this class.
 */
package com.raldevo.models;

public class ReviewModel {
    private String userName, profilePic, review, reply, consultantName;
    private boolean mostHelpful;
    /**
     * An int here, so fractional ratings cannot be held, unlike ReviewItem.
     */
    private int rating;
    /**
     * id, both times and userId have setters but no getters; the unit of the time values is not
     * stated in this code.
     */
    private long id, updationTime, creationTime, userId;
    /**
     * A boxed Boolean, so it stays null until set, and unboxing the result of getNameVisible()
     * then throws a NullPointerException.
     */
    private Boolean nameVisible;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setMostHelpful(boolean mostHelpful) { this.mostHelpful = mostHelpful; }
    public int getRating() { return rating; }
    public void setRating(int rating) { this.rating = rating; }
    public void setId(long id) { this.id = id; }
    public Boolean getNameVisible() { return nameVisible; }
    public void setNameVisible(Boolean nameVisible) { this.nameVisible = nameVisible; }
    public void setProfilePic(String profilePic) { this.profilePic = profilePic; }
    public void setUpdationTime(long updationTime) { this.updationTime = updationTime; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public String getReview() { return review; }
    public void setReview(String review) { this.review = review; }
    public String getReply() { return reply; }
    public void setReply(String reply) { this.reply = reply; }
    public void setConsultantName(String consultantName) { this.consultantName = consultantName; }
    public void setUserId(long userId) { this.userId = userId; }
}
