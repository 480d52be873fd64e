/*
 * Checks ReportListActivity for the consultant given in the intent. Its three report types load
 * from the backend, and the search text filters them, with a no-data view when nothing matches.
 * The cross icon brings back the full list, and a tapped row starts the intake form with its type,
 * the consultant id and the partner flag.
 */
package com.raldevo.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The report types, filtered by the typed text; a type opens the intake form for it. */
@RunWith(RobolectricTestRunner.class)
public class ReportListActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void typesFilteredAndOneOpensTheIntakeForm() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportListActivity.class)
                .putExtra("consultant_id", 501L).putExtra("consultant_name", "Asha Verma").putExtra("amount", 500);
        ReportListActivity a = Robolectric.buildActivity(ReportListActivity.class, i).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The types load asynchronously, so the test waits for all three before filtering.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3);

        a.findViewById(R.id.notification_iv).performClick();
        ((EditText) a.findViewById(R.id.etCcSearch)).setText("marri");
        // Filtering happens at once: the count is read right after setText, with no wait.
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) a.findViewById(R.id.etCcSearch)).setText("astro");
        // A filter that matches no type shows the no_data view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
        // The cross icon clears the filter and brings all three types back.
        a.findViewById(R.id.cross_icon).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) a.findViewById(R.id.etCcSearch)).setText("marri");

        // Measure and layout give the RecyclerView a child to click once the marriage filter is
        // applied again.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Marriage Compatibility", ((TextView) row.findViewById(R.id.report_type)).getText().toString());
        row.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The class name is compared as a string.
        assertEquals("com.raldevo.report.ReportIntakeForm", next.getComponent().getClassName());
        assertEquals("Marriage Compatibility", next.getStringExtra("type"));
        assertEquals(501L, next.getLongExtra("consultant_id", -1));
        // The marriage type passes isShowPartner as true, which the default of false would not
        // give.
        assertEquals(true, next.getBooleanExtra("isShowPartner", false));
    }
}
