/*
 * Holds one price option: a fixed id, a display price string, an actual price string, and a
 * selection flag, which is the only state that can change after construction.
 */
package com.raldevo.models;

public class PriceModel {
    private final int id;
    private final String displayPrice, actualPrice;
    /**
     * The only non-final field; setSelected can flip it in place without building a new option.
     */
    private boolean selected;

    public PriceModel(int id, String displayPrice, String actualPrice, boolean selected) {
        this.id = id;
        this.displayPrice = displayPrice;
        this.actualPrice = actualPrice;
        this.selected = selected;
    }

    public int getId() { return id; }
    public String getDisplayPrice() { return displayPrice; }
    public String getActualPrice() { return actualPrice; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
