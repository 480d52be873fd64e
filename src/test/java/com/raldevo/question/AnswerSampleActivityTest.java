/*
 * Checks that the sample answers screen shows its toolbar title and two question-and-answer pairs.
 * The answers are matched by substring or prefix, not full text, so the long answers can change as
 * long as their key words stay. The backend is started once for the class, and no user is logged
 * in.
 */
package com.raldevo.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AnswerSampleActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnswerSampleActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Two sample questions with their answers. */
    @Test
    public void showsTwoSampleQuestionsAndAnswers() {
        // setup() takes the activity through create, start and resume, so the views read below are
        // already filled when the assertions run.
        AnswerSampleActivity a = Robolectric.buildActivity(AnswerSampleActivity.class).setup().get();
        assertEquals("Sample Answers", ((TextView) a.findViewById(R.id.toolbarTV)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.question1)).getText().toString().contains("civil services"));
        assertTrue(((TextView) a.findViewById(R.id.answer1)).getText().toString().startsWith("Dear Anna"));
        assertTrue(((TextView) a.findViewById(R.id.question2)).getText().toString().contains("soulmate"));
        assertTrue(((TextView) a.findViewById(R.id.answer2)).getText().toString().startsWith("Dear Mia"));
    }
}
