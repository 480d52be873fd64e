/*
 * Robolectric tests for the chat intake form, run against the test backend. open() signs in, sets
 * the time zone and starts the form from the same intent the chat list builds, then waits for the
 * saved-kundli carousel to load. fill() and place() enter the user's own details; the birthplace
 * comes from driving the place search screen and handing its result back to the form. submit() and
 * startChat() click the button, answer the permission request directly, and step through the
 * dialogs that follow. Tests then read BackendServer.state() (orders, intakes keyed by user id and
 * type, wallet entries) to check what the form sent. That state is shared for the whole class, so
 * each test signs in with its own email.
 */
package com.raldevo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.NewRaldevoSearchActvity;
import com.raldevo.chatModule.ChatAstrologerlistActivity;
import com.raldevo.chatModule.ChatIntakeFormActivity;
import com.raldevo.chatModule.FreeChatAstrologerlistActivity;
import com.raldevo.chatModule.UserAstrologerChatWindowActivity;
import com.raldevo.models.Astrologer;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;
import com.raldevo.utils.AppConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatIntakeFormTest {

    /**
     * Starts the backend once for the class; every helper below calls it.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * LoaderUtil keeps its loader dialog in a static field; clearing it before each test stops a
     * dialog held from an earlier test's activity from carrying over.
     */
    @Before
    public void noStaleLoader() throws Exception {
        // The field is private, hence setAccessible; set(null, null) passes a null receiver
        // because the field is static.
        java.lang.reflect.Field f = com.raldevo.utils.LoaderUtil.class.getDeclaredField("dialog");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Signs in and opens the form as the chat list does (ChatAstrologerlistActivity.handleAstrologerAction). */
    private static ChatIntakeFormActivity open(String email) {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.startApp(app);
        TestBackend.login(app, email);
        // commit() writes synchronously, so the time zone is already stored when the form reads it
        // during setup.
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putString("user_time_zone", "Asia/Kolkata").commit();
        Astrologer a = new Astrologer();
        a.setId(501);
        a.setName("Asha Verma");
        // The subclass is needed only to reach handleAstrologerAction; the intent it starts is
        // what the form is opened with.
        ChatAstrologerlist list = Robolectric.buildActivity(ChatAstrologerlist.class).setup().get();
        list.pick(a);
        Intent i = shadowOf(list).getNextStartedActivity().putExtra("atLocationApi", true);
        ChatIntakeFormActivity f = Robolectric.buildActivity(ChatIntakeFormActivity.class, i).setup().get();
        RecyclerView own = f.findViewById(R.id.rvRecentlySearched);
        // The carousel has items only once the prefill answer has arrived, so this wait makes sure
        // the prefill is done before tests type into the fields.
        TestBackend.waitFor(() -> own.getAdapter().getItemCount() > 0); // prefill answered, saved kundlis listed
        return f;
    }

    /** The chat list as the app subclasses it (RandomConnectActivity). */
    public static class ChatAstrologerlist extends ChatAstrologerlistActivity {
        void pick(Astrologer a) {
            // Position 0 and type "CHAT" make the list build a chat intake intent for this
            // astrologer.
            handleAstrologerAction(a, 0, "CHAT");
        }
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Own details, birthplace from the place search screen, marital status and topic. */
    private static void fill(ChatIntakeFormActivity a, String name, String dob) {
        text(a, R.id.nameET, name);
        // performClick, not setChecked, so the form's click listener records the gender.
        a.findViewById(R.id.radioMale).performClick();
        text(a, R.id.dobET, dob);
        text(a, R.id.TimeBirthET, "10:30 AM");
        ((Spinner) a.findViewById(R.id.marital_spinner)).setSelection(1);
        ((Spinner) a.findViewById(R.id.proble_spinner)).setSelection(1);
        place(a, R.id.auto_complete_edit_text_astrotalkapi);
    }

    /** Picks Pune in the place search screen that the field opens. */
    private static void place(ChatIntakeFormActivity a, int field) {
        // Clicking the place field starts the search screen for a result instead of accepting
        // typed text.
        a.findViewById(field).performClick();
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        NewRaldevoSearchActvity s = Robolectric.buildActivity(NewRaldevoSearchActvity.class, search).setup().get();
        // The backend answers "Pun" with exactly one place, which the wait below counts.
        text(s, R.id.place_search_et, "Pun");
        ListView list = s.findViewById(R.id.place_list);
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // The search screen finishes itself after the pick; its result intent then holds the place
        // and its coordinates.
        TestBackend.waitFor(s::isFinishing);
        // Passing the same intent lets the shadow find the request code the form used, so the
        // result reaches the right field.
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, shadowOf(s).getResultIntent());
    }

    private static void submit(ChatIntakeFormActivity a) {
        a.findViewById(R.id.registrationBtn).performClick();
        // Robolectric never answers the permission prompt, so the test delivers the grant itself;
        // 112 has to equal the request code the form uses.
        a.onRequestPermissionsResult(112, new String[]{"android.permission.POST_NOTIFICATIONS"},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Start chat on a phone without a push id: the clear-data prompt, "Proceed Anyway", then the consent sheet (OK). */
    private static void startChat(ChatIntakeFormActivity a) {
        submit(a);
        // The first dialog is the clear-data prompt, which appears because this device has no push
        // id.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.not_received_chat_permission2), ((TextView) d.findViewById(R.id.text)).getText().toString());
        d.findViewById(R.id.cancel_btn).performClick();
        // After "Proceed Anyway", the newest dialog is the consent sheet; its OK sends the intake.
        // A form that no longer asks for consent has no such sheet, so it uses submit() instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
    }

    /** Fill, start chat: consent sheet, intake saved, chat joined, the chat list opens with the order. */
    @Test
    public void fillAndStartChat() {
        ChatIntakeFormActivity a = open("chat.wallet@example.com");
        // Credits 500 to the signed-in user, whose id login() saved under "id", so the balance
        // check lets the chat start.
        BackendServer.state().addEntry(a.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getLong("id", -1), 500, "Wallet recharge");
        assertEquals("Start chat with Asha Verma", ((TextView) a.findViewById(R.id.registrationBtn)).getText().toString());
        fill(a, "Chat Wallet", "12-March-1990");
        // Ticking the checkbox shows the partner fields filled in next.
        a.findViewById(R.id.partner_details_checkbox).performClick();
        text(a, R.id.partneNnameET, "Sita");
        text(a, R.id.pdobET, "01 May 1991");
        text(a, R.id.pTimeBirthET, "9:15 AM");
        place(a, R.id.auto_complete_edit_text_astrotalkapi_partner);
        startChat(a);
        // A one-element array lets the lambda keep the intent, since a captured local must be
        // effectively final.
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so any other screens started
            // first are skipped until the astrologer list shows up.
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && i.getComponent() != null && FreeChatAstrologerlistActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        });
        // The list is given the new order's id in the "id" extra; the backend holds that order
        // with the intake the form sent.
        State.Order o = BackendServer.state().order(next[0].getLongExtra("id", -1));
        assertEquals("chat", o.kind);
        assertEquals(501, o.astrologerId);
        JsonObject intake = o.data.getAsJsonObject("userChatIntake");
        assertEquals("Pune, Maharashtra, India", intake.get("placeOfBirth").getAsString());
        // The date and time of birth are sent as one value joined by a comma: "12-March-1990" plus
        // "10:30 AM".
        assertEquals("12-March-1990,10:30 AM", intake.get("dob").getAsString());
        assertEquals("Single", intake.get("maritialStatus").getAsString());
        assertEquals("Sita", intake.get("partnername").getAsString());
        assertEquals("Pune, Maharashtra, India", intake.get("partnerplaceofbirth").getAsString());
        assertTrue(intake.has("lat"));
        // The form records the last activity as "Chat" in the user preferences.
        assertEquals("Chat", a.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getString("user_recent_activity", ""));
    }

    /** The next form opens prefilled from the last chat intake, lists the saved kundli, and no longer asks consent;
     *  a chat needs five minutes of the astrologer's fee in the wallet. */
    @Test
    public void reopenIsPrefilledAndNeedsBalance() {
        // This user has no wallet entry, so the balance check fails; the intake is still saved,
        // which the reopen below depends on.
        ChatIntakeFormActivity a = open("chat.user@example.com");
        fill(a, "Ravi Kumar", "05-June-1992");
        startChat(a);
        TestBackend.waitFor(() -> "Minimum balance of 5 minutes is required to start the chat".equals(ShadowToast.getTextOfLatestToast()));

        // Opening again with the same email must bring back the intake saved above.
        ChatIntakeFormActivity again = open("chat.user@example.com");
        EditText name = again.findViewById(R.id.nameET);
        TestBackend.waitFor(() -> name.getText().toString().equals("Ravi Kumar"));
        assertEquals("05-June-1992", ((EditText) again.findViewById(R.id.dobET)).getText().toString());
        RecyclerView own = again.findViewById(R.id.rvRecentlySearched);
        // Two items: the fixed "+" entry and the kundli saved by the first attempt.
        TestBackend.waitFor(() -> own.getAdapter().getItemCount() == 2); // "+" and the saved kundli
        submit(again);
        // Only the clear-data prompt appears now; the extra condition in the wait below confirms
        // that no dialog with an OK button follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick(); // "Proceed Anyway": no sheet now
        TestBackend.waitFor(() -> "Minimum balance of 5 minutes is required to start the chat".equals(ShadowToast.getTextOfLatestToast())
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) == null);
        // Carousel: "+" clears the own details, the saved kundli fills them again.
        tap(own, 0);
        // Position 0, the "+" entry, empties the user's own fields.
        assertEquals("", name.getText().toString());
        tap(own, 1);
        assertEquals("Ravi Kumar", name.getText().toString());
        assertEquals("05-June-1992", ((EditText) again.findViewById(R.id.dobET)).getText().toString());
    }

    /**
     * RecyclerView creates view holders only during layout, so the list is scrolled, measured at
     * exactly 480 by 200 and laid out before the holder is looked up; a position that is not laid
     * out would give null here and throw.
     */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** An order already placed (isToShowDummyChatWindow) opens the chat window of a dummy chat. */
    @Test
    public void placedOrderOpensDummyChatWindow() {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.login(app, "chat.dummy@example.com");
        BackendServer.state().addEntry(app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getLong("id", -1), 500, "Wallet recharge");
        Astrologer as = new Astrologer();
        as.setId(501);
        as.setName("Asha Verma");
        // Built directly rather than through the list: the astrologer goes in as a Serializable,
        // with isToShowDummyChatWindow set.
        Intent i = new Intent(app, ChatIntakeFormActivity.class).putExtra("astrologer_details", as)
                .putExtra("atLocationApi", true).putExtra("isToShowDummyChatWindow", true);
        ChatIntakeFormActivity a = Robolectric.buildActivity(ChatIntakeFormActivity.class, i).setup().get();
        // Waits until the loader dialog from the form's own startup requests is gone, so the
        // dialogs in startChat() are the newest ones.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        fill(a, "Chat Dummy", "12-March-1990");
        startChat(a);
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> {
            Intent n = shadowOf(a).getNextStartedActivity();
            if (n != null && n.getComponent() != null && UserAstrologerChatWindowActivity.class.getName().equals(n.getComponent().getClassName())) next[0] = n;
            return next[0] != null;
        });
        assertEquals("Asha Verma", next[0].getStringExtra("astrologer_name"));
        // The order created for this flow carries "dummy" set to true in its data.
        assertTrue(BackendServer.state().order(next[0].getLongExtra("chatorder_id", -1)).data.get("dummy").getAsBoolean());
    }

    /** After a call the form opens with the call's intake (INTAKE_DETAILS_URL, type CALLING). */
    @Test
    public void afterCallPrefillsFromCallIntake() {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.login(app, "chat.after.call@example.com");
        SharedPreferences prefs = app.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        // A last activity of "Call" makes the form prefill from the call intake instead of a chat
        // intake.
        prefs.edit().putString("user_recent_activity", "Call").commit();
        JsonObject call = new JsonObject(); // as the call form saved it
        call.addProperty("id", 99001);
        call.addProperty("name", "Kiran");
        call.addProperty("gender", "Female");
        // The form splits this value at the comma into the date and time fields checked below.
        call.addProperty("dob", "07-August-1988,06:45 AM");
        call.addProperty("placeOfBirth", "Pune, Maharashtra, India");
        State st = BackendServer.state();
        // Locks the shared state around the write, the same lock the draft tests take when they
        // read intakes.
        synchronized (st) {
            // Intakes are keyed by user id and type; "CALLING" is the type the call form saves
            // under.
            st.intakes.put(prefs.getLong("id", -1) + ":CALLING", call);
        }
        ChatIntakeFormActivity a = open("chat.after.call@example.com");
        assertEquals("Kiran", ((EditText) a.findViewById(R.id.nameET)).getText().toString());
        assertEquals("07-August-1988", ((EditText) a.findViewById(R.id.dobET)).getText().toString());
        assertEquals("06:45 AM", ((EditText) a.findViewById(R.id.TimeBirthET)).getText().toString());
    }

    /** Back keeps the form as a draft; the next form opens with it. */
    @Test
    public void backSavesDraft() {
        ChatIntakeFormActivity a = open("chat.draft@example.com");
        text(a, R.id.nameET, "Draft Name");
        // Back press saves the draft asynchronously, so the test polls the backend for it below.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        State st = BackendServer.state();
        TestBackend.waitFor(() -> {
            synchronized (st) {
                // Searches by name because this test does not build the intake key.
                return st.intakes.values().stream().anyMatch(i -> i.has("name") && i.get("name").getAsString().equals("Draft Name"));
            }
        });
        ChatIntakeFormActivity again = open("chat.draft@example.com");
        EditText name = again.findViewById(R.id.nameET);
        TestBackend.waitFor(() -> name.getText().toString().equals("Draft Name"));
    }

    /** Back keeps the birthplace picked in the place search with its coordinates in the draft. */
    @Test
    public void backDraftKeepsPlaceCoordinates() {
        ChatIntakeFormActivity a = open("chat.draft.place@example.com");
        fill(a, "Draft Place", "12-March-1990");
        a.onBackPressed();
        State st = BackendServer.state();
        // The chat draft is stored under the user's id plus ":CHAT".
        String key = a.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getLong("id", -1) + ":CHAT";
        TestBackend.waitFor(() -> {
            synchronized (st) {
                return st.intakes.containsKey(key) && st.intakes.get(key).get("name").getAsString().equals("Draft Place");
            }
        });
        // The coordinates from the place search are kept in the draft along with the place name.
        assertTrue(st.intakes.get(key).has("lat"));
    }

    /** A session that has ended (signed in elsewhere) logs the user out when the form opens. */
    @Test
    public void endedSessionLogsOut() {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.login(app, "chat.twice@example.com");
        // Keeps the first session's token, before open() signs in again with the same email.
        String old = app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getString(AppConstants.AUTH_TOKEN_KEY, "");
        ChatIntakeFormActivity a = open("chat.twice@example.com");
        // Puts the old token back, so the next form sends a session the backend has already ended.
        a.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putString(AppConstants.AUTH_TOKEN_KEY, old).commit();
        Intent i = new Intent(a.getIntent());
        // A second form from a copy of the same intent makes its startup requests with the old
        // token.
        ChatIntakeFormActivity b = Robolectric.buildActivity(ChatIntakeFormActivity.class, i).setup().get();
        TestBackend.waitFor(b::isFinishing);
        assertEquals(a.getString(R.string.logout_message), ShadowToast.getTextOfLatestToast());
        // After logout the stored user id is gone, so the default -1 comes back.
        assertEquals(-1, b.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getLong("id", -1));
    }

    /** "I do not know my time of birth" fills 12:00 PM and stays checked. */
    @Test
    public void unknownBirthTimeIsNoon() {
        ChatIntakeFormActivity a = open("chat.noon@example.com");
        android.widget.CheckBox unknown = a.findViewById(R.id.cvDontKnowTime);
        // The click must both fill 12:00 PM and leave the box checked.
        unknown.performClick();
        assertEquals("12:00 PM", ((EditText) a.findViewById(R.id.TimeBirthET)).getText().toString());
        assertTrue(unknown.isChecked());
    }

    /** A date of birth under 18 years asks for the guardian's consent before the intake is sent. */
    @Test
    public void underEighteenAsksConsent() {
        ChatIntakeFormActivity a = open("chat.teen@example.com");
        // A birth date of January 1st, ten years before the current year, is under 18 on any day
        // of the year.
        fill(a, "Teen", "01-January-" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10));
        startChat(a);
        // Only the guardian consent dialog has an ageLL view, so finding it proves the age check
        // ran before the intake was sent.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ageLL) != null);
    }
}
