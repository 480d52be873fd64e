// Stand-in for Firebase Auth phone sign-in: holds no accounts; verifyPhoneNumber logs the code it "sends"
// (tag FirebaseAuth) and signInWithCredential accepts that code alone.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
