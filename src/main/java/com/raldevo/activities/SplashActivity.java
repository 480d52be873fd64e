package com.raldevo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.utils.AppConstants;

/**
 * The launcher: a signed-in user goes to the home screen, anyone else to the first login screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = getSharedPreferences("userdetail", Context.MODE_PRIVATE)
                .getBoolean(AppConstants.IS_LOGGED_IN, false);
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginThroughPhoneNumberActivity.class));
        finish();
    }
}
