/*
 * Exercises the full-screen stories viewer. The tests cover paging through one astrologer's
 * stories and on to the next, automatic advance on a timer, closing, and the call and chat actions
 * that open intake forms, a waitlist page or the free chat list. Each test builds a
 * ConsultantStoriesList in memory from item() and passes it as an extra, so the stories themselves
 * need no server; only the call and chat actions reach the stub backend. page() lays out the
 * ViewPager2 until its current page has a view holder and returns that page's view. The tests
 * fetch it again after the pager moves.
 */
package com.raldevo.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.UserWaitlistActivity;
import com.raldevo.chatModule.FreeChatAstrologerlistActivity;
import com.raldevo.featureStories.ConsultantStoriesList;
import com.raldevo.featureStories.ConsultantStoryListItem;
import com.raldevo.featureStories.InfiniteStoriesActivity;
import com.raldevo.featureStories.Story;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfiniteStoriesTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Each story gets id*10+i as its second argument, so id 501 with 2 stories gives 5010 and
     * 5011, and all of them share one picture. The item's 8000 matches the 8-second idles in the
     * timer test.
     */
    static ConsultantStoryListItem item(long id, String name, int stories) {
        List<Story> list = new java.util.ArrayList<>();
        for (int i = 0; i < stories; i++) list.add(new Story(id, id * 10 + i, name, AppConstants.PIC_BASE_URL + "asha.png", false));
        return new ConsultantStoryListItem(list, 8000, name, id, "");
    }

    static InfiniteStoriesActivity open() {
        // Two astrologers, the first with two stories and the second with one, which the step
        // counts below rely on.
        ConsultantStoriesList stories = new ConsultantStoriesList(List.of(item(501, "Asha Verma", 2), item(502, "Ravi Shastri", 1)), 0);
        return Robolectric.buildActivity(InfiniteStoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InfiniteStoriesActivity.class).putExtra("consultantStoriesList", stories)).setup().get();
    }

    /**
     * ViewPager2 holds its pages in an inner RecyclerView at child 0. The wait repeats measure and
     * layout at 480x800 until the current position has a bound holder, since binding can lag
     * behind a page change.
     */
    static View page(InfiniteStoriesActivity a) {
        ViewPager2 vp = a.findViewById(R.id.viewPager);
        RecyclerView rv = (RecyclerView) vp.getChildAt(0);
        TestBackend.waitFor(() -> {
            vp.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            vp.layout(0, 0, 480, 800);
            return rv.findViewHolderForAdapterPosition(vp.getCurrentItem()) != null;
        });
        return rv.findViewHolderForAdapterPosition(vp.getCurrentItem()).itemView;
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Tapping through steps each astrologer's stories, then the next astrologer; after the last the screen closes. */
    @Test
    public void tapsThroughStoriesAndClosesAfterTheLast() {
        InfiniteStoriesActivity a = open();
        View p = page(a);
        assertEquals("Asha Verma", text(p, R.id.story_consultant_name));
        assertEquals("1/2", text(p, R.id.story_progress));
        // Next within one astrologer only changes the progress text, so the same page view still
        // shows the new count.
        p.findViewById(R.id.story_next).performClick();
        assertEquals("2/2", text(p, R.id.story_progress));
        p.findViewById(R.id.story_next).performClick();
        ViewPager2 vp = a.findViewById(R.id.viewPager);
        // Next on the last story moves the pager to the next astrologer, so the page view is
        // fetched again afterwards.
        TestBackend.waitFor(() -> vp.getCurrentItem() == 1);
        p = page(a);
        assertEquals("Ravi Shastri", text(p, R.id.story_consultant_name));
        // The second astrologer has one story, so next there ends the list and finishes the
        // activity.
        p.findViewById(R.id.story_next).performClick();
        assertTrue(a.isFinishing());

        InfiniteStoriesActivity b = open();
        page(b).findViewById(R.id.story_close).performClick();
        assertTrue(b.isFinishing());
    }

    /** A story shows its picture and, after the item's duration, moves on by itself, then to the next astrologer. */
    @Test
    public void storiesShowTheirPictureAndMoveOnByThemselves() {
        InfiniteStoriesActivity a = open();
        View p = page(a);
        // The picture loads asynchronously, so the test waits for it before advancing the main
        // looper by 8 seconds per story.
        TestBackend.waitFor(() -> ((ImageView) p.findViewById(R.id.story_image)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("2/2", text(p, R.id.story_progress));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // After the second 8 seconds the first astrologer's last story has run, so the pager shows
        // the second astrologer.
        assertEquals("Ravi Shastri", text(page(a), R.id.story_consultant_name));
    }

    /** Call and chat tapped before either answer: each opens its own order form. */
    @Test
    public void callAndChatTappedTogetherOpenTheirOwnForms() {
        InfiniteStoriesActivity a = open();
        View p = page(a);
        // Both taps come before either request answers. The loop below collects started intents
        // until it has two, in whatever order they arrive, which is why the result is compared as
        // a set.
        p.findViewById(R.id.story_call).performClick();
        p.findViewById(R.id.story_chat).performClick();
        List<String> forms = new java.util.ArrayList<>();
        TestBackend.waitFor(() -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) forms.add(next.getComponent().getClassName());
            return forms.size() == 2;
        });
        assertEquals(java.util.Set.of("com.raldevo.activities.CallIntakeFormActivity", "com.raldevo.chatModule.ChatIntakeFormActivity"), new java.util.HashSet<>(forms));
    }

    /** Closing the screen while a chat's details are still asked for starts no order. */
    @Test
    public void closingWhileAskingStartsNoOrder() throws Exception {
        ConsultantStoriesList stories = new ConsultantStoriesList(List.of(item(501, "Asha Verma", 2)), 0);
        ActivityController<InfiniteStoriesActivity> c = Robolectric.buildActivity(InfiniteStoriesActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), InfiniteStoriesActivity.class).putExtra("consultantStoriesList", stories)).setup();
        page(c.get()).findViewById(R.id.story_chat).performClick();
        // The activity is destroyed while the chat request is still pending. The loop then runs
        // the main looper for two seconds of real time, so a late reply is handled before the
        // check.
        c.pause().stop().destroy();
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /** Chat with an online astrologer starts the order; a busy one goes to its waitlist page (which joins it) or the chat list. */
    @Test
    public void callAndChatFromAStory() {
        Context c = RuntimeEnvironment.getApplication();
        // Logs in a separate account, which the waitlist joins below are made for.
        TestBackend.login(c, "story.viewer@example.com");
        InfiniteStoriesActivity a = open();
        page(a).findViewById(R.id.story_chat).performClick();
        // Chat with the first, online astrologer goes to the intake form, tagged with the stories
        // source.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals("com.raldevo.chatModule.ChatIntakeFormActivity", order.getComponent().getClassName());
        assertEquals("stories", order.getStringExtra("source"));

        // Two taps on next move past the first astrologer's two stories to the second, busy one.
        page(a).findViewById(R.id.story_next).performClick();
        page(a).findViewById(R.id.story_next).performClick();
        ViewPager2 vp = a.findViewById(R.id.viewPager);
        TestBackend.waitFor(() -> vp.getCurrentItem() == 1);
        page(a).findViewById(R.id.story_call).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wait = shadowOf(a).getNextStartedActivity();
        assertEquals(UserWaitlistActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals("Call", wait.getStringExtra("orderType"));
        assertEquals(502L, wait.getLongExtra("consultantId", 0));
        assertEquals(1, wait.getIntExtra("designNumber", 0));
        // The waitlist page joins the astrologer's call waitlist and shows the token and its wait; a second join is refused.
        UserWaitlistActivity w = Robolectric.buildActivity(UserWaitlistActivity.class, wait).setup().get();
        TestBackend.waitFor(() -> ((TextView) w.findViewById(R.id.waitlist_message)).getText().toString().startsWith("Your token: #"));
        assertTrue(((TextView) w.findViewById(R.id.waitlist_wait)).getText().toString().matches("Wait time ~ \\d+ min"));
        UserWaitlistActivity refused = Robolectric.buildActivity(UserWaitlistActivity.class, wait).setup().get();
        TestBackend.waitFor(() -> ((TextView) refused.findViewById(R.id.waitlist_message)).getText().toString().equals("You are already in this waitlist"));

        // Below the limit a call opens the waitlist page while a token runs; at the limit chat goes to the chat list.
        page(a).findViewById(R.id.story_call).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(UserWaitlistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Joining two more waitlists brings this user to the limit the comment above names.
        TestBackend.joinWaitlist(501L);
        TestBackend.joinWaitlist(503L);
        page(a).findViewById(R.id.story_chat).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(FreeChatAstrologerlistActivity.class.getName(), list.getComponent().getClassName());
        // The chat list receives the busy astrologer's id, and the stories screen finishes.
        assertEquals(502L, list.getLongExtra("id", 0));
        assertTrue(a.isFinishing());
    }
}
