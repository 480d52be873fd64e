/*
 * Inflates referred_user_item for each referred person and fills its name and mobile views from
 * the given list; the rows take no taps. The holder looks both views up once when the row is
 * created, so each bind only sets their text.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.models.ReferredUser;

import java.util.ArrayList;

/** People the user referred: name and mobile a row. */
public class ReferredListAdapter extends RecyclerView.Adapter<ReferredListAdapter.Holder> {
    private final Context context;
    /**
     * The list is kept as passed in, so a caller who changes it must notify the adapter for the
     * rows to follow.
     */
    private final ArrayList<ReferredUser> items;

    public ReferredListAdapter(Context context, ArrayList<ReferredUser> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.referred_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ReferredUser item = items.get(position);
        holder.name.setText(item.getReferToName());
        holder.mobile.setText(item.getReferToMobile());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, mobile;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            mobile = view.findViewById(R.id.mobile);
        }
    }
}
