/*
 * A waitlist token for a consultant session, holding ids, durations, flags and several status
 * strings. The constructor reads only "id" from the given JSONObject. Every other field starts at
 * its Java default (0, false or null) and is filled in later through setters. Of all this state,
 * only id, consultantId, consultantName, waitTime and tokenType have getters, so the rest can be
 * written but not read back here.
 */
package com.raldevo.models;

import org.json.JSONObject;

public class WaitlistToken {
    private long id, reportId, fixedSessionId, offerV3Id, callTxnId, consultantId, chatOrderId, rt;
    /**
     * waitTimeInSecs and the waitTime string are set independently, and nothing here keeps them
     * consistent.
     */
    private int fixedSessionDuration, waitTimeInSecs;
    private boolean po, agoraVoip, consultantOffline, recharge;
    private String consultantName, waitTime, holdReason, callSubStatus, tokenStatus, consultantPic, displayStatus,
            tokenType, chatStatus;

    public WaitlistToken(JSONObject json) {
        // optLong falls back to -1 when "id" is missing or cannot be read as a number; a numeric
        // string such as "42" is coerced to 42.
        id = json.optLong("id", -1);
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getConsultantId() { return consultantId; }
    public void setConsultantId(long consultantId) { this.consultantId = consultantId; }
    public String getConsultantName() { return consultantName; }
    public void setConsultantName(String consultantName) { this.consultantName = consultantName; }
    public String getWaitTime() { return waitTime; }
    public void setWaitTime(String waitTime) { this.waitTime = waitTime; }
    public void setReportId(long reportId) { this.reportId = reportId; }
    public void setFixedSessionDuration(int fixedSessionDuration) { this.fixedSessionDuration = fixedSessionDuration; }
    public void setHoldReason(String holdReason) { this.holdReason = holdReason; }
    public void setPo(boolean po) { this.po = po; }
    public void setWaitTimeInSecs(int waitTimeInSecs) { this.waitTimeInSecs = waitTimeInSecs; }
    public void setFixedSessionId(long fixedSessionId) { this.fixedSessionId = fixedSessionId; }
    public void setOfferV3Id(long offerV3Id) { this.offerV3Id = offerV3Id; }
    public void setCallSubStatus(String callSubStatus) { this.callSubStatus = callSubStatus; }
    public void setAgoraVoip(boolean agoraVoip) { this.agoraVoip = agoraVoip; }
    public void setCallTxnId(long callTxnId) { this.callTxnId = callTxnId; }
    public void setTokenStatus(String tokenStatus) { this.tokenStatus = tokenStatus; }
    public void setChatOrderId(long chatOrderId) { this.chatOrderId = chatOrderId; }
    public void setConsultantPic(String consultantPic) { this.consultantPic = consultantPic; }
    public void setRt(long rt) { this.rt = rt; }
    public void setDisplayStatus(String displayStatus) { this.displayStatus = displayStatus; }
    public void setConsultantOffline(boolean consultantOffline) { this.consultantOffline = consultantOffline; }
    public String getTokenType() { return tokenType; }
    public void setTokenType(String tokenType) { this.tokenType = tokenType; }
    public void setChatStatus(String chatStatus) { this.chatStatus = chatStatus; }
    public void setRecharge(boolean recharge) { this.recharge = recharge; }
}
