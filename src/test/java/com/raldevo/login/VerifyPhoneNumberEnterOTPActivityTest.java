/*
 * Robolectric tests for the OTP entry screen on the Firebase phone-auth route. `codeSentTo()`
 * requests verification for a number and idles the main looper so `onCodeSent` runs and builds the
 * launch intent. It then starts the screen with that intent. The tests take the sent code from the
 * last "FirebaseAuth" log line and enter it, or enter a code that cannot match it. They then check
 * the screen's result, the signed-in user, or the refusal toast.
 */
package com.raldevo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.VerifyPhoneNumberEnterOTPActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The OTP screen on the Firebase phone-auth route (as the call form starts it after onCodeSent). */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNumberEnterOTPActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static VerifyPhoneNumberEnterOTPActivity codeSentTo(String mobile) {
        // The anonymous callback can only write to an effectively final local, so the intent is
        // passed out through a one-element array.
        Intent[] start = new Intent[1];
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber("+91" + mobile).setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        // Only `onCodeSent` builds the intent. The other two callbacks do nothing,
                        // so if verification completes or fails, `start[0]` stays null.
                        start[0] = new Intent().putExtra("mobile", mobile).putExtra("countryCode", "91")
                                .putExtra("userId", 1001L).putExtra("verificationId", id).putExtra("resendToken", token)
                                .putExtra("isFirebase", true).putExtra("from", 1);
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }
                }).build());
        // Idling runs the posted callbacks. If `onCodeSent` never fired, `start[0]` is null and
        // the next statement throws `NullPointerException`.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent was built with no component, so `setClass` points it at the OTP screen before
        // launch.
        return Robolectric.buildActivity(VerifyPhoneNumberEnterOTPActivity.class,
                start[0].setClass(RuntimeEnvironment.getApplication(), VerifyPhoneNumberEnterOTPActivity.class)).setup().get();
    }

    private static void submit(Activity a, String code) {
        ((EditText) a.findViewById(R.id.otpET)).setText(code);
        a.findViewById(R.id.submitBtn).performClick();
        // Idles so the work that follows the click has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentCodeVerifiesAndReturnsTheNumber() {
        VerifyPhoneNumberEnterOTPActivity a = codeSentTo("9000000011");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        // Takes the newest entry under the "FirebaseAuth" tag. Its last space-separated word is
        // used as the code.
        String msg = logs.get(logs.size() - 1).msg;
        submit(a, msg.substring(msg.lastIndexOf(' ') + 1));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("9000000011", shadowOf(a).getResultIntent().getStringExtra("mobile"));
        // The signed-in user's number is the "+91" prefix from `codeSentTo` followed by the
        // mobile.
        assertEquals("+919000000011", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }

    @Test
    public void wrongCodeIsRefused() {
        VerifyPhoneNumberEnterOTPActivity a = codeSentTo("9000000012");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        String msg = logs.get(logs.size() - 1).msg;
        // Picks a code that cannot match the one logged. If the log line ends in "000000" it
        // submits "111111", otherwise "000000"; for example, a line ending "482913" gets "000000".
        submit(a, msg.endsWith("000000") ? "111111" : "000000");
        assertEquals("Invalid otp", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal, so the user can try again.
        assertFalse(a.isFinishing());
    }
}
