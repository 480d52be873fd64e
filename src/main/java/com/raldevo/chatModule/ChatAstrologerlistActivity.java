package com.raldevo.chatModule;

import android.content.Intent;
import android.os.Bundle;

import com.raldevo.R;
import com.raldevo.presentation.base.BaseActivity;

/** The list of astrologers to chat with. */
public class ChatAstrologerlistActivity extends BaseActivity {

    protected boolean isWaitList;
    /** True while the list is shown: FCMMessageHandler then broadcasts update_token ("chat_astrologer_list") to it. */
    public static boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isWaitList = intent.getBooleanExtra("isWaitList", true);
        setTitle(R.string.title_chat_astrologers);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }
}
