/*
 * Robolectric tests that drive the free-call flow through its screens and then check what the
 * backend recorded. list() signs a user in, sets the device id and time zone, builds the list
 * screen and waits for its first page of ten rows. submit() builds on list(): it opens the intake
 * form from the first row, fills it through its date and time pickers and submits it. freeCalls()
 * reads back the orders the backend stored for one user. The backend starts once for the whole
 * class, and each test uses its own email, so orders from one test never count in another.
 */
package com.raldevo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.freeCall.FreeCallAstrologerList;
import com.raldevo.freeCall.FreeCallingInatkeform;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeCallTest {

    /**
     * Runs once before any test, so every test in the class talks to the same running backend and
     * its accumulated state.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Signs in the user and opens the free-call list (its manifest entry; nothing in the app starts it). */
    private static FreeCallAstrologerList list(String email) {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.login(app, email);
        // Written before the activity is built, so any read of the device id during setup sees
        // this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // commit() writes synchronously, so the time zone is in place before the screen's setup
        // reads preferences.
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putString("user_time_zone", "Asia/Kolkata").commit();
        FreeCallAstrologerList a = Robolectric.buildActivity(FreeCallAstrologerList.class,
                new Intent(app, FreeCallAstrologerList.class)).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Rows arrive asynchronously from the backend; polling until the adapter holds the first
        // page of ten keeps callers from seeing an empty list.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // A RecyclerView creates no child views until it is measured and laid out; without these
        // two calls getChildAt(0) returns null for the callers.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 400);
        return a;
    }

    /** From the list: the first row's form, filled through its pickers and submitted. */
    private static FreeCallingInatkeform submit(String email) {
        FreeCallAstrologerList a = list(email);
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // In Robolectric the row click only records the intent, so the form is built from that
        // recorded intent and receives whatever extras the list put on it.
        FreeCallingInatkeform form = Robolectric.buildActivity(FreeCallingInatkeform.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.nameET)).setText("Free Caller");
        ((EditText) form.findViewById(R.id.phoneET)).setText("9811122233");
        form.findViewById(R.id.radioMale).performClick();
        form.findViewById(R.id.dobET).performClick();
        // The click on the date field has just shown this picker, so it is the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January; together with 9:05 below, the stored date
        // reads "01-Jan-1990, 9:05 AM", as freeCallAsked expects.
        date.updateDate(1990, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the picker's button before the time field is clicked; the form
        // refuses a time until a date is set (see missingTimeOfBirthStops).
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.TimeBirthET).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.city_name)).setText("Pune");
        ((EditText) form.findViewById(R.id.country_name)).setText("India");
        // The request is sent asynchronously; callers wait on isFinishing or on a dialog to see
        // the outcome.
        form.findViewById(R.id.registrationBtn).performClick();
        return form;
    }

    private static List<State.Order> freeCalls(String email) {
        State st = BackendServer.state();
        // Fetches this user's orders of type "call"; removeIf then keeps only those whose data
        // carries a freeCall key.
        List<State.Order> calls = st.orders(st.userByEmail(email).id, "call");
        calls.removeIf(o -> !o.data.has("freeCall"));
        return calls;
    }

    /** The free-trial notice, then ten astrologers; scrolling down brings the second page. */
    @Test
    public void noticeThenPagedAstrologers() {
        FreeCallAstrologerList a = list("free.list@example.com");
        // The notice is an alert dialog raised during setup, so it is the latest alert once list()
        // returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("5 minutes free trial call service"));
        // Not cancelable, so the positive button is the only way to dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        assertEquals("Kavya Rao", ((TextView) rv.getChildAt(0).findViewById(R.id.astrologer_name)).getText().toString());
        // Scrolling far past the content reaches the end of the list, which loads the next page;
        // the count goes from 10 to 12.
        rv.scrollBy(0, 10_000);
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 12);
    }

    /** The intake is saved, the free call is asked for the saved intake, the form closes. */
    @Test
    public void freeCallAsked() {
        FreeCallingInatkeform form = submit("free.call@example.com");
        // The form finishes only after the backend accepts the request.
        TestBackend.waitFor(form::isFinishing);
        assertEquals("You will get a call shortly", ShadowToast.getTextOfLatestToast());
        State.Order o = freeCalls("free.call@example.com").get(0);
        // The order names the astrologer of the first row, which is the row submit() clicked.
        assertEquals(601, o.astrologerId);
        // The ten-digit number typed into the form is stored with a +91 prefix.
        assertEquals("+919811122233", o.data.get("callTo").getAsString());
        assertEquals("01-Jan-1990, 9:05 AM", o.data.getAsJsonObject("userCallIntake").get("dob").getAsString());
    }

    /** A user gets one free call: the second is refused with the already-used message and the form stays. */
    @Test
    public void secondFreeCallRefused() {
        // The first submission must finish before the second one, so that the backend already
        // holds one free call for this user.
        TestBackend.waitFor(submit("free.twice@example.com")::isFinishing);
        FreeCallingInatkeform again = submit("free.twice@example.com");
        // The refusal comes as an alert rather than a toast, so the test polls until an alert with
        // that text appears.
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("already taken a free trail"));
        assertFalse(again.isFinishing());
        assertEquals(1, freeCalls("free.twice@example.com").size());
    }

    /** The form names the first missing field and sends nothing. */
    @Test
    public void missingTimeOfBirthStops() {
        FreeCallAstrologerList a = list("free.form@example.com");
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        FreeCallingInatkeform form = Robolectric.buildActivity(FreeCallingInatkeform.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // No date has been chosen yet, so the time field shows a toast instead of opening a
        // picker.
        form.findViewById(R.id.TimeBirthET).performClick();
        assertEquals("please first select date of birth", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.nameET)).setText("Free Caller");
        // Name is filled and phone is empty, so the phone is the first missing field the
        // validation reports.
        form.findViewById(R.id.registrationBtn).performClick();
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());
    }
}
