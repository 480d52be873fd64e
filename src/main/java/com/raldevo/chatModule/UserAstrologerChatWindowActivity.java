/*
 * Reads one chat order's ids and the astrologer's name from the launch intent and shows an
 * initially empty text list. While started, it listens for local chat_per_minute broadcasts. It
 * appends "name: message" only for messages whose chat order id equals its own. A static count of
 * started windows keeps the static isActive true while any instance sits between onStart and
 * onStop.
 */
package com.raldevo.chatModule;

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
import com.raldevo.model.ChatPerMinMessage;

/** The chat window of one chat order with an astrologer: that order's messages pushed while it is open, sender and text. */
public class UserAstrologerChatWindowActivity extends AppCompatActivity {

    /** True while the window is shown: FCMMessageHandler then broadcasts chat_per_min messages ("chat_per_minute") to it. */
    public static boolean isActive;
    /**
     * Counts instances currently started. It is static, so all windows share it.
     */
    private static int startedWindows;
    long chatOrderId, astrologerId;
    String astrologerName;
    boolean isWaitList;
    private ArrayAdapter<String> lines;
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatPerMinMessage message = (ChatPerMinMessage) intent.getSerializableExtra("user_astrologer_chat_window_model");
            // Messages for other chat orders are dropped. When chatorder_id was absent, the id is
            // -1 and only a message carrying -1 would match.
            if (message.getChatOrderId() == chatOrderId) lines.add(message.getName() + ": " + message.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // This is -1 when the extra is absent. The same holds for astrologer_id below.
        chatOrderId = intent.getLongExtra("chatorder_id", -1);
        astrologerId = intent.getLongExtra("astrologer_id", -1);
        astrologerName = intent.getStringExtra("astrologer_name");
        isWaitList = intent.getBooleanExtra("isWaitList", true);
        setTitle(getString(R.string.title_chat_with, astrologerName));
        ListView list = new ListView(this);
        // The receiver is the only thing that adds lines. Broadcasts sent before onStart registers
        // it are never shown.
        list.setAdapter(lines = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1));
        setContentView(list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pre-increment, then test: the first start gives 1 > 0, so isActive becomes true.
        isActive = ++startedWindows > 0;
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("chat_per_minute"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With two windows started, stopping one gives 1 > 0 and isActive stays true. The second
        // stop gives 0 and clears it.
        isActive = --startedWindows > 0;
        // This pairs with the registration in onStart, so the receiver is live only between start
        // and stop.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
    }
}
