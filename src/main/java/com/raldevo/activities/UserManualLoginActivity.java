/*
 * Checks that both fields are filled, then hands the trimmed email and password to
 * NewPhoneNumberLogin.signIn, which posts them, saves the session and opens MainActivity. The
 * email travels in the URL and the password in the request body as a form parameter.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldevo.R;
import com.raldevo.utils.AppConstants;

import java.util.Collections;

/**
 * Login with email: LOGIN_URL checks the email and password of a user that UserSignupActivity made, and the
 * session is saved as the other logins save it, then MainActivity. "Sign up" opens UserSignupActivity.
 */
public class UserManualLoginActivity extends AppCompatActivity {
    private EditText emailField, passwordField;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_manual_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbarTV)).setText(R.string.title_email_login);
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        emailField = findViewById(R.id.emailEt);
        passwordField = findViewById(R.id.passwordET);
        // Sign up opens on top of this screen instead of replacing it.
        findViewById(R.id.signupTv).setOnClickListener(v -> startActivity(new Intent(this, UserSignupActivity.class)));
        // The fields are checked in order: an empty email is flagged first, and the password only
        // when the email is filled; the flagged field takes focus.
        findViewById(R.id.loginBtn).setOnClickListener(v -> {
            if (emailField.getText().toString().trim().isEmpty()) {
                emailField.setError("Email cannot be empty");
                emailField.requestFocus();
            } else if (passwordField.getText().toString().trim().isEmpty()) {
                passwordField.setError("Password cannot be empty");
                passwordField.requestFocus();
            } else {
                // Both values are trimmed, so spaces around the password are not sent.
                login(emailField.getText().toString().trim(), passwordField.getText().toString().trim());
            }
        });
    }

    private void login(String email, String password) {
        // "EMAIL" is stored as the login type, and null means no verified number is written.
        NewPhoneNumberLogin.signIn(this, prefs, AppConstants.LOGIN_URL + "?email=" + NewPhoneNumberLogin.enc(email), "EMAIL",
                null, Collections.singletonMap("password", password));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
