/*
 * Binds call astrologers into item_call_astrologer rows. Each Book button opens
 * BookingSlotsActivity with from set to call_list and the astrologer's id. The waitlist label
 * shows only when the adapter was built in wait-list mode, and its taps go to the single callback,
 * so the host screen decides what to reload.
 */
package com.raldevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.activities.BookingSlotsActivity;
import com.raldevo.model.Astrologer;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Online astrologers for a call: name, skills, languages and fee; "Book" opens the slots of that astrologer.
 * In wait-list mode a row also tells the astrologer's waitlist; a tap on it has the screen reload the list and
 * its wait-list banner (the user's own place).
 */
public class AstrologerListAdapter extends RecyclerView.Adapter<AstrologerListAdapter.Holder> {

    /**
     * The callback takes no arguments, so the host cannot tell which row was tapped.
     */
    public interface AdapterClickListener {
        void callback();
    }

    /** A per-minute price without trailing zeros: 20 and 12.5 stay as they are. */
    private static final DecimalFormat PRICE = new DecimalFormat("0.##");

    private final Context context;
    private final ArrayList<Astrologer> astrologers;
    private final AdapterClickListener listener;
    private final boolean isWaitList;

    public AstrologerListAdapter(Context context, ArrayList<Astrologer> astrologers, AdapterClickListener listener,
                                 boolean isWaitList) {
        this.context = context;
        this.astrologers = astrologers;
        this.listener = listener;
        this.isWaitList = isWaitList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_call_astrologer, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Astrologer a = astrologers.get(position);
        holder.name.setText(a.getName());
        // The fee is labelled in rupees whatever the user's region.
        holder.details.setText(a.getSkill() + " | " + a.getLanguage() + " | Rs " + PRICE.format(a.getPrice()) + "/min");
        // Visibility is set on every bind because holders are recycled between rows.
        holder.waitlist.setVisibility(isWaitList ? View.VISIBLE : View.GONE);
        // Boolean.TRUE.equals treats null as not joined, so a missing flag shows the count
        // instead: a size of 4 gives "4 in waitlist".
        holder.waitlist.setText(Boolean.TRUE.equals(a.getWaitListJoined()) ? "Waitlist joined" : a.getWaitlistSize() + " in waitlist");
        holder.waitlist.setOnClickListener(v -> listener.callback());
        holder.book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, BookingSlotsActivity.class)
                        .putExtra("from", "call_list").putExtra("consultant_id", a.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return astrologers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, details, waitlist, book;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.astrologer_name);
            details = v.findViewById(R.id.astrologer_details);
            waitlist = v.findViewById(R.id.waitlist_tv);
            book = v.findViewById(R.id.book_btn);
        }
    }
}
