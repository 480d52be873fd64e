/*
 * Tests CallIntakeFormActivity end to end against BackendServer. It fills the birth details, picks
 * the birthplace on NewRaldevoSearchActvity and hands that screen's result back to the form. On
 * submit, the form asks for the notification permission, and a consent sheet may follow. Further
 * tests cover the call being placed, prefill on the next open, phone verification through the OTP
 * screen, the minimum balance and the under-18 consent. Each open first runs the splash screen, so
 * the app's settings are stored, and then signs in the test's own user.
 */
package com.raldevo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.CallIntakeFormActivity;
import com.raldevo.activities.NewRaldevoSearchActvity;
import com.raldevo.activities.VerifyPhoneNumberEnterOTPActivity;
import com.raldevo.chatModule.FreeChatAstrologerlistActivity;
import com.raldevo.models.Astrologer;
import com.raldevo.stubserver.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallIntakeFormTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The loader of an earlier test's screen is gone with that screen. */
    @Before
    public void noStaleLoader() throws Exception {
        // The field is static, so without this reset it would still refer to a dialog built in an
        // earlier test.
        java.lang.reflect.Field f = com.raldevo.utils.LoaderUtil.class.getDeclaredField("dialog");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Opened as the call list does: astrologer 501, place search mode. */
    private static CallIntakeFormActivity open(String email) {
        // With an astrologer, the form is opened as the call list opens it.
        return open(email, true);
    }

    private static CallIntakeFormActivity open(String email, boolean withAstrologer) {
        Context app = RuntimeEnvironment.getApplication();
        // The splash run comes first, so the app settings it stores are in place when the form
        // reads them.
        TestBackend.startApp(app);
        TestBackend.login(app, email);
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putString("user_time_zone", "Asia/Kolkata").commit();
        // The name given here appears on the submit button, as "Start call with Asha Verma".
        Astrologer a = new Astrologer();
        a.setId(501);
        a.setName("Asha Verma");
        Intent i = new Intent(app, CallIntakeFormActivity.class).putExtra("atLocationApi", true);
        // With an astrologer, "from" is the number 2; without one, it is the text "0".
        if (withAstrologer) i.putExtra("astrologer_details", a).putExtra("from", 2).putExtra("isToShowPlaces", false);
        else i.putExtra("from", "0"); // as the home screen starts it: "from" as text, no astrologer
        CallIntakeFormActivity form = Robolectric.buildActivity(CallIntakeFormActivity.class, i).setup().get();
        // A null latest dialog covers an open where no loader was shown at all.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); // prefill answered
        return form;
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Fills the form; the birthplace comes from the place search screen. */
    private static void fill(CallIntakeFormActivity a, String name, String dob, String mobile) {
        text(a, R.id.nameET, name);
        a.findViewById(R.id.radioMale).performClick();
        text(a, R.id.dobET, dob);
        text(a, R.id.TimeBirthET, "10:30 AM");
        text(a, R.id.phoneET, mobile);
        ((Spinner) a.findViewById(R.id.marital_spinner)).setSelection(1);
        ((Spinner) a.findViewById(R.id.proble_spinner)).setSelection(1);
        // Tapping the birthplace field starts the place search for a result, which the next line
        // takes off the list.
        a.findViewById(R.id.auto_complete_edit_text_astrotalkapi).performClick();
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(NewRaldevoSearchActvity.class.getName(), search.getComponent().getClassName());
        NewRaldevoSearchActvity s = Robolectric.buildActivity(NewRaldevoSearchActvity.class, search).setup().get();
        text(s, R.id.place_search_et, "Pun");
        ListView list = s.findViewById(R.id.place_list);
        // Typing "Pun" must yield exactly one suggestion before it is picked.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        TestBackend.waitFor(s::isFinishing);
        // The result is sent back with the search intent, so the form receives it for the request
        // that started the search.
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals("Pune, Maharashtra, India", ((TextView) a.findViewById(R.id.auto_complete_edit_text_astrotalkapi)).getText().toString());
    }

    /** Submit: the host answers the notification prompt; the consent sheet comes first when not yet answered. */
    private static void submit(CallIntakeFormActivity a) {
        // Robolectric records the permission request as a started REQUEST_PERMISSIONS intent, so
        // it is taken off the list here.
        a.findViewById(R.id.registrationBtn).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        // The result is answered with request code 112 and a grant, as the system would deliver
        // it.
        a.onRequestPermissionsResult(112, new String[]{"android.permission.POST_NOTIFICATIONS"},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The consent sheet shows until the user has answered it once. */
    private static void answerSheetIfShown(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Clicks only when the latest dialog holds that button, so a run without the sheet goes on
        // unchanged.
        if (d != null && d.findViewById(button) != null) d.findViewById(button).performClick();
    }

    /** Fill and submit; consent sheet, intake saved, call placed; the next open is prefilled. */
    @Test
    public void fillSubmitCallThenPrefill() {
        CallIntakeFormActivity a = open("call.user@example.com");
        assertEquals("Start call with Asha Verma", ((TextView) a.findViewById(R.id.registrationBtn)).getText().toString());
        fill(a, "Ravi Kumar", "12-March-1990", "9876500003");
        submit(a);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.checkBox3).performClick(); // no call recording
        sheet.findViewById(R.id.ok_btn).performClick();
        // The array lets the lambda keep the intent it finds.
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> {
            // Each pass takes one started intent and skips any that is not
            // FreeChatAstrologerlistActivity.
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && FreeChatAstrologerlistActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        });
        // A positive id means the call was placed with an id from the server.
        assertTrue(next[0].getLongExtra("id", -1) > 0);
        long me = a.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getLong("id", -1);
        synchronized (BackendServer.state()) { // the saved kundli keeps the place's coordinates
            // reduce keeps the last kundli of this user, the one saved by this submit. Its
            // longitude must match the picked place to within 1e-4.
            com.google.gson.JsonObject k = BackendServer.state().kundlis.stream().filter(x -> x.get("userId").getAsLong() == me).reduce((x, y) -> y).get();
            assertEquals(73.8553, k.get("lon").getAsDouble(), 1e-4);
        }

        CallIntakeFormActivity again = open("call.user@example.com");
        EditText name = again.findViewById(R.id.nameET);
        // Prefill arrives after the open, so the name is polled for.
        TestBackend.waitFor(() -> name.getText().toString().equals("Ravi Kumar"));
        assertEquals("12-March-1990", ((EditText) again.findViewById(R.id.dobET)).getText().toString());
        androidx.recyclerview.widget.RecyclerView saved = again.findViewById(R.id.rvRecentlySearched);
        TestBackend.waitFor(() -> saved.getAdapter().getItemCount() >= 2); // "+" and the saved kundli
        assertTrue(again.findViewById(R.id.ll_recently_searched).isShown()); // the app's settings show the carousel
    }

    /** An unverified number shows verify; the OTP screen's OK verifies it on the account. */
    @Test
    public void unverifiedNumberIsVerifiedThroughOtp() {
        CallIntakeFormActivity a = open("verify.caller@example.com");
        TextView verify = a.findViewById(R.id.verify_btn);
        // The private autoUpdate field is read by reflection, so the number is typed only after
        // that check is on.
        TestBackend.waitFor(() -> { // the number is checked as typed once FIREBASE_STATUS_URL has answered
            try {
                java.lang.reflect.Field f = CallIntakeFormActivity.class.getDeclaredField("autoUpdate");
                f.setAccessible(true);
                return f.getBoolean(a);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        text(a, R.id.phoneET, "9123456789");
        // The verify button appears for a number that is not verified on the account.
        TestBackend.waitFor(() -> verify.getVisibility() == View.VISIBLE);
        verify.performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult otp = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(VerifyPhoneNumberEnterOTPActivity.class.getName(), otp.intent.getComponent().getClassName());
        // The OTP screen is started for result with request code 9003 and a token extra.
        assertEquals(9003, otp.requestCode);
        assertNotNull(otp.intent.getStringExtra("token"));
        // RESULT_OK with an empty intent stands for the OTP screen's OK. The number is then stored
        // as verified_number.
        shadowOf(a).receiveResult(otp.intent, Activity.RESULT_OK, new Intent());
        TestBackend.waitFor(() -> "9123456789".equals(a.getSharedPreferences("userdetail", Context.MODE_PRIVATE)
                .getString("verified_number", "")));
    }

    /** Without a chosen astrologer (home screen) the call is a suggested one, placed with an online astrologer. */
    @Test
    public void homeStartPlacesSuggestedCall() {
        // Opened without an astrologer, so the button reads just "Start call".
        CallIntakeFormActivity a = open("demo.user@example.com", false);
        assertEquals("Start call", ((TextView) a.findViewById(R.id.registrationBtn)).getText().toString());
        fill(a, "Demo User", "12-March-1990", "9876543210");
        submit(a);
        answerSheetIfShown(R.id.ok_btn);
        TestBackend.waitFor(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            // The call counts as placed once FreeChatAstrologerlistActivity starts with a positive
            // id.
            return i != null && FreeChatAstrologerlistActivity.class.getName().equals(i.getComponent().getClassName())
                    && i.getLongExtra("id", -1) > 0;
        });
    }

    /** A call needs five minutes of the astrologer's fee in the wallet. */
    @Test
    public void callNeedsBalance() {
        CallIntakeFormActivity a = open("low.balance@example.com");
        fill(a, "Mira", "01-January-1992", "9876500004");
        submit(a);
        // The sheet, when shown, is answered with its cancel button, and the balance check still
        // refuses the call with the toast.
        answerSheetIfShown(R.id.cancel_btn);
        TestBackend.waitFor(() -> "Minimum balance of 5 minutes is required to start the call".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A date of birth under 18 years asks for the guardian's consent first. */
    @Test
    public void underEighteenAsksConsent() {
        CallIntakeFormActivity a = open("low.balance@example.com");
        // The birth year is ten years before the current year, well under 18.
        fill(a, "Teen", "01-January-" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10), "9876500004");
        submit(a);
        answerSheetIfShown(R.id.ok_btn);
        // The latest dialog must then be the guardian consent one, which has ageLL.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ageLL));
    }
}
