package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.NewRechargePaymnetPage;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The recharge page that the low-balance sheet and Gold wait for: paid → RESULT_OK to the caller. */
@RunWith(RobolectricTestRunner.class)
public class NewRechargePaymnetPageTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void unpaid() {
        Checkout.testPaymentId = null;
    }

    /** Opens the page with the caller's intent and pays by Razorpay (paid only if a test set it so). */
    static NewRechargePaymnetPage pay(Intent intent) {
        NewRechargePaymnetPage page = Robolectric.buildActivity(NewRechargePaymnetPage.class, intent).setup().get();
        TestBackend.waitFor(() -> ((RadioButton) page.findViewById(R.id.razor)).isChecked()
                || ((RadioButton) page.findViewById(R.id.paytm_option)).isChecked());
        page.findViewById(R.id.razor).performClick();
        page.findViewById(R.id.proceed_pay_btn).performClick();
        return page;
    }

    /** The amount the sheet picked ("200 +10%") is paid, its extra shown and credited with it, and the list gets RESULT_OK (no wallet screen). */
    @Test
    public void paidRechargeReturnsOk() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Kolkata");
        Checkout.testPaymentId = "pay_sheet_1";
        NewRechargePaymnetPage page = pay(new Intent(RuntimeEnvironment.getApplication(), NewRechargePaymnetPage.class)
                .putExtra("amount", 200.0).putExtra("isDiscountAvail", true).putExtra("discountPer", 10).putExtra("chatlist", "chatlist"));
        assertEquals("You will get \u20B9 20 extra in wallet after recharge", ((TextView) page.findViewById(R.id.recharge_extra)).getText().toString());
        TestBackend.waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertEquals(220, WalletTestSupport.balance(prefs), 0);
    }

    /** Unpaid (the gateway stand-ins' answer): the page stays and the wallet is unchanged. */
    @Test
    public void unpaidRechargeStays() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Kolkata");
        NewRechargePaymnetPage page = pay(new Intent(RuntimeEnvironment.getApplication(), NewRechargePaymnetPage.class).putExtra("amount", 200.0));
        TestBackend.waitFor(() -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertEquals(0, WalletTestSupport.balance(prefs), 0);
    }
}
