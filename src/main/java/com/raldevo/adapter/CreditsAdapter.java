/*
 * Shows the credit history, binding each entry's description, credit count and formatted creation
 * time into credit_history_item rows. The rows are for display only and have no click handling.
 */
package com.raldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.model.CreditItem;
import com.raldevo.utils.DateUtils;

import java.util.ArrayList;

/** Credit history: comment, credits and date a row. */
public class CreditsAdapter extends RecyclerView.Adapter<CreditsAdapter.Holder> {
    private final Context context;
    private final ArrayList<CreditItem> items;

    public CreditsAdapter(Context context, ArrayList<CreditItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.credit_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CreditItem item = items.get(position);
        // The item's description fills the comment view.
        holder.comment.setText(item.getDescription());
        // No sign is added, unlike the earning-rules list, so the count shows as stored, and a
        // negative count keeps its minus sign.
        holder.credit.setText(String.valueOf(item.getCredits()));
        // Turning the creation time into text is left entirely to DateUtils.formatDate.
        holder.date.setText(DateUtils.formatDate(item.getCreationTime()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView comment, credit, date;

        Holder(View view) {
            super(view);
            comment = view.findViewById(R.id.comment);
            credit = view.findViewById(R.id.credit);
            date = view.findViewById(R.id.date);
        }
    }
}
