/*
 * A static information screen under a toolbar with an up arrow. It sends an analytics event when
 * created and a screen view on each resume, and handles no clicks.
 */
package com.raldevo.activities;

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

public class WhyRaldeVoActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    SharedPreferences preferences;
    private TextView toolbarTitle;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.why_astro_talk);
        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        preferences = getSharedPreferences("userdetail", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Why Use RaldeVo?");
    }


    @Override
    public void onClick(View view) {
        // The switch handles no view ids, so clicks do nothing here.
        switch (view.getId()) {
            default:
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {

        tracker.setScreenName("why astrtalk");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
    }
}
