/*
 * Tests BookingSlotsActivity for astrologer 501: seven day pages of hourly slots headed by
 * day-part fees, a slot taken by the seeded appointment, booking an open slot that opens
 * AppointmentHistoryDetailsActivity, and dollar fees outside India. open sets the JVM default time
 * zone and the stored user_time_zone to the same zone, and restoreZone puts back the default that
 * was captured when the test instance was made. day builds a page through the pager's adapter, and
 * slot finds a child TextView on it by its time text.
 */
package com.raldevo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AppointmentHistoryDetailsActivity;
import com.raldevo.activities.BookingSlotsActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BookingSlotsTest {
    /**
     * JUnit makes a new instance for each test, so this holds the default zone as it was before
     * that test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The slot pager of astrologer 501 for a signed-in user in the given zone (device and profile alike). */
    private static BookingSlotsActivity open(String timeZone) {
        // Set before the screen is built, so the slot times and fees are computed in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.login(app);
        app.getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putString("user_time_zone", timeZone).commit();
        Intent i = new Intent(app, BookingSlotsActivity.class).putExtra("from", "call_list").putExtra("consultant_id", 501L);
        BookingSlotsActivity a = Robolectric.buildActivity(BookingSlotsActivity.class, i).setup().get();
        // Seven pages means the slot reply has been loaded.
        TestBackend.waitFor(() -> ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount() == 7);
        return a;
    }

    private static LinearLayout day(BookingSlotsActivity a, int n) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        // instantiateItem builds the page view for day n. The cast expects a LinearLayout of
        // TextViews, with the day-part header as child 0.
        return (LinearLayout) pager.getAdapter().instantiateItem(pager, n);
    }

    private static TextView slot(LinearLayout page, int hour) {
        // Renders the hour as the page shows it: 0 gives "12:00 AM", 11 gives "11:00 AM", 12 gives
        // "12:00 PM" and 13 gives "01:00 PM".
        String time = String.format(Locale.ENGLISH, "%02d:00 %s", hour % 12 == 0 ? 12 : hour % 12, hour < 12 ? "AM" : "PM");
        for (int i = 0; i < page.getChildCount(); i++)
            if (((TextView) page.getChildAt(i)).getText().toString().equals(time)) return (TextView) page.getChildAt(i);
        // Reached only when no child of the page has that time.
        throw new AssertionError("no slot " + time);
    }

    /** Seven days of slots with the day-part fees; the seeded hour is taken; an open one is booked. */
    @Test
    public void pickedSlotIsBookedAndOpensTheAppointment() {
        BookingSlotsActivity a = open("Asia/Kolkata");
        // Child 0 of a day page is the Morning header with its rupee fee.
        assertEquals("Morning (\u20B9 1000)", ((TextView) day(a, 0).getChildAt(0)).getText().toString());
        // The seeded appointment with astrologer 501 is on day 2 at 10:00 (Asia/Kolkata): that slot is taken.
        assertFalse(slot(day(a, 2), 10).isEnabled());

        // Booking an open slot starts the details screen with iden "con" and finishes the slot
        // screen.
        slot(day(a, 3), 11).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AppointmentHistoryDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("con", next.getStringExtra("iden"));
        assertTrue(a.isFinishing());

        // Built from the very intent the slot screen started, so it gets the same order id and
        // iden.
        AppointmentHistoryDetailsActivity details = Robolectric.buildActivity(AppointmentHistoryDetailsActivity.class, next).setup().get();
        TextView name = details.findViewById(R.id.consultant_name);
        // Waits for both the name and the DND dialog.
        TestBackend.waitFor(() -> name.length() > 0 && ShadowDialog.getLatestDialog() != null);
        assertEquals("Consultant: Asha Verma", name.getText().toString());
        // Three days after today in the Asia/Kolkata default zone, the day of the booked slot.
        Calendar slotDay = Calendar.getInstance();
        slotDay.add(Calendar.DAY_OF_YEAR, 3);
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(slotDay.getTime()) + "(11:00 AM - 12:00 PM)",
                ((TextView) details.findViewById(R.id.order_date_time)).getText().toString()); // the slot's day, not the booking's
        Dialog dnd = ShadowDialog.getLatestDialog();
        dnd.findViewById(R.id.submit_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != dnd && ShadowDialog.getLatestDialog().isShowing());
        // A fresh pager, opened after the booking, shows 11:00 on day 3 as taken.
        assertFalse(slot(day(open("Asia/Kolkata"), 3), 11).isEnabled());
    }

    /** Outside India every part costs the stored foreign price, shown in dollars. */
    @Test
    public void feesOutsideIndiaAreInDollars() {
        // Under Europe/London the Morning header shows the foreign price of $ 19.39.
        assertEquals("Morning ($ 19.39)", ((TextView) day(open("Europe/London"), 0).getChildAt(0)).getText().toString());
    }
}
