package com.raldevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.raldevo.model.DaySlots;
import com.raldevo.model.TimeSlot;
import com.raldevo.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** One page per day: morning, afternoon and evening slots with their fee; an open slot can be picked. */
public class SlotPagerAdapter extends PagerAdapter {

    private static final String[] PARTS = {"Morning", "Afternoon", "Evening"};
    private final Context context;
    private final ArrayList<DaySlots> days;
    private TextView picked;

    public SlotPagerAdapter(Context context, ArrayList<DaySlots> days, String from, long consultantId) {
        this.context = context;
        this.days = days;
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
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        for (int part = 0; part < 3; part++) {
            TextView heading = new TextView(context);
            heading.setText(PARTS[part] + " (Rs " + (int) day.getFee(part) + ")");
            page.addView(heading);
            for (final TimeSlot slot : day.getSlots(part)) {
                final TextView t = new TextView(context);
                t.setText(time.format(new Date(slot.getTimestamp())));
                t.setEnabled(slot.isAvailable());
                t.setPadding(16, 8, 16, 8);
                t.setOnClickListener(v -> {
                    if (!slot.isAvailable()) return;
                    if (picked != null) picked.setSelected(false);
                    picked = t;
                    t.setSelected(true);
                    AppUtils.showToast(context, "Slot selected: " + t.getText());
                });
                page.addView(t);
            }
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
