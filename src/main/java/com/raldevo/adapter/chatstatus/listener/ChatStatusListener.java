/*
 * Receives call status changes, either bare or with a call-mode flag and a reason.
 */
package com.raldevo.adapter.chatstatus.listener;

import com.raldevo.models.CallStatus;

public interface ChatStatusListener {
    void onCallStatusChanged(CallStatus callStatus, boolean isVideoCall);

    void onStatusUpdate(CallStatus status, boolean isVideoCall, boolean callMode, String reason);
}
