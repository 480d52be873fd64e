/*
 * Credit ledger entry holding a description, a credit count and a creation time.
 */
package com.raldevo.model;

public class CreditItem {
    private String description;
    private int credits;
    private long creationTime;

    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }
    /**
     * setComment also writes description, and setCredit writes credits, so either input name fills
     * the same field.
     */
    public void setComment(String comment) { description = comment; }
    public void setCredits(int credits) { this.credits = credits; }
    public int getCredits() { return credits; }
    public void setCredit(int credit) { credits = credit; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public long getCreationTime() { return creationTime; }
}
