/*
 * Binds ReviewModel objects to rows inflated from review_list_item, each showing the reviewer, a
 * star rating, the review text and the reply. The constructor keeps only the context and the
 * review list, and each row is bound straight from that list by position.
 */
package com.raldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.models.ReviewModel;

import java.util.ArrayList;

/** The reviews of one astrologer: name (or "Anonymous"), stars, text and the astrologer's reply. */
public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.Holder> {

    public interface ReviewActionListener {
        void onReviewAction(boolean liked);
    }

    private final Context context;
    private final ArrayList<ReviewModel> reviews;

    public ReviewsAdapter(Context context, ArrayList<ReviewModel> reviews, String picUrl, boolean editable,
                          ReviewActionListener listener) {
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.review_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        ReviewModel r = reviews.get(position);
        // getNameVisible is a Boolean that may be null. Only an explicit FALSE hides the name, so
        // null still shows the user name.
        h.user.setText(Boolean.FALSE.equals(r.getNameVisible()) ? "Anonymous" : r.getUserName());
        h.rating.setRating(r.getRating());
        h.review.setText(r.getReview());
        h.reply.setText(r.getReply());
        // The reply row is hidden when its text is empty. The reply must not be null here, or
        // isEmpty throws.
        h.reply.setVisibility(r.getReply().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * The Holder looks its views up once per inflated row, so binding does not search the view
         * tree again.
         */
        final TextView user, review, reply;
        final RatingBar rating;

        Holder(View v) {
            super(v);
            user = v.findViewById(R.id.review_user);
            rating = v.findViewById(R.id.review_rating);
            review = v.findViewById(R.id.review_text);
            reply = v.findViewById(R.id.review_reply);
        }
    }
}
