// Stand-in for Firebase Auth phone sign-in: holds no accounts; verifyPhoneNumber logs the code it "sends"
// (tag FirebaseAuth) and signInWithCredential accepts that code alone.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
