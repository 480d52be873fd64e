package com.raldevo.chatModule;

import android.content.Intent;
import android.os.Bundle;

import com.raldevo.R;
import com.raldevo.presentation.base.BaseActivity;

/** The list of astrologers to chat with. */
public class ChatAstrologerlistActivity extends BaseActivity {

    protected boolean isWaitList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isWaitList = intent.getBooleanExtra("isWaitList", true);
        setTitle(R.string.title_chat_astrologers);
    }
}
