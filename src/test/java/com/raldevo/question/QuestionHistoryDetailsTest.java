/*
 * Opens the question details screen for seeded and newly made questions and checks what it shows
 * and saves. The long test rates the answered seed question and sends private feedback through a
 * link in the text. It then has the answer read aloud by the shadowed TextToSpeech, goes back, and
 * reopens the question to see the saved rating and feedback come back from the backend. Other
 * tests check that an unanswered question hides rating and speech, and that a question the user
 * does not own shows an error toast. The before-hook logs in and sets the India zone before each
 * test.
 */
package com.raldevo.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.OrderHistoreyActivity;
import com.raldevo.activities.QuestionHistoryDetails;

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

/** A question's details, answer and payment; rating, private feedback, answer read aloud, back. */
@RunWith(RobolectricTestRunner.class)
public class QuestionHistoryDetailsTest {
    /** The seed's answered question of the seed user. */
    static final long ANSWERED = 7001;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void login() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        QuestionTestSupport.india();
    }

    /**
     * Opens the screen as a notification would, with "iden" set to "notif". It then waits until
     * the main layout is visible and the name field is filled, which marks a finished load.
     */
    static QuestionHistoryDetails open(long questionId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QuestionHistoryDetails.class)
                .putExtra("question_id", questionId).putExtra("iden", "notif");
        QuestionHistoryDetails a = Robolectric.buildActivity(QuestionHistoryDetails.class, i).setup().get();
        TestBackend.waitFor(() -> a.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE
                && text(a, R.id.nameET).length() > 0);
        return a;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void answeredQuestionRatedGivenFeedbackReadAloudAndBack() {
        QuestionHistoryDetails a = open(ANSWERED);
        assertEquals("When will I change my job?", text(a, R.id.questionET));
        assertTrue(text(a, R.id.answerET).startsWith("Jupiter transits"));
        assertEquals("Status: Answered", text(a, R.id.order_status));
        assertEquals("Expert Name: Asha Verma", text(a, R.id.astrologer_name));
        assertEquals("Rs: 280.0", text(a, R.id.credit_point));

        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) a.findViewById(R.id.reviewet)).setText("Clear and kind");
        a.findViewById(R.id.submit_review).performClick();
        TestBackend.waitFor(() -> "Clear and kind".equals(text(a, R.id.review_tv)));
        assertEquals(a.getString(R.string.thank_review), ShadowToast.getTextOfLatestToast());

        TextView link = a.findViewById(R.id.order_feedback);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedbacket)).setText("Which month exactly?");
        feedback.findViewById(R.id.submit_feedback).performClick();
        TestBackend.waitFor(() -> "Which month exactly?".equals(text(a, R.id.private_feedback)));
        assertEquals(a.getString(R.string.thank_feedback), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.texttospeech).performClick();
        // The speech dialog asks for a language; choosing english is expected to set the US locale
        // once the engine is ready.
        ShadowDialog.getLatestDialog().findViewById(R.id.english).performClick();
        // The shadow engine does not call its init listener by itself; the next line calls it by
        // hand, and only then does the activity set the language and speak.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        assertEquals(java.util.Locale.US, shadowOf(tts).getCurrentLanguage());
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Jupiter transits"));

        // The back press is expected to start an activity, so the launch is read from the shadow
        // right after it.
        a.onBackPressed();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderHistoreyActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("question", back.getStringExtra("iden"));

        // What was saved is what the next load shows.
        QuestionHistoryDetails again = open(ANSWERED);
        // This is a new activity, so the rating of 4 can only come from what submit_review stored
        // on the backend.
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Which month exactly?", text(again, R.id.private_feedback));
    }

    @Test
    public void newQuestionHasNoAnswerYetAndCannotBeRatedEmpty() throws Exception {
        long id = QuestionTestSupport.newQuestion("Will I travel abroad?");
        QuestionHistoryDetails a = open(id);
        assertEquals("Will I travel abroad?", text(a, R.id.questionET));
        // A question with no answer yet shows a placeholder with the turnaround time in the answer
        // field.
        assertTrue(text(a, R.id.answerET).contains("4-8 working hours"));
        assertEquals(View.GONE, a.findViewById(R.id.rating_review_card).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.texttospeech).getVisibility());

        // With no rating and no review text, the screen must refuse the submit with a toast.
        a.findViewById(R.id.submit_review).performClick();
        assertEquals("Please rate and provide feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUsersQuestionIsNotShown() {
        // Id 424242 stands for another user's question, so the load fails with a toast and the
        // main layout stays hidden.
        QuestionHistoryDetails a = Robolectric.buildActivity(QuestionHistoryDetails.class,
                new Intent().putExtra("question_id", 424242L).putExtra("iden", "notif")).setup().get();
        TestBackend.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.mainLayout).getVisibility());
    }
}
