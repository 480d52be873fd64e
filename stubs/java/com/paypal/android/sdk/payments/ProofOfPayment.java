// Stand-in for the PayPal Android SDK 2.x (com.paypal.sdk:paypal-android-sdk), which can't be had here.
package com.paypal.android.sdk.payments;

public final class ProofOfPayment {
    private final String paymentId;

    ProofOfPayment(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
