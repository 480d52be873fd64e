/*
 * Displays a fixed page of two sample questions and their written answers under a toolbar with an
 * up arrow. onCreate sends an analytics event hit and calls initViews, which sets up the toolbar,
 * binds the four text views and fills each one with a string literal. Nothing is loaded from
 * preferences or the network. The up arrow finishes the activity, and onResume sends a screen-view
 * hit each time the page returns to the foreground.
 */
package com.raldevo.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Reads nothing from the intent; all displayed text is built into this class.
 */
public class AnswerSampleActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Question and answer views come in pairs, 1 and 2, each bound to the layout id of the same
     * name and filled once.
     */
    private TextView toolbarTitle,question1View, answer1View,question2View, answer2View;

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_answer_layout);
        AppController application = (AppController) getApplication();
        // Advertising id collection is turned on before this screen's event hit is sent.
        tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        // initViews must run after setContentView, since each findViewById call searches that
        // layout.
        initViews();

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so onOptionsItemSelected receives the up arrow as
        // android.R.id.home; the built-in title is hidden in favour of toolbarTV.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Sample Answers");

        question1View = (TextView)findViewById(R.id.question1);
        question2View = (TextView)findViewById(R.id.question2);
        answer1View = (TextView)findViewById(R.id.answer1);
        answer2View = (TextView)findViewById(R.id.answer2);

        // The embedded newline breaks the question at a fixed point instead of leaving it to
        // wrapping.
        question1View.setText("I’m a student. Kindly guide me on the career path I should take. I’m interested in appearing for\n" +
                "the civil services exam. What are my chances to succeed in a government job?");

        // The first answer is one concatenated literal, with "\n" pairs making the blank lines
        // between paragraphs. It is a plain literal rather than a string resource, so it is shown
        // the same whatever the device locale.
        answer1View.setText("Dear Anna,\n\nOur astrologers have analyzed your natal chart. According to your planetary positions, you are a Capricorn ascendant and your moon sign is Aquarius.\n" +
                "\n" +
                "As per the principles of Nadi Astrology, in your chart, Venus- the Lord of your 10th house of career is posited in its own house. Moreover, Saturn- the significator of career is in a Mooltrikona house. These are extremely favorable placements in your chart, and you are very likely to do very well in your career.\n" +
                "\n" +
                "In order for a native to secure a government job, there should be a connection between the Lord of the house of career, Jupiter- the significator of luck and Saturn- the significator of career in the native’s chart. In your chart, Jupiter is aspecting the 10th Lord- Venus along with Ketu. To add to that, since Saturn is retrograde in your chart, it is quite likely to give its results in Capricorn sign too. Thus, in Capricorn sign, it will be aspected by Jupiter. Thus, there is almost certainly a yog of government job.\n" +
                "\n" +
                "Moreover, you shouldn’t have any problems in preparation since an exalted Mercury makes you quite an intelligent person.\n" +
                "\n" +
                "However, among the negative aspects, debilitated Rahu is aspecting Sun- the significator of government in the 12th house. Hence, cracking the highest level of government exams like IAS might require a lot of efforts and then also the results might not be as per expectations. It would be beneficial if you sit for other levels of government job exams as well, since you may have much higher chances there.\n" +
                "\n" +
                "Thus, government jobs like those of food inspector, or Bank PO are highly recommended for you. 2020-2021 would be a highly favorable time for you to get a government job. When Jupiter would transit over Capricorn where your natal Saturn would also show effects. Current time period is also favourable but the yog is not so strong, so you might have to struggle hard.\n" +
                "\n" +
                "If you are open to private jobs, you can do well in finance or technology sectors because of the placements of Rahu, Mars and Mercury in your chart. As far as favorable timing is concerned, it would be from December of this year until mid 2018 when the chances of getting a job would be quite high.\n" +
                "\n" +
                "As a remedy, you can offer water to Sun every Sunday morning with a red flower in it. \n" +
                "\n" +
                "Professionally, you have a very strong chart and there is nothing you need to worry about. You are likely to do very well in whichever field you go. There are good chances of you to earn good name and fame as well.\n" +
                "\n" +
                "We wish you all the best!\n" +
                "\n" +
                "Best Regards,\n" +
                "StarGuide Team\n");

        // The asker's name is part of this question literal rather than a separate view.
        question2View.setText("Mia: When and how will I find my soulmate?");

        // Follows the same pattern as the first answer: a greeting, paragraphs separated by blank
        // lines, then a sign-off, all set in one setText call.
        answer2View.setText("Dear Mia,\n\nOur astrologers have analysed your natal chart. According to your planetary positions, you are an Aries Ascendant (the sign rising at the time of your birth was Aries as per Vedic Astrology) and your Moon Sign is Taurus (the zodiac sign where Moon is posited.)\n" +
                "\n" +
                "As per the principles of Vedic Astrology, your soulmate does exist according to your chart and you will also get to meet him. This is because Mercury is degrees wise connected to Moon's South Node which represents a past life connection. This also represents a connection on the level of soul, which is the deepest and most meaningful connection.\n" +
                "\n" +
                "In fact, you are quite lucky to have a soulmate in this world. This is because, as per the principles of Vedic Astrology, not everyone is born destined to meet his/ her soulmate. \n" +
                "\n" +
                "In addition to this favorable placement in your chart, Mercury is also connected to Venus, which is the Lord of your 7th house of marriage. On top of that, Venus is placed in its own sign- Taurus. This gives high probability of marrying your soulmate and leading a very happy and meaningful life ahead. \n" +
                "\n" +
                "As far as the timing of meeting your soulmate is concerned, very high chances of that happening are from mid-2018 until id-2019.\n" +
                "\n" +
                "As far as your soulmate is concerned, he will be good looking, artistic and at the same time sensitive. He will also be quite knowledgeable and would have a balanced mind. He is also going to be elder than you.\n" +
                "\n" +
                "Your paths may cross during a social event. There are also chances he may meet you through your social circle or during some function or during celebrations.\n" +
                "\n" +
                "As far as his zodiac sign is concerned, his Moon zodiac sign (the zodiac sign in which his natal Moon is place) would be of watery zodiac sign, i.e. Pisces, Scorpio or Cancer.\n" +
                "\n" +
                "As mentioned earlier, there are high chances you would get married to your soulmate. As far as the timing if marriage is concerned, it is likely to take place around mid of 2020. However, it is quite likely that the consent of some senior person would be required at that time.\n" +
                "\n" +
                "In Vedic Astrology, there is a system  of remedies which help the native achieve what he or she desires, as early as possible.\n" +
                "\n" +
                "We wish you a very happy life ahead filled with love.\n" +
                "\n" +
                "\n" +
                "Best Regards,\n" +
                "StarGuide Team\n");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this screen; the superclass result is still returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The screen name is ga_iden plus a fixed suffix and is set before the hit so the hit
        // carries it; both run before super.onResume on every resume.
        tracker.setScreenName(getString(R.string.ga_iden) + "_answer sample" );
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

}
