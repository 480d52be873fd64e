/*
 * Robolectric tests that drive the numerology screen and the astrologer profile web-view screen
 * against the shared test backend. The backend is started once per class. The intent built by
 * profile() feeds both profile tests. One of those tests logs in first, so the screen can fetch a
 * referral cashback before sharing. The other does not log in and expects share text without any
 * code. Each share is read back as the next activity recorded by the Robolectric shadow.
 */
package com.raldevo.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AstrologerProfileWebViewActivity;
import com.raldevo.models.Astrologer;
import com.raldevo.numerology.NumerologyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndNumerologyTest {

    @BeforeClass
    public static void backend() {
        // Started once for the whole class, before any test opens a screen whose requests must
        // find the backend running.
        TestBackend.start();
    }

    /**
     * Builds the launch intent the profile screen expects, with the Astrologer in the
     * "astrologer_details" extra. The tests expect its name and profile URL to reappear in the
     * toolbar, the loaded page and the share text.
     */
    static Intent profile(Context c) {
        Astrologer a = new Astrologer();
        a.setId(501);
        a.setName("Asha");
        a.setProfileUrl("https://stars-portal.example/best-astrologer/asha");
        return new Intent(c, AstrologerProfileWebViewActivity.class).putExtra("astrologer_details", a);
    }

    /** The numerology screen opens through its manifest entry. */
    @Test
    public void numerologyShowsItsScreen() {
        NumerologyActivity a = Robolectric.buildActivity(NumerologyActivity.class).setup().get();
        // The first child of the content frame is the layout's root view, and that root's first
        // child is read as the heading text.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Numerology", ((TextView) root.getChildAt(0)).getText().toString());
    }

    /** The profile page loads, and sharing carries the user's referral code and cashback. */
    @Test
    public void profileSharesReferralCodeAndCashback() {
        Context c = RuntimeEnvironment.getApplication();
        TestBackend.login(c);
        AstrologerProfileWebViewActivity a = Robolectric.buildActivity(AstrologerProfileWebViewActivity.class, profile(c)).setup().get();
        // The screen loads the profile URL with "?type=webview" appended, which is read from the
        // WebView shadow's last loaded URL.
        assertEquals("https://stars-portal.example/best-astrologer/asha?type=webview",
                shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Asha", ((TextView) a.findViewById(R.id.toolbarTV)).getText().toString());
        // The cashback is filled in asynchronously. The test polls the private cashbackAmount
        // field until it reaches 50 before sharing, because clicking earlier could give text
        // without the referral code.
        TestBackend.waitFor(() -> ReflectionHelpers.<Integer>getField(a, "cashbackAmount") == 50);
        // The notification icon acts as the share button and starts an ACTION_SEND intent whose
        // EXTRA_TEXT holds the message.
        a.findViewById(R.id.notification_iv).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Use referral code \"ASHA50\"") && text.contains("$ 0.78 off")
                && text.endsWith("https://stars-portal.example/best-astrologer/asha"));
    }

    /** Signed out: no referral fetch, the text has no code. */
    @Test
    public void signedOutShareHasNoCode() {
        Context c = RuntimeEnvironment.getApplication();
        // This test makes no login call, so there is no user for whom a referral code could be
        // fetched.
        AstrologerProfileWebViewActivity a = Robolectric.buildActivity(AstrologerProfileWebViewActivity.class, profile(c)).setup().get();
        a.findViewById(R.id.notification_iv).performClick();
        String text = shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, !text.contains("referral code") && text.contains("Astrologer Asha at RaldeVo."));
    }
}
