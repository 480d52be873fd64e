/*
 * Tests the refer & earn number check through Robolectric. Each test logs in its own email user
 * and builds the screen. requestOtp types a number, taps register and waits for the OTP dialog;
 * submit types a code into that dialog. Codes come from the backend's otps map, keyed by number. A
 * right code for a free number opens the contact list and saves the number on the backend user. A
 * wrong code, or another account's number, is refused with a toast and nothing is started.
 */
package com.raldevo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.PhoneNumberVrificationActivity;
import com.raldevo.activities.UserContactEmailListActvity;
import com.raldevo.stubserver.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Refer & earn number check (server OTP, checked on the device) -> UserContactEmailListActvity. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberVrificationActivityTest {

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Types the number, asks for the OTP and waits for the OTP dialog. */
    private static Dialog requestOtp(PhoneNumberVrificationActivity a, String mobile) {
        ((EditText) a.findViewById(R.id.phone_number)).setText(mobile);
        a.findViewById(R.id.register).performClick();
        // Waiting for a dialog that holds otpET, rather than any dialog, makes sure the returned
        // one is the OTP dialog.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.otpET) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog d, String otp) {
        ((EditText) d.findViewById(R.id.otpET)).setText(otp);
        d.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void verifiedNumberOpensContactList() {
        // A separate email per test gives each test its own backend user, so the number saved in
        // one test does not bear on another.
        TestBackend.login(RuntimeEnvironment.getApplication(), "refer.j19@example.com");
        PhoneNumberVrificationActivity a = Robolectric.buildActivity(PhoneNumberVrificationActivity.class).setup().get();
        Dialog d = requestOtp(a, "9123456780");
        submit(d, BackendServer.state().otps.get("9123456780"));
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserContactEmailListActvity.class.getName(), next.getComponent().getClassName());
        // The number is passed on as the "phone" extra and saved on the backend user as its
        // mobile.
        assertEquals("9123456780", next.getStringExtra("phone"));
        assertEquals("9123456780", BackendServer.state().userByEmail("refer.j19@example.com").mobile);
    }

    @Test
    public void wrongOtpIsRefused() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "refer.wrong@example.com");
        PhoneNumberVrificationActivity a = Robolectric.buildActivity(PhoneNumberVrificationActivity.class).setup().get();
        Dialog d = requestOtp(a, "9123456781");
        String otp = BackendServer.state().otps.get("9123456781");
        // Picks "000000", or "111111" if that is the real code, so the code is always wrong.
        submit(d, otp.equals("000000") ? "111111" : "000000");
        // The code is checked on the device, so running the main looper's queued work is enough
        // for the toast, with no wait for the backend.
        shadowOf(a.getMainLooper()).idle();
        assertEquals("Invalid otp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void numberOfAnotherAccountIsRefused() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "refer.taken@example.com");
        PhoneNumberVrificationActivity a = Robolectric.buildActivity(PhoneNumberVrificationActivity.class).setup().get();
        Dialog d = requestOtp(a, "9876543210"); // the seed user's number
        submit(d, BackendServer.state().otps.get("9876543210"));
        // Here the code is right but the backend refuses the number, so the toast comes with its
        // reply.
        TestBackend.waitFor(() -> "This number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
