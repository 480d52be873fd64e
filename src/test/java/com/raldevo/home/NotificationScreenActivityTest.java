/*
 * Opens the notification screen with a message in its "notification" extra and checks that the
 * toolbar title and the message text are shown.
 */
package com.raldevo.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.NotificationScreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification screen shows the message it is given. */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreenActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void showsTheMessage() {
        // The message reaches the screen only through this extra; the test supplies no backend
        // data for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationScreenActivity.class)
                .putExtra("notification", "Your report is ready");
        Activity screen = Robolectric.buildActivity(NotificationScreenActivity.class, intent).setup().get();
        // The toolbar title is fixed, whatever the message is.
        assertEquals("Notifications", ((TextView) screen.findViewById(R.id.toolbarTV)).getText().toString());
        assertEquals("Your report is ready", ((TextView) screen.findViewById(R.id.offer_text)).getText().toString());
    }
}
