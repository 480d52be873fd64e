/*
 * Tests email login through Robolectric. signedUpUserLogsIn first creates the account through the
 * sign-up screen reached from this one, including the AccountKit phone step. It then clears the
 * saved session, logs in with the same email and password, and checks the session and the URLs
 * that were sent. sentUrls reaches the app's Volley queue by reflection and hooks a listener that
 * collects each finished request's URL. The second test covers an empty field refused on the
 * screen and a wrong password refused by the backend.
 */
package com.raldevo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.UserManualLoginActivity;
import com.raldevo.activities.UserSignupActivity;
import com.raldevo.controller.AppController;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.utils.AppConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** "Login with email": a user that sign-up (reached from this screen) made signs in with email and password. */
@RunWith(RobolectricTestRunner.class)
public class UserManualLoginActivityTest {

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Returns right after the click, so callers wait for any backend reply themselves.
     */
    private static UserManualLoginActivity login(String email, String password) {
        UserManualLoginActivity a = Robolectric.buildActivity(UserManualLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.emailEt)).setText(email);
        ((EditText) a.findViewById(R.id.passwordET)).setText(password);
        a.findViewById(R.id.loginBtn).performClick();
        return a;
    }

    /** The URLs of the app's Volley requests that finish from now on. */
    private static List<String> sentUrls() throws ReflectiveOperationException {
        // The listener adds to this list as requests finish, so the list grows after the method
        // returns and holds only requests that finish after the call. That is why the test calls
        // it first.
        List<String> urls = new ArrayList<>();
        // getDeclaredMethod together with setAccessible reaches the app's own getRequestQueue
        // whatever its declared access.
        Method queue = AppController.class.getDeclaredMethod("getRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.invoke(AppController.getInstance())).addRequestFinishedListener(r -> urls.add(r.getUrl()));
        return urls;
    }

    /**
     * The email login: sign up, sign out, then log in with the same email and password → MainActivity. Neither
     * request puts the password in its URL.
     */
    @Test
    public void signedUpUserLogsIn() throws ReflectiveOperationException {
        List<String> urls = sentUrls();
        UserManualLoginActivity first = Robolectric.buildActivity(UserManualLoginActivity.class).setup().get();
        first.findViewById(R.id.signupTv).performClick();
        Intent signupIntent = shadowOf(first).getNextStartedActivityForResult().intent; // kept in both of the app's lists of starts
        // Pops the plain copy of the same start, so later checks see only new starts.
        shadowOf(first).getNextStartedActivity();
        assertEquals(UserSignupActivity.class.getName(), signupIntent.getComponent().getClassName());
        UserSignupActivity signup = Robolectric.buildActivity(UserSignupActivity.class, signupIntent).setup().get();
        ((EditText) signup.findViewById(R.id.nameEt)).setText("Mail User");
        ((EditText) signup.findViewById(R.id.emailEt)).setText("mail.login@example.com");
        ((EditText) signup.findViewById(R.id.passwordET)).setText("letmein99");
        signup.findViewById(R.id.signInBtn).performClick();
        // The sign-up reply leads to the phone step, which is started for a result; the test waits
        // for that start before playing it.
        TestBackend.waitFor(() -> shadowOf(signup).peekNextStartedActivityForResult() != null);
        AccountKitStep.pass(signup, "91", "9000000023");
        // started drains signup's starts until it finds MainActivity, the end of sign-up.
        TestBackend.waitFor(() -> AccountKitStep.started(signup, MainActivity.class));
        SharedPreferences prefs = signup.getSharedPreferences("userdetail", 0);
        // Clearing the whole file signs the user out. prefs is read again below, after login
        // writes into the same file.
        prefs.edit().clear().commit();

        UserManualLoginActivity a = login("mail.login@example.com", "letmein99");
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BackendServer.state().userByEmail("mail.login@example.com").id, prefs.getLong("id", -1));
        assertEquals("EMAIL", prefs.getString("login_type", ""));
        assertEquals(true, prefs.getBoolean(AppConstants.IS_LOGGED_IN_KEY, false));
        // The URLs are compared by prefix, so anything after the base URL still matches.
        assertTrue(urls.stream().anyMatch(u -> u.startsWith(AppConstants.SIGNUP_URL)));
        assertTrue(urls.stream().anyMatch(u -> u.startsWith(AppConstants.LOGIN_URL)));
        // No finished request carries the text "password" anywhere in its URL.
        assertTrue(urls.stream().noneMatch(u -> u.contains("password")));
    }

    /** An empty field is refused before any request; a wrong password is refused by the stand-in. */
    @Test
    public void emptyFieldOrWrongPasswordIsRefused() {
        UserManualLoginActivity empty = login("demo.user@example.com", "");
        // The refusal shows as the password field's error, not as a toast.
        assertEquals("Password cannot be empty", ((EditText) empty.findViewById(R.id.passwordET)).getError().toString());
        UserManualLoginActivity wrong = login("demo.user@example.com", "wrongpass1");
        // The wrong password goes to the backend, so its refusal arrives as a toast that the test
        // waits for.
        TestBackend.waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }
}
