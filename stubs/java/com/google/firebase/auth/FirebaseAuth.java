// Stand-in for Firebase Auth phone sign-in: holds no accounts; verifyPhoneNumber logs the code it "sends"
// (tag FirebaseAuth) and signInWithCredential accepts that code alone.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** verificationId -> {phone number, code sent}. */
    static final Map<String, String[]> pending = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Succeeds when the credential carries the code sent for its verification id. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = pending.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.code))
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The verification code is invalid."));
        pending.remove(credential.verificationId);
        FirebaseUser user = new FirebaseUser(sent[0]);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
