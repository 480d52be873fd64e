package com.raldevo.network;

import okhttp3.ResponseBody;

/** Receives the result of a request run by ApiRequestHelper / AppUtils.executeRequest. */
public interface ApiCallback {
    void onSuccess(ResponseBody response);

    void onError(Throwable e);

    void onComplete();
}
