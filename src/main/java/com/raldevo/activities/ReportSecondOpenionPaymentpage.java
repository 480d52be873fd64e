/*
 * Runs the checkout screen for a second-opinion report. It shows the price after a fixed 20%
 * discount, the wallet balance and optional 18% GST, and lets the user apply a coupon. The user
 * then pays through Paytm, Razorpay, PayPal or a store in-app purchase, and the report is booked
 * on the server. The working price lives in the amount field, which onCreate, initViews,
 * loadPriceDetails, applyCoupon and the pay button each rewrite in turn, so the order of those
 * steps decides what gets charged. Each gateway ends in a callback (onPaymentSuccess,
 * onActivityResult, the Paytm transaction callback or the billing consume listener) that calls one
 * of the book methods. If nothing is left to pay, the pay button calls a book method directly;
 * every book method posts to the report payment URL and, on success, opens the report details
 * screen and closes this one.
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
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import com.raldevo.report.ReportDetailsActivity;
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
 * Acts as its own click listener for the pay button, coupon button and toolbar icons. It is also
 * the listener the purchase broadcast receiver calls when store purchases change, and the Razorpay
 * result listener, so Razorpay's outcome lands in onPaymentSuccess or onPaymentError on this
 * activity.
 */
public class ReportSecondOpenionPaymentpage extends AppCompatActivity implements OnClickListener, IabBroadcastReceiver.BroadcastListener,
        PaymentResultListener {
    /**
     * Read once in the static block. The payPalConfig built from it is passed both to the PayPal
     * service started in initViews and to each PayPal payment screen, so both use the same client
     * id and environment.
     */
    private static final String payPalClientId;
    private static PayPalConfiguration payPalConfig;
    /**
     * Request code for the PayPal payment screen; onActivityResult matches on it to tell a PayPal
     * result apart from the in-app billing flow, which uses 10001.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Working payable amount in rupees. It starts as the intent's amount, loses the 20% discount
     * in initViews, loses the applied wallet share and may gain GST in loadPriceDetails, and is
     * replaced after a coupon in applyCoupon. Every gateway and book method reads it, so it must
     * reflect the last of those steps before the user pays.
     */
    double amount = 280.00;
    TextView totalAmountTv, consultCodeStatusTv, consultCodeAppliedBtn, totalPayableTv, proceedPayBtn;
    TextView consultCodeDiscountTv;
    RadioButton payPalOption, razorpayOption, inAppOption, paytmOption;
    /**
     * The position of the checked child inside this group is copied into selectedOption, which the
     * pay button reads to choose a gateway.
     */
    RadioGroup paymentOptionsGroup;
    long reportId;
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private long consultantId = -1;
    EditText consultCodeEt;
    /**
     * Set to true only when the coupon check succeeds. While true, the booking paths first redeem
     * the code through redeemCodeThenBookWallet or redeemCodeThenBookRazorpay and book only after
     * redemption succeeds.
     */
    boolean couponApplied = false;
    /**
     * Undiscounted price from the intent. applyCoupon computes the coupon discount from this value
     * rather than from amount, so the fixed 20% discount and the coupon percentage are not
     * stacked.
     */
    double originalAmount = 280.00;
    TextView totalWalletBalanceTv;
    TextView deductedWalletBalanceTv;
    /**
     * GST, 18% of the post-wallet amount. It is set only for India time zones when hasGst is true
     * and otherwise stays 0; the book methods send it as the gst parameter.
     */
    double gstAmount = 0.00;
    private TextView gstTv;
    LinearLayout inAppHideLayout;
    /**
     * List price from the intent, sent unchanged as the mrp parameter by each book method.
     */
    double mrp = 280;
    boolean hasGst = false;
    /**
     * Product id for the in-app purchase. It is used both to launch the purchase flow and to find
     * an earlier unconsumed purchase in the inventory.
     */
    String reportType = "report_second_opinion";
    IabHelper billingHelper;

    private Toolbar toolbar;
    SharedPreferences prefs;
    private TextView toolbarTitleTv, payTmTv;
    private ImageView messageIv, notificationIv;
    private long userId;
    private TextView paymentCreditPointTv, deductedCreditPointTv;
    /**
     * credits is the part of walletBalance that applyCoupon applies against the coupon price;
     * bookReportWithWallet and bookReportAfterPaytm send it as the credits parameter.
     */
    double credits = 0.00, walletBalance = 0.00;
    String userTimeZone;
    RelativeLayout credit1Layout, credit2Layout;

    /**
     * Price booked on the in-app purchase path; onCreate overwrites this initial value with 1250
     * before anything reads it.
     */
    double premiumAmount = 500;

    /**
     * Server ids of each payment gateway, filled by loadPaymentGateways from the gateway list.
     * They stay 0 until that response arrives and are sent as paymentGatewayId when booking.
     */
    long paytmGatewayId = 0, razorpayMaskGatewayId = 0, inAppGatewayId = 0, payPalGatewayId = 0;

    /**
     * Index of the checked radio button within paymentOptionsGroup, starting at 0. The pay button
     * maps it to a gateway differently for India and for other time zones.
     */
    int selectedOption = 0;

    String appVersion;

    private RelativeLayout gstLayout, totalOnGstLayout;
    private TextView amountOnGstTv;
    /**
     * Part of the wallet balance applied to this report, set by loadPriceDetails to the smaller of
     * the balance and amount. It is sent as walletAmount and added to the charged amount to form
     * amountTobePaid.
     */
    double walletAmount = 0;
    TextView discountTv;
    /**
     * Fixed 20% of the intent amount, computed in onCreate and subtracted from amount in
     * initViews.
     */
    double discountAmount = 0;
    /**
     * Gateway id sent by bookReportWithWallet and bookReportWithRazorpay, that is, for zero-amount
     * bookings and for completed Razorpay payments.
     */
    long razorpayCodeGatewayId = 0;
    /**
     * Reference sent with wallet and Razorpay bookings: a Trn-prefixed timestamp for zero-amount
     * bookings, or the Razorpay payment id after a successful checkout.
     */
    String transactionId;

    static {
        // Built once when the class loads, with the environment fixed to live, so PayPal payments
        // from this screen go to PayPal's production environment.
        payPalClientId = AppConstants.PAYPAL_CLIENT_ID;
        payPalConfig = new PayPalConfiguration()
                .environment("live")
                .clientId(payPalClientId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_secondopinion_paymentpage);
        // All user data read here and by the request headers comes from the userdetail
        // preferences; a stored id of -1 means no user is signed in.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = prefs.getLong("id", -1);
        hasGst = prefs.getBoolean("has_gst", false);
        // Started before initViews, but its response handler uses userTimeZone and the radio
        // buttons that initViews sets. It therefore relies on the response arriving after this
        // method has finished.
        loadPaymentGateways();
        try {
            // The version name is sent as the version parameter by every book method.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Warms up the Razorpay checkout so startRazorpayCheckout opens faster later.
        Checkout.preload(getApplicationContext());

        AppController application = (AppController) getApplication();
        analyticsTracker = AppController.getDefaultTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);
        // Sends a fixed Action/Share event each time this screen is created, separate from the
        // screen view sent in onResume.
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());

        // The same amount extra seeds amount, originalAmount and mrp, each defaulting to 280 when
        // missing. report_id and consultant_id default to -1 and are sent to the server as they
        // are.
        amount = getIntent().getDoubleExtra("amount", 280.00);
        originalAmount = getIntent().getDoubleExtra("amount", 280.00);
        consultantId = getIntent().getLongExtra("consultant_id", -1);

        premiumAmount = 1250;

        reportId = getIntent().getLongExtra("report_id", -1);

        mrp = getIntent().getDoubleExtra("amount", 280);
        // Computed before initViews subtracts it; for an amount of 280 this gives 56, leaving 224
        // payable.
        discountAmount = (amount * 20) / 100;
        initViews();

        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqts0K3pMUlYDQJyVWH2TL+DB2qDmZZ4g0QuYNApXi4sI8RjQh8rByy6p9lgKtKcZ0CYKF9zVVeFsjK2aUarfjwzjlnK6y+ugOV57EpQMTG78yX5EB6+r2NGXRDc+mAgqQ8Xc1i7u3Di+StHZAUhgKAGwar5vNW9bBlOErLmaFR5mdHsJ+XVZNk+BSdJ/sTCwMn6KPp8Cy2/7WeY7VJ+RpEGav6Q6P/JwZdaDMMH0NPdELQw6xqoLlXr71j9Eq9ISccirRlgs25rf4wHgGZrDjc4RoS2YzdQ4xiujc+Qw82Z4D4J2UpRmjSI9xC4U4tkVt/AMCbdOswhKnkn/ihi0DQIDAQAB";
        // The helper is set up asynchronously. Its inventory, purchase and consume listeners are
        // the fields declared further down, and each returns early if the helper has become null.
        billingHelper = new IabHelper(this, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(false);
        Log.d("PaymentDetailsPage", "Starting setup.");
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d("PaymentDetailsPage", "Setup finished.");
                // On setup failure an error dialog is shown and no receiver is registered or
                // inventory queried, so the in-app option cannot reach a booking.
                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) return;

                // Register for broadcasts about updated purchases before querying the inventory.
                broadcastReceiver = new IabBroadcastReceiver(ReportSecondOpenionPaymentpage.this);
                // Registered before the first inventory query so that purchase changes made
                // outside the app trigger onBroadcastReceived, which queries the inventory again.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(broadcastReceiver, broadcastFilter);

                try {
                    // The result goes to inventoryListener, which consumes and then books any
                    // leftover purchase of reportType that carries this screen's payload.
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    showError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Binds the views, shows the price for the user's zone and wires the payment option group. It
     * ends by calling loadPriceDetails, which must run after amount has lost the 20% discount here
     * so that the wallet is applied to the discounted price.
     */
    private void initViews() {
        totalWalletBalanceTv = (TextView) findViewById(R.id.total_wallet_balance);
        deductedWalletBalanceTv = (TextView) findViewById(R.id.deducted_wallet_balance);
        discountTv = (TextView) findViewById(R.id.discount_tv);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitleTv = (TextView) findViewById(R.id.toolbarTV);
        paytmOption = (RadioButton) findViewById(R.id.paytm_option);
        gstTv = (TextView) findViewById(R.id.gst_tv);


        toolbarTitleTv.setText("Report Payment Information");
        totalAmountTv = (TextView) findViewById(R.id.total_amount);
        consultCodeStatusTv = (TextView) findViewById(R.id.consult_code_status);
        consultCodeAppliedBtn = (TextView) findViewById(R.id.consult_code_applied_btn);
        totalPayableTv = (TextView) findViewById(R.id.total_payable_amount);
        consultCodeDiscountTv = (TextView) findViewById(R.id.consult_code_discount);
        proceedPayBtn = (TextView) findViewById(R.id.proceed_pay_btn);
        deductedCreditPointTv = (TextView) findViewById(R.id.deducted_credit_point);
        proceedPayBtn.setOnClickListener(this);
        consultCodeAppliedBtn.setOnClickListener(this);
        paymentOptionsGroup = (RadioGroup) findViewById(R.id.radioGroup);
        payPalOption = (RadioButton) findViewById(R.id.paypal);
        razorpayOption = (RadioButton) findViewById(R.id.razor);
        inAppOption = (RadioButton) findViewById(R.id.inapp);
        userTimeZone = prefs.getString("user_time_zone", "");
        gstLayout = (RelativeLayout) findViewById(R.id.gst_rl);
        totalOnGstLayout = (RelativeLayout) findViewById(R.id.total_ongst_rl);
        amountOnGstTv = (TextView) findViewById(R.id.amountongst_tv);


        // Indian users pay in rupees; everyone else sees USD converted with the stored rate
        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
            // totalAmountTv shows the undiscounted price and only then is amount reduced. For 280
            // the screen shows Rs 280.0, a discount of Rs 56.0 and a payable Rs 224.0.
            totalAmountTv.setText("Rs " + amount);
            amount = (amount - discountAmount);

            discountTv.setText("Rs " + Math.round((discountAmount * 100)) / 100.0);

            // Math.round(x * 100) / 100.0 rounds to two decimals. This payable label is
            // overwritten by loadPriceDetails if its response carries an amount.
            totalPayableTv.setText("Rs " + Math.round((amount * 100)) / 100.0);


        } else {
            // The rate comes from preferences, with a fallback of 0.015512. With 280 rupees: 280 ×
            // 0.015512 = 4.34336, times 100 is 434.336, rounded to 434, divided by 100 gives
            // $4.34.
            double usdAmount = prefs.getFloat("use_rate", 0.015512f);
            usdAmount = Math.round((usdAmount * amount) * 100);
            String amt = String.valueOf((usdAmount) / 100);
            totalAmountTv.setText("$" + amt);

            // The discounted amount converts the same way: 224 × 0.015512 = 3.474688, shown as
            // $3.47. The same string also labels the PayPal and Razorpay options.
            amount = (amount - discountAmount);
            usdAmount = prefs.getFloat("use_rate", 0.015512f);
            usdAmount = Math.round((usdAmount * amount) * 100);
            amt = String.valueOf((usdAmount) / 100);
            totalPayableTv.setText("$" + amt);


            payPalOption.setText("Pay via Paypal Account - $" + amt);
            razorpayOption.setText("Pay via Razorpay - $" + amt);

            usdAmount = prefs.getFloat("use_rate", 0.015512f);
            // The 56-rupee discount converts to 0.868672, shown as $0.87; amount itself stays in
            // rupees throughout.
            usdAmount = Math.round((usdAmount * discountAmount) * 100);
            amt = String.valueOf((usdAmount) / 100);
            discountTv.setText("$" + amt);


            // The PayPal service is started only for zones outside India, with the same
            // configuration that the payment screen receives later.
            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
            startService(intent);
        }
        // Uses the checked child's index rather than its id, so selectedOption depends on the
        // child order in the layout, hidden buttons included. The setChecked calls in
        // loadPaymentGateways also land here.
        paymentOptionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = paymentOptionsGroup.getCheckedRadioButtonId();
                View radioButton = paymentOptionsGroup.findViewById(selectedId);
                int selectedIndex = group.indexOfChild(radioButton);
                selectedOption = selectedIndex;

            }
        });

        inAppHideLayout = (LinearLayout) findViewById(R.id.inappahide);
        messageIv = (ImageView) findViewById(R.id.message_iv);
        messageIv.setVisibility(View.GONE);


        messageIv.setOnClickListener(this);
        paymentCreditPointTv = (TextView) findViewById(R.id.payment_credit_point);
        notificationIv = (ImageView) findViewById(R.id.notification_iv);
        notificationIv.setVisibility(View.GONE);

        notificationIv.setOnClickListener(this);
        payTmTv = (TextView) findViewById(R.id.payTMTV);
        payTmTv.setText(Html.fromHtml("Usually it takes 4 hours on an average for the Astrologer to respond. In case of any queries, you can always contact customer support."));

        credit1Layout = (RelativeLayout) findViewById(R.id.credit1);
        credit2Layout = (RelativeLayout) findViewById(R.id.credit2);


        Log.e("timezone PAYMENT", userTimeZone);
        // Both branches set the same visibility: the in-app layout shown, and the note and both
        // credit rows hidden.
        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
            inAppHideLayout.setVisibility(View.VISIBLE);
            payTmTv.setVisibility(View.GONE);
            credit1Layout.setVisibility(View.GONE);
            credit2Layout.setVisibility(View.GONE);


        } else {
            credit1Layout.setVisibility(View.GONE);
            credit2Layout.setVisibility(View.GONE);
            inAppHideLayout.setVisibility(View.VISIBLE);
            payTmTv.setVisibility(View.GONE);
        }
        // Fetches the wallet balance, then applies it and any GST to the amount already reduced
        // above.
        loadPriceDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without booking anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_code_applied_btn:
                // Shows a centred coupon dialog without blur behind it. Submitting dismisses it
                // and starts the server check in applyCoupon; cancelling only dismisses it.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.consult_code_dialouge);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.CENTER;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window.setAttributes(wlp);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView submitBtn = (TextView) dialog.findViewById(R.id.submit_btn);
                TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancel_btn);
                // Kept as a field because the redeem methods later read the code from this same
                // EditText. couponApplied can only become true after this dialog has been opened,
                // so the field is set whenever those methods run.
                consultCodeEt = (EditText) dialog.findViewById(R.id.consult_code_et);
                submitBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        applyCoupon(consultCodeEt);
                    }
                });
                cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.message_iv:
                // Both icons are hidden in initViews but keep their listeners. With no stored user
                // id (-1) they lead to the login screen instead.
                if (prefs.getLong("id", -1) == -1)
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                else
                    startActivity(new Intent(this,
                            com.raldevo.activities.UserChatWindowActivity.class));
                break;
            case R.id.notification_iv:
                if (prefs.getLong("id", -1) == -1)
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                else
                    startActivity(new Intent(this, NotificationScreenActivity.class));
                break;
            case R.id.proceed_pay_btn:
                Log.e("timezone PAYMENT", userTimeZone);
                // An amount of 1 rupee or less, for example when the wallet covers the whole
                // price, skips every gateway. amount is zeroed and the report is booked straight
                // away with a generated Trn transaction id.
                if (amount <= 1) {
                    amount=0;
                    // India books through the wallet path and other zones through the
                    // Razorpay-capture path; in both cases a pending coupon is redeemed first.
                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                        transactionId = "Trn" + System.currentTimeMillis();
                        if (couponApplied) {
                            redeemCodeThenBookWallet();
                        } else
                            bookReportWithWallet();
                    } else {
                        transactionId = "Trn" + System.currentTimeMillis();
                        if (couponApplied) {
                            redeemCodeThenBookRazorpay();
                        } else
                            bookReportWithRazorpay();
                    }

                }else {


                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                        // In India, option 0 calls createRazorpayOrder, which fetches a checksum
                        // and starts a Paytm payment, and option 1 opens Razorpay checkout. Other
                        // indexes do nothing.
                        if (selectedOption == 0) {
                            createRazorpayOrder();
                        }
                        if (selectedOption == 1) {


                            startRazorpayCheckout();
                        }


                    } else {

                        // Outside India, index 1 opens Razorpay, 2 opens PayPal and 3 starts the
                        // in-app purchase; index 0 does nothing here.
                        if (selectedOption == 1) {
                            startRazorpayCheckout();
                        } else if (selectedOption == 2) {
                            // Uses the same rounding as initViews: with amount 224, 224 × 0.015512
                            // gives $3.47. The string form feeds BigDecimal, so PayPal receives at
                            // most two decimals.
                            double usdAmount = prefs.getFloat("use_rate", 0.015512f);
                            usdAmount = Math.round((usdAmount * amount) * 100);
                            String amt = String.valueOf((usdAmount) / 100);
                            PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(amt), "USD", "RaldeVo",
                                    PayPalPayment.PAYMENT_INTENT_SALE);
                            Intent intent = new Intent(this, PaymentActivity.class);
                            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
                            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);

                            // The result returns to onActivityResult under REQUEST_CODE_PAYMENT.
                            startActivityForResult(intent, REQUEST_CODE_PAYMENT);


                        }
                        if (selectedOption == 3) {
                            try {
                                // Request code 10001 and the payload mypurchasetoken must match
                                // what onActivityResult and hasOwnedPurchase check. The payload is
                                // how a leftover purchase is recognised on a later inventory
                                // query.
                                billingHelper.launchPurchaseFlow(this, reportType, 10001,
                                        mPurchaseFinishedListener, "mypurchasetoken");
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                break;
            default:

                break;
        }
    }

    /**
     * Checks a coupon on the server. On success it recomputes the payable amount from
     * originalAmount, the coupon percentage and walletBalance, then updates every price label for
     * the user's zone. It does not redeem the code; redemption happens at booking time.
     */
    public void applyCoupon(final EditText consultCodeEt) {
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            // The code is trimmed and URL-encoded and sent with the user id; the parameters go in
            // the query string even though the request is a POST.
            url = AppConstants.COUPON_CHECK_URL
                    + "?code=" + URLEncoder.encode(consultCodeEt.getText().toString().trim(), "UTF-8")
                    + "&user_id=" + userId;


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Any non-success status shows the server's reason and leaves amount and
                    // couponApplied untouched.
                    if (status.equalsIgnoreCase("success")) {
                        couponApplied = true;

                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, "Coupon code successfully applied");
                        // data arrives as a string holding JSON, so it is parsed a second time to
                        // read the whole-number discount percentage.
                        String data = jsonObject.getString("data");
                        JSONObject dataJObj1 = new JSONObject(data);
                        int percentOff = dataJObj1.getInt("discount");
                        // With originalAmount 280 and 10% off, amountOffInRs is 28 and
                        // discountedAmount is 252. The fixed 20% discount is not part of this
                        // figure, since both start from originalAmount.
                        double amountOffInRs = ((originalAmount * percentOff) / 100);
                        double discountedAmount = originalAmount - ((originalAmount * (double) percentOff) / (double) 100);
                        double remAmount;
                        // If walletBalance covers 252, credits takes all 252 and remAmount is 0.
                        // Otherwise credits is the whole balance, for example 100, leaving 152 to
                        // pay.
                        if (walletBalance >= discountedAmount) {
                            credits = discountedAmount;
                            remAmount = discountedAmount - credits;

                            if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                totalPayableTv.setText("Rs " + String.format("%.2f", Math.round((remAmount * 100)) / 100.0));
                            } else {
                                float usdAmount = prefs.getFloat("use_rate", 0.015512f);
                                // The cast drops the paise before converting, so 152.75 becomes
                                // 152 × 0.015512 = 2.357824, shown as $2.36.
                                double roundPayableAmt = usdAmount * (int) remAmount;
                                roundPayableAmt = Math.round((roundPayableAmt * 100)) / 100d;
                                String amt = String.valueOf(roundPayableAmt);
                                totalPayableTv.setText("$" + amt);
                                payPalOption.setText("Pay via Paypal Account - $" + amt);
                                razorpayOption.setText("Pay via Razorpay - $" + amt);


                            }
                            deductedCreditPointTv.setText("Rs " + String.format("%.2f", Math.round((credits * 100)) / 100.0));
                        } else {
                            credits = walletBalance;
                            remAmount = discountedAmount - credits;
                            if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                totalPayableTv.setText("Rs " + String.format("%.2f", Math.round((remAmount * 100)) / 100.0));
                            } else {
                                float usdAmount = prefs.getFloat("use_rate", 0.015512f);
                                double roundPayableAmt = usdAmount * (int) remAmount;
                                roundPayableAmt = Math.round((roundPayableAmt * 100)) / 100d;
                                String amt = String.valueOf(roundPayableAmt);
                                totalPayableTv.setText("$" + amt);
                                payPalOption.setText("Pay via Paypal Account - $" + amt);
                                razorpayOption.setText("Pay via Razorpay - $" + amt);

                            }
                            deductedCreditPointTv.setText("Rs " + String.format("%.2f", Math.round((credits * 100)) / 100.0));
                        }
                        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                            // The discount label shows amountOffInRs, converted for zones outside
                            // India: 28 × 0.015512 = 0.434336, shown as $0.43.
                            consultCodeDiscountTv.setText("Rs " + String.format("%.2f", Math.round((amountOffInRs * 100)) / 100.0));
                        } else {
                            float usdAmount = prefs.getFloat("use_rate", 0.015512f);
                            double roundPayableAmt = usdAmount * (amountOffInRs);
                            roundPayableAmt = Math.round((roundPayableAmt * 100)) / 100d;
                            String amt = String.valueOf(roundPayableAmt);
                            consultCodeDiscountTv.setText("$" + amt);

                        }
                        consultCodeStatusTv.setText(consultCodeEt.getText().toString());
                        // amount now holds the post-coupon, post-credit figure, so the wallet
                        // share and GST applied earlier in loadPriceDetails are not in it.
                        // walletAmount and gstAmount keep their earlier values for the booking
                        // request.
                        amount = remAmount;
                    } else {
                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, jsonObject.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        });
        // 60-second timeout with one retry, and a backoff multiplier of 1.0 so the retry gets the
        // same timeout.
        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);

    }


    /**
     * Books the report for the India zero-amount path and after a Razorpay payment in India, with
     * captureRazorpay=false and isWallet=true. amount is rounded to whole rupees, and
     * amountTobePaid adds walletAmount to that figure. The int and double are summed before the
     * empty string is appended, so amount 0 with walletAmount 224.0 sends 224.0.
     */
    public void bookReportWithWallet() {
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            // discount is always sent as 0 and gst as whole rupees; the gateway id is
            // razorpayCodeGatewayId even when no gateway charged anything.
            url = AppConstants.REPORT_PAYMENT_URL
                    + "?userId=" + URLEncoder.encode("" + userId, "UTF-8")
                    + "&reportId=" + URLEncoder.encode("" + reportId, "UTF-8")
                    + "&timezone=" + URLEncoder.encode(userTimeZone, "UTF-8")
                    + "&transactionId=" + URLEncoder.encode(transactionId, "UTF-8")
                    + "&amount=" + URLEncoder.encode("" + (int) Math.round(amount), "UTF-8")
                    + "&credits=" + URLEncoder.encode("" + credits, "UTF-8")
                    + "&captureRazorpay=" + URLEncoder.encode("false", "UTF-8")
                    + "&version=" + URLEncoder.encode(appVersion, "UTF-8")
                    + "&paymentGatewayId=" + URLEncoder.encode("" + razorpayCodeGatewayId, "UTF-8")
                    + "&mrp=" + URLEncoder.encode(mrp+ "", "UTF-8")
                    + "&gst=" + URLEncoder.encode("" + (int)Math.round(gstAmount), "UTF-8")
                    + "&discount=" + URLEncoder.encode("" + 0, "UTF-8")
                    + "&amountTobePaid=" + URLEncoder.encode((int) Math.round(amount)+walletAmount + "", "UTF-8")
                    + "&walletAmount=" + URLEncoder.encode(walletAmount + "", "UTF-8")
                    +"&isWallet="+URLEncoder.encode("true","UTF-8")
            + "&consultantId=" + URLEncoder.encode(consultantId + "", "UTF-8")
            + "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8");
        } catch (
                UnsupportedEncodingException e
                )

        {
            e.printStackTrace();
        }
        AppUtils.log("conform url", url);


        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                AppUtils.log("reponse", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // On success the booking is logged to analytics and the report details screen
                    // replaces the whole task, so back does not return to this payment page.
                    if (status.equalsIgnoreCase("success")) {
                        sendBookingAnalytics();
                        Intent intent = new Intent(ReportSecondOpenionPaymentpage.this, ReportDetailsActivity.class);
                        intent.putExtra("report_id", reportId);
                        intent.putExtra("iden", "con");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.has("reason") && !jsonObject.isNull("reason")) {

                        // A server failure shows its reason when one is present, otherwise a
                        // generic message; the user stays on this screen and can try again.
                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, jsonObject.getString("reason"));
                    } else {
                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, "some thing went wrong");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        })

        {

            @Override
            public Map getHeaders() {
                // Sends the stored auth token and the user id, both read from preferences when the
                // request is sent.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_HEADER_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };

        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In-app billing results are handed to the helper, which routes them to
        // mPurchaseFinishedListener; the null check covers a helper that has already been
        // disposed.
        if (requestCode == 10001) {
            // Pass on the activity result to the helper for handling
            if (billingHelper == null) return;
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("PaymentDetailsPage", "onActivityResult handled by IABUtil.");
            }
        }
        // A PayPal result books only when it is OK and carries a confirmation. A cancel or error
        // shows a Fail toast and books nothing.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {

                    // Key 1 selects the PayPal gateway id and the current amount.
                    bookReportForGateway(1);


                }
            } else {
                Toast.makeText(this, "Fail", Toast.LENGTH_LONG).show();
            }

        }


    }

    /**
     * Redeems the coupon for this report before a wallet booking. The booking is chained from the
     * success response, so it is not sent unless redemption succeeded; any other status shows a
     * generic message and stops.
     */
    public void redeemCodeThenBookWallet() {
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            // Reads the code from the dialog's EditText without trimming, whereas applyCoupon sent
            // the trimmed text.
            url = AppConstants.REPORT_COUPON_URL
                    + "?user_id=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&reportId=" + URLEncoder.encode(reportId + "", "UTF-8")
                    + "&code=" + URLEncoder.encode(consultCodeEt.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        bookReportWithWallet();
                    } else {
                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, "some thing went wrong");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    LoaderUtil.dismiss();
                }
                LoaderUtil.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        });

        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Works like redeemCodeThenBookWallet, but a successful redemption continues to
     * bookReportWithRazorpay.
     */
    public void redeemCodeThenBookRazorpay() {
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            url = AppConstants.REPORT_COUPON_URL
                    + "?user_id=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&reportId=" + URLEncoder.encode(reportId + "", "UTF-8")
                    + "&code=" + URLEncoder.encode(consultCodeEt.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        bookReportWithRazorpay();
                    } else {
                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, "some thing went wrong");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    LoaderUtil.dismiss();
                }
                LoaderUtil.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        });

        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onResume() {
        // Reports a screen view, with the app's analytics prefix, every time the screen returns to
        // the foreground.
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_report second opinion payment page");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    public void bookReportForGateway(final int key) {
        // key 1 books a PayPal payment, any other key an in-app purchase
        double amountVal;
        long gatewayValId;
        // After a PayPal payment with amount 224.0 and walletAmount 0, it sends amount 224.0 and
        // amountTobePaid 224.0. The in-app path always sends premiumAmount, 1250, whatever the
        // screen showed.
        if (key == 1) {
            amountVal = amount;
            gatewayValId = payPalGatewayId;
        } else {
            amountVal = premiumAmount;
            gatewayValId = inAppGatewayId;
        }
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            // Unlike the other book methods, amount is sent unrounded and transactionId is a fresh
            // Trn timestamp; no credits or captureRazorpay parameters are sent.
            url = AppConstants.REPORT_PAYMENT_URL
                    + "?userId=" + URLEncoder.encode("" + userId, "UTF-8")
                    + "&reportId=" + URLEncoder.encode("" + reportId, "UTF-8")
                    + "&timezone=" + URLEncoder.encode(userTimeZone, "UTF-8")
                    + "&transactionId=" + URLEncoder.encode(("Trn" + System.currentTimeMillis()), "UTF-8")
                    + "&amount=" + URLEncoder.encode(amountVal + "", "UTF-8")
                    + "&version=" + URLEncoder.encode(appVersion, "UTF-8")
                    + "&paymentGatewayId=" + URLEncoder.encode("" + gatewayValId, "UTF-8")
                    + "&mrp=" + URLEncoder.encode(mrp+ "", "UTF-8")
                    + "&gst=" + URLEncoder.encode("" + (int)Math.round(gstAmount), "UTF-8")
                    + "&discount=" + URLEncoder.encode("" + 0, "UTF-8")
                    + "&amountTobePaid=" + URLEncoder.encode((amountVal+walletAmount) + "", "UTF-8")
                    + "&walletAmount=" + URLEncoder.encode(walletAmount + "", "UTF-8")
                    +"&isWallet="+URLEncoder.encode("true","UTF-8")
                    + "&consultantId=" + URLEncoder.encode(consultantId + "", "UTF-8")
                    + "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8");
        } catch (
                UnsupportedEncodingException e
                )

        {
            e.printStackTrace();
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        sendBookingAnalytics();
                        Intent intent = new Intent(ReportSecondOpenionPaymentpage.this, ReportDetailsActivity.class);
                        intent.putExtra("report_id", reportId);
                        intent.putExtra("iden", "con");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, jsonObject.getString("reason"));
                    } else {
                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, "some thing went wrong");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        })

        {

            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_HEADER_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };

        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);

    }


    /**
     * Books after a Razorpay payment outside India, or on the zero-amount path there. It asks the
     * server to capture the Razorpay payment (captureRazorpay=true) identified by the stored
     * transactionId.
     */
    public void bookReportWithRazorpay() {
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            // Has the same parameters as bookReportWithWallet minus credits and deviceType: amount
            // is rounded, and amountTobePaid is the rounded amount plus walletAmount.
            url = AppConstants.REPORT_PAYMENT_URL
                    + "?userId=" + URLEncoder.encode("" + userId, "UTF-8")
                    + "&reportId=" + URLEncoder.encode("" + reportId, "UTF-8")
                    + "&timezone=" + URLEncoder.encode(userTimeZone, "UTF-8")
                    + "&version=" + URLEncoder.encode(appVersion, "UTF-8")
                    + "&transactionId=" + URLEncoder.encode(transactionId, "UTF-8")
                    + "&paymentGatewayId=" + URLEncoder.encode("" + razorpayCodeGatewayId, "UTF-8")
                    + "&amount=" + URLEncoder.encode("" + (int) Math.round(amount), "UTF-8")
                    + "&mrp=" + URLEncoder.encode(mrp+ "", "UTF-8")
                    + "&discount=" + URLEncoder.encode("" + 0, "UTF-8")
                    + "&gst=" + URLEncoder.encode("" + (int)Math.round(gstAmount), "UTF-8")
                    + "&amountTobePaid=" + URLEncoder.encode((int) Math.round(amount)+walletAmount + "" , "UTF-8")
                    + "&walletAmount=" + URLEncoder.encode(walletAmount + "", "UTF-8")
                    +"&isWallet="+URLEncoder.encode("true","UTF-8")
                    + "&consultantId=" + URLEncoder.encode(consultantId + "", "UTF-8")
                    + "&captureRazorpay=" + URLEncoder.encode("true", "UTF-8");
        } catch (
                UnsupportedEncodingException e
                )

        {
            e.printStackTrace();
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        sendBookingAnalytics();
                        Intent intent = new Intent(ReportSecondOpenionPaymentpage.this, ReportDetailsActivity.class);
                        intent.putExtra("report_id", reportId);
                        intent.putExtra("iden", "con");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, jsonObject.getString("reason"));
                    } else {
                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, "some thing went wrong");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        })

        {

            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_HEADER_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };

        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);

    }

    // Listener that's called when we finish querying the items we own
    IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("PaymentDetailsPage", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }

            Log.d("PaymentDetailsPage", "Query inventory was successful.");

            // Only a purchase whose payload contains mypurchasetoken is consumed. Consuming it
            // leads through consumeListener to an in-app booking, so a purchase left unconsumed by
            // an earlier session is booked when this screen starts.
            Purchase gasPurchase = inventory.getPurchase(reportType);
            if (gasPurchase != null && hasOwnedPurchase(gasPurchase)) {
                Log.d("PaymentDetailsPage", "We have gas. Consuming it.");
                try {
                    // The purchase is looked up again by reportType rather than reusing
                    // gasPurchase; both refer to the same inventory entry.
                    billingHelper.consumeAsync(inventory.getPurchase(reportType), consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    showError("Error consuming gas. Another async operation in progress.");
                }
                return;
            }

            Log.d("PaymentDetailsPage", "Initial inventory query finished; enabling main UI.");
        }
    };

    // Called when an in-app purchase flow finishes
    IabHelper.PurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("PaymentDetailsPage", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            // Failed or cancelled purchases end here silently, with no dialog.
            if (result.isFailure()) {
                return;
            }

            try {
                // Consumption must succeed before booking. If the helper is busy, the purchase
                // stays unconsumed for the next inventory query to find.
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

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            // Only a successful consume books, with key 0, which sends premiumAmount and
            // inAppGatewayId.
            if (result.isSuccess()) {
                Log.d("PaymentDetailsPage", "Consumption successful. Provisioning.");
                bookReportForGateway(0);
            }
        }
    };

    /**
     * Created and registered only after billing setup succeeds; it calls back onBroadcastReceived.
     */
    IabBroadcastReceiver broadcastReceiver;

    /**
     * Logs a billing error and shows it in a dialog; used for setup, inventory and consume
     * failures.
     */
    void showError(String message) {
        Log.e("PaymentDetailsPage", "**** TrivialDrive Error: " + message);
        showAlertDialog("Error: " + message);
    }

    void showAlertDialog(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("PaymentDetailsPage", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * The payload check is a substring match, so any payload containing mypurchasetoken counts as
     * this screen's purchase.
     */
    private boolean hasOwnedPurchase(Purchase purchase) {
        if (purchase.getDeveloperPayload().contains("mypurchasetoken")) {

            return true;
        }
        return false;
    }

    /**
     * Fires on purchase-updated broadcasts and re-runs the inventory query, so a purchase
     * completed elsewhere is consumed and booked here.
     */
    @Override
    public void onBroadcastReceived() {
        Log.d("PaymentDetailsPage", "Received broadcast notification. Querying inventory.");
        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showError("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Opens Razorpay checkout for amount, rounded to whole rupees and converted to paise: 224.4
     * becomes 224, sent as 22400. The currency is INR in every zone, and any exception while
     * building the options or opening checkout shows a toast.
     */
    public void startRazorpayCheckout() {
        Checkout checkout = new Checkout();
        final Activity activity = this;
        try {
            JSONObject options = new JSONObject();
            // The user's email fills both the name shown in checkout and the prefilled email; the
            // phone comes from intake_user_phone.
            options.put("name", prefs.getString("email", ""));
            options.put("description", "Order booked");
            options.put("currency", "INR");
            options.put("amount", ((int) Math.round(amount)) * 100);
            Log.e("credit point", credits + "");


            JSONObject preFill = new JSONObject();
            preFill.put("email", prefs.getString("email", ""));
            preFill.put("contact", prefs.getString("intake_user_phone", ""));


            options.put("prefill", preFill);

            checkout.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Razorpay passes the payment id, which becomes transactionId. Booking then follows the same
     * zone and coupon routing as the zero-amount path on the pay button.
     */
    @Override
    public void onPaymentSuccess(String s) {
        try {
            Toast.makeText(this, "Payment Successful", Toast.LENGTH_SHORT).show();
            transactionId = s;

            if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                if (couponApplied) {
                    redeemCodeThenBookWallet();
                } else
                    bookReportWithWallet();
            } else {
                if (couponApplied) {
                    redeemCodeThenBookRazorpay();
                } else
                    bookReportWithRazorpay();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
    }

    /**
     * Fetches the user's wallet balance, applies it to amount, adds GST for India users with
     * hasGst and fills the wallet, GST and payable labels. If the response has no amount key,
     * amount and the labels are left unchanged. It uses a 6-second timeout with no retry.
     */
    private void loadPriceDetails() {
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            url = AppConstants.REPORT_PRICE_URL + "?userId=" + URLEncoder.encode(prefs.getLong("id", -1) + "", "UTF-8")
                    + "&pageNo=" + URLEncoder.encode(0 + "", "UTF-8")
                    + "&pageSize=" + URLEncoder.encode(0 + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);
        StringRequest request = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This local holds the full balance and shadows the field, which receives only
                    // the part that is used.
                    double walletAmount = 0;
                    if (jsonObject.has("amount") && !jsonObject.isNull("amount")) {
                        walletAmount = jsonObject.getDouble("amount");

                        // Use as much of the wallet balance as the amount needs
                        if (walletAmount >= amount) {
                            // If the balance covers amount, all of amount comes from the wallet
                            // and amount becomes 0. With 224 due and a balance of 100 instead,
                            // walletAmount is 100 and amount is 124.
                            ReportSecondOpenionPaymentpage.this.walletAmount = amount;
                            amount = amount - ReportSecondOpenionPaymentpage.this.walletAmount;
                        } else {
                            ReportSecondOpenionPaymentpage.this.walletAmount = walletAmount;
                            amount = amount - walletAmount;
                        }

                        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                            // GST is added after the wallet deduction: on 124, gstAmount = 124 ×
                            // 18 / 100 = 22.32, giving 146.32 payable, while amountOnGstTv shows
                            // the pre-GST 124.00.
                            if (hasGst) {
                                totalOnGstLayout.setVisibility(View.VISIBLE);
                                amountOnGstTv.setText("Rs " + String.format("%.2f", Math.round((amount * 100)) / 100.0));

                                gstAmount = (amount * 18) / 100;
                                amount = amount + gstAmount;
                                gstLayout.setVisibility(View.VISIBLE);

                            } else {
                                totalOnGstLayout.setVisibility(View.GONE);
                                gstLayout.setVisibility(View.GONE);

                            }

                            // totalWalletBalanceTv shows the whole balance and
                            // deductedWalletBalanceTv the part that was used.
                            totalWalletBalanceTv.setText("Rs " + String.format("%.2f", Math.round((walletAmount * 100)) / 100.0));
                            totalPayableTv.setText("Rs " + String.format("%.2f", Math.round((amount * 100)) / 100.0));
                            deductedWalletBalanceTv.setText("Rs " + String.format("%.2f", Math.round((ReportSecondOpenionPaymentpage.this.walletAmount * 100)) / 100.0));
                            gstTv.setText("Rs " + String.format("%.2f", Math.round((gstAmount * 100)) / 100.0));
                        } else {
                            // Outside India, GST is neither shown nor added, so gstAmount stays 0
                            // and the GST label reads $ 0.0.
                            gstLayout.setVisibility(View.GONE);

                            float usdAmount = prefs.getFloat("use_rate", 0.015512f);
                            // Each conversion truncates the rupees with (int) first, so a balance
                            // of 100.9 converts as 100 × 0.015512 = 1.5512, shown as $1.55.
                            double tobePayUSDAmount = usdAmount * (int) walletAmount;
                            tobePayUSDAmount = Math.round((tobePayUSDAmount * 100)) / 100d;
                            String amt = String.valueOf(tobePayUSDAmount);
                            totalWalletBalanceTv.setText("$" + amt);

                            usdAmount = prefs.getFloat("use_rate", 0.015512f);
                            tobePayUSDAmount = usdAmount * (int) ReportSecondOpenionPaymentpage.this.walletAmount;
                            tobePayUSDAmount = Math.round((tobePayUSDAmount * 100)) / 100d;
                            amt = String.valueOf(tobePayUSDAmount);
                            deductedWalletBalanceTv.setText("$" + amt);

                            usdAmount = prefs.getFloat("use_rate", 0.015512f);
                            // The payable USD string also relabels the PayPal and Razorpay
                            // options, so they show the post-wallet price.
                            double conversionAmount = (usdAmount * (int) amount);
                            double roundPayAmounttobePaid = Math.round((conversionAmount * 100)) / 100d;
                            amt = String.valueOf(roundPayAmounttobePaid);

                            totalPayableTv.setText("$" + amt);

                            totalPayableTv.setText("$" + amt);

                            payPalOption.setText("Pay via Paypal Account - $" + amt);
                            razorpayOption.setText("Pay via Razorpay - $" + amt);

                            double gstUsdAmount = prefs.getFloat("use_rate", 0.015512f);
                            gstUsdAmount = Math.round((gstUsdAmount * gstAmount * 100)) / 100d;
                            amt = String.valueOf(gstUsdAmount);
                            gstTv.setText("$ " + amt);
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
            }
        })

        {
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_HEADER_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };
        // Short 6-second timeout and no retries, unlike the 60-second policy used for bookings.
        int socketTimeout = 6000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Loads the gateway list and picks the default checked option from the server's default id for
     * the user's zone. It then records each gateway's id and shows or hides its option by isActive
     * (India) or isActiveForeign (elsewhere). The default is applied before the status check, so
     * it takes effect even when the status is not success.
     */
    public void loadPaymentGateways() {
        String url = AppConstants.GATEWAY_LIST_URL;
        AppUtils.logUrl(url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                        if (jsonObject.has("defaultPaymentGatewayId") && !jsonObject.isNull("defaultPaymentGatewayId")) {
                            int id = jsonObject.getInt("defaultPaymentGatewayId");
                            // Ids map as 1 Razorpay, 3 in-app, 4 PayPal and 6 Paytm; any other id
                            // leaves the group as it was. Checking a button fires the group
                            // listener, which updates selectedOption.
                            if (id == 1) {
                                razorpayOption.setChecked(true);
                            }
                            if (id == 3) {
                                inAppOption.setChecked(true);
                            }
                            if (id == 4) {
                                payPalOption.setChecked(true);
                            }
                            if (id == 6) {
                                paytmOption.setChecked(true);
                            }
                        } else {
                            // With no default from the server, India falls back to Paytm and other
                            // zones to Razorpay.
                            paytmOption.setChecked(true);
                        }
                    } else {
                        if (jsonObject.has("defaultPaymentGatewayIdForeign") && !jsonObject.isNull("defaultPaymentGatewayIdForeign")) {
                            int id = jsonObject.getInt("defaultPaymentGatewayIdForeign");
                            if (id == 1) {
                                razorpayOption.setChecked(true);
                            }
                            if (id == 3) {
                                inAppOption.setChecked(true);
                            }
                            if (id == 4) {
                                payPalOption.setChecked(true);
                            }
                            if (id == 6) {
                                paytmOption.setChecked(true);
                            }
                        } else {
                            razorpayOption.setChecked(true);
                        }
                    }
                    if (status.equalsIgnoreCase("success")) {
                        // data is a JSON string parsed into an array, and jsonObject is reused for
                        // each entry. A missing name, id or flag throws JSONException, which stops
                        // processing of the remaining entries.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            Log.e("type", jsonObject.getString("name"));
                            String name = jsonObject.getString("name");
                            // Both RAZORPAY_MASKYETI and RAZORPAY_CODEYETI set razorpayOption's
                            // visibility, so whichever appears later in the list decides it.
                            if (name.equalsIgnoreCase("RAZORPAY_MASKYETI")) {
                                razorpayMaskGatewayId = jsonObject.getLong("id");
                                if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    if (jsonObject.getBoolean("isActive")) {
                                        razorpayOption.setVisibility(View.VISIBLE);
                                    } else {
                                        razorpayOption.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (jsonObject.getBoolean("isActiveForeign")) {
                                        razorpayOption.setVisibility(View.VISIBLE);
                                    } else {
                                        razorpayOption.setVisibility(View.GONE);
                                    }
                                }
                            }
                            if (name.equalsIgnoreCase("INAPP")) {
                                inAppGatewayId = jsonObject.getLong("id");
                                if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    if (jsonObject.getBoolean("isActive")) {
                                        inAppOption.setVisibility(View.VISIBLE);
                                    } else {
                                        inAppOption.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (jsonObject.getBoolean("isActiveForeign")) {
                                        inAppOption.setVisibility(View.VISIBLE);
                                    } else {
                                        inAppOption.setVisibility(View.GONE);
                                    }
                                }
                            }
                            if (name.equalsIgnoreCase("PAYPAL")) {
                                payPalGatewayId = jsonObject.getLong("id");
                                if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    if (jsonObject.getBoolean("isActive")) {
                                        payPalOption.setVisibility(View.VISIBLE);
                                    } else {
                                        payPalOption.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (jsonObject.getBoolean("isActiveForeign")) {
                                        payPalOption.setVisibility(View.VISIBLE);
                                    } else {
                                        payPalOption.setVisibility(View.GONE);
                                    }
                                }
                            }
                            if (name.equalsIgnoreCase("PAYTM")) {
                                paytmGatewayId = jsonObject.getLong("id");
                                if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    if (jsonObject.getBoolean("isActive")) {
                                        paytmOption.setVisibility(View.VISIBLE);
                                    } else {
                                        paytmOption.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (jsonObject.getBoolean("isActiveForeign")) {
                                        paytmOption.setVisibility(View.VISIBLE);
                                    } else {
                                        paytmOption.setVisibility(View.GONE);
                                    }
                                }
                            }


                            if (name.equalsIgnoreCase("RAZORPAY_CODEYETI")) {
                                razorpayCodeGatewayId = jsonObject.getLong("id");
                                if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    if (jsonObject.getBoolean("isActive")) {
                                        razorpayOption.setVisibility(View.VISIBLE);
                                    } else {
                                        razorpayOption.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (jsonObject.getBoolean("isActiveForeign")) {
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
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        })

        {
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_HEADER_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };

        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Requests an order id, checksum and customer id from the checksum endpoint for the rounded
     * amount, then starts a Paytm transaction with them; this is the India option-0 path.
     */
    private void createRazorpayOrder() {
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            // The email falls back to a fixed default when none is stored; amount is rounded to
            // whole rupees, just as it is again for TXN_AMOUNT.
            url = AppConstants.PAYTM_CHECKSUM_URL
                    + "?userId=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&amount=" + URLEncoder.encode((int) Math.round(amount) + "", "UTF-8")
                    + "&email=" + URLEncoder.encode(prefs.getString("email", "test@gmail.com"), "UTF-8");


        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url.trim(), new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // data is itself a JSON string. A missing key throws and is only printed, so
                    // no payment starts, and the loader has already been dismissed.
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    String orderId = data.getString("orderId");
                    String checkSum = data.getString("checksum");
                    String customerId = data.getString("customerId");


                    startPaytmPayment(checkSum, orderId, customerId);


                } catch (JSONException e) {


                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the loader; no message is shown.
                LoaderUtil.dismiss();
            }
        })

        {
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_HEADER_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };
        int socketTimeout = 6000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Builds the Paytm order from the server's checksum, order id and customer id plus fixed
     * merchant constants, and opens the production payment screen. Only a response whose STATUS is
     * TXN_SUCCESS books the report. Other responses and UI or network errors are ignored, while
     * cancels show a toast.
     */
    public void startPaytmPayment(String checksumhash, final String orderId, String custId) {
        final PaytmPGService Service = PaytmPGService.getProductionService();


        Map<String, String> paramMap = new HashMap<String, String>();
        // The callback URL is the configured base with this order id appended.
        paramMap.put("CALLBACK_URL", AppConstants.PAYTM_CALLBACK_BASE + orderId);
        paramMap.put("CHANNEL_ID", AppConstants.PAYTM_CHANNEL_ID);
        paramMap.put("CHECKSUMHASH", checksumhash);
        paramMap.put("CUST_ID", custId);
        paramMap.put("INDUSTRY_TYPE_ID", AppConstants.PAYTM_INDUSTRY_TYPE_ID);
        paramMap.put("MID", AppConstants.PAYTM_MID);
        paramMap.put("ORDER_ID", orderId);
        // Rounded the same way as the amount sent in the checksum request, so both carry the same
        // whole-rupee value as long as amount does not change in between.
        paramMap.put("TXN_AMOUNT", (int) Math.round(amount) + "");
        paramMap.put("WEBSITE", AppConstants.PAYTM_WEBSITE);
        paramMap.put("EMAIL", prefs.getString("email", "test@gmail.com"));


        PaytmOrder Order = new PaytmOrder(paramMap);


        Service.initialize(Order, null);


        Service.startPaymentTransaction(ReportSecondOpenionPaymentpage.this, true, true, new PaytmPaymentTransactionCallback() {

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
            }

            @Override
            public void clientAuthenticationFailed(String inResponse) {
            }

            @Override
            public void onTransactionResponse(Bundle inResponse) {

                Log.d("LOG", "Payment Transaction is successful " + inResponse.toString());
                // Only the success status leads to booking; the Paytm order id is passed through
                // to the booking request.
                if ("TXN_SUCCESS".equalsIgnoreCase(inResponse.getString("STATUS"))) {
                    bookReportAfterPaytm(orderId);
                }
            }

            @Override
            public void networkNotAvailable() {

            }

            @Override
            public void onErrorLoadingWebPage(int inErrorCode, String inErrorMessage, String inFailingUrl) {

            }

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                // A cancelled transaction only shows a toast; the user can press pay again.
                Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();


            }

            @Override
            public void onBackPressedCancelTransaction() {
                Toast.makeText(ReportSecondOpenionPaymentpage.this, "Back pressed. Transaction cancelled", Toast.LENGTH_LONG).show();

            }


        });
    }

    /**
     * Books after a Paytm success, using the Paytm gateway id and order id. Its transactionId is a
     * fresh Paytm-prefixed timestamp, and unlike the other book methods gst is sent unrounded, for
     * example 22.32 rather than 22.
     */
    public void bookReportAfterPaytm(String paytmOrderId) {
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            // amount is rounded to whole rupees, and amountTobePaid is that figure plus
            // walletAmount, summed before the string is formed.
            url = AppConstants.REPORT_PAYMENT_URL
                    + "?userId=" + URLEncoder.encode("" + userId, "UTF-8")
                    + "&reportId=" + URLEncoder.encode("" + reportId, "UTF-8")
                    + "&timezone=" + URLEncoder.encode(userTimeZone, "UTF-8")
                    + "&paytmOrderId=" + URLEncoder.encode("" + paytmOrderId, "UTF-8")
                    + "&transactionId=" + URLEncoder.encode("Paytm" + System.currentTimeMillis(), "UTF-8")
                    + "&amount=" + URLEncoder.encode("" + (int) Math.round(amount), "UTF-8")
                    + "&credits=" + URLEncoder.encode("" + credits, "UTF-8")
                    + "&captureRazorpay=" + URLEncoder.encode("false", "UTF-8")
                    + "&version=" + URLEncoder.encode(appVersion, "UTF-8")
                    + "&paymentGatewayId=" + URLEncoder.encode("" + paytmGatewayId, "UTF-8")
                    + "&mrp=" + URLEncoder.encode(mrp+ "", "UTF-8")
                    + "&discount=" + URLEncoder.encode("" + 0, "UTF-8")
                    + "&gst=" + URLEncoder.encode("" + (gstAmount), "UTF-8")
                    + "&amountTobePaid=" + URLEncoder.encode((int) Math.round(amount)+walletAmount + "", "UTF-8")
                    + "&walletAmount=" + URLEncoder.encode(walletAmount + "", "UTF-8")
                    +"&isWallet="+URLEncoder.encode("true","UTF-8")
                    + "&consultantId=" + URLEncoder.encode(consultantId + "", "UTF-8")
                    + "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8");
        } catch (
                UnsupportedEncodingException e
                )

        {
            e.printStackTrace();
        }
        AppUtils.log("conform url", url);


        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                AppUtils.log("reponse", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        sendBookingAnalytics();
                        Intent intent = new Intent(ReportSecondOpenionPaymentpage.this, ReportDetailsActivity.class);
                        intent.putExtra("report_id", reportId);
                        intent.putExtra("iden", "con");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.has("reason") && !jsonObject.isNull("reason")) {

                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, jsonObject.getString("reason"));
                    } else {
                        AppUtils.showMessage(ReportSecondOpenionPaymentpage.this, "some thing went wrong");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        })

        {

            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_HEADER_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };

        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Sends one event whose category, action and label are all the same prefixed booked text; each
     * book method calls it on success before leaving the screen.
     */
    public void sendBookingAnalytics(){
        AppController application = (AppController) this.getApplication();
        AppController.getDefaultTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(getString(R.string.ga_iden)+ "_report second opinion booked").setAction(getString(R.string.ga_iden)+ "_report second opinion booked").setLabel(getString(R.string.ga_iden)+ "_report second opinion booked").build());
    }
}
