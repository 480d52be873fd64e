/*
 * A wallet transaction with ids, amount, tax, time, comment, and receipt and invoice links. Only
 * comment, amount and creationTime have getters; every other field can be set but not read back
 * here.
 */
package com.raldevo.models;

public class WalletTransaction {
    private String transactionId, comment, receiptUrl, invoiceUrl;
    /**
     * The numeric id, invoiceId and receiptId are separate from the string transactionId; each is
     * set on its own.
     */
    private long id, creationTime, invoiceId, receiptId;
    /**
     * Both are doubles, so the amounts are subject to binary rounding.
     */
    private double amount, gst;

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public void setId(long id) { this.id = id; }
    public void setComment(String comment) { this.comment = comment; }
    public String getComment() { return comment; }
    public void setAmount(double amount) { this.amount = amount; }
    public double getAmount() { return amount; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public long getCreationTime() { return creationTime; }
    public void setGst(double gst) { this.gst = gst; }
    public void setInvoiceId(long invoiceId) { this.invoiceId = invoiceId; }
    public void setReceiptId(long receiptId) { this.receiptId = receiptId; }
    public void setReceiptUrl(String receiptUrl) { this.receiptUrl = receiptUrl; }
    public void setInvoiceUrl(String invoiceUrl) { this.invoiceUrl = invoiceUrl; }
}
