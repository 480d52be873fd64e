// Stand-in for Google Play services base (play-services-base): an API handle for GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api(String name) {
    }
}
