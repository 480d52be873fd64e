/*
 * Runs the checkout screen for an online pooja booking: it reads the price and pooja id from the
 * launching intent and shows the total, GST and payable amount. Users whose stored time zone is
 * Asia/Calcutta or Asia/Kolkata see rupees, and everyone else sees dollars. A coupon code can
 * lower the price through a server call. Payment goes through Razorpay, PayPal or the Google
 * in-app billing helper, and the success paths store a transaction id and end in placeOrder, which
 * posts the order to the server and opens the order details screen. Fields such as amount,
 * creditPoints, couponApplied, paymentGatewayId and the gateway ids carry state from the coupon
 * step through the payment callbacks to the order request, so placeOrder sends whatever they hold
 * at the moment it runs.
 */
package com.raldevo.onlinePooja;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import com.raldevo.activities.IntakeLoginActivity;
import com.raldevo.activities.NotificationScreenActivity;
import com.raldevo.activities.UserChatWindowActivity;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for its own views, the listener for billing purchase-update
 * broadcasts and the Razorpay result listener, so all of those callbacks arrive here and share the
 * same fields.
 */
public class OnLinePoojaPaymentActivity extends AppCompatActivity implements View.OnClickListener, IabBroadcastReceiver.BroadcastListener, PaymentResultListener {

    private static final String PAYPAL_CLIENT_ID = AppConstants.PAYPAL_CLIENT_ID;
    /**
     * One live-environment PayPal configuration is shared by the PayPalService start in initViews
     * and by the PaymentActivity intent built on the proceed click.
     */
    private static PayPalConfiguration payPalConfig = new PayPalConfiguration()
            .environment("live")
            .clientId(PAYPAL_CLIENT_ID);

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private long userId;
    TextView totalAmountText;
    RelativeLayout gsrLayout;
    TextView gstText;
    TextView consultCodeStatusText;
    TextView applyConsultCodeButton;
    TextView payableAmountText;
    TextView consultCodeDiscountText;
    TextView proceedPayButton;
    private TextView deductedCreditText;
    RadioButton paypalRadioButton;
    RadioButton razorpayRadioButton;
    RadioButton inAppRadioButton;
    RadioGroup paymentRadioGroup;
    private TextView creditPointText, payTmText;
    private ImageView messageImage, notificationImage;
    RelativeLayout creditOneLayout, creditTwoLayout;
    private Tracker tracker;
    /**
     * Payable figure in rupees. It starts as the intent price, gains GST in the India branch of
     * initViews and is replaced after a successful coupon. Razorpay checkout and placeOrder both
     * read it.
     */
    double amount = 280d;
    /**
     * Stays at the intent price after onCreate and is the base for the coupon discount, so a
     * second code is worked out from the base price rather than from an already discounted one.
     */
    double originalAmount = 280d;
    SharedPreferences prefs;
    EditText consultCodeEdit;
    /**
     * Set to true only when applyConsultCode gets a success status. The payment callbacks then
     * re-verify the code with the server before placing the order.
     */
    boolean couponApplied = false;
    String timeZone;
    long reportId;
    IabHelper billingHelper;
    /**
     * Product id looked up in the billing inventory by inventoryListener.
     */
    String reportFeeSku = "internation_report_fee", appVersion;
    IabBroadcastReceiver broadcastReceiver;
    /**
     * creditPoints is the share of the price paid with credits. The coupon step caps it at 25% of
     * the discounted price or at availableCredits, whichever is lower, and placeOrder sends it as
     * credits.
     */
    double creditPoints = 0d, availableCredits = 0d;
    /**
     * Computed only in the India branch of initViews. Elsewhere it stays 0, so the dollar GST
     * label reads $0.0 and the order sends gst 0.0.
     */
    double gstAmount = 0.0d;
    /**
     * Price before GST and discount. It is shown as the total and sent as the mrp parameter.
     */
    double mrpAmount = 0d;
    /**
     * Filled by fetchPaymentGateways by matching gateway names. Each id stays 0 until the response
     * arrives, or if its name is absent from it.
     */
    long razorpayMaskyId = 0L, inAppId = 0L, payPalId = 0L;
    /**
     * Chosen on the proceed click from razorpayCodeYetiId or payPalId and sent with the order.
     */
    long paymentGatewayId = 0L;
    long razorpayCodeYetiId = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_pooja_payment);
        // The "userdetail" preferences hold the login id, auth token, email, phone, time zone and
        // conversion rate read throughout this screen.
        prefs = getSharedPreferences("userdetail",
                Context.MODE_PRIVATE);
        userId = prefs.getLong("id", -1L);
        // Runs asynchronously and before the views exist. If the user pays before its response
        // arrives, the order goes out with gateway id 0.
        fetchPaymentGateways();
        try {
            // Used only for display or logging elsewhere; if the package lookup fails it stays
            // null.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Preloads Razorpay checkout resources so openRazorpayCheckout opens faster.
        Checkout.preload(getApplicationContext());
        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        // All three price fields come from the same "amount" extra (default 280). They only
        // diverge later, when GST, discounts and credits are applied to amount.
        amount = getIntent().getDoubleExtra("amount", 280);
        mrpAmount = getIntent().getDoubleExtra("amount", 280);
        originalAmount = getIntent().getDoubleExtra("amount", 280);
        // Replaces the field initializer's 500 before initViews formats the in-app label from it.
        inAppAmount = 1950;
        reportId = getIntent().getLongExtra("report_id", -1);
        // Must run after the amounts are set, since it computes GST and every price label from
        // them.
        initViews();
        billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.enableDebugLogging(false);
        Log.d("PaymentDetailsPage", "Starting setup.");
        // Billing setup finishes asynchronously, so the receiver registration and inventory query
        // below happen later, inside this callback.
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult iabResult) {
                Log.d("PaymentDetailsPage", "Setup finished.");
                if (!iabResult.isSuccess()) {
                    showBillingError("Problem setting up in-app billing: " + iabResult);
                    return;
                }
                // The helper reference is checked again because the callback can arrive after it
                // has been cleared.
                if (billingHelper == null) return;
                // Listen for purchase updates once the helper is set up, before querying the inventory
                broadcastReceiver = new IabBroadcastReceiver(OnLinePoojaPaymentActivity.this);
                IntentFilter broadcastFilter =
                        new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The receiver is registered only after a successful setup. Its broadcasts reach
                // onBroadcastReceived, which queries the inventory again.
                registerReceiver(broadcastReceiver, broadcastFilter);
                try {
                    // The result arrives in inventoryListener, which consumes any pending
                    // report-fee purchase.
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    showBillingError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Binds the views and picks rupee or dollar presentation from the stored time zone. This also
     * decides whether the gateway radio group is shown and whether the PayPal service is started.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Payment Information");
        totalAmountText = (TextView) findViewById(R.id.total_amount);
        gstText = (TextView) findViewById(R.id.gst);
        consultCodeStatusText = (TextView) findViewById(R.id.consult_code_status);
        applyConsultCodeButton = (TextView) findViewById(R.id.consult_code_applied_btn);
        payableAmountText = (TextView) findViewById(R.id.total_payable_amount);
        consultCodeDiscountText = (TextView) findViewById(R.id.consult_code_discount);
        proceedPayButton = (TextView) findViewById(R.id.proceed_pay_btn);
        deductedCreditText = (TextView) findViewById(R.id.deducted_credit_point);
        gsrLayout = (RelativeLayout) findViewById(R.id.gsr_rl);
        proceedPayButton.setOnClickListener(this);
        applyConsultCodeButton.setOnClickListener(this);
        paymentRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        paypalRadioButton = (RadioButton) findViewById(R.id.paypal);
        razorpayRadioButton = (RadioButton) findViewById(R.id.razor);
        inAppRadioButton = (RadioButton) findViewById(R.id.inapp);
        // An unset time zone reads as an empty string and so takes the dollar branch.
        timeZone = prefs.getString("user_time_zone", "");
        if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
            gsrLayout.setVisibility(View.VISIBLE);
            // Example: with a price of 280, GST is 280 × 18 / 100 = 50.4 and amount becomes 330.4.
            // The labels then read "Rs 280.0", "Rs 330.4" and "Rs 50.4".
            gstAmount = (amount * 18) / 100;
            amount = amount + gstAmount;
            totalAmountText.setText("Rs " + mrpAmount);
            payableAmountText.setText("Rs " + amount);
            gstText.setText("Rs " + gstAmount);
            // With the group hidden, selectedPaymentIndex is never changed, and the proceed click
            // always uses Razorpay for these users.
            paymentRadioGroup.setVisibility(View.GONE);
        } else {
            gsrLayout.setVisibility(View.GONE);
            // Amounts are shown in dollars using the stored conversion rate
            double payment = Math.round(prefs.getFloat("use_rate", 0.015512f) * gstAmount * 100);
            payment = payment / 100;
            String total = String.valueOf(payment);
            gstText.setText("$" + total);

            payment = Math.round(prefs.getFloat("use_rate", 0.015512f) * mrpAmount * 100);
            payment = payment / 100;
            total = String.valueOf(payment);
            totalAmountText.setText("$" + total);

            payment = Math.round(prefs.getFloat("use_rate", 0.015512f) * amount * 100);
            payment = payment / 100;
            total = String.valueOf(payment);
            payableAmountText.setText("$" + total);
            paypalRadioButton.setText("Pay via Paypal Account - $" + total);
            razorpayRadioButton.setText("Pay via Razorpay - $" + total);

            // The in-app label is based on inAppAmount rather than the order price. With 1950 at
            // the default rate: 30.2484 × 100 → 3025 → 30.25.
            payment = Math.round(prefs.getFloat("use_rate", 0.015512f) * inAppAmount * 100);
            payment = payment / 100;
            total = String.valueOf(payment);
            inAppRadioButton.setText("Pay via Google in-app - $" + total);
            paymentRadioGroup.setVisibility(View.VISIBLE);
            // Stores the checked button's position among the group's children. The proceed click
            // treats 0 as Razorpay and 1 as PayPal.
            paymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int selectedId = paymentRadioGroup.getCheckedRadioButtonId();
                    View radioButton = paymentRadioGroup.findViewById(selectedId);
                    selectedPaymentIndex = group.indexOfChild(radioButton);
                }
            });
            // The PayPal service is started only for non-India users, the only ones who can pick
            // PayPal.
            Intent intent = new Intent(this, PayPalService.class);

            intent.putExtra("com.paypal.android.sdk.paypalConfiguration", payPalConfig);
            startService(intent);
        }
        inAppHideLayout = (LinearLayout) findViewById(R.id.inappahide);
        messageImage = (ImageView) findViewById(R.id.message_iv);
        messageImage.setVisibility(View.GONE);
        messageImage.setOnClickListener(this);
        creditPointText = (TextView) findViewById(R.id.payment_credit_point);
        notificationImage = (ImageView) findViewById(R.id.notification_iv);
        notificationImage.setVisibility(View.GONE);
        notificationImage.setOnClickListener(this);

        payTmText = (TextView) findViewById(R.id.payTMTV);
        payTmText.setText(Html.fromHtml("Usually it takes 4 hours on an average for the Astrologer to respond. In case of any queries, you can always contact customer support."));
        creditOneLayout = (RelativeLayout) findViewById(R.id.credit1);
        creditTwoLayout = (RelativeLayout) findViewById(R.id.credit2);
        Log.e("timezone PAYMENT", timeZone);
        // Both branches hide the two credit layouts and the PayTm note, so these stay hidden for
        // every time zone.
        if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {
            creditOneLayout.setVisibility(View.GONE);
            creditTwoLayout.setVisibility(View.GONE);
            payTmText.setVisibility(View.GONE);
        } else {
            payTmText.setVisibility(View.GONE);
            creditOneLayout.setVisibility(View.GONE);
            creditTwoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    LinearLayout inAppHideLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_code_applied_btn:
                // Builds the coupon dialog. Its EditText is kept in the consultCodeEdit field
                // because applyConsultCode and the two verify methods read the code from it later.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.consult_code_dialouge);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.CENTER;
                // Clears the blur-behind flag so the screen behind the dialog is not blurred.
                lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                dialogWindow.setAttributes(lp);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                TextView submit = (TextView) dialog.findViewById(R.id.submit_btn);
                TextView cancel = (TextView) dialog.findViewById(R.id.cancel_btn);
                consultCodeEdit = (EditText) dialog.findViewById(R.id.consult_code_et);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog closes before the request starts, and the loader shown by
                        // applyConsultCode takes its place.
                        applyConsultCode(consultCodeEdit);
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
            case R.id.proceed_pay_btn:
                // India users always pay through Razorpay, recorded under the CodeYeti gateway id.
                if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                    paymentGatewayId = razorpayCodeYetiId;
                    openRazorpayCheckout();
                } else {
                    // Index 0 opens Razorpay and index 1 opens PayPal; any other index does
                    // nothing on this click.
                    if (selectedPaymentIndex == 0) {
                        paymentGatewayId = razorpayCodeYetiId;
                        openRazorpayCheckout();
                    } else if (selectedPaymentIndex == 1) {
                        paymentGatewayId = payPalId;
                        // PayPal orders get a locally generated id ("Trn" plus the current
                        // milliseconds), which placeOrder sends. The Razorpay path sets
                        // transactionId in onPaymentSuccess instead.
                        transactionId = "Trn" + System.currentTimeMillis();
                        // Same rounding as the labels. Building the BigDecimal from the
                        // two-decimal string keeps the charge at exactly, for example, "4.34" USD.
                        double payment = Math.round(prefs.getFloat("use_rate", 0.015512f) * amount * 100);
                        payment = payment / 100;
                        String total = String.valueOf(payment);
                        PayPalPayment damount = new PayPalPayment(new BigDecimal(total), "USD", "Simplified Coding Fee", "sale");

                        Intent intent = new Intent(this, PaymentActivity.class);
                        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", payPalConfig);
                        intent.putExtra("com.paypal.android.sdk.payment", damount);
                        // Request code 1 is matched in onActivityResult to read the PayPal
                        // confirmation.
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            case R.id.message_iv:
                // An id of -1 means no stored login, so the user is sent to the login screen
                // first.
                if (prefs.getLong("id", -1) == -1) {
                    Intent intent = new Intent(this, IntakeLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, UserChatWindowActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.notification_iv:
                if (prefs.getLong("id", -1) == -1) {
                    Intent intent = new Intent(this, IntakeLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, NotificationScreenActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Posts the typed code with the user id. On a success status it recomputes the discount, the
     * credit deduction and the payable amount, then updates the labels. It runs only from the
     * dialog's submit button.
     */
    public void applyConsultCode(final EditText consultCodeEdit) {
        LoaderUtil.showLoading(this, "Loading");
        String APPLY_CODE_URL_TEST = null;
        try {
            // The code is trimmed and URL-encoded. If UTF-8 encoding were unsupported, the URL
            // would stay null.
            APPLY_CODE_URL_TEST = AppConstants.APPLY_CODE_URL + "?code=" + URLEncoder.encode(consultCodeEdit.getText().toString().trim(), "UTF-8") + "&user_id=" + userId;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest consultPayment = new StringRequest(Request.Method.POST, APPLY_CODE_URL_TEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hideLoading();
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            String status = jsonRoot.getString("status");
                            // Example for India with price 280, GST 50.4 and discount 10:
                            // discountAmount is 28 and val is 280 + 50.4 − 28 = 302.4. The 25%
                            // credit cap is then 75.6.
                            if (status.equalsIgnoreCase("success")) {
                                couponApplied = true;
                                AppUtils.showToast(OnLinePoojaPaymentActivity.this, "Coupon code successfully applied");
                                JSONObject jsonData = new JSONObject(jsonRoot.getString("data"));
                                int discount = jsonData.getInt("discount");
                                Double discountAmount = ((originalAmount * discount) / 100);
                                double val = (originalAmount + gstAmount - ((originalAmount * discount) / 100));
                                // Credits may cover at most 25% of the discounted price
                                if (availableCredits >= ((25 * val) / 100))
                                    creditPoints = (25 * val) / 100d;
                                else
                                    creditPoints = availableCredits;
                                // amt drops the fraction and feeds only the dollar conversion. For
                                // example, with val 302.4 and creditPoints 50, amt becomes 252.
                                int amt = (int) (val - creditPoints);


                                // Continuing the example, val becomes 252.4; this figure becomes
                                // the new amount.
                                val = val - creditPoints;
                                double roundedVal = Math.round((val) * 100) / 100d;
                                String finalVal = String.format("%.2f", roundedVal);
                                if(timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata"))
                                    payableAmountText.setText("Rs " + finalVal);
                                else{
                                    // Dollars are converted from the truncated amt, so the dollar
                                    // label can differ from the rupee value by up to one rupee's
                                    // worth.
                                    double payment = prefs.getFloat("use_rate", 0.015512f) * amt;
                                    payment = Math.round(payment * 100);
                                    payment = payment / 100;
                                    String total = String.valueOf(payment);
                                    payableAmountText.setText("$" + total);
                                    paypalRadioButton.setText("Pay via Paypal Account - $" + total);
                                    razorpayRadioButton.setText("Pay via Razorpay - $" + total);
                                }
                                // The deducted-credit label is always in rupees, whatever the time
                                // zone.
                                deductedCreditText.setText("Rs " + String.format("%.2f", Math.round((creditPoints) * 100) / 100d));
                                double roundedDiscount = Math.round((discountAmount)*100) / 100d;
                                String finalDiscountVal = String.format("%.2f", roundedDiscount);
                                if(timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata"))
                                    consultCodeDiscountText.setText("Rs " + finalDiscountVal);
                                else{
                                    // The discount shown in dollars uses the same × 100, round, ÷
                                    // 100 conversion as the other labels.
                                    double payment = Math.round(prefs.getFloat("use_rate", 0.015512f) * discountAmount * 100);
                                    payment = payment / 100;
                                    String total = String.valueOf(payment);
                                    consultCodeDiscountText.setText("$" + total);
                                }
                                consultCodeStatusText.setText(consultCodeEdit.getText().toString());
                                // From here on, Razorpay checkout and placeOrder charge the
                                // discounted amount, net of credits.
                                amount = val;
                            } else {
                                // On a non-success status, the server's reason is shown, and
                                // couponApplied and every amount are left unchanged.
                                String msg = jsonRoot.getString("reason");
                                AppUtils.showToast(OnLinePoojaPaymentActivity.this, msg);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoading();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        });
        // Allows 60 seconds per attempt, with Volley's default retry count and backoff.
        consultPayment.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(consultPayment);
    }

    /**
     * Posts the booking with the transaction id, pooja id, user, time zone, credits, amount, MRP,
     * gateway id and GST. On success it replaces this screen with the order details. transactionId
     * must be set first, either by the PayPal launch or by onPaymentSuccess.
     */
    public void placeOrder() {
        Log.e("mrp", "" + mrpAmount);
        Log.e("amount", "" + amount);
        Log.e("gst", "" + gstAmount);
        LoaderUtil.showLoading(this, "Loading");
        String ORDER_URL_TEST = null;
        try {
            // Only amount is formatted to two decimals. credits, mrp and gst go out as Java's
            // default double text, for example "280.0".
            ORDER_URL_TEST = AppConstants.ONLINE_POOJA + "?transactionId=" + URLEncoder.encode(transactionId, "UTF-8")
                    + "&poojaId=" + URLEncoder.encode(reportId + "", "UTF-8")
                    + "&userId=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&timezone=" + URLEncoder.encode(timeZone, "UTF-8")
                    + "&deviceType=" + URLEncoder.encode("ANDROID", "UTF-8")
                    + "&credits=" + URLEncoder.encode(creditPoints + "", "UTF-8")
                    + "&amount=" + URLEncoder.encode(String.format("%.2f", Math.round(amount * 100) / 100d), "UTF-8")
                    + "&bookedByAdmin=" + URLEncoder.encode("false", "UTF-8")
                    + "&mrp=" + URLEncoder.encode(mrpAmount + "", "UTF-8")
                    + "&paymentGatewayId=" + URLEncoder.encode(paymentGatewayId + "", "UTF-8")
                    + "&gst=" + URLEncoder.encode(gstAmount + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppUtils.logMessage("conform url", ORDER_URL_TEST);
        StringRequest conformOrder = new StringRequest(Request.Method.POST, ORDER_URL_TEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoaderUtil.hideLoading();
                        AppUtils.logMessage("reponse", response);
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            String status = jsonRoot.getString("status");
                            // CLEAR_TASK together with NEW_TASK starts the details screen in a
                            // fresh task, so back does not return to this payment page.
                            if (status.equalsIgnoreCase("success")) {
                                Intent i = new Intent(OnLinePoojaPaymentActivity.this, PoojaOrderDetails.class);
                                i.putExtra("report_id", reportId);
                                i.putExtra("iden", "con");
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            } else {
                                // Any other status leaves the user on this page with a generic
                                // message.
                                AppUtils.showToast(OnLinePoojaPaymentActivity.this, "some thing went wrong");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoading();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", "" + prefs.getLong("id", -1));
                return params;
            }

        };


        conformOrder.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(conformOrder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 10001 belongs to the billing helper. Only results the helper does not handle
        // go to the superclass.
        if (requestCode == 10001) {
            // Pass on the activity result to the helper for handling
            if (billingHelper == null) return;
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("PaymentDetailsPage", "onActivityResult handled by IABUtil.");
            }
        }
        // Request code 1 is the PayPal activity. A confirmation has to be present before any order
        // is sent, and a coupon routes the order through server verification first.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data
                        .getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    if (couponApplied)
                        verifyAndPlaceOrder();
                    else
                        placeOrder();
                }

            } else {
                // Every result other than RESULT_OK, including a user cancel, shows "Fail" and
                // sends no order.
                Toast.makeText(this, "Fail", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The initializer's 500 is overwritten with 1950 in onCreate before any label uses it.
     */
    double inAppAmount = 500d;
    /**
     * Defaults to 0, so a non-India user who never touches the radio group pays through Razorpay.
     */
    int selectedPaymentIndex = 0;

    /**
     * Checks the coupon again against this report, and places the order on a success status. It is
     * used on the India Razorpay path. It reads consultCodeEdit, which is set whenever
     * couponApplied is true, because a coupon can only be applied through the dialog.
     */
    public void verifyConsultCode() {
        LoaderUtil.showLoading(this, "Loading");
        String GET_CREDIT_URL_TEST = null;
        try {
            GET_CREDIT_URL_TEST = AppConstants.VERIFY_CODE_URL + "?user_id=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&reportId=" + URLEncoder.encode(reportId + "", "UTF-8")
                    + "&code=" + URLEncoder.encode(consultCodeEdit.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        StringRequest verifyCredit = new StringRequest(Request.Method.POST, GET_CREDIT_URL_TEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            String status = jsonRoot.getString("status");
                            // On any other status no order request is sent, and only a toast is
                            // shown.
                            if (status.equalsIgnoreCase("success")) {
                                placeOrder();
                            } else {
                                AppUtils.showToast(OnLinePoojaPaymentActivity.this, "some thing went wrong");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            LoaderUtil.hideLoading();
                        }
                        LoaderUtil.hideLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoading();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        });
        verifyCredit.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(verifyCredit);
    }

    /**
     * Makes the same verification request as verifyConsultCode. It is used after PayPal and after
     * non-India Razorpay payments.
     */
    public void verifyAndPlaceOrder() {
        LoaderUtil.showLoading(this, "Loading");
        String GET_CREDIT_URL_TEST = null;
        try {
            GET_CREDIT_URL_TEST = AppConstants.VERIFY_CODE_URL + "?user_id=" + URLEncoder.encode(userId + "", "UTF-8")
                    + "&reportId=" + URLEncoder.encode(reportId + "", "UTF-8")
                    + "&code=" + URLEncoder.encode(consultCodeEdit.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        StringRequest verifyCredit = new StringRequest(Request.Method.POST, GET_CREDIT_URL_TEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            String status = jsonRoot.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                // Both gateway indexes lead to placeOrder; any other index ends
                                // without an order request.
                                if (selectedPaymentIndex == 0)
                                    placeOrder();
                                else if (selectedPaymentIndex == 1)
                                    placeOrder();
                            } else {
                                AppUtils.showToast(OnLinePoojaPaymentActivity.this, "some thing went wrong");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            LoaderUtil.hideLoading();
                        }
                        LoaderUtil.hideLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoading();
                AppUtils.handleVolleyError(getApplicationContext(), error);
            }
        });
        verifyCredit.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(verifyCredit);
    }

    @Override
    protected void onResume() {
        // Reports a screen view named from the ga_iden string plus a fixed suffix each time the
        // screen returns to the foreground.
        tracker.setScreenName(getString(R.string.ga_iden) + "_pooja payment page");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * Holds the Razorpay payment id or the locally generated PayPal id for placeOrder.
     */
    String transactionId;

    @Override
    public void onBroadcastReceived() {
        Log.d("PaymentDetailsPage", "Received broadcast notification. Querying inventory.");
        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showBillingError("Error querying inventory. Another async operation in progress.");
        }
    }

    // Callback for when a purchase is finished
    IabHelper.PurchaseFinishedListener purchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("PaymentDetailsPage", "Purchase finished: " + result + ", purchase: " + purchase);
            if (billingHelper == null) return;
            // A failed purchase returns without any message.
            if (result.isFailure()) {
                return;
            }
            try {
                // A successful purchase is consumed at once, and consumeFinishedListener then
                // places the order.
                billingHelper.consumeAsync(purchase, consumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                return;
            }
            Log.d("PaymentDetailsPage", "Purchase successful.");
        }
    };

    IabHelper.ConsumeFinishedListener consumeFinishedListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("PaymentDetailsPage", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (billingHelper == null) return;
            // Only a successful consumption places the order; a failed one is just logged.
            if (result.isSuccess()) {

                Log.d("PaymentDetailsPage", "Consumption successful. Provisioning.");
                placeOrder();
            }
        }
    };

    IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("PaymentDetailsPage", "Query inventory finished.");
            // The billing helper may already be gone when the query returns, so the result is
            // ignored in that case.
            if (billingHelper == null) return;
            if (result.isFailure()) {
                showBillingError("Failed to query inventory: " + result);
                return;
            }
            Log.d("PaymentDetailsPage", "Query inventory was successful.");
            // An owned report fee purchase is consumed right away
            Purchase gasPurchase = inventory.getPurchase(reportFeeSku);
            // A report-fee purchase is consumed only if its token passes hasPurchaseToken.
            // Consumption then leads to placeOrder through consumeFinishedListener.
            if (gasPurchase != null && hasPurchaseToken(gasPurchase)) {
                Log.d("PaymentDetailsPage", "We have gas. Consuming it.");
                try {
                    billingHelper.consumeAsync(inventory.getPurchase(reportFeeSku), consumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    showBillingError("Error consuming gas. Another async operation in progress.");
                }
                // Returns so that the final log line is written only when there is no pending
                // purchase to consume.
                return;
            }
            Log.d("PaymentDetailsPage", "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Logs the message and also shows it to the user in an alert prefixed with "Error: ".
     */
    void showBillingError(String message) {
        Log.e("PaymentDetailsPage", "**** TrivialDrive Error: " + message);
        showAlert("Error: " + message);
    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener means OK only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        Log.d("PaymentDetailsPage", "Showing alert dialog: " + message);
        bld.create().show();
    }

    private boolean hasPurchaseToken(Purchase p) {
        // Returns true only when the token contains the exact, case-sensitive substring
        // "mypurchasetoken".
        String purchaseID = p.getToken();
        if (purchaseID.contains("mypurchasetoken")) {
            return true;
        }
        return false;
    }

    public void openRazorpayCheckout() {
        // Opens Razorpay in INR for the current amount. The result comes back to onPaymentSuccess
        // or onPaymentError.
        final Checkout checkout = new Checkout();
        try {
            JSONObject options = new JSONObject();
            // The checkout's name field is filled with the stored email.
            options.put("name", prefs.getString("email", ""));
            options.put("description", "Order booked");
            options.put("currency", "INR");
            // The int cast applies to amount before the multiplication, so the fraction is dropped
            // first: 330.4 becomes 330, then 33000.
            options.put("amount", (int) amount * 100);
            Log.e("credit point", "" + creditPoints);
            JSONObject preFill = new JSONObject();
            preFill.put("email", prefs.getString("email", ""));
            preFill.put("contact", prefs.getString("intake_user_phone", ""));
            options.put("prefill", preFill);
            checkout.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        try {
            Toast.makeText(this, "Payment Successful", Toast.LENGTH_SHORT).show();
            transactionId = s;
            if (timeZone.equalsIgnoreCase("Asia/Calcutta") || timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                if (couponApplied)
                    verifyConsultCode();
                else
                    placeOrder();
            } else {
                if (couponApplied)
                    verifyAndPlaceOrder();
                else
                    placeOrder();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPaymentError(int i, String s) {

    }

    /**
     * Fetches the server's gateway list and records the ids for the gateway names it knows, which
     * are compared ignoring case. A later entry with the same name overwrites an earlier one. A
     * non-success status or malformed JSON leaves every id at 0.
     */
    public void fetchPaymentGateways() {
        String FETCH_PAYMENT_GATEWAY_URL = AppConstants.FETCH_PAYMENT_GATEWAY_URL;
        AppUtils.printLog(FETCH_PAYMENT_GATEWAY_URL);
        StringRequest paymentGateways = new StringRequest(Request.Method.GET, FETCH_PAYMENT_GATEWAY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            String status = jsonRoot.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                JSONArray paymentGatewaysJsonArray = new JSONArray(jsonRoot.getString("data"));
                                for (int i = 0; i < paymentGatewaysJsonArray.length(); i++) {
                                    JSONObject paymentGateway = paymentGatewaysJsonArray.getJSONObject(i);
                                    Log.e("type", paymentGateway.getString("name"));
                                    if (paymentGateway.getString("name").equalsIgnoreCase("RAZORPAY_MASKYETI"))
                                        razorpayMaskyId = paymentGateway.getLong("id");
                                    if (paymentGateway.getString("name").equalsIgnoreCase("INAPP"))
                                        inAppId = paymentGateway.getLong("id");
                                    if (paymentGateway.getString("name").equalsIgnoreCase("PAYPAL"))
                                        payPalId = paymentGateway.getLong("id");
                                    if (paymentGateway.getString("name").equalsIgnoreCase("RAZORPAY_CODEYETI"))
                                        razorpayCodeYetiId = paymentGateway.getLong("id");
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
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", "" + prefs.getLong("id", -1));
                return params;
            }

        };

        // Adding request to request queue
        paymentGateways.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared request queue; the reply is handled on the main thread, where these
        // fields are read.
        AppController.getInstance().addToRequestQueue(paymentGateways);
    }
}
