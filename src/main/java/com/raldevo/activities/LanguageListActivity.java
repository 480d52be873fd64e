/*
 * Loads every language and then the user's own into a multi-choice list, and posts the ticked ids
 * back. The two GETs run in sequence: the user's languages are fetched only inside the first
 * response, once the ids and the adapter exist, so rows can be ticked by position. Every request
 * goes through send, which shows the same toast for a network error or a JSONException and adds
 * auth headers from the "userdetail" prefs.
 */
package com.raldevo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.presentation.base.BaseActivity;
import com.raldevo.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's answer languages: every language (LANGUAGE_LIST_URL) with the user's own (USER_LANGUAGES_URL)
 * ticked; "Save" sends the ticked ones and returns RESULT_OK (extra "from": 1 report details, 2 the chat list,
 * which reloads its astrologers on that result).
 */
public class LanguageListActivity extends BaseActivity {

    /**
     * Parallel to languageNames: row i of the list is the language whose id is languageIds.get(i),
     * which is how ticks map back to ids.
     */
    private final ArrayList<Long> languageIds = new ArrayList<>();
    private final ArrayList<String> languageNames = new ArrayList<>();
    private ListView languageList;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_list);
        prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        languageList = findViewById(R.id.language_list);
        // Multiple choice lets setItemChecked and isItemChecked track a tick on each row
        // independently.
        languageList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.save_language_btn).setOnClickListener(v -> saveLanguages());
        send(Request.Method.GET, AppConstants.LANGUAGE_LIST_URL, response -> {
            JSONArray all = new JSONObject(response).getJSONArray("data");
            for (int i = 0; i < all.length(); i++) {
                languageIds.add(all.getJSONObject(i).getLong("id"));
                languageNames.add(all.getJSONObject(i).getString("name"));
            }
            languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, languageNames));
            // The user id comes from prefs and is -1 when none is stored.
            send(Request.Method.GET, AppConstants.USER_LANGUAGES_URL + "?userId=" + prefs.getLong("id", -1), mine -> {
                JSONArray own = new JSONObject(mine).getJSONArray("data");
                // Each of the user's language ids is looked up by its position in languageIds, and
                // that row is ticked.
                for (int i = 0; i < own.length(); i++)
                    languageList.setItemChecked(languageIds.indexOf(own.getJSONObject(i).getLong("languageId")), true);
            });
        });
    }

    /**
     * Joins the ids of the ticked rows with commas, in list order; e.g. rows 0 and 2 ticked with
     * ids 4 and 9 give "4,9". With nothing ticked it shows a toast and sends nothing.
     */
    private void saveLanguages() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < languageIds.size(); i++)
            if (languageList.isItemChecked(i)) ids.append(ids.length() == 0 ? "" : ",").append(languageIds.get(i));
        if (ids.length() == 0) {
            Toast.makeText(this, R.string.select_one_language, Toast.LENGTH_SHORT).show();
            return;
        }
        // The ids travel as a query parameter, and the screen closes with RESULT_OK only after the
        // server answers.
        send(Request.Method.POST, AppConstants.USER_LANGUAGES_URL + "?userId=" + prefs.getLong("id", -1)
                + "&languageIds=" + ids, response -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * Lets the response handlers parse JSON without their own try/catch, since send catches the
     * exception.
     */
    private interface JsonListener {
        void onResponse(String response) throws JSONException;
    }

    /**
     * Queues a string request whose body goes to the listener; a network error or a JSONException
     * thrown by the listener both end in the generic error toast.
     */
    private void send(int method, String url, JsonListener listener) {
        StringRequest request = new StringRequest(method, url, response -> {
            try {
                listener.onResponse(response);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Read from prefs whenever Volley asks for headers; a missing token becomes "" and a missing
     * id "-1".
     */
    private Map<String, String> headers() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", prefs.getString(AppConstants.AUTHORIZATION_KEY, ""));
        headers.put("id", prefs.getLong("id", -1) + "");
        headers.put("app_id", "" + AppConstants.APP_ID);
        headers.put("business_id", "" + AppConstants.BUSINESS_ID);
        return headers;
    }
}
