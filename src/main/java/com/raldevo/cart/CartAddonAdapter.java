/*
 * Binds a list of add-ons to RecyclerView rows, each showing one price. The price text depends on
 * the time zone stored in the "userdetail" preferences: the two Indian zone ids show rupees to two
 * decimals, and every other zone converts with the stored "use_rate" and shows dollars. The
 * adapter keeps the caller's list, so the caller must notify it after changes.
 */
package com.raldevo.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;

import java.util.ArrayList;

/** Rows of AddonItem: each add-on's price, in the user's currency as CartPaymentActivity shows its amounts. */
public class CartAddonAdapter extends RecyclerView.Adapter<CartAddonAdapter.Holder> {
    private final Context context;
    private final ArrayList<AddonItem> items;

    public CartAddonAdapter(Context context, ArrayList<AddonItem> items) {
        this.context = context;
        this.items = items;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView price;

        Holder(View v) {
            super(v);
            price = v.findViewById(R.id.addon_price_tv);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.cart_addon_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        double price = items.get(position).getPrice();
        // Preferences are read on every bind, so a changed zone or rate appears on the next rebind
        // without recreating the adapter.
        SharedPreferences prefs = context.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        String zone = prefs.getString("user_time_zone", "");
        // Both ids name the same zone, so either one selects rupees, e.g. 250.0 shows as "Rs
        // 250.00". An empty or missing zone falls to the dollar branch.
        if (zone.equalsIgnoreCase("Asia/Calcutta") || zone.equalsIgnoreCase("Asia/Kolkata"))
            h.price.setText("Rs " + String.format("%.2f", price));
        else
            h.price.setText("$" + Math.round(price * prefs.getFloat("use_rate", .015512f) * 100) / 100.0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }
}
