// Stand-in for Paytm's payment gateway SDK (pgsdk), which can't be had here.
// No payment is ever taken: a transaction ends in onTransactionCancel, unless a test has set
// testPaid, when it answers TXN_SUCCESS for the order.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    /** Set only by tests: answer transactions as paid. False = unpaid. */
    public static boolean testPaid;
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback) {
        Bundle response = new Bundle();
        if (order != null) response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        boolean paid = testPaid;
        response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) callback.onTransactionResponse(response);
            else callback.onTransactionCancel("Transaction cancelled", response);
        });
    }
}
