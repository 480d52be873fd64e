package com.raldevo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldevo.R;
import com.raldevo.activities.SplashActivity;
import com.raldevo.activities.UserWaitlistActivity;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.utils.AppConstants;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Starts the backend stand-in and helps tests wait for it and sign in through it. */
public class TestBackend {

    public static void start() {
        BackendServer.start();
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met within 10 s");
    }

    /** Joins an astrologer's chat waitlist through the waitlist page, as a busy astrologer's chat opens it. */
    public static void joinWaitlist(long consultantId) {
        UserWaitlistActivity w = Robolectric.buildActivity(UserWaitlistActivity.class,
                new Intent().putExtra("consultantId", consultantId).putExtra("orderType", "Chat")).setup().get();
        waitFor(() -> ((TextView) w.findViewById(R.id.waitlist_message)).getText().toString().startsWith("Your token: #"));
    }

    /** Opens the app as its launcher does and waits until the stand-in's settings are stored. */
    public static void startApp(Context context) {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitFor(() -> context.getSharedPreferences("userdetail", Context.MODE_PRIVATE).contains(AppConstants.KEY_SHOW_RECENT_SEARCHES));
        splash.getNextStartedActivity(); // its next screen: not followed, and off both start lists
        splash.getNextStartedActivityForResult();
    }

    /** Signs in the seed's first user through REGISTER_URL and saves the session as LoginThroughPhoneNumberActivity does. */
    public static String login(Context context) {
        start();
        try {
            return register(context);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Signs in (creating it on first use) the user with this email, as login(context) does. */
    public static String login(Context context, String email) {
        start();
        try {
            return register(context, email, email.split("@")[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String register(Context context) throws IOException {
        JsonObject user;
        try (Reader r = new FileReader(System.getProperty("raldevo.seed", "stubs/server/seed.json"))) {
            user = JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("users").get(0).getAsJsonObject();
        }
        return register(context, user.get("email").getAsString(), user.get("name").getAsString());
    }

    private static String register(Context context, String email, String name) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.REGISTER_URL + "?email="
                + URLEncoder.encode(email, "UTF-8") + "&name="
                + URLEncoder.encode(name, "UTF-8") + "&registerBy=ANDROID").openConnection();
        c.setRequestMethod("POST");
        JsonObject data;
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("data");
        }
        String token = data.get("authToken").getAsString();
        SharedPreferences.Editor prefs = context.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit();
        prefs.putLong("id", data.get("id").getAsLong());
        prefs.putString("email", data.get("email").getAsString());
        prefs.putLong("USER_CREATION_TIME", data.get("creationTime").getAsLong());
        prefs.putString(AppConstants.AUTH_TOKEN, "Bearer " + token);
        prefs.putString("user_pic", data.has("profile_pic") ? data.get("profile_pic").getAsString() : "");
        prefs.putBoolean(AppConstants.IS_LOGGED_IN, true);
        prefs.commit();
        return token;
    }
}
