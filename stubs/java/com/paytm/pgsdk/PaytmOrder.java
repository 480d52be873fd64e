// Stand-in for Paytm's payment gateway SDK (pgsdk), which can't be had here.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    private final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    public Map<String, String> getRequestParamMap() {
        return params;
    }
}
