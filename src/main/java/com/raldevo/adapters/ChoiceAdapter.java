/*
 * Renders items as one-line TextView chips; each subclass supplies the label, icon, selected state
 * and tap action through four hooks that onBindViewHolder calls per row. Selected rows get an
 * amber background and others a transparent one, so a highlight changes only when its row is bound
 * again.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A row of single-choice chips (random connect's mood, problem, style and price): label, picture, selected state. */
abstract class ChoiceAdapter<T> extends RecyclerView.Adapter<ChoiceAdapter.Holder> {

    private final Context context;
    private final List<T> items;

    ChoiceAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String label(T item);

    abstract int icon(T item);

    abstract boolean selected(T item);

    abstract void clicked(T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated; the padding values are pixels, since
        // setPadding takes pixels.
        TextView v = new TextView(context);
        v.setPadding(24, 16, 24, 16);
        v.setCompoundDrawablePadding(8);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = items.get(position);
        TextView v = (TextView) holder.itemView;
        v.setText(label(item));
        // A resource id of 0 means no drawable, so subclasses return 0 for a chip without a
        // picture.
        v.setCompoundDrawablesWithIntrinsicBounds(icon(item), 0, 0, 0);
        v.setSelected(selected(item));
        v.setBackgroundColor(selected(item) ? 0xFFFFD54F : 0x00000000);
        // The tap reports the item bound here, so rows must be rebound after the list changes.
        v.setOnClickListener(x -> clicked(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView v) {
            super(v);
        }
    }
}
