/*
 * Lists sort options as text rows, marking with a filled circle the one whose id equals the
 * selected value given at construction. selected is final, so the mark does not move on a tap. The
 * listener receives the whole list and the tapped position and decides what follows.
 */
package com.raldevo.adapter.sort;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.models.filter.SortByItem.SortByItem;

import java.util.ArrayList;

/** The sort choices; the one with id `selected` is marked, a tap goes to the listener. */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.Holder> {

    public interface SortListener {
        void onSortSelected(ArrayList<SortByItem> sortByItem, int position);
    }

    private final Context context;
    private final ArrayList<SortByItem> items;
    private final SortListener listener;
    private final int selected;

    public SortAdapter(Context context, ArrayList<SortByItem> items, SortListener listener, int selected) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView v = new TextView(context);
        v.setPadding(24, 16, 24, 16);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SortByItem item = items.get(position);
        TextView v = (TextView) holder.itemView;
        // The mark goes by id, not position: selected 3 marks the item whose id is 3, wherever
        // that item sits in the list.
        v.setText((item.getId() == selected ? "◉ " : "○ ") + item.getName());
        v.setOnClickListener(x -> listener.onSortSelected(items, position));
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
