/*
 * From its long constructor, an order keeps only orderSource and the call flag; every other
 * argument is accepted and discarded. The astrologer, the offer flag and the stories flag are set
 * afterwards through setters. BaseActivity.startOrder reads the astrologer, the call flag, the
 * source and the offer flag.
 */
package com.raldevo.orders;

import com.raldevo.models.Astrologer;

/** An order to start for one astrologer, handed to BaseActivity.startOrder. */
public class OrderRequest {
    private final String orderSource;
    private final boolean call;
    /**
     * Stays null until setAstrologerDetails is called; startOrder then skips its busy check.
     */
    private Astrologer astrologerDetails;
    private boolean offerApplied;
    private boolean fromStories;

    public OrderRequest(int serviceId, long userId, long sessionId, Object arg4, Object arg5, Object arg6,
                        String pageSource, String appVersion, Object orderPrice, String orderSource, Object orderInfo,
                        Boolean flag12, Object arg13, Object arg14, Boolean isCall, Object arg16, Object arg17,
                        String text18, Object arg19) {
        this.orderSource = orderSource;
        // Boolean.TRUE.equals turns a null isCall into false, so null is treated like false.
        this.call = Boolean.TRUE.equals(isCall);
    }

    public String getOrderSource() {
        return orderSource;
    }

    public boolean isCall() {
        return call;
    }

    public Astrologer getAstrologerDetails() {
        return astrologerDetails;
    }

    public void setAstrologerDetails(Astrologer astrologerDetails) {
        this.astrologerDetails = astrologerDetails;
    }

    public boolean isOfferApplied() {
        return offerApplied;
    }

    public void setOfferApplied(Boolean offerApplied) {
        // A null argument is stored as false.
        this.offerApplied = Boolean.TRUE.equals(offerApplied);
    }

    public void setFromStories(Boolean fromStories) {
        // fromStories has no getter, so the value cannot be read back through this class.
        this.fromStories = Boolean.TRUE.equals(fromStories);
    }
}
