// Stand-in for Firebase Auth phone sign-in: holds no accounts; verifyPhoneNumber logs the code it "sends"
// (tag FirebaseAuth) and signInWithCredential accepts that code alone.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId, code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }

    public String getSmsCode() {
        return code;
    }
}
