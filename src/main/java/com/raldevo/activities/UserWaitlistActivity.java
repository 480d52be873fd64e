/*
 * Reads the astrologer, consultant id and order type from its intent, titles the page with them
 * and posts a waitlist join at once. The answer either carries a reason, shown in the message
 * view, or a list of tokens, from which the token for this consultant fills the message and wait
 * views.
 */
package com.raldevo.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.models.Astrologer;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The waitlist page for a busy astrologer and one kind of order (Call or Chat): joins the astrologer's waitlist
 * (a POST to WAITLIST_URL) and shows the token and its wait, or the reason the join was refused.
 */
public class UserWaitlistActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_waitlist);
        // The astrologer only supplies the name for the title; without one the name is blank.
        Astrologer astrologer = (Astrologer) getIntent().getSerializableExtra("astrologerDetails");
        ((TextView) findViewById(R.id.waitlist_title)).setText(getString(R.string.waitlist_for, getIntent().getStringExtra("orderType"),
                astrologer == null ? "" : astrologer.getName()));
        // consultantId is -1 when the extra is absent.
        joinWaitlist(getIntent().getLongExtra("consultantId", -1), getIntent().getStringExtra("orderType"));
    }

    private void joinWaitlist(long consultantId, String orderType) {
        SharedPreferences prefs = AppController.getSharedPrefs();
        TextView message = findViewById(R.id.waitlist_message);
        // Every input goes in the query string; the order type is lower-cased, e.g. "Call" becomes
        // "call".
        String url = AppConstants.WAITLIST_URL + "?userId=" + prefs.getLong("id", -1) + "&consultantId=" + consultantId
                + "&tokenType=" + orderType.toLowerCase() + "&appId=" + AppConstants.APP_ID
                + "&appVersion=" + AppUtils.getAppVersion(this) + "&businessId=" + AppConstants.BUSINESS_ID;
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A refused join shows the server's reason in place of a token.
                if (!json.getString("status").equalsIgnoreCase("success")) {
                    message.setText(json.getString("reason"));
                    return;
                }
                JSONArray tokens = json.getJSONObject("data").getJSONArray("tokens");
                for (int i = 0; i < tokens.length(); i++) {
                    JSONObject token = tokens.getJSONObject(i);
                    // The list may hold tokens for other consultants; only those for this
                    // consultant are shown, and with several matches the last one wins.
                    if (token.getLong("consultantId") != consultantId) continue;
                    message.setText(getString(R.string.waitlist_token, token.getLong("id")));
                    ((TextView) findViewById(R.id.waitlist_wait)).setText(getString(R.string.waitlist_wait, token.getString("wt")));
                }
            } catch (JSONException e) {
                // A parse failure is only logged and leaves the message view as it was.
                e.printStackTrace();
            }
        }, error -> message.setText(R.string.something_went_wrong)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Read from the shared prefs when the request is sent: the token or "", and the
                // user id or -1.
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
