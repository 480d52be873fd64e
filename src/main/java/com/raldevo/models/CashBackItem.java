/*
 * Cashback entry for one order, holding an amount and total, the consultant's id, name and
 * picture, the service id, and whether the cashback has been claimed.
 */
package com.raldevo.models;

public class CashBackItem {
    /**
     * amount is a double while totalAmount is an int, so a fractional cashback can sit beside a
     * whole-number total.
     */
    private double amount;
    private int totalAmount, callChatDuration;
    /**
     * id has a setter but no getter, while orderId, consultantId and serviceId can be read back.
     */
    private long id, orderId, consultantId, serviceId;
    private String consultantPic, consultantName;
    private boolean claimed;

    public void setAmount(double amount) { this.amount = amount; }
    public double getAmount() { return amount; }
    public void setTotalAmount(int totalAmount) { this.totalAmount = totalAmount; }
    public void setId(long id) { this.id = id; }
    public void setOrderId(long orderId) { this.orderId = orderId; }
    public long getOrderId() { return orderId; }
    public void setConsultantId(long consultantId) { this.consultantId = consultantId; }
    public long getConsultantId() { return consultantId; }
    public void setServiceId(long serviceId) { this.serviceId = serviceId; }
    public long getServiceId() { return serviceId; }
    public void setConsultantPic(String consultantPic) { this.consultantPic = consultantPic; }
    public String getConsultantPic() { return consultantPic; }
    public void setConsultantName(String consultantName) { this.consultantName = consultantName; }
    public String getConsultantName() { return consultantName; }
    public void setCallChatDuration(int callChatDuration) { this.callChatDuration = callChatDuration; }
    public void setClaimed(boolean claimed) { this.claimed = claimed; }
    public boolean isClaimed() { return claimed; }
}
