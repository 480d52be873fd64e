/*
 * Checks the category info screen for two topics chosen by a String "from" extra: its title, its
 * question list, the fee labels filled in after a backend reply, and which screen each button
 * starts. One test signs in and stores an India time zone, so the fees show in rupees and the
 * buttons open the intake forms. The other runs signed out with no zone stored, because
 * Robolectric resets preferences between tests, and sends the ask button to login.
 */
package com.raldevo.content;

import static com.raldevo.content.InfoScreensTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.CategoriesInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoriesInfoTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Builds and sets up the activity with the topic id as a String extra; "2" gives Marriage and
     * "6" Legal Matters.
     */
    private static CategoriesInfoActivity open(String from) {
        return Robolectric.buildActivity(CategoriesInfoActivity.class, new Intent().putExtra("from", from)).setup().get();
    }

    /**
     * Clicks the view, then reads the intent it started and returns its class name, followed by
     * ":" and the "from" extra when there is one, so one string checks both the target and the
     * forwarded topic, e.g. "...CallIntakeFormActivity:2".
     */
    private static String started(CategoriesInfoActivity a, int id) {
        a.findViewById(id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent().getClassName() + (next.hasExtra("from") ? ":" + next.getStringExtra("from") : "");
    }

    /** A topic's questions with the fees from the stand-in; a signed-in user goes to the question form. */
    @Test
    public void topicShowsQuestionsFeesAndForms() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        // commit writes at once, so the zone is stored before the activity is built and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("userdetail", 0).edit()
                .putString("user_time_zone", "Asia/Kolkata").commit();
        CategoriesInfoActivity a = open("2");
        assertEquals("Marriage", title(a));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        TextView ask = a.findViewById(R.id.ask_astrologer), meet = a.findViewById(R.id.meetingTV);
        // The fee text is filled in asynchronously, and "@" appears only once the price has
        // arrived.
        TestBackend.waitFor(() -> ask.getText().toString().contains("@"));
        assertEquals("ASK THE ASTROLOGER\n@ \u20B9 280", ask.getText().toString());
        assertEquals("TALK TO ASTROLOGER\nfor 30 min @ \u20B9 699", meet.getText().toString());
        // Both buttons pass the topic "2" on unchanged.
        assertEquals("com.raldevo.activities.QuestionIntakeFormActvity:2", started(a, R.id.ask_astrologer));
        assertEquals("com.raldevo.activities.CallIntakeFormActivity:2", started(a, R.id.meetingTV));
    }

    /** Outside India the question fee is shown in dollars at the stored rate; signed out, asking goes to login. */
    @Test
    public void signedOutAbroadSeesDollarsAndLogsInFirst() {
        CategoriesInfoActivity a = open("6");
        assertEquals("Legal Matters", title(a));
        TextView ask = a.findViewById(R.id.ask_astrologer);
        TestBackend.waitFor(() -> ask.getText().toString().contains("@"));
        assertEquals("ASK THE ASTROLOGER\n@ $ 4.34", ask.getText().toString());
        assertEquals("com.raldevo.activities.IntakeLoginActivity", started(a, R.id.ask_astrologer));
    }
}
