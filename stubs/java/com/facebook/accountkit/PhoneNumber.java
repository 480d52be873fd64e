// Stand-in for Facebook AccountKit (a discontinued sign-in service): holds no accounts; the phone check of
// AccountKitActivity logs the code it "sends" and accepts that code alone.
package com.facebook.accountkit;

public final class PhoneNumber {
    private final String countryCode, phoneNumber;

    /** countryCode without "+", phoneNumber the national number. */
    public PhoneNumber(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String toString() {
        return "+" + countryCode + phoneNumber;
    }
}
