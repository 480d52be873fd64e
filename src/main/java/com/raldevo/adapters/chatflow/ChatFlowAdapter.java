package com.raldevo.adapters.chatflow;

/** The chat list's flow adapter: only its type is used (a field of FreeChatAstrologerlistActivity). */
public class ChatFlowAdapter {
}
