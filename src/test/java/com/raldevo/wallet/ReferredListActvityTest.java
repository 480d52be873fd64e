/*
 * Checks the referred-people screen from both sides of one referral. A new user applies the seed
 * code ASHA50 directly through the backend, then sees who referred them and an empty list. The
 * seed user, signed in next, is expected to see at least one referred person. open() passes a
 * fixed phone number as an extra and waits for the referred-by line to be filled; the button then
 * forwards that number to the contact list screen.
 */
package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.ReferredListActvity;
import com.raldevo.activities.UserContactEmailListActvity;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferredListActvityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static ReferredListActvity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReferredListActvity.class).putExtra("phone", "9876543210");
        ReferredListActvity a = Robolectric.buildActivity(ReferredListActvity.class, intent).setup().get();
        TestBackend.waitFor(() -> ((TextView) a.findViewById(R.id.reffred_by)).getText().length() > 0);
        return a;
    }

    /** Who referred the user, and the people the user referred; the button opens the contact list. */
    @Test
    public void showsReferrerAndReferredPeople() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Kolkata");
        String email = prefs.getString("email", "");
        // The referral is applied by a direct backend call under the new user's token, so the
        // screen can only learn of it from the server.
        WalletTestSupport.call("POST", AppConstants.APPLY_REFERRAL_URL + "?userId=" + prefs.getLong("id", -1) + "&referralId=ASHA50", prefs); // the seed code of Demo User
        ReferredListActvity mine = open();
        assertEquals("Referred By:  Demo User", ((TextView) mine.findViewById(R.id.reffred_by)).getText().toString());
        // The new user has referred nobody, so the no-data view shows.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nodata).getVisibility());

        // Signing in the seed user here makes the second screen open as the owner of ASHA50.
        WalletTestSupport.login("Asia/Kolkata");
        ReferredListActvity theirs = open();
        RecyclerView list = theirs.findViewById(R.id.recycler_view);
        // At least one row, not exactly one, since other referrals of this code may already be
        // recorded on the backend.
        assertTrue(list.getAdapter().getItemCount() >= 1);
        theirs.findViewById(R.id.sub_btn).performClick();
        Intent next = shadowOf(theirs).getNextStartedActivity();
        assertEquals(UserContactEmailListActvity.class.getName(), next.getComponent().getClassName());
        // The phone extra given to open() is passed on unchanged.
        assertEquals("9876543210", next.getStringExtra("phone"));
    }
}
