/*
 * The result of saving a kundli: a status, a reason and an id.
 */
package com.raldevo.models.kundli.SaveKundli.Response;

public class SaveKundliListResponse {
    private String status, reason;
    private long id;

    public String getStatus() { return status; }
    public String getReason() { return reason; }
    public long getId() { return id; }
}
