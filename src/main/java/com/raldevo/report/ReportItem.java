/*
 * A report type with its id, creation time, two prices, a partner-details flag, and type, icon and
 * description strings. Only type, description and the partner flag have getters, and these are
 * exactly what ReportListAdapter reads.
 */
package com.raldevo.report;

public class ReportItem {
    private long id, creationTime;
    /**
     * Both prices are doubles with setters only; nothing in this class exposes them.
     */
    private double outOfIndiaPrice, reportPrice;
    private boolean showPartnerDetails;
    private String type, iconId, description;

    public void setId(long id) { this.id = id; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public void setOutOfIndiaPrice(double outOfIndiaPrice) { this.outOfIndiaPrice = outOfIndiaPrice; }
    public void setShowPartnerDetails(boolean showPartnerDetails) { this.showPartnerDetails = showPartnerDetails; }
    public boolean isShowPartnerDetails() { return showPartnerDetails; }
    public void setReportPrice(double reportPrice) { this.reportPrice = reportPrice; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setIconId(String iconId) { this.iconId = iconId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
