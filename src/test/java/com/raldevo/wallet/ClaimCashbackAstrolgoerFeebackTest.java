/*
 * Robolectric tests for the screen where a user rates an astrologer on feedback questions to claim
 * an order's cashback. The questions come from the backend's wallet state, and submit is refused
 * until every question has a rating. A successful claim shows a popup with the amount, adds 12 to
 * the wallet balance and finishes with RESULT_OK. The second test cuts the question list to three
 * and adds its own unclaimed cashback, then restores the full list in a finally block so later
 * tests again see five questions.
 */
package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.ClaimCashbackAstrolgoerFeeback;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.stubserver.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClaimCashbackAstrolgoerFeebackTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The five questions must all be scored; the claim credits the wallet and shows the amount; RESULT_OK. */
    @Test
    public void scoresFiveQuestionsThenClaims() throws Exception {
        SharedPreferences prefs = WalletTestSupport.login("Asia/Kolkata");
        double before = WalletTestSupport.balance(prefs);
        // The extras name order 9001 for service 1, which is why the stored scores are read below
        // under "1:9001".
        Intent intent = new Intent().putExtra("orderId", 9001L).putExtra("service", 1).putExtra("astrologerId", 501L)
                .putExtra("astrologerpic", "").putExtra("astrologerName", "Asha Verma");
        // setClass fills in the component on the same intent object, so it can open the screen
        // again later without changes.
        ClaimCashbackAstrolgoerFeeback a = Robolectric.buildActivity(ClaimCashbackAstrolgoerFeeback.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ClaimCashbackAstrolgoerFeeback.class)).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Forces a layout so all five rating rows exist as children before getChildAt.
        WalletTestSupport.laidOut(list);
        // Only rows 0 to 3 are rated, so the submit below must be refused with a toast.
        for (int i = 0; i < 4; i++) ((RatingBar) list.getChildAt(i).findViewById(R.id.rating)).setRating(4);
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please submit your feedback", ShadowToast.getTextOfLatestToast());

        ((RatingBar) list.getChildAt(4).findViewById(R.id.rating)).setRating(5);
        a.findViewById(R.id.submit_btn).performClick();
        // The claim popup appears only after the backend answers, so the test polls until it is
        // showing.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView amount = popup.findViewById(R.id.amount_tv);
        assertNotNull(amount);
        // The balance read back for this user must have grown by exactly 12, compared within 0.001
        // because it is a double.
        assertEquals(before + 12, WalletTestSupport.balance(prefs), 0.001);
        popup.findViewById(R.id.ok_btn).performClick();

        a.onBackPressed();
        // Back after a successful claim must leave RESULT_OK as the screen's result.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // the scores were sent for the order: the screen opened again reads them back
        TestBackend.waitFor(() -> BackendServer.state().feedbackScores.get("1:9001").size() == 5);
        // Reuses the earlier intent, which already names the activity class through setClass.
        RecyclerView again = Robolectric.buildActivity(ClaimCashbackAstrolgoerFeeback.class, intent).setup().get().findViewById(R.id.recycler_view);
        TestBackend.waitFor(() -> again.getAdapter().getItemCount() == 5);
        WalletTestSupport.laidOut(again);
        // Rows 0 to 3 must come back rated 4 and row 4 rated 5, the scores submitted above.
        for (int i = 0; i < 5; i++) assertEquals(i < 4 ? 4 : 5, ((RatingBar) again.getChildAt(i).findViewById(R.id.rating)).getRating(), 0);
    }

    /** Three questions from the server: the screen stays open, and scoring all three lets the claim go. */
    @Test
    public void fewerThanFiveQuestionsAreScoredThenClaimed() throws Exception {
        SharedPreferences prefs = WalletTestSupport.login("Asia/Kolkata");
        double before = WalletTestSupport.balance(prefs);
        State st = BackendServer.state();
        // Keeps the full list in all so the finally block can put it back; three holds its first
        // three entries.
        JsonArray all = st.wallet.getAsJsonArray("feedbackQuestions"), three = new JsonArray();
        for (int i = 0; i < 3; i++) three.add(all.get(i));
        JsonObject cashback = new JsonObject();
        cashback.addProperty("userId", prefs.getLong("id", -1));
        cashback.addProperty("orderId", 9101L);
        cashback.addProperty("serviceId", 1);
        cashback.addProperty("consultantName", "Asha Verma");
        cashback.addProperty("amount", 12);
        cashback.addProperty("isClaimed", false);
        // Both changes are made under the state object's lock. The cashback for order 9101 gives
        // the claim below an unclaimed amount of 12 to credit.
        synchronized (st) {
            st.wallet.add("feedbackQuestions", three);
            st.cashbacks.add(cashback);
        }
        try {
            Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ClaimCashbackAstrolgoerFeeback.class)
                    .putExtra("orderId", 9101L).putExtra("service", 1).putExtra("astrologerId", 501L)
                    .putExtra("astrologerpic", "").putExtra("astrologerName", "Asha Verma");
            ClaimCashbackAstrolgoerFeeback a = Robolectric.buildActivity(ClaimCashbackAstrolgoerFeeback.class, intent).setup().get();
            RecyclerView list = a.findViewById(R.id.recycler_view);
            // The adapter must size itself to the three questions the backend now returns, not to
            // a fixed five.
            TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3);
            WalletTestSupport.laidOut(list);
            for (int i = 0; i < 3; i++) ((RatingBar) list.getChildAt(i).findViewById(R.id.rating)).setRating(4);
            // With all three rows rated, the submit goes through, unlike the four-of-five case in
            // the first test.
            a.findViewById(R.id.submit_btn).performClick();
            TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(before + 12, WalletTestSupport.balance(prefs), 0.001);
        } finally {
            synchronized (st) {
                // Puts the five-question list back even if an assertion above fails, so later
                // tests in the run do not see only three questions.
                st.wallet.add("feedbackQuestions", all);
            }
        }
    }
}
