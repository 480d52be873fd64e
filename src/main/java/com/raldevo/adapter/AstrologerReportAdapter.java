/*
 * Binds report astrologers with their regional report price. The two-argument constructor sets
 * reportId to -1, and then a tap opens ReportListActivity with the astrologer's name, id and
 * price. With a real report id from the four-argument constructor, a tap opens that report's
 * second-opinion payment page instead.
 */
package com.raldevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.model.Astrologer2;

import java.util.ArrayList;

/** Astrologers who write reports: name, details and report price; a row opens the report types, or for a second opinion its payment page. */
public class AstrologerReportAdapter extends RecyclerView.Adapter<AstrologerReportAdapter.Holder> {

    private final Context context;
    private final ArrayList<Astrologer2> astrologers;
    /**
     * -1 marks the report-listing mode; any other value is the report that the second opinion is
     * for.
     */
    private final long reportId;
    /**
     * This is null in listing mode and is only forwarded to the payment page.
     */
    private final String language;

    /** Astrologers who write reports (ReportAstrologerList): a row opens the report types at its price. */
    public AstrologerReportAdapter(Context context, ArrayList<Astrologer2> astrologers) {
        this(context, astrologers, -1, null);
    }

    public AstrologerReportAdapter(Context context, ArrayList<Astrologer2> astrologers, long reportId, String language) {
        this.context = context;
        this.astrologers = astrologers;
        this.reportId = reportId;
        this.language = language;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_search_astrologer, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Astrologer2 a = astrologers.get(position);
        SharedPreferences prefs = context.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        // Both branches of the tap use this same rupee value.
        final int rupees = AstrologerAdapter.isIndia(prefs) ? a.getReportPrice() : a.getReportPriceForeign();
        holder.name.setText(a.getFirstName());
        holder.details.setText(a.getExperience() + " | " + a.getSkill() + " | " + a.getLanguage()
                + " | " + AstrologerAdapter.price(prefs, rupees));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ReportListActivity receives amount as an int, while the payment page below
                // receives a double.
                if (reportId == -1) {
                    context.startActivity(new Intent(context, com.raldevo.report.ReportListActivity.class)
                            .putExtra("consultant_name", a.getFirstName()).putExtra("amount", rupees).putExtra("consultant_id", a.getId()));
                    return;
                }
                // The report's second-opinion payment page.
                Intent intent = new Intent(context, com.raldevo.activities.ReportSecondOpenionPaymentpage.class);
                intent.putExtra("report_id", reportId);
                intent.putExtra("consultant_id", a.getId());
                intent.putExtra("amount", (double) rupees);
                intent.putExtra("language", language);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return astrologers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * item_search_astrologer is bound only through these two fields.
         */
        final TextView name, details;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.astrologer_name);
            details = v.findViewById(R.id.astrologer_details);
        }
    }
}
