/*
 * Receives Firebase Cloud Messaging data messages and reads the "type" entry of each payload. Each
 * message becomes one of three things: a system notification, an in-app local broadcast, or a
 * server status check. onMessageReceived reloads the "userdetail" preferences on every message and
 * passes the payload map to one show...Notification method. Each of those methods builds its own
 * tap target, creates the default channel and posts only when a user id is stored. Chat messages
 * go to a local broadcast when the matching chat screen's static isActive flag is set; otherwise
 * they go into an inbox-style notification whose lines collect in a static list. For
 * "chatPerMin_status" messages that ask for a siren, checkChatStatus queries the server and may
 * open the accept-chat screen directly, and it posts a notification instead when the request
 * fails.
 */
package com.raldevo.customViews;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.activities.CallHistroyDetailsActivty;
import com.raldevo.activities.HoroscopeActivity;
import com.raldevo.activities.NotificationScreenActivity;
import com.raldevo.activities.QuestionHistoryDetails;
import com.raldevo.activities.SplashActivity;
import com.raldevo.activities.UserChatWindowActivity;
import com.raldevo.activities.WalletActvity;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.model.ChatPerMinMessage;
import com.raldevo.model.ChatMessage;
import com.raldevo.chatModule.AcceptChatInterfaceActvity;
import com.raldevo.chatModule.ChatAstrologerlistActivity;
import com.raldevo.chatModule.CompleteChatDetails;
import com.raldevo.chatModule.UserAstrologerChatWindowActivity;
import com.raldevo.controller.AppController;
import com.raldevo.report.ReportDetailsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMMessageHandler extends FirebaseMessagingService {
    long lastNotifyTime = -1;
    /**
     * Lines shown in the support chat inbox notification. The list is static, so it outlives this
     * service instance; it grows by one per support message, and nothing in this class removes
     * entries.
     */
    public static ArrayList<String> supportNotificationMessages = new ArrayList<String>();
    /**
     * Lines for the consultant chat inbox notification. This list and the support list both feed
     * notifications posted under id 1, so whichever was posted last replaces the other on screen.
     */
    public static ArrayList<String> chatNotificationMessages = new ArrayList<String>();
    /**
     * Reassigned at the start of every onMessageReceived, and every helper reads the stored "id"
     * through it. A missing id reads as -1. The helpers therefore rely on that assignment having
     * happened first.
     */
    SharedPreferences prefs;
    /**
     * Created once with the service object, so its time zone is the device default at the moment
     * the object was built; onMessageReceived reads only the zone ID from it.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Set from calendar on each message. Credit and wednesday_offer notifications are shown only
     * when it is "Asia/Calcutta" or "Asia/Kolkata", the two IDs naming India's zone.
     */
    String timeZoneId = "";
    /**
     * Copied from "is_other_notification_on" with default true; it gates only the "general" type.
     */
    boolean otherNotificationsEnabled = true;
    /**
     * Copied from "is_horoscope_avalble" with default true; it gates only "daily_horoscope".
     */
    boolean horoscopeEnabled = true;

    /**
     * Written and read only inside checkChatStatus's response listener. It is set to "ASK" when
     * the response has no chatStatus, and "ASK" never opens the accept screen.
     */
    private String chatStatus = "";


    /**
     * Dispatches one data message. Each test compares typeValue with a different literal, so at
     * most one handler runs per message, even though the tests are split across separate if
     * statements and one else-if chain. Types aimed at one account (calling_failed, ASKQUESTION,
     * REPORT, update_token and siren chatPerMin_status) compare a payload id with the stored "id"
     * and drop the message when they differ. An unknown type passes every test and does nothing.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Reloaded per message, so preference changes made elsewhere in the app apply to the next
        // push without restarting the service.
        prefs = getSharedPreferences(
                "userdetail", Context.MODE_PRIVATE);
        otherNotificationsEnabled = prefs.getBoolean("is_other_notification_on", true);
        horoscopeEnabled = prefs.getBoolean("is_horoscope_avalble", true);
        timeZoneId = calendar.getTimeZone().getID();
        // getData holds only the message's data payload, and every value is a String, so numbers
        // and booleans below are parsed from text.
        Map<String, String> data = message.getData();

        String typeValue = data.get("type");
        // Every test calls equalsIgnoreCase on typeValue, so a payload without a "type" key throws
        // NullPointerException here before anything is shown. Case is ignored, so
        // "DAILY_HOROSCOPE" also matches; the "text" entry becomes the body.
        if (typeValue.equalsIgnoreCase("daily_horoscope") && horoscopeEnabled) {
            showHoroscopeNotification(data.get("text"));
        }

        // The three tests short-circuit left to right. Boolean.valueOf gives false for a missing
        // review or any value other than "true" in any case, so only call tokens flagged for
        // review raise a notification. Example: tokenType "call" with review "TRUE" passes; with
        // review absent it fails.
        if (typeValue.equalsIgnoreCase("token_end") && data.get("tokenType").equalsIgnoreCase("CALL") && Boolean.valueOf(data.get("review"))) {
            showCallHistoryNotification(data);
        }

        // The "title" entry becomes the notification text; typeValue is passed along and tested
        // again inside the helper.
        if (typeValue.equalsIgnoreCase("general") && otherNotificationsEnabled) {
            showGeneralNotification(typeValue, data.get("title"));
        }

        if (typeValue.equalsIgnoreCase("calling_failed")) {
            // Comparing a long with a Long unboxes it, so this is a numeric match. A missing or
            // non-numeric userId makes Long.valueOf throw NumberFormatException. With no stored id
            // (-1), only a payload userId of -1 would match.
            if (prefs.getLong("id", -1) == Long.valueOf(data.get("userId"))) {
                showSplashNotification(data);
            }
        } else if (typeValue.equalsIgnoreCase("credit")) {
            // Credit messages reach only devices set to the India time zone; elsewhere they are
            // dropped without notice.
            if (timeZoneId.equalsIgnoreCase("Asia/Calcutta") || timeZoneId.equalsIgnoreCase("Asia/Kolkata")) {
                showCreditNotification(typeValue, data.get("title"));
            }
        } else if (typeValue.equalsIgnoreCase("ASKQUESTION")) {
            // Same id match as calling_failed; only the addressed account sees the answer
            // notification.
            if (prefs.getLong("id", -1) == Long.valueOf(data.get("userId"))) {
                showQuestionNotification(data);
            }
        } else if (typeValue.equalsIgnoreCase("REPORT")) {
            // Same id match; the report id itself is read from the separate "id" key inside
            // showReportNotification.
            if (prefs.getLong("id", -1) == Long.valueOf(data.get("userId"))) {
                showReportNotification(data);
            }
        } else if (typeValue.equalsIgnoreCase("wednesday_offer")) {
            if (timeZoneId.equalsIgnoreCase("Asia/Calcutta") || timeZoneId.equalsIgnoreCase("Asia/Kolkata")) {
                // Requires a stored user id, which showWalletNotification checks again before
                // posting.
                if (prefs.getLong("id", -1) != -1) {
                    showWalletNotification(typeValue, data.get("title"));
                }
            }
        }

        //support chat notification
        if (typeValue.equalsIgnoreCase("chat")) {
            // Builds the model from payload strings. Long.valueOf and Long.parseLong throw
            // NumberFormatException if fromUserId, toUserId or creationTime is missing or not a
            // number, and then the message is neither broadcast nor shown.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setIncoming(true);
            chatMessage.setMessage(data.get("message"));
            chatMessage.setFromUserId(Long.valueOf(data.get("fromUserId")));
            chatMessage.setToUserId(Long.valueOf(data.get("toUserId")));
            chatMessage.setCreationTime(Long.parseLong(data.get("creationTime")));
            chatMessage.setMessageType(data.get("messageType"));

            // Broadcasts only when the support chat screen is open and the message is addressed to
            // the stored user. Otherwise it falls back to a notification, including when the
            // screen is open but toUserId is a different id.
            if (UserChatWindowActivity.isActive && (prefs.getLong("id", -1) == Long.valueOf(data.get("toUserId")))) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                // The action "chat" and the extra key "user_chat_window_model" must match what the
                // receiving screen registers for and reads; LocalBroadcastManager keeps the
                // broadcast inside this process.
                Intent intent = new Intent("chat");
                intent.putExtra("user_chat_window_model", chatMessage);
                localBroadcastManager.sendBroadcast(intent);

            } else {
                // The model is passed along, but the notification text is read again from data's
                // "message" and "messageType".
                showUserChatNotification(chatMessage, typeValue, data);
            }
        }


        //astrologer chat notification
        if (typeValue.equalsIgnoreCase("chat_per_min")) {
            // Parsed the same way as support chat, with chatOrderId also required as a number;
            // isLowBalanceText becomes false when absent.
            ChatPerMinMessage chatPerMinMessage = new ChatPerMinMessage();
            chatPerMinMessage.setIncoming(true);
            chatPerMinMessage.setMessage(data.get("message"));
            chatPerMinMessage.setName(data.get("name"));
            chatPerMinMessage.setFromId(Long.valueOf(data.get("fromId")));
            chatPerMinMessage.setToId(Long.valueOf(data.get("toId")));
            chatPerMinMessage.setCreationTime(Long.parseLong(data.get("creationTime")));
            chatPerMinMessage.setChatOrderId(Long.parseLong(data.get("chatOrderId")));
            chatPerMinMessage.setMessageType(data.get("messageType"));
            chatPerMinMessage.setOrderStatus(data.get("orderStatus"));
            chatPerMinMessage.setLowBalanceText(Boolean.valueOf(data.get("isLowBalanceText")));

            // The id check applies only to CompleteChatDetails. While
            // UserAstrologerChatWindowActivity is active, every chat_per_min message is broadcast,
            // whoever it is addressed to; the window keeps its own order's messages.
            if (UserAstrologerChatWindowActivity.isActive || (CompleteChatDetails.isActive && (prefs.getLong("id", -1) == Long.valueOf(data.get("toId"))))) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                // The receiver must listen for action "chat_per_minute" and read the model from
                // "user_astrologer_chat_window_model".
                Intent intent = new Intent("chat_per_minute");
                intent.putExtra("user_astrologer_chat_window_model", chatPerMinMessage);
                localBroadcastManager.sendBroadcast(intent);

            } else {
                // Reached when neither chat screen is active, or when only CompleteChatDetails is
                // active and toId is another account.
                showAstrologerChatInboxNotification(chatPerMinMessage, typeValue, data);

            }
        }

        if (typeValue.equalsIgnoreCase("chatPerMin_status")) {
            // Logs the parsed siren flag under tag "sayren"; a missing value logs false.
            Log.e("sayren", Boolean.valueOf(data.get("playSiren")) + "");

            // With playSiren true, the service asks the server for the order's current status
            // instead of notifying. With it false or absent, a tappable notification is posted
            // right away.
            if (Boolean.valueOf(data.get("playSiren"))) {
                // Only the order's addressee triggers the status request; for anyone else a siren
                // message has no effect.
                if (prefs.getLong("id", -1) == Long.valueOf(data.get("toId"))) {
                    checkChatStatus(this, data);
                }
            } else {
                // Only the fields the tap target needs are filled: the title as text, both ids and
                // the order id.
                ChatPerMinMessage chatPerMinMessage = new ChatPerMinMessage();
                chatPerMinMessage.setMessage(data.get("title"));
                chatPerMinMessage.setFromId(Long.valueOf(data.get("fromId")));
                chatPerMinMessage.setToId(Long.valueOf(data.get("toId")));
                chatPerMinMessage.setChatOrderId(Long.parseLong(data.get("chatOrderId")));
                showAstrologerChatNotification(chatPerMinMessage, typeValue, data);
            }

        }

        if (typeValue.equalsIgnoreCase("update_token")) {
            Log.e("map", data.toString());
            // The list screen is told to refresh only when it is open and the payload's "user_id"
            // matches the stored id. The intent carries no extras, so the receiver gets no data
            // from it.
            if (ChatAstrologerlistActivity.isActive && (prefs.getLong("id", -1) == Long.valueOf(data.get("user_id")))) {

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                Intent intent = new Intent("chat_astrologer_list");
                localBroadcastManager.sendBroadcast(intent);

            }
        }
    }

    /**
     * Posts the "general" title as a notification. Whether or not a user id is stored, the tap
     * target is NotificationScreenActivity with the text in the "notification" extra. Nothing is
     * posted at all without a stored id.
     */
    private void showGeneralNotification(String typeValue, String title) {
        String message = title;
        Intent intent = null;
        if (typeValue.equalsIgnoreCase("general")) {
            if (prefs.getLong("id", -1) == -1) {
                intent = new Intent(this, NotificationScreenActivity.class);
                intent.putExtra("notification", message);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(this, NotificationScreenActivity.class);
                intent.putExtra("notification", message);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }

        // The request code is the clock value cast to int, which keeps only the low 32 bits:
        // 4,294,967,297 ms becomes 1. Messages a millisecond or more apart therefore get distinct
        // PendingIntents, and FLAG_ONE_SHOT lets each be fired once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // One channel id, read from resources, is shared by every notification this service posts.
        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        // Channels exist from Android O on, and a notification posted to a channel that was never
        // created is not shown, so each method creates it first. Recreating an existing channel
        // leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        // The title is the app name. The BigTextStyle set next lets long text expand instead of
        // being cut to one line.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message).setGroupSummary(true)
                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setContentIntent(pendingIntent);
        // Sound, lights and vibration use the device defaults; on Android O and later the
        // channel's settings govern these instead.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);

        // Tapping the notification also removes it.
        notificationBuilder.setAutoCancel(true);
        // The clock-derived int is also the notification id, so each call adds a new notification
        // rather than replacing an earlier one, unless two land in the same millisecond.
        if (prefs.getLong("id", -1) != -1) {
            mNotificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    /**
     * Posts the credit title. The tap opens WalletActvity when a user id is stored and
     * SplashActivity when none is.
     */
    private void showCreditNotification(String typeValue, String title) {
        String message = title;
        Intent intent = null;
        if (typeValue.equalsIgnoreCase("credit")) {
            if (prefs.getLong("id", -1) == -1) {
                intent = new Intent(this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(this, WalletActvity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }

        // The clock-based request code gives each credit notification its own PendingIntent, so
        // FLAG_ONE_SHOT only uses up the one that was tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message).setGroupSummary(true)
                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);

        notificationBuilder.setAutoCancel(true);
        if (prefs.getLong("id", -1) != -1) {
            mNotificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    /**
     * Same posting flow as the credit notification, but the tap always opens WalletActvity with
     * CLEAR_TOP.
     */
    private void showWalletNotification(String typeValue, String title) {
        String message = title;
        Intent intent;
        intent = new Intent(this, WalletActvity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message).setGroupSummary(true)
                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);

        notificationBuilder.setAutoCancel(true);
        if (prefs.getLong("id", -1) != -1) {
            mNotificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    /**
     * The tap opens QuestionHistoryDetails with questionId parsed to a long under "question_id"
     * and the marker "iden" set to "notif". A missing or non-numeric questionId throws before
     * anything is posted.
     */
    private void showQuestionNotification(Map<String, String> data) {
        Intent intent = new Intent(this, QuestionHistoryDetails.class);
        intent.putExtra("question_id", Long.valueOf(data.get("questionId")));
        intent.putExtra("iden", "notif");

        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        // The payload title is both the collapsed text and the expanded big text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("title")).setGroupSummary(true)
                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(data.get("title"));
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);

        notificationBuilder.setAutoCancel(true);

        if (prefs.getLong("id", -1) != -1) {
            mNotificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    /**
     * Like the question notification, but the id comes from the payload's "id" key and goes into
     * "report_id" for ReportDetailsActivity.
     */
    private void showReportNotification(Map<String, String> data) {
        Intent intent = new Intent(this, ReportDetailsActivity.class);
        intent.putExtra("report_id", Long.valueOf(data.get("id")));
        intent.putExtra("iden", "notif");

        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("title")).setGroupSummary(true)
                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(data.get("title"));
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);

        notificationBuilder.setAutoCancel(true);

        if (prefs.getLong("id", -1) != -1) {
            mNotificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    /**
     * Posted for calling_failed. The tap goes to SplashActivity, and the large icon is app_logo
     * rather than ic_launcher.
     */
    private void showSplashNotification(Map<String, String> data) {
        Intent intent;
        intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("title")).setGroupSummary(true)
                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.app_logo));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(data.get("title"));
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);

        notificationBuilder.setAutoCancel(true);

        if (prefs.getLong("id", -1) != -1) {
            mNotificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }


    /**
     * Tap target for a consultant chat order: UserAstrologerChatWindowActivity receives the order
     * id, the sender's id as astrologer_id and the payload name. Used both for non-siren status
     * updates and by checkChatStatus when its request fails.
     */
    private void showAstrologerChatNotification(ChatPerMinMessage chatPerMinMessage, String typeValue, Map<String, String> data) {
        Intent intent;
        intent = new Intent(this, UserAstrologerChatWindowActivity.class);
        intent.putExtra("chatorder_id", chatPerMinMessage.getChatOrderId());
        intent.putExtra("astrologer_id", chatPerMinMessage.getFromId());
        intent.putExtra("astrologer_name", data.get("name"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT, unlike FLAG_ONE_SHOT in the other methods, replaces the extras of a
        // matching PendingIntent and leaves it usable after a tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        // The text is read from data's "title", the same value the caller put into the model.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("title")).setGroupSummary(true)
                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.app_logo));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(data.get("title"));
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);

        notificationBuilder.setAutoCancel(true);
        if (prefs.getLong("id", -1) != -1) {
            mNotificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    /**
     * Builds an expanding inbox notification for consultant chat, titled with the sender's name,
     * that opens the same chat window as showAstrologerChatNotification. Each call adds the new
     * line to chatNotificationMessages and reposts under id 1, so one notification grows instead
     * of several piling up.
     */
    private void showAstrologerChatInboxNotification(ChatPerMinMessage chatPerMinMessage, String typeValue, Map<String, String> data) {
        Intent intent;
        intent = new Intent(this, UserAstrologerChatWindowActivity.class);
        intent.putExtra("chatorder_id", chatPerMinMessage.getChatOrderId());
        intent.putExtra("astrologer_id", chatPerMinMessage.getFromId());
        intent.putExtra("astrologer_name", data.get("name"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String usermessage = "";
        // Image messages show the word "Image" in place of their content. A missing messageType
        // throws NullPointerException here.
        if (data.get("messageType").equalsIgnoreCase("IMAGE")) {
            usermessage = "Image";
        } else {
            usermessage = data.get("message");
        }

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        // Html.fromHtml renders markup in the message, such as bold tags, as styled text.
        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(data.get("name"))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(Html.fromHtml(usermessage)))
                .setContentText(Html.fromHtml(usermessage))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher));

        mBuilder.setContentIntent(pendingIntent);
        // This call replaces the DEFAULT_ALL set in the chain above with sound, lights and
        // vibration only.
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);


        // Sets a title for the Inbox in expanded layout
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle(data.get("name"));
        // The count is taken before the add below, so +1 equals the number of lines shown. With
        // two stored lines, a third message reads "You have 3 Notifications." and lists all three.
        inboxStyle.setSummaryText("You have " + (chatNotificationMessages.size() + 1) + " Notifications.");

        // Stored as plain text because the list holds Strings, so the expanded lines lose any
        // markup styling.
        chatNotificationMessages.add(Html.fromHtml(usermessage).toString());
        for (int ii = 0; ii < chatNotificationMessages.size(); ii++) {
            inboxStyle.addLine(chatNotificationMessages.get(ii));
        }
        // Only the last style set on a builder applies, so this inbox style replaces the big-text
        // style from the chain.
        mBuilder.setStyle(inboxStyle);
        if (prefs.getLong("id", -1) != -1) {
            // Fixed id 1 replaces whatever notification already has that id, whether an earlier
            // one from this method or the support chat one from showUserChatNotification.
            mNotificationManager.notify(1, mBuilder.build());
        }
    }

    /**
     * Same inbox scheme as consultant chat, using supportNotificationMessages and a title of the
     * app name plus " Support". The tap opens UserChatWindowActivity with no extras.
     */
    private void showUserChatNotification(ChatMessage chatMessage, String typeValue, Map<String, String> data) {
        Intent intent;
        intent = new Intent(this, UserChatWindowActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Request code 0 and an intent without extras make every call describe the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Same "Image" substitution as consultant chat; a missing messageType throws here too.
        String usermessage = "";
        if (data.get("messageType").equalsIgnoreCase("IMAGE")) {
            usermessage = "Image";
        } else {
            usermessage = data.get("message");
        }


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name) + " Support")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(Html.fromHtml(usermessage)))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)

                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher));

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);


        // Sets a title for the Inbox in expanded layout
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle(getString(R.string.app_name) + " Support");
        // Same count rule as consultant chat: the number shown equals the list size after the add
        // below.
        inboxStyle.setSummaryText("You have " + (supportNotificationMessages.size() + 1) + " Notifications.");

        supportNotificationMessages.add(Html.fromHtml(usermessage).toString());
        for (int ii = 0; ii < supportNotificationMessages.size(); ii++) {
            inboxStyle.addLine(supportNotificationMessages.get(ii));
        }
        mBuilder.setStyle(inboxStyle);
        if (prefs.getLong("id", -1) != -1) {
            // Shares id 1 with showAstrologerChatInboxNotification, so the two chat kinds replace
            // each other on screen while their line lists stay separate.
            mNotificationManager.notify(1, mBuilder.build());
        }
    }

    /**
     * Opens HoroscopeActivity with "from" set to "notif". The horoscope text is both the collapsed
     * and the expanded text.
     */
    private void showHoroscopeNotification(String title) {
        Intent intent;
        intent = new Intent(this, HoroscopeActivity.class);
        intent.putExtra("from", "notif");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(title).setGroupSummary(true)
                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(title);
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);

        notificationBuilder.setAutoCancel(true);
        if (prefs.getLong("id", -1) != -1) {
            mNotificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }


    /**
     * Opens CallHistroyDetailsActivty for the order in "orderId". Unlike most targets here, it
     * adds no CLEAR_TOP flag, and the body is the payload's "text".
     */
    private void showCallHistoryNotification(Map<String, String> data) {
        Log.e("map", data.toString());
        Intent intent;
        intent = new Intent(this, CallHistroyDetailsActivty.class);
        // A missing or non-numeric orderId throws NumberFormatException, and no notification
        // follows.
        intent.putExtra("order_id", Long.valueOf(data.get("orderId")));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }



        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("text")).setGroupSummary(true)
                .setSmallIcon(R.drawable.raldevo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(data.get("text"));
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);

        notificationBuilder.setAutoCancel(true);
        if (prefs.getLong("id", -1) != -1) {
            mNotificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }


    // Opens the accept-chat screen once the consultant has accepted the chat order
    private void checkChatStatus(final Context context, final Map<String, String> data) {
        // The order id is parsed and printed back into the URL, so a non-numeric chatOrderId
        // throws here before any request is sent. The server receives it as the orderId query
        // parameter.
        String url = AppConstants.CHAT_STATUS_URL + "?orderId=" + Long.parseLong(data.get("chatOrderId"));
        AppUtils.log("url", url);
        // Volley delivers both listeners on the main thread once the request completes. This
        // method returns at once and the outcome is handled later.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The body needs a top-level "status" and a "data" field. getString followed
                    // by new JSONObject parses data whether it holds an object or that object's
                    // string form.
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("chat status", response.toString());

                    // Any status other than "success" ends processing with nothing shown.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        // A missing or JSON-null chatStatus becomes "ASK", which does not match
                        // the accepted state below, so no screen opens.
                        if (jsonObject1.has("chatStatus") && !jsonObject1.isNull("chatStatus")) {
                            chatStatus = jsonObject1.getString("chatStatus");
                        } else {
                            chatStatus = "ASK";
                        }

                        // Only the consultant-accepted state acts; every other status is dropped
                        // without a notification.
                        if (chatStatus.equalsIgnoreCase("ACCEPTED_BY_CONSULTANT")) {
                            final Intent intent;
                            intent = new Intent(context, AcceptChatInterfaceActvity.class);
                            intent.putExtra("chatorder_id", Long.parseLong(data.get("chatOrderId")));
                            intent.putExtra("astrologer_id", Long.valueOf(data.get("fromId")));
                            intent.putExtra("astrologer_name", data.get("name"));
                            intent.putExtra("pic", data.get("pic"));
                            // A service has no activity task of its own, so NEW_TASK is needed to
                            // start an activity from it. CLEAR_TASK with NEW_TASK empties that
                            // task first, and EXCLUDE_FROM_RECENTS keeps the screen out of the
                            // recents list.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // The accept screen opens directly, without going through a
                            // notification.
                            startActivity(intent);
                        }
                    }

                } catch (JSONException e) {
                    // A malformed body is only printed. The user sees nothing, and the error
                    // listener's fallback notification is not posted in this case.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // On a network or HTTP error there is no retry; a plain tappable chat notification is
            // shown instead.
            @Override
            public void onErrorResponse(VolleyError error) {
                // The payload fields are parsed again here, so a missing fromId, toId or
                // chatOrderId throws inside the callback.
                ChatPerMinMessage chatPerMinMessage = new ChatPerMinMessage();
                chatPerMinMessage.setMessage(data.get("title"));
                chatPerMinMessage.setFromId(Long.valueOf(data.get("fromId")));
                chatPerMinMessage.setToId(Long.valueOf(data.get("toId")));
                chatPerMinMessage.setChatOrderId(Long.parseLong(data.get("chatOrderId")));
                showAstrologerChatNotification(chatPerMinMessage, "chatPerMin_status", data);
            }
        }) {
            // Headers sent with the GET are the stored auth token and the stored id as text. The
            // token is an empty string when none is saved, and the id is "-1" when none is stored.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                stringStringMap.put("id", "" + prefs.getLong("id", -1));
                return stringStringMap;
            }
        };

        // A 6000 ms timeout, 0 retries and a backoff multiplier of 1.0 mean exactly one attempt. A
        // slow server reaches the error listener after about six seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0F));
        // The request runs on the app-wide queue reached through AppController.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
