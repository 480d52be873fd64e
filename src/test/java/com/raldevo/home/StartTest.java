/*
 * Starts the launcher activity, waits for it to finish, and checks where it sends a logged-out and
 * a logged-in user. For the logged-in case, the home screen is built from the launcher's own
 * intent, and the shown balance is compared with what the backend reports for the same token
 * through balance(). The default time zone is changed in one test and restored after each test.
 */
package com.raldevo.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.LoginThroughPhoneNumberActivity;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.SplashActivity;
import com.raldevo.utils.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

/** The launcher: logged out → first login screen; logged in → home with the stand-in's balance. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Captured when the test instance is created, before any test changes it, so restoreZone() can
     * put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void restoreZone() {
        // Robolectric shares the JVM between tests, so a leaked default zone would affect later
        // tests.
        TimeZone.setDefault(zone);
    }

    private static Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launcher only moves on after its settings request is answered, so the launch is read
        // after it finishes.
        TestBackend.waitFor(splash::isFinishing); // once the settings have been answered
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void loggedOutOpensFirstLoginScreen() {
        // Preferences start empty in each test, so nobody is logged in here.
        assertEquals(LoginThroughPhoneNumberActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void loggedInOpensHomeWithBalance() throws Exception {
        // The default zone is fixed for this run; restoreZone() undoes it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        String token = TestBackend.login(RuntimeEnvironment.getApplication());
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent the launcher produced, so any extras it passes reach home.
        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView balance = home.findViewById(R.id.credit_point);
        TestBackend.waitFor(() -> balance.getVisibility() == View.VISIBLE);
        // The balance is shown without decimals; (int) truncates, so 250.75 would have to show as
        // "250".
        assertEquals(String.valueOf((int) balance(token)), balance.getText().toString());
    }

    /** The balance the stand-in answers for the signed-in user. */
    static double balance(String token) throws Exception {
        // Asks the backend directly with the same token, so the expected value does not depend on
        // seeded data.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.WALLET_BALANCE_URL).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        // The whole body is read and parsed as JSON; only its "amount" field is used.
        return new JSONObject(new String(c.getInputStream().readAllBytes())).getDouble("amount");
    }
}
