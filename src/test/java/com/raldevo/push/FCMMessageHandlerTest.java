/*
 * Robolectric tests for how `FCMMessageHandler` handles pushes. `push()` builds a `RemoteMessage`
 * from key/value pairs and hands it to a new service instance. It then idles the main looper and
 * returns the content intent of the first newly posted notification. The tests check which screen
 * each push type opens, and that pushes for another user or with notifications switched off post
 * nothing. They also cover chat pushes going to an open window instead of a notification, the
 * accept-chat screen, and broadcasts that reload the astrologer list. Every test forces the
 * default time zone to Asia/Kolkata, and the saved default is restored once after the class.
 */
package com.raldevo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.UserChatWindowActivity;
import com.raldevo.chatModule.AcceptChatInterfaceActvity;
import com.raldevo.chatModule.ChatAstrologerlistActivity;
import com.raldevo.chatModule.FreeChatAstrologerlistActivity;
import com.raldevo.chatModule.UserAstrologerChatWindowActivity;
import com.raldevo.customViews.FCMMessageHandler;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Pushes handed to FCMMessageHandler become notifications, broadcasts or the accept-chat screen. */
@RunWith(RobolectricTestRunner.class)
public class FCMMessageHandlerTest {
    /**
     * The JVM default time zone from before any test, put back in `restoreZone`.
     */
    private static TimeZone zone;
    private Application app;
    /**
     * The logged-in user's id. It goes into `userId`/`toId` so that pushes address this user, and
     * `me + 1` addresses someone else.
     */
    private long me;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
        // Captured once, before any test sets its own default.
        zone = TimeZone.getDefault();
    }

    @AfterClass
    public static void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void signIn() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        ChatAstrologerlistActivity.isActive = false; // other tests leave the list started
        app = RuntimeEnvironment.getApplication();
        TestBackend.login(app);
        // The default -1 is used if login stored no id.
        me = app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getLong("id", -1);
    }

    /** Hands the push to the service as the host does; returns the intent of the notification it posted, or null. */
    private Intent push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key, value. For example, ("type","general","title","News") gives
        // {type=general, title=News}. An odd count throws `ArrayIndexOutOfBoundsException` on the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // A snapshot of the notifications already posted, so that only ones this push adds are
        // counted.
        List<Notification> before = shadowOf(manager()).getAllNotifications();
        // A fresh service is created for each push, so no instance state carries over between
        // pushes.
        Robolectric.buildService(FCMMessageHandler.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Advancing the looper clock by one second also runs work the handler posts with a short
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Notification> after = new ArrayList<>(shadowOf(manager()).getAllNotifications());
        // Removing the earlier objects leaves only new ones. A notification re-posted under an old
        // id is a new object, so it counts as new.
        after.removeAll(before);
        // Returns the intent saved in the first new notification's `PendingIntent`, or null when
        // the push posted nothing.
        return after.isEmpty() ? null : shadowOf(after.get(0).contentIntent).getSavedIntent();
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The line a chat window shows in this row. */
    private static Object shown(Activity window, int row) {
        // Reads the adapter item at this row from the window's list, which is the first child of
        // the content frame.
        return ((ListView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getItem(row);
    }

    private static String screen(Intent intent) {
        // The short name is relative to the app package, for example
        // ".activities.HoroscopeActivity".
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void eachTypeOpensItsScreen() {
        // Pushes that carry a `userId` must name the logged-in user, so the id is passed as a
        // string.
        String id = "" + me;
        assertEquals(".activities.HoroscopeActivity", screen(push("type", "daily_horoscope", "text", "Your day")));
        // A CALL `token_end` with review "true" opens the call details. The `orderId` string "77"
        // arrives as the long extra `order_id`.
        Intent call = push("type", "token_end", "tokenType", "CALL", "review", "true", "orderId", "77", "text", "Rate");
        assertEquals(".activities.CallHistroyDetailsActivty", screen(call));
        assertEquals(77L, call.getLongExtra("order_id", -1));
        Intent general = push("type", "general", "title", "News");
        assertEquals(".activities.NotificationScreenActivity", screen(general));
        assertEquals("News", general.getStringExtra("notification"));
        assertEquals(".activities.WalletActvity", screen(push("type", "credit", "title", "Credited")));
        // Both "credit" and "wednesday_offer" open the wallet.
        assertEquals(".activities.WalletActvity", screen(push("type", "wednesday_offer", "title", "Offer")));
        Intent question = push("type", "ASKQUESTION", "userId", id, "questionId", "5", "title", "Answered");
        assertEquals(".activities.QuestionHistoryDetails", screen(question));
        assertEquals(5L, question.getLongExtra("question_id", -1));
        Intent report = push("type", "REPORT", "userId", id, "id", "6", "title", "Ready");
        assertEquals(".report.ReportDetailsActivity", screen(report));
        assertEquals(6L, report.getLongExtra("report_id", -1));
        // "calling_failed" leads to the splash screen, not to a call screen.
        assertEquals(".activities.SplashActivity", screen(push("type", "calling_failed", "userId", id, "title", "Failed")));
    }

    @Test
    public void pushesForAnotherUserOrSwitchedOffPostNothing() {
        // A question for another user, `me + 1`, posts nothing.
        assertNull(push("type", "ASKQUESTION", "userId", "" + (me + 1), "questionId", "5", "title", "x"));
        // A CALL `token_end` with review "false" posts nothing.
        assertNull(push("type", "token_end", "tokenType", "CALL", "review", "false", "orderId", "7"));
        // Turning off `is_other_notification_on` silences "general" pushes.
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putBoolean("is_other_notification_on", false).commit();
        assertNull(push("type", "general", "title", "News"));
    }

    @Test
    public void aLaterQuestionNotificationOpensItsOwnQuestion() {
        // The first question's notification stays posted. The second push's intent must still
        // carry its own id, 6.
        push("type", "ASKQUESTION", "userId", "" + me, "questionId", "5", "title", "First");
        Intent second = push("type", "ASKQUESTION", "userId", "" + me, "questionId", "6", "title", "Second");
        assertEquals(6L, second.getLongExtra("question_id", -1));
    }

    @Test
    public void supportChatGoesToTheOpenWindowElseToANotification() {
        String[] msg = {"type", "chat", "message", "Hello", "fromUserId", "1", "toUserId", "" + me,
                "creationTime", "1000", "messageType", "TEXT"};
        // With no chat window open, a support chat push becomes a notification, and it is posted
        // under id 1.
        assertEquals(".activities.UserChatWindowActivity", screen(push(msg)));
        assertTrue(shadowOf(manager()).getNotification(1) != null);

        // `setup()` leaves the window resumed. The same push then posts nothing, and the window
        // lists the message with the sender's name in front.
        ActivityController<UserChatWindowActivity> window = Robolectric.buildActivity(UserChatWindowActivity.class).setup();
        assertNull(push(msg));
        assertEquals("Raldevo Support: Hello", shown(window.get(), 0));
        window.stop();
    }

    @Test
    public void astrologerChatGoesToTheOpenWindowElseToANotification() {
        String[] msg = {"type", "chat_per_min", "message", "Namaste", "fromId", "501", "toId", "" + me, "name", "Asha",
                "creationTime", "1000", "chatOrderId", "9101", "messageType", "TEXT", "orderStatus", "IN_PROGRESS"};
        Intent open = push(msg);
        assertEquals(".chatModule.UserAstrologerChatWindowActivity", screen(open));
        // `chatOrderId`, `fromId` and `name` map to the extras `chatorder_id`, `astrologer_id` and
        // `astrologer_name`.
        assertEquals(9101L, open.getLongExtra("chatorder_id", -1));
        assertEquals(501L, open.getLongExtra("astrologer_id", -1));
        assertEquals("Asha", open.getStringExtra("astrologer_name"));

        ActivityController<UserAstrologerChatWindowActivity> window =
                Robolectric.buildActivity(UserAstrologerChatWindowActivity.class, open).setup();
        // Another order's message (Ravi to another user) stays out of this order's window.
        assertNull(push("type", "chat_per_min", "message", "Pranam", "fromId", "502", "toId", "" + (me + 1), "name", "Ravi",
                "creationTime", "1000", "chatOrderId", "9102", "messageType", "TEXT", "orderStatus", "IN_PROGRESS"));
        // With that order's window open, the same message posts no notification and shows up as
        // the window's first row.
        assertNull(push(msg));
        assertEquals("Asha: Namaste", shown(window.get(), 0));
        window.stop();
    }

    /** The accepted chat's screen shows its astrologer; starting the chat takes it and opens its window. */
    @Test
    public void onlyAnAcceptedChatOpensTheAcceptScreenWhichStartsTheChat() {
        TestBackend.login(app, "accept.chat@example.com"); // the chat taken stays in progress: not the seed user's
        // Logging in as another account changes the stored id, so `me` is read again.
        me = app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getLong("id", -1);
        // Two chat orders for this user are added straight to the stub state: one still asked, one
        // accepted by the consultant.
        State.Order asked = chatOrder("ASK"), accepted = chatOrder("ACCEPTED_BY_CONSULTANT");
        // A status push for the order that is only asked. The start taken next must be for the
        // accepted order, so this push must not start the accept screen first.
        push("type", "chatPerMin_status", "playSiren", "true", "toId", "" + me, "fromId", "501", "chatOrderId", "" + asked.id);
        push("type", "chatPerMin_status", "playSiren", "true", "toId", "" + me, "fromId", "501", "name", "Asha",
                "pic", "p.png", "chatOrderId", "" + accepted.id);
        // The accept screen is started on the application, not from an activity, so the wait
        // watches the application's started intents.
        Intent started = waitForStart();
        assertEquals(AcceptChatInterfaceActvity.class.getName(), started.getComponent().getClassName());
        assertEquals(accepted.id, started.getLongExtra("chatorder_id", -1));
        assertEquals(501L, started.getLongExtra("astrologer_id", -1));
        assertEquals("Asha", started.getStringExtra("astrologer_name"));

        // With `playSiren` "false", the status push posts a notification that opens the chat
        // window for the order, and starts nothing directly.
        Intent status = push("type", "chatPerMin_status", "playSiren", "false", "title", "Chat ended", "toId", "" + me,
                "fromId", "501", "name", "Asha", "chatOrderId", "" + accepted.id);
        assertEquals(".chatModule.UserAstrologerChatWindowActivity", screen(status));
        assertEquals(accepted.id, status.getLongExtra("chatorder_id", -1));
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity screen = Robolectric.buildActivity(AcceptChatInterfaceActvity.class, started).setup().get();
        assertEquals("Asha", ((TextView) screen.findViewById(R.id.astrologer_name)).getText().toString());
        // Accepting starts the chat and then opens its window.
        screen.findViewById(R.id.accept_btn).performClick();
        Intent chat = waitForStart();
        assertEquals(UserAstrologerChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(accepted.id, chat.getLongExtra("chatorder_id", -1));
        // `accepted` is the same object held in the stub state, so the status change made through
        // the backend shows up here.
        assertEquals("INPROGRESS", accepted.status);
    }

    private State.Order chatOrder(String status) {
        State st = BackendServer.state();
        // The state's monitor is held while an id is taken and the order is added, so other code
        // locking the same object sees both together.
        synchronized (st) {
            State.Order order = new State.Order();
            order.id = st.newId();
            order.userId = me;
            order.kind = "chat";
            order.status = status;
            st.orders.add(order);
            return order;
        }
    }

    /** The chat tile and update_token: the list the tile opens is reloaded by the push for its user. */
    @Test
    public void updateTokenReloadsTheListTheHomeChatTileOpened() {
        // A one-element array so the anonymous receiver can count broadcasts.
        int[] got = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0]++;
            }
        }, new IntentFilter("chat_astrologer_list"));
        push("type", "update_token", "user_id", "" + me);
        // No list has been opened yet, so an `update_token` push for this user sends no broadcast.
        assertEquals(0, got[0]);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's chat tile starts the free-chat astrologer list; the list is then built
        // from that intent.
        home.findViewById(R.id.llchat).performClick();
        ActivityController<FreeChatAstrologerlistActivity> list =
                Robolectric.buildActivity(FreeChatAstrologerlistActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView rows = list.get().findViewById(R.id.recycler_view);
        // The list loads three astrologers from the stub backend.
        TestBackend.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        // Meera's row text is recorded before her status changes, so the reload can be detected by
        // the text changing.
        String before = row(rows, "Meera Iyer");
        JsonObject meera = BackendServer.state().astrologers.stream().filter(x -> x.get("id").getAsLong() == 503).findFirst().get();
        // Changes astrologer 503 in the shared stub state, so a reload of the list shows a
        // different row.
        meera.addProperty("status", "ONLINE");
        try {
            // The push for another user comes first. Only the second push, for `me`, should reload
            // the list and be counted.
            push("type", "update_token", "user_id", "" + (me + 1));
            push("type", "update_token", "user_id", "" + me);
            TestBackend.waitFor(() -> !before.equals(row(rows, "Meera Iyer")));
        } finally {
            meera.addProperty("status", "OFFLINE");
            list.stop();
        }
        // Exactly one broadcast arrived: the one from this user's push while the list was open.
        assertEquals(1, got[0]);
    }

    private static String row(RecyclerView rows, String name) {
        // Measuring and laying out makes the `RecyclerView` create its row views; without it,
        // `getChildCount` is 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String text = ((TextView) rows.getChildAt(i)).getText().toString();
            // Rows are found by the name prefix. The method returns null if no laid-out row starts
            // with the name.
            if (text.startsWith(name)) return text;
        }
        return null;
    }

    private Intent waitForStart() {
        Intent[] started = {null};
        // `getNextStartedActivity` removes the intent it returns, so the lambda stores it as it
        // checks; otherwise the intent would be lost.
        TestBackend.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
