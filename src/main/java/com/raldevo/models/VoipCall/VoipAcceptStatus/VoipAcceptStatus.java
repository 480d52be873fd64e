/*
 * The outcome of accepting a voice call: a status, a token, a reason, and the consultant's id,
 * name and picture, all read-only.
 */
package com.raldevo.models.VoipCall.VoipAcceptStatus;

public class VoipAcceptStatus {
    private String status, token, consultantPic, consultantName, reason;
    private long consultantId;

    public String getStatus() { return status; }
    public String getToken() { return token; }
    public String getConsultantPic() { return consultantPic; }
    public String getConsultantName() { return consultantName; }
    public long getConsultantId() { return consultantId; }
    public String getReason() { return reason; }
}
