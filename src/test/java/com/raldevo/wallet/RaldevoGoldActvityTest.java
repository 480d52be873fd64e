/*
 * Drives the Gold membership screen through three cases: a wallet short of the offer price, the
 * same shortfall for a user outside India, and a wallet that covers the price. Each test registers
 * a new user in a chosen time zone and opens the screen through open(), which waits for the offer
 * price to be filled in. It then taps the get-now button, whose dialog either starts a recharge
 * for the shortfall or pays from the wallet. Activation is judged by the crown icon turning
 * visible and by the balance the backend reports afterwards.
 */
package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.CashBackActivity;
import com.raldevo.activities.NewRechargePaymnetPage;
import com.raldevo.activities.RaldevoGoldActvity;
import com.razorpay.Checkout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RaldevoGoldActvityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static RaldevoGoldActvity open() {
        RaldevoGoldActvity a = Robolectric.buildActivity(RaldevoGoldActvity.class).setup().get();
        // headingGold3 holds the offer price, so text that is not empty means the offer has
        // loaded.
        TestBackend.waitFor(() -> ((TextView) a.findViewById(R.id.headingGold3)).getText().length() > 0);
        return a;
    }

    /** Offer shown; with too little in the wallet, get-now recharges the shortfall, and the paid recharge activates Gold. */
    @Test
    public void shortWalletRechargesThenActivates() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Calcutta");
        WalletTestSupport.recharge(prefs, 100);
        RaldevoGoldActvity a = open();
        assertEquals("Rs 999", ((TextView) a.findViewById(R.id.headingGold2)).getText().toString());
        assertEquals("Rs 499/-", ((TextView) a.findViewById(R.id.headingGold3)).getText().toString());
        a.findViewById(R.id.textGold).performClick();
        // The dialog is read through Robolectric's latest-dialog record, so the wait checks that
        // one exists and is showing before its submit button is tapped.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NewRechargePaymnetPage.class.getName(), recharge.intent.getComponent().getClassName());
        // With 100 in the wallet and an offer of 499, the shortfall is 499 - 100 = 399, which is
        // sent as the amount extra under request code 2.
        assertEquals(2, recharge.requestCode);
        assertEquals(399.0, recharge.intent.getDoubleExtra("amount", 0), 0);
        // Checkout.testPaymentId is static, so it is set only around this one payment and cleared
        // right after, which leaves later payments unpaid.
        Checkout.testPaymentId = "pay_gold_1";
        NewRechargePaymnetPage page = NewRechargePaymnetPageTest.pay(recharge.intent);
        TestBackend.waitFor(page::isFinishing);
        Checkout.testPaymentId = null;
        // Hands the payment page's own result code back to the Gold screen as the answer to
        // request 2, which is what the crown check below waits on.
        shadowOf(a).receiveResult(recharge.intent, shadowOf(page).getResultCode(), null);
        TestBackend.waitFor(() -> a.findViewById(R.id.croun_icon).getVisibility() == View.VISIBLE);
        // The 399 recharge brings the wallet to 499, and activation takes all of it, leaving 0.
        assertEquals(0, WalletTestSupport.balance(prefs), 0);
    }

    /** Abroad, the recharge prompt names the offer in dollars ("$" is no group reference in the text). */
    @Test
    public void shortWalletAbroadSeesThePromptInDollars() throws Exception {
        // A new user has an empty wallet, so the whole offer price is short and the prompt shows
        // the recharge amount.
        WalletTestSupport.newUser("Europe/London");
        RaldevoGoldActvity a = open();
        a.findViewById(R.id.textGold).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You need a minimum balance of $ 7.74 to activate Zenara Gold. Recharge now?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_heading)).getText().toString());
    }

    /** With enough in the wallet, activation debits it and the screen turns active; claim → cashback list. */
    @Test
    public void activatesFromWalletThenClaims() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Kolkata");
        WalletTestSupport.recharge(prefs, 500);
        RaldevoGoldActvity a = open();
        a.findViewById(R.id.textGold).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit_btn).performClick();
        TestBackend.waitFor(() -> a.findViewById(R.id.croun_icon).getVisibility() == View.VISIBLE);
        // Once Gold is active, the get-now button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.textGold).getVisibility());
        // 500 in the wallet minus the 499 offer leaves 1.
        assertEquals(1, WalletTestSupport.balance(prefs), 0);

        a.findViewById(R.id.claim_cashback).performClick();
        assertEquals(CashBackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
