/*
 * Sets up a toolbar with an up arrow and a fixed "Refer & earn" title, then shows the phone number
 * from the "phone" extra after a verified label.
 */
package com.raldevo.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldevo.R;

/** Refer & earn, after the number is verified: shows the verified number (extra "phone"). */
public class UserContactEmailListActvity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_contact_email_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden because the title is drawn in the layout's own text view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbarTV)).setText("Refer & earn");
        ((TextView) findViewById(R.id.phone_tv)).setText(getString(R.string.referral_number_verified) + ": "
                + getIntent().getStringExtra("phone"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
