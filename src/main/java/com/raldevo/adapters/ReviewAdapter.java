/*
 * Inflates review_item for each review and fills in the reviewer's name, the star rating and the
 * comment from the given list. The holder finds the three views once at creation, so binding only
 * sets values.
 */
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
import com.raldevo.models.ReviewItem;

import java.util.ArrayList;

/** Review rows: reviewer, stars, comment. */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.Holder> {
    private final Context context;
    /**
     * Held by reference, so changes made by the caller show only after the adapter is notified.
     */
    private final ArrayList<ReviewItem> reviews;

    public ReviewAdapter(Context context, ArrayList<ReviewItem> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.review_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ReviewItem review = reviews.get(position);
        holder.name.setText(review.getReviewerName());
        // RatingBar takes a float, so the review's rating is cast before it is set.
        holder.rating.setRating((float) review.getRating());
        holder.comment.setText(review.getComment());
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, comment;
        final RatingBar rating;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.reviewer_name);
            rating = v.findViewById(R.id.review_rating);
            comment = v.findViewById(R.id.review_comment);
        }
    }
}
