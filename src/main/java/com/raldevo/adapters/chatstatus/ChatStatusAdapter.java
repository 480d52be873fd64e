package com.raldevo.adapters.chatstatus;

/** The chat list's status adapter: only its type is used (a field of FreeChatAstrologerlistActivity). */
public class ChatStatusAdapter {
}
