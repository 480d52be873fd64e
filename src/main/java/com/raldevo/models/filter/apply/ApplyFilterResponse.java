/*
 * The apply-filter response's status and reason.
 */
package com.raldevo.models.filter.apply;

public class ApplyFilterResponse {
    private String status, reason;

    public String getStatus() { return status; }
    public String getReason() { return reason; }
}
