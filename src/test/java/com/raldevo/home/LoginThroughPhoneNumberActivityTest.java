/*
 * Runs the first login screen under Robolectric against a shared test backend that is started once
 * per class. Each test builds a fresh activity through open(), clicks its views, and reads what it
 * launched through next(), which consumes launches in the order they were recorded. The Google
 * path is finished by handing a result intent back to the activity. The test then polls until the
 * activity finishes and checks what was written to the "userdetail" preferences.
 */
package com.raldevo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.Auth;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.LoginThroughPhoneNumberActivity;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.UserManualLoginActivity;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Intro pager, terms box, Google sign-in → registered → home; Skip → home; email → email login. */
@RunWith(RobolectricTestRunner.class)
public class LoginThroughPhoneNumberActivityTest {

    @BeforeClass
    public static void backend() {
        // Started before any test because registration after Google sign-in talks to the backend,
        // and the activity only finishes once that answer arrives.
        TestBackend.start();
    }

    private static Activity open() {
        // setup() drives create, start and resume, so the pager, checkbox and buttons exist and
        // are laid out before a test clicks them.
        return Robolectric.buildActivity(LoginThroughPhoneNumberActivity.class).setup().get();
    }

    private static String next(Activity a) {
        // Takes the oldest recorded launch off the queue, so consecutive calls return launches in
        // order; if nothing was started, the null intent fails the test here.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void googleSignInRegistersAndOpensHome() {
        Activity login = open();
        assertEquals(2, ((ViewPager) login.findViewById(R.id.pager_introduction)).getAdapter().getCount());
        ((CheckBox) login.findViewById(R.id.save_password)).setChecked(true);
        login.findViewById(R.id.google_loginbtn).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // The request code the activity used for the sign-in launch; the result below must come
        // back under the same launch.
        assertEquals(9001, signIn.requestCode);
        // Supplies the account the sign-in screen would return, with its email and display name as
        // extras.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Auth.EXTRA_EMAIL, "new.reader@example.com").putExtra(Auth.EXTRA_DISPLAY_NAME, "New Reader"));
        // Registration answers asynchronously, so the test polls until the activity finishes
        // instead of asserting right away.
        TestBackend.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login));
        SharedPreferences prefs = login.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(AppConstants.IS_LOGGED_IN, false));
        assertEquals("new.reader@example.com", prefs.getString("email", ""));
        // The saved token already carries the "Bearer " scheme prefix, so later requests can send
        // it as it is.
        assertTrue(prefs.getString(AppConstants.AUTH_TOKEN, "").startsWith("Bearer "));
    }

    @Test
    public void termsMustBeTickedAndCancelledSignInStays() {
        Activity login = open();
        login.findViewById(R.id.google_loginbtn).performClick();
        assertEquals("Please agree to terms and conditions", ShadowToast.getTextOfLatestToast());
        // An unticked box must stop the sign-in launch entirely, not just show the toast.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        ((CheckBox) login.findViewById(R.id.save_password)).setChecked(true);
        login.findViewById(R.id.google_loginbtn).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // A cancelled sign-in returns no data intent at all, so the activity has to cope with
        // null.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // After a cancel, the login form is shown again and the spinner is hidden, leaving the
        // user on this screen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.frameLayout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void skipAndEmailLogin() {
        Activity login = open();
        ((CheckBox) login.findViewById(R.id.save_password)).setChecked(true);
        // Email login opens the manual login screen; next() consumes that launch so the Skip
        // launch is read separately.
        login.findViewById(R.id.email_loginbtn).performClick();
        assertEquals(UserManualLoginActivity.class.getName(), next(login));
        login.findViewById(R.id.skip_btn).performClick();
        assertEquals(MainActivity.class.getName(), next(login));
        // Only checked after Skip, which goes straight to home without any sign-in and closes this
        // screen.
        assertTrue(login.isFinishing());
    }
}
