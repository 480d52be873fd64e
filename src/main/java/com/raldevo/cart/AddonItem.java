/*
 * Serializable add-on carrying only a price, read by CartAddonAdapter rows.
 */
package com.raldevo.cart;

import java.io.Serializable;

public class AddonItem implements Serializable {
    private double price;

    public double getPrice() { return price; }
}
