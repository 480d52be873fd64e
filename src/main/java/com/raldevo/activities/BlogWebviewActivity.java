/*
 * Opens a single blog post's web page, taken from the "blog_details" intent extra, in a WebView
 * with the query flag "type=webview" appended. A WebChromeClient relays load progress to the
 * toolbar progress bar, which hides when loading reaches 100. The toolbar offers an up arrow that
 * closes the screen. A screen view is sent to the analytics tracker each time the activity
 * resumes.
 */
package com.raldevo.activities;

import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.model.BlogPost;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BlogWebviewActivity extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    ProgressBar progressBar;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView shareIcon;
    /**
     * Must be present in the intent, because onCreate reads its URL without a check.
     */
    BlogPost blogDetails;
    private Tracker analyticsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_webview);

        blogDetails = (BlogPost) getIntent().getSerializableExtra("blog_details");
        AppController application = (AppController) getApplication();
        analyticsTracker = AppController.getDefaultTracker();
        analyticsTracker.enableAdvertisingIdCollection(true);

        getIntent();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("RaldeVo Blog");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        shareIcon = (ImageView) findViewById(R.id.notification_iv);
        // The toolbar layout's share icon is hidden on this screen.
        shareIcon.setVisibility(View.GONE);
        shareIcon.setImageResource(R.drawable.share);
        shareIcon.setOnClickListener(this);
        progressBar.setMax(100);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // A default WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new BlogProgressClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The flag is added as a new query string, so a post URL ending in "/b/3" loads as
        // "/b/3?type=webview".
        String blogUrl = blogDetails.getUrl() + "?type=webview";
        Log.e("url", blogUrl);
        webView.loadUrl(blogUrl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Passes progress values from 0 to 100 to updateProgress.
     */
    private class BlogProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * When progress reaches 100 the bar is hidden and stays hidden for later loads in this
     * WebView.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen, and the superclass result is still returned.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The screen name is the ga_iden resource followed by "_blog_webview".
        analyticsTracker.setScreenName(getString(R.string.ga_iden) + "_blog_webview");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
