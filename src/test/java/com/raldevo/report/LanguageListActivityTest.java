/*
 * Checks the language picker opened with "from" set to 2. It loads the signed-in user's languages
 * as ticked items and saves a changed set, finishing with RESULT_OK. It refuses to save when
 * nothing is ticked. Each test logs in its own account, so a set saved in one does not change what
 * the other starts with.
 */
package com.raldevo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.LanguageListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageListActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Opens the list as the chat list's language button does and waits for the user's languages to be ticked. */
    private static LanguageListActivity open(int ticked) {
        Context app = RuntimeEnvironment.getApplication();
        LanguageListActivity a = Robolectric.buildActivity(LanguageListActivity.class,
                new Intent(app, LanguageListActivity.class).putExtra("from", 2)).setup().get();
        ListView list = a.findViewById(R.id.language_list);
        // The wait both waits for the load and checks how many languages are ticked; if the count
        // is wrong it never matches.
        TestBackend.waitFor(() -> list.getCheckedItemCount() == ticked);
        return a;
    }

    @Test
    public void savedLanguagesReturnOkAndAreTheUsersNextTime() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "languages@example.com");
        LanguageListActivity a = open(3);
        ListView list = a.findViewById(R.id.language_list);
        // Unticks position 1 of the three, so two stay ticked. The reopen then waits for a count
        // of 2 and checks that position 0 is still ticked and position 1 is not.
        list.setItemChecked(1, false);
        a.findViewById(R.id.save_language_btn).performClick();
        TestBackend.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        ListView again = open(2).findViewById(R.id.language_list);
        assertTrue(again.isItemChecked(0));
        assertFalse(again.isItemChecked(1));
    }

    @Test
    public void noLanguageTickedIsNotSaved() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "nolanguage@example.com");
        LanguageListActivity a = open(3);
        ListView list = a.findViewById(R.id.language_list);
        // All three are unticked, so the save is refused at once with a toast and the activity
        // stays open.
        for (int i = 0; i < 3; i++) list.setItemChecked(i, false);
        a.findViewById(R.id.save_language_btn).performClick();
        assertEquals(a.getString(R.string.select_one_language), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
