package com.raldevo.chatModule;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;

/** Tells the user that the astrologer accepted the chat order (opened by a chatPerMin_status push). */
public class AcceptChatInterfaceActvity extends AppCompatActivity {

    long chatOrderId, astrologerId;
    String astrologerName, pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        chatOrderId = intent.getLongExtra("chatorder_id", -1);
        astrologerId = intent.getLongExtra("astrologer_id", -1);
        astrologerName = intent.getStringExtra("astrologer_name");
        pic = intent.getStringExtra("pic");
        setTitle(getString(R.string.title_chat_accepted, astrologerName));
    }
}
