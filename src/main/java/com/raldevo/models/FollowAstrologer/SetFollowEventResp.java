/*
 * Status and reason strings of a follow-event response, exposed read-only.
 */
package com.raldevo.models.FollowAstrologer;

public class SetFollowEventResp {
    private String status, reason;

    public String getStatus() { return status; }
    public String getReason() { return reason; }
}
