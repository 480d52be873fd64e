/*
 * Lists question astrologers and opens the question form for the one that is tapped. The
 * package-level helpers isIndia, price and language work out the region, the displayed price and
 * the default answer language from the userdetail preferences. The question and report adapters in
 * this package share these helpers, and the question adapter also reuses Holder.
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
import com.raldevo.activities.QuestionIntakeFormActvity;
import com.raldevo.model.Astrologer2;

import java.util.ArrayList;

/** Question astrologers: name, experience, skills, languages and price; a row opens the question form. */
public class AstrologerAdapter extends RecyclerView.Adapter<AstrologerAdapter.Holder> {

    private final Context context;
    private final ArrayList<Astrologer2> astrologers;

    public AstrologerAdapter(Context context, ArrayList<Astrologer2> astrologers) {
        this.context = context;
        this.astrologers = astrologers;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_question_astrologer, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Astrologer2 a = astrologers.get(position);
        SharedPreferences prefs = context.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        // The region picks both the price field that is shown and the one sent to the form, so the
        // two always agree.
        final boolean india = isIndia(prefs);
        holder.name.setText(a.getFirstName());
        holder.details.setText(a.getExperience() + " | " + a.getSkill() + " | " + a.getLanguage()
                + " | " + a.getAvgRating() + "★ | " + a.getTotalQuestions() + " questions");
        holder.ask.setText("Ask for " + price(prefs, india ? a.getQuestionPrice() : a.getQuestionPriceForeign()));
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prices are in rupees; the form and the payment page convert for display abroad.
                Intent intent = new Intent(context, QuestionIntakeFormActvity.class);
                intent.putExtra("consultant_id", a.getId());
                // The rupee price is sent as a double and is not converted here.
                intent.putExtra("amount", (double) (india ? a.getQuestionPrice() : a.getQuestionPriceForeign()));
                intent.putExtra("consultant_name", a.getFirstName());
                intent.putExtra("language", language(a.getLanguage()));
                context.startActivity(intent);
            }
        };
        // The row and the button share one listener, so either one opens the same form.
        holder.itemView.setOnClickListener(open);
        holder.ask.setOnClickListener(open);
    }

    @Override
    public int getItemCount() {
        return astrologers.size();
    }

    /**
     * India is inferred only from the stored time zone ID. Both names of the zone count, and a
     * missing value counts as abroad.
     */
    static boolean isIndia(SharedPreferences prefs) {
        String zone = prefs.getString("user_time_zone", "");
        return zone.equalsIgnoreCase("Asia/Calcutta") || zone.equalsIgnoreCase("Asia/Kolkata");
    }

    /** "Rs 300" in India, else the rupee price at the stored rate, e.g. "$ 4.65". */
    static String price(SharedPreferences prefs, int rupees) {
        if (isIndia(prefs)) return "Rs " + rupees;
        // Multiplying by 100, rounding and dividing by 100.0 keeps two decimals: at a rate of
        // 0.02, 300 rupees gives 600.0 and "$ 6.0". When no rate is stored, the literal default
        // rate applies.
        return "$ " + Math.round(prefs.getFloat("use_rate", 0.015512f) * rupees * 100) / 100.0;
    }

    /** The answer language the form preselects: English where the astrologer writes it, else Hindi. */
    static String language(String languages) {
        // The match is a case-insensitive substring test, so "Hindi, English" counts as English,
        // and null gives "hindi".
        return languages != null && languages.toLowerCase().contains("english") ? "english" : "hindi";
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * ask is the button that shows the price; name and details are plain labels.
         */
        final TextView name, details, ask;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.astrologer_name);
            details = v.findViewById(R.id.astrologer_details);
            ask = v.findViewById(R.id.ask_btn);
        }
    }
}
