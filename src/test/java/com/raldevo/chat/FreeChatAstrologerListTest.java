/*
 * Robolectric tests of the astrologer list screen, run against the backend's three seeded
 * astrologers. open() signs in, tops the wallet up to 500 unless a user with no money is wanted,
 * builds the activity and waits for rows to appear. row() and popup() lay out the list and the
 * latest popup so that their children exist and can be clicked; clickDialog() waits for a showing
 * dialog that has the given button. callMode is a static that some tests switch to call mode, and
 * it is reset after every test so it cannot leak into the next one.
 */
package com.raldevo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.LanguageListActivity;
import com.raldevo.activities.NewRechargePaymnetPage;
import com.raldevo.activities.UserChatWindowActivity;
import com.raldevo.astrologerSearch.ChatAstrologerSearch;
import com.raldevo.activities.intake.IntakeActivity;
import com.raldevo.chatModule.FreeChatAstrologerlistActivity;
import com.raldevo.models.CallStatus;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;
import com.raldevo.utils.AppConstants;
import com.raldevo.videoCall.VideoViewActivity;
import com.raldevo.voipCall.VoipCallViewActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat/call astrologer list, as the home chat tile and the intake forms open it (by its class, with no extras but isWaitList and the order id). */
@RunWith(RobolectricTestRunner.class)
public class FreeChatAstrologerListTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * callMode is static and outlives an activity, so a call-mode test would otherwise leave the
     * next test in call mode.
     */
    @After
    public void chatMode() {
        FreeChatAstrologerlistActivity.callMode = AppConstants.CHAT_MODE;
    }

    /** Signs in (balance topped up to 500 unless broke) and opens the list once it shows its astrologers. */
    private static FreeChatAstrologerlistActivity open(String email, boolean broke) {
        Application app = RuntimeEnvironment.getApplication();
        // A null email signs in TestBackend's default user.
        if (email == null) TestBackend.login(app); else TestBackend.login(app, email);
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putString("user_time_zone", "Asia/Kolkata").commit();
        long id = app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getLong("id", -1);
        State st = BackendServer.state();
        // Tops up only the shortfall: a balance of 120 gets an entry of 380, giving 500; a balance
        // of 500 or more is left as it is.
        if (!broke && st.balance(id) < 500) st.addEntry(id, 500 - st.balance(id), "Wallet recharge");
        FreeChatAstrologerlistActivity a = Robolectric.buildActivity(FreeChatAstrologerlistActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The rows arrive from an asynchronous request, so setup() alone leaves the list empty.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return a;
    }

    private static String row(FreeChatAstrologerlistActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // measure(0, 0) uses an unspecified size (a spec of 0 has mode UNSPECIFIED); the layout at
        // 1000 by 2000 then creates the row views. Each row is a TextView whose text starts with
        // the astrologer's name.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(i)).getText().toString();
    }

    private static View popup(int id) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = p.getContentView();
        // The popup's content is not attached to a window here, so it is measured and laid out by
        // hand before its child views are looked up.
        content.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1000, 2000);
        return content.findViewById(id);
    }

    private static void clickDialog(int id) {
        // Dialogs appear only after the backend answers, so the wait checks that the dialog is
        // showing and has the requested button.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The list by popularity; a language filter with an experience sort is applied, then reset; language, support chat and search open. */
    @Test
    public void filtersSortsAndResetsTheList() {
        FreeChatAstrologerlistActivity a = open("list.user@example.com", false);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // All three seeded astrologers are listed; the default order puts the most popular first.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(row(a, 0).startsWith("Meera Iyer"));

        a.findViewById(R.id.tv_filter).performClick();
        RecyclerView groups = (RecyclerView) popup(R.id.rv_parent_filter);
        TestBackend.waitFor(() -> groups.getAdapter().getItemCount() == 2); // "Sort by" + Language
        RecyclerView items = (RecyclerView) popup(R.id.rv_child_filter);
        // The child list shows the first group's options, so index 1 is a language option.
        items.getChildAt(1).performClick(); // Hindi
        groups.getChildAt(0).performClick(); // Sort by
        ((RecyclerView) popup(R.id.rv_child_filter)).getChildAt(2).performClick(); // experience low to high
        popup(R.id.btn_apply).performClick();
        // The apply succeeds when the toast appears and the list shrinks to the two astrologers
        // that match the language filter.
        TestBackend.waitFor(() -> "Filters applied".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 2);
        assertTrue(row(a, 0).startsWith("Ravi Shastri"));

        // The filter card reopens the same sheet; reset brings back all three rows.
        a.findViewById(R.id.add_filter_card_rl).performClick();
        popup(R.id.btn_reset).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3);

        a.findViewById(R.id.add_language_rl).performClick();
        assertEquals(LanguageListActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        a.findViewById(R.id.message_iv).performClick();
        assertEquals(UserChatWindowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.notification_iv).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatAstrologerSearch.class.getName(), search.getComponent().getClassName());
        // The search screen is told it was opened for the waitlist.
        assertTrue(search.getBooleanExtra("isWaitList", false));
    }

    /** "Price low to high" in the sort sheet reloads the list cheapest first. */
    @Test
    public void sortSheetReordersTheList() {
        FreeChatAstrologerlistActivity a = open("sort.user@example.com", false);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        a.findViewById(R.id.tv_sort).performClick();
        ((RecyclerView) popup(R.id.rv_sort)).getChildAt(6).performClick(); // Price low to high
        // Sorting reloads from the backend, so the test waits for the three rows to come back in
        // the new order.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(row(a, 0).startsWith("Asha Verma")); // 20 a minute
        assertTrue(row(a, 2).startsWith("Meera Iyer")); // 30 a minute
    }

    /** A tap on an online astrologer → chat check → prepaid notice → waitlist check → green tick → chat intake form. */
    @Test
    public void tapOpensChatIntakeForm() {
        FreeChatAstrologerlistActivity a = open("chat.list@example.com", false);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Called only for its layout, so the child views exist before the click below.
        row(a, 0);
        list.getChildAt(1).performClick(); // Asha Verma, online
        // The first dialog is confirmed with submit_btn, then the next one with ok_btn; only after
        // both does the form start.
        clickDialog(R.id.submit_btn);
        clickDialog(R.id.ok_btn);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.raldevo.chatModule.ChatIntakeFormActivity", next.getComponent().getClassName());
        // The chosen astrologer reaches the form as a Serializable extra.
        assertEquals("Asha Verma", ((com.raldevo.models.Astrologer) next.getSerializableExtra("astrologer_details")).getName());
    }

    /** With the server's is_new_intake setting on, the app's start makes the same tap open the intake wizard. */
    @Test
    public void newIntakeSettingOpensTheIntakeWizard() {
        // This changes the backend's shared settings object, and the finally block sets it back so
        // the rest of the suite still gets the old form.
        com.google.gson.JsonObject settings = BackendServer.state().app.getAsJsonObject("settings");
        settings.addProperty("is_new_intake", true);
        try {
            // The app re-reads its settings at startup, so the flag takes effect only after this
            // call.
            TestBackend.startApp(RuntimeEnvironment.getApplication());
            FreeChatAstrologerlistActivity a = open("new.intake@example.com", false);
            row(a, 0);
            ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(1).performClick(); // Asha Verma, online
            clickDialog(R.id.submit_btn);
            clickDialog(R.id.ok_btn);
            assertEquals(IntakeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            settings.addProperty("is_new_intake", false);
        }
    }

    /** In call mode the check's googlePlaces/atLocationApi reach the call form as isToShowPlaces/atLocationApi. */
    @Test
    public void callCheckFlagsReachTheCallForm() {
        FreeChatAstrologerlistActivity.callMode = AppConstants.CALL_MODE;
        Application app = RuntimeEnvironment.getApplication();
        // Switching the green tick popup off leaves only one dialog between the tap and the call
        // form.
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putBoolean("is_show_greentck_popup", false).commit();
        TestBackend.login(app, "places.user@example.com");
        // The flag is set on the user that login() created, before the call check reads it.
        BackendServer.state().userByEmail("places.user@example.com").flags.put("googlePlaces", true);
        FreeChatAstrologerlistActivity a = open("places.user@example.com", false);
        row(a, 1);
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        clickDialog(R.id.submit_btn);
        // peekNextStartedActivity looks without removing the intent, so getNextStartedActivity
        // below still returns it.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.raldevo.activities.CallIntakeFormActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isToShowPlaces", false));
        // Asserting false against a default of true proves each extra is present and false, not
        // just missing.
        assertFalse(next.getBooleanExtra("atLocationApi", true));
        assertFalse(next.getBooleanExtra("isWaitListJoined", true));
    }

    /** Too little balance → the recharge sheet with the check's reason → an amount → the payment page (request 1). */
    @Test
    public void lowBalanceOpensRechargeSheetAndPayment() {
        // With no money in the wallet, the balance check fails for every astrologer.
        FreeChatAstrologerlistActivity a = open("broke.user@example.com", true);
        row(a, 0);
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The recharge sheet is a PopupWindow that appears after the check answers.
        TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(((TextView) popup(R.id.minimumRechargeBalanceTv)).getText().toString().startsWith("Minimum balance of 5 minutes"));
        RecyclerView amounts = (RecyclerView) popup(R.id.rv_add_money);
        amounts.getChildAt(0).performClick(); // 200, the first amount above the 150 missing
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NewRechargePaymnetPage.class.getName(), next.intent.getComponent().getClassName());
        // Request code 1 is what the list matches when the payment page returns.
        assertEquals(1, next.requestCode);
        // The amount travels as a double; the 0.001 delta covers rounding.
        assertEquals(200.0, next.intent.getDoubleExtra("amount", 0), 0.001);
    }

    /** The call check's low-balance answer also shows its reason on the sheet. */
    @Test
    public void callLowBalanceShowsReason() {
        FreeChatAstrologerlistActivity.callMode = AppConstants.CALL_MODE;
        FreeChatAstrologerlistActivity a = open("broke.caller@example.com", true);
        row(a, 0);
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(((TextView) popup(R.id.minimumRechargeBalanceTv)).getText().toString().startsWith("Minimum balance of 5 minutes"));
    }

    /** Filter apply before any group has loaded: the sheet just closes. */
    @Test
    public void applyWithNoFilterGroupsCloses() {
        // Apply is clicked at once, before the filter groups request has filled the sheet.
        FreeChatAstrologerlistActivity a = open("empty.filter@example.com", false);
        a.findViewById(R.id.tv_filter).performClick();
        popup(R.id.btn_apply).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** An accepted voice call is joined (network info sent apart from the astrologer's name), a running video call rejoined. */
    @Test
    public void acceptedCallJoinsAndRunningCallRejoins() {
        FreeChatAstrologerlistActivity a = open(null, false);
        // The call screens need microphone and camera permission before they can be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Gson's default parsing is lenient, so the unquoted keys and single quotes in this JSON
        // are accepted. The second argument is false here and true below, where the video screen
        // opens.
        a.onCallStatusChanged(new Gson().fromJson("{callId:7301,status:'CONSULTANT_ACCEPTED'}", CallStatus.class), false);
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VoipCallViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Asha Verma", next.getStringExtra("name"));
        // The joined call sends the device's network details to the backend, stored in the order's
        // data under "network".
        assertTrue(BackendServer.state().order(7301).data.has("network"));

        // A fresh activity, so the intent checked next comes only from the rejoin.
        FreeChatAstrologerlistActivity b = Robolectric.buildActivity(FreeChatAstrologerlistActivity.class).setup().get();
        b.onCallStatusChanged(new Gson().fromJson("{callId:7302,status:'IN_PROGRESS'}", CallStatus.class), true);
        TestBackend.waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        next = shadowOf(b).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        // The name comes from the backend's call 7302, not from the status object.
        assertEquals("Ravi Shastri", next.getStringExtra("name"));
    }
}
