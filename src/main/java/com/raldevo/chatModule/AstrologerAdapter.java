/*
 * Each astrologer in the list becomes one plain TextView row, built in code with no layout file.
 * Binding writes the name and status joined by " · " and sends a tap to the listener with that
 * row's astrologer. The row count is the list's size at each query.
 */
package com.raldevo.chatModule;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.models.Astrologer;

import java.util.ArrayList;

/** The chat list's astrologers: name and status; a tap goes to the list's click listener. */
public class AstrologerAdapter extends RecyclerView.Adapter<AstrologerAdapter.Holder> {

    public interface AdapterClickListener {
        void onAstrologerClick(Astrologer astrologer);
    }

    public interface AdapterLoadListener {
    }

    private final Context context;
    /**
     * The caller's list is kept by reference, not copied. Later changes the caller makes to it
     * appear only after this adapter is notified.
     */
    private final ArrayList<Astrologer> astrologers;
    private final AdapterClickListener listener;

    public AstrologerAdapter(Context context, ArrayList<Astrologer> astrologers, AdapterClickListener listener) {
        this.context = context;
        this.astrologers = astrologers;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView v = new TextView(context);
        // These are raw pixels, not dp, so the gap looks smaller on denser screens.
        v.setPadding(24, 24, 24, 24);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Astrologer a = astrologers.get(position);
        TextView v = (TextView) holder.itemView;
        v.setText(a.getName() + " · " + a.getStatus());
        // A new click listener is set on each bind. A recycled row therefore reports the
        // astrologer it now shows, not the one it was first bound to.
        v.setOnClickListener(x -> listener.onAstrologerClick(a));
    }

    @Override
    public int getItemCount() {
        return astrologers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView v) {
            super(v);
        }
    }
}
