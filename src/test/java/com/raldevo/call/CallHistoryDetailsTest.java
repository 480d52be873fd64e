/*
 * Tests CallHistroyDetailsActivty for the finished call order 7201 against BackendServer: the
 * deduction, expert name, birthplace, a fractional price per minute and the review flow. open
 * signs in the seed user, stores the Asia/Kolkata zone and waits until the duration is bound.
 * Sending a review switches the screen to its read-only review layout, and a second open shows the
 * saved rating and text. The price test changes order 7201 in the shared State while holding its
 * lock and restores it in finally.
 */
package com.raldevo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.CallHistroyDetailsActivty;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryDetailsTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * The duration containing "12" shows that the order's reply has been bound, so the other views
     * are filled too.
     */
    private CallHistroyDetailsActivty open() {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.login(app);
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putString("user_time_zone", "Asia/Kolkata").commit();
        Intent i = new Intent(app, CallHistroyDetailsActivty.class).putExtra("order_id", 7201L);
        CallHistroyDetailsActivty a = Robolectric.buildActivity(CallHistroyDetailsActivty.class, i).setup().get();
        TextView duration = a.findViewById(R.id.duration);
        TestBackend.waitFor(() -> duration.getText().toString().contains("12"));
        return a;
    }

    /** The finished call's duration, price and intake; a review sent shows read-only. */
    @Test
    public void showsCallAndSendsReview() {
        CallHistroyDetailsActivty a = open();
        // The total keeps its ".0", as shown by the screen.
        assertEquals("Total deduction: Rs 240.0", ((TextView) a.findViewById(R.id.totaldeduction)).getText().toString());
        assertEquals("Expert Name: Asha Verma", ((TextView) a.findViewById(R.id.consultantName)).getText().toString());
        assertEquals("Place of Birth: Pune,Maharashtra,India",
                ((TextView) a.findViewById(R.id.placeOfBirthET)).getText().toString());

        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) a.findViewById(R.id.reviewet)).setText("Helpful call");
        // Both a rating of 4 and a text are set before sending.
        a.findViewById(R.id.submit_review).performClick();
        View readOnly = a.findViewById(R.id.review_edit_rl);
        // The read-only layout appears only after the server has answered the review.
        TestBackend.waitFor(() -> readOnly.getVisibility() == View.VISIBLE);
        assertEquals("Helpful call", ((TextView) a.findViewById(R.id.review_tv)).getText().toString());

        // Opened again, the call shows the saved review.
        CallHistroyDetailsActivty again = open();
        // The rating comes back from the server as sent, 4.
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Helpful call", ((TextView) again.findViewById(R.id.review_tv)).getText().toString());
    }

    /** A fractional per-minute price is shown as sent, not cut to a whole number. */
    @Test
    public void fractionalPriceIsShownInFull() {
        State st = BackendServer.state();
        synchronized (st) {
            // The order's data object is changed where the server holds it, so the next open
            // receives 20.5.
            st.order(7201).data.addProperty("pricePerMinute", 20.5);
        }
        try {
            // The price must keep its ".5" rather than show a whole number.
            assertEquals("Price: Rs 20.5/minute", ((TextView) open().findViewById(R.id.price_per_minute)).getText().toString());
        } finally {
            synchronized (st) {
                // Runs even when the assertion fails, so later tests get the price of 20 again.
                st.order(7201).data.addProperty("pricePerMinute", 20);
            }
        }
    }

    @Test
    public void reviewNeedsRatingOrText() {
        // The empty text is set and no rating is set before submitting.
        CallHistroyDetailsActivty a = open();
        ((EditText) a.findViewById(R.id.reviewet)).setText("");
        a.findViewById(R.id.submit_review).performClick();
        assertEquals("Please rate and provide feedback", ShadowToast.getTextOfLatestToast());
        // The refused review leaves the submit button in place.
        assertTrue(a.findViewById(R.id.submit_review).getVisibility() == View.VISIBLE);
    }
}
