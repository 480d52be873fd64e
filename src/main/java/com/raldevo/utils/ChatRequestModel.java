/*
 * Holds a chat order's fixed ids and astrologer name for ChatLauncher, plus a Boolean flag that
 * stays null until setDummy sets it and returns this.
 */
package com.raldevo.utils;

public class ChatRequestModel {
    final long chatOrderId, astrologerId;
    final String name;
    Boolean dummy;

    public ChatRequestModel(long chatOrderId, long astrologerId, String name) {
        this.chatOrderId = chatOrderId;
        this.astrologerId = astrologerId;
        this.name = name;
    }

    public ChatRequestModel setDummy(Boolean dummy) {
        this.dummy = dummy;
        return this;
    }
}
