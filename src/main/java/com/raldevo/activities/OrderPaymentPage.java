/*
 * Runs the checkout screen for a report or question order. It works out what the user still owes
 * after wallet credit and, in the rupee branch, 18% GST, then takes payment through Razorpay,
 * PayPal or Paytm, or books the order directly when nothing is owed. Prices, gateway ids, the
 * chosen radio position and the server transaction id sit in fields that every callback reads, and
 * `amount` is rewritten in place as each deduction or tax is applied. A paid order runs proceed
 * click → startPayment(true) → submitOrder, which creates a server payment record, then
 * startPayment(false) or startPaytm opens the gateway; Paytm first needs fetchPaymentOrder for a
 * checksum. Gateway results go to completeTransaction, which reports the status and, on
 * completion, opens the booked item's detail screen.
 */
package com.raldevo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;
import com.raldevo.report.ReportDetailsActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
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
 * Acts as its own click listener for the proceed button, the toolbar icons and the referral row.
 * It is also Razorpay's PaymentResultListener, so Razorpay checkout results arrive in
 * onPaymentSuccess and onPaymentError on this activity.
 */
public class OrderPaymentPage extends AppCompatActivity implements View.OnClickListener, PaymentResultListener
{

    SharedPreferences prefs;
    TextView totalAmountText, totalPayableAmountText, proceedButton;
    /**
     * Id of the report or question being paid for, read from the order_id extra, or -1 when that
     * extra is absent. It is sent to the server as reportId or questionId.
     */
    long orderId;
    LinearLayout inAppHideLayout;
    String timeZone, appVersion;
    RadioGroup paymentGroup;
    RadioButton paypalOption, razorOption, paytmOption;
    TextView walletBalanceText, deductedWalletText, discountText;
    /**
     * amount is the running charge. It starts as the intent's price, and initViews and
     * refreshAmounts then subtract discount and wallet credit and add GST to it in place, so later
     * reads see the final charge. orderMrp keeps the price as it was received.
     */
    double amount = 280.00, orderMrp = 280.00, gstAmount = 0.00;
    /**
     * Loaded from the has_gst preference in onCreate and read only in the rupee branch of
     * refreshAmounts.
     */
    boolean hasGst = true;
    double discount = 0.00, walletUsed = 0.00;
    /**
     * Gateway ids are filled in from the server list by loadPaymentGateways and stay 0 until it
     * answers. startPayment sets selectedGatewayId, and it is compared with paytmGatewayId to
     * decide between the Paytm flow and the other gateways.
     */
    long razorpayGatewayId = 0, razorpayCodeGatewayId = 0, paypalGatewayId = 0, paytmGatewayId = 0, selectedGatewayId = 0;
    /**
     * Amount after wallet deduction but before GST, rounded to two decimals. submitOrder sends it
     * as the amount parameter and passes GST separately.
     */
    private double payableAmount = 0.00;
    double walletBalance = 0.00;
    private static final String PAYPAL_CLIENT_ID = AppConstants.PAYPAL_CLIENT_ID;

    // paypal configuration
    private static PayPalConfiguration paypalConfig = new PayPalConfiguration()
            .environment("live")
            .clientId(PAYPAL_CLIENT_ID);
    /**
     * userId comes from the id preference. consultantId comes from the consultant_id extra and is
     * forwarded as it is to the payment and confirm endpoints.
     */
    private long userId, consultantId = -1;
    private ImageView messageIcon, notificationIcon;
    /**
     * selectedIndex is the position of the checked radio button among paymentGroup's children, and
     * the listener set in initViews keeps it current. startPayment maps it to a gateway.
     * fromSource, from the from extra, tells question orders from report orders and marks second
     * opinions.
     */
    private int selectedIndex = 0, fromSource = 0;
    /**
     * Server transaction id returned by submitOrder. Each completeTransaction call passes it, and
     * it is empty until submitOrder has succeeded.
     */
    private String transactionId = "";
    /**
     * Id of the server payment record; it is -1 until submitOrder succeeds.
     */
    private long paymentRecordId = -1;
    private Tracker tracker;
    /**
     * Set in initViews for either second-opinion source and sent as isSecondOpinion to both the
     * payment endpoint and the confirm endpoint.
     */
    private boolean isSecondOpinion = false;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RelativeLayout gstLayout, totalOnGstLayout, discountLayout;
    private TextView amountOnGstText, gstLine, gstText;
    private LinearLayout referralLayout;
    private TextView referralText;


    /**
     * Reads preferences and extras, requests the gateway list, preloads Razorpay and then builds
     * the views. loadPaymentGateways is called before initViews sets timeZone and finds the radio
     * buttons. This works because Volley's default delivery posts the response to the main thread,
     * so it runs only after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_payment_page);

        referralLayout = (LinearLayout) findViewById(R.id.referral_ll);
        referralText = (TextView) findViewById(R.id.referral_text);
        referralLayout.setOnClickListener(this);

        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);

        // hasGst falls back to true when the preference is missing. userId is -1 when no id is
        // stored.
        hasGst = prefs.getBoolean("has_gst", true);
        userId = prefs.getLong("id", -1);
        loadPaymentGateways();


        try {
            // versionName is sent as the version parameter. If the package lookup fails,
            // appVersion is left unset.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Preloads Razorpay checkout resources before openRazorpayCheckout needs them.
        Checkout.preload(getApplicationContext());


        AppController application = (AppController) getApplication();
        // Google Analytics tracker taken from the application and used again by onResume.
        // Advertising-id collection is turned on before the first hit, an Action/Share event.
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());


        // Every extra has a default, and a missing amount falls back to 280.00. amount and
        // orderMrp both read the same amount extra, so they start equal; amount is the one that
        // the later steps reduce or increase.
        orderId = getIntent().getLongExtra("order_id", -1);
        amount = getIntent().getDoubleExtra("amount", 280.00);
        orderMrp = getIntent().getDoubleExtra("amount", 280.00);
        consultantId = getIntent().getLongExtra("consultant_id", -1);
        fromSource = getIntent().getIntExtra("from", 0);
        // Wallet balance supplied by the caller. refreshAmounts takes as much of it as the order
        // needs.
        walletBalance = getIntent().getDoubleExtra("wallet", 0.00);

        initViews();
        checkReferralEligibility();
    }


    /**
     * Binds the views, chooses rupee or dollar display from the stored time zone, subtracts
     * discount from amount and finishes with refreshAmounts. It is meant to run once: each run
     * subtracts discount and wallet credit from amount again.
     */
    private void initViews() {


        gstLayout = (RelativeLayout) findViewById(R.id.gst_rl);
        totalOnGstLayout = (RelativeLayout) findViewById(R.id.total_ongst_rl);
        discountLayout = (RelativeLayout) findViewById(R.id.discount_rl);
        amountOnGstText = (TextView) findViewById(R.id.amountongst_tv);
        walletBalanceText = (TextView) findViewById(R.id.total_wallet_balance);
        deductedWalletText = (TextView) findViewById(R.id.deducted_wallet_balance);
        gstLine = (TextView) findViewById(R.id.gst_line);
        discountText = (TextView) findViewById(R.id.discount_tv);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar replaces the action bar so that onOptionsItemSelected receives its up-arrow
        // taps. The title is drawn by toolbarTV instead of the action bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Payment Information");
        gstText = (TextView) findViewById(R.id.gst_tv);

        paytmOption = (RadioButton) findViewById(R.id.paytm_option);
        totalAmountText = (TextView) findViewById(R.id.total_amount);
        totalPayableAmountText = (TextView) findViewById(R.id.total_payable_amount);
        proceedButton = (TextView) findViewById(R.id.proceed_pay_btn);
        proceedButton.setOnClickListener(this);
        paymentGroup = (RadioGroup) findViewById(R.id.radioGroup);
        paypalOption = (RadioButton) findViewById(R.id.paypal);
        razorOption = (RadioButton) findViewById(R.id.razor);
        // An empty or missing time zone fails every Calcutta/Kolkata check in this class, so it
        // always takes the dollar branches.
        timeZone = prefs.getString("user_time_zone", "");
        inAppHideLayout = (LinearLayout) findViewById(R.id.inappahide);
        messageIcon = (ImageView) findViewById(R.id.message_iv);
        messageIcon.setVisibility(View.GONE);
        messageIcon.setOnClickListener(this);
        notificationIcon = (ImageView) findViewById(R.id.notification_iv);
        notificationIcon.setVisibility(View.GONE);
        notificationIcon.setOnClickListener(this);
        // Either second-opinion source sets isSecondOpinion. The discount row is hidden on both
        // paths.
        if (fromSource == AppConstants.FROM_QUESTION_SECOND_OPINION || fromSource == AppConstants.FROM_REPORT_SECOND_OPINION) {
            discountLayout.setVisibility(View.GONE);
            isSecondOpinion = true;
        } else {
            discountLayout.setVisibility(View.GONE);
        }
        // Rupee branch. The total line shows the price before discount, then amount drops by
        // discount. Shown values are rounded to two decimals, for example 280.456 →
        // Math.round(28045.6)=28046 → 280.46.
        if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
            totalAmountText.setText("Rs " + amount);
            amount = amount - discount;
            discountText.setText("Rs " + (Math.round(discount * 100) / 100.0));
            totalPayableAmountText.setText("Rs " + (Math.round(amount * 100) / 100.0));
            gstLine.setVisibility(View.VISIBLE);
        } else {
            gstLine.setVisibility(View.GONE);
            String pay1 = String.valueOf(Math.round((prefs.getFloat("use_rate", 0.015512f) * amount) * 100.0) / 100.0);
            totalAmountText.setText("$" + pay1);
            amount = amount - discount;
            String pay = String.valueOf((Math.round((prefs.getFloat("use_rate", 0.015512f) * amount) * 100.0) / 100.0));
            totalPayableAmountText.setText("$" + pay);
            paypalOption.setText("Pay via Paypal Account");
            razorOption.setText("Pay via Razorpay");
            String discountValue = String.valueOf(Math.round((prefs.getFloat("use_rate", 0.015512f) * discount) * 100.0) / 100.0);
            discountText.setText("$" + discountValue);

            // PayPal's service is started with the shared configuration only in the dollar branch,
            // before startPayment can launch PayPal's PaymentActivity.
            Intent intent = new Intent(OrderPaymentPage.this, PayPalService.class);
            intent.putExtra("com.paypal.android.sdk.paypalConfiguration", paypalConfig);
            startService(intent);
        }
        // Keeps selectedIndex in step with the checked button. The listener also fires for the
        // setChecked calls in loadPaymentGateways, so the server's default gateway becomes the
        // selection without a tap. indexOfChild counts every child of the group, hidden ones
        // included, so the index follows layout order rather than what is visible.
        paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = paymentGroup.getCheckedRadioButtonId();
                View radioButton = paymentGroup.findViewById(selectedId);
                selectedIndex = group.indexOfChild(radioButton);

            }
        });

        // Applies wallet credit and GST to the amount left after discount. It has to come after
        // the discount step above.
        refreshAmounts();
    }

    /**
     * The toolbar's up arrow closes the screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.proceed_pay_btn:
                // A balance of exactly 0.0 arises when the wallet covers the order, because amount
                // - walletUsed with walletUsed equal to amount gives 0.0. That case skips the
                // gateways and books through confirmOrder. Otherwise startPayment(true, "") only
                // chooses the gateway and creates the server record, and the checkout opens later
                // from submitOrder's reply.
                if (amount == 0.00) {

                    confirmOrder();

                } else {
                    try {
                        startPayment(true, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.message_iv:
                // A stored id of -1 means no signed-in user, so the login screen opens instead of
                // chat.
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(OrderPaymentPage.this, IntakeLoginActivity.class));
                } else {
                    startActivity(new Intent(OrderPaymentPage.this, UserChatWindowActivity.class));
                }
                break;

            case R.id.notification_iv:
                // Same sign-in check as the message icon, here leading to the notification list.
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(OrderPaymentPage.this, IntakeLoginActivity.class));
                } else {
                    Intent messageIntent = new Intent(OrderPaymentPage.this, NotificationScreenActivity.class);
                    startActivity(messageIntent);
                }
                break;

            case R.id.referral_ll:
                // Builds a centred, full-width dialog for the referral code that closes on back or
                // on a tap outside it.
                final Dialog dialog = new Dialog(OrderPaymentPage.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.referral_code_dialog);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.CENTER;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window.setAttributes(wlp);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView submitButton = (TextView) dialog.findViewById(R.id.submit_btn);
                TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_btn);
                final EditText codeInput = (EditText) dialog.findViewById(R.id.consult_code_et);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the input is checked, so an empty code ends in
                        // a toast and the user must open the dialog again. Both time-zone branches
                        // call applyReferralCode with the trimmed code in the same way.
                        dialog.dismiss();
                        if (codeInput.getText().toString().trim().isEmpty()) {
                            AppUtils.showToast(OrderPaymentPage.this, "please enter valid referral code");
                        } else {
                            if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                applyReferralCode(codeInput.getText().toString().trim());
                            } else {
                                applyReferralCode(codeInput.getText().toString().trim());
                            }
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Request code 1 is the one startPayment uses for PayPal's PaymentActivity. With RESULT_OK,
     * PayPal's payment id becomes the gateway transaction id for a COMPLETED report, and an OK
     * result with no confirmation makes no server call. Any other result reports FAILED and shows
     * a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null)
                {
                    completeTransaction("COMPLETED", transactionId, confirm.getProofOfPayment().getPaymentId());
                }
            }
            else
            {
                completeTransaction("FAILED", transactionId, "");
                Toast.makeText(OrderPaymentPage.this, "Fail", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends a screen view named from the ga_iden string plus a fixed suffix each time the screen
     * comes to the front.
     */
    @Override
    protected void onResume() {


        tracker.setScreenName(getString(R.string.ga_iden) + "_order payment page");

        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
    }

    /**
     * Opens Razorpay checkout for the current amount, which includes any GST. oId, the server
     * transaction id from submitOrder, is attached as the astro_order_id note. The outcome arrives
     * in onPaymentSuccess or onPaymentError. If building the options or opening checkout throws, a
     * toast is shown and no status is reported.
     */
    public void openRazorpayCheckout(String oId) {

        final Activity activity = this;
        final Checkout co = new Checkout();

        try {
            JSONObject options = new JSONObject();
            options.put("name", prefs.getString("email", ""));
            options.put("description", "Order booked");
            options.put("currency", "INR");
            // Razorpay takes the amount in paise as an integer, so 212.4 becomes
            // Math.round(21240.0)=21240. Currency is always INR, even when the page shows dollars.
            options.put("amount", (int) Math.round(amount * 100));
            JSONObject preFill = new JSONObject();
            preFill.put("email", prefs.getString("email", ""));
            // The contact is the stored country code and phone joined with no separator. A missing
            // preference adds an empty string.
            preFill.put("contact", prefs.getString("intake_user_code", "") + prefs.getString("intake_user_phone", ""));
            options.put("prefill", preFill);


            JSONObject payment = new JSONObject();
            payment.put("astro_order_id", oId);
            options.put("notes", payment);

            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Razorpay passes its payment id, which becomes the gateway transaction id of the COMPLETED
     * report. Any exception from the toast or the request set-up is caught and dropped.
     */
    @Override
    public void onPaymentSuccess(String s) {
        try {
            Toast.makeText(this, "Payment Successful", Toast.LENGTH_SHORT).show();
            completeTransaction("COMPLETED", transactionId, s);
        } catch (Exception e) {
        }
    }

    /**
     * Any Razorpay error code is reported as FAILED with an empty gateway id. The code and message
     * are not passed on.
     */
    @Override
    public void onPaymentError(int i, String s) {
        completeTransaction("FAILED", transactionId, "");
    }

    /**
     * Deducts wallet credit, adds GST in the rupee branch and writes every amount label. Worked
     * example, rupee branch with GST: amount 280 and wallet 100 give walletUsed 100, amount 180,
     * payableAmount 180, gstAmount 32.4 and amount 212.4. payableAmount is fixed before GST is
     * added, while amount, which the gateways charge, includes it.
     */
    private void refreshAmounts() {
        // The wallet covers the whole order, so it is drawn down only by the order amount. A
        // balance of 500 on 280 uses 280 and leaves amount at 0.0.
        if (walletBalance >= amount) {
            walletUsed = amount;
            amount = amount - walletUsed;

            // Dollar branch. No GST is added here, so gstAmount keeps its value (0.00 at start).
            // The (int) casts drop fractions before conversion, so a balance of 180.75 is
            // converted as 180.
            if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                payableAmount = Math.round(amount * 100) / 100.0;
                gstLayout.setVisibility(View.GONE);
                walletBalanceText.setText("$" + String.valueOf((Math.round((prefs.getFloat("use_rate", 0.015512f) * (int) walletBalance) * 100.0) / 100.0)));
                deductedWalletText.setText("$" + String.valueOf((Math.round((prefs.getFloat("use_rate", 0.015512f) * (int) walletUsed) * 100.0) / 100.0)));

                totalPayableAmountText.setText("$" + String.valueOf((Math.round((prefs.getFloat("use_rate", 0.015512f) * (int) amount) * 100.0) / 100.0)));

                String pay = String.valueOf((Math.round((prefs.getFloat("use_rate", 0.015512f) * (int) (amount)) * 100.0) / 100.0));
                totalPayableAmountText.setText("$" + pay);
                paypalOption.setText("Pay via Paypal Account");
                razorOption.setText("Pay via Razorpay");
                String gse = String.valueOf(Math.round((prefs.getFloat("use_rate", 0.015512f) * gstAmount) * 100.0) / 100.0);
                gstText.setText("$ " + gse);
            } else {
                // GST is 18% of the amount after wallet credit and is added to amount; 180 gives
                // 32.4 and 212.4. payableAmount keeps the pre-tax figure for the server.
                if (hasGst) {
                    totalOnGstLayout.setVisibility(View.VISIBLE);
                    payableAmount = Math.round(amount * 100) / 100.0;
                    amountOnGstText.setText("Rs " + String.format("%.2f", (Math.round(amount * 100) / 100.0)));
                    gstAmount = (amount * 18) / 100;
                    amount = amount + gstAmount;
                    gstLayout.setVisibility(View.VISIBLE);
                } else {
                    payableAmount = Math.round(amount * 100) / 100.0;
                    totalOnGstLayout.setVisibility(View.GONE);
                    gstLayout.setVisibility(View.GONE);
                }
                // Rupee figures use %.2f, so 212.4 shows as Rs 212.40, unlike the dollar strings
                // built with String.valueOf.
                walletBalanceText.setText("Rs " + String.format("%.2f", (Math.round(walletBalance * 100) / 100.0)));
                totalPayableAmountText.setText("Rs " + String.format("%.2f", (Math.round(amount * 100) / 100.0)));
                deductedWalletText.setText("Rs " + String.format("%.2f", (Math.round(walletUsed * 100) / 100.0)));
                gstText.setText("Rs " + String.format("%.2f", (Math.round(gstAmount * 100) / 100.0)));
            }
        } else {
            // The wallet falls short of the order, so the whole balance is used and amount keeps
            // the remainder: a balance of 100 on 280 leaves 180.
            walletUsed = walletBalance;
            amount = amount - walletUsed;
            if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                payableAmount = Math.round(amount * 100) / 100.0;
                gstLayout.setVisibility(View.GONE);
                walletBalanceText.setText("$" + String.valueOf((Math.round((prefs.getFloat("use_rate", 0.015512f) * (int) walletBalance) * 100.0) / 100.0)));
                // Here walletUsed equals walletBalance, so showing the balance as the deduction
                // gives the same figure.
                deductedWalletText.setText("$" + String.valueOf((Math.round((prefs.getFloat("use_rate", 0.015512f) * (int) walletBalance) * 100.0) / 100.0)));

                totalPayableAmountText.setText("$" + String.valueOf((Math.round((prefs.getFloat("use_rate", 0.015512f) * (int) amount) * 100.0) / 100.0)));

                String pay = String.valueOf((Math.round((prefs.getFloat("use_rate", 0.015512f) * (int) (amount)) * 100.0) / 100.0));
                totalPayableAmountText.setText("$" + pay);
                paypalOption.setText("Pay via Paypal Account");
                razorOption.setText("Pay via Razorpay");
                String gse = String.valueOf(Math.round((prefs.getFloat("use_rate", 0.015512f) * gstAmount) * 100.0) / 100.0);
                gstText.setText("$ " + gse);
            } else {
                if (hasGst) {
                    totalOnGstLayout.setVisibility(View.VISIBLE);
                    payableAmount = Math.round(amount * 100) / 100.0;
                    // Same GST step as in the full-wallet case: 18% of the remaining amount is
                    // added to amount after payableAmount has been set.
                    amountOnGstText.setText("Rs " + String.format("%.2f", (Math.round(amount * 100) / 100.0)));
                    gstAmount = (amount * 18) / 100;
                    amount = amount + gstAmount;
                    gstLayout.setVisibility(View.VISIBLE);
                } else {
                    payableAmount = Math.round(amount * 100) / 100.0;
                    totalOnGstLayout.setVisibility(View.GONE);
                    gstLayout.setVisibility(View.GONE);
                }
                walletBalanceText.setText("Rs " + String.format("%.2f", (Math.round(walletBalance * 100) / 100.0)));
                totalPayableAmountText.setText("Rs " + String.format("%.2f", (Math.round(amount * 100) / 100.0)));
                deductedWalletText.setText("Rs " + String.format("%.2f", (Math.round(walletBalance * 100) / 100.0)));
                gstText.setText("Rs " + String.format("%.2f", (Math.round(gstAmount * 100) / 100.0)));
            }
        }
        // When nothing is left to pay, the gateway choice is hidden and the button is relabelled,
        // and onClick then books through confirmOrder.
        if(amount==0)
        {
            paymentGroup.setVisibility(View.GONE);
            proceedButton.setText("Place Order");
        }
        else
        {
            proceedButton.setText("Proceed to Pay");
        }


    }

    /**
     * Fetches the gateway list, preselects a default and shows, hides and labels the Razorpay,
     * PayPal and Paytm options. The rupee branch reads isActive, description and
     * defaultPaymentGatewayId; the dollar branch reads their Foreign variants. A default of 1
     * checks Razorpay, 4 checks PayPal and 6 checks Paytm.
     */
    public void loadPaymentGateways() {
        String url = AppConstants.PAYMENT_GATEWAYS_URL;

        AppUtils.logValue(url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String status = responseObject.getString("status");
                    // The default is applied before status is read, so it takes effect even when
                    // status is not success. An id other than 1, 4 or 6 checks nothing. With no
                    // default, rupee mode checks Paytm and dollar mode checks Razorpay.
                    if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                        if (responseObject.has("defaultPaymentGatewayId") && !responseObject.isNull("defaultPaymentGatewayId")) {
                            int defaultGateway = responseObject.getInt("defaultPaymentGatewayId");
                            if (defaultGateway == 1)
                                razorOption.setChecked(true);
                            if (defaultGateway == 4)
                                paypalOption.setChecked(true);
                            if (defaultGateway == 6)
                                paytmOption.setChecked(true);
                        } else {
                            paytmOption.setChecked(true);
                        }
                    } else {

                        if (responseObject.has("defaultPaymentGatewayIdForeign") && !responseObject.isNull("defaultPaymentGatewayIdForeign")) {
                            int defaultGateway = responseObject.getInt("defaultPaymentGatewayIdForeign");
                            if (defaultGateway == 1)
                                razorOption.setChecked(true);
                            if (defaultGateway == 4)
                                paypalOption.setChecked(true);
                            if (defaultGateway == 6)
                                paytmOption.setChecked(true);
                        } else {
                            razorOption.setChecked(true);
                        }
                    }

                    if (status.equalsIgnoreCase("success")) {
                        // data is a JSON array held as a string. Each entry's name decides which
                        // option and which id field it updates. A missing name, id or active flag
                        // throws JSONException, which ends the loop and leaves the later entries
                        // unprocessed.
                        JSONArray gatewayList = new JSONArray(responseObject.getString("data"));
                        for (int i = 0; i < gatewayList.length(); i++) {
                            JSONObject gateway = gatewayList.getJSONObject(i);
                            Log.e("type", gateway.getString("name"));
                            String gatewayName = gateway.getString("name");
                            // This entry sets razorpayGatewayId and razorOption's visibility.
                            // RAZORPAY_CODEYETI also drives razorOption, so whichever of the two
                            // comes later in the array decides whether the button shows.
                            if (gatewayName.equalsIgnoreCase("RAZORPAY_MASKYETI")) {
                                razorpayGatewayId = gateway.getLong("id");
                                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    if (gateway.getBoolean("isActive")) {
                                        razorOption.setVisibility(View.VISIBLE);
                                    } else {
                                        razorOption.setVisibility(View.GONE);
                                    }

                                } else {
                                    if (gateway.getBoolean("isActiveForeign")) {
                                        razorOption.setVisibility(View.VISIBLE);
                                    } else {
                                        razorOption.setVisibility(View.GONE);
                                    }

                                }

                            }
                            if (gatewayName.equalsIgnoreCase("PAYPAL")) {
                                paypalGatewayId = gateway.getLong("id");
                                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    if (gateway.getBoolean("isActive")) {
                                        paypalOption.setVisibility(View.VISIBLE);
                                    } else {
                                        paypalOption.setVisibility(View.GONE);
                                    }
                                    // A description from the server replaces the PayPal label;
                                    // without one, a fixed label is used. The dollar branch does
                                    // the same with descriptionForeign.
                                    if (gateway.has("description") && !gateway.isNull("description")) {
                                        paypalOption.setText(gateway.getString("description"));
                                    } else {
                                        paypalOption.setText("Payment via Paypal");
                                    }
                                } else {
                                    if (gateway.getBoolean("isActiveForeign")) {
                                        paypalOption.setVisibility(View.VISIBLE);
                                    } else {
                                        paypalOption.setVisibility(View.GONE);
                                    }
                                    if (gateway.has("descriptionForeign") && !gateway.isNull("descriptionForeign")) {
                                        paypalOption.setText(gateway.getString("descriptionForeign"));
                                    } else {
                                        paypalOption.setText("Payment via Paypal");
                                    }

                                }

                            }
                            if (gatewayName.equalsIgnoreCase("PAYTM")) {
                                paytmGatewayId = gateway.getLong("id");
                                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    if (gateway.getBoolean("isActive")) {
                                        paytmOption.setVisibility(View.VISIBLE);

                                    } else {
                                        paytmOption.setVisibility(View.GONE);
                                    }
                                    if (gateway.has("description") && !gateway.isNull("description")) {
                                        paytmOption.setText(gateway.getString("description"));
                                    } else {
                                        paytmOption.setText("Payment via Paytm");
                                    }
                                } else {
                                    if (gateway.getBoolean("isActiveForeign")) {
                                        paytmOption.setVisibility(View.VISIBLE);

                                    } else {
                                        paytmOption.setVisibility(View.GONE);
                                    }
                                    if (gateway.has("descriptionForeign") && !gateway.isNull("descriptionForeign")) {
                                        paytmOption.setText(gateway.getString("descriptionForeign"));
                                    } else {
                                        paytmOption.setText("Payment via Paytm");
                                    }

                                }

                            }
                            // Only this Razorpay entry sets the label, and its id is the one
                            // startPayment uses for the Razorpay option. Its visibility overrides
                            // that of RAZORPAY_MASKYETI when it comes later in the list.
                            if (gatewayName.equalsIgnoreCase("RAZORPAY_CODEYETI")) {
                                razorpayCodeGatewayId = gateway.getLong("id");

                                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                    if (gateway.getBoolean("isActive")) {
                                        razorOption.setVisibility(View.VISIBLE);
                                    } else {
                                        razorOption.setVisibility(View.GONE);
                                    }
                                    if (gateway.has("description") && !gateway.isNull("description")) {
                                        razorOption.setText(gateway.getString("description"));
                                    } else {
                                        razorOption.setText("Payment via Razorpay");
                                    }
                                } else {
                                    if (gateway.getBoolean("isActiveForeign")) {
                                        razorOption.setVisibility(View.VISIBLE);
                                    } else {
                                        razorOption.setVisibility(View.GONE);
                                    }
                                    if (gateway.has("descriptionForeign") && !gateway.isNull("descriptionForeign")) {
                                        razorOption.setText(gateway.getString("descriptionForeign"));
                                    } else {
                                        razorOption.setText("Payment via Razorpay");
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
                AppUtils.showVolleyError(OrderPaymentPage.this.getApplicationContext(), error);
            }
        }) {
            @Override
            public Map getHeaders() {
                // Each request in this class sends the stored auth token as Authorization and the
                // stored user id as an id header. A missing token sends an empty value and a
                // missing id sends -1.
                Map headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };
        // 60-second timeout, one retry and a back-off multiplier of 1.0, so the retry waits the
        // same 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * First step of a Paytm payment. It asks the server for a Paytm order id, checksum and
     * customer id for the rounded amount, which includes any GST, and hands the parsed reply to
     * submitOrder. The loader shown here stays up through submitOrder, which shows no second
     * loader when given a response. It is dismissed on a parse or network failure.
     */
    private void fetchPaymentOrder() {
        LoaderUtil.show(OrderPaymentPage.this, "Loading");
        String url = null;
        try {
            url = AppConstants.PAYTM_CHECKSUM_URL + "?"
                    + "userId=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&amount=" + URLEncoder.encode((double) (Math.round(amount * 100) / 100.0) + "", "UTF-8")
                    + "&email=" + URLEncoder.encode(prefs.getString("email", "test@gmail.com"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);
        // POST with every parameter in the query string and no body. The other requests in this
        // class follow the same pattern, except the gateway list, which uses GET.
        StringRequest request = new StringRequest(Request.Method.POST, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    // selectedGatewayId was set to paytmGatewayId by startPayment, so submitOrder
                    // takes its Paytm path. A JSONException thrown inside submitOrder lands in the
                    // catch below.
                    submitOrder(selectedGatewayId, responseObject);


                } catch (JSONException e) {
                    e.printStackTrace();
                    LoaderUtil.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };
        // 6-second timeout and no retry, so a slow checksum reply fails after one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Opens Paytm's production flow with the checksum, order id and customer id from the server.
     * TXN_AMOUNT uses the same rounded-amount expression that fetchPaymentOrder sent when asking
     * for the checksum, so 212.4 is sent as "212.4" in both places. The order id is appended to
     * the callback URL.
     */
    public void startPaytm(String checkSum, final String orderId, String custId) {


        PaytmPGService paytmPGService = PaytmPGService.getProductionService();

        Map<String, String> paramMap = new HashMap<>();

        paramMap.put("CALLBACK_URL", AppConstants.PAYTM_CALLBACK_URL + orderId);
        paramMap.put("CHANNEL_ID", AppConstants.PAYTM_CHANNEL_ID);
        paramMap.put("CHECKSUMHASH", checkSum);
        paramMap.put("CUST_ID", custId);
        paramMap.put("INDUSTRY_TYPE_ID", AppConstants.PAYTM_INDUSTRY_TYPE_ID);
        paramMap.put("MID", AppConstants.PAYTM_MID);
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("TXN_AMOUNT", (double) (Math.round(amount * 100) / 100.0) + "");
        paramMap.put("WEBSITE", AppConstants.PAYTM_WEBSITE);
        paramMap.put("EMAIL", prefs.getString("email", "test@gmail.com"));

        PaytmOrder order = new PaytmOrder(paramMap);
        Log.e("param map", paramMap.toString());

        paytmPGService.initialize(order, null);


        // STATUS TXN_SUCCESS reports COMPLETED with the Paytm order id as the gateway transaction
        // id. Any other status, a cancel or a back press reports FAILED with an empty id.
        paytmPGService.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                completeTransaction("FAILED", transactionId, "");

            }

            // This and the UI-error, authentication and page-load callbacks have empty bodies, so
            // those outcomes send no status to the server.
            @Override
            public void networkNotAvailable() {
            }

            @Override
            public void onTransactionResponse(Bundle inResponse) {
                Log.d("LOG", "Payment Transaction is successful " + inResponse.toString());
                String msg = inResponse.getString("STATUS");
                if ("TXN_SUCCESS".equalsIgnoreCase(msg)) {
                    completeTransaction("COMPLETED", transactionId, orderId);
                } else {
                    completeTransaction("FAILED", transactionId, "");
                }
            }

            @Override
            public void onBackPressedCancelTransaction() {
                completeTransaction("FAILED", transactionId, "");
            }

            @Override
            public void someUIErrorOccurred(String inResponse) {


            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {

            }

            @Override
            public void onErrorLoadingWebPage(int networkErrorCode, String htmlPageUrl, String failingUrl) {

            }
        });

    }

    /**
     * Runs twice for each paid order. With skipCheckout true it only sets selectedGatewayId and
     * starts the server-side setup. With false, called from submitOrder's reply, it opens Razorpay
     * or PayPal for oId, the new transaction id. Rupee mode maps position 0 to Razorpay and 1 to
     * Paytm; dollar mode maps 0 to Razorpay and 2 to PayPal. Any other position leaves
     * selectedGatewayId unchanged.
     */
    public void startPayment(boolean skipCheckout, String oId) throws JSONException {
        // the index of the checked radio button selects the gateway
        if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {

            // Paytm needs a checksum before the payment record exists, so fetchPaymentOrder starts
            // at once, and the submitOrder call at the end skips Paytm.
            if (selectedIndex == 1) {
                selectedGatewayId = paytmGatewayId;
                fetchPaymentOrder();
            }
            if (selectedIndex == 0) {
                selectedGatewayId = razorpayCodeGatewayId;

                if (!skipCheckout) {
                    openRazorpayCheckout(oId);
                }

            }


        } else {
            if (selectedIndex == 0) {
                selectedGatewayId = razorpayCodeGatewayId;

                if (!skipCheckout) {
                    openRazorpayCheckout(oId);
                }

            }
            if (selectedIndex == 2) {
                selectedGatewayId = paypalGatewayId;

                if (!skipCheckout) {
                    // PayPal charges in USD: amount times use_rate, rounded to cents. The
                    // BigDecimal is built from that string so it holds the same two-place value;
                    // an illustrative rate of 0.02 on 212.4 gives 4.248 → 4.25.
                    String paymentAmount = String.valueOf(((Math.round((prefs.getFloat("use_rate", 0.015512f) * this.amount) * 100.0)) / 100.0));
                    PayPalPayment payPalPayment = new PayPalPayment(new BigDecimal((paymentAmount)), "USD", "Horizon Consult",
                            "sale");
                    payPalPayment.invoiceNumber(oId);
                    Intent intent = new Intent(OrderPaymentPage.this, PaymentActivity.class);
                    intent.putExtra("com.paypal.android.sdk.paypalConfiguration", paypalConfig);
                    intent.putExtra("com.paypal.android.sdk.payment", payPalPayment);
                    // The result comes back to onActivityResult with request code 1.
                    startActivityForResult(intent, 1);
                }
            }


        }
        // Non-Paytm gateways create their payment record here, while Paytm's is created after its
        // checksum arrives. The check compares ids, and all of them are 0 until
        // loadPaymentGateways has answered.
        if (skipCheckout && selectedGatewayId != paytmGatewayId) {
            submitOrder(selectedGatewayId, null);
        }
    }

    /**
     * Creates the server payment record, then launches the gateway. Given a Paytm response, it
     * reads orderId, checksum and customerId from its data object and relies on the loader that
     * fetchPaymentOrder showed. Given null, it shows the loader itself. On success it stores
     * transactionId and paymentRecordId, then continues in startPaytm or in startPayment(false,
     * transactionId).
     */
    private void submitOrder(final long gatewayId, JSONObject response) throws JSONException {
        String url = null;
        // This local orderId holds the Paytm order id and shadows the field. The field is reached
        // as this.orderId for the source parameter.
        String orderId = null, checkSum = null, customerId = null;

        if (response != null) {
            JSONObject responseObject = new JSONObject(response.getString("data"));
            orderId = responseObject.getString("orderId");
            checkSum = responseObject.getString("checksum");
            customerId = responseObject.getString("customerId");
        } else {
            LoaderUtil.show(this, "Loading");
        }

        // Report orders send paymentType REPORT with reportId. Both question sources switch to
        // QUESTION with questionId, while FROM_REPORT_SECOND_OPINION stays a report.
        String paymentType = "REPORT";
        String sourceId = "&reportId=" + this.orderId;
        if (fromSource == AppConstants.FROM_QUESTION || fromSource == AppConstants.FROM_QUESTION_SECOND_OPINION) {
            paymentType = "QUESTION";
            sourceId = "&questionId=" + this.orderId;
        }


        final String or = orderId, cs = checkSum, cId = customerId;
        try {
            // Both URLs carry the pre-GST payableAmount, the GST rounded to two places (32.4 →
            // Math.round(3240.0)/100.0 = 32.4), couponId -1 and the discount without encoding.
            // Only the Paytm URL adds transactionId, set to the Paytm order id.
            if (gatewayId != paytmGatewayId) {
                url = AppConstants.CREATE_PAYMENT_URL + "?"
                        + "userId=" + URLEncoder.encode(userId + "", "UTF-8")
                        + "&amount=" + URLEncoder.encode(payableAmount + "", "UTF-8")
                        + "&gst=" + URLEncoder.encode((double) (Math.round(gstAmount * 100) / 100.0) + "", "UTF-8")
                        + "&timeZone=" + URLEncoder.encode(timeZone + "", "UTF-8")
                        + "&couponId=" + -1
                        + "&discount=" + discount
                        + "&appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8")
                        + "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8")
                        + "&paymentGatewayId=" + URLEncoder.encode(gatewayId + "", "UTF-8")
                        + "&orderMRP=" + URLEncoder.encode(orderMrp + "", "UTF-8")
                        + "&consultantId=" + URLEncoder.encode(consultantId + "", "UTF-8")
                        + "&isSecondOpinion=" + URLEncoder.encode(isSecondOpinion + "", "UTF-8")
                        + "&version=" + URLEncoder.encode(appVersion + "", "UTF-8")
                        + "&paymentType=" + URLEncoder.encode(paymentType + "", "UTF-8")
                        + "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8")
                        + sourceId;
            } else {
                url = AppConstants.CREATE_PAYMENT_URL + "?"
                        + "userId=" + URLEncoder.encode(userId + "", "UTF-8")
                        + "&amount=" + URLEncoder.encode(payableAmount + "", "UTF-8")
                        + "&gst=" + URLEncoder.encode((double) (Math.round(gstAmount * 100) / 100.0) + "", "UTF-8")
                        + "&timeZone=" + URLEncoder.encode(timeZone + "", "UTF-8")
                        + "&couponId=" + -1
                        + "&discount=" + discount
                        + "&appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8")
                        + "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8")
                        + "&transactionId=" + URLEncoder.encode(orderId + "", "UTF-8")
                        + "&paymentGatewayId=" + URLEncoder.encode(gatewayId + "", "UTF-8")
                        + "&orderMRP=" + URLEncoder.encode(orderMrp + "", "UTF-8")
                        + "&consultantId=" + URLEncoder.encode(consultantId + "", "UTF-8")
                        + "&isSecondOpinion=" + URLEncoder.encode(isSecondOpinion + "", "UTF-8")
                        + "&version=" + URLEncoder.encode(appVersion + "", "UTF-8")
                        + "&paymentType=" + URLEncoder.encode(paymentType + "", "UTF-8")
                        + "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8")
                        + sourceId;
            }


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AppUtils.log("Payment LOG url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // A non-success status or a parse error stops here with the loader already
                    // dismissed, and no gateway opens.
                    if (responseObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject orderDetails = responseObject.getJSONObject("data");
                        transactionId = orderDetails.getString("transactionId");
                        paymentRecordId = orderDetails.getLong("id");
                        if (gatewayId == paytmGatewayId) {
                            startPaytm(cs, or, cId);
                        } else {
                            // Goes back into startPayment in checkout mode. selectedIndex is read
                            // again there to choose between Razorpay and PayPal.
                            startPayment(false, transactionId);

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
                AppUtils.showVolleyError(OrderPaymentPage.this.getApplicationContext(), error);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Reports the gateway outcome for transactionId together with the gateway's own id, which is
     * empty for failures. Only a success reply to a COMPLETED report moves on, to the detail
     * screen for the returned id. A FAILED report and any non-success reply show a "Fail" toast.
     */
    private void completeTransaction(final String status, String transactionId, String orderId) {
        LoaderUtil.show(this, "Loading");
        String url = null;
        try {
            url = AppConstants.COMPLETE_PAYMENT_URL + "?"
                    + "txID=" + URLEncoder.encode(transactionId + "", "UTF-8")
                    + "&txStatus=" + URLEncoder.encode(status + "", "UTF-8")
                    + "&paymentGatewayTxID=" + URLEncoder.encode(orderId + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        AppUtils.log("Payment COMPLETE url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getString("status").equalsIgnoreCase("success")) {
                        // The comparison ignores case, so the COMPLETED passed by the gateway
                        // callbacks matches here.
                        if (status.equalsIgnoreCase("completed")) {
                            JSONObject data = new JSONObject(responseObject.getString("data"));
                            if (fromSource == AppConstants.FROM_QUESTION || fromSource == AppConstants.FROM_QUESTION_SECOND_OPINION) {
                                Intent reportIntent = new Intent(OrderPaymentPage.this, QuestionHistoryDetails.class);
                                reportIntent.putExtra("question_id", data.getLong("id"));
                                reportIntent.putExtra("iden", "con");
                                // CLEAR_TASK with NEW_TASK starts the detail screen in a fresh
                                // task, so back cannot return to this payment page. Question
                                // orders open QuestionHistoryDetails and reports open
                                // ReportDetailsActivity.
                                reportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(reportIntent);
                                finish();

                            } else {
                                Intent reportIntent = new Intent(OrderPaymentPage.this, ReportDetailsActivity.class);
                                reportIntent.putExtra("report_id", data.getLong("id"));
                                reportIntent.putExtra("iden", "con");
                                reportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(reportIntent);
                                finish();
                                // Only the report path logs the purchase event; the question path
                                // above does not.
                                sendPurchaseEvent(prefs.getString("email", ""), "report_booked" + ":" + orderMrp, true);

                            }
                        } else {
                            LoaderUtil.dismiss();
                            AppUtils.showToast(OrderPaymentPage.this, "Fail");
                        }
                    } else {
                        LoaderUtil.dismiss();
                        AppUtils.showToast(OrderPaymentPage.this, "Fail");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LoaderUtil.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();

                AppUtils.showVolleyError(OrderPaymentPage.this.getApplicationContext(), error);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Books an order whose balance is zero, without a gateway. It sends orderMrp as the amount,
     * with discount, time zone, consultant and the report or question id. On success it opens the
     * same detail screens as completeTransaction; on failure it shows the server's reason when one
     * is given.
     */
    public void confirmOrder() {
        LoaderUtil.show(OrderPaymentPage.this, "Loading");
        String paymentType = "REPORT";
        String sourceId = "&reportId=" + orderId;
        if (fromSource == AppConstants.FROM_QUESTION || fromSource == AppConstants.FROM_QUESTION_SECOND_OPINION) {
            paymentType = "QUESTION";
            sourceId = "&questionId=" + orderId;
        }
        String url = null;
        try {
            url = AppConstants.CONFIRM_ORDER_URL + "?"
                    + "userId=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&amount=" + URLEncoder.encode(orderMrp + "", "UTF-8")
                    + "&discount=" + URLEncoder.encode(discount + "", "UTF-8")
                    + "&timezone=" + URLEncoder.encode(timeZone, "UTF-8")
                    + "&consultantId=" + URLEncoder.encode(consultantId + "", "UTF-8")
                    + "&version=" + URLEncoder.encode(appVersion, "UTF-8")
                    + "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8")
                    + "&appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8")
                    + "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8")
                    + "&paymentType=" + URLEncoder.encode(paymentType + "", "UTF-8")
                    + "&isSecondOpinion=" + URLEncoder.encode(isSecondOpinion + "", "UTF-8")
                    + sourceId;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        AppUtils.log("conform url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                AppUtils.log("reponse", response);

                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getString("status").equalsIgnoreCase("success")) {

                        JSONObject data = new JSONObject(responseObject.getString("data"));
                        if (fromSource == AppConstants.FROM_QUESTION || fromSource == AppConstants.FROM_QUESTION_SECOND_OPINION) {
                            Intent reportIntent = new Intent(OrderPaymentPage.this, QuestionHistoryDetails.class);
                            reportIntent.putExtra("question_id", data.getLong("id"));
                            reportIntent.putExtra("iden", "con");
                            reportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(reportIntent);
                            finish();

                        } else {
                            Intent reportIntent = new Intent(OrderPaymentPage.this, ReportDetailsActivity.class);
                            reportIntent.putExtra("report_id", data.getLong("id"));
                            reportIntent.putExtra("iden", "con");
                            reportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(reportIntent);
                            finish();
                            sendPurchaseEvent(prefs.getString("email", ""), "report_booked" + ":" + orderMrp, true);

                        }


                    } else {
                        // A failure reply without a reason falls back to a generic toast.
                        if(responseObject.has("reason") && !responseObject.isNull("reason")){
                            AppUtils.showToast(OrderPaymentPage.this,responseObject.getString("reason"));
                        }
                        else{
                            AppUtils.showToast(OrderPaymentPage.this,"some thing went wrong");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LoaderUtil.dismiss();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showVolleyError(OrderPaymentPage.this.getApplicationContext(), error);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the code with the user and business ids. On success it shows the cashback value from
     * the reply in green, as rupees or converted to dollars. On failure it shows the server's
     * reason in red. Only referralText changes; every amount stays as it is.
     */
    public void applyReferralCode(String code) {
        LoaderUtil.show(this, "please wait...");
        String url = null;
        try {
            url = AppConstants.APPLY_REFERRAL_URL + "?"
                    + "userId=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&referralId=" + URLEncoder.encode(code + "", "UTF-8")
                    + "&businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        AppUtils.log("referral url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();

                try {
                    JSONObject responseObject = new JSONObject(response);
                    AppUtils.log("referral response", response.toString());
                    if (responseObject.getString("status").equalsIgnoreCase("success")) {
                        AppUtils.showToast(OrderPaymentPage.this, "success");
                        referralText.setVisibility(View.VISIBLE);
                        if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata"))
                            referralText.setText("You will get Rs " + responseObject.getInt("value") + " cashback in wallet after the order is booked");
                        else {
                            // Dollar cashback uses the same use_rate conversion as the totals: a
                            // value of 50 at an illustrative rate of 0.02 shows as "$ 1.0".
                            String val = String.valueOf((Math.round((prefs.getFloat("use_rate", 0.015512f) * responseObject.getInt("value")) * 100.0)) / 100.0);
                            referralText.setText("You will get $ " + val + " cashback in wallet after the order is booked");
                        }
                        referralText.setTextColor(getResources().getColor(R.color.green_dark));

                    } else {
                        referralText.setVisibility(View.VISIBLE);
                        // The text is made visible before reason is read. A reply without reason
                        // throws JSONException, which is caught, leaving the text visible with its
                        // previous content.
                        referralText.setText(responseObject.getString("reason"));
                        referralText.setTextColor(getResources().getColor(R.color.dark_red));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showVolleyError(OrderPaymentPage.this.getApplicationContext(), error);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Shows the referral row only when the server replies success. Any other reply, a parse error
     * or a network error leaves the row as the layout set it. 6-second timeout, no retry.
     */
    private void checkReferralEligibility() {
        String url = null;
        try {
            url = AppConstants.CHECK_REFERRAL_URL + "?"
                    + "userId=" + URLEncoder.encode(userId + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        AppUtils.log("url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject responseObject = new JSONObject(response);
                    Log.e("response ref", response.toString());
                    if (responseObject.getString("status").equalsIgnoreCase("success")) {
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
                Map headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                headers.put("id", prefs.getLong("id", -1) + "");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Logs a Facebook fb_mobile_purchase event with the email, the event type and the current
     * transactionId. confirmOrder does not set transactionId, so on that path it holds whatever an
     * earlier submitOrder stored, or is empty.
     */
    public void sendPurchaseEvent(String emailId, String eventType, boolean isSuccess) {
        Bundle params = new Bundle();
        params.putString("email", emailId);
        params.putString("event_type", eventType);
        params.putString("transaction_id", transactionId);
        // isSuccess is sent as 1 or 0; both callers here pass true.
        params.putInt("fb_success", isSuccess ? 1 : 0);
        AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
        logger.logEvent("fb_mobile_purchase", params);
    }
}
