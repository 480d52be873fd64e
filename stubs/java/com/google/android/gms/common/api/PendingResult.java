// Stand-in for Google Play services base (play-services-base): a result computed off the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PendingResult");
        t.setDaemon(true);
        return t;
    });
    private final Future<R> future;

    public PendingResult(Callable<R> work) {
        future = POOL.submit(work);
    }

    /** Blocks (not on the main thread) until the result is there. */
    public R await(long time, TimeUnit unit) {
        try {
            return future.get(time, unit);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result to the callback on the main thread. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        POOL.execute(() -> {
            R r = await(60, TimeUnit.SECONDS);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(r));
        });
    }
}
