package com.raldevo.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AstrologerProfileWebViewActivity;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.featureStories.AstrologerProfileCallback;
import com.raldevo.featureStories.FollowEventObserver;
import com.raldevo.featureStories.StoriesActivity;
import com.raldevo.models.Astrologer;
import com.raldevo.models.FollowAstrologer.SetFollowEventResp;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class StoryHelpersTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    static StoriesActivity stories(boolean following) {
        Astrologer a = new Astrologer();
        a.setId(501);
        a.setName("Asha");
        return Robolectric.buildActivity(StoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoriesActivity.class)
                .putExtra("astrologer_details", a).putExtra("isFollowing", following)).setup().get();
    }

    static void answer(StoriesActivity s, String json) {
        new AstrologerProfileCallback(s.getAstrologer(), s).onResponse(
                ApiEndPointInterface.retrofit.create(ApiEndPointInterface.class).getReportDetails(0, "", 0),
                Response.success(ResponseBody.create(MediaType.parse("application/json"), json)));
    }

    /** J75: the profile slug opens the astrologer's profile page. */
    @Test
    public void slugOpensTheProfilePage() {
        StoriesActivity s = stories(false);
        answer(s, "{\"status\":\"success\",\"message\":\"asha-501\"}");
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(AstrologerProfileWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://stars-portal.example/best-astrologer/asha-501",
                ((Astrologer) next.getSerializableExtra("astrologer_details")).getProfileUrl());
        assertEquals("consultant_story", next.getStringExtra("accessSource"));
    }

    /** A failed profile request shows the reason and opens nothing. */
    @Test
    public void failedProfileRequestShowsTheReason() {
        StoriesActivity s = stories(false);
        answer(s, "{\"status\":\"fail\",\"reason\":\"Profile not published\"}");
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals("Profile not published", ShadowToast.getTextOfLatestToast());
    }

    /** J76: a follow that succeeds says so; one that fails reverts the button and shows the reason. */
    @Test
    public void followResultTogglesBack() {
        StoriesActivity s = stories(true);
        TextView button = s.findViewById(R.id.follow_button);
        assertEquals("Following", button.getText().toString());
        new FollowEventObserver(true, s).onNext(new Gson().fromJson("{\"status\":\"success\"}", SetFollowEventResp.class));
        assertEquals("You are now following Asha", ShadowToast.getTextOfLatestToast());

        new FollowEventObserver(true, s).onNext(new Gson().fromJson("{\"status\":\"fail\",\"reason\":\"Try later\"}", SetFollowEventResp.class));
        assertFalse(s.isFollowing());
        assertEquals("Follow", button.getText().toString());
        assertEquals("Try later", ShadowToast.getTextOfLatestToast());
    }

    /** J77: a held touch pauses the story once the hold time has passed. */
    @Test
    public void holdPausesTheStory() throws InterruptedException {
        StoriesActivity s = stories(false);
        android.view.View v = s.findViewById(R.id.follow_button);
        kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> com.raldevo.featureStories.StoryHoldCoroutineKt.holdStory(v, 5, s, cont));
        org.junit.Assert.assertTrue(s.isPaused());
    }
}
