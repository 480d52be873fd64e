/*
 * Runs the checkout screen for a question second opinion. It takes the amount, question and
 * consultant from the launching intent, shows a price after a 20% reduction, a wallet deduction
 * and, for users flagged for GST, 18% tax, and lets the user pay through Paytm, Razorpay, PayPal
 * or Google Play in-app billing. The field price holds the amount still to pay in rupees;
 * initViews, loadAmountDetails and applyCoupon each rewrite it, and every gateway call and order
 * request reads it at the moment it runs. The saved timezone splits the flow: Asia/Calcutta or
 * Asia/Kolkata users see rupees, and all others see dollar figures made with the stored use_rate
 * factor. Each gateway's success path ends in one of the order-submitting methods, which POST to
 * the question order endpoint and, on success, open the question history details screen and close
 * this one.
 */
package com.raldevo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the pay, coupon, message and notification views, as the in-app
 * billing broadcast listener and as the Razorpay result listener, so all of these callbacks land
 * on this one activity instance and share its amount fields.
 */
public class QuestionSecondOpenionPaymentPage extends AppCompatActivity implements View.OnClickListener, IabBroadcastReceiver.BroadcastListener , PaymentResultListener {
    // PayPal configuration
    private static final String paypalClientId = AppConstants.PAYPAL_CLIENT_ID;
    /**
     * A single static PayPal configuration in production mode. The same object is handed to
     * PayPalService when the service is started for non-India users and to every PaymentActivity
     * intent, so both sides use one client id.
     */
    private static PayPalConfiguration payPalConfig = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
            .clientId(paypalClientId);
    TextView totalWalletBalanceTv;
    TextView deductedWalletBalanceTv;
    TextView discountTv;
    private Toolbar toolbar;
    private TextView toolbarTitleTv;
    // =============Analytics=======================
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private TextView gstTv;
    private TextView payTmTv;
    private TextView paymentCreditPointTv;
    private TextView deductedCreditPointTv;
    private ImageView messageIv;
    private ImageView notificationIv;
    private RelativeLayout gstLayout;
    private RelativeLayout totalOnGstLayout;
    private TextView amountOnGstTv;
    SharedPreferences prefs;
    TextView totalAmountTv;
    TextView consultCodeStatusTv;
    TextView consultCodeAppliedBtn;
    TextView totalPayableAmountTv;
    TextView proceedPayBtn;
    RadioGroup paymentOptionGroup;
    TextView consultCodeDiscountTv;
    RadioButton paypalOption;
    RadioButton inAppOption;
    RadioButton razorpayOption;
    RadioButton paytmOption;
    /**
     * Set just before submitWalletOrder or submitRazorpayOrder runs: either a local "Trn" plus
     * current milliseconds for zero-amount orders, or the payment id that Razorpay returns in
     * onPaymentSuccess.
     */
    String transactionId;
    private long userId;
    long questionId;
    EditText consultCodeEt;
    LinearLayout inAppLayout;
    IabHelper iabHelper;
    String timezone;
    IabBroadcastReceiver iabBroadcastReceiver;
    String appVersion;
    RelativeLayout credit1Layout;
    RelativeLayout credit2Layout;
    /**
     * Running amount left to pay, in rupees. onCreate loads it from the intent, initViews
     * subtracts the 20% discount, loadAmountDetails subtracts the wallet share and may add GST,
     * and applyCoupon rebuilds it from baseAmount. Gateways and order URLs read whatever value it
     * holds when they are called.
     */
    double price = 280d;
    boolean couponApplied = false;
    /**
     * Undiscounted amount from the intent. applyCoupon computes its percentage from this value
     * rather than from price, so a coupon replaces the default 20% reduction instead of stacking
     * on top of it.
     */
    double baseAmount = 280;
    /**
     * List price from the intent, sent unchanged as the mrp parameter on every order request.
     */
    double mrp = 280;
    String productType = "question_second_opinion";
    /**
     * Tax computed by loadAmountDetails as 18% of the amount left after the wallet share, and only
     * for India users whose has_gst preference is true; otherwise it stays 0 and orders send
     * gst=0.
     */
    double gstAmount = 0;
    boolean hasGst = false;
    double credits = 0;
    /**
     * Full balance reported by the wallet endpoint. applyCoupon uses it to redo the wallet split
     * after a coupon changes the price.
     */
    double walletBalance = 0;
    /**
     * Index of the checked button among the RadioGroup's children, not a gateway id. It starts at
     * 0 and changes only when the checked button changes, including the setChecked calls in
     * loadPaymentGateways.
     */
    int selectedPaymentOption = 0;
    /**
     * Amount booked for an in-app billing order through submitOrder(0). onCreate overwrites the
     * initial 500 with 299 before any purchase can start.
     */
    double fallbackAmount = 500;
    double discountAmount = 0;
    /**
     * Part of the amount covered by the wallet. Order requests send it as walletAmount and add it
     * to the gateway amount to form amountTobePaid.
     */
    double walletAmount = 0;
    /**
     * Server-side ids for each gateway, filled by loadPaymentGateways from the gateway list. Each
     * order request sends one of them as paymentGatewayId, and a field stays 0 if its gateway is
     * not in the response.
     */
    long razorpayGatewayId = 0;
    long razorpayCodeGatewayId = 0;
    long inAppGatewayId = 0;
    long paypalGatewayId = 0;
    long paytmGatewayId = 0;
    private long consultantId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_second_openinon_paymentpage);

        // Preferences must be read before loadPaymentGateways, because that request's getHeaders
        // reads the auth token and user id from prefs when the request is sent.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        hasGst = prefs.getBoolean("has_gst", false);
        userId = prefs.getLong("id", -1);
        // Volley delivers the response on the main thread, so it can only run after onCreate
        // returns. By then initViews has bound the radio buttons and set timezone, which the
        // handler needs.
        loadPaymentGateways();
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Warms up the Razorpay checkout so openRazorpayCheckout opens faster later.
        Checkout.preload(getApplicationContext());

        AppController application = (AppController) getApplication();
        analyticsTracker = AppController.getDefaultTracker();

        // Turns on advertising-id collection for this tracker and sends an Action/Share event each
        // time the screen is created.
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        // All three amount fields come from the same "amount" extra, with 280 if it is missing.
        // price is then discounted, while mrp and baseAmount keep the original value.
        questionId = getIntent().getLongExtra("question_id", -1);
        price = getIntent().getDoubleExtra("amount", 280);
        mrp = getIntent().getDoubleExtra("amount", 280);
        consultantId = getIntent().getLongExtra("consultant_id", -1);
        baseAmount = getIntent().getDoubleExtra("amount", 280);
        fallbackAmount = 299;
        // Default 20% reduction. With an amount of 280 this gives 56, which initViews then
        // subtracts from price.
        discountAmount = (price * 20) / 100;
        // Has to run after discountAmount is set, because initViews applies the discount and
        // starts loadAmountDetails on the discounted price.
        initViews();
        // Google Play billing public key
        iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // debug logging off
        iabHelper.enableDebugLogging(false);

        // Start setup; the listener is called once setup completes.
        Log.d("PaymentDetailsPage", "Starting setup.");
        // Setup is asynchronous. Only after it succeeds are the purchases-updated receiver
        // registered and the first inventory query made. On failure an alert is shown, and in-app
        // purchases started later depend on this setup having completed.
        iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d("PaymentDetailsPage", "Setup finished.");

                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // Listen for purchase updates once the helper is set up.
                iabBroadcastReceiver = new IabBroadcastReceiver(QuestionSecondOpenionPaymentPage.this);
                // The receiver calls back into onBroadcastReceived, which queries the inventory
                // again so a purchase made outside this screen is consumed and booked.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(iabBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("PaymentDetailsPage", "Setup successful. Querying inventory.");
                try {
                    // The inventory result goes to inventoryFinishedListener, which consumes any
                    // owned purchase that carries this screen's payload and then books the order.
                    iabHelper.queryInventoryAsync(inventoryFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    showError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }
     /**
      * Binds the views, shows the starting amounts in rupees or dollars depending on timezone,
      * wires the payment-option listener and finally requests the wallet balance. price must
      * already hold the full intent amount when this runs, because the discount is subtracted
      * here.
      */
     private void initViews() {
        gstLayout = (RelativeLayout) findViewById(R.id.gst_rl);
        totalOnGstLayout = (RelativeLayout) findViewById(R.id.total_ongst_rl);
        amountOnGstTv = (TextView) findViewById(R.id.amountongst_tv);
        totalWalletBalanceTv = (TextView) findViewById(R.id.total_wallet_balance);
        deductedWalletBalanceTv = (TextView) findViewById(R.id.deducted_wallet_balance);
        discountTv = (TextView) findViewById(R.id.discount_tv);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden and the text goes into the toolbar's own TextView, while
        // the up arrow stays enabled for onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitleTv = (TextView) findViewById(R.id.toolbarTV);

        toolbarTitleTv.setText("Payment Information");
        gstTv = (TextView) findViewById(R.id.gst_tv);
        paytmOption = (RadioButton) findViewById(R.id.paytm_option);
        totalAmountTv = (TextView) findViewById(R.id.total_amount);
        consultCodeStatusTv = (TextView) findViewById(R.id.consult_code_status);
        consultCodeAppliedBtn = (TextView) findViewById(R.id.consult_code_applied_btn);
        totalPayableAmountTv = (TextView) findViewById(R.id.total_payable_amount);
        consultCodeDiscountTv = (TextView) findViewById(R.id.consult_code_discount);
        proceedPayBtn = (TextView) findViewById(R.id.proceed_pay_btn);
        deductedCreditPointTv = (TextView) findViewById(R.id.deducted_credit_point);

        proceedPayBtn.setOnClickListener(this);
        consultCodeAppliedBtn.setOnClickListener(this);
        paymentOptionGroup = (RadioGroup) findViewById(R.id.radioGroup);
        paypalOption = (RadioButton) findViewById(R.id.paypal);
        inAppOption = (RadioButton) findViewById(R.id.inapp);
        razorpayOption = (RadioButton) findViewById(R.id.razor);
        timezone = prefs.getString("user_time_zone", "");

        // India users see raw rupee values. With 280 the total shows "Rs 280.0", price drops to
        // 224, and discount and payable show "Rs 56.0" and "Rs 224.0" after rounding to two
        // decimals.
        if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
            totalAmountTv.setText("Rs " + price);
            price = price - discountAmount;
            discountTv.setText("Rs " + Math.round(discountAmount * 100) / 100d);
            totalPayableAmountTv.setText("Rs " + Math.round(price * 100) / 100d);

        } else {
            // Other users see rupees times use_rate, rounded to cents. With the default factor,
            // 280 gives 4.34336, then 434 cents, shown as "$4.34". After the discount, 224 gives
            // "$3.47", and the 56 discount shows as "$0.87".
            String priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate", 0.015512f) * price * 100) / 100d));
            totalAmountTv.setText("$" + priceAmount);
            price = price - discountAmount;
            priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate", 0.015512f) * price * 100) / 100d));
            totalPayableAmountTv.setText("$" + priceAmount);
            paypalOption.setText("Pay via Paypal Account - $" + priceAmount);
            razorpayOption.setText("Pay via Razorpay - $" + priceAmount);
            priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate", 0.015512f) * discountAmount * 100) / 100d));
            discountTv.setText("$" + priceAmount);
            //start paypal service
            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
            startService(intent);


        }

        // The index comes from the checked view's position in the group, counting hidden buttons
        // as well. Hiding a gateway therefore does not shift the index, but reordering buttons in
        // the layout changes which gateway each number in onClick starts.
        paymentOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int selectedId = paymentOptionGroup.getCheckedRadioButtonId();
                View nationalRadioButton = paymentOptionGroup.findViewById(selectedId);
                selectedPaymentOption = radioGroup.indexOfChild(nationalRadioButton);

            }
        });


        // Both timezone branches below give the same visibility: the payment options are shown,
        // and the info text and both credit rows are hidden.
        inAppLayout = (LinearLayout) findViewById(R.id.inappahide);


        messageIv = (ImageView) findViewById(R.id.message_iv);
        messageIv.setVisibility(View.GONE);
        messageIv.setOnClickListener(this);
        paymentCreditPointTv = (TextView) findViewById(R.id.payment_credit_point);
        notificationIv = (ImageView) findViewById(R.id.notification_iv);
        notificationIv.setVisibility(View.GONE);
        notificationIv.setOnClickListener(this);
        payTmTv = (TextView) findViewById(R.id.payTMTV);
        // Info text shown through Html.fromHtml, although the view is hidden in both branches that
        // follow.
        Spanned spanned = Html.fromHtml("Usually it takes 6 hours on an average for the Astrologer to respond. In case of any queries, you can always contact customer support.");
        payTmTv.setText(spanned);
        credit1Layout = (RelativeLayout) findViewById(R.id.credit1);
        credit2Layout = (RelativeLayout) findViewById(R.id.credit2);
        Log.e("timezone PAYMENT", timezone);

        if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
            inAppLayout.setVisibility(View.VISIBLE);
            payTmTv.setVisibility(View.GONE);
            credit1Layout.setVisibility(View.GONE);
            credit2Layout.setVisibility(View.GONE);


        } else {

            credit1Layout.setVisibility(View.GONE);
            credit2Layout.setVisibility(View.GONE);
            inAppLayout.setVisibility(View.VISIBLE);
            payTmTv.setVisibility(View.GONE);
        }

        // Called last, so the wallet deduction and GST apply to the already discounted price. Its
        // response rewrites price and the amount labels set above.
        loadAmountDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_code_applied_btn:
                // Coupon entry dialog: centered, full width, with the background blur flag
                // cleared, and closable by back or by touching outside. The EditText is stored in
                // consultCodeEt so the submit handler can pass it to applyCoupon.
                final Dialog dialog = new Dialog(QuestionSecondOpenionPaymentPage.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.consult_code_dialouge);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.gravity = Gravity.CENTER;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window.setAttributes(wlp);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView btnSubmit = (TextView) dialog.findViewById(R.id.submit_btn);
                TextView btnCancel = (TextView) dialog.findViewById(R.id.cancel_btn);
                consultCodeEt = (EditText) dialog.findViewById(R.id.consult_code_et);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The dialog is dismissed first and applyCoupon shows its own loader, so
                        // the two never overlap on screen.
                        dialog.dismiss();
                        applyCoupon(consultCodeEt);
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                break;
            case R.id.message_iv:
                // A stored user id of -1 means nobody is logged in, so the login screen opens
                // instead of chat. The notification icon below follows the same rule.
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(QuestionSecondOpenionPaymentPage.this, IntakeLoginActivity.class));
                } else {
                    startActivity(new Intent(QuestionSecondOpenionPaymentPage.this, UserChatWindowActivity.class));
                }
                break;
            case R.id.notification_iv:
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(QuestionSecondOpenionPaymentPage.this, IntakeLoginActivity.class));
                } else {
                    startActivity(new Intent(QuestionSecondOpenionPaymentPage.this, NotificationScreenActivity.class));

                }
                break;
            case R.id.proceed_pay_btn:
                Log.e("timezone PAYMENT", timezone);

                // Amounts of 1 rupee or less are treated as free. No gateway is opened; a local
                // "Trn"+millis id is made and the order is booked directly, through the wallet
                // request for India users and the Razorpay order request for others.
                if(price<=1){
                    price = 0;
                    if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
                        transactionId = "Trn" + System.currentTimeMillis();
                        submitWalletOrder();
                    } else {
                        transactionId = "Trn" + System.currentTimeMillis();
                        submitRazorpayOrder();
                    }
                }else {

                    if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {

                        // India indices: 0 starts the Paytm checksum flow and 1 opens Razorpay.
                        // Any other index does nothing.
                        if (selectedPaymentOption == 0) {
                            fetchPaytmChecksum();
                        }
                        if (selectedPaymentOption == 1) {
                            openRazorpayCheckout();
                        }
                    } else {

                        // Non-India indices: 1 is Razorpay, 2 is PayPal and 3 is Google Play
                        // in-app billing. Index 0 does nothing here.
                        if (selectedPaymentOption == 1) {
                            openRazorpayCheckout();
                        }
                        if (selectedPaymentOption == 2) {
                            // PayPal is charged in USD using the same rounded-to-cents conversion
                            // shown on screen. For example, a price of 124 gives 1.923488, then
                            // 192 cents, so BigDecimal("1.92") is charged. The result comes back
                            // to onActivityResult with request code 1.
                            String priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate", 0.015512f) * price * 100) / 100d));
                            //paypal =============================================================
                            PayPalPayment payment = new PayPalPayment(new BigDecimal(priceAmount), "USD", "RaldeVo", PayPalPayment.PAYMENT_INTENT_SALE);
                            Intent intent = new Intent(QuestionSecondOpenionPaymentPage.this, PaymentActivity.class);
                            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
                            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
                            startActivityForResult(intent, 1);


                        }
                        if (selectedPaymentOption == 3) {

                            try {
                                // Request code 10001 sends the result back to onActivityResult,
                                // which hands it to iabHelper. The "mypurchasetoken" payload is
                                // what hasValidPurchase later checks before an owned purchase is
                                // consumed and booked.
                                iabHelper.launchPurchaseFlow(this, productType, 10001,
                                        purchaseFinishedListener, "mypurchasetoken");
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                }
                break;

        }

    }

    /**
     * Checks a coupon with the server and, on success, rebuilds the price from baseAmount minus
     * the returned whole-number percentage, then splits it between wallet and gateway again using
     * walletBalance. Any GST added earlier by loadAmountDetails is not part of the new price, and
     * gstAmount keeps its old value.
     */
    public void applyCoupon(final EditText editText) {

        LoaderUtil.show(QuestionSecondOpenionPaymentPage.this, "Loading");


        String url = null;
        try {
            // The code is trimmed and URL-encoded, and the user id is appended as a query
            // parameter. Unlike the order requests, this request adds no auth headers.
            url = AppConstants.APPLY_COUPON_URL + "?code=" + URLEncoder.encode(editText.getText().toString().trim(), "UTF-8") + "&user_id=" + userId;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest jsObjRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Only a "success" status changes the amounts. Any other status shows
                            // the server's "reason" text, and a missing "status" or "reason" key
                            // ends up in the JSONException catch with the loader already
                            // dismissed.
                            if (status.equalsIgnoreCase("success")) {
                                couponApplied = true;
                                AppUtils.showMessage(QuestionSecondOpenionPaymentPage.this, "Coupon code successfully applied");
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                int discount = dataObject.getInt("discount");
                                // Example: base 280 with discount 30 gives discountAmount 84 and
                                // price 196. With a wallet balance of 100, walletAmount becomes
                                // 100 and price 96. With a balance of 300, walletAmount becomes
                                // 196 and price 0.
                                discountAmount = (baseAmount * discount) / 100;
                                price = baseAmount - (baseAmount * discount) / 100;
                                if (walletBalance >= price) {
                                    walletAmount = price;
                                    price = price - walletAmount;
                                    if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                        totalPayableAmountTv.setText("Rs " + String.format("%.2f", Math.round(price * 100) / 100d));
                                    } else {
                                        // The price is truncated to whole rupees before
                                        // conversion. A price of 96.5 becomes 96, then 1.489152,
                                        // then 149 cents, shown as "$1.49". Note that the wallet
                                        // deduction below stays labelled in rupees in both
                                        // timezone branches.
                                        String googleIbnAmount = String.valueOf((Math.round(prefs.getFloat("use_rate", 0.015512f) * (int) (price) * 100d) / 100d));
                                        totalPayableAmountTv.setText("$" + googleIbnAmount);
                                        paypalOption.setText("Pay via Paypal Account - $" + googleIbnAmount);
                                        razorpayOption.setText("Pay via Razorpay - $" + googleIbnAmount);
                                    }
                                    deductedWalletBalanceTv.setText("Rs " + String.format("%.2f", Math.round(walletAmount * 100) / 100d));
                                } else {
                                    walletAmount = walletBalance;
                                    price = price - walletAmount;
                                    if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                        totalPayableAmountTv.setText("Rs " + String.format("%.2f", Math.round(price * 100) / 100d));
                                    } else {
                                        String googleIbnAmount = String.valueOf((Math.round(prefs.getFloat("use_rate", 0.015512f) * (int) (price) * 100d) / 100d));
                                        totalPayableAmountTv.setText("$" + googleIbnAmount);
                                        paypalOption.setText("Pay via Paypal Account - $" + googleIbnAmount);
                                        razorpayOption.setText("Pay via Razorpay - $" + googleIbnAmount);
                                    }
                                    deductedWalletBalanceTv.setText("Rs " + String.format("%.2f", Math.round(walletAmount * 100) / 100d));
                                }

                                if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata"))
                                    consultCodeDiscountTv.setText("Rs " + String.format("%.2f", Math.round(discountAmount * 100) / 100d));
                                else
                                    consultCodeDiscountTv.setText("$" + String.valueOf((Math.round(prefs.getFloat("use_rate", 0.015512f) * discountAmount * 100) / 100d)));

                                // The status line shows the code exactly as the user typed it, not
                                // the trimmed text that was sent.
                                consultCodeStatusTv.setText(editText.getText().toString());

                            } else {
                                AppUtils.showMessage(QuestionSecondOpenionPaymentPage.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        });

        // 60-second timeout, one retry, no backoff growth. The order and gateway requests use the
        // same policy.
        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Books the order after a Razorpay payment for India users or after a free checkout for India
     * users. It sends the rounded price as amount with captureRazorpay=false and
     * razorpayCodeGatewayId as the gateway. transactionId must be set before this call, because it
     * is URL-encoded.
     */
    public void submitWalletOrder() {

        LoaderUtil.show(QuestionSecondOpenionPaymentPage.this, "Loading");

        String url = null;
        try {
            // amount is the price rounded to whole rupees, and amountTobePaid adds the wallet
            // share as a double. For example, walletAmount 100 and price 146.32 send amount=146
            // and amountTobePaid=246.0.
            url = AppConstants.QUESTION_ORDER_URL + "?userId=" + URLEncoder.encode("" + userId, "UTF-8") + "&questionId=" + URLEncoder.encode("" + questionId, "UTF-8") +
                    "&timezone=" + URLEncoder.encode(timezone, "UTF-8") + "&transactionId=" + URLEncoder.encode(transactionId, "UTF-8") +
                    "&credits=" + URLEncoder.encode(""+ credits,"UTF-8") +
                    "&captureRazorpay=" + URLEncoder.encode("" + false, "UTF-8") + "&version=" + URLEncoder.encode(appVersion, "UTF-8")+
                    "&paymentGatewayId=" + URLEncoder.encode(""+ razorpayCodeGatewayId,"UTF-8") + "&amount=" + URLEncoder.encode(""+ (int)Math.round(price),"UTF-8") +
                    "&mrp=" + URLEncoder.encode(""+ mrp,"UTF-8") + "&gst=" + URLEncoder.encode(""+ (int)Math.round(gstAmount),"UTF-8") +
                     "&discount=" + URLEncoder.encode(""+ discountAmount,"UTF-8")+
                    "&amountTobePaid=" +
                    URLEncoder.encode((walletAmount + (int)Math.round(price)) + "" , "UTF-8") + "&walletAmount=" + URLEncoder.encode(walletAmount + "" , "UTF-8") +
                    "&isWallet=" + URLEncoder.encode(true+"" , "UTF-8") + "&consultantId=" + URLEncoder.encode(""+ consultantId,"UTF-8") +
                    "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8") ;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppUtils.log("conform url", url);
        StringRequest jsObjRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        AppUtils.log("reponse", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                // On success the booking event is tracked and the question history
                                // screen opens with the id from the response's "data" object. The
                                // clear-task and new-task flags remove this payment screen and its
                                // back stack, and finish closes it right away.
                                trackBookingEvent();
                                JSONObject detailsObject = new JSONObject(jsonObject.getString("data"));
                                Intent intent = new Intent(QuestionSecondOpenionPaymentPage.this, QuestionHistoryDetails.class);
                                intent.putExtra("question_id", detailsObject.getLong("id"));
                                intent.putExtra("iden","con");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // The server's reason is shown when present and non-null.
                                // Otherwise a generic message appears, and the user stays on this
                                // screen to try again.
                                if(jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                                    AppUtils.showMessage(QuestionSecondOpenionPaymentPage.this, jsonObject.getString("reason"));
                                } else {
                                    AppUtils.showMessage(QuestionSecondOpenionPaymentPage.this, "some thing went wrong");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        }) {

            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }

        };

        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Billing results are passed to iabHelper first. Only when it does not handle them is the
        // default handling called; any purchase result goes on to purchaseFinishedListener.
        if (requestCode == 10001) {
            // Pass on the activity result to the helper for handling
            if (iabHelper == null) return;
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the billing helper
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("PaymentDetailsPage", "onActivityResult handled by IABUtil.");
            }
        }
        // PayPal result: a confirmed payment books the order through submitOrder(1). Any non-OK
        // result, including cancellation, only shows a "Fail" toast.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    submitOrder(1);

                }
            } else {
                Toast.makeText(this, "Fail", Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    protected void onResume() {
        // Sends a screen-view hit every time the screen comes to the front, named from the ga_iden
        // string.
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_Question second opinion payment Screen");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * Books an order paid by PayPal (type 1) or by in-app billing (any other type). PayPal sends
     * the current price and paypalGatewayId. In-app sends fallbackAmount and inAppGatewayId,
     * whatever the displayed price is. A new "Trn"+millis transaction id is made for each call.
     */
    public void submitOrder(int type) {
        double amount = 0;
        long paymentGatewayId = 0;
        if (type == 1) {
            amount = price;
            paymentGatewayId = paypalGatewayId;
        } else {
            amount = fallbackAmount;
            paymentGatewayId = inAppGatewayId;
        }
        LoaderUtil.show(QuestionSecondOpenionPaymentPage.this, "Loading");
        String url = null;
        try {
            // Here amount is sent as an unrounded double such as "124.0", discount is sent as the
            // literal 0, and amountTobePaid is walletAmount plus amount. For an in-app order with
            // walletAmount 100 this gives 399.0.
            url = AppConstants.QUESTION_ORDER_URL
                    + "?userId=" + URLEncoder.encode("" + userId, "UTF-8")
                    + "&questionId=" + URLEncoder.encode("" + questionId, "UTF-8")
                    + "&timezone=" + URLEncoder.encode(this.timezone, "UTF-8") +
                    "&transactionId=" + URLEncoder.encode("Trn" + System.currentTimeMillis(), "UTF-8") +
                    "&amount=" + URLEncoder.encode("" + amount, "UTF-8") + "&mrp=" + URLEncoder.encode("" + mrp, "UTF-8")
                    + "&discount=" + URLEncoder.encode("0" + "", "UTF-8") + "&gst=" + URLEncoder.encode("" + ((int)Math.round(gstAmount)), "UTF-8") +
                    "&amountTobePaid=" + URLEncoder.encode((walletAmount + amount) + "", "UTF-8") +
                    "&walletAmount="  + URLEncoder.encode(walletAmount + "" , "UTF-8") + "&isWallet=" + URLEncoder.encode("true", "UTF-8") +
                    "&paymentGatewayId=" + URLEncoder.encode("" +paymentGatewayId, "UTF-8") + "&consultantId=" + URLEncoder.encode("" + consultantId, "UTF-8") +
                    "&version=" + URLEncoder.encode(appVersion, "UTF-8")
                    + "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8") ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest jsObjRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                trackBookingEvent();
                                JSONObject detailsObject = new JSONObject(jsonObject.getString("data"));
                                Intent intent = new Intent(QuestionSecondOpenionPaymentPage.this, QuestionHistoryDetails.class);
                                intent.putExtra("question_id", detailsObject.getLong("id"));
                                intent.putExtra("iden","con");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);
                                finish();
                            } else {
                                if(jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                                    AppUtils.showMessage(QuestionSecondOpenionPaymentPage.this, jsonObject.getString("reason"));
                                } else {
                                    AppUtils.showMessage(QuestionSecondOpenionPaymentPage.this, "some thing went wrong");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        }) {

            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }

        };

        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Books an order for non-India users, after a Razorpay payment or a free checkout. It sends
     * captureRazorpay=true, discount 0 and razorpayCodeGatewayId, and uses the rounded price and
     * the walletAmount sum the same way as submitWalletOrder.
     */
    public void submitRazorpayOrder() {

        LoaderUtil.show(QuestionSecondOpenionPaymentPage.this, "Loading");

        String url = null;
        try {
            url = AppConstants.QUESTION_ORDER_URL + "?userId=" + URLEncoder.encode("" + userId, "UTF-8") + "&questionId=" + URLEncoder.encode("" + questionId, "UTF-8") +
                    "&timezone=" + URLEncoder.encode(timezone, "UTF-8") + "&transactionId=" + URLEncoder.encode(transactionId, "UTF-8") +
                    "&amount=" + URLEncoder.encode("" + (int)Math.round(price),"UTF-8") +
                    "&mrp=" + URLEncoder.encode(""+ mrp,"UTF-8") + "&gst=" + URLEncoder.encode(""+ (int)Math.round(gstAmount),"UTF-8") +
                    "&discount=" + URLEncoder.encode("0","UTF-8")+
                    "&amountTobePaid=" + URLEncoder.encode((walletAmount + (int)Math.round(price)) + "" , "UTF-8") + "&walletAmount=" + URLEncoder.encode(walletAmount + "" , "UTF-8") +
                    "&isWallet=" + URLEncoder.encode(true+"" , "UTF-8") +
                    "&paymentGatewayId=" + URLEncoder.encode(""+ razorpayCodeGatewayId,"UTF-8") + "&consultantId=" + URLEncoder.encode(""+ consultantId,"UTF-8")+
                    "&captureRazorpay=" + URLEncoder.encode(true + "", "UTF-8") ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest jsObjRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                trackBookingEvent();
                                JSONObject detailsObject = new JSONObject(jsonObject.getString("data"));
                                Intent intent = new Intent(QuestionSecondOpenionPaymentPage.this, QuestionHistoryDetails.class);
                                intent.putExtra("question_id", detailsObject.getLong("id"));
                                intent.putExtra("iden","con");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                if(jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                                    AppUtils.showMessage(QuestionSecondOpenionPaymentPage.this, jsonObject.getString("reason"));
                                } else {
                                    AppUtils.showMessage(QuestionSecondOpenionPaymentPage.this, "some thing went wrong");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        }) {

            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }

        };

        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.InventoryListener inventoryFinishedListener = new IabHelper.InventoryListener() {
        // Runs after each inventory query, at setup and after a purchases-updated broadcast. It
        // stops on failure and consumes the owned purchase of productType when its payload passes
        // hasValidPurchase, so an earlier purchase that was never consumed is booked the next time
        // the screen opens.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("PaymentDetailsPage", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }

            Log.d("PaymentDetailsPage", "Query inventory was successful.");

            // Consume an owned purchase that carries our developer payload
            Purchase gasPurchase = inventory.getPurchase(productType);
            // Only a purchase whose developer payload contains this screen's token is consumed.
            // Anything else owned under the same product is left alone.
            if (gasPurchase != null && hasValidPurchase(gasPurchase)) {
                Log.d("PaymentDetailsPage", "We have gas. Consuming it.");
                try {
                    // The purchase is looked up again from the inventory for the consume call, and
                    // the method returns right after, so consumption and booking continue in
                    // consumeFinishedListener.
                    iabHelper.consumeAsync(inventory.getPurchase(productType),
                            consumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    showError("Error consuming gas. Another async operation in progress.");
                }
                return;
            }

            Log.d("PaymentDetailsPage", "Initial inventory query finished; enabling main UI.");
        }
    };

    // Called when consumption is complete
    IabHelper.ConsumeFinishedListener consumeFinishedListener = new IabHelper.ConsumeFinishedListener() {
        // Shared by the inventory path and the purchase path. A successful consume books the order
        // with submitOrder(0) at fallbackAmount; a failed consume is only logged.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("PaymentDetailsPage", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so book the order
                Log.d("PaymentDetailsPage", "Consumption successful. Provisioning.");
                submitOrder(0);
            }
        }
    };


    // Callback for when a purchase is finished
    IabHelper.PurchaseFinishedListener purchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        // After a successful purchase the product is consumed at once, so it can be bought again
        // and the order is booked from consumeFinishedListener. Failures, and a consume that
        // cannot start because another async call is running, return without any message.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("PaymentDetailsPage", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            if (result.isFailure()) {
                return;
            }

            try {
                iabHelper.consumeAsync(purchase, consumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                return;
            }

            Log.d("PaymentDetailsPage", "Purchase successful.");
        }
    };


    /**
     * Logs the message and then shows it in an alert with an "Error: " prefix.
     */
    void showError(String message) {

        Log.e("PaymentDetailsPage", "**** TrivialDrive Error: " + message);
        showAlert("Error: " + message);

    }

    /**
     * Plain alert with a single OK button that only closes the dialog.
     */
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("PaymentDetailsPage", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Returns true when the purchase payload contains the token passed to launchPurchaseFlow.
     */
    private boolean hasValidPurchase(Purchase purchase) {
        if (purchase.getDeveloperPayload().contains("mypurchasetoken"))
            return true;
        else
            return false;
    }

    @Override
    public void onBroadcastReceived() {
        // Re-query the inventory when purchases were updated
        Log.d("PaymentDetailsPage", "Received broadcast notification. Querying inventory.");
        try {
            iabHelper.queryInventoryAsync(inventoryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showError("Error querying inventory. Another async operation in progress.");
        }
    }
    /**
     * Opens Razorpay checkout in INR for the current price. The description is fixed, and the
     * name, prefill email and phone come from preferences. The outcome arrives in onPaymentSuccess
     * or onPaymentError, and building or opening the checkout reports any exception in a toast.
     */
    public void openRazorpayCheckout() {
        final Activity activity = this;
        final Checkout co = new Checkout();

        try {
            JSONObject options = new JSONObject();
            options.put("name", prefs.getString("email", ""));
            options.put("description", "Order booked");
            options.put("currency", "INR");
            // Razorpay takes the amount in the smallest currency unit, so the price is rounded to
            // whole rupees and then multiplied by 100. A price of 146.32 gives 14600.
            options.put("amount", (int)(Math.round(price)) * 100);

            Log.e("credit point", credits + "");
            JSONObject preFill = new JSONObject();
            preFill.put("email", prefs.getString("email", ""));
            preFill.put("contact", prefs.getString("intake_user_phone", ""));
            options.put("prefill", preFill);
            co.open(activity, options);

        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int val, String str) {

    }

    @Override
    public void onPaymentSuccess(String trnId) {
        try {
            Toast.makeText(QuestionSecondOpenionPaymentPage.this, "Payment Successful", Toast.LENGTH_SHORT)
                    .show();
            transactionId = trnId;
            if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
                submitWalletOrder();
            } else {
                submitRazorpayOrder();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the wallet balance and splits the current price between wallet and gateway, then,
     * for India users with has_gst, adds 18% GST on the remainder and refreshes all the amount
     * labels. If the response has no usable "amount", nothing changes: walletAmount and gstAmount
     * stay 0.
     */
    private void loadAmountDetails() {

        LoaderUtil.show(QuestionSecondOpenionPaymentPage.this, "Loading");
        String url = null;
        try {
            // pageNo and pageSize are both sent as 0, and only the balance field of the response
            // is read.
            url = AppConstants.WALLET_BALANCE_URL + "?userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8")
                    + "&pageNo=" + URLEncoder.encode("" + "0", "UTF-8")
                    + "&pageSize=" + URLEncoder.encode("" + "0", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        AppUtils.log("url", url);
        StringRequest jsObjRequest = new StringRequest(com.android.volley.Request.Method.GET, url.trim(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("amount")  && !jsonObject.isNull("amount")) {

                                double balance = walletBalance = (jsonObject.has("amount") && !jsonObject.isNull("amount")) ? jsonObject.getDouble("amount") :0 ;
                                // A balance that covers the price sets walletAmount to the whole
                                // price and price to 0, so a later tap on pay takes the free-order
                                // path.
                                if (balance >= price) {

                                    walletAmount = price;
                                    price = price - walletAmount;
                                    if (!timezone.equalsIgnoreCase("Asia/Calcutta") && !timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                        gstLayout.setVisibility(View.GONE);
                                        // Dollar labels truncate rupees to whole numbers before
                                        // conversion. A balance of 500.75 is converted as 500,
                                        // giving 7.756, then 776 cents, shown as "$7.76". The GST
                                        // row is hidden for these users.
                                        String priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate",0.015512f) * (int)(balance) * 100d) / 100d));
                                        totalWalletBalanceTv.setText("$" + priceAmount);
                                        priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate",0.015512f) * (int)(walletAmount) * 100d) / 100d));
                                        deductedWalletBalanceTv.setText("$" + priceAmount);

                                        priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate",0.015512f) * (int)(price) * 100d) / 100d));
                                        totalPayableAmountTv.setText("$" + priceAmount);
                                        totalPayableAmountTv.setText("$" + priceAmount);
                                        paypalOption.setText("Pay via Paypal Account - $" + priceAmount);
                                        razorpayOption.setText("Pay via Razorpay - $" + priceAmount);
                                        priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate",0.015512f) * gstAmount * 100) / 100d));
                                        gstTv.setText("$ " + priceAmount);
                                    } else {

                                        // Here price is already 0, so GST also comes to 0. The
                                        // "amount on GST" row shows "Rs 0.00" when has_gst is
                                        // true.
                                        if (hasGst) {
                                            totalOnGstLayout.setVisibility(View.VISIBLE);
                                            amountOnGstTv.setText("Rs " + String.format("%.2f", Math.round(price * 100) / 100d));
                                            gstAmount = (price * 18) / 100;
                                            price = price + gstAmount;
                                            gstLayout.setVisibility(View.VISIBLE);
                                        } else {

                                            totalOnGstLayout.setVisibility(View.GONE);
                                            gstLayout.setVisibility(View.GONE);

                                        }
                                        totalWalletBalanceTv.setText("Rs " + String.format("%.2f", Math.round(balance * 100) / 100d));
                                        totalPayableAmountTv.setText("Rs " + String.format("%.2f", Math.round(price * 100) / 100d));
                                        deductedWalletBalanceTv.setText("Rs " + String.format("%.2f", Math.round(walletAmount * 100) / 100d));
                                        gstTv.setText("Rs " + String.format("%.2f", Math.round(gstAmount * 100) / 100d));
                                    }
                                } else {

                                    // A partial balance is used in full. For example, price 224
                                    // with balance 100 gives walletAmount 100 and price 124 before
                                    // any GST.
                                    walletAmount = balance;
                                    price = price - walletAmount;
                                    if (!timezone.equalsIgnoreCase("Asia/Calcutta") && !timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                        gstLayout.setVisibility(View.GONE);
                                        String priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate",0.015512f) * (int)(walletAmount) * 100d) / 100d));
                                        totalWalletBalanceTv.setText("$" + priceAmount);
                                        priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate",0.015512f) * (int)(walletAmount) * 100d) / 100d));
                                        deductedWalletBalanceTv.setText("$" + priceAmount);
                                        priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate",0.015512f) * (int)(price) * 100d) / 100d));
                                        totalPayableAmountTv.setText("$" + priceAmount);
                                        totalPayableAmountTv.setText("$" + priceAmount);
                                        paypalOption.setText("Pay via Paypal Account - $" + priceAmount);
                                        razorpayOption.setText("Pay via Razorpay - $" + priceAmount);
                                        priceAmount = String.valueOf((Math.round(prefs.getFloat("use_rate",0.015512f) * gstAmount * 100) / 100d));
                                        gstTv.setText("$ " + priceAmount);
                                    } else {

                                        if (!hasGst) {

                                            totalOnGstLayout.setVisibility(View.GONE);
                                            gstLayout.setVisibility(View.GONE);

                                        } else {
                                            totalOnGstLayout.setVisibility(View.VISIBLE);
                                            amountOnGstTv.setText("Rs " + String.format("%.2f", Math.round(price * 100) / 100d));
                                            // GST is 18% of what is left after the wallet. 124
                                            // gives 22.32, price becomes 146.32, and "amount on
                                            // GST" shows "Rs 124.00". Gateways then charge the
                                            // rounded 146.
                                            gstAmount = (price * 18) / 100;
                                            price = price + gstAmount;
                                            gstLayout.setVisibility(View.VISIBLE);
                                        }
                                        totalWalletBalanceTv.setText("Rs " + String.format("%.2f", Math.round(walletAmount * 100) / 100d));
                                        totalPayableAmountTv.setText("Rs " + String.format("%.2f", Math.round(price * 100) / 100d));
                                        deductedWalletBalanceTv.setText("Rs " + String.format("%.2f", Math.round(walletAmount * 100) / 100d));
                                        gstTv.setText("Rs " + String.format("%.2f", Math.round(gstAmount * 100) / 100d));

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed wallet request only hides the loader. The screen keeps the discounted
                // price with no wallet deduction and no GST.
                LoaderUtil.dismiss();
            }
        }) {

            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }

        };

        // Shorter 6-second timeout with no retry, which the Paytm checksum request also uses.
        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                6000,
                0,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Loads the gateway list. It first checks a default radio button from the server's default id
     * for the user's region, then, on a "success" status, stores each gateway's id and shows or
     * hides its option by "isActive" for India users or "isActiveForeign" for others. Checking a
     * button fires the group listener, so this also sets selectedPaymentOption.
     */
    public void loadPaymentGateways() {
        String url = AppConstants.PAYMENT_GATEWAYS_URL;
        AppUtils.print(url);
        StringRequest jsObjRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            // Default ids map to buttons as 1 Razorpay, 3 in-app, 4 PayPal and 6
                            // Paytm. Any other id leaves the selection unchanged, and a missing or
                            // null default falls back to Paytm for India users and Razorpay for
                            // others.
                            if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {

                                if (jsonObject.has("defaultPaymentGatewayId")
                                        && !jsonObject.isNull("defaultPaymentGatewayId")) {
                                    int defaultGatewayId = jsonObject.getInt("defaultPaymentGatewayId");
                                    switch (defaultGatewayId) {

                                        case 1:
                                            razorpayOption.setChecked(true);
                                            break;
                                        case 3:
                                            inAppOption.setChecked(true);
                                            break;
                                        case 4:
                                            paypalOption.setChecked(true);
                                            break;
                                        case 6:
                                            paytmOption.setChecked(true);
                                            break;

                                    }
                                } else {
                                    paytmOption.setChecked(true);
                                }

                            } else {
                                if (jsonObject.has("defaultPaymentGatewayIdForeign")
                                        && !jsonObject.isNull("defaultPaymentGatewayIdForeign")) {
                                    int defaultGatewayId = jsonObject.getInt("defaultPaymentGatewayIdForeign");
                                    switch (defaultGatewayId) {

                                        case 1:
                                            razorpayOption.setChecked(true);
                                            break;
                                        case 3:
                                            inAppOption.setChecked(true);
                                            break;
                                        case 4:
                                            paypalOption.setChecked(true);
                                            break;
                                        case 6:
                                            paytmOption.setChecked(true);
                                            break;

                                    }
                                } else {
                                    razorpayOption.setChecked(true);
                                }

                            }
                            // The default selection above happens even when the status is not
                            // "success". A missing "status" key throws before it, and the
                            // JSONException catch leaves both the selection and the visibility
                            // unchanged.
                            if (status.equalsIgnoreCase("success")) {
                                JSONArray jsonarray = new JSONArray(jsonObject.getString("data"));
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonObject1 = jsonarray.getJSONObject(i);
                                    Log.e("type", jsonObject1.getString("name"));

                                    String type = jsonObject1.getString("name");
                                    // Both "RAZORPAY_MASKYETI" and "RAZORPAY_CODEYETI" control the
                                    // same Razorpay button, so whichever comes later in the array
                                    // decides its visibility. Order requests send
                                    // razorpayCodeGatewayId, not this id.
                                    if (type.equalsIgnoreCase("RAZORPAY_MASKYETI")) {
                                        razorpayGatewayId = jsonObject1.getLong("id");
                                        if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                            if (jsonObject1.getBoolean("isActive")) {
                                                razorpayOption.setVisibility(View.VISIBLE);
                                            } else {
                                                razorpayOption.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (jsonObject1.getBoolean("isActiveForeign")) {
                                                razorpayOption.setVisibility(View.VISIBLE);
                                            } else {
                                                razorpayOption.setVisibility(View.GONE);
                                            }

                                        }

                                    }

                                    // Stores the in-app gateway id used by submitOrder(0) and
                                    // toggles the in-app button for the user's region.
                                    if (type.equalsIgnoreCase("INAPP")) {
                                        inAppGatewayId = jsonObject1.getLong("id");
                                        if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                            if (jsonObject1.getBoolean("isActive")) {
                                                inAppOption.setVisibility(View.VISIBLE);
                                            } else {
                                                inAppOption.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (jsonObject1.getBoolean("isActiveForeign")) {
                                                inAppOption.setVisibility(View.VISIBLE);
                                            } else {
                                                inAppOption.setVisibility(View.GONE);
                                            }

                                        }
                                    }

                                    // Stores the id sent with PayPal orders and toggles the PayPal
                                    // button.
                                    if (type.equalsIgnoreCase("PAYPAL")) {
                                        paypalGatewayId = jsonObject1.getLong("id");
                                        if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                            if (jsonObject1.getBoolean("isActive")) {
                                                paypalOption.setVisibility(View.VISIBLE);
                                            } else {
                                                paypalOption.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (jsonObject1.getBoolean("isActiveForeign")) {
                                                paypalOption.setVisibility(View.VISIBLE);
                                            } else {
                                                paypalOption.setVisibility(View.GONE);
                                            }

                                        }
                                    }

                                    // Stores the id sent by submitPaytmOrder and toggles the Paytm
                                    // button.
                                    if (type.equalsIgnoreCase("PAYTM")) {
                                        paytmGatewayId = jsonObject1.getLong("id");
                                        if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                            if (jsonObject1.getBoolean("isActive")) {
                                                paytmOption.setVisibility(View.VISIBLE);
                                            } else {
                                                paytmOption.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (jsonObject1.getBoolean("isActiveForeign")) {
                                                paytmOption.setVisibility(View.VISIBLE);
                                            } else {
                                                paytmOption.setVisibility(View.GONE);
                                            }

                                        }
                                    }

                                    // This id is the one both submitWalletOrder and
                                    // submitRazorpayOrder send as paymentGatewayId.
                                    if (type.equalsIgnoreCase("RAZORPAY_CODEYETI")) {
                                        razorpayCodeGatewayId = jsonObject1.getLong("id");
                                        if (timezone.equalsIgnoreCase("Asia/Calcutta") || timezone.equalsIgnoreCase("Asia/Kolkata")) {
                                            if (jsonObject1.getBoolean("isActive")) {
                                                razorpayOption.setVisibility(View.VISIBLE);
                                            } else {
                                                razorpayOption.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (jsonObject1.getBoolean("isActiveForeign")) {
                                                razorpayOption.setVisibility(View.VISIBLE);
                                            } else {
                                                razorpayOption.setVisibility(View.GONE);
                                            }

                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        }) {

            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }

        };

        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * First step of the Paytm flow. It sends the rounded price and the user's email to the server,
     * which answers with an order id, checksum and customer id that are passed to
     * startPaytmTransaction.
     */
    private void fetchPaytmChecksum() {

        LoaderUtil.show(QuestionSecondOpenionPaymentPage.this, "Loading");
        String url = null;
        try {
            url = AppConstants.PAYTM_CHECKSUM_URL + "?userId=" + URLEncoder.encode("" + userId, "UTF-8")
                    + "&amount=" + URLEncoder.encode("" + (int) Math.round(price), "UTF-8")
                    + "&email=" + URLEncoder.encode("" + prefs.getString("email", "test@gmail.com"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        AppUtils.log("url", url);
        StringRequest jsObjRequest = new StringRequest(com.android.volley.Request.Method.POST, url.trim(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // "data" arrives as a JSON string and is parsed again. If any of the
                            // three keys is missing, a JSONException is caught and the payment
                            // never starts, with the loader already dismissed.
                            JSONObject data = new JSONObject(object.getString("data"));
                            String orderId = data.getString("orderId");
                            String checksumHash = data.getString("checksum");
                            String custId = data.getString("customerId");
                            startPaytmTransaction(checksumHash, orderId, custId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed checksum request only hides the loader, so the user sees no message.
                LoaderUtil.dismiss();
            }
        }) {

            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }

        };

        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                6000,
                0,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Builds the Paytm order from the server's checksum and ids plus constants from AppConstants,
     * then starts the production transaction. Only a TXN_SUCCESS status in the response books the
     * order; cancellation and back press show toasts, and the other callbacks do nothing.
     */
    public void startPaytmTransaction(final String checksumHash, final String orderId, String custId) {

        PaytmPGService Service = PaytmPGService.getProductionService();
        String callBackUrl = AppConstants.PAYTM_CALLBACK_URL + orderId;

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("CALLBACK_URL", callBackUrl);
        paramMap.put("CHANNEL_ID", AppConstants.PAYTM_CHANNEL_ID);
        paramMap.put("CHECKSUMHASH", checksumHash);
        paramMap.put("CUST_ID", custId);
        paramMap.put("INDUSTRY_TYPE_ID", AppConstants.PAYTM_INDUSTRY_TYPE_ID);
        paramMap.put("MID", AppConstants.PAYTM_MID);
        paramMap.put("ORDER_ID", orderId);
        // Uses the same whole-rupee rounding of price as the checksum request, so the amount sent
        // to Paytm matches the one the checksum was requested for, as long as price has not
        // changed in between.
        paramMap.put("TXN_AMOUNT", "" + (int) Math.round(price));
        paramMap.put("WEBSITE", AppConstants.PAYTM_WEBSITE);
        paramMap.put("EMAIL", prefs.getString("email", "test@gmail.com"));

        PaytmOrder Order = new PaytmOrder(paramMap);

        // Initialized with a null certificate before the transaction starts. The two true flags
        // are passed straight to startPaymentTransaction.
        Service.initialize(Order, null);
        Service.startPaymentTransaction(this, true, true,
                new PaytmPaymentTransactionCallback() {
                    @Override
                    public void networkNotAvailable() {

                    }

                    @Override
                    public void onErrorLoadingWebPage(int i, String s, String s1) {

                    }

                    @Override
                    public void onTransactionResponse(Bundle bundle) {
                        Log.d("LOG", "Payment Transaction is successful " + bundle.toString());
                        // The callback fires for any transaction response. Other statuses are only
                        // logged, and no order is booked for them.
                        if ("TXN_SUCCESS".equalsIgnoreCase(bundle.getString("STATUS"))) {
                            submitPaytmOrder(orderId);
                        }

                    }

                    @Override
                    public void clientAuthenticationFailed(String s) {

                    }

                    @Override
                    public void onBackPressedCancelTransaction() {
                        Toast.makeText(QuestionSecondOpenionPaymentPage.this, "Back pressed. Transaction cancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void someUIErrorOccurred(String s) {

                    }

                    @Override
                    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                        Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                        Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Books the order after a successful Paytm payment, sending the Paytm order id as paytmOrderId
     * along with a new "Paytm"+millis transaction id. Amounts follow submitWalletOrder: rounded
     * price as amount, and rounded price plus walletAmount as amountTobePaid.
     */
    public void submitPaytmOrder(String paytmTransactionId) {

        LoaderUtil.show(QuestionSecondOpenionPaymentPage.this, "Loading");

        String url = null;
        try {
            url = AppConstants.QUESTION_ORDER_URL + "?userId=" + URLEncoder.encode("" + userId, "UTF-8") +
                    "&questionId=" + URLEncoder.encode("" + questionId, "UTF-8") +
                    "&timezone=" + URLEncoder.encode(timezone, "UTF-8") +
                    "&paytmOrderId=" + URLEncoder.encode("" + paytmTransactionId, "UTF-8") +
                    "&transactionId=" + URLEncoder.encode("Paytm" + System.currentTimeMillis(), "UTF-8") +
                    "&credits=" + URLEncoder.encode("" + credits, "UTF-8") +
                    "&captureRazorpay=" + URLEncoder.encode("" + false, "UTF-8") +
                    "&version=" + URLEncoder.encode(appVersion, "UTF-8") +
                    "&paymentGatewayId=" + URLEncoder.encode("" + paytmGatewayId, "UTF-8") +
                    "&amount=" + URLEncoder.encode("" + (int) Math.round(price), "UTF-8") +
                    "&mrp=" + URLEncoder.encode("" + mrp, "UTF-8") +
                    "&gst=" + URLEncoder.encode("" + (int) Math.round(gstAmount), "UTF-8") +
                    "&discount=" + URLEncoder.encode("" + discountAmount, "UTF-8") +
                    "&amountTobePaid=" +
                    URLEncoder.encode(((int) Math.round(price) + walletAmount) + "", "UTF-8") +
                    "&walletAmount=" + URLEncoder.encode(walletAmount + "", "UTF-8") +
                    "&isWallet=" + URLEncoder.encode(true + "", "UTF-8") +
                    "&consultantId=" + URLEncoder.encode("" + consultantId, "UTF-8") +
                    "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppUtils.log("conform url", url);
        StringRequest jsObjRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.dismiss();
                        AppUtils.log("reponse", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                trackBookingEvent();
                                JSONObject detailsObject = new JSONObject(jsonObject.getString("data"));
                                Intent intent = new Intent(QuestionSecondOpenionPaymentPage.this, QuestionHistoryDetails.class);
                                intent.putExtra("question_id", detailsObject.getLong("id"));
                                intent.putExtra("iden","con");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                if(jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                                    AppUtils.showMessage(QuestionSecondOpenionPaymentPage.this, jsonObject.getString("reason"));
                                } else {
                                    AppUtils.showMessage(QuestionSecondOpenionPaymentPage.this, "some thing went wrong");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        }) {

            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }

        };

        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Sends one booking event whose category, action and label are all the same ga_iden-prefixed
     * string. It is called only on a successful order response, before the screen moves on.
     */
    public void trackBookingEvent() {
        AppController application = (AppController) getApplication();
        com.google.android.gms.analytics.Tracker analyticsTracker = AppController.getDefaultTracker();
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_iden) + "_query second opinion booked")
                .setAction(getString(R.string.ga_iden) + "_query second opinion booked")
                .setLabel(getString(R.string.ga_iden) + "_query second opinion booked")
                .build());
    }
}
