package com.raldevo.chatModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import com.raldevo.R;
import com.raldevo.models.Astrologer;
import com.raldevo.models.IntakePlaceOption;
import com.raldevo.presentation.base.BaseActivity;
import com.raldevo.utils.AppConstants;

/** The list of astrologers to chat with: the base of FreeChatAstrologerlistActivity (the list itself) and RandomConnectActivity. */
public class ChatAstrologerlistActivity extends BaseActivity {

    protected boolean isWaitList;
    /** True while the list is shown: FCMMessageHandler then broadcasts update_token ("chat_astrologer_list") to it. */
    public static boolean isActive;
    /** Chat or call list (AppConstants.CHAT_MODE for chat); read when astrologer statuses are labelled. */
    public static int consultationMode = AppConstants.CHAT_MODE;
    /** Languages picked in the intake forms (selectedLanguageList) and those the language list marks selected. */
    public static List<IntakePlaceOption> selectedLanguageList = new ArrayList<>(), selectedLanguages = new ArrayList<>();

    private final BroadcastReceiver listReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadList();
        }
    };

    /** Close and back requests of screens built on this list. */
    public interface NavigationListener {
        void onCloseRequested();

        void onBackRequested();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isWaitList = intent.getBooleanExtra("isWaitList", true);
        setTitle(R.string.title_chat_astrologers);
    }

    /** The update_token push while the list is shown: the screen reloads its list. */
    protected void reloadList() {
    }

    /** An astrologer picked from the list: its chat intake form. */
    protected void handleAstrologerAction(Astrologer astrologer, int position, String status) {
        Intent intent = new Intent(this, ChatIntakeFormActivity.class);
        intent.putExtra("astrologer_details", astrologer);
        intent.putExtra("status", status);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(listReceiver, new IntentFilter("chat_astrologer_list"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(listReceiver);
    }
}
