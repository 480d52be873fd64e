/*
 * Drives the second-opinion payment pages for a report and for a question against the stub
 * backend, with the in-app billing and checkout classes steered through static test fields. Each
 * test first creates a fresh first order, opens the payment page with its id, a consultant and an
 * amount, and then finds the booked second opinion by scanning server orders for a matching
 * secondOpinionOf. The in-app path books nothing at first; marking a SKU owned and sending
 * PURCHASES_UPDATED makes the open page book it. The @After hook empties the owned purchases and
 * the payment id so no test inherits another test's payment.
 */
package com.raldevo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.razorpay.Checkout;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.QuestionHistoryDetails;
import com.raldevo.activities.QuestionSecondOpenionPaymentPage;
import com.raldevo.activities.ReportSecondOpenionPaymentpage;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;
import com.raldevo.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Paying a second opinion (coupon; the gateways answer unpaid); a purchase-update
 * broadcast makes the page re-query purchases and book the one a test made paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondOpinionPaymentTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void login() {
        // Logs in a separate account, whose id the wallet entries and intake requests below use.
        TestBackend.login(RuntimeEnvironment.getApplication(), "second.opinion@example.com");
    }

    @After
    public void nothingOwned() {
        // Both are static, so without this reset a purchase or payment id from one test would
        // still be set in the next.
        IInAppBillingService.testOwned.clear();
        Checkout.testPaymentId = null;
    }

    /**
     * Scans under the same lock the server state is changed under elsewhere. Returns the first
     * order whose data names first as secondOpinionOf, or null while none is booked.
     */
    static State.Order secondOpinionOf(long first) {
        synchronized (BackendServer.state()) {
            for (State.Order o : BackendServer.state().orders)
                if (o.data.has("secondOpinionOf") && o.data.get("secondOpinionOf").getAsLong() == first) return o;
        }
        return null;
    }

    /**
     * Chooses in-app billing and proceeds. waitFor is given a condition that holds at once, and
     * then no next screen may have started, since nothing is owned yet.
     */
    static void payInApp(Activity a) {
        a.findViewById(R.id.inapp).performClick();
        a.findViewById(R.id.proceed_pay_btn).performClick();
        TestBackend.waitFor(() -> true);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Marks the SKU as owned with a token pair, then sends the broadcast that makes the open page
     * query purchases again.
     */
    static void purchasesUpdated(String sku) {
        IInAppBillingService.testOwned.put(sku, new String[]{"token-" + sku, "mypurchasetoken"});
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
    }

    @Test
    public void reportSecondOpinionUnpaidThenBookedOnPurchaseUpdate() throws Exception {
        long first = ReportTestSupport.newReport("Kavya");
        ReportSecondOpenionPaymentpage a = Robolectric.buildActivity(ReportSecondOpenionPaymentpage.class, new Intent()
                .putExtra("report_id", first).putExtra("consultant_id", 502L).putExtra("amount", 450.0)).setup().get();
        // Waits until the total is filled in before paying.
        TestBackend.waitFor(() -> ((TextView) a.findViewById(R.id.total_amount)).length() > 0);
        payInApp(a);
        // An unpaid in-app attempt must leave no second-opinion order behind.
        assertNull(secondOpinionOf(first));

        purchasesUpdated("report_second_opinion");
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first, next.getLongExtra("report_id", -1));
        // The booked order must carry the chosen consultant 502 and the status string "payed"
        // exactly as the server stores it.
        State.Order o = secondOpinionOf(first);
        assertEquals(502, o.astrologerId);
        assertEquals("payed", o.status);
    }

    /** Booked through the wallet: its part is counted once in what was paid. */
    @Test
    public void reportSecondOpinionFromTheWallet() throws Exception {
        long first = ReportTestSupport.newReport("Kavya");
        // A stored Indian time zone selects the Indian pricing for this page.
        ReportTestSupport.prefs().edit().putString("user_time_zone", "Asia/Kolkata").commit();
        // A wallet entry of 450 matches the amount, so the wallet covers the price and the payable
        // total reaches Rs 0.00.
        BackendServer.state().addEntry(ReportTestSupport.prefs().getLong("id", -1), 450, "Wallet recharge");
        ReportSecondOpenionPaymentpage a = Robolectric.buildActivity(ReportSecondOpenionPaymentpage.class, new Intent()
                .putExtra("report_id", first).putExtra("consultant_id", 502L).putExtra("amount", 450.0)).setup().get();
        TestBackend.waitFor(() -> "Rs 0.00".equals(((TextView) a.findViewById(R.id.total_payable_amount)).getText().toString()));
        a.findViewById(R.id.proceed_pay_btn).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        State.Order o = secondOpinionOf(first);
        // paid must equal walletAmount plus gst within 0.001, so counting the wallet part twice
        // would break this equality.
        assertEquals(o.data.get("walletAmount").getAsDouble() + o.data.get("gst").getAsDouble(), o.data.get("paid").getAsDouble(), 0.001);
    }

    @Test
    public void questionSecondOpinionCouponThenWalletThenRazorpay() throws Exception {
        // Creates the first question directly through the intake endpoint, for 280 with astrologer
        // 501, and takes its id from the reply's data.
        long first = ReportTestSupport.send("POST", AppConstants.QUESTION_INTAKE_URL, "userId=" + ReportTestSupport.prefs().getLong("id", -1)
                + "&name=Kavya&amount=280&consultantId=501&question=Will+I+move%3F").getJSONObject("data").getLong("id");
        // A 100 wallet entry, which the payment below must use up entirely.
        BackendServer.state().addEntry(ReportTestSupport.prefs().getLong("id", -1), 100, "Wallet recharge");
        ReportTestSupport.prefs().edit().putString("user_time_zone", "Asia/Kolkata").commit();
        QuestionSecondOpenionPaymentPage a = Robolectric.buildActivity(QuestionSecondOpenionPaymentPage.class, new Intent()
                .putExtra("question_id", first).putExtra("consultant_id", 503L).putExtra("amount", 350.0)).setup().get();
        TestBackend.waitFor(() -> ((TextView) a.findViewById(R.id.total_wallet_balance)).length() > 0);
        // Opens the coupon dialog, which is the latest dialog when it is read.
        a.findViewById(R.id.consult_code_applied_btn).performClick();
        Dialog coupon = ShadowDialog.getLatestDialog();
        ((EditText) coupon.findViewById(R.id.consult_code_et)).setText("FIRST50");
        coupon.findViewById(R.id.submit_btn).performClick();
        TestBackend.waitFor(() -> "FIRST50".equals(((TextView) a.findViewById(R.id.consult_code_status)).getText().toString()));
        // 350 less the coupon's 175 less the wallet's 100
        assertEquals("Rs 75.00", ((TextView) a.findViewById(R.id.total_payable_amount)).getText().toString());

        // With a payment id set, the checkout path goes on to book the order, unlike the in-app
        // path in the other tests.
        Checkout.testPaymentId = "pay_second_1";
        a.findViewById(R.id.razor).performClick();
        a.findViewById(R.id.proceed_pay_btn).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        State.Order o = secondOpinionOf(first);
        // The wallet's 100 is used in full, leaving a balance of 0, and the coupon's 175 is half
        // of the 350.
        assertEquals(100, o.data.get("walletAmount").getAsDouble(), 0);
        assertEquals(0, BackendServer.state().balance(o.userId), 0);
        assertEquals(175, o.data.get("discount").getAsDouble(), 0);
    }

    @Test
    public void questionSecondOpinionWithCouponThenBookedOnPurchaseUpdate() throws Exception {
        long first = ReportTestSupport.send("POST", AppConstants.QUESTION_INTAKE_URL, "userId=" + ReportTestSupport.prefs().getLong("id", -1)
                + "&name=Kavya&amount=280&consultantId=501&question=Will+I+move%3F").getJSONObject("data").getLong("id");
        QuestionSecondOpenionPaymentPage a = Robolectric.buildActivity(QuestionSecondOpenionPaymentPage.class, new Intent()
                .putExtra("question_id", first).putExtra("consultant_id", 503L).putExtra("amount", 350.0)).setup().get();
        TestBackend.waitFor(() -> ((TextView) a.findViewById(R.id.total_amount)).length() > 0);

        a.findViewById(R.id.consult_code_applied_btn).performClick();
        Dialog coupon = ShadowDialog.getLatestDialog();
        ((EditText) coupon.findViewById(R.id.consult_code_et)).setText("FIRST50");
        coupon.findViewById(R.id.submit_btn).performClick();
        TestBackend.waitFor(() -> "FIRST50".equals(((TextView) a.findViewById(R.id.consult_code_status)).getText().toString()));
        // Even with the coupon applied, the in-app path books nothing until the purchase update
        // arrives.
        payInApp(a);

        purchasesUpdated("question_second_opinion");
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionHistoryDetails.class.getName(), next.getComponent().getClassName());
        State.Order o = secondOpinionOf(first);
        // The details screen receives the new second-opinion order's id, not the first question's.
        assertEquals(o.id, next.getLongExtra("question_id", -1));
        assertEquals(503, o.astrologerId);
    }
}
