/*
 * Binds each Astrologer to an item_search_astrologer row through the cached Holder views, and on
 * each bind installs a click listener that starts FreeCallingInatkeform with that Astrologer under
 * astrologer_details.
 */
package com.raldevo.freeCall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.model.Astrologer;

import java.util.ArrayList;

/** Astrologers offering the free trial call; a tap opens the free-call intake form for that astrologer. */
public class AstrologerAdapter extends RecyclerView.Adapter<AstrologerAdapter.Holder> {

    private final Context context;
    /**
     * Kept by reference; changes to the caller's list show up only after the caller notifies the
     * adapter.
     */
    private final ArrayList<Astrologer> astrologers;

    public AstrologerAdapter(Context context, ArrayList<Astrologer> astrologers) {
        this.context = context;
        this.astrologers = astrologers;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_search_astrologer, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Astrologer a = astrologers.get(position);
        holder.name.setText(a.getName());
        // Example: skill "A" and language "B" → "A | B"; a null part prints as "null".
        holder.details.setText(a.getSkill() + " | " + a.getLanguage());
        // A new listener replaces the old one on each bind, so a recycled row opens the astrologer
        // bound last, captured through the final variable a.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, FreeCallingInatkeform.class).putExtra("astrologer_details", a));
            }
        });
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
