/*
 * Robolectric tests for the chat image viewer. Each test starts ChatImageViwerActvity with a "url"
 * extra under IMAGE_BASE_URL, which the test backend serves, and waits until the progress bar
 * turns GONE. That change is the sign the load has ended, whether it succeeded or failed.
 */
package com.raldevo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.ChatImageViwerActvity;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatImageViewerTest {

    /**
     * Starts the backend that serves the image files before any test runs.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The picture at the extra "url" fills the zoomable view and the spinner goes. */
    @Test
    public void showsImageFromUrl() {
        Context app = RuntimeEnvironment.getApplication();
        // The viewer reads the picture's address only from the "url" extra.
        Intent i = new Intent(app, ChatImageViwerActvity.class).putExtra("url", AppConstants.IMAGE_BASE_URL + "asha.png");
        ChatImageViwerActvity a = Robolectric.buildActivity(ChatImageViwerActvity.class, i).setup().get();
        View spinner = a.findViewById(R.id.progressBar);
        // The image loads asynchronously, so the test polls the spinner rather than checking right
        // after setup().
        TestBackend.waitFor(() -> spinner.getVisibility() == View.GONE);
        // A drawable on the zoomable view shows the download was decoded and set.
        assertNotNull(((ImageView) a.findViewById(R.id.zoomIV)).getDrawable());
    }

    /** A picture the host doesn't have still hides the spinner. */
    @Test
    public void missingImageHidesSpinner() {
        Context app = RuntimeEnvironment.getApplication();
        // The backend has no file by this name, so the load fails.
        Intent i = new Intent(app, ChatImageViwerActvity.class).putExtra("url", AppConstants.IMAGE_BASE_URL + "none.png");
        ChatImageViwerActvity a = Robolectric.buildActivity(ChatImageViwerActvity.class, i).setup().get();
        TestBackend.waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The spinner must be GONE after a failure too, not only after success.
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
    }
}
