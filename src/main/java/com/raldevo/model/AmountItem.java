/*
 * Pairs an amount with an id; only the amount can be read back.
 */
package com.raldevo.model;

public class AmountItem {
    private long id;
    private int amount;

    public void setId(long id) { this.id = id; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
}
