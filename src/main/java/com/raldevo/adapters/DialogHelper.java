/*
 * Lists saved kundli entries as plain TextView rows, showing "name, place", or just the name when
 * the place is null or empty, and paints rows whose checked flag is set in amber. A tap is passed
 * to an optional listener, set after construction, with the item and its current position.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.models.kundli.KundliSortedList.Datum;

import java.util.ArrayList;

/** The intake form's saved kundlis (own or partner): one row each, the checked one highlighted; a tap reports the row. */
public class DialogHelper extends RecyclerView.Adapter<DialogHelper.Holder> {

    public interface OnItemClickListener {
        void onItemClick(Datum item, int position);
    }

    private final Context context;
    private final ArrayList<Datum> items;
    private OnItemClickListener listener;

    public DialogHelper(Context context, ArrayList<Datum> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView v = new TextView(context);
        v.setPadding(24, 16, 24, 16);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Datum d = items.get(position);
        TextView v = (TextView) holder.itemView;
        v.setText(d.getPlace() == null || d.getPlace().isEmpty() ? d.getName() : d.getName() + ", " + d.getPlace());
        v.setBackgroundColor(d.getChecked() ? 0xFFFFD54F : 0x00000000);
        v.setOnClickListener(x -> {
            // The position is read at tap time rather than captured at bind time, so a row that
            // moved since binding still reports its current item; NO_POSITION (-1), given while a
            // row is being removed, is dropped, as are taps with no listener set.
            int p = holder.getAdapterPosition();
            if (listener != null && p >= 0) listener.onItemClick(items.get(p), p);
        });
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
