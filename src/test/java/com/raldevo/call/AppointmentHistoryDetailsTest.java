/*
 * Drives AppointmentHistoryDetailsActivity under Robolectric against BackendServer, which is
 * started once for the class. The only test opens order 7221 as right after a booking and walks
 * the DND and thanks dialogs. It then rates the order and sends a review, and opens the order a
 * second time to check that the review and rating come back from the server.
 */
package com.raldevo.call;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AppointmentHistoryDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppointmentHistoryDetailsTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Signs in again on each call, then builds the screen for order 7221 with the given iden
     * extra. Waiting until the order id view holds "7221" means the details reply has been bound
     * to the views, so callers can read them at once.
     */
    private static AppointmentHistoryDetailsActivity open(String iden) {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.login(app);
        Intent i = new Intent(app, AppointmentHistoryDetailsActivity.class).putExtra("order_id", 7221L).putExtra("iden", iden);
        AppointmentHistoryDetailsActivity a = Robolectric.buildActivity(AppointmentHistoryDetailsActivity.class, i).setup().get();
        TextView id = a.findViewById(R.id.order_id);
        TestBackend.waitFor(() -> id.getText().toString().contains("7221"));
        return a;
    }

    /** The details, a rating with a review; after booking, the DND and thanks dialogs. */
    @Test
    public void detailsRatingAndAfterBookingDialogs() {
        // Opened with iden "con", the latest dialog at this point is the DND one.
        AppointmentHistoryDetailsActivity a = open("con");
        assertEquals("Consultant: Asha Verma", ((TextView) a.findViewById(R.id.consultant_name)).getText().toString());
        Dialog dnd = ShadowDialog.getLatestDialog();
        ((TextView) dnd.findViewById(R.id.submit_btn)).performClick();
        // Clicking DND's submit button shows a new dialog, so the latest dialog must differ from
        // dnd and still be showing.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals(true, thanks.isShowing() && thanks != dnd);

        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(3);
        // Setting the rating opens the review dialog, which becomes the latest dialog.
        Dialog review = ShadowDialog.getLatestDialog();
        ((TextView) review.findViewById(R.id.comment_submit_btn)).performClick();
        // An empty comment is refused with a toast and the dialog stays open, so the same dialog
        // is reused below.
        assertEquals("please enter comment", ShadowToast.getTextOfLatestToast());
        ((EditText) review.findViewById(R.id.comment)).setText("Clear advice");
        review.findViewById(R.id.comment_submit_btn).performClick();
        // The dialog closes only once the review post has been answered.
        TestBackend.waitFor(() -> !review.isShowing());

        // This second open of the same order reads back what was just sent.
        AppointmentHistoryDetailsActivity again = open("Call");
        assertEquals("Review: Clear advice", ((TextView) again.findViewById(R.id.review)).getText().toString());
        assertEquals(3f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals(View.VISIBLE, again.findViewById(R.id.mainLayout).getVisibility());
    }
}
