package com.raldevo.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;
import com.raldevo.utils.CurrencyUtils;

/**
 * The payment page of a wallet recharge (request 1 of the astrologer lists): extras "amount"
 * (Double), "isDiscountAvail", "discountPer" and "chatlist" (the asking list).
 */
public class NewRechargePaymnetPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double amount = getIntent().getDoubleExtra("amount", 0);
        TextView text = new TextView(this);
        String line = getString(R.string.recharge_amount_i8a, CurrencyUtils.formatAmount(amount, getSharedPreferences("userdetail", MODE_PRIVATE)));
        if (getIntent().getBooleanExtra("isDiscountAvail", false))
            line += "\n" + getString(R.string.recharge_discount_i8a, getIntent().getIntExtra("discountPer", 0));
        text.setText(line);
        setContentView(text);
    }
}
