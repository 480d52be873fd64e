/*
 * Drives two lists: this adapter shows the filter group names, while childList shows the chosen
 * group's items through an anonymous adapter that showItems swaps in. The constructor shows group
 * 0's items when any group exists. Tapping a group name replaces childList's adapter with one for
 * that group. Tapping an item reports its id, its group's current index, its item position and the
 * flipped selection to the listener, then redraws that row.
 */
package com.raldevo.adapter.filter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.models.filter.GetFilter.Datum;
import com.raldevo.models.filter.GetFilter.Item;

import java.util.ArrayList;

/**
 * Filter groups; the picked group's items are shown in childList, where a tap toggles an item through
 * the listener (with the group's index at the time of the tap: the list may have grown since).
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    public interface FilterListener {
        void setItemSelected(long id, int adapterPosition, int childPosition, Boolean selected);
    }

    private final Context context;
    private final ArrayList<Datum> groups;
    private final RecyclerView childList;
    private final FilterListener listener;

    public FilterAdapter(Context context, ArrayList<Datum> groups, RecyclerView childList, FilterListener listener) {
        this.context = context;
        this.groups = groups;
        this.childList = childList;
        this.listener = listener;
        // The emptiness check is needed because groups.get(0) would throw on an empty list.
        if (!groups.isEmpty()) showItems(0);
    }

    private void showItems(int group) {
        Datum datum = groups.get(group);
        ArrayList<Item> items = datum.getItems();
        // Each call installs a new adapter, so childList reflects exactly one group at a time.
        childList.setAdapter(new RecyclerView.Adapter<Holder>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                return holder();
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                Item item = items.get(position);
                TextView v = (TextView) holder.itemView;
                // The check mark is read from the item at bind time. The row shows a new state
                // only if the listener updates the item before notifyItemChanged rebinds it.
                v.setText((item.isSelected() ? "☑ " : "☐ ") + item.getName());
                v.setOnClickListener(x -> {
                    // indexOf is evaluated at tap time and returns -1 if the group is no longer in
                    // the list. If two groups were inserted ahead of it since showItems, the
                    // reported index is 2 higher than when the items were shown.
                    listener.setItemSelected(item.getId(), groups.indexOf(datum), position, !item.isSelected());
                    notifyItemChanged(position);
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    /**
     * Rows of both lists come from this one padded TextView factory.
     */
    private Holder holder() {
        TextView v = new TextView(context);
        v.setPadding(24, 16, 24, 16);
        return new Holder(v);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holder();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView v = (TextView) holder.itemView;
        v.setText(groups.get(position).getName());
        v.setOnClickListener(x -> showItems(position));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView v) {
            super(v);
        }
    }
}
