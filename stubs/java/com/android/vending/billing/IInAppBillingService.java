// Stand-in for the Google Play in-app billing service v3 (com.android.vending.billing.IInAppBillingService,
// bound by com.raldevo.billing.IabHelper), which can't be had here. Billing is supported, but nothing is
// ever bought: a purchase flow answers "user cancelled", and the inventory holds only what a test has put
// in testOwned.
package com.android.vending.billing;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IInAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /** Set only by tests: owned purchases, sku -> {purchase token, developer payload}. Empty = nothing paid. */
    public static final Map<String, String[]> testOwned = new LinkedHashMap<>();

    private IInAppBillingService() {
    }

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** The owned purchases of the package: sku -> {token, developer payload}. */
    public static synchronized Map<String, String[]> getPurchases(int apiVersion, String packageName, String type) {
        return new LinkedHashMap<>(testOwned);
    }

    /** The buy flow's answer: the user never pays here. */
    public static int getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return BILLING_RESPONSE_RESULT_USER_CANCELED;
    }

    public static synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        testOwned.values().removeIf(p -> p[0].equals(purchaseToken));
        return BILLING_RESPONSE_RESULT_OK;
    }
}
