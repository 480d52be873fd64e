/*
 * Runs the wallet recharge checkout: it takes the amount from the launching intent, shows it in
 * rupees with 18% GST or in dollars depending on the stored time zone, lets the user pick a
 * gateway and apply a coupon or referral code, then pays. loadPaymentMethods fills the gateway
 * ids, labels and default choice. A pay tap enters submitPayment, which logs the payment through
 * sendPaymentRequest and, with the returned transactionId, calls itself again to open Razorpay or
 * PayPal; Paytm first fetches a checksum in fetchPaymentUrl. Gateway results reach
 * completePayment, which reports them against the shared transactionId and, on success, opens the
 * wallet.
 */
package com.raldevo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.CurrencyUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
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
 * Implements PaymentResultListener so the Razorpay checkout opened in startRazorpayCheckout
 * reports back through onPaymentSuccess and onPaymentError, and View.OnClickListener for the pay
 * button, coupon views and referral row wired in initViews.
 */
public class RechargePaymentPage extends AppCompatActivity implements View.OnClickListener, PaymentResultListener {


    private static final String payPalClientId = AppConstants.PAYPAL_CLIENT_ID;
    /**
     * Built once per process in production mode; the same configuration goes to the PayPal service
     * started in initViews and to the PaymentActivity launched from submitPayment, so both use one
     * client id.
     */
    private static PayPalConfiguration payPalConfig = new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION).clientId(payPalClientId);
    /**
     * The "userdetail" store; besides the user's fields it holds use_rate for dollar figures, the
     * has_gst flag and the auth token sent in every request header.
     */
    SharedPreferences prefs;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    TextView proceedPay;
    RadioGroup radioGroup;
    RadioButton razor;
    RadioButton paypal;
    RadioButton paytm_option;
    /**
     * Drives every region branch: only Asia/Calcutta or Asia/Kolkata, compared ignoring case,
     * count as India; an empty or missing value falls into the foreign, dollar branch.
     */
    String timeZone;
    TextView totalAmount;
    private LinearLayout referralLayout;
    private TextView referralText;
    TextView totalPayableText;
    TextView haveCouponBtnTV;
    TextView couponTV;
    ImageView removeCouponButton;
    RelativeLayout gstRL;
    RelativeLayout totalPayable;
    TextView view1;
    TextView gstIN;
    private Tracker analyticsTracker;
    /**
     * Read from the id preference, -1 when absent; it goes into query strings, while the request
     * headers read the preference again.
     */
    private long userId;


    /**
     * Cashback of the applied coupon in rupees, as returned by the server; 0 with no coupon. It is
     * shown and sent to the payment log but never subtracted from payableAmount.
     */
    double couponDiscount = 0;
    /**
     * Gateway picked on the last submitPayment call; sendPaymentRequest receives it, and
     * fetchPaymentUrl's response passes it on for Paytm.
     */
    long gatewayId = 2;
    /**
     * Index of the checked radio button among radioGroup's children, updated by the listener in
     * initViews. submitPayment treats 0 as Razorpay in both regions, 1 as Paytm in India and 2 as
     * PayPal abroad.
     */
    int selectedPosition = 0;
    /**
     * Recharge amount in rupees from the intent, before any GST.
     */
    double baseAmount = 0;
    /**
     * 18% of the amount in the India branch when hasGst is true; it stays 0 otherwise, including
     * abroad.
     */
    double gstAmount = 0;
    /**
     * Percentage from the intent when isDiscountAvail is set; shown as extra credit and sent as
     * discountPer in the payment log, but not applied to the price.
     */
    int discountPer = 0;

    /**
     * Taken from the stored has_gst flag in onCreate, defaulting to true; checkGstStatus only
     * rewrites the stored flag, so a changed answer applies the next time this screen is created.
     */
    boolean hasGst = true;

    /**
     * Server ids for each gateway, filled by loadPaymentMethods; they stay 0 until that response
     * arrives, so a pay tap before then passes 0 as the gateway id.
     */
    long razorpayGatewayId = 0;
    long paypalGatewayId = 0;
    long paytmGatewayId = 0;
    /**
     * Amount actually charged, in rupees: baseAmount plus gstAmount in India, equal to baseAmount
     * abroad. Razorpay, Paytm and PayPal all price from this value.
     */
    double payableAmount;
    /**
     * -1 means no coupon; applyCoupon sets it to the server's coupon id and the remove icon resets
     * it.
     */
    long couponId = -1;
    /**
     * Server transaction id from the payment log response; completePayment and trackPurchase read
     * it, so it has to be set before any gateway callback fires.
     */
    private String transactionId = "";
    /**
     * Id of the payment log record from the same response that sets transactionId.
     */
    private long paymentId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_payment_page);

        // Lets the Razorpay library preload its checkout before startRazorpayCheckout opens it.
        Checkout.preload(getApplicationContext());

        AppController application = (AppController) getApplication();
        analyticsTracker = AppController.getTracker();
        // Switched on before the first hit is sent so it applies to the event below as well.
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share").build());

        // Preferences are read before initViews, which uses timeZone, hasGst and use_rate to
        // compute and format the totals.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        timeZone = prefs.getString("user_time_zone", "");
        userId = prefs.getLong("id", -1);
        hasGst=prefs.getBoolean("has_gst",true);
        Log.e("userId", "" + userId);

        // initViews also starts loadPaymentMethods; the GST and referral lookups that follow run
        // alongside it and only change stored state or the referral row's visibility.
        initViews();
        checkGstStatus();
        fetchReferralStatus();


    }

    /**
     * Binds the views, computes the totals from the intent amount for the user's region and starts
     * loading the gateways. The region branch decides whether GST is added to payableAmount, so
     * every later payment call depends on this having run first.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        referralLayout = (LinearLayout) findViewById(R.id.referral_ll);
        referralText = (TextView) findViewById(R.id.referral_text);
        setSupportActionBar(toolbar);
        referralLayout.setOnClickListener(this);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        haveCouponBtnTV = (TextView) findViewById(R.id.have_coupon);
        couponTV = (TextView) findViewById(R.id.data);
        haveCouponBtnTV.setOnClickListener(this);
        removeCouponButton = (ImageView) findViewById(R.id.remove_coupon);
        removeCouponButton.setOnClickListener(this);
        view1 = (TextView) findViewById(R.id.gst_line);
        toolbarTitle.setText("Payment Information");
        totalAmount = (TextView) findViewById(R.id.total_amount);
        proceedPay = (TextView) findViewById(R.id.proceed_pay_btn);
        proceedPay.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        razor = (RadioButton) findViewById(R.id.razor);
        paypal = (RadioButton) findViewById(R.id.paypal);
        paytm_option = (RadioButton) findViewById(R.id.paytm_option);
        totalPayableText = (TextView) findViewById(R.id.total_payable_amount);
        gstIN = (TextView) findViewById(R.id.gst);
        gstRL = (RelativeLayout) findViewById(R.id.gst_rl);
        totalPayable = (RelativeLayout) findViewById(R.id.total_payable);
        // Both fields start from the same extra, 0 if absent; only payableAmount later gains GST.
        baseAmount = getIntent().getDoubleExtra("amount", 0);
        payableAmount = getIntent().getDoubleExtra("amount", 0);
        // With discountPer 10 and baseAmount 500, the extra text shows the formatted value of 500
        // * 10 / 100 = 50.0.
        if (getIntent().getBooleanExtra("isDiscountAvail", false)) {
            discountPer = getIntent().getIntExtra("discountPer", 0);
            TextView extraText = (TextView) findViewById(R.id.recharge_extra);
            extraText.setText(getString(R.string.recharge_extra, CurrencyUtils.formatAmount(baseAmount * discountPer / 100, prefs)));
            extraText.setVisibility(View.VISIBLE);
        }
        Log.e("AMOUNT", payableAmount + "");

        //Check region

        if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {
            gstRL.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            totalPayable.setVisibility(View.GONE);
            // Each dollar figure multiplies the rupee value by the stored use_rate and rounds to
            // two places: with a rate of 0.02 and 500, Math.round(0.02 * 500 * 100) / 100 gives
            // 10.0, shown as $10.0. The cast to double before dividing keeps the cents.
            totalAmount.setText(("$" + (String.valueOf(((double) Math.round(prefs.getFloat("use_rate", 0.015512F) * baseAmount * 100) / 100)))));
            // gstAmount is still 0 in this branch, so this hidden row reads $0.0.
            gstIN.setText(("$" + String.valueOf(((double) Math.round(prefs.getFloat("use_rate", 0.015512F) * gstAmount * 100) / 100))));
            totalPayableText.setText(("$" + String.valueOf((double) Math.round(prefs.getFloat("use_rate", 0.015512F) * payableAmount * 100) / 100)));
            paypal.setText("Pay via Paypal Account");
            razor.setText("Pay via Razorpay");
            // The PayPal service is started only in this branch, matching submitPayment, which
            // offers PayPal only abroad.
            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
            startService(intent);
        } else {
            if (hasGst) {
                // 18% GST on the amount: 500 gives gstAmount 90 and payableAmount 590.
                gstAmount = (payableAmount * 18) / 100;
                payableAmount = payableAmount + gstAmount;
                gstRL.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
            } else {
                gstRL.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
            }
            // Rupee figures use the same two-decimal rounding, e.g. 123.456 becomes 12346 / 100 =
            // 123.46.
            totalAmount.setText(("Rs " + (double) Math.round(baseAmount * 100) / 100));
            gstIN.setText(("Rs " + (double) Math.round(gstAmount * 100) / 100));
            totalPayableText.setText(("Rs " + (double) Math.round(payableAmount * 100) / 100));
            totalPayable.setVisibility(View.VISIBLE);
        }


        // Checking a button from code, as loadPaymentMethods does, also fires this listener, so
        // the server's default gateway updates selectedPosition too.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int pos = radioGroup.getCheckedRadioButtonId();
                View selectedButton = radioGroup.findViewById(pos);
                // The position is the index among all children of the group, hidden ones included,
                // so it follows layout order rather than which buttons are visible.
                selectedPosition = group.indexOfChild(selectedButton);

                Log.e("position of radio btn", selectedPosition + "");


            }
        });

        // Called after the listener is attached, so the default checked from the response already
        // updates selectedPosition.
        loadPaymentMethods();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.proceed_pay_btn:
                try {
                    // true asks submitPayment for its first stage: choose the gateway and log the
                    // payment, without opening any checkout yet.
                    submitPayment(true, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.remove_coupon:
                // Returns the coupon to its initial state; couponId -1 and discount 0 are what
                // sendPaymentRequest sends when no coupon applies.
                removeCouponButton.setVisibility(View.GONE);
                couponTV.setVisibility(View.GONE);
                couponId = -1;
                couponDiscount = 0;
                Log.e("couponId", couponId + "");
                break;

            case R.id.referral_ll:
                // Builds a centred, full-width dialog without a title for entering a referral
                // code; back or a tap outside cancels it.
                final Dialog dialog = new Dialog(RechargePaymentPage.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.referral_code_dialog);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.CENTER;
                // Clears the blur flag so the screen behind the dialog is not blurred.
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window.setAttributes(wlp);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final TextView submit = (TextView) dialog.findViewById(R.id.submit_btn);
                TextView cancel = (TextView) dialog.findViewById(R.id.cancel_btn);
                final EditText editText = (EditText) dialog.findViewById(R.id.consult_code_et);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The dialog closes before validation, so an empty entry only shows a
                        // toast and the user has to reopen it.
                        dialog.dismiss();
                        if (editText.getText().toString().trim().isEmpty())
                            AppUtils.showToast(RechargePaymentPage.this, "please enter valid referral code");
                        else {
                            // Both region branches send the trimmed code to applyReferralCode; the
                            // region only changes how the reward is shown there.
                            if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                applyReferralCode(editText.getText().toString().trim());
                            } else {
                                applyReferralCode(editText.getText().toString().trim());
                            }

                        }


                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();


                break;

            case R.id.have_coupon:
                // Same dialog setup as the referral one, using the coupon layout; submit passes
                // the trimmed code to applyCoupon.
                final Dialog dialog1 = new Dialog(RechargePaymentPage.this);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.consult_code_dialouge);
                Window window1 = dialog1.getWindow();
                WindowManager.LayoutParams wlp1 = window1.getAttributes();
                wlp1.gravity = Gravity.CENTER;
                wlp1.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window1.setAttributes(wlp1);
                dialog1.setCancelable(true);
                dialog1.setCanceledOnTouchOutside(true);
                dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final TextView submit1 = (TextView) dialog1.findViewById(R.id.submit_btn);
                TextView cancel1 = (TextView) dialog1.findViewById(R.id.cancel_btn);
                final EditText editText1 = (EditText) dialog1.findViewById(R.id.consult_code_et);

                submit1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        dialog1.dismiss();
                        // Blank or whitespace-only input is rejected here without a server call.
                        if (editText1.getText().toString().trim().isEmpty())
                            AppUtils.showToast(RechargePaymentPage.this, "please enter valid coupon code");
                        else {
                            if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                applyCoupon(editText1.getText().toString().trim());
                            } else {
                                applyCoupon(editText1.getText().toString().trim());
                            }

                        }


                    }
                });

                cancel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });
                dialog1.show();
                break;

        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the one startActivityForResult uses for the PayPal PaymentActivity in
        // submitPayment.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the PayPal payment id from the proof of payment is reported as the
                // gateway transaction id; if no confirmation is attached, nothing is reported.
                PaymentConfirmation confirm = data.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {

                    completePayment("COMPLETED", transactionId, confirm.getProofOfPayment().getPaymentId());

                }
            } else {
                // Any result other than RESULT_OK, including the user backing out, is reported as
                // FAILED with an empty gateway id.
                completePayment("FAILED", transactionId, "");

            }

        }

    }


    @Override
    protected void onResume() {
        // The screen name is prefixed with the ga_iden string and sent as a screen view each time
        // the screen comes to the front.
        String screenName1 = getString(R.string.ga_iden) + "_wallet recharge screen";
        analyticsTracker.setScreenName(screenName1);
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * Opens Razorpay checkout in rupees for payableAmount. orderId is the transactionId returned
     * by the payment log and is attached under notes; the outcome arrives through onPaymentSuccess
     * or onPaymentError.
     */
    public void startRazorpayCheckout(String orderId) {
        final Activity activity = this;
        final Checkout co = new Checkout();


        try {
            JSONObject options = new JSONObject();
            options.put("name", prefs.getString("email", ""));
            options.put("description", "Order booked");
            options.put("currency", "INR");
            // The amount goes in paise as an int: 590.0 gives 59000. Math.round guards against
            // products just below a whole number, e.g. 0.57 * 100 is 56.99999999999999, which
            // rounds to 57 where a plain cast would give 56.
            double amount = payableAmount * 100;
            options.put("amount", (int) Math.round(amount)); // Amount in paise

            // Customer details
            JSONObject prefill = new JSONObject();
            prefill.put("email", prefs.getString("email", ""));
            // The contact is the stored code and phone joined with no separator; missing parts
            // become empty strings.
            prefill.put("contact", prefs.getString("intake_user_code", "") + prefs.getString("intake_user_phone", ""));
            options.put("prefill", prefill);
            JSONObject notesJson = new JSONObject();
            notesJson.put("astro_order_id", orderId);
            options.put("notes", notesJson); // Use orderId from backend response

            // Open Razorpay checkout
            co.open(activity, options);
        } catch (Exception e) {
            // A failure building the options or opening checkout only shows a toast;
            // completePayment is not called in this case.
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        try {
            completePayment("COMPLETED", transactionId, s);

        } catch (Exception e) {
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        // The error code and message are not forwarded; the payment is reported as FAILED with an
        // empty gateway id.
        completePayment("FAILED", transactionId, "");
    }

    /**
     * Runs twice per card or PayPal payment. With showProgress true it sets gatewayId from
     * selectedPosition and region, then logs the payment via sendPaymentRequest; that response
     * calls back with showProgress false and the new transactionId as orderId, which opens
     * Razorpay or PayPal. Paytm differs: its first call goes straight to fetchPaymentUrl, and the
     * log is sent from that response.
     */
    public void submitPayment(boolean showProgress, String orderId) throws JSONException {
        //Check region
        if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {

            // Abroad, index 0 is Razorpay and index 2 is PayPal; no other index sets gatewayId
            // here, so it keeps its previous value or the initial 2.
            if (selectedPosition == 0) {
                gatewayId = razorpayGatewayId;
                if (!showProgress)
                    startRazorpayCheckout(orderId);
            }
            if (selectedPosition == 2) {
                gatewayId = paypalGatewayId;
                if (!showProgress) {
                    // Converts the rupee payable to dollars with use_rate and two-decimal
                    // rounding, as in initViews; building the BigDecimal from the string keeps the
                    // rounded decimal, e.g. "10.0", instead of the binary double.
                    double price = (double) Math.round(prefs.getFloat("use_rate", 0.015512F) * payableAmount * 100) / 100;
                    PayPalPayment thingToBeBought = new PayPalPayment(new BigDecimal("" + price), "USD", "Example Store", PayPalPayment.PAYMENT_INTENT_SALE);
                    // The invoice number carries the server transactionId, tying the PayPal
                    // payment to the logged one.
                    thingToBeBought.invoiceNumber(orderId);
                    Intent intent = new Intent(RechargePaymentPage.this, PaymentActivity.class);
                    intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
                    intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBeBought);
                    startActivityForResult(intent, 1);
                }
            }

        } else {
            // In India, index 1 is Paytm and starts the checksum fetch even on the first call;
            // index 0 is Razorpay.
            if (selectedPosition == 1) {
                gatewayId = paytmGatewayId;
                fetchPaymentUrl();
            }
            if (selectedPosition == 0) {
                gatewayId = razorpayGatewayId;
                if (!showProgress)
                    startRazorpayCheckout(orderId);
            }

        }
        // The log call is skipped for Paytm, whose log is sent from fetchPaymentUrl's response
        // together with the checksum data. The test compares ids by value, so it relies on
        // loadPaymentMethods having filled the gateway ids.
        if ((showProgress && gatewayId != paytmGatewayId))
            sendPaymentRequest(gatewayId, null);
    }


    /**
     * Records the pending payment with the server and branches on the answer. A null jsonObject is
     * the Razorpay or PayPal path, and the loader is shown here; a non-null one is the Paytm
     * checksum response, and the loader is already up from fetchPaymentUrl. On success the
     * returned transactionId and id are stored, then Paytm starts or submitPayment runs its second
     * stage.
     */
    private void sendPaymentRequest(final long paymentGateway, JSONObject jsonObject) throws JSONException {

        String CHECKSUMHASH = null;
        String ORDER_ID = null;
        String CUST_ID = null;
        if (jsonObject != null) {

            // data is read as a string and parsed again; a missing orderId, checksum or customerId
            // key throws JSONException to the caller.
            JSONObject data = new JSONObject(jsonObject.getString("data"));

            ORDER_ID = data.getString("orderId");
            CHECKSUMHASH = data.getString("checksum");
            CUST_ID = data.getString("customerId");
        } else {
            LoaderUtil.showLoading(RechargePaymentPage.this, "Loading");
        }


        String url1 = null;
        try {
            // Both URLs carry the same fields; the Paytm one adds transactionId set to Paytm's
            // ORDER_ID, so the log and the Paytm order share one id. couponId, couponDiscount and
            // discountPer are appended as plain numbers without encoding.
            if (paymentGateway == paytmGatewayId) {
                url1 = AppConstants.PAYMENT_LOG_URL + "?userId=" + URLEncoder.encode("" + userId, "UTF-8") + "&amount="
                        + URLEncoder.encode(baseAmount + "", "UTF-8") + "&gst=" + URLEncoder.encode(gstAmount + "", "UTF-8") + "&timeZone=" + URLEncoder.encode(timeZone + "", "UTF-8") + "&couponId=" + couponId + "&discount=" + couponDiscount + "&discountPer=" + discountPer
                        + "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") + "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8")
                        + "&transactionId=" + URLEncoder.encode("" + ORDER_ID, "UTF-8")+ "&paymentGatewayId=" + URLEncoder.encode("" + paymentGateway, "UTF-8");
            } else {
                url1 = AppConstants.PAYMENT_LOG_URL + "?userId=" + URLEncoder.encode("" + userId, "UTF-8") + "&amount="
                        + URLEncoder.encode(baseAmount + "", "UTF-8") + "&gst=" + URLEncoder.encode(gstAmount + "", "UTF-8") + "&timeZone=" + URLEncoder.encode(timeZone + "", "UTF-8") + "&couponId=" + couponId + "&discount=" + couponDiscount + "&discountPer=" + discountPer
                        + "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") + "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8")
                        + "&paymentGatewayId=" + URLEncoder.encode("" + paymentGateway, "UTF-8");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppUtils.log("Payment LOG url", url1);
        // ORDER_ID and its siblings are assigned inside a branch and so are not effectively final;
        // these copies let the anonymous listener capture them.
        String finalORDER_ID = ORDER_ID;
        String finalCHECKSUMHASH = CHECKSUMHASH;
        String finalCUST_ID = CUST_ID;
        StringRequest jsonObjectReq = new StringRequest(Request.Method.POST, url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hideLoading();
                        try {
                            JSONObject object1 = new JSONObject(response);
                            String status = object1.getString("status");


                            // Only a success status, ignoring case, goes on; anything else shows a
                            // toast and no checkout opens.
                            if (status.equalsIgnoreCase("success")) {
                                JSONObject object2 = object1.getJSONObject("data");
                                transactionId = object2.getString("transactionId");
                                paymentId = object2.getLong("id");
                                if (paymentGateway == paytmGatewayId) {
                                    startPaytmPayment(finalCHECKSUMHASH, finalORDER_ID, finalCUST_ID);
                                } else {
                                    // Second stage of submitPayment: showProgress false opens the
                                    // checkout with transactionId as the order id; its
                                    // JSONException is caught below.
                                    submitPayment(false, transactionId);
                                }

                            } else {
                                AppUtils.showToast(RechargePaymentPage.this, "Fail");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoading();
                // Network or HTTP errors hide the loader and show Volley's error; no checkout
                // starts.
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };
        // 60-second timeout, one retry, and a backoff multiplier of 1 so the retry waits just as
        // long.
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        AppController.getInstance().addToRequestQueue(jsonObjectReq);
    }


    /** After a completed recharge: the wallet (NewRechargePaymnetPage returns to its caller instead). */
    protected void onRechargeCompleted() {
        // Clear-task together with new-task replaces the whole task with the wallet screen, so
        // back does not return into this payment flow.
        Intent intent = new Intent(RechargePaymentPage.this, NewWalletDetails.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Reports a gateway outcome for the current transactionId. status is COMPLETED or FAILED;
     * gatewayTxId is the gateway's own id (Razorpay payment id, PayPal payment id or Paytm
     * ORDER_ID), or empty on failure. Only a server success together with a COMPLETED status
     * counts as a finished recharge.
     */
    private void completePayment(final String status, String transactionId, String gatewayTxId) {
        LoaderUtil.showLoading(RechargePaymentPage.this, "Loading");

        String url1 = null;
        try {
            url1 = AppConstants.PAYMENT_COMPLETE_URL + "?txID=" + URLEncoder.encode(transactionId + "", "UTF-8") + "&txStatus="
                    + URLEncoder.encode(status + "", "UTF-8") + "&paymentGatewayTxID="
                    + URLEncoder.encode(gatewayTxId + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppUtils.log("Payment COMPLETE url", url1);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.POST, url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hideLoading();
                        try {
                            JSONObject object1 = new JSONObject(response);
                            String status1 = object1.getString("status");


                            if (status1.equalsIgnoreCase("success")) {

                                // Even when the server accepts a FAILED report, the user sees only
                                // Fail.
                                if (status.equalsIgnoreCase("completed")) {
                                    AppUtils.showToast(RechargePaymentPage.this, "success");
                                    trackRechargeSuccess();
                                    // onRechargeCompleted calls finish, which only schedules
                                    // closing, so trackPurchase below still runs with the current
                                    // field values.
                                    onRechargeCompleted();
                                    // The event type carries the rupee total, e.g. 500 + 90 gives
                                    // "wallet_recharge:590.0"; coupon cashback is not part of it.
                                    trackPurchase(prefs.getString("email", ""), "wallet_recharge:" + (baseAmount + gstAmount), true);
                                } else {
                                    AppUtils.showToast(RechargePaymentPage.this, "Fail");
                                }
                            } else {
                                AppUtils.showToast(RechargePaymentPage.this, "Fail");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoading();
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        AppController.getInstance().addToRequestQueue(jsonObjectReq);


    }


    /**
     * First step of a Paytm payment: asks the server for a checksum for payableAmount and hands
     * the whole response to sendPaymentRequest, which logs the payment and starts Paytm. The
     * loader shown here is hidden by that later response, or here on a network error.
     */
    private void fetchPaymentUrl() {
        LoaderUtil.showLoading(RechargePaymentPage.this, "Loading");
        String url = null;

        try {
            // The amount is rounded to two decimals exactly as TXN_AMOUNT is in startPaytmPayment,
            // so both send the same string, e.g. "590.0"; the email falls back to a literal
            // default. UTF-8 is a charset every Java platform must support, so the empty catch
            // does not leave url null.
            url = AppConstants.PAYTM_CHECKSUM_URL + "?userId=" + URLEncoder.encode("" + userId, "UTF-8") + "&amount=" + URLEncoder.encode((double) Math.round(payableAmount * 100) / 100 + "", "UTF-8") + "&email=" + URLEncoder.encode(prefs.getString("email", "test@gmail.com"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);

        StringRequest jsonObjectReq = new StringRequest(Request.Method.POST, url.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);

                            // Reuses gatewayId, which submitPayment set to paytmGatewayId before
                            // calling here, so sendPaymentRequest takes its Paytm branch.
                            sendPaymentRequest(gatewayId, object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the loader is cleared on failure; no message is shown.
                LoaderUtil.hideLoading();
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };
        // 6-second timeout and no retries.
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(
                6000,
                0,
                1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjectReq);
    }

    /**
     * Starts Paytm's production checkout with the checksum, order and customer ids issued by the
     * server, and TXN_AMOUNT rounded the same way as in the checksum request. Outcomes go to
     * completePayment with the shared transactionId: TXN_SUCCESS reports COMPLETED with ORDER_ID
     * as the gateway id; another status, a back press or a cancel reports FAILED; the remaining
     * callbacks report nothing.
     */
    public void startPaytmPayment(String CHECKSUMHASH, final String ORDER_ID, String CUST_ID) {
        PaytmPGService Service = PaytmPGService.getProductionService();
        Map paramMap = new HashMap<String, String>();

        // The order id is appended directly to the callback URL.
        paramMap.put("CALLBACK_URL", AppConstants.PAYTM_CALLBACK_URL + ORDER_ID);
        paramMap.put("CHANNEL_ID", AppConstants.PAYTM_CHANNEL_ID);
        paramMap.put("CHECKSUMHASH", CHECKSUMHASH);
        paramMap.put("CUST_ID", CUST_ID);
        paramMap.put("INDUSTRY_TYPE_ID", AppConstants.PAYTM_INDUSTRY_TYPE_ID);
        paramMap.put("MID", AppConstants.PAYTM_MID);
        paramMap.put("ORDER_ID", ORDER_ID);
        paramMap.put("TXN_AMOUNT", (double) Math.round(payableAmount * 100) / 100 + "");
        paramMap.put("WEBSITE", AppConstants.PAYTM_WEBSITE);
        paramMap.put("EMAIL", prefs.getString("email", "test@gmail.com"));


        PaytmOrder order = new PaytmOrder(paramMap);

        Service.initialize(order, null);
        Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                Log.d("LOG", "Payment Transaction is successful " + bundle.toString());
                // STATUS is compared ignoring case; a missing key yields null, which does not
                // match, so the payment is reported as FAILED.
                String resp = bundle.getString("STATUS");
                if ("TXN_SUCCESS".equalsIgnoreCase(resp)) {

                    completePayment("COMPLETED", transactionId, ORDER_ID);

                } else {
                    completePayment("FAILED", transactionId, "");
                }
            }

            @Override
            public void onBackPressedCancelTransaction() {
                completePayment("FAILED", transactionId, "");
            }

            @Override
            public void networkNotAvailable() {
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {

            }


            @Override
            public void clientAuthenticationFailed(String s) {
            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                Log.d("LOG", "Payment Transaction Failed " + s);
                completePayment("FAILED", transactionId, "");
            }

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
            }
        });

    }


    /**
     * Loads the gateway list, then sets each radio button's visibility and label and records each
     * gateway id. The default gateway is checked first: the server's default id for the region,
     * where 1, 4 and 6 pick the Razorpay, PayPal and Paytm buttons, or Razorpay abroad and Paytm
     * in India when no default is given.
     */
    public void loadPaymentMethods() {

        String url = AppConstants.PAYMENT_METHODS_URL;
        AppUtils.logUrl(url);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object1 = new JSONObject(response);
                            String status = object1.getString("status");
                            Log.e("payment method", object1.toString());
                            //Check region

                            if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                // This runs before the status check, so a default is applied even
                                // when status is not success. An id other than 1, 4 or 6 checks
                                // nothing, leaving selectedPosition as it was.
                                if (object1.has("defaultPaymentGatewayIdForeign")&&!object1.isNull("defaultPaymentGatewayIdForeign")) {
                                    int id = object1.getInt("defaultPaymentGatewayIdForeign");
                                    if (id == 1) {
                                        razor.setChecked(true);
                                    }
                                    if (id == 4) {
                                        paypal.setChecked(true);
                                    }
                                    if (id == 6) {
                                        paytm_option.setChecked(true);
                                    }

                                }
                               else {
                                    razor.setChecked(true);
                                }

                            } else {
                                if (object1.has("defaultPaymentGatewayId")&&!object1.isNull("defaultPaymentGatewayId")) {
                                    int id = object1.getInt("defaultPaymentGatewayId");
                                    if (id == 1) {
                                        razor.setChecked(true);
                                    }
                                    if (id == 4) {
                                        paypal.setChecked(true);
                                    }
                                    if (id == 6) {
                                        paytm_option.setChecked(true);
                                    }

                                }
                                else {
                                    paytm_option.setChecked(true);
                                }
                            }

                            if (status.equalsIgnoreCase("success")) {

                                // data is read as a string and parsed again as an array.
                                JSONArray jsonArray1 = new JSONArray(object1.getString("data"));

                                // Entries are matched by name ignoring case and unknown names are
                                // skipped. A missing id, isActive or isActiveForeign throws
                                // JSONException, which ends the loop, so later entries are not
                                // applied.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObjectPaymet = jsonArray1.getJSONObject(i);

                                    Log.e("type", jsonObjectPaymet.getString("name"));
                                    String type = jsonObjectPaymet.getString("name");
                                    // Each gateway block follows one rule: the region picks
                                    // isActiveForeign and descriptionForeign or isActive and
                                    // description; visibility follows the flag, and the label is
                                    // the description unless it is absent or null, when a fixed
                                    // text is used.
                                    if (type.equalsIgnoreCase("PAYPAL")) {
                                        paypalGatewayId = jsonObjectPaymet.getLong("id");

                                        //Check region

                                        if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                            if (jsonObjectPaymet.getBoolean("isActiveForeign")) {
                                                paypal.setVisibility(View.VISIBLE);
                                            } else {
                                                paypal.setVisibility(View.GONE);
                                            }
                                            if (jsonObjectPaymet.has("descriptionForeign")&&!jsonObjectPaymet.isNull("descriptionForeign"))
                                                paypal.setText(jsonObjectPaymet.getString("descriptionForeign"));
                                            else
                                                paypal.setText("Payment via Paypal");
                                        } else {

                                            if (jsonObjectPaymet.getBoolean("isActive")) {
                                                paypal.setVisibility(View.VISIBLE);
                                            } else {
                                                paypal.setVisibility(View.GONE);
                                            }
                                            if (jsonObjectPaymet.has("description")&&!jsonObjectPaymet.isNull("description"))
                                                paypal.setText(jsonObjectPaymet.getString("description"));
                                            else
                                                paypal.setText("Payment via Paypal");
                                        }
                                    }
                                    if (type.equalsIgnoreCase("PAYTM")) {

                                        // Paytm's id is recorded in both regions, though
                                        // submitPayment sends Paytm only for India.
                                        paytmGatewayId = jsonObjectPaymet.getLong("id");

                                        //Check region

                                        if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                            if (jsonObjectPaymet.getBoolean("isActiveForeign")) {
                                                paytm_option.setVisibility(View.VISIBLE);
                                            } else {
                                                paytm_option.setVisibility(View.GONE);
                                            }
                                            if (jsonObjectPaymet.has("descriptionForeign")&&!jsonObjectPaymet.isNull("descriptionForeign"))
                                                paytm_option.setText(jsonObjectPaymet.getString("descriptionForeign"));
                                            else
                                                paytm_option.setText("Payment via Paytm");
                                        } else {

                                            if (jsonObjectPaymet.getBoolean("isActive")) {
                                                paytm_option.setVisibility(View.VISIBLE);
                                            } else {
                                                paytm_option.setVisibility(View.GONE);
                                            }
                                            if (jsonObjectPaymet.has("description")&&!jsonObjectPaymet.isNull("description"))
                                                paytm_option.setText(jsonObjectPaymet.getString("description"));
                                            else
                                                paytm_option.setText("Payment via Paytm");
                                        }

                                    }
                                    if (type.equalsIgnoreCase("RAZORPAY_CODEYETI")) {

                                        // The Razorpay entry is matched by this exact name string;
                                        // its id backs index 0 in submitPayment.
                                        razorpayGatewayId = jsonObjectPaymet.getLong("id");

                                        //Check region

                                        if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                            if (jsonObjectPaymet.getBoolean("isActiveForeign")) {
                                                razor.setVisibility(View.VISIBLE);
                                            } else {
                                                razor.setVisibility(View.GONE);
                                            }
                                            if (jsonObjectPaymet.has("descriptionForeign")&&!jsonObjectPaymet.isNull("descriptionForeign"))
                                                razor.setText(jsonObjectPaymet.getString("descriptionForeign"));
                                            else
                                                razor.setText("Payment via Razorpay");
                                        } else {

                                            if (jsonObjectPaymet.getBoolean("isActive")) {
                                                razor.setVisibility(View.VISIBLE);
                                            } else {
                                                razor.setVisibility(View.GONE);
                                            }
                                            if (jsonObjectPaymet.has("description")&&!jsonObjectPaymet.isNull("description"))
                                                razor.setText(jsonObjectPaymet.getString("description"));
                                            else
                                                razor.setText("Payment via Razorpay");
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
                // On error a message is shown; the buttons keep their layout state and the gateway
                // ids stay 0.
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        AppController.getInstance().addToRequestQueue(jsonObjectReq);

    }


    // track a successful wallet recharge
    public void trackRechargeSuccess() {
        // Category, action and label all use the same text: the ga_iden string plus a fixed
        // suffix.
        AppController application = (AppController) getApplication();
        Tracker mTracker = AppController.getTracker();
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_iden)+ "_Recharge Walllet")
                .setAction(getString(R.string.ga_iden)+ "_Recharge Walllet")
                .setLabel(getString(R.string.ga_iden)+ "_Recharge Walllet")

                .build());
    }

    /**
     * Validates a coupon against the rounded recharge amount. On success it stores the coupon id
     * and cashback and shows the cashback in rupees or, abroad, converted with use_rate; any other
     * status clears the coupon as the remove icon does and shows an invalid message. The price
     * itself is not changed.
     */
    public void applyCoupon(String code) {

        LoaderUtil.showLoading(this, "please wait...");
        String url = null;
        try {
            url = AppConstants.APPLY_COUPON_URL + "?userId=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&amount=" + URLEncoder.encode((int) Math.round(baseAmount) + "", "UTF-8") + "&couponCode="
                    + URLEncoder.encode(code + "", "UTF-8") + "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") +
                    "&timezone=" + URLEncoder.encode(timeZone, "UTF-8") + "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppUtils.log("coupon url", url);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        LoaderUtil.hideLoading();

                        try {
                            JSONObject object1 = new JSONObject(response);

                            String status = object1.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                AppUtils.showToast(RechargePaymentPage.this, "success");
                                couponTV.setVisibility(View.VISIBLE);

                                JSONObject object2 = new JSONObject(object1.getString("data"));
                                couponId = object2.getLong("id");
                                Log.e("couponId", couponId + "");


                                //Check region
                                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {

                                    couponTV.setText("You will get Rs "+(object2.getInt("cashbackAmount")+" cashback in wallet after recharge")

                                    );

                                } else {

                                    // Converted like other dollar figures: cashback 100 at a rate
                                    // of 0.02 shows "$ 2.0".
                                    couponTV.setText("You will get $ "+String.valueOf((double) Math.round(
                                            (double) (prefs.getFloat("use_rate", 0.015512F) * object2.getInt("cashbackAmount")) * 100)/100)+" cashback in wallet after recharge");
                                }

                                // Stored as the raw rupee value, whichever currency the text above
                                // used.
                                couponDiscount = object2.getInt("cashbackAmount");
                                couponTV.setTextColor(getResources().getColor(R.color.green_dark));
                                removeCouponButton.setVisibility(View.VISIBLE);
                            } else {
                                couponTV.setVisibility(View.VISIBLE);
                                couponId = -1;
                                couponDiscount = 0;
                                removeCouponButton.setVisibility(View.GONE);
                                couponTV.setText("This coupon is not valid");
                                couponTV.setTextColor(getResources().getColor(R.color.dark_red));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response leaves couponId and couponDiscount at their
                            // previous values.
                            LoaderUtil.hideLoading();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoading();
                AppUtils.showVolleyError(getApplicationContext(), error);

            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        AppController.getInstance().addToRequestQueue(jsonObjectReq);
    }

    /**
     * Asks whether the user is charged GST and stores the answer under has_gst; errors and other
     * statuses leave the stored flag as it was. onCreate has already read the flag, so a new
     * answer is used from the next visit.
     */
    private void checkGstStatus() {
        String url = AppConstants.HAS_GST_URL + "?userId=" + prefs.getLong("id", -1);
        AppUtils.log("has gst", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("json", response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        // data is parsed from its string form to read hasGst.
                        prefs.edit().putBoolean("has_gst", new JSONObject(jsonObject.getString("data")).getBoolean("hasGst")).apply();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                6000,
                0,
                1.0F));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Applies a referral code and shows the cashback from the response's top-level value field, in
     * rupees or converted to dollars; a failure shows the server's reason text in red. Unlike
     * coupons, nothing is kept for the payment log.
     */
    public void applyReferralCode(String code) {

        LoaderUtil.showLoading(this, "please wait...");
        String url = null;
        try {
            url = AppConstants.APPLY_REFERRAL_URL + "?userId=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&referralId=" + URLEncoder.encode(code + "", "UTF-8") + "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppUtils.log("referral url", url);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        LoaderUtil.hideLoading();

                        try {
                            JSONObject object1 = new JSONObject(response);
                            AppUtils.log("referral response", response.toString());
                            String status = object1.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                AppUtils.showToast(RechargePaymentPage.this, "success");
                                referralText.setVisibility(View.VISIBLE);

                                //Check region
                                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    referralText.setText("You will get Rs "+(object1.getInt("value")+" cashback in wallet after recharge")

                                    );

                                } else {

                                    referralText.setText("You will get $ "+String.valueOf((double) Math.round((double) (prefs.getFloat("use_rate", 0.015512F) * object1.getInt("value")) * 100) / 100)+" cashback in wallet after recharge");
                                }

                                referralText.setTextColor(getResources().getColor(R.color.green_dark));

                            }

                            else {
                                referralText.setVisibility(View.VISIBLE);
                                // A failure response without a reason key throws JSONException, so
                                // no new text is set.
                                referralText.setText(object1.getString("reason"));
                                referralText.setTextColor(getResources().getColor(R.color.dark_red));


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.hideLoading();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoading();
                AppUtils.showVolleyError(getApplicationContext(), error);

            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        AppController.getInstance().addToRequestQueue(jsonObjectReq);
    }


    /**
     * Shows the referral row only when the server answers success; errors and other statuses leave
     * its visibility unchanged.
     */
    private void fetchReferralStatus() {
        String url = null;
        try {
            url = AppConstants.REFERRAL_STATUS_URL + "?userId=" + URLEncoder.encode(userId + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.POST, url.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);

                            Log.e("response ref", response.toString());
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                referralLayout.setVisibility(View.VISIBLE);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(
                6000,
                0,
                1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjectReq);
    }


    /**
     * Logs a purchase event through the Facebook app events logger with the email, event type, the
     * current transactionId and a success flag of 1 or 0.
     */
    public void trackPurchase(String email, String eventType, boolean status) {
        Bundle params = new Bundle();
        params.putString("email", email);
        params.putString("event_type", eventType);
        params.putString("transaction_id", transactionId);
        params.putInt("fb_success", status ? 1 : 0);

        AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
        logger.logEvent("fb_mobile_purchase", params);
    }


}
