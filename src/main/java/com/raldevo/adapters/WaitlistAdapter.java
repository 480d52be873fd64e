package com.raldevo.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.adapter.chatstatus.listener.ChatStatusListener;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.models.CallStatus;

import java.util.ArrayList;

/** The user's running calls and waitlist tokens; a tap on one reports its status to the listener. */
public class WaitlistAdapter extends RecyclerView.Adapter<WaitlistAdapter.Holder> {

    private final Context context;
    private final ArrayList<CallStatus> calls;
    private final ChatStatusListener listener;
    private final boolean isVideoCall;

    public WaitlistAdapter(Context context, ArrayList<CallStatus> calls, ChatStatusListener listener, boolean isVideoCall,
                           ChatActionListener actionListener, String from) {
        this.context = context;
        this.calls = calls;
        this.listener = listener;
        this.isVideoCall = isVideoCall;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView v = new TextView(context);
        v.setPadding(24, 16, 24, 16);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CallStatus c = calls.get(position);
        TextView v = (TextView) holder.itemView;
        v.setText(c.getStatus());
        v.setOnClickListener(x -> listener.onCallStatusChanged(c, isVideoCall));
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView v) {
            super(v);
        }
    }
}
