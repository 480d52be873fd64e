/*
 * Checks the second-opinion astrologer lists for a question and for a report, and the screen that
 * searches for a second astrologer, all against the shared stub backend. Each list is opened with
 * the seed's answered question or report and waited on until its adapter fills. The test then
 * checks the single entry and that the search icon forwards the same id. One test adds hidden
 * astrologers to the server state to force a short first page and removes them in finally, so
 * later tests see the seed unchanged. The search tests share a helper that opens the screen with a
 * query matching one astrologer.
 */
package com.raldevo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.SecondOpinionQuestionAstrologerList;
import com.raldevo.activities.SecondOpinionReportAstrolgerList;
import com.raldevo.astrologerSearch.SecondOpinionQuestionSearch;
import com.raldevo.astrologerSearch.SecondOpinionReportAstrologerSearch;
import com.raldevo.models.Astrologer;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Astrologers for a second opinion (the first one's astrologer left out), and search; pick one. */
@RunWith(RobolectricTestRunner.class)
public class SecondOpinionListsTest {
    /** The seed's answered question and report of the seed user, both by Asha Verma (501). */
    static final long QUESTION = 7001, REPORT = 8001;

    /**
     * The backend is started once for the class, and the login before each test signs in the seed
     * user who owns these ids.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void login() {
        TestBackend.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Rows exist only after layout, so the list is measured and laid out at a fixed 480x800 before
     * the first child is read. getChildAt(0) is null when the adapter is empty.
     */
    static String firstName(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(0).findViewById(R.id.astrologer_name)).getText().toString();
    }

    /**
     * The adapter's count fills without any layout, which is why it serves as the wait condition.
     */
    static int count(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void questionSecondOpinionListsOthersAndSearches() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SecondOpinionQuestionAstrologerList.class)
                .putExtra("question_id", QUESTION).putExtra("language", "english");
        SecondOpinionQuestionAstrologerList a = Robolectric.buildActivity(SecondOpinionQuestionAstrologerList.class, i).setup().get();
        // The list loads asynchronously, so the count is waited on before the exact assertions;
        // reading it at once would give zero.
        TestBackend.waitFor(() -> count(a) > 0);
        assertEquals(1, count(a));
        assertEquals("Meera Iyer", firstName(a));
        // The search icon must start the question search, and the check confirms the question id
        // travels with it.
        a.findViewById(R.id.notification_iv).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SecondOpinionQuestionSearch.class.getName(), next.getComponent().getClassName());
        assertEquals(QUESTION, next.getLongExtra("question_id", -1));
    }

    @Test
    public void reportSecondOpinionListsOthersAndSearches() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SecondOpinionReportAstrolgerList.class)
                .putExtra("report_id", REPORT).putExtra("language", "english");
        SecondOpinionReportAstrolgerList a = Robolectric.buildActivity(SecondOpinionReportAstrolgerList.class, i).setup().get();
        TestBackend.waitFor(() -> count(a) > 0);
        assertEquals(1, count(a));
        assertEquals("Ravi Shastri", firstName(a));
        a.findViewById(R.id.notification_iv).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SecondOpinionReportAstrologerSearch.class.getName(), next.getComponent().getClassName());
        assertEquals(REPORT, next.getLongExtra("report_id", -1));
    }

    /** A first page of mostly hidden astrologers fills no screen; both lists still load the next page, unscrolled. */
    @Test
    public void shortFirstPageLoadsTheNextWithoutScroll() {
        // Every test shares this server state, so it is changed only while holding its lock, and
        // the finally block undoes each change.
        State st = BackendServer.state();
        JsonObject q = st.seed.getAsJsonObject("questionAstrologers"), r = st.seed.getAsJsonObject("reportAstrologers");
        synchronized (st) { // 600-608 hidden fill page 0 after the one other astrologer; 609, shown, is on page 1
            for (int id = 600; id <= 609; id++) {
                // Each added astrologer is a copy of the first seed astrologer with only id and
                // name changed. Ids 600 to 608 get a visibility flag of false in both seed maps,
                // while 609 gets an empty override and so stays listed.
                JsonObject a = st.astrologers.get(0).deepCopy(), hideQ = new JsonObject(), hideR = new JsonObject();
                a.addProperty("id", id);
                a.addProperty("firstname", "Astrologer " + id);
                st.astrologers.add(a);
                if (id < 609) hideQ.addProperty("visibleForQuestion", false);
                if (id < 609) hideR.addProperty("visibleForReport", false);
                q.add("" + id, hideQ);
                r.add("" + id, hideR);
            }
        }
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), SecondOpinionQuestionAstrologerList.class)
                    .putExtra("question_id", QUESTION).putExtra("language", "english");
            SecondOpinionQuestionAstrologerList qa = Robolectric.buildActivity(SecondOpinionQuestionAstrologerList.class, i).setup().get();
            // A count of two means the other seed astrologer from page 0 plus 609 from page 1, so
            // the list must have requested the next page without any scroll.
            TestBackend.waitFor(() -> count(qa) == 2);
            i = new Intent(RuntimeEnvironment.getApplication(), SecondOpinionReportAstrolgerList.class)
                    .putExtra("report_id", REPORT).putExtra("language", "english");
            SecondOpinionReportAstrolgerList ra = Robolectric.buildActivity(SecondOpinionReportAstrolgerList.class, i).setup().get();
            TestBackend.waitFor(() -> count(ra) == 2);
        } finally {
            synchronized (st) {
                // Removal goes by id so only the ten added entries go, whatever positions they
                // ended up in.
                st.astrologers.removeIf(a -> a.get("id").getAsLong() >= 600);
                for (int id = 600; id <= 609; id++) {
                    q.remove("" + id);
                    r.remove("" + id);
                }
            }
        }
    }

    /**
     * Opens the report second-opinion search with the seed report, language id 1 and the given
     * already-chosen astrologers, then types a query and waits for its single match. Callers rely
     * on the list holding exactly that one row.
     */
    static SecondoPinionsearchAstrologerListActivity search(ArrayList<Astrologer> selected) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SecondoPinionsearchAstrologerListActivity.class)
                .putExtra("oldreportId", REPORT).putExtra("languageId", 1L).putExtra("selectedAstrologerList", selected);
        SecondoPinionsearchAstrologerListActivity a = Robolectric.buildActivity(SecondoPinionsearchAstrologerListActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.searchET)).setText("Ravi");
        TestBackend.waitFor(() -> count(a) == 1);
        return a;
    }

    /** An edit down to three characters sends nothing and keeps the paging, so a scroll adds no duplicate. */
    @Test
    public void shortEditThenScrollAddsNoDuplicate() throws Exception {
        SecondoPinionsearchAstrologerListActivity a = search(new ArrayList<>());
        ((EditText) a.findViewById(R.id.searchET)).setText("Rav");
        // dispatchOnScrolled is private, so reflection calls it to run the scroll listeners as a
        // 10-pixel downward scroll would, with no layout needed.
        java.lang.reflect.Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        scrolled.setAccessible(true);
        scrolled.invoke(a.findViewById(R.id.recycler_view), 0, 10);
        // Any load the scroll started must end before counting. A count of 1 then shows the short
        // edit neither cleared the list nor fetched the same page again.
        TestBackend.waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
        assertEquals(1, count(a));
    }

    @Test
    public void searchedAstrologerIsReturned() {
        SecondoPinionsearchAstrologerListActivity a = search(new ArrayList<>());
        // firstName also lays the list out, which is what gives the row a child view to click.
        assertEquals("Ravi Shastri", firstName(a));
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Picking a row hands the astrologer back to the caller as a result instead of starting a
        // new screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(502, ((Astrologer) shadowOf(a).getResultIntent().getSerializableExtra("astrologer_details")).getId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void alreadySelectedAstrologerIsRefusedAndTheFirstAstrologerNotFound() {
        Astrologer ravi = new Astrologer();
        ravi.setId(502);
        ArrayList<Astrologer> selected = new ArrayList<>();
        selected.add(ravi);
        SecondoPinionsearchAstrologerListActivity a = search(selected);
        // Called only for its layout, so that getChildAt(0) exists.
        firstName(a);
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // 502 is already in the selected list, so the tap shows a toast and the screen stays open.
        assertEquals(a.getString(R.string.report_already_select), ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());

        ((EditText) a.findViewById(R.id.searchET)).setText("Asha");
        // The astrologer of the first report never appears in these results, so the count drops to
        // zero.
        TestBackend.waitFor(() -> count(a) == 0);
    }
}
