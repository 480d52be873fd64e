package com.raldevo.models;

public class ReferredUser {
    private long referToUserId;
    private String referToMobile, referToName;

    public void setReferToUserId(long referToUserId) { this.referToUserId = referToUserId; }
    public void setReferToMobile(String referToMobile) { this.referToMobile = referToMobile; }
    public void setReferToName(String referToName) { this.referToName = referToName; }
}
