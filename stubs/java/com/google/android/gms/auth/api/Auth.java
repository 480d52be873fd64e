// Stand-in for Google Sign-In (play-services-auth): holds no accounts. The sign-in "screen" is an intent
// that nothing on this machine answers; the result intent names the account (extras EXTRA_EMAIL,
// EXTRA_DISPLAY_NAME, EXTRA_PHOTO_URL) and the result carries that account, or fails when it names none.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }

    public static final class GoogleSignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
            if (email == null) return new GoogleSignInResult(null);
            String photo = data.getStringExtra(EXTRA_PHOTO_URL);
            return new GoogleSignInResult(new GoogleSignInAccount(email,
                    data.getStringExtra(EXTRA_DISPLAY_NAME), photo == null ? null : Uri.parse(photo)));
        }
    }
}
