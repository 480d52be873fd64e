/*
 * Drives ReportDetailsNewActviity against the test backend, opening it with report_id and iden
 * "con", waiting for the name field and dismissing the dialog that opens with it. The tests cover
 * several flows: an existing review with a reply is deleted through a popup menu and rewritten
 * anonymously. The follow-up offers for an unhappy user are checked: a free call waitlist, a
 * refused chat, sharing, a second opinion and a reorder. The rest cover the waitlist limit, a
 * wallet-paid report in queue and an unanswered request. Some tests sign in as their own user or
 * change the server State directly under its lock.
 */
package com.raldevo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.OrderHistoreyActivity;
import com.raldevo.activities.OrderPaymentPage;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The newer report details screen, opened as SimplWebViewActivity opens it (report_id, iden "con"). */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailsNewActviityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void login() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "report.reader@example.com");
    }

    /**
     * Unlike the older screen's helper, this one also taps submit_btn on the latest dialog, so
     * every test starts with the entry dialog gone.
     */
    static ReportDetailsNewActviity open(long id) {
        ReportDetailsNewActviity a = Robolectric.buildActivity(ReportDetailsNewActviity.class,
                new Intent().putExtra("report_id", id).putExtra("iden", "con")).setup().get();
        TestBackend.waitFor(() -> text(a, R.id.nameET).length() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        return a;
    }

    /**
     * Takes a Dialog, a View or an Activity because the tests read text from all three; any other
     * object fails the Activity cast.
     */
    static String text(Object screen, int id) {
        View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id)
                : screen instanceof View ? ((View) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The list of the popup menu on screen (androidx PopupMenu has no shadow). */
    static ListView popupList() throws Exception {
        // Reaches WindowManagerGlobal by reflection, takes the last of its root view names,
        // expecting the popup to be the newest window, and searches that window's tree for its
        // ListView.
        Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
        Object g = wmg.getMethod("getInstance").invoke(null);
        String[] names = (String[]) wmg.getMethod("getViewRootNames").invoke(g);
        return find((View) wmg.getMethod("getRootView", String.class).invoke(g, names[names.length - 1]));
    }

    /**
     * Depth-first search that checks the view itself first and returns the first ListView found,
     * or null when the tree holds none.
     */
    static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void reviewWithReplyDeletedThenWrittenAgainAnonymously() throws Exception {
        ReportDetailsNewActviity a = open(8002);
        assertTrue(text(a, R.id.answerET).startsWith("Mars strengthens"));
        TestBackend.waitFor(() -> "Thank you, stay well".equals(text(a, R.id.reply)));
        assertEquals("Asha Verma", text(a, R.id.astrologername));
        assertEquals("Clear and kind", text(a, R.id.review_tv));

        a.findViewById(R.id.delete_review).performClick();
        ListView menu = popupList();
        // performItemClick hands position 0, the first menu entry, to the list's listener; the
        // view and id arguments are passed as null and 0.
        menu.performItemClick(null, 0, 0);
        // Confirms the delete on the alert the menu entry raises; editable_ll turns visible only
        // once the backend has removed the review.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> a.findViewById(R.id.editable_ll).getVisibility() == View.VISIBLE);

        a.findViewById(R.id.rating_review_card).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Tapping tick switches the review to anonymous, and the dialog shows that at once in
        // userName.
        rate.findViewById(R.id.tick).performClick();
        assertEquals(a.getString(R.string.review_anonymous), text(rate, R.id.userName));
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
        ((EditText) rate.findViewById(R.id.reviewet)).setText("Helpful again");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // submit ignores a tap within 500 ms of the clock's start
        rate.findViewById(R.id.submit_review).performClick();
        TestBackend.waitFor(() -> "Helpful again".equals(text(a, R.id.review_tv)));
        assertEquals(a.getString(R.string.thank_review), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.review_anonymous), text(a, R.id.name_rating));
        // The average bar is compared exactly, with a delta of 0, against the 3 stars just
        // submitted.
        assertEquals(3f, ((RatingBar) a.findViewById(R.id.average_ratingbar)).getRating(), 0);
        // Leaves show_name true in the shared preferences once the anonymous review has been
        // checked.
        ReportTestSupport.prefs().edit().putBoolean("show_name", true).commit();
    }

    @Test
    public void freeCallFollowUpLeftThenShareSecondOpinionReorderAndBack() {
        // This test alone runs startApp before opening the screen.
        TestBackend.startApp(RuntimeEnvironment.getApplication());
        ReportDetailsNewActviity a = open(8002);

        a.findViewById(R.id.ll_unhappy).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer dialog fills call_tv after it opens, so the test waits for the call label
        // before tapping the call option.
        TestBackend.waitFor(() -> text(offer, R.id.call_tv).equals(a.getString(R.string.call)));
        offer.findViewById(R.id.ll_call_parent).performClick();
        RecyclerView tokens = a.findViewById(R.id.waitlistRecycler);
        // The waitlist row is bound asynchronously; findViewHolderForAdapterPosition returns null
        // until position 0 has been laid out.
        TestBackend.waitFor(() -> tokens.findViewHolderForAdapterPosition(0) != null);
        View row = tokens.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asha Verma call", text(row, R.id.astrologer_name_tv) + " " + text(row, R.id.waitlistTypeTV));
        row.findViewById(R.id.cancel_tv).performClick();
        // Cancelling the only token hides the whole waitlist list.
        TestBackend.waitFor(() -> tokens.getVisibility() == View.GONE);
        assertEquals("Waitlist Canceled", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ll_unhappy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_chat_parent).performClick();
        // The chat option is refused with a toast, since the free session was taken by the call
        // above.
        TestBackend.waitFor(() -> "You have already taken your free session".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.share_btn).performClick();
        // The share tap starts a chooser, and the actual share intent with its text is carried in
        // the chooser's EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("share_report_url/T0RBd01nPT0="));

        a.findViewById(R.id.second_openinon_card).performClick();
        // The second opinion screen starts only after a backend reply, so the test peeks in a loop
        // before taking the intent.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent second = shadowOf(a).getNextStartedActivity();
        assertEquals(SecondOpinionReportAstrologerList.class.getName(), second.getComponent().getClassName());
        assertEquals(8002, second.getLongExtra("order_id", 0));
        assertEquals(2, second.getLongExtra("languageId", 0));

        a.findViewById(R.id.report_rl).performClick();
        Intent reorder = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportListActivity.class.getName(), reorder.getComponent().getClassName());
        // Reorder passes the answering astrologer as consultant_id, so the report list opens for
        // that same astrologer.
        assertEquals(501, reorder.getLongExtra("consultant_id", 0));
        assertEquals(500, reorder.getIntExtra("amount", 0)); // the astrologer's report price

        a.onBackPressed();
        assertEquals(OrderHistoreyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The free session of an answered report joins a waitlist under the one rule: at the limit it is refused. */
    @Test
    public void freeSessionAtTheWaitlistLimitIsRefused() throws Exception {
        // A separate account keeps the three waitlists joined below away from the other tests.
        TestBackend.login(RuntimeEnvironment.getApplication(), "report.waiting@example.com");
        long id = ReportTestSupport.newReport("Lina");
        State st = BackendServer.state();
        // The server state is changed under its own monitor; marking the new report answered and
        // giving it an answer lets the free session offer appear.
        synchronized (st) {
            st.order(id).status = "answered";
            st.order(id).data.addProperty("answer", "Jupiter favours a steady career from autumn.");
        }
        // Three waitlists are joined first, so the free call from the report is the one over the
        // limit.
        for (long astrologer : new long[]{501, 502, 503}) TestBackend.joinWaitlist(astrologer);
        ReportDetailsNewActviity a = open(id);
        a.findViewById(R.id.ll_unhappy).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> text(offer, R.id.call_tv).equals(a.getString(R.string.call)));
        offer.findViewById(R.id.ll_call_parent).performClick();
        TestBackend.waitFor(() -> "You can join only 3 waitlists at a time".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A report paid from the wallet on its payment page reads "in queue" until answered; the wallet entry names a report. */
    @Test
    public void reportPaidFromTheWalletIsInQueue() throws Exception {
        // The signed-in user's id from preferences keys that user's ledger on the server.
        long user = ReportTestSupport.prefs().getLong("id", -1);
        // Credits 500 to the wallet, the same as the 500 amount paid below, so the wallet covers
        // the whole price.
        BackendServer.state().addEntry(user, 500, "Wallet recharge");
        long id = ReportTestSupport.newReport("Isha");
        OrderPaymentPage p = Robolectric.buildActivity(OrderPaymentPage.class, new Intent().putExtra("order_id", id).putExtra("consultant_id", 501L)
                .putExtra("amount", 500.0).putExtra("wallet", 500.0).putExtra("from", AppConstants.REPORT_SOURCE)).setup().get();
        p.findViewById(R.id.proceed_pay_btn).performClick();
        // The payment page moves on only after its backend call, so the test waits for a started
        // activity before reading the ledger.
        TestBackend.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        List<State.Entry> ledger = BackendServer.state().ledger.get(user);
        // The newest ledger entry is the wallet debit for this report, and its comment names the
        // report's astrologer.
        assertEquals("Report from Asha Verma", ledger.get(ledger.size() - 1).comment);
        ReportDetailsNewActviity a = open(id);
        assertTrue(text(a, R.id.status).contains(a.getString(R.string.report_in_queue)));
    }

    @Test
    public void unansweredRequestIsEditableAndHasNoSecondOpinion() throws Exception {
        long id = ReportTestSupport.newReport("Mira");
        ReportDetailsNewActviity a = open(id);
        // With no answer there is nothing to rate, so the rating card is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.rating_review_card).getVisibility());
        assertTrue(text(a, R.id.status).contains(a.getString(R.string.report_in_queue)));

        a.findViewById(R.id.second_openinon_card).performClick();
        // The refusal toast does not arrive synchronously, so it is awaited with waitFor.
        TestBackend.waitFor(() -> "Your report is not answered yet".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_report).getVisibility());
        a.findViewById(R.id.edit_report).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditReportActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the same report id the details screen was opened with.
        assertEquals(id, edit.getLongExtra("report_id", 0));
    }
}
