/*
 * Binds global search results to cart_product_item rows, with the name in the first view and
 * priceNew in the second. It keeps the caller's list rather than a copy, so the caller must notify
 * it after changes, and a null list gives no rows.
 */
package com.raldevo.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;

import java.util.ArrayList;

/** Rows of GlobalSearchItem: product name and price. */
public class GlobalSearchAdapter extends RecyclerView.Adapter<GlobalSearchAdapter.Holder> {
    private final Context context;
    private final ArrayList<GlobalSearchItem> items;

    public GlobalSearchAdapter(Context context, ArrayList<GlobalSearchItem> items) {
        this.context = context;
        this.items = items;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView first, second;

        Holder(View v) {
            super(v);
            first = v.findViewById(R.id.product_name_tv);
            second = v.findViewById(R.id.product_price_tv);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.cart_product_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        GlobalSearchItem item = items.get(position);
        h.first.setText(item.getName());
        // Always labelled in rupees with two decimals, whatever the user's zone, unlike
        // CartAddonAdapter: 1234.5 shows as "Rs 1234.50", in the device locale's number format.
        h.second.setText("Rs " + String.format("%.2f", item.getPriceNew()));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
