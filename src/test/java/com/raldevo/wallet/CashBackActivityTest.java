/*
 * Robolectric test of the cashback list screen for a login whose backend data holds two cashbacks.
 * It waits for the list to fill and checks the first row's name. It then confirms the delete-all
 * dialog and waits until the screen shows its empty view and hides the delete icon.
 */
package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.CashBackActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CashBackActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The user's cashbacks and total; delete all (confirmed) → the list reloads empty. */
    @Test
    public void listsCashbacksThenDeletesAll() throws Exception {
        WalletTestSupport.login("Asia/Kolkata", "cashback.user@example.com");
        CashBackActivity a = Robolectric.buildActivity(CashBackActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Polls because the rows come from the backend; two are expected for this login's email.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.casbackList).getVisibility());
        // laidOut forces a layout so row views exist as children before getChildAt(0).
        assertEquals("Ravi Shastri", ((TextView) WalletTestSupport.laidOut(list).getChildAt(0).findViewById(R.id.name)).getText().toString());

        a.findViewById(R.id.delete_iv).performClick();
        // The delete icon only opens a confirmation dialog; nothing is removed until its positive
        // button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list reloads after the delete asynchronously, so the test waits for the empty view
        // before checking the count and the icon.
        TestBackend.waitFor(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.delete_iv).getVisibility());
    }
}
