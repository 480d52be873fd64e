/*
 * Runs the home screen: a grid of service tiles, a toolbar with a navigation drawer and two icons,
 * and one onClick switch that sends each tap to another screen. onCreate starts a GST lookup and
 * reads preferences. initViews then sets up the views, stores the app version and device time
 * zone, and requests the offer banner and, when flagged, a welcome message. On every onResume, and
 * only when a user id is stored, it refreshes chat status, wallet balance, forced-logout state and
 * the required app version. All requests read credentials from the shared "userdetail"
 * preferences, and the time zone ID decides whether prices and balance appear in rupees or in
 * converted dollars.
 */
package com.raldevo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.cart.ProductListActivity;
import com.raldevo.chatModule.FreeChatAstrologerlistActivity;
import com.raldevo.chatModule.UserAstrologerChatWindowActivity;
import com.raldevo.controller.AppController;
import com.raldevo.onlinePooja.PoojaListActivity;
import com.raldevo.report.ReportAstrologerList;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements  View.OnClickListener {
    /**
     * Preferences file "userdetail". A stored "id" other than the -1 fallback counts as a
     * logged-in user everywhere in this class, and every user-specific request takes its auth
     * token and id headers from here.
     */
    SharedPreferences userPrefs;
    private FragmentNavigation navFragment;
    /**
     * Data object from the last successful chat-status response, null until one arrives. onClick
     * reads it only when chatStatus is INPROGRESS, and chatStatus can reach that value only after
     * this field has been assigned.
     */
    JSONObject chatOrder;
    TextView creditPointTv;
    TextView reportTv, questionTv, appointmentTv, chatTv,poojaTv,cartTv;
    private LinearLayout questionLayout;
    RelativeLayout reportLayout;
    private LinearLayout appointmentLayout;
    private LinearLayout chatLayout, poojaLayout, cartLayout;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    TextView greenMarkTv, offerTv;
    private Calendar calendar;
    private String timeZoneId;
    /**
     * Last chat state from the server; the empty string means no active order. onClick uses it to
     * choose between the chat window and the free astrologer list. A response whose status is not
     * "success" leaves it unchanged.
     */
    private String chatStatus = "";
    private Tracker tracker;
    private ImageView notificationIv;
    ImageView messageIv;
    /**
     * Passed to the call and chat screens. It defaults to true here and in the preference lookup,
     * so a missing "is_waitlist" key gives true.
     */
    boolean isWaitList=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sent before userPrefs is assigned below. Sending the request needs no preferences; only
        // its response listener writes has_gst into userPrefs.
        fetchGstStatus();

        userPrefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        isWaitList = userPrefs.getBoolean("is_waitlist",true);

        AppController application = (AppController) getApplication();
        tracker = AppController.getTracker();
        // Advertising-ID collection is enabled before the first hit, so the Action/Share event
        // sent at each creation carries it.
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        // Called after userPrefs is assigned, because initViews writes the version and time zone
        // into it and reads the welcome flag and cached prices from it.
        initViews();

    }

    private void initViews() {

        try {
            // The versionName is cached as app_version. If the package lookup fails, the stack
            // trace is printed and the stored value stays as it was.
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            userPrefs.edit().putString("app_version",appVersion).apply();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        questionTv = (TextView) findViewById(R.id.tvQn);
        offerTv = (TextView) findViewById(R.id.offer_text1);

        reportTv = (TextView) findViewById(R.id.tvRpt);
        appointmentTv = (TextView) findViewById(R.id.tvApt);
        chatTv = (TextView) findViewById(R.id.tvchat);
        poojaTv = (TextView) findViewById(R.id.tvPooja);

        cartTv = (TextView) findViewById(R.id.tvcart);

        // The cart tile text is fixed here. updatePriceTexts fills the report, call, chat and puja
        // tiles instead.
        cartTv.setText("BUY AUTHENTIC GEMSTONES\n& get free delivery within 3-5 days");

        questionLayout = (LinearLayout) findViewById(R.id.llQn);
        reportLayout = (RelativeLayout) findViewById(R.id.llReport);

        appointmentLayout = (LinearLayout) findViewById(R.id.llApt);
        chatLayout = (LinearLayout) findViewById(R.id.llchat);
        poojaLayout = (LinearLayout) findViewById(R.id.llpooja);
        cartLayout = (LinearLayout) findViewById(R.id.llcart);
        creditPointTv = (TextView) findViewById(R.id.credit_point);
        greenMarkTv = (TextView) findViewById(R.id.green_mark);
        // The green mark starts hidden, and every branch of the offer response keeps it hidden.
        greenMarkTv.setVisibility(View.GONE);
        creditPointTv.setOnClickListener(this);

        questionLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        appointmentLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        poojaLayout.setOnClickListener(this);
        cartLayout.setOnClickListener(this);

        calendar = Calendar.getInstance();
        // The device's default zone ID, for example "Asia/Kolkata". updatePriceTexts, fetchOffer
        // and the wallet response all read timeZoneId, so it must be set before them. That is why
        // fetchOffer and updatePriceTexts run at the end of this method and the wallet request
        // waits for onResume.
        timeZoneId = calendar.getTimeZone().getID();
        Log.e("timezone main", timeZoneId);

        userPrefs.edit().putString("user_time_zone", timeZoneId).apply();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden; the custom toolbarTV view shows the app name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView)findViewById(R.id.toolbarTV);
        drawerLayout=findViewById(R.id.drawer_layout);
        toolbarTitle.setText(getString(R.string.app_name));
        navFragment = (FragmentNavigation)
                getSupportFragmentManager().findFragmentById(R.id.navFragment);
        // The navigation fragment is given the drawer and toolbar so it can control the drawer
        // itself.
        navFragment.setUpDrawer(R.id.navFragment, drawerLayout, toolbar);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,R.string.open_drawer,R.string.close_drawer);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state after the toggle is attached as the listener.
        actionBarDrawerToggle.syncState();

        notificationIv = (ImageView)findViewById(R.id.notification_iv);
        notificationIv.setVisibility(View.VISIBLE);
        notificationIv.setOnClickListener(this);
        // This icon shows the tutorial-video image, and onClick routes its taps to TutorialVideo
        // rather than to a notification screen.
        notificationIv.setImageResource(R.drawable.tutorial_video);
        messageIv=(ImageView)findViewById(R.id.message_iv);
        messageIv.setVisibility(View.VISIBLE);
        messageIv.setOnClickListener(this);
        // The flag defaults to false, so the welcome request is made only after something stored
        // true. showWelcomeDialog sets it back to false.
        if(userPrefs.getBoolean(AppConstants.SHOW_WELCOME_MESSAGE,false)) {
            fetchWelcomeMessage();
        }
        fetchOffer();
        updatePriceTexts();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llApt:
                Intent intent3 = new Intent(MainActivity.this, AstrologerListForCallingActivity.class);
                // The wait-list setting goes to the calling list so that screen can act on it.
                intent3.putExtra("isWaitList",isWaitList);
                startActivity(intent3);
                break;

            case R.id.llQn:
                Intent intent5 = new Intent(MainActivity.this, AstrologerListForQuestion.class);
                startActivity(intent5);
                break;

            case R.id.llchat:
                Intent chatIntent;
                // Only INPROGRESS reopens the running chat. ACCEPTED_BY_CONSULTANT gets the same
                // highlight in fetchChatStatus but still lands on the free list here.
                if (chatStatus.equalsIgnoreCase("INPROGRESS")) {
                    chatIntent = new Intent(MainActivity.this, UserAstrologerChatWindowActivity.class);
                    try {
                        // orderId, consultantId and consultantName must all be present. If any is
                        // missing, a JSONException is thrown, the catch swallows it, and the tap
                        // does nothing.
                        chatIntent.putExtra("chatorder_id", chatOrder.getLong("orderId"));
                        chatIntent.putExtra("astrologer_id", chatOrder.getLong("consultantId"));
                        chatIntent.putExtra("astrologer_name", chatOrder.getString("consultantName"));
                        chatIntent.putExtra("isWaitList",isWaitList);
                        startActivity(chatIntent);
                    } catch (JSONException e) {

                    }
                } else {
                    chatIntent = new Intent(MainActivity.this, FreeChatAstrologerlistActivity.class);
                    chatIntent.putExtra("isWaitList",isWaitList);
                    startActivity(chatIntent);
                }
                break;

            case R.id.llReport:
                Intent intent6 = new Intent(MainActivity.this, ReportAstrologerList.class);
                startActivity(intent6);
                break;

            case R.id.llpooja:
                Intent intent7 = new Intent(MainActivity.this, PoojaListActivity.class);
                startActivity(intent7);
                break;

            case R.id.meetingTV:
                Intent intentMeet = new Intent(this, CallIntakeFormActivity.class);
                intentMeet.putExtra("from", "0");
                startActivity(intentMeet);
                break;
            case R.id.add_moneybtn:
                // Without a stored id (the -1 fallback) the user goes to login instead of adding
                // money; the break skips the AddMoneyActivity launch.
                if (userPrefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                    break;
                }
                startActivity(new Intent(this, AddMoneyActivity.class));
                break;
            case R.id.credit_point:
                Intent intent = new Intent(MainActivity.this, NewWalletDetails.class);
                startActivity(intent);
                // This activity is finished right after the wallet details screen starts, so it
                // does not stay underneath that screen.
                finish();
                break;

            case R.id.llcart:
                Intent intent1 = new Intent(this, ProductListActivity.class);
                startActivity(intent1);
                break;

            case R.id.notification_iv:

                Intent intentTutorial = new Intent(this, TutorialVideo.class);
                startActivity(intentTutorial);

                break;

            case R.id.message_iv:

                // Messages need a logged-in user; without a stored id this opens login and skips
                // the chat window.
                if (userPrefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(this, IntakeLoginActivity.class));
                    break;
                }
                Intent intentMesaage = new Intent(this, UserChatWindowActivity.class);
                startActivity(intentMesaage);

                break;
        }

    }

    @Override
    public void onBackPressed() {
        // isDrawerVisible is true even while the drawer is partly open, so Back first closes any
        // visible drawer. Only when the drawer is fully hidden does Back leave the activity.
        if(drawerLayout.isDrawerVisible(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // A screen-view hit is sent on every resume, named from the ga_iden string plus "_Home
        // Screen".
        tracker.setScreenName(getString(R.string.ga_iden) + "_Home Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The chat, wallet and logout requests send the stored id in the query and headers. The
        // version check needs no id but is also limited to logged-in users, so a guest triggers
        // none of the four.
        if (userPrefs.getLong("id", -1) != -1) {

            fetchChatStatus();
            fetchWalletBalance();
            checkLogoutStatus();
            checkAppVersion();
        }
        super.onResume();

    }

    /**
     * Fills the report, call and chat tiles from cached prices. When a key is missing, the
     * defaults are 500 and 840 for reports, and 20 and 50 for calls and chats. India shows whole
     * rupee amounts; any other zone shows the outside price multiplied by use_rate.
     */
    public void updatePriceTexts(){

        int reportIndiaPrice = userPrefs.getInt("report_india_price", 500);
        int reportOutsidePrice = userPrefs.getInt("report_outside_price", 840);

        int callIndiaPrice = userPrefs.getInt("call_india_price", 20);
        int callOutsidePrice = userPrefs.getInt("call_outside_price", 50);

        int chatIndiaPrice = userPrefs.getInt("chat_india_price", 20);
        int chatOutsidePrice = userPrefs.getInt("chat_outside_price", 50);

       // Only these two exact IDs, compared ignoring case, count as India. Every other zone,
       // including other Asian ones, takes the dollar branch.
       if (timeZoneId.equalsIgnoreCase("Asia/Calcutta") || timeZoneId.equalsIgnoreCase("Asia/Kolkata")) {

           String reportText = "GET DETAILED MANUAL REPORT\nfrom astrologer within 4-18 hours \n starting from Rs " + reportIndiaPrice + " only";
           reportTv.setText(reportText);

           String appointmentText = "TALK TO ASTROLOGER\nlive on call \nstarting from Rs " + callIndiaPrice + " per minute only";
           appointmentTv.setText(appointmentText);

           String chatText = "CHAT WITH ASTROLOGER\nstarting from Rs " + chatIndiaPrice + " per minute only";

           chatTv.setText(chatText);
           poojaTv.setText("ONLINE PUJA\nby verified Pandit ji");



        } else {

           // Outside India the rupee prices are shown in dollars, rounded to two decimals
           userPrefs.edit().putInt("foregin_appointment_price_homescreen", callOutsidePrice).apply();

           // The amount is rounded to cents. With the default rate and a report price of 840: 840
           // × 0.015512 = 13.03008, × 100 = 1303.008, Math.round gives 1303, and / 100.0 gives
           // 13.03, so the text reads "$ 13.03". A result such as 0.8 prints as "0.8", not "0.80".
           String reportText = "GET DETAILED MANUAL REPORT\nfrom astrologer within 4-18 hours \n starting from $ " + Math.round((userPrefs.getFloat("use_rate", 0.015512f) * reportOutsidePrice) * 100.0) / 100.0 + " only";
           reportTv.setText(reportText);

           // Same rounding for calls. With the default 50: 50 × 0.015512 = 0.7756, × 100 = 77.56,
           // rounded to 78, giving "$ 0.78".
           String appointmentText = "TALK TO ASTROLOGER\nlive on call \nstarting from $ " + Math.round((userPrefs.getFloat("use_rate", 0.015512f) * callOutsidePrice) * 100.0) / 100.0 + " per minute only";
           appointmentTv.setText(appointmentText);

           String chatText = "CHAT WITH ASTROLOGER\nstarting from $ " + Math.round((userPrefs.getFloat("use_rate", 0.015512f) * chatOutsidePrice) * 100.0) / 100.0 + " per minute only";
           chatTv.setText(chatText);
           poojaTv.setText("ONLINE PUJA\nby verified Pandit ji");

       }

    }

    /**
     * GETs the chat state for the stored user, then sets chatStatus and the chat tile's look.
     * INPROGRESS and ACCEPTED_BY_CONSULTANT get the link colour. Any other state, no order, or an
     * absent or null hasOrder resets chatStatus to empty and restores the bordered drawable.
     */
    private void fetchChatStatus() {

        String url = AppConstants.CHAT_STATUS_URL + "?userId=" + userPrefs.getLong("id", -1);

        AppUtils.log("url", url);

        StringRequest postRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject response = new JSONObject(resp);
                    Log.e("chat status", resp.toString());
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        // The "data" value is read as a string and parsed again into its own
                        // object. It replaces chatOrder even when it holds no order.
                        chatOrder = new JSONObject(response.getString("data"));
                        if (chatOrder.has("hasOrder") && !chatOrder.isNull("hasOrder")) {
                            if (chatOrder.getBoolean("hasOrder")) {
                                // A missing or null chatStatus inside an existing order counts as
                                // empty, so the tile falls back to the bordered background.
                                if(chatOrder.has("chatStatus")&&!chatOrder.isNull("chatStatus")) {
                                    chatStatus = chatOrder.getString("chatStatus");
                                }else {
                                    chatStatus="";
                                }
                                if (chatStatus.equalsIgnoreCase("INPROGRESS")) {

                                    chatLayout.setBackgroundColor(getResources().getColor(R.color.link));
                                } else if (chatStatus.equalsIgnoreCase("ACCEPTED_BY_CONSULTANT")) {
                                    chatLayout.setBackgroundColor(getResources().getColor(R.color.link));
                                } else {

                                    chatLayout.setBackgroundResource(R.drawable.home_square_bg_withborder);
                                }

                            }else {
                                chatStatus="";
                                chatLayout.setBackgroundResource(R.drawable.home_square_bg_withborder);
                            }
                        }else {
                            chatStatus="";
                            chatLayout.setBackgroundResource(R.drawable.home_square_bg_withborder);
                        }
                    }
                    Log.e("chat status", chatStatus);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {


            @Override
            public Map getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Authorization carries the stored token, or an empty string if none is stored.
                // The id header carries the stored user id, or -1. The wallet, welcome and logout
                // requests send the same pair.
                params.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", userPrefs.getLong("id", -1) + "");

                return params;
            }
        };

        // 6000 ms timeout, zero retries, backoff multiplier 1.0. Every request in this activity
        // uses this same policy, so a slow reply is dropped after one attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(postRequest);

    }

    private void fetchWalletBalance() {

        String requesturl = null;
        try {
            // The query values are URL-encoded, with pageNo and pageSize both 0.
            requesturl = AppConstants.WALLET_BALANCE_URL + "?userId=" + URLEncoder.encode(userPrefs.getLong("id", -1) + "", "UTF-8") + "&pageNo=" + URLEncoder.encode("0", "UTF-8") + "&pageSize=" + URLEncoder.encode("0", "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        AppUtils.log("url", requesturl);

        StringRequest postRequest = new StringRequest(StringRequest.Method.GET, requesturl.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double temp=0.0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If amount is absent or null, nothing is stored and the credit text is not
                    // touched.
                    if (jsonObject.has("amount") && !jsonObject.isNull("amount")) {
                        temp = jsonObject.getDouble("amount");
                        // The stored balance is cut to a whole number: 99.75 becomes 99.
                        userPrefs.edit().putLong("wallet_balance", (long) temp).apply();

                        // Converting Rupees to dollars
                        if (timeZoneId.equalsIgnoreCase("Asia/Calcutta") || timeZoneId.equalsIgnoreCase("Asia/Kolkata")) {

                            // The India display also drops the fraction through the int cast,
                            // showing 99 for 99.75.
                            creditPointTv.setText("" + (int) temp);
                            creditPointTv.setVisibility(View.VISIBLE);
                        } else {


                            double tempAmount = 0;
                            // A balance of 1000 at the default rate gives 1000 × 0.015512 × 100 =
                            // 1551.2, which rounds to 1551. Math.round's long result is widened
                            // back to a double, then divided below to 15.51, shown as "$15.51".
                            tempAmount = Math.round((temp * userPrefs.getFloat("use_rate", 0.015512f) * 100));

                            tempAmount /= 100;

                            String convertedAmount = String.valueOf(tempAmount);
                            creditPointTv.setText("$" + convertedAmount);
                            creditPointTv.setVisibility(View.VISIBLE);

                        }

                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", userPrefs.getLong("id", -1) + "");

                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(postRequest);


    }


    /**
     * Stores data.hasGst under has_gst, or shows the server's reason when the status is not
     * success. Unlike the per-user requests, this one sends no auth headers.
     */
    private void fetchGstStatus() {
        String endPoint;

        endPoint = AppConstants.GST_STATUS_URL;

        AppUtils.log("url", endPoint);

        StringRequest postRequest = new StringRequest(StringRequest.Method.GET, endPoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // As in the other responses, "data" is a JSON string nested in the reply
                        // and has to be parsed a second time.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        userPrefs.edit().putBoolean("has_gst", data.getBoolean("hasGst")).apply();
                        Log.e("gst", data.getBoolean("hasGst") + "");

                    } else {
                        AppUtils.showMessage(MainActivity.this, jsonObject.getString("reason"));
                    }



                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(postRequest);

    }

    private void fetchWelcomeMessage(){

        String endPoint;

        endPoint = AppConstants.WELCOME_MESSAGE_URL;

        AppUtils.log("url", endPoint);

        StringRequest postRequest = new StringRequest(StringRequest.Method.GET, endPoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        // A missing or null welcomeMsg falls back to a fixed greeting, so every
                        // success reply opens a dialog.
                        if(data.has("welcomeMsg") && !data.isNull("welcomeMsg")){
                            String welcomeMsg = data.getString("welcomeMsg");
                            showWelcomeDialog(welcomeMsg);
                        }else
                            showWelcomeDialog("Welcome to Celestia");

                    } else {
                        // A non-success reply shows the server's reason instead of a dialog, and
                        // the flag stays set for the next creation.
                        AppUtils.showMessage(MainActivity.this, jsonObject.getString("reason"));
                    }



                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            public Map getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", userPrefs.getLong("id", -1)+"");
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(postRequest);

    }

    public void showWelcomeDialog(String message){

        final Dialog pDialog = new Dialog(this);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.login_welcome_popup);
        final TextView tvMessage = (TextView) pDialog.findViewById(R.id.message);
        TextView okBtn = (TextView) pDialog.findViewById(R.id.ok_btn);

        // The message goes through Html.fromHtml, so markup in the server text is rendered rather
        // than shown as tags.
        tvMessage.setText(Html.fromHtml(message));



        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                pDialog.dismiss();

                userPrefs.edit().putBoolean(AppConstants.SHOW_WELCOME_MESSAGE, false).apply();

            }
        });

        pDialog.show();

        // The flag is cleared as soon as the dialog is shown, not only when OK is tapped. Leaving
        // without pressing OK still stops the dialog from appearing on the next creation.
        userPrefs.edit().putBoolean(AppConstants.SHOW_WELCOME_MESSAGE, false).apply();

    }


    private void fetchOffer() {

        String endPoint = null;

        try {
            // The business id, app id and time zone are URL-encoded; "Asia/Kolkata" is sent as
            // "Asia%2FKolkata".
            endPoint = AppConstants.OFFER_URL + "?businessId=" + URLEncoder.encode(AppConstants.BUSINESS_ID + "", "UTF-8") + "&appId=" + URLEncoder.encode(AppConstants.APP_ID + "", "UTF-8") + "&timezone=" + URLEncoder.encode(timeZoneId, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        AppUtils.log("url", endPoint);

        StringRequest postRequest = new StringRequest(StringRequest.Method.GET, endPoint.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        // When hasOffer is true, the server text appears in offerTv; when false,
                        // offerTv is hidden. A non-success status leaves offerTv as it was. The
                        // green mark stays hidden in all three cases.
                        if (data.getBoolean("hasOffer")) {
                            greenMarkTv.setVisibility(View.GONE);
                            offerTv.setText(data.getString("text"));
                            offerTv.setVisibility(View.VISIBLE);
                        } else {
                            offerTv.setVisibility(View.GONE);
                            greenMarkTv.setVisibility(View.GONE);
                        }

                    } else {

                        greenMarkTv.setVisibility(View.GONE);

                    }


                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * POSTs the stored user id as a query parameter. A "success" status here means the session
     * must end: the logout message is shown, then userPrefs and this activity are passed to
     * AppUtils.logoutUser. Any other status only writes a log line.
     */
    private void checkLogoutStatus() {
        String endPoint = AppConstants.LOGOUT_CHECK_URL + "?userId=" + userPrefs.getLong("id", -1);

        AppUtils.log("has gst", endPoint);

        StringRequest postRequest = new StringRequest(Request.Method.POST, endPoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("json", response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                         AppUtils.showMessage(MainActivity.this, getString(R.string.logout_message));
                        AppUtils.logoutUser(userPrefs, MainActivity.this);
                        Log.e("logoucheck", "yes");

                    }else {
                        Log.e("logoucheck", "no");

                    }


                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", userPrefs.getString(AppConstants.AUTH_TOKEN, ""));
                params.put("id", userPrefs.getLong("id", -1) + "");
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(postRequest);


    }

    /**
     * On each logged-in resume, it reads the installed versionCode inside the response listener
     * and compares it with data.version. For example, installed 12 against server 14 with
     * isMandatory false calls showUpdateDialog(0); with isMandatory true it calls
     * showUpdateDialog(1). An installed code equal to or above the server value shows nothing.
     */
    private void checkAppVersion() {
        String endPoint = AppConstants.APP_VERSION_URL;


        AppUtils.log("url", endPoint);



        StringRequest postRequest =new StringRequest(StringRequest.Method.GET, endPoint.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);



                    Log.e("appVersionCode response", response.toString());
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                        // If the package lookup fails, appVersionCode keeps its earlier value. On
                        // the first check that is the int default 0, so any positive server
                        // version opens the dialog.
                        appVersionCode = pInfo.versionCode;
                        Log.e("appVersionCode", appVersionCode + "");
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }


                    // A non-success status skips the comparison, so no dialog appears.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        int version_code = data.getInt("version");
                        boolean isForce = data.getBoolean("isMandatory");

                        if (appVersionCode < version_code) {
                            if (!isForce) {
                                showUpdateDialog(0);

                            } else {
                                showUpdateDialog(1);

                            }
                        }






                    }


                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(postRequest);


    }

    /**
     * Installed version code, written only by checkAppVersion's listener just before the
     * comparison.
     */
    int appVersionCode;
    /**
     * 0 means an optional update, with Cancel shown. Any other value hides Cancel. Because Back
     * and outside taps are both disabled, Update is then the only button left.
     */
    public void showUpdateDialog(int isUpdateRequired) {

        final Dialog pDialog = new Dialog(this);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.app_update);
        final TextView btnCancel = (TextView) pDialog.findViewById(R.id.cancel_button);
        final TextView btnUpdate = (TextView) pDialog.findViewById(R.id.update_button);
        final TextView tvMessage = (TextView) pDialog.findViewById(R.id.message);
        final TextView heading = (TextView) pDialog.findViewById(R.id.heading);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);

        if (isUpdateRequired == 0) {
            // update is not mandatory
            tvMessage.setText(getString(R.string.recommendedupdateapp_update_text));

            heading.setText("New Version Available");

            btnCancel.setVisibility(View.VISIBLE);
        } else {
            // update is mandatory
            tvMessage.setText(getString(R.string.forceUpdate_update_text));
            heading.setText("Celestia needs to be updated");

            btnCancel.setVisibility(View.GONE);

        }


        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                pDialog.dismiss();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                pDialog.dismiss();
                final String appPackageName = getApplicationContext().getPackageName();

                // Opens the Play Store details page for this package through ACTION_VIEW. Since
                // checkAppVersion runs on every resume, returning while still out of date shows
                // the dialog again.
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                startActivity(intent2);
            }
        });

        pDialog.show();


    }
}
