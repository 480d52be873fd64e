/*
 * Checks the credits screen for the seed's first user and the rules screen it leads to. The
 * expected total is taken from the backend's balance at test time and rounded to a whole number,
 * and the history must hold at least two rows. The rules screen is then built from the very intent
 * the credits screen started, and laid out so that its rows can be read.
 */
package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.HowToEarnCreditsActivity;
import com.raldevo.activities.WalletActvity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletActvityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Credit total and history from the wallet ledger; details → the four credit rules. */
    @Test
    public void showsCreditsAndOpensTheRules() throws Exception {
        long balance = Math.round(WalletTestSupport.balance(WalletTestSupport.login("Asia/Kolkata")));
        WalletActvity a = Robolectric.buildActivity(WalletActvity.class).setup().get();
        TextView total = a.findViewById(R.id.total_credit);
        TestBackend.waitFor(() -> total.getVisibility() == View.VISIBLE);
        // A balance of 812.4, for example, rounds to 812 and is expected as "Total Credits: Rs
        // 812".
        assertEquals("Total Credits: Rs " + balance, total.getText().toString());
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter().getItemCount() >= 2);
        // With rows present, the no-data message must stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.no_data_text).getVisibility());

        a.findViewById(R.id.credit_details).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HowToEarnCreditsActivity.class.getName(), next.getComponent().getClassName());
        HowToEarnCreditsActivity rules = Robolectric.buildActivity(HowToEarnCreditsActivity.class, next).setup().get();
        RecyclerView ruleList = WalletTestSupport.laidOut(rules.findViewById(R.id.recycler_view));
        assertEquals(4, ruleList.getAdapter().getItemCount());
        // getChildAt(1) is the second rule; it exists as a view only because of the layout step
        // above.
        assertEquals("+25", ((TextView) ruleList.getChildAt(1).findViewById(R.id.credits)).getText().toString());
    }
}
