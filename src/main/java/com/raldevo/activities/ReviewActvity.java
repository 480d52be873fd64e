/*
 * Shows a list of reviews in a RecyclerView with a divider between rows. onCreate fills the
 * reviews list with ten entries, each rated 5.0 with an empty comment and an empty reviewer name,
 * and initViews passes that list to ReviewAdapter. Nothing is loaded from any other source.
 */
package com.raldevo.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.adapters.ReviewAdapter;
import com.raldevo.models.ReviewItem;
import com.raldevo.controller.DividerItemDecoration;

import java.util.ArrayList;

public class ReviewActvity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    RecyclerView recyclerView;
    ReviewAdapter adapter;
    /**
     * Filled in onCreate before initViews, so the adapter holds all ten entries from the moment it
     * is created.
     */
    ArrayList<ReviewItem> reviews=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        // placeholder reviews
        for (int i=0;i<10;i++) {
            ReviewItem reviewitem=new ReviewItem();
            reviewitem.setRating(5.0);
            reviewitem.setComment("");
            reviewitem.setReviewerName("");
            reviews.add(reviewitem);
        }
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Reviews");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        Drawable dividerlDrawable = getResources().getDrawable(R.drawable.recyler_devider);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,dividerlDrawable,16);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReviewAdapter(this, reviews);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backIV:

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; it finishes the activity before the superclass call
        // returns.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
