/*
 * Opens the chat window screen for one chat order: open copies the order id, astrologer id and
 * name from a ChatRequestModel into intent extras and starts that activity from the given context.
 */
package com.raldevo.utils;

import android.content.Context;
import android.content.Intent;

import com.raldevo.chatModule.UserAstrologerChatWindowActivity;

/** Opens the chat window of a chat order. */
public class ChatLauncher {

    public static void open(Context context, ChatRequestModel request) {
        Intent intent = new Intent(context, UserAstrologerChatWindowActivity.class);
        intent.putExtra("chatorder_id", request.chatOrderId);
        intent.putExtra("astrologer_id", request.astrologerId);
        intent.putExtra("astrologer_name", request.name);
        context.startActivity(intent);
    }
}
