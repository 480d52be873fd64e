// Stand-in for Facebook AccountKit (a discontinued sign-in service): holds no accounts; the phone check of
// AccountKitActivity logs the code it "sends" and accepts that code alone.
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

public final class AccountKit {
    private static AccessToken currentAccessToken;

    private AccountKit() {
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Set by AccountKitActivity when the phone check passes. */
    public static void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
    }

    /** Answers on the main thread with the account of the current access token. */
    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        AccessToken token = currentAccessToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
            else callback.onSuccess(token.getAccount());
        });
    }
}
