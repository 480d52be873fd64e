/*
 * Shows one topic's FAQ questions as plain text rows, one string per row, and handles no taps.
 */
package com.raldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;

import java.util.ArrayList;

/** The FAQ questions of one topic, one row each. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final Context context;
    private final ArrayList<String> questions;

    public CategoryAdapter(Context context, ArrayList<String> questions) {
        this.context = context;
        this.questions = questions;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Because of this cast, the root view of category_item must itself be a TextView.
        return new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(questions.get(position));
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView v) {
            super(v);
            // The row's root view is the text view itself, so no lookup is needed.
            text = v;
        }
    }
}
