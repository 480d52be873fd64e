/*
 * Shows language options as chips whose highlight follows each option's own selected flag. A tap
 * flips that flag on the model itself, then passes the option and its new state to the listener,
 * which must not be null.
 */
package com.raldevo.adapters;

import android.content.Context;

import com.raldevo.models.IntakePlaceOption;

import java.util.ArrayList;

/** The pre-login intake's language chips: a tap toggles the chip and reports it with its new checked state. */
public class IntakeTagAdapter extends ChoiceAdapter<IntakePlaceOption> {

    public interface OnTagCheckedListener {
        void onTagChecked(IntakePlaceOption option, boolean isChecked);
    }

    private final OnTagCheckedListener listener;

    public IntakeTagAdapter(Context context, ArrayList<IntakePlaceOption> items, OnTagCheckedListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    String label(IntakePlaceOption item) {
        return item.getName();
    }

    @Override
    int icon(IntakePlaceOption item) {
        return 0;
    }

    @Override
    boolean selected(IntakePlaceOption item) {
        return item.isSelected();
    }

    @Override
    void clicked(IntakePlaceOption item) {
        // The flag is flipped before the call, so isChecked is the value after the tap.
        item.setSelected(!item.isSelected());
        listener.onTagChecked(item, item.isSelected());
    }
}
