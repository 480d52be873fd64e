/*
 * One AddMoneyModel data entry: an id, a double amount and an integer discount.
 */
package com.raldevo.models.AddMoney;

public class Datum {
    private double amount;
    private int discount;
    private long id;

    public double getAmount() { return amount; }
    public int getDiscount() { return discount; }
    public long getId() { return id; }
}
