/*
 * Follows the home report tile into the report astrologer list and waits for its two rows. It then
 * checks that a row click opens the report types with the astrologer's id, name and report amount.
 */
package com.raldevo.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home report tile: the astrologers who write reports, at their report price; a row opens the report types. */
@RunWith(RobolectricTestRunner.class)
public class ReportAstrologerListTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void reportTileListsReportAstrologersAndOpensTheReportTypes() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.llReport).performClick();
        // The zone is set after home is built but before the list is, so it is in place when the
        // list loads.
        ReportTestSupport.prefs().edit().putString("user_time_zone", "Asia/Kolkata").commit();
        ReportAstrologerList list = Robolectric.buildActivity(ReportAstrologerList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 2); // Asha and Ravi; Meera writes none
        // measure(0, 0) passes unspecified specs; the layout at 480 by 800 then creates the child
        // rows that getChildAt(0) reads.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        assertEquals("Asha Verma", ((TextView) rv.getChildAt(0).findViewById(R.id.astrologer_name)).getText().toString());
        rv.getChildAt(0).performClick();
        Intent types = shadowOf(list).getNextStartedActivity();
        assertEquals(ReportListActivity.class.getName(), types.getComponent().getClassName());
        assertEquals("Asha Verma", types.getStringExtra("consultant_name"));
        assertEquals(501, types.getLongExtra("consultant_id", 0));
        // Here the amount is an int extra, unlike the double amount that the question flow passes.
        assertEquals(500, types.getIntExtra("amount", 0));
    }
}
