/*
 * Presents a "Free Services" menu of six tappable rows and turns each tap into an activity launch.
 * onCreate loads the layout, sends a Google Analytics event and reads the stored user id and time
 * zone from the "userdetail" preferences. It then calls initViews, which makes this activity the
 * shared click listener for every row. onClick maps the tapped row's id to a target: the horoscope
 * row opens HoroscopeActivity with a string "from" extra, and each other row opens
 * Aboutus_webviewpage with an integer "from" code. onResume reports a screen view each time the
 * screen comes to the front.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FreeContentActivity extends AppCompatActivity  implements View.OnClickListener{
    private Toolbar toolbar;
    private TextView toolbarTitle;
    SharedPreferences prefs;
    private LinearLayout kundliLayout, matchingLayout, chineseLayout, numerologyLayout, compatibilityLayout,
    horoscopeLayout;
    /**
     * Stays -1 when the preferences hold no "id" entry, because onCreate passes the same -1 as the
     * default to getLong.
     */
    private long userId = -1;
    private String timeZone;
    private Tracker tracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_content_actvity);
        AppController application = (AppController) getApplication();
        tracker = application.getDefaultTracker();

        // The tracker is set up here in onCreate, which always runs before onResume, so onResume
        // can use it without a null check.
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());

        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = prefs.getLong("id", -1);
        timeZone = prefs.getString("user_time_zone", "");
        initViews();


    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        kundliLayout = (LinearLayout) findViewById(R.id.free_kundli_ll);
        matchingLayout = (LinearLayout) findViewById(R.id.matching_ll);
        chineseLayout = (LinearLayout) findViewById(R.id.chinese_ll);
        numerologyLayout = (LinearLayout) findViewById(R.id.numurology_ll);
        compatibilityLayout = (LinearLayout) findViewById(R.id.compatablity_ll);
        horoscopeLayout = (LinearLayout) findViewById(R.id.free_horoscope_ll);
        kundliLayout.setOnClickListener(this);
        matchingLayout.setOnClickListener(this);
        chineseLayout.setOnClickListener(this);
        numerologyLayout.setOnClickListener(this);
        compatibilityLayout.setOnClickListener(this);
        horoscopeLayout.setOnClickListener(this);
        setSupportActionBar(toolbar);
        // The action-bar title is hidden because the heading is shown in the toolbar's own
        // TextView, which is filled in below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);

        toolbarTitle.setText("Free Services");


    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow arrives as android.R.id.home and is passed to onBackPressed, so
        // the arrow and the back key end the activity the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        // The screen name is the ga_iden string resource plus "_Free Services". It is set on every
        // resume, so each return to this screen sends a fresh screen-view hit.
        tracker.setScreenName(getString(R.string.ga_iden) + "_Free Services");

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        // Each Aboutus_webviewpage row passes its own integer code: kundli 3, matching 4, Chinese
        // 5, numerology 6, compatibility 7. The horoscope row passes the String "main" instead, so
        // the receiving activity must read "from" with the matching type.
        switch (v.getId()) {
            case R.id.free_horoscope_ll:
                Intent intent = new Intent(this, HoroscopeActivity.class);
                intent.putExtra("from", "main");
                startActivity(intent);
                break;
            // The braces give each intent1 its own scope, so the repeated declarations don't clash
            // inside the one switch block. The last case declares intent1 without braces, which
            // compiles only because every earlier intent1 sits in a nested block.
            case R.id.numurology_ll: {
                Intent intent1 = new Intent(this, Aboutus_webviewpage.class);
                intent1.putExtra("from", 6);
                startActivity(intent1);
            }
            break;
            case R.id.free_kundli_ll: {
                Intent intent1 = new Intent(this, Aboutus_webviewpage.class);
                intent1.putExtra("from", 3);
                startActivity(intent1);
            }
            break;
            case R.id.matching_ll: {
                Intent intent1 = new Intent(this, Aboutus_webviewpage.class);
                intent1.putExtra("from", 4);
                startActivity(intent1);
            }
            break;
            case R.id.chinese_ll: {
                Intent intent1 = new Intent(this, Aboutus_webviewpage.class);
                intent1.putExtra("from", 5);
                startActivity(intent1);
            }
            break;
            case R.id.compatablity_ll:
                Intent intent1 = new Intent(this, Aboutus_webviewpage.class);
                intent1.putExtra("from", 7);
                startActivity(intent1);
                break;



        }
    }
}
