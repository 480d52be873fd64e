/*
 * Adapts random-connect categories to ChoiceAdapter's hooks: the label comes from the name, the
 * icon from the image resource, selection from the model's flag, and taps go to the listener.
 */
package com.raldevo.adapters;

import android.content.Context;

import com.raldevo.randomConnect.model.RandomConnectCategoryModel;

import java.util.ArrayList;

/** Random connect's problem choices. */
public class CategoryAdapter extends ChoiceAdapter<RandomConnectCategoryModel> {

    public interface OnItemClickListener {
        void onItemClick(RandomConnectCategoryModel data);
    }

    private final OnItemClickListener listener;

    public CategoryAdapter(Context context, ArrayList<RandomConnectCategoryModel> items, OnItemClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    String label(RandomConnectCategoryModel item) {
        return item.getName();
    }

    @Override
    int icon(RandomConnectCategoryModel item) {
        // A null image becomes 0, which avoids the NullPointerException that unboxing null would
        // throw.
        return item.getImage() == null ? 0 : item.getImage();
    }

    @Override
    boolean selected(RandomConnectCategoryModel item) {
        return item.isSelected();
    }

    @Override
    void clicked(RandomConnectCategoryModel item) {
        listener.onItemClick(item);
    }
}
