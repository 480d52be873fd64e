package com.raldevo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.BookingSlotsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BookingSlotsTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static TextView slot(LinearLayout page, String time) {
        for (int i = 0; i < page.getChildCount(); i++)
            if (((TextView) page.getChildAt(i)).getText().toString().equals(time)) return (TextView) page.getChildAt(i);
        throw new AssertionError("no slot " + time);
    }

    /** J26: seven days of slots with the day-part fees; the booked hour is taken, an open one is picked. */
    @Test
    public void sevenDaysOfSlotsAndPick() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putString("user_time_zone", "Asia/Kolkata").commit();
        Intent i = new Intent(app, BookingSlotsActivity.class).putExtra("from", "call_list").putExtra("consultant_id", 501L);
        BookingSlotsActivity a = Robolectric.buildActivity(BookingSlotsActivity.class, i).setup().get();
        ViewPager pager = a.findViewById(R.id.view_pager);
        TestBackend.waitFor(() -> pager.getAdapter().getCount() == 7);
        pager.measure(0, 0);
        pager.layout(0, 0, 1000, 2000);
        LinearLayout today = (LinearLayout) pager.getChildAt(0);
        assertEquals("Morning (Rs 1000)", ((TextView) today.getChildAt(0)).getText().toString());

        // The seeded appointment with astrologer 501 is on day 2 at 10:00 (Asia/Kolkata): that slot is taken.
        LinearLayout day2 = (LinearLayout) pager.getAdapter().instantiateItem(pager, 2);
        SimpleDateFormat f = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        assertFalse(slot(day2, f.format(new Date(today(2) + 10 * 3600_000L))).isEnabled());
        assertTrue(slot(day2, f.format(new Date(today(2) + 11 * 3600_000L))).isEnabled());

        TextView open = (TextView) today.getChildAt(today.getChildCount() - 1);
        open.performClick();
        assertEquals("Slot selected: " + open.getText(), ShadowToast.getTextOfLatestToast());
    }

    private static long today(int plusDays) {
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        c.add(java.util.Calendar.DAY_OF_YEAR, plusDays);
        return c.getTimeInMillis();
    }
}
