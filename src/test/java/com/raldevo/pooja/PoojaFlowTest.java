/*
 * Robolectric tests for the online pooja flow: list, details, intake form, the payment page with
 * GST and a coupon, the payment result, and the order-details screen with rating. Shared helpers
 * do the setup. `login` stores a session and time zone, `open` launches an activity from an
 * intent, `next` waits for and takes the next started intent, and `placeOrder` fills the form and
 * returns the payment page's intent. The checks cover screen text and the stub server's order
 * status and data. The static `Checkout.testPaymentId` decides whether a payment counts as paid.
 * It is set only in some tests and cleared after each one.
 */
package com.raldevo.pooja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.IntakeLoginActivity;
import com.raldevo.activities.OrderHistoreyActivity;
import com.raldevo.onlinePooja.OnLinePoojaPaymentActivity;
import com.raldevo.onlinePooja.PoojaDetailsActivity;
import com.raldevo.onlinePooja.PoojaIntakeForm;
import com.raldevo.onlinePooja.PoojaListActivity;
import com.raldevo.onlinePooja.PoojaOrderDetails;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoojaFlowTest {

    /**
     * Runs once per class, so every test shares the stub server's orders.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void unpaid() {
        // Clearing the static after each test stops a paid id from leaking into the next test. A
        // null id is the unpaid case that `unpaidRazorpayBooksNothing` relies on.
        Checkout.testPaymentId = null;
    }

    /**
     * `commit()` writes synchronously, so the time zone is stored before any activity started
     * afterwards reads it. Every test here passes "Asia/Kolkata", which goes with the 18% GST
     * figures checked below.
     */
    public static SharedPreferences login(String timeZone) {
        Context c = RuntimeEnvironment.getApplication();
        TestBackend.login(c);
        SharedPreferences prefs = c.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        prefs.edit().putString("user_time_zone", timeZone).commit();
        return prefs;
    }

    public static <A extends Activity> A open(Class<A> cls, Intent intent) {
        // `setClass` makes the intent explicit. This works both for fresh intents and for intents
        // captured from `next()`.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    public static Intent next(Activity a) {
        // Screens start the next activity after a backend reply arrives, so this waits until one
        // has been started.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // `getNextStartedActivity` removes the intent it returns, so the next call to `next` sees
        // the following start.
        return shadowOf(a).getNextStartedActivity();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Through the form: the intent it opens the payment page with. */
    static Intent placeOrder() {
        // Opens the form with the same "price" and "type" extras that the details screen passes
        // on.
        PoojaIntakeForm form = open(PoojaIntakeForm.class, new Intent().putExtra("price", 2100d).putExtra("type", "Navagraha Shanti Puja"));
        ((EditText) form.findViewById(R.id.nameET)).setText("Demo User");
        ((EditText) form.findViewById(R.id.phoneET)).setText("9876543210");
        ((EditText) form.findViewById(R.id.commentET)).setText("For my family");
        form.findViewById(R.id.registrationBtn).performClick();
        // Returns the intent for the payment page that the form starts once the order is created.
        return next(form);
    }

    /** List row -> details (type, description, price) -> place order -> intake form. */
    @Test
    public void listDetailsPlaceOrder() {
        login("Asia/Kolkata");
        PoojaListActivity list = Robolectric.buildActivity(PoojaListActivity.class).setup().get();
        // The list fills from the backend. The stub answers with two poojas.
        TestBackend.waitFor(() -> listView(list).getCount() == 2);
        shadowOf(listView(list)).performItemClick(0);
        PoojaDetailsActivity details = open(PoojaDetailsActivity.class, next(list));
        // Type and price arrive together from the backend, so waiting for the price text makes
        // reading the type safe.
        TestBackend.waitFor(() -> text(details, R.id.pooja_price).equals("Rs: 2100"));
        assertEquals("Navagraha Shanti Puja", text(details, R.id.pooja_type));
        details.findViewById(R.id.place_order).performClick();
        Intent form = next(details);
        assertEquals(PoojaIntakeForm.class.getName(), form.getComponent().getClassName());
        assertEquals(2100d, form.getDoubleExtra("price", 0), 0);
        assertEquals("Navagraha Shanti Puja", form.getStringExtra("type"));
    }

    static ListView listView(Activity a) {
        // The list is the first child of the content frame, so the activity uses a bare `ListView`
        // as its layout.
        return (ListView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Placing an order needs a login first. */
    @Test
    public void loggedOutPlaceOrderAsksLogin() {
        // Setting the stored id to -1 keeps the rest of the session but makes the app treat the
        // user as logged out.
        login("Asia/Kolkata").edit().putLong("id", -1).commit();
        // Pooja 302 is opened directly, without the list; its price loads as "Rs: 5100".
        PoojaDetailsActivity details = open(PoojaDetailsActivity.class, new Intent().putExtra("id", 302L));
        TestBackend.waitFor(() -> text(details, R.id.pooja_price).equals("Rs: 5100"));
        details.findViewById(R.id.place_order).performClick();
        assertEquals(IntakeLoginActivity.class.getName(), next(details).getComponent().getClassName());
    }

    /** The form makes a pooja order with the entered details at the puja's price. */
    @Test
    public void intakeMakesOrder() {
        login("Asia/Kolkata");
        Intent pay = placeOrder();
        assertEquals(OnLinePoojaPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2100d, pay.getDoubleExtra("amount", 0), 0);
        // The payment intent's "report_id" extra is the id of the order in the stub state.
        State.Order o = BackendServer.state().order(pay.getLongExtra("report_id", -1));
        assertEquals("created", o.status);
        assertEquals("For my family", o.data.get("comment").getAsString());
        // The country code "+91" is stored even though the form only takes a bare phone number.
        assertEquals("+91", o.data.get("countrycode").getAsString());
    }

    /** A form without a phone number is refused before anything is sent. */
    @Test
    public void intakeNeedsPhone() {
        login("Asia/Kolkata");
        PoojaIntakeForm form = open(PoojaIntakeForm.class, new Intent().putExtra("price", 2100d).putExtra("type", "Navagraha Shanti Puja"));
        ((EditText) form.findViewById(R.id.nameET)).setText("Demo User");
        ((EditText) form.findViewById(R.id.phoneET)).setText("");
        // With the phone field empty, the click is stopped by the form's check: a toast, and no
        // screen is started.
        form.findViewById(R.id.registrationBtn).performClick();
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** India adds 18% GST; a 50% coupon keeps GST on the price; a paid Razorpay books the order. */
    @Test
    public void couponAndPaidRazorpayBookOrder() {
        login("Asia/Kolkata");
        OnLinePoojaPaymentActivity page = open(OnLinePoojaPaymentActivity.class, placeOrder());
        // GST is 18% of 2100 = 378.0, so the total is 2100 + 378 = 2478.0.
        assertEquals("Rs 378.0", text(page, R.id.gst));
        assertEquals("Rs 2478.0", text(page, R.id.total_payable_amount));
        // The coupon button opens a dialog; the code is typed into it and submitted.
        page.findViewById(R.id.consult_code_applied_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.consult_code_et)).setText("FIRST50");
        d.findViewById(R.id.submit_btn).performClick();
        // The coupon halves the price but GST stays on the full price: 1050 + 378 = 1428, shown
        // with two decimals once a coupon is applied.
        TestBackend.waitFor(() -> text(page, R.id.total_payable_amount).equals("Rs 1428.00"));
        // Set after the coupon and before the pay tap, so checkout reports this payment id as
        // paid.
        Checkout.testPaymentId = "pay_pooja_1";
        page.findViewById(R.id.proceed_pay_btn).performClick();
        Intent done = next(page);
        assertEquals(PoojaOrderDetails.class.getName(), done.getComponent().getClassName());
        assertEquals("con", done.getStringExtra("iden"));
        State.Order o = BackendServer.state().order(done.getLongExtra("report_id", -1));
        assertEquals("booked", o.status);
        // The booked payment records the discounted total, not the 2478 list total.
        assertEquals(1428, o.data.getAsJsonObject("poojaPayment").get("amount").getAsDouble(), 0);
        assertEquals("FIRST50", o.data.get("couponCode").getAsString());
    }

    /** Razorpay answers unpaid: nothing is booked. */
    @Test
    public void unpaidRazorpayBooksNothing() {
        login("Asia/Kolkata");
        Intent pay = placeOrder();
        OnLinePoojaPaymentActivity page = open(OnLinePoojaPaymentActivity.class, pay);
        // `testPaymentId` is null here, so checkout reports no payment.
        page.findViewById(R.id.proceed_pay_btn).performClick();
        TestBackend.waitFor(() -> true);
        assertNull(shadowOf(page).getNextStartedActivity());
        // The order keeps the status it was created with.
        assertEquals("created", BackendServer.state().order(pay.getLongExtra("report_id", -1)).status);
    }

    /** The booked order and its payment; a rating with a comment is saved; back -> pooja order history. */
    @Test
    public void orderDetailsRatingAndBack() {
        login("Asia/Kolkata");
        OnLinePoojaPaymentActivity page = open(OnLinePoojaPaymentActivity.class, placeOrder());
        Checkout.testPaymentId = "pay_pooja_2";
        page.findViewById(R.id.proceed_pay_btn).performClick();
        PoojaOrderDetails details = open(PoojaOrderDetails.class, next(page));
        // No coupon was used, so the details show the full 2478.0. The `consult_discount` view
        // holds 378.0, the GST amount.
        TestBackend.waitFor(() -> text(details, R.id.total_payable_amount).equals("Rs: 2478.0"));
        assertEquals("Navagraha Shanti Puja", text(details, R.id.reportET));
        assertEquals("Name: Demo User", text(details, R.id.nameET));
        assertEquals("Rs: 378.0", text(details, R.id.consult_discount));
        // The details screen shows a dialog on opening. Tapping its submit button first means the
        // next `getLatestDialog` returns the comment dialog opened by rating.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        ((RatingBar) details.findViewById(R.id.ratingBar)).setRating(3);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.comment)).setText("Well done");
        d.findViewById(R.id.comment_submit_btn).performClick();
        // The review line updates only after the rating and comment are saved, so waiting for it
        // means the save is done.
        TestBackend.waitFor(() -> text(details, R.id.review).equals("Review: Well done"));
        State.Order o = BackendServer.state().order(details.getIntent().getLongExtra("report_id", -1));
        assertEquals(3, o.data.get("rating").getAsDouble(), 0);
        // Back does more than finish the screen: it starts the order history with "poojalist" as
        // its "iden" extra.
        details.onBackPressed();
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderHistoreyActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("poojalist", back.getStringExtra("iden"));
    }
}
