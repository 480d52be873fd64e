/*
 * Serializable astrologer record holding an id, name, profile text, price, rating data, waitlist
 * figures and next-online time strings. Values enter through setters, and only some of them can be
 * read back through getters. Several setter pairs write the same field, so input that names a
 * property either way fills one value.
 */
package com.raldevo.model;

import java.io.Serializable;

public class Astrologer implements Serializable {
    private long id;
    private String firstName, experience, skill, language, profilePic, url, status, nextOnlineTimeCall, nextOnlineTimeChat;
    private double price, avgRating;
    /**
     * waitlistSize and waitlistWaitTime are plain ints, so they read as 0 until a setter is
     * called.
     */
    private int noOfRating, waitlistSize, waitlistWaitTime;
    private boolean notify, visibleLocal, isNew, verified;
    private Boolean waitListJoined;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    /**
     * getName reads firstName; there is no separate full-name field.
     */
    public String getName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setExperience(String experience) { this.experience = experience; }
    public String getSkill() { return skill; }
    public void setSkill(String skill) { this.skill = skill; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public void setProfilePic(String profilePic) { this.profilePic = profilePic; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    /**
     * setNotify and setIsNotify both write notify, so input naming the flag either way lands in
     * the same field.
     */
    public void setNotify(boolean notify) { this.notify = notify; }
    public void setIsNotify(boolean notify) { this.notify = notify; }
    public void setAvgRating(double avgRating) { this.avgRating = avgRating; }
    public void setNoOfRating(int noOfRating) { this.noOfRating = noOfRating; }
    public void setVisibleLocal(boolean visibleLocal) { this.visibleLocal = visibleLocal; }
    /**
     * The profile URL comes from the url field filled by setUrl.
     */
    public String getProfileUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    /**
     * setNew and setIsNew both write isNew.
     */
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public void setIsNew(boolean isNew) { this.isNew = isNew; }
    public void setStatus(String status) { this.status = status; }
    public int getWaitlistSize() { return waitlistSize; }
    public void setWaitlistSize(int waitlistSize) { this.waitlistSize = waitlistSize; }
    public void setWaitlistWaitTime(int waitlistWaitTime) { this.waitlistWaitTime = waitlistWaitTime; }
    /**
     * Boxed Boolean, so null means no value was ever set, which is distinct from false; unboxing
     * it straight into a boolean throws on null.
     */
    public Boolean getWaitListJoined() { return waitListJoined; }
    public void setWaitListJoined(Boolean waitListJoined) { this.waitListJoined = waitListJoined; }
    public void setVerified(boolean verified) { this.verified = verified; }
    public void setNextOnlineTimeCall(String nextOnlineTimeCall) { this.nextOnlineTimeCall = nextOnlineTimeCall; }
    public void setNextOnlineTimeChat(String nextOnlineTimeChat) { this.nextOnlineTimeChat = nextOnlineTimeChat; }
}
