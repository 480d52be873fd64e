/*
 * Shows mood options as chips with each mood's name and icon, highlighted by its own selected
 * flag. A tap only hands the mood to the listener; this adapter never changes the flag, so the
 * highlight moves only when rows are rebound after the flag is changed.
 */
package com.raldevo.adapters;

import android.content.Context;

import com.raldevo.models.MoodModel;

import java.util.ArrayList;

/** Random connect's mood choices. */
public class MoodAdapter extends ChoiceAdapter<MoodModel> {

    public interface OnItemClickListener {
        void onItemClick(MoodModel data);
    }

    private final OnItemClickListener listener;

    public MoodAdapter(Context context, ArrayList<MoodModel> items, OnItemClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    String label(MoodModel item) {
        return item.getName();
    }

    @Override
    int icon(MoodModel item) {
        return item.getIcon();
    }

    @Override
    boolean selected(MoodModel item) {
        return item.isSelected();
    }

    @Override
    void clicked(MoodModel item) {
        listener.onItemClick(item);
    }
}
