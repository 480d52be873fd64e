package com.raldevo.activities;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;

/** Search across the app, opened from an astrologer list (extra "from": "calllist" or "chatList"). */
public class GlobalSearchActvity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setHint(R.string.search_hint_i8a);
        setContentView(query);
        setTitle(getIntent().getStringExtra("from"));
    }
}
