/*
 * Shows the user's order history as swipeable tabs, and chooses both the set of tabs and the
 * starting tab from stored account data and the launching intent. onCreate reads the stored
 * account creation time into newUser before setupViews runs, because the pager adapter is built
 * with that flag. setupViews then turns the "iden" extra into a starting page index. Both Up and
 * Back start MainActivity and finish this screen. An analytics event is sent once on create, and a
 * screen view is sent on every resume.
 */
package com.raldevo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.adapter.OrderPagerAdapter;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class OrderHistoreyActivity extends AppCompatActivity implements View.OnClickListener {
    String navigationSource;

    private Toolbar toolbar;
    private TextView  titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    private boolean newUser=false;
    SharedPreferences preferences;
    AppController appController;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        // The "userdetail" preferences supply USER_CREATION_TIME, which is read below.
        preferences=getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        try
        {
            appController = (AppController)getApplication();
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }

        // -1 is the default when no creation time is stored, and it fails the check below, so such
        // accounts get the older layout.
        long createTime=preferences.getLong("USER_CREATION_TIME",-1);

        // Accounts created after this cutoff get the newer tab layout
        if(  createTime!=-1&&createTime>1553020099959L)
            newUser=true;
        else  newUser=false;

        // The tracker must be set here because onResume uses it, and onResume always runs after
        // onCreate.
        tracker= AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action" ).setAction("Share").build());
         // Read before setupViews, which uses this value to pick the first visible tab.
         navigationSource=getIntent().getStringExtra("iden");
        setupViews();

    }


    private void setupViews()
    {
        toolbar =findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
         try {
             // The built-in title is hidden so that toolbarTV, set just below, is the only title
             // shown.
             getSupportActionBar().setDisplayShowTitleEnabled(false);
         }catch (NullPointerException e)
         {
             e.printStackTrace();
         }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true );
        titleView =findViewById(R.id.toolbarTV);
        titleView.setText(getString(R.string.nav2));

        viewPager = findViewById(R.id.viewpager_profile);
        if(newUser) {
            // Both branches keep one page on each side of the visible page loaded.
            viewPager.setOffscreenPageLimit(1);

        }
        else {
            viewPager.setOffscreenPageLimit(1);

        }


        // The adapter receives newUser, so the tab order it builds must match the index mapping at
        // the end of this method.
        pagerAdapter=new OrderPagerAdapter(getSupportFragmentManager(), this, newUser);
        viewPager.setAdapter(pagerAdapter);
        tabLayout=findViewById(R.id.tablayout_profile);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab
        // selection and swiping in sync.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Rebuilds the options menu on every page change so that it can follow the
                // selected tab.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
            // Matching ignores case. In the newer layout "poojalist" opens index 3, while in the
            // older layout "question" takes index 3 and "poojalist" opens index 5. Any unmatched
            // value leaves the pager on its default first page.
            if(newUser) {
                if (navigationSource.equalsIgnoreCase("appointment")) {
                    viewPager.setCurrentItem(0);
                } else if (navigationSource.equalsIgnoreCase("chat_end")) {
                    viewPager.setCurrentItem(1);
                } else if (navigationSource.equalsIgnoreCase("report")) {
                    viewPager.setCurrentItem(2);
                } else if (navigationSource.equalsIgnoreCase("poojalist")) {
                    viewPager.setCurrentItem(3);
                }
            }
            else{

                if(navigationSource.equalsIgnoreCase("appointment")){
                    viewPager.setCurrentItem(0);
                }
                else if(navigationSource.equalsIgnoreCase("chat_end")){
                    viewPager.setCurrentItem(1);
                }
                else if(navigationSource.equalsIgnoreCase("report")){
                    viewPager.setCurrentItem(2);
                }
                else if(navigationSource.equalsIgnoreCase("question")){
                    viewPager.setCurrentItem(3);
                }
                else if(navigationSource.equalsIgnoreCase("poojalist")){
                    viewPager.setCurrentItem(5);
                }

            }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){



        }
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up starts MainActivity afresh and closes this screen, instead of returning to whatever
        // launched it.
        if(item.getItemId()== android.R.id.home) {

            startActivity(new Intent(OrderHistoreyActivity.this, MainActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Up: it opens MainActivity and finishes this activity.
        startActivity(new Intent(OrderHistoreyActivity.this, MainActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // The screen name is the ga_iden string followed by "_Order History".
        tracker.setScreenName(getString(R.string.ga_iden) + "_Order History");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
