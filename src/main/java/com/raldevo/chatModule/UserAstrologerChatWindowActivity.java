package com.raldevo.chatModule;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;

/** The chat window of one chat order with an astrologer. */
public class UserAstrologerChatWindowActivity extends AppCompatActivity {

    long chatOrderId, astrologerId;
    String astrologerName;
    boolean isWaitList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        chatOrderId = intent.getLongExtra("chatorder_id", -1);
        astrologerId = intent.getLongExtra("astrologer_id", -1);
        astrologerName = intent.getStringExtra("astrologer_name");
        isWaitList = intent.getBooleanExtra("isWaitList", true);
        setTitle(getString(R.string.title_chat_with, astrologerName));
    }
}
