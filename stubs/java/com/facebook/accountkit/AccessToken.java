// Stand-in for Facebook AccountKit (a discontinued sign-in service): holds no accounts; the phone check of
// AccountKitActivity logs the code it "sends" and accepts that code alone.
package com.facebook.accountkit;

public final class AccessToken {
    private final Account account;

    public AccessToken(Account account) {
        this.account = account;
    }

    Account getAccount() {
        return account;
    }
}
