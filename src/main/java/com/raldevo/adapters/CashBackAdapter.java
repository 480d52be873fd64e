/*
 * Binds CashBackItem rows showing the consultant's name, the amount formatted with the user's
 * preferences, and a claim label. Tapping an unclaimed row's label starts the cashback feedback
 * screen for a result with request code 1, passing the consultant and order details as extras. The
 * outcome comes back to the hosting activity's onActivityResult.
 */
package com.raldevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.activities.ClaimCashbackAstrolgoerFeeback;
import com.raldevo.models.CashBackItem;
import com.raldevo.utils.AppUtils;

import java.util.ArrayList;

/** Cashback of each consultation; an unclaimed row opens the feedback screen that claims it. */
public class CashBackAdapter extends RecyclerView.Adapter<CashBackAdapter.Holder> {
    private final Context context;
    private final ArrayList<CashBackItem> items;
    private final SharedPreferences prefs;

    public CashBackAdapter(Context context, ArrayList<CashBackItem> items) {
        this.context = context;
        this.items = items;
        // These are the same "userdetail" preferences that formatAmount reads when formatting each
        // amount.
        prefs = context.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.cashback_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CashBackItem item = items.get(position);
        holder.name.setText(item.getConsultantName());
        holder.amount.setText(AppUtils.formatAmount(item.getAmount(), prefs));
        holder.claim.setText(item.isClaimed() ? R.string.cashback_claimed : R.string.cashback_claim);
        // Claimed rows get a null listener, which also clears a listener left on a recycled holder
        // by an earlier unclaimed row.
        holder.claim.setOnClickListener(item.isClaimed() ? null : v -> {
            Intent intent = new Intent(context, ClaimCashbackAstrolgoerFeeback.class);
            intent.putExtra("astrologerId", item.getConsultantId());
            intent.putExtra("service", (int) item.getServiceId());
            // The service id is narrowed to int, so the screen must read it as an int extra, and a
            // value beyond the int range would wrap.
            intent.putExtra("orderId", item.getOrderId());
            intent.putExtra("astrologerpic", item.getConsultantPic());
            // The context must be an Activity, since the cast below throws ClassCastException
            // otherwise; request code 1 tags the returned result.
            intent.putExtra("astrologerName", item.getConsultantName());
            ((Activity) context).startActivityForResult(intent, 1);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, amount, claim;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            amount = view.findViewById(R.id.amount);
            claim = view.findViewById(R.id.claim);
        }
    }
}
