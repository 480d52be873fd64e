/*
 * Each load asks for page pageNo with ten entries. It keeps only entries flagged visibleForReport,
 * appends them to astrologers and refreshes the adapter. isLoading acts as a "may request more"
 * gate. The scroll listener clears it before starting a load, and a response sets it again only if
 * pages remain. pageNo advances only once a response's totalPages has been parsed.
 */
package com.raldevo.report;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.adapter.AstrologerReportAdapter;
import com.raldevo.astrologerSearch.ReportAsrologerSearch;
import com.raldevo.controller.AppController;
import com.raldevo.model.Astrologer2;
import com.raldevo.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The astrologers who write reports, with their report price, ten a page as the user scrolls (as the
 * other astrologer lists); a row opens the report types (ReportListActivity), search opens ReportAsrologerSearch.
 */
public class ReportAstrologerList extends AppCompatActivity {

    private final ArrayList<Astrologer2> astrologers = new ArrayList<>();
    private AstrologerReportAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private SharedPreferences prefs;
    /**
     * pageNo is the next page to request, starting at 0; totalPages starts at 1 so the first
     * request is allowed before the server reports the real count.
     */
    private int pageNo = 0, totalPages = 1;
    /**
     * true means another page may be requested now; it is false while a request is in flight and
     * after the last page.
     */
    private boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_opinion_report_astrologerlist);
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbarTV)).setText(R.string.title_reports);
        ImageView search = findViewById(R.id.notification_iv);
        search.setImageResource(R.drawable.search_icon);
        search.setVisibility(View.VISIBLE);
        search.setOnClickListener(v -> startActivity(new Intent(this, ReportAsrologerSearch.class)));
        progressBar = findViewById(R.id.progressBar);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AstrologerReportAdapter(this, astrologers);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The sum reaches the item count when the last item is in view, and dy > 0 limits
                // this to downward scrolls. For example, with 10 items and 6 visible from position
                // 4, 6 + 4 = 10, so the next page loads.
                if (dy > 0 && isLoading && layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                    // Cleared before requesting so that further scroll events don't start
                    // duplicate loads of the same page.
                    isLoading = false;
                    loadAstrologers();
                }
            }
        });
        // The first page loads at once, independent of scrolling.
        loadAstrologers();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    private void loadAstrologers() {
        progressBar.setVisibility(View.VISIBLE);
        // userId falls back to -1 and timezone to an empty string when the prefs hold none;
        // Uri.encode keeps characters such as '/' or '+' in a zone name from breaking the query.
        String url = AppConstants.ASTROLOGER_LIST_URL + "?pageNo=" + pageNo + "&isQuestion=false&isReport=true&pageSize=10&consultantTypeId=1&userId="
                + prefs.getLong("id", -1) + "&timezone=" + Uri.encode(prefs.getString("user_time_zone", "")) + "&businessId=1&appId=1";
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(response);
                totalPages = json.getInt("totalPages");
                // For example, with totalPages 3, after page 0 pageNo becomes 1 and isLoading
                // true; after page 2 pageNo becomes 3 and isLoading false, so no further loads
                // start.
                isLoading = ++pageNo < totalPages;
                JSONArray content = json.getJSONArray("content");
                for (int i = 0; i < content.length(); i++) {
                    JSONObject o = content.getJSONObject(i);
                    // Hidden entries are skipped, so a page can add fewer than ten rows.
                    if (!o.optBoolean("visibleForReport")) continue;
                    Astrologer2 a = new Astrologer2();
                    a.setId(o.getLong("id"));
                    a.setFirstName(o.optString("firstname"));
                    a.setExperience(o.optString("consultantExp", "0 year"));
                    a.setSkill(o.optString("skill", "No skill"));
                    a.setLanguage(o.optString("language", "NO Language"));
                    // optInt gives 0 when a price is missing or not numeric.
                    a.setReportPrice(o.optInt("reportPrice"));
                    a.setReportPriceForeign(o.optInt("reportPriceForeign"));
                    astrologers.add(a);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // If the error came before the increment, pageNo is unchanged and the same page is
                // requested on the next qualifying scroll.
                isLoading = pageNo < totalPages;
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            // A failed request leaves pageNo as is, so the same page is requested again on a later
            // scroll unless no pages remain.
            isLoading = pageNo < totalPages;
        }));
    }
}
