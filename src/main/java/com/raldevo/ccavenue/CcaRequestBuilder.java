/*
 * makeRequest URL-encodes the parameters into one form string. It then appends that string as a
 * query for any method other than POST, or writes it as a form-urlencoded POST body, and reads the
 * whole response as UTF-8. Example: pairs (a, "x y") and (b, null) give "a=x+y&b=". It blocks on
 * the network, so it must not run on Android's main thread.
 */
package com.raldevo.ccavenue;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Sends one form request and returns the response body ("" when the request fails). */
public class CcaRequestBuilder {
    public static final int GET = 1;
    public static final int POST = 2;

    public String makeRequest(String url, int method, List<NameValuePair> params) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair p : params) {
                // The separator goes before every pair but the first, so the form never ends with
                // '&'.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(CcaHelper.checkNull(p.getValue())), StandardCharsets.UTF_8));
            }
        }
        try {
            // GET and any other non-POST value use HttpURLConnection's default method, GET.
            if (method != POST && form.length() > 0) url = url + "?" + form;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(30000);
            c.setReadTimeout(30000);
            if (method == POST) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // For status 400 and above it reads the error stream, so the caller still gets the
            // server's body; a null error stream gives "".
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad URL, a timeout or an I/O error, returns "", the same as
            // an empty body, so callers cannot tell the two apart.
            return "";
        }
    }
}
