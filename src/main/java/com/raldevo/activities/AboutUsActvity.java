/*
 * Shows an about screen with three tappable text entries. Each entry opens Aboutus_webviewpage
 * with a different integer "from" extra (0, 1 or 2), which that page uses to pick its title and
 * URL. onCreate sends an analytics event hit and reads the stored user id and time zone from the
 * "userdetail" preferences. It then calls initViews, which binds the views, makes this activity
 * their click listener and sets up the toolbar with an up arrow. onResume records a screen view
 * each time the screen comes back to the foreground.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Implements View.OnClickListener itself, so one onClick can route taps from all three entries by
 * view id.
 */
public class AboutUsActvity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds -1 until onCreate reads the stored "id", and stays -1 when no id was saved.
     */
    private long userId = -1;
    private TextView ourPurposeView;
    private TextView ourStoryView, founderView;
    SharedPreferences preferences;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private String timeZone;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);
        AppController application = (AppController) getApplication();
        // Advertising id collection is switched on before the first hit from this screen is sent.
        tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());

        // Private "userdetail" preferences hold the user's stored data; missing keys fall back to
        // -1 for the id and an empty string for the time zone.
        preferences = getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = preferences.getLong("id", -1);
        timeZone = preferences.getString("user_time_zone", "");

        initViews();

    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        founderView = (TextView) findViewById(R.id.founder);
        ourStoryView = (TextView) findViewById(R.id.ourstory);
        ourPurposeView = (TextView) findViewById(R.id.ourpurpose);
        // Each entry needs the listener set here, or onClick never receives its id.
        founderView.setOnClickListener(this);
        ourStoryView.setOnClickListener(this);
        ourPurposeView.setOnClickListener(this);


        // setSupportActionBar must run before getSupportActionBar, which has no bar to return
        // until then; the built-in title is hidden because toolbarTV shows its own text.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("About StarGuide");
    }

    @Override
    public void onBackPressed() {
        // The up arrow is routed here too, so both ways out close the screen through the same
        // method.
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns the superclass result even for the home item, so the event is not reported as
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The screen name is the ga_iden string plus a fixed suffix; it is set before the
        // screen-view hit so that hit carries it.
        tracker.setScreenName(getString(R.string.ga_iden) + "_About us");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Only the "from" value differs between branches: 0 for founder, 1 for story and 2 for
        // purpose, matching the first three cases the web page checks.
        switch (v.getId()) {
            case R.id.founder:
                Intent intent = new Intent(this, Aboutus_webviewpage.class);
                intent.putExtra("from", 0);
                startActivity(intent);

                break;
            case R.id.ourstory:
                Intent intent1 = new Intent(this, Aboutus_webviewpage.class);
                intent1.putExtra("from", 1);
                startActivity(intent1);
                break;
            case R.id.ourpurpose:
                Intent intent2 = new Intent(this, Aboutus_webviewpage.class);
                intent2.putExtra("from", 2);
                startActivity(intent2);
                break;

        }
    }


}
