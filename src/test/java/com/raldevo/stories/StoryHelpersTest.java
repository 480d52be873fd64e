/*
 * Robolectric tests for the stories screen opened with a consultantId extra of 501, covering the
 * profile action, the profile-slug callback, following and touch-driven playback. stories() builds
 * the screen and waits until its progress label reads "1/2", the sign that both stories have
 * loaded. text() and touch() read labels and send synthetic touch events. The follow test checks
 * the backend's follows map, keyed "userId:consultantId", and opens a second screen to show that
 * the state persists on the backend.
 */
package com.raldevo.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AstrologerProfileWebViewActivity;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.featureStories.AstrologerProfileCallback;
import com.raldevo.featureStories.StoriesActivity;
import com.raldevo.models.Astrologer;
import com.raldevo.stubserver.BackendServer;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import retrofit2.Response;

/** StoriesActivity, started as the host starts it (extra consultantId), and the helpers it joins. */
@RunWith(RobolectricTestRunner.class)
public class StoryHelpersTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    static StoriesActivity stories() {
        // The id is put as a long extra, 501L, the same consultant whose follows key and profile
        // URL the tests check.
        StoriesActivity s = Robolectric.buildActivity(StoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StoriesActivity.class).putExtra("consultantId", 501L)).setup().get();
        // Every test starts on the first of two stories only after this poll; reading the label
        // before loading would find it empty.
        TestBackend.waitFor(() -> text(s, R.id.story_progress).equals("1/2"));
        return s;
    }

    static String text(StoriesActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    static void touch(View v, int action) {
        // Builds a single event at (10, 10) with down time 0 and the current uptime as event time
        // and no meta state. Down and up pairs from this helper make up presses, holds and taps.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** The story shows; the profile action asks for the slug and opens the astrologer's profile page. */
    @Test
    public void profileActionOpensTheProfilePage() {
        StoriesActivity s = stories();
        assertEquals("Asha Verma", text(s, R.id.story_consultant_name));
        s.findViewById(R.id.story_profile).performClick();
        // The profile page starts only after the slug request answers, so the test polls for a
        // queued start before taking it.
        TestBackend.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(AstrologerProfileWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The expected profile URL ends with the consultant id 501, as carried in the Astrologer
        // extra.
        assertEquals("https://stars-portal.example/best-astrologer/asha-verma-501",
                ((Astrologer) next.getSerializableExtra("astrologer_details")).getProfileUrl());
        // accessSource tells the profile page it was opened from a story.
        assertEquals("consultant_story", next.getStringExtra("accessSource"));
    }

    /** A failed profile request shows the reason and opens nothing. */
    @Test
    public void failedProfileRequestShowsTheReason() {
        StoriesActivity s = stories();
        // Calls the callback directly with an HTTP success whose JSON body reports status "fail".
        // The Call argument is only built from the Retrofit interface; the test does not execute
        // it.
        new AstrologerProfileCallback(s.getAstrologer(), s).onResponse(
                ApiEndPointInterface.retrofit.create(ApiEndPointInterface.class).getAstrologerProfileSlug(0),
                Response.success(ResponseBody.create(MediaType.parse("application/json"), "{\"status\":\"fail\",\"reason\":\"Profile not published\"}")));
        // A "fail" status must start no activity and must show the server's reason as a toast.
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals("Profile not published", ShadowToast.getTextOfLatestToast());
    }

    /** Follow and unfollow change the stand-in's state; a refused follow (signed out) reverts the button. */
    @Test
    public void followAndUnfollow() {
        Context c = RuntimeEnvironment.getApplication();
        TestBackend.login(c, "story.follower@example.com");
        // Reads the id the login stored under "id" in the "userdetail" preferences, or -1 if it is
        // absent. It forms the "user:501" key of the backend's follows map.
        long user = c.getSharedPreferences("userdetail", Context.MODE_PRIVATE).getLong("id", -1);
        StoriesActivity s = stories();
        assertEquals("Follow", text(s, R.id.follow_button));
        s.findViewById(R.id.follow_button).performClick();
        TestBackend.waitFor(() -> "You are now following Asha Verma".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Following", text(s, R.id.follow_button));
        assertTrue(BackendServer.state().follows.get(user + ":501"));
        // A freshly opened stories screen shows "Following" too, so the follow state comes back
        // from the backend rather than from the first screen.
        assertEquals("Following", text(stories(), R.id.follow_button));
        s.findViewById(R.id.follow_button).performClick();
        // Polls the backend until the unfollow is recorded as false for this user and consultant.
        TestBackend.waitFor(() -> !BackendServer.state().follows.get(user + ":501"));
        assertEquals("Follow", text(s, R.id.follow_button));

        // Clearing the preferences removes the stored login, so the next follow is refused and the
        // button must return to "Follow".
        c.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().clear().commit();
        s.findViewById(R.id.follow_button).performClick();
        TestBackend.waitFor(() -> "Please login again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(s.isFollowing());
        assertEquals("Follow", text(s, R.id.follow_button));
    }

    /** A long press pauses the story until the touch ends; a tap moves on, and after the last story the screen closes. */
    @Test
    public void holdPausesAndTapMovesOn() {
        StoriesActivity s = stories();
        View story = s.findViewById(R.id.story_image);
        touch(story, MotionEvent.ACTION_DOWN);
        // One second of held touch is long enough for the screen to count a long press and pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(s.isPaused());
        // Ten more seconds while held leave the progress on the first story, which shows the timer
        // is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("1/2", text(s, R.id.story_progress));
        touch(story, MotionEvent.ACTION_UP);
        assertFalse(s.isPaused());
        // Releasing after a long press resumes without moving on.
        assertEquals("1/2", text(s, R.id.story_progress));
        touch(story, MotionEvent.ACTION_DOWN);
        touch(story, MotionEvent.ACTION_UP);
        // A down and up with no time between counts as a tap and moves to the second story.
        assertEquals("2/2", text(s, R.id.story_progress));
        // Eight seconds without touching let the last story run out, after which the screen
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(s.isFinishing());
    }
}
