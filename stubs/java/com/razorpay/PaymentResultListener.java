// Stand-in for Razorpay's Android checkout SDK (com.razorpay:checkout), which can't be had here.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
