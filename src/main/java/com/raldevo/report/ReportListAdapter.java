/*
 * Binds each ReportItem's type and description into a report_list_item row. A click on a row
 * starts ReportIntakeForm with that item's type and partner flag. It also passes the consultant
 * id, name and amount, which are fixed at construction, and the two location flags. The click
 * listener reads those two flags when it runs, so setters called after binding still take effect.
 */
package com.raldevo.report;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;

import java.util.ArrayList;

/** The report types of ReportListActivity; a tapped type opens ReportIntakeForm for it. */
public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.Holder> {
    private final Context context;
    /**
     * Not final because updateList swaps in a new list.
     */
    private ArrayList<ReportItem> list;
    private final long consultantId;
    private final int amount;
    private final String consultantName;
    /**
     * Both start as false; the setters may change them at any time, even after rows are bound.
     */
    private Boolean googlePlaces = false, atLocationApi = false;

    public ReportListAdapter(Context context, ArrayList<ReportItem> list, long consultantId, int amount, String consultantName) {
        this.context = context;
        this.list = list;
        this.consultantId = consultantId;
        this.amount = amount;
        this.consultantName = consultantName;
    }

    /**
     * Keeps the given list reference, not a copy, and redraws every row.
     */
    public void updateList(ArrayList<ReportItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setAtLocationApi(Boolean atLocationApi) {
        this.atLocationApi = atLocationApi;
    }

    public void setGooglePlaces(Boolean googlePlaces) {
        this.googlePlaces = googlePlaces;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.report_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ReportItem item = list.get(position);
        holder.type.setText(item.getType());
        holder.description.setText(item.getDescription());
        // amount is sent as an int extra and consultant_id as a long extra, so the receiving
        // screen must read them with matching types.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, ReportIntakeForm.class)
                .putExtra("type", item.getType())
                .putExtra("consultant_name", consultantName)
                .putExtra("amount", amount)
                .putExtra("consultant_id", consultantId)
                .putExtra("isToShowPlaces", googlePlaces)
                .putExtra("atLocationApi", atLocationApi)
                .putExtra("isShowPartner", item.isShowPartnerDetails())));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the two text views once per row view, so binding only sets their text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView type, description;

        Holder(View v) {
            super(v);
            type = v.findViewById(R.id.report_type);
            description = v.findViewById(R.id.report_description);
        }
    }
}
