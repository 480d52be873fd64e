// Stand-in for Razorpay's Android checkout SDK (com.razorpay:checkout), which can't be had here.
// No payment is ever taken: open() answers the activity's PaymentResultListener with
// PAYMENT_CANCELED, unless a test has set testPaymentId.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;
    /** Set only by tests: the payment id that the next checkouts answer as paid. Null = unpaid. */
    public static String testPaymentId;

    public static void preload(Context context) {
    }

    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultListener)) return;
        PaymentResultListener listener = (PaymentResultListener) activity;
        String paid = testPaymentId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid != null) listener.onPaymentSuccess(paid);
            else listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled by user");
        });
    }
}
