package com.raldevo.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Login for a user whose login type (extra Loginmode, pref login_type) is not MOBILE: "EMAIL" goes to the email
 * login, any other (Google) to the login gate. Extra withoutLogin is passed on.
 */
public class LoginEmailScreenActvity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean email = "EMAIL".equalsIgnoreCase(getIntent().getStringExtra("Loginmode"));
        startActivity(new Intent(this, email ? UserManualLoginActivity.class : IntakeLoginActivity.class)
                .putExtra("withoutLogin", getIntent().getBooleanExtra("withoutLogin", false)));
        finish();
    }
}
