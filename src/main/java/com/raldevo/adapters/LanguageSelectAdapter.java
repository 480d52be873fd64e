/*
 * Lists the given languages as radio buttons and keeps the single choice in the static
 * ReportDetailsNewActviity.selectedLanguageId, so the choice is shared with that activity and with
 * any other instance of this adapter.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.models.LanguageModel;
import com.raldevo.report.ReportDetailsNewActviity;

import java.util.ArrayList;

/** The user's languages to choose one for a second-opinion report; the choice is ReportDetailsNewActviity.selectedLanguageId. */
public class LanguageSelectAdapter extends RecyclerView.Adapter<LanguageSelectAdapter.Holder> {

    private final Context context;
    private final ArrayList<LanguageModel> languages;

    public LanguageSelectAdapter(Context context, ArrayList<LanguageModel> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_language_select, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LanguageModel l = languages.get(position);
        holder.language.setText(l.toString());
        // A row is checked only when its id equals the stored one; if no language matches, none is
        // checked.
        holder.language.setChecked(l.getLanguageId() == ReportDetailsNewActviity.selectedLanguageId);
        holder.language.setOnClickListener(v -> {
            // After the new id is stored, every row is rebound, which unchecks the previously
            // chosen button and checks this one.
            ReportDetailsNewActviity.selectedLanguageId = l.getLanguageId();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton language;

        Holder(View v) {
            super(v);
            language = v.findViewById(R.id.language_rb);
        }
    }
}
