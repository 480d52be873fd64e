/*
 * Payment screen for a learn-astrology booking. It takes an amount and an intake id from the
 * launching intent, shows the total, and lets the user pay through Razorpay, PayPal or Google Play
 * in-app billing. Users whose stored time zone is Asia/Calcutta or Asia/Kolkata see rupee amounts
 * with optional 18% GST and always go to Razorpay; everyone else sees dollar amounts scaled by a
 * stored rate and picks a gateway from a radio group. Each gateway's success path ends in
 * submitTransaction, which posts the booking and transaction details to the payment URL with
 * Volley and returns to MainActivity when the server reports success. The shared fields amount and
 * paymentGatewayId carry state between steps: setupViews fixes amount, and proceedToPay sets
 * paymentGatewayId before submitTransaction reads it.
 */
package com.raldevo.learnAstrology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.activities.MainActivity;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.billing.IabBroadcastReceiver;
import com.raldevo.billing.IabHelper;
import com.raldevo.billing.IabResult;
import com.raldevo.billing.Inventory;
import com.raldevo.billing.Purchase;
import com.raldevo.controller.AppController;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, billing broadcast listener and Razorpay result listener,
 * so callbacks from all three sources arrive on this one instance.
 */
public class LeranAstrologyPaymentPage extends AppCompatActivity implements View.OnClickListener, IabBroadcastReceiver.BroadcastListener, PaymentResultListener {
    private static final String payPalClientId = AppConstants.payPalClientId;
    /**
     * Static production configuration, shared by the PayPalService start in setupViews and by
     * every PaymentActivity launch in proceedToPay.
     */
    private static PayPalConfiguration payPalConfig = new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION).clientId(payPalClientId);
    TextView totalAmountText, proceedPayButton, toolbarTitle, totalPayableText, gstText;
    RadioGroup paymentRadioGroup;
    RadioButton razorpayRadio, paypalRadio, inAppRadio;
    /**
     * Gateway code sent to the server: proceedToPay sets 2 for Razorpay, 4 for PayPal and 3 for
     * in-app before any payment starts.
     */
    long paymentGatewayId = 2;
    IabHelper billingHelper;
    IabBroadcastReceiver broadcastReceiver;
    /**
     * Child index of the checked radio button. It stays 0, meaning Razorpay, until the user
     * changes the selection, and proceedToPay reads it only outside the India time zones.
     */
    int selectedPaymentMethod = 0;
    private Toolbar toolbar;
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private long userId;
    private boolean hasGst = false;
    /**
     * baseAmount keeps the intent amount for the first label. amount becomes the payable total
     * after GST and is the figure used by Razorpay, PayPal and the server request.
     */
    double baseAmount = 0.0, amount;
    TextView gstLine;
    RelativeLayout gstLayout;
    SharedPreferences prefs;
    long learnIntakeId = -1;
    /**
     * Marked-up amount used only for the in-app radio label; the in-app charge itself comes from
     * the product price in Play.
     */
    double inAppAmount = 0.0;
    double gstAmount = 0.0;
    String timeZone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_astrology_paymenpage);
        // Warms up Razorpay Checkout so openRazorpayCheckout opens faster later.
        Checkout.preload(getApplicationContext());
        AppController application = (AppController) getApplication();
        analyticsTracker = AppController.getDefaultTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        // These preferences supply the GST flag, time zone, user id, email, phone and use_rate. An
        // empty stored time zone fails both India checks, so the dollar path is taken.
        prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);

        hasGst = prefs.getBoolean("has_gst", false);
        timeZone = prefs.getString("user_time_zone", "");
        userId = prefs.getLong("id", -1);
        Log.e("userId", "" + userId);
        // setupViews reads hasGst and timeZone, so the preference reads above must come first.
        setupViews();

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


        billingHelper = new IabHelper(this, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(false);


        Log.d("PaymentDetailsPage", "Starting setup.");
        // Setup runs asynchronously. On success it registers the purchase-update receiver and
        // queries inventory, so a "recharge1" purchase left unconsumed earlier gets consumed and
        // submitted.
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d("PaymentDetailsPage", "Setup finished.");

                if (!result.isSuccess()) {
                    reportError("Problem setting up in-app billing: " + result);
                    return;
                }
                if (billingHelper == null) return;
                broadcastReceiver = new IabBroadcastReceiver(LeranAstrologyPaymentPage.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Broadcasts matching this filter reach onBroadcastReceived, which queries the
                // inventory again.
                registerReceiver(broadcastReceiver, broadcastFilter);
                Log.d("PaymentDetailsPage", "Setup successful. Querying inventory.");
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    reportError("Error querying inventory. Another async operation in progress.");
                }
            }
        });

    }

    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        gstLine = (TextView) findViewById(R.id.gst_line);
        toolbarTitle.setText("Payment Information");
        totalAmountText = (TextView) findViewById(R.id.total_amount);
        proceedPayButton = (TextView) findViewById(R.id.proceed_pay_btn);
        proceedPayButton.setOnClickListener(this);
        paymentRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        razorpayRadio = (RadioButton) findViewById(R.id.razor);
        paypalRadio = (RadioButton) findViewById(R.id.paypal);
        inAppRadio = (RadioButton) findViewById(R.id.inapp);

        totalPayableText = (TextView) findViewById(R.id.total_payable_amount);
        gstText = (TextView) findViewById(R.id.gst);
        gstLayout = (RelativeLayout) findViewById(R.id.gst_rl);

        // baseAmount and amount start from the same extra, which defaults to 0 when the extra is
        // absent.
        baseAmount = (double) getIntent().getDoubleExtra("amount",0);
        amount = (double) getIntent().getDoubleExtra("amount",0);
        // A missing extra yields 0 here, not the field's initial -1.
        learnIntakeId = getIntent().getLongExtra("learnIntakeId",0);

        // The same India time-zone test is repeated in proceedToPay, so the labels shown here and
        // the gateway chosen there agree.
        if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
            if (hasGst) {
                gstLayout.setVisibility(View.VISIBLE);
                gstLine.setVisibility(View.VISIBLE);
                // GST is 18% of the intent amount. For example, 1000 gives gstAmount 180, and
                // amount becomes 1180.
                gstAmount = (18 * amount) / 100;
                amount += gstAmount;

            } else {
                gstLayout.setVisibility(View.GONE);
                gstLine.setVisibility(View.GONE);
            }

            // Math.round(x * 100) / 100D shows two decimals at most: 1234.567 becomes
            // round(123456.7) = 123457, which displays as 1234.57.
            totalAmountText.setText("Rs " + Math.round(baseAmount * 100) / 100D);
            gstText.setText("Rs " + Math.round(gstAmount * 100) / 100D);
            totalPayableText.setText("Rs " + Math.round(amount * 100) / 100D);


            // The radio group is hidden here because proceedToPay ignores the selection in this
            // branch.
            paymentRadioGroup.setVisibility(View.GONE);

        } else {
            inAppRadio.setVisibility(View.GONE);
            gstLayout.setVisibility(View.GONE);
            gstLine.setVisibility(View.GONE);
            // Labels show the rupee amounts times use_rate (default 0.015512). For example,
            // baseAmount 1000 gives 15.512, round(1551.2) = 1551, and the label reads $15.51.
            String useRate = Math.round(prefs.getFloat("use_rate", 0.015512f) * baseAmount * 100) / 100D + "";
            totalAmountText.setText("$" + useRate);
            useRate = Math.round(prefs.getFloat("use_rate", 0.015512f) * amount * 100) / 100D + "";
            totalPayableText.setText("$" + useRate);
            paypalRadio.setText("Pay via Paypal Account - $" + useRate);
            razorpayRadio.setText("Pay via Razorpay - $" + useRate);
            // Google in-app price carries a 40% markup
            inAppAmount = amount + ((amount * 40) / 100);
            // For example, amount 1000 gives inAppAmount 1400, and 1400 × 0.015512 = 21.7168, so
            // the label reads $21.72.
            useRate = Math.round(prefs.getFloat("use_rate", 0.015512f) * inAppAmount * 100) / 100D + "";
            inAppRadio.setText("Pay via Google in-app - $" + useRate);

            paymentRadioGroup.setVisibility(View.VISIBLE);
            paymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int checkedRadioButtonId = paymentRadioGroup.getCheckedRadioButtonId();
                    View radioButton = paymentRadioGroup.findViewById(checkedRadioButtonId);
                    // index of the checked radio button
                    selectedPaymentMethod = group.indexOfChild(radioButton);
                }
            });
            // The PayPal service is started only in this branch, the only one where PayPal can be
            // chosen.
            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
            startService(intent);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed_pay_btn)
            proceedToPay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 is the request code passed to launchPurchaseFlow. The helper parses the Play
        // result and, when it handles it, calls purchaseListener.
        if (requestCode == 10001) {

            if (billingHelper == null) return;

            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("PaymentDetailsPage", "onActivityResult handled by IABUtil.");
            }
        }

        // 1 is the request code of the PayPal PaymentActivity launched in proceedToPay.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                PaymentConfirmation paymentConfirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (paymentConfirmation != null) {
                    // The PayPal confirmation contents are not sent to the server. The transaction
                    // id is a timestamp with the same prefix used for in-app purchases.
                    submitTransaction("TrnInapp" + System.currentTimeMillis());
                }
            } else {
                // Any result other than RESULT_OK, cancellation included, shows this toast and
                // submits nothing.
                Toast.makeText(this, "Fail", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onResume() {
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_learn astrology payment scren");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("PaymentDetailsPage", "Query inventory finished.");
            if (billingHelper == null) return;
            if (result.isFailure()) {
                reportError("Failed to query inventory: " + result);
                return;
            }
            Log.d("PaymentDetailsPage", "Query inventory was successful.");

            // "recharge1" is the consumable product id that proceedToPay also buys.
            Purchase gasPurchase = inventory.getPurchase("recharge1");

            // Only purchases whose developer payload contains the marker passed to
            // launchPurchaseFlow are consumed here. Consuming lets the product be bought again and
            // leads to submission in consumeListener.
            if (gasPurchase != null && hasPurchaseToken(gasPurchase)) {
                Log.d("PaymentDetailsPage", "We have gas. Consuming it.");
                try {
                    billingHelper.consumeAsync(inventory.getPurchase("recharge1"), consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    reportError("Error consuming gas. Another async operation in progress.");
                }
                return;
            }
            Log.d("PaymentDetailsPage", "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("PaymentDetailsPage", "Purchase finished: " + result + ", purchase: " + purchase);

            if (billingHelper == null) return;
            // A failed or cancelled purchase returns silently, with no dialog or toast.
            if (result.isFailure()) {
                return;
            }
            try {
                // The purchase is consumed before anything is submitted; the server call happens
                // only once consumeListener sees a successful consumption.
                billingHelper.consumeAsync(purchase, consumeListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                return;
            }
            Log.d("PaymentDetailsPage", "Purchase successful.");
        }
    };


    // Called when consumption is complete
    IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("PaymentDetailsPage", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (billingHelper == null) return;
            // If consumption fails, nothing is submitted and nothing is shown to the user.
            if (result.isSuccess()) {
                Log.d("PaymentDetailsPage", "Consumption successful. Provisioning.");
                submitTransaction("TrnInapp" + System.currentTimeMillis());
            }
        }
    };


    /**
     * Logs the message and shows it in a dialog. Setup and inventory errors use this path;
     * purchase errors do not.
     */
    void reportError(final String message) {
        Log.e("PaymentDetailsPage", "**** TrivialDrive Error: " + message);
        showAlert("Error: " + message);
    }

    void showAlert(final String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("PaymentDetailsPage", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Matches the marker by substring, so any payload that contains it passes.
     */
    private boolean hasPurchaseToken(Purchase p) {

        boolean hasToken = p.getDeveloperPayload().contains("mypurchasetoken");
        if (hasToken) {
            return true;
        }
        return false;
    }

    @Override
    public void onBroadcastReceived() {
        Log.d("PaymentDetailsPage", "Received broadcast notification. Querying inventory.");
        try {
            // Runs whenever Play broadcasts a purchase update, so purchases made outside this
            // screen also get consumed and submitted.
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            reportError("Error querying inventory. Another async operation in progress.");
        }
    }

    public void openRazorpayCheckout() {
        final Activity activity = this;
        final Checkout co = new Checkout();

        try {
            JSONObject options = new JSONObject();
            options.put("name", prefs.getString("email", ""));
            options.put("description", "Order booked");
            options.put("currency", "INR");


            // Razorpay takes the amount in the smallest currency unit, so the rupee total is
            // rounded to a whole number and then multiplied by 100. For example, 1180.4 becomes
            // 1180 and then 118000.
            options.put("amount", (int) Math.round(amount) * 100);

            JSONObject preFill = new JSONObject();
            preFill.put("email", prefs.getString("email", ""));
            preFill.put("contact", prefs.getString("intake_user_phone", ""));

            options.put("prefill", preFill);

            // The outcome comes back through onPaymentSuccess or onPaymentError on this activity.
            co.open(activity, options);
        } catch (Exception e) {
            // An exception from building the options or opening Checkout shows as a toast, and no
            // payment starts.
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {

            Toast.makeText(this, "Payment Successful", Toast.LENGTH_SHORT).show();
            // The Razorpay payment id serves as the transaction id sent to the server.
            submitTransaction(razorpayPaymentID);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPaymentError(int i, String s) {

    }

    public void proceedToPay() {
        if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
            // India users always get Razorpay, whatever selectedPaymentMethod holds.
            paymentGatewayId = 2;
            openRazorpayCheckout();
        } else {
            if (selectedPaymentMethod == 0) {
                paymentGatewayId = 2;
                openRazorpayCheckout();
            } else if (selectedPaymentMethod == 1) {
                paymentGatewayId = 4;
                // Uses the same formula as the payable label, so the dollar figure charged matches
                // the one displayed. The rounded string is what the BigDecimal is built from.
                String getPrice = Math.round(prefs.getFloat("use_rate", 0.015512f) * amount * 100) / 100D + "";
                PayPalPayment payment = new PayPalPayment(new BigDecimal(getPrice), "USD", "Simplified Coding Fee",
                        PayPalPayment.PAYMENT_INTENT_SALE);
                Intent intent = new Intent(this, com.paypal.android.sdk.payments.PaymentActivity.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
                intent.putExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT, payment);
                startActivityForResult(intent, 1);
            } else {

                try {
                    paymentGatewayId = 3;
                    // The request code must match the 10001 check in onActivityResult, and the
                    // payload must contain the marker that hasPurchaseToken looks for.
                    billingHelper.launchPurchaseFlow(this, "recharge1", 10001, purchaseListener, "mypurchasetoken");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

    }

    public void submitTransaction(String transcationId) {
        // The loader shown here is hidden in both the response and error listeners.
        LoaderUtil.showLoading(LeranAstrologyPaymentPage.this, "Loading");
        String confirmPurchaseUrl = null;
        try {
            // Every parameter is URL-encoded into the query string of a POST. The amount is
            // rounded to a whole number (1180.4 is sent as 1180) and is the same rupee figure
            // whichever gateway paid.
            confirmPurchaseUrl = AppConstants.paymentUrl
                    + "?userId=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&amount=" + URLEncoder.encode((int) Math.round(amount) + "", "UTF-8")
                    + "&learningIntakeFormId=" + URLEncoder.encode(learnIntakeId + "", "UTF-8")
                    + "&timezone=" + URLEncoder.encode(timeZone + "", "UTF-8")
                    + "&userType=" + URLEncoder.encode("RALDEVO", "UTF-8")
                    + "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8")
                    + "&transactionId=" + URLEncoder.encode(transcationId + "", "UTF-8")
                    + "&paymentGatewayId=" + URLEncoder.encode(paymentGatewayId + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        AppUtils.printLog("conform url", confirmPurchaseUrl);
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST,
                confirmPurchaseUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The status check ignores case.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                AppUtils.showToast(LeranAstrologyPaymentPage.this, "success");
                                Intent myIntent = new Intent(LeranAstrologyPaymentPage.this, MainActivity.class);
                                // CLEAR_TASK with NEW_TASK empties the back stack, so MainActivity
                                // becomes the root and Back cannot return to this payment screen.
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                LeranAstrologyPaymentPage.this.startActivity(myIntent);
                                LeranAstrologyPaymentPage.this.finish();

                            } else {
                                AppUtils.showToast(LeranAstrologyPaymentPage.this, "Fail");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoaderUtil.hideLoading();
                        AppUtils.handleVolleyError(getApplicationContext(), error);

                    }
                });

        int socketTimeout = 60000;
        // 60-second socket timeout with one retry and Volley's default backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
