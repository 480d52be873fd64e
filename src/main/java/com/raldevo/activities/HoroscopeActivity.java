/*
 * Shows a daily horoscope page in an embedded WebView, with a row of twelve sign tiles that pick
 * which page is loaded. onCreate finds the views, tints twelve rounded backgrounds, sets up the
 * WebView, then reads the stored sign from the "userdetail" preferences and calls loadSign for it.
 * Tapping a tile goes through onClick, which calls loadSign and then saves that sign name so the
 * next launch opens on it. loadSign builds the URL, starts the load, shows the progress bar and
 * marks one tile as selected, while ProgressChromeClient passes load progress to updateProgress,
 * which hides the bar at 100. Back navigation depends on the "from" extra read at creation.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldevo.R;

/**
 * Acts as the click listener for all twelve tappable tiles, and so shares one onClick that
 * dispatches on view ID.
 */
public class HoroscopeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These twelve plain layouts only get a tinted rounded background in onCreate; no click
     * listener is set on them.
     */
    RelativeLayout ariesLayout;
    RelativeLayout taurusLayout;
    RelativeLayout geminiLayout;
    RelativeLayout cancerLayout;
    RelativeLayout leoLayout;
    RelativeLayout virgoLayout;
    RelativeLayout libraLayout;
    RelativeLayout scorpioLayout;
    RelativeLayout sagittariusLayout;
    RelativeLayout capricornLayout;
    RelativeLayout aquariusLayout;
    RelativeLayout piscesLayout;
    /**
     * These twelve are the tappable tiles. loadSign swaps their backgrounds so that the tile for
     * the requested sign gets the selector drawable and the other eleven get the plain one.
     */
    RelativeLayout mainAriesLayout;
    RelativeLayout mainTaurusLayout;
    RelativeLayout mainGeminiLayout;
    RelativeLayout mainCancerLayout;
    RelativeLayout mainLeoLayout;
    RelativeLayout mainVirgoLayout;
    RelativeLayout mainLibraLayout;
    RelativeLayout mainScorpioLayout;
    RelativeLayout mainSagittariusLayout;
    RelativeLayout mainCapricornLayout;
    RelativeLayout mainAquariusLayout;
    RelativeLayout mainPiscesLayout;
    WebView webView;
    /**
     * loadSign appends the sign name and a query straight onto this prefix, so every request made
     * by the screen changes if this value changes.
     */
    String baseUrl = "https://stars.example/freehoroscope/";
    private Toolbar toolbar;
    private TextView toolbarTitle;
    ProgressBar progressBar;
    /**
     * Holds the "from" extra, which is null when the launching intent has none. onBackPressed
     * calls equalsIgnoreCase on the literal, so a null here takes the plain finish branch.
     */
    String source;
    /**
     * Private "userdetail" preferences, read under the key "sign" at startup and written by
     * onClick after each tile tap.
     */
    SharedPreferences prefs;

    /**
     * The order matters here: every view must be found before listeners are attached and before
     * the final loadSign call, because loadSign uses the WebView, the progress bar and all twelve
     * main tiles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, or those lookups have no
        // hierarchy to search.
        setContentView(R.layout.free_horoscope);

        // Read once here. It only decides what happens on back navigation, not which sign is
        // shown.
        source = getIntent().getStringExtra("from");
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar is used. Hiding the built-in
        // title leaves toolbarTitle to show the heading, and home-as-up makes the up arrow reach
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        ariesLayout = (RelativeLayout) findViewById(R.id.aries_rl);
        // The taurus and gemini IDs end in _ll while the rest end in _rl. They are still cast to
        // RelativeLayout, so the views behind them must really be RelativeLayouts or the cast
        // throws.
        taurusLayout = (RelativeLayout) findViewById(R.id.taurus_ll);
        geminiLayout = (RelativeLayout) findViewById(R.id.gemini_ll);
        cancerLayout = (RelativeLayout) findViewById(R.id.cancer_rl);
        leoLayout = (RelativeLayout) findViewById(R.id.leo_rl);
        virgoLayout = (RelativeLayout) findViewById(R.id.virgo_rl);
        libraLayout = (RelativeLayout) findViewById(R.id.libra_rl);
        scorpioLayout = (RelativeLayout) findViewById(R.id.scorpio_rl);
        sagittariusLayout = (RelativeLayout) findViewById(R.id.sagittarius_rl);
        capricornLayout = (RelativeLayout) findViewById(R.id.capricorn_rl);
        aquariusLayout = (RelativeLayout) findViewById(R.id.aquarius_rl);
        piscesLayout = (RelativeLayout) findViewById(R.id.pisces_rl);
        // Same split as above: the main taurus and gemini tiles use _ll IDs, and onClick must
        // switch on these exact IDs.
        mainAriesLayout = (RelativeLayout) findViewById(R.id.main_aries_rl);
        mainTaurusLayout = (RelativeLayout) findViewById(R.id.main_taurus_ll);
        mainGeminiLayout = (RelativeLayout) findViewById(R.id.main_gemini_ll);
        mainCancerLayout = (RelativeLayout) findViewById(R.id.main_cancer_rl);
        mainLeoLayout = (RelativeLayout) findViewById(R.id.main_leo_rl);
        mainVirgoLayout = (RelativeLayout) findViewById(R.id.main_virgo_rl);
        mainLibraLayout = (RelativeLayout) findViewById(R.id.main_libra_rl);
        mainScorpioLayout = (RelativeLayout) findViewById(R.id.main_scorpio_rl);
        mainSagittariusLayout = (RelativeLayout) findViewById(R.id.main_sagittarius_rl);
        mainCapricornLayout = (RelativeLayout) findViewById(R.id.main_capricorn_rl);
        mainAquariusLayout = (RelativeLayout) findViewById(R.id.main_aquarius_rl);
        mainPiscesLayout = (RelativeLayout) findViewById(R.id.main_pisces_rl);

        // Only the main tiles get the listener. Each ID set here needs a matching case in onClick,
        // or a tap falls to its empty default.
        mainAriesLayout.setOnClickListener(this);
        mainTaurusLayout.setOnClickListener(this);
        mainGeminiLayout.setOnClickListener(this);
        mainCancerLayout.setOnClickListener(this);
        mainLeoLayout.setOnClickListener(this);
        mainVirgoLayout.setOnClickListener(this);
        mainLibraLayout.setOnClickListener(this);
        mainScorpioLayout.setOnClickListener(this);
        mainSagittariusLayout.setOnClickListener(this);
        mainCapricornLayout.setOnClickListener(this);
        mainAquariusLayout.setOnClickListener(this);
        mainPiscesLayout.setOnClickListener(this);
        toolbarTitle.setText("Daily Horoscope");
        // SRC_IN keeps the shape's own alpha and takes the colour only from the filter, so the
        // rounded outline stays while the fill becomes the sign's colour. Each of the twelve plain
        // layouts repeats this with its own getDrawable call and colour resource.
        Drawable bgShape = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.aries), PorterDuff.Mode.SRC_IN));
        int sdk = android.os.Build.VERSION.SDK_INT;
        ariesLayout.setBackground(bgShape);
        Drawable bgShape1 = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape1.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.taurus), PorterDuff.Mode.SRC_IN));
        taurusLayout.setBackground(bgShape1);
        Drawable bgShape2 = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape2.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gemini), PorterDuff.Mode.SRC_IN));
        geminiLayout.setBackground(bgShape2);
        Drawable bgShape3 = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape3.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.cancer), PorterDuff.Mode.SRC_IN));
        cancerLayout.setBackground(bgShape3);

        Drawable bgShape4 = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape4.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.leo), PorterDuff.Mode.SRC_IN));
        leoLayout.setBackground(bgShape4);

        Drawable bgShape5 = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape5.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.virgo), PorterDuff.Mode.SRC_IN));
        virgoLayout.setBackground(bgShape5);

        Drawable bgShape6 = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape6.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.libra), PorterDuff.Mode.SRC_IN));
        libraLayout.setBackground(bgShape6);

        Drawable bgShape7 = getResources().getDrawable(R.drawable.image_rounded1);
        // The colour resources for this tile and for capricorn below are referenced as scarpio and
        // capricon. These references must match the names declared in the colour resources
        // exactly, whatever the sign field is called.
        bgShape7.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.scarpio), PorterDuff.Mode.SRC_IN));
        scorpioLayout.setBackground(bgShape7);

        Drawable bgShape8 = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape8.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.sagittarius), PorterDuff.Mode.SRC_IN));
        sagittariusLayout.setBackground(bgShape8);

        Drawable bgShape9 = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape9.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.capricon), PorterDuff.Mode.SRC_IN));
        capricornLayout.setBackground(bgShape9);

        Drawable bgShape10 = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape10.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.aquarius), PorterDuff.Mode.SRC_IN));
        aquariusLayout.setBackground(bgShape10);

        Drawable bgShape11 = getResources().getDrawable(R.drawable.image_rounded1);
        bgShape11.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.pisces), PorterDuff.Mode.SRC_IN));
        piscesLayout.setBackground(bgShape11);

        // Both views are found only here, after the tiles, and must be set before loadSign runs at
        // the end of this method.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);

        // JavaScript is turned on so the loaded page can run its scripts inside the app.
        WebSettings websetting = webView.getSettings();
        websetting.setJavaScriptEnabled(true);
        // The branch depends only on the runtime API level. The null second argument means the
        // layer uses no custom Paint.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // chromium, enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        websetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to an external browser app.
        webView.setWebViewClient(new WebViewClient());
        // This client reports load progress, which updateProgress turns into the progress bar's
        // value and visibility.
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Inside-overlay scrollbars are drawn over the page content without adding padding to the
        // view.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The key defaults to "aries" when nothing has been saved yet. Each test compares without
        // regard to case, so a saved "Leo" matches the LEO branch and calls loadSign(5, "LEO"),
        // and the URL then uses "LEO" in upper case whatever was stored. Each branch reads the
        // preference again rather than keeping it in a local.
        if (prefs.getString("sign", "aries").equalsIgnoreCase("aries")) {
            loadSign(1, "aries");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("TAURUS")) {
            loadSign(2, "TAURUS");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("GEMINI")) {
            loadSign(3, "GEMINI");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("CANCER")) {
            loadSign(4, "CANCER");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("LEO")) {
            loadSign(5, "LEO");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("VIRGO")) {
            loadSign(6, "VIRGO");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("LIBRA")) {
            loadSign(7, "LIBRA");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("SCORPIO")) {
            loadSign(8, "SCORPIO");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("SAGITTARIUS")) {
            loadSign(9, "SAGITTARIUS");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("CAPRICORN")) {
            loadSign(10, "CAPRICORN");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("AQUARIUS")) {
            loadSign(11, "AQUARIUS");
        } else if (prefs.getString("sign", "aries").equalsIgnoreCase("PISCES")) {
            loadSign(12, "PISCES");
        } else {
            loadSign(1, "aries");
        }
    }


    /**
     * The toolbar up arrow is sent through onBackPressed so it follows the same notification rule
     * as the hardware back key. super is still called for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * newProgress from the chrome client runs from 0 to 100, which matches the setMax(100) in
     * loadSign. For 40 the bar shows 40 percent and stays visible. At 100 it is hidden, and only
     * the next loadSign makes it visible again.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each case loads the sign first and then saves it. The strings saved are the same names
     * passed to loadSign, and onCreate compares them without regard to case, so a reopened screen
     * restores the last tapped tile. The case order has no effect, and any other view ID is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.main_aquarius_rl:
                loadSign(11, "AQUARIUS");
                prefs.edit().putString("sign", "AQUARIUS").apply();
                break;
            // Aries is saved in lower case, the same as the default onCreate uses when the key is
            // missing.
            case R.id.main_aries_rl:
                loadSign(1, "aries");
                prefs.edit().putString("sign", "aries").apply();
                break;
            case R.id.main_cancer_rl:
                loadSign(4, "CANCER");
                prefs.edit().putString("sign", "CANCER").apply();
                break;

            case R.id.main_capricorn_rl:
                loadSign(10, "CAPRICORN");
                prefs.edit().putString("sign", "CAPRICORN").apply();
                break;
            case R.id.main_gemini_ll:
                loadSign(3, "GEMINI");
                prefs.edit().putString("sign", "GEMINI").apply();
                break;
            case R.id.main_leo_rl:
                loadSign(5, "LEO");
                prefs.edit().putString("sign", "LEO").apply();
                break;

            case R.id.main_libra_rl:
                loadSign(7, "LIBRA");
                prefs.edit().putString("sign", "LIBRA").apply();
                break;
            case R.id.main_pisces_rl:
                loadSign(12, "PISCES");
                prefs.edit().putString("sign", "PISCES").apply();
                break;
            // The sign index passed here, like every case, must match the order loadSign uses for
            // its tile blocks, 1 for aries through 12 for pisces, or the wrong tile would be
            // highlighted.
            case R.id.main_sagittarius_rl:
                loadSign(9, "SAGITTARIUS");
                prefs.edit().putString("sign", "SAGITTARIUS").apply();

                break;
            case R.id.main_scorpio_rl:
                loadSign(8, "SCORPIO");
                prefs.edit().putString("sign", "SCORPIO").apply();
                break;
            // The taurus tile is matched by its _ll ID, the same one registered in onCreate.
            case R.id.main_taurus_ll:
                loadSign(2, "TAURUS");
                prefs.edit().putString("sign", "TAURUS").apply();
                break;
            case R.id.main_virgo_rl:
                loadSign(6, "VIRGO");
                prefs.edit().putString("sign", "VIRGO").apply();
                break;
            default:
                break;
        }
    }

    /**
     * sign picks which tile to highlight and name goes into the URL. The two are separate
     * arguments, so callers keep them paired. A sign outside 1 to 12 still loads the URL but
     * changes no tile, which leaves the previous highlight in place. This method does not touch
     * the preferences; onClick does that after calling it.
     */
    public void loadSign(int sign, String name) {
        // The URL is baseUrl, which already ends in a slash, then the sign name exactly as the
        // caller passed it, with its case kept. For "LEO" the request goes to baseUrl followed by
        // "LEO?type=webview", while aries alone is sent in lower case.
        String url = baseUrl + name + "?type=webview";
        // Logs the full request URL at error level under the tag "url", so it shows even with
        // low-priority log levels filtered out.
        Log.e("url", url);
        webView.loadUrl(url);
        // The bar has to be made visible again on every load, because updateProgress hides it once
        // a previous load reached 100.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        // Each block resets all twelve tiles, so the previous selection is always cleared when one
        // of the twelve indexes is given. For sign 1 only the aries tile gets the selector
        // drawable and the rest get the plain drawable. The checks are separate ifs, but since
        // sign holds one value at most one block runs.
        if (sign == 1) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 2 highlights taurus, as passed by the TAURUS branches in onCreate and onClick.
        if (sign == 2) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 3 highlights gemini. Its tile, like taurus, is found by an _ll ID.
        if (sign == 3) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 4 highlights cancer, with the other eleven tiles reset to the plain drawable.
        if (sign == 4) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 5 highlights leo. This is the block reached when a stored "Leo" is restored in
        // onCreate.
        if (sign == 5) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 6 highlights virgo. Each call fetches a fresh drawable from resources rather than
        // reusing one across tiles.
        if (sign == 6) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 7 highlights libra, with every other tile reset as in the other blocks.
        if (sign == 7) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 8 highlights scorpio. The tile is tinted from the scarpio colour in onCreate, but
        // here only the selector drawable is used.
        if (sign == 8) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 9 highlights sagittarius, matching loadSign(9, "SAGITTARIUS") in both callers.
        if (sign == 9) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 10 highlights capricorn, the tile whose plain layout is tinted from the capricon
        // colour resource.
        if (sign == 10) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 11 highlights aquarius, the first case in onClick's switch.
        if (sign == 11) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
        }
        // Index 12, the last one, highlights pisces. A value of 13 or more skips every block here.
        if (sign == 12) {
            mainAriesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainTaurusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainGeminiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCancerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLeoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainVirgoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainLibraLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainScorpioLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainSagittariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainCapricornLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainAquariusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_drawable));
            mainPiscesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horoscope_selector_drawable));
        }
    }

    /**
     * A non-static inner class, so it can call the enclosing activity's updateProgress directly,
     * and progressBar must already be set before a page starts loading.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is updated before the base class gets the callback. For progress 100 the bar
            // is hidden before super runs.
            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * When the screen was opened with from set to "notif", for example from a notification,
     * MainActivity is started before finishing, so back leads to the main screen rather than out
     * of the app. Otherwise it just finishes. super.onBackPressed runs afterward in both branches.
     */
    @Override
    public void onBackPressed() {
        if ("notif".equalsIgnoreCase(source)) {
            // An explicit intent to MainActivity with no flags or extras, so that screen opens in
            // its default state.
            Intent i = new Intent(HoroscopeActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        } else {
            finish();
        }
        super.onBackPressed();
    }
}
