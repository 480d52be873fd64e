/*
 * Astrologer record for question and report services, with two price variants each (plain and
 * Foreign), question and report totals, rating data and offer details. Several properties have two
 * or three setters that write one field: totalQuestions, verified, visibleLocal and ratings.
 * Whichever name the input uses, the same field is filled. Getters cover the id, profile text,
 * average rating, the four prices and the question total.
 */
package com.raldevo.model;

import java.util.ArrayList;

public class Astrologer2 {
    private long id;
    private String firstName, experience, skill, category, bio, language, profilePic, url, offerTitle;
    private double avgRating;
    private int questionPrice, questionPriceForeign, totalQuestions, reportPrice, reportPriceForeign, totalReports;
    private boolean notify, urlActive, hasOffer, isNew, verified, visibleLocal, hasRatings;
    /**
     * Holds the list reference passed in; setConsultantRatings and setRatings both assign it.
     */
    private ArrayList<ConsultantRating> ratings;

    public long getId() { return id; }
    public String getFirstName() { return firstName; }
    public String getExperience() { return experience; }
    public String getSkill() { return skill; }
    public String getLanguage() { return language; }
    public double getAvgRating() { return avgRating; }
    /**
     * Prices are whole ints, unlike the double avgRating; each service's plain and Foreign prices
     * are stored and read separately.
     */
    public int getQuestionPrice() { return questionPrice; }
    public int getQuestionPriceForeign() { return questionPriceForeign; }
    public int getReportPrice() { return reportPrice; }
    public int getReportPriceForeign() { return reportPriceForeign; }
    public int getTotalQuestions() { return totalQuestions; }

    public void setId(long id) { this.id = id; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setExperience(String experience) { this.experience = experience; }
    public void setSkill(String skill) { this.skill = skill; }
    public void setCategory(String category) { this.category = category; }
    public void setBio(String bio) { this.bio = bio; }
    public void setLanguage(String language) { this.language = language; }
    public void setProfilePic(String profilePic) { this.profilePic = profilePic; }
    public void setAvgRating(double avgRating) { this.avgRating = avgRating; }
    public void setNotify(boolean notify) { this.notify = notify; }
    public void setUrlActive(boolean urlActive) { this.urlActive = urlActive; }
    public void setUrl(String url) { this.url = url; }
    public void setHasOffer(boolean hasOffer) { this.hasOffer = hasOffer; }
    public void setOfferTitle(String offerTitle) { this.offerTitle = offerTitle; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public void setQuestionPrice(int questionPrice) { this.questionPrice = questionPrice; }
    public void setQuestionPriceForeign(int questionPriceForeign) { this.questionPriceForeign = questionPriceForeign; }
    /**
     * setTotalQuestions and setTotalQuestion write the same count.
     */
    public void setTotalQuestions(int totalQuestions) { this.totalQuestions = totalQuestions; }
    public void setTotalQuestion(int totalQuestions) { this.totalQuestions = totalQuestions; }
    /**
     * verified is shared: setVerified, setVerifiedForQuestion and setVerifiedForReport all write
     * it, so the last call wins for both services.
     */
    public void setVerified(boolean verified) { this.verified = verified; }
    public void setVerifiedForQuestion(boolean verified) { this.verified = verified; }
    /**
     * visibleLocal is shared by setVisibleLocal, setVisibleForQuestionLocal and
     * setVisibleForReportLocal; a report call made after a question call overwrites the question
     * value.
     */
    public void setVisibleLocal(boolean visible) { visibleLocal = visible; }
    public void setVisibleForQuestionLocal(boolean visible) { visibleLocal = visible; }
    public void setReportPrice(int reportPrice) { this.reportPrice = reportPrice; }
    public void setReportPriceForeign(int reportPriceForeign) { this.reportPriceForeign = reportPriceForeign; }
    public void setHasRatings(boolean hasRatings) { this.hasRatings = hasRatings; }
    public void setConsultantRatings(ArrayList<ConsultantRating> ratings) { this.ratings = ratings; }
    public void setRatings(ArrayList<ConsultantRating> ratings) { this.ratings = ratings; }
    public void setTotalReports(int totalReports) { this.totalReports = totalReports; }
    public void setVerifiedForReport(boolean verified) { this.verified = verified; }
    public void setVisibleForReportLocal(boolean visible) { visibleLocal = visible; }
}
