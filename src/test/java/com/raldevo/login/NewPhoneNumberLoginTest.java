/*
 * Tests mobile login through Robolectric. loginWith builds the login screen, submits a number, and
 * builds the OTP screen from the intent the login screen started for a result. It then types
 * either the code the backend generated for that number or one that surely differs. A right code's
 * result is handed back to the login screen, which signs in and starts MainActivity; a wrong code
 * keeps the OTP screen open.
 */
package com.raldevo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.NewPhoneNumberLogin;
import com.raldevo.activities.VerifyPhoneNumberEnterOTPActivity;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Mobile login (the pre-login intake's login screen): number -> OTP screen -> signed in -> MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewPhoneNumberLoginTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Enters the number, plays the OTP screen with the given code and hands its result back. */
    private static NewPhoneNumberLogin loginWith(String mobile, boolean rightCode) {
        NewPhoneNumberLogin a = Robolectric.buildActivity(NewPhoneNumberLogin.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_number)).setText(mobile);
        a.findViewById(R.id.continue_btn).performClick();
        // The start is listed twice, once for results and once plain, so the plain copy is popped
        // too. Later getNextStartedActivity checks then see only new starts.
        ShadowActivity.IntentForResult otpScreen = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        VerifyPhoneNumberEnterOTPActivity v = Robolectric.buildActivity(VerifyPhoneNumberEnterOTPActivity.class,
                otpScreen.intent).setup().get();
        // The "sent" toast shows the backend took the request; only after that does otps hold this
        // number's code.
        TestBackend.waitFor(() -> "sent".equals(ShadowToast.getTextOfLatestToast()));
        String otp = BackendServer.state().otps.get(mobile);
        ((EditText) v.findViewById(R.id.otpET)).setText(rightCode ? otp : otp.equals("000000") ? "111111" : "000000");
        v.findViewById(R.id.submitBtn).performClick();
        if (rightCode) {
            assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
            // The two screens were built separately, so receiveResult is what delivers the OTP
            // screen's result to the login screen.
            shadowOf(a).receiveResult(otpScreen.intent, Activity.RESULT_OK, shadowOf(v).getResultIntent());
        } else {
            assertEquals("Invalid otp", ShadowToast.getTextOfLatestToast());
            assertTrue(!v.isFinishing());
        }
        return a;
    }

    @Test
    public void mobileLoginSignsInTheUserOfTheNumber() {
        NewPhoneNumberLogin a = loginWith("9876543210", true); // the seed user's number
        // Signing in goes through the backend, so the test waits for the next start.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = a.getSharedPreferences("userdetail", 0);
        // The number belongs to the seed user, whose id is 1001, and login_type records MOBILE.
        assertEquals(1001, prefs.getLong("id", -1));
        assertTrue(prefs.getString(AppConstants.AUTH_TOKEN, "").startsWith("Bearer "));
        assertEquals("MOBILE", prefs.getString("login_type", ""));
    }

    @Test
    public void wrongOtpKeepsTheUserOnTheOtpScreen() {
        NewPhoneNumberLogin a = loginWith("9000000099", false);
        assertNull(shadowOf(a).getNextStartedActivity());
        // A refused code creates no backend user for the number.
        assertNull(BackendServer.state().userByMobile("9000000099"));
    }
}
