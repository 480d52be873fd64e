/*
 * Tests AstrologerListForCallingActivity against BackendServer: the online list with the wallet
 * balance, the waitlist banner shown when the screen is opened with isWaitList, leaving a token
 * from the banner here and on ChatAstrologerSearch, and the format of a fractional price. open
 * signs in a fixed user, stores the Asia/Kolkata zone and returns the controller after setup.
 * Tests then poll views through TestBackend.waitFor because the data arrives after setup. Rows are
 * read only after the list has been measured and laid out in a 1000x2000 box. The price test edits
 * the shared server state while holding its lock and restores it in finally.
 */
package com.raldevo.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AddMoneyActivity;
import com.raldevo.activities.AstrologerListForCallingActivity;
import com.raldevo.astrologerSearch.CallingAstrologerSerach;
import com.raldevo.astrologerSearch.ChatAstrologerSearch;
import com.raldevo.chatModule.UserAstrologerChatWindowActivity;
import com.raldevo.stubserver.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AstrologerListForCallingTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Uses commit, which writes before it returns, so the zone is stored before setup starts the
     * screen.
     */
    private static ActivityController<AstrologerListForCallingActivity> open(boolean waitList) {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.login(app, "call.user@example.com");
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putString("user_time_zone", "Asia/Kolkata").commit();
        Intent i = new Intent(app, AstrologerListForCallingActivity.class).putExtra("isWaitList", waitList);
        return Robolectric.buildActivity(AstrologerListForCallingActivity.class, i).setup();
    }

    /** The online astrologers and the balance; search and add money open their screens. */
    @Test
    public void listsOnlineAstrologersAndBalance() {
        AstrologerListForCallingActivity a = open(false).get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        TextView balance = a.findViewById(R.id.wallet_balance);
        // Both conditions are needed: the list and the balance come in separately, and the balance
        // must contain 300.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1 && balance.getText().toString().contains("300"));
        // The RecyclerView has no child views until it is measured and laid out, so without these
        // two calls getChildAt(0) would have no row to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Asha Verma", ((TextView) list.getChildAt(0).findViewById(R.id.astrologer_name)).getText().toString());

        a.findViewById(R.id.notification_iv).performClick();
        // getNextStartedActivity removes the intent it returns, so the next assertion sees the
        // add-money intent, not this one.
        assertEquals(CallingAstrologerSerach.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.add_moneybtn).performClick();
        assertEquals(AddMoneyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leave the waiting token; a row's waitlist reloads the banner: the accepted chat opens the chat window. */
    @Test
    public void waitlistBannerLeavesThenOpensAcceptedChat() {
        ActivityController<AstrologerListForCallingActivity> c = open(true);
        AstrologerListForCallingActivity a = c.get();
        View banner = a.findViewById(R.id.waitListLL);
        TextView action = a.findViewById(R.id.cancel_tv), name = a.findViewById(R.id.astrologer_name_tv);
        // The banner can become visible before its name is filled, so the wait covers both.
        TestBackend.waitFor(() -> banner.getVisibility() == View.VISIBLE && name.length() > 0);
        assertEquals("Astrologer - Ravi Shastri", name.getText().toString());
        assertEquals("Wait Time ~ 20 mins", ((TextView) a.findViewById(R.id.tokenNoTV)).getText().toString());

        // The banner's action asks for confirmation first; the positive button confirms leaving.
        action.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> "Waitlist Canceled".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Leaving the token reloads the list, which is read only once it has its single row.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView row = list.getChildAt(0).findViewById(R.id.waitlist_tv);
        assertEquals("Waitlist joined", row.getText().toString()); // Asha Verma's chat token
        // Clicking the row's waitlist label reloads the banner for that astrologer, whose action
        // then reads Accept Chat.
        row.performClick();
        TestBackend.waitFor(() -> name.getText().toString().equals("Astrologer - Asha Verma"));
        assertEquals("Accept Chat", action.getText().toString());
        action.performClick();
        // peekNextStartedActivity does not remove the intent, so getNextStartedActivity below
        // still returns it.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(UserAstrologerChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(9111L, chat.getLongExtra("chatorder_id", -1));
    }

    /** A token joined on the waitlist page names its astrologer, and the call list's and the chat search's banners leave it. */
    @Test
    public void tokenJoinedOnTheWaitlistPageIsLeftFromABanner() {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.login(app, "joined.user@example.com");
        // Each pass joins the waitlist of consultant 502 again, because the previous pass left it.
        for (Class<? extends android.app.Activity> screen : new Class[]{AstrologerListForCallingActivity.class, ChatAstrologerSearch.class}) {
            TestBackend.joinWaitlist(502L);
            android.app.Activity a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("isWaitList", true)).setup().get();
            View banner = a.findViewById(R.id.waitListLL);
            TextView leave = a.findViewById(R.id.cancel_tv), name = a.findViewById(R.id.astrologer_name_tv);
            TestBackend.waitFor(() -> banner.getVisibility() == View.VISIBLE && name.length() > 0);
            // The token joined for consultant 502 shows on the banner as Ravi Shastri.
            assertEquals("Astrologer - Ravi Shastri", name.getText().toString());
            assertEquals("Leave", leave.getText().toString());
            assertEquals(View.VISIBLE, leave.getVisibility());
            leave.performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Leave Waitlist?", shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The wait needs both the toast and the hidden banner, so the leave has been answered
            // and applied.
            TestBackend.waitFor(() -> "Waitlist Canceled".equals(ShadowToast.getTextOfLatestToast()) && banner.getVisibility() == View.GONE);
            // Without clearing the toasts, the second pass's wait would match the first pass's
            // toast at once.
            ShadowToast.reset();
        }
    }

    /** A per-minute price of Rs 12.5 is shown as 12.5, not cut to 12. */
    @Test
    public void showsAFractionalPriceAsItIs() {
        // The first seeded astrologer is Asha Verma, the single row the list shows.
        JsonObject asha = BackendServer.state().astrologers.get(0);
        // The change is made while holding the state's lock, as every edit of server state here
        // is.
        synchronized (BackendServer.state()) { asha.addProperty("price", 12.5); }
        try {
            AstrologerListForCallingActivity a = open(false).get();
            RecyclerView list = a.findViewById(R.id.recycler_view);
            TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            String details = ((TextView) list.getChildAt(0).findViewById(R.id.astrologer_details)).getText().toString();
            // Cutting at "Rs " ignores whatever the row shows before the price. Sent as 12.5, the
            // price must keep its .5.
            assertEquals("Rs 12.5/min", details.substring(details.indexOf("Rs ")));
        } finally {
            // Runs even when the assertion fails, so later tests see the price of 20 again.
            synchronized (BackendServer.state()) { asha.addProperty("price", 20); }
        }
    }
}
