/*
 * Searches astrologers as the user types: every text change cancels the request still in flight
 * and sends a new search with the typed text, the user's id and time zone from the "userdetail"
 * preferences, and the app and device details. The response's content array is parsed into
 * Astrologer objects that replace the shared list shown by AstrologerListAdapter, and search
 * itself is handed to that adapter as a callback.
 */
package com.raldevo.astrologerSearch;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.adapter.AstrologerListAdapter;
import com.raldevo.controller.ApiService;
import com.raldevo.model.Astrologer;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Search among the astrologers to call: the typed text is searched by name and skill, results listed like the call list. */
public class CallingAstrologerSerach extends AppCompatActivity {

    private final ArrayList<Astrologer> astrologers = new ArrayList<>();
    private AstrologerListAdapter adapter;
    /**
     * The latest search call, kept so the next search can cancel it; only the newest query's
     * response then fills the list.
     */
    private Call<ResponseBody> pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calling_astrologer_search);
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AstrologerListAdapter(this, astrologers, this::search, getIntent().getBooleanExtra("isWaitList", false));
        list.setAdapter(adapter);
        EditText query = findViewById(R.id.search_et);
        query.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                search();
            }
        });
    }

    private void search() {
        if (pending != null) pending.cancel();
        // The text is read from the field at call time, so a search started through the adapter
        // callback also uses what is currently typed.
        String text = ((EditText) findViewById(R.id.search_et)).getText().toString();
        long userId = getSharedPreferences("userdetail", MODE_PRIVATE).getLong("id", -1);
        pending = ApiService.retrofit.create(ApiService.class).searchAstrologers(AppConstants.API_KEY,
                AppUtils.getAppVersion(this), AppConstants.DEVICE, getSharedPreferences("userdetail", MODE_PRIVATE)
                        .getString("user_time_zone", ""), userId, 0, 20, AppUtils.getDeviceId(this), "", text);
        pending.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // response.body() is null for an unsuccessful response, so such a reply ends
                    // up in the catch below, as does JSON without a content array.
                    JSONArray content = new JSONObject(response.body().string()).getJSONArray("content");
                    astrologers.clear();
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject o = content.getJSONObject(i);
                        Astrologer a = new Astrologer();
                        // id is required and throws when missing; the other fields fall back to an
                        // empty string, or 0 for price.
                        a.setId(o.getLong("id"));
                        a.setFirstName(o.optString("firstname"));
                        a.setSkill(o.optString("skill"));
                        a.setLanguage(o.optString("language"));
                        a.setPrice(o.optDouble("price", 0));
                        astrologers.add(a);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // The list may already be cleared or partly filled when parsing fails, so the
                    // adapter is refreshed before the error toast.
                    adapter.notifyDataSetChanged();
                    AppUtils.showToast(CallingAstrologerSerach.this, "Search failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Cancellation by a newer search also arrives here; it is skipped so typing fast
                // does not show failure toasts.
                if (!call.isCanceled()) AppUtils.showToast(CallingAstrologerSerach.this, "Search failed");
            }
        });
    }
}
