/*
 * Shows a consultant's bookable time slots for the next seven days, one day per swipeable page,
 * and lets the user step through the days with left and right arrows. onCreate reads the stored
 * preferences and the launching intent, builds the views and then calls loadSlots. loadSlots sends
 * a GET request and parses the reply into DaySlots entries, each holding morning, afternoon and
 * evening slot lists plus that weekday's fees. The entries are appended to the days list given to
 * the pager adapter, and the adapter is then told to refresh. currentPage is shared by the arrow
 * buttons and the page-change listener, so both stay on the same day and date label.
 */
package com.raldevo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.adapter.SlotPagerAdapter;
import com.raldevo.model.DaySlots;
import com.raldevo.model.SlotFee;
import com.raldevo.model.TimeSlot;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingSlotsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Reused for each parsed day; it holds the month of the last day parsed.
     */
    String monthName;
    SlotPagerAdapter pagerAdapter;
    ViewPager viewPager;
    ImageView leftButton, rightButton;
    ProgressBar progressBar;
    TextView dateText;
    private Toolbar toolbar;
    private ImageView notificationIcon;
    private ImageView messageIcon;
    private TextView toolbarTitle, subHeading;
    SharedPreferences userPrefs;
    /**
     * Also reused per day: it feeds both the fee lookup and the date label, and it keeps its
     * previous value if day_of_week falls outside 1 to 7.
     */
    String dayName = "";
    /**
     * Handed to the pager adapter in setupViews; the response callback appends to this list and
     * then calls notifyDataSetChanged.
     */
    ArrayList<DaySlots> days = new ArrayList<>();
    ArrayList<TimeSlot> morningSlots = new ArrayList<>();
    ArrayList<TimeSlot> afternoonSlots = new ArrayList<>();
    ArrayList<TimeSlot> eveningSlots = new ArrayList<>();
    /**
     * Built from the server's fee table; weekday names in it are matched case-insensitively
     * against dayName to price each day.
     */
    ArrayList<SlotFee> slotFees = new ArrayList<>();
    /**
     * Index of the page on screen; the arrows keep it between 0 and 6, one step per click.
     */
    int currentPage = 0;
    double consultationFee = 0;
    boolean videoCall = false, audioCall = false;
    /**
     * -1 when the launching intent carries no consultant_id extra; it is still sent to the server
     * as "-1".
     */
    long consultantId = -1;
    String fromScreen, timeZone;
    private Tracker tracker;
    /**
     * Starts at 1250 and is overwritten in onCreate from the stored foreign price.
     */
    private double foreignPrice = 1250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_booking_slot);
        userPrefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        // The foreign price is stored as an int, with 1250 as the default when no value is stored.
        foreignPrice = userPrefs.getInt("foregin_appointment_price_homescreen", 1250);
        // Stored zone name sent with the request; it also picks local or foreign pricing when the
        // response is parsed.
        timeZone = userPrefs.getString("user_time_zone", "");
        Log.e("timezone bookslot", timeZone);
        Intent intent = getIntent();
        fromScreen = intent.getStringExtra("from");
        // Read before setupViews, because the pager adapter is built with fromScreen and
        // consultantId.
        consultantId = intent.getLongExtra("consultant_id", -1);
        Log.e("consultant_id_select", consultantId + "");
        // The stored flag selects an audio call when true, a video call otherwise
        if (userPrefs.getBoolean("intake_calltye", true)) {
            audioCall = true;
            videoCall = false;
        } else {
            audioCall = false;
            videoCall = true;
        }
        Log.e("call type", audioCall + "");
        Log.e("call type", videoCall + "");
        AppController application = (AppController) getApplication();
        tracker = AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        // Must run before loadSlots, which uses progressBar and pagerAdapter straight away.
        setupViews();
        // Builds the range sent to the server: today and the day six days later, both as
        // dd-MM-yyyy. That is seven calendar days counting both ends, which matches the arrow
        // limit of index 6.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String startdate = sdf.format(Calendar.getInstance().getTime());
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DAY_OF_YEAR, 6);
        String enddate = sdf.format(c.getTime());
        loadSlots(startdate, enddate);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the toolbar, pager, arrows and the message and notification icons to this activity as
     * click listener.
     */
    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = findViewById(R.id.toolbarTV);
        subHeading = (TextView) findViewById(R.id.sub_heading);
        subHeading.setVisibility(View.VISIBLE);
        toolbarTitle.setText("Select time slot");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter gets the still-empty days list; its pages show whatever loadSlots later
        // appends, once notified.
        pagerAdapter = new SlotPagerAdapter(this, days, fromScreen, consultantId);
        viewPager.setAdapter(pagerAdapter);
        leftButton = (ImageView) findViewById(R.id.left_btn);
        rightButton = (ImageView) findViewById(R.id.right_btn);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.date_tv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The sub-heading shows the display name of the device's default time zone, not the stored
        // user_time_zone string sent in the request.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        subHeading.setText(tz.getDisplayName());
        messageIcon = (ImageView) findViewById(R.id.message_iv);
        messageIcon.setVisibility(View.VISIBLE);
        messageIcon.setOnClickListener(this);
        notificationIcon = (ImageView) findViewById(R.id.notification_iv);
        notificationIcon.setVisibility(View.VISIBLE);
        notificationIcon.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                dateText.setText(days.get(currentPage).getDateLabel());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the query from the two dates, the stored zone, both call-type flags and the
     * consultant id. Each value is URL-encoded as UTF-8, and booleans go out as "true" or "false".
     */
    public void loadSlots(final String startdate, final String enddate) {
        String url = "";
        try {
            url = AppConstants.BOOKING_SLOTS_URL
                    + "?start_date=" + URLEncoder.encode(startdate, "UTF-8")
                    + "&end_date=" + URLEncoder.encode(enddate, "UTF-8")
                    + "&time_zone=" + URLEncoder.encode(timeZone, "UTF-8")
                    + "&isVideoCall=" + URLEncoder.encode(videoCall + "", "UTF-8")
                    + "&consultant_id=" + URLEncoder.encode(consultantId + "", "UTF-8")
                    + "&isAudioCall=" + URLEncoder.encode(audioCall + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java platforms, so url keeps its concatenated value.
            e.printStackTrace();
        }
        AppUtils.log("url", url);
        // Hidden again on success, on a parse failure and on a network error.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppUtils.log("response", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The data value is read as a string and parsed again, so it is
                            // accepted whether it comes as a nested object or as JSON text;
                            // calendarViews, calendarDays and the slot arrays are read the same
                            // way.
                            JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                            // Stored on the activity; nothing else in this class reads it.
                            consultationFee = dataObj.getDouble("consultationfee");
                            // With no slotFee entry, slotFees gets nothing new and no day is given
                            // fees from it.
                            if (dataObj.has("slotFee") && !dataObj.isNull("slotFee")) {
                                JSONArray feeArray = new JSONArray(dataObj.getString("slotFee"));
                                for (int i = 0; i < feeArray.length(); i++) {
                                    SlotFee fee = new SlotFee();
                                    // Outside India every slot costs the stored foreign price
                                    if (!timeZone.equalsIgnoreCase("Asia/Calcutta") && !timeZone.equalsIgnoreCase("Asia/Kolkata")) {
                                        fee.setMorningFee(userPrefs.getInt("foregin_appointment_price_homescreen", 1250));
                                        fee.setAfternoonFee(userPrefs.getInt("foregin_appointment_price_homescreen", 1250));
                                        fee.setEveningFee(userPrefs.getInt("foregin_appointment_price_homescreen", 1250));
                                    } else {
                                        fee.setMorningFee(feeArray.getJSONObject(i).getDouble("morningFee"));
                                        fee.setAfternoonFee(feeArray.getJSONObject(i).getDouble("afternoonFee"));
                                        fee.setEveningFee(feeArray.getJSONObject(i).getDouble("eveningFee"));
                                    }
                                    // Each fee row keeps its weekday name whatever the pricing
                                    // branch, so the per-day lookup below works either way.
                                    fee.setDay(feeArray.getJSONObject(i).getString("day"));
                                    // slotFees is never cleared, so each call to loadSlots adds
                                    // another set of rows after the earlier ones.
                                    slotFees.add(fee);
                                }
                            }
                            JSONObject calendarObj = new JSONObject(dataObj.getString("calendarViews"));
                            JSONArray daysArray = new JSONArray(calendarObj.getString("calendarDays"));
                            for (int i = 0; i < daysArray.length(); i++) {
                                // New lists for each day, so a list passed to one DaySlots is
                                // never added to again for a later day.
                                morningSlots = new ArrayList<>();
                                afternoonSlots = new ArrayList<>();
                                eveningSlots = new ArrayList<>();
                                JSONObject dayObj = daysArray.getJSONObject(i);
                                DaySlots daySlots = new DaySlots();
                                JSONObject calenderDayObj = new JSONObject(dayObj.getString("datetime"));
                                // Numbers run 1 for Sunday to 7 for Saturday, as in
                                // java.util.Calendar.
                                switch (calenderDayObj.getInt("day_of_week")) {
                                    case 1:
                                        dayName = "Sunday";
                                        break;
                                    case 2:
                                        dayName = "Monday";
                                        break;
                                    case 3:
                                        dayName = "Tuesday";
                                        break;
                                    case 4:
                                        dayName = "Wednesday";
                                        break;
                                    case 5:
                                        dayName = "Thursday";
                                        break;
                                    case 6:
                                        dayName = "Friday";
                                        break;
                                    case 7:
                                        dayName = "Saturday";
                                        break;
                                }
                                // Takes the first fee row whose day matches. If no row matches, no
                                // fee setter is called for that day.
                                for (int h = 0; h < slotFees.size(); h++) {
                                    if (dayName.equalsIgnoreCase(slotFees.get(h).getDay())) {
                                        daySlots.setMorningFee(slotFees.get(h).getMorningFee());
                                        daySlots.setAfternoonFee(slotFees.get(h).getAfternoonFee());
                                        daySlots.setEveningFee(slotFees.get(h).getEveningFee());
                                        break;
                                    }
                                }
                                // The month arrives zero-based, so one is added: 0 becomes 1,
                                // which is "Jan". With day 5, month 2 and day_of_week 2, the label
                                // becomes "5-Mar (Monday)".
                                switch ((calenderDayObj.getInt("month") + 1)) {
                                    case 1:
                                        monthName = "Jan";
                                        break;
                                    case 2:
                                        monthName = "Feb";
                                        break;
                                    case 3:
                                        monthName = "Mar";
                                        break;
                                    case 4:
                                        monthName = "Apr";
                                        break;
                                    case 5:
                                        monthName = "May";
                                        break;
                                    case 6:
                                        monthName = "June";
                                        break;
                                    case 7:
                                        monthName = "July";
                                        break;
                                    case 8:
                                        monthName = "Aug";
                                        break;
                                    case 9:
                                        monthName = "Sept";
                                        break;
                                    case 10:
                                        monthName = "Oct";
                                        break;
                                    case 11:
                                        monthName = "Nov";
                                        break;
                                    case 12:
                                        monthName = "Dec";
                                        break;
                                }
                                daySlots.setDateLabel(calenderDayObj.getInt("day") + "-" + monthName + " (" + dayName + ")");
                                JSONArray morningSlotsArray = new JSONArray(dayObj.getString("morning"));
                                for (int m = 0; m < morningSlotsArray.length(); m++) {
                                    TimeSlot timeSlot = new TimeSlot();
                                    // eventtimets is read as a long and isAvailable as a boolean;
                                    // a missing key throws JSONException and ends parsing.
                                    timeSlot.setTimestamp(morningSlotsArray.getJSONObject(m).getLong("eventtimets"));
                                    timeSlot.setAvailable(morningSlotsArray.getJSONObject(m).getBoolean("isAvailable"));
                                    morningSlots.add(timeSlot);
                                }
                                daySlots.setMorningSlots(morningSlots);
                                JSONArray afternoonSlotsArray = new JSONArray(dayObj.getString("afternoon"));
                                for (int n = 0; n < afternoonSlotsArray.length(); n++) {
                                    TimeSlot timeSlot = new TimeSlot();
                                    timeSlot.setTimestamp(afternoonSlotsArray.getJSONObject(n).getLong("eventtimets"));
                                    timeSlot.setAvailable(afternoonSlotsArray.getJSONObject(n).getBoolean("isAvailable"));
                                    afternoonSlots.add(timeSlot);
                                }
                                daySlots.setAfternoonSlots(afternoonSlots);
                                JSONArray eveningSlotsArray = new JSONArray(dayObj.getString("evening"));
                                for (int o = 0; o < eveningSlotsArray.length(); o++) {
                                    TimeSlot timeSlot = new TimeSlot();
                                    timeSlot.setTimestamp(eveningSlotsArray.getJSONObject(o).getLong("eventtimets"));
                                    timeSlot.setAvailable(eveningSlotsArray.getJSONObject(o).getBoolean("isAvailable"));
                                    eveningSlots.add(timeSlot);
                                }
                                daySlots.setEveningSlots(eveningSlots);
                                // Days are appended in the order the server lists them, and page
                                // index equals list index.
                                days.add(daySlots);
                            }
                            pagerAdapter.notifyDataSetChanged();
                            // Guarded because the reply may hold fewer days than the page index,
                            // for example none at all.
                            if (currentPage < days.size()) {
                                dateText.setText(days.get(currentPage).getDateLabel());
                            }
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pagerAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError Error) {
                        // The shared helper reports the failure; the list and pager are left as
                        // they were.
                        AppUtils.handleVolleyError(BookingSlotsActivity.this, Error);
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
        // A 60-second timeout, one retry and a backoff multiplier of 1.0, so the retry also waits
        // up to 60 seconds.
        postReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(postReq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Clamped at 0; setCurrentItem moves the pager, and the page-change listener then
                // updates the date label.
                if (currentPage > 0) {
                    currentPage = currentPage - 1;
                }
                if (currentPage == 0) {
                    viewPager.setCurrentItem(currentPage);
                } else {
                    viewPager.setCurrentItem(currentPage);
                }
                break;
            case R.id.right_btn:
                // The upper bound 6 is the last of the seven requested days, not the size of the
                // loaded list.
                if (currentPage < 6) {
                    currentPage = currentPage + 1;
                }
                if (currentPage == 6) {
                    viewPager.setCurrentItem(currentPage);
                } else {
                    viewPager.setCurrentItem(currentPage);
                }
                break;
            case R.id.message_iv:
                // A stored id of -1, or none at all, sends the user to the intake login screen
                // instead of chat.
                if (userPrefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(BookingSlotsActivity.this, IntakeLoginActivity.class));
                } else {
                    startActivity(new Intent(BookingSlotsActivity.this, UserChatWindowActivity.class));
                }
                break;
            case R.id.notification_iv:
                // Same login check as the message icon, opening notifications once an id is
                // stored.
                if (userPrefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(BookingSlotsActivity.this, IntakeLoginActivity.class));
                } else {
                    startActivity(new Intent(BookingSlotsActivity.this, NotificationScreenActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Sends a screen view hit each time the screen comes to the foreground, not only on first
        // creation.
        tracker.setScreenName("SlotScreen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.e("onstop", "ondestroy");
        // Hands the destroyed activity to the app's reference watcher only when the app provides
        // one.
        if (AppController.getInstance().getRefWatcher() != null) {
            AppController.getInstance().getRefWatcher().watch(this);
        }
        super.onDestroy();
    }
}
