/*
 * Tests the astrologer search screens for questions, reports, their second opinions and chat
 * against the stub backend, by typing into the search field and reading results from the adapter.
 * Rows are read by creating and binding a view holder by hand, so no measuring or layout is
 * needed. The report tests also check the minimum query length and that a short edit keeps the
 * paging state, using a reflective scroll. The chat tests cover the waitlist banner: cancelling a
 * token, a resume that then shows an accepted chat, and the signed-out case.
 */
package com.raldevo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AstrologerListForQuestion;
import com.raldevo.astrologerSearch.ChatAstrologerSearch;
import com.raldevo.astrologerSearch.QuestionAstrologerSearch;
import com.raldevo.astrologerSearch.ReportAsrologerSearch;
import com.raldevo.astrologerSearch.SecondOpinionQuestionSearch;
import com.raldevo.astrologerSearch.SecondOpinionReportAstrologerSearch;
import com.raldevo.chatModule.UserAstrologerChatWindowActivity;
import com.raldevo.report.ReportListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AstrologerSearchTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** From the question list's search icon, two characters list the matching astrologers who take questions; one sends nothing. */
    @Test
    public void questionSearchFromTwoCharacters() {
        // The list is opened without extras and its search icon's intent is used unchanged, so the
        // search gets exactly what the list passes.
        AstrologerListForQuestion from = Robolectric.buildActivity(AstrologerListForQuestion.class).setup().get();
        from.findViewById(R.id.notification_iv).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        QuestionAstrologerSearch a = Robolectric.buildActivity(QuestionAstrologerSearch.class, next).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        type(a, "M");
        // A one-character query starts no request, so the progress bar stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        type(a, "Me");
        // At two characters a request is sent, and its reply arrives asynchronously, hence the
        // wait.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Meera Iyer", name(list, 0));
    }

    /** A question's second opinion leaves out the astrologer who answered it. */
    @Test
    public void secondOpinionQuestionSearchLeavesOutFirstAstrologer() {
        // 7001 is the seed's answered question, the same id SecondOpinionListsTest uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondOpinionQuestionSearch.class)
                .putExtra("question_id", 7001L).putExtra("language", "english");
        SecondOpinionQuestionSearch a = Robolectric.buildActivity(SecondOpinionQuestionSearch.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        type(a, "Meera");
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Meera Iyer", name(list, 0));
        // A surname matching only the astrologer who answered the question must give an empty list
        // with the no-result view shown.
        type(a, "Verma");
        TestBackend.waitFor(() -> a.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** More than three characters list the matching report astrologers; a row opens the report types at its report price. */
    @Test
    public void reportSearchListsMatchingAstrologers() {
        ReportAsrologerSearch a = Robolectric.buildActivity(ReportAsrologerSearch.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        type(a, "Shastri");
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Ravi Shastri", name(list, 0));
        // A row click opens the report types with the consultant id and the report price.
        holder(list, 0).itemView.performClick();
        Intent types = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportListActivity.class.getName(), types.getComponent().getClassName());
        assertEquals(502, types.getLongExtra("consultant_id", 0));
        // The price travels as an int extra here, while the second-opinion payment page receives a
        // double amount.
        assertEquals(450, types.getIntExtra("amount", 0));
        type(a, "Meera"); // writes no reports
        TestBackend.waitFor(() -> a.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
    }

    /** Three characters send nothing; an edit down to them keeps the paging, so a scroll adds no duplicate. */
    @Test
    public void reportSearchPagesOnceAndKeepsPagingOnShortEdit() throws Exception {
        ReportAsrologerSearch a = Robolectric.buildActivity(ReportAsrologerSearch.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        View progress = a.findViewById(R.id.progressBar);
        // Three characters are below the search threshold, so nothing is sent.
        type(a, "Ver");
        assertEquals(View.GONE, progress.getVisibility());
        type(a, "Verma");
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Shortening the query back to three characters sends no request and keeps the loaded
        // page. The scroll then finds that single page already loaded and asks for nothing more.
        type(a, "Ver");
        scroll(list);
        assertEquals(View.GONE, progress.getVisibility()); // the one page is loaded: nothing more is asked
        TestBackend.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getItemCount());
        // A second scroll checks that the no-more-pages state persists.
        scroll(list);
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** Report second-opinion search lists only astrologers who write reports. */
    @Test
    public void secondOpinionReportSearchKeepsReportAstrologers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondOpinionReportAstrologerSearch.class)
                .putExtra("report_id", 42L).putExtra("language", "english");
        SecondOpinionReportAstrologerSearch a = Robolectric.buildActivity(SecondOpinionReportAstrologerSearch.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        View noResult = a.findViewById(R.id.no_result);
        type(a, "Verma");
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Asha Verma", name(list, 0));
        holder(list, 0).itemView.performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals("com.raldevo.activities.ReportSecondOpenionPaymentpage", pay.getComponent().getClassName());
        assertEquals(42L, pay.getLongExtra("report_id", -1));
        assertEquals(501L, pay.getLongExtra("consultant_id", -1));
        assertEquals(1000.0, pay.getDoubleExtra("amount", 0), 0); // no Indian time zone stored: the foreign price
        // An astrologer who writes no reports gives an empty list.
        type(a, "Meera");
        TestBackend.waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The chat search lists astrologers; the waitlist banner leaves a token, then opens the accepted chat. */
    @Test
    public void chatSearchAndWaitlistBanner() {
        // The waitlist belongs to the signed-in user, and waitlistNeedsSignIn shows what happens
        // without a login.
        TestBackend.login(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatAstrologerSearch.class).putExtra("isWaitList", true);
        ActivityController<ChatAstrologerSearch> c = Robolectric.buildActivity(ChatAstrologerSearch.class, intent).setup();
        ChatAstrologerSearch a = c.get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        View banner = a.findViewById(R.id.waitListLL);
        TextView name = a.findViewById(R.id.astrologer_name_tv), action = a.findViewById(R.id.cancel_tv);
        type(a, "Asha");
        // The search results and the waitlist banner load separately, and the wait needs both of
        // them.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1 && banner.getVisibility() == View.VISIBLE);
        assertEquals("Asha Verma", name(list, 0));
        assertEquals("Astrologer - Ravi Shastri", name.getText().toString());
        assertEquals("Wait Time ~ 10 mins", ((TextView) a.findViewById(R.id.tokenNoTV)).getText().toString());

        action.performClick();
        // The cancel action asks for confirmation first, and the positive button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> banner.getVisibility() == View.GONE);
        assertEquals("Waitlist Canceled", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the screen check the waitlist again, which now reports an
        // accepted chat from a different astrologer.
        c.pause().resume();
        TestBackend.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Astrologer - Asha Verma", name.getText().toString());
        assertEquals("Accept Chat", action.getText().toString());
        // Accepting opens the chat window with the order id, astrologer id and name as extras.
        action.performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(UserAstrologerChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(9101L, chat.getLongExtra("chatorder_id", -1));
        assertEquals(501L, chat.getLongExtra("astrologer_id", -1));
        assertEquals("Asha Verma", chat.getStringExtra("astrologer_name"));
    }

    /** Signed out, the waitlist check shows the stand-in's reason and no banner. */
    @Test
    public void waitlistNeedsSignIn() {
        // Without a login the waitlist check answers with a toast, so the wait is on the toast
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatAstrologerSearch.class).putExtra("isWaitList", true);
        ChatAstrologerSearch a = Robolectric.buildActivity(ChatAstrologerSearch.class, intent).setup().get();
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please login again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.waitListLL).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static void type(android.app.Activity a, String text) {
        ((EditText) a.findViewById(R.id.searchET)).setText(text);
    }

    /**
     * Binds a fresh holder, so this reads the adapter's data at any position, whether or not that
     * row is on screen.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) holder(list, position).itemView.findViewById(R.id.astrologer_name)).getText().toString();
    }

    /**
     * View type 0 is passed for every position, so this fits only an adapter with a single row
     * type.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, position);
        return h;
    }

    /** A downward scroll as RecyclerView reports it to its scroll listeners. */
    private static void scroll(RecyclerView list) throws Exception {
        // dispatchOnScrolled is private, so calling it through reflection runs the scroll
        // listeners with dy 10 without moving any view.
        Method m = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        m.setAccessible(true);
        m.invoke(list, 0, 10);
    }
}
