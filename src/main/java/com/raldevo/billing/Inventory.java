package com.raldevo.billing;

import java.util.HashMap;
import java.util.Map;

/** The purchases the user owns, by sku. */
public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
