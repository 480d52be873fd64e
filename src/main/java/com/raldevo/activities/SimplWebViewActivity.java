/*
 * Hosts a payment page in a WebView and turns its outcome into an activity result or a new screen.
 * onCreate reads the redirect, success and fail URLs and the "from" value from the Intent, then
 * loads the redirect URL. When a page finishes, its original URL is matched first against the
 * success URL and then against the fail URL. On success, "from" picks between opening order or
 * report details, returning a success result, or calling openNextScreen after 2 s; on failure, a
 * "failure" result is returned. Back needs two presses within 2 s and then returns a "back"
 * result.
 */
package com.raldevo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;
import com.raldevo.cart.CartOrderDetailsActivity;
import com.raldevo.controller.AppController;
import com.raldevo.report.ReportDetailsNewActviity;

import com.raldevo.utils.AppUtils;

public class SimplWebViewActivity extends AppCompatActivity {

    private WebView webView;
    private String redirectUrl;
    private String from;
    private String successUrl;
    private String failUrl;
    /**
     * Set by the first back press and cleared by resetBackPressed; a second press while it is
     * still true leaves with a "back" result.
     */
    private boolean backPressedOnce = false;

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            Intent data = new Intent();
            data.putExtra("result", "back");
            setResult(RESULT_OK, data);
            finish();
            super.onBackPressed(); // Default back action
        } else {
            backPressedOnce = true;
            AppUtils.showToast(this, "Press again to exit");
            // The Handler is created on the main thread, so the reset runs there about 2000 ms
            // later. A second press at 1.5 s exits, while one at 2.5 s only shows the toast again.
            new Handler().postDelayed(this::resetBackPressed, 2000);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payu_web_view2);
        webView = findViewById(R.id.webView);
        successUrl = getIntent().getStringExtra("simplSuccessUrl");
        failUrl = getIntent().getStringExtra("simplFailUrl");
        redirectUrl = getIntent().getStringExtra("simplRedirectionUrl");
        from = getIntent().getStringExtra("from");
        // Activity.setProgress expects 0 to 10000, so the page's 0 to 100 progress is multiplied
        // by 100. The title reads "Loading..." on every update until progress reaches 100, when it
        // switches to the app name.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                setTitle("Loading...");
                setProgress(progress * 100);

                if (progress == 100)
                    setTitle(getResources().getString(R.string.app_name));
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Reached only on a success match when "from" is none of astromall, report or chat.
            // Any "from" extra, or a "fromVoip" or "fromVideo" extra, returns a "success" result.
            // With none of these, the is_show_membership preference picks which of two
            // order-history screens opens in a cleared task.
            private void openNextScreen() {
                Log.e("Payu Response", "Success");

                if (getIntent().hasExtra("from")) {
                    Intent data = new Intent();
                    data.putExtra("result", "success");
                    setResult(RESULT_OK, data);
                    finish();
                } else if (getIntent().hasExtra("fromVoip")) {
                    Intent data = new Intent();
                    data.putExtra("result", "success");
                    setResult(RESULT_OK, data);
                    finish();
                } else if (getIntent().hasExtra("fromVideo")) {
                    Intent data = new Intent();
                    data.putExtra("result", "success");
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    if (AppController.getPreferences().getBoolean("is_show_membership", false)) {
                        Intent intent = new Intent(SimplWebViewActivity.this, OrderHistoreyActivity.class);
                        intent.putExtra("iden", "navigation");
                        // CLEAR_TASK takes effect only together with NEW_TASK, so the history
                        // screen becomes the sole activity of its task and back cannot return to
                        // the payment page.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SimplWebViewActivity.this, OrderHistoryTransactionActvity.class);
                        intent.putExtra("iden", "navigation");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("PayURL 1- ", url + " " + view.getOriginalUrl() + " ");
                if (url.contains("https")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("PayURL - ", url + " " + view.getOriginalUrl() + " ");
                // Matching uses the page's original URL, which stays the same across redirects,
                // while query parameters are read from the final url. successUrl and failUrl
                // must be non-null, or contains() throws.
                if (view.getOriginalUrl() != null && !view.getOriginalUrl().isEmpty())
                    if (view.getOriginalUrl().contains(successUrl)) {
                        Uri uri = Uri.parse(url);
                        if ("astromall".equalsIgnoreCase(from)) {
                            // Requires the final success URL to carry a numeric orderId query
                            // parameter; Long.parseLong throws on a missing or non-numeric value.
                            long orderId = Long.parseLong(uri.getQueryParameter("orderId"));
                            Intent intent = new Intent(SimplWebViewActivity.this, CartOrderDetailsActivity.class);
                            intent.putExtra("order_id", orderId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        } else if ("report".equalsIgnoreCase(from)) {
                            long orderId = Long.parseLong(uri.getQueryParameter("orderId"));
                            Intent intent = new Intent(SimplWebViewActivity.this, ReportDetailsNewActviity.class);
                            intent.putExtra("report_id", orderId);
                            intent.putExtra("iden", "con");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else if ("chat".equalsIgnoreCase(from)) {
                            Intent data = new Intent();
                            data.putExtra("result", "success");
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            // Waits 2 s before openNextScreen, and the success page stays visible
                            // meanwhile.
                            new Handler().postDelayed(this::openNextScreen, 2000);
                        }
                    } else if (view.getOriginalUrl().contains(failUrl)) {
                        Log.e("Payu Response", "Failure");
                        if ("astromall".equalsIgnoreCase(from) || "report".equalsIgnoreCase(from) || "chat".equalsIgnoreCase(from)) {
                            Intent data = new Intent();
                            data.putExtra("result", "failure");
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            Intent data = new Intent();
                            data.putExtra("result", "failure");
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged; the activity stays open and returns nothing until a
                // URL match or a back exit.
                Log.d("Failure Url :", failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d("Ssl Error:", handler.toString() + "error:" + error);
                // The superclass default cancels the load, so a page with a certificate error is
                // not shown.
                super.onReceivedSslError(view, handler, error);
            }

            private static void proceedSslError(final SslErrorHandler handler,
                                                final DialogInterface dialog, final int whichButton) {
                handler.proceed();
            }

            private static void cancelSslError(final SslErrorHandler handler,
                                               final DialogInterface dialog, final int whichButton) {
                handler.cancel();
            }

        });

        webView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript and DOM storage are turned on for the payment page, and wide viewport with
        // overview mode fits the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Loading starts only after both clients are set, so the first page already reports
        // progress, link and finish events to them.
        webView.loadUrl(redirectUrl);
    }
}
