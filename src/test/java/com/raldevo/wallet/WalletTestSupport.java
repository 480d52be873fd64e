package com.raldevo.wallet;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.raldevo.TestBackend;
import com.raldevo.utils.AppConstants;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sign-in in a given time zone and the wallet balance as the backend stand-in holds it. */
final class WalletTestSupport {

    static SharedPreferences login(String timeZone) {
        Context context = RuntimeEnvironment.getApplication();
        TestBackend.login(context);
        SharedPreferences prefs = context.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        prefs.edit().putString("user_time_zone", timeZone).commit();
        return prefs;
    }

    static double balance(SharedPreferences prefs) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.WALLET_BALANCE_URL + "?userId=" + prefs.getLong("id", -1)).openConnection();
        c.setRequestProperty("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject().get("amount").getAsDouble();
        }
    }

    /** Lays the list out so that its rows exist as views. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
