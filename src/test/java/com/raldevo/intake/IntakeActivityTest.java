/*
 * Drives the intake wizard as the astrologer list would open it, against the shared test backend,
 * and inspects both the screen and the backend state. open() signs in, sets or clears the push id
 * on the backend, seeds the preferences and builds the activity with an astrologer in its extras.
 * answer() and returnResult() complete the screens it launches for a result: they build the
 * launched screen from its intent, fill it in, and hand its result back. Tests then read
 * BackendServer.state(), locking it while they iterate or mutate it, to check saved kundlis,
 * intakes, orders and sessions.
 */
package com.raldevo.intake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.NewRaldevoSearchActvity;
import com.raldevo.activities.intake.EditIntakeActivity;
import com.raldevo.activities.intake.IntakeActivity;
import com.raldevo.chatModule.FreeChatAstrologerlistActivity;
import com.raldevo.home.kundli.activity.EditKundliActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The intake wizard as the chat/call astrologer list opens it (that list is still out of the build). */
@RunWith(RobolectricTestRunner.class)
public class IntakeActivityTest {

    /**
     * Shared by most tests so their data lands on one backend account; the phone tests use a
     * separate account.
     */
    private static final String USER = "intake.user@example.com";

    @BeforeClass
    public static void backend() {
        // Needed before open(), which signs in and calls the backend.
        TestBackend.start();
    }

    @Before
    public void noStaleLoader() throws Exception {
        // LoaderUtil keeps its dialog in a static field, so one left by an earlier test's activity
        // is cleared before each test.
        java.lang.reflect.Field f = com.raldevo.utils.LoaderUtil.class.getDeclaredField("dialog");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdetail", Context.MODE_PRIVATE);
    }

    /** Signs in (with a push id unless pushId is false) and opens the form as the astrologer list does. */
    private static IntakeActivity open(boolean chat, int kundliList, boolean pushId) throws Exception {
        return open(USER, chat, kundliList, pushId);
    }

    private static IntakeActivity open(String email, boolean chat, int kundliList, boolean pushId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Signs in as the given email and leaves its id and token in the preferences.
        String token = TestBackend.login(app, email);
        // An empty gcm_id clears the push id; the request is sent either way so the account's
        // push-id state is set explicitly.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.UPDATE_GCM_URL + "?user_id="
                + prefs().getLong("id", -1) + "&gcm_id=" + (pushId ? "push-1" : "")).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, c.getResponseCode());
        // verified_number is removed so no number counts as verified until the screen checks it
        // again; kundli_list tells the screen how many saved kundlis to expect.
        prefs().edit().putString("user_time_zone", "Asia/Kolkata").putInt("kundli_list", kundliList)
                .remove("verified_number").commit();
        // Only the id and name are set; the chosen id is the one the order assertions later
        // expect.
        Astrologer a = new Astrologer();
        a.setId(501);
        a.setName("Asha Verma");
        Intent i = new Intent(app, IntakeActivity.class).putExtra("isChatIntake", chat).putExtra("astrologer_details", a)
                .putExtra("status", "ONLINE").putExtra("isWaitListJoined", false).putExtra("newCategory", "career");
        return Robolectric.buildActivity(IntakeActivity.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T answer(Activity a, Class<T> screen, int requestCode) {
        // The launch is checked for both its target and its request code before the target screen
        // is built from the same intent.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    private static void returnResult(Activity from, Activity to, int requestCode) {
        // The result is only final once the answering screen finishes, so the test waits for that
        // before reading it.
        TestBackend.waitFor(from::isFinishing);
        // The result code and data the finished screen set are delivered to the waiting screen's
        // onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static Intent started(Activity a, Class<?> screen) {
        // A one-slot array lets the polling lambda store the matching intent.
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> {
            // Each poll consumes one recorded launch; launches to other screens are skipped and
            // lost.
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && screen.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    /** The i-th view of a screen built in code (a column of fields and a button). */
    private static View child(Activity a, int i) {
        // These screens build their layout in code, so children are read by position under the
        // content root.
        return ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    private static boolean flag(IntakeActivity a, String name) {
        try {
            // Reads a private boolean field of the screen by name; a missing field fails the test
            // as an assertion.
            java.lang.reflect.Field f = IntakeActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getBoolean(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens with the saved kundli shown and, unless skipped, the marital status set on the other-details screen. */
    private static IntakeActivity openWithDetails(boolean chat, boolean pushId, String marital) throws Exception {
        // One saved kundli, so the screen loads it and shows a summary.
        IntakeActivity a = open(chat, 1, pushId);
        androidx.recyclerview.widget.RecyclerView kundlis = a.findViewById(R.id.kundliRecyclerView);
        // The adapter holds at least two items once the kundli is loaded, and the summary text
        // fills at the same time.
        TestBackend.waitFor(() -> kundlis.getAdapter().getItemCount() >= 2 && !text(a, R.id.firstPersonSummary).isEmpty());
        if (marital != null) {
            a.findViewById(R.id.nextButton).performClick();
            // The other-details screen is launched with request code 200.
            EditIntakeActivity e = answer(a, EditIntakeActivity.class, 200);
            ((EditText) child(e, 0)).setText(marital);
            ((EditText) child(e, 1)).setText("Architect");
            ((EditText) child(e, 2)).setText("Career change");
            // The fourth child is the button that saves and returns the typed details.
            child(e, 3).performClick();
            returnResult(e, a, 200);
        }
        return a;
    }

    private static State st() {
        return BackendServer.state();
    }

    /** Open with saved details: the session check keeps the user in, the saved kundli and number are shown. */
    @Test
    public void openPrefillsSavedDetails() throws Exception {
        // A chat intake with one saved kundli and a push id set.
        IntakeActivity a = open(true, 1, true);
        androidx.recyclerview.widget.RecyclerView kundlis = a.findViewById(R.id.kundliRecyclerView);
        TestBackend.waitFor(() -> kundlis.getAdapter().getItemCount() >= 2 && !text(a, R.id.firstPersonSummary).isEmpty());
        assertEquals("Pune, Maharashtra, India", text(a, R.id.firstPlaceSummary)); // the newest kundli is preselected
        assertEquals("9876500005", text(a, R.id.phoneNumberText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.detailsLayout).getVisibility());
        // A positive id shows the session check did not log the user out.
        assertTrue(prefs().getLong("id", -1) > 0);
    }

    /** The logout check logs out a user whose session has ended. */
    @Test
    public void endedSessionLogsOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.login(app, USER);
        // Locked because the backend's request threads use the same state.
        synchronized (st()) {
            // Every session of this user is marked ended, so the screen's check must fail.
            for (State.Session s : st().sessions.values()) if (s.userId == prefs().getLong("id", -1)) s.active = false;
        }
        Astrologer x = new Astrologer();
        x.setId(501);
        // Built with only the chat flag and an astrologer id, which is enough for the logout check
        // to run.
        IntakeActivity a = Robolectric.buildActivity(IntakeActivity.class, new Intent(app, IntakeActivity.class)
                .putExtra("isChatIntake", true).putExtra("astrologer_details", x)).setup().get();
        // Both the finish and the removal of "id" are awaited, since logout is asynchronous.
        TestBackend.waitFor(() -> a.isFinishing() && !prefs().contains("id"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.logout_message)));
    }

    /** A new user fills the form (birth date from the picker, place from the search screen, time zone from the stand-in); the kundli is saved and then edited. */
    @Test
    public void newUserSavesAndEditsKundli() throws Exception {
        // No saved kundli, so the step-by-step form is shown.
        IntakeActivity a = open(true, 0, true);
        ((EditText) a.findViewById(R.id.etName)).setText("Ravi Rao");
        // Each click below moves one step on; the steps are taken in order.
        a.findViewById(R.id.btnSubmit1).performClick();
        a.findViewById(R.id.maleCircle).performClick();
        ((android.widget.DatePicker) a.findViewById(R.id.datePicker)).updateDate(1984, 3, 27);
        a.findViewById(R.id.thirdStepLayout).performClick();
        a.findViewById(R.id.fourthStepLayout).performClick();
        a.findViewById(R.id.placeText).performClick();
        // The place search is launched with request code 100.
        NewRaldevoSearchActvity s = answer(a, NewRaldevoSearchActvity.class, 100);
        ((EditText) s.findViewById(R.id.place_search_et)).setText("Pun");
        ListView list = s.findViewById(R.id.place_list);
        // Exactly one place matches the query, so row 0 is that place.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        returnResult(s, a, 100);
        assertEquals("Pune, Maharashtra, India", text(a, R.id.placeText));
        a.findViewById(R.id.placeLayout).performClick();
        ((EditText) a.findViewById(R.id.etPhone)).setText("9876500005"); // the account's number: already verified
        // Typing the account's own number makes the screen mark it verified without the OTP
        // screen.
        TestBackend.waitFor(() -> "9876500005".equals(prefs().getString("verified_number", "")));
        a.findViewById(R.id.btnSubmit6).performClick();
        a.findViewById(R.id.tenthStepLayout).performClick();
        TestBackend.waitFor(() -> text(a, R.id.firstPersonSummary).startsWith("Ravi Rao"));
        // Saving raises the stored kundli count from 0 to 1.
        assertEquals(1, prefs().getInt("kundli_list", 0));
        synchronized (st()) {
            // The newest saved kundli is the last in the backend's list.
            com.google.gson.JsonObject k = st().kundlis.get(st().kundlis.size() - 1);
            assertEquals("Ravi Rao 27-4-1984", k.get("name").getAsString() + " " + k.get("day") + "-" + k.get("month") + "-" + k.get("year"));
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.detailsLayout).getVisibility());

        a.findViewById(R.id.editKundliButton).performClick();
        // The edit screen is launched with request code 2; its first child is the name field and
        // its third the save button.
        EditKundliActivity edit = answer(a, EditKundliActivity.class, 2);
        ((EditText) child(edit, 0)).setText("Ravi Kumar Rao");
        child(edit, 2).performClick();
        returnResult(edit, a, 2);
        TestBackend.waitFor(() -> text(a, R.id.firstPersonSummary).startsWith("Ravi Kumar Rao"));
    }

    /** An unverified +91 number: verify opens the OTP screen; its OK marks the number verified on the account. */
    @Test
    public void phoneCheckThroughOtpScreen() throws Exception {
        // A separate account, so the typed number is not yet verified.
        IntakeActivity a = open("intake.phone@example.com", true, 0, true);
        // The verify control only works after the screen's Firebase setup sets this private flag.
        TestBackend.waitFor(() -> flag(a, "firebaseActive"));
        ((EditText) a.findViewById(R.id.etPhone)).setText("9123400005");
        View verify = a.findViewById(R.id.verifyNumberLayout);
        // The verify control appears asynchronously after the number is typed.
        TestBackend.waitFor(() -> verify.getVisibility() == View.VISIBLE);
        verify.performClick();
        Activity otp = answer(a, com.raldevo.activities.VerifyPhoneNumberEnterOTPActivity.class, 9005);
        assertEquals("9123400005", otp.getIntent().getStringExtra("mobile"));
        // The OTP screen itself is never run; only its OK result is handed back.
        shadowOf(a).receiveResult(otp.getIntent(), Activity.RESULT_OK, new Intent());
        TestBackend.waitFor(() -> verify.getVisibility() == View.GONE);
        assertEquals("9123400005", prefs().getString("verified_number", ""));
        // The backend account stores the verified number as its mobile.
        assertEquals("9123400005", st().users.get(prefs().getLong("id", -1)).mobile);
    }

    /** Outside +91 the number is checked by Firebase phone sign-in. */
    @Test
    public void outsideIndiaUsesFirebasePhoneSignIn() throws Exception {
        // The country code is read while the screen opens, so it is removed right after to keep
        // later tests unaffected.
        prefs().edit().putString("verified_ncounty_code", "+44").commit();
        IntakeActivity a = open("intake.phone@example.com", true, 0, true);
        prefs().edit().remove("verified_ncounty_code").commit();
        a.findViewById(R.id.verifyNumberLayout).performClick();
        // A different request code from the OTP screen's 9005 shows that the Firebase phone
        // sign-in was launched instead.
        assertEquals(9004, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    /**
     * With the other details set (as typed on the other-details screen), submit saves the intake and starts the chat
     * with the astrologer; the intake event carries the person's birth date.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void submitStartsChat() throws Exception {
        IntakeActivity a = openWithDetails(true, true, "Married");
        // The birth date is the part of the summary before " | ".
        String dob = text(a, R.id.firstDateSummary).split(" \\| ")[0];
        a.findViewById(R.id.submitButton).performClick();
        long id = started(a, FreeChatAstrologerlistActivity.class).getLongExtra("id", -1);
        // The recorded events are read through reflection from the default CleverTap instance.
        java.lang.reflect.Field events = com.clevertap.android.sdk.CleverTapAPI.class.getDeclaredField("events");
        events.setAccessible(true);
        List<String> sent = (List<String>) events.get(com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(a));
        // Only the last recorded service-start event is checked, so events left by earlier tests
        // do not matter.
        assertTrue(sent.stream().filter(e -> e.startsWith("Start_Service_Call")).reduce((x, y) -> y).get().contains("DOB=" + dob));
        // The chat screen receives the order id, which is looked up in the backend's orders.
        State.Order o = st().order(id);
        assertEquals("chat", o.kind);
        assertEquals(501, o.astrologerId);
        // Intakes are stored per user and kind, keyed as the user id plus ":CHAT".
        com.google.gson.JsonObject intake = st().intakes.get(prefs().getLong("id", -1) + ":CHAT");
        assertEquals("Married", intake.get("maritialStatus").getAsString());
        assertEquals("Architect", intake.get("occupation").getAsString());
        assertEquals("Career change", intake.get("problemarea").getAsString());
        assertEquals("ONLINE", intake.get("status").getAsString()); // the astrologer's status travels as status, not as a session
    }

    /** A call intake (no push-id check: the clear-data prompt comes first) places the call instead. */
    @Test
    public void callIntakePlacesCall() throws Exception {
        IntakeActivity a = openWithDetails(false, true, "Single");
        a.findViewById(R.id.submitButton).performClick();
        // cancel_btn on the clear-data prompt proceeds without clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertEquals("call", st().order(started(a, FreeChatAstrologerlistActivity.class).getLongExtra("id", -1)).kind);
    }

    /** A phone with wifi alone, wifi off (no mobile network): the call is still placed. */
    @Test
    public void wifiOnlyPhonePlacesCall() throws Exception {
        IntakeActivity a = openWithDetails(false, true, "Single");
        // Removing the mobile network entry leaves wifi as the only network type.
        shadowOf((android.net.ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        a.findViewById(R.id.submitButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertEquals("call", st().order(started(a, FreeChatAstrologerlistActivity.class).getLongExtra("id", -1)).kind);
    }

    /** Back saves the intake silently and closes the form. */
    @Test
    public void backSavesSilently() throws Exception {
        IntakeActivity a = openWithDetails(true, true, null);
        String key = prefs().getLong("id", -1) + ":CHAT";
        synchronized (st()) {
            // Removed first, so its reappearance can only come from the save on back.
            st().intakes.remove(key);
        }
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The save is asynchronous, so it is awaited after the finish.
        TestBackend.waitFor(() -> st().intakes.containsKey(key));
        // Back starts no other screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /** Submit asks for the marital status first. */
    @Test
    public void submitNeedsMaritalStatus() throws Exception {
        IntakeActivity a = openWithDetails(true, true, null);
        a.findViewById(R.id.submitButton).performClick();
        // Submit stops at this toast, before any intake is saved.
        assertEquals(a.getString(R.string.select_martial_status_drop_down), ShadowToast.getTextOfLatestToast());
    }

    /** Without a push id the clear-data prompt comes first; "Proceed Anyway" still starts the chat. */
    @Test
    public void missingPushIdPromptsClearData() throws Exception {
        IntakeActivity a = openWithDetails(true, false, "Single");
        a.findViewById(R.id.submitButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The prompt's text shows it is the clear-data prompt, not some other dialog.
        assertEquals(a.getString(R.string.not_received_chat_permission2), ((TextView) d.findViewById(R.id.text)).getText().toString());
        d.findViewById(R.id.cancel_btn).performClick();
        // Waiting for the chat launch is the assertion: started() polls until that screen is
        // opened.
        started(a, FreeChatAstrologerlistActivity.class);
    }
}
