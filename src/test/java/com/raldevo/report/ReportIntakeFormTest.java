/*
 * Exercises ReportIntakeForm under Robolectric with real spinner selection turned on for the whole
 * class. The open helper signs in and sets a time zone, then builds ReportListActivity for
 * astrologer 501 and filters the types by text. It clicks the first row, builds the form from the
 * intent that row started and waits for the language spinner to load. fill completes a blank form
 * field by field, using select to force a layout and idle the main looper so each spinner listener
 * fires. Tests cover prefill from an earlier request, confirmation and payment, validation order,
 * the two birthplace lookups, a user abroad, an ended session and back keeping the intake.
 */
package com.raldevo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.OrderPaymentPage;
import com.raldevo.activities.NewRaldevoSearchActvity;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The report intake form, opened from the report types; prefill, birth details, partner, language; preview, confirm, payment. */
@RunWith(RobolectricTestRunner.class)
public class ReportIntakeFormTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
        // As on a device: a spinner tells its listener of a changed selection at layout, not inside every
        // setSelection (the form's language listener re-selects its item, which the host would repeat forever).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void hostSpinners() {
        // Cleared after the class so other test classes get Robolectric's default spinner
        // behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signs in, then opens the form as the app does: the report types of astrologer 501, the given type tapped. */
    static ReportIntakeForm open(String email, String type) {
        TestBackend.login(RuntimeEnvironment.getApplication(), email);
        // user_time_zone is committed before any screen is built, so it is already stored when the
        // list and form start.
        ReportTestSupport.prefs().edit().putString("user_time_zone", "Asia/Calcutta").commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportListActivity.class)
                .putExtra("consultant_id", 501L).putExtra("consultant_name", "Asha Verma").putExtra("amount", 650);
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class, i).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Waits for the three report types of this consultant to load from the backend before
        // filtering.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        ((EditText) list.findViewById(R.id.etCcSearch)).setText(type);
        // A RecyclerView has no children until it is measured and laid out, so without these two
        // calls getChildAt(0) would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.getChildAt(0).performClick();
        // The form is built from the intent the list itself started, so it gets exactly the extras
        // a real tap passes.
        ReportIntakeForm a = Robolectric.buildActivity(ReportIntakeForm.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Spinner language = a.findViewById(R.id.spinner_language);
        TestBackend.waitFor(() -> language.getCount() == 3); // the placeholder, Hindi, English
        return a;
    }

    static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static String text(Object v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * With real spinner selection, setSelection alone does not notify; measuring, laying out and
     * idling the main looper make the selection listener run before the helper returns.
     */
    static void select(Activity a, int spinner, int position) {
        Spinner s = a.findViewById(spinner);
        s.setSelection(position);
        s.measure(0, 0);
        s.layout(0, 0, 480, 48);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A blank form filled by hand: typed birthplace, a topic, English. */
    static void fill(ReportIntakeForm a) {
        text(a, R.id.nameET, "Meera");
        text(a, R.id.phoneET, "9811122233");
        a.findViewById(R.id.radioFemale).performClick();
        // The date and time are typed in the form's display style: day, month name and year, then
        // a 12-hour clock.
        text(a, R.id.dobET, "04-July-1995");
        text(a, R.id.TimeBirthET, "6:40 AM");
        text(a, R.id.city_name, "Pune");
        text(a, R.id.country_name, "India");
        select(a, R.id.marital_spinner, 1);
        select(a, R.id.proble_spinner, 1);
        // Language position 2 is English, after the placeholder at 0 and Hindi at 1.
        select(a, R.id.spinner_language, 2);
    }

    /** A form prefilled from the last request; the partner's details and the "Others" topic added; the preview shows them. */
    @Test
    public void prefilledFormWithPartnerShowsThePreview() throws Exception {
        // Creating a report first gives this account an earlier request for the form to prefill
        // from.
        TestBackend.login(RuntimeEnvironment.getApplication(), "intake.prefill@example.com");
        ReportTestSupport.newReport("Kavya");
        // open signs in again as the same user, and the typed filter picks the marriage type.
        ReportIntakeForm a = open("intake.prefill@example.com", "marri");
        // The prefill arrives after the form opens, so the name is awaited before the other fields
        // are read.
        TestBackend.waitFor(() -> text(a.findViewById(R.id.nameET)).equals("Kavya"));
        assertEquals("Marriage Compatibility", text(a.findViewById(R.id.report_type)));
        assertEquals("12-March-1992", text(a.findViewById(R.id.dobET)));
        assertEquals("9:15 PM", text(a.findViewById(R.id.TimeBirthET)));
        assertEquals("Maharashtra", text(a.findViewById(R.id.state_name)));
        assertEquals(1, ((Spinner) a.findViewById(R.id.marital_spinner)).getSelectedItemPosition());

        a.findViewById(R.id.enter_partner_details).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.partner_details_ll).getVisibility());
        text(a, R.id.partneNnameET, "Arjun");
        // The partner's date is typed in another style, and the preview later shows it unchanged.
        text(a, R.id.pdobET, "01 May 1990");
        text(a, R.id.pcity_name, "Indore");
        text(a, R.id.pcountry_name, "India");
        // Topic position 17 makes otherET visible for the free-text topic.
        select(a, R.id.proble_spinner, 17);
        assertEquals(View.VISIBLE, a.findViewById(R.id.otherET).getVisibility());
        text(a, R.id.otherET, "Visa delay");
        select(a, R.id.spinner_language, 2);

        a.findViewById(R.id.registrationBtn).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        // The preview joins city, state and country with commas; the partner has no state, which
        // leaves two adjacent commas, and no birth time, which shows as N/A.
        assertEquals("Nashik,Maharashtra,India", text(preview.findViewById(R.id.pob_tv)));
        assertEquals("01 May 1990", text(preview.findViewById(R.id.p_dob_tv)));
        assertEquals("N/A", text(preview.findViewById(R.id.p_tob_tv)));
        assertEquals("Indore,,India", text(preview.findViewById(R.id.p_pob_tv)));
    }

    /** Preview, confirm: the report request is made at the astrologer's price and opens its payment; paid, its details show it. */
    @Test
    public void confirmedRequestIsPaidAndShownInItsDetails() {
        ReportIntakeForm a = open("intake.new@example.com", "career");
        fill(a);
        a.findViewById(R.id.registrationBtn).performClick();
        // Confirm creates the order on the backend before the payment page starts, hence the wait
        // for a started activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderPaymentPage.class.getName(), pay.getComponent().getClassName());
        // The 650 given to the list is carried through the form to both the payment extra and the
        // stored order.
        assertEquals(650.0, pay.getDoubleExtra("amount", 0), 0.001);
        assertEquals(2L, pay.getLongExtra("language", -1)); // Hindi
        long id = pay.getLongExtra("order_id", -1);
        State.Order o = BackendServer.state().order(id);
        assertEquals(650.0, o.amount, 0.001);
        // The topic chosen at position 1 in fill is stored on the order as its display string.
        assertEquals(a.getString(R.string.carrer_and_business_drop_down), o.data.get("problemarea").getAsString());

        OrderPaymentPage p = Robolectric.buildActivity(OrderPaymentPage.class, pay).setup().get();
        // The page checks a payment option only once its data has loaded; the test waits for
        // either option before choosing Razorpay.
        TestBackend.waitFor(() -> ((RadioButton) p.findViewById(R.id.paytm_option)).isChecked() || ((RadioButton) p.findViewById(R.id.razor)).isChecked());
        // A static field on Checkout is set for this payment only and cleared in finally, so no
        // other test sees it.
        Checkout.testPaymentId = "pay_report_1";
        try {
            p.findViewById(R.id.razor).performClick();
            p.findViewById(R.id.proceed_pay_btn).performClick();
            TestBackend.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        } finally {
            Checkout.testPaymentId = null;
        }
        // After payment the page starts the report's details with the same id.
        assertEquals(id, shadowOf(p).getNextStartedActivity().getLongExtra("report_id", -1));
        assertEquals("payed", o.status);
        // Reuses the details test's helper to open the older details screen for the paid order.
        ReportDetailsActivity d = ReportDetailsActivityTest.open(id, "con");
        assertTrue(text(d.findViewById(R.id.nameET)).endsWith("Meera"));
        assertTrue(text(d.findViewById(R.id.dobET)).contains("04-July-1995"));
        assertTrue(text(d.findViewById(R.id.reportET)).contains("Career Report"));
    }

    /** Checks run in order before the preview: a typed birthplace needs its city; an answer language is required. */
    @Test
    public void checksBeforeThePreview() {
        ReportIntakeForm a = open("intake.rules@example.com", "health");
        fill(a);
        // A city of a single space is refused, so the first check fails on the city.
        text(a, R.id.city_name, " ");
        a.findViewById(R.id.registrationBtn).performClick();
        assertEquals(a.getString(R.string.city_validation), ShadowToast.getTextOfLatestToast());
        text(a, R.id.city_name, "Pune");
        // Position 0 is the language placeholder, so with the city fixed the second check fails on
        // the language.
        select(a, R.id.spinner_language, 0);
        a.findViewById(R.id.registrationBtn).performClick();
        assertEquals(a.getString(R.string.report_please_select_answer_language), ShadowToast.getTextOfLatestToast());
        Dialog shown = ShadowDialog.getLatestDialog(); // the loader at most, no preview
        // The null check covers both cases: no dialog at all, or a dialog without a confirm
        // button.
        assertNull(shown == null ? null : shown.findViewById(R.id.confirm));
    }

    /** The two lookup modes of the birthplace (the report types' flags): Places suggestions, or the place search screen. */
    @Test
    public void birthplaceFromPlacesOrTheSearchScreen() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "intake.places@example.com");
        ReportTestSupport.prefs().edit().putString("user_time_zone", "Asia/Calcutta").commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportIntakeForm.class).putExtra("type", "Career Report")
                .putExtra("consultant_name", "Asha Verma").putExtra("amount", 650).putExtra("consultant_id", 501L);
        // isToShowPlaces picks the Places suggestion mode, which keeps pob_city hidden.
        ReportIntakeForm a = Robolectric.buildActivity(ReportIntakeForm.class, new Intent(i).putExtra("isToShowPlaces", true)).setup().get();
        AutoCompleteTextView place = a.findViewById(R.id.auto_complete_edit_text);
        assertEquals(View.GONE, a.findViewById(R.id.pob_city).getVisibility());
        place.setText("Pun");
        // Waits for the single suggestion returned for the typed prefix.
        TestBackend.waitFor(() -> place.getAdapter().getCount() == 1);
        // The host filters at once where a device filters later: the field lets go of its list before the
        // pick, else clearing the text inside the pick would empty the list the picked item is read from.
        place.setAdapter(null);
        // The pick is fired straight through the item listener with position 0, because the
        // adapter was detached above.
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestBackend.waitFor(() -> text(a.findViewById(R.id.city_name)).equals("Pune"));
        // The latitude is compared within 0.0001, showing the form resolved the picked place's
        // details into birthLocation.
        assertEquals(18.5195, a.birthLocation.getLat(), 0.0001);

        // atLocationApi picks the second mode, where tapping the field starts the place search
        // screen for a result.
        ReportIntakeForm b = Robolectric.buildActivity(ReportIntakeForm.class, new Intent(i).putExtra("atLocationApi", true)).setup().get();
        b.findViewById(R.id.auto_complete_edit_text_astrotalkapi).performClick();
        Intent search = shadowOf(b).getNextStartedActivityForResult().intent;
        NewRaldevoSearchActvity s = Robolectric.buildActivity(NewRaldevoSearchActvity.class, search).setup().get();
        text(s, R.id.place_search_et, "Pun");
        ListView list = s.findViewById(R.id.place_list);
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        TestBackend.waitFor(s::isFinishing);
        // receiveResult hands the search screen's result intent back to the form, as a real return
        // from that screen would.
        shadowOf(b).receiveResult(search, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals("Pune, Maharashtra, India", text(b.findViewById(R.id.auto_complete_edit_text_astrotalkapi)));
        // The longitude within 0.0001 shows astroApiLocation was filled from the returned place.
        assertEquals(73.8553, b.astroApiLocation.getLon(), 0.0001);
    }

    /** A user abroad with no country code on the account (an email sign-up): the form opens prefilled with the account's name. */
    @Test
    public void opensForAUserAbroadWithoutACountryCode() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "intake.abroad@example.com");
        // A London time zone makes this user abroad; the expected name is the sign-in address
        // before its @.
        ReportTestSupport.prefs().edit().putString("user_time_zone", "Europe/London").commit();
        ReportIntakeForm a = Robolectric.buildActivity(ReportIntakeForm.class, new Intent().putExtra("type", "Career Report")
                .putExtra("consultant_id", 501L).putExtra("consultant_name", "Asha Verma").putExtra("amount", 650)).setup().get();
        TestBackend.waitFor(() -> text(a.findViewById(R.id.nameET)).equals("intake.abroad"));
    }

    /** A session ended elsewhere: the form logs the user out on open. */
    @Test
    public void endedSessionLogsOut() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "intake.elsewhere@example.com");
        // A second session opened for the same user on the server ends this one, so the form's
        // check on open logs out.
        BackendServer.state().openSession(ReportTestSupport.prefs().getLong("id", -1));
        ReportIntakeForm a = Robolectric.buildActivity(ReportIntakeForm.class, new Intent().putExtra("type", "Career Report")
                .putExtra("consultant_id", 501L).putExtra("consultant_name", "Asha Verma")).setup().get();
        TestBackend.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.logout_message), ShadowToast.getTextOfLatestToast());
        // Logout clears the stored user id, so the default of -1 comes back.
        assertEquals(-1, ReportTestSupport.prefs().getLong("id", -1));
    }

    /** Back keeps the form unsent as the user's report intake: no request made, the next form prefills from it. */
    @Test
    public void backKeepsTheFormForTheNextOpen() {
        ReportIntakeForm a = open("intake.back@example.com", "career");
        // The order count is taken before filling, to show that back creates no order.
        int before = BackendServer.state().orders.size();
        fill(a);
        a.onBackPressed();
        // The intake is kept under the key user id plus ":REPORT", and it is saved asynchronously,
        // hence the wait.
        TestBackend.waitFor(() -> BackendServer.state().intakes.containsKey(ReportTestSupport.prefs().getLong("id", -1) + ":REPORT"));
        assertEquals(before, BackendServer.state().orders.size());
        JsonObject kept = BackendServer.state().intakes.get(ReportTestSupport.prefs().getLong("id", -1) + ":REPORT");
        // A typed city and country with no state are kept as city and country joined by a comma.
        assertEquals("Pune,India", kept.get("placeOfBirth").getAsString());

        // A second open for the same user prefills from the kept intake, since no order was made.
        ReportIntakeForm again = open("intake.back@example.com", "career");
        TestBackend.waitFor(() -> text(again.findViewById(R.id.nameET)).equals("Meera"));
        assertEquals("India", text(again.findViewById(R.id.country_name)));
    }
}
