/*
 * Shows price options as chips labelled with each option's display price, without icons,
 * highlighted by the option's selected flag. A tap only passes the option to the listener; the
 * flag is not changed here, so the highlight moves when rows are rebound.
 */
package com.raldevo.adapters;

import android.content.Context;

import com.raldevo.models.PriceModel;

import java.util.ArrayList;

/** Random connect's price choices. */
public class PriceAdapter extends ChoiceAdapter<PriceModel> {

    public interface OnItemClickListener {
        void onItemClick(PriceModel data);
    }

    private final OnItemClickListener listener;

    public PriceAdapter(Context context, ArrayList<PriceModel> items, OnItemClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    String label(PriceModel item) {
        return item.getDisplayPrice();
    }

    @Override
    int icon(PriceModel item) {
        return 0;
    }

    @Override
    boolean selected(PriceModel item) {
        return item.isSelected();
    }

    @Override
    void clicked(PriceModel item) {
        listener.onItemClick(item);
    }
}
