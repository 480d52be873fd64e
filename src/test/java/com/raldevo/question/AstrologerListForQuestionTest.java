/*
 * Follows the question flow from the home screen. A click on the question tile must start the
 * question astrologer list, which is then built from that same intent. The test waits for two
 * astrologer rows and the wallet balance, then checks that the first row opens the intake form
 * with the right extras. The expected balance text comes from a direct call to the wallet URL, so
 * it follows whatever the backend holds. The last clicks check the search and add-money buttons.
 */
package com.raldevo.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AddMoneyActivity;
import com.raldevo.activities.AstrologerListForQuestion;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.QuestionIntakeFormActvity;
import com.raldevo.astrologerSearch.QuestionAstrologerSearch;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** Home → question astrologers with the balance; an astrologer → the question form. */
@RunWith(RobolectricTestRunner.class)
public class AstrologerListForQuestionTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void homeOpensQuestionAstrologersAndOneOpensTheForm() throws Exception {
        TestBackend.login(RuntimeEnvironment.getApplication());
        // The current default zone is saved so it can be put back once the home screen exists;
        // only that screen is built under the forced zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // home keeps the device's zone
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops any activity that home started during setup, so the intent read after the tile
        // click is the one the tile launched.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.llQn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AstrologerListForQuestion.class.getName(), next.getComponent().getClassName());

        TimeZone.setDefault(zone);
        Activity list = Robolectric.buildActivity(AstrologerListForQuestion.class, next).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TextView balance = list.findViewById(R.id.wallet_balance);
        // The list and the balance fill in after setup returns, so the test polls until both are
        // ready before reading either.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 2 && balance.getVisibility() == View.VISIBLE);
        double amount = QuestionTestSupport.get(AppConstants.WALLET_BALANCE_URL).getDouble("amount");
        assertEquals("Available balance: Rs " + amount, balance.getText().toString());

        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition(0) would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asha Verma", ((TextView) row.findViewById(R.id.astrologer_name)).getText().toString());
        assertEquals("Ask for Rs 280", ((TextView) row.findViewById(R.id.ask_btn)).getText().toString());
        row.performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionIntakeFormActvity.class.getName(), form.getComponent().getClassName());
        // getLongExtra and getDoubleExtra return their defaults when an extra is missing or has
        // another type, so such a mistake shows up as a failed comparison.
        assertEquals(501, form.getLongExtra("consultant_id", -1));
        assertEquals(280.0, form.getDoubleExtra("amount", 0), 0);
        assertEquals("Asha Verma", form.getStringExtra("consultant_name"));
        assertEquals("english", form.getStringExtra("language"));

        list.findViewById(R.id.notification_iv).performClick();
        assertEquals(QuestionAstrologerSearch.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.add_moneybtn).performClick();
        assertEquals(AddMoneyActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
