/*
 * Checks the refer screen for the seed's first user: the referral code and cashback it shows,
 * copying the code with a tap, and sharing it through the refer button. The user is signed in with
 * WalletTestSupport.login(String), which throws no checked exception, and every read waits for the
 * referral block to turn visible.
 */
package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.ReferDescriptionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferDescriptionActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The user's own code and cashback; tapping copies the code; refer shares it. */
    @Test
    public void showsCopiesAndSharesTheCode() {
        SharedPreferences prefs = WalletTestSupport.login("Asia/Kolkata");
        ReferDescriptionActivity a = Robolectric.buildActivity(ReferDescriptionActivity.class).setup().get();
        TextView code = a.findViewById(R.id.referal_code);
        // The referral block turning visible marks the code as loaded, so the text reads below
        // come after it.
        TestBackend.waitFor(() -> a.findViewById(R.id.referral_rl).getVisibility() == View.VISIBLE);
        String expected = "ASHA50"; // the seed's code of this user
        assertEquals(expected, code.getText().toString());
        assertEquals("You get \u20B9 50", ((TextView) a.findViewById(R.id.heading2)).getText().toString());

        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the code put it into the clipboard as the first item of the primary clip.
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        a.findViewById(R.id.refer_btn).performClick();
        // The refer button starts a chooser-style intent, and the share intent itself is carried
        // in its EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"" + expected + "\" and get \u20B9 50 off"));
        // The parallel session check answers "session is active", so the user stays signed in.
        assertTrue(prefs.getBoolean("is_logged_in", false));
    }
}
