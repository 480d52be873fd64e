/*
 * Opens the order-history screen with a chosen account creation time and an "iden" extra, then
 * checks how many tabs it builds and which one it selects. The creation time is written to
 * preferences before the activity is built, because the tab set depends on it: the later time
 * gives four tabs and the earlier one six. One test also waits for the report tab's list to load
 * from the backend and opens a row. Back leads to home.
 */
package com.raldevo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.OrderHistoreyActivity;
import com.raldevo.report.ReportDetailsNewActviity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Order-history tabs, the tab chosen by "iden", back to home. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoreyActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static Activity open(long createdAt, String iden) {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is in place before the activity reads it
        // during create.
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putLong("USER_CREATION_TIME", createdAt).commit();
        return Robolectric.buildActivity(OrderHistoreyActivity.class,
                new Intent(app, OrderHistoreyActivity.class).putExtra("iden", iden)).setup().get();
    }

    @Test
    public void newUserOpensReportTabAndBackGoesHome() {
        // The later of the two creation times used here gives the shorter tab set.
        Activity screen = open(1_600_000_000_000L, "report");
        assertEquals(4, ((TabLayout) screen.findViewById(R.id.tablayout_profile)).getTabCount());
        // "report" selects index 2 of the four tabs.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewpager_profile)).getCurrentItem());
        // Back starts home explicitly and finishes, rather than just popping this screen.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** The report tab lists the user's reports from the stand-in, newest first; a row opens its details. */
    @Test
    public void reportTabListsTheUsersReportsAndOpensOne() {
        // Signing in lets the report tab request this user's reports from the backend.
        TestBackend.login(RuntimeEnvironment.getApplication());
        FragmentActivity screen = (FragmentActivity) open(1_600_000_000_000L, "report");
        // The report page is found by the tag a FragmentPagerAdapter gives its pages,
        // "android:switcher:" plus the pager id and the position, here 2.
        ListView list = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_profile + ":2")
                .requireView().findViewById(android.R.id.list);
        // The list fills asynchronously; both an adapter and at least one row are needed before
        // rows can be read.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
        // Rows are newest first, so the seeded report is always the last row, however many other
        // tests added before it.
        int last = list.getCount() - 1; // the seed's report, older than any made since
        // Each row's text is the report kind and astrologer, then the price and state on a second
        // line.
        assertTrue(list.getItemAtPosition(last).toString().startsWith("Career Report · Asha Verma\nRs 500.0 · answered"));
        // Clicks by position; no row view is needed for the click handler.
        list.performItemClick(null, last, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportDetailsNewActviity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the seeded report's id, not the row position.
        assertEquals(8001, details.getLongExtra("report_id", 0));
    }

    @Test
    public void earlierAccountHasQuestionTabAndPoojaLast() {
        // The earlier creation time gives the longer tab set, which includes a Question tab.
        Activity screen = open(1_500_000_000_000L, "poojalist");
        TabLayout tabs = screen.findViewById(R.id.tablayout_profile);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Question", tabs.getTabAt(3).getText().toString());
        // "poojalist" selects the last of the six tabs, index 5.
        assertEquals(5, ((ViewPager) screen.findViewById(R.id.viewpager_profile)).getCurrentItem());
    }
}
