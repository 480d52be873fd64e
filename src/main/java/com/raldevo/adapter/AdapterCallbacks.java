/*
 * Shows each recharge amount as a plain TextView with any discount. A tap goes to the listener
 * given at construction, with the whole list and the row index, so the receiver picks the Datum
 * itself.
 */
package com.raldevo.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.models.AddMoney.Datum;
import com.raldevo.utils.CurrencyUtils;

import java.util.ArrayList;

/** The recharge amounts of the low-balance sheet; a tap on one goes to the listener. */
public class AdapterCallbacks extends RecyclerView.Adapter<AdapterCallbacks.Holder> {

    /**
     * Receives the full list rather than the item, so the receiver reads rechargeList.get(pos).
     */
    public interface AdapterListener {
        void onRechargeAmountSelected(ArrayList<Datum> rechargeList, int pos);
    }

    private final Context context;
    private final ArrayList<Datum> amounts;
    private final AdapterListener listener;

    public AdapterCallbacks(Context context, ArrayList<Datum> amounts, AdapterListener listener) {
        this.context = context;
        this.amounts = amounts;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView v = new TextView(context);
        // The padding is in raw pixels, not dp.
        v.setPadding(16, 24, 16, 24);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Datum d = amounts.get(position);
        TextView v = (TextView) holder.itemView;
        // The userdetail preferences are passed to CurrencyUtils.formatAmount together with the
        // amount.
        String amount = CurrencyUtils.formatAmount(d.getAmount(), context.getSharedPreferences("userdetail", Context.MODE_PRIVATE));
        // The discount is appended only when it is above zero: a discount of 10 adds " +10%",
        // while zero or less shows the amount alone.
        v.setText(d.getDiscount() > 0 ? amount + " +" + d.getDiscount() + "%" : amount);
        // position is captured when the row is bound and passed to the listener unchanged.
        v.setOnClickListener(x -> listener.onRechargeAmountSelected(amounts, position));
    }

    @Override
    public int getItemCount() {
        return amounts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView v) {
            super(v);
        }
    }
}
