/*
 * Checks the wallet details screen for a newly registered user whose only ledger entry is one
 * recharge of 200, then follows its two exits. The user and the recharge are set up through
 * WalletTestSupport before the activity is built, and each check on loaded data first waits for
 * the view it reads.
 */
package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AddMoneyActivity;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.NewWalletDetails;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewWalletDetailsTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Balance and the ledger newest first; add money; back → home. */
    @Test
    public void listsTransactionsAddsMoneyAndGoesHome() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Kolkata");
        WalletTestSupport.recharge(prefs, 200);
        NewWalletDetails a = Robolectric.buildActivity(NewWalletDetails.class).setup().get();
        TextView total = a.findViewById(R.id.total_amount);
        // The balance is read only after the total view turns visible, because the asserted text
        // depends on that condition passing first.
        TestBackend.waitFor(() -> total.getVisibility() == View.VISIBLE);
        // The 200 recharged above is shown as a double, so it appears as "Rs 200.0".
        assertEquals(a.getString(R.string.available_balance) + " Rs 200.0", total.getText().toString());
        // The list is laid out at 1080x1920 so that getChildAt(0) below has a row view to read.
        RecyclerView list = WalletTestSupport.laidOut(a.findViewById(R.id.recycler_view));
        // Exactly one row is expected, because a new user has no entry other than the recharge.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Wallet recharge", ((TextView) list.getChildAt(0).findViewById(R.id.comment)).getText().toString());

        a.findViewById(R.id.add_moneybtn).performClick();
        assertEquals(AddMoneyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Back from this screen starts the home screen, so it is read as the next started
        // activity.
        a.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
