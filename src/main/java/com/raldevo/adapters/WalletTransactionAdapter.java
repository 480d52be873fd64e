/*
 * Inflates wallet_transaction_item for each transaction and fills in its comment, a signed amount
 * and the formatted creation time. The user-details preferences are opened once in the constructor
 * and passed to AppUtils.formatAmount on every bind.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.models.WalletTransaction;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.DateUtils;

import java.util.ArrayList;

/** Wallet transactions: comment, signed amount and date a row. */
public class WalletTransactionAdapter extends RecyclerView.Adapter<WalletTransactionAdapter.Holder> {
    private final Context context;
    /**
     * Held by reference; the rows follow caller changes only after the adapter is notified.
     */
    private final ArrayList<WalletTransaction> items;
    private final SharedPreferences prefs;

    public WalletTransactionAdapter(Context context, ArrayList<WalletTransaction> items) {
        this.context = context;
        this.items = items;
        prefs = context.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.wallet_transaction_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WalletTransaction item = items.get(position);
        holder.comment.setText(item.getComment());
        // The sign is written separately and the amount formatted as its absolute value: -250
        // shows as "- " plus the formatting of 250, 250 as "+ " plus the same, and 0 counts as
        // positive.
        holder.amount.setText((item.getAmount() < 0 ? "- " : "+ ") + AppUtils.formatAmount(Math.abs(item.getAmount()), prefs));
        holder.date.setText(DateUtils.formatDateTime(item.getCreationTime()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView comment, amount, date;

        Holder(View view) {
            super(view);
            comment = view.findViewById(R.id.comment);
            amount = view.findViewById(R.id.amount);
            date = view.findViewById(R.id.date);
        }
    }
}
