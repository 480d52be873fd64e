/*
 * Callback given the astrologer picked and whether the pick is a gift.
 */
package com.raldevo.controller;

import com.raldevo.models.Astrologer;

public interface AstrologerSelectListener {
    void onAstrologerSelected(Astrologer astrologer, boolean isGift);
}
