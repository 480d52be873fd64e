/*
 * Tests the login gate through Robolectric. signIn builds the gate, taps it, pops the Google
 * sign-in intent it started for a result, and answers it: RESULT_OK with the given intent, or
 * RESULT_CANCELED with no data when the argument is null. The new-user test then has
 * AccountKitStep play the phone step the backend asks for, and checks the saved session and the
 * backend's user. The cancelled test checks that the gate comes back and leads to email login.
 */
package com.raldevo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.IntakeLoginActivity;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.UserManualLoginActivity;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The login gate: Google sign-in -> registered -> phone step when asked -> session saved -> MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class IntakeLoginActivityTest {

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Opens the gate, taps it and answers the Google sign-in intent with the given result. */
    private static IntakeLoginActivity signIn(Intent googleResult) {
        IntakeLoginActivity a = Robolectric.buildActivity(IntakeLoginActivity.class).setup().get();
        a.findViewById(R.id.parent).performClick();
        ShadowActivity.IntentForResult google = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity(); // the same start, in the plain list
        assertEquals(Auth.ACTION_SIGN_IN, google.intent.getAction());
        shadowOf(a).receiveResult(google.intent, googleResult == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, googleResult);
        return a;
    }

    @Test
    public void newGoogleUserVerifiesNumberAndGoesHome() {
        // An email and a display name are all this sign-in result carries.
        IntakeLoginActivity a = signIn(new Intent().putExtra(Auth.EXTRA_EMAIL, "gate.j5@example.com")
                .putExtra(Auth.EXTRA_DISPLAY_NAME, "Gate User"));
        // a new user has no number: the server asks for one, the AccountKit phone step follows
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // The country code is typed without a plus, yet the backend user ends up with "+91".
        AccountKitStep.pass(a, "91", "9000000005");
        TestBackend.waitFor(() -> a.isFinishing());
        // started drains the starts made so far and is true if one of them opened MainActivity.
        assertTrue(AccountKitStep.started(a, MainActivity.class));

        SharedPreferences prefs = a.getSharedPreferences("userdetail", 0);
        State.User u = BackendServer.state().userByEmail("gate.j5@example.com");
        // The session keeps the backend's id, the display name from sign-in, and the number
        // without its country code.
        assertEquals(u.id, prefs.getLong("id", -1));
        assertEquals("Gate User", prefs.getString("user_name", ""));
        assertTrue(prefs.getBoolean(AppConstants.IS_LOGGED_IN, false));
        assertEquals("9000000005", prefs.getString("verified_number", ""));
        assertEquals("+91", u.countryCode);
        // the follow-up calls carry the saved token: the horoscope subscription answers for this user
        TestBackend.waitFor(() -> prefs.getBoolean("is_horoscope_avalble", false));
        // The saved header value is a bearer token.
        assertTrue(prefs.getString(AppConstants.AUTHORIZATION, "").startsWith("Bearer "));
        assertTrue(u.flags.get("horoscope"));
    }

    @Test
    public void cancelledGoogleSignInShowsTheGateAgainAndEmailLeadsToEmailLogin() {
        // the logged-out home screen's message icon opens the gate
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The logged-out home screen starts the gate, and started takes that start off home's
        // list.
        home.findViewById(R.id.message_iv).performClick();
        assertTrue(AccountKitStep.started(home, IntakeLoginActivity.class));
        IntakeLoginActivity a = signIn(null);
        // After the cancel, the gate's content is shown again with the progress bar hidden,
        // nothing is started and no id is saved.
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(-1, a.getSharedPreferences("userdetail", 0).getLong("id", -1));
        a.findViewById(R.id.email_loginbtn).performClick();
        assertEquals(UserManualLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
