/*
 * Robolectric tests for the email sign-up screen, run against the stub backend. `fill()` builds
 * the screen, types name, email and password, and taps the button. The success test then waits for
 * the screen started for result and passes that step with a country code and number through
 * `AccountKitStep.pass`. It waits for `MainActivity` to start, then checks the stored session
 * against the stub server's record for that email. The other two tests check that a short password
 * and an already-registered email are both refused.
 */
package com.raldevo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.UserSignupActivity;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Email sign-up -> phone step -> session saved -> MainActivity; the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class UserSignupActivityTest {

    /**
     * JUnit runs this once before any test in the class, so every test shares one stub backend.
     * For that reason each test uses its own email address.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static UserSignupActivity fill(String name, String email, String password) {
        // `setup()` takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        UserSignupActivity a = Robolectric.buildActivity(UserSignupActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.nameEt)).setText(name);
        ((EditText) a.findViewById(R.id.emailEt)).setText(email);
        ((EditText) a.findViewById(R.id.passwordET)).setText(password);
        // The click runs the form's checks and, if they pass, sends the request. `fill` returns
        // without waiting, so each caller waits or idles on its own.
        a.findViewById(R.id.signInBtn).performClick();
        return a;
    }

    @Test
    public void signUpSavesSessionAndGoesHome() {
        UserSignupActivity a = fill("New Member", "signup.j7@example.com", "secret123");
        // `AccountKitStep.pass` needs the result request to exist first, so the test waits until
        // the phone step has been started for result.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // Country code "91" and number "9000000007"; the last assertion checks that this number
        // reached the stub server's user record.
        AccountKitStep.pass(a, "91", "9000000007");
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Mode 0 is `Context.MODE_PRIVATE`. This is the "userdetail" file the session is read from
        // here.
        SharedPreferences prefs = a.getSharedPreferences("userdetail", 0);
        // The session id must equal the id the stub server gave the new email. The default -1
        // makes a missing id fail.
        assertEquals(BackendServer.state().userByEmail("signup.j7@example.com").id, prefs.getLong("id", -1));
        assertTrue(prefs.getString(AppConstants.AUTH_TOKEN_KEY, "").startsWith("Bearer "));
        assertTrue(prefs.getBoolean(AppConstants.IS_LOGGED_IN_KEY, false));
        assertEquals("9000000007", BackendServer.state().userByEmail("signup.j7@example.com").mobile);

        // The new account's first home screen greets it once.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The default is true, so the wait only ends once the home screen has written false for
        // this flag.
        TestBackend.waitFor(() -> !prefs.getBoolean(AppConstants.SHOW_WELCOME_MESSAGE, true));
        // Of the dialogs shown so far, the welcome one is picked as the dialog that has a message
        // view but no heading view.
        Dialog welcome = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.heading) == null && d.findViewById(R.id.message) != null).findFirst().get();
        assertEquals("Welcome to Raldevo! Your first question is on us.", ((TextView) welcome.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void passwordUnderEightCharsIsRefused() {
        // "abc1234" has 7 characters, one fewer than the 8 the form requires, so the field gets an
        // error and no request is made.
        UserSignupActivity a = fill("Short", "short.pw@example.com", "abc1234");
        assertEquals("Minimum 8 chars", ((EditText) a.findViewById(R.id.passwordET)).getError().toString());
        // Draining the main looper runs any queued work, so if a request had been posted it would
        // show up before the next check.
        shadowOf(a.getMainLooper()).idle();
        assertNull(BackendServer.state().userByEmail("short.pw@example.com"));
        assertFalse(a.getSharedPreferences("userdetail", 0).getBoolean(AppConstants.IS_LOGGED_IN, false));
    }

    @Test
    public void registeredEmailIsRefused() {
        UserSignupActivity a = fill("Again", "demo.user@example.com", "password9");
        // Waits until the latest toast has exactly this text.
        TestBackend.waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
