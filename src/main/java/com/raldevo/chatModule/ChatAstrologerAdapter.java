/*
 * Each row is inflated from item_search_astrologer, and only its astrologer_name text is filled,
 * from the astrologer at that position. The text view is looked up once per holder, so binding
 * does no view search. The listener and wait-list flag are stored and not read by the code here.
 */
package com.raldevo.chatModule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.model.Astrologer;

import java.util.ArrayList;

/** Chat astrologers found by the chat search. */
public class ChatAstrologerAdapter extends RecyclerView.Adapter<ChatAstrologerAdapter.Holder> {

    /** Told when a row's action changed what the screen shows (the screen reloads). */
    public interface OnActionListener {
        void callback();
    }

    private final Context context;
    /**
     * The caller's list is kept by reference. Its changes appear once the adapter is notified.
     */
    private final ArrayList<Astrologer> astrologers;
    private final OnActionListener listener;
    private final boolean isWaitList;

    public ChatAstrologerAdapter(Context context, ArrayList<Astrologer> astrologers, OnActionListener listener, boolean isWaitList) {
        this.context = context;
        this.astrologers = astrologers;
        this.listener = listener;
        this.isWaitList = isWaitList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params that match the
        // RecyclerView. RecyclerView attaches the view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_search_astrologer, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(astrologers.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return astrologers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View v) {
            super(v);
            // This lookup runs once when the holder is created, and the result is reused on every
            // bind.
            name = v.findViewById(R.id.astrologer_name);
        }
    }
}
