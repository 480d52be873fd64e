/*
 * Lists the ways to earn credits, binding each rule's description and point value into
 * credit_rule_item rows. The rows are for display only and have no click handling.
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

import java.util.ArrayList;

/** The ways to earn credits: one rule and its points a row. */
public class CreditAdapter extends RecyclerView.Adapter<CreditAdapter.Holder> {
    private final Context context;
    private final ArrayList<CreditItem> items;

    public CreditAdapter(Context context, ArrayList<CreditItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.credit_rule_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CreditItem item = items.get(position);
        holder.description.setText(item.getDescription());
        // The value always gets a "+" prefix: 5 credits show as "+5".
        holder.credits.setText("+" + item.getCredits());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView description, credits;

        Holder(View view) {
            super(view);
            // Both views are looked up once per holder and reused on every bind.
            description = view.findViewById(R.id.description);
            credits = view.findViewById(R.id.credits);
        }
    }
}
