package com.raldevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.models.FeedbackQuestion;

import java.util.ArrayList;

/** Feedback questions of one order, each scored with a rating bar (0 = not answered yet). */
public class FeedbackQuestionAdapter extends RecyclerView.Adapter<FeedbackQuestionAdapter.Holder> {

    public interface OnScoreChangedListener {
        void onScoreChanged(ArrayList<FeedbackQuestion> questions, int pos);
    }

    private final Context context;
    private final ArrayList<FeedbackQuestion> questions;
    private final OnScoreChangedListener listener;

    public FeedbackQuestionAdapter(Context context, ArrayList<FeedbackQuestion> questions, int serviceId, long orderId,
                                   long astrologerId, OnScoreChangedListener listener) {
        this.context = context;
        this.questions = questions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.feedback_question_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FeedbackQuestion question = questions.get(position);
        holder.question.setText(question.getQuestionString());
        holder.rating.setOnRatingBarChangeListener(null);
        holder.rating.setRating(question.getScore());
        holder.rating.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            questions.get(pos).setScore(Math.round(rating));
            listener.onScoreChanged(questions, pos);
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView question;
        final RatingBar rating;

        Holder(View view) {
            super(view);
            question = view.findViewById(R.id.question);
            rating = view.findViewById(R.id.rating);
        }
    }
}
