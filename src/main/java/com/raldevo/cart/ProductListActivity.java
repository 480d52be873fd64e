package com.raldevo.cart;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;

/** The list of products (gemstones). */
public class ProductListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_products);
    }
}
