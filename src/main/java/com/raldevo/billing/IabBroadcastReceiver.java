package com.raldevo.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for in-app billing that forwards every received
 * broadcast to a {@link BroadcastListener}.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private final BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener may be null, and broadcasts are then ignored. The intent's content is never
        // read.
        if(listener != null) {
            listener.onBroadcastReceived();
        }
    }

    /**
     * Listener class to notify a broadcast was received.
     */
    public interface BroadcastListener {
        void onBroadcastReceived();
    };
}
