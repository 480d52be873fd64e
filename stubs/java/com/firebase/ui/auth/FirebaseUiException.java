// Stand-in for FirebaseUI Auth (phone provider only): KickoffActivity runs the Firebase Auth stand-in's phone
// check for the default number; holds no accounts.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    public FirebaseUiException(String message) {
        super(message);
    }
}
