/*
 * Feedback question text and id, with a mutable integer score.
 */
package com.raldevo.models;

public class FeedbackQuestion {
    private String questionString;
    private long questionId;
    /**
     * Reads 0 until setScore is called.
     */
    private int score;

    public void setQuestionString(String questionString) { this.questionString = questionString; }
    public String getQuestionString() { return questionString; }
    public void setQuestionId(long questionId) { this.questionId = questionId; }
    public long getQuestionId() { return questionId; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
}
