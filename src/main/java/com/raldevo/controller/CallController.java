/*
 * Callback for a call request's outcome: type, amount, message and astrologer.
 */
package com.raldevo.controller;

import com.raldevo.models.Astrologer;

public interface CallController {
    void onCallResponse(String type, int amount, String message, Astrologer astrologer);
}
