/*
 * Robolectric tests for the add-money screen, which shows the wallet balance and four amount chips
 * loaded into a flow layout from the backend. open() builds the screen and waits for all four
 * chips. The login helper sets the user's time zone: an Indian zone must give a rupee balance and
 * rupee chips, while a European zone gives chips labelled in dollars. Clicking a chip starts the
 * payment page with the chip's amount in the "amount" extra.
 */
package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AddMoneyActivity;
import com.raldevo.activities.RechargePaymentPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static AddMoneyActivity open() {
        AddMoneyActivity a = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        // The chips arrive from the backend, so this polls until exactly four are present before
        // chip() indexes into them.
        TestBackend.waitFor(() -> ((ViewGroup) a.findViewById(R.id.flowlayout)).getChildCount() == 4);
        return a;
    }

    private static String chip(AddMoneyActivity a, int i) {
        // Reads the price label inside chip i; both tests use the third chip, index 2.
        return ((TextView) ((ViewGroup) a.findViewById(R.id.flowlayout)).getChildAt(i).findViewById(R.id.tv_price)).getText().toString();
    }

    /** Balance and rupee chips in India; a chip opens the payment page with its amount. */
    @Test
    public void rupeeChipOpensPaymentPage() throws Exception {
        SharedPreferences prefs = WalletTestSupport.login("Asia/Kolkata");
        AddMoneyActivity a = open();
        // The balance is filled in after loading, so the test waits for a non-empty label before
        // comparing it.
        TestBackend.waitFor(() -> ((TextView) a.findViewById(R.id.wallet_balance)).getText().length() > 0);
        // The label must match the balance WalletTestSupport reads back for the logged-in user,
        // with the "Available Balance: Rs " prefix.
        assertEquals("Available Balance: Rs " + WalletTestSupport.balance(prefs), ((TextView) a.findViewById(R.id.wallet_balance)).getText().toString());
        assertEquals("+ \u20B9 500", chip(a, 2));

        ((ViewGroup) a.findViewById(R.id.flowlayout)).getChildAt(2).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RechargePaymentPage.class.getName(), next.getComponent().getClassName());
        // Delta 0, so the amount extra must be exactly 500.0.
        assertEquals(500.0, next.getDoubleExtra("amount", 0), 0);
    }

    /** Outside India the chips show the foreign amount in whole dollars; the page gets it unconverted. */
    @Test
    public void foreignChipsShowDollars() throws Exception {
        WalletTestSupport.newUser("Europe/Berlin");
        AddMoneyActivity a = open();
        // The label shows a whole-dollar figure, while the payment page still receives 2000.0, the
        // chip's unconverted amount.
        assertEquals("+$ 31", chip(a, 2));
        ((ViewGroup) a.findViewById(R.id.flowlayout)).getChildAt(2).performClick();
        assertEquals(2000.0, shadowOf(a).getNextStartedActivity().getDoubleExtra("amount", 0), 0);
    }
}
