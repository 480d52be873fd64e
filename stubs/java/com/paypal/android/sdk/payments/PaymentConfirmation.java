// Stand-in for the PayPal Android SDK 2.x (com.paypal.sdk:paypal-android-sdk), which can't be had here.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public final class PaymentConfirmation implements Parcelable {
    private final String paymentId;

    PaymentConfirmation(String paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * Only the payment id is kept. The real confirmation also carries the payment and its
     * environment, and offers toJSONObject.
     */
    public ProofOfPayment getProofOfPayment() {
        return new ProofOfPayment(paymentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentId);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
