/*
 * Drives the question order payment page against the stub backend. Each test makes a fresh unpaid
 * order through QuestionTestSupport and opens the page with the extras the intake form passes. One
 * test pays through Razorpay Checkout and follows the started intent into the details screen,
 * checking the GST and total the server stored. Another submits with the Paytm option and checks
 * the order stays "created". A third uses a Berlin time zone, where the GST row is hidden and
 * referral codes are checked.
 */
package com.raldevo.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.razorpay.Checkout;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.OrderPaymentPage;
import com.raldevo.activities.QuestionHistoryDetails;
import com.raldevo.utils.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying a question order (GST; Razorpay, Paytm) → its details; a referral code. */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentPageTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Checkout.testPaymentId is static, so without this reset a value set by one test would still
     * be there in the next.
     */
    @After
    public void unpaid() {
        Checkout.testPaymentId = null;
    }

    /** As the question form opens it, once the gateways have loaded. */
    static OrderPaymentPage page(long orderId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderPaymentPage.class)
                .putExtra("order_id", orderId).putExtra("consultant_id", 501L).putExtra("amount", 280.0)
                .putExtra("from", AppConstants.FROM_QUESTION);
        OrderPaymentPage p = Robolectric.buildActivity(OrderPaymentPage.class, i).setup().get();
        // The page is ready only once a gateway option is checked; either radio ends the wait, so
        // the helper does not assume which one the page picks.
        TestBackend.waitFor(() -> ((RadioButton) p.findViewById(R.id.paytm_option)).isChecked()
                || ((RadioButton) p.findViewById(R.id.razor)).isChecked());
        return p;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the order's status from the details endpoint directly, so the check does not depend on
     * any screen.
     */
    static String status(long orderId) throws Exception {
        return QuestionTestSupport.get(AppConstants.QUESTION_DETAILS_URL + "?qid=" + orderId).getJSONObject("data").getString("status");
    }

    @Test
    public void paidByRazorpayWithGstOpensTheQuestionDetails() throws Exception {
        TestBackend.login(RuntimeEnvironment.getApplication());
        // The time zone preference decides the pricing shown: here rupees with GST, while the
        // referral test's Berlin zone gives dollars and no GST row.
        QuestionTestSupport.india();
        long order = QuestionTestSupport.newQuestion("Is this a good year to marry?");
        OrderPaymentPage p = page(order);
        assertEquals("Rs 280.0", text(p, R.id.total_amount));
        assertEquals("Rs 50.40", text(p, R.id.gst_tv));
        // 280.0 plus the 50.40 GST gives 330.40, the same total the server is later expected to
        // store.
        assertEquals("Rs 330.40", text(p, R.id.total_payable_amount));

        // Sets the payment id that Checkout hands back in this run; the after-hook clears it
        // again.
        Checkout.testPaymentId = "pay_test_1";
        p.findViewById(R.id.razor).performClick();
        p.findViewById(R.id.proceed_pay_btn).performClick();
        // The wait uses peek so it does not consume the intent; getNextStartedActivity takes it on
        // the next line.
        TestBackend.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent details = shadowOf(p).getNextStartedActivity();
        assertEquals(QuestionHistoryDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(order, details.getLongExtra("question_id", -1));
        assertEquals("con", details.getStringExtra("iden"));

        QuestionHistoryDetails shown = Robolectric.buildActivity(QuestionHistoryDetails.class, details).setup().get();
        // The wait needs both the dialog and its text view, so an earlier dialog without that view
        // does not end it.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text) != null);
        assertEquals(shown.getString(R.string.instruction_query_book),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        assertEquals("Status: Pending", text(shown, R.id.order_status));
        JSONObject d = QuestionTestSupport.get(AppConstants.QUESTION_DETAILS_URL + "?qid=" + order).getJSONObject("data");
        // Checks the stored record, not only the screen; the 0.001 delta absorbs floating-point
        // error in 50.4 and 330.4.
        assertEquals(50.4, d.getJSONObject("questionPayment").getDouble("gst"), 0.001);
        assertEquals(330.4, d.getJSONObject("questionPayment").getDouble("amount"), 0.001);
    }

    @Test
    public void unpaidPaytmLeavesTheOrderUnpaid() throws Exception {
        TestBackend.login(RuntimeEnvironment.getApplication());
        QuestionTestSupport.india();
        long order = QuestionTestSupport.newQuestion("Should I buy a house?");
        OrderPaymentPage p = page(order);
        assertEquals(true, ((RadioButton) p.findViewById(R.id.paytm_option)).isChecked());
        p.findViewById(R.id.proceed_pay_btn).performClick();
        // A failed payment is shown only as a "Fail" toast; the test then checks that no screen
        // was started and the status is still "created".
        TestBackend.waitFor(() -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(p).getNextStartedActivity());
        assertEquals("created", status(order));
    }

    @Test
    public void referralCodeShowsItsCashbackOnce() throws Exception {
        TestBackend.login(RuntimeEnvironment.getApplication(), "referral.q9@example.com");
        QuestionTestSupport.prefs().edit().putString("user_time_zone", "Europe/Berlin").commit();
        OrderPaymentPage p = page(QuestionTestSupport.newQuestion("How is my health this year?"));
        // Under the Berlin zone the GST row is hidden and the payable total is in dollars.
        assertEquals(View.GONE, p.findViewById(R.id.gst_rl).getVisibility());
        assertEquals("$4.34", text(p, R.id.total_payable_amount));
        // The referral row becomes visible only after the page has loaded it, so codes cannot be
        // entered before then.
        TestBackend.waitFor(() -> p.findViewById(R.id.referral_ll).getVisibility() == View.VISIBLE);

        apply(p, "NOPE");
        assertEquals("Invalid referral code", text(p, R.id.referral_text));
        apply(p, "asha50");
        assertEquals("You will get $ 0.78 cashback in wallet after the order is booked", text(p, R.id.referral_text));
        // The same code in different case counts as the code already applied, so the match ignores
        // case and the code is accepted only once.
        apply(p, "ASHA50");
        assertEquals("Referral already applied", text(p, R.id.referral_text));
    }

    /**
     * Clears the result text before opening the dialog so the wait can spot the new message by its
     * length; with the old text left in place the wait would end at once.
     */
    static void apply(OrderPaymentPage p, String code) {
        TextView result = p.findViewById(R.id.referral_text);
        result.setText("");
        p.findViewById(R.id.referral_ll).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.consult_code_et)).setText(code);
        d.findViewById(R.id.submit_btn).performClick();
        TestBackend.waitFor(() -> result.getText().length() > 0);
    }
}
