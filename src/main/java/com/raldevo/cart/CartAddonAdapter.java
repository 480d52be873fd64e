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

/** Rows of AddonItem: add-on and its price. */
public class CartAddonAdapter extends RecyclerView.Adapter<CartAddonAdapter.Holder> {
    private final Context context;
    private final ArrayList<AddonItem> items;

    public CartAddonAdapter(Context context, ArrayList<AddonItem> items) {
        this.context = context;
        this.items = items;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView first, second;

        Holder(View v) {
            super(v);
            first = v.findViewById(R.id.addon_name_tv);
            second = v.findViewById(R.id.addon_price_tv);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.cart_addon_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        AddonItem item = items.get(position);
        h.first.setText("Add-on " + (position + 1));
        h.second.setText("Rs " + String.format("%.2f", item.getPrice()));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
