/*
 * Binds blog posts into blog_item rows with a title, description, date and cover image, and loads
 * the image with Picasso. The whole BlogPost object travels in the intent, so it must be a type
 * that putExtra accepts.
 */
package com.raldevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.activities.BlogWebviewActivity;
import com.raldevo.model.BlogPost;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** Blog list rows; a tap opens the post in BlogWebviewActivity (extra blog_details). */
public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.Holder> {
    private final Context context;
    private final ArrayList<BlogPost> posts;

    public BlogAdapter(Context context, ArrayList<BlogPost> posts) {
        this.context = context;
        this.posts = posts;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.blog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BlogPost post = posts.get(position);
        holder.title.setText(post.getTitle());
        holder.description.setText(post.getDescription());
        // The date is shown as day, short month name and four-digit year, using Android's
        // DateFormat.
        holder.date.setText(DateFormat.format("dd MMM yyyy", post.getCreationTime()));
        // Picasso is called only when the image path is non-empty; an empty path leaves the image
        // view as it was.
        if (!post.getImage().isEmpty()) Picasso.get().load(post.getImage()).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, BlogWebviewActivity.class);
            // The post goes into the intent as a single extra, so the webview screen reads
            // everything from that one object.
            intent.putExtra("blog_details", post);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, description, date;

        Holder(View v) {
            super(v);
            image = v.findViewById(R.id.blog_image);
            title = v.findViewById(R.id.blog_title);
            description = v.findViewById(R.id.blog_description);
            date = v.findViewById(R.id.blog_date);
        }
    }
}
