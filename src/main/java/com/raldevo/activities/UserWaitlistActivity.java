package com.raldevo.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;
import com.raldevo.models.Astrologer;

/** The waitlist page for a busy astrologer: which astrologer and which kind of order (Call or Chat). */
public class UserWaitlistActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Astrologer astrologer = (Astrologer) getIntent().getSerializableExtra("astrologerDetails");
        TextView text = new TextView(this);
        text.setText(getString(R.string.waitlist_for, getIntent().getStringExtra("orderType"),
                astrologer == null ? "" : astrologer.getName()));
        setContentView(text);
    }
}
