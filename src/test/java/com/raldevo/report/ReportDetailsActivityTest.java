/*
 * Drives ReportDetailsActivity under Robolectric against the test backend, which is started once
 * per class, with a fresh login before each test. Each test opens the screen through open and then
 * taps submit_btn on the dialog shown on entry before touching the screen. open builds the
 * activity with report_id and iden extras and blocks until the name field is filled. The first
 * test takes an answered report through rating, private feedback, read aloud and back navigation.
 * The second checks an unpaid request and how the is_transaction_history_enabled preference picks
 * the back target.
 */
package com.raldevo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.OrderHistoreyActivity;
import com.raldevo.activities.OrderHistoryTransactionActvity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** A report with its answer and payment; rating, private feedback, read aloud, back to the history. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailsActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void login() {
        TestBackend.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns only after nameET has text, so callers can read the loaded report fields without
     * racing the backend call.
     */
    static ReportDetailsActivity open(long id, String iden) {
        ReportDetailsActivity a = Robolectric.buildActivity(ReportDetailsActivity.class,
                new Intent().putExtra("report_id", id).putExtra("iden", iden)).setup().get();
        TestBackend.waitFor(() -> text(a, R.id.nameET).length() > 0);
        return a;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * layout has no view with that id.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void answeredReportRatedGivenFeedbackReadAloudAndBack() {
        ReportDetailsActivity a = open(8001, "con");
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        assertTrue(text(a, R.id.reportET).contains("Career Report"));
        assertTrue(text(a, R.id.answerET).startsWith("Saturn leaves"));
        assertEquals("Expert Name: Asha Verma", text(a, R.id.astrologer_name));

        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) a.findViewById(R.id.reviewet)).setText("Spot on");
        a.findViewById(R.id.submit_review).performClick();
        // waitFor polls until review_tv shows the submitted text, so the review round trip has
        // finished before the toast is read.
        TestBackend.waitFor(() -> "Spot on".equals(text(a, R.id.review_tv)));
        assertEquals(a.getString(R.string.thank_review), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.feedback_edit_btn).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // The first submit, with feedbacket still empty, must be refused with a toast; the same
        // dialog then takes the second submit.
        feedback.findViewById(R.id.submit_feedback).performClick();
        assertEquals(a.getString(R.string.please_enter_feedback), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedbacket)).setText("Which month?");
        feedback.findViewById(R.id.submit_feedback).performClick();
        TestBackend.waitFor(() -> "Which month?".equals(text(a, R.id.private_feedback)));

        a.findViewById(R.id.texttospeech).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hindi).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow does not initialise a speech engine by itself, so the test fires onInit with
        // SUCCESS by hand; only after that is the answer spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Saturn leaves"));

        a.onBackPressed();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderHistoreyActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("report", back.getStringExtra("iden"));
    }

    @Test
    public void unpaidRequestShowsNoAnswerAndBackFollowsTheTransactionHistorySetting() throws Exception {
        long id = ReportTestSupport.newReport("Kavya");
        // The flag is written with commit so it is stored before the activity is built, and it is
        // removed in finally so later tests see the default whatever fails here.
        ReportTestSupport.prefs().edit().putBoolean("is_transaction_history_enabled", true).commit();
        try {
            ReportDetailsActivity a = open(id, "con");
            ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
            // A freshly created request has no answer, so the read aloud control is hidden.
            assertEquals(View.GONE, a.findViewById(R.id.texttospeech).getVisibility());
            a.onBackPressed();
            assertEquals(OrderHistoryTransactionActvity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ReportTestSupport.prefs().edit().remove("is_transaction_history_enabled").commit();
        }
    }
}
