// Stand-in for the PayPal Android SDK 2.x (com.paypal.sdk:paypal-android-sdk), which can't be had here.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {
    public static final String PAYMENT_INTENT_SALE = "sale";
    private final BigDecimal amount;
    private final String currency, description, intent;
    private String invoiceNumber;

    public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.intent = intent;
    }

    public PayPalPayment invoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The amount crosses the parcel as plain decimal text, so 12.50 stays "12.50" with its
        // scale kept. The real payment also carries items and other options that this stub lacks.
        dest.writeString(amount.toPlainString());
        dest.writeString(currency);
        dest.writeString(description);
        dest.writeString(intent);
        dest.writeString(invoiceNumber);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            PayPalPayment p = new PayPalPayment(new BigDecimal(in.readString()), in.readString(), in.readString(), in.readString());
            return p.invoiceNumber(in.readString());
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
