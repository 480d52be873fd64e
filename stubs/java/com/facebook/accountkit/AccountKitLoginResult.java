// Stand-in for Facebook AccountKit (a discontinued sign-in service): holds no accounts; the phone check of
// AccountKitActivity logs the code it "sends" and accepts that code alone.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/** The result that AccountKitActivity returns under {@link #RESULT_KEY}. */
public final class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final AccessToken accessToken;
    private final AccountKitError error;
    private final boolean cancelled;

    /**
     * A public constructor; in AccountKit this type is an interface whose instances only the SDK
     * builds.
     */
    public AccountKitLoginResult(AccessToken accessToken, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        PhoneNumber p = accessToken == null ? null : accessToken.getAccount().getPhoneNumber();
        out.writeString(p == null ? null : p.getCountryCode());
        out.writeString(p == null ? null : p.getPhoneNumber());
        out.writeInt(error == null ? -1 : error.getErrorType().ordinal());
        out.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String cc = in.readString(), number = in.readString();
            int error = in.readInt();
            return new AccountKitLoginResult(number == null ? null : new AccessToken(new Account(new PhoneNumber(cc, number))),
                    error < 0 ? null : new AccountKitError(AccountKitError.Type.values()[error]), in.readInt() == 1);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
