/*
 * Checks the story submission screen: a story is typed and submitted, and the outcome is read from
 * the latest toast, the latest dialogs and whether the activity is finishing. The submit helper
 * builds a fresh activity for each test. Only the first test signs in, and the backend's answer
 * then decides whether a confirmation dialog follows the progress dialog.
 */
package com.raldevo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.RaiseStoryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RaiseStoryTest {

    /**
     * Well over 50 characters, while substring(0, 49) leaves 49, one short of the minimum.
     */
    static final String STORY = "An astrologer here told me to wait for the right month, and the new job came in June.";

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private RaiseStoryActivity submit(String story) {
        RaiseStoryActivity a = Robolectric.buildActivity(RaiseStoryActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.commentET)).setText(story);
        a.findViewById(R.id.submit_btn).performClick();
        return a;
    }

    /** A story of 50+ characters is submitted for verification; Ok closes the screen. */
    @Test
    public void storyIsSubmittedForVerification() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        RaiseStoryActivity a = submit(STORY);
        // While the request runs, the latest alert dialog is a ProgressDialog, which is a kind of
        // AlertDialog. The wait ends once another alert dialog has been shown.
        TestBackend.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Story submitted for verification. Thank you!", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the button click run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /** Fewer than 50 characters: a message, nothing is sent. */
    @Test
    public void shortStoryIsRefused() {
        RaiseStoryActivity a = submit(STORY.substring(0, 49));
        assertEquals("Please enter minimum 50 char", ShadowToast.getTextOfLatestToast());
        // No alert dialog exists at all, which relies on Robolectric clearing dialog records
        // between tests.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(!a.isFinishing());
    }

    /** Without a signed-in user the stand-in refuses the story: no confirmation, the screen stays. */
    @Test
    public void storyOfNoUserIsNotConfirmed() {
        RaiseStoryActivity a = submit(STORY);
        // Waits until the latest dialog is hidden. The next line then shows that the progress
        // dialog is still the latest alert, so no confirmation followed it.
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertTrue(!a.isFinishing());
    }
}
