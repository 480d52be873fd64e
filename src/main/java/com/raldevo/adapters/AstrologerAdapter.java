/*
 * Binds Astrologer objects to item_search_astrologer rows, showing a name and a "languages | Rs
 * price" line. The two-argument constructor leaves listener null, so rows are not clickable. The
 * three-argument constructor chains to it and then sets the listener.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.models.Astrologer;

import java.util.ArrayList;

/** Astrologers found by the report search or matched by random connect: name, languages and price. */
public class AstrologerAdapter extends RecyclerView.Adapter<AstrologerAdapter.Holder> {

    private final Context context;
    private final ArrayList<Astrologer> astrologers;
    /**
     * The listener is not final because it is assigned after the chained constructor call.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Astrologer astrologer, int position, String status);
    }

    public AstrologerAdapter(Context context, ArrayList<Astrologer> astrologers) {
        this.context = context;
        this.astrologers = astrologers;
    }

    public AstrologerAdapter(Context context, ArrayList<Astrologer> astrologers, OnItemClickListener listener) {
        this(context, astrologers);
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_search_astrologer, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Astrologer a = astrologers.get(position);
        holder.name.setText(a.getName());
        // Languages "Hindi, English" with an order price of 20 read "Hindi, English | Rs 20".
        holder.details.setText(a.getLanguages() + " | Rs " + a.getOrderPrice());
        if (listener != null)
            holder.itemView.setOnClickListener(v -> listener.onItemClick(a, holder.getAdapterPosition(), a.getStatus()));
    }

    @Override
    public int getItemCount() {
        return astrologers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, details;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.astrologer_name);
            details = v.findViewById(R.id.astrologer_details);
        }
    }
}
