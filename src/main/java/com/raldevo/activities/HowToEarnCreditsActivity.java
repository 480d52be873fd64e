/*
 * Shows a fixed list of four ways to earn credit points in a RecyclerView, under a toolbar titled
 * "How to earn credits". onCreate sends an analytics event and opens the "userdetail" preferences,
 * then calls initViews. initViews wires the toolbar and sets up the list with a vertical
 * LinearLayoutManager, a divider decoration and a CreditAdapter. It finally calls loadCreditItems
 * to fill the list object that was given to the adapter. onResume reports a screen view.
 */
package com.raldevo.activities;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.adapter.CreditAdapter;
import com.raldevo.model.CreditItem;
import com.raldevo.controller.AppController;
import com.raldevo.controller.DividerItemDecoration;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class HowToEarnCreditsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    SharedPreferences prefs;
    CreditAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Initialised with the field, so the same instance exists before initViews hands it to the
     * CreditAdapter constructor and before loadCreditItems appends to it.
     */
    ArrayList<CreditItem> creditItems = new ArrayList<>();
    LinearLayoutManager layoutManager;
    TextView noDataText;
    TextView totalCredit;
    private TextView toolbarTitle;
    private Tracker tracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_earn_credit_activity);
        AppController application = (AppController) getApplication();
        tracker = application.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        noDataText = findViewById(R.id.no_data_text);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);

        toolbarTitle.setText("How to earn credits");
        recyclerView = findViewById(R.id.recycler_view);
        totalCredit = findViewById(R.id.total_credit);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CreditAdapter(this, creditItems);
        Drawable dividerDrawableLine = getResources().getDrawable(R.drawable.recyler_devider);
        recyclerView.setNestedScrollingEnabled(false);
        // With fixed size turned off, the RecyclerView does not assume its size stays the same
        // when the adapter contents change.
        recyclerView.setHasFixedSize(false);
        DividerItemDecoration dividerLineTwo = new DividerItemDecoration(this, dividerDrawableLine, 0);
        recyclerView.addItemDecoration(dividerLineTwo);
        recyclerView.setAdapter(adapter);
        // The items are added after setAdapter and no notify call follows. The fill still happens
        // inside onCreate, before the first layout pass.
        loadCreditItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity directly rather than going through onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Appends four items and never clears the list first, so each call adds four more: the size is
     * 4 after the first call and 8 after a second. The credit values are 10, 25, 50 and 50. The
     * last one is the upper bound of the "Upto +50" rule in its description.
     */
    public void loadCreditItems() {

        CreditItem creditItem = new CreditItem();
        creditItem.setDescription("Retaining the app: +10 Credit Points every Wednesday");
        creditItem.setCredits(10);
        creditItems.add(creditItem);

        CreditItem creditItem2 = new CreditItem();
        creditItem2.setDescription("Asking a Query: +25 Credits Points after asking a query.");
        creditItem2.setCredits(25);
        creditItems.add(creditItem2);

        CreditItem creditItem3 = new CreditItem();
        creditItem3.setDescription("Downloading the app: +50 Credit Points");
        creditItem3.setCredits(50);
        creditItems.add(creditItem3);

        CreditItem creditItem4 = new CreditItem();
        creditItem4.setDescription("Adding a review on Play Store and notifying the Customer Support: Upto +50 Credit Points ");
        creditItem4.setCredits(50);
        creditItems.add(creditItem4);

    }

    @Override
    protected void onResume() {
        // Unlike the Free Services screen, this name is a fixed string with no ga_iden prefix.
        tracker.setScreenName("how to earn credit");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

}
