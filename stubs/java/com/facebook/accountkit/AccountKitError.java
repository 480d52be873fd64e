// Stand-in for Facebook AccountKit (a discontinued sign-in service): holds no accounts; the phone check of
// AccountKitActivity logs the code it "sends" and accepts that code alone.
package com.facebook.accountkit;

public final class AccountKitError {
    public enum Type {
        LOGIN_INVALIDATED("No account is signed in"),
        INVALID_CODE("The code is not the one sent");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type type;

    public AccountKitError(Type type) {
        this.type = type;
    }

    public Type getErrorType() {
        return type;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + type.getMessage();
    }
}
