/*
 * Call id with its status string, readable through getters only.
 */
package com.raldevo.models;

public class CallStatus {
    private long callId;
    private String status;

    public long getCallId() { return callId; }
    public String getStatus() { return status; }
}
