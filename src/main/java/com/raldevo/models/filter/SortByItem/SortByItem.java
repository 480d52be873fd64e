/*
 * One sort option with a name, an id and a selection flag; unlike Item, the flag is final and
 * cannot change.
 */
package com.raldevo.models.filter.SortByItem;

public class SortByItem {
    private final String name;
    private final long id;
    private final boolean selected;

    public SortByItem(String name, long id, boolean selected) {
        this.name = name;
        this.id = id;
        this.selected = selected;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public boolean isSelected() { return selected; }
}
