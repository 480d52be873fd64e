/*
 * Opens the free chat offer screen on its own and checks where each choice leads. The start
 * button, and the dialog's stay choice, start the intake with the extras that assertOpensIntake
 * lists. Skip and back instead show a stay-or-exit dialog and set flags in "userdetail".
 */
package com.raldevo.intake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.intake.IntakePOWithoutLogin;
import com.raldevo.activities.intake.PoDummyScreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The free chat offer, started through its manifest entry (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class PoDummyScreenActivityTest {

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static PoDummyScreenActivity open() {
        return Robolectric.buildActivity(PoDummyScreenActivity.class).setup().get();
    }

    /**
     * Each default differs from the expected value (false against true, 0 against -1), so a
     * missing extra fails the check instead of passing.
     */
    private static void assertOpensIntake(Intent next) {
        assertEquals(IntakePOWithoutLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromPo", false));
        assertTrue(next.getBooleanExtra("isChatIntake", false));
        assertEquals(-1, next.getIntExtra("pos", 0));
    }

    @Test
    public void startFreeChatOpensTheIntake() {
        PoDummyScreenActivity a = open();
        a.findViewById(R.id.startFreeChat).performClick();
        assertOpensIntake(shadowOf(a).getNextStartedActivity());
    }

    /** Skip (and back) ask to stay or exit; "I want my free chat" opens the intake after all. */
    @Test
    public void skipThenStay() {
        PoDummyScreenActivity a = open();
        a.findViewById(R.id.skip).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // This is read before the dialog is answered, so skip alone is what sets
        // free_chat_popup_cancel.
        assertTrue(a.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getBoolean("free_chat_popup_cancel", false));
        d.findViewById(R.id.iwantFree).performClick();
        assertOpensIntake(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backThenExitLeavesTheApp() {
        PoDummyScreenActivity a = open();
        // Back goes through the dispatcher and shows the same dialog as skip.
        a.getOnBackPressedDispatcher().onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.exit).performClick();
        SharedPreferences prefs = a.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("po_screen_cancel", false));
        // Exit sets po_screen_cancel, closes the dialog and finishes the offer screen.
        assertTrue(!d.isShowing() && a.isFinishing());
    }
}
