/*
 * Runs an order payment inside a WebView. A background task fetches an encryption key for the
 * order, then encrypts the amount and currency with it. The UI thread then posts the order details
 * and the encrypted value to the gateway's transaction page. When the gateway reaches its response
 * handler page, injected JavaScript passes that page's HTML to a Java bridge, which maps it to a
 * status text and an activity result. Callers supply every value as intent extras and get the
 * outcome back in the same intent under "status".
 */
package com.raldevo.ccavenue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.raldevo.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class CcaWebViewActivity extends Activity {
    /**
     * Holds the caller's extras and is also reused as the result intent, so the returned data
     * carries those extras plus "status".
     */
    Intent intent;
    /**
     * Written in doInBackground and read in loadPaymentPage on the UI thread; it stays null when
     * the key fetch fails, which is what loadPaymentPage checks for.
     */
    String encValue;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cca_activity_webview);
    intent = getIntent();
    PaymentRequestTask paymentRequestTask=new PaymentRequestTask();
    paymentRequestTask.execute();
    }
    public void  showToast(String msg) {
    Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
    }

    private class PaymentRequestTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CcaWebViewActivity.this);
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it while the key is being fetched; it is
            // dismissed only in loadPaymentPage.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
    CcaRequestBuilder ccaRequestBuilder = new CcaRequestBuilder();
    List<NameValuePair> params1;
    params1 = new ArrayList<NameValuePair>();
    params1.add(new BasicNameValuePair("access_code", intent.getStringExtra("access_code")));
    params1.add(new BasicNameValuePair("order_id", intent.getStringExtra("order_id")));

    // Fetch the encryption key for this order from the key URL
    String ccaRequest = ccaRequestBuilder.makeRequest(intent.getStringExtra("rsa_key_url"),2, params1);
    System.out.println(ccaRequest);

    // The key response is used only when it is non-empty and has no "ERROR" substring; otherwise
    // encValue stays null and the page is never loaded.
    if (!CcaHelper.checkNull(ccaRequest).equals("")
            && CcaHelper.checkNull(ccaRequest).toString().indexOf("ERROR") == -1) {
        StringBuffer vEncVal = new StringBuffer("");

        vEncVal.append(CcaHelper.addParam("amount", intent.getStringExtra("amount")));
        vEncVal.append(CcaHelper.addParam("currency", intent.getStringExtra("currency")));
            // The final character of the joined parameters is dropped before encryption, and the
            // fetched key response serves as the encryption key.
            encValue = CcaEncryptor.encrypt(vEncVal.substring(0, vEncVal
                    .length() - 1), ccaRequest);
    }

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            loadPaymentPage(aVoid);
        }

      /**
       * Reached only from onPostExecute, so it runs on the UI thread after doInBackground has
       * finished.
       */
      protected void loadPaymentPage(Void aVoid){
          super.onPostExecute(aVoid);
        if(progressDialog.isShowing())
            progressDialog.dismiss();
        // If no encrypted value exists, the activity closes with RESULT_CANCELED and "Status Not
        // Known!" without opening the WebView.
        if (encValue == null) {
            intent.putExtra("status", "Status Not Known!");
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Receives the response page's HTML and maps it to an activity result
        class PaymentResponseHandler {
            @JavascriptInterface
            public void processHTML(String html) {
                // Matching is a case-sensitive substring test in this order, so a page that
                // contains both "Failure" and "Success" counts as declined; every branch finishes
                // the activity.
                if (html.indexOf("Failure") != -1) {
                    intent.putExtra("status", "Transaction Declined!");
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else if (html.indexOf("Success") != -1) {
                    intent.putExtra("status", "Transaction Successful!");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (html.indexOf("Aborted") != -1) {
                    intent.putExtra("status", "Transaction Cancelled!");
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else {
                    intent.putExtra("status", "Status Not Known!");
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        }

                    // The name "HTMLOUT" must match the window.HTMLOUT object used by the injected
                    // JavaScript below.
                    webview.addJavascriptInterface(new PaymentResponseHandler(),"HTMLOUT");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webview, url);
                // Only the gateway's response handler page is inspected; any other page loads
                // without being read.
                if(url.indexOf("/ccavResponseHandler.jsp") != -1) {
                    Log.e("webview",url);
                    // Wraps the document's inner HTML in head tags and passes it as one string
                    // argument to processHTML.
                    webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });

        StringBuffer params = new StringBuffer();
        params.append(CcaHelper.addParam("access_code",intent.getStringExtra("access_code")));
        params.append(CcaHelper.addParam("merchant_id",intent.getStringExtra("merchant_id")));
        params.append(CcaHelper.addParam("order_id",intent.getStringExtra("order_id")));
        params.append(CcaHelper.addParam("redirect_url",intent.getStringExtra("redirect_url")));
        params.append(CcaHelper.addParam("cancel_url",intent.getStringExtra("cancel_url")));
        // The encrypted value is URL-encoded because it is placed into a form-encoded body.
        params.append(CcaHelper.addParam("enc_val", URLEncoder.encode(encValue)));
        // As with the encrypted parameters, the last character of the joined string is trimmed.
        String vPostParams = params.substring(0, params.length()-1);
        try {
            Log.e("webview trans",""+ EncodingUtils.getBytes(vPostParams, "UTF-8"));
            // postUrl sends these bytes as the body of a POST to the gateway's transaction
            // endpoint.
            webview.postUrl("https://secure.ccavenue.com/transaction/initTrans",
                    EncodingUtils.getBytes(vPostParams, "UTF-8"));
        } catch (Exception e) {
            showToast("Exception occured while opening webview.");
        }
      }
    }

}
