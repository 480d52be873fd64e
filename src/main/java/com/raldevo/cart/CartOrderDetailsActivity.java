package com.raldevo.cart;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldevo.R;

/** The order screen that a paid cart order opens: shows the order it is given (extra order_id). */
public class CartOrderDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_order_details_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbarTV)).setText("Order Details");
        long orderId = getIntent().getLongExtra("order_id", -1);
        ((TextView) findViewById(R.id.order_id_tv)).setText("Order #" + orderId + " placed");
    }
}
