/*
 * Edits a report request's birth details and checks the result in the stub server's state
 * directly, without HTTP. A request made by ReportTestSupport is opened, its filled-in name and
 * city are checked, and then its city and occupation are changed and saved. The activity finishing
 * with a success toast marks the save. The answered seed report refuses the change with a toast
 * and stays open.
 */
package com.raldevo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.stubserver.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A report request's birth details edited and saved; an answered report can't be changed. */
@RunWith(RobolectricTestRunner.class)
public class EditReportActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void login() {
        TestBackend.login(RuntimeEnvironment.getApplication());
    }

    static EditReportActivity open(long reportId) {
        EditReportActivity a = Robolectric.buildActivity(EditReportActivity.class,
                new Intent().putExtra("report_id", reportId)).setup().get();
        // The city field is filled only once the report has loaded, so its non-empty length marks
        // the form as ready to edit.
        TestBackend.waitFor(() -> ((EditText) a.findViewById(R.id.city_name)).length() > 0);
        return a;
    }

    @Test
    public void requestMadeIsShownEditedAndSaved() throws Exception {
        long id = ReportTestSupport.newReport("Kavya");
        EditReportActivity a = open(id);
        assertEquals("Kavya", ((EditText) a.findViewById(R.id.nameET)).getText().toString());
        assertEquals("Nashik", ((EditText) a.findViewById(R.id.city_name)).getText().toString());
        ((EditText) a.findViewById(R.id.city_name)).setText("Pune");
        ((EditText) a.findViewById(R.id.occupationET)).setText("Designer");
        a.findViewById(R.id.registrationBtn).performClick();
        TestBackend.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.report_updated_successfully_txt), ShadowToast.getTextOfLatestToast());
        // The reads hold the lock on the server state object, so they do not interleave with the
        // server changing it.
        synchronized (BackendServer.state()) {
            // placeOfBirth is checked by prefix because more text follows the city after the
            // comma.
            assertTrue(BackendServer.state().order(id).data.get("placeOfBirth").getAsString().startsWith("Pune,"));
            assertEquals("Designer", BackendServer.state().order(id).data.get("occupation").getAsString());
        }
    }

    @Test
    public void answeredReportIsNotChanged() {
        // Report 8001 is the seed's answered report, so saving it must be refused.
        EditReportActivity a = open(8001);
        ((EditText) a.findViewById(R.id.occupationET)).setText("Pilot");
        a.findViewById(R.id.registrationBtn).performClick();
        TestBackend.waitFor(() -> "An answered report can't be changed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
