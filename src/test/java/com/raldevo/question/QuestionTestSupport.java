/*
 * Steps shared by the question tests: the app's "userdetail" preferences, a fixed India time zone,
 * and raw HTTP GET and POST calls to the stub backend. Each call carries the stored auth token, so
 * tests can make orders and read server state without going through the screens.
 */
package com.raldevo.question;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldevo.utils.AppConstants;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Shared steps of the question tests. */
final class QuestionTestSupport {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdetail", Context.MODE_PRIVATE);
    }

    static void india() {
        // commit writes at once rather than in the background, so an activity built right after
        // reads the new zone.
        prefs().edit().putString("user_time_zone", "Asia/Kolkata").commit();
    }

    /** An unpaid question order of the signed-in user, made as the intake form makes it. */
    static long newQuestion(String question) throws Exception {
        // userId is the "id" the login stored, or -1 if none. The question is URL-encoded because
        // it can hold spaces and "?". The new order's id is taken from data.id in the response.
        return post(AppConstants.QUESTION_INTAKE_URL, "userId=" + prefs().getLong("id", -1)
                + "&name=Demo&amount=280&consultantId=501&question=" + URLEncoder.encode(question, "UTF-8"))
                .getJSONObject("data").getLong("id");
    }

    static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // With no stored token the header is sent empty, and the stub decides how to answer.
        c.setRequestProperty("Authorization", prefs().getString(AppConstants.AUTH_TOKEN_KEY, ""));
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static JSONObject get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", prefs().getString(AppConstants.AUTH_TOKEN_KEY, ""));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
