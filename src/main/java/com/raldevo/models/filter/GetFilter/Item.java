/*
 * One choice inside a filter group, with a fixed name and id and a selection flag that can be
 * changed.
 */
package com.raldevo.models.filter.GetFilter;

import com.google.gson.annotations.SerializedName;

public class Item {
    private final String name;
    private final long id;
    /**
     * Gson reads and writes this field under the JSON key "isSelected" rather than "selected".
     */
    @SerializedName("isSelected")
    private boolean selected;

    public Item(String name, long id, boolean selected) {
        this.name = name;
        this.id = id;
        this.selected = selected;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
