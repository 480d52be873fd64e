package com.raldevo.utils;

public class ChatRequestModel {
    private final long chatOrderId, astrologerId;
    private final String name;
    private Boolean dummy;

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
