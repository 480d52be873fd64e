package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.models.Astrologer;
import com.raldevo.report.ReportDetailsActivity;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pays a report request made by ReportIntakeForm (extras order_id, selectedAstrologerList,
 * reportName, amount, wallet, language, from): from the wallet, then shows the report.
 */
public class NewOrderPaymentPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_order_payment_page);
        Intent in = getIntent();
        long orderId = in.getLongExtra("order_id", -1);
        double amount = in.getDoubleExtra("amount", 0), wallet = in.getDoubleExtra("wallet", 0);
        ArrayList<Astrologer> astrologers = (ArrayList<Astrologer>) in.getSerializableExtra("selectedAstrologerList");
        long consultantId = astrologers == null || astrologers.isEmpty() ? -1 : astrologers.get(0).getId();
        SharedPreferences prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        ((TextView) findViewById(R.id.report_name)).setText(in.getStringExtra("reportName"));
        ((TextView) findViewById(R.id.amount)).setText(getString(R.string.report_amount, amount));
        ((TextView) findViewById(R.id.wallet)).setText(getString(R.string.report_wallet, wallet));
        findViewById(R.id.pay_btn).setOnClickListener(v -> {
            String url = AppConstants.CONFIRM_ORDER_URL + "?userId=" + prefs.getLong("id", -1) + "&amount=" + amount
                    + "&discount=0&consultantId=" + consultantId + "&paymentType=REPORT&isSecondOpinion=false&reportId=" + orderId;
            AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST, url, response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        startActivity(new Intent(this, ReportDetailsActivity.class).putExtra("report_id", orderId)
                                .putExtra("iden", "con").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    } else {
                        AppUtils.showToast(this, json.getString("reason"));
                    }
                } catch (Exception e) {
                    AppUtils.showToast(this, getString(R.string.something_went_wrong));
                }
            }, error -> AppUtils.showToast(this, getString(R.string.something_went_wrong))) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                    return headers;
                }
            });
        });
    }
}
