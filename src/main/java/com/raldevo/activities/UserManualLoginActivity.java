package com.raldevo.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;

/** Login with email. */
public class UserManualLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_email_login);
    }
}
