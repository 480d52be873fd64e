/*
 * Binds item_waitlist_token rows in one of two modes, fixed by the constructor used: waitlist
 * tokens, or call statuses when the second constructor supplies the calls list. Token rows show
 * the consultant, token type and wait time, and send a tap to the item listener and a tap on the
 * cancel label to the waitlist listener. Call rows show only the status text and send a tap to the
 * status listener. onBindViewHolder and getItemCount both choose the mode by whether calls is
 * null.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.adapter.chatstatus.listener.ChatStatusListener;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.controller.WaitlistItemListener;
import com.raldevo.controller.WaitlistListener;
import com.raldevo.models.CallStatus;
import com.raldevo.models.WaitlistToken;

import java.util.ArrayList;

/**
 * The user's waitlist tokens: astrologer, call or chat, wait; a tap opens the token, cancel leaves it.
 * Or the user's running calls (the chat list): a tap reports the call's status to the status listener.
 */
public class WaitlistAdapter extends RecyclerView.Adapter<WaitlistAdapter.Holder> {

    private final Context context;
    private ArrayList<WaitlistToken> tokens;
    private WaitlistListener listener;
    private final boolean fromHistory;
    private WaitlistItemListener itemListener;
    private final String from;
    private ArrayList<CallStatus> calls;
    private ChatStatusListener statusListener;

    public WaitlistAdapter(Context context, ArrayList<WaitlistToken> tokens, WaitlistListener listener, boolean fromHistory,
                           WaitlistItemListener itemListener, String from) {
        this.context = context;
        this.tokens = tokens;
        this.listener = listener;
        this.fromHistory = fromHistory;
        this.itemListener = itemListener;
        this.from = from;
    }

    public WaitlistAdapter(Context context, ArrayList<CallStatus> calls, ChatStatusListener statusListener, boolean isVideoCall,
                           ChatActionListener actionListener, String from) {
        this.context = context;
        this.calls = calls;
        this.statusListener = statusListener;
        // In call mode the isVideoCall flag is kept in fromHistory, and it is this value that each
        // row passes to onCallStatusChanged.
        this.fromHistory = isVideoCall;
        this.from = from;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_waitlist_token, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (calls != null) {
            CallStatus c = calls.get(position);
            // Only the name view is set in call mode; type, wait and cancel keep what the layout
            // holds, since an instance never binds tokens.
            holder.name.setText(c.getStatus());
            holder.itemView.setOnClickListener(v -> statusListener.onCallStatusChanged(c, fromHistory));
            return;
        }
        WaitlistToken t = tokens.get(position);
        holder.name.setText(t.getConsultantName());
        holder.type.setText(t.getTokenType());
        holder.wait.setText(t.getWaitTime());
        // The tap passes the token with false, and cancel passes fromHistory, false and from, as
        // given at construction.
        holder.itemView.setOnClickListener(v -> itemListener.onWaitlistTokenClick(t, false));
        holder.cancel.setOnClickListener(v -> listener.onWaitlistCancel(t, fromHistory, false, from));
    }

    @Override
    public int getItemCount() {
        // tokens is null in call mode and calls is null in token mode, so the count must follow
        // the same test as binding.
        return calls != null ? calls.size() : tokens.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, type, wait, cancel;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.astrologer_name_tv);
            type = v.findViewById(R.id.waitlistTypeTV);
            wait = v.findViewById(R.id.tokenNoTV);
            cancel = v.findViewById(R.id.cancel_tv);
        }
    }
}
