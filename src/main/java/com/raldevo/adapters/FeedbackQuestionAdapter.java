/*
 * Binds each feedback question to a row with its text and a rating bar. On every rating change it
 * stores the rounded score in the shared question list, tells the listener, then posts that one
 * score to the server. The order, service and astrologer ids given at construction go into each
 * request, and the user's authorization token and id are read from the "userdetail" preferences
 * when the request builds its headers. Server responses and errors are both ignored.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.models.FeedbackQuestion;
import com.raldevo.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Feedback questions of one order, each scored with a rating bar (0 = not answered yet); each score is sent for the order. */
public class FeedbackQuestionAdapter extends RecyclerView.Adapter<FeedbackQuestionAdapter.Holder> {

    public interface OnScoreChangedListener {
        void onScoreChanged(ArrayList<FeedbackQuestion> questions, int pos);
    }

    private final Context context;
    private final ArrayList<FeedbackQuestion> questions;
    private final OnScoreChangedListener listener;
    private final int serviceId;
    private final long orderId, astrologerId;

    public FeedbackQuestionAdapter(Context context, ArrayList<FeedbackQuestion> questions, int serviceId, long orderId,
                                   long astrologerId, OnScoreChangedListener listener) {
        this.context = context;
        this.questions = questions;
        this.listener = listener;
        this.serviceId = serviceId;
        this.orderId = orderId;
        this.astrologerId = astrologerId;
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
        // The old listener is removed before setRating, because a recycled row would otherwise
        // treat the programmatic rating as a change and resend a score for the previously bound
        // question.
        holder.rating.setOnRatingBarChangeListener(null);
        holder.rating.setRating(question.getScore());
        holder.rating.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            // The position is looked up at change time so a moved row updates the right question;
            // NO_POSITION means the row is no longer in the adapter.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // RatingBar reports a float, rounded half up here: 3.5 stars becomes a score of 4.
            questions.get(pos).setScore(Math.round(rating));
            // The listener runs before the request is queued and receives the whole list, already
            // holding the new score.
            listener.onScoreChanged(questions, pos);
            sendScore(questions.get(pos));
        });
    }

    /** Scores one question of this order (POST FEEDBACK_QUESTIONS_URL, which reads the scores back). */
    private void sendScore(FeedbackQuestion question) {
        SharedPreferences prefs = context.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        String url = AppConstants.FEEDBACK_QUESTIONS_URL + "?businessId=" + AppConstants.BUSINESS_ID + "&appId=" + AppConstants.APP_ID
                + "&orderId=" + orderId + "&serviceId=" + serviceId + "&astrologerId=" + astrologerId
                + "&questionId=" + question.getQuestionId() + "&score=" + question.getScore();
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST, url, response -> { }, error -> { }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
                // The user id falls back to -1 when none is stored, sent as the string "-1".
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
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
