/*
 * Gives the report tests the signed-in user's preferences and a raw HTTP helper that posts a form
 * body with that user's auth token and parses the JSON reply. newReport builds on send to create a
 * fresh first report, whose id the payment tests then use for a second opinion. Both read the
 * "userdetail" preferences, so a login must have stored the user id and token before either is
 * called.
 */
package com.raldevo.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldevo.utils.AppConstants;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Shared steps of the report tests. */
final class ReportTestSupport {

    /**
     * The id and token are read from this file on every call and never cached, so a later login is
     * picked up at once.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdetail", Context.MODE_PRIVATE);
    }

    /** A report request of the signed-in user to astrologer 501, sent as ReportIntakeForm sends it. */
    static long newReport(String name) throws Exception {
        // The user id falls back to -1 when none is stored. The name is appended as is, so it must
        // already be form-safe. The id comes from the reply's data object, and getJSONObject or
        // getLong throw if the reply lacks it.
        return send("POST", AppConstants.REPORT_REQUEST_URL, "isToGiveFeedback=true&userId=" + prefs().getLong("id", -1)
                + "&languageIds=1&name=" + name + "&lastName=Rao&mobile=9812345678&countrycode=%2B91&gender=Female"
                + "&dob=12-March-1992%2C9%3A15+PM&placeOfBirth=Nashik%2CMaharashtra%2CIndia&reportPrice=500.0"
                + "&userReport=Career+Report&comment=Which+field+suits+me%3F&problemarea=&maritialStatus=Single"
                + "&occupation=Teacher&consultantId=501&partnername=&partnerdob=&partnertimeofbirth=&partnerplaceofbirth=")
                .getJSONObject("data").getLong("id");
    }

    static JSONObject send(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        // Sends an empty Authorization value when no token is stored.
        c.setRequestProperty("Authorization", prefs().getString(AppConstants.AUTH_TOKEN_KEY, ""));
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws from getInputStream on an error status, so a failed request
        // fails the test instead of handing back JSON.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
