// Stand-in for FirebaseUI Auth (phone provider only): KickoffActivity runs the Firebase Auth stand-in's phone
// check for the default number; holds no accounts.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_PHONE = "com.firebase.ui.auth.phone", EXTRA_ERROR = "com.firebase.ui.auth.error";
    private final String phoneNumber, error;

    private IdpResponse(String phoneNumber, String error) {
        this.phoneNumber = phoneNumber;
        this.error = error;
    }

    /** Null when the user backed out without a result. */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || (!data.hasExtra(EXTRA_PHONE) && !data.hasExtra(EXTRA_ERROR))) return null;
        return new IdpResponse(data.getStringExtra(EXTRA_PHONE), data.getStringExtra(EXTRA_ERROR));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public FirebaseUiException getError() {
        return error == null ? null : new FirebaseUiException(error);
    }

    @Override
    public String toString() {
        return "IdpResponse{phone=" + phoneNumber + ", error=" + error + "}";
    }
}
