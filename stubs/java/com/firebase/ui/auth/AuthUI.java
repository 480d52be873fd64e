// Stand-in for FirebaseUI Auth (phone provider only): KickoffActivity runs the Firebase Auth stand-in's phone
// check for the default number; holds no accounts.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        final String defaultNumber;

        IdpConfig(String defaultNumber) {
            this.defaultNumber = defaultNumber;
        }

        public static class PhoneBuilder {
            private String defaultNumber;

            public PhoneBuilder setDefaultNumber(String number) {
                defaultNumber = number;
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig(defaultNumber);
            }
        }
    }

    public static class SignInIntentBuilder {
        private String number;

        /**
         * Ignored here, unlike FirebaseUI, which turns Smart Lock credential saving on or off.
         */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        /**
         * Ignored here, unlike FirebaseUI, which shows this drawable as the sign-in screen's logo.
         */
        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            number = providers.isEmpty() ? null : providers.get(0).defaultNumber;
            return this;
        }

        public Intent build() {
            return new Intent(ActivityThread.currentApplication(), KickoffActivity.class)
                    .putExtra(KickoffActivity.EXTRA_NUMBER, number);
        }
    }
}
