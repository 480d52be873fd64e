/*
 * Shows a help screen with four collapsible sections and a row that opens a tutorial video, and
 * reports analytics for it. onCreate loads the layout and two fonts, finds each section's views,
 * and makes this activity the click listener for all of them, then sets up a toolbar with an up
 * button. onClick finds the tapped view by id and toggles one section per tap with that section's
 * boolean flag, or starts TutorialVideo. An event hit is sent once per creation and a screen-view
 * hit on every resume.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The activity is its own click listener, so every registered view ends up in the single onClick
 * switch, which picks the action by view id.
 */
public class AppFlowActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Four parallel sets of views, one entry per section: the header row, its content panel, its
     * arrow icon and its title text; the rl1/ll1 pair and the q_ views make up the first section,
     * and so on through rl4/ll4 and the call views.
     */
    RelativeLayout questionLayout, reportLayout, chatLayout, callLayout;
    LinearLayout questionContent, reportContent, chatContent, callContent;
    ImageView questionArrow, reportArrow, chatArrow, callArrow;
    TextView questionText, reportText, chatText, callText;
    Typeface regularFont, boldFont;
    RelativeLayout tutorialVideoLayout;
    /**
     * Each flag is true when the next tap on that header will show the content, switch the title
     * to bold and point the arrow down, and false when the next tap will hide it again.
     */
    boolean questionExpanded = true, reportExpanded = true, chatExpanded = true, callExpanded = true;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.app_flow_activity);
        tutorialVideoLayout = (RelativeLayout) findViewById(R.id.tutorial_video);
        tutorialVideoLayout.setOnClickListener(this);
        AppController application = (AppController) getApplication();
         // The tracker comes from a static getter on AppController and is kept in a field so
         // onResume can send screen views through the same instance.
         tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        // Both typefaces are loaded once here and reused by every toggle: regular for a hidden
        // section's title, bold for a shown one; the asset files must exist or createFromAsset
        // throws.
        regularFont = Typeface.createFromAsset(getAssets(), "Raleway-Medium.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Raleway-Bold.ttf");
        questionLayout = (RelativeLayout) this.findViewById(R.id.rl1);
        reportLayout = (RelativeLayout) this.findViewById(R.id.rl2);
        chatLayout = (RelativeLayout) this.findViewById(R.id.rl3);
        callLayout = (RelativeLayout) this.findViewById(R.id.rl4);
        questionContent = (LinearLayout) this.findViewById(R.id.ll1);
        reportContent = (LinearLayout) this.findViewById(R.id.ll2);
        chatContent = (LinearLayout) this.findViewById(R.id.ll3);
        callContent = (LinearLayout) this.findViewById(R.id.ll4);
        questionLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);

        // The content panels get the same listener, but onClick has no case for the ll ids, so a
        // tap on an open panel leaves it as it is.
        questionContent.setOnClickListener(this);
        reportContent.setOnClickListener(this);
        chatContent.setOnClickListener(this);
        callContent.setOnClickListener(this);

        questionArrow = (ImageView) this.findViewById(R.id.q_image);
        reportArrow = (ImageView) this.findViewById(R.id.report_img);
        chatArrow = (ImageView) this.findViewById(R.id.chat_img);
        callArrow = (ImageView) this.findViewById(R.id.call_img);
        questionText = (TextView) this.findViewById(R.id.q_text);
        reportText = (TextView) this.findViewById(R.id.r_text);
        callText = (TextView) this.findViewById(R.id.call_text);
        chatText = (TextView) this.findViewById(R.id.chat_text);

        // getSupportActionBar is called only after setSupportActionBar, so it returns the bar for
        // this toolbar; the built-in title is hidden and the toolbarTV text is shown instead.
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar()
                .setDisplayShowTitleEnabled(false);
        TextView tv_toolbar = (TextView) this.findViewById(R.id.toolbarTV);
        tv_toolbar.setText("How to use");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow reports the android.R.id.home id and is handled like the back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Toggle trace for the first section: with questionExpanded true, a tap shows
            // questionContent, sets the bold font and the down arrow, and sets the flag to false;
            // the next tap hides the panel, restores the regular font and right arrow, and sets it
            // back to true.
            case R.id.rl1:
                if (!questionExpanded) {
                    questionContent.setVisibility(View.GONE);
                    questionArrow.setImageResource(R.drawable.angleright);
                    questionText.setTypeface(regularFont);
                    questionExpanded = true;
                } else {
                    questionContent.setVisibility(View.VISIBLE);
                    questionText.setTypeface(boldFont);
                    questionArrow.setImageResource(R.drawable.angledown);
                    questionExpanded = false;
                }
                break;
            // The other three sections repeat the same toggle with their own views and flag; the
            // order of the font and arrow calls differs but changes nothing visible.
            case R.id.rl2:
                if (!reportExpanded) {
                    reportContent.setVisibility(View.GONE);
                    reportText.setTypeface(regularFont);
                    reportArrow.setImageResource(R.drawable.angleright);
                    reportExpanded = true;
                } else {
                    reportContent.setVisibility(View.VISIBLE);
                    reportText.setTypeface(boldFont);
                    reportArrow.setImageResource(R.drawable.angledown);
                    reportExpanded = false;
                }
                break;
            case R.id.rl3:
                if (!chatExpanded) {
                    chatContent.setVisibility(View.GONE);
                    chatText.setTypeface(regularFont);
                    chatArrow.setImageResource(R.drawable.angleright);
                    chatExpanded = true;
                } else {
                    chatContent.setVisibility(View.VISIBLE);
                    chatText.setTypeface(boldFont);
                    chatArrow.setImageResource(R.drawable.angledown);
                    chatExpanded = false;
                }
                break;
            case R.id.rl4:
                if (!callExpanded) {
                    callContent.setVisibility(View.GONE);
                    callText.setTypeface(regularFont);
                    callArrow.setImageResource(R.drawable.angleright);
                    callExpanded = true;
                } else {
                    callContent.setVisibility(View.VISIBLE);
                    callText.setTypeface(boldFont);
                    callArrow.setImageResource(R.drawable.angledown);
                    callExpanded = false;
                }
                break;
            // The video row only starts TutorialVideo; this screen keeps its section state
            // underneath.
            case R.id.tutorial_video:
                Intent i = new Intent(this, TutorialVideo.class);
                startActivity(i);
                break;
        }
    }
    @Override
    protected void onResume() {
        // The screen name is set before the hit is built, so the screen view carries the ga_iden
        // string plus the suffix.
        tracker.setScreenName(getString(R.string.ga_iden)+"_how to use");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
