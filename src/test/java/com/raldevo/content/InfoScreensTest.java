/*
 * Checks the about-us screen, the shared web page activity it opens, the reviews list and the
 * static why page. The package-private helpers read the toolbar title, read the last URL loaded
 * into the web view, and build the page activity from an intent. The other test classes in this
 * package import title and loaded, so both helpers rely on every screen they are used on having
 * the ids toolbarTV and webView.
 */
package com.raldevo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AboutUsActvity;
import com.raldevo.activities.Aboutus_webviewpage;
import com.raldevo.activities.ReviewActvity;
import com.raldevo.activities.WhyRaldeVoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * The cast assumes toolbarTV is a TextView on the given screen.
     */
    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbarTV)).getText().toString();
    }

    static String loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Builds and sets up a new page activity for each call, so every check sees a fresh screen.
     */
    static Aboutus_webviewpage page(Intent i) {
        return Robolectric.buildActivity(Aboutus_webviewpage.class, i).setup().get();
    }

    /** About us → founder / story / purpose pages (from 0–2). */
    @Test
    public void aboutUsOpensItsThreePages() {
        AboutUsActvity a = Robolectric.buildActivity(AboutUsActvity.class).setup().get();
        assertEquals("About StarGuide", title(a));
        // The two arrays are parallel and indexed by the loop's from value: the n-th button must
        // start a page whose "from" is n and whose title is titles[n].
        int[] ids = {R.id.founder, R.id.ourstory, R.id.ourpurpose};
        String[] titles = {"OUR FOUNDER", "OUR STORY", "OUR PURPOSE"};
        for (int from = 0; from < 3; from++) {
            a.findViewById(ids[from]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(from, next.getIntExtra("from", -1));
            // The page is built from the exact intent the button started, so the title check
            // covers what the button sent.
            Aboutus_webviewpage p = page(next);
            assertEquals(titles[from], title(p));
        }
        // Only the founder's address is pinned to a value; the other two are compared with each
        // other below.
        assertEquals("https://www.linkedin.com/in/sample-founder/",
                loaded(page(new Intent().putExtra("from", 0))));
        // The purpose page has its own address, not the story's.
        assertNotEquals(loaded(page(new Intent().putExtra("from", 1))), loaded(page(new Intent().putExtra("from", 2))));
    }

    /** The page without a "from" extra is the founder's. */
    @Test
    public void pageWithoutFromIsTheFounder() {
        // An intent with no extras gives the same title as "from" 0.
        Aboutus_webviewpage p = Robolectric.buildActivity(Aboutus_webviewpage.class).setup().get();
        assertEquals("OUR FOUNDER", title(p));
    }

    /** Ten reviews listed. */
    @Test
    public void reviewsAreListed() {
        ReviewActvity a = Robolectric.buildActivity(ReviewActvity.class).setup().get();
        assertEquals("Reviews", title(a));
        // The list is filled as soon as setup ends, without waiting on the backend.
        assertEquals(10, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** The static page. */
    @Test
    public void whyPageShows() {
        WhyRaldeVoActivity a = Robolectric.buildActivity(WhyRaldeVoActivity.class).setup().get();
        assertEquals("Why Use RaldeVo?", title(a));
    }
}
