/*
 * Covers the free content screens: the how-to-use page with collapsible sections and a tutorial
 * video, the free services menu, and the daily horoscope. Each test builds an activity and clicks
 * a view, then either checks a visibility or builds the activity from the started intent and
 * compares its title or the URL its web view last loaded. The horoscope tests rely on the chosen
 * sign surviving in the "userdetail" preferences between two builds inside one test. They also
 * rely on the "from" extra deciding where back leads.
 */
package com.raldevo.content;

import static com.raldevo.content.InfoScreensTest.loaded;
import static com.raldevo.content.InfoScreensTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.Aboutus_webviewpage;
import com.raldevo.activities.AppFlowActivity;
import com.raldevo.activities.FreeContentActivity;
import com.raldevo.activities.HoroscopeActivity;
import com.raldevo.activities.MainActivity;
import com.raldevo.activities.TutorialVideo;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FreeContentTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** A section opens and closes on its header; the video row opens TutorialVideo, which plays the stand-in's tutorial video. */
    @Test
    public void howToUseSectionsAndVideo() {
        AppFlowActivity a = Robolectric.buildActivity(AppFlowActivity.class).setup().get();
        assertEquals("How to use", title(a));
        // The header toggles its section: the first click shows ll3 and the second hides it again.
        a.findViewById(R.id.rl3).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll3).getVisibility());
        a.findViewById(R.id.rl3).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll3).getVisibility());
        a.findViewById(R.id.tutorial_video).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(TutorialVideo.class.getName(), video.getComponent().getClassName());
        // The video activity is built from the very intent the row started, so it sees the same
        // extras.
        VideoView player = Robolectric.buildActivity(TutorialVideo.class, video).setup().get().findViewById(R.id.video_view);
        assertEquals(AppConstants.TUTORIAL_VIDEO_URL, shadowOf(player).getVideoURIString());
        // ShadowVideoView reports START once start has been called on the player.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    /** Free services → the numerology page (from 6) and the daily horoscope (from "main"). */
    @Test
    public void freeServicesOpenTheirPages() {
        FreeContentActivity a = Robolectric.buildActivity(FreeContentActivity.class).setup().get();
        a.findViewById(R.id.numurology_ll).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        // The numerology row sends an int "from" of 6, unlike the String "main" that the horoscope
        // row sends, and the page activity picks its title and address from it.
        assertEquals(6, page.getIntExtra("from", -1));
        Aboutus_webviewpage p = Robolectric.buildActivity(Aboutus_webviewpage.class, page).setup().get();
        assertEquals("Numerology", title(p));
        assertEquals("https://starguide.example/numerology/?type=webview", loaded(p));

        a.findViewById(R.id.free_horoscope_ll).performClick();
        Intent horoscope = shadowOf(a).getNextStartedActivity();
        assertEquals(HoroscopeActivity.class.getName(), horoscope.getComponent().getClassName());
        assertEquals("main", horoscope.getStringExtra("from"));
    }

    /** Aries first; a sign tab loads its page and is remembered for the next visit. */
    @Test
    public void horoscopeRemembersTheLastSign() {
        HoroscopeActivity a = Robolectric.buildActivity(HoroscopeActivity.class, new Intent().putExtra("from", "main")).setup().get();
        // With no sign stored, the first page is aries in lower case; a tapped tab loads the
        // upper-case sign name.
        assertEquals("https://stars.example/freehoroscope/aries?type=webview", loaded(a));
        a.findViewById(R.id.main_leo_rl).performClick();
        assertEquals("https://stars.example/freehoroscope/LEO?type=webview", loaded(a));
        // The tap also stores the sign under "sign" in the "userdetail" preferences.
        assertEquals("LEO", a.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getString("sign", ""));
        // This build has no extras at all, yet it opens LEO, so the stored sign, not the intent,
        // picks the starting page.
        HoroscopeActivity again = Robolectric.buildActivity(HoroscopeActivity.class).setup().get();
        assertEquals("https://stars.example/freehoroscope/LEO?type=webview", loaded(again));
    }

    /** Opened from the push message, back goes home. */
    @Test
    public void backFromNotificationGoesHome() {
        HoroscopeActivity a = Robolectric.buildActivity(HoroscopeActivity.class, new Intent().putExtra("from", "notif")).setup().get();
        // With "from" set to "notif", back starts MainActivity instead of only closing the screen.
        a.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
