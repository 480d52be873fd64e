/*
 * Shows incoming support messages as lines in a plain list while the screen is started. isActive
 * and the local "chat" receiver are switched on in onStart and off in onStop, so messages that
 * arrive while the screen is stopped never reach this list, and the list starts empty each time
 * the activity is created.
 */
package com.raldevo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raldevo.R;
import com.raldevo.model.ChatMessage;

/** The support chat: the support messages pushed while it is open, sender and text. */
public class UserChatWindowActivity extends AppCompatActivity {

    /** True while the window is shown: FCMMessageHandler then broadcasts support messages ("chat") to it. */
    public static boolean isActive;
    /**
     * Created in onCreate, before onStart registers the receiver, so onReceive always has it.
     */
    private ArrayAdapter<String> lines;
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast must carry a ChatMessage under this extra.
            ChatMessage message = (ChatMessage) intent.getSerializableExtra("user_chat_window_model");
            // Each line is prefixed with the app name and "Support".
            lines.add(getString(R.string.app_name) + " Support: " + message.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_support_chat);
        ListView list = new ListView(this);
        list.setAdapter(lines = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1));
        setContentView(list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("chat"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
    }
}
