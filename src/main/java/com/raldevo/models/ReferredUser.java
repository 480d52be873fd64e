/*
 * A referred user's id, mobile number and name, each settable.
 */
package com.raldevo.models;

public class ReferredUser {
    private long referToUserId;
    private String referToMobile, referToName;

    /**
     * referToUserId has a setter but no getter, so it cannot be read back through this class.
     */
    public void setReferToUserId(long referToUserId) { this.referToUserId = referToUserId; }
    public void setReferToMobile(String referToMobile) { this.referToMobile = referToMobile; }
    public String getReferToMobile() { return referToMobile; }
    public void setReferToName(String referToName) { this.referToName = referToName; }
    public String getReferToName() { return referToName; }
}
