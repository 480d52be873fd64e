package com.raldevo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.controller.AppController;
import com.raldevo.utils.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the app's settings from the server into the preferences that the screens read,
 * then sends a signed-in user to the home screen and anyone else to the first login screen.
 */
public class SplashActivity extends AppCompatActivity {

    /** Settings the server sends under the names of the preferences that hold them. */
    private static final String[] SETTINGS = {AppConstants.KEY_SHOW_RECENT_SEARCHES, "is_new_intake", "is_hide_report"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, AppConstants.APP_SETTINGS_URL, response -> {
            try {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : SETTINGS) editor.putBoolean(key, data.optBoolean(key));
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openNext(prefs);
        }, error -> openNext(prefs)));
    }

    private void openNext(SharedPreferences prefs) {
        boolean loggedIn = prefs.getBoolean(AppConstants.IS_LOGGED_IN, false);
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginThroughPhoneNumberActivity.class));
        finish();
    }
}
