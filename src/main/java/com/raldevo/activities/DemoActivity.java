/*
 * Demo screen whose single button starts a payment of 5 in INR. startPayment builds an order id
 * and checks that the access code, merchant id, currency and amount are non-empty. It then opens
 * CcaWebViewActivity with these values and the redirect, cancel and RSA key URLs as extras. The
 * returned result is shown to the user as a message.
 */
package com.raldevo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.ccavenue.CcaWebViewActivity;
import com.raldevo.ccavenue.CcaHelper;

public class DemoActivity extends AppCompatActivity {

    TextView paymentButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_activity);
        paymentButton = (TextView) findViewById(R.id.payment_btn);
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment(5);
            }
        });
    }

    public void startPayment(int cost) {
        // The order id is 33 followed by the current time in milliseconds, so a time of 1234 gives
        // 331234; two payments started in the same millisecond get the same id.
        String randomstring = String.valueOf(33) + String.valueOf(System.currentTimeMillis());
        String generatedRefNo = randomstring;
        String orderId = generatedRefNo;
        final String amount = String.valueOf(cost);

        //check for blank
        String accessCode = CcaHelper.checkNull(AppConstants.ACCESS_CODE).toString().trim();
        String merchantId = CcaHelper.checkNull(AppConstants.MERCHANT_ID).toString().trim();
        String currency = CcaHelper.checkNull("INR").toString().trim();
        String getAmount = CcaHelper.checkNull(amount).toString().trim();

        // When any of these four values is empty, the method returns without starting anything or
        // telling the user.
        if (!accessCode.equals("") && !merchantId.equals("") && !currency.equals("") && !getAmount.equals("")) {

            Intent intent = new Intent(this, CcaWebViewActivity.class);
            intent.putExtra("access_code", CcaHelper.checkNull(AppConstants.ACCESS_CODE).toString().trim());
            intent.putExtra("merchant_id", CcaHelper.checkNull(AppConstants.MERCHANT_ID).toString().trim());
            intent.putExtra("order_id", CcaHelper.checkNull(orderId).toString().trim());
            intent.putExtra("currency", CcaHelper.checkNull("INR").toString().trim());
            intent.putExtra("amount", CcaHelper.checkNull(amount).toString().trim());
            intent.putExtra("redirect_url", CcaHelper.checkNull(AppConstants.REDIRECT_URL).toString().trim());
            intent.putExtra("cancel_url", CcaHelper.checkNull(AppConstants.CANCEL_URL).toString().trim());
            intent.putExtra("rsa_key_url", CcaHelper.checkNull(AppConstants.RSA_KEY_URL).toString().trim());

            // 11111 is the request code that onActivityResult matches before reading the result.
            startActivityForResult(intent, 11111);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11111) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, the "status" extra set by the payment screen is shown as the
                // message.
                String message = data.getStringExtra("status");
                AppUtils.showMessage(this,message);
            } else {
                AppUtils.showMessage(this,"na re na re na");
            }
        }
    }
}
