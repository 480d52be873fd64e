/*
 * Follows a course purchase through Robolectric. The landing page loads a price and books; the
 * intake form saves an order on the backend and opens the payment page with its id; the payment
 * page charges through Razorpay's Checkout. The helpers login, open, next and text come from
 * PoojaFlowTest. login takes a time zone, which here chooses India pricing in Rs or foreign
 * pricing in $, and returns the preferences it filled. Checkout.testPaymentId decides the outcome:
 * with an id set the order is paid, and with null it stays unpaid.
 */
package com.raldevo.learn;

import static com.raldevo.pooja.PoojaFlowTest.login;
import static com.raldevo.pooja.PoojaFlowTest.next;
import static com.raldevo.pooja.PoojaFlowTest.open;
import static com.raldevo.pooja.PoojaFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.IntakeLoginActivity;
import com.raldevo.activities.MainActivity;
import com.raldevo.learnAstrology.LearnAstology;
import com.raldevo.learnAstrology.LeranAstrologyIntakeForm;
import com.raldevo.learnAstrology.LeranAstrologyPaymentPage;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearnAstrologyTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * testPaymentId is static, so without this reset a value set by one test would stay for every
     * later test.
     */
    @After
    public void unpaid() {
        Checkout.testPaymentId = null;
    }

    /** Through the form: the intent it opens the payment page with. */
    static Intent submitIntake(double amount) {
        LeranAstrologyIntakeForm form = open(LeranAstrologyIntakeForm.class, new Intent().putExtra("amount", amount));
        ((EditText) form.findViewById(R.id.nameET)).setText("Demo User");
        ((EditText) form.findViewById(R.id.phoneET)).setText("9876543210");
        ((EditText) form.findViewById(R.id.addrsss)).setText("12 MG Road, Pune");
        form.findViewById(R.id.radioFemale).performClick();
        form.findViewById(R.id.registrationBtn).performClick();
        return next(form);
    }

    /** The course price from the stand-in (Rs in India); booking passes it to the intake form. */
    @Test
    public void landingShowsPriceAndBooks() {
        login("Asia/Kolkata");
        LearnAstology landing = open(LearnAstology.class, new Intent());
        // The price arrives in a backend reply, so the test waits for the button text rather than
        // reading it at once.
        TestBackend.waitFor(() -> text(landing, R.id.booking_btn).endsWith("Rs 10000"));
        landing.findViewById(R.id.booking_btn).performClick();
        Intent form = shadowOf(landing).getNextStartedActivity();
        assertEquals(LeranAstrologyIntakeForm.class.getName(), form.getComponent().getClassName());
        // The extra is the plain number, without the currency shown on the button.
        assertEquals(10000d, form.getDoubleExtra("amount", 0), 0);
    }

    /** Abroad the foreign price is shown in $ at the stored rate, and the raw foreign price is passed on. */
    @Test
    public void foreignPriceInDollars() {
        login("Europe/London");
        LearnAstology landing = open(LearnAstology.class, new Intent());
        // Only the shown price is converted: 310.24 is the 20000 foreign price at the stored rate,
        // while the extra passed on stays 20000.
        TestBackend.waitFor(() -> text(landing, R.id.booking_btn).endsWith("$ 310.24"));
        landing.findViewById(R.id.booking_btn).performClick();
        assertEquals(20000d, shadowOf(landing).getNextStartedActivity().getDoubleExtra("amount", 0), 0);
    }

    /** The intake is saved with the user's details and the payment page opens for it. */
    @Test
    public void intakeSavedOpensPayment() {
        login("Asia/Kolkata");
        Intent pay = submitIntake(10000);
        assertEquals(LeranAstrologyPaymentPage.class.getName(), pay.getComponent().getClassName());
        // learnIntakeId names the backend order made for this intake, whose kind is "learning".
        State.Order o = BackendServer.state().order(pay.getLongExtra("learnIntakeId", -1));
        assertEquals("learning", o.kind);
        assertEquals("Female", o.data.get("gender").getAsString());
        assertEquals("12 MG Road, Pune", o.data.get("address").getAsString());
        // The phone was typed as ten digits with no code, yet the order still gets countrycode
        // "+91".
        assertEquals("+91", o.data.get("countrycode").getAsString());
    }

    /** A logged-out user is sent to log in first. */
    @Test
    public void loggedOutIntakeAsksLogin() {
        // Setting id to -1 is what makes the user logged out here. The click on an empty form
        // still goes to the login screen, so the login check comes before any field check.
        login("Asia/Kolkata").edit().putLong("id", -1).commit();
        LeranAstrologyIntakeForm form = open(LeranAstrologyIntakeForm.class, new Intent().putExtra("amount", 10000d));
        form.findViewById(R.id.registrationBtn).performClick();
        assertEquals(IntakeLoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** GST in India when the account has GST; a paid Razorpay pays the intake and goes home. */
    @Test
    public void paidCourseGoesHome() {
        // With has_gst set on an India login, 18% is added: a price of 10000 gives 1800 GST and
        // 11800 to pay.
        login("Asia/Kolkata").edit().putBoolean("has_gst", true).commit();
        LeranAstrologyPaymentPage page = open(LeranAstrologyPaymentPage.class, submitIntake(10000));
        assertEquals("Rs 1800.0", text(page, R.id.gst));
        assertEquals("Rs 11800.0", text(page, R.id.total_payable_amount));
        // Set before the click, so the checkout started by proceed_pay_btn reports this payment
        // id.
        Checkout.testPaymentId = "pay_course_1";
        page.findViewById(R.id.proceed_pay_btn).performClick();
        assertEquals(MainActivity.class.getName(), next(page).getComponent().getClassName());
        State.Order o = BackendServer.state().order(page.getIntent().getLongExtra("learnIntakeId", -1));
        assertEquals("paid", o.status);
        // The order records the total including GST, not the course price.
        assertEquals(11800, o.amount, 0);
    }

    /** Razorpay answers unpaid: the intake stays unpaid and the page stays. */
    @Test
    public void unpaidCourseStays() {
        login("Asia/Kolkata");
        LeranAstrologyPaymentPage page = open(LeranAstrologyPaymentPage.class, submitIntake(10000));
        page.findViewById(R.id.proceed_pay_btn).performClick();
        TestBackend.waitFor(() -> true);
        // With testPaymentId left null, nothing is started and the order keeps the status
        // "created".
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("created", BackendServer.state().order(page.getIntent().getLongExtra("learnIntakeId", -1)).status);
    }
}
