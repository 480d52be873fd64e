/*
 * Serializable chat message tied to a per-minute chat order through chatOrderId. Alongside the
 * text it carries a sender name, sender and receiver ids, an order status and a low-balance flag.
 */
package com.raldevo.model;

import java.io.Serializable;

public class ChatPerMinMessage implements Serializable {
    /**
     * incoming and lowBalanceText are independent flags; setting one never changes the other.
     */
    private boolean incoming, lowBalanceText;
    private String message, messageType, orderStatus, name;
    /**
     * Of the ids, only fromId and chatOrderId can be read back; toId and creationTime have setters
     * only.
     */
    private long fromId, toId, creationTime, chatOrderId;

    public void setIncoming(boolean incoming) { this.incoming = incoming; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getFromId() { return fromId; }
    public void setFromId(long fromId) { this.fromId = fromId; }
    public void setToId(long toId) { this.toId = toId; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public long getChatOrderId() { return chatOrderId; }
    public void setChatOrderId(long chatOrderId) { this.chatOrderId = chatOrderId; }
    public void setMessageType(String messageType) { this.messageType = messageType; }
    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
    public void setLowBalanceText(boolean lowBalanceText) { this.lowBalanceText = lowBalanceText; }
}
