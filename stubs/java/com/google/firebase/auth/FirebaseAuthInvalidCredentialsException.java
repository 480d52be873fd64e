// Stand-in for Firebase Auth phone sign-in: holds no accounts; verifyPhoneNumber logs the code it "sends"
// (tag FirebaseAuth) and signInWithCredential accepts that code alone.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
