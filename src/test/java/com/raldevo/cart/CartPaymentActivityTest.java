/*
 * Robolectric tests of the cart payment screen: how it prices an order, which currency it shows,
 * and how a Razorpay checkout settles the order. The outcome of checkout is set through
 * Checkout.testPaymentId: a payment id means paid, and null means unpaid. open() builds the screen
 * with one add-on and waits for a log line the screen writes once the payment gateways are known.
 * Before each test the user signs in with the Asia/Kolkata time zone, so India pricing is the
 * default; after each test the payment id is cleared.
 */
package com.raldevo.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.stubserver.BackendServer;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CartPaymentActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void signIn() {
        Context c = RuntimeEnvironment.getApplication();
        TestBackend.login(c);
        c.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putString("user_time_zone", "Asia/Kolkata").commit();
    }

    @After
    public void unpaid() {
        // Cleared after each test, so a test that sets no id gets an unpaid checkout.
        Checkout.testPaymentId = null;
    }

    /** Opens the payment page for a cart order and waits until the gateways are known. */
    static CartPaymentActivity open(long orderId, double product, double addon) {
        ArrayList<AddonItem> addons = new ArrayList<>();
        // The add-on is built from JSON holding only a price; every other field keeps its default.
        addons.add(new Gson().fromJson("{\"price\":" + addon + "}", AddonItem.class));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CartPaymentActivity.class)
                .putExtra("total_product_amount", product).putExtra("name", "Yellow Sapphire")
                .putExtra("orderId", orderId).putExtra("addons", addons);
        // Clears earlier logs so the wait below matches only a line written by this activity.
        ShadowLog.clear();
        CartPaymentActivity a = Robolectric.buildActivity(CartPaymentActivity.class, i).setup().get();
        TestBackend.waitFor(() -> !ShadowLog.getLogsForTag("razorPayIdCodeyeti").isEmpty());
        return a;
    }

    static String text(CartPaymentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** India adds 18% GST on product + add-ons; a paid Razorpay checkout settles the order → CartOrderDetailsActivity. */
    @Test
    public void paysTheOrderWithGst() {
        CartPaymentActivity a = open(5001, 4500, 200);
        // GST is 18% of product plus add-on: (4500 + 200) × 0.18 = 846.
        assertEquals("Rs 846.00", text(a, R.id.gst_tv));
        // Payable is 4700 + 846 = 5546.
        assertEquals("Rs 5546.00", text(a, R.id.payable_tv));
        // Set before the click, so the checkout returns this payment id.
        Checkout.testPaymentId = "pay_test_5001";
        a.findViewById(R.id.proceed_pay_btn).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CartOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5001, next.getLongExtra("order_id", -1));
        assertEquals("PAID", BackendServer.state().order(5001).status);
        // The backend records the full payable total, 5546, as the paid amount.
        assertEquals(5546, BackendServer.state().order(5001).data.get("paidAmount").getAsLong());
    }

    /** The stand-in answers unpaid: nothing is sent and the order stays pending. */
    @Test
    public void unpaidCheckoutLeavesOrderPending() {
        CartPaymentActivity a = open(5002, 600, 200);
        // testPaymentId is still null from unpaid(), so the checkout answers unpaid.
        a.findViewById(R.id.proceed_pay_btn).performClick();
        TestBackend.waitFor(() -> true);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("PENDING", BackendServer.state().order(5002).status);
    }

    /** A total that is not the order's is refused with the stand-in's reason. */
    @Test
    public void wrongTotalIsRefused() {
        // Same order as the unpaid test but with product 500 instead of 600, so the total sent
        // differs from the order's.
        CartPaymentActivity a = open(5002, 500, 200);
        Checkout.testPaymentId = "pay_test_5002";
        a.findViewById(R.id.proceed_pay_btn).performClick();
        TestBackend.waitFor(() -> "amount does not match the order".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PENDING", BackendServer.state().order(5002).status);
    }

    /** Outside India: no GST, dollar amounts at the stored rate, PayPal on offer. */
    @Test
    public void foreignUserSeesDollarsWithoutGst() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit()
                .putString("user_time_zone", "Europe/Berlin").putFloat("use_rate", 0.0125f).commit();
        CartPaymentActivity a = open(5002, 600, 200);
        assertEquals(View.GONE, a.findViewById(R.id.gst_rl).getVisibility());
        assertEquals("$10.0", text(a, R.id.payable_tv));
        RecyclerView addons = a.findViewById(R.id.addons_list);
        // The add-on list needs measuring and layout before its first row view exists.
        addons.measure(1080, 1920);
        addons.layout(0, 0, 1080, 1920);
        assertEquals("$2.5", ((TextView) addons.getChildAt(0).findViewById(R.id.addon_price_tv)).getText().toString());
        // The radio group for choosing a gateway is shown to foreign users.
        assertEquals(View.VISIBLE, a.findViewById(R.id.radioGroup).getVisibility());
    }
}
