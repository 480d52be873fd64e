/*
 * Runs each billing call synchronously on the caller's thread against the static
 * IInAppBillingService methods, then posts the result to the listener on the main looper.
 * startSetup must succeed first. flagStartAsync checks setupDone and marks one operation as
 * running, and finish clears that mark inside the posted runnable just before the listener runs.
 * So a listener may start the next operation, while a second call made before the answer arrives
 * throws IabAsyncInProgressException. The flags are plain fields, written both by the caller and
 * by the main-thread runnables.
 */
package com.raldevo.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.Map;

/**
 * In-app billing v3 helper over the Play billing service: set-up, inventory, purchase flow and
 * consumption, each answered on the main thread through its listener. One async operation at a time.
 */
public class IabHelper {
    /**
     * Response code meaning success; IabResult.isSuccess compares against it.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = IInAppBillingService.BILLING_RESPONSE_RESULT_OK;
    /**
     * Codes made by the helper itself sit below this base, apart from the service's own response
     * codes; IABHELPER_USER_CANCELLED is one of them.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    /**
     * Item type sent with every service call in this class.
     */
    static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    /**
     * Bound to the main looper, so every listener runs on the UI thread whichever thread started
     * the operation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog, setupDone, asyncInProgress;
    /**
     * Name of the running operation, used only in the in-progress error message; it is "" while
     * idle.
     */
    private String asyncOperation = "";

    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context so that an Activity passed in is not held beyond its own
        // life.
        this.context = context.getApplicationContext();
    }

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an async operation is started while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final SetupFinishedListener listener) {
        // Setup runs once per helper. A second call after success throws, but after a failure
        // setupDone stays false and setup may be retried.
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        // 3 is the billing API version checked; any response other than OK leaves the helper
        // unable to start operations.
        int response = IInAppBillingService.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
        setupDone = response == BILLING_RESPONSE_RESULT_OK;
        final IabResult result = new IabResult(response, setupDone ? "Setup successful." : "Error checking for billing v3 support.");
        // Posted rather than called directly, so the listener runs only after startSetup has
        // returned.
        handler.post(() -> listener.onIabSetupFinished(result));
    }

    public void queryInventoryAsync(final InventoryListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        // Each entry maps a sku to an array read as token at index 0 and developer payload at
        // index 1, matching the Purchase constructor's order; an empty map gives an empty
        // Inventory.
        for (Map.Entry<String, String[]> p : IInAppBillingService.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP).entrySet())
            inventory.purchases.put(p.getKey(), new Purchase(p.getKey(), p.getValue()[0], p.getValue()[1]));
        finish(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final PurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        int response = IInAppBillingService.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        // A user cancel is remapped to IABHELPER_USER_CANCELLED so callers can tell it apart from
        // other failures; every other code passes through unchanged.
        final IabResult result = response == IInAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED
                ? new IabResult(IABHELPER_USER_CANCELLED, "User canceled.")
                : new IabResult(response, "Unable to buy item");
        // No Purchase is built here, so the listener receives null for it.
        finish(() -> listener.onIabPurchaseFinished(result, null));
    }

    /** A purchase flow answers through its listener, never through an activity result here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        int response = IInAppBillingService.consumePurchase(3, context.getPackageName(), purchase.getToken());
        // The code is the service response itself, so isSuccess matches the consume outcome; the
        // message names the sku either way.
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        finish(() -> listener.onConsumeFinished(purchase, result));
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // A helper that is not set up raises an unchecked exception, while a busy helper raises a
        // checked exception the caller must handle.
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        if (asyncInProgress) throw new IabAsyncInProgressException("Can't start async operation (" + operation
                + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        // Set before the work runs and cleared only by finish, so any start in between is
        // rejected.
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /** Ends the async operation, then answers its listener on the main thread. */
    private void finish(Runnable answer) {
        handler.post(() -> {
            // Cleared before answer.run, so the listener can start another operation, such as
            // consuming an item found by the inventory query.
            asyncInProgress = false;
            asyncOperation = "";
            answer.run();
        });
    }

    private void logDebug(String msg) {
        // Logs only after enableDebugLogging(true).
        if (debugLog) Log.d("IabHelper", msg);
    }
}
