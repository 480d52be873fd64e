package com.raldevo.chatModule;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;

/** The details of a finished chat; while it is shown, astrologer chat pushes are broadcast to it. */
public class CompleteChatDetails extends AppCompatActivity {

    public static boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_chat_details);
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
