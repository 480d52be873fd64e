/*
 * Robolectric tests that walk the random-connect screen through its four choice lists (mood,
 * category, style, price) and then the resulting match. Before every test, open() logs in, opens
 * the screen fresh and waits until the astrologer list has an adapter with items. pick() and row()
 * click rows in a chosen list after forcing a layout, so the view holders exist. After the last
 * pick the main looper is advanced six seconds so the delayed move to the match page runs. "Go to
 * List" is then checked through the next started activity.
 */
package com.raldevo.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.models.Astrologer;
import com.raldevo.randomConnect.RandomConnectActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RandomConnectTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * The screen under test, rebuilt before each test by open().
     */
    RandomConnectActivity a;

    @Before
    public void open() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        a = Robolectric.buildActivity(RandomConnectActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rvAstrologers);
        // Waits until the astrologer list has an adapter holding at least one row, so later steps
        // that read or click it find items.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    /**
     * Always clicks row 0 of the given list, so each step takes its first option.
     */
    void pick(int list) {
        row(list, 0).performClick();
    }

    /** The list's row at this position, laid out as on screen. */
    View row(int list, int position) {
        View root = a.findViewById(android.R.id.content);
        // Measuring 480 px wide and at most 4000 px tall, then laying out, makes the RecyclerView
        // create and bind its rows. Without it, findViewHolderForAdapterPosition can return null
        // and reading itemView would throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, 4000);
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Mood, problem, style and price, then the match at their chat prices: "Go to List" opens the chat with the first matched astrologer. */
    @Test
    public void choicesLeadToAMatchedAstrologersChat() {
        assertEquals("How are you feeling today?", ((TextView) a.findViewById(R.id.tvHeading1)).getText().toString());
        pick(R.id.rvMoods);
        pick(R.id.rvCategories);
        pick(R.id.rvStyles);
        pick(R.id.rvPrices);
        // Advances the main looper clock by six seconds so work posted with a delay after the
        // price pick runs before the match page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("Congratulations!", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnGoToList).getVisibility());
        RecyclerView matched = a.findViewById(R.id.rvAstrologers);
        // The first matched row shows its languages followed by its chat price.
        assertEquals("Hindi, English | Rs 20", ((TextView) matched.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.astrologer_details)).getText().toString());
        a.findViewById(R.id.btnGoToList).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        // The class is compared by its name string, so the test needs no import of the chat intake
        // activity.
        assertEquals("com.raldevo.chatModule.ChatIntakeFormActivity", chat.getComponent().getClassName());
        assertEquals(501, ((Astrologer) chat.getSerializableExtra("astrologer_details")).getId());
        assertEquals(20, ((Astrologer) chat.getSerializableExtra("astrologer_details")).getOrderPrice()); // the chat price
        // The click must start exactly one activity, so nothing is left queued after the chat
        // intent.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /** The picked price range reloads the match: "Go to List" opens the chat with an astrologer priced within that range. */
    @Test
    public void pickedPriceRangeChoosesTheAstrologer() {
        pick(R.id.rvMoods);
        pick(R.id.rvCategories);
        // Positions are fixed by the option order in each list, so reordering the styles or prices
        // changes what these clicks select.
        row(R.id.rvStyles, 2).performClick(); // All
        row(R.id.rvPrices, 1).performClick(); // Rs 21 to 30
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The match reloads for the new price range. Polling until the first row no longer ends in
        // "Rs 20" keeps the click below from using the earlier match.
        TestBackend.waitFor(() -> !((TextView) row(R.id.rvAstrologers, 0).findViewById(R.id.astrologer_details)).getText().toString().endsWith("Rs 20"));
        a.findViewById(R.id.btnGoToList).performClick();
        Astrologer matched = (Astrologer) shadowOf(a).getNextStartedActivity().getSerializableExtra("astrologer_details");
        // Both ends of the 21 to 30 range are inclusive.
        assertTrue(matched.getOrderPrice() >= 21 && matched.getOrderPrice() <= 30);
    }

    /** Back steps back one choice; on the first page it closes the screen. */
    @Test
    public void backStepsBackThenCloses() {
        pick(R.id.rvMoods);
        a.findViewById(R.id.btnBack).performClick();
        // After one pick, back returns to the previous choice instead of finishing the screen.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
    }
}
