/*
 * Shows one chat image, given as a URL in the "url" extra, in a zoomable view with the toolbar
 * titled Image. A progress bar is visible from the start of loading until Glide reports either
 * success or failure. The toolbar's up arrow closes the screen.
 */
package com.raldevo.activities;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ChatImageViwerActvity extends AppCompatActivity implements View.OnClickListener {

    private TouchImageView zoomImageView;
    String imageUrl = "";
    private Toolbar toolbar;
    private TextView titleText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_viewer);
        loadImage();
    }

    /**
     * Binds the toolbar and views before starting Glide, since the load and its listener use
     * zoomImageView and progressBar.
     */
    private void loadImage() {
        imageUrl = getIntent().getStringExtra("url");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = (TextView) findViewById(R.id.toolbarTV);
        titleText.setText("Image");
        zoomImageView = (TouchImageView) findViewById(R.id.zoomIV);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(ChatImageViwerActvity.this).load(imageUrl).into(zoomImageView);
        // A placeholder drawable shows while loading. Both listener callbacks hide the progress
        // bar and return false, so Glide still applies its default handling and places the image,
        // or the failure state, in the view.
        Glide.with(ChatImageViwerActvity.this).load(imageUrl).placeholder(ContextCompat.getDrawable(this, R.drawable.image_placeholder)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(zoomImageView);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

}
