/*
 * Exercises the recharge payment page: its price breakdown in and outside India, the GST flag it
 * stores, coupon and referral codes, and the outcome of a payment through either gateway. open()
 * starts the page with an amount extra and waits until one payment option is checked, which the
 * tests treat as the page being ready. Checkout.testPaymentId decides whether a Razorpay payment
 * counts as paid. The one test that sets it relies on the @After method to clear it, because the
 * field is static and would otherwise carry over to other tests. Balances and logged payments are
 * read back from the backend to check what each payment actually did.
 */
package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.NewWalletDetails;
import com.raldevo.activities.RechargePaymentPage;
import com.raldevo.stubserver.BackendServer;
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
public class RechargePaymentPageTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void unpaid() {
        Checkout.testPaymentId = null;
    }

    private static RechargePaymentPage open(double amount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargePaymentPage.class).putExtra("amount", amount);
        RechargePaymentPage a = Robolectric.buildActivity(RechargePaymentPage.class, intent).setup().get();
        // Both options are checked for, so the wait does not depend on which one the page selects
        // first.
        TestBackend.waitFor(() -> ((RadioButton) a.findViewById(R.id.paytm_option)).isChecked()
                || ((RadioButton) a.findViewById(R.id.razor)).isChecked());
        return a;
    }

    private static String text(RechargePaymentPage a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types a code into the coupon or referral dialog and submits it. */
    private static void enterCode(RechargePaymentPage a, int opener, String code) {
        a.findViewById(opener).performClick();
        // The click is expected to show the dialog at once, so the latest dialog is the one just
        // opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.consult_code_et)).setText(code);
        d.findViewById(R.id.submit_btn).performClick();
    }

    /** 18% GST in India; the Paytm stand-in answers unpaid, the payment ends failed, the wallet stays. */
    @Test
    public void unpaidPaytmRechargeFails() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Kolkata");
        RechargePaymentPage a = open(500);
        assertEquals("Rs 500.0", text(a, R.id.total_amount));
        // 18% of 500 is 90, and the payable total is 500 + 90 = 590.
        assertEquals("Rs 90.0", text(a, R.id.gst));
        assertEquals("Rs 590.0", text(a, R.id.total_payable_amount));
        a.findViewById(R.id.proceed_pay_btn).performClick();
        // Waits for the failure toast first; only after it do the missing next screen and the
        // unchanged balance mean anything.
        TestBackend.waitFor(() -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, WalletTestSupport.balance(prefs), 0);
    }

    /** The page stores the server's GST flag for the next pages, and the user stays signed in. */
    @Test
    public void gstFlagIsStoredAndUserStaysSignedIn() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Kolkata");
        // The flag is forced to false first, so the wait below passes only once the page writes
        // the server's true value.
        prefs.edit().putBoolean("has_gst", false).commit();
        RechargePaymentPage a = open(500);
        TestBackend.waitFor(() -> prefs.getBoolean("has_gst", false));
        // The id is still stored, so the page did not sign the user out.
        assertTrue(prefs.contains("id"));
        assertFalse(a.isFinishing());
    }

    /** Coupon and referral, then a Razorpay payment a test marks paid: wallet credited (and the code's owner), NewWalletDetails. */
    @Test
    public void paidRazorpayRechargeCreditsAmountAndCashbacks() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Kolkata");
        RechargePaymentPage a = open(500);
        // The referral opener shows only after the page has loaded its data; the code steps below
        // tap it.
        TestBackend.waitFor(() -> a.findViewById(R.id.referral_ll).getVisibility() == View.VISIBLE);
        enterCode(a, R.id.have_coupon, "FIRST50");
        TestBackend.waitFor(() -> a.findViewById(R.id.remove_coupon).getVisibility() == View.VISIBLE);
        // FIRST50 gives half the recharge amount: 500 / 2 = 250.
        assertEquals("You will get Rs 250 cashback in wallet after recharge", text(a, R.id.data));
        enterCode(a, R.id.referral_ll, "ASHA50"); // Demo User's
        // The code owner's balance is read before paying, so the final check measures only this
        // payment's credit.
        double owner = BackendServer.state().balance(1001);
        TestBackend.waitFor(() -> a.findViewById(R.id.referral_text).getVisibility() == View.VISIBLE);
        assertEquals("You will get Rs 50 cashback in wallet after recharge", text(a, R.id.referral_text));

        Checkout.testPaymentId = "pay_test_1";
        // Razorpay is chosen explicitly, since the unpaid test shows the default option ending in
        // failure.
        a.findViewById(R.id.razor).performClick();
        a.findViewById(R.id.proceed_pay_btn).performClick();
        // peek leaves the started intent in place for the get call on the next line.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(NewWalletDetails.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The wallet receives the 500 paid plus the 250 coupon and 50 referral cashbacks, 800 in
        // all; the 90 GST is not credited.
        assertEquals(500 + 250 + 50, WalletTestSupport.balance(prefs), 0);
        assertEquals(owner + 50, BackendServer.state().balance(1001), 0); // the owner gets the same cashback ("You get" on the refer screen)
    }

    /** Coupon rules: an unknown coupon is refused; a coupon can be removed. */
    @Test
    public void couponRefusedOrRemoved() throws Exception {
        WalletTestSupport.newUser("Asia/Kolkata");
        RechargePaymentPage a = open(200);
        enterCode(a, R.id.have_coupon, "NOPE");
        TestBackend.waitFor(() -> "This coupon is not valid".equals(text(a, R.id.data)));
        // An unknown code leaves no coupon applied, so its remove button stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.remove_coupon).getVisibility());
        enterCode(a, R.id.have_coupon, "FIRST50");
        TestBackend.waitFor(() -> a.findViewById(R.id.remove_coupon).getVisibility() == View.VISIBLE);
        // Half of 200 is 100, matching the 50% seen on 500.
        assertEquals("You will get Rs 100 cashback in wallet after recharge", text(a, R.id.data));
        a.findViewById(R.id.remove_coupon).performClick();
        // Removing the coupon hides its cashback message.
        assertEquals(View.GONE, a.findViewById(R.id.data).getVisibility());
    }

    /** A coupon removed before paying sends no discount with the payment. */
    @Test
    public void removedCouponSendsNoDiscount() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Kolkata");
        RechargePaymentPage a = open(200);
        enterCode(a, R.id.have_coupon, "FIRST50");
        TestBackend.waitFor(() -> a.findViewById(R.id.remove_coupon).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.remove_coupon).performClick();
        a.findViewById(R.id.proceed_pay_btn).performClick();
        TestBackend.waitFor(() -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        // The backend's payment log also holds payments of other tests, so only entries of this
        // test's newly registered user are counted. Exactly one must exist, and it must carry a
        // zero discount.
        int logged = 0;
        for (JsonObject p : BackendServer.state().payments.values())
            if (p.get("userId").getAsLong() == prefs.getLong("id", -1)) {
                assertEquals(0, p.get("discount").getAsDouble(), 0);
                logged++;
            }
        assertEquals(1, logged);
    }

    /** Outside India: dollars and no GST. */
    @Test
    public void foreignRechargeHasNoGst() throws Exception {
        WalletTestSupport.newUser("America/New_York");
        RechargePaymentPage a = open(500);
        // The same 500 is shown in dollars, with no rupee amount, for a user in a US time zone.
        assertEquals("$7.76", text(a, R.id.total_amount));
        assertEquals(View.GONE, a.findViewById(R.id.gst_rl).getVisibility());
    }
}
