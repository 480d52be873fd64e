/*
 * Callback for a tapped waitlist token, flagged when it is a rejoin.
 */
package com.raldevo.controller;

import com.raldevo.models.WaitlistToken;

public interface WaitlistItemListener {
    void onWaitlistTokenClick(WaitlistToken waitlistToken, boolean isRejoin);
}
