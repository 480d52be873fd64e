package com.raldevo.wallet;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldevo.TestBackend;
import com.raldevo.utils.AppConstants;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Sign-in in a given time zone, calls to the backend stand-in, and the wallet balance it holds. */
final class WalletTestSupport {

    /** Signs in the seed's first user. */
    static SharedPreferences login(String timeZone) {
        Context context = RuntimeEnvironment.getApplication();
        TestBackend.login(context);
        return zone(timeZone);
    }

    /** Signs in the user with this email (a new user for an unknown one) through REGISTER_URL. */
    static SharedPreferences login(String timeZone, String email) throws Exception {
        TestBackend.start();
        JsonObject data = call("POST", AppConstants.REGISTER_URL + "?name=Test&registerBy=ANDROID&email=" + email, null)
                .getAsJsonObject("data");
        zone(timeZone).edit().putLong("id", data.get("id").getAsLong()).putString("email", email)
                .putString(AppConstants.AUTH_TOKEN, "Bearer " + data.get("authToken").getAsString())
                .putBoolean(AppConstants.IS_LOGGED_IN, true).commit();
        return zone(timeZone);
    }

    static SharedPreferences newUser(String timeZone) throws Exception {
        return login(timeZone, UUID.randomUUID() + "@example.com");
    }

    private static SharedPreferences zone(String timeZone) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        prefs.edit().putString("user_time_zone", timeZone).commit();
        return prefs;
    }

    /** Calls the stand-in as the signed-in user (prefs) or without a session (null). */
    static JsonObject call(String method, String url, SharedPreferences prefs) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (prefs != null) c.setRequestProperty("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** A recharge paid through the stand-in's own endpoints, as a completed gateway payment does it. */
    static void recharge(SharedPreferences prefs, double amount) throws Exception {
        String tx = call("POST", AppConstants.PAYMENT_LOG_URL + "?userId=" + prefs.getLong("id", -1) + "&amount=" + amount
                + "&gst=0&couponId=-1&discount=0&paymentGatewayId=1", prefs).getAsJsonObject("data").get("transactionId").getAsString();
        call("POST", AppConstants.PAYMENT_COMPLETE_URL + "?txID=" + tx + "&txStatus=COMPLETED&paymentGatewayTxID=pay_setup", prefs);
    }

    static double balance(SharedPreferences prefs) throws Exception {
        return call("GET", AppConstants.WALLET_BALANCE_URL + "?userId=" + prefs.getLong("id", -1), prefs).get("amount").getAsDouble();
    }

    /** Lays the list out so that its rows exist as views. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
