/*
 * Shows one ViewPager page per DaySlots entry: a vertical list with a heading for each of three
 * day parts and one tappable time row per slot. Tapping an available slot makes it the single
 * picked row across all pages and calls book. book POSTs the slot's start time and its part's fee,
 * and on a success reply opens the appointment details and finishes the hosting activity. The
 * picked and booking fields are shared by every page's click handlers: picked holds the one
 * highlighted row, and booking blocks a second request until the first returns.
 */
package com.raldevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.activities.AppointmentHistoryDetailsActivity;
import com.raldevo.controller.AppController;
import com.raldevo.model.DaySlots;
import com.raldevo.model.TimeSlot;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One page per day: morning, afternoon and evening slots with their fee in the user's currency. Picking an
 * open slot books it with the astrologer and opens the new appointment as after a booking.
 */
public class SlotPagerAdapter extends PagerAdapter {

    /**
     * The labels are indexed by part 0 to 2, and the page loop assumes DaySlots offers exactly
     * these three parts.
     */
    private static final String[] PARTS = {"Morning", "Afternoon", "Evening"};
    private final Context context;
    private final ArrayList<DaySlots> days;
    private final String from;
    private final long consultantId;
    private final SharedPreferences prefs;
    private TextView picked;
    private boolean booking;

    public SlotPagerAdapter(Context context, ArrayList<DaySlots> days, String from, long consultantId) {
        this.context = context;
        this.days = days;
        this.from = from;
        this.consultantId = consultantId;
        prefs = context.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        DaySlots day = days.get(position);
        // Locale.ENGLISH fixes the AM/PM text, and the device's default time zone applies, so a
        // slot at 14:30 local time reads "02:30 PM".
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        for (int part = 0; part < 3; part++) {
            TextView heading = new TextView(context);
            // The fee belongs to the whole part and is captured by the click handler of each slot
            // in that part.
            final double fee = day.getFee(part);
            heading.setText(PARTS[part] + " (" + AppUtils.formatAmount(fee, prefs) + ")");
            page.addView(heading);
            for (final TimeSlot slot : day.getSlots(part)) {
                final TextView t = new TextView(context);
                t.setText(time.format(new Date(slot.getTimestamp())));
                t.setEnabled(slot.isAvailable());
                t.setPadding(16, 8, 16, 8);
                t.setOnClickListener(v -> {
                    // Availability is checked again on the slot object at tap time, not only
                    // through the enabled state set at build time.
                    if (!slot.isAvailable()) return;
                    // The previous row is cleared first, so only one row stays selected, even when
                    // it sits on another page.
                    if (picked != null) picked.setSelected(false);
                    picked = t;
                    t.setSelected(true);
                    book(slot.getTimestamp(), fee);
                });
                page.addView(t);
            }
        }
        container.addView(page);
        return page;
    }

    /** Books the slot for the signed-in user; the new appointment opens with the after-booking dialogs. */
    private void book(long start, double fee) {
        // A stored id of -1 means no signed-in user, so the login prompt is shown and nothing is
        // sent.
        if (prefs.getLong("id", -1) == -1) {
            AppUtils.showLoginPrompt(context);
            return;
        }
        // The flag is reset in both the success and error callbacks, so only one booking request
        // is in flight at a time.
        if (booking) return;
        booking = true;
        String url = AppConstants.BOOK_APPOINTMENT_URL;
        try {
            // With consultant 7, user 42 and a fee of 500.0, the query reads
            // ?consultant_id=7&userId=42&eventtimets=<start>&amount=500.0&time_zone=...&from=...
            // The zone and from are URL-encoded, so "Asia/Kolkata" is sent as "Asia%2FKolkata",
            // and a null from is sent empty.
            url += "?consultant_id=" + consultantId + "&userId=" + prefs.getLong("id", -1) + "&eventtimets=" + start
                    + "&amount=" + fee + "&time_zone=" + URLEncoder.encode(prefs.getString("user_time_zone", ""), "UTF-8")
                    + "&from=" + URLEncoder.encode(from == null ? "" : from, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            booking = false;
            try {
                JSONObject o = new JSONObject(response);
                // The status is compared case-insensitively. Any other status shows the server's
                // reason as a toast and leaves the slot screen open.
                if (!o.getString("status").equalsIgnoreCase("success")) {
                    AppUtils.showToast(context, o.getString("reason"));
                    return;
                }
                // The details screen gets the new appointment's id from data.id and the fixed iden
                // "con".
                context.startActivity(new Intent(context, AppointmentHistoryDetailsActivity.class)
                        .putExtra("order_id", o.getJSONObject("data").getLong("id")).putExtra("iden", "con"));
                // The slot screen is finished only when the context is an Activity.
                if (context instanceof Activity) ((Activity) context).finish();
            } catch (JSONException e) {
                e.printStackTrace();
                // The request already reached the server when this reply fails to parse, so the
                // toast points the user to their appointments rather than offering a retry.
                AppUtils.showToast(context, "Could not read the booking reply. Please check your appointments.");
            }
        }, error -> {
            booking = false;
            AppUtils.handleVolleyError(context, error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Along with the stored token, the user id is also sent as an "id" header.
                headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
