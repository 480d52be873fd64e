/*
 * Tests of the web checkout screen. The screen takes its page, success and fail addresses as
 * extras, and where it goes after payment depends on the "from" and "fromVoip" extras. Nothing
 * loads, because the addresses use the reserved .invalid domain. Instead, reach() calls the
 * screen's WebViewClient the way the WebView would on navigation, and the tests then check the
 * next intent or the result the screen sets.
 */
package com.raldevo.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.OrderHistoreyActivity;
import com.raldevo.activities.SimplWebViewActivity;
import com.raldevo.controller.AppController;
import com.raldevo.report.ReportDetailsNewActviity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Simpl's pay-later page (a billing service: nothing loads); the test drives its success or fail address. */
@RunWith(RobolectricTestRunner.class)
public class SimplWebViewActivityTest {

    /**
     * Tests append query strings, such as an orderId, to the success and fail addresses.
     */
    static final String PAGE = "https://simpl.invalid/checkout", OK = "https://simpl.invalid/success", FAIL = "https://simpl.invalid/fail";

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    static SimplWebViewActivity open(String from) {
        return Robolectric.buildActivity(SimplWebViewActivity.class, new Intent().putExtra("simplRedirectionUrl", PAGE)
                .putExtra("simplSuccessUrl", OK).putExtra("simplFailUrl", FAIL).putExtra("from", from)).setup().get();
    }

    /** The page moves to url and finishes loading it, as the WebView reports it. */
    static void reach(Activity a, String url) {
        WebView web = a.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the client handles the address itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        // Then reports the page as finished, so code that reacts to either callback runs.
        client.onPageFinished(web, url);
    }

    @Test
    public void paidReportOpensItsDetails() {
        // Signs in first because the report details screen built later loads the report from the
        // backend.
        TestBackend.login(RuntimeEnvironment.getApplication());
        SimplWebViewActivity a = open("report");
        // During setup the WebView loads the page address from the extras.
        assertEquals(PAGE, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        // The orderId query value, 8001, becomes the report_id extra of the next screen.
        reach(a, OK + "?orderId=8001");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportDetailsNewActviity.class.getName(), next.getComponent().getClassName());
        assertEquals(8001, next.getLongExtra("report_id", 0));
        assertEquals("con", next.getStringExtra("iden"));
        assertTrue(a.isFinishing());

        Activity details = Robolectric.buildActivity(ReportDetailsNewActviity.class, next).setup().get();
        // Waits until the details screen shows the report name it loaded from the backend.
        TestBackend.waitFor(() -> ((TextView) details.findViewById(R.id.reportET)).getText().toString().equals("Career Report"));
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void paidCartOrderOpensItsOrderScreenAndOnlyHttpsIsFollowed() {
        SimplWebViewActivity a = open("astromall");
        WebView web = a.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://simpl.invalid/app");
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // For the "astromall" caller, orderId 77 becomes the order_id extra of the order screen.
        reach(a, OK + "?orderId=77");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CartOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(77, next.getLongExtra("order_id", 0));
    }

    /** With no caller to answer, success returns to the order history (membership setting on), which opens. */
    @Test
    public void successWithoutCallerOpensTheOrderHistory() throws Exception {
        // Set before the screen is built, and removed at the end of the test so later tests start
        // without it.
        AppController.getPreferences().edit().putBoolean("is_show_membership", true).commit();
        SimplWebViewActivity a = Robolectric.buildActivity(SimplWebViewActivity.class, new Intent().putExtra("simplRedirectionUrl", PAGE)
                .putExtra("simplSuccessUrl", OK).putExtra("simplFailUrl", FAIL)).setup().get();
        WebViewClient client = shadowOf((WebView) a.findViewById(R.id.webView)).getWebViewClient();
        // openNextScreen is private to the client, so reflection calls it directly;
        // getDeclaredMethod finds only methods declared on that exact class, not inherited ones.
        Method next = client.getClass().getDeclaredMethod("openNextScreen");
        next.setAccessible(true);
        next.invoke(client);
        Intent history = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderHistoreyActivity.class.getName(), history.getComponent().getClassName());
        // Building the history screen checks only that it opens from this intent.
        Robolectric.buildActivity(OrderHistoreyActivity.class, history).setup();
        AppController.getPreferences().edit().remove("is_show_membership").commit();
    }

    /** A call's payment (fromVoip, no "from") answers success to its caller once the page succeeds. */
    @Test
    public void paidCallReturnsSuccessToItsCaller() {
        SimplWebViewActivity a = Robolectric.buildActivity(SimplWebViewActivity.class, new Intent().putExtra("simplRedirectionUrl", PAGE)
                .putExtra("simplSuccessUrl", OK).putExtra("simplFailUrl", FAIL).putExtra("fromVoip", true)).setup().get();
        reach(a, OK);
        // Idling the main looper for two seconds of clock time runs any task posted with a delay
        // up to then, before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("success", shadowOf(a).getResultIntent().getStringExtra("result"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedPaymentReturnsFailureAndDoubleBackReturnsBack() {
        SimplWebViewActivity a = open("report");
        // A fail address with a query string still counts as failure.
        reach(a, FAIL + "?orderId=5");
        assertEquals("failure", shadowOf(a).getResultIntent().getStringExtra("result"));
        // The result code is RESULT_OK even on failure; the outcome travels in the "result" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        SimplWebViewActivity b = open("chat");
        // The first back press keeps the screen open; only the second one finishes it with "back".
        b.onBackPressed();
        assertFalse(b.isFinishing());
        b.onBackPressed();
        assertEquals("back", shadowOf(b).getResultIntent().getStringExtra("result"));
    }
}
