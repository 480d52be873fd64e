// Stand-in for Google Play services base (play-services-base): the outcome of a call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
