/*
 * Binds kundli Datum entries to item_saved_kundli rows: the entry with id -1 shows "+", other
 * entries show their name, and a checked entry's row is drawn selected. A tap reports the current
 * adapter position, the item at that position and the isPrimaryList flag given at construction.
 * That flag lets one listener serve two such lists.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.models.kundli.KundliSortedList.Datum;

import java.util.ArrayList;

/** The saved-kundli carousel of the intake forms: "+" (id -1) for a new one, then the saved names; a tap checks one. */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.Holder> {

    public interface CountrySelectListener {
        void onItemChecked(int position, Datum item, boolean isPrimaryList);
    }

    private final Context context;
    private final ArrayList<Datum> items;
    private final CountrySelectListener listener;
    private final boolean isPrimaryList;

    public ChatListAdapter(Context context, ArrayList<Datum> items, CountrySelectListener listener, boolean isPrimaryList) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.isPrimaryList = isPrimaryList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_saved_kundli, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Datum d = items.get(position);
        holder.name.setText(d.getId() == -1 ? "+" : d.getName());
        // getChecked may be null, and only TRUE selects the row.
        holder.name.setSelected(Boolean.TRUE.equals(d.getChecked()));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time. NO_POSITION, seen while a row is being removed, is
            // skipped, so items.get(-1) is never called.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION)
                listener.onItemChecked(pos, items.get(pos), isPrimaryList);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.kundli_name);
        }
    }
}
