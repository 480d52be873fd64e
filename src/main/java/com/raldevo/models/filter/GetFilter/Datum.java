/*
 * One filter group: an id, a name, an order value and its items, all fixed at construction.
 */
package com.raldevo.models.filter.GetFilter;

import java.util.ArrayList;

public class Datum {
    private final int id;
    private final String name;
    /**
     * Has no getter, so the order value is not exposed by this class.
     */
    private final long order;
    private final ArrayList<Item> items;

    public Datum(int id, String name, long order, ArrayList<Item> items) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.items = items;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public ArrayList<Item> getItems() { return items; }
}
