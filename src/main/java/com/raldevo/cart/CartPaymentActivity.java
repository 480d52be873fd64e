/*
 * Shows a cart's price with its add-ons, takes payment through Razorpay or PayPal, and reports the
 * finished payment to the server. onCreate reads the user's preferences and the intent's amount,
 * name, order id and add-on list, then initViews totals the add-ons, prices by stored time zone
 * (18% GST in rupees for Indian zones, converted dollar display elsewhere) and calls
 * fetchPaymentGateways. The proceed button stays disabled until that fetch succeeds and fills the
 * gateway id fields. A Razorpay success callback or a PayPal result sets paymentId and
 * paymentGatewayId, which submitPaymentToServer sends with the amounts before opening the order
 * details screen.
 */
package com.raldevo.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartPaymentActivity extends AppCompatActivity implements View.OnClickListener, PaymentResultListener {

    RecyclerView addonsList;
    CartAddonAdapter addonsAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Replaced in onCreate by the "addons" intent extra, so initViews iterates whatever list the
     * caller passed.
     */
    ArrayList<AddonItem> addons = new ArrayList<>();
    double productAmount = 0;
    TextView productAmountText,productNameText,gstText,payableText;
    String productName = "";
    /**
     * Sum of add-on prices, accumulated once in initViews and reused for the GST base, the payable
     * amount and the "mrp" sent to the server.
     */
    double addonsTotal =0;
    private RelativeLayout gstLayout;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private static final String payPalClientId = AppConstants.PAYPAL_CLIENT_ID;
    TextView proceedButton;
    /**
     * Static and shared by the PayPal service start in initViews and the payment screen launched
     * from onClick, so both see the same environment and client id.
     */
    private static PayPalConfiguration payPalConfig = new PayPalConfiguration()
            .environment("live")
            .clientId(CartPaymentActivity.payPalClientId);
    SharedPreferences prefs;
    private long userId;
    /**
     * Stays 0 outside the Indian time zones, so the server receives gst=0 for those users.
     */
    double gstAmount = 0;
    double payableAmount =0;
    private String userTimeZone = "";
    RadioGroup paymentRadioGroup;
    /**
     * Index of the checked child in paymentRadioGroup; onClick treats 0 as Razorpay and 1 as
     * PayPal, and 0 is the default when nothing has been tapped.
     */
    int selectedPaymentIndex = 0;
    /**
     * Gateway ids from fetchPaymentGateways stay 0 until the server lists a gateway with the
     * matching name.
     */
    private long paytmId =0;
    private long razorpayMaskyetiId = 0;
    String paymentId;
    private long inAppId = 0;
    long payPalId = 0;
    private Tracker tracker;

    private long razorpayCodeyetiId = 0;
    private long paymentGatewayId=0;
    /**
     * -1 when the launching intent carries no "orderId"; sent as cartOrderId with the payment.
     */
    private long cartOrderId=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_payment_activity);

        AppController application = (AppController) getApplication();
        tracker = application.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());

        prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        // -1 when no user id is stored.
        userId = prefs.getLong("id",-1);
        userTimeZone = prefs.getString("user_time_zone","");
        productAmount = getIntent().getDoubleExtra("total_product_amount",0);
        productName = getIntent().getStringExtra("name");
        cartOrderId = getIntent().getLongExtra("orderId",-1);
        // The cast list must be present, because initViews reads its size without a null check.
        addons = (ArrayList<AddonItem>) getIntent().getSerializableExtra("addons");

        initViews();
    }

    private void initViews() {
        paymentRadioGroup = findViewById(R.id.radioGroup);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Payment Information");

        productAmountText = findViewById(R.id.product_amount);
        productNameText = findViewById(R.id.product_name);
        gstText = findViewById(R.id.gst_tv);
        payableText = findViewById(R.id.payable_tv);
        gstLayout = findViewById(R.id.gst_rl);
        proceedButton = findViewById(R.id.proceed_pay_btn);
        proceedButton.setOnClickListener(this);
        // Enabled only by a successful fetchPaymentGateways, so no payment can start before the
        // gateway ids are known.
        proceedButton.setEnabled(false);
        productNameText.setText(productName);

        addonsList = findViewById(R.id.addons_list);
        addonsList.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(this);
        addonsList.setLayoutManager(layoutManager);
        addonsAdapter = new CartAddonAdapter(this,addons);
        addonsList.setAdapter(addonsAdapter);

        for(int i=0;i<addons.size();i++){
            addonsTotal += addons.get(i).getPrice();
        }

        // The same time-zone test is repeated in onClick; the two must stay in step so Indian
        // users always get Razorpay with the GST amount shown here.
        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
            // 18% GST is added for users in India
            gstAmount = (productAmount+addonsTotal)*18/100;
            payableAmount = productAmount+addonsTotal+gstAmount;
            // Math.round(x*100)/100.0 rounds to two decimals before formatting, e.g. 216.004
            // becomes 21600 and then "216.00".
            productAmountText.setText("Rs "+String.format("%.2f", Double.valueOf(Math.round(productAmount*100) / 100.0)));
            gstText.setText("Rs "+String.format("%.2f", Double.valueOf(Math.round(gstAmount*100) / 100.0)));
            payableText.setText("Rs "+String.format("%.2f", Double.valueOf(Math.round(payableAmount*100) / 100.0)));
            paymentRadioGroup.setVisibility(View.GONE);

        } else {
            // amounts are shown in USD using the stored conversion rate
            gstLayout.setVisibility(View.GONE);
            payableAmount = productAmount+addonsTotal;
            // The base amount is multiplied by the stored "use_rate", falling back to the literal
            // default when none is stored; with a rate of 0.02, 1416 becomes 28.32 and shows as
            // "$28.32".
            productAmountText.setText("$"+String.valueOf(Math.round(productAmount*prefs.getFloat("use_rate",.015512f)*100)/ 100.0));
            payableText.setText("$"+String.valueOf(Math.round(payableAmount*prefs.getFloat("use_rate",.015512f)*100)/ 100.0));

            // The PayPal service is started only on this branch, since Indian users never see the
            // PayPal option.
            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra("com.paypal.android.sdk.paypalConfiguration", payPalConfig);
            startService(intent);
        }

        paymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
// Get the selected Radio Button
                int selectedId = paymentRadioGroup.getCheckedRadioButtonId();
                View radioButton = paymentRadioGroup.findViewById(selectedId);
                // indexOfChild gives the position among the group's children, so the order of
                // radio buttons in the layout decides which gateway each maps to.
                selectedPaymentIndex = group.indexOfChild(radioButton);
                Log.e("selected position",""+ selectedPaymentIndex);
            }
        });

        // Run last, after the button and its listener exist, because its success handler enables
        // proceedButton.
        fetchPaymentGateways();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.proceed_pay_btn:
                if (userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                    openRazorpayCheckout();
                } else {
                    // Outside India the radio selection decides the gateway; any index other than
                    // 0 or 1 does nothing.
                    if (selectedPaymentIndex == 0){
                        openRazorpayCheckout();
                    } else if (selectedPaymentIndex == 1){

                        // Charges the same rounded dollar value shown in payableText, as a "sale"
                        // in USD.
                        PayPalPayment payment = new PayPalPayment(new BigDecimal(String.valueOf(Math.round(payableAmount*prefs.getFloat("use_rate",.015512f)*100)/ 100.0)),"USD","RaldeVo","sale");

                        Intent intent = new Intent(CartPaymentActivity.this, PaymentActivity.class);
                        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", payPalConfig);
                        intent.putExtra("com.paypal.android.sdk.payment", payment);
                        // Request code 1 is what onActivityResult checks for.
                        startActivityForResult(intent, 1);

                    }
                }

                break;
        }
    }

    public void openRazorpayCheckout() {

        final Checkout checkout = new Checkout();

        try {
            JSONObject options = new JSONObject();
            options.put("name", prefs.getString("email",""));
            options.put("description", "Order booked");
            options.put("currency", "INR");
            // Razorpay takes the amount in the smallest currency unit, so the payable total is
            // rounded to whole rupees and multiplied by 100, e.g. 1416.4 becomes 1416 and then
            // 141600.
            options.put("amount", ((int)Math.round(payableAmount))*100);

            JSONObject preFill = new JSONObject();
            preFill.put("email", prefs.getString("email",""));
            preFill.put("contact", prefs.getString("intake_user_phone",""));

            options.put("prefill", preFill);

            checkout.open(this, options);
        } catch (Exception e) {
            // Any failure while building options or opening checkout is shown as a toast, and no
            // payment is recorded.
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            Toast.makeText(this, "Payment Successful", Toast.LENGTH_SHORT).show();
            paymentId = razorpayPaymentID;
            // Marks the payment as made through the Razorpay gateway whose id came from
            // fetchPaymentGateways.
            paymentGatewayId = razorpayCodeyetiId;
            submitPaymentToServer();
        } catch (Exception e) {
        }

    }

    @Override
    public void onPaymentError(int i, String s) {

    }

    public void submitPaymentToServer() {
        LoaderUtil.show(this,"Loading");
        String url = null;
        try {
            // All values go in the query string, each URL-encoded; amount is the payable total
            // rounded to a whole number, mrp is the pre-tax sum of product and add-ons, and gst is
            // gstAmount.
            url = AppConstants.CART_PAYMENT_URL+"?transactionId="+URLEncoder.encode(paymentId,"UTF-8")+"&amount="+URLEncoder.encode(""+((int)Math.round(payableAmount)),"UTF-8")+"&paymentGatewayId="+URLEncoder.encode(""+paymentGatewayId,"UTF-8")+"&mrp="+URLEncoder.encode(""+(productAmount+addonsTotal),"UTF-8")+"&gst="+URLEncoder.encode(""+gstAmount,"UTF-8")+"&appId="+URLEncoder.encode(""+ AppConstants.APP_ID,"UTF-8")+"&businessId="+URLEncoder.encode(""+ AppConstants.BUSINESS_ID,"UTF-8")+"&cartOrderId="+URLEncoder.encode(""+cartOrderId,"UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AppUtils.log("conform url",url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.hide();

                AppUtils.log("reponse",response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // Only a "success" status opens the order details; any other status shows the
                    // server's "reason", or a generic message when it is absent or null.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")){
                        Intent i = new Intent(CartPaymentActivity.this,CartOrderDetailsActivity.class);
                        i.putExtra("order_id",jsonObject.getLong("id"));
                        // Clearing the task means Back from the order details cannot return to
                        // this payment screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();

                    } else {
                        if(jsonObject.has("reason")&&!jsonObject.isNull("reason")) {
                            AppUtils.showToast(CartPaymentActivity.this,jsonObject.getString("reason"));
                        } else {
                            AppUtils.showToast(CartPaymentActivity.this,"some thing went wrong");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(CartPaymentActivity.this,getResources().getString(R.string.something_went_wrong));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hide();
                AppUtils.showVolleyError(getApplicationContext(), error);
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                // Every request is authorised with the stored token and user id; missing values
                // send an empty token and id -1.
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY,""));
                params.put("id", ""+prefs.getLong("id",-1));
                return params;
            }
        };

        // 60-second timeout with one retry and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including the user cancelling, shows "Fail" and sends nothing to the
        // server.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation paymentConfirmation =
                        data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (paymentConfirmation != null) {
                    paymentGatewayId = payPalId;
                    // PayPal's confirmation is not read for an id; the transaction id is built
                    // from a fixed prefix and the current time in milliseconds.
                    paymentId = "Trn"+"paypal"+System.currentTimeMillis();
                    submitPaymentToServer();
                }
            } else {
                Toast.makeText(this,"Fail",Toast.LENGTH_LONG).show();
            }
        }
    }


    public void fetchPaymentGateways() {


        String url = AppConstants.PAYMENT_GATEWAYS_URL;

        AppUtils.logMessage(url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equalsIgnoreCase("success")){
                        // "data" is read as text and parsed again, so it works whether the server
                        // sends a JSON array or a string holding one.
                        JSONArray array = new JSONArray(jsonObject.getString("data"));
                        for(int i=0;i<array.length();i++){

                            JSONObject jobj = array.getJSONObject(i);
                            Log.e("type",jobj.getString("name"));
                            // Names are matched case-insensitively; if a name appears twice, the
                            // later entry's id wins.
                            if (jobj.getString("name").equalsIgnoreCase("RAZORPAY_MASKYETI")){
                                razorpayMaskyetiId = jobj.getLong("id");
                            }
                            if (jobj.getString("name").equalsIgnoreCase("INAPP")){
                                inAppId = jobj.getLong("id");
                            }
                            if (jobj.getString("name").equalsIgnoreCase("PAYPAL")){
                                payPalId = jobj.getLong("id");
                            }
                            if (jobj.getString("name").equalsIgnoreCase("PAYTM")){
                                paytmId = jobj.getLong("id");
                            }
                            if (jobj.getString("name").equalsIgnoreCase("RAZORPAY_CODEYETI")){
                                razorpayCodeyetiId = jobj.getLong("id");
                            }

                            Log.e("razorPayIdCodeyeti", "" +razorpayCodeyetiId);

                        }
                        // Reached only on a "success" status; a parse error or other status leaves
                        // the proceed button disabled.
                        proceedButton.setEnabled(true);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the button also stays disabled, so the screen must be
                // reopened to retry the fetch.
                AppUtils.showVolleyError(getApplicationContext(), error);

            }
        }) {

            @Override
            public Map getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY,""));
                params.put("id", ""+prefs.getLong("id",-1));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    @Override
    protected void onResume() {
        // Reports this screen view to analytics each time it comes to the foreground.
        tracker.setScreenName(getString(R.string.ga_iden) + "_"+"gemstone payment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
