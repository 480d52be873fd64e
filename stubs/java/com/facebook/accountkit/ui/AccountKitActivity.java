// Stand-in for Facebook AccountKit (a discontinued sign-in service): holds no accounts; the phone check of
// AccountKitActivity logs the code it "sends" and accepts that code alone.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

import java.security.SecureRandom;

/** Phone login: country code and number, "Send code" (logged under tag AccountKit), then the code and "Verify". */
public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE, TOKEN
    }

    public EditText countryCodeField, phoneField, codeField;
    public Button sendButton, verifyButton;
    private String sentCode, sentTo;

    /**
     * The configuration extra is never read here, so login is always by phone and always yields an
     * access token; the real AccountKitActivity follows the configured login type and, for the
     * CODE response type, returns an authorization code instead of a token.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        countryCodeField = field("Country code", "91");
        phoneField = field("Phone number", "");
        sendButton = button("Send code");
        codeField = field("Code", "");
        verifyButton = button("Verify");
        for (android.view.View v : new android.view.View[]{countryCodeField, phoneField, sendButton, codeField, verifyButton})
            root.addView(v);
        setContentView(root);
        sendButton.setOnClickListener(v -> {
            sentTo = countryCodeField.getText().toString().trim() + " " + phoneField.getText().toString().trim();
            sentCode = String.format("%06d", new SecureRandom().nextInt(1_000_000));
            Log.i("AccountKit", "code for +" + sentTo + ": " + sentCode);
        });
        verifyButton.setOnClickListener(v -> {
            if (sentCode == null || !sentCode.equals(codeField.getText().toString().trim())) {
                codeField.setError(AccountKitError.Type.INVALID_CODE.getMessage());
                return;
            }
            String[] to = sentTo.split(" ", 2);
            AccessToken token = new AccessToken(new Account(new PhoneNumber(to[0], to[1])));
            AccountKit.setCurrentAccessToken(token);
            setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                    new AccountKitLoginResult(token, null, false)));
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                new AccountKitLoginResult(null, null, true)));
        super.onBackPressed();
    }

    private EditText field(String hint, String text) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setText(text);
        e.setInputType(InputType.TYPE_CLASS_PHONE);
        return e;
    }

    private Button button(String text) {
        Button b = new Button(this);
        b.setText(text);
        return b;
    }
}
