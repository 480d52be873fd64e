/*
 * onCreate copies the intent extras into fields, shows the astrologer's name and picture, and
 * wires the accept button. acceptChat later reuses the same fields both in the request and as
 * extras for the chat window. The POST goes through the shared AppController queue with auth
 * headers read from "userdetail" preferences, and Volley delivers its answer on the main thread.
 * Only a "success" status opens UserAstrologerChatWindowActivity and closes this screen; every
 * other outcome leaves it open, so accept can be pressed again.
 */
package com.raldevo.chatModule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the user that the astrologer accepted the chat order (opened by a chatPerMin_status push): the astrologer's
 * name and picture; accepting takes the chat (ACCEPT_CHAT_URL) and opens its chat window.
 */
public class AcceptChatInterfaceActvity extends AppCompatActivity {

    /**
     * Each is -1 when its extra is missing, and is still sent and forwarded as is.
     */
    long chatOrderId, astrologerId;
    String astrologerName, pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        chatOrderId = intent.getLongExtra("chatorder_id", -1);
        astrologerId = intent.getLongExtra("astrologer_id", -1);
        astrologerName = intent.getStringExtra("astrologer_name");
        pic = intent.getStringExtra("pic");
        // A null astrologer_name makes the formatted title read "null", while the name view below
        // stays blank.
        setTitle(getString(R.string.title_chat_accepted, astrologerName));
        setContentView(R.layout.accept_chat_interface);
        ((TextView) findViewById(R.id.astrologer_name)).setText(astrologerName);
        // pic is appended to IMAGE_BASE_URL; a failed load shows astrologer_bg_new instead.
        Picasso.get().load(AppConstants.IMAGE_BASE_URL + pic).error(R.drawable.astrologer_bg_new)
                .into((ImageView) findViewById(R.id.astrologer_pic));
        findViewById(R.id.accept_btn).setOnClickListener(v -> acceptChat());
    }

    /** Takes the accepted chat as AstrologerListForCallingActivity.openChat does, then opens its window. */
    private void acceptChat() {
        SharedPreferences prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        // The order id goes in the query string; no body is sent.
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.ACCEPT_CHAT_URL + "?chatOrderId=" + chatOrderId, response -> {
            try {
                JSONObject mainObject = new JSONObject(response);
                // A missing "status" key throws JSONException and is handled like any other bad
                // JSON.
                if (mainObject.getString("status").equalsIgnoreCase("success")) {
                    startActivity(new Intent(this, UserAstrologerChatWindowActivity.class)
                            .putExtra("chatorder_id", chatOrderId)
                            .putExtra("astrologer_id", astrologerId)
                            .putExtra("astrologer_name", astrologerName));
                    // Removes this screen, so Back from the chat does not return to the acceptance
                    // prompt.
                    finish();
                } else {
                    // Any other status shows the server's "reason"; if that key is missing it
                    // throws and nothing is shown.
                    AppUtils.showToast(this, mainObject.getString("reason"));
                }
            } catch (JSONException e) {
                // Parse failures are only logged, so the user sees no message.
                e.printStackTrace();
            }
        }, error -> AppUtils.showToast(this, getString(R.string.something_went_wrong))) {
            @Override
            public Map<String, String> getHeaders() {
                // Built on each getHeaders call, so the latest stored token and user id are sent;
                // missing values become "" and "-1".
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", prefs.getString(AppConstants.Authorization, ""));
                params.put("id", prefs.getLong("id", -1) + "");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
