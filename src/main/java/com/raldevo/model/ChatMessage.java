/*
 * Serializable chat message holding text, a type string, an incoming flag, sender and receiver
 * user ids, and a creation time.
 */
package com.raldevo.model;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    private boolean incoming;
    private String message, messageType;
    private long fromUserId, toUserId, creationTime;

    /**
     * incoming is stored independently of the ids, and nothing here checks that the two agree.
     */
    public void setIncoming(boolean incoming) { this.incoming = incoming; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public void setFromUserId(long fromUserId) { this.fromUserId = fromUserId; }
    public void setToUserId(long toUserId) { this.toUserId = toUserId; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public void setMessageType(String messageType) { this.messageType = messageType; }
}
