/*
 * onCreate reads the page index from the "from" int extra, using 0 when it is absent. It then sets
 * up the toolbar, progress bar and a JavaScript-enabled WebView, maps the index to a toolbar title
 * and URL, and loads that URL. Loading progress flows from the WebView into the private
 * ProgressChromeClient, which passes each value to updateProgress to move the bar and hide it when
 * loading completes. An analytics event is sent on creation and a screen view on every resume.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

// Shows one of several info pages in a WebView, chosen by the "from" extra
public class Aboutus_webviewpage extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    private Toolbar toolbar;
    ProgressBar progressBar;
    private Tracker tracker;
    private TextView titleView;

    /**
     * Values 0 to 7 each select one page; 0 is used when the extra is missing.
     */
    int pageType = 0;
    /**
     * Set by the if/else chain in onCreate from pageType, then passed to loadUrl.
     */
    String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.astrologerprofile_webview_activity);
        pageType = getIntent().getIntExtra("from", 0);
        AppController application = (AppController) getApplication();
        tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());

        getIntent();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.toolbarTV);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A max of 100 matches the 0 to 100 range that WebChromeClient reports, so progress values
        // can be applied as they are.
        progressBar.setMax(100);

        webView = (WebView) findViewById(R.id.webView);


        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Uses a hardware layer on KitKat (API 19) and above, and a software layer on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // Installed before loadUrl, so the first progress callbacks already reach the bar.
        webView.setWebChromeClient(new ProgressChromeClient());

        // Enable the JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        // Indexes 0 to 2 are the ones the about screen sends; 3 to 7 select the other titled
        // pages. Any other index sets neither a title nor a URL.
        if (pageType == 0) {
            titleView.setText("OUR FOUNDER");
            pageUrl = "https://www.linkedin.com/in/sample-founder/";
        } else if (pageType == 1) {
            titleView.setText("OUR STORY");
            pageUrl = "https://starguide.example/blog/our-story/?type=webview";

        } else if (pageType == 2) {
            titleView.setText("OUR PURPOSE");
            pageUrl = "https://starguide.example/blog/our-purpose/?type=webview";

        } else if (pageType == 3) {
            titleView.setText("Make Free Kundli");
            pageUrl = "https://starguide.example/freekundli/?type=webview";
        } else if (pageType == 4) {
            titleView.setText("Free Horoscope Matching");
            pageUrl = "https://starguide.example/matchmaking/?type=webview";
        } else if (pageType == 5) {
            titleView.setText("Chinese Astrology");
            pageUrl = "https://starguide.example/chinese-astrology/?type=webview";
        } else if (pageType == 6) {
            titleView.setText("Numerology");
            pageUrl = "https://starguide.example/numerology/?type=webview";
        } else if (pageType == 7) {
            titleView.setText("Check Compatibility");
            pageUrl = "https://starguide.example/compatibility/?type=webview";
        }

        Log.e("url", pageUrl);

        // Load url
        webView.loadUrl(pageUrl);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    /**
     * An inner class, so it can call the enclosing activity's updateProgress directly.
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);

        }


    }

    /**
     * Sets the bar to the reported value and hides it at 100 or above. For example, 40 fills it to
     * 40 of 100 and leaves it visible, while 100 removes it from the layout with GONE.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the page directly; the superclass result is still returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Screen-view hit labelled with ga_iden plus this page's fixed suffix, sent on every
        // resume.
        tracker.setScreenName(getString(R.string.ga_iden) + "_Astrologer profile webview");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
