package com.raldevo.listeners;

import com.raldevo.models.Astrologer;

/** Call, chat and place-order actions raised from a screen's astrologer views. */
public interface AstrologerActionListener {
    void onCallClick(long astrologerId, Astrologer astrologer, boolean fromCarousel);

    void onChatClick(long astrologerId, Astrologer astrologer, boolean fromCarousel);

    void onPlaceOrder();
}
