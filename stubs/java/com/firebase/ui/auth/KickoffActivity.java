// Stand-in for FirebaseUI Auth (phone provider only): KickoffActivity runs the Firebase Auth stand-in's phone
// check for the default number; holds no accounts.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

/** Sends the code to the default number on start; "Verify" signs in with the typed code. */
public class KickoffActivity extends Activity {
    static final String EXTRA_NUMBER = "com.firebase.ui.auth.number";
    public EditText codeField;
    public Button verifyButton;
    private String verificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        codeField = new EditText(this);
        codeField.setHint("Code");
        verifyButton = new Button(this);
        verifyButton.setText("Verify");
        root.addView(codeField);
        root.addView(verifyButton);
        setContentView(root);
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(getIntent().getStringExtra(EXTRA_NUMBER)).setActivity(this)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId = id;
                    }

                    // Empty here, so an instant or auto-retrieved verification never signs in;
                    // FirebaseUI signs in with that credential at once.
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        setResult(RESULT_CANCELED, new Intent().putExtra(IdpResponse.EXTRA_ERROR, e.getMessage()));
                        finish();
                    }
                }).build());
        verifyButton.setOnClickListener(v -> FirebaseAuth.getInstance()
                .signInWithCredential(PhoneAuthProvider.getCredential(verificationId, codeField.getText().toString().trim()))
                .addOnCompleteListener(this, task -> {
                    if (!task.isSuccessful()) {
                        codeField.setError(task.getException().getMessage());
                        return;
                    }
                    setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PHONE,
                            task.getResult().getUser().getPhoneNumber()));
                    finish();
                }));
    }
}
