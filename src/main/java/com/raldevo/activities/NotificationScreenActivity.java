/*
 * Shows a notification screen whose top text comes from the notification extra of the starting
 * intent, above a list that NotificationAdapter draws over the notifications field. onCreate reads
 * the user details from the userdetail preferences, then initViews sets up the toolbar, the text
 * and the list once. onResume reports the screen to analytics each time it comes to the front, and
 * the up arrow simply finishes the activity.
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
import com.raldevo.adapters.NotificationAdapter;
import com.raldevo.models.NotificationItem;
import com.raldevo.controller.AppController;
import com.raldevo.controller.DividerItemDecoration;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class NotificationScreenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Handed to the adapter in initViews, so the list shows whatever this field holds.
     */
    ArrayList<NotificationItem> notifications = new ArrayList<>();
    RecyclerView recyclerView;
    NotificationAdapter notificationAdapter;
    SharedPreferences prefs;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView noDataText, offerText;
    private Long userId;
    private Tracker tracker;
    private String userTimeZone = "";
    String notificationText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notification);
        AppController application = (AppController) getApplication();
        tracker = application.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        // Sends the Action and Share analytics event each time the screen is created.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory( "Action")
                .setAction("Share")
                .build());
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = prefs.getLong("id", -1);
        userTimeZone = prefs.getString("user_time_zone", "");
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        offerText = (TextView) findViewById(R.id.offer_text);
        // If the intent has no notification extra, this value is null.
        notificationText = getIntent().getStringExtra("notification");
        offerText.setText(notificationText);
        toolbarTitle.setText("Notifications");
        Drawable divider = getResources().getDrawable(R.drawable.recyler_devider);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The divider decoration here receives 16, where the wallet list passes 0.
        DividerItemDecoration decoration = new DividerItemDecoration(this, divider, 16);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        notificationAdapter = new NotificationAdapter(this, notifications);
        recyclerView.setAdapter(notificationAdapter);
        noDataText = (TextView) findViewById(R.id.no_data_text);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to the previous one without starting another activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The screen name is the ga_iden string plus a fixed suffix. It is set before the hit is
        // sent, so the view is recorded under this screen.
        tracker.setScreenName(getString(R.string.ga_iden) + "_Notification Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

}
