/*
 * Mood option with a fixed id, name and icon and a mutable selected flag.
 */
package com.raldevo.models;

import androidx.annotation.DrawableRes;

public class MoodModel {
    /**
     * id, icon and name are final and set once by the constructor; only selected can change
     * afterwards.
     */
    private final int id, icon;
    private final String name;
    private boolean selected;

    public MoodModel(int id, String name, @DrawableRes int icon, boolean selected) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.selected = selected;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getIcon() { return icon; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
