/*
 * Binds second-opinion astrologers into the question-astrologer layout, reusing
 * AstrologerAdapter.Holder and its region and price helpers. Every row opens the second-opinion
 * payment page with the question id and language given at construction, plus the astrologer's id
 * and regional price.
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

/** Astrologers for a second opinion on an answered question; a row opens its payment page. */
public class AstrologerQuestionAdapter extends RecyclerView.Adapter<AstrologerAdapter.Holder> {

    private final Context context;
    private final ArrayList<Astrologer2> astrologers;
    /**
     * Every row passes the same question id and language.
     */
    private final long questionId;
    private final String language;

    public AstrologerQuestionAdapter(Context context, ArrayList<Astrologer2> astrologers, long questionId, String language) {
        this.context = context;
        this.astrologers = astrologers;
        this.questionId = questionId;
        this.language = language;
    }

    @Override
    public AstrologerAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AstrologerAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_question_astrologer, parent, false));
    }

    @Override
    public void onBindViewHolder(AstrologerAdapter.Holder holder, int position) {
        final Astrologer2 a = astrologers.get(position);
        SharedPreferences prefs = context.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        // The price is computed once, so the label and the amount sent always match; abroad, the
        // foreign price is converted only for the label.
        final int rupees = AstrologerAdapter.isIndia(prefs) ? a.getQuestionPrice() : a.getQuestionPriceForeign();
        holder.name.setText(a.getFirstName());
        holder.details.setText(a.getExperience() + " | " + a.getSkill() + " | " + a.getLanguage()
                + " | " + a.getAvgRating() + "★");
        holder.ask.setText("Second opinion for " + AstrologerAdapter.price(prefs, rupees));
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, com.raldevo.activities.QuestionSecondOpenionPaymentPage.class);
                intent.putExtra("question_id", questionId);
                intent.putExtra("consultant_id", a.getId());
                // The amount is sent as a rupee double, in the same form as the amount extra from
                // AstrologerAdapter.
                intent.putExtra("amount", (double) rupees);
                intent.putExtra("language", language);
                context.startActivity(intent);
            }
        };
        // Both the row and the button open the payment page.
        holder.itemView.setOnClickListener(open);
        holder.ask.setOnClickListener(open);
    }

    @Override
    public int getItemCount() {
        return astrologers.size();
    }
}
