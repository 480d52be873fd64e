/*
 * Callback for cancelling a waitlist token, with origin, rejoin flag and type.
 */
package com.raldevo.controller;

import com.raldevo.models.WaitlistToken;

public interface WaitlistListener {
    void onWaitlistCancel(WaitlistToken waitlistToken, boolean fromHistory, boolean isRejoin, String type);
}
