/*
 * Collects a phone number, has the server send an OTP, checks the code the user enters in a
 * dialog, and then confirms the number with the server before opening UserContactEmailListActvity.
 * Control runs from onClick to requestOtp, then showOtpDialog, then the dialog's submit button,
 * then verifyPhoneNumber, and finally the next activity. The otp field is shared state: requestOtp
 * and resendOtp write it, and the submit button reads it, so the code from the latest successful
 * send is the one accepted. After each send, the resend button stays locked for 60 seconds. Every
 * request carries Authorization and id headers taken from preferences and is sent with no retries.
 */
package com.raldevo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberVrificationActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences preferences;
    private Toolbar toolbar;
    private TextView titleView,  registerButton;
    private EditText phoneNumberField;
    private Tracker tracker;
    /**
     * Holds the code from the latest successful send response. It stays empty until the first send
     * succeeds.
     */
    String otp="";
    /**
     * Kept so that verifyPhoneNumber can dismiss the dialog before finishing the activity.
     */
    private Dialog otpDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_number_verification);
        preferences=getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        toolbar =findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that toolbarTV shows the text set below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true );
        titleView =findViewById(R.id.toolbarTV);
        phoneNumberField=findViewById(R.id.phone_number);
        registerButton=findViewById(R.id.register);
        registerButton.setOnClickListener(this);
        titleView.setText("Register to refer & earn");

        AppController appController = (AppController) getApplication();
            // The tracker is needed later by onResume, which runs after onCreate.
            tracker= AppController.getTracker();
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action" ).setAction("Share").build());
        }


    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.register){
            // Only the trimmed length is checked, so any 10 or more characters pass. For example,
            // "98765 4321" is 10 characters and is accepted.
            if(phoneNumberField.getText().toString().trim().length()<10){
                AppUtils.showToast(PhoneNumberVrificationActivity.this,"please enter your valid number");
            }
            else {
                requestOtp();
            }
        }
    }

    /**
     * Posts the number, along with the stored user id (-1 if unset) and fixed paging values, to
     * the check endpoint. On success it moves to the contact list screen and passes the number as
     * the "phone" extra.
     */
    private void verifyPhoneNumber(final String phoneNumber){
        LoaderUtil.show(PhoneNumberVrificationActivity.this,"Please wait...");
        String url= AppConstants.CHECK_MOBILE_URL+"?mobile="+phoneNumber+"&userId="+preferences.getLong("id",-1)+"&businessId="+AppConstants.BUSINESS_ID+"&pageNo=0&pageSize=1";
        Log.e("url",url);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LoaderUtil.dismiss();
                try {
                    JSONObject j=new JSONObject(s);
                    if(j.getString("status").equalsIgnoreCase("success")){
                       Intent intent=new Intent(PhoneNumberVrificationActivity.this,UserContactEmailListActvity.class);
                       intent.putExtra("phone",phoneNumber);
                       startActivity(intent);
                       // The dialog is dismissed before finish so that it does not outlive the
                       // activity's window.
                       if (otpDialog!=null && otpDialog.isShowing()){
                           otpDialog.dismiss();
                       }
                       finish();
                    }
                    else {
                        // If the response has no "reason" key, getString throws, and the catch
                        // below shows the generic message instead.
                        AppUtils.showToast(PhoneNumberVrificationActivity.this,j.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(PhoneNumberVrificationActivity.this,getString(R.string.something_went_wrong));
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only hides the loader. The OTP dialog stays open so the user
                // can submit again.
                LoaderUtil.dismiss();
            }
        }){
            @Override
            public Map getHeaders() {
                HashMap<String,String> map=new HashMap<>();
                map.put("Authorization",preferences.getString(AppConstants.AUTHORIZATION_KEY,""));
                map.put("id",preferences.getLong("id",-1)+"");
                return map;
            }
        };
        // Sets a 60 second timeout with zero retries. The OTP requests below use 6 seconds
        // instead.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,0,(float)1.0));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()== android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the OTP entry dialog. It is not cancelable by Back or by touching outside, so only
     * the cross button or a successful verification closes it. A new dialog is created for each
     * initial send, and otpDialog always points to the newest one.
     */
    public void showOtpDialog(){
        Dialog dialog=new Dialog(PhoneNumberVrificationActivity.this);
        otpDialog=dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phone_number_list_custom);
        Window window=dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag so that the screen behind the dialog is not blurred.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Sets the dialog to full width and content height. This is applied after setContentView
        // so that the layout is already in place.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView submitBtn=dialog.findViewById(R.id.submitBtn);
        TextView resendBtn=dialog.findViewById(R.id.resend_otp);
        resendBtn.setClickable(false);
        ImageView crossBtn=dialog.findViewById(R.id.cross_btn);
        EditText otpField= dialog.findViewById(R.id.otpET);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otpField.getText().toString().trim().isEmpty()){
                    AppUtils.showToast(PhoneNumberVrificationActivity.this,"enter otp");
                }
                else {
                    // The entered text is compared with otp, ignoring case. When it matches,
                    // verification reads the phone field again, so it uses the field's current
                    // text.
                    if (otp.equalsIgnoreCase(otpField.getText().toString().trim())){
                        verifyPhoneNumber(phoneNumberField.getText().toString().trim());
                    }
                    else {
                        AppUtils.showToast(PhoneNumberVrificationActivity.this,"Invalid otp");
                    }
                }
            }
        });
        resendBtn.setClickable(false);
        resendBtn.setText("Sending otp. Please wait for 1 minute");
        // The timer runs for 60000 ms with a 1000 ms tick. onTick does nothing, and only onFinish
        // unlocks the resend button.
        new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                resendBtn.setClickable(true);
                resendBtn.setText(getString(R.string.resend_otp1));
            }
        }.start();

        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is passed along so that resendOtp can lock it again and restart the
                // countdown after a successful resend.
                resendOtp(resendBtn);
            }
        });
        dialog.show();
    }

    /**
     * Asks the server to send an OTP to the trimmed number. On success, the response's "message"
     * becomes the expected code and the entry dialog is opened.
     */
    private void requestOtp(){
        LoaderUtil.show(PhoneNumberVrificationActivity.this,"Please wait...");
        String url=AppConstants.SEND_OTP_URL+"?mobile="+phoneNumberField.getText().toString().trim();
        AppUtils.log("url",url);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LoaderUtil.dismiss();
                try {
                    JSONObject j=new JSONObject(s);
                    if(j.getString("status").equalsIgnoreCase("success")){
                        otp=j.getString("message");
                        showOtpDialog();
                    }
                    else {
                        AppUtils.showToast(PhoneNumberVrificationActivity.this,j.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(PhoneNumberVrificationActivity.this,getString(R.string.something_went_wrong));
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoaderUtil.dismiss();
                AppUtils.showToast(PhoneNumberVrificationActivity.this,getString(R.string.something_went_wrong));
            }
        }){
            @Override
            public Map getHeaders() {
                HashMap<String,String> map=new HashMap<>();
                map.put("Authorization",preferences.getString(AppConstants.AUTHORIZATION_KEY,""));
                map.put("id",preferences.getLong("id",-1)+"");
                return map;
            }
        };
        // Sets a 6 second timeout with zero retries, so a slow response goes straight to the error
        // listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000,0,(float)1.0));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Uses the same endpoint as requestOtp. On success it replaces otp and restarts the 60 second
     * lock on the given button, but it keeps the existing dialog rather than opening a new one.
     */
    private void resendOtp(final TextView resendButton) {
        LoaderUtil.show(PhoneNumberVrificationActivity.this,"Please wait...");
        String url=AppConstants.SEND_OTP_URL+"?mobile="+phoneNumberField.getText().toString().trim();
        AppUtils.log("url",url);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LoaderUtil.dismiss();
                try {
                    JSONObject j=new JSONObject(s);
                    if(j.getString("status").equalsIgnoreCase("success")){
                        otp=j.getString("message");
                        resendButton.setClickable(false);
                        resendButton.setText("Sending otp. Please wait for 1 minute");
                        new CountDownTimer(60000,1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }
                            @Override
                            public void onFinish() {
                                resendButton.setClickable(true);
                                resendButton.setText(getString(R.string.resend_otp1));
                            }
                        }.start();
                        AppUtils.showToast(PhoneNumberVrificationActivity.this,"sent");
                    }
                    else {
                        AppUtils.showToast(PhoneNumberVrificationActivity.this,j.getString("reason"));
                    }
                } catch (JSONException e) {
                    // Here a parse failure is only logged. requestOtp, by contrast, also shows a
                    // toast.
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only hides the loader and leaves the resend button clickable.
                LoaderUtil.dismiss();
            }
        }){
            @Override
            public Map getHeaders() {
                HashMap<String,String> map=new HashMap<>();
                map.put("Authorization",preferences.getString(AppConstants.AUTHORIZATION_KEY,""));
                map.put("id",preferences.getLong("id",-1)+"");
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000,0,(float)1.0));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    @Override
    protected void onResume() {
        // The screen name is the ga_iden string with "Referal phone number verification" appended,
        // with no separator.
        tracker.setScreenName(getString(R.string.ga_iden) + "Referal phone number verification");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
