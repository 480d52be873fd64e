/*
 * Robolectric tests for the payment flow from the demo screen to the gateway page. The demo's pay
 * button starts CcaWebViewActivity for a result. That activity fetches an RSA key from the test
 * backend for the order id, encrypts amount and currency with it, and posts a form from its
 * WebView. PostRecordingWebView captures that post in static fields, so the tests can split the
 * form and decrypt enc_val with the private key the backend kept for that order. The tests also
 * cover results handed back to the demo, back press, a refused key and the JavaScript callback
 * that reads the response page.
 */
package com.raldevo.ccavenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.DemoActivity;
import com.raldevo.stubserver.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/** CCAvenue: DemoActivity's ₹5 payment and the gateway page, whose post goes nowhere here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CcaPaymentTest.PostRecordingWebView.class)
public class CcaPaymentTest {

    /** Records WebView.postUrl, which Robolectric's WebView does not. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every WebView and outlives a test; null means nothing has
         * been posted yet, which is why tests reset it before building the activity and then poll
         * until it is set.
         */
        static String url;
        /**
         * Post data decoded as UTF-8: key=value pairs joined by "&".
         */
        static String body;

        /**
         * Replaces WebView.postUrl, so nothing is loaded and only the arguments are kept.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Qualified because the parameter named url hides the field.
            PostRecordingWebView.url = url;
            body = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs once before any test in the class; waitFor, login and BackendServer.state() below all
     * need the backend up.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Pay ₹5 opens the gateway page for result 11111; a cancelled page shows the fixed message, a paid one its status. */
    @Test
    public void demoPaysFiveRupeesAndShowsTheStatus() {
        DemoActivity a = Robolectric.buildActivity(DemoActivity.class).setup().get();
        a.findViewById(R.id.payment_btn).performClick();
        // Takes the recorded start-for-result off the shadow's queue; request code 11111 is how
        // the demo matches the result it later receives.
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11111, sent.requestCode);
        assertEquals(CcaWebViewActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals("5", sent.intent.getStringExtra("amount"));
        assertTrue(sent.intent.getStringExtra("order_id").startsWith("33"));
        // A cancelled result with no data must still produce the demo's fixed message, since there
        // is no status extra to show.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("na re na re na", ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("status", "Transaction Successful!"));
        assertEquals("Transaction Successful!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the gateway intent exactly as the demo's button does (amount "5" and the other
     * extras), then overwrites order_id so each test has its own key entry in the backend.
     */
    static Intent payment(String orderId) {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        demo.findViewById(R.id.payment_btn).performClick();
        return shadowOf(demo).getNextStartedActivityForResult().intent.putExtra("order_id", orderId);
    }

    /** The stand-in's RSA key encrypts amount and currency, the page posts to the gateway, and backing out is Cancelled. */
    @Test
    public void fetchesKeyEncryptsAndPostsThenCancels() throws Exception {
        PostRecordingWebView.url = null;
        // setup() runs onCreate, which starts the asynchronous key fetch; the post only happens
        // after that answer.
        CcaWebViewActivity a = Robolectric.buildActivity(CcaWebViewActivity.class, payment("3301")).setup().get();
        TestBackend.waitFor(() -> PostRecordingWebView.url != null);
        assertEquals("https://secure.ccavenue.com/transaction/initTrans", PostRecordingWebView.url);
        Map<String, String> form = new HashMap<>();
        // The limit of 2 splits only at the first "=", so a value that contains "=" stays whole; a
        // pair with no "=" would throw ArrayIndexOutOfBoundsException.
        for (String pair : PostRecordingWebView.body.split("&")) form.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        assertEquals("3301", form.get("order_id"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The backend stores one key pair per order id, so "3301" here must match the id passed to
        // payment().
        rsa.init(Cipher.DECRYPT_MODE, BackendServer.state().ccaKeys.get("3301").getPrivate());
        // Undoes the page's encoding in reverse order: URL-decode the field, Base64-decode that,
        // then RSA-decrypt with PKCS1 padding.
        byte[] plain = rsa.doFinal(Base64.getDecoder().decode(URLDecoder.decode(form.get("enc_val"), "UTF-8")));
        assertEquals("amount=5&currency=INR", new String(plain, StandardCharsets.UTF_8));

        // Backing out has to end the activity with RESULT_CANCELED so the demo takes its cancel
        // branch.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    /** A key request that the key server refuses (no order id) ends the page as not known, cancelled. */
    @Test
    public void refusedKeyEndsCancelled() {
        // An empty order id makes the key server refuse, and the activity finishes on its own,
        // which is what the wait below polls for.
        CcaWebViewActivity a = Robolectric.buildActivity(CcaWebViewActivity.class, payment("")).setup().get();
        TestBackend.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("Status Not Known!", shadowOf(a).getResultIntent().getStringExtra("status"));
    }

    /** The response page's words map to the status and result code. */
    @Test
    public void responsePageMapsToStatus() throws Exception {
        PostRecordingWebView.url = null;
        CcaWebViewActivity a = Robolectric.buildActivity(CcaWebViewActivity.class, payment("3302")).setup().get();
        TestBackend.waitFor(() -> PostRecordingWebView.url != null);
        // The page's script reaches the activity through the interface registered under "HTMLOUT";
        // the shadow WebView keeps that object.
        Object html = shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("HTMLOUT");
        // Called by reflection because only an Object is at hand; HTML containing "Transaction
        // Aborted" must map to RESULT_CANCELED with the status "Transaction Cancelled!".
        html.getClass().getMethod("processHTML", String.class).invoke(html, "<head>Transaction Aborted</head>");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("Transaction Cancelled!", shadowOf(a).getResultIntent().getStringExtra("status"));
    }
}
