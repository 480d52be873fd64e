/*
 * Opens AstrologerRatingActvity for astrologer 501 with a rating summary in the intent, without
 * signing in. It checks the summary text and the review order from BackendServer, first by default
 * and then with the Most recent filter. It also checks that the astrologer's picture is written to
 * the app's imageDir.
 */
package com.raldevo.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AstrologerRatingActvity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AstrologerRatingTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Lays out the list in a 4000-pixel-high box so that row 0 exists, then returns that row's
     * reviewer name.
     */
    private static String firstReviewer(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return ((TextView) list.getChildAt(0).findViewById(R.id.review_user)).getText().toString();
    }

    /** Summary, reviews most helpful first, the filter, the picture cached in imageDir. */
    @Test
    public void summaryReviewsFilterAndCachedPicture() {
        Context app = RuntimeEnvironment.getApplication();
        // Of the summary JSON, the rating of 4.666 must show as "4.67" and the five-star total of
        // 160 as "160".
        Intent i = new Intent(app, AstrologerRatingActvity.class).putExtra("astrolgoer_id", 501L)
                .putExtra("astrologerpic", "asha.png").putExtra("astrologerName", "Asha Verma").putExtra("serviceId", 1)
                .putExtra("ratingdata", "{\"rating\":4.666,\"order\":320,\"ratings\":{\"5star\":{\"percent\":0.5,\"total\":160}}}");
        AstrologerRatingActvity a = Robolectric.buildActivity(AstrologerRatingActvity.class, i).setup().get();
        assertEquals("4.67", ((TextView) a.findViewById(R.id.total_rating)).getText().toString());
        assertEquals("160", ((TextView) a.findViewById(R.id.five_start_count)).getText().toString());
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // At least two reviews are needed for the order of the list to mean anything.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        // Kiran is first in the default order.
        assertEquals("Kiran", firstReviewer(list));

        a.findViewById(R.id.filterClick).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.mostRecent).performClick();
        // The new order applies only once the filter dialog is confirmed.
        d.findViewById(R.id.confrim_btn).performClick();
        assertEquals("Most recent", ((TextView) a.findViewById(R.id.filterTV)).getText().toString());
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        // After the reload in Most recent order, the anonymous review comes first.
        assertEquals("Anonymous", firstReviewer(list));

        // The cached file takes the name given in the astrologerpic extra.
        File cached = new File(app.getDir("imageDir", Context.MODE_PRIVATE), "asha.png");
        // Picasso hands results over in batches after 200 ms of the (paused) clock.
        TestBackend.waitFor(() -> {
            // waitFor idles only the tasks that are due now, so each pass also moves the paused
            // clock 100 ms. After two passes, the 200 ms delay has gone by.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cached.length() > 0;
        });
    }
}
