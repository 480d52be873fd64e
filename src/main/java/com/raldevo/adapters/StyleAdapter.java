/*
 * Shows astrology style options as chips with a name, an optional image and a highlight from each
 * option's selected flag. A tap only passes the option to the listener; the flag is left untouched
 * here.
 */
package com.raldevo.adapters;

import android.content.Context;

import com.raldevo.randomConnect.model.RandomConnectStyleModel;

import java.util.ArrayList;

/** Random connect's astrology style choices. */
public class StyleAdapter extends ChoiceAdapter<RandomConnectStyleModel> {

    public interface OnItemClickListener {
        void onItemClick(RandomConnectStyleModel data);
    }

    private final OnItemClickListener listener;

    public StyleAdapter(Context context, ArrayList<RandomConnectStyleModel> items, OnItemClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    String label(RandomConnectStyleModel item) {
        return item.getName();
    }

    @Override
    int icon(RandomConnectStyleModel item) {
        // The image is boxed and may be null; 0 then means no drawable instead of an unboxing
        // failure.
        return item.getImage() == null ? 0 : item.getImage();
    }

    @Override
    boolean selected(RandomConnectStyleModel item) {
        return item.isSelected();
    }

    @Override
    void clicked(RandomConnectStyleModel item) {
        listener.onItemClick(item);
    }
}
