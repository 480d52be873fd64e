/*
 * Binds Astrologer objects to item_search_astrologer rows as a name and a "languages | Rs price"
 * line, and reports a tapped astrologer to an AstrologerSelectListener.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.controller.AstrologerSelectListener;
import com.raldevo.models.Astrologer;

import java.util.ArrayList;

/** Astrologers found for a second opinion on a report; a tapped one goes to the listener. */
public class AstrologerListAdapter extends RecyclerView.Adapter<AstrologerListAdapter.Holder> {

    private final Context context;
    private final ArrayList<Astrologer> astrologers;
    /**
     * The listener is required, since every bound row calls it on a tap.
     */
    private final AstrologerSelectListener listener;

    public AstrologerListAdapter(Context context, ArrayList<Astrologer> astrologers, AstrologerSelectListener listener) {
        this.context = context;
        this.astrologers = astrologers;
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
        holder.details.setText(a.getLanguages() + " | Rs " + a.getOrderPrice());
        // The second argument is always false for taps from this list.
        holder.itemView.setOnClickListener(v -> listener.onAstrologerSelected(a, false));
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
