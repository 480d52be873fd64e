/*
 * Checks what the home screen launches from its tiles and what it loads on open, against the
 * shared test backend. Tests that need a signed-in user call TestBackend.login first, which fills
 * the "userdetail" preferences that the activity reads at create time. Loading is asynchronous, so
 * the tests poll with TestBackend.waitFor until every expected view or preference has appeared.
 * The last test reuses an older token after a second login, so the screen meets a session the
 * backend has already ended.
 */
package com.raldevo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.MainActivity;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home tiles, and what the home screen loads on open and resume. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static SharedPreferences prefs() {
        // Read through the application context so the test can inspect what the activity saved
        // without holding the activity.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdetail", Context.MODE_PRIVATE);
    }

    private static String opened(Activity home, int viewId) {
        // Clicks one view and consumes the single launch it caused, so each tile's target is read
        // in isolation.
        home.findViewById(viewId).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheirScreens() {
        // Without this, the support-chat icon would send the user to login instead (see the next
        // test).
        TestBackend.login(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.llApt).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals("com.raldevo.activities.AstrologerListForCallingActivity", call.getComponent().getClassName());
        // Only the appointment tile is checked for an extra: it opens the calling list in
        // waiting-list mode.
        assertTrue(call.getBooleanExtra("isWaitList", false));
        assertEquals("com.raldevo.activities.AstrologerListForQuestion", opened(home, R.id.llQn));
        assertEquals("com.raldevo.chatModule.FreeChatAstrologerlistActivity", opened(home, R.id.llchat));
        assertEquals("com.raldevo.report.ReportAstrologerList", opened(home, R.id.llReport));
        assertEquals("com.raldevo.onlinePooja.PoojaListActivity", opened(home, R.id.llpooja));
        assertEquals("com.raldevo.cart.ProductListActivity", opened(home, R.id.llcart));
        assertEquals("com.raldevo.activities.TutorialVideo", opened(home, R.id.notification_iv));
        assertEquals("com.raldevo.activities.UserChatWindowActivity", opened(home, R.id.message_iv));
        assertEquals("com.raldevo.activities.NewWalletDetails", opened(home, R.id.credit_point));
        // After the last tile, the home screen reports it is finishing; the test does not pin down
        // which click caused it.
        assertTrue(home.isFinishing());
    }

    @Test
    public void supportChatAsksForLoginFirst() {
        // No login here, so the preferences start empty and the chat icon falls back to the intake
        // login screen.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("com.raldevo.activities.IntakeLoginActivity", opened(home, R.id.message_iv));
    }

    @Test
    public void openLoadsSettingsOfferBalanceAndUpdate() throws Exception {
        TestBackend.login(RuntimeEnvironment.getApplication()); // a returning account: no welcome (UserSignupActivityTest)
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView offer = home.findViewById(R.id.offer_text1);
        // Four independent loads are awaited together: the offer text, the update dialog, the
        // wallet balance and the settings flag has_gst. An assertion on any one of them alone
        // could run before the others land.
        TestBackend.waitFor(() -> offer.getVisibility() == View.VISIBLE && ShadowDialog.getShownDialogs().size() == 1
                && home.findViewById(R.id.credit_point).getVisibility() == View.VISIBLE && prefs().contains("has_gst"));
        assertEquals("Get 50% extra on your first recharge", offer.getText().toString());
        assertTrue(prefs().getBoolean("has_gst", false));
        // the version the request headers send under "app_version"
        assertEquals("1.0",
                prefs().getString("app_version", "none"));
        // The condition above required exactly one shown dialog, so index 0 is the update prompt.
        Dialog update = ShadowDialog.getShownDialogs().get(0);
        // the stand-in's version (2) is newer than the installed one (1), and not mandatory
        assertEquals("New Version Available", ((TextView) update.findViewById(R.id.heading)).getText().toString());
        // A visible cancel button means the user may dismiss the prompt.
        assertEquals(View.VISIBLE, update.findViewById(R.id.cancel_button).getVisibility());
        // A non-mandatory update leaves home running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void endedSessionLogsOut() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        // The token of the first session is kept before the second login replaces it in the
        // preferences.
        String oldToken = prefs().getString(AppConstants.AUTH_TOKEN, "");
        TestBackend.login(RuntimeEnvironment.getApplication()); // signed in elsewhere: the first session ends
        // Putting the old token back makes the home screen call the backend with a session that
        // has already ended.
        prefs().edit().putString(AppConstants.AUTH_TOKEN, oldToken).commit();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logout happens after a backend answer, so the test waits for the finish.
        TestBackend.waitFor(home::isFinishing);
        // Logging out removes the saved id, so the default comes back.
        assertEquals(-1, prefs().getLong("id", -1));
        assertEquals("com.raldevo.activities.IntakeLoginActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
